/*
 * Robolectric tests, with native graphics, for QuaveNiaRenderer's model loading, buffer positions,
 * projection matrix and bitmap flip, reading its private fields by reflection. The loader fills
 * static buffers shared by every renderer, so tearDown clears them and the paused AsyncTask shadow
 * after each test to keep tests independent. Tests that load the model first swap the AsyncTask
 * executor for one that runs each task at once, so any task the loader starts is done before the
 * assertions.
 */
package com.quavenia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuaveNiaRendererTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        ShadowPausedAsyncTask.reset();
        // The int VertexCount is reset to 0 and the three buffers to null.
        for (String name : new String[] {"VertexBuffer", "NormalBuffer", "TextureBuffer", "VertexCount"}) {
            Field field = QuaveNiaRenderer.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("VertexCount") ? (Object) 0 : null);
        }
    }

    /**
     * Pass null as owner to read a static field.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = QuaveNiaRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void bundledModelFillsTheBuffersAndABitmapTextureIsUploadedForEachSurface() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        QuaveNiaRenderer.loadObj2Buffer(context);
        // luomo02.obj: 24 triangles, so 72 corners of 3 position, 3 normal and 2 texture floats
        assertEquals(72, get(null, "VertexCount"));
        // 72 corners times 3 floats gives 216 for positions and normals; times 2 gives 144 for
        // texture coordinates.
        assertEquals(216, ((FloatBuffer) get(null, "VertexBuffer")).capacity());
        assertEquals(216, ((FloatBuffer) get(null, "NormalBuffer")).capacity());
        assertEquals(144, ((FloatBuffer) get(null, "TextureBuffer")).capacity());

        Bitmap skin = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        QuaveNiaRenderer renderer = new QuaveNiaRenderer(context, skin);
        // a new renderer rewinds the buffers so GL reads them from the start
        for (String buffer : new String[] {"VertexBuffer", "NormalBuffer", "TextureBuffer"}) {
            assertEquals(buffer, 0, ((FloatBuffer) get(null, buffer)).position());
        }
        // The GL arguments are null; the test needs these calls to finish without throwing,
        // including a second surface creation.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 200, 100);
        renderer.onDrawFrame(null);
        renderer.onSurfaceCreated(null, null); // the surface made again after a pause and resume
        // The renderer must leave the caller's bitmap usable even after creating the surface
        // twice.
        assertFalse(skin.isRecycled());
    }

    @Test
    public void buffersLoadedAfterTheRendererIsBuiltAreReadFromTheStart() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built from a raw resource id instead of a bitmap.
        new QuaveNiaRenderer(context, R.raw.arcamera_texture_default_ar_skin);
        QuaveNiaRenderer.loadObj2Buffer(context);
        for (String buffer : new String[] {"VertexBuffer", "NormalBuffer", "TextureBuffer"}) {
            assertEquals(buffer, 0, ((FloatBuffer) get(null, buffer)).position());
        }
    }

    @Test
    public void projectionKeepsTheModelInViewAtTheSurfaceAspect() throws Exception {
        QuaveNiaRenderer renderer = new QuaveNiaRenderer(context, R.raw.arcamera_texture_default_ar_skin);
        renderer.onSurfaceChanged(null, 200, 100);
        float[] m = (float[]) get(renderer, "projectionMatrix");
        // Width 200 and height 100 give aspect 2, so the y scale m[5] is twice the x scale m[0].
        assertEquals(2f, m[5] / m[0], 1e-5f);
        // the model's origin, moved to z = -3, lands at w = 3 and depth 13/9 / 3, inside [-1, 1]
        assertEquals(3f, m[15], 1e-5f);
        assertEquals(13f / 9f, m[14], 1e-5f);
    }

    @Test
    public void invertUpsideDownMirrorsTheRows() {
        Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        source.setPixel(1, 1, Color.BLUE);
        Bitmap flipped = QuaveNiaRenderer.invertUpsideDown(source);
        assertEquals(Color.RED, flipped.getPixel(0, 1));
        assertEquals(Color.BLUE, flipped.getPixel(1, 0));
        assertNull(QuaveNiaRenderer.invertUpsideDown(null));
    }
}
