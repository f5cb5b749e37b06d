/*
 * Immutable description of one UPI app: its package name, icon and display name, stored as given
 * with no checks.
 */
package com.cashfree.pg.core.api.utils;

public class CFUPIApp {

    private final String appPackage;
    private final String icon;
    private final String displayName;

    public CFUPIApp(String appPackage, String icon, String displayName) {
        this.appPackage = appPackage;
        this.icon = icon;
        this.displayName = displayName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }
}
