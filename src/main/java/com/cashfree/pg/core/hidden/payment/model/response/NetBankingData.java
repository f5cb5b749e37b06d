package com.cashfree.pg.core.hidden.payment.model.response;

/**
 * An eNACH payment answer: like a card's, its data holds the authentication page's link.
 */
public class NetBankingData extends CardData {
}
