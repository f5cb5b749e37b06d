/*
 * Reads the UPI intent URI from data.payload.default. A payload without "default" gives null, and
 * missing data or payload keeps the earlier value, initially null.
 */
package com.cashfree.pg.core.hidden.payment.model.response;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class UPIIntentData implements ISerializable {

    private String uri;

    @Override
    public void fromJSONObject(JSONObject data) {
        JSONObject payload = data == null ? null : data.optJSONObject("payload");
        if (payload != null) {
            uri = payload.optString("default", null);
        }
    }

    public String getUri() {
        return uri;
    }
}
