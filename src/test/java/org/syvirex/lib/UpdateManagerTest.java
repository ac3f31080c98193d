/*
 * Exercises the update check, the APK download and install, and the move of old game data to
 * external storage, against a local HttpServer that answers from the pages map keyed by request
 * path. The server's base address goes into the update.host system property, which the checked
 * code uses in place of its built-in hosts; versionUrlFollowsTheChannel clears it to see those
 * hosts. version() writes the XML a check fetches. Checks and downloads run on other threads, so
 * frames() and installStarted() poll for up to about five seconds. reset() stops the server and
 * clears the static transfer state and data dir so each test starts fresh.
 */
package org.syvirex.lib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zentelio.miniworld.MiniWorldActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent because the server's handler thread reads it while the test thread adds pages.
     */
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private HttpServer server;
    private String host;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = pages.get(ex.getRequestURI().getPath());
            // A path with no page gets a 404 with length -1, meaning no body; any other path gets
            // a 200 with the exact body length.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("update.host", host);
    }

    @After
    public void reset() {
        server.stop(0);
        System.clearProperty("update.host");
        EngineShadows.closeGame();
        GameBaseActivity.msPackageDataDir = null;
        UpdateManagerBase.transferState = 0;
        UpdateManagerBase.transferSrcDir = UpdateManagerBase.transferDstDir = null;
    }

    private void version(String xml) {
        // Every version XML ends with a Params element of P, so each check ends with the kind 3
        // frame carrying P that frames() waits for.
        pages.put("/version/version_huawei.xml", ("<?xml version=\"1.0\"?><update>" + xml + "<Params>P</Params></update>").getBytes(UTF_8));
    }

    /** The update frames, up to the Params frame that ends each check. */
    private static List<String> frames() throws InterruptedException {
        List<String> frames = new ArrayList<>();
        // Polls up to 500 times at 10 ms, keeping only showUpdateFrame calls and stopping once the
        // closing Params frame arrives. If that frame never comes, the list is returned as it
        // stands and the caller's assertion fails.
        for (int i = 0; i < 500 && !frames.contains("showUpdateFrame(P, 3, 0, 0)"); i++) {
            Thread.sleep(10);
            for (String call : EngineShadows.take()) if (call.startsWith("showUpdateFrame")) frames.add(call);
        }
        return frames;
    }

    private List<String> check(UpdateManager manager, String xml) throws InterruptedException {
        version(xml);
        manager.checkUpdate();
        return frames();
    }

    private static void splashDone(MiniWorldActivity game) {
        // The game starts a splash activity on setup; returning RESULT_OK for it is what sets off
        // the update check.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, null);
    }

    /** Waits for the download thread to hand the file to the installer. */
    private static Intent installStarted(MiniWorldActivity game) throws InterruptedException {
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            // Idling lets main-thread work posted by the download thread run, so the installer
            // activity can be started.
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(game).getNextStartedActivity();
        }
        return install;
    }

    private static MiniWorldActivity game() {
        return Robolectric.buildActivity(MiniWorldActivity.class).setup().get();
    }

    private static String url(int apiId) {
        // An anonymous subclass with a null context and a fixed API id exposes only the URL
        // choice; its frame callback does nothing.
        return new UpdateManagerBase(null) {
            @Override void onShowUpdateFrame(String s, int kind, int v, int force) { }
            @Override protected int getApiId() { return apiId; }
        }.getUrl();
    }

    @Test
    public void splashResultChecksTheVersionXmlAndShowsTheUpdate() throws Exception {
        version("<versioncode>99999</versioncode><updateContent>New</updateContent><forceupdate>1</forceupdate>");
        splashDone(game());
        // The arguments line up with the XML: the updateContent, kind 1 for an update, the
        // versioncode, and the forceupdate flag.
        assertEquals(asList("showUpdateFrame(New, 1, 99999, 1)", "showUpdateFrame(P, 3, 0, 0)"), frames());
    }

    @Test
    public void checkUpdateShowsNoticeAndBriefAndHonoursTheUpdateList() throws Exception {
        UpdateManager manager = new UpdateManager(app);
        // Versioncode 11266 gives no update frame. noticeCode 3 gives a kind 2 notice frame that
        // carries the code, and briefSwitch 1 gives a kind 4 brief frame.
        assertEquals(asList("showUpdateFrame(N, 2, 3, 0)", "showUpdateFrame(B, 4, 0, 0)", "showUpdateFrame(P, 3, 0, 0)"),
                check(manager, "<versioncode>11266</versioncode><noticeCode>3</noticeCode><noticeContent>N</noticeContent>"
                        + "<briefSwitch>1</briefSwitch><noticeBrief>B</noticeBrief>"));
        // A notice code of 0 and a brief switch of 0 suppress both frames, even though brief text
        // is present.
        assertEquals(asList("showUpdateFrame(P, 3, 0, 0)"), check(manager, "<noticeCode>0</noticeCode><briefSwitch>0</briefSwitch><noticeBrief>B</noticeBrief>"));
        String update = "<versioncode>99999</versioncode><updateContent>U</updateContent>";
        // When an update list is present, only the list containing 7 lets the update frame
        // through; 5,9 hides it and 5,7 shows it.
        assertEquals(asList("showUpdateFrame(P, 3, 0, 0)"), check(manager, update + "<updatelist>5,9</updatelist>"));
        assertEquals(asList("showUpdateFrame(U, 1, 99999, 0)", "showUpdateFrame(P, 3, 0, 0)"), check(manager, update + "<updatelist>5,7</updatelist>"));
    }

    @Test
    public void versionUrlFollowsTheChannel() {
        System.clearProperty("update.host");
        // Ids 7 and 50 share one host but use different file names, while 301 and 350 use another
        // host with numbered files.
        assertEquals("https://static-www.mini1.cn/version/version_huawei.xml", url(7));
        assertEquals("https://static-www.mini1.cn/version/version.xml", url(50));
        assertEquals("https://cdn-mnweb.miniworldgame.com/version/version_10.xml", url(301));
        assertEquals("https://cdn-mnweb.miniworldgame.com/version/version_12.xml", url(350));
        assertTrue(UpdateManagerBase.IsMiniCps(50) && UpdateManagerBase.IsMiniCps(94));
        assertFalse(UpdateManagerBase.IsMiniCps(7) || UpdateManagerBase.IsMiniCps(1));
    }

    @Test
    public void enginesStartUpdateDownloadsTheCheckedApkAndInstallsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[3000];
        // A non-zero last byte lets the byte comparison below tell a complete download from a
        // truncated or zero-filled file.
        apk[2999] = 7;
        pages.put("/game.apk", apk);
        MiniWorldActivity game = game();
        // Before any check there is nothing to download, so no dialog appears.
        AppPlayBaseActivity.StartUpdate(); // no check yet
        assertNull(ShadowDialog.getLatestDialog());
        version("<versioncode>99999</versioncode><forceupdate>1</forceupdate><url>" + host + "/game.apk</url><name>game.apk</name>");
        splashDone(game);
        frames();
        AppPlayBaseActivity.StartUpdate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With forceupdate 1, the download dialog hides its cancel button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        Intent install = installStarted(game);
        File file = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets download/game.apk under external storage as a file URI with the
        // package archive MIME type.
        assertEquals("file://" + file, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The download dialog is dismissed once the installer has started.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticeDialogOpensTheCancellableDownloadDialog() {
        new UpdateManager(game()).showNoticeDialog();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("软件更新", shadowOf(notice).getTitle().toString());
        // Accepting the notice closes it and opens the download dialog; with no forced update
        // checked, that dialog shows a cancel button that closes it.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(notice.isShowing());
        assertEquals("更新", shadowOf(download).getTitle().toString());
        assertEquals(View.VISIBLE, download.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        download.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(download.isShowing());
    }

    @Test
    public void downloadStartedAgainAfterACancelRunsToTheEnd() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pages.put("/game.apk", new byte[3000]);
        MiniWorldActivity game = game();
        UpdateManager manager = new UpdateManager(game);
        // The XML carries only a url and a name, with no version code, and startUpdate below still
        // downloads from them.
        check(manager, "<url>" + host + "/game.apk</url><name>game.apk</name>");
        manager.startUpdate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel is clicked straight after the download starts, and the idle runs the dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the first download thread, found by its class name, to end, so the second
        // download cannot overlap it.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getName().endsWith("DownloadApkThread")) t.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent so that installStarted sees only the second download's
        // installer.
        while (shadowOf(game).getNextStartedActivity() != null) { } // the splash, and the first file's installer if it got there first
        manager.startUpdate();
        Intent install = installStarted(game);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The full 3000 bytes on disk show that the restarted download was not cut short by the
        // earlier cancel.
        assertEquals(3000, new File(Environment.getExternalStorageDirectory(), "download/game.apk").length());
    }

    @Test
    public void oldDataMovesToExternalStorageAfterTheCheck() throws Exception {
        // Seeds the app data dir with a config file and a map file under data, and leaves the
        // unsuccessful marker in the target, which is the setup under which startup reports a
        // pending transfer.
        File old = new File(app.getApplicationInfo().dataDir);
        Files.write(new File(old, "iworld.cfg").toPath(), "cfg".getBytes(UTF_8));
        new File(old, "data/w").mkdirs();
        Files.write(new File(old, "data/w/a.txt").toPath(), "map".getBytes(UTF_8));
        File dst = Environment.getExternalStoragePublicDirectory("miniplay/" + app.getPackageName());
        dst.mkdirs();
        new File(dst, UpdateManagerBase.unsuccessfulMarkFileName).createNewFile();
        MiniWorldActivity game = game();
        // State 1 means a move is pending; it is polled back to 0 below once the move has
        // finished.
        assertEquals(1, UpdateManagerBase.GetDataTransferState());
        // Robolectric's getExternalStoragePublicDirectory makes the dir; Android's does not.
        assertTrue(dst.delete());
        version("");
        splashDone(game);
        // The transfer runs off the test thread after the check, so this waits up to about five
        // seconds for the state to return to 0.
        for (int i = 0; i < 500 && UpdateManagerBase.GetDataTransferState() != 0; i++) Thread.sleep(10);
        assertEquals("map", new String(Files.readAllBytes(new File(dst, "data/w/a.txt").toPath()), UTF_8));
        assertEquals("cfg", new String(Files.readAllBytes(new File(dst, "iworld.cfg").toPath()), UTF_8));
        // The old data is kept as data_backup, the data folder itself is gone, and the marker has
        // been removed from the target.
        assertTrue(new File(old, "data_backup/w/a.txt").exists());
        assertFalse(new File(old, "data").exists() || new File(dst, UpdateManagerBase.unsuccessfulMarkFileName).exists());
    }

    @Test
    public void transferLeavesAnExistingTargetAlone() throws Exception {
        File src = app.getFilesDir();
        new File(src, "data").mkdir();
        // The transfer is pointed from the files dir to its own parent, a target that already
        // exists. It ends with state 0 and leaves the source's data folder where it was.
        UpdateManagerBase.transferSrcDir = src.getPath();
        UpdateManagerBase.transferDstDir = src.getParent();
        UpdateManagerBase.transferState = 1;
        UpdateManagerBase.DoDataTransfer();
        assertEquals(0, UpdateManagerBase.GetDataTransferState());
        assertTrue(new File(src, "data").exists());
    }
}
