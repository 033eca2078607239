package expo.modules.google.signin;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the Expo package of the same name, built with Gradle on a device.
 */
public class GoogleSignInPackage implements Package {
}
