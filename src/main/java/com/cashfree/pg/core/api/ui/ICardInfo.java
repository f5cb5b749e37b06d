package com.cashfree.pg.core.api.ui;

import org.json.JSONObject;

/**
 * The merchant's callback for what {@link CFSubsCardNumberView} learns of the typed card:
 * cardLength, luhnCheckInfo and, once looked up, cardBinInfo.
 */
public interface ICardInfo {
    void onInfo(JSONObject cardInfo);
}
