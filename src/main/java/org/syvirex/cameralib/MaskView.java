/*
 * Draws a translucent black overlay over the whole view except centerRect, which is given in this
 * view's own coordinates. Until a rect is set, nothing is drawn.
 */
package org.syvirex.cameralib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the screen outside the capture rect, so only the centre square looks bright.
 */
public class MaskView extends View {
    private static final String TAG = "MaskView";

    private final Paint maskPaint = new Paint();
    private Rect centerRect;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setStyle(Paint.Style.FILL);
        // The 0x99 alpha byte makes the black about 60% opaque, so the preview stays visible
        // beneath it.
        maskPaint.setColor(0x99000000);
    }

    /**
     * The rect is stored as a reference, not a copy, so later changes to it also appear on the
     * next redraw.
     */
    public void setCenterRect(Rect rect) {
        centerRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerRect == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // top, bottom, then the left and right strips beside the rect
        canvas.drawRect(0, 0, width, centerRect.top, maskPaint);
        canvas.drawRect(0, centerRect.bottom, width, height, maskPaint);
        // The side strips span only the rect's height, so the four rectangles cover the outside
        // without overlapping; any overlap would draw the corners twice as dark.
        canvas.drawRect(0, centerRect.top, centerRect.left, centerRect.bottom, maskPaint);
        canvas.drawRect(centerRect.right, centerRect.top, width, centerRect.bottom, maskPaint);
    }
}
