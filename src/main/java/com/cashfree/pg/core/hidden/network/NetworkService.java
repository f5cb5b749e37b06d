/*
 * Each make...Request method builds a fresh network request for one payment channel on the shared
 * executor. It runs that request with the stored network details and a listener that wraps the
 * payment handler. The listener turns each outcome into one of the handler's calls: onStart when
 * the request begins, or onResponse with the parsed JSON. Otherwise it calls onError, with either
 * the server's error JSON or a JSON from CFUtil for unreadable, retried-out, offline or cancelled
 * requests. onFinish is left empty, so the handler hears nothing when a request ends.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.network.request.SubsCardNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsNetBankingNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsUpiCollectNetworkRequest;
import com.cashfree.pg.core.hidden.network.request.SubsUpiIntentNetworkRequest;
import com.cashfree.pg.core.hidden.payment.handler.BasePaymentHandler;
import com.cashfree.pg.core.hidden.payment.model.request.InitiateSubsPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsCardPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsNetBankingPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiCollectPaymentRequest;
import com.cashfree.pg.core.hidden.payment.model.request.SubsUpiIntentPaymentRequest;
import com.cashfree.pg.network.ResponseListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Sends the subscription payment requests and hands their answers to the payment handler as JSON.
 */
public class NetworkService {

    private static final String TAG = "NetworkService";
    /**
     * Supplies the connectivity check and the default headers handed to every request.
     */
    private final INetworkDetails networkDetails;
    /**
     * The executor each new request runs on; this class only passes it along and never shuts it
     * down.
     */
    private final ExecutorService executorService;

    public NetworkService(INetworkDetails networkDetails, ExecutorService executorService) {
        this.networkDetails = networkDetails;
        this.executorService = executorService;
    }

    public void makeSubsCardPaymentRequest(InitiateSubsPaymentRequest<SubsCardPaymentRequest> request,
                                           BasePaymentHandler handler) {
        // A fresh request object is made on each call and no reference is kept, so the service
        // cannot cancel it afterwards.
        new SubsCardNetworkRequest(executorService).execute(request, networkDetails, listener(handler));
    }

    public void makeSubsNetBankingPaymentRequest(InitiateSubsPaymentRequest<SubsNetBankingPaymentRequest> request,
                                                 BasePaymentHandler handler) {
        new SubsNetBankingNetworkRequest(executorService).execute(request, networkDetails, listener(handler));
    }

    public void makeSubsUpiCollectPaymentRequest(InitiateSubsPaymentRequest<SubsUpiCollectPaymentRequest> request,
                                                 BasePaymentHandler handler) {
        new SubsUpiCollectNetworkRequest(executorService).execute(request, networkDetails, listener(handler));
    }

    public void makeSubsUpiIntentPaymentRequest(InitiateSubsPaymentRequest<SubsUpiIntentPaymentRequest> request,
                                                BasePaymentHandler handler) {
        new SubsUpiIntentNetworkRequest(executorService).execute(request, networkDetails, listener(handler));
    }

    /**
     * Adapts the network layer's byte callbacks to the handler's JSON callbacks; it captures only
     * the handler, so it needs no instance state and is static.
     */
    private static ResponseListener listener(BasePaymentHandler handler) {
        return new ResponseListener() {
            @Override
            public void onStart() {
                handler.onStart();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(byte[] response) {
                // A body that is empty or is not a JSON object parses to null and is reported
                // through onError instead of onResponse.
                JSONObject json = toJSON(response);
                if (json == null) {
                    handler.onError(CFUtil.getFailedResponse("The server's answer could not be read."));
                } else {
                    handler.onResponse(json);
                }
            }

            @Override
            public void onError(byte[] error) {
                JSONObject json = toJSON(error);
                // An error body that is a JSON object reaches the handler as it is, so the
                // server's own error fields survive; anything else becomes a generic failure.
                handler.onError(json != null ? json : CFUtil.getFailedResponse("The payment request failed."));
            }

            @Override
            public void onErrorAfterRetry() {
                // No body is available once retries are used up, so an empty string is passed in.
                handler.onError(CFUtil.getResponseFromErrorAfterRetry(""));
            }

            @Override
            public void onNetworkNotConnected() {
                handler.onError(CFUtil.getNoInternetJSON());
            }

            @Override
            public void onRequestCancelled() {
                handler.onError(CFUtil.getCancelledResponse());
            }
        };
    }

    /**
     * Decodes as UTF-8, then parses; any exception, including the NullPointerException from a null
     * array, is logged and yields null.
     */
    private static JSONObject toJSON(byte[] bytes) {
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Unreadable answer: " + e.getMessage());
            return null;
        }
    }
}
