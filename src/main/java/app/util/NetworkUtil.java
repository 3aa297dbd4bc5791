/*
 * One static connectivity check that answers false at every point where it cannot tell.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks made before starting a download.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, and so does a network that is
        // still connecting.
        return info != null && info.isConnected();
    }
}
