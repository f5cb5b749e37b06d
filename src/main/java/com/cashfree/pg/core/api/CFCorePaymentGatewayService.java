/*
 * A single shared instance takes the merchant's callbacks and each payment request. It checks the
 * payment's type, records its session and theme in CFPersistence, and then drives the next step. A
 * subscription payment goes to a handler chosen by its class and UPI mode, and the handler's
 * listener opens the verification, UPI or modal screen. A workflow payment first fetches its
 * checkout configuration and opens the workflow screen on success. The context and session of the
 * latest payment sit in volatile fields that back the INetworkDetails methods, so each new payment
 * replaces what earlier handlers read.
 */
package com.cashfree.pg.core.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.ui.CFSubsCoreModalActivity;
import com.cashfree.pg.core.api.ui.CFSubsCoreUpiPaymentActivity;
import com.cashfree.pg.core.api.ui.CashfreeSubscriptionVerificationActivity;
import com.cashfree.pg.core.api.ui.CashfreeWorkflowActivity;
import com.cashfree.pg.core.api.utils.CFCallbackUtil;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.api.workflow.CFWorkflowCheckoutPayment;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.NetworkService;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.payment.handler.BasePaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsCardPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsNetBankingPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsUpiCollectPaymentHandler;
import com.cashfree.pg.core.hidden.payment.handler.CFSubsUpiIntentPaymentHandler;
import com.cashfree.pg.core.hidden.repo.CheckoutConfigRepo;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.core.hidden.utils.Constants;
import com.cashfree.pg.network.NetworkConnectivityUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's start: the merchant hands in its callbacks and starts a subscription payment or a
 * workflow checkout here.
 */
public final class CFCorePaymentGatewayService implements INetworkDetails {

    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private static final CFCorePaymentGatewayService INSTANCE = new CFCorePaymentGatewayService();

    /**
     * Threads are created as needed and reused. The same pool goes to every NetworkService and
     * CheckoutConfigRepo made here, and this class never shuts it down.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Application context of the latest payment. It is volatile so that the value set by start()
     * is seen when read on other threads.
     */
    private volatile Context context;
    /**
     * Session of the latest payment, read by getDefaultHeaders; it stays null until the first
     * payment starts.
     */
    private volatile CFSession cfSession;

    private CFCorePaymentGatewayService() {
    }

    public static CFCorePaymentGatewayService getInstance() {
        return INSTANCE;
    }

    /**
     * The callback is passed straight to CFSubscriptionCallbackUtil, and this class keeps no
     * reference to it.
     */
    public void setSubscriptionCheckoutCallback(CFSubscriptionResponseCallback callback) {
        CFSubscriptionCallbackUtil.setCallback(callback);
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) {
        CFCallbackUtil.setCallback(callback);
    }

    /**
     * start() runs before any handler exists, so the persistence and the volatile fields are
     * already set when the handler works. The handler is chosen in this order: card, then net
     * banking, then UPI in INTENT mode; anything else falls into the UPI collect branch.
     */
    public void doSubscriptionPayment(Context context, CFPayment cfPayment) throws CFException {
        if (!(cfPayment instanceof CFSubsPayment)) {
            throw CFError.INVALID_PAYMENT_OBJECT.getException();
        }
        start(context, cfPayment);
        // A new NetworkService is made for each payment; it reads headers and connectivity from
        // this instance and runs on the shared pool.
        NetworkService networkService = new NetworkService(this, executorService);
        BasePaymentHandler handler;
        if (cfPayment instanceof CFSubsCardPayment) {
            handler = CFSubsCardPaymentHandler.GET((CFSubsCardPayment) cfPayment, networkService);
        } else if (cfPayment instanceof CFSubsNetBankingPayment) {
            handler = CFSubsNetBankingPaymentHandler.GET((CFSubsNetBankingPayment) cfPayment, networkService);
        } else if (((CFSubsUpiPayment) cfPayment).getCfSubsUpi().getMode() == CFSubsUpi.Mode.INTENT) {
            handler = CFSubsUpiIntentPaymentHandler.GET((CFSubsUpiPayment) cfPayment, networkService);
        } else {
            // The verification modal opens as the collect request goes out; the answer reaches it.
            startScreen(modalIntent());
            // Both collect listener methods post to the UI thread and send the modal intent again
            // with an extra. SINGLE_TOP delivers that intent to the open modal instead of stacking
            // a second one.
            handler = CFSubsUpiCollectPaymentHandler.GET((CFSubsUpiPayment) cfPayment, networkService,
                    new CFSubsUpiCollectPaymentHandler.SubsUpiCollectListener() {
                        @Override
                        public void onPoll() {
                            ThreadUtil.runOnUIThread(() -> startScreen(modalIntent().putExtra("verify_collect", true)));
                        }

                        @Override
                        public void onCollectAPIError(JSONObject data) {
                            // The error JSON travels as a string extra named api_error_data.
                            ThreadUtil.runOnUIThread(() ->
                                    startScreen(modalIntent().putExtra("api_error_data", data.toString())));
                        }
                    });
        }
        // Unlike the collect listener, these methods start screens on whichever thread calls them.
        handler.initiatePayment(new BasePaymentHandler.InitiatePaymentListener() {
            @Override
            public void onSubsWebVerification() {
                startScreen(new Intent(context, CashfreeSubscriptionVerificationActivity.class));
            }

            @Override
            public void onSubsUpiIntent(String upiId, String uri) {
                // The UPI app's intent is limited to the package named by upiId and is carried to
                // the UPI screen as the upi_intent extra.
                Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(upiId);
                startScreen(new Intent(context, CFSubsCoreUpiPaymentActivity.class)
                        .putExtra("upi_intent", upiIntent));
            }
        });
    }

