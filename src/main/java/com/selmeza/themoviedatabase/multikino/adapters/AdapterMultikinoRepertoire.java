/*
 * Fills list rows for cinema shows. Each row gets the show's film title, plus an abstract and a
 * poster taken from the media data that the shared cinema configuration has loaded for that film's
 * id. Rows are reused when the list offers one, so every field is either set or cleared on each
 * bind.
 */
package com.selmeza.themoviedatabase.multikino.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.model.Show;
import com.selmeza.themoviedatabase.multikino.model.media.Media;

public class AdapterMultikinoRepertoire extends ArrayAdapter<Show>{

    public AdapterMultikinoRepertoire(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An existing row offered by the list is rebound rather than inflated again, which is why
        // each view below is set on both branches.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_multikino_repertoire, parent, false);
        }

        Show rep = getItem(position);

        TextView title = convertView.findViewById(R.id.multikino_repertoire_list_item_title);
        TextView description = convertView.findViewById(R.id.multikino_repertoire_list_item_description);
        ImageView poster = convertView.findViewById(R.id.multikino_repertoire_list_item_poster);
        // The media lookup is a linear search over loaded media, and it yields null when media has
        // not loaded yet or the id has no entry.
        Media media = MultikinoConfig.getInstance().getMediaForId(rep.getmMovieId());
        if(media != null && media.getmAbstract() != null) {
            description.setText(media.getmAbstract());
            // A recycled row may have had its description hidden
            description.setVisibility(View.VISIBLE);
        }
        else {
            description.setVisibility(View.GONE);
        }

        if(media != null)
            Picasso.get().load(media.getmPosterUrl()).into(poster);
        else {
            // A recycled row drops the poster of the film it showed before
            Picasso.get().cancelRequest(poster);
            poster.setImageDrawable(null);
        }

        // The title comes straight from the show, so it appears even when no media matched.
        title.setText(getItem(position).getmFilmTitle());

        return convertView;
    }

}
