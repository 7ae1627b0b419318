/*
 * Hosts the openFrameworks GL surface and drives the shared OFAndroidApp from it. The renderer
 * forwards size changes and draws frames on the GL thread. The first drawable frame after init, or
 * after a pause that lost the EGL context, first calls surfaceCreated_onCommonThread(true) to
 * reload. The volatile flags mPaused and mHasSurface are set from the caller's thread and read by
 * onDrawFrame to skip frames. The base pause and surface teardown run on background threads;
 * onResume joins any pending pause before resuming.
 */
package com.dalbelio.openframeworks;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dalbelio.Utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OFAndroidView extends GLSurfaceView {
	private static final String TAG = "OFAndroidView";
	
	private boolean preserveGLContext;
	
	/**
	 * Volatile because onPause, onResume and the surface callbacks write these flags on the
	 * caller's thread, while onDrawFrame reads them on the GL thread.
	 */
	private volatile boolean mPaused;
	private volatile boolean mHasSurface;
	/**
	 * Lets onResume join the pause thread; onResume sets it back to null.
	 */
	private volatile Thread pauseThread;
	/**
	 * Static, so every instance shares it: set by init and by a pause that does not keep the
	 * context, and cleared by the first frame that draws.
	 */
	private static boolean mLoad;
	
	private final Renderer renderer = new Renderer() {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log("onSurfaceCreated");
		}

		@Override
		public void onSurfaceChanged(GL10 gl, final int width, final int height) {
			Log("onSurfaceChanged: width=" + width + ", height=" + height);
			OFAndroidApp.surfaceChanged_onCommonThread(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// While paused or without a surface nothing is drawn, and a pending reload waits until
			// a frame can draw.
			if (mHasSurface && !mPaused) {
				if (mLoad) {
					// Cleared before the call, so one request triggers exactly one reload.
					mLoad = false;
					OFAndroidApp.surfaceCreated_onCommonThread(true);
				}
				OFAndroidApp.render_onCommonThread();
			}
		}
	};
	
	/**
	 * Set during construction; when true, Log writes nothing.
	 */
	private boolean isEdit = isInEditMode();
	
	public OFAndroidView(Context context) {
		super(context);
		init();
	}

	public OFAndroidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private final void Log(String msg) {
		if (!isEdit)
		{
			Utils.Log(TAG, msg);
		}
	}
	
	private void init() {
		Log("init");
		
		// Asks the base view to keep the EGL context across pauses and records whether that took
		// effect; the result is false when reflection fails.
		preserveGLContext = preserveGLContextOnPause();
		mLoad = true;
		
		setRenderer(renderer);
		// onDrawFrame is called repeatedly; the flags decide whether a frame does any work.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onResume() {
		Log("onResume");
		mPaused = false;
		// A pause still running on its thread ends first, so it cannot pause the GL thread
		// after this resume.
		Thread pending = pauseThread;
		if (pending != null) {
			try {
				pending.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		pauseThread = null;
		super.onResume();
	}

	@Override
	public void onPause() {
		Log("onPause>>");
		mPaused = true;
		
		// This call returns without waiting for the base pause; mPaused already stops drawing.
		pauseThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callSuperOnPause();
				} catch (Exception e) {
					Log("Error in background onPause: " + e.toString());
				}
			}
		});
		pauseThread.start();
		
		// Without a kept context, the next drawable frame reloads through
		// surfaceCreated_onCommonThread.
		if (!preserveGLContext) {
			mLoad = true;
		}
		Log("onPause<<");
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		Log("surfaceCreated");
		mHasSurface = true;
		super.surfaceCreated(holder);
	}
	
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder){
		Log("surfaceDestroyed>>");
		// Cleared before the base teardown, which runs on a background thread, so rendering stops
		// immediately. The callback waits for that teardown: the surface must be released by the
		// GL thread before this returns.
		mHasSurface = false;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callSuperSurfaceDestroyed(holder);
				} catch (Exception e) {
					Log("Error in background surfaceDestroyed: " + e.toString());
				}
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		Log("surfaceDestroyed<<");
	}

	/**
	 * Gives the background thread a way to reach the base surfaceDestroyed rather than this
	 * override; callSuperOnPause does the same for onPause.
	 */
	private void callSuperSurfaceDestroyed(SurfaceHolder holder){
		super.surfaceDestroyed(holder);
	}
	
	private void callSuperOnPause() {
		super.onPause();
	}
	
	private boolean preserveGLContextOnPause() {
		try {
			// getMethod throws NoSuchMethodException instead of returning null, so an absent
			// method goes to the catch below.
			Method setter = getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
			if (setter != null) {
				setter.invoke(this, true);
			}
			Method getter = getClass().getMethod("getPreserveEGLContextOnPause");
			// The getter's result is compared as text, so a Boolean true becomes "true".
			String result = getter.invoke(this).toString().toLowerCase();
			if (result.equals("true")) {
				return true;
			}

		} catch (NoSuchMethodException e) {
			Log.w(TAG, "No method setPreserveEGLContextOnPause found");
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Illegal arguments passed to setPreserveEGLContextOnPause", e);
		} catch (IllegalAccessException e) {
			Log.w(TAG, "Illegal access to setPreserveEGLContextOnPause", e);
		} catch (InvocationTargetException e) {
			Log.w(TAG, "Invokation target error", e);
		}
		// Reached when the getter reports false or when any caught reflection error occurs.
		return false;
	}
}
