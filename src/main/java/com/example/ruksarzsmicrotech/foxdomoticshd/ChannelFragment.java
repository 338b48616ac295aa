/*
 * Shows the channels of one room in a grid, filtered by an equipment spinner in the action bar,
 * and sends room-wide commands (status refresh, all-off, scenes) to every device in that room.
 * When the home's stored status is "Offline", frames go straight to each device over TCP or UDP on
 * port 5000, one device at a time: each task's onPostExecute stores the reply and launches the
 * next task, and after the last device every reply is written into channel statuses in the
 * database and the grid is reloaded. When "Online", the same frames are wrapped in a payload and
 * sent through the bound SignalRService, one device per second by a Timer, and replies come back
 * as broadcasts that are parsed the same way. The fields deviceRows, pollIndex, lastSentMessage
 * and commandMessage carry progress between these steps, so overlapping sequences share them.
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
 * Receives fresh channel tables from ChannelAdapter through onResult and owns the network
 * sequences that refresh them.
 */
public class ChannelFragment extends Fragment implements ChannelAdapter.ResultCallback {
    /**
     * The command frame without the device id suffix, which every later step of a sequence extends
     * per device; being static, it is shared by all instances of this fragment.
     */
    public static String lastSentMessage = "";
    Spinner filterSpinner;
    List<List<String>> channelList; // List per row, filled from DB rows
    GridView channelGrid;
    ChannelAdapter channelAdapter;
    /**
     * Equipment rows of this home and room; column 1 holds the name shown in the spinner.
     */
    String[][] equipmentRows;
    /**
     * Devices of the current sequence; column 0 is the device id, column 3 the host address and
     * column 10 the connection type, "1" for TCP and "2" for UDP.
     */
    String[][] deviceRows;
    String connectionType = "";
    /**
     * Stored status split on ":"; element 0, "Online" or "Offline", picks the transport for every
     * command and is read only once, in onCreateView.
     */
    String[] connectionStatus;
    String deviceId;
    String[][] channelRows;
    String selectedRoomName;
    String[][] roomRows;
    String roomId;
    Boolean networkAvailable;
    String hostAddress;
    String homeId;
    String emailId;
    String loginSummary;
    String replyFrame;
    String replyDeviceId;
    String commandType;
    String payload;
    String commandMessage;
    String selectedEquipmentId;
    String filterName;
    String[][] filteredRows;
    private SignalRService signalService;
    private boolean serviceBound = false;
    String rawResponse;
    /**
     * Index of the next device in deviceRows; right after a send it is one past the device just
     * contacted, so pollIndex - 1 is that device's reply slot.
     */
    int pollIndex = 0;
    String currentRoomId;
    TimerTask pollTask;
    ProgressDialog progressDialog;

    /**
     * Created with the looper of the thread that builds the fragment, so timer ticks post their
     * work there instead of running it on the Timer thread.
     */
    final Handler mainHandler = new Handler();
    /**
     * One Timer for the fragment's whole life; it is cancelled in onDestroy, after which it
     * accepts no more tasks.
     */
    Timer timer = new Timer();
    /**
     * Replies of the offline sequence, indexed like deviceRows; sendCommand replaces it with an
     * array sized to the device count.
     */
    String[] responses = new String[10];
    int responseCount = 0;

    public static ChannelFragment newInstance() {
        ChannelFragment fragment = new ChannelFragment();

        return fragment;
    }



    /**
     * Fits as many cells as the screen width allows: n cells need n entries plus n + 1 gaps.
     * Example: width 1080, entry 100, spacing 10 gives (1080 - 10) / 110 = 9 columns; a screen
     * narrower than one entry plus one gap gives 0.
     */
    private void updateColumnCount() {

        int entrySize = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int entrySpacing = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);

        int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        width -= entrySpacing;

