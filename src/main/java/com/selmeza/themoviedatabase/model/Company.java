/*
 * Models a production company parsed from one JSON object string. The string constructor first
 * reads name, id, logo_path and origin_country as required keys. It then reads description,
 * homepage, parent_company and headquarters only when present, and any field not read keeps its
 * default. JSONException is logged and not rethrown, so callers spot a failed parse through the
 * defaults, such as an id of -1. The getters and setters read and write each field directly, with
 * no checks.
 */
package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for production companies
 */
@Entity
public class Company extends AbstractMDBEntity {

    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private final String LOG_TAG = this.getClass().getName();

    private static final String LABEL_DESCRIPTION = "description";
    private static final String LABEL_HEADQUARTERS = "headquarters";
    private static final String LABEL_HOMEPAGE = "homepage";
    private static final String LABEL_ID = "id";
    private static final String LABEL_LOGO_PATH = "logo_path";
    private static final String LABEL_NAME = "name";
    private static final String LABEL_ORIGIN_COUNTRY = "origin_country";
    private static final String LABEL_PARENT_COMPANY = "parent_company";

    /**
     * The defaults are the four-letter text "null", not a null reference, so getters return a
     * non-null string until a setter stores null.
     */
    private String mDescription = "null";
    private String mHeadquarter = "null";
    private String mHomepage = "null";
    /**
     * -1 marks an id that was never parsed.
     */
    private int mId = -1;
    private String mLogoPath = "null";
    private String mName = "null";
    private String mParentCompany = "null";
    private String mOriginCountry = "null";

    /**
     * Default constructor
     */
    public Company() {}

    /**
     * Constructor that uses a json string to create the object.
     * @param json is the string that will be used to create the object.
     */
    public Company(final String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // All four required values go into locals before any field is assigned. If one is
            // missing or mistyped, such as an id of "abc", the exception leaves every field at its
            // default.
            String name = jsonObject.getString(LABEL_NAME);
            int id = jsonObject.getInt(LABEL_ID);
            String logoPath = jsonObject.getString(LABEL_LOGO_PATH);
            String orgCountry = jsonObject.getString(LABEL_ORIGIN_COUNTRY);

            // fill mandatory fields
            mName = name;
            mId = id;
            mLogoPath = logoPath;
            mOriginCountry = orgCountry;

            // The optional fields are assigned one at a time, so a failure here keeps the required
            // fields and any optional ones already read.
            if (jsonObject.has(LABEL_DESCRIPTION)) {
                mDescription = jsonObject.getString(LABEL_DESCRIPTION);
            }

            if (jsonObject.has(LABEL_HOMEPAGE)) {
                mHomepage = jsonObject.getString(LABEL_HOMEPAGE);
            }

            // isNull() is true for a missing key and for a JSON null alike, so a null parent
            // company is skipped and headquarters is still read.
            if (!jsonObject.isNull(LABEL_PARENT_COMPANY)) {
                // Stored as the nested object's JSON text. A value that is present but not an
                // object throws here, which leaves headquarters unread at its default.
                mParentCompany = jsonObject.getJSONObject(LABEL_PARENT_COMPANY).toString();
            }

            if (jsonObject.has(LABEL_HEADQUARTERS)) {
                mHeadquarter = jsonObject.getString(LABEL_HEADQUARTERS);
            }

        } catch (JSONException e) {
            // Logs the whole input json alongside the error.
            Log.e(LOG_TAG, "Error while trying to create object Company with " + json);
            e.printStackTrace();
        }
    }

    // getters and setters

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmHeadquarter() {
        return mHeadquarter;
    }

    public void setmHeadquarter(String mHeadquarter) {
        this.mHeadquarter = mHeadquarter;
    }

    public String getmHomepage() {
        return mHomepage;
    }

    public void setmHomepage(String mHomepage) {
        this.mHomepage = mHomepage;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmLogoPath() {
        return mLogoPath;
    }

    public void setmLogoPath(String mLogoPath) {
        this.mLogoPath = mLogoPath;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmParentCompany() {
        return mParentCompany;
    }

    public void setmParentCompany(String mParentCompany) {
        this.mParentCompany = mParentCompany;
    }

    public String getmOriginCountry() {
        return mOriginCountry;
    }

    public void setmOriginCountry(String mOriginCountry) {
        this.mOriginCountry = mOriginCountry;
    }
}
