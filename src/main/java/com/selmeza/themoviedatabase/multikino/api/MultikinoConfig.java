/*
 * Holds the app-wide cinema state: the cinema list read from a bundled JSON resource, the selected
 * cinema, and the upcoming shows and film media fetched over HTTP. getInstance creates the single
 * instance on first use. Selecting a cinema or calling updateMultikinoSettings triggers reload,
 * which clears the shows and starts a repertoire request and then a media request; their results
 * come back through notifyDataLoadingComplete. Lookups by title or id search the loaded lists, so
 * they return empty results, -1 or null until loading has finished.
 */
package com.selmeza.themoviedatabase.multikino.api;

import android.os.AsyncTask;
import android.util.Log;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.model.Cinema;
import com.selmeza.themoviedatabase.multikino.model.Show;
import com.selmeza.themoviedatabase.multikino.model.media.Media;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultikinoConfig implements DataLoaderListener {

    /**
     * Created lazily by getInstance; other code reaches the state through it.
     */
    private static MultikinoConfig INSTANCE;

    private static final String LOG_TAG = "MultikinoConfig";
    private static final String LABEL_CINEMAS = "cinemas";
    /**
     * -1 means no cinema is selected; reload fetches nothing while it holds.
     */
    private int mSelectedCinema = -1;
    private List<Cinema> mCinemaList = new ArrayList<>();
    private List<Show> mShowList = new ArrayList<>();
    /**
     * Distinct film titles of the loaded shows, sorted, used for title matching by hasSeansesFor.
     */
    private List<String> mUniqueShows = new ArrayList<>();
    private List<Media> mMovieMedia = new ArrayList<>();

    /**
     * Reads the whole resource into one string and builds a Cinema from each element of its
     * cinemas array. On a read or parse error the failure is logged, and the list keeps whatever
     * was added before the error.
     */
    private MultikinoConfig() {
        // The resource stream is closed on every path.
        try (InputStream cinemaList = Config.getAppResources().openRawResource(R.raw.multikino_cinema_list)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(cinemaList));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            JSONObject serialized = new JSONObject(builder.toString());
            JSONArray cinemasArray = serialized.getJSONArray(LABEL_CINEMAS);
            for(int i =0; i < cinemasArray.length(); i++) {
                JSONObject cinema = cinemasArray.getJSONObject(i);
                mCinemaList.add(new Cinema(cinema.toString()));
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "I/O error occured while trying to read JSON input!");
        } catch (JSONException e) {
            Log.e(LOG_TAG, "I/O error occured while trying to parse JSON input!");
        }
    }

    public static void updateMultikinoSettings() {
        MultikinoConfig.getInstance().reload();
    }

    public void reload() {
        mShowList.clear();
        mUniqueShows.clear();
        // Nothing is fetched when the integration flag is off or no cinema is chosen, which leaves
        // the show lists empty.
        if(Config.MULTIKINO_INTEGRATION_ENABLED && mSelectedCinema != -1) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    System.gc();
                    // Both loaders report to this same instance, which tells their results apart
                    // in notifyDataLoadingComplete.
                    DataLoader repertoireLoader = new DataLoader(MultikinoConfig.getInstance());
                    repertoireLoader.execute(MultikinoAPI.getRepertoire());
                    DataLoader mediaLoader = new DataLoader(MultikinoConfig.getInstance());
                    mediaLoader.execute(MultikinoAPI.getMedia());
                }
            });
        }
    }

    public Media getMediaForId(long id) {
        // Returns the first media whose id equals the given one, or null when none matches.
        for(int i = 0; i < mMovieMedia.size(); i++) {
            if(mMovieMedia.get(i).getmId().equals(id)) {
                return mMovieMedia.get(i);
            }
        }
        return null;
    }

    public List<Show> getUniqueShows() {
        // Duplicates are dropped using Show equality, and the result is sorted by Show's natural
        // order; a new list is built on each call.
        List<Show> uniqueShowsFiltered = new ArrayList<>();
        for(Show show: mShowList) {
            if(!uniqueShowsFiltered.contains(show)) {
                uniqueShowsFiltered.add(show);
            }
        }
        Collections.sort(uniqueShowsFiltered);
        return uniqueShowsFiltered;
    }

    public void setmSelectedCinema(int selectedCinema) {
        this.mSelectedCinema = selectedCinema;
        // Setting the cinema refetches at once, so callers need not call reload themselves.
        MultikinoConfig.getInstance().reload();

    }

    public static MultikinoConfig getInstance() {
        if(INSTANCE == null)
            INSTANCE = new MultikinoConfig();

        return INSTANCE;
    }

    public List<Cinema> getmCinemaList() {
        return mCinemaList;
    }

    public int getSelectedCinema() {
        return mSelectedCinema;
    }

    public Cinema getCurrentCinema() {
        // Returns null when nothing is selected or the selected id is not in the bundled list.
        for(Cinema item: mCinemaList) {
            if (item.getmId() == mSelectedCinema)
                return item;
        }
        return null;
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {
        // While no shows are loaded, any result is handled as the repertoire. Once shows exist,
        // only a result whose request equals the media URL is parsed as media, and any other
        // result is only logged.
        if(mShowList.size() == 0) { // Trying to load show list
            if (result.getmStatusCode() == HttpResult.HTTP_OK) {
                JSONObject xmlToJson = new XmlToJson.Builder(result.getmResult()).build().toJson();
                try {
                    // The XML response is converted to JSON, and the shows sit under three nested
                    // showing keys.
                    JSONArray repertoire = xmlToJson.getJSONObject("showing").getJSONObject("showing").getJSONArray("showing");
                    for(int i = 0; i < repertoire.length(); i ++) {
                        Show show = new Show(repertoire.getJSONObject(i).toString());
                        // Only shows whose original date is after the current moment are kept, so
                        // past showings never enter the list.
                        if (show.getmOriginalDate().after(Calendar.getInstance().getTime())) {
                            mShowList.add(show);
                            Log.d(LOG_TAG, "Showing: " + show.getmFilmTitle() + " at " + show.getmCinemaName() + " datetime: " + show.getEventDateAndTime());
                            Log.d(LOG_TAG, show.getmFilmTitle() + "after");
                        }
                        else
                            Log.d(LOG_TAG, show.getmFilmTitle() + "before");

                    }
                    // Shows are ordered by ascending date before titles are collected, so
                    // getMovieIdFor returns the earliest matching show.
                    Collections.sort(mShowList, new Comparator<Show>() {
                        @Override
                        public int compare(Show show, Show t1) {
                            return show.getmOriginalDate().compareTo(t1.getmOriginalDate());
                        }
                    });
                    loadUniqueShows();

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error parsing JSON input");
                }
            } else {
                Log.e(LOG_TAG, "Encountered HTTP error while trying to load repertoire. Status code: " + result.getmStatusCode());
            }
        } else if(result.getmRequest().equals(MultikinoAPI.getMedia())) {
            if (result.getmStatusCode() == HttpResult.HTTP_OK) {
                JSONObject xmlToJson = new XmlToJson.Builder(result.getmResult()).build().toJson();
                try {
                    // Parsed media is appended to the existing list, which reload does not clear.
                    JSONArray movies = xmlToJson.getJSONObject("movies").getJSONArray("movie");
                    for(int i = 0; i < movies.length(); i ++) {
                        Media media = new Media(movies.getJSONObject(i).toString());
                        Log.d(LOG_TAG, "Adding title: " + media.getmTitle() + ", " + media.getmPosterUrl() + "\n" + media.getmAbstract());
                        mMovieMedia.add(media);
                    }
                    Log.d(LOG_TAG, "Loaded media!");

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Error parsing JSON input for media!");
                }
            }
        } else {
            Log.d(LOG_TAG, "Shows are already loaded!");
        }
    }

    /**
     * Collects each film title once, in order of first appearance by date, then sorts the titles
     * alphabetically.
     */
    private void loadUniqueShows() {
        Log.d(LOG_TAG, "Unique shows: ");
        for(Show show: mShowList) {
            if(!mUniqueShows.contains(show.getmFilmTitle())) {
                mUniqueShows.add(show.getmFilmTitle());
                Log.d(LOG_TAG, show.getmFilmTitle());
            }
        }
        Collections.sort(mUniqueShows);
    }

    public boolean hasSeansesFor(String movieTitle) {
        for(String seansTitle : mUniqueShows) {
            // Matching is case-insensitive containment in either direction, so a query "abc"
            // matches a show titled "ABC 3D", and the query "abc 3d" also matches a show titled
            // "abc".
            if (seansTitle.toLowerCase().contains(movieTitle.toLowerCase()) || movieTitle.toLowerCase().contains(seansTitle.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same two-way title match but scans shows in date order, returning the movie id of
     * the first hit or -1 when none matches.
     */
    public long getMovieIdFor(String movieTitle) {
        for(Show show: mShowList) {
            if (show.getmFilmTitle().toLowerCase().contains(movieTitle.toLowerCase()) ||
                    movieTitle.toLowerCase().contains(show.getmFilmTitle().toLowerCase())) {
                return show.getmMovieId();
            }
        }
        return -1;
    }

    /**
     * Collects every loaded show with the given movie id in date order, and returns an empty list
     * if none match.
     */
    public List<Show> getShowsForId(long id){
        List<Show> selectedShows = new ArrayList<>();
        for(Show show: mShowList) {
            if (show.getmMovieId() == id) {
                selectedShows.add(show);
            }
        }
        return selectedShows;
    }
}
