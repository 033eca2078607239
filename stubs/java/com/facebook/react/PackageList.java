package com.facebook.react;

import java.util.ArrayList;

/**
 * Stand-in for the PackageList that React Native's autolinking generates. Nothing is autolinked
 * here, so the list starts empty; the caller may add to it.
 */
public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {
  }

  /**
   * This always returns a new empty list and ignores the host, whereas React Native's generated
   * PackageList returns the main package plus the autolinked ones.
   */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<ReactPackage>();
  }
}
