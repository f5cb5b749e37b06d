/*
 * Checked error for invalid arguments; CFError creates these from its messages.
 */
package com.cashfree.pg.core.api.exception;

public class CFInvalidArgumentException extends CFException {

    public CFInvalidArgumentException(String message) {
        super(message);
    }
}
