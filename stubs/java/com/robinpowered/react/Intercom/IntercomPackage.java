package com.robinpowered.react.Intercom;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for Intercom's React Native package.
 */
public class IntercomPackage implements ReactPackage {
}
