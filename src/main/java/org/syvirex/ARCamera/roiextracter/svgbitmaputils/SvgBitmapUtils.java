/*
 * Builds bitmaps from SVG raw resources and uses them as alpha masks. getSvgShapBitmap asks
 * getSvgBitmap for a mask the size of the source bitmap, draws it onto a fresh ARGB_8888 canvas,
 * then paints the source over it so only the pixels the mask covers keep the source image.
 */
package org.syvirex.ARCamera.roiextracter.svgbitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import org.syvirex.ARCamera.roiextracter.svgandroid.SVG;
import org.syvirex.ARCamera.roiextracter.svgandroid.SVGParser;

public class SvgBitmapUtils {
    private static final String TAG = "CameraActivity Svg";

    public static Bitmap getSvgBitmap(Context context, int width, int height, int svgID) {
        Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        // A positive id is read as a raw SVG resource; zero or a negative id gives a fully opaque
        // black rectangle, so the mask covers the whole bitmap and the source passes through
        // unchanged.
        if (svgID > 0) {
            InputStream inputStream = context.getResources().openRawResource(svgID);
            try {
                SVG svg = SVGParser.getSVGFromInputStream(inputStream, width, height);
                canvas.drawPicture(svg.getPicture());
            } finally {
                // The stream is closed even when parsing throws, and a failing close is swallowed
                // so it cannot replace the parse exception.
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            canvas.drawRect(new Rect(0, 0, width, height), paint);
        }
        return maskBitmap;
    }

    /**
     * 加载并转换svg位图
     * @param bitmap 需要转换的bitmap
     * @param svgID svg资源
     */
    public static Bitmap getSvgShapBitmap(Context context, Bitmap bitmap, int svgID) {
        Bitmap maskBitmap = getSvgBitmap(context, bitmap.getWidth(), bitmap.getHeight(), svgID);
        Paint src = new Paint(Paint.ANTI_ALIAS_FLAG);
        src.setDither(true);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(maskBitmap, new Matrix(), src);
        // SRC_ATOP keeps the mask's alpha and takes the source's colour, so pixels the SVG left
        // transparent stay transparent in the result.
        src.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, new Matrix(), src);
        return newBitmap;
    }
}
