/*
 * Reads a subscription reconciliation response into its payment mode, transaction ID, token and
 * status. GET or fromJSONObject fills the fields, and the getters expose them.
 */
package com.cashfree.pg.core.hidden.network.response.models;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.hidden.network.response.ISerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubsReconResponse implements ISerializable {

    private String paymentMode;
    private String transactionId;
    private TxnState transactionStatus;
    private String transactionToken;

    public static SubsReconResponse GET(JSONObject jsonObject) {
        SubsReconResponse subsReconResponse = new SubsReconResponse();
        subsReconResponse.fromJSONObject(jsonObject);

        return subsReconResponse;
    }

    @Override
    public void fromJSONObject(JSONObject data) {
        try {
            // getString throws JSONException on a missing key. Fields are set in this order, so on
            // failure the ones already read keep their values and the rest stay null.
            this.transactionToken = data.getString("transactionToken");
            this.transactionId = data.getString("transactionId");
            this.paymentMode = data.getString("paymentMode");
            // A status string that names no TxnState constant makes valueOf throw
            // IllegalArgumentException, which the JSONException catch does not handle.
            this.transactionStatus = TxnState.valueOf(data.getString("transactionStatus"));
        } catch (JSONException e) {
            CFLoggerService.getInstance().e("SubsReconResponse", e.getMessage());
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TxnState getTxStatus() {
        return transactionStatus;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getTransactionToken() {
        return transactionToken;
    }
}