        int numCols = width / (entrySize + entrySpacing);
        channelGrid.setNumColumns(numCols);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channelmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_channel, container, false);
        View header = inflater.inflate(R.layout.spinnerroom_layout, null);
        // The room id comes from the hosting activity's intent and is later passed to
        // Integer.parseInt, so it must be numeric.
        String roomId = getActivity().getIntent().getStringExtra("RoomId");
        this.roomId = roomId;
        this.currentRoomId = roomId;
        DbHelper db = new DbHelper(getActivity());
        channelGrid = rootView.findViewById(R.id.gridview);
        // The current home is stored as colon-separated text whose first field is the numeric home
        // id.
        String[] currentHome = db.getCurrentHome().split(":");
        homeId = currentHome[0];
        loginSummary = db.getLoginSummary(Integer.parseInt(homeId));
        // The email is the first colon-separated field of the login summary and is sent in every
        // online payload.
        emailId = loginSummary.split(":")[0];
        connectionStatus = db.getStatus(Integer.parseInt(homeId)).split(":");
        // The service is bound only when Online; onDestroyView unbinds under the same condition.
        // serviceBound turns true only once serviceConnection is called back, so sends attempted
        // before that are skipped.
        if (connectionStatus[0].equals("Online")) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(getActivity(), SignalRService.class);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        equipmentRows = db.getEquipmentByHomeAndRoom(Integer.parseInt(homeId), Integer.parseInt(roomId));

        filterSpinner = new Spinner(getActivity());

        List<String> equipmentNames = new ArrayList<String>();
        // "ALL" is always entry 0; onItemSelected treats it as no equipment filter.
        equipmentNames.add("ALL");

        if (equipmentRows != null) {
            for (int i = 0; i < equipmentRows.length; i++) {
                equipmentNames.add(equipmentRows[i][1]);
            }
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, equipmentNames);

        // attaching data adapter to spinner
        filterSpinner.setAdapter(dataAdapter);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setCustomView(filterSpinner);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Selects the spinner entry whose text matches the room name ignoring case; the spinner
        // holds equipment names, so this matches only an equipment named like the room.
        roomRows = db.getRoomById(Integer.parseInt(roomId));
        if (roomRows != null) {
            for (int i = 0; i < roomRows.length; i++){
                if (roomRows[i][0].equals(roomRows[i][0])){
                    selectedRoomName = roomRows[i][1];

                    for (int j = 0; j < filterSpinner.getCount(); j++) {
                        if (filterSpinner.getItemAtPosition(j).toString().equalsIgnoreCase(selectedRoomName)) {
                            filterSpinner.setSelection(j);
                            break;
                        }
                    }
                }
            }
        }
        // Every cell opens ChannelActivity for this fragment's room, whichever cell was clicked.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Sending the room to ChannelActivity
                Intent i = new Intent(getActivity(), ChannelActivity.class);
                i.putExtra("RoomId", roomId);
                startActivity(i);
            }
        });

        // Any exception from the check counts as no network, which only disables the offline
        // refresh on spinner selection.
        NetworkChecker networkChecker = new NetworkChecker(getActivity());
        try {
            networkAvailable = networkChecker.isOnline();
        }
        catch (Exception e){
            networkAvailable = false;
        }

        // Add event on DropDown spinner item selection
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Android also calls this for the spinner's initial selection once it is laid out,
                // so this is where the grid first gets its data.
                if (filterSpinner.getSelectedItem().toString().equals("ALL")) {
                    filterName = "ALL";
                    filteredRows = db.getChannelsByRoom(roomId);
                }
                else {
                    // The equipment lookup returns colon-separated text whose first field is the
                    // equipment id; filterName "" marks a filtered view for later reloads.
                    String equipment = db.getEquipmentByName(filterSpinner.getSelectedItem().toString());
                    filterName = "";
                    String[] equipmentParts = equipment.split(":");
                    selectedEquipmentId = equipmentParts[0];
                    filteredRows = db.getChannelsWithRoomByIds(homeId, selectedEquipmentId, roomId);
                }

                    // Retrieve all channels from the selected room

                    if (filteredRows != null) {
                        channelList = toList(filteredRows);

                        // The old adapter releases its own service binding before it is replaced.
                        if (channelAdapter != null) {
                            channelAdapter.unbindSignalService();
                        }
                        channelAdapter = new ChannelAdapter(getActivity(), R.layout.channel_detailgrid, channelList, ChannelFragment.this, homeId, emailId, connectionStatus, selectedEquipmentId, filterName);
                        channelGrid.setAdapter(channelAdapter);

                        // With a network and an offline home, every selection asks all devices of
                        // the room for their status. Example: room 7 gives "#FD;S;0;0;7", to which
                        // sendCommand appends ";12;@" for device 12.
                        if (networkAvailable == true && connectionStatus[0].equals("Offline")) {
                            commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId);
                            lastSentMessage = commandMessage;
                            commandType = "0";
                            sendCommand(0);
                        }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        return rootView;
    }

    @Override
    public void onResult(String[][] results) {
        // Called by ChannelAdapter with a fresh table; the adapter must already exist, as it does
        // once onItemSelected has run.
        channelList = toList(results);
        channelAdapter.setChannels(channelList);
        channelAdapter.notifyDataSetChanged();

    }

    /**
     * Copies a table into nested lists, taking the column count of row 0 for every row, so rows
     * must be at least as wide as row 0. An empty table gives an empty list; a null table throws
     * NullPointerException.
     */
    public List<List<String>> toList(String[][] table) {

        int rowCount = table.length;
        List<List<String>> rowLists = new ArrayList<List<String>>(rowCount);

        for (int i = 0; i < rowCount; i++) {
            int columnCount = table[0].length;
            List<String> row = new ArrayList<String>(columnCount);

            for (int j = 0; j < columnCount; j++) {
                row.add(table[i][j]);
            }
            rowLists.add(row);
        }
        return rowLists;
    }

    /**
     * Each command item has two paths: Offline builds a frame and hands it to sendCommand; Online
     * sends the first device's frame through the service at once and lets startPolling send the
     * rest, one per second.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DbHelper db = new DbHelper(getActivity());
        int id = item.getItemId();

        switch (id) {

            case R.id.alloff:
                if (connectionStatus[0].equals("Offline")) {
                    // All-off uses frame type 5; the offline frame ends without ";" because
                    // sendCommand adds the separator itself.
                    commandMessage = "#FD;F;5;0;" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "5";
                    sendCommand(5);
                }
                else if (connectionStatus[0].equals("Online")) {

                    // The online path always uses the in-room device query, whatever the command
                    // type.
                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];
                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        // Online frames end with ";" so appending deviceId + ";@" gives the same
                        // shape as offline. Example: room 7, device 12 gives "#FD;F;5;0;7;12;@".
                        commandMessage = "#FD;F;5;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        // The payload is comma-separated key:value pairs; channel id and channel
                        // status are 0 because the command covers the whole room.
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        // If the service is not yet connected the first device is skipped, but
                        // pollIndex still advances to device 1.
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        // Polling resumes at pollIndex 1, since device 0 was just sent.
                        startPolling();

                    }
                }
                return true;

            case R.id.refresh:
                if (connectionStatus[0].equals("Offline")) {
                    // Refresh is the status request, frame type 0, the same frame the spinner
                    // selection sends.
                    commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "0";
                    sendCommand(0);
                }
                else if (connectionStatus[0].equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];
                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene1:
                if (connectionStatus[0].equals("Offline")) {
                    // Scene n uses frame type n; scenes 1 to 4 follow the same two paths as
                    // all-off and differ only in this number.
                    commandMessage = "#FD;F;" + 1 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "1";
                    sendCommand(1);
                }
                else if (connectionStatus[0].equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 1 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene2:
                if (connectionStatus[0].equals("Offline")) {
                    commandMessage = "#FD;F;" + 2 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "2";
                    sendCommand(2);
                }
                else if (connectionStatus[0].equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 2 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene3:
                if (connectionStatus[0].equals("Offline")) {
                    commandMessage = "#FD;F;" + 3 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "3";
                    sendCommand(3);
                }
                else if (connectionStatus[0].equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 3 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene4:
                if (connectionStatus[0].equals("Offline")) {
                    commandMessage = "#FD;F;" + 4 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "4";
                    sendCommand(4);
                }
                else if (connectionStatus[0].equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceId = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 4 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceId + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case android.R.id.home:
                // Stopping the poll task keeps ticks from sending for a finishing screen.
                getActivity().finish();
                stopPolling();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Column count depends on screen width, so it is recomputed after rotation.
        super.onConfigurationChanged(newConfig);

        updateColumnCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateColumnCount();

        // The receiver is registered only when Online, matching onPause; since connectionStatus
        // does not change after onCreateView, registration and unregistration agree.
        if (connectionStatus[0].equals("Online")) {
            getActivity().registerReceiver(messageReceiver, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
        }
    }

    @Override
    public void onPause() {
        if (connectionStatus[0].equals("Online")) {
            getActivity().unregisterReceiver(messageReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The adapter releases its binding before the fragment drops its own.
        if (channelAdapter != null) {
            channelAdapter.unbindSignalService();
        }
        if (connectionStatus[0].equals("Online")) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelling discards any scheduled poll task and ends the timer thread.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Cancels any earlier poll task first so only the newest sequence ticks. Each tick, on the
     * handler's thread, sends lastSentMessage to deviceRows[pollIndex] and advances. Example with
     * 3 devices: the caller sends device 0, ticks at 1 s and 2 s send devices 1 and 2, and the
     * tick at 3 s finds no device left and cancels itself.
     */
    public void startPolling() {

        stopPolling();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        if (deviceRows != null && pollIndex <= deviceRows.length - 1) {

                            String hostAddress = deviceRows[pollIndex][3];
                            deviceId = deviceRows[pollIndex][0];
                            connectionType = deviceRows[pollIndex][10];

                            // lastSentMessage already ends with ";" on the online path, so only
                            // the device id and terminator are added.
                            commandMessage = lastSentMessage + deviceId + ";@";

                            payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:" + 0;
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId, payload);
                            }

                            pollIndex++;

                        } else {
                            stopPolling();

                        }
                    }
                });
            }
        };

        // First tick after 1 s, then every 1 s; a TimerTask can be scheduled only once, so each
        // call builds a new one.
        timer.schedule(pollTask, 1000, 1000);

    }

    /**
     * Starts the offline sequence; callers set commandMessage and commandType first. Status
     * requests ("0") use the in-room device query and other commands the by-room query, and
     * onPostExecute re-runs the same query so indices match. Only device 0 is contacted here; each
     * finished task starts the next.
     */
    public void sendCommand(int myCommand) {

        DbHelper db = new DbHelper(getActivity());

        if (!commandType.equals("0")) {
            deviceRows = db.getDevicesWithChannelsByRoom(roomId);

        } else if (commandType.equals("0")) {
            deviceRows = db.getDevicesWithChannelsInRoom(roomId);
        }
        if (deviceRows != null) {
            pollIndex = 0;
            hostAddress = deviceRows[pollIndex][3];
            deviceId = deviceRows[pollIndex][0];
            connectionType = deviceRows[pollIndex][10];
            // Example: "#FD;S;0;0;7" becomes "#FD;S;0;0;7;12;@" for device 12.
            commandMessage = commandMessage + ";" + deviceId + ";@";
            pollIndex++;
            responseCount = 0;
            // One reply slot per device, so reply i belongs to deviceRows[i].
            responses = new String[deviceRows.length];

            try {

                // A connection type other than "1" or "2" sends nothing, so no task finishes and
                // the sequence stops here.
                if (connectionType.equals("1")) {
                    // using TCP
                    new TcpSendTask().execute(hostAddress, commandMessage);
                } else if (connectionType.equals("2")) {
                    //using UDP
                    new UdpSendTask().execute(hostAddress, commandMessage);
                }
            } catch (Exception e) {
            }
        }
    }

    public void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
        }
    }

    /**
     * Sends one frame to a device over TCP and returns its first reply line, or "F" on any
     * failure.
     */
    public class TcpSendTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            String hostAddress = params[0];
            Socket socket = null;
            String responseText;
            String command = params[1];

            try {
                InetAddress address = InetAddress.getByName(hostAddress);
                // Devices listen on port 5000; both connecting and reading wait at most 1500 ms.
                int port = 5000;
                socket = new Socket();
                // The frame ends with "\r\n", and println then appends the platform line separator
                // as well.
                String frame = command + "\r\n";
                socket.connect(new InetSocketAddress(address, port), 1500);
                socket.setSoTimeout(1500);
                try {
                    PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
                    writer.println(frame);
                    writer.flush();
                } catch (Exception ex) {
                }

                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // readLine waits up to the 1500 ms socket timeout; a timeout is an IOException
                    // and ends with "F".
                    responseText = br.readLine();
                    socket.close();
                    // null: the device closed the connection without a reply line
                    return responseText != null ? responseText : "F";

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "F";
        }

        /**
         * Runs on the main thread before each TCP send and stores a new indeterminate dialog in
         * progressDialog, which onPostExecute updates and dismisses.
         */
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();

            } catch (Exception e) {
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on the main thread after the send: stores the reply, then either starts the task
         * for the next device or, after the last one, applies all replies and reloads the grid.
         */
        protected void onPostExecute(String result) {

            responseCount++;
            try {

                // pollIndex was advanced before this task started, so pollIndex - 1 is the device
                // this reply came from.
                responses[pollIndex - 1] = result;
            } catch (Exception e) {

            }

            DbHelper db = new DbHelper(getActivity());
            // Re-queries with the same rule as sendCommand so the row order matches the indices
            // used so far.
            if (!commandType.equals("0")) {
                deviceRows = db.getDevicesWithChannelsByRoom(roomId);

            } else if (commandType.equals("0")) {
                deviceRows = db.getDevicesWithChannelsInRoom(roomId);
            }
            if (deviceRows != null) {

                // Example with 3 devices: after device 0 replies pollIndex is 1, so device 1 is
                // sent; after device 2 replies pollIndex is 3 and the else branch runs.
                if (pollIndex <= deviceRows.length - 1) {

                    String hostAddress = deviceRows[pollIndex][3];
                    deviceId = deviceRows[pollIndex][0];
                    connectionType = deviceRows[pollIndex][10];
                    // Offline lastSentMessage has no trailing ";", so the separator is added here,
                    // as in sendCommand.
                    commandMessage = lastSentMessage + ";" + deviceId + ";@";
                    pollIndex++;
                    try {
                        // Shows progress as sent count over total, for example "Updating 2 / 3".
                        progressDialog.setMessage("Updating " + pollIndex + " / " + deviceRows.length);

                        if (connectionType.equals("1")) {
                            // using TCP
                            new ChannelFragment.TcpSendTask().execute(hostAddress, commandMessage);
                        } else if (connectionType.equals("2")) {
                            //using UDP
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new ChannelFragment.UdpSendTask().execute(hostAddress, commandMessage);

                        }
                    } catch (Exception e) {

                    }

                } else {
                    // Each reply other than "N" is written into channel statuses of the device in
                    // the same row.
                    for (int i = 0; i < pollIndex; i++) {
                        if (!responses[i].equals("N")) {
                            applyDeviceResponse(responses[i], getActivity(), deviceRows[i][0]);

                        }
                    }

                    db = new DbHelper(getActivity());
                    // Reloads with the same filter the spinner last applied, so the grid keeps
                    // showing the same subset.
                    channelRows = filterName.equals("ALL") ? db.getChannelsByRoom(roomId) : db.getChannelsWithRoomByIds(homeId, selectedEquipmentId, roomId);
                    try {
                        channelList = toList(channelRows);
                        channelAdapter.setChannels(channelList);
                        channelAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.dismiss();
                }

            }

        }

    }

    /**
     * Sends one frame to a device as a UDP datagram to port 5000 with broadcast allowed, then
     * waits 1 s for one reply of up to 30000 bytes; returns the reply text or "F".
     */
    public class UdpSendTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            DatagramSocket clientSocket = null;
            String result = "F";
            try {
                byte[] responseBuffer = new byte[30000];
                String hostAddress = params[0];
                String frame = params[1] + "\r\n";
                InetAddress address = InetAddress.getByName(hostAddress);

                clientSocket = new DatagramSocket();

                byte[] data = frame.getBytes();
                // The packet length is frame.length(), a character count, which equals the byte
                // count only when every character encodes to one byte.
                DatagramPacket sendPacket = new DatagramPacket(data, frame.length(), address, 5000);
                clientSocket.setBroadcast(true);
                clientSocket.send(sendPacket);

                DatagramPacket receivePacket = new DatagramPacket(responseBuffer, responseBuffer.length);
                clientSocket.setSoTimeout(1000);
                // After a timeout the socket is closed, so the next receive fails and ends the loop
                while (true)
                    try {
                        clientSocket.receive(receivePacket);
                        // Only the first datagram received is used.
                        result = new String(responseBuffer, 0, receivePacket.getLength());
                        clientSocket.close();
                        break;
                    } catch (SocketTimeoutException e) {
                        System.out.println("Timeout reached!!! " + e);
                        clientSocket.close();
                    }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (clientSocket != null) {
                    clientSocket.close();
                }

            }

            return result;
        }


        /**
         * No dialog is shown for UDP sends.
         */
        protected void onPreExecute() {
        }

        /**
         * Mirrors TcpSendTask.onPostExecute, minus the progress text: store the reply, send to the
         * next device or, after the last, apply all replies and reload.
         */
        protected void onPostExecute(String result) {
            responseCount++;
            try {

                responses[pollIndex - 1] = result;
            } catch (Exception ex) {

            }

            DbHelper db = new DbHelper(getActivity());
            if (!commandType.equals("0")) {
                deviceRows = db.getDevicesWithChannelsByRoom(roomId);

            } else if (commandType.equals("0")) {
                deviceRows = db.getDevicesWithChannelsInRoom(roomId);
            }
            if (deviceRows != null) {

                if (pollIndex <= deviceRows.length - 1) {

                    String hostAddress = deviceRows[pollIndex][3];
                    deviceId = deviceRows[pollIndex][0];
                    connectionType = deviceRows[pollIndex][10];
                    commandMessage = lastSentMessage + ";" + deviceId + ";@";
                    pollIndex++;
                    try {
                        if (connectionType.equals("1")) {
                            // using TCP
                            new ChannelFragment.TcpSendTask().execute(hostAddress, commandMessage);
                        } else if (connectionType.equals("2")) {
                            //using UDP

                            new ChannelFragment.UdpSendTask().execute(hostAddress, commandMessage);

                        }
                    } catch (Exception ex) {

                    }

                } else {
                    // As in the TCP task, every reply other than "N" updates its own device's
                    // channels.
                    for (int i = 0; i < pollIndex; i++) {
                        if (!responses[i].equals("N")) {
                            applyDeviceResponse(responses[i], getActivity(), deviceRows[i][0]);

                        }
                    }

                    db = new DbHelper(getActivity());
                    channelRows = filterName.equals("ALL") ? db.getChannelsByRoom(roomId) : db.getChannelsWithRoomByIds(homeId, selectedEquipmentId, roomId);
                    // Reloads the grid with the filter last chosen in the spinner.
                    channelList = toList(channelRows);
                    channelAdapter.setChannels(channelList);
                    channelAdapter.notifyDataSetChanged();
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ex) {

                    }

                }

            }
        }
    }

    /**
     * Writes one device reply into channel statuses by sequence number. After "$FD", field 1 is
     * the switch count and field 2 the PWM count, followed by one value per channel. Example:
     * "$FD;2;1;1;0;5" sets sequence 1 to 1, sequence 2 to 0 and sequence 3 to 5.
     */
    public void applyDeviceResponse(String response, Context ctx, String deviceId) {

        String deviceMessage;
        String[] replyParts;
        String[] values;

        // Find where the "$FD" frame starts; no match leaves an empty message
        int c;
        for (c = 0; c < response.length(); c++) {
            if (String.valueOf(response.charAt(c)).equals("$") && String.valueOf(response.charAt(c + 1)).equals("F") && String.valueOf(response.charAt(c + 2)).equals("D")) {
                break;
            }
        }
        deviceMessage = response.substring(c, response.length());
        // With no "$FD" found the message is empty, so this first field matches neither prefix and
        // nothing is updated.
        replyParts = deviceMessage.split(";");
        if (replyParts[0].equals("*HELLO*$FD") || replyParts[0].equals("$FD")) {
            // Response is equal to FD

            String[] sentParts;
            sentParts = lastSentMessage.split(";");

            DbHelper db = new DbHelper(ctx);

            values = deviceMessage.split(";");

            // Both counts must be numeric; the channel values start at field 3.
            int switchCount = Integer.parseInt(values[1]);
            int pwmCount = Integer.parseInt(values[2]);

            for (int w = 3; w < switchCount + pwmCount + 3; w++) {
                try {
                    // Switch channels keep any value of 1 or more and store 0 otherwise; sequence
                    // numbers start at 1, so w = 3 is sequence 1.
                    if (w < switchCount + 3) {
                        if (((Integer.parseInt(values[w])) >= 1)) {
                            try {
                                db.updateChannelStatusBySeq(Integer.parseInt(deviceId), w - 3 + 1, (Integer.parseInt(values[w])));
                            } catch (Exception ex) {

                            }
                        } else {
                            try {

                                db.updateChannelStatusBySeq(Integer.parseInt(deviceId), w - 3 + 1, 0);
                            } catch (Exception e) {

                            }
                        }

                    } else if (((Integer.parseInt(values[w])) >= 1) && ((Integer.parseInt(values[w])) <= 8)) {
                        db.updateChannelStatusBySeq(Integer.parseInt(deviceId), w + 1 - 3, (Integer.parseInt(values[w])));

                    } else {
                        db.updateChannelStatusBySeq(Integer.parseInt(deviceId), w + 1 - 3, (Integer.parseInt("0")));

                    }
                } catch (Exception e) {
                    // On the first unreadable value a toast is shown and parsing stops; statuses
                    // already written stay in the database.
                    Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    /**
     * Tracks the binding made in onCreateView; serviceBound gates every online send.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is in this process and hands itself over through its LocalBinder.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later online sends are skipped until the service reconnects.
            serviceBound = false;
        }
    };

    /**
     * Registered in onResume for the app's broadcast action and only when Online; it handles
     * messages passed on from the service.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {

                DbHelper db = new DbHelper(context);
                String responseText = intent.getStringExtra("message").toString();
                // Reads the characters at index 2 and 6, so the message must be at least 7
                // characters long; type "I" with id "0" starts a full status refresh, anything
                // else is parsed as a JSON reply.
                String messageType = responseText.substring(2,3);
                String messageId = responseText.substring(6,7);

                if(messageType.equals("I") && messageId.equals("0")) {
                    if (connectionStatus[0].equals("Online")) {

                        deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                        if (deviceRows != null) {
                            pollIndex = 0;
                            String hostAddress = deviceRows[pollIndex][3];
                            deviceId = deviceRows[pollIndex][0];
                            connectionType = deviceRows[pollIndex][10];
                            // Same status request as the refresh menu item: device 0 is sent now
                            // and startPolling sends the rest one per second.
                            commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                            lastSentMessage = commandMessage;
                            commandMessage = lastSentMessage + deviceId + ";@";
                            payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + emailId + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId, payload);
                            }

                            pollIndex++;
                            startPolling();

                        }
                    }

                }
                else {
                    parseResponse(responseText);
                }
            }
        };

        /**
         * Expects a JSON object whose array "A" holds a comma-separated string; field 0 is the
         * device reply and field 4 the device id. Example: "$FD;1;0;1,a,b,c,12" updates device 12.
         * Any parse failure leaves the grid as it is; the return value is "F" on every path.
         */
        private String parseResponse (String message){
            if (message != null) {
                JSONArray replies;
                DbHelper db;
                try {
                    JSONObject json = new JSONObject(message);
                    replies = json.getJSONArray("A");
                    db = new DbHelper(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ServiceHandler", "No data received from HTTP Request");
                    return "F";
                }
                try {
                    rawResponse = replies.getString(0);
                    String[] replyParts = rawResponse.split(",");
                    if (replyParts.length > 0) {
                        replyFrame = replyParts[0];
                        // Fewer than five fields throws here and the catch below skips the update.
                        replyDeviceId = replyParts[4];

                        applyDeviceResponse(replyFrame, getActivity(), replyDeviceId);
                        // Reloads every channel of the room, whatever the spinner filter shows.
                        channelRows = db.getChannelsByRoom(currentRoomId);
                        channelAdapter.setChannels(toList(channelRows));
                        channelAdapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                }
            } else {
                Log.e("ServiceHandler", "No data received from HTTP Request");
                return "F";
            }
            return "F";
        }

    }
