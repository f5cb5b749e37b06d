/*
 * Builds the UPI collect part of a subscription payment: a channel fixed to the collect constant
 * plus the UPI ID, nested under "upi". The UPI ID is read from the held CFSubsUpi each time the
 * body is built rather than copied at construction.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.upi.CFSubsUpi;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;
import com.cashfree.pg.core.hidden.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsUpiCollectPaymentRequest extends PaymentRequestObject {
    /**
     * Taken from the enum constant's name, so every collect request carries the same channel
     * value.
     */
    private final String channel = Constants.Channel.collect.name();
    private final CFSubsUpi cfSubsUpi;

    public SubsUpiCollectPaymentRequest(CFSubsUpi cfSubsUpi) {
        this.cfSubsUpi = cfSubsUpi;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> paymentRequestBody = new HashMap<>();
        // Shares the "upi" key with the intent request; only the channel and the upi_id entry tell
        // the two apart.
        paymentRequestBody.put("upi", paymentObjectToJSON().toString());
        return paymentRequestBody;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject paymentRequestBody = new JSONObject();
        try {
            paymentRequestBody.put("upi", paymentObjectToJSON());
        } catch (JSONException ignored) {
        }
        return paymentRequestBody;
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        JSONObject upiCollectRequestBody = new JSONObject();
        try {
            upiCollectRequestBody.put("channel", channel);
            // Read at serialization time, so what is sent is whatever getUpiID returns at that
            // moment; a null result leaves the key out.
            upiCollectRequestBody.put("upi_id", cfSubsUpi.getUpiID());
        } catch (JSONException ignored) {
        }
        return upiCollectRequestBody;
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPI Collect Body")
                .append("\n")
                .append("------------")
                .append("\n")
                .append("UPI Data: ")
                .append(paymentObjectToJSON())
                .append("\n")
                .append("------------");

        return sb.toString();
    }
}
