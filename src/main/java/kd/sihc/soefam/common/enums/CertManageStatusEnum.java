package kd.sihc.soefam.common.enums;

/**
 * Description: management status of a certificate (soefam_certificate.managestatus).
 */
public enum CertManageStatusEnum {
    STATUS_TOLENTOUT("2"),
    STATUS_TORETURN("3");

    private final String key;

    CertManageStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
