/*
 * Draws the TGObjModel given to setModel with OpenGL ES 2.0 on the GLSurfaceView's render thread.
 * onSurfaceCreated builds the shader program and a fixed camera, and onSurfaceChanged sets the
 * viewport and projection. onDrawFrame picks up a newly set model, turns its arrays into direct
 * buffers, and draws all its triangles with a model matrix rebuilt each frame. The model arrives
 * from the loader thread through a volatile field; the buffers and matrices are used only inside
 * these GL callbacks.
 */
package com.example.yeastjun.opengles.cocos;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a TGObjModel in one colour with simple two-sided light, centred, scaled to fit and
 * turning around the vertical axis.
 */
public class TGObjRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "TGObjRenderer- ";

    /**
     * Light is 0.35 ambient plus 0.65 times the absolute cosine between the rotated normal and a
     * fixed direction, so faces seen from either side are lit alike: a normal facing the light
     * gives 1.0, and one at right angles gives 0.35.
     */
    private static final String VertexShader =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uModelMatrix;\n" +
            "attribute vec3 aPosition;\n" +
            "attribute vec3 aNormal;\n" +
            "varying float vLight;\n" +
            "void main() {\n" +
            "  vec3 n = normalize((uModelMatrix * vec4(aNormal, 0.0)).xyz);\n" +
            "  vLight = 0.35 + 0.65 * abs(dot(n, normalize(vec3(0.4, 0.6, 1.0))));\n" +
            "  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);\n" +
            "}\n";

    private static final String FragmentShader =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "varying float vLight;\n" +
            "void main() {\n" +
            "  gl_FragColor = vec4(uColor.rgb * vLight, uColor.a);\n" +
            "}\n";

    // The app's theme blue (TGColorTheamMain).
    private static final float[] ModelColor = {0x4A / 255f, 0x90 / 255f, 0xE2 / 255f, 1f};

    /**
     * This is written by the loader thread and read on the GL thread; because it is volatile, the
     * model's arrays filled before setModel are visible once the GL thread reads the reference.
     */
    private volatile TGObjModel pendingModel;
    private TGObjModel model;
    private FloatBuffer positionBuffer;
    private FloatBuffer normalBuffer;
    private int program;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * May be called from any thread; the buffers are made on the GL thread at the next frame.
     */
    public void setModel(TGObjModel model) {
        pendingModel = model;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.95f, 0.95f, 0.95f, 1f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        program = createProgram(VertexShader, FragmentShader);
        // The camera sits 4 units out on +z, looking at the origin with +y up.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A height of 0 would divide by zero, so the aspect ratio falls back to 1.
        float ratio = height == 0 ? 1f : (float) width / height;
        Matrix.perspectiveM(projectionMatrix, 0, 45f, ratio, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        TGObjModel next = pendingModel;
        // Comparing with the current model rebuilds the buffers only when a different model
        // arrives, not on every frame.
        if (next != null && next != model) {
            model = next;
            positionBuffer = toBuffer(model.getPositions());
            normalBuffer = toBuffer(model.getNormals());
        }
        // Only the clear colour is drawn before a model arrives, for an empty model, or when the
        // program failed to build and createProgram returned 0.
        if (model == null || model.triangleCount == 0 || program == 0) {
            return;
        }

        // model = rotation * scale * translate(-centre): centred at the origin, 2 units across.
        float[] center = model.fetchCenter();
        // A model 10 units across gets scale 0.2, so its largest side becomes 2 units.
        float scale = 2f / model.fetchMaxExtent();
        // uptimeMillis modulo 10000 times 0.036 sweeps 0 to 360 degrees every 10 seconds; 2500 ms
        // gives 90 degrees.
        float angle = (SystemClock.uptimeMillis() % 10000L) * 0.036f;
        Matrix.setIdentityM(rotationMatrix, 0);
        // A fixed 20 degree tilt about x comes first, then the turn about y; rotateM
        // post-multiplies, so the turn is applied to the vertices first.
        Matrix.rotateM(rotationMatrix, 0, 20f, 1f, 0f, 0f);
        Matrix.rotateM(rotationMatrix, 0, angle, 0f, 1f, 0f);
        Matrix.setIdentityM(tempMatrix, 0);
        Matrix.scaleM(tempMatrix, 0, scale, scale, scale);
        // In the same way, the translation is applied before the scale, so the centre moves to the
        // origin first and scaling does not shift it.
        Matrix.translateM(tempMatrix, 0, -center[0], -center[1], -center[2]);
        Matrix.multiplyMM(modelMatrix, 0, rotationMatrix, 0, tempMatrix, 0);
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);

        GLES20.glUseProgram(program);
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int normalHandle = GLES20.glGetAttribLocation(program, "aNormal");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        // The normal matrix is the rotation alone, because scale is uniform and translation does
        // not affect w = 0 vectors; the shader renormalizes anyway.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModelMatrix"), 1, false, rotationMatrix, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uColor"), 1, ModelColor, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(normalHandle);
        GLES20.glVertexAttribPointer(normalHandle, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
        // Each triangle has three corners of three floats in both buffers, so triangleCount * 3
        // vertices are drawn.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, model.triangleCount * 3);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(normalHandle);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // glVertexAttribPointer reads direct memory in native byte order at 4 bytes a float;
        // position 0 makes GL read from the start after put has moved the position to the end.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // If either shader fails, program stays 0, which onDrawFrame checks before drawing.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.i(TAG, "link failture: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.i(TAG, "compile failture: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
