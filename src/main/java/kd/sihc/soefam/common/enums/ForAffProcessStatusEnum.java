package kd.sihc.soefam.common.enums;

/**
 * Description: process status of a foreign-affairs bill (soefam_faapplication.processstatus).
 */
public enum ForAffProcessStatusEnum {
    STATUS_COMP("3"),
    STATUS_TERM("4");

    private final String key;

    ForAffProcessStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
