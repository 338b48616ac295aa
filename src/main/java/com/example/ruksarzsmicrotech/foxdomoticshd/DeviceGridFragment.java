/*
 * Shows the current home's device channels in a grid, filtered by an equipment spinner placed in
 * the action bar, and refreshes their states from the devices. The sync menu item walks the home's
 * device list, using commandIndex as a shared cursor. For an offline home it sends commands
 * straight to each device over TCP or UDP, chaining one task after another and parsing all stored
 * replies at the end. For an online home a timer hands one status message per second to a bound
 * SignalRService, and replies come back as broadcasts. Parsed frames update channel rows through
 * DbHelper, then the grid is reloaded under the current equipment filter.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.amitekhd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives onResultsReady from DeviceListAdapter, which replaces the grid contents with the rows
 * it supplies.
 */
public class DeviceGridFragment extends Fragment  implements DeviceListAdapter.ResultCallback  {

    GridView gridView;
    Spinner equipmentSpinner;
    /**
     * Id of the equipment picked in the spinner; reloads use it only while equipmentFilter is "".
     */
    String selectedEquipmentId;
    private DeviceListAdapter deviceAdapter;
    List<List<String>> deviceList;
    /**
     * Rows currently shown in the grid; the item click handler reads column 0 of the row at the
     * clicked position, so this must stay in step with the adapter's items.
     */
    String[][] deviceRows;
    /**
     * Equipment rows of the home; column 1 gives the names listed in the spinner after "ALL".
     */
    String[][] equipmentRows;
    /**
     * Id of the current home, taken as the text before the first ':' of getCurrentHome() and
     * parsed as an int for several lookups.
     */
    String homeId = null ;
    String ipAddress , deviceId , commandMessage , rawResponse;
    String email;
    /**
     * Home status split on ':'; element 0 is compared with "Online" and "Offline" to choose
     * between the service path and the direct socket path.
     */
    String[] homeStatus;
    /**
     * Static copy of the last command string built for any device, overwritten on every send.
     */
    public static String lastSentCommand="";
    /**
     * Position in homeDevices of the next device to contact; each send advances it past the device
     * just contacted, so onPostExecute stores each reply at commandIndex - 1.
     */
    int commandIndex = 0;
    /**
     * equipmentFilter holds "ALL" when every channel is shown and "" when one equipment is
     * selected; the reload code tests for "" to choose the query.
     */
    String equipmentFilter, statusMessage;
    String channelNumber , connectionType;
    /**
     * Set by serviceConnection; messages go to signalService only while it is true.
     */
    private boolean serviceBound=false;
    /**
     * Tracks whether messageReceiver is registered, so onPause unregisters it only once per
     * registration.
     */
    private boolean receiverRegistered=false;
    private SignalRService signalService;
    /**
     * Replies from the offline sync, one slot per device in homeDevices order; sendFirstCommand
     * resizes it for each sync.
     */
    String[] responses = new String[10];
    int pendingCount,responseCount;
    /**
     * Device rows with channel data for the home; column 0 is the device id, 2 the channel number,
     * 3 the IP address and 10 the connection type ("1" TCP, "2" UDP).
     */
    String[][] homeDevices;
    String accountInfo;

    /**
     * Fields 0 and 4 of the last comma-separated reply from the service: the device frame and the
     * id of the device it belongs to.
     */
    String replyFrame,replyDeviceId;
    /**
     * Bound to the looper of the thread that constructs the fragment; startPolling posts through
     * it so the per-device work leaves the timer thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * One Timer for the fragment's lifetime; each online sync schedules a new pollTask on it, and
     * stopPolling cancels only that task.
     */
    Timer timer = new Timer();
    TimerTask pollTask;

    public static DeviceGridFragment newInstance() {
        DeviceGridFragment fragment = new DeviceGridFragment();

        return fragment;
    }

