/*
 * A static slot for the sign-in answer, set from Session's worker thread and null until then.
 */
package app.data;

import org.bitspark.android.beans.AuthInfo;

public class AuthStore {
    // The last successful sign-in's answer.
    public static AuthInfo authInfo;
}
