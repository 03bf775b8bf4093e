/*
 * Key names for the shared preferences that PrefUtil reads and writes, plus a page index for the
 * activity's pager.
 */
package app;

public class PrefKeys {
    public static final String LOGIN_RESULT = "login_result";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String LOGIN_TYPE = "login_type";
    public static final String SESSION = "session";
    // The user page is the main pager's only page.
    public static final int USER_PAGE_INDEX = 0;
}
