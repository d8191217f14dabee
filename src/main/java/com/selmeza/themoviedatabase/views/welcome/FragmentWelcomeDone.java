/*
 * Shows an animated background of this year's popular movie posters on a welcome page.
 * onCreateView builds a discover query (popularity descending, current-year primary release, over
 * 100 votes, page 1) and hands it to DataLoader, which reports back through
 * notifyDataLoadingComplete. That callback refills movieList, attaches the ImageAdapter on first
 * use and starts a ValueAnimator that keeps scrolling the tilted, enlarged grid. The adapter
 * repeats the posters cyclically so the scroll looks endless, and getValueAnimator lets the owner
 * reach the animator.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.MovieDiscoverAPI;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentWelcomeDone extends Fragment implements DataLoaderListener {
    private GridView rootView;
    private ImageAdapter adapter;
    /**
     * This is the same list instance given to ImageAdapter, so clearing and refilling it here
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    private List<Movie> movieList = new ArrayList<>();
    private ValueAnimator animator;

    public FragmentWelcomeDone() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_done, container, false);
        rootView = v.findViewById(R.id.root_view);
        rootView.setEnabled(false);
        // A new grid, as when the pager recreates this page's view, gets its adapter when the
        // reload below completes.
        adapter = null;

        // An animator from an earlier view may still be scrolling, so it is ended before the new
        // grid starts.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }

        // Get current language from selected languages in settings
        String currentLanguage = Config.loadLocale(getContext(), Config.getAppResources());

        // The language is Config.LANGUAGE_PRIMARY, which is null if initLocale has not run.
        MovieDiscoverAPI.Builder movieDiscoveryBuilder = new MovieDiscoverAPI.Builder(currentLanguage);
        movieDiscoveryBuilder
                .sortBy(SortBy.POPULARITY_DESCENDING)
                .primaryReleaseYear(Calendar.getInstance().get(Calendar.YEAR))
                .voteTotalMoreThan(100)
                .selectPage(1);

        // This fragment is passed as the listener, so the result arrives in
        // notifyDataLoadingComplete.
        new DataLoader(this).execute(movieDiscoveryBuilder.build());
        return v;
    }

    public ValueAnimator getValueAnimator() {
        return animator;
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        // Every load fetches the same first page, so its results replace the list.
        movieList.clear();
        movieList.addAll(MovieDiscoverAPI.getMovies(result.getmResult()));
        setUpImages();
    }

    private void setUpImages() {
        // The adapter is created once per view and only while an activity is attached, because the
        // activity serves as its Context.
        if (adapter == null && getActivity() != null) {
            adapter = new ImageAdapter(getActivity(), 0, movieList);
            rootView.setAdapter(adapter);
        }

        // Fragment is no longer attached, nothing to show
        if (adapter == null) {
            return;
        }

        adapter.notifyDataSetChanged();

        // The 25 degree tilt and 1.75x scale make the poster rows run diagonally across the page.
        rootView.setRotation(25);
        rootView.setScaleX(1.75f);
        rootView.setScaleY(1.75f);
        // Runs for 10 * 10000 = 100000 ms (100 s). Each update scrolls the grid by 3 px over 100
        // ms, so the motion does not depend on the animated value itself.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(10 * 10000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootView.smoothScrollBy(3, 100);
            }
        });
        animator.start();
    }

    private int getScreenWidth() {
        // Returns the display width in pixels, and cells are sized as a third of it.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

     /**
      * Resource 0 is passed to ArrayAdapter because getView builds its own ImageViews and never
      * inflates a layout. The items come from mInput, not from ArrayAdapter's own storage.
      */
     class ImageAdapter extends ArrayAdapter<Movie> {
        /**
         * A fixed virtual item count: with 20 movies, each poster appears 125 times.
         */
        private int limitSize = 2500;
        private List<Movie> mInput;

        public ImageAdapter(@NonNull Context context, int resource, List<Movie> movieList) {
            super(context, resource);
            this.mInput = movieList;
        }

        @Nullable
        @Override
        public Movie getItem(int position) {
            // Wraps the position around the list, so with 20 movies position 45 maps to index 5.
            return mInput.get(position % mInput.size());
        }

        // Posters repeat endlessly, but only when there is something to repeat
        @Override
        public int getCount() {
            return mInput.isEmpty() ? 0 : limitSize;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(getContext());
                ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Cells are a third of the screen wide with a 2:3 poster ratio, so a 1080 px
                // screen gives 360 x 540.
                convertView.setLayoutParams(new AbsListView.LayoutParams(getScreenWidth() / 3, (int) ((getScreenWidth() / 3) * 1.5)));
            }
            ImageView imageView = (ImageView) convertView;

            Movie current = getItem(position);
            // The poster size is fixed at MEDIUM here.
            Picasso.get().load(ImagesUtils.getPoster(current, ImagesUtils.Size.MEDIUM)).into(imageView);

            return imageView;
        }
    }
}
