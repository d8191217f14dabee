package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.MovieAPI;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.Review;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * class that displays debug data
 */
public class ViewDebug extends AppCompatActivity implements DataLoaderListener {

    /**
     * Each request URL is kept so notifyDataLoadingComplete can match a result to its request by
     * string equality. A result with a status other than 200, or matching none of these URLs, is
     * ignored.
     */
    private String similarRequest;
    private TextView debugTextView;
    private String castAndCrewRequest;
    private String reviewRequest;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated from
        // the layout pick it up.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_debug);

        Intent intent = getIntent();
        String message = intent.getStringExtra(ViewTest.EXTRA_MESSAGE);

        debugTextView = findViewById(R.id.debug_text_view);

        // A missing view type falls back to -1 and ends in the default branch.
        switch(intent.getIntExtra(ViewTest.EXTRA_MESSAGE_VIEW_TYPE, -1)) {
            case 0:{
                //view type 0: load a movie together with its details
                loadMovieAndDetails(message);
                break;
            }
            case 1:{
                //view type 1: show the discover movies data
                loadDiscoverMovies(message);
                break;
            }
            default:{
                // Reached for a missing or unknown view type. Nothing is loaded and the text view
                // stays empty.
                Log.e("TEST","ERROR!!");
                break;
            }
        }
    }

    private void loadMovieAndDetails(String message){
        //build the movie from the given message
        Movie movie = new Movie(message);
        //set the text of debug view
        debugTextView.setText("Film id: " + movie.getId() + ", " + movie.getTitle());
        //request similar movies of the given movie
        DataLoader dataLoader = new DataLoader(this);
        // The similar and credits URLs take the current locale. The reviews URL below is built
        // from the id alone.
        similarRequest = MovieAPI.getMovieSimilarURL(movie.getId(), Config.loadLocale(getApplicationContext(), getResources()));
        dataLoader.execute(similarRequest);
        //request cast and crew of the given movie
        dataLoader = new DataLoader(this);
        castAndCrewRequest = MovieAPI.getMovieCreditsURL(movie.getId(), Config.loadLocale(getApplicationContext(), getResources()));
        dataLoader.execute(castAndCrewRequest);
        //request reviews of the given movie
        dataLoader = new DataLoader(this);
        reviewRequest = MovieAPI.getMovieReviewsURL(movie.getId());
        dataLoader.execute(reviewRequest);
    }

    private void loadDiscoverMovies(String message){
        //display the given message as is
        debugTextView.setText(message);
    }

    /**
     * when a background request to the server is finished react to its result appropriately
     * @param result the http response
     */
    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        //check if we have successfully get the request
        if(result.getmStatusCode() == HttpResult.HTTP_OK){
            //we got similar movies
            if(result.getmRequest().equals(similarRequest)){
                //Try to parse it into Movies list
                List<Movie> similarMovies = MovieAPI.getSimilar(result.getmResult());
                //when we have the list append it to the view
                Toast.makeText(getApplicationContext(), "Pobrano podobne filmy!", Toast.LENGTH_LONG).show();
                // Results arrive in whatever order the loaders finish, so each section is appended
                // to the current text and sections show in arrival order, not request order.
                String newText = debugTextView.getText().toString() + "\n\nSimilar:\n\n";
                for(Movie movie : similarMovies){
                    newText += movie.getTitle() + "\n";
                }
                debugTextView.setText(newText);
            }
            //we got cast and crew
            else if(result.getmRequest().equals(castAndCrewRequest)){
                //Try to parse it into cast and crew lists
                List<PersonCast> castCredits = MovieAPI.getCastCredits(result.getmResult());
                // Cast and crew come from the same response body, parsed twice.
                List<PersonCrew> crewCredits = MovieAPI.getCrewCredits(result.getmResult());
                //when we have the lists append them to the view
                Toast.makeText(getApplicationContext(), "Pobrano obsadę i załogę!", Toast.LENGTH_LONG).show();
                // An empty cast or crew list still adds its heading, followed by no entries.
                String newText = debugTextView.getText().toString() + "\n\nObsada:\n\n";
                for(PersonCast cast : castCredits){
                    newText += "Postać: " + cast.getmCharacter() + " aktor: " + cast.getmName() + "\n";
                }
                newText = newText + "\n\nZałoga:\n\n";
                for(PersonCrew crew : crewCredits){
                    newText += "Rola: " + crew.getmJob() + " osoba: " + crew.getmName() + "\n";
                }
                debugTextView.setText(newText);
            }
            //we got reviews
            else if(result.getmRequest().equals(reviewRequest)){
                //Try to parse it into Reviews list
                List<Review> reviews = MovieAPI.getReviews(result.getmResult());
                //when we have the list append it to the view
                Toast.makeText(getApplicationContext(), "Pobrano recenzje!", Toast.LENGTH_LONG).show();
                String newText = debugTextView.getText().toString() + "\n\nRecenzje:\n\n";
                for(Review review : reviews){
                    newText += "Autor: " + review.getmAuthor() + "\n" + review.getmContent() + "\n";
                }
                debugTextView.setText(newText);
            }
        }
    }
}
