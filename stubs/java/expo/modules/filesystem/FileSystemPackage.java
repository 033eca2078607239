package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the Expo package of the same name, built with Gradle on a device.
 */
public class FileSystemPackage implements Package {
}
