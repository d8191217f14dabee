/*
 * Runs a browser-based sign-in. Tapping login fetches a request token, and on success opens the
 * authentication page for that token in an external viewer. When the activity is started with a
 * data URI, the request_token query parameter is turned into a create-session request. Both
 * requests go through DataLoader, which reports back to notifyDataLoadingComplete. That callback
 * tells them apart by comparing the returned request URL with the one stored when the request was
 * sent. A granted session id is saved to default shared preferences and passed on to the home
 * screen.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

public class ViewLogin extends AppCompatActivity implements View.OnClickListener, DataLoaderListener {

    private Toolbar mToolbar;
    private Button mLoginButton;
    private Button mRegisterButton;
    /**
     * URL of the last request-token call. Results are matched against it by string equality, so it
     * is assigned before execute.
     */
    private String mRequestTokenRequest;
    /**
     * URL of the create-session call. It stays null when the activity was not opened with a data
     * URI.
     */
    private String mSessionRequest;
    private ImageView mSearchIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is loaded before super.onCreate so the inflated layout uses it.
        Config.loadTheme(this, getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mLoginButton = findViewById(R.id.activity_login_button_login);
        mRegisterButton = findViewById(R.id.activity_login_button_register);
        mLoginButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);

        mToolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSearchIcon = findViewById(R.id.toolbar_search_icon);
        mSearchIcon.setVisibility(View.GONE);

        // The request token arrives in a data URI on the launching intent. getQueryParameter
        // returns null if the parameter is missing, and that null is passed to the URL builder as
        // it is.
        Intent redirectIntent = getIntent();
        Uri redirectData = redirectIntent.getData();

        if (redirectData != null) {
            DataLoader loader = new DataLoader(this);
            mSessionRequest = AuthenticationAPI.getCreateSessionURL(redirectData.getQueryParameter("request_token"));
            loader.execute(mSessionRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up starts ViewHome as a new activity instead of going back, and this screen is
                // not finished.
                startActivity(new Intent(this, ViewHome.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by comparing against the stored fields. Any other view is
        // ignored.
        if (v.equals(mLoginButton)) {
            DataLoader loader = new DataLoader(this);
            mRequestTokenRequest = AuthenticationAPI.getRequestTokenURL();
            loader.execute(mRequestTokenRequest);

        } else if (v.equals(mRegisterButton)) {
            // Registration is handed off to an external viewer, and nothing comes back to this
            // activity from it.
            Intent registerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.themoviedb.org/account/signup"));
            startActivity(registerIntent);
        }
    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        // Each branch handles one request kind. A result whose URL matches neither stored field is
        // dropped.
        if (result.getmRequest().equals(mRequestTokenRequest)) {
            if (result.getmStatusCode() == HttpResult.HTTP_OK) {

                // The token is parsed from the response body and embedded in the authentication
                // URL opened here. A session can only be requested later, from a data URI carrying
                // that token.
                AuthenticationAPI.RequestToken requestToken = AuthenticationAPI.parseRequestToken(result.getmResult());
                Intent authIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AuthenticationAPI.getAuthenticationURL(requestToken.getmRequestToken())));
                startActivity(authIntent);

            } else {
                // A non-200 token response only shows a long toast. No retry is made.
                Toast.makeText(getApplicationContext(), "Nie udało się wygenerować tokena logowania", Toast.LENGTH_LONG).show();
            }

        } else if (result.getmRequest().equals(mSessionRequest)) {
            // A non-200 session response shows the same failure as a refused one.
            if (result.getmStatusCode() == HttpResult.HTTP_OK) {

                // A 200 response can still report failure, so ismSuccess is checked before the id
                // is used.
                AuthenticationAPI.Session session = new AuthenticationAPI.Session(result.getmResult());

                if (session.ismSuccess()) {
                    Intent sessionIntent = new Intent(this, ViewHome.class);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // One resource key names both the preference entry and the intent extra, so
                    // readers of either use the same key.
                    editor.putString(getResources().getString(R.string.settings_user_session_id), session.getmSessionId());
                    sessionIntent.putExtra(getResources().getString(R.string.settings_user_session_id), session.getmSessionId());
                    // commit writes synchronously, so the id is stored before the home screen is
                    // started.
                    editor.commit();
                    // Result code 1 and the session intent are set before finish, so a caller that
                    // started this screen for a result gets the id. The home screen is then
                    // started with the same intent.
                    setResult(1, sessionIntent);
                    finish();
                    startActivity(sessionIntent);

                } else {
                    Toast.makeText(getApplicationContext(), "Failed to create a session!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Failed to create a session!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
