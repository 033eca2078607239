package org.unimodules.adapters.react;

import java.util.List;

import org.unimodules.core.interfaces.Package;

/**
 * Stand-in for the unimodules registry provider: holds the packages whose modules it provides.
 */
public class ReactModuleRegistryProvider {

  private final List<Package> mPackages;

  public ReactModuleRegistryProvider(List<Package> packages) {
    mPackages = packages;
  }
}
