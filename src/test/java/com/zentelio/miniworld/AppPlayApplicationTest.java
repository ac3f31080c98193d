/*
 * Checks the application object Robolectric builds from the manifest: its startup sets up the
 * CrashReport crash reporter and two SDK inits that leave log lines; it sets WebView's data
 * directory suffix only when the current process is not the main one; and its background flag
 * turns true only once no activity is left started. The @After hook clears the background flag and
 * the WebViewFactory suffix, because both live on shared state (the application singleton and a
 * static field) that would otherwise carry into the next test.
 */
package com.zentelio.miniworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppPlayApplicationTest {
    /**
     * The same instance the runner built and already ran onCreate on; the cast fails if the
     * manifest names another application class.
     */
    private final AppPlayApplication app = (AppPlayApplication) RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        app.setAppBackgroundFlag(false);
        // The suffix sits in a static field of WebViewFactory, so without nulling it the value set
        // by onCreate in one test would still be there when another test expects null.
        ReflectionHelpers.setStaticField(webViewFactory(), "sDataDirectorySuffix", null);
    }

    /**
     * WebViewFactory is a hidden platform class, so it is loaded by name and reached only through
     * reflection.
     */
    private static Class<?> webViewFactory() {
        return ReflectionHelpers.loadClass(AppPlayApplicationTest.class.getClassLoader(), "android.webkit.WebViewFactory");
    }

    private static String webViewSuffix() {
        // Reads the suffix back through the hidden static getter; null means none was set.
        return ReflectionHelpers.callStaticMethod(webViewFactory(), "getDataDirectorySuffix");
    }

    /**
     * True when any entry ShadowLog captured under the tag has exactly this message; the match is
     * equals, so any extra prefix or suffix fails it.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void startInitsReportersAndTracksFrontBack() {
        // The reporter init ran in the application's onCreate before the test body; the version
        // and app ID it was given are read back from CrashReport.
        assertEquals("0.44.2", CrashReport.getAppVer());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        // Installing the reporter replaces the default uncaught exception handler with one from
        // the reporter's own package.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.tencent.bugly."));
        assertTrue(logged("HMSAgent", "init: com.zentelio.miniworld.huawei"));
        assertTrue(logged("HiAd", "initLog: true, level 4"));

        // setup() drives create, start and resume, so this one activity is in the foreground.
        ActivityController<PrivacyContractActivity> screen = Robolectric.buildActivity(PrivacyContractActivity.class).setup();
        assertFalse(app.getAppBackgroundFlag());
        screen.pause().stop();
        assertTrue(app.getAppBackgroundFlag());
    }

    @Test
    public void webViewDataDirIsSuffixedOnlyOutsideTheMainProcess() {
        // The runner's onCreate ran under the main process name, so no suffix was set.
        assertNull(webViewSuffix());
        // Fakes the running-process list so this pid is reported under the package name plus
        // ":web".
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName() + ":web";
        info.pid = Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        // onCreate is called again by hand so it rereads the process name; the expected suffix is
        // the whole process name.
        app.onCreate();
        assertEquals("com.zentelio.miniworld.huawei:web", webViewSuffix());
    }

    @Test
    public void appIsInBackgroundOnlyAfterTheLastStop() {
        ActivityController<PrivacyContractActivity> first = Robolectric.buildActivity(PrivacyContractActivity.class).setup();
        // first is only paused when second comes up and is stopped after second is resumed, so
        // stopping it must leave the flag false while second is still started.
        first.pause();
        ActivityController<PrivacyContractActivity> second = Robolectric.buildActivity(PrivacyContractActivity.class).setup();
        first.stop();
        assertFalse(app.getAppBackgroundFlag());
        second.pause().stop();
        assertTrue(app.getAppBackgroundFlag());
        // Bringing the stopped activity back through restart, start and resume clears the flag
        // again.
        second.restart().start().resume();
        assertFalse(app.getAppBackgroundFlag());
    }
}
