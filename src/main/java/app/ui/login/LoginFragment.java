/*
 * Drives the login screen. onCreateView binds the views, runs hv, restores the last saved username
 * and lays out the screen through refreshLoginView. refreshLoginView does nothing until onStart
 * has set isStarted. After that it shows either a chooser (logo, device-ID and username buttons)
 * or the username form, depending on AppConfig.deviceIdLogin and whether the form is visible.
 * Submitting validates both fields, stores the credentials with PrefUtil and posts message 13 to
 * Spark.uiHandler. showLoginError reads the stored result code back. onKey handles remote-control
 * navigation: back closes the form, and left and right move between the fields and the activity's
 * nav button.
 */
package app.ui.login;

import a.a.rp;
import a.a.rp128;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConfig;
import app.PrefKeys;
import app.StringHelper;
import app.ui.BaseFragment;
import app.util.PrefUtil;

import com.p2p.v8.R;

import org.bitspark.android.Spark;
import org.bitspark.android.SpkApplication;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener{
    public static final String TAG = StringHelper.decode("");
    public EditText usernameInput;
    public String  username;
    public EditText passwordInput;
    public String password;

    public ImageView logoImage;
    public Button deviceIdLoginButton;
    public Button usernameLoginButton;
    public RelativeLayout usernameLoginLayout;
    public Button submitButton;

    public TextView errorText;

    /**
     * Set in onStart. refreshLoginView returns early while this is false, so the call at the end
     * of onCreateView leaves the inflated layout untouched and onResume does the first real
     * layout.
     */
    public boolean isStarted = false;

    @Override
    public  void onResume() {
        StringHelper.decode("");
        super.onResume();
        // onResume follows onStart, so isStarted is already true here and this call actually lays
        // out the views.
        refreshLoginView();
    }


    @Override
    public void onStart() {
        StringHelper.decode("");
        super.onStart();
        isStarted = true;
    }

    public static String th() {
        return "";
    }

    /**
     * Shown in errorText when a field is blank at submit time.
     */
    public static String fillInPrompt() {
        return "Preencha com seus dados!";
    }

    /**
     * Shown on the submit button while an attempt is in progress. connectText restores the normal
     * label.
     */
    public static String connectingText() {
        return "Aguarde, conectando...";
    }

    public static String connectText() {
        return "CONECTAR";
    }
    public  void showLoginError() {
        // Maps the result code stored under PrefKeys.LOGIN_RESULT to a message. For example, a
        // stored -10 shows R.string.password_err. The default -65535 (nothing stored) and any
        // unlisted code leave loginTip empty, so errorText keeps its current text and visibility.
        int errorCode = PrefUtil.getInt(PrefKeys.LOGIN_RESULT, -65535);

        String loginTip="";
        switch (errorCode) {
            case -1:
                loginTip = getString(R.string.server_err);
                break;
            case -2:
                loginTip = getString(R.string.no_input_data_err);
                break;
            case -11:
                loginTip = getString(R.string.no_such_accout_err);
                break;
            case -10:
                loginTip = getString(R.string.password_err);
                break;
            case -12:
                loginTip = getString(R.string.disabled_or_expired_err);
                break;
            default:
                break;
        }

        if (!loginTip.equals("")) {
            errorText.setText(loginTip);
            errorText.setVisibility(View.VISIBLE);
        }

        // The submit button is re-enabled whatever the code was, so the user can try again.
        resetSubmitButton(this);
    }

    /**
     * Restores the submit button's label and enabled state. It is also called from
     * LoginSuccessFragment on logout. The fragment's views must already be bound by onCreateView,
     * or submitButton is null.
     */
    public static void resetSubmitButton(LoginFragment fragment) {
        Button submit = fragment.submitButton;
        submit.setText(connectText());
        submit.setEnabled(true);
    }


    public  void refreshLoginView() {

        if (isStarted == false) {
            StringHelper.decode("");
            return;
        }

        // With device-ID login enabled, the screen has two states. While the form is visible, the
        // chooser widgets hide and focus goes to the username field. Otherwise the chooser shows
        // and focus goes to the device-ID button. requestFocusFromTouch comes first so focus is
        // taken even in touch mode.
        if (AppConfig.deviceIdLogin) {
            if (usernameLoginLayout.getVisibility() == View.VISIBLE) {
                logoImage.setVisibility(View.GONE);
                deviceIdLoginButton.setVisibility(View.GONE);
                usernameLoginButton.setVisibility(View.GONE);
                usernameInput.requestFocusFromTouch();
                usernameInput.requestFocus();
            } else {
                logoImage.setVisibility(View.VISIBLE);
                deviceIdLoginButton.setVisibility(View.VISIBLE);
                usernameLoginButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                deviceIdLoginButton.requestFocusFromTouch();
                deviceIdLoginButton.requestFocus();
            }

            StringHelper.decode("");
        } else {
            // Without device-ID login, the form is the only state: the chooser widgets hide and
            // the form is forced visible.
            logoImage.setVisibility(View.GONE);
            deviceIdLoginButton.setVisibility(View.GONE);
            usernameLoginButton.setVisibility(View.GONE);
            usernameLoginLayout.setVisibility(View.VISIBLE);
            StringHelper.decode("");
            usernameInput.requestFocusFromTouch();
            usernameInput.requestFocus();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.userviewpager_login, null);

        logoImage = (ImageView) view.findViewById(R.id.userlogin_icon);
        deviceIdLoginButton = (Button) view.findViewById(R.id.deviceId_login_btn);
        usernameLoginButton = (Button) view.findViewById(R.id.username_login_btn);
        usernameLoginLayout = (RelativeLayout) view.findViewById(R.id.username_login_layout);
        RelativeLayout usernameLoginForm = (RelativeLayout) view.findViewById(R.id.username_login_form);
        usernameInput = (EditText) view.findViewById(R.id.et_username);
        // Lets the username field take focus in touch mode, which the requestFocusFromTouch calls
        // in refreshLoginView depend on.
        usernameInput.setFocusableInTouchMode(true);

        passwordInput = (EditText) view.findViewById(R.id.old_password);
        submitButton = (Button) view.findViewById(R.id.username_login_submit_btn);

        // Runs after submitButton is bound, because hv may change that button.
        hv(this);

        errorText = (TextView) view.findViewById(R.id.login_error);
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so showing it
        // later does not shift the form.
        errorText.setVisibility(View.INVISIBLE);

        deviceIdLoginButton.setOnClickListener(this);
        usernameLoginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        deviceIdLoginButton.setOnKeyListener(this);
        usernameLoginButton.setOnKeyListener(this);
        submitButton.setOnKeyListener(this);
        usernameInput.setOnKeyListener(this);
        passwordInput.setOnKeyListener(this);

        usernameLoginButton.setOnTouchListener(new LoginTouchListener(this));

        String lastUsername = PrefUtil.getString(PrefKeys.USERNAME, "");
        // onClick may have appended AppConfig.usernameSuffix to the stored username. The suffix is
        // stripped for display, and the cursor is placed at the end of the text.
        usernameInput.setText(lastUsername.replace(AppConfig.usernameSuffix, ""));
        usernameInput.setSelection(usernameInput.getText().length());

        refreshLoginView();
        return view;
    }

    // Disables login when the package name or the app label differs from the expected one.
    public static void hv(LoginFragment fragment) {
        // The value built from rp.rppack is compared with the running package name. The running
        // package name and application label are first stored in AppConfig.np and AppConfig.ap.
        String packageName = rp128.u(rp.rppack());
        AppConfig.np = SpkApplication.instance.getApplicationContext().getPackageName();
        AppConfig.ap = SpkApplication.instance.getApplicationContext().getApplicationInfo().loadLabel(SpkApplication.instance.getApplicationContext().getPackageManager()).toString();

        Button submitButton;
        if (!packageName.equals(AppConfig.np)) {
            submitButton = fragment.submitButton;
            submitButton.setText(th());
            submitButton.setEnabled(false);
            // A package mismatch ends the process right after the button is disabled. A label
            // mismatch below only disables the button.
            System.exit(0);
        }

        String appName = rp128.u(rp.rpname());
        if (!appName.equals(AppConfig.ap)) {
            submitButton = fragment.submitButton;
            submitButton.setText(th());
            submitButton.setEnabled(false);
        }
    }

    public static RelativeLayout getUsernameLoginLayout(LoginFragment fragment) {
        return fragment.usernameLoginLayout;
    }

    public static void clickSubmitButton(LoginFragment fragment) {
        // performClick routes through onClick with the submit button's ID, so it goes through the
        // same validation as a user press.
        fragment.submitButton.performClick();
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view ID. The device-ID button posts message 9 to Spark.uiHandler, the
        // submit button validates and submits, and the username button shows the form.
        int viewId = view.getId();
        if (viewId == deviceIdLoginButton.getId()) {

            Spark.uiHandler.sendEmptyMessage(9);

        } else {
            if (viewId == submitButton.getId()) {

                // A length of 3 or less fails. A blank value shows fillInPrompt. A short non-blank
                // value only re-enables the button and shows no message.
                if ( 3 >= usernameInput.getText().length()) {
                    if ( usernameInput.getText().toString().trim().equals("")) {
                        resetSubmitButton(this);

                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(fillInPrompt());
                        return;
                    }

                    resetSubmitButton(this);
                } else {
                    if ( 3 >= passwordInput.getText().length()) {
                        if ( passwordInput.getText().toString().trim().equals("")) {
                            resetSubmitButton(this);
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(fillInPrompt());
                            return;
                        }

                        resetSubmitButton(this);
                    } else {
                        // The button is disabled and shows connectingText while the attempt runs.
                        // showLoginError or resetSubmitButton enables it again.
                        submitButton.setText(connectingText());
                        submitButton.setEnabled(false);
                        // 4 is the minimum length passed into the too-short messages. The same
                        // variable is reused below for the indexOf result.
                        Integer value = Integer.valueOf(4);
                        errorText.setVisibility(View.INVISIBLE);
                        // The trimmed values are checked again. For example, a username of five
                        // spaces passes the raw length test above but trims to empty, so it gets
                        // username_cannot_blank.
                        this.username = this.usernameInput.getText().toString().trim();
                        this.password = this.passwordInput.getText().toString().trim();
                        String password;
                        if (TextUtils.isEmpty(this.username)) {
                            Spark.showToast(R.string.username_cannot_blank);
                        } else {
                            String format;
                            if (this.username.length() < 4) {
                                password = this.getString(R.string.username_too_short);
                                format = String.format(password, new Object[]{value});
                                Spark.showMessage(format, 0);
                            } else if (TextUtils.isEmpty(this.password)) {
                                Spark.showToast(R.string.password_cannot_blank);
                            } else if (this.password.length() < 4) {
                                format = this.getString(R.string.password_too_short);
                                password = String.format(format, new Object[]{value});
                                Spark.showMessage(password, 0);
                            } else {
                                // If the decoded marker does not occur in the username,
                                // AppConfig.usernameSuffix is appended. onCreateView strips that
                                // suffix again when the stored USERNAME is shown.
                                value = Integer.valueOf(this.username.indexOf(StringHelper.decode("")));
                                if (value.equals(Integer.valueOf(-1))) {
                                    password = AppConfig.usernameSuffix;
                                    this.username=this.username+password;
                                }

                                StringBuilder builder = new StringBuilder();
                                builder.append(StringHelper.decode(""));
                                builder.append(this.username).append("");
                                builder.append(this.password).toString();
                                // The preferences are written before message 13 is posted, so they
                                // are already in place whenever the handler runs.
                                PrefUtil.putInt(PrefKeys.LOGIN_TYPE, 1);
                                PrefUtil.putString(PrefKeys.USERNAME, this.username);
                                PrefUtil.putString(PrefKeys.PASSWORD, this.password);
                                Spark.uiHandler.sendEmptyMessage(13);
                            }
                        }
                    }
                }
            } else if (viewId == usernameLoginButton.getId()) {
                // Making the form visible first makes refreshLoginView take its form branch.
                usernameLoginLayout.setVisibility(View.VISIBLE);
                refreshLoginView();
            }
        }


    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int resId = view.getId();
        // Only the first ACTION_DOWN of a press is handled. Repeats and key-ups fall through to
        // BaseFragment.onKey.
        boolean isFirstKeyDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        if (isFirstKeyDown) {
            // Back is consumed only while the form is visible. With AppConfig.deviceIdLogin false,
            // refreshLoginView makes the form visible again, so the form stays shown even though
            // back was consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && usernameLoginLayout.getVisibility() == View.VISIBLE) {
                usernameLoginLayout.setVisibility(View.GONE);
                refreshLoginView();
                return true;
            }

            // Up on the device-ID button is consumed and keeps focus there.
            if ((resId == deviceIdLoginButton.getId()) && (keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
                deviceIdLoginButton.requestFocus();
                deviceIdLoginButton.setSelected(true);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Inside a text field, left only leaves the field when the cursor is at its start.
                if ((resId == usernameInput.getId()) && (usernameInput.getText().length() > 0) && (usernameInput.getSelectionStart() > 0)) {
                    return false;
                }
                if ((resId == passwordInput.getId()) && (passwordInput.getText().length() > 0) && (passwordInput.getSelectionStart() > 0)) {
                    return false;
                }

                // Reached from any other view, or from a text field whose cursor is at 0. Focus
                // moves to the activity's navRadioButton and checks it. The activity must be a
                // Spark or the cast fails.
                Spark spark = (Spark) getActivity();
                spark.navRadioButton.requestFocus();
                spark.navRadioButton.setChecked(true);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right is passed on for normal caret movement while the cursor can still move
                // right in either field. Otherwise it is consumed, so right never moves focus off
                // this screen. For example, password "abcd" with the cursor at 4 returns true.
                if ((resId == usernameInput.getId()) && (usernameInput.getText().length() > 0) && (usernameInput.getSelectionStart() < usernameInput.getText().length())) {
                    return false;
                }
                return (resId != passwordInput.getId()) || (passwordInput.getText().length() <= 0) || (passwordInput.getSelectionStart() >= passwordInput.getText().length());
            }
        }
        return super.onKey(view, keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
