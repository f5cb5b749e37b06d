/*
 * Base for subscription payments: its constructor tags each subclass instance with the
 * subscription-element SDK flavour. A static helper turns a subscription session into the ordinary
 * payment session the base payment type holds. The subscription session ID becomes the payment
 * session ID, and the subscription ID becomes the order ID.
 */
package com.cashfree.pg.core.api.subscription;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;

public abstract class CFSubsPayment extends CFPayment {

    protected CFSubsPayment(CFSession cfSession) {
        super(cfSession);
        setCfSDKFlavour(CFSDKFlavour.SUBSCRIPTION_ELEMENT);
    }

    public static CFSession mapSubscriptionSessionToCFSession(CFSubscriptionSession subscriptionSession) {

        try {
            return new CFSession.CFSessionBuilder()
                    .setPaymentSessionID(subscriptionSession.getSubscriptionSessionID())
                    .setOrderId(subscriptionSession.getSubscriptionId())
                    .setEnvironment(mapEnvironment(subscriptionSession.getCFEnvironment()))
                    .build();
        } catch (CFInvalidArgumentException e) {
            CFLoggerService.getInstance().e("CFSubsPayment mapSubscriptionSessionToCFSession", e.getMessage());
            // A builder failure is logged and yields null, so callers get a null session instead
            // of an exception.
            return null;
        }
    }

    /**
     * Only SANDBOX maps to SANDBOX; any other value, null included, falls through to PRODUCTION.
     */
    private static CFSession.Environment mapEnvironment(CFSubscriptionSession.Environment environment) {
        if(environment == CFSubscriptionSession.Environment.SANDBOX) {
            return CFSession.Environment.SANDBOX;
        }
        return CFSession.Environment.PRODUCTION;
    }
}
