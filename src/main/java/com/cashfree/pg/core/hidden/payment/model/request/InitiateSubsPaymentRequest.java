/*
 * Wraps one subscription payment method with the session and an SDK platform tag to form the body
 * of a subscription payment request. The method object serializes itself and is nested under
 * "payment_method": toMap sends it as a JSON string, toJSON as a nested object. The session is
 * used only for the environment and the log description, never for the body.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is any PaymentRequestObject, such as the card, eNACH or UPI requests, so one wrapper serves
 * every subscription method.
 */
public class InitiateSubsPaymentRequest<T extends PaymentRequestObject> implements IConversion, IDescription {
    private final CFSession cfSession;
    private final T paymentMethod;
    private final String platform;

    public InitiateSubsPaymentRequest(CFSession cfSession, T paymentMethod, String platform) {
        this.cfSession = cfSession;
        this.paymentMethod = paymentMethod;
        this.platform = platform;
    }

    public CFSession.Environment getEnvironment() {
        return cfSession.getCFEnvironment();
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> requestBody = new HashMap<>();
        // The map holds only strings, so the method's JSON is flattened with toString, e.g.
        // {"card":{...}} becomes a text value.
        requestBody.put("payment_method", paymentMethod.toJSON().toString());
        // Platform is optional: null or "" leaves the key out, so the body then carries
        // payment_method alone.
        if (platform != null && !platform.isEmpty()) {
            requestBody.put("platform", platform);
        }
        return requestBody;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject paymentRequestBody = new JSONObject();
        // A JSONException is swallowed, so the caller gets whatever keys were added before it.
        try {
            paymentRequestBody.put("payment_method", paymentMethod.toJSON());
            if (platform != null && !platform.isEmpty()) {
                paymentRequestBody.put("platform", platform);
            }
        } catch (JSONException ignored) {
        }
        return paymentRequestBody;
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Unlike the bodies, the description prints platform even when null, as the text "null".
        sb.append("Subs Payment Request Body")
                .append("\n")
                .append("------------")
                .append("\n")
                .append("Session : ").append(cfSession.getDescription())
                .append("\n")
                .append("Payment Method: ")
                .append(paymentMethod.getDescription())
                .append("\n")
                .append("CFSDKFlavour: ")
                .append(platform)
                .append("\n").append("------------");

        return sb.toString();
    }
}
