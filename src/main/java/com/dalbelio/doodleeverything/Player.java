/*
 * Plays one app asset through MediaPlayer, and every player operation runs on a single background
 * thread shared by all instances. The public methods only store the requested values in volatile
 * fields and post tasks, so they never block the caller. The first start creates the player
 * lazily. The prepared callback then applies any pending volume and seek before playback begins.
 * While playing, a repeating poll caches the position for getCurrentPosition. close clears the
 * native handle under a lock, so later completions are not reported, and then posts the release.
 */
package com.dalbelio.doodleeverything;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;

public class Player {
    private static final String TAG = "Player";
    private static final long POSITION_POLL_INTERVAL_MS = 100L;

    /**
     * Posted tasks from every instance run one at a time in post order on this thread. Because of
     * that, tasks of one Player never run at the same time as each other.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("PlayerWorker");

    static {
        sWorkerThread.start();
    }

    /**
     * This comes after the static block, and static initializers run in textual order, so the
     * thread is already started when getLooper is called.
     */
    private static final Handler sHandler = new Handler(sWorkerThread.getLooper());

    private MediaPlayer mPlayer;
    private final Runnable mStartTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPlayer == null) {
                    // A call to start() before the player exists creates and prepares it; playback
                    // begins in onPrepared.
                    if (!mInitializing) {
                        mInitializing = true;
                        doInit();
                    }
                    return;
                }

                // A start that arrives while prepareAsync is still running is dropped here.
                // onPrepared runs this task again, so playback still begins.
                if (!mReady) {
                    return;
                }

                mPlayer.start();
                mIsPlaying = true;
                // This restarts the position poll, which stops by itself once mIsPlaying turns
                // false.
                schedulePositionPoll();
            } catch (Exception e) {
                Log.e(TAG, "Can't start player", e);
            }
        }
    };
    private final Runnable mStopTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPlayer != null) {
                    // Only a prepared player is stopped; an unprepared one is just released.
                    if (mReady) {
                        try {
                            mPlayer.stop();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    try {
                        mPlayer.release();
                    } catch (Exception e) {
                        // ignore
                    }
                    mPlayer = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't stop player", e);
            } finally {
                // These flags are reset even if release throws, so the next start builds a fresh
                // player through doInit.
                mReady = false;
                mInitializing = false;
                mIsPlaying = false;
            }
        }
    };
    private final Runnable mPauseTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mPlayer != null && mReady) {
                    mPlayer.pause();
                    mIsPlaying = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't pause player", e);
            }
        }
    };
    private final Runnable mVolumeTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before the value is read, so a setVolume that arrives during
            // this run posts a new task instead of being lost.
            mVolumePosted = false;
            float volume = mVolume;
            // The field starts at -1, and any negative value means no volume has been requested
            // yet.
            if (volume < 0f) {
                return;
            }

            try {
                if (mPlayer != null && mReady) {
                    mPlayer.setVolume(volume, volume);
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't set volume", e);
            }
        }
    };
    private final Runnable mSeekTask = new Runnable() {
        @Override
        public void run() {
            // Each posted task reads the latest value. For example, seekTo(1000) then seekTo(3000)
            // before either runs makes both tasks seek to 3000.
            int position = mSeekPos;
            if (position < 0) {
                return;
            }

            try {
                if (mPlayer != null && mReady) {
                    mPlayer.seekTo(position);
                    // The cache is updated at once so getCurrentPosition shows the seek before the
                    // next poll.
                    mCachedPosition = position;
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't seek to " + position + "ms", e);
            }
        }
    };
    /**
     * Unlike the stop task, this one also resets the cached position to -1.
     */
    private final Runnable mReleaseTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                try {
                    if (mReady) {
                        mPlayer.stop();
                    }
                } catch (Exception e) {
                    // ignore
                }
                try {
                    mPlayer.release();
                } catch (Exception e) {
                    // ignore
                }
                mPlayer = null;
            }
            mReady = false;
            mInitializing = false;
            mIsPlaying = false;
            mCachedPosition = -1;
        }
    };
    private final Runnable mPositionPollTask = new Runnable() {
        @Override
        public void run() {
            // The chain ends here without rescheduling when playback stops or the player is gone.
            if (mPlayer == null || !mReady || !mIsPlaying) {
                return;
            }

            try {
                mCachedPosition = mPlayer.getCurrentPosition();
            } catch (Exception e) {
                // ignore
            }

            // Polling every 100 ms keeps the cached position at most about one interval out of
            // date while playing.
            sHandler.postDelayed(this, POSITION_POLL_INTERVAL_MS);
        }
    };

    private final Context context;
    private final String filename;
    /**
     * This is the native handle passed to completion reports, and 0 means closed. It is written
     * and read under mCallbackLock.
     */
    private volatile long nativePlayer;
    private final Object mCallbackLock = new Object();
    private volatile boolean mReady = false;
    private volatile boolean mInitializing = false;
    private volatile boolean mIsPlaying = false;
    /**
     * The value stays -1 until the first poll or seek.
     */
    private volatile int mCachedPosition = -1;
    private volatile float mVolume = -1f;
    private volatile int mSeekPos = -1;
    private volatile boolean mVolumePosted = false;

    public Player(Context context, String filename, long nativePlayer) throws IOException {
        this.context = context;
        this.filename = filename;
        this.nativePlayer = nativePlayer;
        // Opening and closing the descriptor makes the constructor throw IOException when the
        // asset can't be opened this way, instead of failing later on the worker thread.
        context.getAssets().openFd(filename).close();
    }

    public void start() {
        sHandler.post(mStartTask);
    }

    public void stop() {
        sHandler.post(mStopTask);
    }

    public void pause() {
        sHandler.post(mPauseTask);
    }

    public void setVolume(float value) {
        mVolume = value;
        // Repeated calls before the task runs are merged into one post, which applies only the
        // last value.
        if (mVolumePosted) {
            return;
        }

        mVolumePosted = true;
        sHandler.post(mVolumeTask);
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public int getCurrentPosition() {
        return mCachedPosition;
    }

    public void seekTo(int position) {
        mSeekPos = position;
        sHandler.post(mSeekTask);
    }

    public void close() {
        // Because of the lock, a running completion callback either finishes its native call
        // before the handle is cleared or sees 0 and skips it.
        synchronized (mCallbackLock) {
            nativePlayer = 0L;
        }
        // These are cleared before the post so isPlaying reports false at once.
        mReady = false;
        mIsPlaying = false;
        sHandler.post(mReleaseTask);
    }

    private void schedulePositionPoll() {
        // Removing any queued poll first keeps at most one poll chain alive after a pause and
        // resume.
        sHandler.removeCallbacks(mPositionPollTask);
        sHandler.post(mPositionPollTask);
    }

    private void doInit() {
        if (mPlayer != null) {
            return;
        }

        AssetFileDescriptor assetFd = null;

        try {
            assetFd = this.context.getAssets().openFd(this.filename);

            // The player is created on the worker thread, which has a Looper, so its listener
            // callbacks also run on that thread.
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsPlaying = false;
                    synchronized (mCallbackLock) {
                        if (nativePlayer != 0L) {
                            OFAndroidApp.playerCompleted_onCommonThread(nativePlayer);
                        }
                    }
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Volume and seek requests made before preparation were skipped by their
                    // tasks, so the pending values are applied here before playback starts.
                    mReady = true;
                    float volume = mVolume;
                    if (volume >= 0f) {
                        try {
                            mp.setVolume(volume, volume);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    int seekPos = mSeekPos;
                    if (seekPos >= 0) {
                        try {
                            mp.seekTo(seekPos);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    // mReady is now true, so this run starts playback and the position poll.
                    mStartTask.run();
                }
            });
            // The asset's start offset and length are passed so only that asset's bytes are read
            // from the descriptor.
            mPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Can't create MediaPlayer for \"" + filename + "\"", e);
        } finally {
            // prepareAsync returns at once, so this flag is cleared while preparation is still
            // going. During that time, the mPlayer null check in the start task is what prevents a
            // second init.
            mInitializing = false;
            if (assetFd != null) {
                try {
                    assetFd.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
