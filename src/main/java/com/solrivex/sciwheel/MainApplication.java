/*
 * Hosts the React Native runtime for the app. The host lists the JS packages: the autolinked ones,
 * the unimodules registry adapter and the Intercom bridge. It also decides where the JS bundle
 * comes from. In debug builds the bundle comes from the default React Native source; in release
 * builds both the bundle file and the asset name come from the Expo updates controller, which
 * onCreate initializes only in release. Configuration changes are rebroadcast as an app-wide
 * intent.
 */
package com.solrivex.sciwheel;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.robinpowered.react.Intercom.IntercomPackage;
import com.solrivex.sciwheel.generated.BasePackageList;

import expo.modules.updates.UpdatesController;

import io.intercom.android.sdk.Intercom;

import java.util.List;

import javax.annotation.Nullable;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Built once per application from the generated package list and shared with the React packages
   * through ModuleRegistryAdapter.
   */
  private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(
      new BasePackageList().getPackageList());

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Appended after the autolinked packages; the returned list is the one React Native
      // registers.
      packages.add(new ModuleRegistryAdapter(mModuleRegistryProvider));
      packages.add(new IntercomPackage());

      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    @Nullable
    protected String getJSBundleFile() {
      if (BuildConfig.DEBUG) {
        return super.getJSBundleFile();
      } else {
        // Relies on UpdatesController.initialize having run, which onCreate does under the same
        // !DEBUG condition.
        return UpdatesController.getInstance().getLaunchAssetFile();
      }
    }

    @Override
    @Nullable
    protected String getBundleAssetName() {
      if (BuildConfig.DEBUG) {
        return super.getBundleAssetName();
      } else {
        return UpdatesController.getInstance().getBundleAssetName();
      }
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfiguration) {
    super.onConfigurationChanged(newConfiguration);
    // Receivers registered for the action "onConfigurationChanged" get the new Configuration under
    // the extra "newConfig".
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfiguration);
    this.sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Intercom.initialize(this,
            "android_sdk-YOUR_INTERCOM_API_KEY",
            "YOUR_INTERCOM_APP_ID");
    // SoLoader has to be initialized before the React host loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    if (!BuildConfig.DEBUG) {
      UpdatesController.initialize(this);
    }
  }

  /**
   * No-op: Flipper is not part of this build.
   */
  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
