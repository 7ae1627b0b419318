/*
 * Plays game sound effects through one SoundPool, giving each filename a fixed index and loading
 * samples only when they are first played. Callers register a file with addSound and then play,
 * pause, stop or set the volume by that index. Playing a sound that is not loaded returns 0 and
 * queues a load on a single background thread; onLoadComplete then plays it once the pool reports
 * success. A shared lock guards the index tables and each sound's id, loop flag and volume, while
 * each SoundInfo guards its own list of live streams with its monitor.
 */
package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidSound implements SoundPool.OnLoadCompleteListener {
    private static final String TAG = "!*** AndroidSound";
    private GameService mGameService = null;
    private SoundPool soundPool = null;

    /**
     * Milliseconds a non-looping stream is assumed to last; after that it is dropped from
     * tracking, whether or not it has actually finished.
     */
    public final long MAX_SOUND_LENGTH = 20000;

    /**
     * One thread runs loads, plays and stop/pause tasks in the order they were submitted, so a
     * stop queued after a play sees the stream that play pushed.
     */
    ExecutorService m_soundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards soundArray, soundMap, soundLoaded, soundQueue and the id, loop and volume fields of
     * every SoundInfo.
     */
    private final Object lock = new Object();

    private final static void Log( String text )
    {
    }

    /**
     * Per-sound state: sample id is -1 when not loaded and -2 when loading failed.
     */
    private class SoundInfo {
        public SoundInfo( AndroidSound parent )
        {
            androidSound = parent;
        }
        public int pos = -1;
        public int id = -1;
        public float volume = 1;
        public boolean loop = false;
        public String filename = null;
        public AndroidSound androidSound = null;

        @Override
        public String toString()
        {
            return "Pos: " + Integer.toString( pos ) +
                   ", id = " + Integer.toString( id ) +
                   ", filename = " + filename;
        }

        /**
         * streamList and timeList are parallel; index i in both describes the same stream.
         */
        private List<Integer> streamList = new LinkedList<Integer>();
        private List<Long> timeList = new LinkedList<Long>();

        public synchronized void pushStream( int stream, boolean isLoop ) {
            clearOldStreams();
            // looping streams never expire on their own
            streamList.add( stream );
            // Example: a one-shot stream pushed at time 1000 expires at 21000 and is dropped by
            // the first clearOldStreams after that.
            timeList.add( isLoop ? Long.MAX_VALUE : System.currentTimeMillis() + MAX_SOUND_LENGTH );
        }
        /**
         * Removes the most recently pushed stream that has not expired; returns null when none
         * remain.
         */
        public synchronized Integer popStream() {
            clearOldStreams();
            if( !timeList.isEmpty() ) {
                timeList.remove( timeList.size() - 1 );
                if( !streamList.isEmpty() ) {
                    return streamList.remove( streamList.size() - 1 );
                }
            }

            return null;
        }

        public synchronized void clear() {
            timeList.clear();
            streamList.clear();
        }

        /**
         * Only reaches streams still tracked; later plays take their volume from the volume field
         * instead.
         */
        public synchronized void setVolume( float volume ) {
            clearOldStreams();
            for( Integer stream : streamList ) {
                soundPool.setVolume( stream, volume, volume );
            }
        }
        
        /**
         * A short one-shot sound still counts as playing until its 20 second window ends.
         */
        public synchronized boolean isPlaying() {
            clearOldStreams();
            return !streamList.isEmpty();
        }

        // drops streams whose expiry time has passed; indices are collected from the end so removal keeps them valid
        public synchronized void clearOldStreams() {
            List<Integer> expiredIndices = new ArrayList<Integer>();

            long currentTime = System.currentTimeMillis();
            for( int i = timeList.size()-1; i >= 0; --i) {
                if( timeList.get( i ) < currentTime )
                    expiredIndices.add( i );
            }

            // Example: expiries [5, 50, 8] at time 10 give indices 2 then 0; removing index 2
            // first leaves index 0 valid, and the lists end as [50].
            for( Integer expiredIndex : expiredIndices ) {
                int index = expiredIndex;
                if( index < timeList.size() && index < streamList.size() ) {
                    timeList.remove( index );
                    streamList.remove( index );
                }
            }
        }

        /**
         * Returns a snapshot so the caller can iterate without holding this object's monitor.
         */
        public synchronized List<Integer> getStreamsCopy() {
            clearOldStreams();
            return new ArrayList<Integer>( streamList );
        }
    }

    /**
     * Indexed by the position addSound returns; entries are never removed, so positions stay
     * valid.
     */
    private ArrayList<SoundInfo> soundArray = new ArrayList<SoundInfo>();
    private Map<String, Integer> soundMap = new HashMap<String, Integer>();
    /**
     * Maps a pool sample id back to its position, for onLoadComplete.
     */
    private Map<Integer, Integer> soundLoaded = new HashMap<Integer, Integer>();
    /**
     * Positions ordered from least to most recently played.
     */
    private ArrayList<Integer> soundQueue = new ArrayList<Integer>();

    public AndroidSound( GameService gameService ) {
        mGameService = gameService;

        // The pool plays at most 10 streams at once.
        soundPool = new SoundPool.Builder()
                .setMaxStreams( 10 )
                .setAudioAttributes( new AudioAttributes.Builder()
                        .setUsage( AudioAttributes.USAGE_GAME )
                        .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                        .build() )
                .build();

        soundPool.setOnLoadCompleteListener( this );
    }


    @Override
    public void onLoadComplete( SoundPool soundPool, int sampleId, int status ) {

        // Status 0 means the sample loaded. The play that requested the load returned 0, so the
        // sound is played here instead, with the loop that play asked for.
        if( status == 0 ) {
            int soundPos = -1;
            boolean loop = false;
            // The entry is looked up under the lock, and play is called only after the lock is
            // released.
            synchronized ( lock ) {
                if( soundLoaded.containsKey( sampleId ) ) {
                    Integer sndPos = soundLoaded.get( sampleId );
                    if( sndPos != null && soundArray.size() > sndPos ) {
                        soundPos = sndPos.intValue();
                        loop = soundArray.get( soundPos ).loop;
                    }
                }
            }

            if( soundPos >= 0 )
                play( soundPos, loop );
        }
    }

    public void onPause() {
        soundPool.autoPause();
    }

    public void onResume() {
        soundPool.autoResume();
    }

    private void requestLoad( int pos ) {
        m_soundExecutor.execute( () -> {
            load( pos );
        } );
    }

    /**
     * Runs on the executor so SoundPool.load and asset access stay off the caller's thread.
     * Returns -1 for an unknown position. A sound that an earlier queued load already loaded, or
     * failed to load, is not loaded again; its id is returned.
     */
    private int load( int pos ) {
        SoundInfo soundInfo = null;
        synchronized ( lock ) {
            // A negative pos would make get throw here; only play catches that.
            if( pos >= soundArray.size() )
                return -1;
            soundInfo = soundArray.get( pos );
            if( soundInfo.id != -1 )
                return soundInfo.id;
        }

        try
        {
            AssetFileDescriptor assetFileDescriptor = mGameService.getAssetFileDescriptor( soundInfo.filename );
            // The id is stored in soundLoaded so the completion callback can map it back to pos,
            // and in soundInfo.id so later plays use it directly.
            int id = soundPool.load( assetFileDescriptor, 1 );
            synchronized ( lock ) {
                soundLoaded.put( id, pos );
                soundInfo.id = id;
            }
            
            assetFileDescriptor.close();
            
            return id;
        }
        catch ( Exception e )
        {
            synchronized ( lock ) {
                // A failed sound stays at -2, so play returns 0 for it from then on and it is not
                // loaded again.
                soundInfo.id = -2;
            }
            return -2;
        }
    }

    /**
     * Registers a file without loading it. Example: adding "a", then "b", then "a" returns 0, 1,
     * then 0.
     */
    public int addSound( String original_filename ) {
        synchronized ( lock ) {
            Integer pos = soundMap.get( original_filename );
            int nextPos = 0;
            if( pos == null ) {
                SoundInfo soundInfo = new SoundInfo( this );
                soundInfo.id = -1;
                soundInfo.filename = original_filename;
                soundArray.add( soundInfo );
                nextPos = soundArray.size() - 1;
                soundInfo.pos = nextPos;
                soundMap.put( original_filename, nextPos );
            }
            else {
                nextPos = pos.intValue();
            }
            
            return nextPos;
        }
    }

    /**
     * Returns 1 when a play task was queued for a loaded sample. Returns 0 for an out-of-range
     * index, a failed load, a load just requested, or any exception. A negative pos makes get
     * throw, so the catch returns 0.
     */
    public int play( int pos, boolean loop ) {
        try
        {
            final SoundInfo soundInfo;
            final int soundId;
            final float volume;
            final int loopValue;
            synchronized ( lock ) {
                if( soundArray.size() <= pos )
                    return 0;
                soundInfo = soundArray.get( pos );

                if( soundInfo == null || soundInfo.id == -2 ) {
                    return 0;
                }

                if( soundInfo.id == -1 ) {
                    // Stored so onLoadComplete replays with the loop choice of the latest deferred
                    // play.
                    soundInfo.loop = loop;
                    // The cast makes this remove by value rather than by index, moving pos to the
                    // most recently used end.
                    soundQueue.remove( (Integer)pos );
                    soundQueue.add( pos );
                    
                    // unload the least recently used sound when more than five are queued
                    if( soundQueue.size() > 5 ) {
                        // Example: queue [3, 7, 1, 4, 9] plus 2 becomes six entries, so 3 is
                        // removed and, if it has an id, unloaded.
                        Integer eraseSound = soundQueue.remove( 0 );
                        if( eraseSound != null && soundArray.size() > eraseSound.intValue() ) {
                            SoundInfo sndInfo = soundArray.get( eraseSound.intValue() );
                            if( sndInfo.id != -1 ) {
                                soundPool.unload( sndInfo.id );
                                soundLoaded.remove( sndInfo.id );
                                // Reset to -1 so the next play of that sound loads it again.
                                sndInfo.id = -1;
                            }
                        }
                    }

                    requestLoad( pos );

                    return 0;
                }
                else {
                    soundQueue.remove( (Integer)pos );
                    soundQueue.add( pos );
                }
                
                soundId = soundInfo.id;
                volume = soundInfo.volume;
                // SoundPool treats -1 as repeat until stopped and 0 as play once.
                loopValue = loop ? -1 : 0;
            }
            
            // The stream is tracked only when SoundPool.play returns a nonzero stream id, which it
            // does on success.
            m_soundExecutor.execute( new Runnable() {
                @Override
                public void run() {
                    int stream = soundPool.play( soundId, volume, volume, 0, loopValue, 1f );
                    if( stream > 0 ) {
                        soundInfo.pushStream( stream, loopValue != 0 );
                    }
                }
            } );
            return 1;

        }
        catch ( Exception e )
        {
            return 0;
        }
    }
    
    public void pause( int pos ) {
        endStreams( pos, true );
    }
    
    /**
     * The id argument is not read; every tracked stream of pos is stopped.
     */
    public void stop( int pos, int id ) {
        endStreams( pos, false );
    }

    /** Pauses, or else stops, every stream of the sound at pos; its streams are no longer tracked. */
    private void endStreams( int pos, final boolean pause ) {
        final SoundInfo soundInfo;
        synchronized( lock ) {
            if( soundArray.size() <= pos )
                return;
            soundInfo = soundArray.get( pos );
            if( soundInfo == null )
                return;
        }

        m_soundExecutor.execute( new Runnable() {
            @Override
            public void run() {
                List<Integer> streamList = soundInfo.getStreamsCopy();
                // Clearing before the pool calls means paused streams are no longer tracked, so
                // isPlaying reports false and setVolume will not reach them.
                soundInfo.clear();
                for( Integer stream : streamList ) {
                    if( pause )
                        soundPool.pause( stream );
                    else
                        soundPool.stop( stream );
                }
            }
        } );
    }

    /**
     * The volume applies to future plays, and to live streams once the sound has a loaded id. The
     * shared lock is taken before the SoundInfo monitor.
     */
    public void setVolume( int pos, float volume ) {
        synchronized ( lock ) {
            if( soundArray.size() <= pos )
                return;
            
            SoundInfo soundInfo = soundArray.get( pos );
            if( soundInfo == null )
                return;
            
            soundInfo.volume = volume;

            if( soundInfo.id >= 0 )
                soundInfo.setVolume( volume );
        }
    }

    /**
     * An out-of-range index returns false.
     */
    public boolean isPlaying( int pos ) {
        synchronized ( lock ) {
            if( soundArray.size() <= pos )
                return false;
            
            SoundInfo soundInfo = soundArray.get( pos );
            if( soundInfo == null )
                return false;
            
            return soundInfo.isPlaying();
        }
    }
}
