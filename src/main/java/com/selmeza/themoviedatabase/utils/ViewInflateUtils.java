/*
 * Static helpers that build rows for cast and crew lists, plus labels and a custom toast. Each row
 * method inflates a layout without a parent and starts an asynchronous Picasso image load into its
 * picture view, with a placeholder shown until the load finishes. It then fills the name and role
 * text views from a PersonCast or PersonCrew. The label methods fill a shared label layout, and
 * the toast pair builds a long-duration toast around a custom view.
 */
package com.selmeza.themoviedatabase.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.views.config.Config;

public class ViewInflateUtils {

    //Inflates main cast list member item
    public static View inflateViewWith(LayoutInflater inflater, PersonCast person) {
        // Inflating with a null root returns the row unattached, and the layout parameters of its
        // root element are not applied.
        View personView = inflater.inflate(R.layout.list_item_person, null);
        ImageView viewMovie = personView.findViewById(R.id.item_person_listview_picture);
        // Picasso loads the profile image off the main thread and sets it into the view later, so
        // the row is returned before the picture arrives.
        Picasso.get().load(ImagesUtils.getProfile(person)).placeholder(R.drawable.image_poster_placeholder).into(viewMovie);
        TextView viewName = personView.findViewById(R.id.item_person_listview_name);
        viewName.setText(person.getmName());
        TextView viewRole = personView.findViewById(R.id.item_person_listview_role);
        // The role line is the string resource followed directly by the character name, with no
        // separator added here, so any spacing has to come from the resource.
        viewRole.setText(Config.getAppResources().getString(R.string.person_starred_as) + person.getmCharacter());

        return personView;
    }

    //Inflates main crew list member item
    public static View inflateViewWith(LayoutInflater inflater, PersonCrew person) {
        View personView = inflater.inflate(R.layout.list_item_person, null);
        ImageView viewMovie = personView.findViewById(R.id.item_person_listview_picture);
        Picasso.get().load(ImagesUtils.getProfile(person)).placeholder(R.drawable.image_poster_placeholder).into(viewMovie);

        TextView viewName = personView.findViewById(R.id.item_person_listview_name);
        viewName.setText(person.getmName());
        TextView viewRole = personView.findViewById(R.id.item_person_listview_role);
        viewRole.setText(person.getmJob());

        return personView;
    }

    //Inflates person's cast list member item
    public static View inflateCastInViewWith(LayoutInflater inflater, PersonCast movie) {
        View movieView = inflater.inflate(R.layout.list_item_person, null);
        ImageView viewMovie = movieView.findViewById(R.id.item_person_listview_picture);
        Picasso.get().load(ImagesUtils.getProfile(movie)).placeholder(R.drawable.image_poster_placeholder).into(viewMovie);

        TextView viewName = movieView.findViewById(R.id.item_person_listview_name);
        // Same layout as the main cast row, but the name slot shows the title rather than the
        // person's name.
        viewName.setText(movie.getmTitle());
        TextView viewRole = movieView.findViewById(R.id.item_person_listview_role);
        viewRole.setText(Config.getAppResources().getString(R.string.person_starred_as) + movie.getmCharacter());

        return movieView;
    }

    //Inflates person's role member item
    public static View inflatePersonRoleWith(LayoutInflater inflater, PersonCast person) {
        // Uses the cast-and-crew layout, whose views are looked up with the same
        // item_person_listview ids as the person row.
        View inflatePerson = inflater.inflate(R.layout.list_item_cast_crew, null);
        ImageView viewPerson = inflatePerson.findViewById(R.id.item_person_listview_picture);
        // Loads the poster rather than the profile image for this credit.
        Picasso.get().load(ImagesUtils.getPoster(person)).placeholder(R.drawable.image_poster_placeholder).into(viewPerson);
        TextView viewName = inflatePerson.findViewById(R.id.item_person_listview_name);
        // Writing "movie".equals keeps a null media type from throwing; any value other than
        // "movie", null included, shows getName().
        viewName.setText("movie".equals(person.getMediaType()) ? person.getMediaTitle() : person.getName());
        TextView viewRole = inflatePerson.findViewById(R.id.item_person_listview_role);
        viewRole.setText(Config.getAppResources().getString(R.string.person_starred_as) + person.getmCharacter());

        return inflatePerson;
    }

