/*
 * Checks that ConfigurationAPI.getLanguages turns a languages array into Language objects,
 * dropping some entries and stopping at the first item it cannot read, so what was read before an
 * error is kept.
 */
package com.selmeza.themoviedatabase.api;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.model.Language;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfigurationAPITest extends AppTestBase {

    @Test
    public void languagesKeepOnlyNamedLanguagesAndWhatWasReadBeforeAnError() {
        // Of six entries only en and pl are expected; the dropped ones are the xx code, the empty
        // name, the ?? code and a name with a question mark in it.
        List<Language> languages = ConfigurationAPI.getLanguages("["
                + "{\"iso_639_1\":\"en\",\"english_name\":\"English\",\"name\":\"English\"},"
                + "{\"iso_639_1\":\"xx\",\"english_name\":\"No Language\",\"name\":\"No Language\"},"
                + "{\"iso_639_1\":\"de\",\"english_name\":\"German\",\"name\":\"\"},"
                + "{\"iso_639_1\":\"??\",\"english_name\":\"Unknown\",\"name\":\"Unknown\"},"
                + "{\"iso_639_1\":\"sv\",\"english_name\":\"Swedish\",\"name\":\"Sv?nska\"},"
                + "{\"iso_639_1\":\"pl\",\"english_name\":\"Polish\",\"name\":\"Polski\"}]");
        assertEquals(Arrays.asList("en:English", "pl:Polski"), codesAndNames(languages));

        // The 7 between two objects ends reading, so Polski after it is lost; an object in place
        // of the array gives an empty list.
        assertEquals(Arrays.asList("en:English"), codesAndNames(ConfigurationAPI.getLanguages(
                "[{\"iso_639_1\":\"en\",\"name\":\"English\"},7,{\"iso_639_1\":\"pl\",\"name\":\"Polski\"}]")));
        assertTrue(ConfigurationAPI.getLanguages("{\"status_code\":7}").isEmpty());
    }

    private static List<String> codesAndNames(List<Language> languages) {
        List<String> result = new ArrayList<>();
        for (Language language : languages) {
            result.add(language.getIsoCode() + ":" + language.getName());
        }
        return result;
    }
}
