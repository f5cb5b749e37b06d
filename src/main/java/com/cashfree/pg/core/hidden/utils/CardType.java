/*
 * Card networks getCardType can report; UNKNOWN is used when no prefix rule matches.
 */
package com.cashfree.pg.core.hidden.utils;

public enum CardType {
    VISA,
    MASTERCARD,
    RUPAY,
    DISCOVER,
    AMEX,
    DINERSCLUB,
    JCB,
    UNKNOWN
}
