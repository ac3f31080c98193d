// Stand-in for Google's CameraView library: a camera without a device. The picture is the JPEG file named by
// the system property "cameraview.picture", else a plain grey 640x480 frame; callbacks arrive on the main looper.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private static final String TAG = "CameraView";
    public static final String PICTURE_PROPERTY = "cameraview.picture";
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new ArrayList<Callback>();
    private boolean opened;
    private int flash;
    private boolean autoFocus;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Opens the camera, or reopens it when it is open already; each call reports onCameraOpened.
     */
    public void start() {
        Log.d(TAG, "start");
        opened = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<Callback>(callbacks)) {
                    callback.onCameraOpened(CameraView.this);
                }
            }
        });
    }

    public void stop() {
        Log.d(TAG, "stop");
        if (!opened) {
            return;
        }
        opened = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<Callback>(callbacks)) {
                    callback.onCameraClosed(CameraView.this);
                }
            }
        });
    }

    /**
     * Only stored here, to be logged by takePicture; the library's CameraView passes the flash
     * mode to the open camera.
     */
    public void setFlash(int flash) {
        this.flash = flash;
        Log.d(TAG, "setFlash: " + flash);
    }

    /**
     * Likewise only stored and logged here; the library applies autofocus to the open camera.
     */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        Log.d(TAG, "setAutoFocus: " + autoFocus);
    }

    /**
     * Does nothing while the camera is closed.
     */
    public void takePicture() {
        Log.d(TAG, "takePicture: opened = " + opened + ", flash = " + flash + ", autoFocus = " + autoFocus);
        if (!opened) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                byte[] jpeg = readPicture();
                for (Callback callback : new ArrayList<Callback>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, jpeg);
                }
            }
        });
    }

    /**
     * Taken here from the size of the picture file, or 640x480 without one, unlike the library,
     * which returns the aspect ratio set for the camera preview.
     */
    public AspectRatio getAspectRatio() {
        File file = pictureFile();
        if (file == null) {
            return new AspectRatio(FRAME_WIDTH, FRAME_HEIGHT);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new AspectRatio(options.outWidth, options.outHeight);
    }

    private static File pictureFile() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new File(path);
    }

    private static byte[] readPicture() {
        File file = pictureFile();
        if (file != null) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                Log.e(TAG, "readPicture: " + file, e);
            }
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
