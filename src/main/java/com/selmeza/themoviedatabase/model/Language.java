/*
 * Models a spoken language from a JSON object string, with iso_639_1 and name required and
 * english_name optional. Equality and hashing both use only the ISO code, so two instances with
 * the same code but different names count as equal in sets and maps.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spoken language object
 */
@Entity
public class Language extends AbstractMDBEntity {

    /**
     * A fixed literal, unlike the models that take their tag from the runtime class name.
     */
    private final String LOG_TAG = "Language";

    public static final String LABEL_ISO_CODE = "iso_639_1";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_ENGLISH_NAME = "english_name";

    private String mIsoCode = "null";

    private String mName = "null";

    private String mEnglishName = "null";

    // constructors

    public Language() {}

    public Language(final String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // Both required values are read before either is assigned. If either is missing, both
            // keep "null" and english_name is not read.
            String isoCode = jsonObject.getString(LABEL_ISO_CODE);
            String name = jsonObject.getString(LABEL_NAME);

            // add the fields
            mIsoCode = isoCode;
            mName = name;

            if (jsonObject.has(LABEL_ENGLISH_NAME)) {
                mEnglishName = jsonObject.getString(LABEL_ENGLISH_NAME);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Language with " + json);
            e.printStackTrace();
        }
    }

    // getters and setters

    public String getIsoCode() {
        return mIsoCode;
    }

    public void setIsoCode(String mIsoCode) {
        this.mIsoCode = mIsoCode;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getEnglishName() {
        return mEnglishName;
    }

    public void setEnglishName(String mEnglishName) {
        this.mEnglishName = mEnglishName;
    }

    // inherited from object

    @Override
    public boolean equals(Object o) {

        // A null or non-Language argument returns false. Two default-built instances both carry
        // the code "null", so they compare equal.
        if (o instanceof Language) {
            Language language = (Language) o;
            return language.getIsoCode().equals(this.getIsoCode());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same code that equals compares, so equal languages share a hash. It needs a
        // non-null code, as equals does for its argument.
        return getIsoCode().hashCode();
    }
}
