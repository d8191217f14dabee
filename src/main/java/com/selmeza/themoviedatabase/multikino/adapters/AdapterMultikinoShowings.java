/*
 * Builds list rows for a film's showings, one row per date entry, with the date shown in Polish
 * and one button per start hour. Each button holds the reservation link for its hour, and tapping
 * it fires a view intent for that link through the activity passed to setmActivity. Entries are
 * kept both in the adapter and in a parallel list that getView reads by position.
 */
package com.selmeza.themoviedatabase.multikino.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeza.themoviedatabase.R;
import com.selmeza.themoviedatabase.multikino.model.Entry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdapterMultikinoShowings extends ArrayAdapter<Entry>
    implements View.OnClickListener {

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Parallel copy of the items, filled only by the add and addAll overrides; getView reads
     * positions from here, not from getItem.
     */
    List<Entry> mShowList = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;

    public AdapterMultikinoShowings(@NonNull Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    @Override
    public void add(@Nullable Entry entry) {
        super.add(entry);
        mShowList.add(entry);
    }

    @Override
    public void addAll(@NonNull Collection<? extends Entry> collection) {
        super.addAll(collection);
        mShowList.addAll(collection);
    }

    /**
     * Must be called before any hour button is tapped, since onClick starts the reservation intent
     * through this activity.
     */
    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the hour buttons added below never pile onto a
        // reused row.
        View row = inflater.inflate(R.layout.list_item_multikino_showings, parent, false);

        TextView listItemDateTextView = row.findViewById(R.id.list_item_multikino_date_textview);
        LinearLayout linearLayout = row.findViewById(R.id.dialog_multikino_listview_item_layout);

        // The entry date arrives as year-month-day and is shown as the day number plus the full
        // Polish month name. If it fails to parse, the error is logged, the layout's default label
        // stays, and the buttons are still built.
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("pl")).parse(mShowList.get(position).getDate());
            String dateFormatted = new SimpleDateFormat("d MMMM", Locale.forLanguageTag("pl")).format(date);
            listItemDateTextView.setText(dateFormatted);
        } catch (ParseException e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }

        Entry entry = mShowList.get(position);
        // Hours and direct links are paired by index, so each entry needs at least as many links
        // as hours.
        for(int i = 0; i < entry.getmHours().size(); i ++) {
            ButtonWithExtra button = new ButtonWithExtra(getContext());
            button.putExtra(entry.getmDirectLinks().get(i));
            button.setText(entry.getmHours().get(i));
            button.setOnClickListener(this);
            linearLayout.addView(button);
        }

        return row;

    }

    @Override
    public void onClick(View view) {
        // Only hour buttons carry a link; clicks on any other view are ignored.
        if(view instanceof ButtonWithExtra) {
            String extra = ((ButtonWithExtra)view).getStringExtra();
            Intent multikinoReservationIntent = new Intent(Intent.ACTION_VIEW);
            multikinoReservationIntent.setData(Uri.parse(extra));
            mActivity.startActivity(multikinoReservationIntent);
            Log.d(LOG_TAG, "Navigating to ticket reservation at: " + extra);
        }
    }

    private class ButtonWithExtra extends AppCompatButton {

        private String mExtra;

        public ButtonWithExtra(Context context) {
            super(context);
        }

        public void putExtra(String extra) {
            this.mExtra = extra;
        }
        public String getStringExtra() {
            return this.mExtra;
        }
    }
}
