/*
 * Checks CardUtil's card number grouping, including where the cursor lands after regrouping, and
 * its detection of the card network from the number's prefix.
 */
package com.cashfree.pg.core.hidden.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardUtilTest {

    /**
     * Also checks isUpdated, which must be true exactly when the formatted text differs from the
     * input.
     */
    private static void assertFormatted(String text, int cursor, String formatted, int newCursor) {
        CardUtil.CardFormatResult result = CardUtil.getCardNumberFormatted(text, cursor);
        assertEquals(formatted, result.getFormattedNumber());
        assertEquals(newCursor, result.getCursorPosition());
        assertEquals(!formatted.equals(text), result.isUpdated());
    }

    @Test
    public void numbersAreGroupedWithTheCursorAfterTheSameDigit() {
        // A space is inserted before the cursor, so the cursor moves from 5 to 6 and stays after
        // the same digit.
        assertFormatted("41111", 5, "4111 1", 6);
        assertFormatted("4111 1111 1111 1111", 19, "4111 1111 1111 1111", 19);
        // A digit typed at the start of the second group regroups the rest; the cursor stays at 6,
        // right after the typed "9".
        assertFormatted("4111 91111", 6, "4111 9111 1", 6);
        // A trailing space is dropped and the cursor moves back from 5 to 4.
        assertFormatted("4111 ", 5, "4111", 4);
        assertFormatted("41111111", 4, "4111 1111", 4);
        // A 15-digit number starting "37" is grouped 4-6-5, which adds two spaces and moves the
        // cursor from 15 to 17.
        assertFormatted("378282246310005", 15, "3782 822463 10005", 17);
        assertFormatted("3782 8224631", 12, "3782 822463 1", 13);
    }

    @Test
    public void networksAreToldByTheNumbersPrefix() {
        // The cases sit on range edges: "2221" to "2720" is Mastercard while "2721" is unknown,
        // and "3000" to "3059" is Diners Club while "3060" is unknown.
        Object[][] cases = {
                {"4111 1111", CardType.VISA}, {"5105", CardType.MASTERCARD}, {"5599", CardType.MASTERCARD},
                {"2221", CardType.MASTERCARD}, {"2720", CardType.MASTERCARD}, {"2721", CardType.UNKNOWN},
                {"3400", CardType.AMEX}, {"3700", CardType.AMEX}, {"3000", CardType.DINERSCLUB},
                {"3059", CardType.DINERSCLUB}, {"3600", CardType.DINERSCLUB}, {"3800", CardType.DINERSCLUB},
                {"3060", CardType.UNKNOWN}, {"3528", CardType.JCB}, {"3589", CardType.JCB},
                {"6000", CardType.RUPAY}, {"6521", CardType.RUPAY}, {"6522", CardType.RUPAY},
                {"8100", CardType.RUPAY}, {"8200", CardType.RUPAY}, {"5081", CardType.RUPAY},
                {"6011", CardType.DISCOVER}, {"6440", CardType.DISCOVER}, {"6499", CardType.DISCOVER},
                {"6523", CardType.DISCOVER}, {"1234", CardType.UNKNOWN}};
        for (Object[] c : cases) {
            // The prefix is used as the assertion message, so a failure names the case that broke.
            assertEquals((String) c[0], c[1], CardUtil.getCardType((String) c[0]));
        }
        // detectCard accepts a number containing spaces.
        assertEquals(CardType.AMEX, CardUtil.detectCard("3782 8224"));
    }
}
