package com.cashfree.pg.core.api.state;

/**
 * Transaction states, named as the reconciliation API sends them.
 */
public enum TxnState {
    SUCCESS,
    PENDING,
    FAILED,
    CANCELLED,
    USER_DROPPED,
    VOID,
    FLAGGED,
    NOT_ATTEMPTED
}
