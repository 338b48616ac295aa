/*
 * Shows a home's scenes in a grid, filtered by a category spinner placed in the action bar, and
 * runs a tapped scene by sending each of its device commands in turn. The home's status from
 * DbHelper picks the route. Offline scenes go straight to devices over TCP or UDP port 5000, and
 * each AsyncTask's onPostExecute starts the next row's task. Online scenes are relayed through a
 * bound SignalRService, one row per tick of a one-second Timer. The fields deviceRows, doneCount,
 * selectedItemId and progressDialog are shared by the tap handler, the task chain and the timer,
 * and a second tap during a run overwrites them. Channel states reach DbHelper through
 * applyDeviceStates, at the end of an offline chain or for each status broadcast received while
 * the home is online.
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home's scene screen: the scene grid with a category spinner (HomeActivity's scene tab).
 */
public class HomeSceneFragment extends Fragment {
    /**
     * First colon-separated field of the login summary; every online command carries it as
     * EmailId.
     */
    String emailId;
    String loginSummary;
    /**
     * Scenes currently shown in the grid, refilled on each spinner selection; column 0 is the
     * scene id that a tap reads.
     */
    String[][] sceneRows;
    /**
     * Scene-device relation rows of the tapped scene: column 0 device id, 2 address, 3 command
     * message, 5 connection type, 6 protocol type. The offline tasks reload it before each step.
     */
    String[][] deviceRows;
    /**
     * Id of the tapped scene; offline tasks reload deviceRows with it and online messages send it
     * as CID.
     */
    String selectedItemId;
    GridView gridView;
    String ipAddress;
    String message;
    String protocolType;
    String connectionType;
    String signalRMessage;
    String filterId;
    /**
     * First colon-separated field of the current home record, kept as text for messages and parsed
     * to an int for each DbHelper lookup.
     */
    String homeId=null;
    /**
     * Categories that have scenes; column 1 holds the name shown in the spinner.
     */
    String[][] filterRows;
    /**
     * Home status split on colons; field 0 ("Online" or "Offline") picks the run route and, in
     * onResume, whether statusReceiver is registered. A tap refreshes it.
     */
    String[] statusParts;
    /**
     * Non-cancellable dialog created per tap and closed by the last step of a run or by a failed
     * step.
     */
    ProgressDialog progressDialog;
    String deviceId;
    String[] commandParts;
    int channelNumber;
    /**
     * Index of the next deviceRows row to send, shared by the offline task chain and the online
     * timer; the run ends once it reaches deviceRows.length. Each tap resets it to 0.
     */
    int doneCount=0;
    /**
     * Task of the current online run; stopPolling sets it back to null.
     */
    TimerTask pollTask;
    int updateIndex=0;
    /**
     * Bound to the looper of the thread that constructs the fragment; timer ticks post through it,
     * so their work runs there rather than on the Timer thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * One Timer thread for the fragment's lifetime; stopPolling cancels only the task, so later
     * runs schedule on the same timer.
     */
    Timer pollTimer = new Timer();
    /**
     * Relation rows matched by a status broadcast, read by handleJsonMessage.
     */
    String[][] responseRows;
    String jsonRecord;
    String responseDeviceId;
    String responseSceneId;

