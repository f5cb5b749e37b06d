/*
 * Immutable card details for a subscription payment, created only through the nested builder,
 * which checks the fields before calling the private constructor. The description prints the
 * number masked to its last four digits and never prints the CVV.
 */
package com.cashfree.pg.core.api.subscription.card;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.hidden.utils.Constants;

public final class CFSubsCard implements IDescription {
    private final String channel;
    private final String cardNumber;
    private final String cardHolderName;
    private final String cardExpiryMM;
    private final String cardExpiryYY;
    private final String cardCvv;

    private CFSubsCard(String channel, String cardNumber, String cardHolderName, String cardExpiryMM, String cardExpiryYY, String cardCvv){
        this.channel= channel;
        this.cardNumber = cardNumber;
        this.cardHolderName = cardHolderName;
        this.cardExpiryMM = cardExpiryMM;
        this.cardExpiryYY = cardExpiryYY;
        this.cardCvv = cardCvv;
    }

    public String getChannel() {
        return channel;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMM;
    }

    public String getCardExpiryYear() {
        return cardExpiryYY;
    }

    public String getCardCvv() {
        return cardCvv;
    }

    @Override
    public String getDescription() {
        // Only the card number is masked and the CVV replaced; the holder name and expiry are
        // printed as stored.
        return "Subs CARD DETAILS\n" +
                "------------\n" +
                "Card Number: " + maskCardNumber(cardNumber) + "\n" +
                "Card Holder Name: " + cardHolderName + "\n"+
                "Card Expiry Month: " + cardExpiryMM + "\n"+
                "Card Expiry Year: " + cardExpiryYY + "\n"+
                "Card CVV: ***\n"+
                "------------";
    }

    /** A card number as descriptions show it: its last four digits only. */
    public static String maskCardNumber(String cardNumber) {
        // Example: "4111111111111111" gives "XXXX1111"; null, or four or fewer characters, gives
        // just "XXXX", so a short value is never shown whole.
        return cardNumber == null || cardNumber.length() <= 4 ? "XXXX" : "XXXX" + cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * Setters can be chained in any order and repeated, with the last value kept; nothing is
     * checked until build.
     */
    public static final class CFSubsCardBuilder{
        /**
         * Defaults to false, so a card number is required unless setCfCard(true) is called; the
         * other fields stay required either way.
         */
        private boolean cfCard = false;

        /**
         * Defaults to the name of the link channel; setChannel can replace it with any value, and
         * build does not check it.
         */
        private String channel = Constants.Channel.link.name();
        public CFSubsCard.CFSubsCardBuilder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        private String cardNumber;

        public CFSubsCard.CFSubsCardBuilder setCardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
            return this;
        }

        private String cardHolderName;

        public CFSubsCard.CFSubsCardBuilder setCardExpiryMonth(String cardExpiryMM) {
            this.cardExpiryMM = cardExpiryMM;
            return this;
        }

        private String cardExpiryMM;

        public CFSubsCard.CFSubsCardBuilder setCardExpiryYear(String cardExpiryYY) {
            this.cardExpiryYY = cardExpiryYY;
            return this;
        }

        private String cardExpiryYY;

        public CFSubsCard.CFSubsCardBuilder setCVV(String cardCvv) {
            this.cardCvv = cardCvv;
            return this;
        }

        private String cardCvv;
        public CFSubsCard.CFSubsCardBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public CFSubsCard.CFSubsCardBuilder setCfCard(boolean cfCard) {
            this.cfCard = cfCard;
            return this;
        }

        /**
         * Checks run in a fixed order, and the first empty field decides the error: number (unless
         * cfCard), holder name, expiry month, expiry year, CVV. For example, with no name and no
         * CVV, CARD_HOLDER_NAME_MISSING is thrown. Only emptiness is checked, not format, length
         * or whether the expiry date has passed.
         */
        public CFSubsCard build() throws CFInvalidArgumentException {

            if (!cfCard && CFTextUtil.isEmpty(cardNumber)) {
                throw CFError.CARD_NUMBER_MISSING.getException();
            }

            if (CFTextUtil.isEmpty(cardHolderName)) {
                throw CFError.CARD_HOLDER_NAME_MISSING.getException();
            }

            if(CFTextUtil.isEmpty(cardExpiryMM)) {
                throw CFError.CARD_EXPIRY_MONTH_MISSING.getException();
            }

            if(CFTextUtil.isEmpty(cardExpiryYY)) {
                throw CFError.CARD_EXPIRY_YEAR_MISSING.getException();
            }

            if(CFTextUtil.isEmpty(cardCvv)) {
                throw CFError.CARD_CVV_MISSING.getException();
            }

            return new CFSubsCard(channel, cardNumber, cardHolderName, cardExpiryMM, cardExpiryYY, cardCvv);
        }
    }
}
