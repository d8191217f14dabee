/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.youtubeplayer; not
 * served by any registry): the switches of the player's on-screen controls.
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

/**
 * Switches for the player's controls. The stand-in draws no controls (only a line of text with the
 * video id and state), so each switch is accepted and has nothing to show or hide.
 */
public class PlayerUIController {

    PlayerUIController() {
    }

    public void showSeekBar(boolean show) {
    }

    public void showYouTubeButton(boolean show) {
    }

    public void showCurrentTime(boolean show) {
    }

    public void showDuration(boolean show) {
    }

    public void showFullscreenButton(boolean show) {
    }
}
