package com.cashfree.pg.core.hidden.utils;

import com.cashfree.pg.core.api.CFSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CFNetworkUtil {

    /** One request ID per payment session: a payment and the recon that follows it share it. */
    private static final Map<String, String> REQUEST_IDS = new ConcurrentHashMap<>();

    private CFNetworkUtil() {
    }

    public static Map<String, String> getHeaders(CFSession cfSession) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-request-id", REQUEST_IDS.computeIfAbsent(cfSession.getPaymentSessionID(),
                id -> UUID.randomUUID().toString()));
        return headers;
    }
}
