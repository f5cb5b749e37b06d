/*
 * Builds the list of quick UPI apps from the "quickUPIApps" array of the object passed to
 * fromJSONObject. Each array entry with a non-empty "appPackage" becomes a CFUPIApp, and every
 * other entry is dropped.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.hidden.network.response.ISerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickUPIApps implements ISerializable, IConversion {

    /**
     * Starts empty and is replaced as a whole, never appended to, when a parse succeeds.
     */
    private List<CFUPIApp> quickUPIAppsList = new ArrayList<>();

    @Override
    public void fromJSONObject(JSONObject data) {
        try {
            // A null object leaves the current list unchanged. A missing or non-array key throws
            // JSONException, which is logged and also leaves the list unchanged.
            if (data != null) {
                quickUPIAppsList = parseQuickUPIApps(data.getJSONArray("quickUPIApps"));
            }
        } catch (JSONException exception) {
            CFLoggerService.getInstance().e("QuickUPIApps Parsing Error", exception.getMessage());
        }
    }

    public List<CFUPIApp> getQuickUPIApps() {
        // Returns the internal list itself, not a copy.
        return quickUPIAppsList;
    }

    private List<CFUPIApp> parseQuickUPIApps(JSONArray jsonArray) {
        List<CFUPIApp> appList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An element that is not an object throws here. It is logged at debug level
                    // and skipped, and the loop goes on.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String appPackage = jsonObject.optString("appPackage", "");
                    String appName = jsonObject.optString("appName", "");
                    // Example: [{"appPackage":"a.b","appName":"X"},{"appName":"Y"}] yields one app
                    // with package "a.b" and name "X". The second entry defaults to an empty
                    // package and is skipped.
                    if (!appPackage.isEmpty()) {
                        appList.add(new CFUPIApp(appPackage, "", appName));
                    }
                } catch (JSONException exception) {
                    CFLoggerService.getInstance().d("QuickUPIApps Parsing Error", exception.getMessage());
                }
            }
        }
        return appList;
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