    /**
     * Set by onServiceConnected; used only while serviceBound is true.
     */
    private SignalRService signalService;
    private boolean serviceBound = false;
    /**
     * True from the bind in onCreateView, for an online home, to the unbind in onDestroyView.
     * The view may be gone before the connection callback sets serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * True while statusReceiver is registered: from onResume, for an online home, to onPause.
     */
    private boolean receiverRegistered = false;
     /**
      * Callbacks for the bind made in onCreateView; serviceBound gates every send to the service.
      */
     private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // We've bound to SignalRService, cast the IBinder and get SignalRService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a lost connection, sends are skipped until the service connects again.
            serviceBound = false;
        }
    };
    Spinner filterSpinner;

    /**
     * Registered only from onResume to onPause for an online home; each broadcast carries a JSON
     * status reply under the "message" extra.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new DbHelper(context);
            String jsonResponse = intent.getStringExtra("message").toString();
            handleJsonMessage(jsonResponse);
        }
    };

    /**
     * Parses a reply shaped {"A":["f0,f1,f2,f3,f4,..."]}, where field 1 is the scene id and field
     * 4 the device id. For each relation row of that scene and device, it applies the row's stored
     * command (column 3) to the device's channels. It always returns "F", and onReceive ignores
     * the result. A record with fewer than five fields, or no matching rows, ends in the empty
     * inner catch.
     */
    private String handleJsonMessage(String jsonResponse){
        if(jsonResponse == null){
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return "F";
        }
        else {


            try {
                String status ="";

                JSONObject jsonObject=new JSONObject(jsonResponse);
                JSONArray jsonArray=jsonObject.getJSONArray("A");
                DbHelper dbHelper = new DbHelper(getActivity());
                try {
                     jsonRecord=jsonArray.getString(0);
                    String[] replyFields = jsonRecord.split(",");

                    // String.split always returns at least one element, so this holds for any
                    // record; a short record fails at index 4 instead.
                    if(replyFields.length>0){
                        status=replyFields[0];
                        responseDeviceId = replyFields[4];
                        responseSceneId = replyFields[1];
                        responseRows = dbHelper.getSceneDeviceRelationsByDevice(responseSceneId, responseDeviceId);


                        // The channel states come from the stored command in column 3, not from
                        // the reply text.
                        for(updateIndex =0;updateIndex<responseRows.length;updateIndex++){
                            message = responseRows[updateIndex][3];
                            applyDeviceStates(message,getActivity(),responseDeviceId);
                        }
                    }

                }catch (Exception e){}

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "No data received from HTTP Request");
                return "F";
            }





            return "F";
        }

    }

    /**
     * Turns each pair of hex digits into one byte, and a trailing odd digit is dropped. Example:
     * "0AFF" gives {0x0A, (byte)0xFF}, that is 10 and -1. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static HomeSceneFragment newInstance() {
        return new HomeSceneFragment();
    }
    /**
     * Fits as many fixed-width columns as the display allows: (width - spacing) / (entry +
     * spacing), rounded down. Example: a 1080 px display, 200 px entries and 10 px spacing give
     * 1070 / 210 = 5 columns. gridView must already be set by onCreateView.
     */
    private void updateGridColumns(){
        int columnWidth=getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int columnSpacing=getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int numColumns=(wm.getDefaultDisplay().getWidth()-columnSpacing)/(columnWidth+columnSpacing);
        gridView.setNumColumns(numColumns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_scene, container, false);
        DbHelper dbHelper=new DbHelper(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both records are colon-separated with the id or email first; a record without a number
        // there throws NumberFormatException.
        homeId=dbHelper.getCurrentHome().split(":")[0];
        loginSummary=dbHelper.getLoginSummary(Integer.parseInt(homeId));
        emailId=loginSummary.split(":")[0];


        String statusVal=dbHelper.getStatus(Integer.parseInt(homeId));
        statusParts=statusVal.split(":");
        // Only an online home binds the relay service; offline runs talk to the devices directly.
        if(statusParts[0].equals("Online")){
            // Initialize and start Service; onDestroyView unbinds it, and onResume registers
            // the receiver.
            Intent intent = new Intent();
            intent.setClass(getActivity(), SignalRService.class);
            // BIND_AUTO_CREATE starts the service if needed, and the connection arrives later. A
            // tap made right away can therefore find serviceBound still false.
            getActivity().bindService(intent, serviceConnection, getActivity().BIND_AUTO_CREATE);
            bindRequested = true;

        }
        gridView = rootView.findViewById(R.id.gridview);
        // Built in code and shown as the action bar's custom view. The setDisplayOptions call
        // below sets the options to DISPLAY_SHOW_CUSTOM alone, which clears the home and up flags
        // set above.
        filterSpinner = new Spinner(getActivity());
        ArrayList<String> categoryList = new ArrayList<String>();
        // "ALL" sits at position 0, so the spinner's initial selection fills the grid with every
        // scene of the home.
        categoryList.add("ALL");
        filterRows = dbHelper.getCategoriesWithScenes(Integer.parseInt(homeId));
        if(filterRows!=null){
            for(int i=0;i<filterRows.length;i++){
                categoryList.add(filterRows[i][1]);
            }
        }
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_layout,categoryList);
        filterSpinner.setAdapter(filterAdapter);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setCustomView(filterSpinner);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                String[] filterCategory = null;
                if(filterSpinner.getSelectedItem().toString()=="ALL"){
                    sceneRows = dbHelper.getScenesByHome(Integer.parseInt(homeId));
                }
                else{

                    // The category record is colon-separated with its id first; that id narrows
                    // the scene query.
                    filterCategory = dbHelper.getCategoryByName(filterSpinner.getSelectedItem().toString()).split(":");
                    filterId = filterCategory[0];
                    sceneRows = dbHelper.getScenesByCategory(Integer.parseInt(homeId),Integer.parseInt(filterId));
                }
                // A null result leaves the previous adapter in place, so the grid keeps showing
                // the earlier scenes.
                if (sceneRows != null) {
                   gridView.setAdapter(new SceneDetailAdapter(getActivity(),sceneRows));


                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // sceneRows is the list behind the grid, so the tapped position indexes it
                // directly.
                selectedItemId = sceneRows[position][0];

                DbHelper dbHelper=new DbHelper(getActivity());
                // Status is read again at tap time so that a change since the view was built picks
                // the right route; a value other than Online or Offline does nothing.
                String statusValue = dbHelper.getStatus(Integer.parseInt(homeId));
                statusParts=statusValue.split(":");
                if(statusParts[0].equals("Offline")){
                    deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);
                    if(deviceRows!=null){
                        // Row 0 is sent here and doneCount moves to 1. Each task's onPostExecute
                        // then sends the row at doneCount and advances it, so rows go out strictly
                        // one after another.
                        doneCount=0;
                        deviceId = deviceRows[doneCount][0];   //Device ID
                        ipAddress = deviceRows[doneCount][2];   //IpAddress
                        message = deviceRows[doneCount][3];    //Device Message
                        connectionType = deviceRows[doneCount][5];    //ConnectionType
                        protocolType = deviceRows[doneCount][6];    //Protocol Type
                        doneCount++;

                        try {
                            try {
                                progressDialog=new ProgressDialog(getActivity());
                            }
                            catch (Exception ex){
                                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
                            }

                            progressDialog.setMessage("Please wait..");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // A task starts only for connection type "1", or for "2" with protocol
                            // M, R or I; the chain continues only from a finished task.
                            if (connectionType.equals("1")) {
                                TcpRequestTask task = new TcpRequestTask();
                                task.execute(new String[]{ipAddress, message});
                            } else if (connectionType.equals("2")) {

                                if (protocolType.equals("M")) {
                                    UdpQueryTask task = new UdpQueryTask();
                                    task.execute(new String[]{ipAddress, message});

                                } else if (protocolType.equals("R")) {
                                    UdpResponseTask task = new UdpResponseTask();
                                    task.execute(new String[]{ipAddress, message});
                                } else if (protocolType.equals("I")) {
                                    // The command is "a;b;channel;hex". The frame is "#FD;T;", the
                                    // channel number as one character, ";", the decoded hex bytes,
                                    // then CR LF. Example: "x;y;3;0A1F" gives
                                    // '#','F','D',';','T',';',0x03,';' then 0x0A,0x1F then
                                    // 0x0D,0x0A, 12 bytes in all. A channel below 128 encodes as a
                                    // single byte.
                                    commandParts = message.split(";");
                                    String prefix = commandParts[0] + ";" + commandParts[1];
                                    channelNumber = Integer.parseInt(commandParts[2]);
                                    char channel = (char) channelNumber;
                                    byte[] irData = hexToBytes(commandParts[3]);
                                    message = "#FD;T;" + channel + ";";
                                    byte[] frameStart = message.getBytes();
                                    message = "\r\n";
                                    byte[] frameEnd = message.getBytes();
                                    // Concatenate the three byte arrays
                                    byte[] frame = new byte[frameStart.length + irData.length + frameEnd.length];

                                    // first copy the first array
                                    System.arraycopy(frameStart, 0, frame, 0, frameStart.length);

                                    // then copy the second array
                                    System.arraycopy(irData, 0, frame, frameStart.length, irData.length);

                                    // then copy the third array
                                    System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);

                                    // Send Packet
                                    SendUdpTask sendTask = new SendUdpTask();
                                    // The address travels as the bytes of its text form, and
                                    // SendUdpTask turns them back into a String.
                                    sendTask.execute(new byte[][]{ipAddress.getBytes(), frame});
                                }
                            }
                        }catch(Exception ex){
                            // A failed command closes the dialog, which cannot be cancelled.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ex.printStackTrace();}

                    }
                }
                else if (statusParts[0].equals("Online")) {
                    // Online route: no direct socket; each row becomes one relay message.
                    deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);
                    if(deviceRows!=null){
                        doneCount=0;
                        deviceId = deviceRows[doneCount][0];   //Device ID
                        ipAddress = deviceRows[doneCount][2];   //IpAddress
                        message = deviceRows[doneCount][3];    //Device Message
                        connectionType = deviceRows[doneCount][5];    //ConnectionType
                        protocolType = deviceRows[doneCount][6];    //Protocol Type
                        try {
                            progressDialog=new ProgressDialog(getActivity());
                        }
                        catch (Exception ex){
                            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
                        }
                        progressDialog.setMessage("Please wait..");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A comma-separated list of Key:value pairs for the relay. Status:U,
                        // Ch_Id:0 and Channel_Status:0 are fixed, and CID carries the scene id.
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U"+",PType:"+protocolType+",ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:" + emailId+",CID:"+selectedItemId;

                        // Without a connection this row is skipped but still counted, so the run
                        // keeps advancing.
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, signalRMessage);
                        }

                        doneCount++;
                        // Rows from index 1 on go out through the timer, one per second.
                        startPolling();
                    }

                }//end online else



            }//end of onItemClick
        });//end of onItemClickListener

        return rootView;
    }
    /**
     * Schedules a task that, one second after the call and then every second, sends the row at
     * doneCount through the service and advances it. When doneCount reaches deviceRows.length, it
     * closes the dialog and cancels itself. Example with 3 rows: the tap sends row 0 (doneCount
     * 1); tick 1 shows "Done 1 / 3" and sends row 1; tick 2 shows "Done 2 / 3" and sends row 2;
     * tick 3 closes the dialog.
     */
    public void startPolling() {
        pollTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null deviceRows also takes the else branch and ends the run.
                        if (deviceRows != null && doneCount<=deviceRows.length-1) {
                            progressDialog.setMessage("Done " + doneCount + " / " + deviceRows.length);
                            deviceId = deviceRows[doneCount][0];   //Device ID
                            ipAddress = deviceRows[doneCount][2];   //IpAddress
                            message = deviceRows[doneCount][3];    //Device Message
                             connectionType = deviceRows[doneCount][5];    //ConnectionType
                             protocolType = deviceRows[doneCount][6];    //Protocol Type
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U"+",PType:"+protocolType+",ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:" + emailId+",CID:"+selectedItemId;
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId, signalRMessage);
                            }

                            doneCount++;
                        }
                        else {
                            progressDialog.dismiss();
                            stopPolling();
                        }

                    }

                });
            }

        };
        // A one-second delay before the first tick, then a one-second period.
        pollTimer.schedule(pollTask, 1000,1000);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new orientation changes the display width, so the column count is recomputed.
        updateGridColumns();
    }
    @Override
    public void onResume() {
        super.onResume();
        updateGridColumns();
        // Uses the status as last read, at view creation or by a later tap.
        if(statusParts[0].equals("Online")){
            // The action string is the package name, so the sender of status broadcasts must use
            // that exact action.
            getActivity().registerReceiver(statusReceiver,
                    new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
            receiverRegistered = true;
        }


    }
    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why the flag is checked.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        if (bindRequested) {
            getActivity().unbindService(serviceConnection);
            bindRequested = false;
            // Cleared here because onServiceDisconnected is not called for an explicit unbind.
            serviceBound = false;
        }
        super.onDestroyView();
    }
    /**
     * Cancels only the task; the timer thread stays for the next online run.
     */
    public void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }
    /**
     * Sends one raw datagram, input[0] the address text as bytes and input[1] the payload, to port
     * 5000 without waiting for a reply. It then advances the offline chain like the other tasks.
     */
    public class SendUdpTask extends AsyncTask<byte[], Void, String> {
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(byte[]... input) {
            DatagramSocket socket = null;
            try {
                byte[] rawData = input[1];
                // The address bytes are decoded with the default charset, the same one getBytes
                // used on the sending side.
                InetAddress ipAddress = InetAddress.getByName(new String(input[0]));
                socket = new DatagramSocket();
                DatagramPacket packet = new DatagramPacket(rawData, rawData.length, ipAddress, 5000);
                // Broadcast is enabled so that a broadcast address is also accepted as the target.
                socket.setBroadcast(true);
                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
                try {
                    // onPostExecute runs on the main thread, so this one-second pause spaces the
                    // device commands and also holds the UI for that time.
                    Thread.sleep(1000);
                }  catch (InterruptedException ex){}
            DbHelper dbHelper = new DbHelper(getActivity());
            // Reloaded at each step, so doneCount indexes the rows as they are now in the
            // database.
            deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);

            if (deviceRows != null) {


                if(doneCount<=deviceRows.length-1){

                    ipAddress = deviceRows[doneCount][2];   //IpAddress
                    message = deviceRows[doneCount][3];    //Device Message
                    connectionType = deviceRows[doneCount][5];    //ConnectionType
                    protocolType = deviceRows[doneCount][6];    //Protocol Type
                    doneCount++;
                    try {
                        // The count already includes the row being sent: with 3 rows, sending row
                        // 1 shows "Done 2 / 3".
                        progressDialog.setMessage("Done " + doneCount + " / " + deviceRows.length);
                        if (connectionType.equals("1")) {
                            TcpRequestTask task = new TcpRequestTask();
                            task.execute(new String[]{ipAddress, message});
                        } else if (connectionType.equals("2")) {

                            if (protocolType.equals("M")) {
                                UdpQueryTask task = new UdpQueryTask();
                                task.execute(new String[]{ipAddress, message});

                            } else if (protocolType.equals("R")) {
                                UdpResponseTask task = new UdpResponseTask();
                                task.execute(new String[]{ipAddress, message});
                            } else if (protocolType.equals("I")) {
                                commandParts = message.split(";");
                                String prefix = commandParts[0] + ";" + commandParts[1];
                                channelNumber = Integer.parseInt(commandParts[2]);
                                char channel = (char) channelNumber;
                                byte[] irData = hexToBytes(commandParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte[] frameStart = message.getBytes();
                                message = "\r\n";
                                byte[] frameEnd = message.getBytes();
                                // Concatenate the three byte arrays
                                byte[] frame = new byte[frameStart.length + irData.length + frameEnd.length];

                                // first copy the first array
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);

                                // then copy the second array
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);

                                // then copy the third array
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);

                                // Send Packet
                                SendUdpTask sendTask = new SendUdpTask();
                                sendTask.execute(new byte[][]{ipAddress.getBytes(), frame});
                            }
                        }
                    }catch(Exception ex){
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();
                    }



                }
                else {
                    // A run whose last step is an IR send closes here without writing channel
                    // states, unlike the other tasks' final steps.
                    progressDialog.setMessage("Updating " + doneCount + " / " + deviceRows.length);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        }
    }
    /**
     * Opens a TCP connection to port 5000 of input[0] with 3 s connect and read timeouts and
     * writes the command input[1] with CR LF. It returns the first reply line, or "F" when
     * resolving, connecting or reading fails; readLine gives null if the device closes without
     * sending a line.
     */
    public class TcpRequestTask extends AsyncTask<String, Void,String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... input) {

            Socket socket = null;
            String userInput;
            try {
                InetAddress inetAddress = InetAddress.getByName(input[0]);
                socket = new Socket();
                userInput = input[1] + "\r\n";
                socket.connect(new InetSocketAddress(inetAddress, 5000), 3 * 1000);
                socket.setSoTimeout(3000);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }

            // Write failures are ignored, and the read below decides the result.
            try {
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                out.println(userInput);
                out.flush();
            } catch (Exception e) {
            }

            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String fromServer = in.readLine();
                socket.close();
                return fromServer;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }
        }

        /**
         * The reply in result is not used; the step only paces and advances the chain.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Thread.sleep(1000);
            }  catch (InterruptedException ex){}

            DbHelper dbHelper = new DbHelper(getActivity());
            // Same pacing and reload as SendUdpTask; a TCP step moves on after a reply or after
            // its 3 s timeout.
            deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);

            if (deviceRows != null) {


                // Rows remain, so the next row is dispatched by its own connection and protocol
                // type, which may differ from this one's.
                if(doneCount<=deviceRows.length-1){

                    ipAddress = deviceRows[doneCount][2];   //IpAddress
                    message = deviceRows[doneCount][3];    //Device Message
                    connectionType = deviceRows[doneCount][5];    //ConnectionType
                    protocolType = deviceRows[doneCount][6];    //Protocol Type
                    doneCount++;
                    try {
                        progressDialog.setMessage("Done " + doneCount + " / " + deviceRows.length);
                        if (connectionType.equals("1")) {
                            TcpRequestTask task = new TcpRequestTask();
                            task.execute(new String[]{ipAddress, message});
                        } else if (connectionType.equals("2")) {

                            if (protocolType.equals("M")) {
                                UdpQueryTask task = new UdpQueryTask();
                                task.execute(new String[]{ipAddress, message});

                            } else if (protocolType.equals("R")) {
                                UdpResponseTask task = new UdpResponseTask();
                                task.execute(new String[]{ipAddress, message});
                            } else if (protocolType.equals("I")) {
                                commandParts = message.split(";");
                                String prefix = commandParts[0] + ";" + commandParts[1];
                                channelNumber = Integer.parseInt(commandParts[2]);
                                char channel = (char) channelNumber;
                                byte[] irData = hexToBytes(commandParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte[] frameStart = message.getBytes();
                                message = "\r\n";
                                byte[] frameEnd = message.getBytes();
                                // Concatenate the three byte arrays
                                byte[] frame = new byte[frameStart.length + irData.length + frameEnd.length];

                                // first copy the first array
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);

                                // then copy the second array
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);

                                // then copy the third array
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);

                                // Send Packet
                                SendUdpTask sendTask = new SendUdpTask();
                                sendTask.execute(new byte[][]{ipAddress.getBytes(), frame});
                            }
                        }
                    }catch(Exception ex){
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();
                    }

                }
                else {
                    // Final step: writes channel states for each row sent, from its stored command
                    // (column 3) and device id (column 0), not from any device reply.
                    progressDialog.setMessage("Updating " + doneCount + " / " + deviceRows.length);
                    for (int i = 0; i < doneCount; i++) {
                        applyDeviceStates(deviceRows[i][3], getActivity(), deviceRows[i][0]);
                    }

                    progressDialog.dismiss();
                 }
            }
        }
    }
    /**
     * UDP request and reply: sends input[1] with CR LF to port 5000, with broadcast allowed, and
     * returns the text of the first datagram that arrives within one second, up to 30000 bytes, or
     * "F".
     */
    public class UdpQueryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... input) {
            DatagramSocket socket = null;
            byte[] receiveData = new byte[30000];
            try {
                String userInput = input[1] + "\r\n";
                InetAddress ipAddress = InetAddress.getByName(input[0]);
                socket = new DatagramSocket();
                DatagramPacket packet = new DatagramPacket(userInput.getBytes(), userInput.length(), ipAddress, 5000);
                socket.setBroadcast(true);
                socket.send(packet);
                boolean found = false;
                DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
                // The one-second timeout bounds each receive.
                socket.setSoTimeout(1000);
                while (!found) {
                    try {
                        socket.receive(receivedPacket);
                        String rcvText = new String(receiveData, 0, receivedPacket.getLength());
                        return rcvText;
                    } catch (SocketTimeoutException e) {
                         System.out.println("Timeout reached!!! " + e);
                        // Closing here makes the next receive in the loop throw, so the outer
                        // catch ends the task with "F": about one second of waiting in all.
                        socket.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            return "F";
        }

        /**
         * A result of "F" is treated like a reply, and the chain moves on either way.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                Thread.sleep(1000);
            }  catch (InterruptedException ex){}

            DbHelper dbHelper = new DbHelper(getActivity());
            deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);

            if (deviceRows != null) {

                // Rows remain: the next row goes to whichever task its types select.
                if(doneCount<=deviceRows.length-1) {

                    ipAddress = deviceRows[doneCount][2];   //IpAddress
                    message = deviceRows[doneCount][3];    //Device Message
                    connectionType = deviceRows[doneCount][5];    //ConnectionType
                    protocolType = deviceRows[doneCount][6];    //Protocol Type
                    doneCount++;
                    try {
                        progressDialog.setMessage("Done " + doneCount + " / " + deviceRows.length);
                        if (connectionType.equals("1")) {
                            TcpRequestTask task = new TcpRequestTask();
                            task.execute(new String[]{ipAddress, message});
                        } else if (connectionType.equals("2")) {

                            if (protocolType.equals("M")) {
                                UdpQueryTask task = new UdpQueryTask();
                                task.execute(new String[]{ipAddress, message});

                            } else if (protocolType.equals("R")) {
                                UdpResponseTask task = new UdpResponseTask();
                                task.execute(new String[]{ipAddress, message});
                            } else if (protocolType.equals("I")) {
                                String[] commandParts = message.split(";");
                                String prefix = commandParts[0] + ";" + commandParts[1];
                                char channel = (char) Integer.parseInt(commandParts[2]);
                                byte[] irData = hexToBytes(commandParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte[] frameStart = message.getBytes();
                                message = "\r\n";
                                byte[] frameEnd = message.getBytes();
                                // Concatenate the three byte arrays
                                byte[] frame = new byte[frameStart.length + irData.length + frameEnd.length];

                                // first copy the first array
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);

                                // then copy the second array
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);

                                // then copy the third array
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);

                                // Send Packet
                                SendUdpTask sendTask = new SendUdpTask();
                                sendTask.execute(new byte[][]{ipAddress.getBytes(), frame});
                            }

                        }
                    } catch (Exception ex) {
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();
                    }
                }else {
                    progressDialog.setMessage("Updating " + doneCount + " / " + deviceRows.length);
                    // Same final write as the TCP task: every sent row's stored command, for rows
                    // 0 to doneCount - 1.
                    for (int i = 0; i < doneCount; i++) {
                        applyDeviceStates(deviceRows[i][3], getActivity(), deviceRows[i][0]);
                    }

                    progressDialog.dismiss();
                }
            }
        }

    }
    /**
     * Same exchange and timeout as UdpQueryTask, selected for protocol R rather than M; its reply
     * is likewise unused.
     */
    public class UdpResponseTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... input) {
            DatagramSocket socket = null;
            byte[] receiveData = new byte[30000];
            try {
                String userInput = input[1] + "\r\n";
                InetAddress ipAddress = InetAddress.getByName(input[0]);
                socket = new DatagramSocket();
                DatagramPacket packet = new DatagramPacket(userInput.getBytes(), userInput.length(), ipAddress, 5000);
                socket.setBroadcast(true);
                socket.send(packet);
                boolean found = false;
                DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
                socket.setSoTimeout(1000);
                while (!found) {
                    try {
                        socket.receive(receivedPacket);
                        String rcvText = new String(receiveData, 0, receivedPacket.getLength());
                        return rcvText;
                    } catch (SocketTimeoutException e) {
                         System.out.println("Timeout reached!!! " + e);
                        socket.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            return "F";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Thread.sleep(1000);
            }  catch (InterruptedException ex){}

            DbHelper dbHelper = new DbHelper(getActivity());
            deviceRows = dbHelper.getSceneDeviceRelations(selectedItemId);
             if (deviceRows != null) {

                 // The chain continues here regardless of whether a reply arrived.
                 if(doneCount<=deviceRows.length-1) {

                     ipAddress = deviceRows[doneCount][2];   //IpAddress
                     message = deviceRows[doneCount][3];    //Device Message
                     connectionType = deviceRows[doneCount][5];    //ConnectionType
                     protocolType = deviceRows[doneCount][6];    //Protocol Type
                     doneCount++;
                     try {
                         progressDialog.setMessage("Done " + doneCount + " / " + deviceRows.length);
                         if (connectionType.equals("1")) {
                             TcpRequestTask task = new TcpRequestTask();
                             task.execute(new String[]{ipAddress, message});
                         } else if (connectionType.equals("2")) {

                             if (protocolType.equals("M")) {
                                 UdpQueryTask task = new UdpQueryTask();
                                 task.execute(new String[]{ipAddress, message});

                             } else if (protocolType.equals("R")) {
                                 UdpResponseTask task = new UdpResponseTask();
                                 task.execute(new String[]{ipAddress, message});
                             } else if (protocolType.equals("I")) {
                                 String[] commandParts = message.split(";");
                                 String prefix = commandParts[0] + ";" + commandParts[1];
                                 char channel = (char) Integer.parseInt(commandParts[2]);
                                 byte[] irData = hexToBytes(commandParts[3]);
                                 message = "#FD;T;" + channel + ";";
                                 byte[] frameStart = message.getBytes();
                                 message = "\r\n";
                                 byte[] frameEnd = message.getBytes();
                                 // Concatenate the three byte arrays
                                 byte[] frame = new byte[frameStart.length + irData.length + frameEnd.length];

                                 // first copy the first array
                                 System.arraycopy(frameStart, 0, frame, 0, frameStart.length);

                                 // then copy the second array
                                 System.arraycopy(irData, 0, frame, frameStart.length, irData.length);

                                 // then copy the third array
                                 System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);

                                 // Send Packet
                                 SendUdpTask sendTask = new SendUdpTask();
                                 sendTask.execute(new byte[][]{ipAddress.getBytes(), frame});
                             }
                         }
                     }catch(Exception ex){
                         // The chain stops here, so its dialog (not cancellable) closes.
                         progressDialog.dismiss();
                     }
                 }else {
                     progressDialog.setMessage("Updating " + doneCount + " / " + deviceRows.length);
                     for (int i = 0; i < doneCount; i++) {
                         applyDeviceStates(deviceRows[i][3], getActivity(), deviceRows[i][0]);
                     }
                     // The dialog is closed only if it is still showing.
                     if (progressDialog.isShowing()) {
                         progressDialog.dismiss();
                     }
                 }
            }
        }
    }
    /**
     * Writes channel states for one device from a message "a;b;A;D;v1;...". Fields 2 and 3 give A
     * and D. The next A values set channels 1..A to 1 when at least 1, otherwise 0. The D values
     * after them set channels A+1..A+D, kept when 1..8 and 0 otherwise. Example: "x;y;2;1;1;0;5"
     * sets channel 1 = 1, channel 2 = 0 and channel 3 = 5.
     */
    public void applyDeviceStates(String deviceMessage,Context context,String deviceId){
        DbHelper dbHelper = new DbHelper(context);
        String[] statusFields = deviceMessage.split(";");
        // A missing or non-numeric count throws out of the method here, before the guarded loop.
        int analogInputs=Integer.parseInt(statusFields[2]);
        int digitalOutputs=Integer.parseInt(statusFields[3]);
        int startBit=4;
        // Fields 4 up to, but not including, 4 + A + D hold the values.
        int stopBit=(analogInputs+digitalOutputs)+startBit;
        for(int i=startBit;i<stopBit;i++){
            try {
                // First A values: on/off channels, numbered from 1.
                if(i<(analogInputs+startBit)) {
                    if(Integer.parseInt(statusFields[i])>=1){
                        try{
                            // A failed write for one channel in this group is skipped, and the
                            // loop goes on.
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - startBit + 1, 1);
                        }catch (Exception ex){}
                    }else{
                        try {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - startBit + 1, 0);
                        }catch (Exception ex){
                        }

                    }
                }
                else{
                    // Remaining D values: levels 1 to 8 are stored as given, and anything else as
                    // 0.
                    if(Integer.parseInt(statusFields[i])>=1 && Integer.parseInt(statusFields[i])<=8) {
                        dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), (i + 1) - startBit, Integer.parseInt(statusFields[i]));
                    }
                    else{
                        dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), (i + 1) - startBit,0);
                    }
                }}
            catch (Exception ex){
                // A missing or non-numeric value, or a failed write in the second group, stops the
                // loop with a toast; channels written before it keep their new values.
                Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                return;

            }}}
}
