/*
 * Turns one showing's JSON object into typed fields. The event time is parsed once into a Date and
 * kept as a "yyyy-MM-dd HH:mm" string, which the date and time getters split again on request.
 * Equality, hashing and ordering all use only the film title. Many showings of one film therefore
 * count as equal and sort next to each other, while date, time and link still tell them apart.
 */
package com.selmeza.themoviedatabase.multikino.model;

import android.support.annotation.NonNull;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Multikino show information.
 *
 */
public class Show implements Comparable<Show> {

    // Labels used to determine response from Multikino API
    public static final String LABEL_CINEMA_NAME = "cinema_name";
    public static final String LABEL_LOCATION_NAME = "location_name";
    public static final String LABEL_FILM_TITLE = "film_title";
    public static final String LABEL_MOVIE_ID = "movie_id";
    public static final String LABEL_EVENT_TIME = "event_time";
    public static final String LABEL_VERSION_NAME = "version_name";
    public static final String LABEL_DIRECT_LINK = "direct_link";
    public static final String LABEL_IG_CINEMA_ID = "ig_cinema_id";

    private String mCinemaName;
    private String mLocationName;
    private String mFilmTitle;
    private long mMovieId;
    private Date mOriginalDate;
    private String mEventTime;
    private String mVersionName;
    private String mDirectLink;
    private int mIgCinemaId;

    private final String LOG_TAG = "MultikinoShow";

    public Show(String showRaw) {
        try {
            JSONObject jsonObject = new JSONObject(showRaw);
            mCinemaName = jsonObject.getString(LABEL_CINEMA_NAME);
            mLocationName = jsonObject.getString(LABEL_LOCATION_NAME);
            mFilmTitle = jsonObject.getString(LABEL_FILM_TITLE);
            // Both ids arrive as JSON strings and are parsed here. A non-numeric value throws
            // NumberFormatException, which neither catch clause handles.
            mMovieId = Long.parseLong(jsonObject.getString(LABEL_MOVIE_ID));
            // ZZZZZ reads an offset written as "+01:00", so the input looks like
            // "yyyy-MM-ddTHH:mm:ss+01:00".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.forLanguageTag("pl"));
            mOriginalDate = df.parse(jsonObject.getString(LABEL_EVENT_TIME));
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.forLanguageTag("pl"));
            // The output is formatted in the device's default time zone, so the source offset is
            // converted away. Seconds are also dropped: a 18:30:00 event at the same offset
            // becomes "... 18:30".
            mEventTime = df.format(mOriginalDate);
            mVersionName = jsonObject.getString(LABEL_VERSION_NAME);
            mDirectLink = jsonObject.getString(LABEL_DIRECT_LINK);
            mIgCinemaId = Integer.parseInt(jsonObject.getString(LABEL_IG_CINEMA_ID));
        } catch (JSONException e) {
            // A JSON error is only logged. Fields after the failing key keep their defaults (null
            // or 0).
            Log.e(LOG_TAG, "Error parsing input: " + showRaw);
        } catch (ParseException e) {
            // Unlike JSON errors, an unreadable event_time aborts construction altogether.
            throw new IllegalArgumentException("Error while trying to parse date");
        }
    }

    public Date getmOriginalDate() {
        return mOriginalDate;
    }

    /**
     * Re-parses mEventTime and keeps only its "yyyy-MM-dd" part. If parsing fails, the whole
     * stored string is returned instead.
     */
    public String getEventDate() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.forLanguageTag("pl"));
            Date formattedDate = df.parse(mEventTime);
            df = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("pl"));
            return df.format(formattedDate);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error transforming datetime to date.");
            return getEventDateAndTime();
        }
    }

    /**
     * The same round trip, keeping only "HH:mm". For example, "... 18:30" yields "18:30".
     */
    public String getEventTime() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.forLanguageTag("pl"));
            Date formattedDate = df.parse(mEventTime);
            df = new SimpleDateFormat("HH:mm", Locale.forLanguageTag("pl"));
            return df.format(formattedDate);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error transforming datetime to time.");
            return getEventDateAndTime();
        }
    }

    public String getmCinemaName() {
        return mCinemaName;
    }

    public String getmLocationName() {
        return mLocationName;
    }

    public String getmFilmTitle() {
        return mFilmTitle;
    }

    public long getmMovieId() {
        return mMovieId;
    }

    public String getEventDateAndTime() {
        return mEventTime;
    }

    public String getmVersionName() {
        return mVersionName;
    }

    public String getmDirectLink() {
        return mDirectLink;
    }

    public int getmIgCinemaId() {
        return mIgCinemaId;
    }

    /**
     * Two showings of the same title at different times or cinemas are equal here.
     */
    @Override
    public boolean equals(Object show2) {
        if (show2 instanceof Show) {
            return ((Show) show2).getmFilmTitle().equals(mFilmTitle);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the title alone to stay consistent with equals.
        return Objects.hashCode(mFilmTitle);
    }

    @Override
    public int compareTo(@NonNull Show show) {
        // Orders by title using String.compareTo (UTF-16 code units, case-sensitive), which agrees
        // with equals.
        return mFilmTitle.compareTo(show.mFilmTitle);
    }
}
