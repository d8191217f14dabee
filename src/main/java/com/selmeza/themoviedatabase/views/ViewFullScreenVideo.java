/*
 * Plays a single YouTube video full screen in landscape, taking the video id from the launching
 * intent. The player view is built in code, becomes the whole content of the activity, and is
 * registered as a lifecycle observer so it follows the activity's lifecycle. Playback starts only
 * after two callbacks in turn: initialization hands over the player, and the player's ready event
 * then loads and plays the video.
 */
package com.selmeza.themoviedatabase.views;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.selmeza.themoviedatabase.views.config.Config;

public class ViewFullScreenVideo extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this, getResources());
        // Requested before super.onCreate, like the theme, so both are set ahead of any content.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);

        // Hidden once at creation; with IMMERSIVE set, the bars stay hidden until the user swipes
        // in from a screen edge.
        hideSystemUI();

        final String videoId = getIntent().getStringExtra("com.selmeza.themoviedatabase.views.adaptes.videoid");
        final YouTubePlayerView youTubePlayerView = new YouTubePlayerView(this);
        // The player's own fullscreen button is hidden because the activity already fills the
        // screen.
        youTubePlayerView.getPlayerUIController().showFullscreenButton(false);
        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Waiting for onReady means the video is loaded only after the player
                        // reports it is ready; 0 is the start time in seconds.
                        initializedYouTubePlayer.loadVideo(videoId, 0);
                        initializedYouTubePlayer.play();
                    }
                });
            }
        }, true);
        getLifecycle().addObserver(youTubePlayerView);
        setContentView(youTubePlayerView);
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }
}
