package com.cashfree.pg.core.api.base;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;

import java.util.Locale;

public abstract class CFPayment implements IDescription {

    private final CFSession cfSession;
    private CFSDKFlavour cfSDKFlavour;
    private String cfSDKFlow;
    private CFTheme theme;

    protected CFPayment(CFSession cfSession) {
        this.cfSession = cfSession;
    }

    public CFSession getCfSession() {
        return cfSession;
    }

    public void setCfSDKFlavour(CFSDKFlavour cfSDKFlavour) {
        this.cfSDKFlavour = cfSDKFlavour;
    }

    public String getCfSDKFlow() {
        return cfSDKFlow;
    }

    /**
     * The merchant's integration that started this payment (for example "react-native"); sent
     * with the payment as part of its platform.
     */
    public void setCfSDKFlow(String cfSDKFlow) {
        this.cfSDKFlow = cfSDKFlow;
    }

    public CFTheme getTheme() {
        return theme;
    }

    public void setTheme(CFTheme theme) {
        this.theme = theme;
    }

    /**
     * The SDK flavour, and the flow when one is set: "subscription_element" or
     * "subscription_element-react-native".
     */
    public String getSource() {
        String flavour = cfSDKFlavour == null ? "" : cfSDKFlavour.name().toLowerCase(Locale.ROOT);
        return cfSDKFlow == null || cfSDKFlow.isEmpty() ? flavour : flavour + "-" + cfSDKFlow;
    }

    public enum CFSDKFlavour {
        SUBSCRIPTION_ELEMENT,
        WORKFLOW
    }
}
