package com.cashfree.pg.core.api.ui;

import android.webkit.JavascriptInterface;

/**
 * Bridge through which the checkout page starts and stops listening for OTP messages.
 */
public class CFJSOTPInterface {

    private static final String OTP_CALLBACK_FUNCTION = "window.otpReceived('%s')";

    private final OTPReceiver otpReceiver;

    public CFJSOTPInterface(OTPReceiver otpReceiver) {
        this.otpReceiver = otpReceiver;
    }

    @JavascriptInterface
    public void startOTPReceiver() {
        otpReceiver.startOTPReceiver();
    }

    @JavascriptInterface
    public void stopOTPReceiver() {
        otpReceiver.stopOTPReceiver();
    }

    /** The JavaScript, a format string taking the OTP, that hands a received OTP to the page. */
    public String getCallbackFunction() {
        return OTP_CALLBACK_FUNCTION;
    }

    public interface OTPReceiver {
        void startOTPReceiver();

        void stopOTPReceiver();
    }
}
