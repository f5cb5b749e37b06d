/*
 * Parses the checkout configuration JSON into four sub-models: order details, merchant info, quick
 * UPI apps and feature config. GET creates an instance and runs fromJSONObject. Callers then read
 * the filled sub-models through the getters. toMap and toJSON return new empty objects.
 */
package com.cashfree.pg.core.hidden.network.response.models;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.hidden.network.response.ISerializable;
import com.cashfree.pg.core.hidden.network.response.models.config.FeatureConfig;
import com.cashfree.pg.core.hidden.network.response.models.config.MerchantInfo;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.QuickUPIApps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckoutConfigResponse implements ISerializable, IConversion {

    /**
     * These are final and built eagerly, so the getters never return null, even when parsing fails
     * or a section is absent.
     */
    private final OrderDetails orderDetails = new OrderDetails();
    private final MerchantInfo merchantInfo = new MerchantInfo();
    private final QuickUPIApps quickUPIApps = new QuickUPIApps();
    private final FeatureConfig featureConfig = new FeatureConfig();

    public static CheckoutConfigResponse GET(JSONObject jsonObject) {
        CheckoutConfigResponse checkoutConfigResponse = new CheckoutConfigResponse();
        checkoutConfigResponse.fromJSONObject(jsonObject);
        return checkoutConfigResponse;
    }

    @Override
    public void fromJSONObject(JSONObject data) {
        try {
            // optJSONObject gives null for a missing or non-object key, and that null is passed
            // straight on. The steps run in order, so an exception skips the later sections, which
            // keep their initial state. A null data argument also throws here and is only logged.
            orderDetails.fromJSONObject(data.optJSONObject("orderDetails"));
            merchantInfo.fromJSONObject(data.optJSONObject("merchantDetails"));
            // This gets the whole top-level object rather than a nested one, because QuickUPIApps
            // reads its own "quickUPIApps" array.
            quickUPIApps.fromJSONObject(data);
            featureConfig.fromJSONObject(data.optJSONObject("featureConfig"));
        } catch (Exception exception) {
            CFLoggerService.getInstance().e("CheckoutConfigResponse", "Parsing CheckoutConfigResponse Error : " + exception.getMessage());
        }
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public QuickUPIApps getQuickUPIApps() {
        return quickUPIApps;
    }

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    @Override
    public Map<String, String> toMap() {
        return new HashMap<>();
    }

    @Override
    public JSONObject toJSON() {
        return new JSONObject();
    }
}
