package com.facebook.react;

/**
 * Stand-in for React Native's ReactPackage: a package of native modules for the JS side.
 */
public interface ReactPackage {
}
