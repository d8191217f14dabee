/*
 * Extends the floating action button's coordinator behavior so that an open FloatingActionMenu is
 * closed as soon as a nested scroll begins. FloatingActionMenu attaches this behavior to itself
 * when it opens inside a CoordinatorLayout.
 */
package alnevia.com.floatingactionmenu;

import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

public class FAMBehavior extends FloatingActionButton.Behavior {

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull final FloatingActionButton child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        if (child instanceof FloatingActionMenu) {
            FloatingActionMenu menu = (FloatingActionMenu) child;
            if (menu.isShowing()) {
                // The -1 button id does no harm here because the closing path never inflates a
                // layout.
                menu.toggleButtons(coordinatorLayout, -1);
            }
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
