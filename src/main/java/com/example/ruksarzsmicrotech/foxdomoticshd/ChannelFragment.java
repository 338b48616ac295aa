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

public class ChannelFragment extends android.support.v4.app.Fragment implements ChannelAdapter.ResultCallback {
    public static String lastSentMessage = "";
    Spinner roomSpinner;
    List<List<String>> channelList; // List per row, filled from DB rows
    GridView channelGrid;
    ChannelAdapter channelAdapter;
    String[][] roomChannels;
    String[][] deviceRows;
    String connectionType = "";
    String[] connectionStatus;
    String deviceAddress;
    String[][] channelRows;
    String selectedRoom;
    String[][] roomSettings;
    String roomId;
    Boolean connectionOk;
    String hostAddress;
    String homeId;
    String emailId;
    String homeInfo;
    String deviceId;
    String deviceName;
    String commandType;
    String payload;
    String commandMessage;
    String selectedRoomId;
    String filterName;
    String[][] filteredRows;
    private SignalRService signalService;
    private boolean serviceBound = false;
    String rawResponse;
    int pollIndex = 0;
    String currentRoomId;
    TimerTask pollTask;
    ProgressDialog progressDialog;

    final Handler mainHandler = new Handler();
    Timer timer = new Timer();
    String[] responses = new String[10];
    int responseCount = 0;

    public static ChannelFragment newInstance() {
        ChannelFragment chn = new ChannelFragment();

        return chn;
    }



    private void updateColumnCount() {

        int entrySize = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int entrySpacing = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);

        int width = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getWidth();
        width -= entrySpacing;

