/*
 * Keeps a static list of live Activity instances so they can all be finished at once. Callers
 * register an activity with addActivity, drop it with remove, and finishAll finishes and
 * unregisters every entry that is left. Both add and remove match entries by reference identity,
 * not equals.
 */
package org.syvirex.lib;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public final class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    /**
     * Starts with room for four entries and grows as needed; it holds each distinct instance at
     * most once.
     */
    private static ArrayList<Activity> sActivityList;

    static {
        sActivityList = new ArrayList<Activity>(4);
    }

    /**
     * Throws so the utility class cannot be instantiated, even through reflection.
     */
    private ActivityUtils() {
        throw new RuntimeException();
    }

    public static String print() {
        return sActivityList.toString();
    }

    public static boolean addActivity(Activity activity) {
        Log.d(TAG, "addActivity(): activity = " + activity);
        Log.d(TAG, "addActivity(): sActivityList = " + sActivityList);
        // Returns false and leaves the list unchanged if this exact instance is already
        // registered.
        for (int i = 0; i < sActivityList.size(); ++i) {
            if (sActivityList.get(i) == activity) {
                return false;
            }

        }
        sActivityList.add(activity);
        return true;
    }

    public static boolean remove(Activity activity) {
        Log.d(TAG, "remove(): activity = " + activity);
        int index = -1;
        for (int i = 0; i < sActivityList.size(); ++i) {
            if (sActivityList.get(i) == activity) {
                index = i;
                break;
            }
        }
        // index stays -1 when no entry matched, so an unregistered activity returns false.
        if (index >= 0 && index < sActivityList.size()) {
            sActivityList.remove(index);
            return true;
        } else {
            return false;
        }

    }

    public static void finishAll()
    {
        // Walks from the end so removing entry i never shifts the entries still to visit; with
        // three entries it finishes indexes 2, 1, then 0.
        for (int i = sActivityList.size() - 1 ; i >= 0; --i) {
            Activity activity  = sActivityList.get(i);
            activity.finish();
            sActivityList.remove(i);
        }
    }
}
