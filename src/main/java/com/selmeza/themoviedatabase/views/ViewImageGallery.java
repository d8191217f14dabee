/*
 * Shows backdrop images in a fixed three-column portrait grid. onCreate reads a title and a list
 * of image paths from the launching intent and works out the column width from the screen width.
 * The grid is laid out before AdapterGallery is built, because the adapter receives that column
 * width along with the small image size.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.views.adapters.AdapterGallery;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;

public class ViewImageGallery extends AppCompatActivity {

    /**
     * Column width in pixels, set in initilizeGridLayout; it stays 0 until that runs.
     */
    private int columnWidth;
    private GridView mGridView;
    private TextView mTitleTextView;

    private AdapterGallery mAdapterGallery;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        // Locking portrait keeps the width computed at start valid, since no rotation changes it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_gallery);

        Toolbar toolbar = findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mGridView = findViewById(R.id.gallery_gridview);

        mTitleTextView = findViewById(R.id.gallery_toolbar_textview);

        // A missing extra gives null, which the TextView shows as empty text.
        mTitleTextView.setText(getIntent().getStringExtra("com.selmeza.themoviedatabase.loading.label"));
        // Must run before the adapter is created, which reads columnWidth.
        initilizeGridLayout();

        // Read under the key ViewMovie defines; the list goes to the adapter as it is.
        ArrayList<String> paths = getIntent().getStringArrayListExtra(ViewMovie.LABEL_MOVIE_BACKDROP_PATHS);
        mAdapterGallery = new AdapterGallery(this, paths, columnWidth, ImagesUtils.Size.SMALL);
        mGridView.setAdapter(mAdapterGallery);
        mAdapterGallery.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return (true);

            default:
                return (super.onOptionsItemSelected(item));
        }
    }

    /**
     * Method initilizing grigdLayout
     * Key things that set up a grid is the numColumns,
     * columnWidth, horizontalSpacing and verticalSpacing. This method
     * Calculates the values at runtime and initlize the grid
     */
    private void initilizeGridLayout() {
        Resources r = getResources();
        // Converts 8 dp to pixels for this screen's density; at density 2.0 that gives 16 px.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8.0f, r.getDisplayMetrics());

        // Three columns leave four gaps, two at the edges and two between columns. Example: 1080
        // px width and 16 px padding give (1080 - 64) / 3 = 338.67, cast down to 338.
        columnWidth = (int) ((getScreenWidth() - (4 * padding)) / 3);

        mGridView.setNumColumns(3);
        mGridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the exact computed width, so the pixels lost to rounding are left
        // unused.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        mGridView.setHorizontalSpacing((int) padding);
        mGridView.setVerticalSpacing((int) padding);
    }


    /**
     * Returns screen width in pixels
     */
    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize is used where it exists; on platforms without it, NoSuchMethodError
        // falls back to getWidth and getHeight. Only the width is returned.
        try {
            display.getSize(size);
        } catch (NoSuchMethodError ignore) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x;
    }
}
