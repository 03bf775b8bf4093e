/*
 * A static slot for the service part of the last successful sign-in, set by Session.
 */
package app.data;

import org.bitspark.android.beans.AuthInfo;

public class ServiceCache {
    // The signed-in account's service.
    public static AuthInfo.ServiceBean data;
}
