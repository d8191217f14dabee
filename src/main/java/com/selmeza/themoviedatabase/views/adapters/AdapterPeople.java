/*
 * Shows a person's credits as rows of picture, name and role, either as cast or as crew depending
 * on the category string given at construction. getView reuses or inflates the row and hands it to
 * one of two fillers. Both fillers look up the same three views and differ only in the model type
 * and the role text.
 */
package com.selmeza.themoviedatabase.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;

import java.util.List;

public class AdapterPeople extends BaseAdapter {

    /**
     * Raw list: its elements must be PersonCast when the category is person.cast and PersonCrew
     * otherwise, or the casts in the fillers fail.
     */
    private List mPeopleList;
    private String mPersonCategory;
    private Activity mActivity;

    public AdapterPeople(Activity context, String personCategory, @Nullable List peopleList) {
        this.mPersonCategory = personCategory;
        this.mPeopleList = peopleList;
        this.mActivity = context;
    }

    @Override
    public int getCount() {
        // A null list, which the constructor allows, shows no rows.
        return mPeopleList == null ? 0 : mPeopleList.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, without the null check used in getCount.
        return mPeopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if(v == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root parameters are not applied.
            v = inflater.inflate(R.layout.list_item_person_nofocus, null);
        }

        // Only the exact string person.cast selects cast rows; any other category, including an
        // empty one, is treated as crew.
        if(mPersonCategory.equals("person.cast"))   return inflateCast(v, position);
        else return inflateCrew(v, position);
    }

    /**
     * Inflates personCast information in a single layout from the Person's detail view
     *
     * @param convertView Passed from getView;
     * @param position Passed from getView;
     * @return View The convertView with filled inflated information in the layout.
     */
    private View inflateCast(View convertView, int position) {

        PersonCast personCast = (PersonCast) mPeopleList.get(position);

        ImageView picture = convertView.findViewById(R.id.item_person_listview_picture);
        TextView name = convertView.findViewById(R.id.item_person_listview_name);
        TextView role = convertView.findViewById(R.id.item_person_listview_role);

        Picasso.get().load(ImagesUtils.getProfile(personCast)).
                placeholder(R.drawable.image_poster_placeholder).into(picture);
        name.setText(personCast.getmName());
        // The starred-as text and the character are joined with no separator added here, so any
        // spacing must come from the string resource.
        role.setText(String.format("%s%s", mActivity.getString(R.string.person_starred_as),
                personCast.getmCharacter()));

        return convertView;
    }

    /**
     * Fills a row for a crew member, where the job takes the place of the character line.
     */
    private View inflateCrew(View convertView, int position) {

        PersonCrew personCrew = (PersonCrew) mPeopleList.get(position);

        ImageView picture = convertView.findViewById(R.id.item_person_listview_picture);
        TextView name = convertView.findViewById(R.id.item_person_listview_name);
        TextView role = convertView.findViewById(R.id.item_person_listview_role);

        Picasso.get().load(ImagesUtils.getProfile(personCrew))
                .placeholder(R.drawable.image_poster_placeholder).into(picture);
        name.setText(personCrew.getmName());
        role.setText(personCrew.getmJob());

        return convertView;
    }
}
