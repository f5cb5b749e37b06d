/*
 * Launches a UPI app for a subscription payment and then reports the outcome through the
 * subscription callbacks. onCreate reads the app intent from the "upi_intent" extra and launches
 * it only when the shared CFPersistence flag says no payment is in progress. Whatever the UPI app
 * returns, the launcher callback verifies the payment by polling. The poll uses the persisted
 * environment, session ID and order ID. Every path that ends the verification clears the flag and
 * finishes the activity, so a later payment can launch again.
 */
package com.cashfree.pg.core.api.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.TxnState;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.dao.SubsPaymentVerificationDAO;
import com.cashfree.pg.network.NetworkConnectivityUtil;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CFSubsCoreUpiPaymentActivity extends AppCompatActivity {

    private static final String TAG = "CFSubsCoreUpiPaymentActivity";

    private final CFPersistence cfPersistence = CFPersistence.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked on every API level except 26 (O), where the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_cf_core_upi_payment);

        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_ACTIVITY_STARTED);

        Intent callingIntent = getIntent();

        // Missing extras or a missing "upi_intent" extra return without launching anything and
        // without finishing.
        if (callingIntent == null || callingIntent.getExtras() == null) {
            return;
        }

        if (!callingIntent.hasExtra("upi_intent")) {
            return;
        }

        // The flag stops a recreated activity from launching the UPI app a second time while the
        // first attempt is still pending.
        if (cfPersistence != null && !cfPersistence.isPaymentInitiated()) {

            Intent upiIntent = callingIntent.getParcelableExtra("upi_intent");

            AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_LAUNCHING_UPI_APPLICATION);

            try {
                upiIntentLauncher.launch(upiIntent);
                // The flag is set only after launch returns normally, so a launch that throws
                // leaves it false.
                cfPersistence.setPaymentInitiated(true);
            } catch (Exception e) {
                // A launch failure (no app handles the intent) is recorded and reported as a failure.
                AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_LAUNCHING_ACTIVITY_NOT_FOUND);
                onFailure(CFUtil.getFailedResponse("The UPI app could not be opened."));
            }
        }
    }

    /**
     * This is a field initializer, so registration runs during construction, before the activity
     * is started, as the result API requires. The result code and data are ignored: success,
     * cancel or back all lead to verification.
     */
    private final ActivityResultLauncher<Intent> upiIntentLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), result -> {
            verifySubscriptionTransaction();
        }
    );

    private void verifySubscriptionTransaction() {
        // The subscription ID is read from the persisted order ID and is passed back unchanged in
        // the verify response.
        String subscriptionId = CFPersistence.getInstance().getOrderId();
        try {
            CFSession session = new CFSession.CFSessionBuilder()
                    .setEnvironment(CFPersistence.getInstance().getEnvironment())
                    .setPaymentSessionID(CFPersistence.getInstance().getPaymentSessionID())
                    .setOrderId(subscriptionId)
                    .build();
            // Polling runs on its own single-thread executor and checks connectivity through the
            // application context each time it asks.
            SubsPaymentVerificationDAO verificationDAO = new SubsPaymentVerificationDAO(
                    Executors.newSingleThreadExecutor(), () -> NetworkConnectivityUtil.isNetworkConnected(
                            getApplicationContext()
                    )
            );
            verificationDAO.getSubsReconData(session, new SubsPaymentVerificationDAO.PollingListener() {
                @Override
                public void onComplete() {
                    // Only the complete case records TxnState.SUCCESS; pending still sends a
                    // verify callback but leaves the status untouched.
                    CFPersistence.getInstance().setStatus(TxnState.SUCCESS);
                    onVerify(subscriptionId);
                }

                @Override
                public void onPending() {
                    onVerify(subscriptionId);
                }

                @Override
                public void onFail() {
                    onFailure(CFUtil.getFailedResponse("Subscription Payment failed"));
                }
            });
        } catch (Exception e) {
            // If building the session or starting the poll throws, the error is logged and a
            // verify callback is still sent, so the caller always hears back.
            CFLoggerService.getInstance().e(TAG, e.getMessage());
            onVerify(subscriptionId);
        }
    }

    private void onVerify(String subscriptionId) {
        AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_VERIFY_PAYMENT_SENT);
        CFSubscriptionCallbackUtil.sendOnVerify(new CFSubscriptionResponse(subscriptionId));
        cfPersistence.setPaymentInitiated(false);
        finish();
    }

    /**
     * Converts the failure JSON into a CFErrorResponse, logs it as an analytics map, and sends it
     * to the failure callback.
     */
    private void onFailure(JSONObject errorData) {
        CFErrorResponse errorResponse = CFUtil.getResponseFromError(errorData);

        AnalyticsUtil.addEvent(
            UserEvents.SUBSCRIPTION_UPI_INTENT_PAYMENT_FAILURE,
            CFUtil.getMapFromCFErrorResponse(errorResponse)
        );
        CFSubscriptionCallbackUtil.sendOnFailure(errorResponse);
        cfPersistence.setPaymentInitiated(false);
        finish();
    }
}
