/*
 * Shows the ticket dialog for one Multikino movie id. It combines a header (title, image, grade)
 * with a list of showing days, each carrying its hours and purchase links. The id and an optional
 * Movie are set before showing. They are saved to the instance state and restored in
 * onCreateDialog, which then reads the current cinema, the shows and the media for that id from
 * MultikinoConfig. parseEntries groups those shows by calendar date into Entry rows for the
 * adapter.
 */
package com.selmeza.themoviedatabase.multikino.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.multikino.adapters.AdapterMultikinoShowings;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.model.Entry;
import com.selmeza.themoviedatabase.multikino.model.Show;
import com.selmeza.themoviedatabase.multikino.model.media.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom implementation of 'Bilety' dialog.
 * 'Bilety' shows a dialog with movie grade and available schedules to buy a ticket from Multikino.
 */
public class DialogMultikinoShowings extends DialogFragment {
    private ImageView mBackdropImageView;
    private TextView mGradeTextView, mTitleTextView, mMultikinoTextView;
    private ListView mListView;

    /**
     * Bundle keys used to carry the dialog's inputs across re-creation.
     */
    private static final String LABEL_MULTIKINO_MOVIE_ID = "multikino.movie.id";
    private static final String LABEL_TITLE = "movie.title";
    private static final String LABEL_BACKDROP_PATH = "movie.backdrop.path";
    private static final String LABEL_VOTE_AVERAGE = "movie.vote.average";

    /**
     * Stays 0 unless set or restored.
     */
    private long mMultikinoMovieId;
    /**
     * Starts as a fresh Movie so onCreateDialog has an object to read even when setMovie is never
     * called.
     */
    private Movie mMovie = new Movie();

    /**
     * Both setters must be called before the dialog is shown, because onCreateDialog reads these
     * fields once. A dialog rebuilt by the system gets them back from its saved state.
     */
    public void setMovie(Movie movie) {
        mMovie = movie;
    }

    public void setMultikinoMovieId(long id) {
        mMultikinoMovieId = id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(LABEL_MULTIKINO_MOVIE_ID, mMultikinoMovieId);
        outState.putString(LABEL_TITLE, mMovie.getTitle());
        outState.putString(LABEL_BACKDROP_PATH, mMovie.getBackdropPath());
        // Stored as Serializable and cast back to Double on restore.
        outState.putSerializable(LABEL_VOTE_AVERAGE, mMovie.getVoteAverage());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore must run before any view is filled, because everything below reads these fields.
        if (savedInstanceState != null) {
            mMultikinoMovieId = savedInstanceState.getLong(LABEL_MULTIKINO_MOVIE_ID);
            mMovie.setTitle(savedInstanceState.getString(LABEL_TITLE));
            mMovie.setBackdropPath(savedInstanceState.getString(LABEL_BACKDROP_PATH));
            mMovie.setVoteAverage((Double) savedInstanceState.getSerializable(LABEL_VOTE_AVERAGE));
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_multikino_showings, null);

        builder.setView(view);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();

        mTitleTextView = view.findViewById(R.id.dialog_title_textview);
        mBackdropImageView = view.findViewById(R.id.dialog_backdrop_imageview);
        mGradeTextView = view.findViewById(R.id.dialog_grade_textview);
        mListView = view.findViewById(R.id.dialog_multikino_listview);
        mMultikinoTextView = view.findViewById(R.id.dialog_multikino_textview);
        // Appends the current cinema's name to the label text that comes from the layout.
        mMultikinoTextView.setText(mMultikinoTextView.getText() + MultikinoConfig.getInstance().getCurrentCinema().getmName());

        AdapterMultikinoShowings adapter = new AdapterMultikinoShowings(getActivity(), R.layout.list_item_multikino_showings);
        adapter.setmActivity(getActivity());
        mListView.setAdapter(adapter);
        // Loads every show for this id, grouped by date, into the list.
        adapter.addAll(parseEntries(MultikinoConfig.getInstance().getShowsForId(mMultikinoMovieId)));
        adapter.notifyDataSetChanged();

        // The same placeholder covers both loading and failure. The branch below may replace this
        // image.
        Picasso.get().load(ImagesUtils.getBackdrop(mMovie)).placeholder(R.drawable.image_poster_placeholder).error(R.drawable.image_poster_placeholder).into(mBackdropImageView);

        // This branch runs when the title is the literal string "null". The header then comes from
        // Multikino data: the first show's film title and the media poster. The grade view is not
        // set, and get(0) needs at least one show for the id.
        if (mMovie.getTitle().equals("null")) {
            String title = MultikinoConfig.getInstance().getShowsForId(mMultikinoMovieId).get(0).getmFilmTitle();

            mTitleTextView.setText(String.format("Obejrzyj %s w najbliższym Multikinie", title));

            Media media = MultikinoConfig.getInstance().getMediaForId(mMultikinoMovieId);
            Picasso.get().load(media.getmPosterUrl())
                    .placeholder(R.drawable.image_poster_placeholder)
                    .error(R.drawable.image_poster_placeholder)
                    .into(mBackdropImageView);
        } else {
            mTitleTextView.setText(String.format("Obejrzyj %s w najbliższym Multikinie", mMovie.getTitle()));
            // The grade is the movie's vote average turned into text.
            mGradeTextView.setText(String.valueOf(mMovie.getVoteAverage()));
        }

        return dialog;
    }

    // Groups shows by date, collecting hours and links of the same day in one entry
    private List<Entry> parseEntries(List<Show> showings) {
        List<Entry> entries = new ArrayList<>();

        for (Show show : showings) {
            boolean distinct = true;

            for (Entry entry : entries) {

                if (entry.getDate().equals(show.getEventDate())) {
                    entry.addHour(show.getEventTime(), show.getmDirectLink());
                    distinct = false;
                    break;
                }
            }

            if (distinct) {
                // The show's date matched no entry yet, so it starts a new one holding this first
                // hour and link.
                entries.add(new Entry(show.getEventDate(), show.getEventTime(), show.getmDirectLink()));
            }
        }

        return entries;
    }

}
