/*
 * Builds the TMDb configuration URLs and parses the languages response into a filtered list of
 * Language objects.
 */
package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;
import com.selmeza.themoviedatabase.model.Language;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigurationAPI {

    public static final String LOG_TAG = "ConfigurationAPI";

    public static String getConfigurationBaseURL() {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "configuration");
    }

    public static String getLanguagesURL() {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "configuration/languages");
    }

    /**
     * Unlike the other parsers, the root here is a JSON array, not an object with 'results'. An
     * entry is kept only if its iso code isn't 'xx', its name isn't empty, and neither value
     * contains '?'. For example, an entry with an empty name is dropped. On a JSONException the
     * languages kept so far are returned.
     */
    public static List<Language> getLanguages(String rawJson) {
        List<Language> languages = new ArrayList<>();

        try {
            JSONArray languagesJSON = new JSONArray(rawJson);
            for (int i = 0; i < languagesJSON.length(); ++i) {
                Language parsedLanguage = new Language(languagesJSON.getJSONObject(i).toString());
                if (!parsedLanguage.getIsoCode().equals("xx") && !parsedLanguage.getName().equals("") && !parsedLanguage.getIsoCode().contains("?") && !parsedLanguage.getName().contains("?")) {
                    languages.add(parsedLanguage);
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error reading language config!");
        }

        return languages;
    }


}
