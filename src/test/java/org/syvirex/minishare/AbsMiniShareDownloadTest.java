/*
 * Tests the download helpers against a local HTTP server bound to a free loopback port. Before
 * each test, a blank 2×3 PNG is encoded in memory and served only at /img/pic.png, and every other
 * path answers 404 with no body. The tests check that a download writes those exact bytes to a
 * file, that the bitmap download decodes to the same size, and that failures return null. The
 * server is stopped after each test, so each test gets a fresh port.
 */
package org.syvirex.minishare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AbsMiniShareDownloadTest {
    private HttpServer server;
    private String host;
    private byte[] png;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoded bytes are the expected file content, and the 2 by 3 size is what the decoded
        // bitmap must report.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into host once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/img/pic.png");
            // On the JVM, URL.getContent() turns image/* into an ImageProducer; Android gives the stream.
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // A response length of -1 means no body, so the 404 ends after its headers, while the
            // 200 announces the exact PNG length.
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadsWriteTheServedPictureAndDecodeIt() throws Exception {
        String url = host + "/img/pic.png";
        // The nested a/b directories and the name taken from the URL ("pic.png", its last segment)
        // let one test check both the name lookup and the writing of the file.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a/b/" + AbsMiniShare.getFilenameFromUrl(url));
        // The call's result is unwrapped with get() and must be the same File the caller asked
        // for.
        assertEquals(target, AbsMiniShare.downloadFile(url, target.getPath()).get());
        assertEquals("pic.png", target.getName());
        assertArrayEquals(png, Files.readAllBytes(target.toPath()));
        // The picture is fetched a second time and decoded; the 2 and 3 below can only come from
        // the served PNG.
        Bitmap bitmap = AbsMiniShare.downloadBitmap(url);
        assertEquals(2, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    @Test
    public void bareFileNameIsWrittenToTheWorkingDirectory() throws Exception {
        // The overload without a target path is expected to give the relative file "pic.png", that
        // is, in the working directory.
        File saved = AbsMiniShare.downloadFile(host + "/img/pic.png");
        try {
            assertEquals(new File("pic.png"), saved);
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
        } finally {
            // The file is deleted in finally so that a failed assertion does not leave it behind
            // in the working directory.
            new File("pic.png").delete();
        }
    }

    @Test
    public void failedDownloadsGiveNull() {
        String missing = host + "/img/missing.png";
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.png");
        // The 404 path makes the file download and the bitmap download both return null.
        assertNull(AbsMiniShare.downloadFileForResult(missing, target.getPath()));
        assertNull(AbsMiniShare.downloadBitmap(missing));
        // A plain filesystem path with no scheme gets the fallback name "unknown" instead of its
        // last segment.
        assertEquals("unknown", AbsMiniShare.getFilenameFromUrl("/sdcard/pic.png"));
    }
}
