/*
 * Shows the account and service details held in AuthStore.authInfo and handles logout.
 * showServiceInfo fills the text views only after onStart has set isStarted, and only when
 * authInfo and its service are non-null. The views bound in onCreateView must therefore exist
 * first. Logout clears the caches, the session and the stored login preferences, then posts
 * messages 83 and 9990 to Spark.uiHandler. It also returns the pagers to the login page and resets
 * LoginFragment. onKey keeps remote-control focus on the logout button and sends left to the
 * activity's nav button.
 */
package app.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lzy.okgo.db.CacheManager;
import com.p2p.v8.R;

import app.AppConfig;
import app.PrefKeys;
import app.StringHelper;
import app.data.AuthStore;
import app.data.ServiceCache;
import app.ui.BaseFragment;
import app.ui.MainPagerFragment;
import app.util.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.bitspark.android.Spark;
import org.bitspark.android.beans.AuthInfo;

public class LoginSuccessFragment extends BaseFragment implements
        View.OnKeyListener, View.OnClickListener {
    public Button logoutButton;
    public TextView serviceName;
    public TextView reseller;
    public TextView userName;
    public TextView userStatus;
    public TextView expireTime;
    public TextView expireNotice;
    public TextView phone;
    public TextView website;
    /**
     * Set in onStart just before showServiceInfo runs. Earlier calls return without touching the
     * views.
     */
    public boolean isStarted = false;
    public RelativeLayout servicePeriodPanel;

    @Override
    public  void onStart() {
        super.onStart();
        isStarted = true;
        StringHelper.decode("");
        StringHelper.decode("");
        showServiceInfo();
    }

    public  void showServiceInfo() {
        StringHelper.decode("");
        StringHelper.decode("");

        if (isStarted == false) {
            StringHelper.decode("");
            StringHelper.decode("");
            return;
        }
        AuthInfo authInfo = AuthStore.authInfo;
        // A missing authInfo or service leaves every view with its previous contents.
        if (authInfo == null) {
            return;
        }
        AuthInfo.ServiceBean service = authInfo.service;
        if (service == null) {
            return;
        }

        serviceName.setText(service.name);
        // 运营商
        reseller.setText(AuthStore.authInfo.service.reseller);
        // The status color is reset on each call, so a red left over from a disabled account does
        // not persist after the status changes.
        int color = ContextCompat.getColor(this.getContext(), R.color.user_center_txt_color);
        userStatus.setTextColor(color);

        AuthInfo.UserBean user = AuthStore.authInfo.user;
        String statusStr;
        long endTime;
        SimpleDateFormat simpleDateFormat1;
        if (user != null) {
            String userName_str = user.user_name;
            if (userName_str != null) {
                // Stored user names may carry AppConfig.usernameSuffix, which is removed for
                // display.
                this.userName.setText(userName_str.replace(AppConfig.usernameSuffix, ""));
            }

            this.userName.setSelected(true);
            String tip = getResources().getString(R.string.user_status_enabled);
            // Status -1 maps to registered, 0 to disabled (shown in red), and any other value to
            // enabled.
            int status = AuthStore.authInfo.user.user_status;
            statusStr = tip;
            if (status==-1) {
                statusStr = getResources().getString(R.string.user_status_registered);
            } else if (status==0) {
                tip = getResources().getString(R.string.user_status_disabled);
                statusStr = tip;
                userStatus.setTextColor(Color.RED);
            }

            userStatus.setText(statusStr);

            // An EndTime of 0 or less means no expiry and shows R.string.nolimit. In that case
            // expireNotice is not changed.
            if (AuthStore.authInfo.user.EndTime > 0L) {
                simpleDateFormat1 = new SimpleDateFormat("", Locale.getDefault());
                expireTime.setText(simpleDateFormat1.format(Long.valueOf(AuthStore.authInfo.user.EndTime)));

                endTime = AuthStore.authInfo.user.EndTime;
                // now is shifted by PrefUtil.timeOffset. The millisecond gap becomes whole hours,
                // split into days and leftover hours. For example, 50 hours left gives day 2 and
                // hours 2, which uses service_expire_info. 5 hours left gives day 0, which uses
                // the hours message.
                long now = System.currentTimeMillis() + PrefUtil.timeOffset;
                long diffHour = (endTime - now) / 3600L / 1000L;
                int day = (int) (diffHour / 24L);
                int hours = (int) (diffHour % 24L);
                // A past EndTime gives negative values. Both are clamped to 0, so an expired
                // service shows the hours message with 0.
                if (day < 0) {
                    day = 0;
                }

                if (hours < 0) {
                    hours = 0;
                }

                if (day == 0) {
                    statusStr = String.format(getString(R.string.service_expire_info_hours), Integer.valueOf(hours));
                } else {
                    statusStr = String.format(getString(R.string.service_expire_info), Integer.valueOf(day));
                }

                expireNotice.setText(statusStr);
            } else {
                String nolimit = getResources().getString(R.string.nolimit);
                expireTime.setText(nolimit);
            }

        }

        // This runs even when user is null. Service type 1 overwrites expireNotice with the demo
        // text, replacing any expiry notice set above.
        int serviceType = AuthStore.authInfo.service.type;
        String demoString;
        if (serviceType==1) {
            demoString = getResources().getString(R.string.demo_service);
            expireNotice.setText(demoString);
        }
        // 联系电话
        phone.setText(AuthStore.authInfo.service.telephone);
        //官网website

        website.setText(AuthStore.authInfo.service.website);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userviewpager_loginsuccess, null);

        logoutButton = (Button) view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setOnKeyListener(this);

        serviceName = (TextView) view.findViewById(R.id.service_name);
        reseller = (TextView) view.findViewById(R.id.reseller);
        userName = (TextView) view.findViewById(R.id.username);
        userStatus = (TextView) view.findViewById(R.id.user_status);
        expireTime = (TextView) view.findViewById(R.id.expire_time);
        expireNotice = (TextView) view.findViewById(R.id.expire_notice);
        phone = (TextView) view.findViewById(R.id.phone);
        website = (TextView) view.findViewById(R.id.website);

        servicePeriodPanel = (RelativeLayout) view
                .findViewById(R.id.servie_period_panel);
        // The period panel is hidden when AppConfig.showServicePeriod is false.
        if (AppConfig.showServicePeriod == false) {
            servicePeriodPanel.setVisibility(View.GONE);
        }

        if (AppConfig.logoutEnabled == false) {
            // Without logout, the service name becomes focusable and gets this key listener, so
            // remote navigation still has a target on this page.
            serviceName.setFocusable(true);
            serviceName.setOnKeyListener(this);
        }

        return view;
    }



    public void updateLogoutButton(boolean visibility) {
        // The logout button's visibility is left as it is in either case.
        if (true == AppConfig.logoutEnabled) {
            if ((null != logoutButton) && (logoutButton.getVisibility() != View.VISIBLE)) {

                if (visibility) {
                    return;
                }
            }
        }

        if (AppConfig.logoutEnabled) {
            if ((logoutButton != null)
                    && (logoutButton.getVisibility() == View.VISIBLE)) {

                if (!visibility) {
                    return;
                }
            }
        }
    }

    @Override
    public  void onClick(View view) {
        Spark spark;
        int id = view.getId();
        if (id == R.id.logout) {
            // Clears the okgo cache, the session, ServiceCache, AuthStore and every stored login
            // preference. The removals are committed before the handler is notified.
            CacheManager.CacheManagerHolder.instance.clear();
            Spark.session.reset();
            ServiceCache.data = null;
            AuthStore.authInfo = null;
            PrefUtil.remove(PrefKeys.LOGIN_TYPE);
            PrefUtil.remove(PrefKeys.LOGIN_RESULT);
            PrefUtil.remove(PrefKeys.SESSION);
            PrefUtil.remove(PrefKeys.USERNAME);
            PrefUtil.remove(PrefKeys.PASSWORD);
            PrefUtil.commit();
            // The activity must be a Spark, and its pager's current fragment a MainPagerFragment,
            // or the casts fail.
            spark = (Spark) getActivity();
            Spark.uiHandler.sendEmptyMessage(83);
            spark.viewPager.setCurrentItem(PrefKeys.USER_PAGE_INDEX);
            MainPagerFragment pagerFragment = (MainPagerFragment) spark.pagerAdapter.currentFragment;
            pagerFragment.loginSuccessFragment.updateLogoutButton(false);
            // The inner pager returns to page 0. The login fragment is laid out again, and its
            // submit button is restored for a new attempt.
            pagerFragment.viewPager.setCurrentItem(0);
            pagerFragment.loginFragment.refreshLoginView();
            LoginFragment.resetSubmitButton(pagerFragment.loginFragment);
            Spark.uiHandler.sendEmptyMessage(9990);
        }
    }

    @Override
    public  boolean onKey(View view, int keyCode, KeyEvent event) {
        int viewId = view.getId();
        // Only the first key-down of a press is handled. Everything else falls through to
        // BaseFragment.onKey.
        if ((event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Up and down on the logout button are consumed, so focus stays on it.
            if ((viewId == R.id.logout) && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                logoutButton.requestFocus();
                logoutButton.setSelected(true);
                return true;
            }
            // Left from any view here moves focus to the activity's navRadioButton and checks it.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Spark spark = (Spark) this.getActivity();
                spark.navRadioButton.requestFocus();
                spark.navRadioButton.setChecked(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right is consumed, so focus never moves off this page to the right.
                return true;
            }
        }

        return super.onKey(view, keyCode, event);
    }
}
