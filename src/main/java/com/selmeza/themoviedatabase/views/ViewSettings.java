/*
 * Settings screen that hosts a preference fragment built from an XML preference screen and reacts
 * to changes in the default shared preferences while it is started. Changing the app language or
 * theme restarts the screen so the new locale or theme is applied. Toggling the Multikino
 * integration updates a global flag, reloads the Multikino configuration and enables or disables
 * the cinema list. Location and image quality changes are passed on to the config objects. The
 * nested fragment fills the language lists from Config.TMDB_LANGUAGES and keeps the image quality
 * summary in step. Going back relaunches the app's launch activity rather than simply returning.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.Language;
import com.selmeza.themoviedatabase.multikino.api.MultikinoConfig;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This view allows user to modify application behaviour.
 */
public class ViewSettings extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String LOG_TAG = this.getClass().getName();
    /**
     * Kept so the change listener can reach the fragment's public preference fields, which are
     * only filled once the fragment's own onCreate has run after the transaction commits.
     */
    private SettingsFragment preferenceFragment;
    private ImageView searchIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so it takes effect for the
        // views being created.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        searchIcon = findViewById(R.id.toolbar_search_icon);
        // The shared toolbar layout includes a search icon that has no use on this screen.
        searchIcon.setVisibility(View.GONE);

        // Load preference fragment
        preferenceFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment_container, preferenceFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is handled like the back button, so it goes through the relaunch logic in
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Returning false leaves any other menu item to be handled elsewhere.
        return false;
    }

    @Override
    protected void onStart() {
        // Set up a listener whenever a key changes
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
        // Registration here is paired with the unregister call in onStop.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // A stopped (or finished) screen stops listening, so only the visible one reacts to changes
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The listener is detached before relaunching, so this finishing screen does not react to
        // further preference changes.
        PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);

        // The launch intent is the app's main entry activity. With FLAG_ACTIVITY_CLEAR_TOP, if
        // that activity is already in the task, everything above it is removed. finish then closes
        // the settings screen.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch compares the changed key with a key string resource, and at most one branch
        // runs per change.
        if (key.equals(getResources().getString(R.string.settings_key_language_applanguage))) {
            // The stored value is a locale tag, and only its first two characters are used as the
            // language code, for example "en-US" becomes "en". If nothing is stored, the default
            // gives "pl". The stored value must have at least two characters.
            String languageCode = sharedPreferences.getString(key, "pl-PL").substring(0, 2);

            Locale locale = new Locale(languageCode);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            // Updating the resources' configuration makes later string lookups use the new locale.
            resources.updateConfiguration(configuration, displayMetrics);

            Log.d(LOG_TAG, "Changing language to " + locale.getLanguage());

            // The screen is recreated from its own intent so every label is reloaded in the new
            // language.
            finish();
            startActivity(getIntent());
        } else if (key.equals(getResources().getString(R.string.settings_key_theme))) {
            // Recreating the screen runs onCreate again, which calls Config.loadTheme with the
            // newly stored theme.
            finish();
            startActivity(getIntent());
        } else if (key.equals(getResources().getString(R.string.settings_key_multikino_integration))) {
            // A missing value counts as disabled.
            if (sharedPreferences.getBoolean(key, false)) {
                // The global flag and the Multikino configuration are updated together, and then
                // the cinema list is enabled, so a location can only be picked while integration
                // is on.
                Config.MULTIKINO_INTEGRATION_ENABLED = true;
                MultikinoConfig.getInstance().reload();

                // Enable dependent options
                preferenceFragment.CINEMA_LIST.setEnabled(true);
            } else {
                Config.MULTIKINO_INTEGRATION_ENABLED = false;
                MultikinoConfig.getInstance().reload();
                // Disable dependent options
                preferenceFragment.CINEMA_LIST.setEnabled(false);
            }
        } else if (key.equals(getResources().getString(R.string.settings_key_multikino_location))) {
            // The list stores its entry values as strings, so those values must be numeric for
            // this parse to succeed.
            int multikinoSelectedLocation = Integer.parseInt(sharedPreferences.getString(key, "null"));
            MultikinoConfig.getInstance().setmSelectedCinema(multikinoSelectedLocation);
        } else if (key.equals(getString(R.string.settings_key_image_quality))) {
            // The summary is refreshed first so the list shows the new choice.
            preferenceFragment.setImageQualitySummary();
            // React to image quality option changes
            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(this);
            // If no quality is stored, medium is assumed. This check only logs when the original
            // quality is chosen.
            if (sP.getString(getString(R.string.settings_key_image_quality), getString(R.string.settings_key_imagequality_medium))
                    .equals(getString(R.string.settings_key_imagequality_original))) {
                Log.d(LOG_TAG, "HIGH QUALITY SELECTED!!!");
            }
            // The image quality config is rebuilt from the newly stored preference.
            Config.initImageQualityConfig(this, getResources());
        }
    }

    /**
     * Static, so the framework can recreate the fragment without an outer activity instance. Its
     * public fields are read directly by the activity's change listener.
     */
    public static class SettingsFragment extends PreferenceFragment {
        public CheckBoxPreference INTEGRATION_ENABLED;
        public ListPreference CINEMA_LIST;
        public ListPreference IMAGE_QUALITY;
        public ListPreference LANGUAGE_PRIMARY;
        public ListPreference LANGUAGE_SECONDARY;
        public PreferenceCategory MULTIKINO_GROUP;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The findPreference casts below must match the preference types declared in the XML
            // for each key.
            addPreferencesFromResource(R.xml.preference_screen);

            Resources res = getResources();
            INTEGRATION_ENABLED = (CheckBoxPreference) findPreference(res.getString(R.string.settings_key_multikino_integration));
            CINEMA_LIST = (ListPreference) findPreference(res.getString(R.string.settings_key_multikino_location));
            IMAGE_QUALITY = (ListPreference) findPreference(getString(R.string.settings_key_image_quality));
            LANGUAGE_PRIMARY = (ListPreference) findPreference(getString(R.string.settings_key_language_primary));
            LANGUAGE_SECONDARY = (ListPreference) findPreference(getString(R.string.settings_key_language_secondary));
            MULTIKINO_GROUP = (PreferenceCategory) findPreference(getResources().getString(R.string.settings_key_group_multikino));

            // Both calls use the fields looked up above, so they must run after those lookups.
            loadDefaults();
            setImageQualitySummary();

            // Disable Multikino integration when needed
            if (!Config.MULTIKINO_FEATURES_ENABLED) {
                // When Multikino features are off, the whole Multikino category is removed from
                // the screen.
                getPreferenceScreen().removePreference(MULTIKINO_GROUP);
            }
        }

        /**
         * Enables the cinema list only if integration is already stored as on; otherwise it keeps
         * the state declared in the XML. Language lists are filled only when a language list has
         * been loaded.
         */
        private void loadDefaults() {
            // Initialize dependency state
            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean defaultIntegrationState = sP.getBoolean(getResources().getString(R.string.settings_key_multikino_integration), false);
            if (defaultIntegrationState)
                CINEMA_LIST.setEnabled(true);

            // Get available list of languages and initialize list with them
            if (Config.TMDB_LANGUAGES.size() > 0) {
                List<String> languageNames = new ArrayList<>();
                List<String> languageCodes = new ArrayList<>();
                for (Language language : Config.TMDB_LANGUAGES) {
                    languageNames.add(language.getName());
                    languageCodes.add(language.getIsoCode());
                }

                // Names and codes are built in the same loop, so index i of each array refers to
                // the same language: entry i is shown and value i is stored.
                String[] languageNamesArray = languageNames.toArray(new String[languageNames.size()]);
                String[] languageCodesArray = languageCodes.toArray(new String[languageCodes.size()]);

                LANGUAGE_PRIMARY.setEntries(languageNamesArray);
                LANGUAGE_PRIMARY.setEntryValues(languageCodesArray);
                LANGUAGE_SECONDARY.setEntries(languageNamesArray);
                LANGUAGE_SECONDARY.setEntryValues(languageCodesArray);

                LANGUAGE_PRIMARY.setEnabled(true);
                LANGUAGE_SECONDARY.setEnabled(true);
            }
        }

        /**
         * Maps the stored quality key to its display string, defaulting to medium. A stored value
         * that matches none of the four keys leaves the summary unchanged.
         */
        public void setImageQualitySummary() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String quality = sharedPreferences.getString(getString(R.string.settings_key_image_quality),
                    getString(R.string.settings_key_imagequality_medium));

            if (quality.equals(getString(R.string.settings_key_imagequality_low)))
                IMAGE_QUALITY.setSummary(getString(R.string.settings_values_imagequality_low));
            else if (quality.equals(getString(R.string.settings_key_imagequality_medium)))
                IMAGE_QUALITY.setSummary(getString(R.string.settings_values_imagequality_medium));
            else if (quality.equals(getString(R.string.settings_key_imagequality_high)))
                IMAGE_QUALITY.setSummary(getString(R.string.settings_values_imagequality_high));
            else if (quality.equals(getString(R.string.settings_key_imagequality_original)))
                IMAGE_QUALITY.setSummary(getString(R.string.settings_values_imagequality_original));
        }
    }
}
