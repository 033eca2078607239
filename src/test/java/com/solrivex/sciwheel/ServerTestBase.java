/*
 * Shared setup for the share screens' tests. Before each test it starts a MockWebServer on the
 * port of the api_root resource and stores a token in the preferences file the screens read. After
 * each test it shuts the server down. Subclasses queue responses on server, open screens with
 * open, and use await to let background work reach the main thread.
 */
package com.solrivex.sciwheel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A logged-in user and a test server on api_root's port, for the share screens' tests.
 */
abstract class ServerTestBase {
    protected Application app;
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServerAndLogIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binding the port taken from api_root makes the app's requests reach this server with no
        // change to the app.
        server.start(Uri.parse(app.getString(R.string.api_root)).getPort());
        prefs().edit().putString("token", "secret").commit();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("group.com.solrivex.sciwheel", Context.MODE_PRIVATE);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the views are laid out
        // before a test touches them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until done holds, ten seconds at most. */
    protected static void await(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of a 10 ms sleep make the ten seconds; idling between checks runs
        // work that background threads posted to the main thread.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more, so a timeout fails the test instead of passing without notice.
        assertTrue(done.call());
    }
}
