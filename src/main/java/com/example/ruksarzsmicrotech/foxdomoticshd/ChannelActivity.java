/*
 * Shows the channels of one room in a grid and lets the user query or switch them, either directly
 * over the local network or through a bound SignalRService, depending on the home's stored status.
 * onCreate reads the home, login and status from DbHelper and fills an action-bar spinner with the
 * room's equipment. The spinner listener then rebuilds the ChannelAdapter from the database.
 * Offline, sendCommand starts a chain of TcpSendTask or UdpSendTask runs, one device at a time;
 * after the last device, the replies go to applyResponse and the grid reloads. Online, the first
 * device gets its frame through the service at once and startPolling sends to the rest once a
 * second, while replies arrive as broadcasts handled by statusReceiver and parseResponse. The
 * fields deviceRows, currentIndex and command and the static lastMessage are shared by all these
 * paths, and each new sequence resets them.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * Implements ChannelAdapter.ResultCallback so the adapter can hand fresh channel rows back through
 * onResult.
 */
public class ChannelActivity extends AppCompatActivity implements ChannelAdapter.ResultCallback {
    GridView gridView;
    /**
     * Grid rows as lists of strings, rebuilt from DbHelper arrays by toChannelList whenever the
     * data is reloaded.
     */
    List<List<String>> channelList;
    private ChannelAdapter adapter;
    /**
     * mode holds the code of the last offline frame: "0" for the refresh and selection frames, "1"
     * to "5" for the menu items. sendCommand and both send tasks use it to pick which DbHelper
     * device query to run.
     */
    String deviceId, homeId, mode,signalMessage,selectedEquipmentId;
    String replyFrame,replyDeviceId,firstResponse;
    String emailId,loginSummary,connectionType="",filterName, selectedRoomName,selectedRoomId;
    String[][] equipmentRows,roomRows,filteredData;
    /**
     * Fields of the stored home status. Element 0 is compared with "Online" and "Offline" to
     * choose the path, and the same value decides binding, receiver registration and unbinding, so
     * those calls stay paired.
     */
    String[] statusParts;
    private SignalRService signalService;
    /**
     * One reply per device, indexed by device position. sendCommand replaces this array with one
     * sized to the device count, and each task's result goes into slot currentIndex - 1.
     */
    String[] responses = new String[10];
    /**
     * Position of the next device to send to in deviceRows. Each send increments it, so after the
     * first send it is 1 and the reply of device k lands in responses[k - 1].
     */
    int currentIndex = 0;
    String roomId;
    /**
     * Created with the activity on the main thread, so polling ticks posted to it touch views and
     * fields on that thread rather than on the Timer thread.
     */
    final Handler handler = new Handler();
    /**
     * One Timer for the activity's lifetime. onDestroy cancels it, after which it accepts no more
     * tasks.
     */
    Timer timer = new Timer();
    TimerTask task;
    Spinner filterSpinner;
    String command,ipAddress;
    String[][] channelData;
    /**
     * Counts finished sends; sendCommand resets it and each onPostExecute increments it.
     */
    int sentCount = 0;
    ProgressDialog progressDialog;
    /**
     * Command prefix of the current sequence, without a device id; the send chain and the polling
     * task append each device id to it. Offline it has no trailing ';' and the chain adds one;
     * online it ends with ';'. Both yield frames such as "#FD;F;1;0;7;15;@" for room 7 and device
     * 15.
     */
    public static String lastMessage = "";
    /**
     * Device rows for the room: column 0 is the device id, 3 the IP address and 10 the connection
     * type, where "1" selects TCP and "2" UDP.
     */
    String[][] deviceRows;
    /**
     * True only between onServiceConnected and onServiceDisconnected. Every online send checks it,
     * so sends made before the service connects are dropped.
     */
    private boolean isBound = false;
    /**
     * Checked once in onCreate; any exception from the check counts as no network.
     */
    Boolean networkAvailable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        Intent intent = getIntent();
        roomId = intent.getStringExtra("RoomId");
        selectedRoomId = roomId;
        DbHelper dbHelper = new  DbHelper(this);
        String home = dbHelper.getCurrentHome();
        // The stored home is a colon-separated string whose first field is the home id, e.g. "3:x"
        // gives homeId "3".
        String[] currentHomeParts = home.split(":");
        homeId = currentHomeParts[0];
        gridView = findViewById(R.id.gridview);
        loginSummary =  dbHelper.getLoginSummary(Integer.parseInt(homeId));
        String[] loginParts = loginSummary.split(":");
        emailId = loginParts[0];
        statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
        // Only an online home binds the service; onDestroy unbinds under the same test.
        if(statusParts[0].equals("Online")) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(this, SignalRService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        // Equipment of this home and room fills the spinner after a leading "ALL" entry; a null
        // result leaves only "ALL".
        equipmentRows = dbHelper.getEquipmentByHomeAndRoom(Integer.parseInt(homeId),Integer.parseInt(roomId));
        filterSpinner = new Spinner(this);

        List<String> equipmentNames = new ArrayList<String>();
        equipmentNames.add("ALL");

        if (equipmentRows != null){
            for(int i = 0; i < equipmentRows.length; i++)
            {
                equipmentNames.add(equipmentRows[i][1]);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_layout,equipmentNames);
        filterSpinner.setAdapter(dataAdapter);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(filterSpinner);
        // At first we set back button enabled
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // Selects the spinner entry whose text equals the room name, ignoring case. With no match
        // the spinner stays on position 0, "ALL".
        roomRows = dbHelper.getRoomById(Integer.parseInt(roomId));
        if (roomRows != null) {
            for (int j = 0; j < roomRows.length; j++) {
                String id = roomRows[j][0];
                if (roomRows[j][0].equals(id)) {
                    selectedRoomName = roomRows[j][1];
                    for (int i = 0; i < filterSpinner.getCount(); i++) {
                        if (filterSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(selectedRoomName)) {
                            filterSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }



        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        try {
            networkAvailable = networkChecker.isOnline();
        } catch (Exception e) {
            networkAvailable = false;
        }
        // Android also reports the initial selection through this listener, so it fills the grid
        // when the screen first appears.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A named item looks up its equipment id (the first colon field) and loads that
                // equipment's channels in the room. filterName "" versus "ALL" later tells the
                // send tasks which query to reload with.
                if(!filterSpinner.getSelectedItem().toString().equals("ALL")) {
                    String equipment = dbHelper.getEquipmentByName(filterSpinner.getSelectedItem().toString());
                    filterName = "";
                    String[] equipmentParts = equipment.split(":");
                    selectedEquipmentId = equipmentParts[0];
                    filteredData = dbHelper.getChannelsWithRoomByIds(homeId,selectedEquipmentId,roomId);
                }else{
                    filterName = "ALL";
                    filteredData = dbHelper.getChannelsByRoom(roomId);
                }

                if(filteredData !=null) {
                    channelList = toChannelList(filteredData);
                    // Each filter change builds a new adapter, so the previous one is released
                    // through unbindSignalService before the grid switches.
                    if (adapter != null) {
                        adapter.unbindSignalService();
                    }
                    adapter = new ChannelAdapter(ChannelActivity.this, R.layout.channel_detailgrid, channelList, ChannelActivity.this, homeId,emailId,statusParts,selectedEquipmentId,filterName);
                    gridView.setAdapter(adapter);
                    // Offline with a network, every selection change also sends the mode "0" frame
                    // to each device in turn, and the replies are written back into the channel
                    // table.
                    if(networkAvailable){
                        if(statusParts[0].equals("Offline")){
                            // For room "07" Integer.parseInt gives "#FD;S;0;0;7"; sendCommand adds
                            // ";<deviceId>;@" for each device.
                            command = "#FD;S;0;0;" + Integer.parseInt(roomId);
                            lastMessage = command;
                            mode = "0";
                            sendCommand(0);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Tapping any cell starts a new ChannelActivity for the same room; the tapped position is
        // not used.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                intent.putExtra("RoomId", roomId);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps the service instance from the LocalBinder and sets isBound. onServiceDisconnected
     * clears only the flag, and the reference stays.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            SignalRService.LocalBinder localBinder = (SignalRService.LocalBinder) binder;
            signalService = localBinder.getService();
            isBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };
    /**
     * Registered in onResume only when online. Characters 2 and 6 of the message select the case:
     * "I" with "0" triggers a fresh round of frames to all devices of the room, and anything else
     * is treated as a JSON reply.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DbHelper dbHelper = new DbHelper(context);
            String message = intent.getStringExtra("message").toString();
            String messageType = message.substring(2,3);
            String messageId = message.substring(6,7);
            if(messageType.equals("I") && messageId.equals("0")){
                if(statusParts[0].equals("Online")) {
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        // The first device is sent at once and currentIndex moves to 1;
                        // startPolling then sends to the remaining devices one per second.
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        // lastMessage keeps the trailing ';' so polling can append "<deviceId>;@"
                        // directly.
                        command = "#FD;S;0;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
            }
            else {
                parseResponse(message);
            }
        }
    };

    /**
     * Expects JSON with an array "A" whose first element is a comma-separated reply. Field 0 is
     * the device frame and field 4 the device id; both go to applyResponse before the grid
     * reloads. A failure inside, including a missing field 4, is swallowed, and every path returns
     * "F".
     */
    private String parseResponse(String message) {
        String result = null;
        if(message != null) {
            try {
                JSONObject json = new JSONObject(message);
                JSONArray replies = json.getJSONArray("A");
                DbHelper dbHelper = new DbHelper(this);
                try {
                    firstResponse = replies.getString(0);
                    String[] replyParts = firstResponse.split(",");
                    if(replyParts.length >0){
                        replyFrame = replyParts[0];
                        replyDeviceId = replyParts[4];
                        applyResponse(replyFrame,ChannelActivity.this,replyDeviceId);
                        // Reloads all channels of the room, regardless of the spinner filter.
                        channelData = dbHelper.getChannelsByRoom(selectedRoomId);
                        adapter.setChannels(toChannelList(channelData));
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception ex){}
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "No data received from HTTP Request");
                result = "F";
                return result;
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            result = "F";
            return result;
        }
        result = "F";
        return result;
    }

    /**
     * Fits as many fixed-width cells as the display width allows. With a 1080 px width, 200 px
     * entries and 10 px spacing, (1080 - 10) / 210 = 5 columns; integer division drops the rest.
     */
    private void updateColumnCount() {
        int gridEntrySize = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int gridEntrySpacing = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);
        int gridSize = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int colNum = (gridSize - gridEntrySpacing) / (gridEntrySize + gridEntrySpacing);
        gridView.setNumColumns(colNum);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount();
    }
    /**
     * Copies a 2-D array into nested lists row by row. Every row is sized by, and copied up to,
     * the length of the first row, so each row must be at least that long. An empty array gives an
     * empty list.
     */
    public List<List<String>> toChannelList(String[][] src) {
        List<List<String>> resultLists = new ArrayList<>(src.length);
        for (int i = 0; i < src.length; i++) {
            List<String> row = new ArrayList<>(src[0].length);
            resultLists.add(row);
            for (int j = 0; j < src[0].length; j++) {
                resultLists.get(i).add(src[i][j]);
            }
        }
        return resultLists;
    }

    /**
     * Cancels any earlier polling task, then every second, starting after one second, posts a tick
     * to the main thread. Each tick sends lastMessage plus the current device id through the
     * service and advances currentIndex. Once currentIndex passes the last row, or deviceRows is
     * null, the tick cancels the task. With three devices the caller sends the first, ticks send
     * the second and third, and the third tick stops.
     */
    public void startPolling(){

        stopPolling();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(deviceRows != null && currentIndex <= deviceRows.length-1){
                            String ipAddress = deviceRows[currentIndex][3];
                            deviceId = deviceRows[currentIndex][0];
                            connectionType = deviceRows[currentIndex][10];
                            command = lastMessage + deviceId + ";@";
                            signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                    "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                            if (isBound) {
                                signalService.sendMessageFromMember(homeId, signalMessage);
                            }
                            currentIndex = currentIndex + 1;
                        }else{
                            stopPolling();
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);

    }
    /**
     * One TCP exchange with a device on port 5000, where params[0] is the host and params[1] the
     * frame. onPostExecute either starts a new task for the next device or, after the last,
     * applies all replies. A sequence of n devices therefore runs n tasks one after another.
     */
    public  class TcpSendTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                // A progress dialog opens for each task; if showing it fails, the error appears in
                // a toast instead.
                progressDialog = new ProgressDialog(ChannelActivity.this);
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            catch (Exception e){
                Toast.makeText(ChannelActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        protected String doInBackground(String ...params) {
            try {
                InetAddress serverAddress=InetAddress.getByName(params[0]);
                Socket socket = new Socket();
                // The frame gets "\r\n", and println then adds the platform line separator as
                // well.
                String message =params[1] + "\r\n";
                int timeoutMs = 1500;
                // Connect and read both give up after 1.5 s; a timeout is an IOException and
                // yields "F".
                socket.connect(new InetSocketAddress(serverAddress, 5000), timeoutMs);

                socket.setSoTimeout(1500); //set the timeout in milliseconds

                try {
                // Write failures are ignored here; the read that follows decides the result.
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                out.println(message);
                out.flush();

                }
                catch (Exception e){}
                BufferedReader input = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));
                // Only the first line of the reply is kept.
                String reply = input.readLine();
                socket.close();
                // null: the device closed the connection without a reply line
                return reply != null ? reply : "F";
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }




        }

        /**
         * Stores the result at currentIndex - 1, re-reads the devices with the query chosen by
         * mode, then either finishes or moves on. After the last device, each reply except "N"
         * goes to applyResponse with the id of the device at the same position. An "F" reply is
         * passed too, but its first field does not match there, so it changes nothing. The grid
         * then reloads with the spinner's filter and the dialog closes.
         */
        protected void onPostExecute(String result) { // on UI thread!
            sentCount = sentCount + 1;

            try{
                // A write outside the responses array is caught and that result is dropped.
                responses[currentIndex-1] = result;
            }
            catch (Exception e){}

            DbHelper dbHelper = new  DbHelper(ChannelActivity.this);
            // This must be the same query sendCommand used, since currentIndex indexes into the
            // list it returned.
            if(!mode.equals("0")){
                deviceRows = dbHelper.getDevicesWithChannelsByRoom(roomId);
            }
            else if(mode.equals("0")){
                deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
            }
            if (deviceRows != null) {

                if(currentIndex > deviceRows.length-1){

                    for (int j = 0; j < currentIndex; j++) {
                        if(!responses[j].equals("N")){
                        applyResponse(responses[j], ChannelActivity.this, deviceRows[j][0]);
                        }
                    }
                    dbHelper = new  DbHelper(ChannelActivity.this);
                    channelData = filterName.equals("ALL") ? dbHelper.getChannelsByRoom(roomId) : dbHelper.getChannelsWithRoomByIds(homeId, selectedEquipmentId, roomId);
                    try {
                        channelList = toChannelList(channelData);

                        adapter.setChannels(channelList);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){}

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                }else{
                    String ipAddress = deviceRows[currentIndex][3];
                    deviceId = deviceRows[currentIndex][0];
                    connectionType = deviceRows[currentIndex][10];
                    // Offline, lastMessage has no trailing ';', so one is added: room 7 and device
                    // 15 give "#FD;S;0;0;7;15;@".
                    command = lastMessage + ";" + deviceId + ";@";
                    currentIndex +=1;
                    try {
                        // The counter shows the 1-based number of the device now being sent, e.g.
                        // "Updating 2 / 3".
                        progressDialog.setMessage("Updating " + currentIndex + " / " + deviceRows.length);
                        if(connectionType.equals("1")){
                            new TcpSendTask().execute(ipAddress, command);
                        }
                        else if(connectionType.equals("2")){
                            // A UDP step closes the dialog before sending, and the UDP task opens
                            // none of its own.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new UdpSendTask().execute(ipAddress, command);
                        }
                    }
                    catch (Exception e){
                    }
                }

            }


        }
    }
    /**
     * Same sequencing as TcpSendTask but over UDP: one datagram goes to port 5000 and one reply is
     * awaited for up to a second, returned as text or "F".
     */
    public  class UdpSendTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String ...params) {
            DatagramSocket clientSocket = null;
            try {
                String message =params[1] + "\r\n";

                // receive truncates replies longer than 30000 bytes.
                byte[] buffer = new byte[30000];
                InetAddress address = InetAddress.getByName(params[0]);
                clientSocket = new DatagramSocket();
                DatagramPacket sendPacket = new DatagramPacket(message.getBytes(), message.length(), address, 5000);
                // Broadcast is enabled, so params[0] may also be a broadcast address.
                clientSocket.setBroadcast(true);
                clientSocket.send(sendPacket);
                DatagramPacket receivePacket = new DatagramPacket(buffer,buffer.length);
                clientSocket.setSoTimeout(1000);
                while (true) {
                    try {
                        clientSocket.receive(receivePacket);
                        return new String(buffer, 0, receivePacket.getLength());
                    } catch (SocketTimeoutException ex) {
                        // The socket is closed here, so the next receive fails and ends in "F"
                        System.out.println("Timeout reached!!! " + ex);
                        clientSocket.close();
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return "F";
            } finally {
                if (clientSocket != null) {
                    clientSocket.close();
                }
            }
        }

        /**
         * Same steps as TcpSendTask.onPostExecute, except that it does not update the progress
         * text; it dismisses the dialog only after the last device.
         */
        protected void onPostExecute(String result) { // on UI thread!
            sentCount = sentCount + 1;

            try{
                responses[currentIndex-1] = result;
            }
            catch (Exception e){}

            DbHelper dbHelper = new  DbHelper(ChannelActivity.this);
            if(!mode.equals("0")){
                deviceRows = dbHelper.getDevicesWithChannelsByRoom(roomId);
            }
            else if(mode.equals("0")){
                deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
            }
            if (deviceRows != null) {

                if(currentIndex > deviceRows.length-1){

                    for (int j = 0; j < currentIndex; j++) {
                        if(!responses[j].equals("N")){
                            applyResponse(responses[j], ChannelActivity.this,deviceRows[j][0]);
                        }
                    }
                    dbHelper = new  DbHelper(ChannelActivity.this);
                    channelData = filterName.equals("ALL") ? dbHelper.getChannelsByRoom(roomId) : dbHelper.getChannelsWithRoomByIds(homeId, selectedEquipmentId, roomId);
                    channelList = toChannelList(channelData);
                   adapter.setChannels(channelList);
                    adapter.notifyDataSetChanged();

                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }catch (Exception e){}
                }else{
                    String ipAddress = deviceRows[currentIndex][3];
                    deviceId = deviceRows[currentIndex][0];
                    connectionType = deviceRows[currentIndex][10];
                    command = lastMessage + ";" + deviceId + ";@";
                    currentIndex +=1;
                    try {
                        if(connectionType.equals("1")){
                            new TcpSendTask().execute(ipAddress, command);
                        }
                        else if(connectionType.equals("2")){
                            new UdpSendTask().execute(ipAddress, command);
                        }
                    }
                    catch (Exception e){}
                }

            }


        }
    }

    /**
     * Starts an offline sequence. It loads the room's devices with the query chosen by mode,
     * appends the first device's id to command, resets currentIndex, sentCount and responses, and
     * starts a TCP or UDP task by connection type. The tasks carry on from there. With no devices
     * nothing is sent, and a connection type other than "1" or "2" also sends nothing, so the
     * sequence ends.
     */
    public void sendCommand(int state){

        DbHelper dbHelper = new  DbHelper(ChannelActivity.this);
        if(!mode.equals("0")){
            deviceRows = dbHelper.getDevicesWithChannelsByRoom(roomId);
        }
        else if(mode.equals("0")){
            deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
        }

        if(deviceRows!= null){
            currentIndex = 0;
            ipAddress = deviceRows[currentIndex][3];
            deviceId = deviceRows[currentIndex][0];
            connectionType = deviceRows[currentIndex][10];
            // command must already hold the prefix set by the caller, e.g. "#FD;F;2;0;7" becomes
            // "#FD;F;2;0;7;12;@" for device 12.
            command = command + ";" + deviceId + ";@";
            currentIndex = currentIndex + 1;
            sentCount = 0;
            responses = new String[deviceRows.length];
            try{
                if(connectionType.equals("1")){
                    new TcpSendTask().execute(ipAddress, command);
                }
                else if(connectionType.equals("2")){
                    new UdpSendTask().execute(ipAddress, command);
                }
            }
            catch (Exception e){}

        }
    }


    /**
     * Cancels only the current TimerTask; the Timer stays usable for the next startPolling.
     */
    public void stopPolling(){
        if(task != null) {
            task.cancel();
        }
    }

    /**
     * Writes a device reply into the channel table. The reply is cut to start at the first "$FD",
     * then split on ';'. Field 1 is the switch count s and field 2 the PWM count p; fields 3 to
     * s+p+2 are the channel values in sequence order, starting at 1.
     */
    public void applyResponse(String reply, Context context, String deviceId){

        // Skip to the start of the "$FD" reply
        int beginIndex = 0;
        for(int j=0; j < reply.length(); j++)
        {
            if(String.valueOf(reply.charAt(j)).equals("$") && String.valueOf(reply.charAt(j + 1)).equals("F") && String.valueOf(reply.charAt(j + 2)).equals("D"))
            {
                beginIndex = j;
                break;
            }
        }

        // With no "$FD" in the reply, beginIndex stays 0 and the text is used whole, so it is
        // applied only if its first field already matches below.
        reply = reply.substring(beginIndex, reply.length());
        String[] replyParts = reply.split(";");

        if( (replyParts[0].equals("*HELLO*$FD") || replyParts[0].equals("$FD")))
        {

            String[] sentParts = ChannelActivity.lastMessage.split(";");
            DbHelper dbHelper = new DbHelper(context);
            String[] values = reply.split(";");

            // For "$FD;2;1;1;0;5", s = 2 and p = 1: switch 1 gets 1, switch 2 gets 0, and the PWM
            // value 5, inside 1..8, goes to sequence 3. Switch values of 1 or more are stored as
            // sent and lower values as 0; PWM values outside 1..8 become 0.
            int switchCount = Integer.parseInt(values[1]);
            int pwmCount = Integer.parseInt(values[2]);
            for (int i = 3; i < switchCount + pwmCount + 3; i++) {
                try {
                    if (i < switchCount + 3) {
                        int value = Integer.parseInt(values[i]);
                        if (value >= 1) {
                            try {
                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 3 + 1, Integer.parseInt(values[i]));
                            } catch (Exception e) {
                            }
                        } else {
                            try {
                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 3 + 1, 0);
                            } catch (Exception e) {
                            }
                        }


                    } else {
                        int value = Integer.parseInt(values[i]);
                        if (value >= 1 && value <= 8) {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 3, Integer.parseInt(values[i]));
                        } else {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 3, 0);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, "Invalid Response from Device", Toast.LENGTH_LONG).show();
                    break;
                }
            }


        }
    }
    @Override
    public void onResult(String[][] rows) {
        channelList = toChannelList(rows);
        adapter.setChannels(channelList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();
        stopPolling();
        super.onBackPressed();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.channelmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DbHelper dbHelper = new  DbHelper(ChannelActivity.this);
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation finishes the activity and stops polling.
            case android.R.id.home:
                finish();
                stopPolling();
                return true;
            case R.id.scene1:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;F;1;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "1";
                    sendCommand(1);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        command = "#FD;F;1;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
                return true;
            case R.id.scene2:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;F;2;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "2";
                    sendCommand(2);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        command = "#FD;F;2;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
                return true;
            case R.id.scene3:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;F;3;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "3";
                    sendCommand(3);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        command = "#FD;F;3;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
                return true;
            case R.id.scene4:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;F;4;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "4";
                    sendCommand(4);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        command = "#FD;F;4;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
                return true;
            case R.id.alloff:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;F;5;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "5";
                    sendCommand(5);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        String ipAddress = deviceRows[currentIndex][3];
                        deviceId = deviceRows[currentIndex][0];
                        connectionType = deviceRows[currentIndex][10];
                        command = "#FD;F;5;0;" + Integer.parseInt(roomId) + ";";
                        lastMessage = command;
                        command = lastMessage + deviceId + ";@";
                        signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                        if (isBound) {
                            signalService.sendMessageFromMember(homeId, signalMessage);
                        }
                        currentIndex = currentIndex + 1;
                        startPolling();
                    }
                }
                return true;
            case R.id.refresh:
                if(statusParts[0].equals("Offline")) {
                    command = "#FD;S;0;0;" + Integer.parseInt(roomId);
                    lastMessage = command;
                    mode = "0";
                    sendCommand(0);
                }
                else if(statusParts[0].equals("Online")){
                    deviceRows = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        currentIndex = 0;
                        // Online refresh sends to every device at once in this loop instead of
                        // polling, and lastMessage ends up holding the full frame for the last
                        // device.
                        while (currentIndex <deviceRows.length ) {
                            String ipAddress = deviceRows[currentIndex][3];
                            deviceId = deviceRows[currentIndex][0];
                            connectionType = deviceRows[currentIndex][10];
                            command = "#FD;S;0;0;" + Integer.parseInt(roomId) +";"+ deviceId + ";@";
                            lastMessage = command;
                            signalMessage = "IpAddress:" + ipAddress + ",Msg:" + command + "," +
                                    "Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
                            if (isBound) {
                                signalService.sendMessageFromMember(homeId, signalMessage);
                            }
                            currentIndex = currentIndex + 1;
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateColumnCount();
        if(statusParts[0].equals("Online")) {
            registerReceiver(statusReceiver, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
        }
    }

    @Override
    public void onPause() {
        if(statusParts[0].equals("Online")) {
            unregisterReceiver(statusReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        if (adapter != null) {
            adapter.unbindSignalService();
        }
        if(statusParts[0].equals("Online")) {
            unbindService(serviceConnection);
            isBound = false;
        }
        super.onDestroy();
    }
}
