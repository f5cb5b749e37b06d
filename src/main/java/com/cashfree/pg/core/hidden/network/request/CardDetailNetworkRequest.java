/*
 * Posts the leading characters of a card number, together with a look-up mode, as JSON to the
 * subscriptions card BIN endpoint for the session's environment. It uses the SSL-pinned POST API.
 * execute sets the connectivity check and the listener before handing the URL, body and headers to
 * the base class. Only the first eight characters of the number go into the body.
 */
package com.cashfree.pg.core.hidden.network.request;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.network.ContentType;
import com.cashfree.pg.network.NetworkRequest;
import com.cashfree.pg.network.POSTApiWithSSLPin;
import com.cashfree.pg.network.ResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailNetworkRequest extends NetworkRequest {

    /**
     * Number of leading characters sent as the BIN; a shorter input is sent whole.
     */
    private static final int BIN_LENGTH = 8;

    public CardDetailNetworkRequest(ExecutorService executorService) {
        super("CardDetailNetworkRequest", ContentType.APPLICATION_JSON, new POSTApiWithSSLPin(), executorService);
    }

    private String getURL(CFSession.Environment environment) {
        // Any environment other than SANDBOX, null included, gets the production URL.
        if (environment == CFSession.Environment.SANDBOX) {
            return "https://sandbox.cashfree.com/pg/sdk/subscriptions/cards/bin";
        } else {
            return "https://api.cashfree.com/pg/sdk/subscriptions/cards/bin";
        }
    }

    @Override
    public String getDescription() {
        return getIdentifier();
    }

    public void execute(String cardNumber, CardDetailMode mode, CFSession cfSession,
                        INetworkDetails networkDetails, ResponseListener responseListener) {
        // Set before super.execute so the check and the listener are already in place when the
        // request starts.
        setNetworkChecks(networkDetails::isNetworkConnected);
        setResponseListener(responseListener);
        // Example: "4111111111111111" sends card_bin "41111111", and "4111" sends "4111". An empty
        // number sends "", and a null number throws NullPointerException before any request is
        // made.
        super.execute(
                getURL(cfSession.getCFEnvironment()),
                new CardDetailRequestBody(cardNumber.substring(0, Math.min(BIN_LENGTH, cardNumber.length())), mode),
                networkDetails.getDefaultHeaders()
        );
    }

    /**
     * The request body, exposing the same two fields as a map or as a JSON object; mode is sent by
     * its enum name, for example BIN, and a null mode throws from name().
     */
    private static final class CardDetailRequestBody implements IConversion {
        private final String cardBin;
        private final CardDetailMode mode;

        private CardDetailRequestBody(String cardBin, CardDetailMode mode) {
            this.cardBin = cardBin;
            this.mode = mode;
        }

        @Override
        public Map<String, String> toMap() {
            Map<String, String> body = new HashMap<>();
            body.put("card_bin", cardBin);
            body.put("mode", mode.name());
            return body;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject body = new JSONObject();
            try {
                body.put("card_bin", cardBin);
                body.put("mode", mode.name());
            } catch (JSONException ignored) {
            }
            return body;
        }
    }
}
