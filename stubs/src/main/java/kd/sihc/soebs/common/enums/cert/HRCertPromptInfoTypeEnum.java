/*
 * Stand-in of the host platform: the prompt types of a licence answer.
 */
package kd.sihc.soebs.common.enums.cert;

public enum HRCertPromptInfoTypeEnum {
    WARNING("warning"),
    EXCEED("exceed");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
