/*
 * Lists the current Multikino cinema's repertoire under a toolbar titled with the cinema name. The
 * list is filled with the unique shows held by MultikinoConfig. Tapping a row opens
 * DialogMultikinoShowings for that show's movie id, and the toolbar's up arrow acts as back.
 */
package com.selmeza.themoviedatabase.multikino.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.adapters.AdapterMultikinoRepertoire;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.multikino.model.Show;

/**
 * Provides Multikino current movie repertoire.
 *
 *  Pressing on the item will present available schedules in the
 *  {@link DialogMultikinoShowings}.
 */
public class ViewMultikinoRepertoire extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private TextView mTitleTextView;
    private AdapterMultikinoRepertoire mArrayAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set desired theme, then create activity
        setTheme(R.style.MultikinoTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multikino_repertoire);

        this.setSupportActionBar(this.findViewById(R.id.multikino_repertoire_toolbar));
        // Turns on the up arrow, which onOptionsItemSelected receives as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = findViewById(R.id.multikino_repertoire_listview);
        mTitleTextView = findViewById(R.id.multikino_repertoire_toolbar_title);
        // The string resource is followed directly by the cinema name, with no separator added in
        // between.
        mTitleTextView.setText(
                String.format("%s%s",
                getResources().getString(R.string.view_multikino_repertoire_title),
                MultikinoConfig.getInstance().getCurrentCinema().getmName()));

        mArrayAdapter = new AdapterMultikinoRepertoire(this, R.layout.list_item_multikino_repertoire);
        mListView.setAdapter(mArrayAdapter);
        // Rows are Show objects, which onItemClick casts back.
        mArrayAdapter.addAll(MultikinoConfig.getInstance().getUniqueShows());
        mArrayAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is read back as a Show.
        Show show = (Show) parent.getItemAtPosition(position);

        DialogMultikinoShowings multikinoShowings = new DialogMultikinoShowings();

        // Only the movie id is passed. No Movie is set, so the dialog works from its default Movie
        // together with this id.
        multikinoShowings.setMultikinoMovieId(show.getmMovieId());
        // The fragment is tagged with the dialog's simple class name.
        multikinoShowings.show(getSupportFragmentManager(), DialogMultikinoShowings.class.getSimpleName());
    }
}
