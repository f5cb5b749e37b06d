/*
 * Holds the subscription session id, subscription id and environment for a subscription payment.
 * It can be made only through CFSubscriptionSessionBuilder, whose build() rejects a null or empty
 * id and a null environment, so every instance has all three values set. The fields are final, so
 * the session stays fixed once built. It is built separately from CFSession, which carries an
 * order id instead of a subscription id.
 */
package com.cashfree.pg.core.api;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubscriptionSession implements IDescription {

    private final String subscriptionSessionID;
    private final String subscriptionId;
    private final Environment environment;

    private CFSubscriptionSession(String subscriptionSessionID, String subscriptionId, Environment environment) {
        this.subscriptionSessionID = subscriptionSessionID;
        this.subscriptionId = subscriptionId;
        this.environment = environment;
    }

    public String getSubscriptionSessionID() {
        return subscriptionSessionID;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Environment getCFEnvironment() {
        return environment;
    }

    @Override
    public String getDescription() {
        // Prints each field on its own line between two dashed lines.
        return "Subscription Session Details\n" +
                "---------------\n" +
                "Subscription Session ID: " + subscriptionSessionID + "\n" +
                "Subscription ID: " + subscriptionId + "\n" +
                "Environment: " + environment.name() + "\n" +
                "---------------";
    }

    /**
     * A type of its own, separate from CFSession.Environment, so a value of one cannot be passed
     * where the other is expected, even though the constant names match.
     */
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    /**
     * The setters store values as given and may be called in any order or repeated; only build()
     * checks them.
     */
    public static final class CFSubscriptionSessionBuilder {
        private String subscriptionSessionID;
        private String subscriptionId;
        private Environment environment;

        public CFSubscriptionSessionBuilder setSubscriptionSessionID(String subscriptionSessionID) {
            this.subscriptionSessionID = subscriptionSessionID;
            return this;
        }

        public CFSubscriptionSessionBuilder setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return this;
        }

        public CFSubscriptionSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        /**
         * The checks run in a fixed order: subscription session id, then subscription id, then
         * environment. When several values are missing, the first one in that order decides the
         * error. Example: with both ids empty, the SUBSCRIPTION_SESSION_ID_MISSING exception is
         * thrown.
         */
        public CFSubscriptionSession build() throws CFInvalidArgumentException {
            if (CFTextUtil.isEmpty(subscriptionSessionID)) {
                throw CFError.SUBSCRIPTION_SESSION_ID_MISSING.getException();
            }
            if (CFTextUtil.isEmpty(subscriptionId)) {
                throw CFError.SUBSCRIPTION_ID_MISSING.getException();
            }
            if (environment == null) {
                throw CFError.ENVIRONMENT_MISSING.getException();
            }
            return new CFSubscriptionSession(subscriptionSessionID, subscriptionId, environment);
        }
    }
}
