/*
 * Runs card BIN look-ups for a subscription session. getCardDetails maps the subscription session
 * to a CFSession and builds a request handler. It then runs that handler with headers built from
 * both sessions and with callbacks that forward to the caller on the UI thread. The field holds
 * the latest handler, so cancel reaches only the most recent look-up. Each callback clears the
 * field after posting its result.
 */
package com.cashfree.pg.core.hidden.repo;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.subscription.CFSubsPayment;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.network.CardDetailRequestHandler;
import com.cashfree.pg.core.hidden.network.ICardDetailNetworkResponseListener;
import com.cashfree.pg.core.hidden.utils.CFNetworkUtil;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.network.INetworkChecks;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CardDetailRepo {

    private final ExecutorService executorService;

    private CardDetailRequestHandler cardDetailRequestHandler;
    /**
     * The caller's connectivity check; it is queried each time the request asks and is never
     * cached.
     */
    private final INetworkChecks networkChecks;

    public CardDetailRepo(final ExecutorService executorService, final INetworkChecks networkChecks) {
        this.executorService = executorService;
        this.networkChecks = networkChecks;
    }

    /**
     * Looks the card's BIN up; the answer reaches the listener on the main thread, where the
     * card view keeps its state.
     */
    public void getCardDetails(String cardNumber, CardDetailMode mode, CFSubscriptionSession subscriptionSession,
                               ICardDetailNetworkResponseListener cardDetailResponseListener) {
        CFSession cfSession = CFSubsPayment.mapSubscriptionSessionToCFSession(subscriptionSession);
        // Replaces any earlier handler in the field; the earlier request is not cancelled and
        // still reports to its own listener.
        cardDetailRequestHandler = CardDetailRequestHandler.GET(
                cardNumber,
                mode,
                cfSession,
                executorService
        );

        INetworkDetails networkDetails = new INetworkDetails() {
            @Override
            public boolean isNetworkConnected() {
                return networkChecks.isNetworkConnected();
            }

            @Override
            public Map<String, String> getDefaultHeaders() {
                // Rebuilt on each call: the per-session request ID from CFNetworkUtil, plus the
                // subscription session ID and a fixed API version. The put calls rely on
                // getHeaders returning a new mutable map.
                Map<String, String> headers = CFNetworkUtil.getHeaders(cfSession);
                headers.put("x-sub-session-id", subscriptionSession.getSubscriptionSessionID());
                headers.put("x-api-version", "2025-01-01");
                return headers;
            }
        };

        ICardDetailNetworkResponseListener cardDetailListener = new ICardDetailNetworkResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Only the forwarding is posted to the UI thread; the field is cleared at once on
                // the calling thread, possibly before the caller's callback has run.
                ThreadUtil.runOnUIThread(() -> cardDetailResponseListener.onSuccess(response));
                cardDetailRequestHandler = null;
            }

            @Override
            public void onFailure(CFErrorResponse cfErrorResponse) {
                ThreadUtil.runOnUIThread(() -> cardDetailResponseListener.onFailure(cfErrorResponse));
                cardDetailRequestHandler = null;
            }
        };
        // Runs last, once the field, headers and listener are all set, because the callbacks may
        // clear the field as soon as the request ends.
        cardDetailRequestHandler.execute(networkDetails, cardDetailListener);
    }

    public void cancel() {
        // Read once: the response callbacks may clear the field from another thread.
        CardDetailRequestHandler requestHandler = cardDetailRequestHandler;
        if (requestHandler != null) {
            requestHandler.cancel();
        }
    }
}
