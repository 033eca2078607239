package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for SoLoader, which loads React Native's native libraries on a device. The JVM has
 * none of them to load.
 */
public class SoLoader {

  /**
   * Empty here, unlike SoLoader, which sets up native library loading.
   */
  public static void init(Context context, boolean nativeExopackage) {
  }
}
