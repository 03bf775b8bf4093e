/*
 * A touch listener that holds its fragment and, only on ACTION_UP, shows the form through
 * LoginFragment's static getter and then calls refreshLoginView.
 */
package app.ui.login;

import android.view.MotionEvent;
import android.view.View;

// A touch that lifts from the user-name button shows the user-name form; the click runs as well.
public class LoginTouchListener implements View.OnTouchListener {
    private final LoginFragment fragment;

    public LoginTouchListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LoginFragment.getUsernameLoginLayout(fragment).setVisibility(View.VISIBLE);
            fragment.refreshLoginView();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
