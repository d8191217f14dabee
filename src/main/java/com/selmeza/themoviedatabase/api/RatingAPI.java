/*
 * Builds the TMDB rating URLs for a movie, a TV series or a single episode, and the body map that
 * carries the rating value. Each URL ends in "/rating" and has its key added by
 * GeneralUtils.appendApiKey, with no locale step.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;

import java.util.HashMap;
import java.util.Map;

/**
 * A common API for obtaining POST rating requests
 */
public class RatingAPI {

    public static String getRateURL(Movie movie) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.themoviedb.org/3/")
                .append("movie")
                .append("/")
                .append(movie.getId())
                .append("/rating");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    public static String getRateURL(TV tv) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.themoviedb.org/3/")
                .append("tv")
                .append("/")
                .append(tv.getId())
                .append("/rating");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    /**
     * The series id is passed in separately because only the season and episode numbers are read
     * from the episode; tvId 1399, season 1, episode 2 gives
     * ".../3/tv/1399/season/1/episode/2/rating".
     */
    public static String getRateURL(TVEpisode episode, int tvId) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.themoviedb.org/3/")
                .append("tv")
                .append("/")
                .append(tvId)
                .append("/season/")
                .append(episode.getmSeasonNumber())
                .append("/episode/")
                .append(episode.getmEpisodeNumber())
                .append("/rating");
        return GeneralUtils.appendApiKey(sb.toString());
    }

    /**
     * The rating is sent as text under the key "value", e.g. 8.5 becomes "8.5"; a null rating
     * throws a NullPointerException at toString.
     */
    public static Map<String, String> getPostBodyMap(Double rating) {
        Map<String, String> map = new HashMap<>();
        map.put("value", rating.toString());
        return map;
    }
}
