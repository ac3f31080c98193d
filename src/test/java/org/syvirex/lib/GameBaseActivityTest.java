package org.syvirex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zentelio.miniworld.MiniWorldActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.syvirex.platformsdk.EmptyMobileSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameBaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what the game activity forwards to the mobile SDK. */
    static class RecordingSdk extends EmptyMobileSDK {
        final List<String> events = new ArrayList<>();
        RecordingSdk(Activity activity) { super(activity); }
        @Override public void onResume() { events.add("resume"); }
        @Override public void onPause() { events.add("pause"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onDestroy() { events.add("destroy"); }
    }

    @Before
    @After
    public void reset() throws Exception {
        EngineShadows.closeGame();
        GameBaseActivity.msUniqueDeviceID = null;
        GameBaseActivity.mSchemeJson = "";
        GameBaseActivity.mStartupType = "";
        Field screenOn = GameBaseActivity.class.getDeclaredField("isScreenOn");
        screenOn.setAccessible(true);
        screenOn.setBoolean(null, true);
        ((AppFrontBackListener) app).setAppBackgroundFlag(false);
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static long ticks() {
        return EngineShadows.take().stream().filter("chkRoomTick()"::equals).count();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** The splash returns; the licence check runs (and closes the activity). */
    private static void splashReturns(Activity game) {
        ShadowActivity shadow = shadowOf(game);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void roomTickRunsFromStopToResumeAndLifecycleReachesTheSdk() {
        ActivityController<MiniWorldActivity> controller = Robolectric.buildActivity(MiniWorldActivity.class).create();
        RecordingSdk sdk = new RecordingSdk(controller.get());
        controller.get().mMobileSDK = sdk;
        controller.start().postCreate(null).resume();
        idle(200);
        assertEquals(0, ticks());
        controller.pause().stop();
        idle(200);
        assertTrue(ticks() >= 3);
        controller.restart().start().resume();
        idle(200);
        assertEquals(0, ticks());
        controller.pause().stop().destroy();
        idle(200);
        assertEquals(0, ticks());
        assertEquals(Arrays.asList("resume", "pause", "stop", "resume", "pause", "stop", "destroy"), sdk.events);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void roomTickGoesOnInBackgroundUntilTheScreenStaysOffThreeMinutes() {
        ActivityController<MiniWorldActivity> controller = Robolectric.buildActivity(MiniWorldActivity.class).setup();
        controller.pause().stop();
        assertTrue(((AppFrontBackListener) app).getAppBackgroundFlag());
        idle(200);
        assertTrue(ticks() >= 3);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(179_000);
        assertTrue(ticks() > 0);
        idle(2_000);
        EngineShadows.take();
        idle(500);
        assertEquals(0, ticks());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(200);
        assertTrue(ticks() >= 3);
    }

    @Test
    public void newLaunchUriIsAHotStartAndAuzColdStartSkipsTheSdk() {
        ActivityController<MiniWorldActivity> controller =
                Robolectric.buildActivity(MiniWorldActivity.class, view("zentelio://x?type=auz")).create();
        RecordingSdk sdk = new RecordingSdk(controller.get());
        controller.get().mMobileSDK = sdk;
        controller.start().postCreate(null).resume().pause();
        assertTrue(GameBaseActivity.IgnoreTPPaySDK());
        assertEquals(Collections.emptyList(), sdk.events);

        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(Collections.emptyList(), EngineShadows.take());
        assertEquals("", GameBaseActivity._GetSchemeJson());
        controller.newIntent(view("zentelio://x?type=auz&uin=7"));
        String json = "{\"type\":\"auz\",\"uin\":\"7\",\"password\":\"\"}";
        assertEquals(Collections.singletonList("OnNewIntent(" + json + ")"), EngineShadows.take());
        assertEquals(json, GameBaseActivity._GetSchemeJson());
        assertFalse(GameBaseActivity.IgnoreTPPaySDK());
        controller.resume();
        assertEquals(Collections.singletonList("resume"), sdk.events);
    }

    @Test
    public void engineReadsTheLaunchSchemeJson() {
        Robolectric.buildActivity(MiniWorldActivity.class, view("zentelio://join?uin=42&pw=x&type=t")).setup();
        assertEquals("{\"type\":\"t\",\"uin\":\"42\",\"password\":\"x\",\"pw\":\"x\"}", GameBaseActivity._GetSchemeJson());
    }

    @Test
    public void nonNumericUinIsPassedOnAsText() {
        ActivityController<MiniWorldActivity> controller =
                Robolectric.buildActivity(MiniWorldActivity.class, view("zentelio://x?uin=abc")).setup();
        assertEquals("{\"type\":\"join_room\",\"uin\":\"abc\",\"password\":\"\"}", GameBaseActivity._GetSchemeJson());
        controller.newIntent(view("zentelio://x?uin=9x&type=t"));
        assertEquals("{\"type\":\"t\",\"uin\":\"9x\",\"password\":\"\"}", GameBaseActivity._GetSchemeJson());
    }

    @Test
    public void intentJsonDefaultsWidAndQueryKeys() {
        GameBaseActivity game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        assertEquals("", game.GetIntentJson(null));
        assertEquals("", game.GetIntentJson(new Intent()));
        assertEquals("{\"type\":\"join_room\",\"uin\":0,\"password\":\"\"}", game.GetIntentJson(view("zentelio://x")));
        assertEquals("{\"type\":\"standalone_game\",\"uin\":0,\"password\":\"\",\"wid\":\"5\",\"k\":\"v\",\"fromowid\":\"5\"}",
                game.GetIntentJson(view("zentelio://x?wid=5&k=v&type=t")));
        GameBaseActivity.mStartupType = "ColdStart";
        GameBaseActivity.mSchemeJson = "";
        assertFalse(GameBaseActivity.IgnoreTPPaySDK());
        GameBaseActivity.mSchemeJson = "{\"uin\":1}";
        assertFalse(GameBaseActivity.IgnoreTPPaySDK());
    }

    @Test
    public void setGameEnvSendsTheLanguageCode() {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        Resources res = GameBaseActivity.sBaseActivity.getResources();
        List<String> sent = new ArrayList<>();
        for (Locale locale : new Locale[] {Locale.CHINA, Locale.TAIWAN, Locale.US, new Locale("th"), new Locale("es"),
                new Locale("pt"), Locale.FRANCE, Locale.JAPAN, new Locale("ar"), Locale.GERMANY}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
            GameBaseActivity.SetGameEnvJNI();
            sent.addAll(EngineShadows.take());
        }
        assertEquals(Arrays.asList("OnSetGameData(lang, 0)", "OnSetGameData(lang, 2)", "OnSetGameData(lang, 1)",
                "OnSetGameData(lang, 3)", "OnSetGameData(lang, 4)", "OnSetGameData(lang, 5)", "OnSetGameData(lang, 6)",
                "OnSetGameData(lang, 7)", "OnSetGameData(lang, 8)", "OnSetGameData(lang, 1)"), sent);
    }

    @Test
    public void deviceTokenIsPreparedAndFileAndPreferenceRestoreEachOther() throws Exception {
        GameBaseActivity game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        await(() -> !SimplePreference.getInstance(app).getString("miniworld_dtoken", "").isEmpty());
        String token = GameBaseActivity.GetDToken();
        File file = new File(Environment.getExternalStorageDirectory(), ".miniworld/dtoken");
        assertEquals(token, IdDevice.readDeviceID(app));

        assertTrue(file.delete());
        game.handlePrepareDeviceId();
        assertEquals(token, IdDevice.readDeviceID(app));
        SimplePreference.getInstance(app).edit().clear().commit();
        assertEquals(token, GameBaseActivity.GetDToken());
        game.handlePrepareDeviceId();
        assertEquals(token, SimplePreference.getInstance(app).getString("miniworld_dtoken", null));

        try (FileWriter writer = new FileWriter(file)) {
            writer.write("");
        }
        SimplePreference.getInstance(app).edit().clear().commit();
        game.handlePrepareDeviceId();
        String fresh = GameBaseActivity.GetDToken();
        assertNotEquals(token, fresh);
        assertEquals(36, fresh.length());
        assertEquals(fresh, IdDevice.readDeviceID(app));
    }

    @Test
    public void deviceIdChosenOnGrantIsTheOneTheNextRunGenerates() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
        GameBaseActivity first = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        splashReturns(first);
        assertEquals("", GameBaseActivity.msUniqueDeviceID);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        String chosen = GameBaseActivity.msUniqueDeviceID;
        assertEquals("02a1b2", chosen);

        GameBaseActivity.msUniqueDeviceID = null;
        splashReturns(Robolectric.buildActivity(MiniWorldActivity.class).setup().get());
        assertEquals(chosen, GameBaseActivity.msUniqueDeviceID);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals("01imei1", GameBaseActivity.msUniqueDeviceID);
        assertEquals("01imei1", first.genDeviceUniqueID(app));
    }

    @Test
    public void pullTPAppOpensTheMiniAppUri() {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        assertTrue(GameBaseActivity.PullTPApp("miniapp", "{\"a\":1}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("miniw://app?jsonStr={\"a\":1}", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherAppsAreOpenedWhenInstalledAndReportedWhenMissing() {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        GameBaseActivity.DeveloperCertificationToMinibox("minibox://dev");
        GameBaseActivity.jumpToGameCenter();
        assertFalse(GameBaseActivity.checkGameCenterInstalled());
        assertEquals(Arrays.asList("CallLuaString(JumpDeveloperBoxDown())", "CallLuaString(ShowGameTips(GetS(1255),3);)"),
                EngineShadows.take());
        assertFalse(GameBaseActivity.IsAppExist("com.app.Minibox"));

        PackageInfo minibox = new PackageInfo();
        minibox.packageName = "com.app.Minibox";
        minibox.versionCode = 16;
        shadowOf(app.getPackageManager()).installPackage(minibox);
        assertTrue(GameBaseActivity.IsAppExist("com.app.Minibox"));
        GameBaseActivity.DeveloperCertificationToMinibox("minibox://dev");
        assertEquals("minibox://dev", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(Collections.emptyList(), EngineShadows.take());
    }

    @Test
    public void gameRestartRelaunchesAndEndsTheProcess() {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        GameBaseActivity.GameRestart();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zentelio.miniworld.SplashScreenActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void postedLogsAreWrittenOffTheMainThread() throws Exception {
        Robolectric.buildActivity(MiniWorldActivity.class).setup();
        GameBaseActivity.postLogDebug("T2a", "d1");
        GameBaseActivity.postLogInfo("T2a", "i1");
        await(() -> ShadowLog.getLogsForTag("T2a").size() == 2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T2a");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("d1", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("i1", logs.get(1).msg);
        GameBaseActivity.BuglyLog("b1");
        assertEquals("b1", ShadowLog.getLogsForTag("MiniWorldBuglyLog").get(0).msg);
    }

    @Test
    public void reloadSoExtractsTheLibraryFromTheApkAndClosesTheGameWhenItWillNotLoad() throws Exception {
        // Robolectric turns System.loadLibrary in instrumented code into a no-op.
        assertTrue(GameBaseActivity.loadFFmpeg());
        assertTrue(GameBaseActivity.loadFFmpegWithoutVersion());
        GameBaseActivity game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        File lib = new File(app.getDir("lib", Context.MODE_PRIVATE), System.mapLibraryName("AppPlayJNI"));
        File apk = new File(app.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi/" + lib.getName()));
            zip.write("not elf".getBytes("UTF-8"));
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        try (FileWriter writer = new FileWriter(lib)) {
            writer.write("old");
        }
        GameBaseActivity.ReloadSo();
        assertEquals("not elf", new String(Files.readAllBytes(lib.toPath()), "UTF-8"));
        assertTrue(game.isFinishing());
    }
}
