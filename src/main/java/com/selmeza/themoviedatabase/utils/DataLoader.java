package com.selmeza.themoviedatabase.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one GET in the background and hands the result to the listener on the UI thread.
 */
public class DataLoader extends AsyncTask<String, Void, HttpResult> {
    private final String LOG_TAG = getClass().getName();

    private final DataLoaderListener listener;

    public DataLoader(DataLoaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected HttpResult doInBackground(String... params) {
        // Exactly one URL is expected. With none, params[0] below throws.
        if (params.length > 1) {
            throw new IllegalArgumentException("Wrong number of parameters passed!");
        }

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // Will contain the raw JSON response as a string.
        String responseBody = null;
        int responseCode = -1;

        try {
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // HttpURLConnection throws from getInputStream for error statuses, so the code is read
            // first. It still reaches the result, with a null body.
            responseCode = urlConnection.getResponseCode();


            // Read the input stream into a String
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                // But it does make debugging a *lot* easier if you print out the completed
                // buffer for debugging.
                buffer.append(line + "\n");

            }

            // An empty body yields null rather than an HttpResult, so listeners must handle null.
            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            responseBody = buffer.toString();
            reader.close();

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error occured: " + e.toString());
        }
        return new HttpResult(responseCode, responseBody, params[0]);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        listener.notifyDataLoadingComplete(result);
    }
}
