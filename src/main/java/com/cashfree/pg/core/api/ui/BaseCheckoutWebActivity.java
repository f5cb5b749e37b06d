/*
 * Hosts the web checkout page in a WebView and answers the calls that the page's JavaScript makes
 * into native code. onCreate sets up the layout and the JS bridges, installs the verify and
 * failure callback, and prepares NFC card reading when the config enables it. It then applies the
 * theme and hands off to the subclass's loadFlow. The bridges and NFC objects built there are
 * shared fields that later callbacks and onDestroy rely on. Results go back into the page by
 * running window functions on the UI thread. The session ends by finishing the activity and
 * reporting verify, failure or cancellation through CFCallbackUtil.
 */
package com.cashfree.pg.core.api.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFCallbackUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.nfc.NfcCardManager;
import com.cashfree.pg.core.hidden.nfc.NfcCardReader;
import com.cashfree.pg.core.hidden.nfc.NfcCardResponse;
import com.cashfree.pg.core.hidden.utils.PhonePeUtil;
import com.cashfree.pg.core.hidden.webcheckout.CFNFCJSInterface;
import com.cashfree.pg.core.hidden.webcheckout.CFWebIntentJSInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseCheckoutWebActivity extends CoreBaseActivity implements
        CFWebIntentJSInterface.CFWebIntentInterface, CFNFCJSInterface.CFNFCFeatureInterface,
        CoreBaseActivity.OTPListener, CFJSOTPInterface.OTPReceiver {

    protected static final String TAG = "BaseCheckoutWebActivity";
    /**
     * Shared persisted checkout state; the environment, theme and order ID read by the handlers
     * below come from here.
     */
    protected final CFPersistence cfPersistence = CFPersistence.getInstance();
    /**
     * Kept in a field so onStop can dismiss it if it is still showing; a new dialog is built on
     * each back press that reaches the exit prompt.
     */
    private AlertDialog exitDialog;

    /**
     * Request code for the UPI app launch in openApp; onActivityResult matches it to show the
     * page's verify UI.
     */
    protected static final int REQ_CODE_UPI = 1003;

    /**
     * Set in onCreate and cleared in onDestroy, which is why tasks posted to the UI thread check
     * it again before use.
     */
    protected CFWebView cfWebView;

    private CFNFCJSInterface cfnfcjsInterface;
    private CFJSOTPInterface cfJSOTPInterface;

    /**
     * Stays null when config disables NFC card reading or the device has no NFC adapter;
     * isNFCAvailable reports exactly this.
     */
    private NfcAdapter adapter;
    /**
     * Created only in checkAndInitNFCFlow; the resume, pause and tag handlers skip NFC work while
     * it is null.
     */
    private NfcCardManager nfcCardManager;

    private NfcCardReader nfcCardReader;

    /**
     * Called near the end of onCreate, after the bridges, callback, NFC and theme are set up, so
     * the subclass can start loading content.
     */
    protected abstract void loadFlow();

    /**
     * Run on the UI thread when the page asks for full checkout through openFullCheckout; it does
     * nothing by default.
     */
    protected void resubmitFullCheckout() {}

    /**
     * Runs right after the WebView is looked up and before any bridge is added.
     */
    protected void setWebViewTransparentBackground() {}

    /**
     * Lets a subclass add its own JavaScript interfaces after the shared ones are added and before
     * the callback and NFC setup.
     */
    protected void registerFlowBridges() {}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is skipped on Android O (API 26)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Lock the screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        applyEdgeToEdgeInsets();

        setContentView(R.layout.activity_cf_web_checkout);

        // Every later setup step uses cfWebView, so this lookup has to come before them.
        cfWebView = findViewById(R.id.cf_web_checkout_web_view);

        setWebViewTransparentBackground();

        setJsBridges();

        registerFlowBridges();

        setWebViewCallback();

        // If configResponse is null at this point, no NFC objects are created and the NFC paths
        // stay off.
        checkAndInitNFCFlow();

        setTheme();

        loadFlow();

        // Back presses go to handleBackPressed, which steps back through WebView history before it
        // offers to exit.
        addBackPressDispatcher();
    }

    /**
     * The page reaches these objects by the given global names. The OTP bridge is kept in a field
     * because onOTPReceived later reads its JavaScript callback template from it.
     */
    private void setJsBridges() {
        CFWebIntentJSInterface cfWebIntentJSInterface = new CFWebIntentJSInterface(this);
        cfWebView.addJavascriptInterface(cfWebIntentJSInterface, "Android");

        cfJSOTPInterface = new CFJSOTPInterface(this);
        cfWebView.addJavascriptInterface(cfJSOTPInterface, "AndroidOTPInterface");
    }

    private void setWebViewCallback() {
        cfWebView.setWebViewCallback(new WebViewCallback() {

            @Override
            public void onVerify(String orderId) {
                if (cfWebView != null) {
                    cfWebView.clearCache(true);
                }

                BaseCheckoutWebActivity.this.finish();

                CFCallbackUtil.sendOnVerify(orderId);
            }

            @Override
            public void onFailure(CFErrorResponse errorResponse, String orderId) {
                BaseCheckoutWebActivity.this.finish();

                CFCallbackUtil.sendOnFailure(orderId, errorResponse);
            }

            @Override
            public void checkAndLaunchSamsungWallet(String samsungWalletUrl) {
                Map<String, String> map = new HashMap<>();
                map.put("samsung_pay_intent", samsungWalletUrl);

                try {
                    Intent launchIntent = Intent.parseUri(samsungWalletUrl, Intent.URI_INTENT_SCHEME);
                    launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector and stripping the URI grant flags means
                    // normal browsable matching picks the target, not a component named in the
                    // URI, and no URI access passes to the app that opens.
                    launchIntent.setComponent(null);
                    launchIntent.setSelector(null);
                    launchIntent.setFlags(launchIntent.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    startActivity(launchIntent);

                    AnalyticsUtil.addEvent(UserEvents.CHECKOUT_SAMSUNG_PAY_LAUNCHED, map);
                } catch (Exception e) {
                    map.put("samsung_pay_exception", e.getMessage());

                    AnalyticsUtil.addEvent(UserEvents.CHECKOUT_SAMSUNG_PAY_LAUNCHED_EXCEPTION, map);
                }
            }
        });
    }

    private void addBackPressDispatcher() {
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBackPressed();
                    }
                });
    }

    @Override
    public void onOTPReceived(String otp) {
        if (configResponse != null && configResponse.getFeatureConfig().getCFFeaturesConfig()
                .getAutoOTPReadConfig().isOTPAutoReadWebEnabled() &&
                cfJSOTPInterface != null) {
            cfWebView.evaluateJavascript(String.format(cfJSOTPInterface.getCallbackFunction(), otp), value -> {
            });
        }
    }

    @Override
    public void startOTPReceiver() {
        if (configResponse != null && configResponse.getFeatureConfig().getCFFeaturesConfig()
                .getAutoOTPReadConfig().isOTPAutoReadWebEnabled()) {
            // Start listening for OTPs
            registerAndStartReceiver();

            // Set event on sms receive
            setOtpListener(this);
        }
    }

    @Override
    public void stopOTPReceiver() {
        deregisterSMSReceiver();
    }

    @Override
    public List<ResolveInfo> getAppList(String intentUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("upi://pay");
        intent.setData(uri);

        // Get activities that can handle the upi link.
        PackageManager pm = getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // NFC dispatch is switched on only while the activity is resumed; onPause switches it off
        // again.
        if (nfcCardManager != null) {
            nfcCardManager.enableDispatch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nfcCardManager != null) {
            nfcCardManager.disableDispatch();
        }
    }

    @Override
    public String getAppName(ApplicationInfo applicationInfo) {
        return (String) getPackageManager().getApplicationLabel(applicationInfo);
    }

    @Override
    public void openApp(String packageName, String redirectUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("opened_app", packageName);
        AnalyticsUtil.addEvent(UserEvents.WEB_UPI_APP_OPENED, map);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(redirectUrl));

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        // ri is used only when isValid is true, and then it points at the matching handler. For
        // handlers [A, B] and package B, the loop stops with ri = B.
        boolean isValid = false;
        ResolveInfo ri = null;
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                ri = resInfo;
                if (ri.activityInfo.packageName.equals(packageName)) {
                    isValid = true;
                    break;
                }
            }
        }

        if (isValid) {
            try {
                // Naming the exact activity skips the chooser, and the result comes back under
                // REQ_CODE_UPI.
                intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                startActivityForResult(intent, REQ_CODE_UPI);
            } catch (Exception e) {
                AnalyticsUtil.addEvent(UserEvents.WEB_INTENT_LAUNCHING_ACTIVITY_NOT_FOUND);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNFCIntent(intent);
    }

    private void handleNFCIntent(Intent intent) {
        // Reads the tapped card, and if card data comes back it records the card type and sends
        // the number and expiry to the page; any exception from the reader is logged and the tap
        // is ignored.
        try {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null && nfcCardReader != null) {
                NfcCardResponse cardResponse = nfcCardReader.readCard(tag);
                if (cardResponse != null && cardResponse.getEmvCard() != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("card_type",
                            cardResponse.getEmvCard().getType().getName());
                    AnalyticsUtil.addEvent(UserEvents.NFC_CARD_INFO_ENTRY_DONE, map);

                    enterCardDetails(cardResponse.getEmvCard().getCardNumber(),
                            cardResponse.getEmvCard().getExpireDate());
                }
            } else {
                // Also reached when the tag is present but the reader was never created because
                // NFC reading is off.
                CFLoggerService.getInstance().e(TAG, "NFC Tag is NULL");
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, e.getMessage());
        }
    }

    @Override
    public String getPhonePeInfo() {
        CFSession.Environment cfEnv = cfPersistence.getEnvironment();
        String appPackage = PhonePeUtil.getPhonePePackage(cfEnv);
        String versionCode = "";

        if (PhonePeUtil.doesPhonePeAppSupportSDKLessWalletIntent(this, cfEnv)) {
            versionCode = PhonePeUtil.getPhonePeVersionCode(this, cfEnv);
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("appPackage", appPackage);
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, e.getMessage());
        }

        return jsonObject.toString();
    }

    @Override
    public void onUserCancelTransaction() {
        // Bridge calls from the page arrive off the UI thread, so cancellation is moved onto it
        // before the activity is finished.
        runOnUiThread(this::transactionCancelled);
    }

    @Override
    public void addSecureFlag() {
        // Sets FLAG_SECURE, which blocks screenshots and screen recording, only when config
        // disallows recording; with no config nothing changes.
        runOnUiThread(() -> {
            try {
                if (configResponse != null &&
                        !configResponse.getFeatureConfig().getCFFeaturesConfig().isRecordingAllowed()) {
                    Window window = getWindow();

                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            } catch (Exception e) {
                AnalyticsUtil.addEvent(UserEvents.WEB_ADD_SECURE_FLAG_EXCEPTION);
            }
        });
    }

    @Override
    public void clearSecureFlag() {
        // Uses the same config condition as addSecureFlag, so when recording is allowed both calls
        // change nothing.
        runOnUiThread(() -> {
            try {
                if (configResponse != null &&
                        !configResponse.getFeatureConfig().getCFFeaturesConfig().isRecordingAllowed()) {
                    Window window = getWindow();

                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            } catch (Exception e) {
                AnalyticsUtil.addEvent(UserEvents.WEB_CLEAR_SECURE_FLAG_EXCEPTION);
            }
        });

    }

    @Override
    public boolean isNFCAvailable() {
        return adapter != null;
    }

    @Override
    public void setNFCBroadcastListener(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        try {
            ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter,
                    ContextCompat.RECEIVER_EXPORTED);
        } catch (Exception e) {
            CFLoggerService.getInstance().d(TAG, "Error registering NFC Broadcast");
        }
    }

    @Override
    public void unregisterNFCBroadcast(BroadcastReceiver broadcastReceiver) {
        // Unregistering a receiver that was never registered throws; that case is logged and
        // ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            CFLoggerService.getInstance().d(TAG, "Error unregistering NFC Broadcast");
        }
    }

    @Override
    public boolean isNFCEnabled() {
        if (adapter != null) {
            return adapter.isEnabled();
        }

        return false;
    }

    @Override
    public void setNFCEnabled(boolean isNFCEnabled) {
        // The flag is written straight into the script, so true gives
        // window.updateNFCEnabled(true).
        runOnUiThread(() -> cfWebView.evaluateJavascript("window.updateNFCEnabled(" + isNFCEnabled + ")", null));
    }

    @Override
    public void openFullCheckout() {
        try {
            // The outer checks only decide whether to post the task. cfWebView is checked again
            // inside because onDestroy may clear it before the posted task runs.
            if (cfWebView != null && cfPersistence != null) {
                runOnUiThread(() -> {
                    if (cfWebView != null) {
                        AnalyticsUtil.addEvent(UserEvents.WEB_JS_FULL_CHECKOUT);

                        resubmitFullCheckout();
                    }
                });
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Error in resubmitCheckoutPage::" + e.getMessage());
        }
    }

    @Override
    public void setDefaultTheme() {
        try {
            if (cfWebView != null) {
                runOnUiThread(() -> {
                    if (cfWebView != null) {
                        cfWebView.setBackgroundColor(Color.WHITE);
                    }
                });
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Error in setDefaultTheme::" + e.getMessage());
        }
    }

    @Override
    public void fetchCredInstruments(String triggerLink) {
        try {
            CFLoggerService.getInstance().d(TAG, triggerLink);

            AnalyticsUtil.addEvent(UserEvents.CF_CRED_FETCH_INSTRUMENTS_TRIGGERED);

            AccountManager accountManager = AccountManager.get(this);
            String clientId = Uri.parse(triggerLink).getQueryParameter("client_id");

            Bundle options = new Bundle();
            options.putBoolean("disable_consent_ui", true);
            options.putString("trigger_link", triggerLink);

            // Account rejects an empty name, so a link without client_id throws here and is
            // reported through the outer catch.
            Account account = new Account(clientId, getCredOAuthTypeName());

            // With a null handler the callback runs on the main thread. Errors from getResult,
            // such as a cancel, an authenticator error or an IO error, are caught inside and sent
            // to analytics.
            accountManager.getAuthToken(account, "OAuth", options, this, future -> {
                try {
                    Bundle bnd = future.getResult();

                    if (bnd != null) {
                        updateCredInstruments(bnd.getString("redirection_url"));
                    }
                } catch (Exception e) {
                    CFLoggerService.getInstance().e(TAG,
                            "Error in fetching result account manager api==>" + e.getMessage());

                    captureCredInstrumentException(e.getMessage());
                }
            }, null);
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG,
                    "Exception in fetching account manager api==>" + e.getMessage());

            captureCredInstrumentException(e.getMessage());
        }
    }

    /**
     * Records the message under one fixed key in a single analytics event.
     */
    private void captureCredInstrumentException(String errorMessage) {
        Map<String, String> map = new HashMap<>();
        map.put("CRED_INSTRUMENTS_EXCEPTION", errorMessage);
        AnalyticsUtil.addEvent(UserEvents.CF_CRED_FETCH_INSTRUMENTS_EXCEPTION, map);
    }

    /**
     * Posts the URL into the page as a single-quoted argument, so a URL u becomes
     * window.updateCredInstruments('u'); nothing is sent if the WebView is already gone.
     */
    private void updateCredInstruments(String redirectUrl) {
        try {
            if (cfWebView != null) {
                AnalyticsUtil.addEvent(UserEvents.CF_CRED_UPDATE_INSTRUMENTS);

                runOnUiThread(() -> {
                    if (cfWebView != null) {
                        cfWebView.evaluateJavascript(String.format("window.updateCredInstruments('%s')",
                                redirectUrl), value -> {
                        });
                    }
                });
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG,
                    "Exception in fetching cred instruments in deeplink==>" + e.getMessage());
        }
    }

    /**
     * Called from handleNFCIntent; the number and expiry become two quoted string arguments to
     * window.showNFCDetails, run on the UI thread.
     */
    private void enterCardDetails(String cardNumber, String expiryDate) {
        try {
            runOnUiThread(() -> cfWebView.evaluateJavascript("window.showNFCDetails('" +
                    cardNumber + "','" + expiryDate + "')", null));
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Error in showNFCDetails::" + e.getMessage());
        }
    }

    private void checkAndInitNFCFlow() {
        // The adapter, dispatch manager, card reader and the AndroidNFCInterface bridge are
        // created here only when config enables NFC card reading; a setup exception is logged and
        // checkout goes on without NFC.
        try {
            if (configResponse != null && configResponse.getFeatureConfig().getCFFeaturesConfig()
                    .isNfcCardReadEnabled()) {
                NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
                adapter = nfcManager.getDefaultAdapter();
                nfcCardManager = new NfcCardManager(this);
                nfcCardReader = new NfcCardReader();
                cfnfcjsInterface = new CFNFCJSInterface(this);

                cfWebView.addJavascriptInterface(cfnfcjsInterface, "AndroidNFCInterface");
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Error in checkAndInitNFCFlow::" + e.getMessage());
        }
    }

    private void setTheme() {
        // Colors the system bars from the theme's navigation bar color. A missing theme skips this
        // step. A malformed color string makes parseColor throw, and that is only logged.
        try {
            CFTheme cfTheme = cfPersistence.getTheme();

            if (cfTheme != null) {
                int navigationBarColor = Color.parseColor(cfTheme.getNavigationBarBackgroundColor());

                Window window = getWindow();
                if (window != null) {
                    applyStatusBarColor(window, navigationBarColor);
                }
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideExitDialog();
    }

    private void hideExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        cfWebView = null;
        cfJSOTPInterface = null;

        deregisterNFC();

        super.onDestroy();
    }

    private void deregisterNFC() {
        // Runs only if NFC was set up. It unregisters the bridge's broadcast listener and drops
        // the NFC objects, but leaves the adapter reference in place.
        if (cfnfcjsInterface != null && configResponse != null && configResponse.getFeatureConfig()
                .getCFFeaturesConfig().isNfcCardReadEnabled()) {
            cfnfcjsInterface.unregisterNFCBroadcastListener();

            cfnfcjsInterface = null;
            nfcCardReader = null;
            nfcCardManager = null;
        }
    }

    private void handleBackPressed() {
        // Back first walks WebView history; only when there is no history left does it ask to
        // exit, and "Yes" cancels the transaction in the same way a cancel from the page does.
        if (cfWebView.canGoBack()) {
            cfWebView.goBack();
            return;
        }

        exitDialog = new AlertDialog.Builder(this)
                .setTitle("Exiting payment")
                .setMessage("Are you sure you want to exit payment?")
                .setPositiveButton("Yes", (dialogInterface, i) -> transactionCancelled())
                .setNegativeButton("No", null)
                .create();

        // The dialog is skipped while the activity is finishing, because showing a dialog on a
        // finishing activity can throw.
        if (!isFinishing()) {
            exitDialog.show();

            // The dialog buttons exist only after show(), so coloring has to come after it.
            setExitDialogColors(exitDialog);
        }
    }

    private void setExitDialogColors(AlertDialog exitDialog) {
        // Both buttons use the theme's button background color as their text color; without a
        // theme the default colors stay.
        CFTheme cfTheme = cfPersistence.getTheme();

        if (cfTheme != null) {
            Button yesButton = exitDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (yesButton != null) {
                yesButton.setTextColor(Color.parseColor(cfTheme.getButtonBackgroundColor()));
            }

            Button noButton = exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (noButton != null) {
                noButton.setTextColor(Color.parseColor(cfTheme.getButtonBackgroundColor()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the launched UPI app makes the page show its verify UI; the result code
        // and data are not inspected.
        if (requestCode == REQ_CODE_UPI) {
            AnalyticsUtil.addEvent(UserEvents.WEB_UPI_VERIFY_TRIGGERED);
            cfWebView.evaluateJavascript("window.showVerifyUI()", value -> {
            });
        }
    }

    private void transactionCancelled() {
        // Finishes first, then reports a cancelled failure only if an order ID is stored; the
        // analytics event is recorded in either case.
        finish();

        String orderId = cfPersistence.getOrderId();
        if (orderId != null) {
            CFCallbackUtil.sendOnFailure(orderId,
                    CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        }

        AnalyticsUtil.addEvent(UserEvents.USER_CANCELLED_TRANSACTION);
    }


    private String getCredOAuthTypeName() {
        // Picks the authenticator account type by environment: sandbox gets the dev type and every
        // other environment gets the production type.
        if (cfPersistence.getEnvironment() == CFSession.Environment.SANDBOX) {
            return "com.dreamplug.androidapp.dev.oauth";
        } else {
            return "com.dreamplug.androidapp.oauth";
        }
    }
}
