/*
 * Theme subtype whose builder reuses every CFTheme setter and default but whose build returns this
 * subtype; the private constructor leaves the builder as the only way to make one.
 */
package com.cashfree.pg.core.api.webcheckout;

import com.cashfree.pg.core.api.CFTheme;

public class CFWebCheckoutTheme extends CFTheme {

    private CFWebCheckoutTheme(String navigationBarBackgroundColor, String navigationBarTextColor,
                               String buttonBackgroundColor, String primaryTextColor) {
        super(navigationBarBackgroundColor, navigationBarTextColor, buttonBackgroundColor, primaryTextColor);
    }

    public static final class CFWebCheckoutThemeBuilder extends CFThemeBuilder<CFWebCheckoutThemeBuilder> {

        /**
         * The narrower return type lets callers get a CFWebCheckoutTheme without a cast.
         */
        @Override
        public CFWebCheckoutTheme build() {
            return new CFWebCheckoutTheme(navigationBarBackgroundColor, navigationBarTextColor,
                    buttonBackgroundColor, primaryTextColor);
        }
    }
}
