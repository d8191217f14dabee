/*
 * Builds full image URLs for movies, series, people, companies and episodes from image
 * configuration held in a shared static field. Each image kind comes in three overloads: the
 * object alone uses a default size from Config, adding a Size picks from the matching size list,
 * and the full form also chooses the secure or plain base URL. The result is the base URL, the
 * chosen size name, "/", and the object's stored path, concatenated as is. The configuration is
 * fetched lazily on the first full-form call and reused afterwards.
 */
package com.selmeza.themoviedatabase.api.utils;

import android.util.Log;

import com.selmeza.themoviedatabase.model.Company;
import com.selmeza.themoviedatabase.model.Configuration;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.Person;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.model.interfaces.AdapterPersonRecyclerView;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.List;

public class ImagesUtils {
    private static final String LOG_TAG = "ImagesUtils";
    /**
     * Shared by all methods; loadConfig fills it only while null, so a value set from outside or
     * loaded once is never refreshed.
     */
    public static Configuration config;

    /**
     * Each full-form method calls this first; without it config would be null on first use.
     */
    private static void loadConfig() {
        if(config == null) {
            config = Config.getTmdbConfiguration();
        }
    }

    /**
     * Tiers map onto positions in a size list through getSize, not onto fixed pixel widths.
     */
    public enum Size {
        SMALL, MEDIUM, LARGE, ORIGINAL
    }

    /**
     * Get desired default size.
     * A lower resolution value means a lower quality but faster loading of the image
     * @param size the desired size
     * @param list the sizes available for the image type
     * @return the URL part of the image to append the base to
     */
    public static String getSize(Size size, List<String> list) {
        // Positions come from the list length. With four entries a, b, c, d: SMALL is index 0 (a),
        // MEDIUM 4/2 = 2 (c), LARGE 4-2 = 2 (c) and ORIGINAL 3 (d), so MEDIUM and LARGE can
        // coincide. With five entries MEDIUM is 2 and LARGE 3.
        String defaultPosterSize;
        int smallRes = 0;
        int mediumRes = list.size() / 2;
        int largeRes = list.size() - 2; // the last entry is the original resolution
        int originalRes = list.size() - 1;
        switch (size) {
            case SMALL:
                defaultPosterSize = list.get(smallRes);
                break;
            case MEDIUM:
                defaultPosterSize = list.get(mediumRes);
                break;
            // With a single entry largeRes is -1 and list.get throws; an empty list fails for
            // every tier.
            case LARGE:
                defaultPosterSize = list.get(largeRes);
                break;
            // ORIGINAL lands here and takes the last entry; a null size throws before the switch
            // picks a case.
            default:
                defaultPosterSize = list.get(originalRes);
                break;
        }
        return defaultPosterSize;
    }

    /**
     * Secure selects getImageSecureBaseURL, otherwise getImageBaseURL; the size comes from the
     * backdrop list. A null movie throws NullPointerException when its path is read.
     */
    public static String getBackdrop(Movie movie, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        // The slash follows the size name and the movie's path is appended unchanged; a null path
        // becomes the text "null".
        String resolution = getSize(sizeEnum, config.getBackdropSizes()) + "/";
        s.append(resolution).append(movie.getBackdropPath());
        return s.toString();
    }

    /**
     * Takes a raw path instead of a model object and always uses the secure base; no overload with
     * a secure flag exists for raw paths.
     */
    public static String getBackdrop(String path, Size size) {
        loadConfig();
        String secureBase = config.getImageSecureBaseURL();
        String resolution = ImagesUtils.getSize(size, config.getBackdropSizes()) + "/";
        return secureBase + resolution + path;
    }

    /**
     * Defaults to the secure base URL.
     */
    public static String getBackdrop(Movie movie, Size size) {
        return getBackdrop(movie, size, true);
    }

