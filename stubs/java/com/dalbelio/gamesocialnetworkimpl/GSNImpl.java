/*
 * Stand-in for a game sign-in service (achievements and leaderboards): not the real SDK.
 * One local player signs in when asked, with an id of its own. What the game reports while signed
 * in is kept in the app's preferences under the service's ids, and shown on a plain screen
 * (GSNScreenActivity). Signing out there is stored until the next sign-in.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.UUID;

public class GSNImpl extends GSNEverything
{
    public static final int REQUEST_ACHIEVEMENTS = 9003;
    public static final int REQUEST_LEADERBOARD = 9004;
    /** Result of the screen when the player signed out there. */
    public static final int RESULT_SIGNED_OUT = 10001;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private SharedPreferences mPrefs;
    private HashMap<String, String> mAchievements;
    private HashMap<String, String> mLeaderboard;
    private volatile boolean mConnect = false;

    @Override
    @SuppressWarnings("unchecked")
    public boolean createImpl(HashMap<String, Object> params) {
        mActivity = (Activity) params.get("mMainActivity");
        mPrefs = mActivity.getSharedPreferences("gsn_standin", Context.MODE_PRIVATE);
        mAchievements = (HashMap<String, String>) params.get("mAchievements");
        mLeaderboard = (HashMap<String, String>) params.get("mLeaderboard");
        if (Boolean.TRUE.equals(params.get("mAutoConnect"))) {
            connectToGameCenter(null);
        }
        return true;
    }

    /** A player who signed in before and did not sign out is signed in again silently. */
    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
        if (!mConnect && mPrefs.getBoolean("signedIn", false)) {
            connectToGameCenter(null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause() {
        // Nothing runs in the background here.
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mConnect = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_ACHIEVEMENTS || requestCode == REQUEST_LEADERBOARD)
                && resultCode == RESULT_SIGNED_OUT) {
            mConnect = false;
            mPrefs.edit().putBoolean("signedIn", false).putBoolean("logout", true).apply();
        }
    }

    @Override
    public boolean isConnect() {
        return mConnect;
    }

    @Override
    public boolean isLogOut() {
        return mPrefs.getBoolean("logout", false);
    }

    @Override
    public void connectToGameCenter(final IGSNCallback callback) {
        // Unlike a real sign-in service, which can fail or be cancelled and names the player by
        // their account, this one always succeeds after one turn of the main looper. It keeps a
        // random local player id and always answers the callback with true. It also signs in again
        // when already signed in.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPrefs.getString("player", null) == null) {
                    mPrefs.edit().putString("player", "local-" + UUID.randomUUID()).apply();
                }
                mPrefs.edit().putBoolean("signedIn", true).putBoolean("logout", false).apply();
                mConnect = true;
                if (callback != null) {
                    callback.callback(true);
                }
            }
        });
    }

    /** The service's id, or null when the game's id has none (GameService maps a missing one to "null"). */
    private static String serviceId(HashMap<String, String> map, String id) {
        String value = map == null ? null : map.get(id);
        return value == null || value.isEmpty() || value.equals("null") ? null : value;
    }

    @Override
    public void reportAchievement(String id, float percent) {
        String achievement = serviceId(mAchievements, id);
        if (!mConnect || achievement == null) return;
        float kept = mPrefs.getFloat("achievement_" + achievement, 0);
        if (percent > kept) {
            mPrefs.edit().putFloat("achievement_" + achievement, Math.min(percent, 100)).apply();
        }
    }

    @Override
    public void reportScore(long score, String id) {
        String leaderboard = serviceId(mLeaderboard, id);
        if (!mConnect || leaderboard == null) return;
        String key = "score_" + leaderboard;
        if (!mPrefs.contains(key) || score > mPrefs.getLong(key, 0)) {
            mPrefs.edit().putLong(key, score).apply();
        }
    }

    @Override
    public void showAchievements(IGSNCallback callback) {
        if (!mConnect) {
            connectToGameCenter(callback);
            return;
        }
        ArrayList<String> lines = new ArrayList<String>();
        if (mAchievements != null) {
            for (String id : new TreeSet<String>(mAchievements.values())) {
                if (id.isEmpty() || id.equals("null")) continue;
                float percent = mPrefs.getFloat("achievement_" + id, 0);
                lines.add(id + ": " + (percent >= 100 ? "unlocked" : percent > 0 ? Math.round(percent) + "%" : "locked"));
            }
        }
        show("Achievements", lines, REQUEST_ACHIEVEMENTS);
    }

    /** An id with no leaderboard of its own shows them all. */
    @Override
    public void showLeaderboard(String id, IGSNCallback callback) {
        if (!mConnect) {
            connectToGameCenter(callback);
            return;
        }
        TreeSet<String> boards = new TreeSet<String>();
        String leaderboard = serviceId(mLeaderboard, id);
        if (leaderboard != null) {
            boards.add(leaderboard);
        } else if (mLeaderboard != null) {
            for (String value : mLeaderboard.values()) {
                if (!value.isEmpty() && !value.equals("null")) boards.add(value);
            }
        }
        ArrayList<String> lines = new ArrayList<String>();
        for (String board : boards) {
            String key = "score_" + board;
            lines.add(board + ": " + (mPrefs.contains(key) ? String.valueOf(mPrefs.getLong(key, 0)) : "no score"));
        }
        show("Leaderboards", lines, REQUEST_LEADERBOARD);
    }

    private void show(final String title, final ArrayList<String> lines, final int requestCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, GSNScreenActivity.class);
                intent.putExtra(GSNScreenActivity.EXTRA_TITLE, title + " - " + mPrefs.getString("player", ""));
                intent.putStringArrayListExtra(GSNScreenActivity.EXTRA_LINES, lines);
                mActivity.startActivityForResult(intent, requestCode);
            }
        });
    }
}
