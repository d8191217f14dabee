/*
 * Runs the first-launch welcome pager and the sign-in flow behind it. onCreate always starts a
 * languages request. If the first-launch flag in the default shared preferences is already false,
 * it goes straight to ViewHome. Otherwise it builds five pages (home, login, language, theme,
 * done), a row of dots and the Next and Skip buttons, and fetches the TMDB configuration when none
 * is loaded. Every DataLoader reply returns to notifyDataLoadingComplete, which tells replies
 * apart by comparing their request URL with the stored URL fields. In that chain, a request_token
 * in the launching intent creates a session, a stored or new session id fetches account details,
 * and those details complete the login page.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.api.AccountAPI;
import com.selmeza.themoviedatabase.api.AuthenticationAPI;
import com.selmeza.themoviedatabase.api.ConfigurationAPI;
import com.selmeza.themoviedatabase.model.Configuration;
import com.selmeza.themoviedatabase.model.User;
import com.selmeza.themoviedatabase.objects.HttpResult;
import com.selmeza.themoviedatabase.utils.DataLoader;
import com.selmeza.themoviedatabase.views.ViewHome;
import com.selmeza.themoviedatabase.views.config.Config;
import com.selmeza.themoviedatabase.views.interfaces.DataLoaderListener;

import javax.net.ssl.HttpsURLConnection;

public class ViewWelcome extends AppCompatActivity implements DataLoaderListener {

    private AdapterWelcome mPagerAdapter;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private TextView[] mDots;
    private Button mButtonNext;
    private Button mButtonSkip;

    private FragmentWelcomeLogin mLoginFragment;
    private FragmentWelcomeDone mDoneFragment;

    /**
     * Each field holds the URL of the latest request of its kind, so notifyDataLoadingComplete can
     * match replies to it.
     */
    private String mLanguagesRequest;
    private String mSessionRequest;
    private String mAccountDetailsRequest;
    private String mConfigRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Config.initLocale(this,this.getResources());
        super.onCreate(savedInstanceState);

        Config.setAppResources(this.getResources());
        // Set before the first request URL is built below.
        Config.API_KEY=getResources().getString(R.string.TMDB_API_KEY);

        DataLoader loader=new DataLoader(this);
        mLanguagesRequest=ConfigurationAPI.getLanguagesURL();
        // Runs on every launch, including when the welcome pages are skipped.
        loader.execute(mLanguagesRequest);

        //get the shared preferences
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //check if the activity was launched before
        if(!sharedPreferences.getBoolean(getString(R.string.settings_key_firstlaunch),true)){
            //load the home screen
            launchHomeScreen();
            //activity was already launched before. do not display welcome screen
            finish();
        }else{

            //full screen code
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                // Lets the layout extend under the status bar, which changeStatusBarColor then
                // makes transparent.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }


            //load the configuration here
            DataLoader configurationLoader=new DataLoader(this);
            // Skipped when Config already holds a configuration.
            if(Config.getTmdbConfiguration()==null){
                mConfigRequest=ConfigurationAPI.getConfigurationBaseURL();
                configurationLoader.execute(mConfigRequest);
            }

            setContentView(R.layout.activity_welcome);
            mDotsLayout=findViewById(R.id.layout_dots);
            mViewPager=findViewById(R.id.view_pager);
            mButtonNext=findViewById(R.id.button_next);
            mButtonSkip=findViewById(R.id.button_skip);
            mPagerAdapter = new AdapterWelcome(getSupportFragmentManager());

            //add the fragments
            mPagerAdapter.addFragment(new FragmentWelcomeHome());
            // The login and done pages are kept in fields because the activity calls into them
            // later.
            mLoginFragment=new FragmentWelcomeLogin();
            mDoneFragment=new FragmentWelcomeDone();
            mPagerAdapter.addFragment(mLoginFragment);
            mPagerAdapter.addFragment(new FragmentWelcomeLanguage());
            mPagerAdapter.addFragment(new FragmentWelcomeTheme());
            mPagerAdapter.addFragment(mDoneFragment);

            //push the fragments
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(mViewPagerChangeListener);

            changeStatusBarColor();
            addBottomDots(0);

            //OnClickListeners
            mButtonSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchHomeScreen();
                }
            });

            mButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next page index; on the last page (index 4 of 5) it equals the count, so
                    // Next opens the home screen instead.
                    int current=mViewPager.getCurrentItem()+1;
                    if(current<mPagerAdapter.getCount()){
                        //move to next page
                        mViewPager.setCurrentItem(current);
                    }else{
                        launchHomeScreen();
                    }
                }
            });

            //fetch the intent to web authentication
            Intent intent=getIntent();

            Uri uri=intent.getData();

            String sessionId=sharedPreferences.getString(getString(R.string.settings_user_session_id),null);
            // The activity carries data when the browser returns from the authentication page; its
            // request_token query parameter is exchanged for a session.
            if(uri !=null){
                //parse the request token
                String requestToken=uri.getQueryParameter("request_token");
                //retrieve the session id
                DataLoader dataLoader=new DataLoader(this);
                mSessionRequest=AuthenticationAPI.getCreateSessionURL(requestToken);
                dataLoader.execute(mSessionRequest);

                mLoginFragment.notifyLoadingStarted();
                // Index 1 is the login page, which was added second above.
                mViewPager.setCurrentItem(1);
            }

            // A saved session id skips the token exchange and fetches account details directly.
            if(sessionId !=null){
                DataLoader accountDetailsLoader=new DataLoader(this);
                mAccountDetailsRequest=AccountAPI.getAccountDetailsURL(sessionId);
                accountDetailsLoader.execute(mAccountDetailsRequest);
                mLoginFragment.notifyLoadingStarted();
                mViewPager.setCurrentItem(1);
            }

        }
    }

    private void launchHomeScreen(){
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Clearing the flag makes later launches go straight to ViewHome.
        editor.putBoolean(getString(R.string.settings_key_firstlaunch),false);
        editor.apply();

        // Ends the done page's animation if it is still running before the activity leaves.
        if(mDoneFragment !=null && mDoneFragment.getValueAnimator() !=null){
            if(mDoneFragment.getValueAnimator().isRunning()){
                mDoneFragment.getValueAnimator().end();
            }
        }

        startActivity(new Intent(ViewWelcome.this, ViewHome.class));
        finish();
    }

    private void addBottomDots(int currentPage){
        // Rebuilt from scratch on each page change, with one dot per adapter page.
        mDots=new TextView[mPagerAdapter.getCount()];

        int activeColor=getResources().getColor(R.color.colorDotsLight);
        int inactiveColor=getResources().getColor(R.color.colorDotsDark);

        mDotsLayout.removeAllViews();
        for(int i = 0; i< mDots.length; i++){
            mDots[i]=new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDots[i].setTextColor(inactiveColor);
            mDotsLayout.addView(mDots[i]);
        }

        // currentPage must be below the page count; the check only guards an empty adapter.
        if(mDots.length>0){
            mDots[currentPage].setTextColor(activeColor);
        }
    }


    ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // On the last page, the Next button gets its final label and Skip is hidden; any other
            // page restores both.
            if(position==mPagerAdapter.getCount()-1){
                mButtonNext.setText("Zaczynamy!");
                mButtonSkip.setVisibility(View.GONE);
            }else{
                mButtonNext.setText("Dalej");
                mButtonSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void changeStatusBarColor(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 has zero alpha, so the layout shows through the status bar.
            window.setStatusBarColor(0);
        }
    }



    @Override
    public void notifyDataLoadingComplete(HttpResult result) {

        // Other statuses are ignored, except for session or account requests: their failure is
        // shown and the login page goes back to its buttons.
        if(result.getmStatusCode()== HttpsURLConnection.HTTP_OK){

            // The first stored URL equal to the reply's request URL decides the branch.
            if(result.getmRequest().equals(mLanguagesRequest)){
                Config.TMDB_LANGUAGES = ConfigurationAPI.getLanguages(result.getmResult());
            }else if(result.getmRequest().equals(mSessionRequest)){
                //session request completed
                AuthenticationAPI.Session session=new AuthenticationAPI.Session(result.getmResult());
                if(session.ismSuccess()){
                    //store the session id into shared preferences
                    SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putString(getResources().getString(R.string.settings_user_session_id),session.getmSessionId());
                    // commit writes synchronously, so the session id is saved before the account
                    // details are fetched.
                    editor.commit();

                    //fetch the user details
                    DataLoader dataLoader=new DataLoader(this);
                    // That reply comes back to this method and lands in the account-details branch
                    // below.
                    mAccountDetailsRequest=AccountAPI.getAccountDetailsURL(session.getmSessionId());
                    dataLoader.execute(mAccountDetailsRequest);

                } else {
                    //session could not be created
                    Toast.makeText(getApplicationContext(),"Failed to create a session!",Toast.LENGTH_LONG).show();
                    mLoginFragment.notifyLoadingFailed();
                }
            }else if(result.getmRequest().equals(mAccountDetailsRequest)){
                //finished loading the user details
                Config.APP_USER=new User(result.getmResult());
                //store the user
                Config.persistUser(this);

                mLoginFragment.notifyLoadingFinished();
            }else if(result.getmRequest().equals(mConfigRequest)){
                //set the configuration
                Config.setTmdbConfiguration(new Configuration(result.getmResult()));
                //save the quality of backdrop images
                Config.initImageQualityConfig(this,getResources());

            }
        }else if(result.getmRequest().equals(mSessionRequest) || result.getmRequest().equals(mAccountDetailsRequest)){
            Toast.makeText(getApplicationContext(),"Failed to create a session!",Toast.LENGTH_LONG).show();
            mLoginFragment.notifyLoadingFailed();
        }

    }
}
