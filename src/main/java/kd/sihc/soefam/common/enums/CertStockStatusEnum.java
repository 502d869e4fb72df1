package kd.sihc.soefam.common.enums;

/**
 * Description: stock status of a certificate (soefam_certificate.managestatus).
 */
public enum CertStockStatusEnum {
    STATUS_IN("1");

    private final String key;

    CertStockStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