    //Inflates person's crew list member item
    public static View inflateCrewInViewWith(LayoutInflater inflater, PersonCrew movie) {
        // Unlike inflatePersonJobWith, this crew row keeps the person layout and the profile
        // image, with the title as name and the job as role.
        View movieView = inflater.inflate(R.layout.list_item_person, null);
        ImageView viewMovie = movieView.findViewById(R.id.item_person_listview_picture);
        Picasso.get().load(ImagesUtils.getProfile(movie)).placeholder(R.drawable.image_poster_placeholder).into(viewMovie);
        TextView viewName = movieView.findViewById(R.id.item_person_listview_name);
        viewName.setText(movie.getmTitle());
        TextView viewRole = movieView.findViewById(R.id.item_person_listview_role);
        viewRole.setText(movie.getmJob());

        return movieView;
    }

    //Inflates person's job member item
    public static View inflatePersonJobWith(LayoutInflater inflater, PersonCrew person) {
        View inflatePerson = inflater.inflate(R.layout.list_item_cast_crew, null);
        ImageView viewPerson = inflatePerson.findViewById(R.id.item_person_listview_picture);
        Picasso.get().load(ImagesUtils.getPoster(person)).placeholder(R.drawable.image_poster_placeholder).into(viewPerson);
        TextView viewName = inflatePerson.findViewById(R.id.item_person_listview_name);
        // Same media-type choice as inflatePersonRoleWith: the media title for "movie", getName()
        // for every other value.
        viewName.setText("movie".equals(person.getMediaType()) ? person.getMediaTitle() : person.getName());
        TextView viewRole = inflatePerson.findViewById(R.id.item_person_listview_role);
        viewRole.setText(person.getmJob());

        return inflatePerson;
    }

    //LabelView
    public static View inflateLabelWith(LayoutInflater inflater, String labelTitle) {
        View view = inflater.inflate(R.layout.label_universal, null);
        TextView labelTextView = view.findViewById(R.id.item_label_universal_textview);
        labelTextView.setText(labelTitle);
        return view;
    }

    /**
     * Same as the one-argument label, plus an image; a null drawable clears the image view.
     */
    public static View inflateLabelWith(LayoutInflater inflater, String labelTitle, Drawable imageDrawable) {
        View view = inflater.inflate(R.layout.label_universal, null);
        TextView labelTextView = view.findViewById(R.id.item_label_universal_textview);
        labelTextView.setText(labelTitle);
        ImageView labelImageView = view.findViewById(R.id.item_label_universal_imageview);
        labelImageView.setImageDrawable(imageDrawable);
        return view;
    }

    /**
     * @param toastText is a text to display in custom toast
     * @return Inflated toast view
     */
    public static View inflateCustomToastWith(LayoutInflater layoutInflater, Activity activity, String toastText) {
        // When the activity shows a view with this id, inflate attaches the toast layout to it and
        // returns that parent; otherwise it returns the new layout. The text view is then searched
        // for under whichever view comes back.
        View layout = layoutInflater.inflate(R.layout.toast_custom, activity.findViewById(R.id.custom_toast_container));

        TextView toastTextView = layout.findViewById(R.id.custom_toast_text);
        toastTextView.setText(toastText);

        return layout;
    }

    /**
     * @return already completed toast which can be only launched
     */
    public static Toast getCustomToast(LayoutInflater layoutInflater, Activity activity, String toastText) {
        // Built on the application context with LENGTH_LONG; the caller still has to call show().
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(inflateCustomToastWith(layoutInflater, activity, toastText));
        return toast;
    }

}
