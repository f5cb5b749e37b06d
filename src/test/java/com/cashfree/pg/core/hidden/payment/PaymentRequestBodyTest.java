/*
 * Wraps each subscription payment request type in InitiateSubsPaymentRequest and checks the JSON
 * and map bodies it produces. The third constructor argument becomes a top-level "platform" field
 * when given and is left out when null. Method fields sit under "payment_method", keyed by method:
 * "card", "enach" or "upi".
 */
package com.cashfree.pg.core.hidden.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.core.api.PaymentBuildersTest;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestBodyTest {

    @Test
    public void requestBodiesAreWhatTheApiTakes() throws Exception {
        CFSession session = new CFSession.CFSessionBuilder().setPaymentSessionID("s").setOrderId("o")
                .setEnvironment(CFSession.Environment.SANDBOX).build();

        // The card comes from PaymentBuildersTest.card(); its number and CVV are copied into the
        // body, and the channel is "link".
        JSONObject card = new InitiateSubsPaymentRequest<>(session,
                new SubsCardPaymentRequest(PaymentBuildersTest.card().build()), "android-subscription_element").toJSON();
        assertEquals("android-subscription_element", card.getString("platform"));
        JSONObject cardFields = card.getJSONObject("payment_method").getJSONObject("card");
        assertEquals("4111111111111111", cardFields.getString("card_number"));
        assertEquals("link", cardFields.getString("channel"));
        assertEquals("123", cardFields.getString("card_cvv"));

        // Net banking produces an "enach" object with "auth_mode" set to "net_banking"; with a
        // null platform there is no "platform" key.
        InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> enach = new InitiateSubsPaymentRequest<>(session,
                new SubsNetBankingPaymentRequest(PaymentBuildersTest.netBanking().build()), null);
        JSONObject enachFields = enach.toJSON().getJSONObject("payment_method").getJSONObject("enach");
        assertEquals("net_banking", enachFields.getString("auth_mode"));
        assertEquals("SAVINGS", enachFields.getString("account_type"));
        assertFalse(enach.toJSON().has("platform"));
        // In toMap the values are strings, so "payment_method" holds the nested object as JSON
        // text that has to be parsed again.
        Map<String, String> map = enach.toMap();
        assertEquals("HDFC", new JSONObject(map.get("payment_method")).getJSONObject("enach").getString("account_bank_code"));
        assertFalse(map.containsKey("platform"));

        CFSubsUpi collect = new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.COLLECT).setUPIID("asha@upi").build();
        JSONObject collectFields = new InitiateSubsPaymentRequest<>(session, new SubsUpiCollectPaymentRequest(collect), "p")
                .toJSON().getJSONObject("payment_method").getJSONObject("upi");
        assertEquals("collect", collectFields.getString("channel"));
        assertEquals("asha@upi", collectFields.getString("upi_id"));

        // The intent request is built from the same collect-mode object, yet its "upi" object
        // holds only the "link" channel; the UPI id is not carried over.
        JSONObject intent = new InitiateSubsPaymentRequest<>(session, new SubsUpiIntentPaymentRequest(collect), "p").toJSON();
        assertEquals("{\"channel\":\"link\"}", intent.getJSONObject("payment_method").getJSONObject("upi").toString());
    }
}
