/*
 * Shows mixed search results of movies, people and TV shows, sorted on demand. The three-argument
 * addAll copies the given results into mItems and sorts them by popularity or by title. It then
 * replaces the adapter's contents with them, so each call shows only the newest set. getView binds
 * title, description and type icon through the DisplayableOnList interface. It then picks the
 * image source and tint by comparing the item's type string with string resources: magenta for
 * movies, purple for people, blue for TV.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AdapterSearch extends ArrayAdapter<DisplayableOnList> {

    private final String LOG_TAG = getClass().getName();
    private final Context mContext;

    // Records of the current items in list, used for sorting.
    private List<DisplayableOnList> mItems = new ArrayList<>();

    public AdapterSearch(@NonNull Context context, int resource) {
        super(context, resource);
        this.mContext = context;
    }

    /**
     * Sorts a list of DisplayableOnList and displays on screen.
     *
     * @param collection The collection of DisplayableOnList to be added as items
     * @param byParameter 0 = Sort by Popularity
     *                    1 = Sort by object's label title
     * @param ascOrder Direction of the sort
     */
    public void addAll(@NonNull Collection<? extends DisplayableOnList> collection,
                                        int byParameter, final boolean ascOrder) {
        // Clearing first means earlier results are dropped rather than merged.
        mItems.clear();
        mItems.addAll(collection);

        // Any byParameter other than 0 or 1 leaves the items in the order the collection gave.
        switch(byParameter) {

            // The popularity comparator orders ascending when ascOrder is true, and the following
            // reverse flips that. For popularities 3, 7, 5 with ascOrder true, the sort gives 3,
            // 5, 7 and the reverse gives 7, 5, 3; with ascOrder false the result is 3, 5, 7.
            case 0:
                Collections.sort(mItems, new Comparator<DisplayableOnList>() {
                    @Override
                    public int compare(DisplayableOnList t1, DisplayableOnList t2) {
                        if (t1.getPopularity() > t2.getPopularity()) return (ascOrder) ? +1 : -1;
                        else if (t1.getPopularity() == t2.getPopularity()) return 0;
                        else return (ascOrder) ? -1 : +1;
                    }
                });
                Collections.reverse(mItems);
                break;
            // The title sort uses String.compareTo, which orders by character code, so uppercase
            // letters come before lowercase; ascOrder true gives A to Z, with no reverse step.
            case 1:
                Collections.sort(mItems, new Comparator<DisplayableOnList>() {
                    @Override
                    public int compare(DisplayableOnList t1, DisplayableOnList t2) {
                        if (t1.getLabelTitle().compareTo(t2.getLabelTitle()) > 0)
                            return (ascOrder) ? +1 : -1;
                        else if (t1.getLabelTitle().compareTo(t2.getLabelTitle()) < 0)
                            return (ascOrder) ? -1 : +1;
                        else return 0;
                    }
                });
                break;
        }

        // ArrayAdapter's own clear and addAll replace what the list shows, and by default each
        // notifies the view of the change.
        super.clear();
        super.addAll(mItems);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DisplayableOnList item = getItem(position);

        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = layoutInflater.inflate(R.layout.list_item_search, parent, false);

        ImageView imageView = convertView.findViewById(R.id.list_item_imageview);
        TextView titleTextView = convertView.findViewById(R.id.list_item_textview_title);
        TextView descriptionTextView = convertView.findViewById(R.id.list_item_textview_description);
        ImageView iconImageView = convertView.findViewById(R.id.list_item_imageview_icon);
        TextView descriptionLabelTextView = convertView.findViewById(R.id.list_item_textview_label);

        titleTextView.setText(item.getLabelTitle());
        descriptionTextView.setText(item.getLabelDescription());
        iconImageView.setImageDrawable(item.getTypeIcon());
        descriptionLabelTextView.setText(item.getObjectType());

        // The type is matched by display string, so the movie, person and tv resource strings must
        // equal what getObjectType returns for each model; the match also decides which cast is
        // made.
        if (item.getObjectType().equals(Config.getAppResources().getString(R.string.movie_movie))) {
            Movie movie = (Movie) item;
            // Movies and TV shows use a poster, while people use a profile picture.
            Picasso.get().load(ImagesUtils.getPoster(movie))
                    .placeholder(R.drawable.image_poster_placeholder).into(imageView);
            // MULTIPLY tints the type icon with the type colour, and the label text uses the same
            // colour.
            iconImageView.setColorFilter(
                    ContextCompat.getColor(getContext(),R.color.colorPrimaryMagenta),
                    PorterDuff.Mode.MULTIPLY);
            descriptionLabelTextView.setTextColor(Config.getAppResources().getColor(R.color.colorPrimaryMagenta));

        } else if (item.getObjectType().equals(Config.getAppResources().getString(R.string.person_person))) {
            Person person = (Person) item;
            Picasso.get().load(ImagesUtils.getProfile(person))
                    .placeholder(R.drawable.image_poster_placeholder).into(imageView);
            iconImageView.setColorFilter(
                    ContextCompat.getColor(getContext(),R.color.colorPrimaryPurple),
                    PorterDuff.Mode.MULTIPLY);
            descriptionLabelTextView.setTextColor(Config.getAppResources().getColor(R.color.colorPrimaryPurple));

        } else if (item.getObjectType().equals(Config.getAppResources().getString(R.string.tv_tv))) {
            TV tv = (TV) item;
            Picasso.get().load(ImagesUtils.getPoster(tv))
                    .placeholder(R.drawable.image_poster_placeholder).into(imageView);
            iconImageView.setColorFilter(
                    ContextCompat.getColor(getContext(),R.color.colorPrimaryBlue),
                    PorterDuff.Mode.MULTIPLY);
            descriptionLabelTextView.setTextColor(Config.getAppResources().getColor(R.color.colorPrimaryBlue));
        }
        convertView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));

        return convertView;
    }
}
