/*
 * Drives the workflow checkout end to end under Robolectric, against a PaymentApiStandIn that each
 * test starts and stops. setUp points the SDK's "pg.api.base.url" property at that server and
 * registers a checkout callback that copies the verified order id, the failed order id and the
 * error into fields. Most tests call doPayment, take the activity the SDK launched from the shadow
 * application, build CashfreeWorkflowActivity from that intent and then work through its
 * CFWebView: the loaded URL, the JavaScript interfaces attached to it and its WebViewClient.
 * Callback results can land on other threads, so tests read them through TestSupport.await.
 * fetchConfig calls CheckoutConfigRepo directly, without an activity.
 */
package com.cashfree.pg.core.api.ui;

import static com.cashfree.pg.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme;
import com.cashfree.pg.core.api.workflow.CFWorkflowCheckoutPayment;
import com.cashfree.pg.core.api.workflow.CFWorkflowSession;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.network.response.models.config.FeatureConfig;
import com.cashfree.pg.core.hidden.repo.CheckoutConfigRepo;
import com.cashfree.pg.core.hidden.webcheckout.CFWebIntentJSInterface;
import com.cashfree.pg.network.INetworkChecks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pgstub.PaymentApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WorkflowCheckoutTest {

    /**
     * Robolectric's application, used as the context for doPayment and as the source of the
     * package manager and account manager shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentApiStandIn standIn;
    /**
     * Written only by the callback registered in setUp; tests read these fields through await
     * because the callback can run on another thread.
     */
    private String verifiedOrderId;
    private String failedOrderId;
    private CFErrorResponse failure;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so sessions and feature settings made by one test never
        // reach another.
        standIn = new PaymentApiStandIn(0);
        standIn.start();
        // Must be set before any doPayment call so that SDK requests go to this server; tearDown
        // clears it again.
        System.setProperty("pg.api.base.url", standIn.baseUrl());
        // The service is a singleton, so each setUp replaces the callback and results go to the
        // fields of the current test instance.
        CFCorePaymentGatewayService.getInstance().setCheckoutCallback(new CFCheckoutResponseCallback() {
            @Override
            public void onPaymentVerify(String orderId) {
                verifiedOrderId = orderId;
            }

            @Override
            public void onPaymentFailure(CFErrorResponse errorResponse, String orderId) {
                failure = errorResponse;
                failedOrderId = orderId;
            }
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("pg.api.base.url");
        standIn.stop();
    }


    /**
     * A sandbox workflow payment whose navigation bar colour "#112233" is read back later from
     * CFPersistence.
     */
    private static CFWorkflowCheckoutPayment payment(String referenceId, String sessionId) throws Exception {
        CFWorkflowSession session = new CFWorkflowSession.CFWorkflowSessionBuilder().setReferenceId(referenceId)
                .setSessionId(sessionId).setEnvironment(CFWorkflowSession.Environment.SANDBOX).build();
        CFWebCheckoutTheme theme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                .setNavigationBarBackgroundColor("#112233").build();
        return new CFWorkflowCheckoutPayment.CFWorkflowCheckoutPaymentBuilder().setSession(session).setTheme(theme).build();
    }

    private void doPayment(String referenceId, String sessionId) throws Exception {
        CFCorePaymentGatewayService.getInstance().doPayment(app, payment(referenceId, sessionId));
    }

    /** Starts a checkout through the SDK and opens the screen it starts. */
    private CashfreeWorkflowActivity startCheckout(String sessionId) throws Exception {
        // The reference id is always "order_1"; the persistence and callback assertions depend on
        // it.
        doPayment("order_1", sessionId);
        // Waits until the SDK has started an activity, then checks that it targets the workflow
        // screen.
        Intent started = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CashfreeWorkflowActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the SDK's own intent reproduces its launch; setup() runs it
        // through create, start and resume, so the web view exists and has already loaded its URL.
        return Robolectric.buildActivity(CashfreeWorkflowActivity.class, started).setup().get();
    }

    private static CFWebView webView(Activity activity) {
        return activity.findViewById(R.id.cf_web_checkout_web_view);
    }

    @Test
    public void workflowCheckoutOpensTheSessionsCheckoutPage() throws Exception {
        String sessionId = standIn.createCheckoutSession("order_1", "10.00");
        CFWebView webView = webView(startCheckout(sessionId));

        CFPersistence persistence = CFPersistence.getInstance();
        assertEquals("order_1", persistence.getOrderId());
        assertEquals(CFSession.Environment.SANDBOX, persistence.getEnvironment());
        assertEquals("#112233", persistence.getTheme().getNavigationBarBackgroundColor());
        assertEquals("order_1", persistence.getCheckoutConfigResponse().getOrderDetails().getOrderId());
        // The page URL is the base URL plus "/pg/workflow/checkout?session_id=" plus the session
        // id returned by createCheckoutSession.
        assertEquals(standIn.baseUrl() + "/pg/workflow/checkout?session_id=" + sessionId,
                shadowOf(webView).getLastLoadedUrl());

        // A second payment with a session the server does not know takes the failure path: the
        // callback gets the server's message and the id of this second payment, "order_2".
        doPayment("order_2", "session_unknown");
        assertEquals("checkout session not found", await(() -> failure).getMessage());
        assertEquals("order_2", failedOrderId);
    }

    @Test
    public void pageOutcomeAndExitReachTheMerchant() throws Exception {
        CashfreeWorkflowActivity activity = startCheckout(standIn.createCheckoutSession("order_1", "10.00"));
        // The page calls this bridge under the name "CFWebViewBridge", so the test fetches it from
        // the web view's registered interfaces under that name.
        CFWebView.CFWebViewBridge bridge =
                (CFWebView.CFWebViewBridge) shadowOf(webView(activity)).getJavascriptInterface("CFWebViewBridge");
        // Called from a separate thread, as JavaScript bridge calls are; await waits until the
        // verify callback has landed, and the activity then finishes.
        new Thread(() -> bridge.onVerify("order_1")).start();
        assertEquals("order_1", await(() -> verifiedOrderId));
        assertTrue(activity.isFinishing());

        // The error arrives as a JSON string whose "message" and "code" become the CFErrorResponse
        // fields.
        bridge.onFailure("{\"message\":\"Card declined\",\"code\":\"card_declined\"}", "order_1");
        assertEquals("Card declined", await(() -> failure).getMessage());
        assertEquals("card_declined", failure.getCode());

        // Cleared so that the await below can only see the failure produced by the back-press
        // dialog, not the earlier "card_declined" one.
        failure = null;
        // Built without the SDK's intent, yet the cancel still reports "order_1", the order of the
        // earlier checkout. Back press shows a dialog, and its positive button cancels the
        // payment.
        activity = Robolectric.buildActivity(CashfreeWorkflowActivity.class).setup().get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("action_cancelled", await(() -> failure).getCode());
        assertEquals("order_1", failedOrderId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void androidBridgeServesTheCheckoutPage() throws Exception {
        // Installs a package with an activity that handles ACTION_VIEW for the "upi" scheme, so
        // the bridge's app list and openApp can find it; version code 501 is read back through
        // getPhonePeInfo.
        PackageInfo phonePe = new PackageInfo();
        phonePe.packageName = "com.phonepe.app.preprod";
        phonePe.setLongVersionCode(501);
        phonePe.applicationInfo = new ApplicationInfo();
        phonePe.applicationInfo.packageName = phonePe.packageName;
        phonePe.applicationInfo.name = "PhonePe";
        shadowOf(app.getPackageManager()).installPackage(phonePe);
        ComponentName payActivity = new ComponentName(phonePe.packageName, "com.phonepe.PayActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(payActivity);
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addDataScheme("upi");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(payActivity, upi);
        String sessionId = standIn.createCheckoutSession("order_1", "10.00");
        // Turns all three features off. In checkoutConfigOfTheSessionOrItsError the third flag
        // maps to isRecordingAllowed, and with recording off addSecureFlag below does set
        // FLAG_SECURE.
        standIn.setCheckoutFeatures(sessionId, false, false, false);
        CashfreeWorkflowActivity activity = startCheckout(sessionId);
        CFWebView webView = webView(activity);
        CFWebIntentJSInterface android = (CFWebIntentJSInterface) shadowOf(webView).getJavascriptInterface("Android");

        // getAppList answers with a JSON array holding the display name and package id of each app
        // that handles the given link.
        assertEquals("[{\"displayName\":\"PhonePe\",\"id\":\"com.phonepe.app.preprod\"}]",
                android.getAppList("upi://pay?pa=merchant@upi"));
        // openApp starts an explicit intent for the app's activity; an OK result delivered back
        // makes the activity run window.showVerifyUI() in the page.
        android.openApp("com.phonepe.app.preprod", "upi://pay?pa=merchant@upi");
        Intent upiIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(payActivity, upiIntent.getComponent());
        shadowOf(activity).receiveResult(upiIntent, Activity.RESULT_OK, null);
        assertEquals("window.showVerifyUI()", shadowOf(webView).getLastEvaluatedJavascript());
        JSONObject phonePeInfo = new JSONObject(android.getPhonePeInfo());
        assertEquals("501", phonePeInfo.getString("versionCode"));
        assertEquals("com.phonepe.app.preprod", phonePeInfo.getString("appPackage"));

        // The bridge applies window flag changes asynchronously, so each change is awaited rather
        // than asserted at once.
        android.addSecureFlag();
        assertTrue(await(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        android.clearSecureFlag();
        assertTrue(await(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0));
        android.openFullCheckout();
        assertTrue(await(() -> AnalyticsUtil.getEvents().contains(UserEvents.WEB_JS_FULL_CHECKOUT)));
        android.setDefaultTheme();
        assertTrue(await(() -> shadowOf(webView).getBackgroundColor() == Color.WHITE));

        // Registers an account with an OAuth token so that fetchCredInstruments can get a token
        // from AccountManager; completion is detected through the CF_CRED_UPDATE_INSTRUMENTS
        // analytics event.
        Account cred = new Account("client_1", "com.dreamplug.androidapp.dev.oauth");
        shadowOf(AccountManager.get(app)).addAuthenticator(cred.type);
        shadowOf(AccountManager.get(app)).addAccount(cred);
        AccountManager.get(app).setAuthToken(cred, "OAuth", "token_1");
        android.fetchCredInstruments("https://cred.example/authorize?client_id=client_1");
        assertTrue(await(() -> AnalyticsUtil.getEvents().contains(UserEvents.CF_CRED_UPDATE_INSTRUMENTS)));
        // The shadow's token bundle has no redirection_url: the page gets the call, not a link.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("window.updateCredInstruments("));

        // Cancelling from the page reports "action_cancelled" for "order_1" to the merchant
        // callback.
        android.onUserCancelTransaction();
        assertEquals("action_cancelled", await(() -> failure).getCode());
        assertEquals("order_1", failedOrderId);

        // A new session with the server's default features; unlike the session above,
        // addSecureFlag leaves FLAG_SECURE clear here.
        CashfreeWorkflowActivity recordingAllowed = startCheckout(standIn.createCheckoutSession("order_1", "10.00"));
        ((CFWebIntentJSInterface) shadowOf(webView(recordingAllowed)).getJavascriptInterface("Android")).addSecureFlag();
        // An absence cannot be awaited, so the main looper is drained first and any work the
        // bridge posted has run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recordingAllowed.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void samsungPayLinkOpensTheWallet() throws Exception {
        CFWebView webView = webView(startCheckout(standIn.createCheckoutSession("order_1", "10.00")));
        String link = "intent://pay?token=t1#Intent;scheme=samsungpay;package=com.samsung.android.spay;end";

        // The client intercepts the "intent:" link (returns true), starts an activity for the
        // package named in the link and logs CHECKOUT_SAMSUNG_PAY_LAUNCHED.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals("com.samsung.android.spay", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(AnalyticsUtil.getEvents().contains(UserEvents.CHECKOUT_SAMSUNG_PAY_LAUNCHED));
        // An ordinary https URL is not intercepted, so the web view loads it itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/pay"));
    }

    @Test
    public void checkoutConfigOfTheSessionOrItsError() throws Exception {
        String sessionId = standIn.createCheckoutSession("order_1", "250.00");
        // Enables the first two features and leaves the third off; the assertions below show these
        // map to NFC card reading, web OTP auto-read and recording allowed.
        standIn.setCheckoutFeatures(sessionId, true, true, false);
        CheckoutConfigResponse config = (CheckoutConfigResponse) fetchConfig(sessionId, () -> true);
        assertEquals("order_1", config.getOrderDetails().getOrderId());
        assertEquals("250.00", config.getOrderDetails().getOrderAmount());
        assertEquals("Stand-in Merchant", config.getMerchantInfo().getMerchantName());
        CFUPIApp quickApp = config.getQuickUPIApps().getQuickUPIApps().get(0);
        assertEquals("com.example.upi Example UPI", quickApp.getAppPackage() + " " + quickApp.getDisplayName());
        FeatureConfig.CFFeaturesConfig features = config.getFeatureConfig().getCFFeaturesConfig();
        assertTrue(features.isNfcCardReadEnabled());
        assertTrue(features.getAutoOTPReadConfig().isOTPAutoReadWebEnabled());
        assertFalse(features.isRecordingAllowed());

        CFErrorResponse missing = (CFErrorResponse) fetchConfig("session_unknown", () -> true);
        assertEquals("checkout session not found", missing.getMessage());
        // The same session with a network check that reports no connection gives the
        // "network_connection_unavailable" error code instead of the config.
        CFErrorResponse offline = (CFErrorResponse) fetchConfig(sessionId, () -> false);
        assertEquals("network_connection_unavailable", offline.getCode());
    }

    /** CheckoutConfigRepo's answer: a CheckoutConfigResponse or a CFErrorResponse. */
    private static Object fetchConfig(String sessionId, INetworkChecks networkChecks) throws Exception {
        // The listener can be called on the executor's thread, so the queue hands the answer back
        // to the test thread.
        LinkedBlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new CheckoutConfigRepo(executor, networkChecks).getCheckoutConfigData(payment("order_1", sessionId),
                new ICheckoutConfigResponseListener() {
                    @Override
                    public void onSuccess(CheckoutConfigResponse checkoutConfigResponse) {
                        answer.add(checkoutConfigResponse);
                    }

                    @Override
                    public void onFailure(CFErrorResponse cfErrorResponse) {
                        answer.add(cfErrorResponse);
                    }
                });
        // poll returns null after 10 seconds with no answer, and assertNotNull turns that into a
        // test failure. The executor is shut down only after the wait.
        Object result = answer.poll(10, TimeUnit.SECONDS);
        executor.shutdown();
        assertNotNull(result);
        return result;
    }
}
