/*
 * Robolectric tests that drive the real activity against LoginServer on a port picked at setUp.
 * Each test launches Spark lazily through login() and reaches the pages through the adapter's
 * current fragment. Background sign-ins are awaited by polling while idling the main looper.
 */
package org.bitspark.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.AppConfig;
import app.PrefKeys;
import app.data.AuthStore;
import app.ui.MainPagerFragment;
import app.ui.login.LoginFragment;
import app.ui.login.LoginSuccessFragment;
import app.util.PrefUtil;

import com.google.gson.Gson;
import com.p2p.v8.R;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import loginserver.LoginServer;

import org.bitspark.android.beans.AuthInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Each test starts the app from its launcher, behind the integrity check (hv), which only the test skips.
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private MockedStatic<LoginFragment> hvSkipped;
    private HttpServer server;
    private Spark spark;

    @Before
    public void setUp() throws Exception {
        // The answer lambda returns null for any method named hv and calls the real method for
        // every other static of LoginFragment. Mockito's static mocks are bound to the registering
        // thread, which is the test thread that also builds the activity here.
        hvSkipped = Mockito.mockStatic(LoginFragment.class,
                invocation -> invocation.getMethod().getName().equals("hv") ? null : invocation.callRealMethod());
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // on the next line.
        server = LoginServer.start(0);
        // Session reads loginUrl at each sign-in, so it must point here before the first one.
        AppConfig.loginUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Closing deregisters the static mock; if it were left open, the next test's mockStatic on
        // the same thread would fail.
        hvSkipped.close();
    }

    private MainPagerFragment userPage() {
        // The user page is whatever the activity's adapter last made primary.
        return (MainPagerFragment) spark.pagerAdapter.currentFragment;
    }

    private LoginFragment login() throws Exception {
        // The activity is launched at most once per test, since JUnit creates a new test instance
        // for each test and spark starts null.
        if (spark == null) {
            spark = AppStart.launch();
        }
        return userPage().loginFragment;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper on each turn so the LOGIN_DONE
        // message posted from Session's thread gets handled. The final assertTrue fails the test
        // on a timeout.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean key(View view, int keyCode) {
        // Only ACTION_DOWN is dispatched. The return value tells whether the view tree consumed
        // the key.
        return view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    // Signs in by user name through the login form; failed is true when the form comes back.
    private void signIn(String username, String password, boolean failed) throws Exception {
        LoginFragment login = login();
        // The click opens the user-name form before the fields are filled, in the same order a
        // user would follow.
        login.usernameLoginButton.performClick();
        login.usernameInput.setText(username);
        login.passwordInput.setText(password);
        login.submitButton.performClick();
        // Success waits for the nested pager to reach index 1, the account page; failure waits for
        // submitButton.isEnabled() to become true.
        await(failed ? login.submitButton::isEnabled : () -> userPage().viewPager.getCurrentItem() == 1);
    }

    private String text(int id) {
        // The account page's view already exists before any sign-in, because ViewPager's default
        // offscreen limit of one also instantiates page 1 beside page 0.
        return ((TextView) userPage().loginSuccessFragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void loginPageComesUpInDeviceIdMode() throws Exception {
        LoginFragment login = login();
        // Before any click, the logo and both sign-in buttons show and the user-name form is GONE.
        assertEquals(View.VISIBLE, login.logoImage.getVisibility());
        assertEquals(View.VISIBLE, login.deviceIdLoginButton.getVisibility());
        assertEquals(View.VISIBLE, login.usernameLoginButton.getVisibility());
        assertEquals(View.GONE, login.usernameLoginLayout.getVisibility());
    }

    @Test
    public void usernameButtonShowsTheFormAndBackHidesIt() throws Exception {
        LoginFragment login = login();
        login.usernameLoginButton.performClick();
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
        assertEquals(View.GONE, login.logoImage.getVisibility());
        assertTrue(login.usernameInput.isFocused());
        // BACK must be consumed by the focused field itself, and it both hides the form and brings
        // the logo back.
        assertTrue(key(login.usernameInput, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, login.usernameLoginLayout.getVisibility());
        assertEquals(View.VISIBLE, login.logoImage.getVisibility());
    }

    @Test
    public void touchOnUsernameButtonShowsTheForm() throws Exception {
        LoginFragment login = login();
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (1, 1) with no DOWN before it. LoginTouchListener reacts to the UP
        // alone, so the form appears without any click.
        login.usernameLoginButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, login.usernameLoginLayout.getVisibility());
    }

    @Test
    public void emptyUsernameAsksForTheData() throws Exception {
        LoginFragment login = login();
        login.usernameLoginButton.performClick();
        // Submitting with both fields empty leaves the form showing its prompt, and the button
        // keeps its idle text.
        login.submitButton.performClick();
        assertEquals("Preencha com seus dados!", login.errorText.getText().toString());
        assertEquals("CONECTAR", login.submitButton.getText().toString());
    }

    @Test
    public void blankOrShortInputIsToldInAToast() throws Exception {
        LoginFragment login = login();
        // The form is never opened here, yet the fields still accept text and submit still
        // validates them.
        login.usernameInput.setText("    ");
        login.passwordInput.setText("senha123");
        login.submitButton.performClick();
        assertEquals("O usuário não pode ficar em branco.", ShadowToast.getTextOfLatestToast());
        login.usernameInput.setText("maria");
        // The string "   ab" has five characters but only two that are not spaces; its refusal
        // shows that the length check ignores the spaces.
        login.passwordInput.setText("   ab");
        login.submitButton.performClick();
        assertEquals("A senha deve ter pelo menos 4 caracteres.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedUsernameIsFilledIn() throws Exception {
        // The name is stored before login() launches the activity, so it is in place when the
        // login page is created.
        PrefUtil.putString(PrefKeys.USERNAME, "maria");
        assertEquals("maria", login().usernameInput.getText().toString());
    }

    @Test
    public void leftFromTheStartOfTheUsernameChecksTheNavigation() throws Exception {
        LoginFragment login = login();
        login.usernameLoginButton.performClick();
        login.usernameInput.setText("maria");
        // With the caret at index 0, DPAD_LEFT leaves the field, and the key moves on to the
        // activity's navigation button, which becomes checked.
        login.usernameInput.setSelection(0);
        assertTrue(key(login.usernameInput, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(spark.navRadioButton.isChecked());
    }

    @Test
    public void usernameSignInShowsTheAccountPage() throws Exception {
        signIn("maria", "senha123", false);
        assertEquals("Plano Premium", text(R.id.service_name));
        assertEquals("TV Sul Revenda", text(R.id.reseller));
        assertEquals("maria", text(R.id.username));
        assertEquals("Ativo", text(R.id.user_status));
        assertEquals("(11) 4000-1234", text(R.id.phone));
        assertEquals("www.tvsul.com.br", text(R.id.website));
        // Whole days left, computed as the page must: EndTime 4102444800000 less the server's
        // current time (this clock plus timeOffset), divided by 3600000 ms per hour and then by
        // 24. Integer division drops the partial day, so 92 hours left gives 3.
        long days = (4102444800000L - System.currentTimeMillis() - PrefUtil.timeOffset) / 3600000L / 24L;
        assertEquals("Expira em " + days + " dias", text(R.id.expire_notice));
    }

    @Test
    public void failedSignInsShowTheirErrors() throws Exception {
        LoginFragment login = login();
        // Each row holds a user name, a password and the expected error text. Running all rows
        // through the same form also shows that a failure leaves the form ready for another try.
        String[][] cases = {{"maria", "errada1", "Senha incorreta."}, {"ninguem", "senha123", "Conta não encontrada."},
                {"pedro", "senha123", "Conta desativada ou expirada."}};
        for (String[] each : cases) {
            signIn(each[0], each[1], true);
            assertEquals(each[2], login.errorText.getText().toString());
            assertEquals("CONECTAR", login.submitButton.getText().toString());
        }
        // With the server stopped the connection fails, Session reports -1, and the page shows its
        // generic server error.
        server.stop(0);
        signIn("maria", "senha123", true);
        assertEquals("Erro no servidor, tente novamente.", login.errorText.getText().toString());
    }

    @Test
    public void deviceIdSignInShowsTheAccountPage() throws Exception {
        // Robolectric's settings provider keeps this ANDROID_ID, which Spark sends as device_id in
        // the device sign-in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        login().deviceIdLoginButton.performClick();
        await(() -> userPage().viewPager.getCurrentItem() == 1);
        assertEquals("Plano Básico", text(R.id.service_name));
        assertEquals("Registrado", text(R.id.user_status));
    }

    @Test
    public void accountPageBranches() throws Exception {
        login();
        LoginSuccessFragment account = userPage().loginSuccessFragment;
        // EndTime is set 5.5 hours past the server's current time. Less than a day remains, so the
        // page counts hours: 19800000 ms / 3600000 gives 5 after integer division.
        long lastDay = System.currentTimeMillis() + PrefUtil.timeOffset + 5 * 3600000L + 1800000L;
        // Gson parses the string leniently, so the unquoted keys are accepted; fields left out
        // stay null or 0.
        AuthStore.authInfo = new Gson().fromJson("{service:{type:0},user:{user_status:0,EndTime:" + lastDay + "}}", AuthInfo.class);
        account.showServiceInfo();
        assertEquals("Expira em 5 horas", text(R.id.expire_notice));
        assertEquals("Desativado", text(R.id.user_status));
        assertEquals(Color.RED, account.userStatus.getCurrentTextColor());
        // showServiceInfo reads AuthStore.authInfo on each call, so swapping the answer and
        // calling it again repaints the same page.
        AuthStore.authInfo = new Gson().fromJson("{service:{type:1},user:{user_status:-1,EndTime:0}}", AuthInfo.class);
        account.showServiceInfo();
        assertEquals("Sem limite", text(R.id.expire_time));
        assertEquals("Serviço de demonstração", text(R.id.expire_notice));
        assertEquals(spark.getColor(R.color.user_center_txt_color), account.userStatus.getCurrentTextColor());
    }

    @Test
    public void accountPageKeys() throws Exception {
        login();
        LoginSuccessFragment account = userPage().loginSuccessFragment;
        // The RIGHT check relies on navRadioButton starting unchecked, since only LEFT is expected
        // to check it.
        assertTrue(key(account.logoutButton, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(account.logoutButton.isSelected());
        assertTrue(key(account.logoutButton, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(spark.navRadioButton.isChecked());
        assertTrue(key(account.logoutButton, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(spark.navRadioButton.isChecked());
    }

    @Test
    public void logoutReturnsToALoginPageThatSignsInAgain() throws Exception {
        signIn("maria", "senha123", false);
        userPage().loginSuccessFragment.logoutButton.performClick();
        // The main looper is idled so that any work the logout posted runs before the checks
        // below.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, userPage().viewPager.getCurrentItem());
        assertEquals("CONECTAR", userPage().loginFragment.submitButton.getText().toString());
        assertNull(PrefUtil.getString(PrefKeys.USERNAME, null));
        assertNull(PrefUtil.getString(PrefKeys.SESSION, null));
        assertNull(AuthStore.authInfo);
        assertNull(Spark.session.token);
        // A second sign-in on the same login page must rebuild the account page from a fresh
        // reply.
        signIn("maria", "senha123", false);
        assertEquals("Plano Premium", text(R.id.service_name));
    }
}
