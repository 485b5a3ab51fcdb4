/*
 * Decides whether the app can reach its server. It first checks the mobile and Wi-Fi radio states,
 * then does a DNS lookup and a reachability probe of the host in MainActivity.baseUrl. The probe
 * blocks the calling thread for the lookup plus up to 5000 ms.
 */
package ir.belvotra.madadkar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkChecker {

    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A device without a mobile radio has no type-0 info; only its Wi-Fi state counts then.
            NetworkInfo.State mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.UNKNOWN : conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

            // If either radio is connected or still connecting, the check passes here and the host
            // check below decides the result.
            if (mobile == NetworkInfo.State.CONNECTED //checking Mobile way
                    || mobile == NetworkInfo.State.CONNECTING
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                //Make sure we can connect to our url.
                InetAddress ipAddr = null;
                try {
                    // A host that cannot be resolved leaves ipAddr null, which gives false below.
                    ipAddr= InetAddress.getByName(Uri.parse(MainActivity.baseUrl).getHost());
                } catch (UnknownHostException e) {} // Ignore exception

                if(null!=ipAddr ) {
                    try {
                        // Only an IOException from the probe gives false; once the call returns,
                        // the method answers true.
                        ipAddr.isReachable(5000);
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                }
                return false;
            } else if (mobile == NetworkInfo.State.DISCONNECTED
                    || conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

                return false;
            }
        } catch (Exception e) {
            // A null ConnectivityManager, a missing Wi-Fi info or any runtime failure all end here
            // and count as offline.
            return false;
        }
        // Reached when neither radio is connecting, connected or disconnected, for example a
        // device with no mobile radio (UNKNOWN) and Wi-Fi SUSPENDED.
        return false;
    }

}
