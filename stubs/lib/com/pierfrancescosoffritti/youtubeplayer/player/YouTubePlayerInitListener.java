/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.youtubeplayer; not
 * served by any registry): the callback of YouTubePlayerView.initialize.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Told once, on the main thread, when the player of a YouTubePlayerView has been set up.
 */
public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer youTubePlayer);
}
