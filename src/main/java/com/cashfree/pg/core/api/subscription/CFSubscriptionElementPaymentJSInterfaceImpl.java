/*
 * Receives subscription results from a web page's JavaScript bridge, parses each JSON payload down
 * to its subscription ID and forwards it to a registered listener. Once removeCallback clears the
 * listener, both bridge methods only log. Both methods swallow any exception, so nothing
 * propagates back to the page. paymentResult also records an analytics event on each delivery
 * attempt.
 */
package com.cashfree.pg.core.api.subscription;

import android.webkit.JavascriptInterface;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CFSubscriptionElementPaymentJSInterfaceImpl {

    private final CFLoggerService logger = CFLoggerService.getInstance();

    private CFSubscriptionInterface callback;

    public CFSubscriptionElementPaymentJSInterfaceImpl(CFSubscriptionInterface callback) {
        this.callback = callback;
    }

    public void removeCallback() {
        this.callback = null;
    }

    @JavascriptInterface
    public String paymentResult(final String resultJson) {
        logger.d("cashfree_subscription", "paymentResultJS-->>" + resultJson);

        if (null != callback) {
            try {
                AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_PAYMENT_RESULT_JS_TRIGGERED);
                CFSubscriptionResponse parsedResponse = parseResponse(resultJson);
                // Read the callback once, it may be removed concurrently
                CFSubscriptionInterface callback = this.callback;
                if (null != callback && null != parsedResponse) {
                    callback.onResponseReceived(parsedResponse);
                }
            } catch (Exception e) {
                logger.e("cashfree_subscription", "exception::-->" + e.getMessage());
            }
        }
        // The page always gets "true", whether or not parsing or delivery succeeded.
        return "true";
    }

    @JavascriptInterface
    public void getSubscriptionStatus(final String resultJson) {
        logger.d("cashfree_subscription", "subscriptionStatus-->>" + resultJson);
        if (null != callback) {
            try {
                CFSubscriptionResponse parsedResponse = parseResponse(resultJson);
                // A null result means the JSON could not be parsed; parseResponse has already
                // logged it and reported it to analytics.
                if (null != parsedResponse) {
                    callback.onSubscriptionStatus(parsedResponse);
                }
            } catch (Exception err) {
                logger.e("cashfree_subscription", "exception::-->" + err.getMessage());
            }
        }
    }

    private CFSubscriptionResponse parseResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing subscription_id gives an empty ID instead of a failure, so only
            // unparseable JSON yields null.
            String subscriptionId = responseJson.optString("subscription_id", "");

            return new CFSubscriptionResponse(subscriptionId);

        } catch (JSONException e) {
            logger.e("cashfree_subscription", "exception::-->" + e.getMessage());
            // The parser's message becomes the failure_reason property of the analytics event.
            HashMap<String, String> properties = new HashMap<>();
            properties.put("failure_reason", e.getMessage());
            AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_RESPONSE_PARSING_FAILED_JS, properties);
            return null;
        }
    }

    /**
     * Listener called by the bridge methods: onResponseReceived gets payment results and
     * onSubscriptionStatus gets status reports, each carrying the parsed subscription ID.
     */
    public interface CFSubscriptionInterface {
        void onResponseReceived(CFSubscriptionResponse cfSubscriptionResponse);
        void onSubscriptionStatus(CFSubscriptionResponse cfSubscriptionResponse);
    }
}
