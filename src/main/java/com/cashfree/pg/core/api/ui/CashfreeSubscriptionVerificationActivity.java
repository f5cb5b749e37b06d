/*
 * Hosts a CFWebView that authenticates a subscription payment and relays results from the page
 * through a JavaScript bridge named "Android". onCreate runs its steps in a fixed order. The views
 * are looked up first, because the bridge and the web-view callback are attached to the web view.
 * authenticatePayment runs last, so the bridge, loader handling and back handling are in place
 * before the page loads. Both bridge callbacks store the latest response in subscriptionResponse,
 * but only onResponseReceived finishes the activity at once. The exit dialog sends that stored
 * response as a verify callback, or a cancelled failure if none arrived.
 */
package com.cashfree.pg.core.api.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.subscription.CFSubscriptionElementPaymentJSInterfaceImpl;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.google.android.material.appbar.MaterialToolbar;

public class CashfreeSubscriptionVerificationActivity extends AppCompatActivity {

    private final String TAG = CashfreeSubscriptionVerificationActivity.class.getSimpleName();
    /**
     * Bridge exposed to the page; released in onDestroy.
     */
    private CFSubscriptionElementPaymentJSInterfaceImpl paymentJSInterface;
    private MaterialToolbar toolbar;
    private FrameLayout loaderView;
    private CFWebView cfWebView;
    private AlertDialog exitDialog;
    private final CFPersistence cfPersistence = CFPersistence.getInstance();
    /**
     * Latest response from the page, or null. The exit dialog's Yes button uses it to choose
     * between a verify callback and a cancellation.
     */
    private CFSubscriptionResponse subscriptionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEdgeToEdgeInsets();
        setContentView(R.layout.activity_cf_subscription_verification);
        initView();
        handleToolbar();
        handleTheme();
        handleWebViewCallback();
        addBackPressDispatcher();
        cfWebView.authenticatePayment();
    }

    private void initView() {
        toolbar = findViewById(R.id.cf_subscription_toolbar);
        loaderView = findViewById(R.id.cf_subscription_loader);
        cfWebView = findViewById(R.id.cf_subscription_web_view);

        // The loader shows from creation until the web view reports onLoadFinished.
        loaderView.setVisibility(View.VISIBLE);
        initAndSetPaymentJsBridge();
    }

    private void initAndSetPaymentJsBridge() {
        paymentJSInterface = new CFSubscriptionElementPaymentJSInterfaceImpl(
                new CFSubscriptionElementPaymentJSInterfaceImpl.CFSubscriptionInterface() {
                    @Override
                    public void onResponseReceived(CFSubscriptionResponse response) {
                        // A final response from the page: it is stored and then sent as a verify
                        // callback, which finishes the activity.
                        subscriptionResponse = response;
                        checkAndTriggerCallback(response);
                    }

                    @Override
                    public void onSubscriptionStatus(CFSubscriptionResponse response) {
                        // A status update is only stored. It is delivered later if the user
                        // confirms the exit dialog.
                        subscriptionResponse = response;
                    }
                });
        // The page reaches the bridge under the name "Android". It is added before
        // authenticatePayment, since WebView exposes an added interface only to pages loaded after
        // it.
        cfWebView.addJavascriptInterface(paymentJSInterface, "Android");
    }

    private void handleWebViewCallback() {
        cfWebView.setWebViewCallback(new WebViewCallback() {

            @Override
            public void onLoad() {
                if (loaderView != null) {
                    loaderView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFinished() {
                if (loaderView != null) {
                    loaderView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void handleToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // The action bar title is blanked. The separate tv_toolbar_title view receives the
                // themed text color in setTheme.
                getSupportActionBar().setTitle("");
            }
        }
    }

    private void handleTheme() {
        CFTheme cfTheme = cfPersistence.getTheme();

        // Without a persisted theme, the layout's default colors stay.
        if (cfTheme != null) {
            setTheme(toolbar, cfTheme);
        }
    }

    private void setTheme(MaterialToolbar toolbar, CFTheme cfTheme) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything else; this method does not catch it.
        int toolbarColor = Color.parseColor(cfTheme.getNavigationBarBackgroundColor());
        int titleTextColor = Color.parseColor(cfTheme.getNavigationBarTextColor());

        // The pairs line up by index. An enabled toolbar gets toolbarColor, and the negated
        // attribute matches "not enabled", which gets white.
        int[] colors = new int[] { toolbarColor, Color.WHITE };
        int[][] states = new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled }, };

        ProgressBar progress = findViewById(R.id.cf_subscription_progress_bar);
        // MULTIPLY tints the indeterminate spinner with the toolbar color.
        progress.getIndeterminateDrawable().setColorFilter(toolbarColor, PorterDuff.Mode.MULTIPLY);

        ViewCompat.setBackgroundTintList(toolbar, new ColorStateList(states, colors));
        ((TextView) findViewById(R.id.tv_toolbar_title)).setTextColor(titleTextColor);
        toolbar.setTitleTextColor(titleTextColor);
        if (toolbar.getNavigationIcon() != null) {
            DrawableCompat.setTint(toolbar.getNavigationIcon(), titleTextColor);
        }
        setStatusBarColor(toolbarColor);
    }

    private void setStatusBarColor(int color) {
        Window window = getWindow();
        if (window != null) {
            applyStatusBarColor(window, color);
        }
    }

    private void applyStatusBarColor(Window window, int color) {
        // On API 35 and above, the status bar color is painted by a view added to the decor view.
        // Its height comes from the status-bar inset. Below 35, the window's status bar color is
        // set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View rootView = window.getDecorView();

                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                    int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

                    View statusBarBg = new View(this);

                    if (rootView instanceof ViewGroup) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            statusBarHeight
                        );
                        ((ViewGroup) rootView).addView(statusBarBg, params);
                    }

                    statusBarBg.setBackgroundColor(color);
                    statusBarBg.getLayoutParams().height = statusBarHeight;
                    statusBarBg.requestLayout();
                    // The insets are returned unchanged, so they still reach the rest of the
                    // hierarchy.
                    return insets;
                });
            } catch (Exception e) {
                CFLoggerService.getInstance().e("cashfree_subscription", e.getMessage());
            }
        } else {
            window.setStatusBarColor(color);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed. That routes to the dispatcher callback,
        // so it also shows the exit dialog instead of closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the dialog on stop keeps it from outliving the visible activity;
        // showExitDialog builds a fresh one next time.
        hideExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored response and asks the bridge to remove its callback before dropping
        // the reference.
        subscriptionResponse = null;
        if (paymentJSInterface != null) {
            paymentJSInterface.removeCallback();
            paymentJSInterface = null;
        }
    }

    private void hideExitDialog() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }

    private void checkAndTriggerCallback(CFSubscriptionResponse response) {
        // A null response is ignored: no callback is sent and the activity stays open.
        if (response != null) {
            onVerifyPayment(response);
        }
    }

    private void onVerifyPayment(CFSubscriptionResponse response) {
        CFSubscriptionCallbackUtil.sendOnVerify(response);
        // Clears the payment-in-progress flag that CFSubsCoreUpiPaymentActivity checks before
        // launching a UPI app.
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    private void transactionCancelled() {
        finish();
        CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
        AnalyticsUtil.addEvent(UserEvents.USER_CANCELLED_TRANSACTION);
    }

    private void applyEdgeToEdgeInsets() {
        // On API 35 and above, the content view is padded by the union of system bars, display
        // cutout and keyboard insets. Below 35, nothing is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                ViewCompat.setOnApplyWindowInsetsListener(
                    findViewById(android.R.id.content),
                    (view, insets) -> {
                        Insets systemInsets = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout()
                                | WindowInsetsCompat.Type.ime()
                        );

                        view.setPadding(
                            systemInsets.left,
                            systemInsets.top,
                            systemInsets.right,
                            systemInsets.bottom
                        );
                        return insets;
                    }
                );
            } catch (Exception e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
        }
    }

    private void addBackPressDispatcher() {
        getOnBackPressedDispatcher()
            .addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitDialog();
                    }
                }
            );
    }

    private void showExitDialog() {
        // The dialog is rebuilt on every back press and replaces any earlier instance.
        createExitDialog();
        // Showing a dialog on a finishing or destroyed activity would fail with a bad window
        // token, so show is skipped then.
        if (!isFinishing() && !isDestroyed() && exitDialog != null) {
            exitDialog.show();
            // Theming runs after show, because AlertDialog.getButton returns null until the dialog
            // has been shown.
            setExitDialogTheme();
        }
    }

    private void createExitDialog() {
        exitDialog = new AlertDialog.Builder(this)
            .setTitle("Exiting subscription payment")
            .setMessage("Are you sure you want to exit payment?")
            .setPositiveButton(
                "Yes",
                (dialog, which) -> {
                    // Yes sends the stored response as a verify callback, or a cancelled failure
                    // if the page never reported. No only dismisses the dialog.
                    if (subscriptionResponse != null) {
                        checkAndTriggerCallback(subscriptionResponse);
                    } else {
                        transactionCancelled();
                    }
                }
            )
            .setNegativeButton("No", null)
            .create();
    }

    private void setExitDialogTheme() {
        try {
            CFTheme cfTheme = cfPersistence.getTheme();
            if (cfTheme != null) {
                Button positiveButton = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    // Both buttons take the theme's button background color as their text color. A
                    // color string that cannot be parsed is caught and logged, and the default
                    // colors stay.
                    positiveButton.setTextColor(Color.parseColor(cfTheme.getButtonBackgroundColor()));
                }

                Button negativeButton = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(Color.parseColor(cfTheme.getButtonBackgroundColor()));
                }
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e("cashfree_subscription", e.getMessage());
        }
    }
}
