package com.selmeza.themoviedatabase.api;

import android.util.Log;

import com.selmeza.themoviedatabase.api.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all methods needed to authenticate a user using her/ his/ their TMDb account
 */
public class AuthenticationAPI {

    /**
     * Default redirect target that the one-argument getAuthenticationURL passes to the
     * authentication page.
     */
    public static final String APP_URI = "tmdb-app://approved/";
    public static final String LOG_TAG = "AuthenticationAPI";

    /**
     * Get a temporary request token that can be used to validate a TMDb user login
     *
     * @return The URL String for getting a request token
     */
    public static String getRequestTokenURL() {
        // First step of the login flow. Fetch a request token, send the user to
        // getAuthenticationURL, then exchange the approved token with getCreateSessionURL.
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "/authentication/token/new");
    }

    public static RequestToken parseRequestToken(String rawJson) {
        return new RequestToken(rawJson);
    }

    /**
     * Builds the authentication URL for a request token
     *
     * @param requestToken Request token, received from getRequestTokenURL
     * @return The URL to authenticate with
     */
    public static String getAuthenticationURL(String requestToken) {
        // The redirect value is appended without URL encoding.
        return "https://www.themoviedb.org/authenticate/" + requestToken + "?redirect_to=" + AuthenticationAPI.APP_URI;
    }

    /**
     * Builds the authentication URL for a request token
     *
     * @param requestToken Request token, received from getRequestTokenURL
     * @param redirectURI  The URI to redirect to after authentication
     * @return The URL to authenticate with
     */
    public static String getAuthenticationURL(String requestToken, String redirectURI) {
        return "https://www.themoviedb.org/authenticate/" + requestToken + "?redirect_to=" + redirectURI;
    }

    /**
     * formattedToken is appended as given, so it must already be in the form the query string
     * needs.
     */
    public static String getCreateSessionURL(String formattedToken) {
        return GeneralUtils.appendApiKey("https://api.themoviedb.org/3/" + "/authentication/session/new") + "&request_token=" + formattedToken;
    }

    public static Session parseSession(String rawJson) {
        return new Session(rawJson);
    }

    /**
     * Uses "&", so baseURL must already contain a query string.
     */
    public static String appendSessionId(String baseURL, String sessionId) {
        return baseURL + "&session_id=" + sessionId;
    }

    /**
     * On a parse error, fields read before the failure keep their values. The rest stay at their
     * defaults: mSuccess false, mSessionId null.
     */
    public static class Session {
        public final String LOG_TAG = getClass().getName();
        public static final String LABEL_SUCCESS = "success";
        public static final String LABEL_SESSION_ID = "session_id";
        private boolean mSuccess;
        private String mSessionId;

        public Session(String rawJson) {
            try {
                JSONObject sessionJSON = new JSONObject(rawJson);
                // success is read before session_id. A body that has success but no session_id
                // therefore leaves mSuccess set and mSessionId null.
                this.mSuccess = sessionJSON.getBoolean(LABEL_SUCCESS);
                this.mSessionId = sessionJSON.getString(LABEL_SESSION_ID);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Error while trying to create object Session with " + rawJson);
                e.printStackTrace();
            }
        }

        public boolean ismSuccess() {
            return mSuccess;
        }

        public void setmSuccess(boolean mSuccess) {
            this.mSuccess = mSuccess;
        }

        public String getmSessionId() {
            return mSessionId;
        }

        public void setmSessionId(String mSessionId) {
            this.mSessionId = mSessionId;
        }
    }

    public static class RequestToken {
        public static final String LABEL_SUCCESS = "success";
        public static final String LABEL_EXPIRES_AT = "expires_at";
        public static final String LABEL_REQUEST_TOKEN = "request_token";
        /**
         * This field is boxed, so it stays null rather than false when parsing fails. Unboxing it
         * then throws NullPointerException.
         */
        private Boolean mSuccess;
        /**
         * The datetime at which the request token will expire if it has not been validated
         */
        private String mExpiresAt;
        /**
         * This token can now be validated by the user through the authentication/access url
         */
        private String mRequestToken;

        public RequestToken(String rawJson) {
            JSONObject requestTokenJSON;
            try {
                requestTokenJSON = new JSONObject(rawJson);
                this.mSuccess = requestTokenJSON.getBoolean(LABEL_SUCCESS);
                this.mExpiresAt = requestTokenJSON.getString(LABEL_EXPIRES_AT);
                this.mRequestToken = requestTokenJSON.getString(LABEL_REQUEST_TOKEN);
            } catch (JSONException e) {
                // This LOG_TAG is the enclosing class's constant, because this nested class
                // declares none.
                Log.e(LOG_TAG, "Error while trying to create object RequestToken with " + rawJson);
                e.printStackTrace();
            }
        }

        /**
         * Does the same as the constructor and parseRequestToken.
         */
        public static RequestToken generate(String rawJson) {
            return new RequestToken(rawJson);
        }

        public Boolean getmSuccess() {
            return mSuccess;
        }

        public void setmSuccess(Boolean mSuccess) {
            this.mSuccess = mSuccess;
        }

        public String getmExpiresAt() {
            return mExpiresAt;
        }

        public void setmExpiresAt(String mExpiresAt) {
            this.mExpiresAt = mExpiresAt;
        }

        public String getmRequestToken() {
            return mRequestToken;
        }

        public void setmRequestToken(String mRequestToken) {
            this.mRequestToken = mRequestToken;
        }
    }
}
