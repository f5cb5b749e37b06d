/*
 * Runs a subscription UPI intent payment. initiatePayment builds a request from the session and
 * UPI details with the inherited platform value. It sends the request with this handler as the
 * network callback. On success, the intent URI from the parsed UPIIntentData is persisted, and the
 * next step depends on the session environment. Production hands the UPI ID and URI to
 * sendOnSubsUpiIntent on the UI thread. Every other environment signals web verification instead.
 * Errors are logged and passed to the subscription failure callback.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.response.PaymentResponse;
import com.cashfree.pg.core.hidden.payment.model.response.UPIIntentData;

import org.json.JSONObject;

public final class CFSubsUpiIntentPaymentHandler extends BasePaymentHandler {

    private final CFSession cfSession;
    private final CFSubsUpi cfSubsUpi;
    private final NetworkService networkService;

    /**
     * Takes the session, UPI details and source separately; GET unpacks all three from
     * CFSubsUpiPayment.
     */
    private CFSubsUpiIntentPaymentHandler(@NonNull CFSession cfSession,
                                       @NonNull CFSubsUpi cfSubsUpi,
                                       @Nullable String source,
                                       @NonNull NetworkService networkService) {
        super(source);
        this.cfSession = cfSession;
        this.cfSubsUpi = cfSubsUpi;
        this.networkService = networkService;
    }

    public static CFSubsUpiIntentPaymentHandler GET(@NonNull CFSubsUpiPayment cfSubsUpiPayment,
                                                 @NonNull NetworkService networkService) {
        return new CFSubsUpiIntentPaymentHandler(
                cfSubsUpiPayment.getCfSession(),
                cfSubsUpiPayment.getCfSubsUpi(),
                cfSubsUpiPayment.getSource(),
                networkService
        );
    }

    @Override
    public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
        // Set before the request is sent, so callbacks always find it.
        this.initiatePaymentListener = initiatePaymentListener;

        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_INITIATED);

        InitiateSubsPaymentRequest<SubsUpiIntentPaymentRequest> request = new
                InitiateSubsPaymentRequest<>(
                cfSession,
                new SubsUpiIntentPaymentRequest(cfSubsUpi),
                platform);

        networkService.makeSubsUpiIntentPaymentRequest(request, this);
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_API_INITIATED);
    }

    @Override
    public void onResponse(JSONObject data) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_API_SUCCESSFUL);
        PaymentResponse<UPIIntentData> paymentResponse = new PaymentResponse<>(data, new UPIIntentData());
        // The URI is stored before branching, so it is persisted in both environments.
        CFPersistence.getInstance().storeURL(paymentResponse.getData().getUri());

        // Example: a PRODUCTION session posts sendOnSubsUpiIntent to the UI thread. A sandbox or
        // any other environment logs VERIFY_SENT and calls sendOnSubsWebVerification directly on
        // the current thread.
        if (CFSession.Environment.PRODUCTION == cfSession.getCFEnvironment()) {
            // The lambda captures paymentResponse and reads the URI again when the UI thread runs
            // it.
            ThreadUtil.runOnUIThread(() ->
                    sendOnSubsUpiIntent(
                            cfSubsUpi.getUpiID(),
                            paymentResponse.getData().getUri())
            );
        } else {
            AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_VERIFY_SENT);
            sendOnSubsWebVerification();
        }
    }

    @Override
    public void onError(JSONObject data) {
        // One CFErrorResponse serves both the analytics event and the failure callback.
        CFErrorResponse cfErrorResponse = CFUtil.getResponseFromError(data);
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_FAILURE,
                CFUtil.getMapFromCFErrorResponse(cfErrorResponse));
        handleOrderPayFailure(cfErrorResponse);
    }

    private void handleOrderPayFailure(CFErrorResponse cfErrorResponse) {
        CFSubscriptionCallbackUtil.sendOnFailure(cfErrorResponse);
    }
}
