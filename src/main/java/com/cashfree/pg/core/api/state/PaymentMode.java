/*
 * Payment modes that a payment initiation can carry; there is only UPI collect.
 */
package com.cashfree.pg.core.api.state;

public enum PaymentMode {
    UPI_COLLECT
}
