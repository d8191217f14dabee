/*
 * Shows a rating dialog for one movie, show or episode and passes the chosen score to the host
 * activity. The host hands over the item through setObject before the dialog is built, and
 * onAttach binds the activity as the listener. onCreateDialog fills the title and image according
 * to the item's type. onTouch keeps a grade label in step with the bar while it is dragged. The
 * submit button's onClick sends the bar's value, doubled, to the listener.
 */
package com.selmeza.themoviedatabase.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.AbstractMDBEntity;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;

public class DialogRatings extends DialogFragment implements View.OnTouchListener, DialogInterface.OnClickListener {

    /**
     * Set in onAttach from the host activity and called from onClick when the submit button is
     * pressed.
     */
    private RatingsDialogListener mDialogListener;
    private TextView mTitleTextView;
    private ImageView mBackdropImageView;
    private RatingBar mRatingBar;
    private TextView mGradeTextView;

    private AbstractMDBEntity mEntity;

    public interface RatingsDialogListener {
        void onDialogPostRatingClick(double rating);
    }

    /**
     * Must be called before onCreateDialog, which reads mEntity once. A null entity, or one that
     * is not a Movie, TV or TVEpisode, leaves the title and image as the layout defines them.
     */
    public void setObject(AbstractMDBEntity entity) {
        mEntity = entity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rethrows with the context's name, so a host without the interface fails at attach time
        // rather than on the first submit.
        try {
            mDialogListener = (RatingsDialogListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " needs to implement RatingsDialogListener!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_rating, null );

        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(R.string.dialog_submit_button), this);
        AlertDialog dialog =  builder.create();

        mTitleTextView      = layout.findViewById(R.id.dialog_title_textview);
        mBackdropImageView  = layout.findViewById(R.id.dialog_backdrop_imageview);
        mRatingBar          = layout.findViewById(R.id.dialog_rating_bar);
        mGradeTextView      = layout.findViewById(R.id.dialog_grade_textview);

        // This listener only updates the grade label. The bar still handles the touch itself
        // because onTouch returns false.
        mRatingBar.setOnTouchListener(this);

        if (mEntity instanceof Movie) {
            Movie movie = (Movie)mEntity;
            mTitleTextView.setText("Oceniasz: \n" + movie.getTitle());
            Picasso.get().load(ImagesUtils.getBackdrop(movie)).into(mBackdropImageView);
        } else if (mEntity instanceof TV) {
            TV tv = (TV) mEntity;
            mTitleTextView.setText("Oceniasz: \n" + tv.getmName());
            Picasso.get().load(ImagesUtils.getBackdrop(tv)).into(mBackdropImageView);
        } else if (mEntity instanceof TVEpisode) {
            TVEpisode episode = (TVEpisode) mEntity;
            mTitleTextView.setText("Oceniasz: \n" + episode.getmName());
            // Episodes use a still image where movies and shows use a backdrop.
            Picasso.get().load(ImagesUtils.getStill(episode)).into(mBackdropImageView);
        }

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A bar left at zero is sent as 0.5. Otherwise the star value is doubled, so 3.5 stars
        // posts 7.0.
        if(mRatingBar.getRating() == 0) {
            mDialogListener.onDialogPostRatingClick(0.5);
        } else {
            mDialogListener.onDialogPostRatingClick(mRatingBar.getRating() * 2);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The label changes only on drag moves, so a tap without movement leaves it as it was.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(mRatingBar.getRating() == 0) {
                mRatingBar.setRating(0.5f);
            }
            String LOG_TAG = "LOG";
            Log.d(LOG_TAG, String.format("%f", mRatingBar.getRating()));
            String[] grades = getResources().getStringArray(R.array.dialog_ratings_grades);
            // The index is the rating counted in half stars: 2.5 stars picks entry 5. The array
            // therefore needs an entry for every half step the bar can reach.
            mGradeTextView.setText(grades[(int)(mRatingBar.getRating() * 2)]);
        }
        return false;
    }

}
