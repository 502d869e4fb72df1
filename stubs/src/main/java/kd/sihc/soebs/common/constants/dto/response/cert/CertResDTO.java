/*
 * Stand-in of the host platform: the licence server's answer.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

public class CertResDTO<T> {

    private final Boolean success;

    private final T result;

    private final String message;

    public CertResDTO(Boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CertResDTO{success=" + success + ", result=" + result + ", message=" + message + "}";
    }
}
