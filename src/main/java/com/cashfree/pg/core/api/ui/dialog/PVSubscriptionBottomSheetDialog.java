/*
 * Shows a bottom sheet that the user cannot dismiss by tapping outside or pressing back while a
 * subscription payment is verified, with polling through SubsPaymentVerificationDAO and a
 * five-minute countdown on screen. onCreate binds the views, themes them, wires the cancel button
 * and then starts both timers. The polling listener moves to the UI thread and plays a circular
 * reveal of a success or failure panel, after which the caller's listener hears the outcome and
 * the dialog closes. The cancel button, countdown expiry and each reveal all end in a listener
 * callback followed by dismiss(), and the dismiss listener stops both timers.
 */
package com.cashfree.pg.core.api.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.api.view.CFNetworkImageView;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.dao.SubsPaymentVerificationDAO;
import com.cashfree.pg.network.NetworkConnectivityUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PVSubscriptionBottomSheetDialog extends BottomSheetDialog {

    private final PaymentInitiationData paymentInitiationData;
    private final CFSession cfSession;
    private final CFTheme cfTheme;
    private final SubsPaymentVerificationDAO paymentVerificationDAO;
    private final PaymentVerificationListener paymentVerificationListener;

    /**
     * Timer handed back by the DAO's polling call; it stays null until verifySubsPayment runs,
     * which startVerifyRecon relies on.
     */
    private CountDownTimer reconTimer;
    /**
     * Drives the visible mm:ss countdown; running out is treated as a failed verification.
     */
    private CountDownTimer textTimer;

    private CFNetworkImageView cfNetworkImageView;
    private CoordinatorLayout successCoordinatorLayout;
    private CoordinatorLayout failureCoordinatorLayout;
    private MaterialButton btnCancel;
    private ProgressBar progressBar;
    private TextView tvTimer;
    private TextView tvMessage;
    private LinearLayoutCompat llTimer;

    public PVSubscriptionBottomSheetDialog(Context context, PaymentInitiationData paymentInitiationData, CFSession cfSession, CFTheme cfTheme, PaymentVerificationListener paymentVerificationListener) {
        super(context);
        this.paymentInitiationData = paymentInitiationData;
        this.cfSession = cfSession;
        this.cfTheme = cfTheme;
        this.paymentVerificationListener = paymentVerificationListener;

        // The DAO gets its own single-thread executor and a connectivity check tied to the
        // application context rather than the dialog's context.
        this.paymentVerificationDAO = new SubsPaymentVerificationDAO(Executors.newSingleThreadExecutor(), () -> NetworkConnectivityUtil.isNetworkConnected(context.getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cf_dialog_item_pv);

        cfNetworkImageView = findViewById(R.id.iv_logo);
        btnCancel = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.pb_pv);
        tvTimer = findViewById(R.id.tv_time);
        tvMessage = findViewById(R.id.tv_message);
        llTimer = findViewById(R.id.ll_timer);
        successCoordinatorLayout = findViewById(R.id.cf_crcl_success);
        failureCoordinatorLayout = findViewById(R.id.cf_crcl_failure);

        // With back press and outside taps disabled, the dialog closes itself only through the
        // cancel button, the countdown or a verification outcome.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Stopping both timers on every dismissal keeps the countdown from calling onPVFailed
        // after the dialog has already closed for another reason.
        setOnDismissListener(dialogInterface -> {
            if (reconTimer != null) {
                reconTimer.cancel();
            }
            if (textTimer != null) {
                textTimer.cancel();
            }
        });
        // Views must be bound before the UI and theme are set, and polling starts last so its
        // callbacks find every view in place.
        setUI();
        setTheme();
        setListeners();
        verifySubsPayment();
    }

    private void setUI() {
        // Only UPI_COLLECT sets a logo; any other mode keeps whatever the layout shows.
        switch (paymentInitiationData.getPaymentMode()) {
            case UPI_COLLECT:
                cfNetworkImageView.setImageResource(R.drawable.cfupi);
                break;
        }
    }

    private void verifySubsPayment() {

        reconTimer = startSubsRecon();
        // Five minutes in one-second ticks.
        textTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(5), TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 125000 / 60000 = 2 minutes and (125000 / 1000) %
                // 60 = 5 seconds, shown as "02:05".
                tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", millisUntilFinished / 60000, (millisUntilFinished / 1000) % 60));
            }

            @Override
            public void onFinish() {
                // The last onTick can fire with time still left, so 00:00 is written here
                // explicitly.
                tvTimer.setText(String.format(Locale.getDefault(), "%02d:%02d", 0, 0));
                paymentVerificationListener.onPVFailed();
                dismiss();
            }
        }.start();
    }

    /**
     * Public hook that restarts the polling timer; it does nothing before onCreate has created the
     * timer, and any exception from start() is swallowed, which also skips the analytics event.
     */
    public void startVerifyRecon() {
        if (reconTimer != null) {
            try {
                reconTimer.start();
                AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_RECON_VERIFICATION_STARTED);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    private void setListeners() {
        btnCancel.setOnClickListener(view -> {
            paymentVerificationListener.onPVCancelled();
            dismiss();
        });
    }

    /**
     * The reveal is skipped if the dialog is no longer showing; otherwise it runs for 500 ms,
     * waits one more second, records SUCCESS, reports the order id and closes.
     */
    private void doCircularSuccessReveal(CFSession cfSession) {
        if (isShowing()) {
            // The reveal is centred on the panel's midpoint, for example left 0 and right 1080
            // give cx 540. A radius equal to the larger side, 1080 for a 1080x600 panel, always
            // reaches past the farthest corner.
            int cx = (successCoordinatorLayout.getLeft() + successCoordinatorLayout.getRight()) / 2;
            int cy = (successCoordinatorLayout.getTop() + successCoordinatorLayout.getBottom()) / 2;
            int finalRadius = Math.max(successCoordinatorLayout.getWidth(), successCoordinatorLayout.getHeight());

            Animator animator = ViewAnimationUtils.createCircularReveal(successCoordinatorLayout, cx, cy, 0, finalRadius);
            animator.setDuration(500);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    successCoordinatorLayout.postDelayed(() -> {
                        // The status is stored before the callback so the persisted state is
                        // already SUCCESS when onPVVerified runs.
                        CFPersistence.getInstance().setStatus(TxnState.SUCCESS);
                        paymentVerificationListener.onPVVerified(cfSession.getOrderId());
                        dismiss();
                    }, 1000);
                }
            });

            // The panel must be visible for the reveal animation to be seen, so it is shown just
            // before the animator starts.
            successCoordinatorLayout.setVisibility(View.VISIBLE);
            animator.start();
        }
    }

    /**
     * Same geometry and timing as the success reveal, but it stores no status and reports
     * onPVFailed.
     */
    private void doCircularFailureReveal() {
        if (isShowing()) {
            int cx = (failureCoordinatorLayout.getLeft() + failureCoordinatorLayout.getRight()) / 2;
            int cy = (failureCoordinatorLayout.getTop() + failureCoordinatorLayout.getBottom()) / 2;
            int finalRadius = Math.max(failureCoordinatorLayout.getWidth(), failureCoordinatorLayout.getHeight());

            Animator animator = ViewAnimationUtils.createCircularReveal(failureCoordinatorLayout, cx, cy, 0, finalRadius);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    failureCoordinatorLayout.postDelayed(() -> {
                        paymentVerificationListener.onPVFailed();
                        dismiss();
                    }, 1000);
                }
            });

            failureCoordinatorLayout.setVisibility(View.VISIBLE);
            if(isShowing())
                animator.start();
        }
    }

    /**
     * Poll results are posted to the UI thread because both reveals read layout positions and
     * change view visibility.
     */
    private CountDownTimer startSubsRecon() {
        return paymentVerificationDAO.startSubsRecon(cfSession, 5, new SubsPaymentVerificationDAO.PollingListener() {
            @Override
            public void onComplete() {
                ThreadUtil.runOnUIThread(() -> doCircularSuccessReveal(cfSession));
            }

            @Override
            public void onFail() {
                ThreadUtil.runOnUIThread(PVSubscriptionBottomSheetDialog.this::doCircularFailureReveal);
            }

            @Override
            public void onPending() {
                // A no-op
            }
        });
    }

    /**
     * Color.parseColor throws IllegalArgumentException if a theme colour string cannot be parsed,
     * which would abort onCreate.
     */
    private void setTheme() {

        // The navigation bar colour tints the timer background, the timer text and the progress
        // spinner.
        final int[] backgroundColor = {Color.parseColor(cfTheme.getNavigationBarBackgroundColor()), Color.GRAY};

        final int primaryTextColor = Color.parseColor(cfTheme.getPrimaryTextColor());

        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}//enabled
        };

        ColorStateList backgroundColorStateList = new ColorStateList(states, backgroundColor);

        ViewCompat.setBackgroundTintList(llTimer, backgroundColorStateList);
        // MULTIPLY blends the theme colour into the spinner's existing drawable instead of
        // replacing its pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(backgroundColor[0], PorterDuff.Mode.MULTIPLY);

        tvTimer.setTextColor(backgroundColorStateList);
        tvMessage.setTextColor(primaryTextColor);
    }

    /**
     * Outcome callbacks for the owner of the dialog; the dialog calls dismiss() right after each
     * one.
     */
    public interface PaymentVerificationListener {
        void onPVCancelled();

        void onPVFailed();

        void onPVVerified(String orderId);
    }
}
