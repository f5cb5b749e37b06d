package com.cashfree.pg.core.hidden.nfc;

import com.github.devnied.emvnfccard.enums.EmvCardScheme;
import com.github.devnied.emvnfccard.model.EmvCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What was read from a tapped card: a payment card, or none when the tag is not one.
 */
public class NfcCardResponse {

    private final Card emvCard;

    NfcCardResponse(EmvCard emvCard) {
        this.emvCard = emvCard != null && emvCard.getCardNumber() != null ? new Card(emvCard) : null;
    }

    /** The payment card read, or null when the tag is not a payment card. */
    public Card getEmvCard() {
        return emvCard;
    }

    public static class Card {

        private final EmvCard emvCard;

        Card(EmvCard emvCard) {
            this.emvCard = emvCard;
        }

        public EmvCardScheme getType() {
            return emvCard.getType();
        }

        public String getCardNumber() {
            return emvCard.getCardNumber();
        }

        /** The expiry date as MM/yy, empty when the card holds none. */
        public String getExpireDate() {
            Date expireDate = emvCard.getExpireDate();
            return expireDate != null ? new SimpleDateFormat("MM/yy", Locale.US).format(expireDate) : "";
        }
    }
}
