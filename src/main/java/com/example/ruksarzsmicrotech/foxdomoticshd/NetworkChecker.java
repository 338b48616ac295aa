/*
 * Reports whether the device has a connected Wi-Fi or mobile network. It asks the system
 * ConnectivityManager for all the networks it knows and checks the type and state of each one.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true if any Wi-Fi or mobile entry is CONNECTED. Other network types are ignored. A
     * missing ConnectivityManager or a null array gives false.
     */
    public boolean isOnline() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            haveConnectedWifi = true;
                        }
                    } else if (netInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            haveConnectedMobile = true;
                        }
                    }
                }
            }
        }
        return haveConnectedWifi||haveConnectedMobile;
    }
}
