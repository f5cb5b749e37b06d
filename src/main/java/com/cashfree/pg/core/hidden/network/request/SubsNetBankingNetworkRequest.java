/*
 * Sends a net banking subscription payment through the shared subscription POST path, with the
 * response signature check turned off.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsNetBankingNetworkRequest extends SubsBaseNetworkRequest {

    public SubsNetBankingNetworkRequest(ExecutorService executorService) {
        super("SubsNetBankingNetworkRequest", ContentType.APPLICATION_JSON, executorService);
    }

    @Override
    public String getDescription() {
        return "SubsNetBankingNetworkRequest";
    }

    public void execute(InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> iConversion,
                        INetworkDetails cfPaymentGatewayService,
                        ResponseListener responseListener) {
        // Listener and connectivity checks are set on this instance before the base execute sends
        // the request.
        setResponseListener(responseListener);
        setNetworkChecks(cfPaymentGatewayService::isNetworkConnected);
        // The target host follows the request object's own environment. Passing false skips the
        // response signature check, while the UPI collect and intent requests keep it on through
        // the three-argument overload.
        super.execute(
                iConversion,
                iConversion.getEnvironment(),
                getHeaders(cfPaymentGatewayService),
                false
        );
    }
}
