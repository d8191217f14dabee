/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.youtubeplayer; not
 * served by any registry): the player handed to YouTubePlayerInitListener.onInitSuccess. No video
 * is rendered; the stand-in keeps the video id and its state, and YouTubePlayerView shows them.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Controls one player. Calls are made on the main thread.
 */
public interface YouTubePlayer {

    /**
     * Registers a listener; it is told onReady once the player is ready.
     */
    void addListener(AbstractYouTubePlayerListener listener);

    /**
     * Loads the video and starts playing it from startSeconds.
     */
    void loadVideo(String videoId, float startSeconds);

    /**
     * Loads the video to start at startSeconds without playing it.
     */
    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();
}
