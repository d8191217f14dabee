/*
 * Debug screen with three buttons: fetch a random movie, run a popularity-sorted discover query,
 * or open a random person screen. Fetches run through a DataLoader, which reports back to
 * notifyDataLoadingComplete with an HttpResult. A successful result opens ViewDebug with the raw
 * response body and a view type, and a failed one shows a toast with the status code.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.MovieDiscoverAPI;
import com.selmeza.themoviedatabase.api.values.SortBy;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nullable;

public class ViewTest extends AppCompatActivity implements View.OnClickListener, DataLoaderListener {
    /**
     * Intent extra key that carries the raw response body to ViewDebug.
     */
    public static String EXTRA_MESSAGE = "com.selmeza.themoviedatabase.debug";
    /**
     * Intent extra key that tells ViewDebug which kind of response it received.
     */
    public static String EXTRA_MESSAGE_VIEW_TYPE = "com.selmeza.themoviedatabase.viewtype";
    private Button randomMovieButton;
    private Button discoverMovieButton;
    private Button randomPersonButton;

    private View source;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        randomMovieButton = findViewById(R.id.debug_movie_find);
        randomMovieButton.setOnClickListener(this);
        discoverMovieButton = findViewById(R.id.debug_movie_discover);
        discoverMovieButton.setOnClickListener(this);
        randomPersonButton = findViewById(R.id.debug_person_find);
        randomPersonButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        source = v;
        if (v.equals(randomMovieButton)) {
            // nextInt(1000) yields ids from 0 to 999 inclusive, and the id goes straight into the
            // movie path.
            Random r = new Random();
            new DataLoader(this).execute("https://api.themoviedb.org/3/movie/" + r.nextInt(1000) + "?api_key=" + Config.API_KEY);
        } else if (v.equals(discoverMovieButton)) {
            // The discover query uses the app's configured locale and sorts by popularity, highest
            // first.
            MovieDiscoverAPI.Builder builder = new MovieDiscoverAPI.Builder(Config.loadLocale(getApplicationContext(), getResources()));
            builder.sortBy(SortBy.POPULARITY_DESCENDING);
            new DataLoader(this).execute(builder.build());
        } else if (v.equals(randomPersonButton)) {
            Intent intent = new Intent(getApplicationContext(), ViewPerson.class);
            Random r = new Random();
            // A random person id from 0 to 999 is passed under the key FragmentMovie defines for
            // person ids.
            intent.putExtra(FragmentMovie.LABEL_PERSON_ID, r.nextInt(1000));
            startActivity(intent);
        }
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        // Only an HTTP OK status opens the debug view; any other status goes to the toast branch.
        if (result.getmStatusCode() == HttpResult.HTTP_OK) {
            Intent intent = new Intent(this, ViewDebug.class);
            intent.putExtra(EXTRA_MESSAGE, result.getmResult());
            // View type 0 marks a single movie and 1 marks a discover list. The response's own
            // URL tells which request finished, so a second click before it arrives changes
            // nothing.
            if (result.getmRequest().startsWith("https://api.themoviedb.org/3/movie/")) {
                new Movie(result.getmResult());
                intent.putExtra(EXTRA_MESSAGE_VIEW_TYPE, 0);
            } else if (result.getmRequest().startsWith("https://api.themoviedb.org/3/discover/movie")) {
                // The discover response is parsed into movies, and each one is logged under the
                // "TEST" tag.
                List<Movie> movieList = MovieDiscoverAPI.getMovies(result.getmResult());
                for (Movie movie : movieList) {
                    Log.d("TEST", movie.toString());
                }
                intent.putExtra(EXTRA_MESSAGE_VIEW_TYPE, 1);
            }
            // If the request URL matches neither prefix, ViewDebug is started without a view type
            // extra.
            startActivity(intent);
        } else {
            // The toast includes the numeric status code that was returned.
            Toast.makeText(getApplicationContext(), "Wyst\u0105pi\u0142 b\u0142\u0105d: " + result.getmStatusCode(), Toast.LENGTH_LONG).show();
        }
    }
}
