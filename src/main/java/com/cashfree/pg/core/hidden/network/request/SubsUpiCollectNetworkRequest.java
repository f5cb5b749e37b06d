/*
 * Sends a UPI collect subscription payment through the shared subscription POST path, keeping the
 * response signature check on.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsUpiCollectNetworkRequest extends SubsBaseNetworkRequest {

    public SubsUpiCollectNetworkRequest(ExecutorService executorService) {
        super("SubsUpiCollectNetworkRequest", ContentType.APPLICATION_JSON, executorService);
    }

    @Override
    public String getDescription() {
        return "SubsUpiCollectNetworkRequest";
    }

    public void execute(InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> iConversion,
                        INetworkDetails cfPaymentGatewayService,
                        ResponseListener responseListener) {
        // Listener and connectivity checks are set on this instance before the base execute sends
        // the request.
        setResponseListener(responseListener);
        setNetworkChecks(cfPaymentGatewayService::isNetworkConnected);
        // The three-argument overload defaults checkForSignature to true, unlike the card and net
        // banking requests, which pass false. The environment comes from the request object.
        super.execute(iConversion,
                iConversion.getEnvironment(),
                getHeaders(cfPaymentGatewayService));
    }
}
