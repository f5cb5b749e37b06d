/*
 * Sends a subscription UPI collect request built from the session and UPI details with the
 * inherited platform value. The handler passes itself to the network service as the callback.
 * Unlike the card and net banking handlers, it persists no URL and sends neither web verification
 * nor the subscription failure callback. The only follow-ups are analytics events and the optional
 * SubsUpiCollectListener: onPoll after a successful response, and onCollectAPIError with the raw
 * error body.
 */
package com.cashfree.pg.core.hidden.payment.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;

import org.json.JSONObject;

public final class CFSubsUpiCollectPaymentHandler extends BasePaymentHandler {

    private final CFSession cfSession;
    private final CFSubsUpi cfSubsUpi;
    private final NetworkService networkService;

    /**
     * May be null. In that case both success and error produce only analytics events.
     */
    private final SubsUpiCollectListener subsUpiCollectListener;

    private CFSubsUpiCollectPaymentHandler(@NonNull CFSubsUpiPayment cfSubsUpiPayment,
                                        @NonNull NetworkService networkService,
                                        @Nullable SubsUpiCollectListener subsUpiCollectListener
    ) {
        super(cfSubsUpiPayment.getSource());
        // Session and UPI details are read from the payment object once, at construction.
        this.cfSession = cfSubsUpiPayment.getCfSession();
        this.cfSubsUpi = cfSubsUpiPayment.getCfSubsUpi();
        this.networkService = networkService;
        this.subsUpiCollectListener = subsUpiCollectListener;
    }

    public static CFSubsUpiCollectPaymentHandler GET(@NonNull CFSubsUpiPayment cfSubsUpiPayment,
                                                  @NonNull NetworkService networkService,
                                                  @Nullable SubsUpiCollectListener subsUpiCollectListener) {
        return new CFSubsUpiCollectPaymentHandler(cfSubsUpiPayment, networkService, subsUpiCollectListener);
    }

    @Override
    public void initiatePayment(InitiatePaymentListener initiatePaymentListener) {
        // Stored before the request goes out, so it is set for any callback.
        this.initiatePaymentListener = initiatePaymentListener;

        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_INITIATED);

        InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> request =
                new InitiateSubsPaymentRequest<>(
                        cfSession,
                        new SubsUpiCollectPaymentRequest(cfSubsUpi),
                        platform);

        networkService.makeSubsUpiCollectPaymentRequest(request, this);
    }

    @Override
    public void onStart() {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_API_INITIATED);
    }

    @Override
    public void onResponse(JSONObject data) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_API_SUCCESSFUL);
        // No data is read from a successful body. Success only tells the listener to call onPoll.
        if (subsUpiCollectListener != null) {
            subsUpiCollectListener.onPoll();
        }
    }

    @Override
    public void onError(JSONObject data) {
        // The converted error feeds only the analytics event. The listener gets the original JSON,
        // not the CFErrorResponse.
        CFErrorResponse cfErrorResponse = CFUtil.getResponseFromError(data);
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_FAILURE,
                CFUtil.getMapFromCFErrorResponse(cfErrorResponse));
        if (subsUpiCollectListener != null) {
            subsUpiCollectListener.onCollectAPIError(data);
        }
    }

    /**
     * Lets the caller react to the collect call: onPoll after success and onCollectAPIError with
     * the raw error body.
     */
    public interface SubsUpiCollectListener {
        void onPoll();

        void onCollectAPIError(JSONObject data);
    }
}
