/*
 * Gson maps the reply's JSON keys onto these fields by name, so EndTime and user_name must keep
 * their exact spelling. Keys that are absent leave 0 or null.
 */
package org.bitspark.android.beans;

// The sign-in server's answer.
public class AuthInfo {
    public int result;
    public String token;
    public ServiceBean service;
    public UserBean user;

    public static class ServiceBean {
        public String name;
        public String reseller;
        public int type;
        public String telephone;
        public String website;
    }

    public static class UserBean {
        public String user_name;
        public int user_status;
        public long EndTime;
    }
}
