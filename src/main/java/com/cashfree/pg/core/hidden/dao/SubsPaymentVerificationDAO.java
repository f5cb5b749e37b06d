/*
 * Polls a subscription payment's status on a fixed schedule and reduces each reconciliation reply
 * to one of three outcomes. startSubsRecon builds an Android CountDownTimer that ticks every five
 * seconds until the timeout, given in minutes, runs out. On each tick it cancels whatever request
 * the shared repository still has running, then issues a fresh one through getSubsReconData. A
 * complete or failed result stops the timer, while a pending result lets the next tick poll again.
 * The timer is only constructed and returned here, so the caller must start it.
 */
package com.cashfree.pg.core.hidden.dao;

import android.os.CountDownTimer;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.hidden.network.ISubsReconResponseListener;
import com.cashfree.pg.core.hidden.network.response.models.SubsReconResponse;
import com.cashfree.pg.core.hidden.repo.SubsReconRepo;
import com.cashfree.pg.core.hidden.utils.ValidationUtil;
import com.cashfree.pg.network.INetworkChecks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class SubsPaymentVerificationDAO {

    /**
     * One repository serves every poll, so a cancel on it affects whichever request a previous
     * tick left running.
     */
    private final SubsReconRepo subsReconRepo;

    public SubsPaymentVerificationDAO(ExecutorService executorService,
                                      INetworkChecks networkChecks) {
        subsReconRepo = new SubsReconRepo(executorService, networkChecks);
    }

    public CountDownTimer startSubsRecon(final CFSession cfSession,
                                         final int timeout,
                                         final PollingListener pollingListener) {
        // Total length and tick interval in milliseconds: a timeout of 2 gives 120000 ms split
        // into 5000 ms steps, which is about 24 polls.
        return new CountDownTimer(
                TimeUnit.MINUTES.toMillis(timeout), TimeUnit.SECONDS.toMillis(5)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Drops the previous tick's request if it is still in flight, so a slow reply does
                // not overlap the new poll.
                subsReconRepo.cancel();
                getSubsReconData(cfSession, new PollingListener() {
                    @Override
                    public void onComplete() {
                        pollingListener.onComplete();
                        // This is the timer's cancel, since PollingListener has no such method, so
                        // it stops further ticks. A cancelled CountDownTimer does not call
                        // onFinish.
                        cancel();
                    }

                    @Override
                    public void onPending() {
                        pollingListener.onPending();
                    }

                    @Override
                    public void onFail() {
                        pollingListener.onFail();
                        cancel();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Runs only when the full timeout elapses without a complete or fail result. The
                // caller's listener gets no callback for the timeout itself.
                subsReconRepo.cancel();
            }
        };
    }

    /**
     * Makes one reconciliation call and maps its result onto the listener. startSubsRecon uses it
     * for each tick, and it also works as a single check.
     */
    public void getSubsReconData(CFSession cfSession, PollingListener pollingListener) {
        ISubsReconResponseListener subsReconResponseListener = new ISubsReconResponseListener() {
            @Override
            public void onSuccess(SubsReconResponse subsReconResponse) {
                // Only TxnState.SUCCESS counts as complete. Any other status that ValidationUtil
                // treats as terminal is reported as a failure, and every remaining status is
                // reported as pending.
                if (subsReconResponse.getTxStatus() == TxnState.SUCCESS) {
                    pollingListener.onComplete();
                } else if (ValidationUtil.isSubscriptionTransactionTerminal(subsReconResponse.getTxStatus())) {
                    pollingListener.onFail();
                } else {
                    pollingListener.onPending();
                }
            }

            @Override
            public void onFailure() {
                // A transport or parse failure is treated the same as a terminal status, so inside
                // startSubsRecon it also ends the polling.
                pollingListener.onFail();
            }
        };
        subsReconRepo.getSubsReconData(cfSession, subsReconResponseListener);
    }

    public interface PollingListener {

        void onComplete();

        void onPending();

        void onFail();
    }
}
