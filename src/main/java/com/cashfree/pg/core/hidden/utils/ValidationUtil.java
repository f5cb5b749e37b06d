package com.cashfree.pg.core.hidden.utils;

import com.cashfree.pg.core.api.state.TxnState;

public final class ValidationUtil {

    private ValidationUtil() {
    }

    /**
     * Whether a subscription payment in this state can no longer change.
     */
    public static boolean isSubscriptionTransactionTerminal(TxnState txnState) {
        return txnState == TxnState.SUCCESS || txnState == TxnState.FAILED || txnState == TxnState.CANCELLED
                || txnState == TxnState.USER_DROPPED || txnState == TxnState.VOID;
    }
}
