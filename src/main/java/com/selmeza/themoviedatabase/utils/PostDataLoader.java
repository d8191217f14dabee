/*
 * Background task that sends one POST to a single URL and hands the outcome to a listener on the
 * main thread. The request can carry a JSON body built from a string map. The constructor converts
 * the map once. doInBackground writes that body, reads the status code and the response text, and
 * wraps them with the URL in an HttpResult. onPostExecute passes the result on, and does nothing
 * when there is no listener.
 */
package com.selmeza.themoviedatabase.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDataLoader extends AsyncTask<String, Void, HttpResult> {

    private final String LOG_TAG = getClass().getName();

    private DataLoaderListener listener;

    /**
     * Stays null when no map was given, and then no request body is written.
     */
    private JSONObject mPostData;

    public PostDataLoader(@Nullable DataLoaderListener listener, @Nullable Map<String, String> data) {
        if (listener != null) {
            this.listener = listener;
        }

        if (data != null) {
            try {
                mPostData = new JSONObject();
                for (String key : data.keySet()) {
                    String dataItem = data.get(key);
                    // Each value is typed by its text: "42" becomes Long 42, "true" or "false" a
                    // boolean, and "3.14" or ".5" a Double. Anything else, such as "-3" or "1.",
                    // stays a string, because the patterns allow no sign and no trailing dot.
                    if (dataItem.matches("\\d+")) {
                        mPostData.put(key, Long.parseLong(dataItem));
                    } else if (dataItem.equals("true") || dataItem.equals("false")) {
                        mPostData.put(key, dataItem.equals("true"));
                    } else if (dataItem.matches("\\d+\\.\\d+|\\.\\d+")) {
                        mPostData.put(key, Double.parseDouble(dataItem));
                    } else {
                        mPostData.put(key, dataItem);
                    }
                }
            } catch (JSONException e) {
                // On a JSONException the keys already put stay in mPostData and the remaining ones
                // are dropped.
                Log.e(LOG_TAG, "Input map malformed!!!");
                e.printStackTrace();
            }
        }

    }

    @Override
    protected HttpResult doInBackground(String... params) {
        // Exactly one URL is expected, and only params[0] is read.
        if (params.length > 1) {
            throw new IllegalArgumentException("Wrong number of parameters passed!");
        }

        HttpURLConnection urlConnection = null;

        // Will contain the raw JSON response as a string.
        String responseBody = null;
        int responseCode = -1;

        try {
            final URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Send post request if there is some data to send
            if (mPostData != null) {
                // Getting the output stream connects implicitly, so no explicit connect() is
                // needed here; the request is sent at the latest by getResponseCode() below.
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(mPostData.toString());
                wr.flush();
            }

            // Read before the body so the code is kept even when getInputStream() throws, as
            // HttpURLConnection does for error statuses such as 404; in that case the body stays
            // null.
            responseCode = urlConnection.getResponseCode();


            // Read the input stream into a String
            final InputStream inputStream = urlConnection.getInputStream();
            final StringBuilder buffer = new StringBuilder();

            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                // But it does make debugging a *lot* easier if you print out the completed
                // buffer for debugging.
                buffer.append(line + "\n");

            }

            // An empty body returns null instead of an HttpResult, so the listener receives null
            // and the status code is not passed on.
            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            responseBody = buffer.toString();
            reader.close();

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error occured: " + e.toString());
        }
        // After an IOException this still returns a result, with code -1 if no response arrived
        // and a null body.
        return new HttpResult(responseCode, responseBody, params[0]);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        if (listener != null) {
            listener.notifyDataLoadingComplete(result);
        }
    }
}
