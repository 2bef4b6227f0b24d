/*
 * A checked exception for SDK errors, built from a message alone or from a message and an
 * underlying cause.
 */
package com.solveren.im;

public class SEIMException extends Exception {
    private static final long serialVersionUID = 1L;

    public SEIMException(String message) {
        super(message);
    }

    public SEIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
