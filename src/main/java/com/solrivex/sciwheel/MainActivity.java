/*
 * Entry screen that hands its whole UI to the JavaScript component registered under the name
 * "main".
 */
package com.solrivex.sciwheel;

import com.facebook.react.ReactActivity;

/**
 * Launcher that opens the React Native app.
 */
public class MainActivity extends ReactActivity {

  /**
   * Name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "main";
  }
}
