/*
 * Sends a UPI intent subscription payment through the shared subscription POST path, keeping the
 * response signature check on.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

public final class SubsUpiIntentNetworkRequest extends SubsBaseNetworkRequest {

    public SubsUpiIntentNetworkRequest(ExecutorService executorService) {
        super("SubsUpiIntentNetworkRequest", ContentType.APPLICATION_JSON, executorService);
    }

    @Override
    public String getDescription() {
        return "SubsUpiIntentNetworkRequest";
    }

    public void execute(InitiateSubsPaymentRequest<SubsUpiIntentPaymentRequest> iConversion,
                        INetworkDetails cfPaymentGatewayService,
                        ResponseListener responseListener) {
        // Listener and connectivity checks are set on this instance before the base execute sends
        // the request.
        setResponseListener(responseListener);
        setNetworkChecks(cfPaymentGatewayService::isNetworkConnected);
        // Using the three-argument overload leaves the signature check on by default, whereas card
        // and net banking turn it off. The host follows the request object's environment.
        super.execute(iConversion,
                iConversion.getEnvironment(),
                getHeaders(cfPaymentGatewayService));
    }
}
