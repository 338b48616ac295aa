/*
 * Lets the user add a device to the current home, or edit one when the intent gives a DeviceID
 * other than "0". The form and room spinner are filled from DbHelper tables. The button validates
 * the fields, builds a query URL and starts UpdateDeviceTask in the background. On the UI thread,
 * the reply either inserts or updates the local device row, after which FetchChannelsTask replaces
 * the home's stored channels and opens HomeActivity. homeId, roomId, deviceId and the four text
 * values are fields shared by onCreate, the click handler and both tasks, so the tasks read
 * whatever the handler last wrote.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDevice extends AppCompatActivity {

    TextView deviceNameView, deviceIpView, gatewayView, subnetMaskView;
    /**
     * The loop index is a field, and both room loops reuse it.
     */
    int roomIndex;

    Button rgbButton;
    Spinner roomSpinner;
    /**
     * deviceId stays "0" for a new device, which is sent to the server as deviceid=0.
     */
    String homeId, deviceId, addDeviceUrl, channelsUrl,selectedRoomName,roomId,deviceName,deviceIp,gateway,listedRoomName,listedRoomId,subnetMask;
    /**
     * roomsTable rows hold the room id at index 0 and the name at index 1. From deviceTable, only
     * row 0 is read: index 2 is the room id, 3 the IP, 5 the name, 7 the gateway and 8 the subnet
     * mask.
     */
    String[][] roomsTable = null,deviceTable=null;

    String serverUrl;

    Boolean hasInternet;

    public AddDevice() {
        // The base address comes from the system property server.url, or from the default given
        // here when that property is unset.
        serverUrl=System.getProperty("server.url", "https://service.company.example");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice);
        final DbHelper sqlite=new DbHelper(this);
        deviceId="0";
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView title=new TextView(this);
        title.setTextSize(20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        title.setText("ADD DEVICE");
        title.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        deviceNameView=findViewById(R.id.txtdevicename);
        deviceIpView=findViewById(R.id.txtdeviceip);
        gatewayView=findViewById(R.id.txtdefaultgateway);
        subnetMaskView=findViewById(R.id.txtsubnetmask);
        roomSpinner=findViewById(R.id.spnroom);
        rgbButton=findViewById(R.id.btnrgbdevice);

        // The home id is the part of getCurrentHome before the first colon. For example, "4:Main"
        // gives "4", which must parse as an int for the lookups below.
        homeId=sqlite.getCurrentHome().split(":")[0];
        ArrayList<String> roomNames=new ArrayList<>();
        roomsTable=sqlite.getRoomsByHome(Integer.parseInt(homeId));

        // Position 0 is a placeholder, so room i of roomsTable sits at spinner position i+1. The
        // click handler compares against this exact text to detect that no room was chosen.
        roomNames.add("Select Room");
        for(int i=0;i<=roomsTable.length-1;i++){
            roomNames.add(roomsTable[i][1]);
        }
        ArrayAdapter<String> roomAdapter = new ArrayAdapter<String>(this,
                R.layout.hotspotspinner, roomNames);
        roomSpinner.setAdapter(roomAdapter);

        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        try {
            // Any exception from the check counts as offline, and then the button only shows the
            // no-connection toast.
            hasInternet = networkChecker.isOnline();
        } catch (Exception e) {
            hasInternet = false;
        }

        // Any extras bundle is taken to carry a DeviceID string.
        if (getIntent().getExtras() != null) {
            deviceId = getIntent().getStringExtra("DeviceID");

        }

        // Editing an existing device: fill in its stored details
        if(!deviceId.equals("0")){
            deviceTable=sqlite.getDevicesByHomeAndId(Integer.parseInt(homeId),Integer.parseInt(deviceId));
            if(deviceTable != null){


                deviceNameView.setText(deviceTable[0][5]);

                deviceIpView.setText(deviceTable[0][3]);
                subnetMaskView.setText(deviceTable[0][8]);
                gatewayView.setText(deviceTable[0][7]);
                // roomId starts as the stored room. The click handler overwrites it only when the
                // selected name matches a room in roomsTable.
                roomId=deviceTable[0][2];
                deviceName=deviceNameView.getText().toString();
                deviceIp=deviceIpView.getText().toString();
                gateway=gatewayView.getText().toString();
                subnetMask=subnetMaskView.getText().toString();

                if (roomsTable != null) {
                    for (roomIndex = 0; roomIndex <= roomsTable.length - 1; roomIndex = roomIndex + 1) {
                        listedRoomId = roomsTable[roomIndex][0];
                        listedRoomName = roomsTable[roomIndex][1];
                        if (deviceTable[0][2].equals(listedRoomId)) {
                            // The spinner is matched by name through the adapter, so if two rooms
                            // share a name, the first position with that name is selected.
                            int spinnerPosition = roomAdapter.getPosition(listedRoomName);
                            roomSpinner.setSelection(spinnerPosition);
                            break;
                        }
                    }
                }
            }
        }

        rgbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message="";
                // hasInternet was read once in onCreate, so a change in connection after the
                // screen opened is not seen here.
                if (hasInternet) {
                    deviceName = deviceNameView.getText().toString();
                    deviceIp = deviceIpView.getText().toString();
                    gateway = gatewayView.getText().toString();
                    subnetMask = subnetMaskView.getText().toString();
                    try {
                        // Maps the chosen name back to its id. The loop has no break, so with
                        // duplicate names the last match wins. Any exception is swallowed and
                        // leaves roomId unchanged.
                        if (!roomSpinner.getSelectedItem().toString().equals("Select Room")) {
                            if (roomsTable != null) {
                                for (roomIndex = 0; roomIndex <= roomsTable.length - 1; roomIndex = roomIndex + 1) {
                                    selectedRoomName = roomsTable[roomIndex][1];
                                    if (roomSpinner.getSelectedItem().toString().equals(selectedRoomName)) {
                                        roomId = roomsTable[roomIndex][0];
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // The checks run in this order and only the first failure is shown. The subnet
                    // mask may be empty.
                    if (deviceName.isEmpty()) {
                        message = "Please enter device name";
                    } else if (roomSpinner.getSelectedItem().toString().equals("Select Room")) {
                        message = "Select room name";
                    } else if (deviceIp.isEmpty()) {
                        message = "Please enter device Ip";
                    } else if (gateway.isEmpty()) {
                        message = "Please enter default gateway";
                    } else {
                        // Only spaces in the name are escaped, so "Hall Light" becomes
                        // Hall%20Light. The other values go into the query as typed.
                        addDeviceUrl = serverUrl + "/Home/AndroidHandler2.0/AddRGBDevice.ashx?" + "deviceid="+deviceId+"&roomid=" + roomId + "&devicename=" + deviceName.replace(" ", "%20") + "&deviceip=" + deviceIp + "&gateway=" + gateway + "&homeid=" + homeId + "&subnetmask=" + subnetMask;
                        new UpdateDeviceTask().execute();
                        // Returning here means the toast below shows only for a validation failure
                        // or for no connection.
                        return;
                    }
                } else {
                    message="No Internet Connection Found!!!";
                }
                Toast.makeText(AddDevice.this,message,
                        Toast.LENGTH_LONG).show();
            }
        });

    }
    // Replaces the stored channels of the current home with those in the response
    private ArrayList<HashMap<String, String>> loadChannels (String jsonStr){

        if(jsonStr != null){
            try {
                DbHelper sqlite = new DbHelper(this);
                // The old channels are deleted before parsing, so a reply that fails to parse
                // leaves the home with no stored channels.
                sqlite.deleteChannelsByHome(Integer.parseInt(homeId));


                ArrayList<HashMap<String, String>> channelList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Each object in the "Table" array is one channel, and every field is read as a
                // string.
                JSONArray channelsData = jsonObj.getJSONArray("Table"); // Getting JSON Array node
                for (int i = 0; i <= channelsData.length()-1; i++) {
                    JSONObject dataObj = channelsData.getJSONObject(i);
                    String Ch_Id = dataObj.getString("Ch_Id");
                    String Device_Id = dataObj.getString("Device_Id");
                    String Channel_Name = dataObj.getString("Channel_Name");

                    String Channel_Type = dataObj.getString("Channel_Type");
                    String Equipment_Id = dataObj.getString("Equipment_Id");
                    String CurrentStatus = dataObj.getString("CurrentStatus");
                    String Roomid = dataObj.getString("Roomid");
                    String Device_Ip = dataObj.getString("Device_Ip");
                    String Sequence = dataObj.getString("Sequence");
                    String Home_Id = dataObj.getString("Home_Id");
                    String ConnectionType = dataObj.getString("ConnectionType");

                    // The id fields must be integer strings. A non-number throws
                    // NumberFormatException, which the JSONException catch below does not cover.
                    sqlite.insertChannel(Integer.parseInt(Ch_Id), Sequence, Channel_Type, CurrentStatus, Integer.parseInt(Device_Id), Integer.parseInt(Equipment_Id), Integer.parseInt(Roomid), Channel_Name, Device_Ip, Integer.parseInt(Home_Id), ConnectionType);


                }
                // The list is returned empty, and FetchChannelsTask ignores the result.
                return channelList;
            } catch (final JSONException e) {
                e.printStackTrace();

            }
        }
        else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return null;

    }
    /**
     * This runs only from UpdateDeviceTask.onPostExecute after handleUpdateResponse returned
     * non-null.
     */
    public void fetchChannels() {
        channelsUrl = serverUrl + "/Home/AndroidHandlers/ListChannel.ashx?HomeId=" + homeId;
        new FetchChannelsTask().execute();
    }
    private class FetchChannelsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddDevice.this);
            progressDialog.setMessage("Syncing Data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // loadChannels runs on this background thread, so the database writes happen here
            // before onPostExecute.
            String jsonStr = sh.makeServiceCall(channelsUrl, 1);
            Log.d("Response: ", "> " + jsonStr);
            loadChannels(jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // This toast shows after every sync, for an edit as well as an add, and even when
            // loadChannels stored nothing.
            Toast.makeText(AddDevice.this,"Device Added Sucessfully",
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(AddDevice.this, HomeActivity.class);
            // HomeActivity is started without finishing this screen, so it stays on the back
            // stack.
            startActivity(intent);

        }
    }
    // "Y" means a new device was added, "U" an existing one was updated. Anything else, no
    // response or one that doesn't parse gives null.
    private ArrayList<HashMap<String, String>> handleUpdateResponse (String jsonStr){

        if(jsonStr != null){
            try {
                DbHelper sqlite = new DbHelper(this);


                ArrayList<HashMap<String, String>> channelList = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray channelsData = jsonObj.getJSONArray("Table"); // Getting JSON Array node
                for (int i = 0; i <= channelsData.length()-1; i++) {
                    JSONObject dataObj = channelsData.getJSONObject(i);
                    // Column1 holds the status letter and Column3 the device id assigned by the
                    // server.
                    String status=dataObj.getString("Column1");
                    String newDeviceId=dataObj.getString("Column3");
                    if (status.equals("Y")){
                        // The new row uses the server-assigned id, with deviceIp and gateway each
                        // passed twice.
                        sqlite.insertDevice(Integer.parseInt(newDeviceId), "16", Integer.parseInt(roomId),deviceIp, deviceName, deviceIp, gateway, gateway,subnetMask,Integer.parseInt(homeId),"2");

                    } else if (status.equals("U")) {
                        // The update uses the id this screen was opened with, not Column3.
                        sqlite.updateDevice(Integer.parseInt(deviceId), deviceName, deviceIp, gateway, Integer.parseInt(homeId), Integer.parseInt(roomId),subnetMask);

                    }
                    else{
                        // This toast is why the method must run on the UI thread. Returning null
                        // stops the channel sync.
                        Toast.makeText(AddDevice.this,"Duplicate Details",
                                Toast.LENGTH_LONG).show();
                        return null;
                    }





                }
                // A non-null empty list signals success to onPostExecute, so an empty Table array
                // also counts as success and triggers the sync.
                return channelList;
            } catch (final JSONException e) {
                e.printStackTrace();

            }
        }
        else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return null;

    }
    private class UpdateDeviceTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddDevice.this);
            progressDialog.setMessage("Updating Device...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = "";
            try {
                jsonStr = sh.makeServiceCall(addDeviceUrl, 1);
            } catch (Exception ex) {
                // A failed call gives null. handleUpdateResponse only logs that, and the channel
                // sync is skipped.
                return null;
            }
            Log.d("Response: ", "> " + jsonStr);
            // The raw reply, or null when the call threw, is passed to onPostExecute.
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Runs on the UI thread, which the toast in handleUpdateResponse needs. Channels are
            // synced afterwards only when the server added or updated the device.
            if (handleUpdateResponse(result) != null) {
                fetchChannels();
            }



        }
    }
    @Override
    public void onBackPressed() {
        getFragmentManager().getBackStackEntryCount();
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, and only home finishes the screen.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


        }

        return true;
    }
    // Hide the soft keyboard on any touch outside the inputs
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        // Returning true marks the event as handled whether or not a keyboard was open.
        return true;

    }
}
