/*
 * Immutable bank-account mandate details for a subscription paid through net banking, built only
 * through the nested builder. The builder fixes the channel to the link channel's name and
 * defaults the auth mode to "net_banking". In build it rejects any null or empty field before
 * calling the private constructor.
 */
package com.cashfree.pg.core.api.subscription.enach;

import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.hidden.utils.Constants;

public final class CFSubsNetBanking implements IDescription {
    private final String authMode;
    private final String accountHolderName;
    private final String accountNumber;
    private final String accountBankCode;
    private final String accountType;
    private final String channel;

    /**
     * Parameters start with channel and auth mode, an order different from the field declarations;
     * build passes its arguments in this order.
     */
    private CFSubsNetBanking(
            String channel,
            String authMode,
            String accountHolderName,
            String accountNumber,
            String accountBankCode,
            String accountType
    ) {
        this.channel = channel;
        this.authMode = authMode;
        this.accountHolderName = accountHolderName;
        this.accountNumber = accountNumber;
        this.accountBankCode = accountBankCode;
        this.accountType = accountType;
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountBankCode() {
        return accountBankCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        // Unlike the card description, this prints the account number in full.
        return "Subs NETBANKING DETAILS\n" +
                "------------------\n" +
                "channel: " + channel +
                "\nauth_mode: " + authMode +
                "\naccount_holder_name: " + accountHolderName +
                "\naccount_number: " + accountNumber +
                "\naccount_bank_code: " + accountBankCode +
                "\naccount_type: " + accountType +
                "\n------------------";
    }

    public static final class CFSubsNetBankingBuilder {
        /**
         * Final and with no setter, so every instance built here carries the link channel.
         */
        private final String channel = Constants.Channel.link.name();
        /**
         * setAuthMode can replace this default; a null or empty replacement is rejected in build.
         */
        private String authMode = "net_banking";
        private String accountHolderName;

        public CFSubsNetBankingBuilder setAccountHolderName(String accountHolderName) {
            this.accountHolderName = accountHolderName;
            return this;
        }

        private String accountNumber;

        public CFSubsNetBankingBuilder setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
            return this;
        }

        private String accountBankCode;

        public CFSubsNetBankingBuilder setAccountBankCode(String accountBankCode) {
            this.accountBankCode = accountBankCode;
            return this;
        }

        private String accountType;

        public CFSubsNetBankingBuilder setAccountType(String accountType) {
            this.accountType = accountType;
            return this;
        }

        public CFSubsNetBankingBuilder setAuthMode(String authMode) {
            this.authMode = authMode;
            return this;
        }

        /**
         * Checks run in the order holder name, account number, bank code, account type, auth mode,
         * and the first null or empty one picks the error. For example, with no account number and
         * no bank code, SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING is thrown. Values are not checked
         * for format or for allowed account types.
         */
        public CFSubsNetBanking build() throws CFInvalidArgumentException {
            if (accountHolderName == null || accountHolderName.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_HOLDER_NAME_MISSING.getException();
            }
            if (accountNumber == null || accountNumber.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_NUMBER_MISSING.getException();
            }
            if (accountBankCode == null || accountBankCode.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_BANK_CODE_MISSING.getException();
            }
            if (accountType == null || accountType.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_ACCOUNT_TYPE_MISSING.getException();
            }
            if (authMode == null || authMode.isEmpty()) {
                throw CFError.SUBSCRIPTION_NB_AUTH_MODE_MISSING.getException();
            }
            return new CFSubsNetBanking(channel, authMode, accountHolderName, accountNumber, accountBankCode, accountType);
        }
    }
}
