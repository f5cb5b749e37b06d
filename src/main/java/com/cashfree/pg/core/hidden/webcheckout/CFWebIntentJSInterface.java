/*
 * Relays the checkout page's JavaScript calls to a host-implemented CFWebIntentInterface, which
 * does the real work: listing and opening apps, window flags, theme and cancellation. Every
 * bridged method passes its call straight through except getAppList, which turns the host's
 * resolved activities into a JSON array string that the page can parse.
 */
package com.cashfree.pg.core.hidden.webcheckout;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import com.cashfree.pg.base.logger.CFLoggerService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checkout page's "Android" bridge: each call is handed on to the screen.
 */
public class CFWebIntentJSInterface {

    private static final String TAG = "CFWebIntentJSInterface";

    private final CFWebIntentInterface cfWebIntentInterface;

    public CFWebIntentJSInterface(CFWebIntentInterface cfWebIntentInterface) {
        this.cfWebIntentInterface = cfWebIntentInterface;
    }

    /** The UPI apps that can open the link, as [{"displayName": app name, "id": package}]. */
    @JavascriptInterface
    public String getAppList(String link) {
        JSONArray apps = new JSONArray();
        // The host decides which apps qualify for the link. If the host returns an empty list, the
        // page receives "[]".
        for (ResolveInfo ri : cfWebIntentInterface.getAppList(link)) {
            try {
                JSONObject app = new JSONObject();
                // The label is asked of the host. The id is the package name, which is what
                // openApp later receives back as its packageName.
                app.put("displayName", cfWebIntentInterface.getAppName(ri.activityInfo.applicationInfo));
                app.put("id", ri.activityInfo.packageName);
                apps.put(app);
            } catch (JSONException e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
        }
        return apps.toString();
    }

    @JavascriptInterface
    public void openApp(String id, String url) {
        cfWebIntentInterface.openApp(id, url);
    }

    @JavascriptInterface
    public String getPhonePeInfo() {
        return cfWebIntentInterface.getPhonePeInfo();
    }

    @JavascriptInterface
    public void onUserCancelTransaction() {
        cfWebIntentInterface.onUserCancelTransaction();
    }

    @JavascriptInterface
    public void addSecureFlag() {
        cfWebIntentInterface.addSecureFlag();
    }

    @JavascriptInterface
    public void clearSecureFlag() {
        cfWebIntentInterface.clearSecureFlag();
    }

    @JavascriptInterface
    public void openFullCheckout() {
        cfWebIntentInterface.openFullCheckout();
    }

    @JavascriptInterface
    public void setDefaultTheme() {
        cfWebIntentInterface.setDefaultTheme();
    }

    @JavascriptInterface
    public void fetchCredInstruments(String triggerLink) {
        cfWebIntentInterface.fetchCredInstruments(triggerLink);
    }

    /**
     * Implemented by the screen that hosts the web view; each call the page makes lands on one of
     * these methods.
     */
    public interface CFWebIntentInterface {
        List<ResolveInfo> getAppList(String intentUri);

        String getAppName(ApplicationInfo applicationInfo);

        void openApp(String packageName, String redirectUrl);

        String getPhonePeInfo();

        void onUserCancelTransaction();

        void addSecureFlag();

        void clearSecureFlag();

        void openFullCheckout();

        void setDefaultTheme();

        void fetchCredInstruments(String triggerLink);
    }
}
