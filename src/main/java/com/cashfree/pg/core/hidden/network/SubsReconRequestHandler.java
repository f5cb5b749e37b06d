/*
 * Bridges the callbacks of a subscription reconciliation request to an ISubsReconResponseListener.
 * A successful body is parsed into a SubsReconResponse. As with the other handlers, GET creates
 * the handler and execute stores the listener before starting the request with this handler as its
 * callback. Every error path collapses to a bare onFailure, and cancellation stays silent.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.network.request.SubsReconNetworkRequest;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SubsReconRequestHandler implements ResponseListener {

    private final SubsReconNetworkRequest subsReconNetworkRequest;
    private final CFSession cfSession;
    /**
     * Null until execute runs. Each callback checks it first, so any callback that arrives earlier
     * is dropped.
     */
    private ISubsReconResponseListener subsReconResponseListener;

    private SubsReconRequestHandler(CFSession cfSession, ExecutorService executorService) {
        this.cfSession = cfSession;
        this.subsReconNetworkRequest = new SubsReconNetworkRequest(executorService);
    }

    public static SubsReconRequestHandler GET(CFSession cfSession, ExecutorService executorService) {
        return new SubsReconRequestHandler(cfSession, executorService);
    }

    public void execute(INetworkDetails networkDetails, ISubsReconResponseListener subsReconResponseListener) {
        this.subsReconResponseListener = subsReconResponseListener;
        subsReconNetworkRequest.execute(cfSession, networkDetails, this);
    }

    public void cancel() {
        subsReconNetworkRequest.cancel();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(byte[] response) {
        try {
            String responseStr = new String(response);
            // Any exception here, such as a non-JSON body or a null response, is reported as
            // onFailure.
            SubsReconResponse subsReconResponse = SubsReconResponse.GET(new JSONObject(responseStr));
            if (subsReconResponseListener != null) {
                subsReconResponseListener.onSuccess(subsReconResponse);
            }
        } catch (Exception e) {
            CFLoggerService.getInstance().e("SubsReconRequestHandler", "onResponseError : " + e.getMessage());
            if (subsReconResponseListener != null) {
                subsReconResponseListener.onFailure();
            }
        }
    }

    /**
     * The error body is ignored, which is why the two callbacks below can pass null.
     */
    @Override
    public void onError(byte[] error) {
        if (subsReconResponseListener != null) {
            subsReconResponseListener.onFailure();
        }
    }

    @Override
    public void onErrorAfterRetry() {
        onError(null);
    }

    @Override
    public void onNetworkNotConnected() {
        onError(null);
    }

    /**
     * No callback on cancel, so a poll that SubsPaymentVerificationDAO cancels between ticks
     * reports nothing.
     */
    @Override
    public void onRequestCancelled() {
    }
}
