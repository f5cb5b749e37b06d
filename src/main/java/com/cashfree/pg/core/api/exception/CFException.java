/*
 * Checked exception at the base of the SDK's errors; it carries only a message.
 */
package com.cashfree.pg.core.api.exception;

public class CFException extends Exception {

    public CFException(String message) {
        super(message);
    }
}
