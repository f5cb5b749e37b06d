/*
 * Base for the SDK's activities. In onCreate it copies the checkout configuration from
 * CFPersistence, and it offers capture of one-time codes from SMS plus helpers for edge-to-edge
 * insets and the status bar colour. A subclass sets an OTPListener and then calls
 * registerAndStartReceiver; each received SMS is scanned, and the first code found goes to the
 * listener. The receiver is unregistered in onDestroy, or earlier through deregisterSMSReceiver,
 * and a later register call then creates a fresh one.
 */
package com.cashfree.pg.core.api.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CoreBaseActivity extends AppCompatActivity {

    private static final String TAG = "CoreBaseActivity";
    /** A one-time code: 4 to 8 digits standing alone in the message. */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\w)(\\d{4,8})(?!\\w)");

    /** The checkout configuration fetched for this checkout session before the screen opened. */
    protected CheckoutConfigResponse configResponse;

    private OTPListener otpListener;
    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The copy happens before super.onCreate, so the field is already set for anything the
        // framework runs inside that call, such as restored fragments; it is null if nothing was
        // stored.
        configResponse = CFPersistence.getInstance().getCheckoutConfigResponse();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the activity goes away; if none is registered this
        // does nothing.
        deregisterSMSReceiver();
        super.onDestroy();
    }

    protected void setOtpListener(OTPListener otpListener) {
        this.otpListener = otpListener;
    }

    /** Listens for incoming SMS and hands the one-time code of each to the OTP listener. */
    protected void registerAndStartReceiver() {
        // An early return when a receiver already exists keeps repeated calls from registering
        // twice; the existing receiver reads otpListener on each message, so it always uses the
        // current listener.
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each part of a multi-part SMS arrives as its own entry and is scanned
                // separately, so a code split across two parts is not found.
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                if (messages == null) {
                    return;
                }
                for (SmsMessage message : messages) {
                    // String.valueOf turns a null body into the text "null", which never matches.
                    // For example, "Your code is 482913." yields 482913, while "A1234" and a
                    // 9-digit run yield nothing, because the digits touch a letter or another
                    // digit.
                    Matcher matcher = OTP_PATTERN.matcher(String.valueOf(message.getMessageBody()));
                    // Only the first match of the first matching part is delivered, and scanning
                    // then stops; with no listener set, the match is dropped and later parts are
                    // still scanned.
                    if (matcher.find() && otpListener != null) {
                        otpListener.onOTPReceived(matcher.group(1));
                        return;
                    }
                }
            }
        };
        // The receiver is registered against this activity, so it has to be unregistered before
        // destruction, and onDestroy does this.
        ContextCompat.registerReceiver(this, smsReceiver,
                new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * If unregisterReceiver fails, for example because the receiver is not registered, the error
     * is logged instead of thrown, and the field is cleared either way so a later register starts
     * fresh.
     */
    protected void deregisterSMSReceiver() {
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
            smsReceiver = null;
        }
    }

    protected void applyEdgeToEdgeInsets() {
        // On API 35 and above, the content view is padded by the system bars, cutout and keyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                // This replaces any insets listener already set on the content view.
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
                    // Combining the three types gives one inset per side covering bars, cutout and
                    // an open keyboard, so the content is padded clear of all of them.
                    view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
                    // The insets are returned unconsumed, so child views still receive them.
                    return insets;
                });
            } catch (Exception e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
        }
    }

    protected void applyStatusBarColor(Window window, int color) {
        // On API 35 and above, a view of the status bar's height painted in the colour is added to
        // the decor view; below, the window's status bar colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                View rootView = window.getDecorView();
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                    // The strip's height is the status bar's top inset at this dispatch.
                    int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                    View statusBarBg = new View(this);
                    // Only a ViewGroup decor view can hold the strip; otherwise the strip is
                    // coloured but never added.
                    if (rootView instanceof ViewGroup) {
                        ((ViewGroup) rootView).addView(statusBarBg,
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
                    }
                    statusBarBg.setBackgroundColor(color);
                    return insets;
                });
            } catch (Exception e) {
                CFLoggerService.getInstance().e(TAG, e.getMessage());
            }
        } else {
            window.setStatusBarColor(color);
        }
    }

    public interface OTPListener {
        void onOTPReceived(String otp);
    }
}
