/*
 * Renders one textured 3D model with OpenGL ES 2.0 inside a GLSurfaceView. loadObj2Buffer converts
 * a bundled OBJ resource on a background thread into static position, normal and
 * texture-coordinate buffers that all instances share. onSurfaceCreated compiles the shader
 * program, points the vertex attributes at those buffers and uploads the texture picked by the
 * constructor used. onSurfaceChanged builds one combined projection-and-model matrix, and
 * onDrawFrame sends it with a fixed light position before drawing. The buffers are read as they
 * stand when the surface is created, so the load has to finish first.
 */
package com.quavenia.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import com.quavenia.android.util.ShaderHelper;
import com.quavenia.android.util.TextResourceReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.obj2openjl.v3.Obj2OpenJL;
import org.obj2openjl.v3.model.OpenGLModelData;
import org.obj2openjl.v3.model.RawOpenGLModel;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glUseProgram;
import static android.opengl.GLES20.glVertexAttribPointer;
import static android.opengl.GLES20.glViewport;

public class QuaveNiaRenderer implements GLSurfaceView.Renderer {
    /**
     * Static, so one run of loadObj2Buffer serves every renderer; each buffer stays null until
     * that run succeeds.
     */
    private static FloatBuffer VertexBuffer;
    private static FloatBuffer NormalBuffer;
    private static FloatBuffer TextureBuffer;
    /**
     * Counts vertices, not floats, and is passed straight to glDrawArrays.
     */
    private static int VertexCount;

    private static final int STRIDE =
            ( 3
                    + 4 ) * QuaveNiaRenderer.BYTES_PER_FLOAT;

    private static final int POSITION_COMPONENT_COUNT = 4;
    private static final int COLOR_COMPONENT_COUNT = 3;
    private static final int BYTES_PER_FLOAT = 4;

    private final Context context;
    private String texturePath;
    private Bitmap textureBitmap;
    /**
     * Zero means no raw resource was given, which makes initTexture open texturePath instead.
     */
    private int rawId;
    private int program;

    private int uMatrixHandle;
    private int uMVPMatrixHandle;
    private int uLightLocationHandle;
    private int uTextureHandle;
    private int aPositionHandle;
    private int aNormalHandle;
    private int aTextureCoordHandle;

    private int textureId;

    /**
     * Once onSurfaceChanged has run, this holds projection times model rather than the projection
     * alone.
     */
    private final float[] projectionMatrix = new float[ 16 ];
    private final float[] modelMatrix = new float[ 16 ];

