package expo.modules.errorrecovery;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the Expo package of the same name, built with Gradle on a device.
 */
public class ErrorRecoveryPackage implements Package {
}
