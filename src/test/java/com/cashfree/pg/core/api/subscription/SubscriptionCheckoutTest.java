package com.cashfree.pg.core.api.subscription;

import static com.cashfree.pg.core.TestSupport.await;
import static com.cashfree.pg.core.TestSupport.nextStartedActivity;
import static com.cashfree.pg.core.TestSupport.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.PaymentBuildersTest;
import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.ui.CashfreeSubscriptionVerificationActivity;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pgstub.PaymentApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckoutTest {

    /**
     * Each callback appends one entry: verify plus the subscription ID, or failure plus the
     * message. Assertions compare the whole list, so an extra callback fails the test.
     */
    private final List<String> results = new ArrayList<>();
    private PaymentApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new PaymentApiStandIn(0);
        standIn.start();
        System.setProperty("pg.api.base.url", standIn.baseUrl());
        CFCorePaymentGatewayService.getInstance().setSubscriptionCheckoutCallback(new CFSubscriptionResponseCallback() {
            @Override
            public void onSubscriptionVerify(CFSubscriptionResponse response) {
                results.add("verify " + response.getSubscriptionId());
            }

            @Override
            public void onSubscriptionFailure(CFErrorResponse errorResponse) {
                results.add("failure " + errorResponse.getMessage());
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared before stopping so that later tests send their requests unchanged.
        System.clearProperty("pg.api.base.url");
        standIn.stop();
    }

    private ActivityController<CashfreeSubscriptionVerificationActivity> verificationScreen() throws Exception {
        // Polls for up to ten seconds for the started screen, which must be the verification
        // activity.
        Intent intent = nextStartedActivity();
        assertEquals(CashfreeSubscriptionVerificationActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the activity from that intent and takes it through create, start and resume.
        return Robolectric.buildActivity(CashfreeSubscriptionVerificationActivity.class, intent).setup();
    }

    private static CFSubscriptionElementPaymentJSInterfaceImpl pageBridge(CashfreeSubscriptionVerificationActivity screen) {
        WebView webView = screen.findViewById(R.id.cf_subscription_web_view);
        // The web view must have loaded the URL the SDK saved in CFPersistence; the Android bridge
        // is then the element-payment implementation.
        assertEquals(CFPersistence.getInstance().getURL(), shadowOf(webView).getLastLoadedUrl());
        return (CFSubscriptionElementPaymentJSInterfaceImpl) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void cardSubscriptionIsVerifiedByThePage() throws Exception {
        CFSubsCardPayment payment = new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session(standIn, "sub_1", CFSubscriptionSession.Environment.SANDBOX))
                .setSubsCard(PaymentBuildersTest.card().build()).build();
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(RuntimeEnvironment.getApplication(), payment);

        CashfreeSubscriptionVerificationActivity screen = verificationScreen().get();
        CFPersistence persistence = CFPersistence.getInstance();
        assertEquals(CFSession.Environment.SANDBOX, persistence.getEnvironment());
        assertEquals(payment.getCfSession().getPaymentSessionID(), persistence.getPaymentSessionID());
        assertEquals("sub_1", persistence.getOrderId());
        assertEquals("#6A3FD3", persistence.getTheme().getNavigationBarBackgroundColor());
        JSONObject sent = new JSONObject(standIn.paymentBody(standIn.lastRequestId()));
        assertEquals("4111111111111111", sent.getJSONObject("payment_method").getJSONObject("card").getString("card_number"));
        // The platform value is android- followed by the payment's source, subscription_element.
        assertEquals("android-subscription_element", sent.getString("platform"));
        assertTrue(persistence.getURL().startsWith(standIn.baseUrl() + "/pg/sdk/subscriptions/authenticate/"));

        // The page reporting a result with a subscription ID ends in a verify callback and the
        // screen finishing.
        pageBridge(screen).paymentResult("{\"subscription_id\": \"sub_1\"}");
        // Runs pending main-looper work so that callbacks posted there land in results before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("verify sub_1"), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void enachSubscriptionAndTheExitDialog() throws Exception {
        CFSubsNetBankingPayment payment = new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setSubscriptionSession(session(standIn, "sub_1", CFSubscriptionSession.Environment.PRODUCTION))
                .setCfSubsNetBanking(PaymentBuildersTest.netBanking().build()).build();
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(RuntimeEnvironment.getApplication(), payment);

        CashfreeSubscriptionVerificationActivity screen = verificationScreen().get();
        JSONObject sent = new JSONObject(standIn.paymentBody(standIn.lastRequestId()));
        assertEquals("00112233", sent.getJSONObject("payment_method").getJSONObject("enach").getString("account_number"));

        // Back shows the exit dialog; Yes without a status from the page cancels.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative is No, and no callback fires.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        screen.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure Payment has been cancelled by the user."), results);

        // Yes after the page reported a status sends that status.
        results.clear();
        // A second payment with the same payment object starts a fresh verification screen.
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(RuntimeEnvironment.getApplication(), payment);
        CashfreeSubscriptionVerificationActivity second = verificationScreen().get();
        // Only one verify entry may appear afterwards, so the reported status and the Yes together
        // produce a single callback.
        pageBridge(second).getSubscriptionStatus("{\"subscription_id\": \"sub_1\"}");
        second.getOnBackPressedDispatcher().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("verify sub_1"), results);
    }

    @Test
    public void anErrorAnswerReachesTheFailureCallback() throws Exception {
        // A card saved with the payer carries no number; the API asks for one here.
        CFSubsCardPayment payment = new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session(standIn, "sub_1", CFSubscriptionSession.Environment.SANDBOX))
                .setSubsCard(PaymentBuildersTest.card().setCardNumber(null).setCfCard(true).build()).build();
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(RuntimeEnvironment.getApplication(), payment);

        assertEquals("failure card_number is missing", await(() -> results.isEmpty() ? null : results.get(0)));
        // An error answer must not open the verification screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
