/*
 * Signs in on a new thread. It builds a URL-encoded form body from name/value pairs, posts it to
 * AppConfig.loginUrl and parses the JSON reply into AuthInfo with Gson. On result 0 it stores the
 * token, the whole answer, the service and the clock offset. Whatever happens, the result code is
 * saved and posted to Spark.uiHandler, so the interface reacts on the main thread.
 */
package org.bitspark.android;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.AppConfig;
import app.PrefKeys;
import app.data.AuthStore;
import app.data.ServiceCache;
import app.util.PrefUtil;

import com.google.gson.Gson;

import org.bitspark.android.beans.AuthInfo;

// The sign-in session: signs in against AppConfig.loginUrl and keeps the token.
public class Session {
    public String token;

    /**
     * Clears only the in-memory token; the SESSION preference and AuthStore keep their values.
     */
    public void reset() {
        token = null;
    }

    // Posts the names and values (a null value is left out) off the main thread; the result
    // code is stored under LOGIN_RESULT and sent to Spark.uiHandler as LOGIN_DONE.
    public void login(String... form) {
        new Thread(() -> {
            int result;
            try {
                StringBuilder body = new StringBuilder();
                // Pairs are read two at a time. An odd-length form throws
                // ArrayIndexOutOfBoundsException, which is caught below as result -1. For example,
                // (user_name, maria, password, null) gives "user_name=maria&", keeping the
                // trailing ampersand.
                for (int i = 0; i < form.length; i += 2) {
                    if (form[i + 1] != null) {
                        body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.loginUrl).openConnection();
                // With output enabled, HttpURLConnection sends the request as a POST once the body
                // is written.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                AuthInfo info;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    info = new Gson().fromJson(reader, AuthInfo.class);
                }
                // An empty reply makes Gson return null, so this line throws and ends in -1, like
                // any network or parse failure.
                result = info.result;
                if (result == 0) {
                    token = info.token;
                    PrefUtil.putString(PrefKeys.SESSION, token);
                    AuthStore.authInfo = info;
                    ServiceCache.data = info.service;
                    // getDate() is 0 when the reply has no Date header, and the offset then keeps
                    // its earlier value.
                    if (connection.getDate() > 0) {
                        PrefUtil.timeOffset = connection.getDate() - System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                result = -1;
            }
            PrefUtil.putInt(PrefKeys.LOGIN_RESULT, result);
            Spark.uiHandler.obtainMessage(Spark.LOGIN_DONE, result, 0).sendToTarget();
        }).start();
    }
}
