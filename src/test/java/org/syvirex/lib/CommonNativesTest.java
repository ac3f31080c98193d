/*
 * Checks the Java wrappers around engine calls, which EngineShadows records in place of native
 * code. The static sHasLoadedSoFiles flag gates the wrappers: while it is false they return empty
 * results and record nothing. Each test sets the flag as it needs, and the before and after hook
 * clears the flag and any recorded calls.
 */
package org.syvirex.lib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonNativesTest {
    @Before
    @After
    public void unload() {
        CommonNatives.sHasLoadedSoFiles = false;
        EngineShadows.take();
    }

    @Test
    public void guardedWrappersReachNothingBeforeTheLibrariesLoad() {
        CommonNatives.ShowGameTips(12);
        CommonNatives.OnImagePickedCatch(0);
        // GetS returns an empty string while the libraries count as unloaded.
        assertEquals("", CommonNatives.GetS(5, "a"));
        assertEquals(Collections.emptyList(), EngineShadows.take());
    }

    @Test
    public void getSFillsArgumentsAndShowGameTipsEscapes() {
        CommonNatives.sHasLoadedSoFiles = true;
        assertEquals("S5[a|3]", CommonNatives.GetS(5, "a", 3));
        // Arguments are inserted as given: a $1 or a backslash inside them is not expanded.
        assertEquals("S5[$1|a\\b$]", CommonNatives.GetS(5, "$1", "a\\b$"));
        CommonNatives.ShowGameTips("say \"hi\"\n\\");
        CommonNatives.ShowGameTips(12);
        // The string form escapes quote, newline and backslash for a Lua literal, the id form
        // wraps GetS(12), and both pass 3 as the second argument.
        assertEquals(Arrays.asList("CallLuaString(ShowGameTips(\"say \\\"hi\\\"\\n\\\\\",3);)",
                "CallLuaString(ShowGameTips(GetS(12),3);)"), EngineShadows.take());
    }

    @Test
    public void worldBodyArFallsBackToPlainBodyArWithoutHeightsOrMeasure() {
        CommonNatives.sHasLoadedSoFiles = true;
        float[] poses = {1f};
        float[] pos = {2f};
        int[] bodies = {3};
        // A missing heights array or a missing measure array each falls back to the plain body
        // call, which drops both arrays.
        CommonNatives.onSetSkeletonPointFromWorldBodyAR(poses, pos, bodies, 5L, null, new float[] {4f});
        CommonNatives.onSetSkeletonPointFromWorldBodyAR(poses, pos, bodies, 6L, new float[] {4f}, null);
        CommonNatives.onSetSkeletonPointFromWorldBodyAR(poses, pos, bodies, 7L, new float[] {4f}, new float[] {8f});
        assertEquals(Arrays.asList("onSetSkeletonPointFromBodyAR([1.0], [2.0], [3], 5)",
                "onSetSkeletonPointFromBodyAR([1.0], [2.0], [3], 6)",
                "onSetSkeletonPointFromWorldBodyAR([1.0], [2.0], [3], 7, [4.0], [8.0])"), EngineShadows.take());
    }
}
