/*
 * Shows the episodes of one TV series, season by season. onCreate requests the series details for
 * the id passed in the intent; when they arrive, the title is prefixed with the series name and
 * the spinner gets one label per season. Choosing a label turns it back into a season number and
 * requests that season's episodes, which replace the list contents. Responses are told apart by
 * comparing their request URL with the two stored ones. Tapping an episode opens its detail screen
 * with the series id, season and episode number.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.TVApi;
import com.selmeza.themoviedatabase.model.Season;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.adapters.AdapterTVEpisodes;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.util.ArrayList;

public class ViewSeries extends AppCompatActivity implements DataLoaderListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    private final String LOG_TAG = getClass().getName();

    // Session variables
    private TV mTV;
    /**
     * Season number parsed from the chosen spinner label, 0 for specials; it is passed on when an
     * episode is opened.
     */
    private int mSeasonSelected;
    // Season drop down list
    private Spinner mSeriesSpinner;

    private ListView mSeriesListView;
    private AdapterTVEpisodes mEpisodesAdapter;
    // Tv series name textview
    private TextView mTitleTextView;
    // Series spinner data adapter
    private ArrayAdapter<String> mSeriesSpinnerAdapter;

    // Strings for API requests
    private String mTVRequest;
    private String mEpisodesRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.loadTheme(this,getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_view);
        setSupportActionBar(findViewById(R.id.series_view_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Finding fields in view
        mTitleTextView=findViewById(R.id.series_view_toolbar_textview);
        mSeriesSpinner=findViewById(R.id.series_view_spinner);
        // Initialising data ArrayAdapter
        mSeriesSpinnerAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,new ArrayList<String>());
        mSeriesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting Adapter to spinner
        mSeriesSpinner.setAdapter(mSeriesSpinnerAdapter);
        mSeriesSpinner.setOnItemSelectedListener(this);

        mSeriesListView=findViewById(R.id.series_listview);
        mEpisodesAdapter=new AdapterTVEpisodes(this,R.layout.list_item_episode,new ArrayList<TVEpisode>());
        mSeriesListView.setAdapter(mEpisodesAdapter);
        mSeriesListView.setOnItemClickListener(this);

        // Formatting request
        mTVRequest = TVApi.getTVDetailsURL(getIntent().getIntExtra(FragmentTV.LABEL_TV_ID,-1),
                Config.loadLocale(getApplicationContext(),getResources()));
        // Loading data
        DataLoader loadingTV=new DataLoader(this);
        loadingTV.execute(mTVRequest);
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        if (result.getmStatusCode()==HttpResult.HTTP_OK){
            if (result.getmRequest().equals(mTVRequest)){
                // Got response for request: TV details
                mTV=new TV(result.getmResult());
                // The series name is put in front of the title text already in the layout.
                mTitleTextView.setText(mTV.getmName()+": "+mTitleTextView.getText());
                for (Season s: mTV.getmSeasons()){
                    // Season 0 gets the special label, and other seasons get the series label
                    // followed by the number, e.g. season 3 becomes that label plus "3".
                    // onItemSelected reverses exactly this format.
                    if (s.getSeasonNumber()==0)
                        mSeriesSpinnerAdapter.add(getResources().getString(R.string.series_special));
                    else
                        mSeriesSpinnerAdapter.add(getResources().getString(R.string.series_series)+s.getSeasonNumber());
                }
                Log.d(LOG_TAG,"Items count "+mSeriesSpinnerAdapter.getCount());
                mSeriesSpinnerAdapter.notifyDataSetChanged();
            }else if (result.getmRequest().equals(mEpisodesRequest)){
                // Got response for request: Season details
                Season current = new Season(result.getmResult());
                // A later season response replaces the rows of the previous season.
                mEpisodesAdapter.clear();
                mEpisodesAdapter.addAll(current.getmEpisodes());
                mEpisodesAdapter.notifyDataSetChanged();
            }
        }else {
            // Failures are only logged, and the spinner and list stay as they were.
            Log.e(LOG_TAG,"Error with request "+result.getmRequest()+", status code: "+result.getmStatusCode());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        /**
         * Listener for actions performed by spinner
         */
        if (parent.getCount()>0){
            mEpisodesAdapter.clear();
            String s = (String)parent.getItemAtPosition(position);
            // The label is parsed back to a number: removing the series label from that label plus
            // "3" leaves "3", which gives 3, and the special label is replaced by "0". parseInt
            // needs the remainder to hold digits only.
            mSeasonSelected=Integer.parseInt(
                    (s.startsWith(getString(R.string.series_series))) ?
                            s.replace(getResources().getString(R.string.series_series),"") :
                            s.replace(getString(R.string.series_special),"0"));

            // Stored before the request runs so the response is recognised as episodes rather than
            // details.
            mEpisodesRequest=TVApi.getTVSeasonEpisodesURL(mTV.getmId(),mSeasonSelected,
                    Config.loadLocale(getApplicationContext(),getResources()));
            DataLoader seasonEpisodes = new DataLoader(this);
            seasonEpisodes.execute(mEpisodesRequest);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        // Home is consumed here; other items go to the superclass.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /**
         * Listener for ListView rows tap
         */
        Intent tv2episode = new Intent(this,ViewEpisode.class);
        tv2episode.putExtra(FragmentTV.LABEL_TV_ID,mTV.getmId());
        // The season comes from the spinner selection rather than from the episode, and it is the
        // season whose episodes are listed.
        tv2episode.putExtra(FragmentTV.LABEL_TV_SEASON_NR,mSeasonSelected);
        TVEpisode episode = (TVEpisode)parent.getItemAtPosition(position);
        tv2episode.putExtra(FragmentTV.LABEL_TV_EPISODE_NR,episode.getmEpisodeNumber());
        tv2episode.putExtra(FragmentTV.LABEL_TV_SERIES_NAME,mTV.getmName());
        String pref = mTV.getmName() + ": ";
        // Fall back to the episode number when the episode has no name
        boolean noEpisodeName = episode.getmName()==null || episode.getmName().length()==0;
        tv2episode.putExtra("com.selmeza.themoviedatabase.loading.label",noEpisodeName?pref+"odcinek "+episode.getmEpisodeNumber():pref+episode.getmName());
        startActivity(tv2episode);
    }
}
