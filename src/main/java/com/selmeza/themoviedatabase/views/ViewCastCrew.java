/*
 * Shows the cast, guest stars or crew of a title, using only data carried in the starting intent.
 * onCreate applies theme and locale, sets up the toolbar, and then calls three steps in order.
 * initSettingsAndMembers picks the list type and toolbar title, recreatePersonList rebuilds person
 * objects from four parallel array extras, and setAdapter binds them to the ListView through
 * AdapterPeople. Tapping a row opens ViewPerson with that person's id and name.
 */
package com.selmeza.themoviedatabase.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.model.PersonCast;
import com.selmeza.themoviedatabase.model.PersonCrew;
import com.selmeza.themoviedatabase.views.adapters.AdapterPeople;
import com.selmeza.themoviedatabase.views.config.Config;

import java.util.ArrayList;
import java.util.List;

public class ViewCastCrew extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Keys of the four parallel list extras read by recreatePersonList; index i in each list
     * describes the same person.
     */
    public static final String LABEL_IDS = "person.id";
    public static final String LABEL_NAMES = "person.name";
    public static final String LABEL_ROLES = "person.role";
    public static final String LABEL_PROFILE_PATH = "profile.path";
    private final String LOG_TAG = getClass().getSimpleName();
    private String mMediaType, mCastOrCrew;
    /**
     * Raw type: it holds PersonCast objects when the category is "person.cast" and PersonCrew
     * objects otherwise.
     */
    private List mPeopleList;
    private AdapterPeople mPeopleAdapter;
    private TextView mToolbarTitleTextView;
    private ListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever they set is in place when
        // the layout is inflated.
        Config.loadTheme(this, getResources());
        Config.loadLocale(this, getResources());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cast_crew_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initSettingsAndMembers writes the title into this view, so it must be found first.
        mToolbarTitleTextView = toolbar.findViewById(R.id.cast_crew_toolbar_textview);

        mListView = findViewById(R.id.view_cast_crew_list_view);
        // initSettingsAndMembers must run first: it creates the empty mPeopleList that
        // recreatePersonList fills.
        initSettingsAndMembers(getIntent());
        recreatePersonList(getIntent());
        setAdapter();
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initSettingsAndMembers(Intent intent) {
        mMediaType = intent.getStringExtra("media.type");
        mCastOrCrew = intent.getStringExtra("person.category");
        // There are three cases. "person.cast" for anything but an episode is cast, and
        // "person.cast" for an episode is guest stars. Any other category is crew. Both extras
        // must be present, since equals on a null value throws NullPointerException. The title is
        // the loading label, " - ", then the lowercased section name.
        if (mCastOrCrew.equals("person.cast") && !mMediaType.equals("episode")) {// TV show/ movie CAST
            mPeopleList = new ArrayList<PersonCast>();
            mToolbarTitleTextView.setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label") + " - " + getString(R.string.object_cast).toLowerCase());
        }
        else if (mCastOrCrew.equals("person.cast") && mMediaType.equals("episode")) {// episode GUESTSTARS
            mPeopleList = new ArrayList<PersonCast>();
            mToolbarTitleTextView.setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label") + " - " + getString(R.string.tv_episode_guest_stars).toLowerCase());
        }
        else {// CREW
            mPeopleList = new ArrayList<PersonCrew>();
            mToolbarTitleTextView.setText(intent.getStringExtra("com.selmeza.themoviedatabase.loading.label") + " - " + getString(R.string.object_crew).toLowerCase());
        }
    }

    /**
     * Builds one person for each index of the id list, taking the name, role and profile path at
     * the same index. For cast, the role becomes the character; for crew, it becomes the job.
     */
    public void recreatePersonList(Intent intent) {
        // personIds sets the count. The other three lists must be at least as long, or get(i)
        // throws IndexOutOfBoundsException.
        List<Integer> personIds = intent.getIntegerArrayListExtra(LABEL_IDS);
        List<String> personNames = intent.getStringArrayListExtra(LABEL_NAMES);
        List<String> roles = intent.getStringArrayListExtra(LABEL_ROLES);
        List<String> profilePaths = intent.getStringArrayListExtra(LABEL_PROFILE_PATH);

        for (int i=0; i<personIds.size(); i++) {
            // Uses the same category test as initSettingsAndMembers, so each element matches the
            // list type chosen there.
            if (mCastOrCrew.equals("person.cast")) {
                PersonCast person = new PersonCast();
                person.setmId(personIds.get(i));
                person.setmName(personNames.get(i));
                person.setmCharacter(roles.get(i));
                person.setmProfilePath(profilePaths.get(i));
                mPeopleList.add(person);
            }
            else {
                PersonCrew person = new PersonCrew();
                person.setmId(personIds.get(i));
                person.setmName(personNames.get(i));
                person.setmJob(roles.get(i));
                person.setmProfilePath(profilePaths.get(i));
                mPeopleList.add(person);
            }
            // mPeopleList starts empty, so index i is the person just added.
            Log.d(LOG_TAG, mPeopleList.get(i).toString());
        }
    }

    private void setAdapter() {
        mPeopleAdapter = new AdapterPeople(this, mCastOrCrew, mPeopleList);
        mListView.setAdapter(mPeopleAdapter);
        // Tells the adapter to refresh right after it is attached, with the list already filled.
        mPeopleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast to PersonCast or PersonCrew holds because the same category test decided which
        // type was stored. Both branches send the same id and name extras to ViewPerson.
        if (mCastOrCrew.equals("person.cast")) {
            PersonCast clickedPerson = (PersonCast) mPeopleAdapter.getItem(position);
            Intent intent = new Intent(this, ViewPerson.class);
            intent.putExtra(ViewMovie.LABEL_PERSON_ID, clickedPerson.getmId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", clickedPerson.getmName());
            startActivity(intent);
        }
        else {
            PersonCrew clickedPerson = (PersonCrew) mPeopleAdapter.getItem(position);
            Intent intent = new Intent(this, ViewPerson.class);
            intent.putExtra(ViewMovie.LABEL_PERSON_ID, clickedPerson.getmId());
            intent.putExtra("com.selmeza.themoviedatabase.loading.label", clickedPerson.getmName());
            startActivity(intent);
        }
    }
}