        int numCols = width / (entrySize + entrySpacing);
        channelGrid.setNumColumns(numCols);
    }

    @Override
    public void onCreate(Bundle savedInstanceSate){
        super.onCreate(savedInstanceSate);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.channelmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_channel, container, false);
        View header = inflater.inflate(R.layout.spinnerroom_layout, null);
        String roomId = getActivity().getIntent().getStringExtra("RoomId");
        this.roomId = roomId;
        this.currentRoomId = roomId;
        DbHelper db = new DbHelper(getActivity());
        channelGrid = (GridView)v.findViewById(R.id.gridview);
        String[] currentHome = db.getCurrentHome().split(":");
        homeId = currentHome[0];
        homeInfo = db.getLoginSummary(Integer.parseInt(homeId));
        emailId = homeInfo.split(":")[0];
        connectionStatus = db.getStatus(Integer.parseInt(homeId)).split(":");
        if (connectionStatus[0].toString().equals("Online")) {
            Intent iService = new Intent();
            iService.setClass(getActivity(), SignalRService.class);
            getActivity().bindService(iService, serviceConnection, getActivity().BIND_AUTO_CREATE);
        }

        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        roomChannels = db.getEquipmentByHomeAndRoom(Integer.parseInt(homeId), Integer.parseInt(roomId));

        roomSpinner = new Spinner(getActivity());

        List<String> categories = new ArrayList<String>();
        categories.add("ALL");

        if (roomChannels != null) {
            for (int a = 0; a < roomChannels.length; a++) {
                categories.add(roomChannels[a][1]);
            }
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, categories);

        // attaching data adapter to spinner
        roomSpinner.setAdapter(dataAdapter);

        ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar().setDisplayOptions(16);
        ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar().setCustomView(roomSpinner);

        android.support.v7.app.ActionBar ab = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        roomSettings = db.getRoomById(Integer.parseInt(roomId));
        if (roomSettings != null) {
            for (int a = 0; a < roomSettings.length; a++){
                if (roomSettings[a][0].equals(roomSettings[a][0])){
                    selectedRoom = roomSettings[a][1];

                    for (int b = 0; b < roomSpinner.getCount(); b++) {
                        if (roomSpinner.getItemAtPosition(b).toString().equalsIgnoreCase(selectedRoom)) {
                            roomSpinner.setSelection(b);
                            break;
                        }
                    }
                }
            }
        }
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

        NetworkChecker checker = new NetworkChecker(getActivity());
        try {
            connectionOk = checker.isOnline();
        }
        catch (Exception e){
            connectionOk = false;
        }

        // Add event on DropDown spinner item selection
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (roomSpinner.getSelectedItem().toString().equals("ALL")) {
                    filterName = "ALL";
                    filteredRows = db.getChannelsByRoom(roomId);
                }
                else {
                    String filterItem = db.getEquipmentByName(roomSpinner.getSelectedItem().toString());
                    filterName = "";
                    String[] equipSettings = filterItem.split(":");
                    selectedRoomId = equipSettings[0];
                    filteredRows = db.getChannelsWithRoomByIds(homeId, selectedRoomId, roomId);
                }

                    // Retrieve all channels from the selected room

                    if (filteredRows != null) {
                        channelList = toList(filteredRows);

                        if (channelAdapter != null) {
                            channelAdapter.unbindSignalService();
                        }
                        channelAdapter = new ChannelAdapter(getActivity(), R.layout.channel_detailgrid, channelList, ChannelFragment.this, homeId, emailId, connectionStatus, selectedRoomId, filterName);
                        channelGrid.setAdapter(channelAdapter);

                        if (connectionOk == true && connectionStatus[0].toString().equals("Offline")) {
                            commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId);
                            lastSentMessage = commandMessage;
                            commandType = "0";
                            sendCommand(0);
                        }

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        return v;
    }

    @Override
    public void onResult(String[][] results) {
        channelList = toList(results);
        channelAdapter.setChannels(channelList);
        channelAdapter.notifyDataSetChanged();

    }

    public List<List<String>> toList(String[][] table) {

        int cols = table.length;
        List<List<String>> firstDimension = new ArrayList<List<String>>(cols);

        for (int i = 0; i < cols; i++) {
            int rows = table[0].length;
            List<String> secondDimension = new ArrayList<String>(rows);

            for (int j = 0; j < rows; j++) {
                secondDimension.add(table[i][j]);
            }
            firstDimension.add(secondDimension);
        }
        return firstDimension;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        DbHelper db = new DbHelper(getActivity());
        int id = item.getItemId();

        switch (id) {

            case R.id.alloff:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;F;5;0;" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "5";
                    sendCommand(5);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];
                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;5;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();

                    }
                }
                return true;

            case R.id.refresh:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "0";
                    sendCommand(0);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];
                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene1:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;F;" + 1 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "1";
                    sendCommand(1);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 1 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene2:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;F;" + 2 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "2";
                    sendCommand(2);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 2 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene3:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;F;" + 3 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "3";
                    sendCommand(3);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 3 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case R.id.scene4:
                if (connectionStatus[0].toString().equals("Offline")) {
                    commandMessage = "#FD;F;" + 4 + ";" + 0 + ";" + Integer.parseInt(roomId);
                    lastSentMessage = commandMessage;
                    commandType = "4";
                    sendCommand(4);
                }
                else if (connectionStatus[0].toString().equals("Online")) {

                    deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                    if (deviceRows != null) {
                        pollIndex = 0;
                        String hostAddress = deviceRows[pollIndex][3];

                        deviceAddress = deviceRows[pollIndex][0];
                        connectionType = deviceRows[pollIndex][10];
                        commandMessage = "#FD;F;" + 4 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = commandMessage;
                        commandMessage = lastSentMessage + deviceAddress + ";@";
                        payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);
                        }

                        pollIndex++;
                        startPolling();
                    }
                }
                return true;

            case android.R.id.home:
                getActivity().finish();
                stopPolling();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateColumnCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateColumnCount();

        if (connectionStatus[0].toString().equals("Online")) {
            getActivity().registerReceiver(messageReceiver, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
        }
    }

    @Override
    public void onPause() {
        if (connectionStatus[0].toString().equals("Online")) {
            getActivity().unregisterReceiver(messageReceiver);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (channelAdapter != null) {
            channelAdapter.unbindSignalService();
        }
        if (connectionStatus[0].toString().equals("Online")) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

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
                            deviceAddress = deviceRows[pollIndex][0];
                            connectionType = deviceRows[pollIndex][10];

                            commandMessage = lastSentMessage + deviceAddress + ";@";

                            payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:" + 0;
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

        timer.schedule(pollTask, 1000, 1000);

    }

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
            deviceAddress = deviceRows[pollIndex][0];
            connectionType = deviceRows[pollIndex][10];
            commandMessage = commandMessage + ";" + deviceAddress + ";@";
            pollIndex++;
            responseCount = 0;
            responses = new String[deviceRows.length];

            try {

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

    public class TcpSendTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... message) {

            String hostAddress = message[0];
            Socket soc = null;
            String responseText;
            String command = message[1];

            try {
                InetAddress ia = InetAddress.getByName(hostAddress);
                int httpPort = 5000;
                soc = new Socket();
                String txt = command + "\r\n";
                soc.connect(new InetSocketAddress(ia, httpPort), 1500);
                soc.setSoTimeout(1500);
                try {
                    PrintWriter prwr = new PrintWriter(soc.getOutputStream(), true);
                    prwr.println(txt);
                    prwr.flush();
                } catch (Exception ex) {
                }

                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(soc.getInputStream()));
                    responseText = br.readLine();
                    soc.close();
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

        protected void onPostExecute(String result) {

            responseCount++;
            if (!result.equals("F")) {

            }

            try {

                responses[pollIndex - 1] = result;
            } catch (Exception ee) {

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
                    deviceAddress = deviceRows[pollIndex][0];
                    connectionType = deviceRows[pollIndex][10];
                    commandMessage = lastSentMessage + ";" + deviceAddress + ";@";
                    pollIndex++;
                    try {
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
                    } catch (Exception e1) {

                    }

                } else {
                    for (int a = 0; a < pollIndex; a++) {
                        if (!responses[a].equals("N")) {
                            applyDeviceResponse(responses[a], getActivity(), deviceRows[a][0]);

                        }
                    }

                    db = new DbHelper(getActivity());
                    channelRows = filterName.equals("ALL") ? db.getChannelsByRoom(roomId) : db.getChannelsWithRoomByIds(homeId, selectedRoomId, roomId);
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

    public class UdpSendTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... message) {
            DatagramSocket clientSocket = null;
            String result = "F";
            try {
                byte[] response_buffer = new byte[30000];
                String hostAddress = message[0];
                String sntMsg = message[1] + "\r\n";
                InetAddress IPAddress = InetAddress.getByName(hostAddress);

                clientSocket = new DatagramSocket();

                byte[] data = sntMsg.getBytes();
                DatagramPacket sendPacket = new DatagramPacket(data, sntMsg.length(), IPAddress, 5000);
                clientSocket.setBroadcast(true);
                clientSocket.send(sendPacket);

                DatagramPacket receivePacket = new DatagramPacket(response_buffer, response_buffer.length);
                clientSocket.setSoTimeout(1000);
                // After a timeout the socket is closed, so the next receive fails and ends the loop
                while (true)
                    try {
                        clientSocket.receive(receivePacket);
                        String str = new String(response_buffer, 0, receivePacket.getLength());
                        result = str;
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


        protected void onPreExecute() {
        }

        protected void onPostExecute(String result) {
            responseCount++;
            if (!result.equals("F")) {

            }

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
                    deviceAddress = deviceRows[pollIndex][0];
                    connectionType = deviceRows[pollIndex][10];
                    commandMessage = lastSentMessage + ";" + deviceAddress + ";@";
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
                    for (int a = 0; a < pollIndex; a++) {
                        if (!responses[a].equals("N")) {
                            applyDeviceResponse(responses[a], getActivity(), deviceRows[a][0]);

                        }
                    }

                    db = new DbHelper(getActivity());
                    channelRows = filterName.equals("ALL") ? db.getChannelsByRoom(roomId) : db.getChannelsWithRoomByIds(homeId, selectedRoomId, roomId);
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

    public void applyDeviceResponse(String responseStr, Context ctx, String varDeviceId) {

        String deviceMessage;
        String[] devInfo;
        String[] dataInfo;

        // Find where the "$FD" frame starts; no match leaves an empty message
        int c;
        for (c = 0; c < responseStr.length(); c++) {
            if (String.valueOf(responseStr.charAt(c)).equals("$") && String.valueOf(responseStr.charAt(c + 1)).equals("F") && String.valueOf(responseStr.charAt(c + 2)).equals("D")) {
                break;
            }
        }
        deviceMessage = responseStr.substring(c, responseStr.length());
        devInfo = deviceMessage.split(";");
        if (devInfo[0].equals("*HELLO*$FD") || devInfo[0].equals("$FD")) {
            // Response is equal to FD

            String[] prevMsgPart;
            prevMsgPart = lastSentMessage.split(";");

            DbHelper db = new DbHelper(ctx);
            String varMsg;

            dataInfo = deviceMessage.split(";");
            varMsg = deviceMessage.toString();

            char[] tempArray = varMsg.toCharArray();

            int varTypesCount = Integer.parseInt(dataInfo[1]);
            int varExtypeCount = Integer.parseInt(dataInfo[2]);

            for (int w = 3; w < varTypesCount + varExtypeCount + 3; w++) {
                try {
                    if (w < varTypesCount + 3) {
                        if (((Integer.parseInt(dataInfo[w])) >= 1)) {
                            try {
                                db.updateChannelStatusBySeq(Integer.parseInt(varDeviceId), w - 3 + 1, (Integer.parseInt(dataInfo[w])));
                            } catch (Exception ex) {

                            }
                        } else {
                            try {

                                db.updateChannelStatusBySeq(Integer.parseInt(varDeviceId), w - 3 + 1, 0);
                            } catch (Exception e) {
                                e.toString();

                            }
                        }

                    } else if (((Integer.parseInt(dataInfo[w])) >= 1) && ((Integer.parseInt(dataInfo[w])) <= 8)) {
                        db.updateChannelStatusBySeq(Integer.parseInt(varDeviceId), w + 1 - 3, (Integer.parseInt(dataInfo[w])));

                    } else {
                        db.updateChannelStatusBySeq(Integer.parseInt(varDeviceId), w + 1 - 3, (Integer.parseInt("0")));

                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {

                DbHelper db = new DbHelper(context);
                String responseText = intent.getStringExtra("message").toString();
                String pType = responseText.substring(2,3);
                String connectionId = responseText.substring(6,7);

                if(pType.equals("I") && connectionId.equals("0")) {
                    if (connectionStatus[0].toString().equals("Online")) {

                        deviceRows = db.getDevicesWithChannelsInRoom(roomId);
                        if (deviceRows != null) {
                            pollIndex = 0;
                            String hostAddress = deviceRows[pollIndex][3];
                            deviceAddress = deviceRows[pollIndex][0];
                            connectionType = deviceRows[pollIndex][10];
                            commandMessage = "#FD;S;" + 0 + ";" + 0 + ";" + Integer.parseInt(roomId) + ";";
                            lastSentMessage = commandMessage;
                            commandMessage = lastSentMessage + deviceAddress + ";@";
                            payload = "IpAddress:" + hostAddress + ",Msg:" + commandMessage + ",Home_Id:" + homeId + ",Status:U,PType:S,ConnectionType:" + connectionType + ",Ch_Id:0,Channel_Status:0,Device_Id:" + deviceAddress + ",EmailId:" + emailId + ",CID:0";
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

        private String parseResponse (String httpResponse){
            if (httpResponse != null) {
                JSONArray responseData;
                DbHelper db;
                try {
                    List<String> roomData = new ArrayList<>();

                    JSONObject jsonResponse = new JSONObject(httpResponse);
                    responseData = jsonResponse.getJSONArray("A");
                    db = new DbHelper(getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ServiceHandler", "No data received from HTTP Request");
                    return "F";
                }
                try {
                    rawResponse = responseData.getString(0);
                    String[] responseArray = rawResponse.split(",");
                    if (responseArray.length > 0) {
                        deviceId = responseArray[0];
                        deviceName = responseArray[4];

                        applyDeviceResponse(deviceId, getActivity(), deviceName);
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
