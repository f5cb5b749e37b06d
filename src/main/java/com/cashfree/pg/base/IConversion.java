/*
 * Lets an object present its data as a string-to-string map or as a JSONObject.
 */
package com.cashfree.pg.base;

import java.util.Map;

import org.json.JSONObject;

public interface IConversion {
    Map<String, String> toMap();

    JSONObject toJSON();
}
