/*
 * Bridges Android app events to static native methods. Most entry points wrap their native call in
 * a Runnable and hand it to the native nativePost rather than calling it directly. The
 * surfaceCreated, surfaceChanged and render entry points are the exception: they call native code
 * at once, on the caller's thread. Every event passes through this class's static methods, and no
 * instance is ever created.
 */
package com.dalbelio.openframeworks;

import android.content.res.AssetManager;
import android.util.Log;

public class OFAndroidApp {
    
    private static final String TAG = "OFAndroidApp";
    
    /**
     * Every message is written at error level under the tag OFAndroidApp, whatever its severity.
     */
    private static void Log(String msg) {
        Log.e(TAG, msg);
    }
    
    public static void init_onCommonThread(
            final Object instance,
            final String docPath,
            final AssetManager assetManager)
    {
        // The parameters are declared final so that the anonymous Runnable can capture them. Their
        // values are read when the posted Runnable runs, not when this method returns.
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log("init");
                init(instance, docPath, assetManager);
            }
        });
    }
    
    public static void destroy_onCommonThread()
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log("destroy");
                destroy();
            }
        });
    }
    
    public static void pause_onCommonThread()
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log("pause");
                pause();
            }
        });
    }
    
    public static void resume_onCommonThread(final boolean launchedFromAlarm)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log("resume");
                resume(launchedFromAlarm);
            }
        });
    }
    
    /**
     * Unlike the posted events, this call and surfaceChanged finish on the calling thread before
     * they return.
     */
    public static void surfaceCreated_onCommonThread(boolean isAppFirstStart)
    {
        Log("surfaceCreated");
        surfaceCreated(isAppFirstStart);
    }
    
    public static void surfaceChanged_onCommonThread(int width, int height)
    {
        Log("surfaceChanged");
        surfaceChanged(width, height);
    }
    
    /**
     * No log line is written here, because this runs once per frame.
     */
    public static void render_onCommonThread()
    {
        render();
    }

    /**
     * Touch events are posted without logging, since they can arrive many times per second.
     */
    public static void touchMoved_onCommonThread(final int id, final float x, final float y)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                touchMoved(id, x, y);
            }
        });
    }
    
    public static void touchDown_onCommonThread(final int id, final float x, final float y)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                touchDown(id, x, y);
            }
        });
    }
    
    public static void touchUp_onCommonThread(final int id, final float x, final float y)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                touchUp(id, x, y);
            }
        });
    }
    
    public static void playerCompleted_onCommonThread(final long nativePlayer)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                playerCompleted(nativePlayer);
            }
        });
    }

    public static void backPressed_onCommonThread()
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The boolean that the native backPressed returns is thrown away inside the
                // Runnable, so callers never see it.
                backPressed();
            }
        });
    }

    public static void changeUser_onCommonThread(final String docPath)
    {
        invokeOnCommonThread(new Runnable()
        {
            @Override
            public void run()
            {
                changeUser(docPath);
            }
        });
    }
    
    /**
     * This method is public, so other code can queue its own work through the same native posting
     * path.
     */
    public static void invokeOnCommonThread(final Runnable r)
    {
        nativePost(r);
    }

    native private static void nativePost(final Runnable r);
    
    public native static void render();

    public native static long gameLoopCounter();
    
    native private static void init(final Object instance, final String docPath, final AssetManager assetManager);
    native private static void destroy();

    native private static void resume(final boolean launchedFromAlarm);
    native private static void pause();

    native private static void playerCompleted(long nativePlayer);
    native private static boolean backPressed();

    native private static void surfaceCreated(boolean isAppFirstStart);
    native private static void surfaceChanged(int width, int height);
    
    native private static void touchMoved(final int id, final float x, final float y);
    native private static void touchDown(final int id, final float x, final float y);
    native private static void touchUp(final int id, final float x, final float y);
    native private static void changeUser(final String documentsPath);

}
