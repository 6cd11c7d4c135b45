/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the reason an
 * initialisation failed. The stand-in player never fails, so it names no reason.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
