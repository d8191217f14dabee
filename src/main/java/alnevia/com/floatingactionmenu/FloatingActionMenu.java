/*
 * Turns a floating action button into a menu that fans out one extra button per registered item
 * above itself, then pulls them back on the next toggle. Items queued with addMenuItem are read
 * only when the menu opens, so changes show at the next open. toggleButtons flips the open flag,
 * replays the icon animation and picks the showButtons or hideButtons overload that matches the
 * parent layout type. The show overloads fill the shared button and label arrays that the hide
 * overloads later walk, so each hide relies on an earlier show on the same parent. In a
 * CoordinatorLayout, opening also attaches FAMBehavior, which closes the menu when a nested scroll
 * starts.
 */
package alnevia.com.floatingactionmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class FloatingActionMenu extends FloatingActionButton {

    /**
     * Context used to inflate the extra buttons and to create the label views.
     */
    private Context mContext;
    /**
     * True between an opening toggle and the next closing one; isShowing and FAMBehavior read it.
     */
    private boolean mIsToggled;
    /**
     * Items in insertion order; index 0 gets the button nearest the menu and the shortest
     * animation delay.
     */
    private List<FAMMenuItem> menuItems;
    private View.OnClickListener mMenuItemListener;
    /**
     * Views created by the latest showButtons call, one slot per menu item; the hide methods
     * iterate these arrays.
     */
    private FloatingActionButton[] mAdditionalButtons;
    private TextView[] textViews;

    /**
     * Codes returned by determineLayout that select which show and hide overload runs.
     */
    private final int RELATIVE_LAYOUT = 0;
    private final int LINEAR_LAYOUT = 1;
    private final int COORDINATOR_LAYOUT = 2;


    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        menuItems = new LinkedList<>();

        // The cast requires ic_menu to load as an AnimatedVectorDrawable; any other drawable type
        // throws ClassCastException.
        Drawable d = getResources().getDrawable(R.drawable.ic_menu);
        setImageDrawable((AnimatedVectorDrawable) d);
    }

    public FloatingActionMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        mContext = context;

        menuItems = new LinkedList<>();

        final Drawable d = getResources().getDrawable(R.drawable.ic_menu);
        setImageDrawable((AnimatedVectorDrawable) d);
    }

    public FloatingActionMenu(Context context) {
        super(context);

        mContext = context;

        menuItems = new LinkedList<>();

        final Drawable d = getResources().getDrawable(R.drawable.ic_menu);
        setImageDrawable((AnimatedVectorDrawable) d);

    }

    /**
     * Items are read only when the menu next opens, so an open menu keeps the buttons it already
     * shows.
     */
    public void addMenuItem(String textTitle, int drawable, View.OnClickListener listener) {
        menuItems.add(new FAMMenuItem(textTitle, drawable, listener));
    }

    /**
     * Like adding, clearing changes nothing on screen until the next open.
     */
    public void clearMenuItems() {
        menuItems.clear();
    }


    /**
     * Opens the menu if it is closed, otherwise closes it. rootLayout must be the parent that
     * holds this button and must be a RelativeLayout, LinearLayout or CoordinatorLayout, or
     * determineLayout throws IllegalArgumentException. buttonID is a layout resource whose root is
     * a FloatingActionButton, inflated once per item.
     */
    public void toggleButtons(final ViewGroup rootLayout, int buttonID) {
        if (!mIsToggled) {
            mIsToggled = true;
            {
                // Stops any running icon animation, loads the menu drawable again and starts it,
                // so each toggle replays the icon animation from its beginning.
                Drawable d = getDrawable();
                if (d instanceof Animatable) {
                    Animatable a = (Animatable) d;
                    if (a.isRunning()) {
                        a.stop();
                    }
                }
                setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));
                if (getDrawable() instanceof Animatable)
                    ((Animatable) getDrawable()).start();
            }

            switch (determineLayout(rootLayout, buttonID)) {
                case RELATIVE_LAYOUT:
                    showButtons((RelativeLayout) rootLayout, buttonID);
                    break;
                case COORDINATOR_LAYOUT:
                    // Requires this button's layout params to be CoordinatorLayout ones; the
                    // attached behavior lets a nested scroll close the menu.
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
                    lp.setBehavior(new FAMBehavior());
                    this.setLayoutParams(lp);
                    showButtons((CoordinatorLayout) rootLayout, buttonID);
                    break;
            }
        } else {
            mIsToggled = false;
            {
                Drawable d = getDrawable();
                if (d instanceof Animatable) {
                    Animatable a = (Animatable) d;
                    if (a.isRunning())
                        a.stop();
                }
                setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));
                if (getDrawable() instanceof Animatable)
                    ((Animatable) getDrawable()).start();
            }

            switch (determineLayout(rootLayout, buttonID)) {
                case RELATIVE_LAYOUT:
                    hideButtons((RelativeLayout) rootLayout);
                    break;
                case COORDINATOR_LAYOUT:
                    hideButtons((CoordinatorLayout) rootLayout);
                    break;
            }
        }
    }

    /**
     * Tests with instanceof in this order, so subclasses of these layouts match too; buttonID
     * takes no part in the choice.
     */
    private int determineLayout(ViewGroup layout, int buttonID) {
        if (layout instanceof RelativeLayout) return RELATIVE_LAYOUT;
        if (layout instanceof LinearLayout) return LINEAR_LAYOUT;
        if (layout instanceof CoordinatorLayout) return COORDINATOR_LAYOUT;
        throw new IllegalArgumentException("This layout is unsupported!");
    }


    /**
     * Inserts each new button and label at this menu's child index, which pushes the menu later in
     * drawing order so it stays drawn on top of them.
     */
    private void showButtons(final RelativeLayout layout, int buttonID) {

        mAdditionalButtons = new FloatingActionButton[menuItems.size()];
        textViews = new TextView[menuItems.size()];
        int position = layout.indexOfChild(this);

        for (int i = 0; i < mAdditionalButtons.length; i++) {
            mAdditionalButtons[i] = (FloatingActionButton) LayoutInflater.from(mContext).inflate(buttonID, layout, false);
            mAdditionalButtons[i].setImageDrawable(getResources().getDrawable(menuItems.get(i).mDrawable, null));
            // Ids run 50000, 50001 and so on by item index.
            mAdditionalButtons[i].setId(50000 + i);
            mAdditionalButtons[i].setOnClickListener(menuItems.get(i).menuListener);

            final FloatingActionButton fab = mAdditionalButtons[i];
            layout.addView(mAdditionalButtons[i], position);

            final int order = i;
            // Button i starts its 300 ms slide after i * 250 ms and ends at -10dp - 50dp*(i+1):
            // item 0 at -60dp, item 1 at -110dp.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.animate()
                            .translationY(applyDimensionDP(-10, getResources()) + applyDimensionDP(-50, getResources()) * (order + 1))
                            .setDuration(300);

                }
            }, i * 250);
        }

        // Labels start invisible at the parent's bottom-end corner, then are shifted 80dp left and
        // moved up by 40dp + 50dp*(i+1), for example -90dp for item 0.
        for (int i = 0; i < mAdditionalButtons.length; i++) {
            textViews[i] = new TextView(mContext);
            textViews[i].setAlpha(0);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);

            TextView tv = textViews[i];
            tv.setTextColor(Color.WHITE);
            tv.setText(menuItems.get(i).mTextTitle);
            tv.setBackground(getResources().getDrawable(R.drawable.satanicus1991_background, null));
            tv.setLayoutParams(lp);
            // These padding values are raw pixels, not dp.
            tv.setPadding(100, 10, 100, 10);

            layout.addView(tv, position);

            tv.setTranslationY(applyDimensionDP(-40, getResources()) + applyDimensionDP(-50, getResources()) * (i + 1));
            tv.setTranslationX(applyDimensionDP(-80, getResources()));
        }
        // All labels fade in together after size * 250 ms, so with 3 items they fade in at 750 ms,
        // once the last button has started moving.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (TextView tv : textViews) {
                    tv.animate().alpha(1).setDuration(300).start();
                }
            }
        }, menuItems.size() * 250);

    }

    /**
     * Slides every button back and removes it from the parent after 300 ms, when its slide ends;
     * labels are removed at once. Uses the arrays from the last open.
     */
    private void hideButtons(final RelativeLayout parent) {

        for (int i = 0; i < mAdditionalButtons.length; i++) {

            final FloatingActionButton fab = mAdditionalButtons[i];
            // applyDimensionDP(0) is 0, so every button's target is its untranslated position
            // whatever its index.
            fab.animate().translationY(applyDimensionDP(0, getResources()) * (i + 1)).setDuration(300);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(fab);
                }
            }, 300);

            parent.removeView(textViews[i]);
        }
    }

    /**
     * Same staggered fan-out as the RelativeLayout version but without labels; buttons are mini
     * sized and receive freshly generated ids.
     */
    private void showButtons(CoordinatorLayout layout, int buttonID) {

        mAdditionalButtons = new FloatingActionButton[menuItems.size()];
        textViews = new TextView[menuItems.size()];
        int position = layout.indexOfChild(this);


        for (int i = 0; i < mAdditionalButtons.length; i++) {
            mAdditionalButtons[i] = (FloatingActionButton) LayoutInflater.from(mContext).inflate(buttonID, layout, false);
            mAdditionalButtons[i].setImageDrawable(getResources().getDrawable(menuItems.get(i).mDrawable, null));
            mAdditionalButtons[i].setId(View.generateViewId());
            mAdditionalButtons[i].setSize(FloatingActionButton.SIZE_MINI);
            mAdditionalButtons[i].setOnClickListener(menuItems.get(i).menuListener);

            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.END;
            CoordinatorLayout.LayoutParams parent = (CoordinatorLayout.LayoutParams) getLayoutParams();
            // Copies the menu's left and top margins and scales its right and bottom margins by
            // 1.5, truncated: a 16px margin becomes 24px.
            lp.setMargins(parent.leftMargin, parent.topMargin, (int) (parent.rightMargin * 1.5),
                    (int) (parent.bottomMargin * 1.5));
            mAdditionalButtons[i].setLayoutParams(lp);

            final FloatingActionButton fab = mAdditionalButtons[i];
            layout.addView(mAdditionalButtons[i], position);

            final int order = i;
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.animate()
                            .translationY(applyDimensionDP(-10, getResources()) + applyDimensionDP(-50, getResources()) * (order + 1))
                            .setDuration(300);
                }
            }, i * 250);
        }
    }

    /**
     * Returns each button to zero translation, then removes it from the layout 300 ms later, when
     * the slide ends.
     */
    private void hideButtons(final CoordinatorLayout layout) {

        for (int i = 0; i < mAdditionalButtons.length; i++) {

            final FloatingActionButton fab = mAdditionalButtons[i];
            fab.animate().translationY(applyDimensionDP(0, getResources()) * (i + 1)).setDuration(300);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.removeView(fab);
                }
            }, 300);
        }
    }

    /**
     * Reports the toggle flag, which changes at once even though buttons appear and disappear over
     * delayed animations.
     */
    public boolean isShowing() {
        return mIsToggled;
    }

    /**
     * Converts dp to pixels using the display density: at density 2, -50dp becomes -100 pixels.
     */
    private float applyDimensionDP(float value, Resources res) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, res.getDisplayMetrics());
    }

    public void setMenuItemListener(View.OnClickListener menuItemListener) {
        mMenuItemListener = menuItemListener;
    }


    /**
     * Per-item record read by showButtons: the label text, the drawable resource id for the button
     * icon, and the click listener attached to that button.
     */
    private class FAMMenuItem {

        private String mTextTitle;
        private int mDrawable;
        private View.OnClickListener menuListener;

        public FAMMenuItem(String textTitle, int drawable, View.OnClickListener listener) {
            menuListener = listener;
            mTextTitle = textTitle;
            mDrawable = drawable;
        }

        public void setmTextTitle(String mTextTitle) {
            this.mTextTitle = mTextTitle;
        }

        public void setmDrawable(int mDrawable) {
            this.mDrawable = mDrawable;
        }

        public String getmTextTitle() {
            return mTextTitle;
        }

        public int getmDrawable() {
            return mDrawable;
        }

        public View.OnClickListener getMenuListener() {
            return menuListener;
        }
    }
}
