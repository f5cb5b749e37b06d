package com.cashfree.pg.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cashfree.pg.core.api.CFSubscriptionSession;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import pgstub.PaymentApiStandIn;

/** Waits for the SDK's background work, running the main looper meanwhile; sessions from the stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The first non-null, non-false value within ten seconds, or the last value seen. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        T result = value.get();
        while ((result == null || Boolean.FALSE.equals(result)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    /** The next screen the SDK starts from the application context. */
    public static Intent nextStartedActivity() throws InterruptedException {
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A subscription session that the stand-in issued for the subscription. */
    public static CFSubscriptionSession session(PaymentApiStandIn standIn, String subscriptionId,
                                                CFSubscriptionSession.Environment environment) throws Exception {
        return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
                .setSubscriptionSessionID(standIn.createSubscriptionSession(subscriptionId, environment.name()))
                .setSubscriptionId(subscriptionId).setEnvironment(environment).build();
    }
}
