package expo.modules.sqlite;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the Expo package of the same name, built with Gradle on a device.
 */
public class SQLitePackage implements Package {
}
