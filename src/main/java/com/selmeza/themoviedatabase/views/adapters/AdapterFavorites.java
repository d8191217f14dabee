/*
 * Fills a list of favorite movies and TV shows: each row gets a small poster loaded by Picasso,
 * the title, and a circular score. The score appears only when the item is also in the shared
 * rated lists held by Config. Rows are reused when the list passes a recycled view, so each
 * visible part is set again on every call, and each row slides in from the left whenever it is
 * bound.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.utils.ViewUtils;

public class AdapterFavorites extends ArrayAdapter<DisplayableOnList> {

    /**
     * The resource id is handed only to ArrayAdapter; getView always inflates list_item_favorite
     * instead.
     */
    public AdapterFavorites(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater layoutInflater =
                (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_favorite, parent, false);

        TextView textViewTitle = convertView.findViewById(R.id.list_item_textview_title);
        ImageView imageViewPoster = convertView.findViewById(R.id.list_item_imageview);
        CircularScoreView circularScoreView = convertView.findViewById(R.id.list_item_score_view);

        // Any item that is not a Movie is cast to TV, so the list must hold only those two types.
        if (getItem(position) instanceof Movie) {
            Picasso.get().load(ImagesUtils.getPoster((Movie) getItem(position), ImagesUtils.Size.SMALL))
                    .placeholder(R.drawable.image_poster_placeholder).into(imageViewPoster);
            // contains and indexOf rely on the item's equals, and the rating is read from the
            // entry stored in USER_MOVIE_RATED, not from the favorite itself.
            if (Config.USER_MOVIE_RATED.contains(getItem(position))) {
                // Visibility is set in both branches because a recycled row may still show the
                // score of the item it held before.
                circularScoreView.setVisibility(View.VISIBLE);
                int index = Config.USER_MOVIE_RATED.indexOf(getItem(position));
                final Movie movie = Config.USER_MOVIE_RATED.get(index);
                // The rating is set as the view's max value and also picks its colour before start
                // is called.
                circularScoreView.setMaxValue(movie.getRating().floatValue());
                ViewUtils.determineColor(circularScoreView, movie.getRating());
                circularScoreView.start();
            } else circularScoreView.setVisibility(View.INVISIBLE);
        } else {
            Picasso.get().load(ImagesUtils.getPoster((TV) getItem(position), ImagesUtils.Size.SMALL))
                    .placeholder(R.drawable.image_poster_placeholder).into(imageViewPoster);
            // Same lookup as for movies, but against USER_TV_RATED and the TV rating getter.
            if (Config.USER_TV_RATED.contains(getItem(position))) {
                circularScoreView.setVisibility(View.VISIBLE);
                int index = Config.USER_TV_RATED.indexOf(getItem(position));
                final TV tv = Config.USER_TV_RATED.get(index);
                circularScoreView.setMaxValue(tv.getmRating().floatValue());
                ViewUtils.determineColor(circularScoreView, tv.getmRating());
                circularScoreView.start();
            } else circularScoreView.setVisibility(View.INVISIBLE);
        }

        textViewTitle.setText(getItem(position).getLabelTitle());
        // The animation runs on every bind, including rows scrolled back into view.
        convertView.startAnimation(
                AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
        return convertView;
    }
}
