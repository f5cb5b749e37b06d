/*
 * Robolectric tests of CFSubsCardNumberView, placed at the top of a form inside a
 * CFSubsCoreUpiPaymentActivity and initialized with a sandbox subscription session served by
 * PaymentApiStandIn. The server's base URL reaches the SDK through the pg.api.base.url system
 * property. Every info JSON the view hands its callback is snapshotted into infos, so tests read
 * the latest state with lastInfo() and wait on BIN lookups that arrive later. Digits are typed one
 * at a time at the cursor, and moving focus to a sibling EditText triggers the view's leave-field
 * check. The tests cover spacing and scheme icon, when the BIN is looked up again, error text, and
 * paying with the typed number.
 */
package com.cashfree.pg.core.api.ui;

import static com.cashfree.pg.core.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.TestSupport;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.callback.CFSubscriptionResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.google.android.material.textfield.TextInputEditText;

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

import pgstub.PaymentApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CFSubsCardNumberViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry goes through copy(), so it keeps the state at callback time even if the object
     * the view passed is changed later.
     */
    private final List<JSONObject> infos = new ArrayList<>();
    private PaymentApiStandIn standIn;
    private CFSubsCoreUpiPaymentActivity activity;
    private LinearLayout form;
    /**
     * Sibling field that takes focus in leave(), so the card input loses focus and runs its
     * validation.
     */
    private EditText nextField;

    @Before
    public void setUp() throws Exception {
        standIn = new PaymentApiStandIn(0);
        standIn.start();
        // Must be set before the activity and the view are built, so all their requests go to this
        // server.
        System.setProperty("pg.api.base.url", standIn.baseUrl());
        activity = Robolectric.buildActivity(CFSubsCoreUpiPaymentActivity.class).setup().get();
        form = new LinearLayout(activity);
        nextField = new EditText(activity);
        form.addView(nextField);
        // Replaces the activity's layout with the form, so both the card view and nextField are
        // attached and can take focus.
        activity.setContentView(form);
    }

    @After
    public void tearDown() {
        // Cleared so the server address does not leak into other tests in the same JVM.
        System.clearProperty("pg.api.base.url");
        standIn.stop();
    }

    private CFSubscriptionSession session() throws Exception {
        return TestSupport.session(standIn, "sub_1", CFSubscriptionSession.Environment.SANDBOX);
    }

    /**
     * Inserted at index 0 so nextField stays after it; a null attrs gives the view's default error
     * text.
     */
    private CFSubsCardNumberView cardView(AttributeSet attrs) throws Exception {
        CFSubsCardNumberView view = new CFSubsCardNumberView(activity, attrs);
        form.addView(view, 0);
        view.initialize(session(), info -> infos.add(copy(info)));
        return view;
    }

    /**
     * Round-trips through toString to get an independent copy; the checked JSON exception becomes
     * an AssertionError so the lambda in cardView needs no throws clause.
     */
    private static JSONObject copy(JSONObject info) {
        try {
            return new JSONObject(info.toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The view's own input: getEditText() answers a stand-in field. */
    private static TextInputEditText input(View view) {
        // Depth-first search that stops at the first match; it returns null when the subtree holds
        // no TextInputEditText.
        if (view instanceof TextInputEditText) {
            return (TextInputEditText) view;
        }
        TextInputEditText found = null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = input(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * Inserting at the current cursor, one character per edit, lets the view's text handling run
     * after each digit; inserted spaces move the cursor, so the next digit still lands at the end.
     */
    private static void type(TextInputEditText input, String digits) {
        for (char digit : digits.toCharArray()) {
            input.getText().insert(input.getSelectionStart(), String.valueOf(digit));
        }
    }

    /**
     * Focusing the input first makes the following focus change a real loss of focus for it, even
     * if it did not hold focus before.
     */
    private void leave(TextInputEditText input) {
        input.requestFocus();
        nextField.requestFocus();
    }

    /**
     * Throws if the view has reported nothing yet.
     */
    private JSONObject lastInfo() {
        return infos.get(infos.size() - 1);
    }


    @Test
    public void merchantTypesACardNumberAndPaysWithIt() throws Exception {
        // Collects failures reported to the merchant callback; it must stay empty for the card
        // payment to count as started.
        List<CFErrorResponse> failures = new ArrayList<>();
        CFCorePaymentGatewayService.getInstance().setSubscriptionCheckoutCallback(new CFSubscriptionResponseCallback() {
            @Override
            public void onSubscriptionVerify(CFSubscriptionResponse response) {
            }

            @Override
            public void onSubscriptionFailure(CFErrorResponse errorResponse) {
                failures.add(errorResponse);
            }
        });
        CFSubsCardNumberView view = cardView(null);
        TextInputEditText input = input(view);
        type(input, "4111111111111111");

        assertEquals("4111 1111 1111 1111", input.getText().toString());
        // 16 digits plus 3 group spaces put the cursor at 19, the end of the text.
        assertEquals(19, input.getSelectionStart());
        assertEquals(R.drawable.ic_visa, shadowOf(view.getEndIconDrawable()).getCreatedFromResId());
        assertTrue(view.isEndIconVisible());
        // The BIN lookup answers later, so this waits for the first info that carries cardBinInfo;
        // the BIN is the first eight digits, 41111111.
        JSONObject info = await(() -> lastInfo().has("cardBinInfo") ? lastInfo() : null);
        assertEquals(16, info.getInt("cardLength"));
        assertEquals("SUCCESS", info.getString("luhnCheckInfo"));
        assertEquals("41111111", info.getJSONObject("cardBinInfo").getString("card_bin"));
        assertEquals("VISA", info.getJSONObject("cardBinInfo").getString("scheme"));

        // No card number is set here; the payment takes it from the view.
        CFSubsCard details = new CFSubsCard.CFSubsCardBuilder().setCfCard(true).setCardHolderName("Asha Rao")
                .setCardExpiryMonth("12").setCardExpiryYear("30").setCVV("123").build();
        view.doSubscriptionPayment(activity, new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session()).setSubsCard(details).build());
        Intent started = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CashfreeSubscriptionVerificationActivity.class.getName(), started.getComponent().getClassName());
        // The request body the server received shows the number without the display spaces.
        JSONObject card = new JSONObject(standIn.paymentBody(standIn.lastRequestId()))
                .getJSONObject("payment_method").getJSONObject("card");
        assertEquals("4111111111111111", card.getString("card_number"));
        assertEquals("Asha Rao", card.getString("card_holder_name"));
        assertEquals(List.of(), failures);

        // A UPI payment object handed to the card view is rejected with INVALID_PAYMENT_OBJECT.
        CFSubsUpiPayment upi = new CFSubsUpiPayment.CFSubsUpiPaymentBuilder().setSubscriptionSession(session())
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.COLLECT).setUPIID("asha@upi").build()).build();
        assertEquals(CFError.INVALID_PAYMENT_OBJECT.getMessage(),
                assertThrows(CFException.class, () -> view.doSubscriptionPayment(activity, upi)).getMessage());
    }

    @Test
    public void binIsLookedUpAgainOnlyWhenTheFirstEightDigitsChange() throws Exception {
        TextInputEditText input = input(cardView(null));
        type(input, "41111111");
        await(() -> lastInfo().has("cardBinInfo") ? lastInfo() : null);
        int seen = infos.size();

        // With no active network, any new BIN lookup cannot reach the server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A ninth digit leaves the first eight unchanged, so the earlier cardBinInfo is still
        // reported while length and Luhn result are updated.
        type(input, "1");
        assertEquals("41111111", lastInfo().getJSONObject("cardBinInfo").getString("card_bin"));
        assertEquals(9, lastInfo().getInt("cardLength"));
        assertEquals("FAIL", lastInfo().getString("luhnCheckInfo"));

        // Changing the first digit changes the BIN, so a new lookup is tried and fails offline;
        // the last info then lacks cardBinInfo.
        input.getText().replace(0, 1, "5");
        await(() -> infos.size() == seen + 3 ? lastInfo() : null);
        assertFalse(lastInfo().has("cardBinInfo"));
        // Running pending main-thread work confirms no late info arrives after the three counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen + 3, infos.size());
    }

    @Test
    public void leavingAnIncompleteNumberShowsTheErrorText() throws Exception {
        CFSubsCardNumberView plain = cardView(null);
        TextInputEditText input = input(plain);
        type(input, "41111111");
        leave(input);
        // Eight digits are too short, so leaving the field shows the default error text.
        assertEquals("Enter a valid card number.", plain.getError());

        input.setText("");
        // A 15-digit number passes the check, so leaving clears the error.
        type(input, "378282246310005");
        leave(input);
        assertNull(plain.getError());

        // The cf_card_error_text attribute replaces the default message.
        CFSubsCardNumberView styled = cardView(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cf_card_error_text, "Check the card number").build());
        input = input(styled);
        // The typed spaces are part of the input, and the result is still incomplete, so the
        // custom error shows.
        type(input, "3782 8224");
        leave(input);
        assertEquals("Check the card number", styled.getError());
    }
}
