/*
 * Holds the payment session id, order id and environment of a payment. It can be made only through
 * CFSessionBuilder, whose build() rejects a null or empty id and a null environment, so every
 * CFSession has all three values set. The fields are final, so a session does not change after it
 * is built.
 */
package com.cashfree.pg.core.api;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSession implements IDescription {

    private final String paymentSessionID;
    private final String orderId;
    private final Environment environment;

    private CFSession(String paymentSessionID, String orderId, Environment environment) {
        this.paymentSessionID = paymentSessionID;
        this.orderId = orderId;
        this.environment = environment;
    }

    public String getPaymentSessionID() {
        return paymentSessionID;
    }

    public String getOrderId() {
        return orderId;
    }

    public Environment getCFEnvironment() {
        return environment;
    }

    @Override
    public String getDescription() {
        // Prints each field on its own line between two dashed lines.
        return "Session Details\n" +
                "---------------\n" +
                "Payment Session ID: " + paymentSessionID + "\n" +
                "Order ID: " + orderId + "\n" +
                "Environment: " + environment.name() + "\n" +
                "---------------";
    }

    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    /**
     * The setters store values as given and may be called in any order or more than once; only
     * build() checks them.
     */
    public static final class CFSessionBuilder {
        private String paymentSessionID;
        private String orderId;
        private Environment environment;

        public CFSessionBuilder setPaymentSessionID(String paymentSessionID) {
            this.paymentSessionID = paymentSessionID;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * The checks run in a fixed order: session id, then order id, then environment. When
         * several values are missing, the first one in that order decides the error. Example: with
         * both ids empty, the PAYMENT_SESSION_ID_MISSING exception is thrown.
         */
        public CFSession build() throws CFInvalidArgumentException {
            if (CFTextUtil.isEmpty(paymentSessionID)) {
                throw CFError.PAYMENT_SESSION_ID_MISSING.getException();
            }
            if (CFTextUtil.isEmpty(orderId)) {
                throw CFError.ORDER_ID_MISSING.getException();
            }
            if (environment == null) {
                throw CFError.ENVIRONMENT_MISSING.getException();
            }
            return new CFSession(paymentSessionID, orderId, environment);
        }
    }
}
