package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the unimodules adapter: a ReactPackage over a registry provider.
 */
public class ModuleRegistryAdapter implements ReactPackage {

  /**
   * The provider is ignored here; the real adapter keeps it.
   */
  public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
  }
}
