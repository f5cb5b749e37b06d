/*
 * Holds four colour strings for the SDK's screens in an immutable object made through a generic
 * builder. The builder starts from default values, and each setter returns the concrete builder
 * type, so a subclass builder such as CFWebCheckoutThemeBuilder chains its calls without casts.
 * build copies the builder's current values into a new theme.
 */
package com.cashfree.pg.core.api;

/**
 * Colours of the SDK's screens, each as "#RRGGBB".
 */
public class CFTheme {

    private final String navigationBarBackgroundColor;
    private final String navigationBarTextColor;
    private final String buttonBackgroundColor;
    private final String primaryTextColor;

    protected CFTheme(String navigationBarBackgroundColor, String navigationBarTextColor,
                      String buttonBackgroundColor, String primaryTextColor) {
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        this.navigationBarTextColor = navigationBarTextColor;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.primaryTextColor = primaryTextColor;
    }

    public String getNavigationBarBackgroundColor() {
        return navigationBarBackgroundColor;
    }

    public String getNavigationBarTextColor() {
        return navigationBarTextColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    /**
     * B is the concrete builder type, and each setter casts this to B; the cast holds as long as a
     * subclass declares itself as B, as CFWebCheckoutThemeBuilder does.
     */
    @SuppressWarnings("unchecked")
    public static class CFThemeBuilder<B extends CFThemeBuilder<B>> {
        /**
         * These defaults are used for any colour left unset, and setters store values exactly as
         * given, with no check of the format.
         */
        protected String navigationBarBackgroundColor = "#6A3FD3";
        protected String navigationBarTextColor = "#FFFFFF";
        protected String buttonBackgroundColor = "#6A3FD3";
        protected String primaryTextColor = "#11385B";

        public B setNavigationBarBackgroundColor(String color) {
            this.navigationBarBackgroundColor = color;
            return (B) this;
        }

        public B setNavigationBarTextColor(String color) {
            this.navigationBarTextColor = color;
            return (B) this;
        }

        public B setButtonBackgroundColor(String color) {
            this.buttonBackgroundColor = color;
            return (B) this;
        }

        public B setPrimaryTextColor(String color) {
            this.primaryTextColor = color;
            return (B) this;
        }

        /**
         * Each call builds a fresh theme from the builder's current values, so one builder can
         * yield several themes; subclasses override it to return their own type.
         */
        public CFTheme build() {
            return new CFTheme(navigationBarBackgroundColor, navigationBarTextColor,
                    buttonBackgroundColor, primaryTextColor);
        }
    }
}
