/*
 * Builds a module instance of each spec through Mockito, using the real constructor with a
 * ReactApplicationContext over a mocked Context and calling real methods.
 * getTypedExportedConstants is then stubbed to check getConstants. It returns the map when its
 * keys match the spec's declared constants, and throws IllegalStateException naming the key when
 * one is undeclared or missing.
 */
package com.facebook.fbreact.specs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import org.junit.Test;

/** Modules built on each spec, as the library that uses a spec builds one; a debug build. */
public class TurboModuleSpecTest {

  /**
   * The mock runs the real constructor and every real method, so only the methods stubbed with
   * doReturn differ from a module built on the spec.
   */
  private static <T extends ReactContextBaseJavaModule> T module(Class<T> spec) {
    return mock(spec, withSettings()
        .useConstructor(new ReactApplicationContext(mock(Context.class)))
        .defaultAnswer(CALLS_REAL_METHODS));
  }

  /**
   * Each name maps to its own lower-case form; getConstants checks only the keys.
   */
  private static Map<String, Object> constants(String... names) {
    Map<String, Object> constants = new HashMap<>();
    for (String name : names) {
      constants.put(name, name.toLowerCase());
    }
    return constants;
  }

  @Test
  public void authSpecChecksItsConstants() {
    NativeRNFBTurboAuthSpec auth = module(NativeRNFBTurboAuthSpec.class);
    assertEquals("NativeRNFBTurboAuth", auth.getName());

    // doReturn keeps the real getTypedExportedConstants from running while it is being stubbed.
    doReturn(constants("APP_LANGUAGE", "APP_USER")).when(auth).getTypedExportedConstants();
    assertEquals(constants("APP_LANGUAGE", "APP_USER"), auth.getConstants());

    doReturn(constants("APP_LANGUAGE", "APP_USER", "EXTRA")).when(auth).getTypedExportedConstants();
    // The undeclared key "EXTRA" makes getConstants throw with that key in the message.
    assertTrue(assertThrows(IllegalStateException.class, auth::getConstants).getMessage().contains("EXTRA"));

    doReturn(constants("APP_LANGUAGE")).when(auth).getTypedExportedConstants();
    // Leaving out the declared "APP_USER" also throws, with the missing key in the message.
    assertTrue(assertThrows(IllegalStateException.class, auth::getConstants).getMessage().contains("APP_USER"));
  }

  @Test
  public void crashlyticsSpecChecksItsConstants() {
    NativeRNFBTurboCrashlyticsSpec crashlytics = module(NativeRNFBTurboCrashlyticsSpec.class);
    assertEquals("NativeRNFBTurboCrashlytics", crashlytics.getName());
    String[] declared = {"isCrashlyticsCollectionEnabled",
        "isCrashlyticsJavascriptExceptionHandlerChainingEnabled", "isErrorGenerationOnJSCrashEnabled"};

    doReturn(constants(declared)).when(crashlytics).getTypedExportedConstants();
    assertEquals(constants(declared), crashlytics.getConstants());

    // Only one of the three declared constants is supplied; the message names
    // "isErrorGenerationOnJSCrashEnabled", one of the missing keys.
    doReturn(constants("isCrashlyticsCollectionEnabled")).when(crashlytics).getTypedExportedConstants();
    String message = assertThrows(IllegalStateException.class, crashlytics::getConstants).getMessage();
    assertTrue(message.contains("isErrorGenerationOnJSCrashEnabled"));
  }
}
