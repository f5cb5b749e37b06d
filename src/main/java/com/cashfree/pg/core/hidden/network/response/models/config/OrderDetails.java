/*
 * Reads an order's ID and amount as strings from a config object. A numeric amount such as 10.5
 * comes back as "10.5". Absent keys give null, and a null object keeps the earlier values.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class OrderDetails implements ISerializable {

    private String orderId;
    private String orderAmount;

    @Override
    public void fromJSONObject(JSONObject data) {
        if (data != null) {
            orderId = data.optString("orderId", null);
            orderAmount = data.optString("orderAmount", null);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
