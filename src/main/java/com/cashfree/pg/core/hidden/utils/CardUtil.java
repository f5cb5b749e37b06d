/*
 * Detects a card's network from its leading digits and formats typed numbers into space-separated
 * groups. Both first strip every non-digit character. The formatter uses the detected type to pick
 * AMEX's 4-6-5 grouping. It maps the caller's cursor by counting the digits in front of it, so
 * separators typed or deleted around the cursor do not shift it.
 */
package com.cashfree.pg.core.hidden.utils;

public final class CardUtil {

    /**
     * Group sizes for AMEX; any digits beyond the fifteenth fall into further groups of four.
     */
    private static final int[] AMEX_GROUPS = {4, 6, 5};

    private CardUtil() {
    }

    public static String getCardNumberSanitised(String cardNumber) {
        // Example: "4111-1111 1111" becomes "411111111111"; null input throws
        // NullPointerException.
        return cardNumber.replaceAll("[^0-9]", "");
    }

    public static CardType detectCard(String cardNumber) {
        return getCardType(cardNumber);
    }

    /**
     * The network by the number's prefix; the rules match the BIN look-up's. A rule that needs
     * more digits than typed does not match yet.
     */
    public static CardType getCardType(String cardNumber) {
        String digits = getCardNumberSanitised(cardNumber);
        // A prefix is -1 when there are too few digits, which matches no rule, so an empty number
        // is UNKNOWN.
        int p2 = prefix(digits, 2);
        int p3 = prefix(digits, 3);
        int p4 = prefix(digits, 4);
        // A leading 4 is Visa regardless of every later rule.
        if (digits.startsWith("4")) {
            return CardType.VISA;
        }
        // Checked before Discover, so 6521 and 6522 are RuPay despite the 65 rule, and 60 prefixes
        // other than 6011 are RuPay; 6011 falls through to Discover.
        if (p4 == 6521 || p4 == 6522 || (p2 == 60 && p4 != 6011) || p2 == 81 || p2 == 82 || p3 == 508) {
            return CardType.RUPAY;
        }
        if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720)) {
            return CardType.MASTERCARD;
        }
        if (p2 == 34 || p2 == 37) {
            return CardType.AMEX;
        }
        if ((p3 >= 300 && p3 <= 305) || p2 == 36 || p2 == 38) {
            return CardType.DINERSCLUB;
        }
        if (p4 >= 3528 && p4 <= 3589) {
            return CardType.JCB;
        }
        if (p4 == 6011 || (p3 >= 644 && p3 <= 649) || p2 == 65) {
            return CardType.DISCOVER;
        }
        return CardType.UNKNOWN;
    }

    private static int prefix(String digits, int length) {
        // At most four digits are parsed, so parseInt cannot overflow, and the input holds only
        // digits.
        return digits.length() < length ? -1 : Integer.parseInt(digits.substring(0, length));
    }

    /**
     * The number in groups of four (AMEX 4-6-5) split by single spaces, with the cursor kept
     * after the same digit it followed in the text.
     */
    public static CardFormatResult getCardNumberFormatted(String text, int cursor) {
        String digits = getCardNumberSanitised(text);
        // The cursor is clamped to 0..text length, so a negative or too large cursor does not
        // throw.
        int end = Math.max(0, Math.min(cursor, text.length()));
        int digitsBeforeCursor = getCardNumberSanitised(text.substring(0, end)).length();
        boolean amex = getCardType(digits) == CardType.AMEX;
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        int group = 0;
        int groupEnd = amex ? AMEX_GROUPS[0] : 4;
        // Example: "41111111" with cursor 8 gives "4111 1111" and cursor 9. For AMEX
        // "378282246310005", groups end at 4, 10 and 15, giving "3782 822463 10005".
        for (int i = 0; i < digits.length(); i++) {
            if (i == groupEnd) {
                formatted.append(' ');
                group++;
                groupEnd += amex && group < AMEX_GROUPS.length ? AMEX_GROUPS[group] : 4;
            }
            formatted.append(digits.charAt(i));
            // The space goes in before a group's first digit, so a cursor right after a group's
            // last digit stays in front of the space. A cursor before every digit leaves newCursor
            // at 0.
            if (i + 1 == digitsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        String result = formatted.toString();
        // updated compares the result with the input text, so text already in this form reports
        // false.
        return new CardFormatResult(!result.equals(text), result, newCursor);
    }

    public static final class CardFormatResult {
        private final boolean updated;
        private final String formattedNumber;
        private final int cursorPosition;

        private CardFormatResult(boolean updated, String formattedNumber, int cursorPosition) {
            this.updated = updated;
            this.formattedNumber = formattedNumber;
            this.cursorPosition = cursorPosition;
        }

        public boolean isUpdated() {
            return updated;
        }

        public String getFormattedNumber() {
            return formattedNumber;
        }

        public int getCursorPosition() {
            return cursorPosition;
        }
    }
}
