/*
 * Checks two things for the subscription payment builders and the workflow checkout builder.
 * First, that they carry their inputs into the shared session and description objects. Second,
 * that each missing input makes build fail with its own CFError message. The static helpers return
 * valid builders, which the subscription checkout test also reuses, so each negative case breaks
 * exactly one field. assertError ties a CFInvalidArgumentException to an error by comparing
 * messages.
 */
package com.cashfree.pg.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBanking;
import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBankingPayment;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.api.subscription.upi.CFSubsUpiPayment;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme;
import com.cashfree.pg.core.api.workflow.CFWorkflowCheckoutPayment;
import com.cashfree.pg.core.api.workflow.CFWorkflowSession;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentBuildersTest {

    /**
     * Fixed ids let the assertions check how a subscription session maps onto the generic
     * CFSession; only the environment varies.
     */
    public static CFSubscriptionSession session(CFSubscriptionSession.Environment environment) throws Exception {
        return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID("sub_session_1").setSubscriptionId("sub_1")
                .setEnvironment(environment).build();
    }

    /**
     * Returns an unbuilt builder so a test can override one field before build; every field starts
     * out valid.
     */
    public static CFSubsCard.CFSubsCardBuilder card() {
        return new CFSubsCard.CFSubsCardBuilder().setCardNumber("4111111111111111")
                .setCardHolderName("Asha Rao").setCardExpiryMonth("12").setCardExpiryYear("30").setCVV("123");
    }

    public static CFSubsNetBanking.CFSubsNetBankingBuilder netBanking() {
        return new CFSubsNetBanking.CFSubsNetBankingBuilder().setAccountHolderName("Asha Rao")
                .setAccountNumber("00112233").setAccountBankCode("HDFC").setAccountType("SAVINGS");
    }

    /**
     * Passes only when build throws CFInvalidArgumentException and its message equals the
     * CFError's message.
     */
    private static void assertError(CFError error, ThrowingRunnable build) {
        assertEquals(error.getMessage(), assertThrows(CFInvalidArgumentException.class, build).getMessage());
    }

    @Test
    public void subscriptionPaymentsCarryTheirValues() throws Exception {
        CFSubsCardPayment card = new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session(CFSubscriptionSession.Environment.SANDBOX))
                .setSubsCard(card().build()).build();
        // Subscription fields map onto the payment session: session ID becomes payment session ID,
        // subscription ID becomes order ID, and the SANDBOX subscription environment becomes
        // CFSession's SANDBOX.
        CFSession cfSession = card.getCfSession();
        assertEquals("sub_session_1", cfSession.getPaymentSessionID());
        assertEquals("sub_1", cfSession.getOrderId());
        assertEquals(CFSession.Environment.SANDBOX, cfSession.getCFEnvironment());
        // The builder sets the card channel to link without the test asking for it.
        assertEquals("link", card.getCfCard().getChannel());
        assertTrue(card.getDescription().contains("Payment Session ID: sub_session_1"));
        assertTrue(card.getDescription().contains("Card Holder Name: Asha Rao"));
        // descriptions show the card number's last four digits and no CVV
        String descriptions = card.getDescription() + new InitiateSubsPaymentRequest<>(cfSession,
                new SubsCardPaymentRequest(card.getCfCard()), card.getSource()).getDescription();
        // Two formats are checked: the plain-text description and the card_number key inside the
        // request description's JSON.
        assertTrue(descriptions.contains("Card Number: XXXX1111") && descriptions.contains("\"card_number\":\"XXXX1111\""));
        // The check for 123 catches the CVV anywhere in either text, so no other field in these
        // descriptions may contain that digit run.
        assertFalse(descriptions.contains("4111111111111111") || descriptions.contains("123"));
        // This source reappears in the sent platform value as android-subscription_element.
        assertEquals("subscription_element", card.getSource());

        CFSubsNetBankingPayment enach = new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setSubscriptionSession(session(CFSubscriptionSession.Environment.PRODUCTION))
                .setCfSubsNetBanking(netBanking().build()).build();
        assertEquals(CFSession.Environment.PRODUCTION, enach.getCfSession().getCFEnvironment());
        // net_banking is the default auth mode, since netBanking() never sets one.
        assertEquals("net_banking", enach.getCfNetBanking().getAuthMode());
        assertTrue(enach.getDescription().contains("account_bank_code: HDFC"));

        CFSubsUpiPayment upi = new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(session(CFSubscriptionSession.Environment.SANDBOX))
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.COLLECT).setUPIID("asha@upi").build())
                .build();
        // Mode and UPI ID sit on consecutive lines of the description.
        assertTrue(upi.getDescription().contains("Mode: COLLECT\nUPI ID: asha@upi"));
        assertEquals("sub_1", upi.getCfSession().getOrderId());
    }

    @Test
    public void eachMissingSubscriptionValueGivesItsError() throws Exception {
        // A valid session, used where the test needs only the payment method to be missing.
        CFSubscriptionSession session = session(CFSubscriptionSession.Environment.SANDBOX);
        // Each session case leaves out just one of its three values and expects the error for that
        // value.
        assertError(CFError.SUBSCRIPTION_SESSION_ID_MISSING, () -> new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionId("sub_1").setEnvironment(CFSubscriptionSession.Environment.SANDBOX).build());
        assertError(CFError.SUBSCRIPTION_ID_MISSING, () -> new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID("s").setEnvironment(CFSubscriptionSession.Environment.SANDBOX).build());
        assertError(CFError.ENVIRONMENT_MISSING, () -> new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID("s").setSubscriptionId("sub_1").build());

        // Null values fail here, and the holder-name case shows that an empty string fails too.
        assertError(CFError.CARD_NUMBER_MISSING, () -> card().setCardNumber(null).build());
        assertError(CFError.CARD_HOLDER_NAME_MISSING, () -> card().setCardHolderName("").build());
        assertError(CFError.CARD_EXPIRY_MONTH_MISSING, () -> card().setCardExpiryMonth(null).build());
        assertError(CFError.CARD_EXPIRY_YEAR_MISSING, () -> card().setCardExpiryYear(null).build());
        assertError(CFError.CARD_CVV_MISSING, () -> card().setCVV(null).build());
        // Marking the card as one saved with the payer lifts the number requirement: build
        // succeeds and the number stays null.
        assertEquals(null, card().setCardNumber(null).setCfCard(true).build().getCardNumber());
        // A payment builder with no session reports the session object missing; one with no card
        // reports the card object missing.
        assertError(CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING, () -> new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubsCard(card().build()).build());
        assertError(CFError.SUBSCRIPTION_CARD_OBJECT_MISSING, () -> new CFSubsCardPayment.CFSubsCardPaymentBuilder()
                .setSubscriptionSession(session).build());

        // For net-banking account fields, empty and null both count as missing, including the
        // defaulted auth mode when it is cleared with an empty string.
        assertError(CFError.SUBSCRIPTION_NB_ACCOUNT_HOLDER_NAME_MISSING, () -> netBanking().setAccountHolderName("").build());
        assertError(CFError.SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING, () -> netBanking().setAccountNumber(null).build());
        assertError(CFError.SUBSCRIPTION_NB_BANK_CODE_MISSING, () -> netBanking().setAccountBankCode(null).build());
        assertError(CFError.SUBSCRIPTION_NB_ACCOUNT_TYPE_MISSING, () -> netBanking().setAccountType(null).build());
        assertError(CFError.SUBSCRIPTION_NB_AUTH_MODE_MISSING, () -> netBanking().setAuthMode("").build());
        assertError(CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING, () -> new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setCfSubsNetBanking(netBanking().build()).build());
        assertError(CFError.SUBSCRIPTION_NB_OBJECT_MISSING, () -> new CFSubsNetBankingPayment.CFNetBankingPaymentBuilder()
                .setSubscriptionSession(session).build());

        // UPI needs both a mode and an ID; COLLECT and INTENT are both accepted as modes.
        assertError(CFError.UPI_MODE_MISSING, () -> new CFSubsUpi.CFSubsUpiBuilder().setUPIID("a@upi").build());
        assertError(CFError.UPI_ID_MISSING, () -> new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.INTENT).build());
        assertError(CFError.SUBSCRIPTION_SESSION_OBJECT_MISSING, () -> new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubsUpi(new CFSubsUpi.CFSubsUpiBuilder().setMode(CFSubsUpi.Mode.INTENT).setUPIID("a").build()).build());
        assertError(CFError.SUBSCRIPTION_UPI_OBJECT_MISSING, () -> new CFSubsUpiPayment.CFSubsUpiPaymentBuilder()
                .setSubscriptionSession(session).build());
    }

    @Test
    public void workflowCheckoutPaymentsCarryTheirValues() throws Exception {
        // The reference ID becomes the order ID and the session ID becomes the payment session ID,
        // mirroring the subscription mapping.
        CFWorkflowSession session = new CFWorkflowSession.CFWorkflowSessionBuilder().setReferenceId("order_7")
                .setSessionId("session_7").setEnvironment(CFWorkflowSession.Environment.PRODUCTION).build();
        CFWorkflowCheckoutPayment payment = new CFWorkflowCheckoutPayment.CFWorkflowCheckoutPaymentBuilder()
                .setSession(session).build();
        assertEquals("session_7", payment.getCfSession().getPaymentSessionID());
        assertEquals("order_7", payment.getCfSession().getOrderId());
        assertEquals(CFSession.Environment.PRODUCTION, payment.getCfSession().getCFEnvironment());
        // Without setTheme the payment still gets a web checkout theme, with the navigation bar
        // color #6A3FD3.
        assertTrue(payment.getCFWebCheckoutUIConfiguration() instanceof CFWebCheckoutTheme);
        assertEquals("#6A3FD3", payment.getTheme().getNavigationBarBackgroundColor());
        assertEquals("workflow", payment.getSource());
        assertTrue(payment.getDescription().contains("Order ID: order_7"));

        CFWebCheckoutTheme theme = new CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                .setNavigationBarBackgroundColor("#000000").build();
        // A theme passed to setTheme replaces the default one.
        assertEquals("#000000", new CFWorkflowCheckoutPayment.CFWorkflowCheckoutPaymentBuilder().setSession(session)
                .setTheme(theme).build().getTheme().getNavigationBarBackgroundColor());

        // An empty builder fails on the missing session rather than on anything else.
        assertError(CFError.WORKFLOW_SESSION_OBJECT_MISSING,
                () -> new CFWorkflowCheckoutPayment.CFWorkflowCheckoutPaymentBuilder().build());
        // Same one-field-missing pattern as the subscription session, with ENVIRONMENT_MISSING
        // shared by both session kinds.
        assertError(CFError.REFERENCE_ID_MISSING, () -> new CFWorkflowSession.CFWorkflowSessionBuilder()
                .setSessionId("s").setEnvironment(CFWorkflowSession.Environment.SANDBOX).build());
        assertError(CFError.WORKFLOW_SESSION_ID_MISSING, () -> new CFWorkflowSession.CFWorkflowSessionBuilder()
                .setReferenceId("r").setEnvironment(CFWorkflowSession.Environment.SANDBOX).build());
        assertError(CFError.ENVIRONMENT_MISSING, () -> new CFWorkflowSession.CFWorkflowSessionBuilder()
                .setReferenceId("r").setSessionId("s").build());
    }
}
