package expo.modules.location;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the Expo package of the same name, built with Gradle on a device.
 */
public class LocationPackage implements Package {
}
