package com.renriza.im;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renriza.mobilesdk.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the latest decoded video frame on a GLSurfaceView: the Y, U and V planes go into three
 * luminance textures and a fragment shader turns them into RGB (BT.601). The part of the frame
 * shown is the texture rectangle of getCoordVertices(), which pan and zoom (ImageTransform) edit
 * in place; before each frame the PTZ callback brings it up to date.
 */
public class MyGLRenderer implements GLSurfaceView.Renderer {

	public static final String TAG = "MyGLRenderer";

	public interface OnTransctPTZListener {
		void transctPTZ();
	}

	private static final float[] VERTICES = {
			-1.0f, -1.0f,
			1.0f, -1.0f,
			-1.0f, 1.0f,
			1.0f, 1.0f,
	};

	/**
	 * Texture corners as x,y pairs, in the order of VERTICES (bottom-left, bottom-right, top-left,
	 * top-right; t grows downwards). Shared by every renderer, as the transform that edits it.
	 */
	private static final float[] COORD_VERTICES = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
	};

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
					+ "attribute vec2 aTexCoord;\n"
					+ "varying vec2 vTexCoord;\n"
					+ "void main() {\n"
					+ "  gl_Position = aPosition;\n"
					+ "  vTexCoord = aTexCoord;\n"
					+ "}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
					+ "varying vec2 vTexCoord;\n"
					+ "uniform sampler2D yTexture;\n"
					+ "uniform sampler2D uTexture;\n"
					+ "uniform sampler2D vTexture;\n"
					+ "void main() {\n"
					+ "  float y = 1.164 * (texture2D(yTexture, vTexCoord).r - 0.0625);\n"
					+ "  float u = texture2D(uTexture, vTexCoord).r - 0.5;\n"
					+ "  float v = texture2D(vTexture, vTexCoord).r - 0.5;\n"
					+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
					+ "}\n";

	private final Object mFrameLock = new Object();
	private byte[] mY;
	private byte[] mU;
	private byte[] mV;
	private int mWidth;
	private int mHeight;
	private boolean mFrameChanged;

	private OnTransctPTZListener mCallback;

	private int mProgram;
	private final int[] mTextures = new int[3];
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mCoordBuffer;

	public static float[] getCoordVertices() {
		return COORD_VERTICES;
	}

	public void setmCallback(OnTransctPTZListener callback) {
		mCallback = callback;
	}

	/**
	 * Takes a frame as three planes (I420); the arrays are copied.
	 */
	public void setYuvData(byte[] y, byte[] u, byte[] v, int width, int height) {
		if (y == null || u == null || v == null || width <= 0 || height <= 0) {
			return;
		}
		synchronized (mFrameLock) {
			allocate(width, height);
			System.arraycopy(y, 0, mY, 0, Math.min(y.length, mY.length));
			System.arraycopy(u, 0, mU, 0, Math.min(u.length, mU.length));
			System.arraycopy(v, 0, mV, 0, Math.min(v.length, mV.length));
			mFrameChanged = true;
		}
	}

	/**
	 * Takes an NV12 frame whose rows are yStride (luma) and uvStride (interleaved chroma) bytes
	 * long; the chroma plane follows height luma rows.
	 */
	public void setYuvData(byte[] nv12, int yStride, int uvStride, int width, int height) {
		if (nv12 == null || width <= 0 || height <= 0) {
			return;
		}
		synchronized (mFrameLock) {
			allocate(width, height);
			for (int row = 0; row < height; row++) {
				System.arraycopy(nv12, row * yStride, mY, row * width, width);
			}
			int uvStart = yStride * height;
			int chromaWidth = width / 2;
			for (int row = 0; row < height / 2; row++) {
				int src = uvStart + row * uvStride;
				for (int col = 0; col < chromaWidth; col++) {
					mU[row * chromaWidth + col] = nv12[src + 2 * col];
					mV[row * chromaWidth + col] = nv12[src + 2 * col + 1];
				}
			}
			mFrameChanged = true;
		}
	}

	private void allocate(int width, int height) {
		if (mY == null || width != mWidth || height != mHeight) {
			mWidth = width;
			mHeight = height;
			mY = new byte[width * height];
			mU = new byte[(width / 2) * (height / 2)];
			mV = new byte[(width / 2) * (height / 2)];
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		GLES20.glGenTextures(3, mTextures, 0);
		for (int texture : mTextures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		mVertexBuffer = floatBuffer(VERTICES);
		mCoordBuffer = floatBuffer(COORD_VERTICES);
		synchronized (mFrameLock) {
			mFrameChanged = mY != null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		OnTransctPTZListener callback = mCallback;
		if (callback != null) {
			callback.transctPTZ();
		}
		synchronized (mFrameLock) {
			if (mY == null) {
				return;
			}
			if (mFrameChanged) {
				upload(0, mY, mWidth, mHeight);
				upload(1, mU, mWidth / 2, mHeight / 2);
				upload(2, mV, mWidth / 2, mHeight / 2);
				mFrameChanged = false;
			}
		}

		GLES20.glUseProgram(mProgram);
		int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		mCoordBuffer.clear();
		mCoordBuffer.put(COORD_VERTICES).position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoord);
		String[] samplers = {"yTexture", "uTexture", "vTexture"};
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplers[i]), i);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
	}

	private void upload(int index, byte[] plane, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			LogUtils.println(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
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
			LogUtils.println(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
