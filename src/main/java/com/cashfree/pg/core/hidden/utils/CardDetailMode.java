/*
 * Look-up modes for a card detail request; the name is sent as "mode".
 */
package com.cashfree.pg.core.hidden.utils;

public enum CardDetailMode {
    BIN
}
