/*
 * Drives a subscription card payment. initiatePayment records the listener, logs an event, and
 * wraps the session and card in a request with the inherited platform value. It sends that request
 * through the network service with this handler as the callback. onStart, onResponse and onError
 * each log their matching analytics event. A successful response stores the returned payment link
 * and then signals web verification. An error body is converted to a CFErrorResponse and reported
 * through the subscription failure callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import androidx.annotation.NonNull;

import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.CardData;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;

import org.json.JSONObject;

public final class CFSubsCardPaymentHandler extends BasePaymentHandler {

    private final NetworkService networkService;
    private final CFSubsCardPayment cfSubsCardPayment;

    /**
     * Private, so instances come only from GET.
     */
    private CFSubsCardPaymentHandler(@NonNull CFSubsCardPayment cfSubsCardPayment,
                                 @NonNull NetworkService networkService) {

        super(cfSubsCardPayment.getSource());
        this.networkService = networkService;
        this.cfSubsCardPayment = cfSubsCardPayment;
    }

    public static CFSubsCardPaymentHandler GET(@NonNull CFSubsCardPayment cfSubsCardPayment,
                                            @NonNull NetworkService networkService) {
        return new CFSubsCardPaymentHandler(cfSubsCardPayment, networkService);
    }

    @Override
    public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {

        // Set before the request is sent, so it is already in place whenever a callback runs.
        this.initiatePaymentListener = initiatePaymentListener;

        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_INITIATED);

        InitiateSubsPaymentRequest<SubsCardPaymentRequest> request = new
                InitiateSubsPaymentRequest<>(
                cfSubsCardPayment.getCfSession(),
                new SubsCardPaymentRequest(cfSubsCardPayment.getCfCard()),
                platform);

        networkService.makeSubsCardPaymentRequest(request, this);
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_API_INITIATED);
    }

    @Override
    public void onResponse(JSONObject data) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_API_SUCCESSFUL);
        // The response body is parsed into a fresh CardData, whose payment link is read next.
        PaymentResponse<CardData> paymentResponse = new PaymentResponse<>(data, new CardData());
        // The link is stored before verification is signaled. The events are logged in this order:
        // API success, then authentication sent.
        CFPersistence.getInstance().storeURL(paymentResponse.getData().getPaymentLink());
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_WEB_AUTHENTICATION_SENT);
        sendOnSubsWebVerification();
    }

    @Override
    public void onError(JSONObject data) {
        // The error JSON is converted once, and the same CFErrorResponse feeds both the analytics
        // map and the failure callback.
        CFErrorResponse cfErrorResponse = CFUtil.getResponseFromError(data);
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_CARD_PAYMENT_FAILURE,
                CFUtil.getMapFromCFErrorResponse(cfErrorResponse));
        handleOrderPayFailure(cfErrorResponse);
    }

    private void handleOrderPayFailure(CFErrorResponse cfErrorResponse) {
        CFSubscriptionCallbackUtil.sendOnFailure(cfErrorResponse);
    }
}
