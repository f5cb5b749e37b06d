/*
 * Robolectric tests that drive CFCorePaymentGatewayService.doSubscriptionPayment with UPI intent
 * and UPI collect payments against PaymentApiStandIn, reached through
 * NetworkRequest.BASE_URL_PROPERTY. The merchant callback stores the verified subscription id or
 * the failure in volatile fields, and tests poll them with the local await, which advances the
 * main looper between reads. Helpers start a payment, pick the activity intent the SDK started,
 * and build that activity. Tests can then replay the UPI app's result, deliver the verify intent
 * to the collect modal, press cancel or let the timer run out. Outcomes set per request id on
 * standIn steer the status the SDK reads back. The service and CFPersistence are singletons, so
 * setUp and tearDown reset the callback and the paymentInitiated flag around every test.
 */
package com.cashfree.pg.core.api.ui;

import static com.cashfree.pg.core.api.CFSubscriptionSession.Environment.PRODUCTION;
import static com.cashfree.pg.core.api.CFSubscriptionSession.Environment.SANDBOX;
import static com.cashfree.pg.core.api.subscription.upi.CFSubsUpi.Mode.COLLECT;
import static com.cashfree.pg.core.api.subscription.upi.CFSubsUpi.Mode.INTENT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.TestSupport;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.ui.dialog.PVSubscriptionBottomSheetDialog;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.network.NetworkRequest;

import java.time.Duration;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import pgstub.PaymentApiStandIn;

/** Subscription payments by UPI intent and UPI collect, against the stand-in payment API. */
@RunWith(RobolectricTestRunner.class)
public class UpiSubscriptionTest {

    /**
     * Given as the UPI id of INTENT payments; the SDK uses it as the package of the UPI app it
     * launches.
     */
    private static final String UPI_APP = "com.example.upi";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CFCorePaymentGatewayService service = CFCorePaymentGatewayService.getInstance();
    private PaymentApiStandIn standIn;
    /**
     * Volatile because callbacks may be delivered off the test thread; both fields are cleared
     * inside a test before each new scenario.
     */
    private volatile String verifiedId;
    private volatile CFErrorResponse failure;

