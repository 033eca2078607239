package org.unimodules.core.interfaces;

/**
 * Stand-in for the unimodules Package: a set of native modules built with Gradle on a device.
 */
public interface Package {
}
