package com.selmeza.themoviedatabase.views.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener for a fade-out animation. When the fade ends, the faded view is set GONE, so the fully
 * transparent view no longer covers the screen or intercepts touches. Ending twice is harmless.
 */
public class FadeAnimationListener extends AnimatorListenerAdapter {

    private final View mView;

    public FadeAnimationListener(View view) {
        this.mView = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mView.setVisibility(View.GONE);
    }
}
