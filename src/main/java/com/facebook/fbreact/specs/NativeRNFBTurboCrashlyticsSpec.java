/*
 * Declares the Android side of a React Native TurboModule for crash reporting, where a subclass
 * supplies three constants and implements each abstract @ReactMethod that JavaScript calls.
 * Several calls come in pairs, one without a Promise and one that settles a Promise, such as log
 * and logPromise or recordError and recordErrorPromise. getConstants checks the constant keys only
 * in debug or internal builds and otherwise returns the subclass map as it is.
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

public abstract class NativeRNFBTurboCrashlyticsSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NativeRNFBTurboCrashlytics";

  public NativeRNFBTurboCrashlyticsSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @Override
  @Nullable
  public final Map<String, Object> getConstants() {
    final Map<String, Object> constants = getTypedExportedConstants();
    if (ReactBuildConfig.DEBUG || ReactBuildConfig.IS_INTERNAL_BUILD) {
      final String constantsNotImplementedError = "Native Module Flow doesn't declare constants: ";
      final String methodNotImplementedError = "Native Module doesn't fill in constants: ";
      // The required constant keys, which are also the only ones allowed, are
      // isCrashlyticsCollectionEnabled, isCrashlyticsJavascriptExceptionHandlerChainingEnabled and
      // isErrorGenerationOnJSCrashEnabled. A map with a fourth key throws the first exception, and
      // a map with only two of them throws the second.
      final Set<String> implementedAndroidMethods =
          new HashSet<>(Arrays.asList("isCrashlyticsCollectionEnabled", "isCrashlyticsJavascriptExceptionHandlerChainingEnabled", "isErrorGenerationOnJSCrashEnabled"));
      final Set<String> expectMethodProps = new HashSet<>();
      final Set<String> extraMethodProps = new HashSet<>(constants.keySet());
      extraMethodProps.removeAll(implementedAndroidMethods);
      extraMethodProps.removeAll(expectMethodProps);
      if (!extraMethodProps.isEmpty()) {
        throw new IllegalStateException(constantsNotImplementedError + extraMethodProps);
      }
      // Extra keys are reported before missing ones, so a map that has both kinds reports only the
      // extras.
      implementedAndroidMethods.removeAll(constants.keySet());
      if (!implementedAndroidMethods.isEmpty()) {
        throw new IllegalStateException(methodNotImplementedError + implementedAndroidMethods);
      }
    }
    return constants;
  }

  protected abstract Map<String, Object> getTypedExportedConstants();

  @ReactMethod
  public abstract void checkForUnsentReports(Promise promise);

  /**
   * Takes no arguments and no Promise, so JavaScript gets nothing back from this call.
   */
  @ReactMethod
  public abstract void crash();

  /**
   * jsErrorWriteableMap arrives as a ReadableMap; recordError and recordErrorPromise take a map of
   * the same parameter type.
   */
  @ReactMethod
  public abstract void crashWithStackPromise(ReadableMap jsErrorWriteableMap, Promise promise);

  @ReactMethod
  public abstract void deleteUnsentReports(Promise promise);

  @ReactMethod
  public abstract void didCrashOnPreviousExecution(Promise promise);

  @ReactMethod
  public abstract void log(String message);

  @ReactMethod
  public abstract void logPromise(String message, Promise promise);

  @ReactMethod
  public abstract void recordError(ReadableMap jsErrorWriteableMap);

  @ReactMethod
  public abstract void recordErrorPromise(ReadableMap jsErrorWriteableMap, Promise promise);

  @ReactMethod
  public abstract void sendUnsentReports();

  @ReactMethod
  public abstract void setAttribute(String name, String value, Promise promise);

  @ReactMethod
  public abstract void setAttributes(ReadableMap attributes, Promise promise);

  @ReactMethod
  public abstract void setCrashlyticsCollectionEnabled(boolean isCrashlyticsCollectionEnabled, Promise promise);

  @ReactMethod
  public abstract void setUserId(String appId, Promise promise);
}
