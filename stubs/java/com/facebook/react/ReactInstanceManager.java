package com.facebook.react;

import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager: keeps what the host built it from, where a
 * caller can read it. It loads no bundle and runs no JavaScript.
 */
public class ReactInstanceManager {

  private final boolean mUseDeveloperSupport;
  private final List<ReactPackage> mPackages;
  private final String mJSMainModuleName;
  private final String mJSBundleFile;

  ReactInstanceManager(boolean useDeveloperSupport, List<ReactPackage> packages,
      String jsMainModuleName, String jsBundleFile) {
    mUseDeveloperSupport = useDeveloperSupport;
    mPackages = packages;
    mJSMainModuleName = jsMainModuleName;
    mJSBundleFile = jsBundleFile;
  }

  public boolean getUseDeveloperSupport() {
    return mUseDeveloperSupport;
  }

  public List<ReactPackage> getPackages() {
    return mPackages;
  }

  public String getJSMainModuleName() {
    return mJSMainModuleName;
  }

  public String getJSBundleFile() {
    return mJSBundleFile;
  }
}
