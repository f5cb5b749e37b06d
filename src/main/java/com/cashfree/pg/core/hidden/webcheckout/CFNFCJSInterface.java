/*
 * Lets the checkout page ask whether NFC is available and on, and keeps a host-supplied
 * CFNFCFeatureInterface up to date as the NFC adapter is switched on or off. Both queries go
 * straight to the host. Registering creates at most one receiver and hands it to the host with an
 * adapter-state-changed filter. Unregistering hands that same receiver back and clears it, so a
 * later register call builds a fresh one.
 */
package com.cashfree.pg.core.hidden.webcheckout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.webkit.JavascriptInterface;

/**
 * Bridge through which the checkout page asks whether NFC is available and enabled, and is told
 * when NFC is turned on or off.
 */
public class CFNFCJSInterface {

    private final CFNFCFeatureInterface cfnfcFeatureInterface;
    /**
     * Null before registering and again after unregistering; while it is set, a second register
     * call does nothing.
     */
    private BroadcastReceiver nfcStateReceiver;

    public CFNFCJSInterface(CFNFCFeatureInterface cfnfcFeatureInterface) {
        this.cfnfcFeatureInterface = cfnfcFeatureInterface;
    }

    @JavascriptInterface
    public boolean isNFCAvailable() {
        return cfnfcFeatureInterface.isNFCAvailable();
    }

    @JavascriptInterface
    public boolean isNFCEnabled() {
        return cfnfcFeatureInterface.isNFCEnabled();
    }

    @JavascriptInterface
    public void registerNFCBroadcastListener() {
        if (nfcStateReceiver != null) {
            return;
        }
        nfcStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra defaults to STATE_OFF and so reports NFC as
                // disabled. Transitional states such as turning on or turning off match neither
                // branch and change nothing.
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                if (state == NfcAdapter.STATE_ON) {
                    cfnfcFeatureInterface.setNFCEnabled(true);
                } else if (state == NfcAdapter.STATE_OFF) {
                    cfnfcFeatureInterface.setNFCEnabled(false);
                }
            }
        };
        cfnfcFeatureInterface.setNFCBroadcastListener(nfcStateReceiver,
                new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    public void unregisterNFCBroadcastListener() {
        if (nfcStateReceiver != null) {
            cfnfcFeatureInterface.unregisterNFCBroadcast(nfcStateReceiver);
            nfcStateReceiver = null;
        }
    }

    public interface CFNFCFeatureInterface {
        boolean isNFCAvailable();

        void setNFCBroadcastListener(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter);

        void unregisterNFCBroadcast(BroadcastReceiver broadcastReceiver);

        boolean isNFCEnabled();

        void setNFCEnabled(boolean isNFCEnabled);
    }
}
