package com.cashfree.pg.core.hidden.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.cashfree.pg.core.api.CFSession;

public final class PhonePeUtil {

    private PhonePeUtil() {
    }

    public static String getPhonePePackage(CFSession.Environment environment) {
        // Any environment other than SANDBOX, null included, maps to the regular package.
        return environment == CFSession.Environment.SANDBOX ? "com.phonepe.app.preprod" : "com.phonepe.app";
    }

    /** Whether the PhonePe app of this environment is installed and opens UPI payment links. */
    public static boolean doesPhonePeAppSupportSDKLessWalletIntent(Context context,
                                                                   CFSession.Environment environment) {
        String appPackage = getPhonePePackage(environment);
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which counts as not supported.
            pm.getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")).setPackage(appPackage);
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    /** The installed PhonePe app's version code, or "" when it isn't installed. */
    public static String getPhonePeVersionCode(Context context, CFSession.Environment environment) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPhonePePackage(environment), 0);
            // getLongVersionCode combines the major and minor version codes into one long on newer
            // platforms and gives the plain version code on older ones.
            return String.valueOf(PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
