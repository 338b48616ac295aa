/*
 * Lets the user pick a stored device of the current home, fills its network settings from the
 * local database, and sends Wi-Fi credentials plus those settings to the device over TCP. The
 * device list and field values come from DbHelper. The target address is the first client found by
 * a hotspot scan (Scan button) if there is one, otherwise the IP the user typed. Save validates
 * the fields, builds a semicolon-separated command and hands it to SendCommandTask, which
 * connects, writes one line, reads one reply line and turns it into a toast. A separate path
 * requests coarse location permission, then checks GPS before opening the scan activity.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import hotspot.HotspotClient;
import hotspot.HotspotClientListener;
import hotspot.HotspotManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class HotSpot extends AppCompatActivity {
    HotspotManager hotspotManager;
    TextView statusText;
    Button permissionButton;
    DbHelper database;
    String wifiSsid;
    String homeId;
    /**
     * Static, so the id and MAC chosen in the spinner persist across instances of this activity;
     * deviceId goes into the save command, and both stay empty until a device is picked.
     */
    static String deviceId="";
    static String deviceMac="";
    /**
     * Starts as ten null entries; until a scan replaces it, reading clientIps[0] on save throws
     * and the typed IP is used instead.
     */
    static String[] clientIps=new String[10];


    /**
     * The database helper is built at construction, before onCreate, so it is ready when onCreate
     * reads the current home.
     */
    public HotSpot() {
        database = new DbHelper(this);

    }


    /**
     * Offers to open the system location settings when GPS is off; choosing No only closes the
     * dialog, so the scan activity is not opened.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HotSpot.this);
        alertDialogBuilder
                .setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Asks HotspotManager for its client list and, in the callback, rewrites the status text with
     * the access point state and each client IP, storing the IPs for Save, which sends to the
     * first one.
     */
    private void showConnectedClients() {
        hotspotManager.getClientList(false, new HotspotClientListener() {
            @Override
            public void onClientsScanned(ArrayList<HotspotClient> clientList) {
                statusText.setText("WifiApState: " + hotspotManager.getWifiApState() + "\n\n");
                statusText.append("Clients: \n");
                // only this scan's clients: an earlier scan's must not be sent to
                clientIps=new String[clientList.size()];
                int i=0;
                for (HotspotClient client : clientList) {
                    clientIps[i] = client.getIpAddress();
                    i++;
                    statusText.append("IpAddr: " + client.getIpAddress() + "\n");
                }
            }
        });

    }

    /**
     * Last step of the permission path: reached after coarse location is granted, it opens the
     * scan activity if the GPS provider is enabled and otherwise asks the user to turn GPS on.
     */
    public void  startScanIfGpsOn(){
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            showGpsDisabledDialog();
        }else {
            startActivity(new Intent(HotSpot.this, SacnActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hotspot_syncing);
        getSupportActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor("#242624")));
        TextView titleText = new TextView(this);
        titleText.setText("CONFIGURE DEVICE");
        titleText.setTextSize(20);
        titleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleText.setTextColor(Color.parseColor("#eaeaea"));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(titleText);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statusText = findViewById(R.id.textView1);
        permissionButton = findViewById(R.id.button);
        hotspotManager = new HotspotManager(this);
        Button btnScan=findViewById(R.id.btnScan);
        final Spinner spnDevices = findViewById(R.id.spndevices);
        EditText  editSsid = findViewById(R.id.editText1);
        try {
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_LONG).show();
        }

        wifiSsid = getIntent().getStringExtra("ssid");

        editSsid.setText(wifiSsid);

        // The current-home record is colon-separated with the home id first, e.g. a record
        // starting "2:" gives homeId "2", which must parse as an integer below.
        String[] currentHome=database.getCurrentHome().split(":");
        homeId= currentHome[0];

        ArrayList<String> options = new ArrayList<String>();

        // The summary holds one row per device separated by '#', each row split into fields by
        // ':'.
        String deviceData = database.getDeviceSummary(Integer.parseInt(homeId));

        // a home with no devices gives "", which has no rows
        String[] devices = deviceData.equals("") ? new String[0] : deviceData.split("#");
        // Placeholder at position 0; the spinner listener treats this exact text as no selection.
        options.add("Select Device");

        // Each label joins row fields 3 and 5 with a space; the listener and Save take the text
        // before the first space as the device IP for lookups and for the command, so field 3 must
        // contain no spaces.
        for(int j=0; j<=devices.length-1;j++) {
            String[] rowData = devices[j].split(":");

            options.add(rowData[3] +" "+rowData[5]);


        }
        spnDevices.setAdapter(new ArrayAdapter(this,R.layout.hotspotspinner,options));
        spnDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // For a real device, looks up its record by IP and home, keeps fields 0 and 1 as
            // deviceId and deviceMac, and copies fields 2 to 4 into subnet mask, gateway and DNS;
            // the placeholder clears those fields back to hints. Any exception here, such as a
            // record with fewer fields, is swallowed, so the fields may be only partly updated.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    TextView editSubnetmast= findViewById(R.id.editSubnetmast);
                    TextView editGatewayIP = findViewById(R.id.editGatewayIP);
                    TextView editDnsIP = findViewById(R.id.editDnsIP);

                    Spinner spndevices = findViewById(R.id.spndevices);

                    // Computed before the placeholder check; for "Select Device" it yields
                    // "Select", which this branch then ignores.
                    String selectedIp=spndevices.getSelectedItem().toString().split(" ")[0];

                    if (!spndevices.getSelectedItem().toString().equals("Select Device")) {
                        String deviceData = database.getDeviceDetailsByIp(selectedIp, Integer.parseInt(homeId));
                        String[] deviceFields=deviceData.split(":");
                        deviceId=deviceFields[0];
                        deviceMac=deviceFields[1];

                        editSubnetmast.setText(deviceFields[2]);
                        editGatewayIP.setText(deviceFields[3]);
                        editDnsIP.setText(deviceFields[4]);

                    } else {

                        editSubnetmast.setText(null);
                        editGatewayIP.setText(null);
                        editDnsIP.setText(null);


                        editSubnetmast.setHint("Enter Subnet Mask");
                        editGatewayIP.setHint("Enter Gateway IP");
                        editDnsIP.setHint("Enter DNS IP");

                    }
                }catch(Exception ex){
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Scanning fills clientIps, which Save reads to decide where to send.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConnectedClients();
            }
        });

        // Starts the permission, GPS, scan-activity chain; the answer arrives in
        // onRequestPermissionsResult with the same request code.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(HotSpot.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        });


        Button btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EditText  editSsid = findViewById(R.id.editText1);
                EditText  editPass = findViewById(R.id.editPass);
                TextView  editSubnetmast = findViewById(R.id.editSubnetmast);
                TextView  editGatewayIP = findViewById(R.id.editGatewayIP);
                TextView  editDnsIP = findViewById(R.id.editDnsIP);
                EditText editDeviceIP = findViewById(R.id.Automation_device_ip);


                // Fields are checked in order and only the first empty one is reported; the device
                // IP field is not required here because a scanned client can supply it.
                if(editSsid.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter SSID!", Toast.LENGTH_LONG).show();
                }
                else if(editPass.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Enter Password!", Toast.LENGTH_LONG).show();
                } else if(editSubnetmast.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Enter Subnet Mask!", Toast.LENGTH_LONG).show();
                }else if(editGatewayIP.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Enter Gateway IP!", Toast.LENGTH_LONG).show();
                }else if(editDnsIP.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Enter DNS IP!", Toast.LENGTH_LONG).show();
                }
                else{
                    String ssid, pwd, subnetMask, gatewayIP, dnsIP, deviceIP;
                    ssid=editSsid.getText().toString();
                    pwd=editPass.getText().toString();
                    subnetMask=editSubnetmast.getText().toString();
                    gatewayIP=editGatewayIP.getText().toString();
                    dnsIP=editDnsIP.getText().toString();
                    deviceIP = editDeviceIP.getText().toString();

                    // A scanned hotspot client takes precedence over the typed device IP
                    String clientIp="";
                    // Before any scan the first slot is null, and after an empty scan the array
                    // has length zero; either way the exception is swallowed and clientIp stays
                    // empty.
                    try {
                        clientIp = clientIps[0].toString();
                    }catch (Exception ex){}
                    if(!clientIp.equals("")){
                        deviceIP=clientIp;
                    }

                    if(!deviceIP.equals("")){

                        Spinner spinnerDevices = findViewById(R.id.spndevices);

                        String selectedIp=spinnerDevices.getSelectedItem().toString().split(" ")[0];
                        try {

                            String data = "#FD;N;" + ssid + ";" + pwd +";"+deviceId+";"+selectedIp+ ";" + subnetMask + ";" + gatewayIP + ";" + dnsIP + ";" + "@\r\n";
                            // Argument order matters: doInBackground reads params[0] as the host
                            // and params[1] as the payload.
                            new SendCommandTask().execute(deviceIP, data);
                        }catch(Exception ex){}
                    }else{
                        Toast.makeText(getApplicationContext(),"No device found. Please connect.",Toast.LENGTH_LONG).show();
                    }

                }

            }
        });


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Only the action-bar Up button is handled, by finishing; every item is reported as handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startScanIfGpsOn();

                } else {

                    Toast.makeText(this, "Permission denied to access location", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Any touch that reaches the activity hides the soft keyboard if a view has focus, and
     * returning true marks the event consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //Hide the virtual keyboard
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            mgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }




        return true;
    }


    /**
     * Sends one command line to the device off the main thread and reports its single-line reply.
     * The result is "F" when connecting or reading throws, null when the device closes the stream
     * without sending a line, and otherwise the line read; onPostExecute maps "*HELLO*K" to
     * success and any other line to an unknown-error toast.
     */
    private class SendCommandTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = null;


        @Override
        protected String doInBackground(String... params) {
            // Default reply: stays "F" when address lookup, connect or read fails, including a
            // read that times out.
            String reply ="F";
            Socket socket;
            try {
                // Resolves the host passed as params[0]; a literal IP address is parsed without a
                // name lookup.
                InetAddress serverAddr = InetAddress.getByName(params[0]);
                socket = new Socket();
                String data=params[1];
                // Connect with a timeout and limit how long to wait for the reply (milliseconds)
                socket.connect(new InetSocketAddress(serverAddr, 5000), 3000);
                socket.setSoTimeout(3000);
                try {
                    // Auto-flush is on, so println sends the command at once; write errors are
                    // ignored and the read below still runs.
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println(data);
                }catch(Exception ex){
                }
                try {
                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads a single line; a null return means end of stream with no reply.
                    reply = input.readLine();
                    socket.close();
                }catch (UnknownHostException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();

                }


            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return reply;


        }
        /*
        Occurs on the main thread after the background computation has finished.
        The result of the background computation is passed to this step as a parameter.
        */
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog shown in onPreExecute before reporting the outcome.
            progressDialog.dismiss();

            if(result==null){
                Toast.makeText(HotSpot.this,"No Reply", Toast.LENGTH_LONG).show();
            }else if(result.equals("*HELLO*K")){
                Toast.makeText(HotSpot.this,"Successfully Done", Toast.LENGTH_LONG).show();
            }else if(result.equals("F")){
                Toast.makeText(HotSpot.this,"Operation Failed.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(HotSpot.this,"Unkown Error! Please contact manufacturer.", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; the non-cancelable dialog keeps the
            // user waiting until onPostExecute dismisses it.
            try {
                progressDialog = new ProgressDialog(HotSpot.this);
            } catch(Exception ex){
                Toast.makeText(HotSpot.this, ex.toString(), Toast.LENGTH_LONG).show();


            }

            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }



    }



}