    /**
     * Expects JSON such as {"A":["<frame>,x,x,x,<deviceId>"]}: the first string of array "A" is
     * split on commas, field 0 goes to handleDeviceResponse with field 4 as the device id, and the
     * grid is reloaded. Any exception inside the inner block, for example a reply with fewer than
     * five fields, ends the call with no refresh. The return value is always "F".
     */
    private String processIncoming(String serverMessage) {
        //this method calls when data is sent from server

        if (serverMessage != null) {
            try {
                //creating a JSON object from the received data
                JSONObject jsonObject;
                jsonObject = new JSONObject(serverMessage);
                JSONArray jsonArray = jsonObject.getJSONArray("A");
                DbHelper db = new DbHelper(getActivity());
                //converting the data from JSON Object to String
                try {
                    rawResponse = jsonArray.getString(0);
                    String[] replyFields = rawResponse.split(",");
                    if (replyFields.length > 0) {
                        replyFrame = replyFields[0];
                        replyDeviceId = replyFields[4];

                        handleDeviceResponse(replyFrame, getActivity(), replyDeviceId);

                        // "" means a single equipment was chosen in the spinner, so only its
                        // channels are reloaded; any other value, including null before any
                        // selection, reloads every channel of the home.
                        if ("".equals(equipmentFilter)) {
                            deviceRows = db.getChannelsWithRoomByEquipment(homeId, selectedEquipmentId);
                        } else {
                            deviceRows = db.getChannelsByHome(homeId);

                        }
                        deviceAdapter.setItems(toDeviceList(deviceRows));
                        deviceAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
                //If there is any error in getting the data
                Log.e("ServiceHandler", "No data received from HTTP Request");
            }
        } else {  // If server message is null
            Log.e("ServiceHandler", "No data received from HTTP Request");
        }
        return "F";

    }

    /**
     * Fits as many columns as the screen width allows: each column takes the entry size plus the
     * spacing, and one spacing is reserved at the edge. With a 1080 px screen, 200 px entries and
     * 16 px spacing, (1080 - 16) / 216 = 4 columns, the remainder being dropped by integer
     * division.
     */
    private void updateColumnCount() {
        int gridViewEntrySize = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);// Min width you want a grid view column to have
        int gridViewSpacing =getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);

        int screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        int columnSpace =(gridViewEntrySize + gridViewSpacing) ;
        int numberOfColumns =(screenWidth-gridViewSpacing)/columnSpace;
        gridView.setNumColumns( numberOfColumns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which supplies the sync item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true); //This is require to add custom menu to fragment
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu layout
        inflater.inflate(R.menu.eventsyncmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_device, container, false);
         int i=0;

        inflater.inflate(R.layout.spinnerroom_layout, null);

        final DbHelper dbHelper = new DbHelper(getActivity());
        // Reads the home id, its status and the login summary; the email is the first ':' field of
        // the summary and goes into every service message and into the adapter. parseInt throws if
        // the home id is not numeric.
        homeId = dbHelper.getCurrentHome().split(":")[0];
        homeStatus = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
        accountInfo = dbHelper.getLoginSummary(Integer.parseInt(homeId));
        email = accountInfo.split(":")[0];

        // The service is bound only for an online home; onResume uses the same test to register
        // the receiver, and onDestroyView unbinds only if the connection reported a bind.
        if (homeStatus[0].equals("Online")) {
            // Bind to LocalService
            Intent intent = new Intent();
            intent.setClass(getActivity(), SignalRService.class);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The spinner becomes the action bar's custom view, listing "ALL" first and then each
        // equipment name; a null equipment query leaves only "ALL".
        equipmentSpinner = new Spinner(getActivity());
        List<String> list = new ArrayList<String>();
        list.add("ALL");
        equipmentRows = dbHelper.getEquipmentByHome(Integer.parseInt(homeId));

        if (equipmentRows != null) {
            for (i = 0; i < equipmentRows.length; i++) {

                list.add(equipmentRows[i][1]);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_layout, list);
        equipmentSpinner.setAdapter(dataAdapter);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(equipmentSpinner);


        gridView = rootView.findViewById(R.id.gridview);

        // Each selection rebuilds deviceRows and creates a new DeviceListAdapter carrying the
        // current filter and equipment id. This is the only place deviceAdapter is created, so
        // later reloads depend on a selection having happened.
        equipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The "ALL" entry shows every channel of the home and sets equipmentFilter to
                // "ALL"; selectedEquipmentId keeps its previous value.
                if (equipmentSpinner.getSelectedItem().toString() == "ALL") {
                    equipmentFilter = "ALL";
                    deviceRows = dbHelper.getChannelsByHome(homeId);

                } else {
                    String selectedEquipmentName = equipmentSpinner.getSelectedItem().toString();
                    // Other entries are resolved by name to an equipment record whose first ':'
                    // field is its id.
                    String selectedEquipment = dbHelper.getEquipmentByName(selectedEquipmentName);
                    equipmentFilter = "";
                    String[] equipmentParts = selectedEquipment.split(":");
                    selectedEquipmentId = equipmentParts[0];

                    deviceRows = dbHelper.getChannelsWithRoomByEquipment(homeId, selectedEquipmentId);
                }
                // A null query result leaves the previous adapter and its rows in place.
                if (deviceRows != null) {

                    deviceList = toDeviceList(deviceRows);
                    deviceAdapter = new DeviceListAdapter(getActivity(),
                            R.layout.device_detailgrid, deviceList, DeviceGridFragment.this, homeId,
                            email, homeStatus, selectedEquipmentId, equipmentFilter);
                    gridView.setAdapter(deviceAdapter);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View v,
                                            int position, long id) {
                        Intent intent = new Intent(getActivity(),DeviceList.class);
                        // Opens DeviceList for the tapped cell, passing column 0 of the matching
                        // row as the "ImageInt" extra; position indexes deviceRows, so it must
                        // match the adapter's rows.
                        intent.putExtra("ImageInt", deviceRows[position][0]);
                        startActivity(intent);
                    }
                });


        return rootView;
    }


