/*
 * A GLES 2.0 view that redraws only on request. The decoder fills the SurfaceTexture made in the
 * constructor, and each requestRender, until stopRendering is called, makes the GL thread latch
 * the newest frame into an external OES texture and draw it over the whole viewport through the
 * texture's transform matrix. On every GL context creation the renderer re-attaches the
 * SurfaceTexture to a fresh texture. Touches go only to the event handler when one is set, while
 * keys go to it and to the default handling.
 */
package com.brivitor.playsdk.mediacoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brivitor.playsdk.widget.PlayerEventHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The play view: shows the frames that the decoder writes into its SurfaceTexture (an external
 * OES texture drawn over the whole view, on request), and passes touches and keys to the
 * PlayerEventHandler. A new surface size is told to the handler (message 0x01).
 */
public class MyGLSurfaceView extends GLSurfaceView {
    /**
     * Positions pass straight through, and texture coordinates are mapped by uTex, the
     * SurfaceTexture's transform, which carries the frame's crop and flip.
     */
    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
            + "uniform mat4 uTex;void main(){gl_Position=aPos;vTex=(uTex*vec4(aTex,0.0,1.0)).xy;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";
    /**
     * Four triangle-strip vertices, each x, y, u, v: corners (-1,-1), (1,-1), (-1,1), (1,1) cover
     * clip space with texture coordinates 0 to 1, giving a stride of 4 floats, 16 bytes.
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private final SurfaceTexture mSurfaceTexture;
    private PlayerEventHandler mPlayerEventHandler;
    /**
     * Volatile because these are written from other threads and read on the GL or UI thread.
     */
    private volatile Handler mHandler;
    private volatile boolean mStopped;

    public MyGLSurfaceView(Context context) {
        super(context);
        // This constructor makes the SurfaceTexture detached, so it can be bound to a texture
        // later on the GL thread.
        mSurfaceTexture = new SurfaceTexture(false);
        setEGLContextClientVersion(2);
        setRenderer(new FrameRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusableInTouchMode(true);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setPlayerEventHandler(PlayerEventHandler handler) {
        mPlayerEventHandler = handler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void requestRender() {
        // Once stopped, no draw is queued, so onDrawFrame and its updateTexImage no longer run;
        // nothing clears the flag.
        if (!mStopped) {
            super.requestRender();
        }
    }

    /**
     * No more frames are drawn.
     */
    public void stopRendering() {
        mStopped = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPlayerEventHandler != null) {
            mPlayerEventHandler.setOnTouchEvent(event);
            // Returning true consumes the touch, so the default view handling never sees it.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mPlayerEventHandler != null) {
            mPlayerEventHandler.setOnKeyDown(keyCode, event);
        }
        // Keys still go through the default handling after the handler has seen them.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mPlayerEventHandler != null) {
            mPlayerEventHandler.setOnKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    private class FrameRenderer implements Renderer {
        private final float[] mTexMatrix = new float[16];
        private final FloatBuffer mQuad = ByteBuffer.allocateDirect(QUAD.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        private int mProgram;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // A recreated context would leave the SurfaceTexture tied to the old one; detaching
            // first lets attachToGLContext succeed, and on the first creation the detach throws
            // and is ignored.
            try {
                mSurfaceTexture.detachFromGLContext();
            } catch (RuntimeException ignored) {
                // not attached yet
            }
            mSurfaceTexture.attachToGLContext(textures[0]);
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(mProgram, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(mProgram);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            // Read once into a local so a change of the field from another thread cannot slip in
            // between the null check and the send.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(0x01);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Latches the newest frame into the texture; this must run on the GL thread whose
            // context the texture was attached to.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
            GLES20.glUseProgram(mProgram);
            int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
            int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
            // Position 0 points aPos at each vertex's x, y, and position 2 points aTex at its u, v
            // within the same 16-byte vertex.
            mQuad.position(0);
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(pos);
            mQuad.position(2);
            GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, mQuad);
            GLES20.glEnableVertexAttribArray(tex);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTex"), 1, false, mTexMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private int shader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
