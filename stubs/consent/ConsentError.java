/* Stand-in for the consent-form client: not the real library. An error with a message. */
package consent;

public class ConsentError {

    private final String message;

    public ConsentError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
