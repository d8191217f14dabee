/*
 * Stand-in for the android-youtube-player library (com.pierfrancescosoffritti.youtubeplayer; not
 * served by any registry): the player view. No video is rendered (there is no web player here); the
 * view is a dark frame with one line of text naming the video it holds and whether it is cued,
 * playing or paused, e.g. "YouTube: <id> (cued)".
 */
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A player view, inflatable from XML or made in code. initialize(..) sets up its player and, on the
 * main thread as a real player would once loaded, hands it to the init listener and then tells the
 * player's listeners onReady. Added to a Lifecycle, it pauses when its owner stops and drops pending
 * callbacks when its owner is destroyed.
 */
public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    private static final String TEXT_PREFIX = "YouTube";

    private final TextView mTextView;
    private final PlayerUIController mPlayerUIController = new PlayerUIController();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Player mPlayer = new Player();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(TEXT_PREFIX);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public PlayerUIController getPlayerUIController() {
        return mPlayerUIController;
    }

    /**
     * Sets up the player. The init listener gets it in a later main-thread message, and the
     * listeners it adds there are told onReady in the message after that.
     *
     * @param handleNetworkEvents accepted for the real signature; the stand-in needs no network
     */
    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitSuccess(mPlayer);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.ready();
                    }
                });
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mPlayer.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The player behind the view: it keeps the video id and state and shows them in the view.
     */
    private class Player implements YouTubePlayer {

        private final List<AbstractYouTubePlayerListener> mListeners = new ArrayList<>();
        private String mVideoId;
        private String mState;

        void ready() {
            if (mVideoId == null) {
                mTextView.setText(TEXT_PREFIX + ": ready");
            }
            for (AbstractYouTubePlayerListener listener : new ArrayList<>(mListeners)) {
                listener.onReady();
            }
        }

        @Override
        public void addListener(AbstractYouTubePlayerListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            mVideoId = videoId;
            show("playing");
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            mVideoId = videoId;
            show("cued");
        }

        @Override
        public void play() {
            if (mVideoId != null) {
                show("playing");
            }
        }

        @Override
        public void pause() {
            if ("playing".equals(mState)) {
                show("paused");
            }
        }

        private void show(String state) {
            mState = state;
            mTextView.setText(TEXT_PREFIX + ": " + mVideoId + " (" + state + ")");
        }
    }
}
