/*
 * Drives a subscription net banking payment in the same shape as the card handler. The difference
 * is that the request wraps the net banking details from the payment object. initiatePayment
 * stores the listener, logs an event and hands the request to the network service with this
 * handler as the callback. On success, the payment link from the parsed NetBankingData is
 * persisted and web verification is signaled. On error, the failure is logged with its details and
 * passed to the subscription failure callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import androidx.annotation.NonNull;

import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.NetBankingData;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;

import org.json.JSONObject;

public final class CFSubsNetBankingPaymentHandler extends BasePaymentHandler {

    private final NetworkService networkService;
    private final CFSubsNetBankingPayment cfSubsNetBankingPayment;

    /**
     * Private, so construction goes through GET. The source from the payment object is passed up
     * to BasePaymentHandler.
     */
    private CFSubsNetBankingPaymentHandler(@NonNull CFSubsNetBankingPayment cfSubsNetBankingPayment,
                                 @NonNull NetworkService networkService) {

        super(cfSubsNetBankingPayment.getSource());
        this.networkService = networkService;
        this.cfSubsNetBankingPayment = cfSubsNetBankingPayment;
    }

    public static CFSubsNetBankingPaymentHandler GET(@NonNull CFSubsNetBankingPayment cfSubsNetBankingPayment,
                                            @NonNull NetworkService networkService) {
        return new CFSubsNetBankingPaymentHandler(cfSubsNetBankingPayment, networkService);
    }

    @Override
    public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {

        // Stored first, so any callback triggered by the request below already sees it.
        this.initiatePaymentListener = initiatePaymentListener;

        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_INITIATED);

        InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> request = new
                InitiateSubsPaymentRequest<>(
                cfSubsNetBankingPayment.getCfSession(),
                new SubsNetBankingPaymentRequest(cfSubsNetBankingPayment.getCfNetBanking()),
                platform);

        networkService.makeSubsNetBankingPaymentRequest(request, this);
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_API_INITIATED);
    }

    @Override
    public void onResponse(JSONObject data) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_API_SUCCESSFUL);
        // A new NetBankingData receives the parsed body, and its payment link is what gets stored.
        PaymentResponse<NetBankingData> paymentResponse = new PaymentResponse<>(data,
                new NetBankingData());
        // The link is persisted before sendOnSubsWebVerification runs. The two analytics events
        // surround the store in that order.
        CFPersistence.getInstance().storeURL(paymentResponse.getData().getPaymentLink());
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_WEB_AUTHENTICATION_SENT);
        sendOnSubsWebVerification();
    }

    @Override
    public void onError(JSONObject data) {
        // The same converted error object is used for the analytics properties and for the failure
        // callback, so both report identical details.
        CFErrorResponse cfErrorResponse = CFUtil.getResponseFromError(data);
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_NET_BANKING_PAYMENT_FAILURE,
                CFUtil.getMapFromCFErrorResponse(cfErrorResponse));
        handleOrderPayFailure(cfErrorResponse);
    }

    private void handleOrderPayFailure(CFErrorResponse cfErrorResponse) {
        CFSubscriptionCallbackUtil.sendOnFailure(cfErrorResponse);
    }
}
