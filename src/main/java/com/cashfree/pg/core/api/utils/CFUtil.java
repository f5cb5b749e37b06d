/*
 * Builds the SDK's failure JSON objects, each with status FAILED, and turns such JSON into
 * CFErrorResponse objects, using a fallback for any missing key.
 */
package com.cashfree.pg.core.api.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error bodies in the API's shape ({status, message, code, type}) and their conversions.
 */
public final class CFUtil {

    private static final String STATUS_FAILED = "FAILED";

    private CFUtil() {
    }

    public static CFErrorResponse getResponseFromError(JSONObject error) {
        // A null object is treated as empty, so every field falls back: the result is FAILED, the
        // generic message, internal_error and api_error.
        JSONObject json = error == null ? new JSONObject() : error;
        return new CFErrorResponse(
                json.optString("status", STATUS_FAILED),
                json.optString("message", "Something went wrong. Please try again."),
                json.optString("code", "internal_error"),
                json.optString("type", "api_error"));
    }

    public static JSONObject getCancelledResponse() {
        return error("Payment has been cancelled by the user.", "action_cancelled", "request_failed");
    }

    public static JSONObject getFailedResponse(String message) {
        return error(message, "payment_failed", "request_failed");
    }

    public static JSONObject getNoInternetJSON() {
        return error("No internet connection.", "network_connection_unavailable", "network_error");
    }

    /**
     * A null or empty message gets the generic retry text; for example, "" gives a
     * network_request_failed, network_error object carrying that text.
     */
    public static JSONObject getResponseFromErrorAfterRetry(String message) {
        return error(message == null || message.isEmpty()
                        ? "Could not reach the server. Please try again." : message,
                "network_request_failed", "network_error");
    }

    /**
     * errorResponse must not be null; a null field is stored as a null value in the map.
     */
    public static Map<String, String> getMapFromCFErrorResponse(CFErrorResponse errorResponse) {
        Map<String, String> map = new HashMap<>();
        map.put("status", errorResponse.getStatus());
        map.put("message", errorResponse.getMessage());
        map.put("code", errorResponse.getCode());
        map.put("type", errorResponse.getType());
        return map;
    }

    private static JSONObject error(String message, String code, String type) {
        JSONObject json = new JSONObject();
        // With constant non-null keys and String values, put has no reason to throw, so the
        // checked exception is ignored.
        try {
            json.put("status", STATUS_FAILED);
            json.put("message", message);
            json.put("code", code);
            json.put("type", type);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
