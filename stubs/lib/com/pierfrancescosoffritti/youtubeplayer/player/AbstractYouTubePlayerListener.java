/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.youtubeplayer; not
 * served by any registry): a player listener whose events do nothing unless overridden.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Base for player listeners; override the events of interest.
 */
public abstract class AbstractYouTubePlayerListener {

    /**
     * The player is ready to load or cue a video. Told once, on the main thread.
     */
    public void onReady() {
    }
}
