/*
 * Hosts the UPI collect payment-verification bottom sheet for a subscription. On create it
 * rebuilds a CFSession from CFPersistence and reads the mode extra. It opens
 * PVSubscriptionBottomSheetDialog only for PAYMENT_VERIFICATION and finishes for a missing or
 * unknown mode. Later intents can start reconciliation in the open sheet or close it with an
 * error. Verified, failed, cancelled and error outcomes each go to CFSubscriptionCallbackUtil,
 * clear the payment-initiated flag and finish the activity.
 */
package com.cashfree.pg.core.api.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.base.util.CFTextUtil;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.exception.CFInvalidArgumentException;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.dialog.PVSubscriptionBottomSheetDialog;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionCallbackUtil;
import com.cashfree.pg.core.api.utils.CFSubscriptionResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.utils.Constants;

import org.json.JSONObject;

public class CFSubsCoreModalActivity extends AppCompatActivity implements PVSubscriptionBottomSheetDialog.PaymentVerificationListener {

  private static final String TAG = "CFSubsCoreModalActivity";
  private final CFLoggerService cfLoggerService = CFLoggerService.getInstance();
  private final CFPersistence cfPersistence = CFPersistence.getInstance();
  private PVSubscriptionBottomSheetDialog pvBottomSheetDialog;
  private CFSession cfSession;
  private Constants.ModalMode mode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Portrait is requested on every API level except 26.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.activity_cf_core_modal);
    initSession();
    // initSession finishes the activity when the order ID is missing or the session cannot be
    // built, and setup stops there.
    if (isFinishing()) {
      return;
    }
    initModeData();
    checkInvalidateMode();
    checkAndOpenMode(mode);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    checkAndUpdateCollectReconFlow(intent);
  }

  @Override
  protected void onResume() {
    // A sheet that exists but is no longer showing ends the activity when it returns to the
    // foreground.
    if (pvBottomSheetDialog != null && !pvBottomSheetDialog.isShowing()) {
      finish();
    }
    super.onResume();
  }

  private void initSession() {
    String orderId = CFPersistence.getInstance().getOrderId();
    if (CFTextUtil.isEmpty(orderId)) {
      onFailure(CFUtil.getFailedResponse("SubscriptionId is not Present."));
      finish();
      return;
    }
    try {
      cfSession = new CFSession.CFSessionBuilder()
              .setEnvironment(CFPersistence.getInstance().getEnvironment())
              .setPaymentSessionID(CFPersistence.getInstance().getPaymentSessionID())
              .setOrderId(orderId)
              .build();
    } catch (CFInvalidArgumentException e) {
      CFLoggerService.getInstance().e(TAG, "CfSession Builder error: " + e.getMessage());
      // A builder error is reported as a verify result for the order, not as a failure.
      onVerifyPayment(orderId);
    }
  }

  private void initModeData() {
    Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
    if (bundle != null) {
      try {
        // valueOf throws on a null or unknown string, which maps to UNKNOWN. Without extras the
        // mode stays null; either way checkInvalidateMode finishes.
        mode = Constants.ModalMode.valueOf(bundle.getString("mode"));
      } catch (Exception e) {
        mode = Constants.ModalMode.UNKNOWN;
        cfLoggerService.d(TAG, e.getMessage());
      }
    }
  }

  private void checkInvalidateMode() {
    if (mode == null || mode == Constants.ModalMode.UNKNOWN) {
      finish();
    }
  }

  private void checkAndOpenMode(Constants.ModalMode mode) {
    if (mode == Constants.ModalMode.PAYMENT_VERIFICATION) {
      openPaymentVerificationModal();
    }
  }

  private void openPaymentVerificationModal() {
    // Any sheet already showing is dismissed before a new one replaces it.
    hidePVModal();
    pvBottomSheetDialog = new PVSubscriptionBottomSheetDialog(
            this,
            new PaymentInitiationData(PaymentMode.UPI_COLLECT),
            cfSession,
            CFPersistence.getInstance().getTheme(),
            this
    );
    pvBottomSheetDialog.show();
  }

  private void hidePVModal() {
    if (pvBottomSheetDialog != null && pvBottomSheetDialog.isShowing()) {
      pvBottomSheetDialog.dismiss();
    }
  }

  private void checkAndUpdateCollectReconFlow(Intent newIntent) {
    Bundle bundle = newIntent != null ? newIntent.getExtras() : null;
    if (bundle != null) {
      try {
        // With an existing sheet, verify_collect starts reconciliation and any api_error_data in
        // the same intent is ignored. Without a sheet it falls through to the error check.
        if (bundle.getBoolean("verify_collect", false)) {
          if (pvBottomSheetDialog != null) {
            pvBottomSheetDialog.startVerifyRecon();
            return;
          }
        }
        String data = bundle.getString("api_error_data");
        if (data != null) {
          // The error is acted on only while a sheet is showing. The sheet is nulled before
          // onFailure so onResume no longer sees it. Invalid JSON is caught and logged after the
          // sheet has already been dismissed.
          if (pvBottomSheetDialog != null && pvBottomSheetDialog.isShowing()) {
            pvBottomSheetDialog.dismiss();
            pvBottomSheetDialog = null;
            onFailure(new JSONObject(data));
          }
        }
      } catch (Exception e) {
        cfLoggerService.d(TAG, e.getMessage());
      }
    }
  }

  @Override
  protected void onDestroy() {
    hidePVModal();
    super.onDestroy();
  }

  @Override
  public void onPVVerified(String orderId) {
    onVerifyPayment(orderId);
  }

  @Override
  public void onPVFailed() {
    // A failed verification is still reported through sendOnVerify with the persisted order ID,
    // not through sendOnFailure.
    onVerifyPayment(CFPersistence.getInstance().getOrderId());
  }

  @Override
  public void onPVCancelled() {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_USER_CANCELLED_TRANSACTION);
    cfPersistence.setPaymentInitiated(false);
    CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(CFUtil.getCancelledResponse()));
    finish();
  }

  private void onVerifyPayment(String orderId) {
    AnalyticsUtil.addEvent(UserEvents.SUBSCRIPTION_UPI_COLLECT_PAYMENT_VERIFY_SENT);
    CFSubscriptionCallbackUtil.sendOnVerify(new CFSubscriptionResponse(orderId));
    cfPersistence.setPaymentInitiated(false);
    finish();
  }

  private void onFailure(JSONObject errorData) {
    CFSubscriptionCallbackUtil.sendOnFailure(CFUtil.getResponseFromError(errorData));
    cfPersistence.setPaymentInitiated(false);
    finish();
  }
}
