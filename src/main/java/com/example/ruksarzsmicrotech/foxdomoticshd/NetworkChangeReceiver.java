package com.example.ruksarzsmicrotech.foxdomoticshd;

/**
 * Holds the listener that HomeActivity's connectivity receiver tells of each network change.
 */
public class NetworkChangeReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
