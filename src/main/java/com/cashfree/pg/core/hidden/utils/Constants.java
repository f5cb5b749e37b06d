/*
 * Fixed value sets: a payment channel, and a modal mode that includes UNKNOWN.
 */
package com.cashfree.pg.core.hidden.utils;

public final class Constants {

    private Constants() {
    }

    public enum Channel {
        link,
        collect
    }

    public enum ModalMode {
        PAYMENT_VERIFICATION,
        UNKNOWN
    }
}
