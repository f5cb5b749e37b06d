/*
 * Runs a single HTTP call on a background executor and reports the outcome through listener
 * callbacks. execute copies the headers and queues run. run checks connectivity, then tries up to
 * three connections, reading the body from either the success stream or the error stream. Only an
 * IOException leads to another attempt; any HTTP status ends the loop. cancel may be called from
 * another thread: it sets a flag and disconnects the live connection.
 */
package com.cashfree.pg.network;

import com.cashfree.pg.base.IConversion;
import com.cashfree.pg.base.IDescription;
import com.cashfree.pg.base.logger.CFLoggerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * One HTTP request, run on its executor with HttpURLConnection; its outcome goes to the
 * {@link ResponseListener}. A connection that keeps failing is tried {@link #MAX_ATTEMPTS} times.
 */
public abstract class NetworkRequest implements IDescription {

    /**
     * The setting that points the SDK at another API host (a base URL such as
     * http://127.0.0.1:8089): the scheme and host of each URL are replaced, path and query stay.
     * Unset, URLs go out unchanged.
     */
    public static final String BASE_URL_PROPERTY = "pg.api.base.url";

    private static final String TAG = "NetworkRequest";
    private static final int MAX_ATTEMPTS = 3;
    private static final int TIMEOUT_MS = 30000;

    private final String identifier;
    private final ContentType contentType;
    private final HttpApi httpApi;
    private final ExecutorService executorService;
    private INetworkChecks networkChecks;
    private ResponseListener responseListener;
    /**
     * Volatile because cancel writes these on the caller's thread while run reads them on the
     * executor thread.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    protected boolean checkForSignature;
    protected Set<String> responseHeadersToBeCaptured = new HashSet<>();

    protected NetworkRequest(String identifier, ContentType contentType, HttpApi httpApi,
                             ExecutorService executorService) {
        this.identifier = identifier;
        this.contentType = contentType;
        this.httpApi = httpApi;
        this.executorService = executorService;
    }

    public static String withBaseURL(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return base.replaceAll("/+$", "") + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setNetworkChecks(INetworkChecks networkChecks) {
        this.networkChecks = networkChecks;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void execute(String url, IConversion body, Map<String, String> headers) {
        execute(url, body, headers, false, new HashSet<>());
    }

    public void execute(String url, IConversion body, Map<String, String> headers,
                        boolean checkForSignature, Set<String> responseHeadersToBeCaptured) {
        this.checkForSignature = checkForSignature;
        this.responseHeadersToBeCaptured = responseHeadersToBeCaptured;
        // Copied so that changes the caller makes after returning cannot reach the queued request;
        // a null map becomes an empty one.
        Map<String, String> requestHeaders = headers == null ? new HashMap<>() : new HashMap<>(headers);
        // withBaseURL runs inside the task, so the property is read when the executor runs it, not
        // when execute is called.
        executorService.execute(() -> run(withBaseURL(url), body, requestHeaders));
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    private void run(String url, IConversion body, Map<String, String> headers) {
        ResponseListener listener = responseListener;
        // In this case only onNetworkNotConnected is called, with no onStart or onFinish. A null
        // networkChecks skips the check.
        if (networkChecks != null && !networkChecks.isNetworkConnected()) {
            listener.onNetworkNotConnected();
            return;
        }
        listener.onStart();
        // A cancel that arrives before the first attempt or between attempts stops the loop
        // without connecting again.
        for (int attempt = 0; attempt < MAX_ATTEMPTS && !cancelled; attempt++) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Published so that cancel can disconnect a connection that is in the middle of a
                // read.
                connection = conn;
                conn.setRequestMethod(httpApi.getMethod());
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestProperty("Content-Type", contentType.getMimeType());
                conn.setRequestProperty("Accept", contentType.getMimeType());
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (httpApi.hasBody() && body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toJSON().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which can be null;
                // read turns null into an empty array.
                byte[] bytes = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                conn.disconnect();
                // A cancel during the exchange drops the answer and falls through to
                // onRequestCancelled.
                if (cancelled) {
                    break;
                }
                // Only 2xx goes to onResponse. Any other status, such as 404 or 500, goes to
                // onError, and none of these is retried.
                if (code >= 200 && code < 300) {
                    listener.onResponse(bytes);
                } else {
                    listener.onError(bytes);
                }
                listener.onFinish();
                return;
            } catch (IOException e) {
                // Logged and retried; after the third failure the loop ends and onErrorAfterRetry
                // follows.
                CFLoggerService.getInstance().e(TAG, identifier + " attempt " + (attempt + 1) + ": " + e.getMessage());
            }
        }
        if (cancelled) {
            listener.onRequestCancelled();
        } else {
            listener.onErrorAfterRetry();
        }
        listener.onFinish();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and closes it; a null stream gives an empty
     * array.
     */
    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