    @Before
    public void setUp() throws Exception {
        standIn = new PaymentApiStandIn(0);
        standIn.start();
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, standIn.baseUrl());
        // Cleared before each test so a flag left by another test cannot change how the SDK starts
        // this payment.
        CFPersistence.getInstance().setPaymentInitiated(false);
        service.setSubscriptionCheckoutCallback(new CFSubscriptionResponseCallback() {
            @Override public void onSubscriptionVerify(CFSubscriptionResponse r) { verifiedId = r.getSubscriptionId(); }
            @Override public void onSubscriptionFailure(CFErrorResponse e) { failure = e; }
        });
    }

    @After
    public void tearDown() {
        service.setSubscriptionCheckoutCallback(null);
        CFPersistence.getInstance().setPaymentInitiated(false);
        System.clearProperty(NetworkRequest.BASE_URL_PROPERTY);
        standIn.stop();
    }

    @Test
    public void upiIntentPaymentLaunchesTheUpiAppAndVerifiesWhenItReturns() throws Exception {
        CFSubsCoreUpiPaymentActivity activity = startIntentPayment("s_intent").get();
        String requestId = standIn.lastRequestId();
        IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, launched.intent.getAction());
        assertEquals(UPI_APP, launched.intent.getPackage());
        // The mandate link carries the request id the server issued as tr.
        assertEquals("upi://mandate?pa=merchant%40upi&tr=" + requestId + "&am=1.00&cu=INR", launched.intent.getDataString());
        // The flag stays set while the UPI app is open.
        assertTrue(CFPersistence.getInstance().isPaymentInitiated());
        assertEquals("link", upiBody(requestId).getString("channel"));
        // Set before the result returns, so the status check made after it sees SUCCESS.
        standIn.setOutcome(requestId, "SUCCESS");
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_OK, null);
        // The subscription id reported is sub_ plus the name given to startIntentPayment.
        assertEquals("sub_s_intent", await(() -> verifiedId));
        assertNull(failure);
        assertEquals(TxnState.SUCCESS, CFPersistence.getInstance().getStatus());
        // The flag is cleared once the verify callback has fired.
        assertFalse(CFPersistence.getInstance().isPaymentInitiated());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upiCollectPaymentPollsTheReconUntilSuccessThenVerifies() throws Exception {
        ActivityController<CFSubsCoreModalActivity> modal = openCollect("s_collect");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PVSubscriptionBottomSheetDialog && dialog.isShowing());
        // Besides the modal, the SDK starts a verify intent marked verify_collect; it is delivered
        // below through newIntent to the single-top modal.
        Intent verify = started(i -> i.getBooleanExtra("verify_collect", false));
        String requestId = standIn.lastRequestId();
        assertEquals("collect", upiBody(requestId).getString("channel"));
        assertEquals("payer@upi", upiBody(requestId).getString("upi_id"));
        modal.newIntent(verify);                       // polling starts while the recon answers PENDING
        // Five virtual seconds let several polls run while the status is still PENDING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        standIn.setOutcome(requestId, "SUCCESS");      // a later poll sees it: success reveal, then verify
        assertEquals("sub_s_collect", await(() -> verifiedId));
        assertNull(failure);
        assertEquals(TxnState.SUCCESS, CFPersistence.getInstance().getStatus());
        assertTrue(modal.get().isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void intentScreenReportsPendingAsVerifyAndFailedOrReconErrorAsFailure() throws Exception {
        // A PENDING status after the UPI app returns is still reported as a verify, not a failure.
        returnFromUpiApp(startIntentPayment("s_pending").get());            // recon stays PENDING
        assertEquals("sub_s_pending", await(() -> verifiedId));
        verifiedId = null;
        CFSubsCoreUpiPaymentActivity activity = startIntentPayment("s_failed").get();
        standIn.setOutcome(standIn.lastRequestId(), "FAILED");
        returnFromUpiApp(activity);
        assertEquals("Subscription Payment failed", await(() -> failure).getMessage());
        failure = null;                                 // the recon names a payment the API doesn't know: 404
        activity = startIntentPayment("s_error").get();
        // Pointing the stored session at an id the server never issued makes the status request
        // fail with 404.
        CFPersistence.getInstance().setPaymentSessionID("s_unknown");
        returnFromUpiApp(activity);
        assertEquals("Subscription Payment failed", await(() -> failure).getMessage());
        failure = null;                                 // a status the SDK can't read is a failure too
        activity = startIntentPayment("s_unread").get();
        standIn.setOutcome(standIn.lastRequestId(), "ON_HOLD");
        returnFromUpiApp(activity);
        assertEquals("Subscription Payment failed", await(() -> failure).getMessage());
        failure = null;                                 // and so is an API that can't be reached
        activity = startIntentPayment("s_offline").get();
        // With the server stopped, the status request cannot connect.
        standIn.stop();
        returnFromUpiApp(activity);
        assertEquals("Subscription Payment failed", await(() -> failure).getMessage());
        assertNull(verifiedId);
        // None of the four failures leaves the flag set.
        assertFalse(CFPersistence.getInstance().isPaymentInitiated());
    }

    @Test
    public void upiAppThatCannotBeOpenedGivesAFailure() throws Exception {
        // Robolectric then throws ActivityNotFoundException for any intent no activity resolves,
        // as the UPI launch does here.
        shadowOf(app).checkActivities(true);            // no app handles the UPI intent
        CFSubsCoreUpiPaymentActivity activity = startIntentPayment("s_no_app").get();
        assertEquals("The UPI app could not be opened.", await(() -> failure).getMessage());
        assertNull(verifiedId);
        assertFalse(CFPersistence.getInstance().isPaymentInitiated());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collectScreenWithoutASubscriptionIdFailsAndOpensNoDialog() throws Exception {
        // Without an order id the modal fails before it shows the bottom sheet.
        CFPersistence.getInstance().setOrderId(null);
        Robolectric.buildActivity(CFSubsCoreModalActivity.class, new Intent(app, CFSubsCoreModalActivity.class)
                .putExtra("mode", "PAYMENT_VERIFICATION")).setup();
        assertEquals("SubscriptionId is not Present.", await(() -> failure).getMessage());
        assertNull(verifiedId);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void collectApiErrorReachesTheMerchantWithTheApiMessage() throws Exception {
        // the stand-in under another path: it answers the payment with a 404 error body
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, standIn.baseUrl() + "/elsewhere");
        ActivityController<CFSubsCoreModalActivity> modal = openCollect("s_api_error");
        modal.newIntent(started(i -> i.hasExtra("api_error_data")));
        // The failure carries the message and code from the API's error body.
        assertEquals("no route for POST /elsewhere/pg/sdk/subscriptions/payment/app", await(() -> failure).getMessage());
        assertEquals("not_found", failure.getCode());
        assertNull(verifiedId);
        assertTrue(modal.get().isFinishing());
    }

    @Test
    public void cancelButtonSendsACancelledFailure() throws Exception {
        ActivityController<CFSubsCoreModalActivity> modal = openCollect("s_cancel");
        modal.newIntent(started(i -> i.getBooleanExtra("verify_collect", false)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("action_cancelled", await(() -> failure).getCode());
        assertEquals("Payment has been cancelled by the user.", failure.getMessage());
        assertNull(verifiedId);
        assertFalse(dialog.isShowing());
        assertTrue(modal.get().isFinishing());
    }

    @Test
    public void verificationTimerEndSendsVerifyWithTheOrderId() throws Exception {
        ActivityController<CFSubsCoreModalActivity> modal = openCollect("s_timeout");
        started(i -> i.getBooleanExtra("verify_collect", false));
        // Five virtual minutes let the verification timer run out with the status still PENDING;
        // the verify is then already delivered, so no await is needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("sub_s_timeout", verifiedId);
        assertNull(failure);
        assertTrue(modal.get().isFinishing());
    }

    @Test
    public void upiAppIsLaunchedOnceEvenWhenTheScreenIsRecreated() throws Exception {
        ActivityController<CFSubsCoreUpiPaymentActivity> screen = startIntentPayment("s_once");
        assertEquals(UPI_APP, shadowOf(screen.get()).getNextStartedActivityForResult().intent.getPackage());
        // Drains every remaining started-for-result intent, so any new one after recreate would
        // show up.
        while (shadowOf(screen.get()).getNextStartedActivityForResult() != null) { } // the screen's own start
        screen.recreate();
        // The recreated screen does not launch the UPI app again; the flag stays set across
        // recreation.
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        assertTrue(CFPersistence.getInstance().isPaymentInitiated());
    }

    @Test
    public void sandboxIntentPaymentOpensTheVerificationScreen() throws Exception {
        // In SANDBOX the intent payment opens the verification screen instead of launching a UPI
        // app.
        service.doSubscriptionPayment(app, upi(INTENT, UPI_APP, SANDBOX, "s_sandbox"));
        Intent screen = started(i -> true);
        assertEquals(CashfreeSubscriptionVerificationActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(screen.hasExtra("upi_intent"));
        // the answer's payload.default is the page the screen loads
        WebView page = Robolectric.buildActivity(CashfreeSubscriptionVerificationActivity.class, screen).setup().get()
                .findViewById(R.id.cf_subscription_web_view);
        assertEquals(standIn.baseUrl() + "/pg/sdk/subscriptions/authenticate/" + standIn.lastRequestId(),
                shadowOf(page).getLastLoadedUrl());
    }

    /** A payment under a session that the stand-in issued for the subscription sub_{name}. */
    private CFSubsUpiPayment upi(CFSubsUpi.Mode mode, String upiId, CFSubscriptionSession.Environment env,
                                 String name) throws Exception {
        return new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(TestSupport.session(standIn, "sub_" + name, env))
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(mode).setUPIID(upiId).build()).build();
    }

    /** PRODUCTION UPI intent through the SDK's start, up to the screen that launched the UPI app. */
    private ActivityController<CFSubsCoreUpiPaymentActivity> startIntentPayment(String sessionId) throws Exception {
        // PRODUCTION mode makes the SDK start CFSubsCoreUpiPaymentActivity carrying the upi_intent
        // extra; started() drops any intent started before it.
        service.doSubscriptionPayment(app, upi(INTENT, UPI_APP, PRODUCTION, sessionId));
        Intent screen = started(i -> i.hasExtra("upi_intent"));
        assertEquals(CFSubsCoreUpiPaymentActivity.class.getName(), screen.getComponent().getClassName());
        // NEW_TASK is needed because the payment is started from the Application context.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(CFSubsCoreUpiPaymentActivity.class, screen).setup();
    }

    private JSONObject upiBody(String requestId) throws Exception {
        // The body the server stored for that request, narrowed to its UPI payment method.
        return new JSONObject(standIn.paymentBody(requestId)).getJSONObject("payment_method").getJSONObject("upi");
    }

    /**
     * Answers the UPI launch with RESULT_OK and no data, so the reported outcome rests on the
     * status set on standIn.
     */
    private static void returnFromUpiApp(CFSubsCoreUpiPaymentActivity activity) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    private ActivityController<CFSubsCoreModalActivity> openCollect(String sessionId) throws Exception {
        service.doSubscriptionPayment(app, upi(COLLECT, "payer@upi", PRODUCTION, sessionId));
        // Read without waiting, so the modal is expected to be started during
        // doSubscriptionPayment itself.
        Intent modal = shadowOf(app).getNextStartedActivity();     // opened as the collect request goes out
        assertEquals(CFSubsCoreModalActivity.class.getName(), modal.getComponent().getClassName());
        assertTrue("PAYMENT_VERIFICATION".equals(modal.getStringExtra("mode"))
                && (modal.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        return Robolectric.buildActivity(CFSubsCoreModalActivity.class, modal).setup();
    }

    /** The next started activity that matches, waiting for posts from background threads. */
    private Intent started(Predicate<Intent> match) throws InterruptedException {
        return await(() -> {
            // Intents that do not match are consumed and dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (match.test(i)) return i;
            return null;
        });
    }

    /** Advances the main looper (250 ms at a time) until value is non-null, within 10 s of real time. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Bounded by 10 seconds of wall-clock time, sleeping 20 ms between rounds so background
        // threads can post.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            T v = value.get();                  // read once: started() consumes what it reads
            if (v != null) return v;
        }
        // Reached only if the value stays null for the whole 10 seconds.
        throw new AssertionError("timed out waiting");
    }
}
