/*
 * Holds app-wide settings and session state in public static fields that screens read and write
 * directly: API endpoints, the signed-in user, their favorite, rated and watchlist lists, the
 * language list, default image sizes and sort and filter choices. The init and load methods copy
 * values from the default SharedPreferences into these fields, and initLocale also writes into the
 * Resources configuration. Those methods must run before code reads LANGUAGE_PRIMARY or the
 * default size fields, or expects the chosen theme. setAppResources must be called before
 * persistUser, which looks up its key through getAppResources.
 */
package com.selmeza.themoviedatabase.views.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.utils.ImagesUtils;
import com.selmeza.themoviedatabase.model.Configuration;
import com.selmeza.themoviedatabase.model.Language;
import com.selmeza.themoviedatabase.model.Movie;
import com.selmeza.themoviedatabase.model.TV;
import com.selmeza.themoviedatabase.model.TVEpisode;
import com.selmeza.themoviedatabase.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Config {
    public static final String BASE_URL_IMAGES = "https://image.tmdb.org/t/p/";
    public final static String BASE_URL = "https://api.themoviedb.org/3/";
    public static final String LABEL_LOADING_ITEM_TITLE = "com.selmeza.themoviedatabase.loading.label";

    public static final String LOG_TAG = "GeneralUtils";

    public static boolean MULTIKINO_INTEGRATION_ENABLED = false;
    public static boolean MULTIKINO_FEATURES_ENABLED = true;
    public static String API_KEY;

    /**
     * Filled by initLocale from preferences with an "en" fallback, and null until initLocale has
     * run.
     */
    public static String LANGUAGE_PRIMARY;
    public static String LANGUAGE_SECONDARY;
    public static String LOCALE;


    public static boolean FLAG_DEBUG_MODE = false;

    /**
     * Null means no session, which is exactly what checkIsSessionOpened tests.
     */
    public static User APP_USER;
    private static Configuration TMDB_CONFIGURATION;

    /**
     * Set through setAppResources, and persistUser needs it set to resolve its preference key.
     */
    private static Resources APP_RESOURCES;

    public static Resources getAppResources() {
        return APP_RESOURCES;
    }

    public static void setAppResources(Resources resources) {
        APP_RESOURCES = resources;
    }

    public static Configuration getTmdbConfiguration() {
        return TMDB_CONFIGURATION;
    }

    public static void setTmdbConfiguration(Configuration tmdbConfiguration) {
        TMDB_CONFIGURATION = tmdbConfiguration;
    }

    /**
     * Shared mutable lists that are empty at class load, so every caller sees and changes the same
     * instances.
     */
    public static List<Movie> USER_MOVIE_FAVORITE = new ArrayList<>();
    public static List<TV> USER_TV_FAVORITE = new ArrayList<>();
    public static List<Movie> USER_MOVIE_RATED = new ArrayList<>();
    public static List<TV> USER_TV_RATED = new ArrayList<>();
    public static List<TVEpisode> USER_TV_EPISODE_RATED = new ArrayList<>();
    public static List<Movie> USER_MOVIE_WATCHLIST = new ArrayList<>();
    public static List<TV> USER_TV_WATCHLIST = new ArrayList<>();
    /**
     * The welcome language pickers index into this list, and they are built only once it is
     * non-empty.
     */
    public static List<Language> TMDB_LANGUAGES = new ArrayList<>();

    /**
     * These stay null until initImageQualityConfig finds a saved quality it recognizes.
     */
    public static ImagesUtils.Size STILL_DEFAULT_SIZE;
    public static ImagesUtils.Size POSTER_DEFAULT_SIZE;
    public static ImagesUtils.Size BACKDROP_DEFAULT_SIZE;
    public static ImagesUtils.Size LOGO_DEFAULT_SIZE;
    public static ImagesUtils.Size PROFILE_DEFAULT_SIZE;


    /**
     * Boxed types, so each starts as null rather than false or 0 until it is assigned.
     */
    public static Boolean CURRENT_SORTING_ORDER_ASCENDING;
    public static Integer CURRENT_SORTING_ORDER_MODE;
    public static Boolean CURRENT_FILTER_MOVIES;
    public static Boolean CURRENT_FILTER_SERIES;
    public static Boolean CURRENT_FILTER_PEOPLE;

    public static Boolean DEFAULT_SORTING_ORDER_ASCENDING;
    public static Integer DEFAULT_SORTING_ORDER_MODE;
    public static Boolean DEFAULT_FILTER_MOVIES;
    public static Boolean DEFAULT_FILTER_SERIES;
    public static Boolean DEFAULT_FILTER_PEOPLE;

    /**
     * Reads the saved quality, defaulting to the medium key, and sets all five sizes to the
     * matching Size. A stored value that matches none of the four keys leaves the sizes as they
     * were, which is null on the first call.
     */
    public static void initImageQualityConfig(Context mContext, Resources resources) {
        // Load current Image Quality configuration
        String imageQualitySavedSettings = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getString(mContext.getString(R.string.settings_key_image_quality),
                           mContext.getString(R.string.settings_key_imagequality_medium));

        if (imageQualitySavedSettings.equals(mContext.getString(R.string.settings_key_imagequality_low))) {
            STILL_DEFAULT_SIZE =  ImagesUtils.Size.SMALL;
            POSTER_DEFAULT_SIZE =  ImagesUtils.Size.SMALL;
            LOGO_DEFAULT_SIZE =  ImagesUtils.Size.SMALL;
            PROFILE_DEFAULT_SIZE =  ImagesUtils.Size.SMALL;
            BACKDROP_DEFAULT_SIZE =  ImagesUtils.Size.SMALL;
        }

        if (imageQualitySavedSettings.equals(mContext.getString(R.string.settings_key_imagequality_medium))) {
            STILL_DEFAULT_SIZE =  ImagesUtils.Size.MEDIUM;
            POSTER_DEFAULT_SIZE =  ImagesUtils.Size.MEDIUM;
            LOGO_DEFAULT_SIZE =  ImagesUtils.Size.MEDIUM;
            PROFILE_DEFAULT_SIZE =  ImagesUtils.Size.MEDIUM;
            BACKDROP_DEFAULT_SIZE =  ImagesUtils.Size.MEDIUM;
        }

        if (imageQualitySavedSettings.equals(mContext.getString(R.string.settings_key_imagequality_high))) {
            STILL_DEFAULT_SIZE =  ImagesUtils.Size.LARGE;
            POSTER_DEFAULT_SIZE =  ImagesUtils.Size.LARGE;
            LOGO_DEFAULT_SIZE =  ImagesUtils.Size.LARGE;
            PROFILE_DEFAULT_SIZE =  ImagesUtils.Size.LARGE;
            BACKDROP_DEFAULT_SIZE =  ImagesUtils.Size.LARGE;
        }

        if (imageQualitySavedSettings.equals(mContext.getString(R.string.settings_key_imagequality_original))) {
            STILL_DEFAULT_SIZE =  ImagesUtils.Size.ORIGINAL;
            POSTER_DEFAULT_SIZE =  ImagesUtils.Size.ORIGINAL;
            LOGO_DEFAULT_SIZE =  ImagesUtils.Size.ORIGINAL;
            PROFILE_DEFAULT_SIZE =  ImagesUtils.Size.ORIGINAL;
            BACKDROP_DEFAULT_SIZE =  ImagesUtils.Size.ORIGINAL;
        }
    }

    /**
     * Returns the primary language cached by initLocale, so the result is null if initLocale has
     * not run yet.
     */
    public static String loadLocale(Context mContext , Resources resources) {
        return LANGUAGE_PRIMARY;
    }

    /**
     * Picks the app locale, caches the primary and secondary content languages, and applies the
     * locale to these Resources. It returns only the locale's language code.
     */
    public static String initLocale(Context mContext , Resources resources) {
        // Takes the first system locale: from the LocaleList on API 24 and up, and from the single
        // locale field on older versions.
        Locale systemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? mContext.getResources().getConfiguration().getLocales().get(0) : mContext.getResources().getConfiguration().locale;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String languageDefault = "en";
        String languageAppLocaleKey = resources.getString(R.string.settings_key_language_applanguage);
        String languageAppLocaleDefault = preferences.getString(languageAppLocaleKey, languageDefault);
        Locale locale;

        // A Polish system defaults to "pl" and any other system to "en". A stored value always
        // wins, and the default is written only when the key is absent. For example, a Polish
        // device with nothing stored saves and returns "pl".
        if (systemLocale.getLanguage().equals("pl")) {
            languageAppLocaleDefault = "pl";
            locale = new Locale(preferences.getString(languageAppLocaleKey, languageAppLocaleDefault));
            if (!preferences.contains(languageAppLocaleKey)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(languageAppLocaleKey, languageAppLocaleDefault);
                editor.apply();
            }
        } else {
            languageAppLocaleDefault = "en";
            locale = new Locale(preferences.getString(languageAppLocaleKey, languageAppLocaleDefault));
            if (!preferences.contains(languageAppLocaleKey)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(languageAppLocaleKey, languageAppLocaleDefault);
                editor.apply();
            }
        }

        DisplayMetrics dm = resources.getDisplayMetrics();

        // Get primary and secondary language from preferences
        String languagePrimaryKey = resources.getString(R.string.settings_key_language_primary);
        String languageSecondaryKey = resources.getString(R.string.settings_key_language_secondary);

        // Both content languages fall back to "en" in either branch above.
        LANGUAGE_PRIMARY = preferences.getString(languagePrimaryKey, languageDefault);
        LANGUAGE_SECONDARY = preferences.getString(languageSecondaryKey, languageDefault);

        // Writes the locale into the resources configuration so later string lookups through these
        // Resources use the app language.
        android.content.res.Configuration conf = resources.getConfiguration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);

        return locale.getLanguage();
    }

    /**
     * Maps the stored theme key, green by default, to a style and applies it to both the activity
     * and its application context. An unrecognized value applies nothing. A theme only affects
     * views inflated afterwards, so this call belongs before setContentView.
     */
    public static void loadTheme(Activity mActivity, Resources resources){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String themeAppKey = resources.getString(R.string.settings_key_theme);
        String themeAppDefault = resources.getString(R.string.settings_values_theme_keys_green);
        String loadedValue = preferences.getString(themeAppKey, themeAppDefault);

        Log.d(Config.LOG_TAG, "Setting theme to " + loadedValue);

        if (loadedValue.equals(resources.getString(R.string.settings_values_theme_keys_green))) {
            mActivity.setTheme(R.style.AppTheme_Green);
            mActivity.getApplicationContext().setTheme(R.style.AppTheme_Green);
        } else if (loadedValue.equals(resources.getString(R.string.settings_values_theme_keys_blue))) {
            mActivity.setTheme(R.style.AppTheme_Blue);
            mActivity.getApplicationContext().setTheme(R.style.AppTheme_Blue);
        } else if (loadedValue.equals(resources.getString(R.string.settings_values_theme_keys_magenta))) {
            mActivity.setTheme(R.style.AppTheme_Magenta);
            mActivity.getApplicationContext().setTheme(R.style.AppTheme_Magenta);
        } else if (loadedValue.equals(resources.getString(R.string.settings_values_theme_keys_purple))) {
            mActivity.setTheme(R.style.AppTheme_Purple);
            mActivity.getApplicationContext().setTheme(R.style.AppTheme_Purple);
        } else if (loadedValue.equals(resources.getString(R.string.settings_values_theme_keys_black))) {
            mActivity.setTheme(R.style.AppTheme_Black);
            mActivity.getApplicationContext().setTheme(R.style.AppTheme_Black);
        }
    }


    /**
     * Stores APP_USER as JSON under the user key. It requires APP_USER to be non-null and the app
     * resources to be set, and apply() writes asynchronously.
     */
    public static void persistUser(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonKeyForUser = getAppResources().getString(R.string.settings_user_serialized_json);
        preferences.edit().putString(jsonKeyForUser, APP_USER.serializeAsJSON()).apply();
    }

    /**
     * A session counts as open whenever APP_USER is set, and nothing else is checked.
     */
    public static boolean checkIsSessionOpened(){
        if (APP_USER != null) {
            return true;
        }
        return false;
    }
}
