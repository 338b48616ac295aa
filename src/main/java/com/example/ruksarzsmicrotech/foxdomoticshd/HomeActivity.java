/*
 * Hosts the main screens: a bottom navigation bar swaps one fragment at a time into the content
 * container, starting with the room list. onCreate registers a connectivity broadcast receiver and
 * onDestroy unregisters it, so the two calls must stay paired. On each broadcast the receiver
 * records whether a network is up, tells the static listener held by NetworkChangeReceiver, and
 * then calls handleConnectivityChange. That method reads the current home's settings from DbHelper
 * and rewrites the home's stored status as "Online", "Offline" or "NoInternet", with a toast.
 * getNetworkType supplies the Wi-Fi or mobile result that drives this choice.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.amitekhd.R;

public class HomeActivity extends AppCompatActivity {
    /**
     * The fields below are filled by handleConnectivityChange and kept across broadcasts; when a
     * query returns null, onlineAccess or localSsid keeps the value from an earlier call.
     */
    String[][] ssidRows;
    String[][] accessDetails;
    String selectedHomeId;
    boolean connected;
    String networkType;
    String onlineAccess;
    String localSsid;

    /**
     * Each tap builds a new fragment instance and replaces whatever is in R.id.content, so no
     * fragment state carries over between tabs; returning true lets the bar show the tapped item
     * as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment fragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    fragment = RoomListFragment.newInstance();
                    break;
                case R.id.navigation_device:
                    fragment = DeviceGridFragment.newInstance();
                    break;
                case R.id.navigation_event:
                    fragment = EventsFragment.newInstance();
                    break;
                case R.id.navigation_scene:
                    fragment = HomeSceneFragment.newInstance();
                    break;
                case R.id.navigation_setting:
                    fragment = ProfileFragment.newInstance();
                    break;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        // After recreation the fragment manager restores the fragment that was showing, so the
        // room list is only added on a fresh start; without this check a rotation would reset the
        // screen to the room list.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, RoomListFragment.newInstance());
            transaction.commit();
        }
        // register the connectivity receiver once; it keeps the status in step with the network
        // while the screens opened from here are in front
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registerReceiver call in onCreate, because the receiver is an
        // inner object that holds this activity.
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // A network that is still connecting already counts as connected, and no active
            // network at all (null) counts as not connected.
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

            // The static listener, if one is set, is told before this activity rewrites the stored
            // status.
            NetworkChangeReceiver.ConnectivityReceiverListener listener = NetworkChangeReceiver.connectivityReceiverListener;
            if (listener != null) {
                listener.onNetworkConnectionChanged(connected);
            }
            handleConnectivityChange(connected);
            Log.d("app", "Network connectivity change");
        }
    };
    /**
     * Expects the current home string to start with its numeric id before a colon, so "3:..."
     * gives home 3; a value without a leading number makes parseInt throw. Only a default mode
     * whose first colon-separated field is "On" leads to a status write. Each write deletes the
     * home's status rows, inserts one new value and shows a toast.
     */
    public void handleConnectivityChange(boolean isConnected) {
        DbHelper db = new DbHelper(this);
        selectedHomeId = db.getCurrentHome().split(":")[0];
        String defaultMode = db.getDefaultMode(Integer.parseInt(selectedHomeId));
        db.getStatus(Integer.parseInt(selectedHomeId)).split(":");
        if (defaultMode != null) {
            String[] separated = defaultMode.split(":");
            if (separated[0].equals("Off")) {
            } else {
                if (separated[0].equals("On")) {
                    accessDetails=db.getLoginDetailsByHome(Integer.parseInt(selectedHomeId));
                    if (accessDetails != null) {
                        // Column 4 of the first login row is the online-access flag, compared
                        // below with "Y" and "N".
                        onlineAccess = accessDetails[0][4];
                    }
                    ssidRows=db.getSsidsByHome(Integer.parseInt(selectedHomeId));
                    if (ssidRows != null) {
                        // Column 0 of the first SSID row is the home's local Wi-Fi name, compared
                        // with the SSID the phone has joined.
                        localSsid = ssidRows[0][0];
                    }
                    if (isConnected) {
                        // When connected on Wi-Fi, a match with the local SSID stores "Offline",
                        // and a different SSID stores "Online" only with flag "Y". On mobile data,
                        // "Y" stores "Online" and "N" stores "Offline". For "noNetwork", or a
                        // mobile flag that is neither "Y" nor "N", the stored status is left as it
                        // was.
                        networkType=getNetworkType(this);
                        if(networkType.equals("wifi")){
                            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            String ssid =   wifiManager.getConnectionInfo().getSSID();
                            // strip the quotes around the SSID
                            String currentSsid = ssid.substring(1, ssid.length()-1);
                            // With no saved SSID the phone cannot be matched to the local network,
                            // so the home falls back to "Offline" and the user is asked to set
                            // one.
                            if(localSsid == null){
                                db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                db.insertStatus("Offline", Integer.parseInt(selectedHomeId));
                                Toast.makeText(this, "SSID blank, Please Update. by default you are offline", Toast.LENGTH_SHORT).show();
                            }else{
                                if(localSsid.equals(currentSsid)){
                                    //you are connected with local
                                    // update connection type local
                                    db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                    db.insertStatus("Offline", Integer.parseInt(selectedHomeId));
                                    Toast.makeText(this, "Welcome, you are connected to local network", Toast.LENGTH_SHORT).show();

                                }else{
                                    // Calling "Y".equals keeps a null flag from throwing; null or
                                    // any value other than "Y" takes the offline branch.
                                    if("Y".equals(onlineAccess)){
                                        //connect online - update connection type online
                                        db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                        db.insertStatus("Online", Integer.parseInt(selectedHomeId));
                                        Toast.makeText(this, "Welcome, you are connected to online network", Toast.LENGTH_SHORT).show();
                                    }else{
                                        // online access not allowed - update connection type offline
                                        db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                        db.insertStatus("Offline", Integer.parseInt(selectedHomeId));
                                        Toast.makeText(this, "Online access not allowed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        }else if(networkType.equals("mobileData")){
                            //mobile Data
                            if("Y".equals(onlineAccess)){
                                // connect online - update connection type online
                                db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                db.insertStatus("Online", Integer.parseInt(selectedHomeId));
                                Toast.makeText(this, "Welcome, you are connected to online network", Toast.LENGTH_SHORT).show();

                            }else if("N".equals(onlineAccess)) {
                                // online access not allowed - update connection type offline
                                db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                                db.insertStatus("Offline", Integer.parseInt(selectedHomeId));
                                Toast.makeText(this, "Online access not allowed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        //noInternetAccess
                        db.deleteStatusByHome(Integer.parseInt(selectedHomeId));
                        db.insertStatus("NoInternet", Integer.parseInt(selectedHomeId));
                        Toast.makeText(this, "Please enable Wifi or Mobile Network.", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }
    }


    /**
     * Wi-Fi is checked first, so when both Wi-Fi and mobile report connected the result is "wifi";
     * the three strings returned here are the values handleConnectivityChange compares.
     */
    public static String getNetworkType(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(wifi.isConnected()){
            return "wifi";
        }
        if(mobile != null && mobile.isConnected()){
            return "mobileData";
        }else{
            return "noNetwork";
        }
    }
}
