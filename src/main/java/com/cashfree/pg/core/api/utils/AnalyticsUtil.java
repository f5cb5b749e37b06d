/*
 * Keeps a bounded in-memory history of analytics events under one lock, dropping the oldest first,
 * and logs each event with its properties.
 */
package com.cashfree.pg.core.api.utils;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Records the SDK's analytics events in memory (the latest {@link #MAX_EVENTS}) and in the log.
 */
public final class AnalyticsUtil {

    private static final int MAX_EVENTS = 200;
    private static final List<UserEvents> EVENTS = new ArrayList<>();

    private AnalyticsUtil() {
    }

    public static void addEvent(UserEvents event) {
        addEvent(event, null);
    }

    public static void addEvent(UserEvents event, Map<String, String> properties) {
        synchronized (EVENTS) {
            // Once 200 events are held, the oldest is removed before each add, so the list never
            // exceeds the cap; properties are only logged and never stored.
            if (EVENTS.size() == MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
        CFLoggerService.getInstance().d("AnalyticsUtil", event + (properties == null ? "" : " " + properties));
    }

    public static List<UserEvents> getEvents() {
        synchronized (EVENTS) {
            // The read-only copy is taken under the lock, so events added later do not change it.
            return Collections.unmodifiableList(new ArrayList<>(EVENTS));
        }
    }
}
