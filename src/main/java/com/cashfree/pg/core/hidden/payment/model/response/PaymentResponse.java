package com.cashfree.pg.core.hidden.payment.model.response;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

/**
 * A payment API answer; its "data" object is read into {@code T}.
 */
public class PaymentResponse<T extends ISerializable> {

    private final T data;

    public PaymentResponse(JSONObject response, T data) {
        this.data = data;
        data.fromJSONObject(response == null ? null : response.optJSONObject("data"));
    }

    public T getData() {
        return data;
    }
}
