/*
 * Drives the login page of the welcome pager through three states kept in the static
 * LOADING_STATE: 0 shows the login and register buttons, 1 shows a progress bar, and 2 shows the
 * progress bar and then, one second later, the signed-in user's avatar, name and a success
 * message. Tapping login fetches a request token through DataLoader and, on an HTTP 200 reply,
 * opens the browser at the authentication page built from that token and returnURL. The register
 * button opens the sign-up page instead. The hosting activity moves the state on through
 * notifyLoadingStarted, notifyLoadingFinished and notifyLoadingFailed, and onResume redraws the
 * state that was reached while the page was not showing.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import javax.net.ssl.HttpsURLConnection;

public class FragmentWelcomeLogin extends Fragment implements View.OnClickListener, DataLoaderListener {

    /**
     * Passed along with the request token when the authentication URL is built in
     * notifyDataLoadingComplete.
     */
    private final String returnURL="tmdb-app://welcome-approved/";

    private ImageView imageView;
    private TextView mLoginTextView;
    private TextView mRegisterTextView;
    private TextView mTitleTextView;
    private ProgressBar mProgressBar;
    private Button loginButton;
    private Button registerButton;

    /**
     * Static, so every instance of the class shares one state and it outlives any single instance:
     * 0 idle, 1 loading, 2 user loaded.
     */
    private static int LOADING_STATE=0;

    /**
     * URL of the token request, rebuilt on each login tap.
     */
    private String mRequestTokenRequest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_welcome_login,container,false);

        loginButton =view.findViewById(R.id.login_button);
        registerButton =view.findViewById(R.id.register_button);
        imageView =view.findViewById(R.id.icon);
        mLoginTextView=view.findViewById(R.id.login_login_textview);
        mRegisterTextView=view.findViewById(R.id.login_register_textview);
        mTitleTextView=view.findViewById(R.id.title);
        mProgressBar = view.findViewById(R.id.progress_bar);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so any view other than the login button is
        // handled as the register button.
        if(view.equals(loginButton)){
            //start the oauth request for user authentication
            DataLoader dataLoader=new DataLoader(this);
            mRequestTokenRequest= AuthenticationAPI.getRequestTokenURL();
            // The reply comes back on notifyDataLoadingComplete below.
            dataLoader.execute(mRequestTokenRequest);

        }else{
            Intent intent=new Intent(Intent.ACTION_VIEW);
            String url = "https://www.themoviedb.org/account/signup";
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    private void loadUser(){
        // Runs a second after loading finished, when the screen may have been closed already.
        if(!isAdded())
            return;
        // Config.APP_USER must already hold the user from the account-details reply, because its
        // avatar value and name are read here.
        final String imageUrl="https://www.gravatar.com/avatar/"+Config.APP_USER.getmAvatar()+"?size=500";

        // fetch only downloads the image into Picasso's cache; on success the same URL is loaded
        // into the view, which starts transparent and fades in over one second while the progress
        // bar fades out.
        Picasso.get().load(imageUrl).fetch(new Callback() {
            @Override
            public void onSuccess() {
                imageView.setAlpha(0f);
                Picasso.get().load(imageUrl).into(imageView);
                imageView.animate().setDuration(1000).alpha(1f).start();
                mProgressBar.animate().alpha(0f).setDuration(1000).start();
            }

            @Override
            public void onError(Exception e) {

            }
        });
        // These text and visibility changes happen at once, without waiting for the avatar
        // download to finish.
        mRegisterTextView.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        mLoginTextView.setText(getString(R.string.welcome_login_login_succesful));
        mTitleTextView.setText(String.format(getString(R.string.welcome_login_welcome),Config.APP_USER.getmName()));


    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the redraw while the page is flagged as not visible to the user.
        if(getUserVisibleHint()){
            if(LOADING_STATE==1){
                mRegisterTextView.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoginTextView.setText("");
                mTitleTextView.setText(getString(R.string.welcome_login_loading));
            }else if(LOADING_STATE==2){
                mRegisterTextView.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoginTextView.setText("");
                mTitleTextView.setText(getString(R.string.welcome_login_loading));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadUser();
                    }
                },1000);
            }
        }


    }

    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        // Replies with any other status are dropped, so the buttons stay as they were.
        if(result.getmStatusCode()==HttpsURLConnection.HTTP_OK){
            //start a new intent to authenticate the user
            AuthenticationAPI.RequestToken requestToken = AuthenticationAPI.parseRequestToken(result.getmResult());
            Intent intent=new Intent(Intent.ACTION_VIEW);
            // The token parsed from the reply body and returnURL together build the page opened in
            // the browser.
            String url = AuthenticationAPI.getAuthenticationURL(requestToken.getmRequestToken(),returnURL);
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }

    }

    public void notifyLoadingStarted() {
        // Only records the state; the views are redrawn in onResume, because the activity can call
        // this before this page's view has been inflated.
        LOADING_STATE=1;
    }

    /**
     * Back to the login and register buttons, so the user can try again.
     */
    public void notifyLoadingFailed() {
        LOADING_STATE=0;
        // Without a view yet, the page is inflated with the buttons anyway.
        if(mProgressBar!=null){
            mRegisterTextView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mLoginTextView.setText(getString(R.string.login_description));
            mTitleTextView.setText(getString(R.string.login_title));
        }
    }

    public void notifyLoadingFinished() {
        LOADING_STATE=2;
        // When the page is not visible, state 2 is left for onResume to pick up later.
        if(getUserVisibleHint()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUser();
                }
            },1000);
        }
    }
}
