/*
 * Reads the payment link from the "url" key of a payment answer's data. An absent key gives null,
 * and null data keeps the earlier value.
 */
package com.cashfree.pg.core.hidden.payment.model.response;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class CardData implements ISerializable {

    private String paymentLink;

    @Override
    public void fromJSONObject(JSONObject data) {
        if (data != null) {
            paymentLink = data.optString("url", null);
        }
    }

    public String getPaymentLink() {
        return paymentLink;
    }
}
