package org.syvirex.cameralib;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * For the models in CameraActivity's list (full-screen phones whose navigation bar can show and
 * hide): sizes the content to the visible part of the window, so nothing sits under the bar.
 */
final class AndroidWorkaround {
    private static final String TAG = "AndroidWorkaround";

    private final View childOfContent;
    private final ViewGroup.LayoutParams layoutParams;
    private int usableWidthPrevious;
    private int usableHeightPrevious;

    /**
     * content is the activity's android.R.id.content; its first child is the one resized.
     */
    static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        childOfContent = ((ViewGroup) content).getChildAt(0);
        layoutParams = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resizeChildOfContent();
                    }
                });
    }

    private void resizeChildOfContent() {
        Rect frame = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(frame);
        // The window is full screen, so the frame's right and bottom are the usable size.
        if (frame.right != usableWidthPrevious || frame.bottom != usableHeightPrevious) {
            layoutParams.width = frame.right;
            layoutParams.height = frame.bottom;
            childOfContent.requestLayout();
            usableWidthPrevious = frame.right;
            usableHeightPrevious = frame.bottom;
        }
    }
}
