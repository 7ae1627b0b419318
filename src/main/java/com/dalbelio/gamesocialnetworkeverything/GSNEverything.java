package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * A game service (achievements and leaderboards) as GameService sees it. The implementation is
 * loaded by name and set up by createImpl with the keys "mMainActivity" (Activity), and for the
 * stores that have a service "mAppId" (String), "mAutoConnect" (Boolean), "mAchievements" and
 * "mLeaderboard" (HashMap of the game's id to the service's id; the leaderboard map may be null).
 * A callback, when given, is answered once the sign-in it needs has ended.
 */
public abstract class GSNEverything
{
    /** Returns false when the service can't be used with the given settings. */
    public abstract boolean createImpl(HashMap<String, Object> params);

    public abstract void onStart(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onPause();
    public abstract void onDestroy();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean isConnect();

    /** True once the player has signed out of the service, until signing in again. */
    public abstract boolean isLogOut();

    /** Signs in when not signed in yet; the callback may be null. */
    public abstract void connectToGameCenter(IGSNCallback callback);

    /** id is the game's achievement id; percent 100 unlocks it. */
    public abstract void reportAchievement(String id, float percent);

    /** id is the game's leaderboard id. */
    public abstract void reportScore(long score, String id);

    /** Shows when signed in; otherwise signs in and answers the callback. */
    public abstract void showAchievements(IGSNCallback callback);

    /** Shows when signed in; otherwise signs in and answers the callback. */
    public abstract void showLeaderboard(String id, IGSNCallback callback);
}
