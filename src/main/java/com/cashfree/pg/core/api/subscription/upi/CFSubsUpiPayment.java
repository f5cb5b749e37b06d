/*
 * Joins a subscription session with checked UPI details to form a subscription UPI payment request
 * for the parent payment type. The builder needs both objects. build() checks the session first
 * and the UPI details second. It then converts the subscription session with the parent's mapping
 * helper before the private constructor hands that session to super. getDescription nests the
 * session's description and the UPI details' description between divider lines.
 */
package com.cashfree.pg.core.api.subscription.upi;

import androidx.annotation.NonNull;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsUpiPayment extends CFSubsPayment {

    private final CFSubsUpi cfSubsUpi;

    @NonNull
    public CFSubsUpi getCfSubsUpi() {
        return cfSubsUpi;
    }

    /**
     * Each setter returns the builder, so calls can be chained; calling a setter again replaces
     * the earlier value.
     */
    public static final class CFSubsUpiPaymentBuilder {

        private CFSubscriptionSession cfSubscriptionSession;

        private CFSubsUpi cfSubsUpi;

        public CFSubsUpiPaymentBuilder() {

        }

        /**
         * Mandatory
         */
        @NonNull
        public CFSubsUpiPaymentBuilder setSubscriptionSession(@NonNull CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }

        /**
         * Mandatory
         */
        @NonNull
        public CFSubsUpiPaymentBuilder setSubsUpi(@NonNull CFSubsUpi cfSubsUpi) {
            this.cfSubsUpi = cfSubsUpi;
            return this;
        }

        /**
         * The check order sets which error is reported when both objects are missing: the
         * missing-session error comes first.
         */
        public CFSubsUpiPayment build() throws CFInvalidArgumentException {
            if (cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }

            if (cfSubsUpi == null) {
                throw CFError.SUBSCRIPTION_UPI_OBJECT_MISSING.getException();
            }

            // The subscription session is not kept as it is; only the mapped CFSession goes to the
            // parent constructor.
            return new CFSubsUpiPayment(CFSubsPayment.mapSubscriptionSessionToCFSession(cfSubscriptionSession),
                    cfSubsUpi);
        }

    }

    private CFSubsUpiPayment(@NonNull CFSession cfSession, @NonNull CFSubsUpi cfSubsUpi) {
        super(cfSession);

        this.cfSubsUpi = cfSubsUpi;
    }

    @Override
    public String getDescription() {
        return "Subs UPI Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() + "\n" +
                cfSubsUpi.getDescription() + "\n" +
                "---------------";
    }
}
