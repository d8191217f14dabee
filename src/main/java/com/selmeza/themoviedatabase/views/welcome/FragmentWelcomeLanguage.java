/*
 * Lets the user pick a primary and a secondary content language from Config.TMDB_LANGUAGES using
 * two NumberPickers. setUpPickers chooses the starting codes from saved preferences or
 * locale-based defaults, saves them, and selects the matching positions. It runs when the view is
 * created and again each time the page becomes visible, but only once the language list is
 * non-empty. Every picker change stores the chosen ISO code under the primary or secondary key,
 * the same keys Config.initLocale reads into LANGUAGE_PRIMARY and LANGUAGE_SECONDARY.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Language;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentWelcomeLanguage extends Fragment implements NumberPicker.OnValueChangeListener {
    private final String LOG_TAG = getClass().getSimpleName();


    private NumberPicker mLanguagePrimaryPicker;
    private NumberPicker mLanguageSecondaryPicker;

    public FragmentWelcomeLanguage() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome_language, container, false);

        mLanguagePrimaryPicker = v.findViewById(R.id.language_primary_picker);
        mLanguageSecondaryPicker = v.findViewById(R.id.language_secondary_picker);

        // The language list may still be empty when the view is built, and setUserVisibleHint
        // retries later.
        if (Config.TMDB_LANGUAGES.size() > 0) {
            setUpPickers();
        }

        return v;
    }


    private void setUpPickers() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String languagePrimaryKey = getString(R.string.settings_key_language_primary);
        String languageSecondaryKey = getString(R.string.settings_key_language_secondary);

        // Takes the first system locale from the resource configuration, using the LocaleList on
        // API 24 and up.
        Locale systemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;


        String languageCurrentPrimaryCode;
        String languageCurrentSecondaryCode;

        // A Polish system defaults to pl as primary and en as secondary, and a stored value always
        // wins over these defaults.
        if (systemLocale.getLanguage().equals("pl")) {
            languageCurrentPrimaryCode = preferences.getString(languagePrimaryKey, "pl");
            languageCurrentSecondaryCode = preferences.getString(languageSecondaryKey, "en");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(languagePrimaryKey, languageCurrentPrimaryCode);
            editor.putString(languageSecondaryKey, languageCurrentSecondaryCode);
            // Writes the resolved pair back so later readers find it even on the first run, and
            // commit writes synchronously.
            editor.commit();
        } else {
            // Other systems use the default locale's language as primary if the list contains an
            // equal Language, and en otherwise. For example, a German device with "de" in the list
            // and nothing stored gets de and en.
            Locale locale = Locale.getDefault();
            Language current = new Language();
            current.setIsoCode(locale.getLanguage());

            if (Config.TMDB_LANGUAGES.contains(current)) {
                languageCurrentPrimaryCode = preferences.getString(languagePrimaryKey, current.getIsoCode());
            } else {
                languageCurrentPrimaryCode = preferences.getString(languagePrimaryKey, "en");
            }

            languageCurrentSecondaryCode = preferences.getString(languageSecondaryKey, "en");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(languagePrimaryKey, languageCurrentPrimaryCode);
            editor.putString(languageSecondaryKey, languageCurrentSecondaryCode);
            editor.commit();
        }

        // indexOf returns the position of the entry equal to a probe that holds only the code, or
        // -1 if there is none.
        Language primary = new Language();
        primary.setIsoCode(languageCurrentPrimaryCode);
        int primaryIndex = Config.TMDB_LANGUAGES.indexOf(primary);

        Language secondary = new Language();
        secondary.setIsoCode(languageCurrentSecondaryCode);
        int secondaryIndex = Config.TMDB_LANGUAGES.indexOf(secondary);

        // Names are collected in list order, so a picker value is also an index into
        // TMDB_LANGUAGES.
        List<String> languageNames = new ArrayList<>();
        for (Language s : Config.TMDB_LANGUAGES) {
            languageNames.add(s.getName());
        }

        String[] displayValues = languageNames.toArray(new String[languageNames.size()]);
        // Setting fields in NumberPickers - min and max values
        mLanguagePrimaryPicker.setMinValue(0);
        mLanguageSecondaryPicker.setMinValue(0);
        // The range runs from 0 to size-1 to match displayValues, so 40 languages give 0 to 39.
        mLanguagePrimaryPicker.setMaxValue(displayValues.length - 1);
        mLanguageSecondaryPicker.setMaxValue(displayValues.length - 1);


        // Loading list of languages to display to user
        mLanguagePrimaryPicker.setDisplayedValues(displayValues);
        mLanguageSecondaryPicker.setDisplayedValues(displayValues);

        // Add event listeners
        mLanguagePrimaryPicker.setOnValueChangedListener(this);
        mLanguageSecondaryPicker.setOnValueChangedListener(this);

        mLanguagePrimaryPicker.setValue(primaryIndex);
        mLanguageSecondaryPicker.setValue(secondaryIndex);
    }

    /**
     * Pager visibility callback that rebuilds the pickers when the page is shown, so a language
     * list loaded after onCreateView still appears.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (Config.TMDB_LANGUAGES.size() > 0) {
                setUpPickers();
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Any picker other than the primary one is treated as the secondary picker.
        if (picker.equals(mLanguagePrimaryPicker)) {
            Log.d(LOG_TAG, "Primary language changed to " +  Config.TMDB_LANGUAGES.get(newVal).getIsoCode());
            putLanguage(getString(R.string.settings_key_language_primary), Config.TMDB_LANGUAGES.get(newVal));
        } else {
            Log.d(LOG_TAG, "Secondary language changed to " +  Config.TMDB_LANGUAGES.get(newVal).getIsoCode());
            putLanguage(getString(R.string.settings_key_language_secondary), Config.TMDB_LANGUAGES.get(newVal));
        }
    }

    /**
     * Writes one ISO code synchronously with commit, replacing any earlier value for that key.
     */
    private void putLanguage(String key, Language lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, lang.getIsoCode());
        editor.commit();
    }

}
