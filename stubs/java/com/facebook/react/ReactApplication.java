package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication: an app that hands its ReactNativeHost to the host.
 */
public interface ReactApplication {

  ReactNativeHost getReactNativeHost();
}
