/*
 * Checks that TakingABreakActivity shows a black screen with no title, stays open for as long as
 * it is only started, and finishes exactly 250 ms after it is resumed.
 */
package org.syvirex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TakingABreakActivityTest {
    @Test
    public void showsTheBreakLayoutAndClosesItself250msAfterResume() {
        ActivityController<TakingABreakActivity> controller = Robolectric.buildActivity(TakingABreakActivity.class).create().start();
        TakingABreakActivity screen = controller.get();
        assertTrue(screen.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Idling a full second before resume shows that the close timer is armed by resuming, not
        // by create or start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());

        controller.resume();
        // Idling 249 ms and then 1 ms more pins the delay: the activity is still open one
        // millisecond short of 250 ms and is finishing at 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(screen.isFinishing());
    }
}
