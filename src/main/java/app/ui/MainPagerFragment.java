/*
 * A page holding a nested pager with the login fragment and the account fragment. Both are created
 * once per instance and kept in fields, so Spark and the test can reach them directly.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.login.LoginFragment;
import app.ui.login.LoginSuccessFragment;

import com.p2p.v8.R;

// The user page: the login page (0) and the account page (1).
public class MainPagerFragment extends BaseFragment {
    public ViewPager viewPager;
    public LoginFragment loginFragment = new LoginFragment();
    public LoginSuccessFragment loginSuccessFragment = new LoginSuccessFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned for the framework to attach. The
        // child fragment manager is used because these pages live inside this fragment.
        viewPager = (ViewPager) inflater.inflate(R.layout.main_pager, container, false);
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), loginFragment, loginSuccessFragment));
        return viewPager;
    }
}
