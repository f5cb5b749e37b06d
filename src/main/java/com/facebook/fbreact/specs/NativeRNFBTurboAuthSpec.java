/*
 * Declares the Android side of a React Native TurboModule for authentication. A subclass supplies
 * the constants map and implements every abstract @ReactMethod, and each of those methods takes an
 * app name as its first argument. React Native reads the constants through getConstants and calls
 * the methods from JavaScript. Methods with a Promise parameter answer by settling that promise,
 * the two blocking synchronous methods return their value directly, and the rest return nothing to
 * the caller. In debug or internal builds, getConstants checks the subclass's constant keys
 * against a fixed list before handing the map over.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeRNFBTurboAuthSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Name the module is registered under; getName returns it unchanged, so JavaScript must use this
   * exact string to find the module.
   */
  public static final String NAME = "NativeRNFBTurboAuth";

  public NativeRNFBTurboAuthSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Final, so a subclass cannot skip the key check and must provide its values through
   * getTypedExportedConstants instead. Outside debug and internal builds, the map is returned
   * without any check.
   */
  @Override
  @Nullable
  public final Map<String, Object> getConstants() {
    // In debug and internal builds this map must be non-null, because its keySet is read below.
    final Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      final String constantsNotImplementedError = "Native Module Flow doesn't declare constants: ";
      final String methodNotImplementedError = "Native Module doesn't fill in constants: ";
      final Set<String> implementedAndroidMethods =
          new HashSet<>(Arrays.asList("APP_LANGUAGE", "APP_USER"));
      // Always empty, so removing it from the extra keys changes nothing.
      final Set<String> expectMethodProps = new HashSet<>();
      // A copy rather than the keySet view, so the removals below do not delete entries from the
      // subclass's map.
      final Set<String> extraMethodProps = new HashSet<>(constants.keySet());
      extraMethodProps.removeAll(implementedAndroidMethods);
      extraMethodProps.removeAll(expectMethodProps);
      // Any key outside the required pair fails here: for keys {APP_LANGUAGE, APP_USER, X} the
      // extras are {X}, and the message ends with [X].
      if (!extraMethodProps.isEmpty()) {
        throw new IllegalStateException(constantsNotImplementedError + extraMethodProps);
      }
      // Leaves the required keys that the map lacks: for keys {APP_LANGUAGE} the remainder is
      // {APP_USER}, so the second exception names [APP_USER]. Extra keys are checked first, so a
      // map that both adds and omits keys reports only the added ones.
      implementedAndroidMethods.removeAll(constants.keySet());
      if (!implementedAndroidMethods.isEmpty()) {
        throw new IllegalStateException(methodNotImplementedError + implementedAndroidMethods);
      }
    }
    return constants;
  }

  /**
   * Supplies the constants map; in debug and internal builds its keys must be exactly APP_LANGUAGE
   * and APP_USER, or getConstants throws IllegalStateException.
   */
  protected abstract Map<String, Object> getTypedExportedConstants();

  /**
   * Listener registration takes no Promise, so JavaScript gets no result or error back; adding and
   * removing each kind of listener are separate methods keyed by app name.
   */
  @ReactMethod
  public abstract void addAuthStateListener(String appName);

  @ReactMethod
  public abstract void addIdTokenListener(String appName);

  @ReactMethod
  public abstract void applyActionCode(String appName, String code, Promise promise);

  @ReactMethod
  public abstract void checkActionCode(String appName, String code, Promise promise);

  @ReactMethod
  public abstract void configureAuthDomain(String appName);

  @ReactMethod
  public abstract void confirmPasswordReset(
      String appName, String code, String newPassword, Promise promise);

  @ReactMethod
  public abstract void confirmationResultConfirm(
      String appName, String verificationCode, Promise promise);

  @ReactMethod
  public abstract void createUserWithEmailAndPassword(
      String appName, String email, String password, Promise promise);

  @ReactMethod
  public abstract void deleteUser(String appName, Promise promise);

  @ReactMethod
  public abstract void fetchSignInMethodsForEmail(String appName, String email, Promise promise);

  @ReactMethod
  public abstract void finalizeMultiFactorEnrollment(
      String appName,
      String verificationId,
      String verificationCode,
      @Nullable String displayName,
      Promise promise);

  @ReactMethod
  public abstract void finalizeTotpEnrollment(
      String appName,
      String enrollmentId,
      String verificationCode,
      @Nullable String displayName,
      Promise promise);

  @ReactMethod
  public abstract void forceRecaptchaFlowForTesting(String appName, boolean forceRecaptchaFlow, Promise promise);

  /**
   * Blocking synchronous method: the JavaScript caller waits and receives the String as a return
   * value instead of through a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String generateQrCodeUrl(
      String appName, String secretKey, String accountName, String issuer);

  @ReactMethod
  public abstract void generateTotpSecret(String appName, String sessionInfo, Promise promise);

  @ReactMethod
  public abstract void getCustomAuthDomain(String appName, Promise promise);

  @ReactMethod
  public abstract void getIdToken(String appName, boolean forceRefresh, Promise promise);

  @ReactMethod
  public abstract void getIdTokenResult(String appName, boolean forceRefresh, Promise promise);

  @ReactMethod
  public abstract void getSession(String appName, Promise promise);

  /**
   * Also synchronous, so the boolean reaches JavaScript as a direct return value and the caller is
   * blocked until it is computed.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isSignInWithEmailLink(String appName, String emailLink);

  @ReactMethod
  public abstract void linkWithCredential(
      String appName,
      String authProvider,
      String authToken,
      String authSecret,
      Promise promise);

  /**
   * provider arrives as a ReadableMap; reauthenticateWithProvider and signInWithProvider take a
   * map of the same parameter type.
   */
  @ReactMethod
  public abstract void linkWithProvider(String appName, ReadableMap provider, Promise promise);

  @ReactMethod
  public abstract void openInOtpApp(String appName, String otpUrl, String redirectUrl);

  @ReactMethod
  public abstract void reauthenticateWithCredential(
      String appName,
      String authProvider,
      String authToken,
      String authSecret,
      Promise promise);

  @ReactMethod
  public abstract void reauthenticateWithProvider(
      String appName, ReadableMap provider, Promise promise);

  @ReactMethod
  public abstract void reload(String appName, Promise promise);

  @ReactMethod
  public abstract void removeAuthStateListener(String appName);

  @ReactMethod
  public abstract void removeIdTokenListener(String appName);

  @ReactMethod
  public abstract void resolveMultiFactorSignIn(
      String appName,
      String resolverId,
      String verificationId,
      String verificationCode,
      Promise promise);

  @ReactMethod
  public abstract void resolveTotpSignIn(
      String appName,
      String resolverId,
      String oneTimePassword,
      String sessionInfo,
      Promise promise);

  @ReactMethod
  public abstract void revokeToken(String appName, String authorizationCode, Promise promise);

  @ReactMethod
  public abstract void sendEmailVerification(
      String appName, @Nullable ReadableMap actionCodeSettings, Promise promise);

  @ReactMethod
  public abstract void sendPasswordResetEmail(
      String appName, String email, @Nullable ReadableMap actionCodeSettings, Promise promise);

  @ReactMethod
  public abstract void sendSignInLinkToEmail(
      String appName, String email, ReadableMap actionCodeSettings, Promise promise);

  @ReactMethod
  public abstract void setAppVerificationDisabledForTesting(
      String appName, boolean useTestPhoneNumber, Promise promise);

  @ReactMethod
  public abstract void setAutoRetrievedSmsCodeForPhoneNumber(
      String appName, String phoneNumber, String smsCode, Promise promise);

  @ReactMethod
  public abstract void setLanguageCode(String appName, @Nullable String languageCode);

  @ReactMethod
  public abstract void setTenantId(String appName, @Nullable String tenantId, Promise promise);

  @ReactMethod
  public abstract void signInAnonymously(String appName, Promise promise);

  /**
   * The only credential method with an optional additionalArgs map; linkWithCredential and
   * reauthenticateWithCredential take just the provider, token and secret.
   */
  @ReactMethod
  public abstract void signInWithCredential(
      String appName,
      String authProvider,
      String authToken,
      String authSecret,
      @Nullable ReadableMap additionalArgs,
      Promise promise);

  @ReactMethod
  public abstract void signInWithCustomToken(String appName, String token, Promise promise);

  @ReactMethod
  public abstract void signInWithEmailAndPassword(
      String appName, String email, String password, Promise promise);

  @ReactMethod
  public abstract void signInWithEmailLink(
      String appName, String email, String emailLink, Promise promise);

  @ReactMethod
  public abstract void signInWithPhoneNumber(
      String appName, String phoneNumber, boolean forceResend, Promise promise);

  @ReactMethod
  public abstract void signInWithProvider(String appName, ReadableMap provider, Promise promise);

  @ReactMethod
  public abstract void signOut(String appName, Promise promise);

  @ReactMethod
  public abstract void unenrollMultiFactor(String appName, String factorUid, Promise promise);

  @ReactMethod
  public abstract void unlink(String appName, String providerId, Promise promise);

  @ReactMethod
  public abstract void updateEmail(String appName, String email, Promise promise);

  @ReactMethod
  public abstract void updatePassword(String appName, String password, Promise promise);

  @ReactMethod
  public abstract void updatePhoneNumber(
      String appName, String verificationId, String verificationCode, String phoneNumber, Promise promise);

  @ReactMethod
  public abstract void updateProfile(String appName, ReadableMap profileMap, Promise promise);

  @ReactMethod
  public abstract void useDeviceLanguage(String appName);

  /**
   * port is a double because numbers from JavaScript arrive as doubles; no Promise is passed, so
   * no outcome is returned to the caller.
   */
  @ReactMethod
  public abstract void useEmulator(String appName, String host, double port);

  @ReactMethod
  public abstract void useUserAccessGroup(
      String appName, String userAccessGroup, Promise promise);

  @ReactMethod
  public abstract void verifyBeforeUpdateEmail(
      String appName, String newEmail, @Nullable ReadableMap actionCodeSettings, Promise promise);

  @ReactMethod
  public abstract void verifyPasswordResetCode(String appName, String code, Promise promise);

  /**
   * No Promise is passed, so nothing is returned to the caller; handle is a double, as every
   * number from JavaScript is.
   */
  @ReactMethod
  public abstract void verifyPhoneNumber(
      String appName, String phoneNumber, String autoVerifyTime, double handle, boolean forceResend);

  @ReactMethod
  public abstract void verifyPhoneNumberForMultiFactor(
      String appName, String phoneNumber, String multiFactorSessionId, Promise promise);

  @ReactMethod
  public abstract void verifyPhoneNumberWithMultiFactorInfo(
      String appName, String multiFactorHint, String multiFactorSessionId, Promise promise);
}
