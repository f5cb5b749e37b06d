/*
 * Card-number input for subscription payments, built on a material TextInputLayout that adds its
 * own TextInputEditText child. As the user types, it formats the digits, shows a card-network icon
 * at the end, and flags an error when focus leaves an incomplete number. On each settled edit it
 * records the digit count and a Luhn result in one shared JSONObject and passes that object to the
 * ICardInfo callback. Once eight digits are known, it also adds card details fetched through
 * CardDetailRepo. initialize must supply the session and callback before any lookup or callback
 * can happen. doSubscriptionPayment builds a CFSubsCardPayment from the typed number and the
 * caller's payment, and clearData tears everything down.
 */
package com.cashfree.pg.core.api.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFCorePaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFSubscriptionSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.subscription.card.CFSubsCard;
import com.cashfree.pg.core.api.subscription.card.CFSubsCardPayment;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFError;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.ICardDetailNetworkResponseListener;
import com.cashfree.pg.core.hidden.repo.CardDetailRepo;
import com.cashfree.pg.core.hidden.utils.CardDetailMode;
import com.cashfree.pg.core.hidden.utils.CardType;
import com.cashfree.pg.core.hidden.utils.CardUtil;
import com.cashfree.pg.network.NetworkConnectivityUtil;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CFSubsCardNumberView extends TextInputLayout {

  private static final String TAG = "CFSubsCardNumberView";
  private static final String CARD_LEN = "cardLength";
  private static final String LUHN_CHECK_INFO = "luhnCheckInfo";
  private static final String CARD_BIN_INFO = "cardBinInfo";

  private TextInputEditText editText;
  private TextInputEditText dummyEditText;
  /**
   * The eight-digit prefix last sent for lookup; it is compared with the current prefix to decide
   * whether a new request is needed, and is empty until eight digits have been typed.
   */
  private String firstEightDigits = "";
  private Context mContext;
  private CFSubscriptionSession cfSubscriptionSession;
  private CardDetailRepo binRepo;
  private int inputTextSize = 16;
  private String cardErrorMessage = "Enter a valid card number.";
  /**
   * Parsed response of the last successful lookup; null while a request is pending, after a
   * failure and after a reset.
   */
  private JSONObject binInfo = null;
  /**
   * Digit count below which losing focus shows an error, unless the Amex or Diners length rule in
   * isAmexOrDinerCardAndValid passes.
   */
  private static final int MAX_LENGTH = 16;
  /**
   * One object is reused and updated in place, so every callback receives the same instance with
   * its current keys.
   */
  private final JSONObject cardInfoResponse = new JSONObject();
  private ICardInfo cardInfoCB;

  public CFSubsCardNumberView(Context context) {
    super(context);
    init(context, null);
  }

  public CFSubsCardNumberView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CFSubsCardNumberView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    mContext = context;
    // The connectivity lambda reads mContext when the repo calls it, not when the repo is built.
    binRepo = new CardDetailRepo(Executors.newSingleThreadExecutor(), () -> NetworkConnectivityUtil.isNetworkConnected(mContext));
    // Attributes are read first because initDefaults applies inputTextSize, and the listeners need
    // the child created by addEditText.
    loadAttributes(attrs);
    addEditText(context, attrs);
    initDefaults();
    addListeners();
  }

  private void loadAttributes(AttributeSet attrs) {
    TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.CFCardNumberView, 0, 0);
    try {
      String errorText = a.getString(R.styleable.CFCardNumberView_cf_card_error_text);
      cardErrorMessage = errorText == null ? cardErrorMessage : errorText;
      // Read as a pixel size, so the default of 16 is also treated as pixels, matching the
      // COMPLEX_UNIT_PX used in initDefaults.
      inputTextSize = a.getDimensionPixelSize(R.styleable.CFCardNumberView_cf_card_text_size, inputTextSize);
    } finally {
      a.recycle();
    }
  }

  private void addEditText(Context context, AttributeSet attrs) {
    if (editText == null) {
      editText = new TextInputEditText(context, attrs);
      LayoutParams editTextParams = new LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.WRAP_CONTENT
      );
      editText.setLayoutParams(editTextParams);
      addView(editText, editTextParams);
    }
  }

  private void initDefaults() {
    if (editText != null) {
      editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      editText.setInputType(InputType.TYPE_CLASS_NUMBER);
      editText.setHint(null);
      editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
      // Caps the field at 19 characters as entered, before any sanitising.
      editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
      setEndIconMode(END_ICON_CUSTOM);
      // Clearing the tint list lets the network logos show in their own colours.
      setEndIconTintList(null);
      setEndIconTintMode(PorterDuff.Mode.MULTIPLY);
    }
  }

  private void addListeners() {
    if (editText != null) {
      editText.addTextChangedListener(new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // Any edit hides a previous error; the error returns only on the next focus loss.
          setErrorEnabled(false);
        }

        public void afterTextChanged(Editable s) {
          if (s == null || s.toString().length() <= 0) {
            // For an empty field only the icon is cleared; cardInfoResponse and the callback are
            // not touched.
            setEndIconDrawable(0);
          } else {
            CardUtil.CardFormatResult cardFormatResult = CardUtil.getCardNumberFormatted(s.toString(), editText.getSelectionStart());
            checkAndUpdateCardUI(s.toString(), cardFormatResult);
            // When the formatter changes the text, setText in checkAndUpdateCardUI fires
            // afterTextChanged again with the formatted text. The callback data is built only on
            // that settled pass, so it is not updated twice per keystroke.
            if (!cardFormatResult.isUpdated()) {
              checkAndUpdateCallbackInfo();
            }
          }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
      });

      editText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
        if (!hasFocus) {
          validateOnFocusChange();
        }
      });
    }
  }

  private void setCardNumberError(String message) {
    setError(message == null ? cardErrorMessage : message);
    setErrorEnabled(true);
  }

  private void validateOnFocusChange() {
    // The error shows when fewer than 16 digits remain after sanitising, unless the card is Amex
    // with at least 15 digits or Diners with at least 14. A 15-digit Amex passes, while a 15-digit
    // Visa gets the error.
    if ((editText.getText() == null || CardUtil.getCardNumberSanitised(editText.getText().toString()).length() < MAX_LENGTH)
            && !isAmexOrDinerCardAndValid()) {
      setCardNumberError(cardErrorMessage);
    }
  }

  private boolean isAmexOrDinerCardAndValid() {
    boolean isValidAmexCard = false;
    boolean isValidDinersCard = false;
    if (isCardInputInitialized()) {
      isValidAmexCard = ((CardUtil.getCardType(editText.getText().toString()) == CardType.AMEX)
              && (CardUtil.getCardNumberSanitised(editText.getText().toString()).length() >= 15));
      isValidDinersCard = ((CardUtil.getCardType(editText.getText().toString()) == CardType.DINERSCLUB)
              && (CardUtil.getCardNumberSanitised(editText.getText().toString()).length() >= 14));
    }
    return isValidAmexCard || isValidDinersCard;
  }

  private void checkAndUpdateCardUI(String formattedCardDetails, CardUtil.CardFormatResult cardFormatResult) {
    setCardNetworkImage(formattedCardDetails);
    if (cardFormatResult.isUpdated()) {
      editText.setText(cardFormatResult.getFormattedNumber());
      editText.setSelection(cardFormatResult.getCursorPosition());
    }
  }

  private void setCardNetworkImage(String cardNumber) {
    // Under four characters the icon is cleared; a null number goes on to detectCard.
    if (cardNumber != null && cardNumber.length() < 4) {
      setEndIconDrawable(0);
      return;
    }
    CardType type = CardUtil.detectCard(cardNumber);
    switch (type) {
      case VISA:
        setEndIconDrawable(R.drawable.ic_visa);
        break;
      case MASTERCARD:
        setEndIconDrawable(R.drawable.ic_mastercard);
        break;
      case RUPAY:
        setEndIconDrawable(R.drawable.ic_rupay);
        break;
      case DISCOVER:
        // Discover shows its icon only from seven characters on; below that no drawable is set, so
        // the previous icon stays.
        if (cardNumber != null && cardNumber.length() >= 7) {
          setEndIconDrawable(R.drawable.cf_card_vendor_discover);
        }
        break;
      case AMEX:
        setEndIconDrawable(R.drawable.ic_amex);
        break;
      case DINERSCLUB:
        setEndIconDrawable(R.drawable.ic_diners);
        break;
      case JCB:
        setEndIconDrawable(R.drawable.ic_jcb);
        break;
      default:
        setEndIconDrawable(0);
        break;
    }
  }

  private void checkAndUpdateCallbackInfo() {
    if (isCardInputInitialized()) {
      String sanitizedCardNumber = CardUtil.getCardNumberSanitised(editText.getText().toString());
      int cardNumberLength = sanitizedCardNumber.length();
      // At exactly eight digits a lookup starts. More digits with the same prefix copy the stored
      // binInfo, while a changed prefix sends the full number for a new lookup. Fewer than eight
      // digits drop the prefix and the bin data.
      if (cardNumberLength == 8) {
        firstEightDigits = sanitizedCardNumber;
        fetchCardInfo(sanitizedCardNumber);
      } else if (cardNumberLength > 8) {
        if (firstEightDigits.equalsIgnoreCase(sanitizedCardNumber.substring(0, 8))) {
          updateBinInfo();
        } else {
          firstEightDigits = sanitizedCardNumber.substring(0, 8);
          fetchCardInfo(sanitizedCardNumber);
        }
      } else {
        resetCardCallbackData();
      }
      // Length and Luhn results are refreshed and the callback fires right away; a lookup result
      // arrives later and fires the callback a second time.
      addCardLenInfo(cardNumberLength);
      fetchAndUpdateLuhnCheckInfo(sanitizedCardNumber);
      triggerCardInfoCallback();
    }
  }

  private void triggerCardInfoCallback() {
    if (cardInfoCB != null) {
      cardInfoCB.onInfo(cardInfoResponse);
    }
  }

  private void addCardLenInfo(int cardLen) {
    try {
      cardInfoResponse.put(CARD_LEN, cardLen);
    } catch (Exception e) {
      CFLoggerService.getInstance().e(TAG, e.getMessage());
    }
  }

  private void fetchAndUpdateLuhnCheckInfo(String sanitizedCardNumber) {
    try {
      // Starts at SUCCESS and is overwritten with FAIL only when the check fails, so an empty
      // number records FAIL.
      cardInfoResponse.put(LUHN_CHECK_INFO, "SUCCESS");
      if (!luhnCheckStatus(sanitizedCardNumber)) {
        cardInfoResponse.put(LUHN_CHECK_INFO, "FAIL");
      }
    } catch (Exception e) {
      CFLoggerService.getInstance().e(TAG, e.getMessage());
    }
  }

  private void fetchCardInfo(String sanitizedCardNumber) {
    // Clearing binInfo stops digits typed during the request from copying an earlier result
    // through updateBinInfo. The CARD_BIN_INFO entry already in cardInfoResponse is left as it is
    // until success or failure.
    binInfo = null;
    fetchAndUpdateBinInfo(sanitizedCardNumber);
  }

  private void fetchAndUpdateBinInfo(String sanitizedCardNumber) {
    try {
      // Without a session from initialize, no lookup is made and no error is raised.
      if (binRepo != null && cfSubscriptionSession != null) {
        binRepo.getCardDetails(sanitizedCardNumber, CardDetailMode.BIN, cfSubscriptionSession, new ICardDetailNetworkResponseListener() {
              @Override
              public void onSuccess(String response) {
                try {
                  binInfo = new JSONObject(response);
                  updateBinInfo();
                  triggerCardInfoCallback();
                } catch (Exception e) {
                  CFLoggerService.getInstance().e(TAG, e.getMessage());
                }
              }

              @Override
              public void onFailure(CFErrorResponse cfErrorResponse) {
                // On failure the bin entry is removed and the callback still fires, so listeners
                // see the entry disappear.
                resetBinData();
                triggerCardInfoCallback();
              }
            }
        );
      }
    } catch (Exception e) {
      CFLoggerService.getInstance().e(TAG, e.getMessage());
    }
  }

  private void updateBinInfo() {
    if (binInfo != null) {
      try {
        cardInfoResponse.put(CARD_BIN_INFO, binInfo);
      } catch (Exception e) {
        CFLoggerService.getInstance().e(TAG, e.getMessage());
      }
    }
  }

  /**
   * The digits array is used only for its length; an empty number returns false. Walking from the
   * rightmost digit, every second digit is doubled, and a result above 9 becomes n % 10 + 1 (7 →
   * 14 → 5). For 79927398713 the sum is 70, so it passes.
   */
  private boolean luhnCheckStatus(String sanitizedCardNumber) {
    int[] digits = sanitizedCardNumber.isEmpty() ? null : new int[sanitizedCardNumber.length()];
    if (digits == null) {
      return false;
    } else {
      int sum = 0;
      boolean alternate = false;

      for (int i = digits.length - 1; i >= 0; --i) {
        int n = Character.digit(sanitizedCardNumber.charAt(i), 10);
        if (alternate) {
          n *= 2;
          if (n > 9) {
            n = n % 10 + 1;
          }
        }

        sum += n;
        alternate = !alternate;
      }

      return sum % 10 == 0;
    }
  }

  private void resetCardCallbackData() {
    firstEightDigits = "";
    resetBinData();
  }

  private void resetBinData() {
    binInfo = null;
    cardInfoResponse.remove(CARD_BIN_INFO);
  }

  private boolean isCardInputInitialized() {
    return editText != null && editText.getText() != null;
  }

  /**
   * The callback is checked and stored first, so a valid callback with a null session is kept even
   * though an exception is thrown.
   */
  public void initialize(CFSubscriptionSession cfSession, ICardInfo fetchCardInfoCallback) throws CFException {
    if (fetchCardInfoCallback != null) {
      cardInfoCB = fetchCardInfoCallback;
    } else {
      throw new CFException("Callback can't be null");
    }
    if (cfSession != null) {
      cfSubscriptionSession = cfSession;
    } else {
      throw new CFException("CFSubscriptionSession can't be null");
    }
  }

  /**
   * The field must still hold its child (not cleared) and the payment must be a CFSubsCardPayment.
   * The analytics event is added only after the gateway call returns without throwing.
   */
  public void doSubscriptionPayment(@NonNull final Context context, @NonNull CFPayment cfPayment) throws CFException {
    if (context == null) {
      throw new CFException("Context can't be null");
    }
    if (!isCardInputInitialized()) {
      throw new CFException("View is not initialized");
    }
    if (!(cfPayment instanceof CFSubsCardPayment)) {
      CFLoggerService.getInstance().e(TAG, "payment object is not type of CFSubsCardPayment");
      throw CFError.INVALID_PAYMENT_OBJECT.getException();
    }
    CFPayment cfSubsPayment = mapPaymentObjectToCFSubsCardPayment(cfPayment);
    CFCorePaymentGatewayService.getInstance().doSubscriptionPayment(context, cfSubsPayment);
    AnalyticsUtil.addEvent(UserEvents.ELEMENT_CARD_PAYMENT_STARTED);
  }

  /**
   * The session is rebuilt from the payment's CFSession, not from the one given to initialize;
   * theme and SDK flow are copied across.
   */
  private CFPayment mapPaymentObjectToCFSubsCardPayment(CFPayment cfPayment) throws CFException {
    CFSubscriptionSession cfSubscriptionSession = mapCFSessionToCFSubsSession(cfPayment);
    CFSubsCard cfSubsCard = createCFSubsCard(cfPayment);
    CFSubsCardPayment cfSubsCardPayment = new CFSubsCardPayment.CFSubsCardPaymentBuilder()
            .setSubsCard(cfSubsCard)
            .setSubscriptionSession(cfSubscriptionSession)
            .build();
    cfSubsCardPayment.setTheme(cfPayment.getTheme());
    cfSubsCardPayment.setCfSDKFlow(cfPayment.getCfSDKFlow());
    return cfSubsCardPayment;
  }

  private CFSubsCard createCFSubsCard(CFPayment cfPayment) throws CFException {
    String cardNumber = CardUtil.getCardNumberSanitised(editText.getText().toString());
    if (cardNumber == null || cardNumber.isEmpty()) {
      throw new CFException("Card number can't be null or empty");
    }
    // The cast relies on the type check in doSubscriptionPayment. Only the holder name, expiry,
    // CVV and channel come from the caller's card; the number always comes from this field.
    CFSubsCard initialCfCard = ((CFSubsCardPayment) cfPayment).getCfCard();
    return new CFSubsCard.CFSubsCardBuilder()
            .setCardNumber(cardNumber)
            .setCardHolderName(initialCfCard.getCardHolderName())
            .setCardExpiryMonth(initialCfCard.getCardExpiryMonth())
            .setCardExpiryYear(initialCfCard.getCardExpiryYear())
            .setCVV(initialCfCard.getCardCvv())
            .setChannel(initialCfCard.getChannel())
            .build();
  }

  private CFSubscriptionSession mapCFSessionToCFSubsSession(CFPayment cfPayment) throws CFException {
    CFSession cfSession = cfPayment.getCfSession();
    CFSubscriptionSession.Environment environmentToUse = CFSubscriptionSession.Environment.PRODUCTION;
    // Any environment other than SANDBOX maps to PRODUCTION.
    if (CFSession.Environment.SANDBOX == cfSession.getCFEnvironment()) {
      environmentToUse = CFSubscriptionSession.Environment.SANDBOX;
    }
    return new CFSubscriptionSession.CFSubscriptionSessionBuilder()
            .setSubscriptionSessionID(cfSession.getPaymentSessionID())
            .setSubscriptionId(cfSession.getOrderId())
            .setEnvironment(environmentToUse)
            .build();
  }

  /**
   * After this the child field, repo, session and callback are all null, and nothing here
   * recreates them. Later calls to doSubscriptionPayment therefore throw, and no lookups run.
   */
  public void clearData() {
    if (isCardInputInitialized()) {
      // Clearing fires afterTextChanged with empty text while the listener is still attached,
      // which only clears the icon.
      editText.getText().clear();
    }
    resetCardCallbackData();
    if (binRepo != null) {
      binRepo.cancel();
      binRepo = null;
    }
    mContext = null;
    cfSubscriptionSession = null;
    editText = null;
    dummyEditText = null;
    cardInfoCB = null;
  }

  @NonNull
  @Override
  public EditText getEditText() {
    // Callers of getEditText get a separate, lazily created TextInputEditText that is never added
    // to this layout, never the field holding the card number.
    if (dummyEditText == null) {
      dummyEditText = new TextInputEditText(mContext);
    }
    return dummyEditText;
  }
}
