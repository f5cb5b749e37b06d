/*
 * Checks which ResponseListener callbacks NetworkRequest makes, and in what order, for a server
 * error, no connectivity, cancellation and an unreachable host. It also checks how
 * NetworkRequest.withBaseURL rewrites URLs when BASE_URL_PROPERTY is set. run records each
 * callback in events and waits for the executor to finish, so the list is complete before it is
 * asserted.
 */
package com.cashfree.pg.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pgstub.PaymentApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void clearSetting() {
        System.clearProperty(NetworkRequest.BASE_URL_PROPERTY);
    }

    /**
     * url is fetched with GET; connected is what the network check reports; cancelFirst cancels
     * the request before execute.
     */
    private void run(String url, boolean connected, boolean cancelFirst) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // An anonymous subclass is needed to supply getDescription, which here returns the
        // identifier "test".
        NetworkRequest request = new NetworkRequest("test", ContentType.APPLICATION_JSON, new GETApi(), executor) {
            @Override
            public String getDescription() {
                return getIdentifier();
            }
        };
        request.setNetworkChecks(() -> connected);
        request.setResponseListener(new ResponseListener() {
            public void onStart() { events.add("start"); }
            public void onFinish() { events.add("finish"); }
            public void onResponse(byte[] response) { events.add("response"); }
            public void onError(byte[] error) { events.add("error " + new String(error, StandardCharsets.UTF_8)); }
            public void onErrorAfterRetry() { events.add("after retry"); }
            public void onNetworkNotConnected() { events.add("not connected"); }
            public void onRequestCancelled() { events.add("cancelled"); }
        });
        if (cancelFirst) {
            request.cancel();
        }
        request.execute(url, null, null);
        executor.shutdown();
        // Shutting down and awaiting termination makes the request's callbacks finish before the
        // test reads events.
        assertTrue(executor.awaitTermination(60, TimeUnit.SECONDS));
    }

    @Test
    public void eachOutcomeReachesItsCallback() throws Exception {
        PaymentApiStandIn standIn = new PaymentApiStandIn(0);
        standIn.start();
        try {
            System.setProperty(NetworkRequest.BASE_URL_PROPERTY, standIn.baseUrl());
            // The property sends the request to the server; with no session id, the server answers
            // with an error body whose code is "session_id_missing", delivered through onError
            // between start and finish.
            run("https://api.cashfree.com/pg/checkouts/configurations", true, false);
            assertEquals("start", events.get(0));
            JSONObject error = new JSONObject(events.get(1).substring("error ".length()));
            assertEquals("session_id_missing", error.getString("code"));
            assertEquals("finish", events.get(2));

            events.clear();
            run("https://api.cashfree.com/pg/checkouts/configurations", false, false);
            // With no connection only onNetworkNotConnected runs; start and finish are never
            // called.
            assertEquals(List.of("not connected"), events);

            events.clear();
            run("https://api.cashfree.com/pg/checkouts/configurations", true, true);
            // A request cancelled before execute still reports start and finish around the
            // cancellation.
            assertEquals(List.of("start", "cancelled", "finish"), events);
        } finally {
            standIn.stop();
        }

        // Binds a free port and closes it again, so connecting to that port should be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        events.clear();
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        run("https://sandbox.cashfree.com/pg/checkouts/configurations", true, false);
        // A host that cannot be reached ends in onErrorAfterRetry with no onError call, still
        // inside start and finish.
        assertEquals(List.of("start", "after retry", "finish"), events);
    }

    @Test
    public void theSettingPointsUrlsAtAnotherHost() {
        String url = "https://sandbox.cashfree.com/pg/view/x?session_id=a%20b";
        // With the property unset the URL comes back unchanged.
        assertEquals(url, NetworkRequest.withBaseURL(url));
        System.setProperty(NetworkRequest.BASE_URL_PROPERTY, "http://127.0.0.1:8089/");
        // Scheme, host and port are replaced while the path and the encoded query are kept; the
        // property's trailing slash does not produce a double slash.
        assertEquals("http://127.0.0.1:8089/pg/view/x?session_id=a%20b", NetworkRequest.withBaseURL(url));
    }
}
