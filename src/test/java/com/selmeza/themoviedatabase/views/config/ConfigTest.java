package com.selmeza.themoviedatabase.views.config;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ConfigTest extends AppTestBase {

    @Test
    public void initLocaleUsesStoredLanguagesElseThoseOfTheSystemAndEnglish() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String appLanguage = app.getString(R.string.settings_key_language_applanguage);

        RuntimeEnvironment.setQualifiers("pl");
        assertEquals("pl", Config.initLocale(app, app.getResources()));
        assertEquals("pl", preferences.getString(appLanguage, null));
        assertEquals("Zalogowano", app.getResources().getString(R.string.message_login_ok));
        assertEquals("en", Config.LANGUAGE_PRIMARY);
        assertEquals("en", Config.LANGUAGE_SECONDARY);

        preferences.edit().clear().commit();
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("en", Config.initLocale(app, app.getResources()));
        assertEquals("en", preferences.getString(appLanguage, null));
        assertEquals("You are logged in", app.getResources().getString(R.string.message_login_ok));

        preferences.edit().putString(appLanguage, "pl")
                .putString(app.getString(R.string.settings_key_language_primary), "de")
                .putString(app.getString(R.string.settings_key_language_secondary), "fr").commit();
        assertEquals("pl", Config.initLocale(app, app.getResources()));
        assertEquals("pl", preferences.getString(appLanguage, null));
        assertEquals("Zalogowano", app.getResources().getString(R.string.message_login_ok));
        assertEquals("de", Config.LANGUAGE_PRIMARY);
        assertEquals("fr", Config.LANGUAGE_SECONDARY);
    }
}
