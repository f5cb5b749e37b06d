/*
 * Reads the merchant's name from a config object. An absent key gives null, a non-string value
 * gives its string form, and a null object keeps the earlier value.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

public class MerchantInfo implements ISerializable {

    private String merchantName;

    @Override
    public void fromJSONObject(JSONObject data) {
        if (data != null) {
            merchantName = data.optString("merchantName", null);
        }
    }

    public String getMerchantName() {
        return merchantName;
    }
}