    /**
     * Flips the bitmap vertically with a -1 y scale, because bitmap rows start at the top while GL
     * texture coordinates start at the bottom; null input gives null.
     */
    public static Bitmap invertUpsideDown(Bitmap source) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Runs the conversion on an AsyncTask and returns at once, so the static buffers fill in
     * later, and only if the converter produces a model.
     */
    public static void loadObj2Buffer(Context context) {
        AsyncTask<Context, Void, Void> task = new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                if (params != null && params.length > 0) {
                    Context c = params[0];
                    InputStream inputStream = c.getResources().openRawResource(R.raw.luomo02);
                    RawOpenGLModel model = null;
                    // A NoClassDefFoundError from the converter is swallowed, which leaves model
                    // null so the method returns with the buffers unchanged.
                    try {
                        model = new Obj2OpenJL().convert(inputStream);
                    } catch (NoClassDefFoundError e) {
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (model == null) {
                        return null;
                    }
                    // Flattens the model into per-vertex arrays laid out for glDrawArrays, so no
                    // index buffer is needed.
                    OpenGLModelData data = model.normalize().center().getDataForGLDrawArrays();
                    float[] vertices = data.getVertices();
                    // Each vertex has three position floats and COLOR_COMPONENT_COUNT is 3, so 36
                    // floats give 12 vertices.
                    VertexCount = vertices.length / COLOR_COMPONENT_COUNT;
                    // Direct, native-order buffers let GL read the floats outside the Java heap.
                    // put() leaves the position at the end, so each buffer is rewound for GL,
                    // which reads from the current position.
                    VertexBuffer = ByteBuffer.allocateDirect(vertices.length * BYTES_PER_FLOAT).
                            order(ByteOrder.nativeOrder()).asFloatBuffer();
                    ((Buffer) VertexBuffer.put(vertices)).position(0);

                    float[] normals = data.getNormals();
                    NormalBuffer = ByteBuffer.allocateDirect(normals.length * BYTES_PER_FLOAT).
                            order(ByteOrder.nativeOrder()).asFloatBuffer();
                    ((Buffer) NormalBuffer.put(normals)).position(0);

                    float[] texture = data.getTextureCoordinates();
                    TextureBuffer = ByteBuffer.allocateDirect(texture.length * BYTES_PER_FLOAT).
                            order(ByteOrder.nativeOrder()).asFloatBuffer();
                    ((Buffer) TextureBuffer.put(texture)).position(0);
                }
                return null;
            }
        };
        task.execute(context);
    }

    /**
     * Rewinds the shared buffers to position 0, because glVertexAttribPointer reads from each
     * buffer's current position.
     */
    private QuaveNiaRenderer(Context context) {
        this.context = context;
        try {
            if (VertexBuffer != null) {
                ((Buffer) VertexBuffer).position(0);
            }
            if (NormalBuffer != null) {
                ((Buffer) NormalBuffer).position(0);
            }
            if (TextureBuffer != null) {
                ((Buffer) TextureBuffer).position(0);
            }
        } catch (Exception e) {
        }
    }

    public QuaveNiaRenderer(Context context, int rawId) {
        this(context);
        this.rawId = rawId;
    }

    public QuaveNiaRenderer(Context context, String texturePath) {
        this(context);
        this.texturePath = texturePath;
    }


    /**
     * This bitmap is kept for every upload, as a recreated surface uploads it again.
     */
    public QuaveNiaRenderer(Context context, Bitmap textureBitmap) {
        this(context);
        this.textureBitmap = textureBitmap;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Transparent black, so the view can show through wherever the model is not drawn.
        glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Program objects belong to the GL context, so they are rebuilt on every surface creation.
        useProgram();
        aPositionHandle = glGetAttribLocation(program, "a_Position");
        aNormalHandle = glGetAttribLocation(program, "a_Normal");
        aTextureCoordHandle = glGetAttribLocation(program, "a_TextureCoord");
        uTextureHandle = glGetUniformLocation(program, "u_Texture");
        uLightLocationHandle = glGetUniformLocation(program, "u_LightLocation");
        uMatrixHandle = glGetUniformLocation(program, "u_Matrix");
        uMVPMatrixHandle = glGetUniformLocation(program, "u_MVPMatrix");

        // Stride 0 means tightly packed, separate buffers: 3 floats for position, 3 for the normal
        // and 2 for the texture coordinate per vertex.
        glVertexAttribPointer(aPositionHandle, 3, GL_FLOAT, false, 0, VertexBuffer);
        glVertexAttribPointer(aNormalHandle, 3, GL_FLOAT, false, 0, NormalBuffer);
        glVertexAttribPointer(aTextureCoordHandle, 2, GL_FLOAT, false, 0, TextureBuffer);
        glEnableVertexAttribArray(aPositionHandle);
        glEnableVertexAttribArray(aNormalHandle);
        glEnableVertexAttribArray(aTextureCoordHandle);

        // The sampler uniform is set to 0 so it reads from texture unit GL_TEXTURE0, the unit the
        // texture is then bound to.
        initTexture();
        glUniform1i(uTextureHandle, 0);
        glActiveTexture(GL10.GL_TEXTURE0);
        glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        glViewport(0, 0, width, height);

        // A 25-degree field of view with near 1 and far 10; a 1080x1920 view gives an aspect of
        // 0.5625.
        MatrixHelper.perspectiveM(projectionMatrix, 25f, (float) width / height, 1f, 10f);
        android.opengl.Matrix.setIdentityM(modelMatrix, 0);
        // Moves the model 3 units away from the camera so that it sits between the near and far
        // planes.
        android.opengl.Matrix.translateM(modelMatrix, 0, 0f, 0f, -3.0f);
        android.opengl.Matrix.rotateM(modelMatrix, 0, 0f, 0f, 1f, 0f);
        // multiplyMM needs a result array that does not overlap its inputs, so the product goes to
        // a temporary and is copied back.
        final float[] tempMatrix = new float[ 16 ];
        android.opengl.Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, projectionMatrix, 0, tempMatrix.length);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        glClear(GL_COLOR_BUFFER_BIT);

        // The light sits at z 10, on the camera side of the model.
        GLES20.glUniform3f(uLightLocationHandle, 0.0f, 0.0f, 10.0f);
        glUniformMatrix4fv(uMatrixHandle, 1, false, projectionMatrix, 0);
        glUniformMatrix4fv(uMVPMatrixHandle, 1, false, projectionMatrix, 0);

        // Draws VertexCount vertices as separate triangles, so 12 vertices make 4 triangles.
        glDrawArrays(GL_TRIANGLES, 0, VertexCount);
    }

    /**
     * Reads both shader sources from raw resources, compiles and links them, validates the result
     * and makes it the current program.
     */
    public void useProgram() {
        final String vertexShaderSource = TextResourceReader.readTextFileFromResource(context, R.raw.simple_vertex_shader);
        final String fragmentShaderSource = TextResourceReader.readTextFileFromResource(context, R.raw.simple_fragment_shader);
        final int VertexShader = ShaderHelper.compileVertexShader(vertexShaderSource);
        final int FragmentShader = ShaderHelper.compileFragmentShader(fragmentShaderSource);
        program = ShaderHelper.linkProgram(VertexShader, FragmentShader);
        ShaderHelper.validateProgram(program);
        glUseProgram(program);
    }

    public void initTexture() {
        final int[] textureObjectIds = new int[ 1 ];
        GLES20.glGenTextures(1, textureObjectIds, 0);
        textureId = textureObjectIds[ 0 ];
        GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // Nearest filtering when shrinking and linear when enlarging; only level 0 is uploaded, so
        // no mipmaps exist.
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        Bitmap bitmap = textureBitmap;

        // Source order: a constructor bitmap, then a raw resource when rawId is nonzero, then
        // texturePath as a file.
        if (bitmap == null) {
            InputStream is = null;
            // Any Throwable while opening falls back to the default skin; with rawId 0 and no
            // path, new File(null) throws and takes this route too.
            try {
                if (rawId != 0) {
                    is = context.getResources()
                            .openRawResource(rawId);
                } else {
                    is = new FileInputStream(new File(texturePath));
                }
            } catch (Throwable th) {
                // fall back to the bundled default skin
                is = context.getResources()
                        .openRawResource(R.raw.arcamera_texture_default_ar_skin);
            }
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Bitmap rbitmap = invertUpsideDown(bitmap);
        // A null flip means no source bitmap, so the texture object stays without any image.
        if (rbitmap == null) {
            return;
        }
        // Uploads level 0, then recycles the flipped copy and a source decoded here. A bitmap
        // passed to the constructor is kept for the next surface.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, rbitmap, 0);
        // Compares against textureBitmap so that only a bitmap decoded here is recycled.
        if (bitmap != textureBitmap) {
            bitmap.recycle();
        }
        rbitmap.recycle();
    }


}
