/*
 * Scans for Wi-Fi networks and lets the user pick one for HotSpot. onCreate binds the ssids list
 * to the adapter, registers scanReceiver for scan-result broadcasts, starts a scan, and shows
 * whatever results are already held. Each broadcast refills the same list through showResults, and
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amitekhd.R;

import java.util.ArrayList;

/**
 * Lists the Wi-Fi networks of a scan. Tapping one opens HotSpot again with its SSID in "ssid".
 */
public class SacnActivity extends AppCompatActivity {
    WifiManager wifiManager;
    /**
     * The adapter wraps this same list object, so showResults clears and refills it in place
     * rather than replacing it.
     */
    ArrayList<String> ssids = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        ListView networkList = findViewById(R.id.list_item);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids);
        networkList.setAdapter(adapter);
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SacnActivity.this, HotSpot.class);
                intent.putExtra("ssid", ssids.get(position));
                startActivity(intent);
                // Finishing removes the scan list, so going back from HotSpot skips it.
                finish();
            }
        });
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The receiver is registered before startScan so that the results broadcast of this scan
        // cannot be missed.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        // Shows the results the manager already holds, without waiting for the new scan.
        showResults();
    }

    void showResults() {
        ssids.clear();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Networks with an empty SSID are dropped, and an SSID is listed once even when
            // several results carry it, so two "Home" results give one row.
            if (!result.SSID.isEmpty() && !ssids.contains(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }
}
