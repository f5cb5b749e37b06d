/*
 * Looks up details of a card number by running a CardDetailNetworkRequest on the given executor
 * and turning its ResponseListener events into success or failure calls on one
 * ICardDetailNetworkResponseListener. Create one with GET, then call execute, which stores the
 * listener before starting the request so that every event can reach it. Success passes the raw
 * response body as a string. Each failure path builds a CFErrorResponse through CFUtil, falling
 * back to defaults when the body cannot be parsed, and cancellation reports nothing.
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.network.request.CardDetailNetworkRequest;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.network.ResponseListener;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class CardDetailRequestHandler implements ResponseListener {

    private static final String TAG = "CardDetailRequestHandler";
    private final CardDetailNetworkRequest cardDetailNetworkRequest;
    private final String cardNumber;
    private final CardDetailMode mode;
    private final CFSession cfSession;

    private ICardDetailNetworkResponseListener cardDetailResponseListener;

    private CardDetailRequestHandler(String cardNumber, CardDetailMode mode, CFSession cfSession,
                                     ExecutorService executorService) {
        this.cardNumber = cardNumber;
        this.mode = mode;
        this.cfSession = cfSession;
        this.cardDetailNetworkRequest = new CardDetailNetworkRequest(executorService);
    }

    public static CardDetailRequestHandler GET(String cardNumber, CardDetailMode mode, CFSession cfSession,
                                               ExecutorService executorService) {
        return new CardDetailRequestHandler(cardNumber, mode, cfSession, executorService);
    }

    /**
     * The listener is set before the request starts, because every event handler below
     * dereferences it.
     */
    public void execute(INetworkDetails networkDetails, ICardDetailNetworkResponseListener cardDetailResponseListener) {
        this.cardDetailResponseListener = cardDetailResponseListener;
        cardDetailNetworkRequest.execute(cardNumber, mode, cfSession, networkDetails, this);
    }

    public void cancel() {
        cardDetailNetworkRequest.cancel();
    }

    /**
     * Start and finish events are not forwarded to the listener.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(byte[] response) {
        try {
            // The bytes are decoded with the platform default charset; if onSuccess throws, the
            // exception is caught and the listener also gets a default failure.
            cardDetailResponseListener.onSuccess(new String(response));
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "onResponse : " + e.getMessage());
            cardDetailResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onError(byte[] error) {
        try {
            String errorStr = new String(error);
            CFLoggerService.getInstance().e(TAG, "onError : " + errorStr);
            // A body that is not JSON makes the JSONObject constructor throw, and the catch
            // reports the all-default error instead; a JSON body missing some keys gets defaults
            // for those keys only.
            cardDetailResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject(errorStr)));
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "onError : " + e.getMessage());
            cardDetailResponseListener.onFailure(CFUtil.getResponseFromError(new JSONObject()));
        }
    }

    @Override
    public void onErrorAfterRetry() {
        // The empty message is replaced by the generic retry text, so the listener gets FAILED,
        // network_request_failed and network_error with that message.
        cardDetailResponseListener.onFailure(
                CFUtil.getResponseFromError(
                        CFUtil.getResponseFromErrorAfterRetry("")
                )
        );
    }

    @Override
    public void onNetworkNotConnected() {
        // The listener gets code network_connection_unavailable and type network_error, with the
        // message "No internet connection.".
        cardDetailResponseListener.onFailure(
                CFUtil.getResponseFromError(CFUtil.getNoInternetJSON())
        );
    }

    /**
     * A cancelled request sends nothing to the listener, so after cancel it hears neither success
     * nor failure.
     */
    @Override
    public void onRequestCancelled() {

    }
}
