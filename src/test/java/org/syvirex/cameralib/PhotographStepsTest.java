package org.syvirex.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.zentelio.miniworld.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PhotographStepsTest {
    private final List<Runnable> tasks = new ArrayList<>();
    private final File dataDir = new File(FileUtils.getDataPath(RuntimeEnvironment.getApplication()));

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        System.clearProperty("cameraview.picture");
        CommonNatives.sHasLoadedSoFiles = false;
        ActivityUtils.finishAll();
        EngineShadows.take();
    }

    private void drain() {
        do {
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!tasks.isEmpty());
    }

    private CameraActivity start(int mode, boolean clearOld) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("image_filename", "body.png_").putExtra("photograph_mode", mode)
                .putExtra("clear_old", clearOld);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        drain();
    }

    /** Writes a 640x360 image of one colour (JPEG, or PNG when png) and returns its file. */
    private File picture(String name, int color, boolean png) throws Exception {
        Bitmap frame = Bitmap.createBitmap(png ? 512 : 640, png ? 512 : 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        File file = new File(dataDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private void shoot(CameraActivity activity, int color) throws Exception {
        System.setProperty("cameraview.picture", picture("picture.jpg", color, false).getPath());
        click(activity, R.id.arcamera_layout_capture);
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    @Test
    public void bodyModeWithNothingShotReturnsTheDefaultCard() {
        CameraActivity activity = start(4, true);
        drain();
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.arcamera_tv_next_step);
        }
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("entity/player/player12/card_default.png", shadow.getResultIntent().getStringExtra("camera_file_path"));
        assertEquals(4, shadow.getResultIntent().getIntExtra("photograph_mode", 0));
        assertTrue(EngineShadows.take().containsAll(List.of("CallLuaString(statisticsGameEvent(50004, \"%d\", 1))",
                "CallLuaString(statisticsGameEvent(50004, \"%d\", 2))", "CallLuaString(statisticsGameEvent(50004, \"%d\", 3);)")));
    }

    @Test
    public void bodyModeMergesHeadFrontAndBackShotsWithA3dPreview() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        CameraActivity activity = start(4, true);
        drain();
        shoot(activity, Color.RED);
        assertTrue(new File(dataDir, "head.png_").exists());
        assertSame(activity.frontPhotographStep, activity.currentStep);
        shoot(activity, Color.BLUE);
        // the front strip keeps the width of its 259x202 frame and loses 4 rows
        assertEquals(259, activity.cropBitmap.getWidth());
        assertEquals(198, activity.cropBitmap.getHeight());
        assertTrue(activity.layoutGLSurfaceView.getChildAt(0) instanceof GLSurfaceView);
        assertSame(activity.backPhotographStep, activity.currentStep);
        shoot(activity, Color.GREEN);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/data/arcamera/body.png_", shadow.getResultIntent().getStringExtra("camera_file_path"));
        assertEquals(4, shadow.getResultIntent().getIntExtra("photograph_mode", 0));
        Bitmap saved = BitmapFactory.decodeFile(new File(dataDir, "data/arcamera/body.png_").getPath());
        assertColor(Color.RED, saved.getPixel(100, 100));
        assertColor(Color.BLUE, saved.getPixel(100, 400));
        assertColor(Color.GREEN, saved.getPixel(400, 400));
        assertTrue(EngineShadows.take().contains("CallLuaString(statisticsGameEvent(50003, \"%d\", 4))"));
    }

    @Test
    public void backStepRestoredFromASavedHeadPreviewsItAndSavesItAsASkippedBack() throws Exception {
        CommonNatives.sHasLoadedSoFiles = true;
        picture("head.png_", Color.YELLOW, true);
        CameraActivity activity = start(7, false);
        assertSame(activity.backPhotographStep, activity.currentStep);
        assertEquals("S20330[@1|@2]", activity.tvPreview.getText().toString());
        drain();
        assertEquals("S20329[@1|@2]", activity.tvPreview.getText().toString());
        EngineShadows.take();

        click(activity, R.id.arcamera_tv_next_step);
        assertEquals(List.of("CallLuaString(statisticsGameEvent(50004, \"%d\", 3);)",
                "CallLuaString(statisticsGameEvent(50003, \"%d\", 4))"), EngineShadows.take());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(new File(dataDir, "data/arcamera/body.png_").getPath());
        assertColor(Color.YELLOW, saved.getPixel(256, 256));
    }

    @Test
    public void lastStepGoesBackAndDropsTheShotsOfTheStepsItLeaves() throws Exception {
        for (String name : new String[] {"head.png_", "head_front.png_", "head_front_fake.png_"}) {
            picture(name, Color.GRAY, true);
        }
        CameraActivity activity = start(6, false);
        drain();
        click(activity, R.id.arcamera_tv_last_step);
        assertSame(activity.frontPhotographStep, activity.currentStep);
        assertFalse(new File(dataDir, "head_front.png_").exists());
        assertFalse(new File(dataDir, "head_front_fake.png_").exists());
        assertTrue(new File(dataDir, "head.png_").exists());

        click(activity, R.id.arcamera_tv_last_step);
        assertSame(activity.headPhotographStep, activity.currentStep);
        assertFalse(new File(dataDir, "head.png_").exists());
    }
}
