/*
 * Drives CameraActivity under Robolectric in two kinds of run. Card mode (3) takes one shot. Modes
 * 4 to 7 go through head, front and back steps whose shots are merged into one saved image. Each
 * test chooses the camera's next frame by writing an image under the app data path and naming it
 * in the cameraview.picture system property. It then starts the activity with a file name, mode
 * and clear_old flag, presses views by id, and drains queued AsyncTasks and the main looper.
 * Results come from the shadow's result code and intent, from files under data/arcamera, and from
 * the Lua calls that EngineShadows.take() collects.
 */
package org.syvirex.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.zentelio.miniworld.MiniWorldActivity;
import com.zentelio.miniworld.R;
import com.zentelio.miniworld.permissions.PermissionsActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.syvirex.lib.AppPlayBaseActivity;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.EngineShadows;
import org.syvirex.lib.FileUtils;
import org.syvirex.lib.GameBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A 640x360 dp landscape screen at mdpi is 640x360 pixels, the same size as the JPEG frames that
 * cardPicture and picture write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CameraActivityTest {
    /**
     * AsyncTasks are parked here instead of running, so each test decides when background work
     * happens; drain runs them in the order they were queued.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Root for the camera frames the tests write and for the shots the activity saves; final
     * results sit under its data/arcamera subfolder, which the result intent reports as
     * /data/arcamera/<name>.
     */
    private final File dataDir = new File(FileUtils.getDataPath(RuntimeEnvironment.getApplication()));

    @Before
    public void setUp() {
        // This has to be in place before any activity starts, or tasks submitted while the
        // activity is set up would not reach the list.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The camera permission is granted by default; the denial tests revoke it themselves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Puts back the default AsyncTask executor so a later test's tasks are not added to this
        // instance's list.
        ShadowPausedAsyncTask.reset();
        System.clearProperty("cameraview.picture");
        EngineShadows.closeGame();
        // guideWindowAndCancelCloseTheScreenAndTellTheShop sets this static to false, and statics
        // outlive a test, so true is restored here.
        CameraActivity.sLuaEnableMVCShop = true;
        ReflectionHelpers.setStaticField(GameBaseActivity.class, "msPackageDataDir", null); // a game's data dir
    }

    /** Runs the queued AsyncTasks and the main looper until both are idle. */
    private void drain() {
        // A task can post to the main looper and a looper message can queue a new task, so both
        // are run in turn until a pass ends with the queue empty.
        do {
            while (!tasks.isEmpty()) {
                // Taking from the front keeps first-queued, first-run order.
                tasks.remove(0).run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!tasks.isEmpty());
    }

    /**
     * Uses the card.png_ output name and drains, so the activity's startup background work is done
     * before the test acts.
     */
    private CameraActivity start(int mode, boolean clearOld) {
        CameraActivity activity = start("card.png_", mode, clearOld);
        drain();
        return activity;
    }

    /**
     * Builds the activity through setup() (create, start, resume) without draining, which lets a
     * test look at the state before queued work has run, as the saved-head back-step test does.
     */
    private CameraActivity start(String filename, int mode, boolean clearOld) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("image_filename", filename).putExtra("photograph_mode", mode)
                .putExtra("clear_old", clearOld);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining after the click lets capture, decode and save work finish before the test
        // checks the outcome.
        drain();
    }

    /** The camera's next picture: a white 640x360 frame with a red card in the middle. */
    private void cardPicture() throws Exception {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle spans x 200 to 440 and y 90 to 270: a 240x180 card centred in the
        // 640x360 frame.
        new Canvas(frame).drawRect(200, 90, 440, 270, red);
        File file = new File(dataDir, "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, which isRed and assertColor tolerate.
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The camera view delivers the file named by this property as its next picture.
        System.setProperty("cameraview.picture", file.getPath());
    }

    private static boolean isRed(int color) {
        // Loose thresholds accept JPEG-shifted reds but reject white, whose green and blue are
        // near 255.
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }

    @Test
    public void cardModeSavesTheCroppedCardAs512PngAndReturnsItsPath() throws Exception {
        cardPicture();
        CameraActivity activity = start(3, true);
        click(activity, R.id.arcamera_layout_capture);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The returned path is relative to the data path: the file itself is
        // dataDir/data/arcamera/card.png_.
        assertEquals("/data/arcamera/card.png_", shadow.getResultIntent().getStringExtra("camera_file_path"));
        assertEquals(3, shadow.getResultIntent().getIntExtra("photograph_mode", 0));
        Bitmap saved = BitmapFactory.decodeFile(new File(dataDir, "data/arcamera/card.png_").getPath());
        // The card is always saved as 512x512, whatever size the 240x180 red area had in the
        // frame.
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        // only the card is kept: even near the corners the picture's white surroundings are gone
        assertTrue(isRed(saved.getPixel(20, 20)));
        assertTrue(isRed(saved.getPixel(256, 256)));
        // A successful card capture sends a statistics event carrying the mode, 3.
        assertTrue(EngineShadows.take().contains("CallLuaString(statisticsGameEvent(50002, \"%d\", 3))"));
    }

    @Test
    public void aFailedSaveClosesTheScreenCancelled() throws Exception {
        // Marking the native libraries loaded makes the error toast go through GetS, so its string
        // id shows in the text.
        CommonNatives.sHasLoadedSoFiles = true;
        // A directory sitting at the output file's path makes writing the PNG fail.
        assertTrue(new File(dataDir, "data/arcamera/card.png_").mkdirs());
        cardPicture();
        CameraActivity activity = start(3, true);
        click(activity, R.id.arcamera_layout_capture);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The same S<id>[...] form that GetS produces in CommonNativesTest, here for id 20298.
        assertEquals("S20298[@1|@2]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUndecodablePictureGivesTheCaptureButtonBack() throws Exception {
        File notAPicture = new File(dataDir, "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            // Bytes that no image decoder accepts.
            out.write("not a jpeg".getBytes());
        }
        System.setProperty("cameraview.picture", notAPicture.getPath());
        CameraActivity activity = start(3, true);
        click(activity, R.id.arcamera_layout_capture);

        // A decode failure is recoverable: the screen stays open, and capture and mask are shown
        // again so the user can shoot once more.
        assertFalse(activity.isFinishing());
        assertFalse(activity.hasCaptured);
        assertTrue(activity.layoutCapture.isEnabled());
        assertEquals(View.VISIBLE, activity.layoutCapture.getVisibility());
        assertEquals(View.VISIBLE, activity.maskView.getVisibility());
    }

    /** The game's next start: the camera for the engine's request, with the engine's file and mode. */
    private static ShadowActivity.IntentForResult cameraStarted(Activity game) {
        ShadowActivity.IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(AppPlayBaseActivity.REQ_AR_CAMERA, camera.requestCode);
        assertEquals("card.png_", camera.intent.getStringExtra("image_filename"));
        assertEquals(3, camera.intent.getIntExtra("photograph_mode", 0));
        // clear_old is read with a default of true, so false here proves the engine's false was
        // passed rather than left out.
        assertFalse(camera.intent.getBooleanExtra("clear_old", true));
        return camera;
    }

    @Test
    public void engineOpensTheCameraOnceItIsPermittedAndGetsTheQrTextItScans() {
        MiniWorldActivity game = Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
        shadowOf(game).getNextStartedActivityForResult(); // its splash
        PackageInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[0];
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, ShowARCamera starts PermissionsActivity under REQ_AR_CAMERA
        // instead of the camera.
        AppPlayBaseActivity.ShowARCamera("card.png_", 3, false);
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AppPlayBaseActivity.REQ_AR_CAMERA, ask.requestCode);
        // Building the permission screen from the received intent makes it request the permission,
        // which the shadow records for the grant below.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        info.requestedPermissions = requested;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the grant result and a looper idle, the game has started the camera with the
        // engine's original file and mode.
        cameraStarted(game);
        AppPlayBaseActivity.ShowARCamera("card.png_", 3, false); // permitted now: the camera at once
        ShadowActivity.IntentForResult camera = cameraStarted(game);

        // The camera is built from the exact intent the game sent.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        drain();
        click(activity, R.id.arcamera_layout_scan_qrcode);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // An empty qrcode result is ignored and the camera stays open.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", ""));
        drain();
        assertFalse(activity.isFinishing());
        // The scanned text holds quotes, which must survive inside a Lua string literal.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", "miniw://\"x\""));
        drain();
        assertTrue(activity.isFinishing());
        // Drops earlier engine calls so that only the game's reaction to the camera result is
        // compared.
        EngineShadows.take();
        // Hands the camera's result back to the game under the original request's intent.
        shadowOf(game).receiveResult(camera.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The game escapes each quote with a backslash and passes the text to parseQRCode.
        assertEquals(List.of("CallLuaString(QRCodeScanner:parseQRCode(\"miniw://\\\"x\\\"\"))"), EngineShadows.take());
    }

    @Test
    public void guideWindowAndCancelCloseTheScreenAndTellTheShop() {
        CameraActivity activity = start(3, true);
        // Drops the calls made during startup, so only the help button's calls are compared.
        EngineShadows.take();
        click(activity, R.id.arcamera_img_ar_help);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // With sLuaEnableMVCShop at its default true, help notifies the shop controller and passes
        // the mode, 3.
        assertEquals(List.of("CallLuaString(GetInst(\"UIManager\"):GetCtrl(\"ShopARFactory\"):HelpBtnClicked();)",
                "CallLuaString(GetInst(\"UIManager\"):GetCtrl(\"ShopARFactory\"):SetARcameraHelpMode(3);)"),
                EngineShadows.take());

        // With the flag false, cancelling goes to a different Lua function,
        // ARStoreFrameCloseBtn_OnClick.
        CameraActivity.sLuaEnableMVCShop = false;
        CameraActivity other = start(3, true);
        EngineShadows.take();
        other.onBackPressed();
        drain();
        assertTrue(other.isFinishing());
        assertEquals(List.of("CallLuaString(ARStoreFrameCloseBtn_OnClick(true);)"), EngineShadows.take());
    }

    @Test
    public void modeSwitchMovesBetweenCardAndBodySteps() {
        CameraActivity activity = start(3, true);
        // Switching to partial photographing enters the head step and shows the preview layout.
        click(activity, R.id.arcamera_layout_switch_to_partial_photograph);
        assertSame(activity.headPhotographStep, activity.currentStep);
        assertEquals(View.VISIBLE, activity.layoutPreview.getVisibility());

        click(activity, R.id.arcamera_layout_switch_to_card_photograph);
        assertSame(activity.cardPhotographStep, activity.currentStep);
        // lastBodyStep keeps the body step that was left, here the head step.
        assertSame(activity.headPhotographStep, activity.lastBodyStep);
        assertEquals(View.INVISIBLE, activity.layoutPreview.getVisibility());
    }

    @Test
    public void clearOldInMode5DropsTheFrontShotsKeepsTheHeadAndOpensTheFrontStep() throws Exception {
        String[] names = {"head.png_", "head_front.png_", "head_front_fake.png_", "head_front_back.png_"};
        for (String name : names) {
            // These shots sit directly in dataDir, where the activity keeps its intermediate head
            // and front shots.
            assertTrue(new File(dataDir, name).createNewFile());
        }
        // No drain: the deletion and the choice of step both happen during startup itself.
        CameraActivity activity = start(5, true);
        assertTrue(new File(dataDir, names[0]).exists());
        for (int i = 1; i < names.length; i++) {
            assertFalse(names[i], new File(dataDir, names[i]).exists());
        }
        assertSame(activity.frontPhotographStep, activity.currentStep);
    }

    @Test
    public void aDeniedCameraClosesTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = start(3, true);
        // The activity answers a denial for request code 1 by finishing and showing a fixed
        // English toast.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals("Camera permission denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fitInSampleSizeShrinksOnlyWhatIsTooBig() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 against a 1000x1000 bound gives 3, the smaller of the ratios 4000/1000 = 4 and
        // 3000/1000 = 3.
        assertEquals(3, CameraActivity.getFitInSampleSize(1000, 1000, options));
        options.outWidth = 800;
        options.outHeight = 600;
        // An image already within the bound is not shrunk: sample size 1.
        assertEquals(1, CameraActivity.getFitInSampleSize(1000, 1000, options));
        // A file that does not exist gives null instead of a bitmap.
        assertNull(CameraActivity.getFitSampleBitmap(new File(dataDir, "none.png").getPath(), 100, 100));
    }

    /** Writes a 640x360 image of one colour (JPEG, or PNG when png) and returns its file. */
    private File picture(String name, int color, boolean png) throws Exception {
        // PNG images are 512x512, like the saved card; JPEG ones match the 640x360 screen.
        Bitmap frame = Bitmap.createBitmap(png ? 512 : 640, png ? 512 : 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        File file = new File(dataDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private void shoot(CameraActivity activity, int color) throws Exception {
        // Every frame is written to picture.jpg, so each shot replaces the previous frame.
        System.setProperty("cameraview.picture", picture("picture.jpg", color, false).getPath());
        click(activity, R.id.arcamera_layout_capture);
    }

    private static void assertColor(int expected, int actual) {
        // A sum of per-channel differences below 60 absorbs JPEG and scaling error; the failure
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    @Test
    public void bodyModeWithNothingShotReturnsTheDefaultCard() {
        // Body mode with body.png_ as the output name, drained so the first step is ready.
        CameraActivity activity = start("body.png_", 4, true);
        drain();
        // Three next-step clicks pass the head, front and back steps without taking a shot.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.arcamera_tv_next_step);
        }
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // With no shots the result is a fixed default card path, not a file under data/arcamera.
        assertEquals("entity/player/player12/card_default.png", shadow.getResultIntent().getStringExtra("camera_file_path"));
        assertEquals(4, shadow.getResultIntent().getIntExtra("photograph_mode", 0));
        // Each skipped step reports its number, 1 to 3, in its own statistics event.
        assertTrue(EngineShadows.take().containsAll(List.of("CallLuaString(statisticsGameEvent(50004, \"%d\", 1))",
                "CallLuaString(statisticsGameEvent(50004, \"%d\", 2))", "CallLuaString(statisticsGameEvent(50004, \"%d\", 3);)")));
    }

    @Test
    public void bodyModeMergesHeadFrontAndBackShotsWithA3dPreview() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in reqGlEsVersion's major-version-in-high-16-bits form; the
        // front step adds a GLSurfaceView on such a device.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        CameraActivity activity = start("body.png_", 4, true);
        drain();
        shoot(activity, Color.RED);
        // The head shot is kept in dataDir as head.png_, and the activity moves on to the front
        // step.
        assertTrue(new File(dataDir, "head.png_").exists());
        assertSame(activity.frontPhotographStep, activity.currentStep);
        shoot(activity, Color.BLUE);
        // the front strip keeps the width of its 259x202 frame and loses 4 rows
        assertEquals(259, activity.cropBitmap.getWidth());
        assertEquals(198, activity.cropBitmap.getHeight());
        // The front shot gets a 3D preview inside the GL layout before the back step opens.
        assertTrue(activity.layoutGLSurfaceView.getChildAt(0) instanceof GLSurfaceView);
        assertSame(activity.backPhotographStep, activity.currentStep);
        shoot(activity, Color.GREEN);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/data/arcamera/body.png_", shadow.getResultIntent().getStringExtra("camera_file_path"));
        assertEquals(4, shadow.getResultIntent().getIntExtra("photograph_mode", 0));
        Bitmap saved = BitmapFactory.decodeFile(new File(dataDir, "data/arcamera/body.png_").getPath());
        // One pixel each checks the merged image: the head at top left, the front at bottom left
        // and the back at bottom right.
        assertColor(Color.RED, saved.getPixel(100, 100));
        assertColor(Color.BLUE, saved.getPixel(100, 400));
        assertColor(Color.GREEN, saved.getPixel(400, 400));
        // A finished body capture reports mode 4 in statistics event 50003.
        assertTrue(EngineShadows.take().contains("CallLuaString(statisticsGameEvent(50003, \"%d\", 4))"));
    }

    @Test
    public void backStepRestoredFromASavedHeadPreviewsItAndSavesItAsASkippedBack() throws Exception {
        // The loaded flag makes the tvPreview text come from GetS, so its string ids can be
        // compared.
        CommonNatives.sHasLoadedSoFiles = true;
        // A head shot saved before start lets mode 7 resume at the back step without clear_old.
        picture("head.png_", Color.YELLOW, true);
        CameraActivity activity = start("body.png_", 7, false);
        assertSame(activity.backPhotographStep, activity.currentStep);
        // Before background work runs the preview shows string 20330; once drained it shows 20329.
        assertEquals("S20330[@1|@2]", activity.tvPreview.getText().toString());
        drain();
        assertEquals("S20329[@1|@2]", activity.tvPreview.getText().toString());
        EngineShadows.take();

        // Next step with no back shot skips the step and finishes, sending both statistics events.
        click(activity, R.id.arcamera_tv_next_step);
        assertEquals(List.of("CallLuaString(statisticsGameEvent(50004, \"%d\", 3);)",
                "CallLuaString(statisticsGameEvent(50003, \"%d\", 4))"), EngineShadows.take());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(new File(dataDir, "data/arcamera/body.png_").getPath());
        // The centre of the saved image comes from the yellow head shot.
        assertColor(Color.YELLOW, saved.getPixel(256, 256));
    }

    @Test
    public void headStepReachedBackFromTheFrontStepLeavesNoHeadFileOnASwitchToCard() throws Exception {
        CameraActivity activity = start("body.png_", 4, true);
        drain();
        shoot(activity, Color.RED);
        // Going back from the front step returns to the head step.
        click(activity, R.id.arcamera_tv_last_step);
        click(activity, R.id.arcamera_layout_switch_to_card_photograph);
        assertSame(activity.cardPhotographStep, activity.currentStep);
        // Switching to card mode from there deletes the head shot taken in this session.
        assertFalse(new File(dataDir, "head.png_").exists());
    }

    @Test
    public void lastStepGoesBackAndDropsTheShotsOfTheStepsItLeaves() throws Exception {
        // Saved head and front shots let mode 6 open past the front step.
        for (String name : new String[] {"head.png_", "head_front.png_", "head_front_fake.png_"}) {
            picture(name, Color.GRAY, true);
        }
        CameraActivity activity = start("body.png_", 6, false);
        drain();
        // One step back reaches the front step and deletes both front shots but keeps the head.
        click(activity, R.id.arcamera_tv_last_step);
        assertSame(activity.frontPhotographStep, activity.currentStep);
        assertFalse(new File(dataDir, "head_front.png_").exists());
        assertFalse(new File(dataDir, "head_front_fake.png_").exists());
        assertTrue(new File(dataDir, "head.png_").exists());

        // A second step back reaches the head step and deletes the head shot as well.
        click(activity, R.id.arcamera_tv_last_step);
        assertSame(activity.headPhotographStep, activity.currentStep);
        assertFalse(new File(dataDir, "head.png_").exists());
    }
}
