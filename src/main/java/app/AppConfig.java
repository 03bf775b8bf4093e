/*
 * Global settings held in mutable public static fields that any class may read or write. The test
 * rewrites loginUrl to its own server's port before each launch.
 */
package app;

public class AppConfig {
    public static boolean deviceIdLogin = true;
    public static boolean logoutEnabled = true;
    public static boolean showServicePeriod = true;
    public static String usernameSuffix = "";
    // The package name and the app label, read by LoginFragment's check.
    public static String np;
    public static String ap;
    // The sign-in server: this machine unless set otherwise.
    public static String loginUrl = "http://127.0.0.1:8080/login";
}
