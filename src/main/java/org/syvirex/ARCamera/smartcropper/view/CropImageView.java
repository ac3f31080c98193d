package org.syvirex.ARCamera.smartcropper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a captured picture with four crop points (in bitmap pixels, clockwise from the top left)
 * that the user can drag. crop() straightens the quadrilateral they make into a rectangle.
 */
public class CropImageView extends ImageView {
    private static final String TAG = "CropImageView";

    /**
     * A pixel whose summed RGB distance from the border colour exceeds this stands out.
     */
    private static final int SCAN_THRESHOLD = 96;

    private Bitmap mBitmap;
    private Point[] mCropPoints;
    private boolean mAutoScanEnable = true;
    private boolean mShowPoints = true;
    private boolean mShowGuideLine = true;
    private int mDraggingIndex = -1;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.GREEN);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mPointPaint.setColor(Color.GREEN);
        mPointPaint.setStyle(Paint.Style.FILL);
        mGuidePaint.setColor(0x99FFFFFF);
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setStrokeWidth(mDensity);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Shows the bitmap and places the crop points: on the card's outline when auto scan is on and
     * one is found, else on the picture's corners.
     */
    public void setImageToCrop(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        Point[] points = mAutoScanEnable ? scan(bitmap) : null;
        mCropPoints = points != null ? points : fullImagePoints(bitmap);
        Log.d(TAG, "setImageToCrop(): autoScan = " + mAutoScanEnable + ", found = " + (points != null));
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setAutoScanEnable(boolean enable) {
        mAutoScanEnable = enable;
    }

    public void setShowPoints(boolean show) {
        mShowPoints = show;
        invalidate();
    }

    public void setShowGuideLine(boolean show) {
        mShowGuideLine = show;
        invalidate();
    }

    /**
     * The quadrilateral of the crop points, mapped by a perspective matrix onto a rectangle as wide
     * and tall as its longer opposite sides.
     */
    public Bitmap crop() {
        if (mBitmap == null || mCropPoints == null) {
            return null;
        }
        Point[] p = mCropPoints;
        int width = Math.round(Math.max(distance(p[0], p[1]), distance(p[3], p[2])));
        int height = Math.round(Math.max(distance(p[0], p[3]), distance(p[1], p[2])));
        float[] src = { p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y };
        float[] dst = { 0, 0, width, 0, width, height, 0, height };
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The rectangle (left, top)-(right, bottom) of the bitmap; parts outside it stay transparent.
     */
    public Bitmap crop(int left, int top, int right, int bottom) {
        if (mBitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(mBitmap, new Rect(left, top, right, bottom),
                new Rect(0, 0, right - left, bottom - top), null);
        return result;
    }

    /**
     * True when the four points make a convex quadrilateral: every corner turns the same way.
     */
    public boolean canRightCrop() {
        if (mCropPoints == null) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = mCropPoints[i];
            Point b = mCropPoints[(i + 1) % 4];
            Point c = mCropPoints[(i + 2) % 4];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /**
     * True when every two crop points lie at least px apart (in bitmap pixels).
     */
    public boolean checkMinDistances(int px) {
        if (mCropPoints == null) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                if (distance(mCropPoints[i], mCropPoints[j]) < px) {
                    return false;
                }
            }
        }
        return true;
    }

    private static float distance(Point a, Point b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static Point[] fullImagePoints(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return new Point[] { new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h) };
    }

    /**
     * Finds the pixels that stand out from the average border colour and returns their outermost
     * corners (smallest x + y, largest x - y, largest x + y, largest y - x), or null when no pixel
     * stands out. Every step-th pixel of every step-th row is looked at.
     */
    private static Point[] scan(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int step = Math.max(1, Math.max(w, h) / 200);

        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int x = 0; x < w; x += step) {
            for (int y : new int[] { 0, h - 1 }) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        for (int y = 0; y < h; y += step) {
            for (int x : new int[] { 0, w - 1 }) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);

        Point[] corners = null;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = pixels[y * w + x];
                int diff = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
                if (diff <= SCAN_THRESHOLD) {
                    continue;
                }
                if (corners == null) {
                    corners = new Point[] { new Point(x, y), new Point(x, y), new Point(x, y), new Point(x, y) };
                    continue;
                }
                if (x + y < corners[0].x + corners[0].y) corners[0].set(x, y);
                if (x - y > corners[1].x - corners[1].y) corners[1].set(x, y);
                if (x + y > corners[2].x + corners[2].y) corners[2].set(x, y);
                if (y - x > corners[3].y - corners[3].x) corners[3].set(x, y);
            }
        }
        return corners;
    }

    /**
     * Bitmap pixels to view pixels, as the ImageView draws the picture.
     */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mCropPoints == null || !mShowPoints) {
            return;
        }
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[2 * i] = mCropPoints[i].x;
            pts[2 * i + 1] = mCropPoints[i].y;
        }
        bitmapToView().mapPoints(pts);
        if (mShowGuideLine) {
            // lines at a third and two thirds across, both ways
            for (int k = 1; k <= 2; k++) {
                float t = k / 3f;
                canvas.drawLine(lerp(pts[0], pts[2], t), lerp(pts[1], pts[3], t),
                        lerp(pts[6], pts[4], t), lerp(pts[7], pts[5], t), mGuidePaint);
                canvas.drawLine(lerp(pts[0], pts[6], t), lerp(pts[1], pts[7], t),
                        lerp(pts[2], pts[4], t), lerp(pts[3], pts[5], t), mGuidePaint);
            }
        }
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(pts[2 * i], pts[2 * i + 1], pts[2 * j], pts[2 * j + 1], mLinePaint);
        }
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 8 * mDensity, mPointPaint);
        }
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * A press near a point picks it up; moving drags it (kept inside the picture).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mCropPoints == null || !mShowPoints) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] pts = new float[8];
                for (int i = 0; i < 4; i++) {
                    pts[2 * i] = mCropPoints[i].x;
                    pts[2 * i + 1] = mCropPoints[i].y;
                }
                bitmapToView().mapPoints(pts);
                mDraggingIndex = -1;
                float best = 24 * mDensity;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(pts[2 * i] - event.getX(), pts[2 * i + 1] - event.getY());
                    if (d <= best) {
                        best = d;
                        mDraggingIndex = i;
                    }
                }
                return mDraggingIndex >= 0;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mDraggingIndex < 0) {
                    return false;
                }
                Matrix inverse = new Matrix();
                bitmapToView().invert(inverse);
                float[] p = { event.getX(), event.getY() };
                inverse.mapPoints(p);
                int x = Math.max(0, Math.min(mBitmap.getWidth(), Math.round(p[0])));
                int y = Math.max(0, Math.min(mBitmap.getHeight(), Math.round(p[1])));
                mCropPoints[mDraggingIndex].set(x, y);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = mDraggingIndex >= 0;
                mDraggingIndex = -1;
                return wasDragging;
            }
        }
        return super.onTouchEvent(event);
    }
}
