/*
 * A base page whose onKey returns false, so a page that does not override it reports every key as
 * not handled.
 */
package app.ui;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

public class BaseFragment extends Fragment {
    // A key that the page does not handle.
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
