// Stand-in for the ZXing barcode scanner app's CaptureActivity: takes one picture with the CameraView stand-in and
// decodes it with zxing core; a code found returns RESULT_OK with its text in extra "qrcode", none RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.cameraview.CameraView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    private CameraView cameraView;
    private boolean pictureRequested;

    private final CameraView.Callback callback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView view) {
            // Takes a single picture and finishes on its answer, found or not, unlike the ZXing
            // app, which keeps decoding preview frames until a code turns up or the user leaves.
            if (!pictureRequested) {
                pictureRequested = true;
                view.takePicture();
            }
        }

        @Override
        public void onPictureTaken(CameraView view, byte[] data) {
            String text = decode(data);
            Log.d(TAG, "onPictureTaken: " + text);
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraView = new CameraView(this);
        cameraView.addCallback(callback);
        setContentView(cameraView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    protected void onPause() {
        cameraView.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraView.removeCallback(callback);
        super.onDestroy();
    }

    /**
     * The text of the first code found in the JPEG, or null.
     */
    private static String decode(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
