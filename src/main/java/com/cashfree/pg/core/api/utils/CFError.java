/*
 * Fixed set of argument-validation errors. Each constant carries a readable message naming the
 * missing or invalid field, and it can produce a CFInvalidArgumentException with that message for
 * the caller to throw.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;

public enum CFError {
    PAYMENT_SESSION_ID_MISSING("payment_session_id is missing in the session object."),
    ORDER_ID_MISSING("order_id is missing in the session object."),
    ENVIRONMENT_MISSING("environment is missing in the session object."),
    SUBSCRIPTION_SESSION_ID_MISSING("subscription_session_id is missing in the subscription session object."),
    SUBSCRIPTION_ID_MISSING("subscription_id is missing in the subscription session object."),
    SUBSCRIPTION_SESSION_OBJECT_MISSING("The subscription session object is missing."),
    SUBSCRIPTION_CARD_OBJECT_MISSING("The subscription card object is missing."),
    SUBSCRIPTION_NB_OBJECT_MISSING("The subscription net banking object is missing."),
    SUBSCRIPTION_UPI_OBJECT_MISSING("The subscription UPI object is missing."),
    SUBSCRIPTION_NB_ACCOUNT_HOLDER_NAME_MISSING("account_holder_name is missing."),
    SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING("account_number is missing."),
    SUBSCRIPTION_NB_BANK_CODE_MISSING("account_bank_code is missing."),
    SUBSCRIPTION_NB_ACCOUNT_TYPE_MISSING("account_type is missing."),
    SUBSCRIPTION_NB_AUTH_MODE_MISSING("auth_mode is missing."),
    CARD_NUMBER_MISSING("card_number is missing."),
    CARD_HOLDER_NAME_MISSING("card_holder_name is missing."),
    CARD_EXPIRY_MONTH_MISSING("card_expiry_mm is missing."),
    CARD_EXPIRY_YEAR_MISSING("card_expiry_yy is missing."),
    CARD_CVV_MISSING("card_cvv is missing."),
    UPI_MODE_MISSING("The UPI mode is missing."),
    UPI_ID_MISSING("upi_id is missing."),
    WORKFLOW_SESSION_OBJECT_MISSING("The workflow session object is missing."),
    WORKFLOW_SESSION_ID_MISSING("session_id is missing in the workflow session object."),
    REFERENCE_ID_MISSING("reference_id is missing in the workflow session object."),
    INVALID_PAYMENT_OBJECT("The payment object is not valid for this call.");

    private final String message;

    CFError(String message) {
        this.message = message;
    }

    /**
     * This is the same text that getException passes to the exception, so getMessage and the
     * exception's message always match.
     */
    public String getMessage() {
        return message;
    }

    /**
     * A new exception is built on each call, so its stack trace points at this call and not at the
     * loading of the enum.
     */
    public CFInvalidArgumentException getException() {
        return new CFInvalidArgumentException(message);
    }
}
