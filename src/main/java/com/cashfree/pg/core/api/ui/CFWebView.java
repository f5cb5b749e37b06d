package com.cashfree.pg.core.api.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's web view: it loads the payment link or the workflow checkout page and reports page
 * loading and the checkout's outcome to its {@link WebViewCallback}.
 */
public class CFWebView extends WebView {

    private static final String TAG = "CFWebView";

    private WebViewCallback webViewCallback = new WebViewCallback() {
    };

    public CFWebView(Context context) {
        super(context);
        init();
    }

    public CFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewCallback.onLoad();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewCallback.onLoadFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Samsung Pay is opened as an app: an intent: link that names it is not loaded.
                if (url.startsWith("intent:") && url.contains("samsung")) {
                    webViewCallback.checkAndLaunchSamsungWallet(url);
                    return true;
                }
                return false;
            }
        });

        // The checkout page reports its outcome through this bridge.
        addJavascriptInterface(new CFWebViewBridge(), "CFWebViewBridge");
    }

    public void setWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    /** Loads the payment link stored for the payment in progress. */
    public void authenticatePayment() {
        loadUrl(CFPersistence.getInstance().getURL());
    }

    /** Loads the workflow checkout page of this checkout session. */
    public void startWorkflow(String sessionId, CFSession.Environment environment) {
        String host = environment == CFSession.Environment.SANDBOX
                ? "https://sandbox.cashfree.com" : "https://api.cashfree.com";
        loadUrl(NetworkRequest.withBaseURL(host + "/pg/workflow/checkout?session_id=" + Uri.encode(sessionId)));
    }

    /** Called by the page on a background thread; the callback runs on the main thread. */
    final class CFWebViewBridge {

        @JavascriptInterface
        public void onVerify(String orderId) {
            ThreadUtil.runOnUIThread(() -> webViewCallback.onVerify(orderId));
        }

        @JavascriptInterface
        public void onFailure(String errorJson, String orderId) {
            CFErrorResponse errorResponse = getErrorResponse(errorJson);
            ThreadUtil.runOnUIThread(() -> webViewCallback.onFailure(errorResponse, orderId));
        }

        private CFErrorResponse getErrorResponse(String errorJson) {
            try {
                return CFUtil.getResponseFromError(new JSONObject(errorJson));
            } catch (JSONException e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
                return CFUtil.getResponseFromError(null);
            }
        }
    }
}