    /**
     * Starts the workflow checkout: its configuration is fetched, then its screen opens.
     */
    public void doPayment(Context context, CFPayment cfPayment) throws CFException {
        if (!(cfPayment instanceof CFWorkflowCheckoutPayment)) {
            throw CFError.INVALID_PAYMENT_OBJECT.getException();
        }
        start(context, cfPayment);
        // The id is read before the asynchronous fetch, so a failure reports this payment's order
        // even if a later start() replaced the session.
        String orderId = cfPayment.getCfSession().getOrderId();
        // The method reference reads the context when the repo checks connectivity, so it sees the
        // latest start().
        new CheckoutConfigRepo(executorService, this::isNetworkConnected).getCheckoutConfigData(cfPayment,
                new ICheckoutConfigResponseListener() {
                    @Override
                    public void onSuccess(CheckoutConfigResponse checkoutConfigResponse) {
                        // The config is stored before the workflow screen opens, and that screen
                        // is started on the UI thread.
                        CFPersistence.getInstance().setCheckoutConfigResponse(checkoutConfigResponse);
                        ThreadUtil.runOnUIThread(() ->
                                startScreen(new Intent(context, CashfreeWorkflowActivity.class)));
                    }

                    @Override
                    public void onFailure(CFErrorResponse cfErrorResponse) {
                        CFCallbackUtil.sendOnFailure(orderId, cfErrorResponse);
                    }
                });
    }

    @Override
    public boolean isNetworkConnected() {
        // Uses the application context of the latest start(), which is null before any payment.
        return NetworkConnectivityUtil.isNetworkConnected(context);
    }

    @Override
    public Map<String, String> getDefaultHeaders() {
        // Headers are built from the latest session, which is null before the first payment.
        return CFNetworkUtil.getHeaders(cfSession);
    }

    /**
     * Both checks run before any state changes, so a rejected payment leaves the previous context,
     * session and persistence untouched. On success it stores the application context, copies the
     * environment, session id and order id into CFPersistence, sets the payment's theme or a
     * default one, and clears the earlier checkout config and status.
     */
    private void start(Context context, CFPayment cfPayment) throws CFException {
        if (context == null) {
            throw new CFException("Context can't be null");
        }
        CFSession session = cfPayment.getCfSession();
        if (session == null) {
            throw CFError.INVALID_PAYMENT_OBJECT.getException();
        }
        // Only the application context is kept, so the activity passed in is not held by this
        // long-lived singleton.
        this.context = context.getApplicationContext();
        this.cfSession = session;
        CFPersistence persistence = CFPersistence.getInstance();
        persistence.setEnvironment(session.getCFEnvironment());
        persistence.setPaymentSessionID(session.getPaymentSessionID());
        persistence.setOrderId(session.getOrderId());
        persistence.setTheme(cfPayment.getTheme() != null ? cfPayment.getTheme() : new CFTheme.CFThemeBuilder<>().build());
        // Cleared so that a config or status left by an earlier payment is not seen by this one.
        persistence.setCheckoutConfigResponse(null);
        persistence.setStatus(null);
    }

    /**
     * Opens the modal in PAYMENT_VERIFICATION mode; the collect listener adds verify_collect or
     * api_error_data to it.
     */
    private Intent modalIntent() {
        return new Intent(context, CFSubsCoreModalActivity.class)
                .putExtra("mode", Constants.ModalMode.PAYMENT_VERIFICATION.name())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void startScreen(Intent intent) {
        // NEW_TASK is added to every intent because context holds an application context, not an
        // activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
