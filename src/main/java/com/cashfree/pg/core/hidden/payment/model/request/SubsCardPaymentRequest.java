/*
 * Turns a subscription card into the request body for a card subscription payment, and into a log
 * description with the number masked and the CVV hidden. Card fields are copied out of CFSubsCard
 * once at construction. Every serialization builds a fresh JSON object from those copies.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsCardPaymentRequest extends PaymentRequestObject {
    private final String channel;
    private final String cardNumber;
    private final String cardHolderName;
    private final String cardExpiryMM;
    private final String cardExpiryYY;
    private final String cardCvv;

    /**
     * Values are read from the card once here, so later changes to the CFSubsCard do not reach
     * this request.
     */
    public SubsCardPaymentRequest(CFSubsCard cfCard) {
        this.channel = cfCard.getChannel();
        this.cardNumber = cfCard.getCardNumber();
        this.cardHolderName = cfCard.getCardHolderName();
        this.cardExpiryMM = cfCard.getCardExpiryMonth();
        this.cardExpiryYY = cfCard.getCardExpiryYear();
        this.cardCvv = cfCard.getCardCvv();
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> paymentRequestBody = new HashMap<>();
        // Both toMap and toJSON nest the same card object under "card"; the map form carries it as
        // JSON text.
        paymentRequestBody.put("card", paymentObjectToJSON().toString());
        return paymentRequestBody;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject paymentRequestBody = new JSONObject();
        try {
            paymentRequestBody.put("card", paymentObjectToJSON());
        } catch (JSONException ignored) {
        }
        return paymentRequestBody;
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        JSONObject cardRequestBody = new JSONObject();
        try {
            // A null field leaves its key out, since org.json put with a null value removes the
            // key; a failing put is swallowed, keeping only the keys set before it.
            cardRequestBody.put("card_number", cardNumber);
            cardRequestBody.put("card_holder_name", cardHolderName);
            cardRequestBody.put("card_expiry_mm", cardExpiryMM);
            cardRequestBody.put("card_expiry_yy", cardExpiryYY);
            cardRequestBody.put("channel", channel);
            cardRequestBody.put("card_cvv", cardCvv);
        } catch (JSONException ignored) {
        }
        return cardRequestBody;
    }

    @Override
    public String getDescription() {
        // A new object is built on each call, so overwriting the number and CVV below changes only
        // this log copy and never a request body.
        JSONObject cardData = paymentObjectToJSON();
        try {
            // The logged text keeps the CVV out and carries the number only in the form
            // CFSubsCard.maskCardNumber returns.
            cardData.put("card_number", CFSubsCard.maskCardNumber(cardNumber)).put("card_cvv", "***");
        } catch (JSONException ignored) {
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Card Request Body")
                .append("\n")
                .append("------------")
                .append("\n")
                .append("Card Data: ")
                .append(cardData)
                .append("\n")
                .append("------------");

        return sb.toString();
    }
}
