/*
 * Shows gallery images full screen in a swipeable pager, starting at the position passed in the
 * launching intent. The image list is the static AdapterGallery.PATHS, so it holds whatever was
 * last stored there. Tapping the pager toggles the status and navigation bars, with
 * isSystemUiHidden recording which state was last applied. Each resume brings the bars back.
 */
package com.selmeza.themoviedatabase.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.views.adapters.AdapterFullscreenGallery;
import com.selmeza.themoviedatabase.views.adapters.AdapterGallery;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.List;

public class ViewFullScreenImageGallery extends AppCompatActivity implements View.OnClickListener {
    private List<String> mPaths;
    private boolean isSystemUiHidden = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this, getResources());

        super.onCreate(savedInstanceState);

        // Prepare data
        mPaths = AdapterGallery.PATHS;

        // Prepare view
        setContentView(R.layout.activity_fullscreen_view);
        ViewPager viewPager = findViewById(R.id.gallery_viewpager);
        viewPager.setOnClickListener(this);
        viewPager.setAdapter(new AdapterFullscreenGallery(this, mPaths));
        // Falls back to the first image when the intent carries no position.
        viewPager.setCurrentItem(getIntent()
                .getIntExtra("com.selmeza.themoviedatabase.views.adapters.AdapterGallery.position", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();

        showSystemUI();
    }

    /**
     * Both states keep the same three LAYOUT flags, so the pager is always laid out as if the bars
     * were absent and does not change size when they toggle. Only FULLSCREEN, HIDE_NAVIGATION and
     * IMMERSIVE, which are set here alone, actually hide the bars.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        isSystemUiHidden = true;
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        isSystemUiHidden = false;
    }

    @Override
    public void onClick(View v) {
        if (!isSystemUiHidden) {
            hideSystemUI();
        } else {
            showSystemUI();
        }
    }
}
