/*
 * Checks the static device queries that GameBaseActivity and its helpers answer for the engine,
 * through a MiniWorldActivity started before every test and closed after it. Robolectric shadows
 * supply the inputs. Resource qualifiers give screen size and region, the ActivityManager shadow
 * gives memory, ShadowStatFs gives storage, and ShadowBuild gives maker, model and ABIs.
 * MobilePhoneInfoUtil caches some answers in statics, so the test that reads them clears that
 * cache first.
 */
package org.syvirex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.zentelio.miniworld.MiniWorldActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The device and environment facts the engine asks the game activity for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private MiniWorldActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
    }

    @After
    public void reset() {
        // Closes the game so that the next test starts a fresh one.
        EngineShadows.closeGame();
    }

    private void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    @Config(qualifiers = "fr-rCA-w360dp-h640dp-xhdpi")
    public void deviceFactsForTheEngine() throws Exception {
        // 3_000_000_000 bytes in total is reported as 2861 M (3_000_000_000 / 1_048_576 = 2861.02,
        // cut to a whole number); 500 MiB is available.
        memory(3_000_000_000L, 500L << 20);
        // With the shadow's 4096-byte blocks, 300_000 available blocks are 1_228_800_000 bytes,
        // reported as 1171 whole MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 300_000, 300_000);
        // drop what an earlier activity in this sandbox cached
        ReflectionHelpers.setStaticField(MobilePhoneInfoUtil.class, "RamTotal", "");
        ReflectionHelpers.setStaticField(MobilePhoneInfoUtil.class, "SDTotal", "");
        ReflectionHelpers.setStaticField(MobilePhoneInfoUtil.class, "width", 0);
        ReflectionHelpers.setStaticField(MobilePhoneInfoUtil.class, "height", 0);

        JSONObject info = new JSONObject(GameBaseActivity.GetMobilePhoneInfo());
        assertEquals(Build.MODEL, info.getString("Model"));
        assertEquals("2861 M", info.getString("RamTotal"));
        // 360x640 dp at xhdpi (scale 2) gives the 720x1280 pixel window.
        assertEquals(720, info.getInt("WindowWidth"));
        assertEquals(1280, info.getInt("WindowHeigh"));
        assertEquals(1171, info.getInt("SDTotalRemain"));
        assertEquals(Build.VERSION.RELEASE, info.getString("SystemVersion"));

        assertEquals(720, GameBaseActivity.GetScreenWidth());
        assertEquals(1280, GameBaseActivity.GetScreenHeight());
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        metrics.xdpi = 400;
        metrics.ydpi = 402;
        // The dpi is the mean of xdpi and ydpi: (400 + 402) / 2 = 401.
        assertEquals(401f, GameBaseActivity.GetScreenDpi(), 0f);
        assertEquals(Build.MODEL, GameBaseActivity.GetDeviceModel2());
        // The country comes from the rCA region qualifier.
        assertEquals("CA", GameBaseActivity._GetConfigCountry());
        // 7 is read from the apiid meta-data, as apiIdWithoutMetaDataIsOne shows by removing that
        // entry.
        assertEquals(7, GameBaseActivity._GetGameApiId());
        // 500 MiB available clears the 20 MiB minimum checked in arCameraBackgroundNeeds20MiBFree.
        assertTrue(GameBaseActivity.CanShowARCameraBackground());
        assertEquals("0.44.2", DeviceSystemInfo.getInstance().getAppVersion());
        assertEquals(GameBaseActivity.GetRAM(), DeviceSystemInfo.getInstance().getTotalMemory());
    }

    @Test
    public void notchScreensHideTheModel() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("vivo x21i"); // listed, whoever made it
        // A listed model reports ([TRUE]) with no model name after it.
        assertEquals("([TRUE])", GameBaseActivity.GetDeviceModel());
        ShadowBuild.setManufacturer("vivo");
        ShadowBuild.setModel("V1919A"); // listed without the maker's prefix
        assertEquals("([TRUE])", GameBaseActivity.GetDeviceModel());
        ShadowBuild.setModel("V2020");
        // An unlisted model reports ([FALSE]) followed by the model in upper case.
        assertEquals("([FALSE])V2020", GameBaseActivity.GetDeviceModel());
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setModel("Pcam00");
        assertEquals("([FALSE])PCAM00", GameBaseActivity.GetDeviceModel());
        // This maker's screen-shape system feature also makes the answer true, even for an
        // unlisted model.
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals("([TRUE])", GameBaseActivity.GetDeviceModel());
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Mi 9");
        // The feature set above does not count once the maker changes: the model is reported as
        // unlisted.
        assertEquals("([FALSE])MI 9", GameBaseActivity.GetDeviceModel());
    }

    @Test
    public void huaweiFoldablesAreCollapsible() {
        ShadowBuild.setManufacturer("HUAWEI");
        // For this maker the posture sensor feature decides, and another maker with the same
        // feature is still not collapsible.
        assertFalse(MobilePhoneInfoUtil.isCollapsableDevice());
        shadowOf(game.getPackageManager()).setSystemFeature("com.huawei.hardware.sensor.posture", true);
        assertTrue(MobilePhoneInfoUtil.isCollapsableDevice());
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(MobilePhoneInfoUtil.isCollapsableDevice());
    }

    @Test
    public void arCameraBackgroundNeeds20MiBFree() {
        // One byte under 20 MiB (20_971_520 bytes) is refused, while exactly 20 MiB is allowed.
        memory(3_000_000_000L, (20L << 20) - 1);
        assertFalse(GameBaseActivity.CanShowARCameraBackground());
        memory(3_000_000_000L, 20L << 20);
        // GetAvailableRAM returns the available memory in bytes, unchanged.
        assertEquals(20L << 20, GameBaseActivity.GetAvailableRAM());
        assertTrue(GameBaseActivity.CanShowARCameraBackground());
    }

    @Test
    public void apiIdWithoutMetaDataIsOne() {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("apiid");
        assertEquals(1, GameBaseActivity._GetGameApiId());
    }

    @Test
    public void arm64IsChosenByAbiAndBuild() {
        ShadowBuild.setSupportedAbis(new String[] { "x86_64", "arm64-v8a" });
        // An arm64-v8a entry anywhere in the supported ABIs counts, even when it is not the first.
        assertTrue(GameBaseActivity.supportARM64());
        ShadowBuild.setSupportedAbis(new String[] { "armeabi-v7a", "armeabi" });
        assertFalse(GameBaseActivity.supportARM64());
        // The result follows the number passed in: true for 303 and false for 7.
        assertTrue(GameBaseActivity.hasBuiltWithARM64(303));
        assertFalse(GameBaseActivity.hasBuiltWithARM64(7));
    }
}
