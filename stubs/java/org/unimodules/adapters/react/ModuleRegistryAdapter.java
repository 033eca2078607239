package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the unimodules adapter: a ReactPackage over a registry provider.
 */
public class ModuleRegistryAdapter implements ReactPackage {

  private final ReactModuleRegistryProvider mModuleRegistryProvider;

  public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    mModuleRegistryProvider = moduleRegistryProvider;
  }
}
