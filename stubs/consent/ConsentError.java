/* Stand-in for the consent-form client: not the real library. An error with a code and a message. */
package consent;

public class ConsentError {

    private final int errorCode;
    private final String message;

    public ConsentError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
