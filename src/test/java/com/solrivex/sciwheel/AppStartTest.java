/*
 * Robolectric checks that launching the app builds the React Native host as a release build
 * should, and that configuration changes are passed on as broadcasts. The first test opens
 * MainActivity, whose onCreate pulls the instance manager from MainApplication's host, then reads
 * that manager's settings. The second calls the application's onConfigurationChanged directly and
 * inspects the last broadcast Robolectric recorded.
 */
package com.solrivex.sciwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.robinpowered.react.Intercom.IntercomPackage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensReactAppFromMainApplicationsHost() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ReactInstanceManager manager =
                Robolectric.setupActivity(MainActivity.class).getReactInstanceManager();

        assertFalse(manager.getUseDeveloperSupport());
        assertEquals("index", manager.getJSMainModuleName());
        // No downloaded update: the updates controller picks the embedded bundle.
        assertEquals("assets://index.android.bundle", manager.getJSBundleFile());
        List<ReactPackage> packages = manager.getPackages();
        // Exactly two packages, in this order: the autolinked PackageList starts empty here, so
        // these are the ones MainApplication adds itself.
        assertEquals(2, packages.size());
        assertTrue(packages.get(0) instanceof ModuleRegistryAdapter);
        assertTrue(packages.get(1) instanceof IntercomPackage);
    }

    @Test
    public void configurationChangeIsBroadcast() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // A changed fontScale makes this configuration differ from the current one, so the
        // equality check below proves the broadcast carries the object that was passed in.
        config.fontScale = 2f;

        app.onConfigurationChanged(config);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, since others may have been sent earlier in the
        // run.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("onConfigurationChanged", intent.getAction());
        assertEquals(config, intent.getParcelableExtra("newConfig"));
    }
}
