/*
 * The main activity inflates a pager whose only page is MainPagerFragment and installs the static
 * uiHandler on the main looper. Messages drive sign-in. A message with what 13 signs in with the
 * stored user name and password, and what 9 signs in with the device's ANDROID_ID. LOGIN_DONE
 * moves the user page to the account page on code 0 and shows the login error otherwise.
 */
package org.bitspark.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.Toast;

import app.PrefKeys;
import app.ui.FragmentAdapter;
import app.ui.MainPagerFragment;
import app.util.PrefUtil;

import com.p2p.v8.R;

public class Spark extends Activity {
    // Sent by the session when a sign-in has its result code (arg1).
    public static final int LOGIN_DONE = 14;
    public static Handler uiHandler;
    public static Session session = new Session();
    public RadioButton navRadioButton;
    public ViewPager viewPager;
    public FragmentAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spark);
        // This must be set before any sign-in, because Session posts here from its worker thread
        // and would hit a NullPointerException if the handler were still null.
        uiHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        navRadioButton = (RadioButton) findViewById(R.id.nav_user);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        pagerAdapter = new FragmentAdapter(getFragmentManager(), new MainPagerFragment());
        viewPager.setAdapter(pagerAdapter);
    }

    private boolean handleMessage(Message msg) {
        if (msg.what == 13) {
            // A missing stored user name or password arrives as an empty string; empty values are
            // still sent, since Session skips only nulls.
            session.login("user_name", PrefUtil.getString(PrefKeys.USERNAME, ""), "password", PrefUtil.getString(PrefKeys.PASSWORD, ""));
        } else if (msg.what == 9) {
            session.login("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        } else if (msg.what == LOGIN_DONE) {
            // The cast relies on the adapter's front page being MainPagerFragment, its only page.
            // currentFragment is null until setPrimaryItem has run.
            MainPagerFragment userPage = (MainPagerFragment) pagerAdapter.currentFragment;
            if (msg.arg1 == 0) {
                userPage.viewPager.setCurrentItem(1);
                userPage.loginSuccessFragment.showServiceInfo();
            } else {
                userPage.loginFragment.showLoginError();
            }
        }
        // Every message is reported as handled, whether its what value is known or not.
        return true;
    }

    public static void showToast(int resId) {
        Toast.makeText(SpkApplication.instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String text, int duration) {
        Toast.makeText(SpkApplication.instance, text, duration).show();
    }
}
