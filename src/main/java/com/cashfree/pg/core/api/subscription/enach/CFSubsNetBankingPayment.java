/*
 * Pairs net-banking details with a payment session for a subscription payment. The constructor is
 * private, so the nested builder is the only way in. The builder requires a subscription session
 * and net-banking details, then maps the session through the base helper. The superclass
 * constructor sets the subscription-element flavour.
 */
package com.cashfree.pg.core.api.subscription.enach;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsNetBankingPayment extends CFSubsPayment {
    private final CFSubsNetBanking cfSubsNetBanking;

    private CFSubsNetBankingPayment(CFSession cfSession, CFSubsNetBanking cfSubsNetBanking) {
        super(cfSession);
        this.cfSubsNetBanking = cfSubsNetBanking;
    }

    public CFSubsNetBanking getCfNetBanking() {
        return cfSubsNetBanking;
    }

    @Override
    public String getDescription() {
        // Nests the session and account descriptions, so the account number appears here in full.
        return "SubsNETBANKING Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() + "\n" +
                cfSubsNetBanking.getDescription() + "\n" +
                "---------------";
    }

    public static final class CFNetBankingPaymentBuilder{
        private CFSubscriptionSession cfSubscriptionSession;

        public CFNetBankingPaymentBuilder setSubscriptionSession(CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }

        public CFNetBankingPaymentBuilder setCfSubsNetBanking(CFSubsNetBanking cfSubsNetBanking) {
            this.cfSubsNetBanking = cfSubsNetBanking;
            return this;
        }

        private CFSubsNetBanking cfSubsNetBanking;

        public CFSubsNetBankingPayment build() throws CFInvalidArgumentException {

            // The session is checked first, so when both are missing
            // SUBSCRIPTION_SESSION_OBJECT_MISSING is reported.
            if (cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }
            if(cfSubsNetBanking == null) {
                throw CFError.SUBSCRIPTION_NB_OBJECT_MISSING.getException();
            }
            // If the mapping helper logs a builder failure and returns null, that null is stored
            // as the session without further checks.
            return new CFSubsNetBankingPayment(mapSubscriptionSessionToCFSession(cfSubscriptionSession), cfSubsNetBanking);
        }
    }
}
