/*
 * Fills a model's fields in place from a JSON object.
 */
package com.cashfree.pg.core.hidden.network.response;

import org.json.JSONObject;

public interface ISerializable {
    void fromJSONObject(JSONObject data);
}
