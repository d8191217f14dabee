/*
 * Click listener that shows the action string given at construction as a long toast, using the
 * clicked view's context.
 */
package alnevia.com.floatingactionmenu;

import android.view.View;
import android.widget.Toast;

public class FAMMenuListener implements View.OnClickListener {

    private String mAction;

    public FAMMenuListener(String action) {
        mAction = action;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(v.getContext(), mAction, Toast.LENGTH_LONG).show();
    }


}
