/*
 * A merchant app paying subscriptions with the SDK, run under Robolectric against the stand-in
 * payment API (stubs/). The merchant's part: build the session and payment, hand in the callback,
 * call doSubscriptionPayment. The payer's part (the bank page, the UPI app) is played in between.
 *
 *   mvn -B test -Dtest=SubscriptionExample -Dsurefire.failIfNoSpecifiedTests=false
 */

import static com.cashfree.pg.core.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;
import com.cashfree.pg.core.api.subscription.CFSubscriptionElementPaymentJSInterfaceImpl;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBanking;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.ui.CFSubsCoreModalActivity;
import com.cashfree.pg.core.api.ui.CFSubsCoreUpiPaymentActivity;
import com.cashfree.pg.core.api.ui.CashfreeSubscriptionVerificationActivity;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pgstub.PaymentApiStandIn;

/**
 * Four payments run in a single test, one after another, through the shared service instance and
 * one callback. The order of steps matters: screen() consumes the next started intent,
 * lastRequestId() refers to the most recent request, and print() drains the callback message
 * before the next payment starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionExample {

    /**
     * The callback fills this list and print() empties it from the front, so messages are read in
     * arrival order.
     */
    private final List<String> received = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentApiStandIn api;

    @Test
    public void paySubscriptions() throws Exception {
        // The server address is put in a system property before any payment is made and cleared at
        // the end.
        api = new PaymentApiStandIn(0);
        api.start();
        System.setProperty("pg.api.base.url", api.baseUrl());

        // The merchant hands in its callback once.
        CFCorePaymentGatewayService.getInstance().setSubscriptionCheckoutCallback(new CFSubscriptionResponseCallback() {
            @Override
            public void onSubscriptionVerify(CFSubscriptionResponse response) {
                received.add("verified subscription " + response.getSubscriptionId());
            }

            @Override
            public void onSubscriptionFailure(CFErrorResponse error) {
                received.add("failed: " + error.getMessage() + " (" + error.getCode() + ")");
            }
        });

        // Each payment has three parts: pay() starts it, the payer's step is played, and then
        // print() waits for the callback message.
        CFSubsCard card = new CFSubsCard.CFSubsCardBuilder().setCardNumber("4111111111111111")
                .setCardHolderName("Asha Rao").setCardExpiryMonth("12").setCardExpiryYear("30").setCVV("123").build();
        pay("Card", new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session("sub_card_1", CFSubscriptionSession.Environment.SANDBOX))
                .setSubsCard(card).build());
        // The payer completes the bank's page, which reports the subscription.
        pageOf(screen(CashfreeSubscriptionVerificationActivity.class)).paymentResult("{\"subscription_id\":\"sub_card_1\"}");
        // This waits for the verify message from paymentResult and prints it.
        print("Card");

        CFSubsNetBanking enach = new CFSubsNetBanking.CFSubsNetBankingBuilder().setAccountHolderName("Asha Rao")
                .setAccountNumber("00112233").setAccountBankCode("HDFC").setAccountType("SAVINGS").build();
        pay("eNACH", new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setSubscriptionSession(session("sub_enach_1", CFSubscriptionSession.Environment.SANDBOX))
                .setCfSubsNetBanking(enach).build());
        // Same flow as the card payment: the page reports the subscription id through the
        // JavaScript interface registered as Android.
        pageOf(screen(CashfreeSubscriptionVerificationActivity.class)).paymentResult("{\"subscription_id\":\"sub_enach_1\"}");
        print("eNACH");

        pay("UPI intent", new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(session("sub_upi_1", CFSubscriptionSession.Environment.PRODUCTION))
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.INTENT)
                        .setUPIID("com.example.upi").build()).build());
        // The service starts this screen with the UPI app's intent in the upi_intent extra. The
        // screen then starts that intent for a result, which is read back on the next line.
        Activity upiScreen = screen(CFSubsCoreUpiPaymentActivity.class).get();
        Intent upiApp = shadowOf(upiScreen).getNextStartedActivityForResult().intent;
        // The package is the UPI id given in the payment, because the service passes it to
        // setPackage; the data is the URI the handler supplied.
        System.out.println("UPI intent: the UPI app " + upiApp.getPackage() + " opens " + upiApp.getData());
        // The payer approves the mandate in the UPI app and returns.
        api.setOutcome(api.lastRequestId(), "SUCCESS");
        // The outcome is set on the server first; then RESULT_OK is handed back to the UPI screen
        // as if the UPI app had returned.
        shadowOf(upiScreen).receiveResult(upiApp, Activity.RESULT_OK, null);
        print("UPI intent");

        pay("UPI collect", new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(session("sub_upi_2", CFSubscriptionSession.Environment.PRODUCTION))
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.COLLECT)
                        .setUPIID("asha@upi").build()).build());
        // The service opens the modal once before the collect request goes out, and that first
        // intent builds it. The next intent it starts goes to newIntent, as the system does for a
        // single-top activity already on top.
        ActivityController<CFSubsCoreModalActivity> modal = screen(CFSubsCoreModalActivity.class);
        modal.newIntent(await(() -> shadowOf(app).getNextStartedActivity()));
        // The payer approves the collect request in their UPI app; the SDK polls every 5 seconds.
        api.setOutcome(api.lastRequestId(), "SUCCESS");
        // Each round moves the main looper's clock one second ahead so that delayed polls run;
        // await repeats until the callback has added a message.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return received.isEmpty() ? null : true;
        });
        print("UPI collect");

        // The server is stopped and the property cleared so that later tests do not see them.
        api.stop();
        System.clearProperty("pg.api.base.url");
    }

    /** The merchant's server creates the subscription session; here the stand-in API issues it. */
    private CFSubscriptionSession session(String subscriptionId, CFSubscriptionSession.Environment environment)
            throws Exception {
        // The session id comes from the API for this subscription id and the environment's name,
        // for example SANDBOX.
        return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID(api.createSubscriptionSession(subscriptionId, environment.name()))
                .setSubscriptionId(subscriptionId).setEnvironment(environment).build();
    }

    private void pay(String label, CFPayment payment) throws Exception {
        System.out.println(label + ": paying subscription " + payment.getCfSession().getOrderId());
        // doSubscriptionPayment throws CFException for a non-subscription payment, a null context
        // or a missing session.
        CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(app, payment);
    }

    /**
     * Waits for the next activity the app started, then uses setup() to build, create, start and
     * resume the given screen with that intent. Each call consumes one intent, so the calls must
     * match the order in which the SDK starts screens.
     */
    private <T extends Activity> ActivityController<T> screen(Class<T> screen) throws Exception {
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Finds the verification WebView, logs the URL it last loaded, and returns the object the page
     * calls as Android.
     */
    private static CFSubscriptionElementPaymentJSInterfaceImpl pageOf(ActivityController<?> screen) {
        WebView webView = screen.get().findViewById(R.id.cf_subscription_web_view);
        System.out.println("  the payment page: " + shadowOf(webView).getLastLoadedUrl());
        return (CFSubscriptionElementPaymentJSInterfaceImpl) shadowOf(webView).getJavascriptInterface("Android");
    }

    private void print(String label) throws Exception {
        // await keeps waiting while null is returned and stops at the first non-null value, which
        // is the moment a message arrives.
        await(() -> received.isEmpty() ? null : true);
        System.out.println(label + " callback: " + (received.isEmpty() ? "none" : received.remove(0)));
    }
}