    @Override
    public void onResultsReady(String[][] results) {
        // Replaces the adapter's items in place rather than building a new adapter, so the filter
        // and equipment id it was built with stay in effect.
        deviceList = toDeviceList(results);
        deviceAdapter.setItems(deviceList);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Re-reads the status so a sync uses the current online or offline state instead of the one
     * read in onCreateView.
     */
    public void loadHomeStatus() {

        DbHelper dbHelper = new DbHelper(getContext());

        homeStatus = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DbHelper dbHelper = new DbHelper(getActivity());

        int id = item.getItemId();

        if (id == R.id.add_syncbtn) {
             loadHomeStatus() ;
             // An offline home is polled directly over sockets and an online home through the
             // service; any other status does nothing.
             if (homeStatus[0].equals("Offline") ) {
                 sendFirstCommand(0);
             }
             else if (homeStatus[0].equals("Online")) {

                 // The first device is sent at once and commandIndex becomes 1; startPolling then
                 // sends one device per second from index 1 until the list is used up.
                 commandIndex = 0;
                 homeDevices = dbHelper.getDevicesWithChannelsByHome(homeId);
                 if (homeDevices != null && commandIndex <= (homeDevices.length - 1)) {

                     String deviceIp = homeDevices[commandIndex][3];
                     deviceId = homeDevices[commandIndex][0];
                     connectionType = homeDevices[commandIndex][10];
                     channelNumber = homeDevices[commandIndex][2];


                     // Command format "#FD;S;0;0;<channel>;<deviceId>;@"; for channel "03" and
                     // device "12" it gives "#FD;S;0;0;3;12;@" because parseInt drops leading
                     // zeros. A non-numeric channel throws NumberFormatException.
                     commandMessage = "#FD" + ";S;" + "0;" + "0;" + Integer.parseInt(channelNumber) + ";" + deviceId + ";@";
                     lastSentCommand = commandMessage;

                     // The service message is a comma-separated list of Key:value pairs carrying
                     // the device address, the command, the home, the connection type, the device
                     // id and the email.
                     statusMessage = "IpAddress:" + deviceIp + "," + "Msg:" + commandMessage + "," + "Home_Id:" + homeId + "," + "Status:U,PType:S," + "ConnectionType:" +
                             connectionType + "," + "Ch_Id:0," + "Channel_Status:0," + "Device_Id:" +
                             deviceId + "," + "EmailId:" + email + "," + "CID:0";


                     // If the service has not connected yet the message is not sent, but
                     // commandIndex still advances and polling still starts.
                     if (serviceBound) {
                         // Call a method from the SignalRService.

                         signalService.sendMessageFromMember(homeId, statusMessage);

                     }

                     commandIndex = commandIndex + 1;
                     startPolling();
                 }
             }
        }

        // Returns true for every menu item, so no item is passed on for further handling.
        return true;
    }


    /**
     * Copies a 2D array into a list of row lists for the adapter. The column count for every row
     * is taken from rows[0]; an empty array gives an empty list and a null array throws.
     */
    public List<List<String>> toDeviceList(String[][] rows) {
        int numRows = rows.length;
        List rowLists = new ArrayList(numRows);
        for (int i = 0; i < numRows; ++i) {
            int numCols = rows[0].length;
            rowLists.add(new ArrayList(numCols));
            for (int j = 0; j < numCols; ++j) {
                ((List) rowLists.get(i)).add(rows[i][j]);
            }
        }
        return rowLists;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns because the screen width changes on rotation.
        updateColumnCount();
    }

    @Override
    public void onResume(){
        super.onResume();
        updateColumnCount();
        // homeStatus is the value read in onCreateView or by the last sync; the receiver takes
        // broadcasts with this action that carry the server reply in the "message" extra.
        if (homeStatus[0].equals("Online")) {
            // Register Broadcast Receiver to Fragment
            getActivity().registerReceiver(messageReceiver, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
            receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        // Unregistering only when the flag is set avoids the IllegalArgumentException that
        // unregisterReceiver throws for a receiver never registered, as with an offline home.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(messageReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The service is bound in onCreateView
        if (serviceBound) {
            // Matches the bind in onCreateView; serviceBound becomes true only after
            // onServiceConnected.
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroyView();
    }


    public void startPolling() {

        // The TimerTask runs on the timer's thread and only posts a Runnable, so reading
        // homeDevices, changing commandIndex and calling the service all happen on the main
        // thread, as in the menu handler.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Your function or code to be executed on the main UI thread

                        if (homeDevices != null && commandIndex <= (homeDevices.length - 1)) {

                            String deviceIp = homeDevices[commandIndex][3];
                            deviceId = homeDevices[commandIndex][0];
                            connectionType = homeDevices[commandIndex][10];
                            channelNumber = homeDevices[commandIndex][2];
                            commandMessage = commandMessage + deviceId + ";@";
                            lastSentCommand = commandMessage;

                            // The command sent is rebuilt here in the same format as the first
                            // send, replacing the value built just above, and lastSentCommand
                            // keeps this form.
                            commandMessage = "#FD" + ";S;" + "0;" + "0;" + Integer.parseInt(channelNumber) + ";" + deviceId + ";@";
                            lastSentCommand = commandMessage;
                            statusMessage = "IpAddress:" + deviceIp + "," + "Msg:" + commandMessage + "," + "Home_Id:" + homeId + "," + "Status:U,PType:S," + "ConnectionType:" +
                                    connectionType + "," + "Ch_Id:0," + "Channel_Status:0," + "Device_Id:" +
                                    deviceId + "," + "EmailId:" + email + "," + "CID:0";


                            if (serviceBound) {
                                // Call a method from the SignalRService.

                                signalService.sendMessageFromMember(homeId, statusMessage);
                            }
                            // Advances even when the service is not bound, so each device is tried
                            // once per sync.
                            commandIndex = commandIndex + 1;
                        } else {
                            // Once commandIndex passes the last device the task cancels itself;
                            // the Timer stays alive for the next sync.
                            stopPolling();
                        }

                    }
                });
            }
        };
        // First run one second after scheduling, then every second, giving one device per second
        // after the immediate first send.
        timer.schedule(pollTask, 1000, 1000);
    }

    /**
     * Starts the offline sync: loads the device list, sends device 0 and leaves commandIndex at 1.
     * Each task's onPostExecute then sends the next device, so only one socket exchange runs at a
     * time.
     */
    public void sendFirstCommand(int index) {

        DbHelper dbHelper = new DbHelper(getActivity());
        homeDevices = dbHelper.getDevicesWithChannelsByHome(homeId);
        if (homeDevices != null) {
            // Resized per sync so each device has a reply slot; responseCount counts completed
            // replies from here on.
            responses = new String[homeDevices.length];
            commandIndex = 0;
            ipAddress = homeDevices[0][3];
            deviceId = homeDevices[0][0];
            channelNumber = homeDevices[0][2];
            connectionType = homeDevices[0][10];

            // Set to 1 before the task runs so onPostExecute stores this reply in responses[0].
            commandIndex = commandIndex + 1;

            commandMessage = "#FD" + ";S;" + "0;" + "0;" + Integer.parseInt(channelNumber) + ";" + deviceId + ";@";
            lastSentCommand = commandMessage;
            responseCount = 0;
            try {
                // Connection type "1" uses TCP and "2" UDP; any other value sends nothing, so no
                // onPostExecute runs and the sync stops at this device.
                if (connectionType.equals("1")) {
                    // Execute your TCP task
                    new TcpSendTask().execute(ipAddress, commandMessage);
                } else if (connectionType.equals("2")) {
                    // Execute your UDP task
                    new UdpSendTask().execute(ipAddress, commandMessage);
                }
            } catch (Exception ex) {
            }

        }

    }

    /**
     * Cancels only the current task; the shared Timer keeps running so startPolling can schedule
     * again.
     */
    public void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Takes the service from the LocalBinder and marks it bound; onServiceDisconnected clears the
     * flag so later sends are skipped.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            SignalRService.LocalBinder signalRbinder = (SignalRService.LocalBinder) binder;
            signalService = signalRbinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * A receiver registered this way runs onReceive on the main thread, so processIncoming can
     * update the adapter directly.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DbHelper dbHelper = new DbHelper(context);

            //this is the data received from server
            String serverMessage = intent.getStringExtra("message");

            serverMessage = serverMessage.toString();

            processIncoming(serverMessage);

        }
    };

    /**
     * Parses a status frame "$FD;<inputs>;<relays>;<v1>;...;<vn>" found anywhere in response and
     * writes each value to the channel with the same 1-based sequence number under
     * responseDeviceId. Input fields keep any value of 1 or more, relay fields only 1 to 8, and
     * anything else is stored as 0. Example: "$FD;2;1;1;0;5" sets sequence 1 to 1, sequence 2 to 0
     * and sequence 3 to 5.
     */
    public void handleDeviceResponse(String response, Context context, String responseDeviceId) {
        int i = 0;
        // skip to the start of the "$FD" marker
        while (i < response.length()) {
            // Scans for the first "$FD"; if none is found i ends at the length and the frame is
            // empty, so nothing matches below and no channel changes, which is how "F" replies are
            // ignored.
            if (String.valueOf(response.charAt(i)).equals("$")
                    && String.valueOf(response.charAt(i + 1)).equals("F")
                    && String.valueOf(response.charAt(i + 2)).equals("D"))
                break;
            i++;
        }

            String frame = response.substring(i, response.length());


            String[] frameFields = frame.split(";");
            if (frameFields[0].equals("*HELLO*$FD") || (frameFields[0].equals("$FD"))){
                DbHelper dbHelper = new DbHelper(context);
                String[] values = frame.split(";");

                int inputs, relays;
                // The input and relay counts are parsed outside any try, so a non-numeric count
                // throws to the caller; both callers here catch it.
                inputs = Integer.parseInt(values[1]);
                relays = Integer.parseInt(values[2]);

                // Sequence numbers run across both groups: inputs take 1 to inputs and relays
                // continue from inputs + 1, since k - 2 is used for both.
                for (int k = 3; k < (inputs + relays)+3; k++) {
                    if (k < (inputs+3)) {

                        try {
                            // A non-numeric or missing value shows a toast and returns, leaving
                            // channels written earlier in the loop updated.
                            if (Integer.parseInt(values[k]) >= 1)
                            {
                                try {
                                    // Database errors for inputs are swallowed and the loop
                                    // continues with the next field.
                                    dbHelper.updateChannelStatusBySeq(Integer.parseInt(responseDeviceId), ((k - 3) + 1), Integer.parseInt(values[k]));
                                }
                                catch (Exception ex){

                                }
                            }
                            else {
                                try {
                                    dbHelper.updateChannelStatusBySeq(Integer.parseInt(responseDeviceId), ((k - 3) + 1), 0);

                                }

                                catch (Exception ex){
                                    String msg=ex.toString();
                                }
                            }

                        } catch (Exception ex) {

                            Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {

                        try {
                            // Unlike inputs, a database error on a relay reaches the outer catch,
                            // showing the toast and stopping the loop.
                            if ((Integer.parseInt(values[k]) >= 1) && (Integer.parseInt(values[k]) <= 8)) {

                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(responseDeviceId), ((k + 1) - 3), Integer.parseInt(values[k]));
                            } else {

                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(responseDeviceId), ((k + 1) - 3), 0);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                            return;
                        }

                    }
                }

        }
    }

    /**
     * Sends one command by UDP and returns the first datagram received, or "F"; onPostExecute
     * advances the offline sync.
     */
    public class UdpSendTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            DatagramSocket clientSocket = null;
            String response="F";
            try {
                byte[] incomingData = new byte[30000];
                // CRLF is appended to every command, and port 5000 is used by both transports.
                String message= params[1]+"\r\n";
                InetAddress address = InetAddress.getByName(params[0]);
                clientSocket = new DatagramSocket();
                DatagramPacket sendPacket = new DatagramPacket(message.getBytes(), message.length(), address, 5000);
                // Broadcast is enabled so the address may also be a broadcast address.
                clientSocket.setBroadcast(true);
                clientSocket.send(sendPacket);

                DatagramPacket incomingPacket = new DatagramPacket(incomingData, incomingData.length);
                // Waits at most one second for a reply; on timeout the socket is closed, so the
                // next receive throws, the outer catch runs and "F" is returned.
                clientSocket.setSoTimeout(1000);
                while (true) {
                    try {
                        clientSocket.receive(incomingPacket);
                        // Only the first datagram is kept, up to the 30000-byte buffer.
                        response = new String(incomingData, 0, incomingPacket.getLength());
                        break;
                    }catch (SocketTimeoutException e) {
                        System.out.println("Timeout reached!!! " + e);
                        clientSocket.close();
                    }
                }
                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (clientSocket != null) clientSocket.close();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after each UDP exchange: the reply goes into the slot of the
            // device just sent, then the next device is sent by its own connection type or, after
            // the last one, all replies are applied.
            responseCount = responseCount + 1;
            pendingCount = 0;
            try {
                // If responses has no slot at this index the catch skips the store.
                responses[commandIndex - 1] = result;
            } catch (Exception ex) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            // The device list is reloaded from the database on each step, so a device added or
            // removed mid-sync changes which index comes next.
            homeDevices = dbHelper.getDevicesWithChannelsByHome(homeId);
            if (homeDevices != null && commandIndex <= (homeDevices.length - 1)) {

                String deviceIp = homeDevices[commandIndex][3];
                deviceId = homeDevices[commandIndex][0];
                channelNumber = homeDevices[commandIndex][2];
                connectionType = homeDevices[commandIndex][10];

                commandIndex = commandIndex + 1;

                commandMessage = "#FD" + ";S;" + "0;" + "0;" + Integer.parseInt(channelNumber) + ";" + deviceId + ";@";
                lastSentCommand = commandMessage;
                try {
                    if (connectionType.equals("1")) {
                        // Execute your TCP task
                        new TcpSendTask().execute(deviceIp, commandMessage);
                    } else if (connectionType.equals("2")) {
                        // Execute your UDP task
                        new UdpSendTask().execute(deviceIp, commandMessage);
                    }
                } catch (Exception ex) {
                }


            } else if (homeDevices != null) {
                // every device has answered: apply the stored responses and refresh the grid
                for (int i = 0; i < commandIndex; i++) {
                    // Replies equal to "N" are skipped, while null or malformed replies throw and
                    // are dropped by the catch; each reply is matched to its device by index in
                    // homeDevices.
                    try {
                        if (!responses[i].equals("N")) {

                            handleDeviceResponse(responses[i], getActivity(), homeDevices[i][0]);

                        }
                    } catch (Exception ex) {
                    }
                }


                DbHelper db = new DbHelper(getActivity());
                // Same filter choice as in processIncoming.
                if ("".equals(equipmentFilter)) {
                    deviceRows = db.getChannelsWithRoomByEquipment(homeId, selectedEquipmentId);
                } else {
                    deviceRows = db.getChannelsByHome(homeId);

                }
                deviceList = toDeviceList(deviceRows);
                deviceAdapter.setItems(deviceList);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends one command over TCP and returns the first line of the reply, or "F" on any lookup,
     * connect or read failure.
     */
    public class TcpSendTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            Socket socket = null;
            try {

                InetAddress serverAddress = InetAddress.getByName(params[0]);
                socket = new Socket();
                String command = params[1]+"\r\n";
                // Connect and read each wait up to 1500 ms; a read timeout is an IOException, so
                // it also yields "F".
                socket.connect(new InetSocketAddress(serverAddress, 5000), 1500); // Set your desired connect timeout in milliseconds
                socket.setSoTimeout(1500); // Set your desired read timeout in milliseconds
                PrintWriter out = null;
                    try {
                        out = new PrintWriter(socket.getOutputStream(), true);
                        // println adds the platform line separator after the CRLF already in
                        // command; write errors are ignored so the read still runs.
                        out.println(command);
                    }catch (Exception ex){
                    }

                    //Get the return message from the server
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String reply = in.readLine();


                socket.close();
                // A device that closes the connection without a line gives null, which counts as
                // no reply
                return reply != null ? reply : "F";

            } catch (UnknownHostException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "F";
        }

        @Override
        protected void onPostExecute(String result) {
            // Same chaining as in UdpSendTask: store the reply, send the next device by its own
            // connection type, or apply all replies and reload the grid after the last.
            responseCount = responseCount + 1;
            pendingCount = 0;
            try {
                responses[commandIndex - 1] = result;
            } catch (Exception ex) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            homeDevices = dbHelper.getDevicesWithChannelsByHome(homeId);
            if (homeDevices != null && commandIndex <= (homeDevices.length - 1)) {

                String deviceIp = homeDevices[commandIndex][3];
                deviceId = homeDevices[commandIndex][0];
                channelNumber = homeDevices[commandIndex][2];
                connectionType = homeDevices[commandIndex][10];

                commandIndex = commandIndex + 1;

                commandMessage = "#FD" + ";S;" + "0;" + "0;" + Integer.parseInt(channelNumber) + ";" + deviceId + ";@";
                lastSentCommand = commandMessage;
                try {
                    if (connectionType.equals("1")) {
                        // Execute your TCP task
                        new TcpSendTask().execute(deviceIp, commandMessage);
                    } else if (connectionType.equals("2")) {
                        // Execute your UDP task
                        new UdpSendTask().execute(deviceIp, commandMessage);
                    }
                } catch (Exception ex) {
                }


            } else if (homeDevices != null) {
                // every device has answered: apply the stored responses and refresh the grid
                for (int i = 0; i < commandIndex; i++) {
                    try {
                        // As in the UDP task, "N" replies are skipped and errors are dropped by
                        // the catch.
                        if (!responses[i].equals("N")) {

                            handleDeviceResponse(responses[i], getActivity(), homeDevices[i][0]);

                        }
                    } catch (Exception ex) {
                    }
                }


                DbHelper db = new DbHelper(getActivity());
                if ("".equals(equipmentFilter)) {
                    deviceRows = db.getChannelsWithRoomByEquipment(homeId, selectedEquipmentId);
                } else {
                    deviceRows = db.getChannelsByHome(homeId);

                }
                deviceList = toDeviceList(deviceRows);
                deviceAdapter.setItems(deviceList);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }
}
