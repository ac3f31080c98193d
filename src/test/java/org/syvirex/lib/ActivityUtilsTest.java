/*
 * Checks the static activity registry: addActivity and remove each report whether the list
 * changed, and finishAll finishes only the activities still registered and then empties the list,
 * which print shows as [].
 */
package org.syvirex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
    @After
    public void reset() {
        // The registry is static and outlives a test, so it is emptied after each one to keep
        // entries from reaching the next.
        ActivityUtils.finishAll();
    }

    @Test
    public void registersEachActivityOnceAndFinishAllClosesTheRegistered() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityUtils.addActivity(first));
        assertFalse(ActivityUtils.addActivity(first));
        assertTrue(ActivityUtils.addActivity(second));
        assertTrue(ActivityUtils.addActivity(third));
        assertTrue(ActivityUtils.remove(first));
        assertFalse(ActivityUtils.remove(first));

        ActivityUtils.finishAll();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(first.isFinishing());
        assertEquals("[]", ActivityUtils.print());
    }
}
