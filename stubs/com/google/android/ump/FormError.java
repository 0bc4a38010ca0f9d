/* Stand-in for the User Messaging Platform SDK: not the real library. An error with a message. */
package com.google.android.ump;

public class FormError {

    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