    /**
     * The logged size is computed from Config.getTmdbConfiguration() directly rather than the
     * cached field, so it reads that configuration even when config is already set; the URL itself
     * uses BACKDROP_DEFAULT_SIZE.
     */
    public static String getBackdrop(Movie movie) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.BACKDROP_DEFAULT_SIZE, Config.getTmdbConfiguration().getBackdropSizes()));
        return getBackdrop(movie, Config.BACKDROP_DEFAULT_SIZE);
    }

    /**
     * Same assembly as the movie backdrop, reading the series' backdrop path.
     */
    public static String getBackdrop(TV tv, Size sizeEnum, boolean isSecure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (isSecure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getBackdropSizes()) + "/";
        s.append(resolution).append(tv.getmBackdropPath());
        return s.toString();
    }

    /**
     * Secure is the default for series backdrops as well.
     */
    public static String getBackdrop(TV tv, Size size) {
        return getBackdrop(tv, size, true);
    }

    /**
     * Uses BACKDROP_DEFAULT_SIZE, as for movies.
     */
    public static String getBackdrop(TV tv) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.BACKDROP_DEFAULT_SIZE, Config.getTmdbConfiguration().getBackdropSizes()));
        return getBackdrop(tv, Config.BACKDROP_DEFAULT_SIZE);
    }

    /**
     * Profile images take their size from the profile list, which can differ in length from the
     * backdrop list, so the same tier may resolve to a different index.
     */
    public static String getProfile(Person person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }

        String resolution = getSize(sizeEnum, config.getProfileSizes()) + "/";
        s.append(resolution).append(person.getmProfilePath());
        return s.toString();
    }

    /**
     * The two-argument form fixes secure to true.
     */
    public static String getProfile(Person person, Size size) {
        return getProfile(person, size, true);
    }

    public static String getProfile(Person person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.PROFILE_DEFAULT_SIZE, Config.getTmdbConfiguration().getProfileSizes()));
        return getProfile(person, Config.PROFILE_DEFAULT_SIZE);
    }

    /**
     * Cast entries use the same profile list and read their own profile path.
     */
    public static String getProfile(PersonCast person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getProfileSizes()) + "/";
        s.append(resolution).append(person.getmProfilePath());
        return s.toString();
    }

    public static String getProfile(PersonCast person, Size size) {
        return getProfile(person, size, true);
    }

    public static String getProfile(PersonCast person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.PROFILE_DEFAULT_SIZE, Config.getTmdbConfiguration().getProfileSizes()));
        return getProfile(person, Config.PROFILE_DEFAULT_SIZE);
    }

    /**
     * Crew entries mirror the cast version.
     */
    public static String getProfile(PersonCrew person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getProfileSizes()) + "/";
        s.append(resolution).append(person.getmProfilePath());
        return s.toString();
    }

    public static String getProfile(PersonCrew person, Size size) {
        return getProfile(person, size, true);
    }

    public static String getProfile(PersonCrew person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.PROFILE_DEFAULT_SIZE, Config.getTmdbConfiguration().getProfileSizes()));
        return getProfile(person, Config.PROFILE_DEFAULT_SIZE);
    }

    /**
     * Company logos draw on the logo size list and, by default, LOGO_DEFAULT_SIZE.
     */
    public static String getLogo(Company company, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getLogoSizes()) + "/";
        s.append(resolution).append(company.getmLogoPath());
        return s.toString();
    }

    public static String getLogo(Company company, Size size) {
        return getLogo(company, size, true);
    }

    public static String getLogo(Company company) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.LOGO_DEFAULT_SIZE, Config.getTmdbConfiguration().getLogoSizes()));
        return getLogo(company, Config.LOGO_DEFAULT_SIZE);
    }

    /**
     * Poster URLs use the poster size list for every subject type that follows: movie, series,
     * cast and crew entries, and AdapterPersonRecyclerView items.
     */
    public static String getPoster(Movie movie, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getPosterSizes()) + "/";
        s.append(resolution).append(movie.getPosterPath());
        return s.toString();
    }

    public static String getPoster(Movie movie, Size size) {
        return getPoster(movie, size, true);
    }

    /**
     * Logs and uses POSTER_DEFAULT_SIZE; like the other single-argument forms it throws if the
     * configuration's poster list is empty.
     */
    public static String getPoster(Movie movie) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.POSTER_DEFAULT_SIZE, Config.getTmdbConfiguration().getPosterSizes()));
        return getPoster(movie, Config.POSTER_DEFAULT_SIZE);
    }

    public static String getPoster(TV tv, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getPosterSizes()) + "/";
        s.append(resolution).append(tv.getmPosterPath());
        return s.toString();
    }

    public static String getPoster(TV tv, Size size) {
        return getPoster(tv, size, true);
    }

    public static String getPoster(TV tv) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.POSTER_DEFAULT_SIZE, Config.getTmdbConfiguration().getPosterSizes()));
        return getPoster(tv, Config.POSTER_DEFAULT_SIZE);
    }

    /**
     * Uses the poster list with the cast entry's poster path, whereas getProfile for the same type
     * reads its profile path.
     */
    public static String getPoster(PersonCast person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getPosterSizes()) + "/";
        s.append(resolution).append(person.getmPosterPath());
        return s.toString();
    }

    public static String getPoster(PersonCast person, Size size) {
        return getPoster(person, size, true);
    }

    public static String getPoster(PersonCast person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.POSTER_DEFAULT_SIZE, Config.getTmdbConfiguration().getPosterSizes()));
        return getPoster(person, Config.POSTER_DEFAULT_SIZE);
    }

    /**
     * Crew entries mirror the cast poster method.
     */
    public static String getPoster(PersonCrew person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getPosterSizes()) + "/";
        s.append(resolution).append(person.getmPosterPath());
        return s.toString();
    }

    public static String getPoster(PersonCrew person, Size size) {
        return getPoster(person, size, true);
    }

    public static String getPoster(PersonCrew person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.POSTER_DEFAULT_SIZE, Config.getTmdbConfiguration().getPosterSizes()));
        return getPoster(person, Config.POSTER_DEFAULT_SIZE);
    }

    /**
     * Accepts any AdapterPersonRecyclerView, reading only getPosterPath from it.
     */
    public static String getPoster(AdapterPersonRecyclerView person, Size sizeEnum, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(sizeEnum, config.getPosterSizes()) + "/";
        s.append(resolution).append(person.getPosterPath());
        return s.toString();
    }

    public static String getPoster(AdapterPersonRecyclerView person, Size size) {
        return getPoster(person, size, true);
    }

    /**
     * Defaults to POSTER_DEFAULT_SIZE over the secure base.
     */
    public static String getPoster(AdapterPersonRecyclerView person) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.POSTER_DEFAULT_SIZE, Config.getTmdbConfiguration().getPosterSizes()));
        return getPoster(person, Config.POSTER_DEFAULT_SIZE);
    }

    /**
     * Episode stills use the still size list; the single-argument overload picks
     * STILL_DEFAULT_SIZE.
     */
    public static String getStill(TVEpisode episode, Size size, boolean secure) {
        loadConfig();
        StringBuilder s = new StringBuilder();
        if (secure) {
            s.append(config.getImageSecureBaseURL());
        } else {
            s.append(config.getImageBaseURL());
        }
        String resolution = getSize(size, config.getStillSizes()) + "/";
        s.append(resolution).append(episode.getmStillPath());
        return s.toString();
    }

    /**
     * Secure by default.
     */
    public static String getStill(TVEpisode episode, Size size) {
        return getStill(episode, size, true);
    }

    public static String getStill(TVEpisode episode) {
        Log.d(LOG_TAG, "Defauling to " + getSize(Config.STILL_DEFAULT_SIZE, Config.getTmdbConfiguration().getStillSizes()));
        return getStill(episode, Config.STILL_DEFAULT_SIZE);
    }
}
