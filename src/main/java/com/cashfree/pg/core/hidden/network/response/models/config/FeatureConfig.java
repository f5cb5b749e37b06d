/*
 * Parses the feature flags in three nested levels. Each object reads its own part and hands the
 * nested object down. A missing or null object at any level therefore leaves that level's current
 * values untouched.
 */
package com.cashfree.pg.core.hidden.network.response.models.config;

import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONObject;

/**
 * The checkout's feature flags: {"cfFeatures": {"nfcCardReadEnabled", "recordingAllowed",
 * "autoOTPRead": {"webEnabled"}}}. Absent flags leave NFC and OTP auto-read off and recording
 * allowed.
 */
public class FeatureConfig implements ISerializable {

    /**
     * Created eagerly, so the getter never returns null, even when nothing has been parsed.
     */
    private final CFFeaturesConfig cfFeaturesConfig = new CFFeaturesConfig();

    @Override
    public void fromJSONObject(JSONObject data) {
        if (data != null) {
            cfFeaturesConfig.fromJSONObject(data.optJSONObject("cfFeatures"));
        }
    }

    public CFFeaturesConfig getCFFeaturesConfig() {
        return cfFeaturesConfig;
    }

    public static class CFFeaturesConfig implements ISerializable {
        private boolean nfcCardReadEnabled;
        /**
         * Defaults to true, unlike the other flags, so recording stays allowed until a config
         * turns it off.
         */
        private boolean recordingAllowed = true;
        private final AutoOTPReadConfig autoOTPReadConfig = new AutoOTPReadConfig();

        @Override
        public void fromJSONObject(JSONObject data) {
            // A null object keeps the earlier values. A non-null one overwrites both flags and
            // uses each default where its key is absent, so parsing twice can reset a flag.
            if (data != null) {
                nfcCardReadEnabled = data.optBoolean("nfcCardReadEnabled", false);
                // optBoolean also accepts the strings "true" and "false"; any other value falls
                // back to the default given.
                recordingAllowed = data.optBoolean("recordingAllowed", true);
                autoOTPReadConfig.fromJSONObject(data.optJSONObject("autoOTPRead"));
            }
        }

        public boolean isNfcCardReadEnabled() {
            return nfcCardReadEnabled;
        }

        public boolean isRecordingAllowed() {
            return recordingAllowed;
        }

        public AutoOTPReadConfig getAutoOTPReadConfig() {
            return autoOTPReadConfig;
        }
    }

    public static class AutoOTPReadConfig implements ISerializable {
        private boolean otpAutoReadWebEnabled;

        @Override
        public void fromJSONObject(JSONObject data) {
            // As above, a non-null object without "webEnabled" resets the flag to false, and a
            // null one keeps it.
            if (data != null) {
                otpAutoReadWebEnabled = data.optBoolean("webEnabled", false);
            }
        }

        public boolean isOTPAutoReadWebEnabled() {
            return otpAutoReadWebEnabled;
        }
    }
}
