// Stand-in for the host platform's base exception (unchecked).
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final String errorCode;

    public KDException(String message) {
        this(null, message);
    }

    public KDException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
