/*
 * Sends a GET request for the checkout configuration. The host is chosen from the payment
 * session's environment, the default network headers are sent, and there is no body.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.GETApi;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

public class CheckoutConfigNetworkRequest extends NetworkRequest {

    public CheckoutConfigNetworkRequest(ExecutorService executorService) {
        super("CheckoutConfigNetworkRequest", ContentType.APPLICATION_JSON, new GETApi(), executorService);
    }

    /**
     * Only SANDBOX selects the sandbox host. Every other value, including null, goes to the
     * production host.
     */
    private String getURL(CFSession.Environment environment) {
        if (environment == CFSession.Environment.SANDBOX) {
            return "https://sandbox.cashfree.com/pg/checkouts/configurations";
        } else {
            return "https://api.cashfree.com/pg/checkouts/configurations";
        }
    }

    @Override
    public String getDescription() {
        return getIdentifier();
    }

    public void execute(CFPayment cfPayment, INetworkDetails networkDetails, ResponseListener responseListener) {
        // Connectivity checks and the listener are set on this instance before the base execute
        // starts the call.
        setNetworkChecks(networkDetails::isNetworkConnected);
        setResponseListener(responseListener);
        // The null argument is the request body, since a GET sends none.
        super.execute(
                getURL(cfPayment.getCfSession().getCFEnvironment()),
                null,
                networkDetails.getDefaultHeaders()
        );
    }
}
