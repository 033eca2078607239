package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Stand-in for React Native's ReactNativeHost. As the host does, it builds the app's
 * ReactInstanceManager once, from the methods that the app overrides. No JavaScript runs.
 */
public abstract class ReactNativeHost {

  private @Nullable ReactInstanceManager mReactInstanceManager;

  /**
   * The application argument is ignored in this stub, unlike React Native, which keeps it for
   * getApplication().
   */
  protected ReactNativeHost(Application application) {
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      String bundle = getJSBundleFile();
      mReactInstanceManager = new ReactInstanceManager(getUseDeveloperSupport(), getPackages(),
          getJSMainModuleName(), bundle != null ? bundle : "assets://" + getBundleAssetName());
    }
    return mReactInstanceManager;
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();

  protected abstract String getJSMainModuleName();

  protected @Nullable String getJSBundleFile() {
    return null;
  }

  protected @Nullable String getBundleAssetName() {
    return "index.android.bundle";
  }
}
