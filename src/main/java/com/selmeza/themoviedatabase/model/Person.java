/*
 * Parses a person's JSON text into a mutable model with sentinel defaults and serves it for list
 * display, including the movies and TV entries from known_for. At top level only id, name and
 * profile_path are read with throwing getters; every other key is checked first with has(). Each
 * known_for entry is routed by media_type into a Movie or a TV built from that entry's JSON text,
 * and getLabelDescription later lists those titles. A JSONException is logged and swallowed,
 * leaving fields not yet read at their defaults.
 */
package com.selmeza.themoviedatabase.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.interfaces.DisplayableOnList;
import com.selmeza.themoviedatabase.model.interfaces.Entity;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class Person extends AbstractMDBEntity implements Comparable<Person>, DisplayableOnList {

    //~> Debugging values
    private final String LOG_TAG = this.getClass().getName();
    public static final String PERSON_CATEGORY = "person.category";
    public static final String PERSON_CAST = "person.cast";
    public static final String PERSON_CREW = "person.crew";

    //~> Static label values
    public static final String LABEL_ADULT = "adult";
    public static final String LABEL_ALSO_KNOWN_AS = "also_known_as";
    public static final String LABEL_BIOGRAPHY = "biography";
    public static final String LABEL_BIRTHDAY = "birthday";
    public static final String LABEL_DEATHDAY = "deathday";
    public static final String LABEL_GENDER = "gender";
    public static final String LABEL_HOMEPAGE = "homepage";
    public static final String LABEL_ID = "id";
    public static final String LABEL_IMDB_ID = "imdb_id";
    public static final String LABEL_NAME = "name";
    public static final String LABEL_PLACE_OF_BIRTH = "place_of_birth";
    public static final String LABEL_POPULARITY = "popularity";
    public static final String LABEL_PROFILE_PATH = "profile_path";
    public static final String LABEL_KNOWN_FOR = "known_for";
    public static final String LABEL_MEDIA_TYPE = "media_type";
    public static final String LABEL_MOVIE = "movie";
    public static final String LABEL_TV = "tv";

    private Boolean mAdult = false;
    private List<String> mAlsoKnownAs = new ArrayList<>();
    private String mBiography = "null";
    /**
     * Unlike the other defaults, this one comes from app resources through Config at field
     * initialization, so even the no-argument constructor needs those resources available.
     */
    private String mBirthdate = Config.getAppResources().getString(R.string.pesron_birthday_default);
    private String mDeathdate = "null";
    /**
     * -1 marks gender, id and popularity as absent; the string fields use the text "null".
     */
    private Integer mGender = -1;
    private String mHomepage = "null";
    private Integer mId = -1;
    private String mImdbId = "null";
    private String mName = "null";
    private String mPlaceOfBirth = "null";
    private Double mPopularity = -1.0;
    private String mProfilePath = "null";
    private List<Movie> mCastInMovie = new ArrayList<>();
    private List<TV> mCastInTV = new ArrayList<>();

    public Person(){}

    public Person(String personJSONDetailsStr){
        this();

        try{
            JSONObject personDetails = new JSONObject(personJSONDetailsStr);

            // Optional keys set before id are kept even if id, name or profile_path then fails.
            // For example, JSON with a biography but no id keeps the biography yet leaves name at
            // "null" and both cast lists empty.
            if(personDetails.has(LABEL_ADULT))
                mAdult = personDetails.getBoolean(LABEL_ADULT);
            if(personDetails.has(LABEL_ALSO_KNOWN_AS)){
                JSONArray alsoKnownAs = personDetails.getJSONArray(LABEL_ALSO_KNOWN_AS);
                extractAlsoKnownAs(alsoKnownAs);
            }
            if(personDetails.has(LABEL_BIOGRAPHY)) {
                mBiography = personDetails.getString(LABEL_BIOGRAPHY);
                // An empty biography is swapped for the resource default only when the key exists;
                // an absent key keeps "null".
                if(mBiography.length()==0)
                    mBiography = Config.getAppResources()
                            .getString(R.string.person_biography_default);
            }
            if(personDetails.has(LABEL_BIRTHDAY))
                mBirthdate = personDetails.getString(LABEL_BIRTHDAY);
            if(personDetails.has(LABEL_DEATHDAY))
                mDeathdate = personDetails.getString(LABEL_DEATHDAY);
            if(personDetails.has(LABEL_GENDER))
                mGender = personDetails.getInt(LABEL_GENDER);
            if(personDetails.has(LABEL_HOMEPAGE))
                mHomepage = personDetails.getString(LABEL_HOMEPAGE);
            mId = personDetails.getInt(LABEL_ID);
            if(personDetails.has(LABEL_IMDB_ID))
                mImdbId = personDetails.getString(LABEL_IMDB_ID);
             // name is required; compareTo and getLabelTitle depend on it.
             mName = personDetails.getString(LABEL_NAME);
            if(personDetails.has(LABEL_PLACE_OF_BIRTH))
                mPlaceOfBirth = personDetails.getString(LABEL_PLACE_OF_BIRTH);
            if(personDetails.has(LABEL_POPULARITY))
                mPopularity = personDetails.getDouble(LABEL_POPULARITY);
            // Also required: a missing profile_path throws here, so known_for is never parsed.
            mProfilePath = personDetails.getString(LABEL_PROFILE_PATH);

            if(personDetails.has(LABEL_KNOWN_FOR)) {
                JSONArray knownFor = personDetails.getJSONArray(LABEL_KNOWN_FOR);

                for (int i = 0; i < knownFor.length(); i++) {
                    JSONObject knownForEntry = knownFor.getJSONObject(i);
                    // media_type is required in each entry; a missing one aborts the loop and
                    // leaves later entries unread.
                    String mediaType = knownForEntry.getString(LABEL_MEDIA_TYPE);

                    // Only the exact value movie builds a Movie, and any other value goes to the
                    // TV list. Movie's constructor catches its own parse errors, so a bad movie
                    // entry still adds a partly filled Movie.
                    if (mediaType.equals(LABEL_MOVIE)) {
                        Movie movie = new Movie(knownForEntry.toString());
                        mCastInMovie.add(movie);
                    } else {
                        TV tv = new TV(knownForEntry.toString());
                        mCastInTV.add(tv);
                    }
                }
            }

        }   catch (JSONException e) {
            Log.e(LOG_TAG,"Error while trying to create object Person with " +
                    personJSONDetailsStr);
            e.printStackTrace();
        }
    }

    private void extractAlsoKnownAs(JSONArray alsoKnownAs) throws JSONException{

        // Appends each alias as text, in array order, to the list created at field initialization.
        for (int i = 0; i < alsoKnownAs.length(); i++)
            mAlsoKnownAs.add(alsoKnownAs.getString(i));
    }

    //~> Property methods

    public Boolean getmAdult() {
        return mAdult;
    }

    public void setmAdult(Boolean mAdult) {
        this.mAdult = mAdult;
    }

    public List<String> getmAlsoKnownAs() {
        return mAlsoKnownAs;
    }

    public void setmAlsoKnownAs(List<String> mAlsoKnownAs) {
        this.mAlsoKnownAs = mAlsoKnownAs;
    }

    public String getmBiography() {
        return mBiography;
    }

    public void setmBiography(String mBiography) {
        this.mBiography = mBiography;
    }

    public String getmBirthdate() {
        return mBirthdate;
    }

    public void setmBirthdate(String mBirthdate) {
        this.mBirthdate = mBirthdate;
    }

    public String getmDeathdate() {
        return mDeathdate;
    }

    public void setmDeathdate(String mDeathdate) {
        this.mDeathdate = mDeathdate;
    }

    public Integer getmGender() {
        return mGender;
    }

    public void setmGender(Integer mGender) {
        this.mGender = mGender;
    }

    public String getmHomepage() {
        return mHomepage;
    }

    public void setmHomepage(String mHomepage) {
        this.mHomepage = mHomepage;
    }

    public Integer getmId() {
        return mId;
    }

    public void setmId(Integer mId) {
        this.mId = mId;
    }

    public String getmImdbId() {
        return mImdbId;
    }

    public void setmImdbId(String mImdbId) {
        this.mImdbId = mImdbId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmPlaceOfBirth() {
        return mPlaceOfBirth;
    }

    public void setmPlaceOfBirth(String mPlaceOfBirth) {
        this.mPlaceOfBirth = mPlaceOfBirth;
    }

    public Double getmPopularity() {
        return mPopularity;
    }

    public void setmPopularity(Double mPopularity) {
        this.mPopularity = mPopularity;
    }

    public String getmProfilePath() {
        return mProfilePath;
    }

    public void setmProfilePath(String mProfilePath) {
        this.mProfilePath = mProfilePath;
    }

    public List<Movie> getmCastInMovie() {
        // Returns the live list, which getLabelDescription also reads, so changes made through it
        // alter the caption.
        return mCastInMovie;
    }

    public void setmCastInMovie(List<Movie> mCastInMovie) {
        this.mCastInMovie = mCastInMovie;
    }

    public List<TV> getmCastInTV() {
        return mCastInTV;
    }

    public void setmCastInTV(List<TV> mCastInTV) {
        this.mCastInTV = mCastInTV;
    }

    //~> Methods used to compare objects

    @Override
    public int compareTo(@NonNull Person person) {
        // Orders by String.compareTo on names, which is case-sensitive; a name set to null through
        // setmName makes this throw.
        return getmName().compareTo(person.getmName());
    }

    public Integer getId(){
        return getmId();
    }

    @Override
    public String getLabelTitle() {
        return getmName();
    }

    @Override
    public String getLabelDescription() {

        List<Movie> castInMovies = getmCastInMovie();
        List<TV> castInTV = getmCastInTV();
        // The caption starts with a fixed prefix, and each title then follows with its own
        // trailing newline.
        StringBuilder caption = new StringBuilder("Znany z: ");

        //===========| Checks if it's a cast in movie or cast in TV |==========//

        if(castInMovies.size()>0){
            // Movies take precedence: TV names are listed only when there is no movie at all. With
            // movies A and B plus one show, the result is the prefix, then A, a newline, B and a
            // newline; with no entries, it is just the prefix.
            for (int i=0; i<castInMovies.size(); i++){
                caption.append(castInMovies.get(i).getTitle())
                        .append('\n');
            }
        } else{
            for (int i=0; i<castInTV.size(); i++){
                caption.append(castInTV.get(i).getmName())
                        .append('\n');
            }
        }

        return caption.toString();
    }

    @Override
    public Double getPopularity(){
        // Returns -1.0 when popularity was absent from the JSON.
        return getmPopularity();
    }

    @Override
    public Pair<String, String> getImageThumbnailURLAndSize() {

        // The profile path, possibly the text "null", is paired with the fixed size label w500.
        return new Pair<>(getmProfilePath(),"w500");
    }

    @Override
    public Drawable getTypeIcon() {
        return Config.getAppResources().getDrawable(R.drawable.ic_person_pin);
    }

    public String getObjectType(){
        // Localized type label read from string resources on each call.
        return Config.getAppResources().getString(R.string.person_person);
    }
}
