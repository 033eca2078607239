package org.unimodules.adapters.react;

import java.util.List;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the unimodules registry provider: built from the packages whose modules it provides.
 */
public class ReactModuleRegistryProvider {

  /**
   * The packages are ignored here; the real provider keeps them.
   */
  public ReactModuleRegistryProvider(List<Package> packages) {
  }
}
