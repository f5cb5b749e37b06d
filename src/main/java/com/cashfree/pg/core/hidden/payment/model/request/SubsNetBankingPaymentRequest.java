/*
 * Builds the eNACH mandate part of a subscription payment request from bank-account details,
 * copying channel, auth mode, holder name, account number, bank code and account type out of
 * CFSubsNetBanking at construction. The data is nested under "enach" in both the map and JSON
 * forms. The description logs the same object that goes into the body.
 */
package com.cashfree.pg.core.hidden.payment.model.request;

import com.cashfree.pg.core.api.subscription.enach.CFSubsNetBanking;
import com.cashfree.pg.core.hidden.base.PaymentRequestObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubsNetBankingPaymentRequest extends PaymentRequestObject {
    private final String channel;
    private final String authMode;
    private final String accountHolderName;
    private final String accountNumber;
    private final String accountBankCode;
    private final String accountType;

    /**
     * Fields are copied once, so the request reflects the account as it stood when this object was
     * made.
     */
    public SubsNetBankingPaymentRequest(CFSubsNetBanking cfNetBanking) {
        this.channel = cfNetBanking.getChannel();
        this.authMode = cfNetBanking.getAuthMode();
        this.accountHolderName = cfNetBanking.getAccountHolderName();
        this.accountNumber = cfNetBanking.getAccountNumber();
        this.accountBankCode = cfNetBanking.getAccountBankCode();
        this.accountType = cfNetBanking.getAccountType();
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> paymentRequestBody = new HashMap<>();
        // Same nested object as toJSON, but turned into JSON text because the map holds only
        // strings.
        paymentRequestBody.put("enach", paymentObjectToJSON().toString());
        return paymentRequestBody;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject paymentRequestBody = new JSONObject();
        try {
            paymentRequestBody.put("enach", paymentObjectToJSON());
        } catch (JSONException ignored) {
        }
        return paymentRequestBody;
    }

    @Override
    public JSONObject paymentObjectToJSON() {
        JSONObject netBankingRequestBody = new JSONObject();
        // Keys use the snake_case names the body carries; a null field drops its key, and a
        // failing put is swallowed, leaving only the keys set before it.
        try {
            netBankingRequestBody.put("channel", channel);
            netBankingRequestBody.put("auth_mode", authMode);
            netBankingRequestBody.put("account_holder_name", accountHolderName);
            netBankingRequestBody.put("account_number", accountNumber);
            netBankingRequestBody.put("account_bank_code", accountBankCode);
            netBankingRequestBody.put("account_type", accountType);
        } catch (JSONException ignored) {
        }
        return netBankingRequestBody;
    }

    @Override
    public String getDescription() {
        // The description is rebuilt from paymentObjectToJSON on each call, so it matches what
        // toJSON would send for the same final fields.
        StringBuilder sb = new StringBuilder();
        sb.append("Subs NetBanking Request Body")
                .append("\n")
                .append("------------")
                .append("\n")
                .append("Subs NetBanking Data: ")
                .append(paymentObjectToJSON())
                .append("\n")
                .append("------------");

        return sb.toString();
    }
}
