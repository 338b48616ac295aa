/*
 * Lists the devices of the current home. onCreate takes the home id from DbHelper's current-home
 * string and loads that home's devices as a string table. It converts the table to a list of rows
 * and hands it to DeviceListAdapter2, together with this activity as its callback. When the
 * adapter reports devices through onDevicesLoaded, the rows are rebuilt and the list is redrawn.
 * The menu either opens AddDevice or closes the screen.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceList extends AppCompatActivity implements DeviceListAdapter2.DeviceListCallback {
    String[][] devices;
    String homeId;
    ListView deviceListView;
    List<List<String>> deviceRows;


    private DeviceListAdapter2 adapter;


    /**
     * Copies the table row by row, taking the column count from row 0. Every row must therefore be
     * at least that long, and extra columns are dropped. An empty table gives an empty list.
     */
    public List<List<String>> toDeviceRows(String[][] devices) {
        List<List<String>> deviceRows = new ArrayList<List<String>>(devices.length);

        // Copy each row of the array into its own list
        for (int i = 0; i < devices.length; i++) {
            deviceRows.add(new ArrayList<String>(devices[0].length));
            for (int j = 0; j < devices[0].length; j++) {
                deviceRows.get(i).add(devices[i][j]);
            }
        }

        return deviceRows;
    }
    @Override
    public void onDevicesLoaded(String[][] devices) {
        deviceRows = toDeviceRows(devices);
        adapter.setDeviceItems(deviceRows);
        adapter.notifyDataSetChanged();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        DbHelper db = new DbHelper(DeviceList.this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView title = new TextView(this);
        title.setTextSize(20.0f);
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText("DEVICE LIST");
        title.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String currentHome = db.getCurrentHome();
        // Only the part before the first ":" is used, e.g. "12:7" gives home id 12.
        String[] homeParts = currentHome.split(":");
        this.homeId = homeParts[0];
        deviceListView = findViewById(R.id.list_item);

        devices = db.getDevicesByHome(Integer.parseInt(homeId));
        // When the DB returns null, no adapter is attached and the list shows nothing.
        if (devices != null){
            deviceRows = toDeviceRows(devices);
            // The activity is passed both as the context and as the DeviceListCallback.
            adapter = new DeviceListAdapter2(this, R.layout.devicedetail, deviceRows, this, this.homeId);
            deviceListView.setAdapter(adapter);


        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addroommenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.add_accountbtn:
                startActivity(new Intent(DeviceList.this, AddDevice.class));
                return true;
            default:
                // Unknown items are also reported as handled.
                return true;
        }
    }
}
