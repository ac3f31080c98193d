/*
 * Runs the game activity and its splash under Robolectric. One test follows the full path with
 * privacy agreed and permissions granted: a storage folder and two broadcast receivers are set up,
 * the splash is started for result, and after its OK result is handed back the engine record holds
 * one call and the game closes. The other test shows that building the splash sets the static
 * library flag, and that a later direct load returns false and closes the game. Static fields on
 * GameBaseActivity and AbsSplashActivity persist across tests in one JVM, so reset runs both
 * before and after each test.
 */
package com.zentelio.miniworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.GameBaseActivity;
import org.syvirex.lib.SimplePreference;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MiniWorldActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        EngineShadows.closeGame();
        GameBaseActivity.mSchemeJson = "";
        GameBaseActivity.mStartupType = "";
        // msUniqueDeviceID is not public, so it is cleared through reflection; setAccessible is
        // required before set on such a field.
        Field id = GameBaseActivity.class.getDeclaredField("msUniqueDeviceID");
        id.setAccessible(true);
        id.set(null, null);
        // Cleared so the second test sees the splash set the flag rather than inheriting true.
        AbsSplashActivity.sHasLoadedDynamicLibrary = false;
    }

    @Test
    public void gameRunsItsSplashThenClosesOnTheFailedLicenceCheck() throws Exception {
        // Stores the agreement flag under the key the privacy dialog writes, as if the user had
        // agreed earlier.
        SimplePreference.putBoolean("privacy_agreement", true, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MiniWorldActivity game = Robolectric.buildActivity(MiniWorldActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zentelio://join?uin=42"))).setup().get();
        // onCreate made a per-package folder under the public external storage directory.
        assertTrue(Environment.getExternalStoragePublicDirectory("miniplay/" + app.getPackageName()).isDirectory());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

        // The game starts the splash for result; the same intent is reused below so the splash
        // receives what the game sent.
        ShadowActivity.IntentForResult splashStart = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splashStart.intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashStart.intent).setup().get();
        // One simulated second lets the splash's delayed work run before its state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertFalse(game.isFinishing());
        // Robolectric does not route results between separately built activities, so the splash's
        // RESULT_OK is handed to the game by hand.
        shadowOf(game).receiveResult(splashStart.intent, Activity.RESULT_OK, null);
        // Exactly one entry is expected after the result is handled: the matchPackage call with
        // this package name.
        assertEquals(Collections.singletonList("matchPackage(" + app.getPackageName() + ")"), EngineShadows.take());
        assertTrue(game.isFinishing());
    }

    @Test
    public void splashStartsWithoutTheNativeLibrariesAndTheEngineLoadCloses() {
        MiniWorldActivity game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Building the splash sets the shared static flag.
        assertTrue(AbsSplashActivity.sHasLoadedDynamicLibrary);
        assertFalse(game.isFinishing());
        // A direct call to the static loader returns false here and, as a side effect, finishes
        // the running game activity.
        assertFalse(AbsSplashActivity.loadDynamicLibrary());
        assertTrue(game.isFinishing());
    }
}
