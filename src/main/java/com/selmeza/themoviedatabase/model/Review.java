package com.selmeza.themoviedatabase.model;

import android.util.Log;

import com.selmeza.themoviedatabase.model.interfaces.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user review of a movie's reviews response.
 */
@Entity
public class Review extends AbstractMDBEntity {

    private final String LOG_TAG = this.getClass().getName();

    public static final String LABEL_AUTHOR = "author";
    public static final String LABEL_CONTENT = "content";
    public static final String LABEL_URL = "url";

    // Unset fields hold the text "null", so the getters never return a null reference.
    private String mAuthor = "null";
    private String mContent = "null";
    private String mUrl = "null";

    public Review() {}

    public Review(final String json) {
        this();

        try {
            JSONObject jsonObject = new JSONObject(json);

            // The author and the content are mandatory. Both are read before either is assigned,
            // so a missing one leaves both at "null" and the url unread.
            String author = jsonObject.getString(LABEL_AUTHOR);
            String content = jsonObject.getString(LABEL_CONTENT);

            mAuthor = author;
            mContent = content;

            if (jsonObject.has(LABEL_URL)) {
                mUrl = jsonObject.getString(LABEL_URL);
            }

        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error while trying to create object Review with " + json);
            e.printStackTrace();
        }
    }

    // getters

    public String getmAuthor() {
        return mAuthor;
    }

    public String getmContent() {
        return mContent;
    }

    /**
     * Names the author and where the full review is, not the whole content.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("author: ").append(mAuthor)
                .append(", url: ").append(mUrl);
        return text.toString();
    }
}
