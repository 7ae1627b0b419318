package com.dalbelio.gamesocialnetworkeverything;

/**
 * Answer of a sign-in asked by the game: isConnect tells whether the player is signed in now.
 */
public interface IGSNCallback
{
    void callback(boolean isConnect);
}
