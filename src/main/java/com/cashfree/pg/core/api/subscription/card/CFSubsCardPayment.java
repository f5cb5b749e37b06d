/*
 * Pairs a subscription card with a payment session for a card subscription payment. The builder
 * requires both a subscription session and a card, then converts the session through the base
 * mapping helper. The constructor is public, so a payment can also be made directly from an
 * existing session.
 */
package com.cashfree.pg.core.api.subscription.card;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFError;

public final class CFSubsCardPayment extends CFSubsPayment {
    private final CFSubsCard cfSubsCard;

    public CFSubsCardPayment(CFSession cfSession, CFSubsCard cfSubsCard) {
        super(cfSession);
        this.cfSubsCard = cfSubsCard;
    }

    public CFSubsCard getCfCard() {
        return cfSubsCard;
    }

    @Override
    public String getDescription() {
        // Nests the session and card descriptions, so the card number appears masked here too.
        return "Subs Card Payment Details\n" +
                "---------------\n" +
                getCfSession().getDescription() + "\n" +
                cfSubsCard.getDescription() + "\n" +
                "---------------";
    }

    public static final class CFSubsCardPaymentBuilder{
        private CFSubscriptionSession cfSubscriptionSession;

        public CFSubsCardPaymentBuilder setSubscriptionSession(CFSubscriptionSession cfSubscriptionSession) {
            this.cfSubscriptionSession = cfSubscriptionSession;
            return this;
        }

        public CFSubsCardPaymentBuilder setSubsCard(CFSubsCard cfCard) {
            this.cfCard = cfCard;
            return this;
        }

        private CFSubsCard cfCard;

        public CFSubsCardPayment build() throws CFInvalidArgumentException {

            // The session is checked first, so when both are missing
            // SUBSCRIPTION_SESSION_OBJECT_MISSING is reported.
            if(cfSubscriptionSession == null) {
                throw CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING.getException();
            }
            if(cfCard == null) {
                throw CFError.SUBSCRIPTION_CARD_OBJECT_MISSING.getException();
            }
            // If the mapping helper fails it returns null, and that null session is passed to the
            // payment as is.
            return new CFSubsCardPayment(mapSubscriptionSessionToCFSession(cfSubscriptionSession),cfCard);
        }
    }
}
