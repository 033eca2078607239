package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import javax.annotation.Nullable;

/**
 * Stand-in for React Native's ReactActivity. On create it takes the ReactNativeHost from its
 * ReactApplication and asks it for the instance manager, as the host does; the screen is an empty
 * root view, as no JavaScript runs here.
 */
public abstract class ReactActivity extends Activity {

  private ReactInstanceManager mReactInstanceManager;

  protected @Nullable String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mReactInstanceManager =
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    setContentView(new FrameLayout(this));
  }

  /**
   * Here this gives null until onCreate has run, while React Native's ReactActivity asks the host
   * whenever it is called.
   */
  public ReactInstanceManager getReactInstanceManager() {
    return mReactInstanceManager;
  }
}
