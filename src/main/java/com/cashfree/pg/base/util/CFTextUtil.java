/*
 * Treats null and "" alike as empty, while a string holding only spaces counts as text.
 */
package com.cashfree.pg.base.util;

public final class CFTextUtil {

    private CFTextUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
