// Stand-in for Vungle's VungleException: an error with its message.
package com.vungle.warren.error;

public class VungleException extends Exception {

    public VungleException(String message) {
        super(message);
    }
}
