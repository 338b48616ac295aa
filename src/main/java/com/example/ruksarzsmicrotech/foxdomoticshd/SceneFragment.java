/*
 * Builds a room's scene screen and sends the chosen scene to the room's devices one device at a
 * time. The screen has four named scene buttons, an all-off button and a grid of the room's
 * visible scenes. The home's status string from DbHelper picks the route. With "Offline", commands
 * go straight to devices over TCP or UDP port 5000 in AsyncTask chains, where each task's
 * onPostExecute starts the next. With "Online", each command is wrapped in a payload string for
 * the bound SignalRService, and a one-second Timer sends the remaining devices. Every chain keeps
 * its progress in shared fields, chiefly entries and sendIndex, and device replies are parsed into
 * channel states written back with updateChannelStatusBySeq.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ActionBar;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends Fragment  {
    GridView gridView;
    TextView textS1Name, textS2Name, textS3Name, textS4Name;
    String roomId,selectedId;
    /**
     * sceneRows feeds the grid and gives the clicked scene's id in column 0. roomSceneNames
     * supplies the button captions from row 0, columns 2 to 5. entries holds the rows of the chain
     * that ran last, and its column layout depends on which DbHelper query filled it, so code that
     * reads it must match the query that wrote it.
     */
    String[][] sceneRows,roomSceneNames,entries;
    ImageView imageS1,imageS2,imageS3,imageS4,imageAllOff;
    String homeId=null;
    ProgressDialog progressDialog;
    /**
     * emailId is the part of the login summary before its first ':' and goes into every online
     * payload; deviceId is the device of the entry being sent.
     */
    String deviceId,emailId,loginSummary;
    /**
     * The home status split on ':'; only element 0 is compared, with "Offline" and "Online". Each
     * click re-reads it, and onResume tests the value left by the latest read.
     */
    String[] statusParts;
    /**
     * message is the device command being built, and it is overwritten while an IR frame is
     * assembled; payload is the comma-separated Key:Value string given to the service for an
     * online send.
     */
    String message,payload;
    /**
     * messageParts and channelNumber hold the split IR command and its channel field while a frame
     * is built.
     */
    String[] messageParts;
    int channelNumber;
    /**
     * Fields of the entry being sent: connectionType "1" selects TCP and "2" UDP, and on the
     * offline scene path pType picks the UDP task ("M", "R" or "I").
     */
    String ipAddress,connectionType,pType;
    /**
     * Rows of stored status lines for one scene and device; handleResponse reads column 3 of each.
     */
    String[][] deviceStates;
    /**
     * Parts of the last service reply, filled by handleResponse.
     */
    String responsePayload,responseMessage,responseDeviceId,responseSceneId;
    /**
     * Holds one reply per room device for the offline scene-button chain, indexed in send order.
     * sendCommand sizes it to the room's devices when a chain starts.
     */
    String[] responses = new String[10];
    /**
     * sendIndex is the index of the next entry to send. Every chain sets it to 0, sends entry 0
     * and raises it to 1 before any task or timer step runs, so when a step finishes, sendIndex -
     * 1 is the entry it handled. loopIndex is only the row counter in handleResponse.
     */
    int sendIndex = 0,loopIndex = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; timer ticks run on the Timer's own thread and hand their work to it so
     * they can touch the dialog.
     */
    final Handler uiHandler = new Handler();
    /**
     * updateTask is whichever TimerTask startSendTimer or startSequentialUpdate scheduled last;
     * both share the single timer, so the cancel methods reach only the most recent task.
     */
    TimerTask updateTask;
    Timer timer = new Timer();

    /**
     * Stays null until onServiceConnected runs.
     */
    private SignalRService signalService;
    /**
     * Every online send checks this flag; a send tried before the connection callback, or after a
     * disconnect, is skipped rather than queued.
     */
    private boolean serviceBound = false;
    /**
     * True from the bind in onCreateView, for an online home, to the unbind in onDestroyView. The
     * view may be gone before the connection callback sets serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * True while signalReceiver is registered: from onResume, for an online home, to onPause.
     */
    private boolean receiverRegistered = false;
    /**
     * Static, so it is shared by all instances of the fragment. Scene buttons store their base
     * message here, and the later steps of their chains build each device's message from it.
     */
    public static String lastSentMessage = "";

    /**
     * Bridges the binding callbacks to the two fields above; the fragment uses signalService only
     * while serviceBound is true.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the service to hand back its LocalBinder; getService then gives the
            // running SignalRService instance.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            signalService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // signalService keeps its old reference, but clearing the flag stops further sends.
            serviceBound = false;
        }
    };

    /**
     * Registered by onResume only for an online home. Each broadcast's "message" extra is passed
     * to handleResponse, which updates the database from it.
     */
    private BroadcastReceiver signalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new DbHelper(context);
            String response = intent.getStringExtra("message").toString();
            handleResponse(response);
        }
    };

    /**
     * Parses a service reply of the form {"A":["text,scene,..,..,device"]}. With
     * {"A":["$FD;2;1;1;0;4,0,x,y,13"]} the scene id is "0", so applyResponseBits stores channels 1
     * to 3 of device 13 as 1, 0 and 4. The method returns "F" on every path, so callers learn
     * nothing from the value; its work is the database writes.
     */
    private String handleResponse(String response) {
        if (response != null) {
            JSONObject jsonObject;
            JSONArray jsonArray;

            try {
                jsonObject = new JSONObject(response);
                // A reply without array "A", or text that is not JSON, throws JSONException, which
                // is only logged.
                jsonArray = jsonObject.getJSONArray("A");
                DbHelper dbHelper = new DbHelper(getActivity());

                try {
                    // Only the first element of array "A" is read. Its comma fields are used as 0
                    // = reply text, 1 = scene id and 4 = device id.
                    responsePayload=jsonArray.getString(0);
                    String[] replyFields=responsePayload.split(",");
                    // A reply with fewer than five comma fields throws at replyFields[4]; the
                    // catch below swallows it, so nothing is updated.
                    if(replyFields.length > 0) {
                        responseMessage=replyFields[0];
                        responseDeviceId=replyFields[4];
                        try
                        {
                            responseSceneId = replyFields[1];
                        }
                        catch(Exception ex)
                        {
                            responseSceneId = "0";
                        }
                        // Scene id "0" means the reply text itself carries the channel states.
                        // Any other id re-applies the stored status lines of that scene's device.
                        if(responseSceneId.equals("0")) {
                            applyResponseBits(responseMessage, getActivity(), responseDeviceId);
                        }
                        else {
                            // Each row's column 3 is a status line in applyStatusBits' format,
                            // with the counts in fields 2 and 3, and it is re-applied to the
                            // replying device.
                            deviceStates = dbHelper.getSceneDeviceRelationsByDevice(responseSceneId, responseDeviceId);
                            for (loopIndex = 0; loopIndex < deviceStates.length; loopIndex++) {
                                message = deviceStates[loopIndex][3];
                                applyStatusBits(message, getActivity(), responseDeviceId);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "No data received from HTTP Request");
                return "F";
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return "F";
        }

        return "F";
    }

    /**
     * Turns each pair of hex digits into one byte: "0A1F" gives {0x0A, 0x1F}, and "FF" gives 255,
     * stored as the signed byte -1. An odd final digit is dropped. A non-hex pair throws
     * NumberFormatException to the caller, where the IR paths catch it and close the dialog.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static SceneFragment newInstance() {
        return new SceneFragment();
    }

    public SceneFragment() {
    }

    /**
     * Fits as many fixed-width columns as the screen allows. With a width of 1080 px, spacing 10
     * and entry size 200, the count is (1080 - 10) / (200 + 10) = 5, and integer division drops
     * the remainder. A screen narrower than one column plus two spacings gives 0.
     */
    private void updateGridColumns() {
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.grip_view_entry_size);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grip_view_spacing);
        int screenWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int numColumns = (screenWidth - spacing) / (columnWidth + spacing);
        gridView.setNumColumns(numColumns);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the room and home, binds the service for an online home, fills the captions and grid,
     * and wires the five buttons and the grid. Each click decides its route from the status read
     * at click time, not from the one read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newscene, container, false);
        DbHelper dbHelper = new DbHelper(getActivity());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is a centred custom TextView shown in place of the action bar's default title.
        TextView titleView = new TextView(getActivity());
        // If you want to directly set the text for the title
        titleView.setText("SCENE");
        titleView.setTextSize(20); // whatever size you want to give
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#eaeaea"));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(titleView);

        // RoomId comes from the hosting activity's intent, not from fragment arguments; it is
        // parsed as an int, so a missing or non-numeric value throws at the first parse.
        roomId = getActivity().getIntent().getStringExtra("RoomId");

        // The current home string is read as "id:..."; the part before the first ':' must be
        // numeric, because it is parsed as the home key throughout.
        homeId=dbHelper.getCurrentHome().split(":")[0];

        loginSummary=dbHelper.getLoginSummary(Integer.parseInt(homeId));
        emailId = loginSummary.split(":")[0];
        // This read decides only the service binding here; onResume's receiver check uses the same
        // array.
        statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
        if(statusParts[0].equals("Online"))
        {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(getActivity(), SignalRService.class);
            // The service is bound only for an online home. BIND_AUTO_CREATE starts it if it is
            // not already running. onDestroyView unbinds it; onResume registers the receiver.
            getActivity().bindService(serviceIntent, serviceConnection, getActivity().BIND_AUTO_CREATE);
            bindRequested = true;
        }
        gridView = view.findViewById(R.id.gridview);
        imageS1= view.findViewById(R.id.image_s1);
        imageS2= view.findViewById(R.id.image_s2);
        imageS3= view.findViewById(R.id.image_s3);
        imageS4= view.findViewById(R.id.image_s4);
        imageAllOff= view.findViewById(R.id.alloff);
        textS1Name= view.findViewById(R.id.txts1name);
        textS2Name= view.findViewById(R.id.txts2name);
        textS3Name= view.findViewById(R.id.txts3name);
        textS4Name= view.findViewById(R.id.txts4name);

        // A null result leaves the layout's default captions; otherwise row 0 must have at least
        // six columns.
        roomSceneNames = dbHelper.getRoomSceneNames(Integer.parseInt(homeId), Integer.parseInt(roomId));
        if (roomSceneNames != null) {
            textS1Name.setText(roomSceneNames[0][2]);
            textS2Name.setText(roomSceneNames[0][3]);
            textS3Name.setText(roomSceneNames[0][4]);
            textS4Name.setText(roomSceneNames[0][5]);
        }
        // With no rows the grid gets no adapter and so has no items to click.
        sceneRows = dbHelper.getVisibleScenesInRoom(Integer.parseInt(homeId),roomId);
        if (sceneRows != null) {
            gridView.setAdapter(new SceneAdapter(getActivity(), sceneRows));
        }

        // Scene button 1. Offline, it sends the scene to each room device through sendCommand's
        // socket chain. Online, it sends the first device through the service now and the rest
        // from startSendTimer. Any other status does nothing.
        imageS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper dbHelper = new DbHelper(getActivity());
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                if(statusParts[0].equals("Offline"))
                {
                    // No trailing ';' here, because sendCommand appends ";" + device id + ";@";
                    // for room 4 and device 22 the first device gets "#FD;F;1;0;4;22;@".
                    message = "#FD;F;1;0;" + Integer.parseInt(roomId);
                    lastSentMessage = message;
                    sendCommand(1);
                }
                else if(statusParts[0].equals("Online"))
                {
                    // Rows of this query are read as column 0 device id, column 3 address and
                    // column 10 connection type.
                    entries = dbHelper.getDevicesWithChannelsInRoom(roomId);

                    if (entries != null) {
                        sendIndex = 0;
                        String ipAddress = entries[0][3];
                        deviceId = entries[0][0];
                        connectionType=entries[0][10];
                        // This first send carries the message with a trailing ';' and no device
                        // id, unlike the timer's later steps; for room 4 it is "#FD;F;1;0;4;".
                        message = "#FD;F;1;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = message;
                        // PType S and CID 0 mark a scene-button send, where the grid puts the
                        // entry's own PType and the scene id.
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }
                        // Entry 0 is done, so the first timer tick, one second later, sends entry
                        // 1; for a room with one device the chain ends at that tick.
                        sendIndex = sendIndex + 1;
                        startSendTimer();
                    }
                }
            }
        });
        // Scene button 2; same flow as button 1, with 2 in the scene field of the message.
        imageS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper dbHelper = new DbHelper(getActivity());
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                if(statusParts[0].equals("Offline"))
                {
                    message = "#FD;F;2;0;" + Integer.parseInt(roomId);
                    lastSentMessage = message;
                    sendCommand(2);
                }
                else if(statusParts[0].equals("Online"))
                {
                    entries = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (entries != null) {
                        sendIndex = 0;
                        String ipAddress = entries[0][3];
                        deviceId = entries[0][0];
                        connectionType=entries[0][10];
                        message = "#FD;F;2;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = message;
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }

                        sendIndex = sendIndex + 1;
                        startSendTimer();
                    }
                }
            }
        });
        // Scene button 3; same flow, with 3 in the scene field.
        imageS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper dbHelper = new DbHelper(getActivity());
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                if(statusParts[0].equals("Offline"))
                {
                    message = "#FD;F;3;0;" + Integer.parseInt(roomId);
                    lastSentMessage = message;
                    sendCommand(3);
                }
                else if(statusParts[0].equals("Online"))
                {
                    entries = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (entries != null) {
                        sendIndex = 0;
                        String ipAddress = entries[0][3];
                        deviceId = entries[0][0];
                        connectionType=entries[0][10];
                        message = "#FD;F;3;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = message;
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }

                        sendIndex = sendIndex + 1;
                        startSendTimer();
                    }
                }
            }
        });
        // Scene button 4; same flow, with 4 in the scene field.
        imageS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper dbHelper = new DbHelper(getActivity());
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                if(statusParts[0].equals("Offline"))
                {
                    message = "#FD;F;4;0;" + Integer.parseInt(roomId);
                    lastSentMessage = message;
                    sendCommand(4);
                }
                else if(statusParts[0].equals("Online"))
                {
                    entries = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (entries != null) {
                        sendIndex = 0;
                        String ipAddress = entries[0][3];
                        deviceId = entries[0][0];
                        connectionType=entries[0][10];
                        message = "#FD;F;4;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = message;
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }

                        sendIndex = sendIndex + 1;
                        startSendTimer();
                    }
                }
            }
        });
        // All-off button; same flow, with 5 in the scene field.
        imageAllOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbHelper dbHelper = new DbHelper(getActivity());
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                if(statusParts[0].equals("Offline"))
                {
                    message = "#FD;F;5;0;" + Integer.parseInt(roomId);
                    lastSentMessage = message;
                    sendCommand(5);
                }
                else if(statusParts[0].equals("Online"))
                {
                    entries = dbHelper.getDevicesWithChannelsInRoom(roomId);
                    if (entries != null) {
                        sendIndex = 0;
                        String ipAddress = entries[0][3];
                        deviceId = entries[0][0];
                        connectionType=entries[0][10];
                        message = "#FD;F;5;0;" + Integer.parseInt(roomId) + ";";
                        lastSentMessage = message;
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }

                        sendIndex = sendIndex + 1;
                        startSendTimer();
                    }
                }
            }
        });

        // A grid click sends the device commands stored for the clicked scene, one entry at a
        // time.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // This status read uses the dbHelper from onCreateView, since the local one is
                // declared two lines later.
                statusParts = dbHelper.getStatus(Integer.parseInt(homeId)).split(":");
                // Column 0 of the clicked row is the scene id that selects the stored commands
                // and, online, travels as CID.
                selectedId = sceneRows[position][0];
                DbHelper dbHelper = new DbHelper(getActivity());
                if(statusParts[0].equals("Offline"))
                {

                    // Rows of this query are read as column 0 device id, 2 address, 3 stored
                    // command, 5 connection type and 6 PType.
                    entries = dbHelper.getSceneDeviceRelations(selectedId);
                    if (entries != null) {
                        sendIndex = 0;
                        deviceId = entries[0][0];
                        ipAddress = entries[0][2];
                        message = entries[0][3];
                        connectionType = entries[0][5];
                        pType = entries[0][6];
                        // Raised before the first task starts, so that task's onPostExecute
                        // continues with entry 1.
                        sendIndex = sendIndex + 1;

                        try {
                            try {
                                progressDialog = new ProgressDialog(getActivity());
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                            progressDialog.setMessage("Please wait..");
                            progressDialog.setIndeterminate(true);
                            // The dialog cannot be cancelled. It closes when the chain reaches
                            // its last entry or a command fails.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Connection type "1" goes over TCP, and "2" picks a UDP task by
                            // PType; any other value starts no task, so nothing further is sent.
                            if (connectionType.equals("1")) {
                                new TcpHelloTask().execute(ipAddress, message);
                            } else if (connectionType.equals("2")) {
                                if (pType.equals("M")) {
                                    new UdpReceiveTask().execute(ipAddress, message);
                                } else if (pType.equals("R")) {
                                    new UdpQueryTask().execute(ipAddress, message);
                                } else if (pType.equals("I")) {
                                    // An IR command is read as field 2 the channel number and
                                    // field 3 the IR code in hex. For "A;B;3;0A1F" the frame is
                                    // the bytes of "#FD;T;", the char with code 3 and ";", then
                                    // 0x0A, 0x1F and CR LF: 12 bytes in all.
                                    messageParts = message.split(";");

                                    String header = messageParts[0] + ";" + messageParts[1];
                                    channelNumber = Integer.parseInt(messageParts[2]);
                                    char channel = (char) channelNumber;
                                    byte[] irData = hexToBytes(messageParts[3]);
                                    message = "#FD;T;" + channel + ";";
                                    byte frameStart[] = message.getBytes();
                                    message = "\r\n";
                                    byte frameEnd[] = message.getBytes();
                                    byte[] frame = new byte[irData.length + frameStart.length + frameEnd.length];
                                    System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
                                    System.arraycopy(irData, 0, frame, frameStart.length, irData.length);
                                    System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);
                                    // The address travels as bytes because UdpBroadcastTask takes
                                    // only byte arrays.
                                    byte addressBytes[] = ipAddress.getBytes();

                                    new UdpBroadcastTask().execute(addressBytes, frame);


                                }
                            }
                        } catch (Exception ex) {
                            // A failed command closes the dialog, which cannot be cancelled.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ex.printStackTrace();
                        }
                    }
                }
                else if(statusParts[0].equals("Online"))
                {
                    // Online, the first entry goes to the service now and startSequentialUpdate
                    // sends the rest, one per second, while the dialog counts them.
                    entries = dbHelper.getSceneDeviceRelations(selectedId);
                    if (entries != null) {
                        sendIndex = 0;
                        deviceId = entries[0][0];
                        ipAddress = entries[0][2];
                        message = entries[0][3];
                        connectionType = entries[0][5];
                        pType = entries[0][6];
                        try {
                            progressDialog = new ProgressDialog(getActivity());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                        }
                        progressDialog.setMessage("Please wait..");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // Unlike the scene buttons, Msg is the stored command unchanged, and PType
                        // and CID carry the entry's type and the scene id.
                        payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:"+pType+",ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:"+selectedId;
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId, payload);

                        }

                        sendIndex = sendIndex + 1;
                        startSequentialUpdate();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding a connection that was never bound throws, so the flag limits this to the
        // online case where bindService ran.
        if (bindRequested) {
            getActivity().unbindService(serviceConnection);
            bindRequested = false;
            // Cleared here because onServiceDisconnected is not called for an unbind.
            serviceBound = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getFragmentManager().getBackStackEntryCount();
        // Both calls cancel the scheduled timer task, so its ticks stop once the fragment leaves
        // its activity.
        cancelUpdateTask();
        cancelTask();
        super.onDetach();
    }

    /**
     * Sends the remaining scene entries through the service, one per tick; ticks start after one
     * second and repeat every second. With 3 entries, the first tick shows "Done 1 / 3" and sends
     * entry 1, the second shows "Done 2 / 3" and sends entry 2, and the third closes the dialog
     * and cancels the task, about three seconds after the click.
     */
    public void startSequentialUpdate() {
        updateTask = new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the Timer thread, so its work is posted to uiHandler, where the
                // dialog may be touched.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tick reads the shared entries and sendIndex fields each time it
                        // runs, not copies taken when it was scheduled.
                        if (entries != null && sendIndex <= entries.length - 1) {
                            progressDialog.setMessage("Done " + sendIndex + " / " + entries.length);
                            deviceId = entries[sendIndex][0];
                            ipAddress = entries[sendIndex][2];
                            message = entries[sendIndex][3];
                            connectionType = entries[sendIndex][5];
                            pType = entries[sendIndex][6];

                            payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:"+pType+",ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:"+selectedId;
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId, payload);

                            }
                            sendIndex = sendIndex + 1;
                        }
                        else
                        {
                            progressDialog.dismiss();
                            cancelUpdateTask();
                        }
                    }
                });
            }
        };
        timer.schedule(updateTask, 1000, 1000);
    }

    /**
     * Recomputes the column count for the new screen width; this runs only when the activity
     * handles configuration changes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The column count is set here, since onCreateView does not set it.
        updateGridColumns();

        // Register the receiver for the SignalR service's messages; onPause unregisters it.
        if(statusParts[0].equals("Online")) {
            // statusParts holds the last status read, by onCreateView or a later click.
            getActivity().registerReceiver(signalReceiver, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
            receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        // The flag keeps unregisterReceiver, which throws for a receiver that is not registered,
        // from running for an offline home.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(signalReceiver);
            receiverRegistered = false;
        }
        super.onPause();
    }

    /**
     * Sends the scene-button message to the remaining room devices through the service, one per
     * tick after a one-second delay. It shows no dialog; when entries run out, the task is
     * cancelled but updateTask keeps its reference.
     */
    public void startSendTimer() {
        updateTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entries != null && sendIndex <= entries.length - 1) {
                            // These rows come from getDevicesWithChannelsInRoom, so the address is
                            // column 3 and the connection type is column 10.
                            String ipAddress = entries[sendIndex][3];
                            deviceId = entries[sendIndex][0];
                            connectionType=entries[sendIndex][10];
                            // Each tick sends the scene message with its own device. With
                            // "#FD;F;1;0;7;" and device 13 the tick sends "#FD;F;1;0;7;13;@".
                            message = lastSentMessage + deviceId+ ";@";
                            payload = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:S,ConnectionType:"+connectionType+",Ch_Id:0,Channel_Status:0,Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";

                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId, payload);

                            }
                            sendIndex = sendIndex + 1;
                        }
                        else
                        {
                            cancelTask();
                        }
                    }
                });
            }
        };
        timer.schedule(updateTask, 1000, 1000);
    }

    /**
     * Starts the offline scene-button chain. It sends the first room device its command over TCP
     * or UDP, and each task's onPostExecute sends the next, so the devices are reached strictly
     * one after another. message must already hold the base scene command without a trailing ';'.
     */
    public void sendCommand(int sceneNumber) {

        entries = new DbHelper(getActivity()).getDevicesWithChannelsByRoom(roomId);
        if (entries != null) {
            sendIndex = 0;
            // responses gets one slot per device here; each task stores its reply at sendIndex -
            // 1.
            responses = new String[entries.length];
            ipAddress = entries[0][3];
            deviceId = entries[0][0];
            connectionType=entries[0][10];
            message = message +";"+ deviceId + ";@";
            sendIndex = sendIndex + 1;

            // A connection type other than "1" or "2" starts no task, so the chain stops at the
            // first device.
            try {
                if (connectionType.equals("1")) {
                    new TcpSendTask().execute(ipAddress, message);
                } else if (connectionType.equals("2")) {
                    new UdpSendReceiveTask().execute(ipAddress, message);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Cancels the current timer task and drops the reference, so a later call does nothing.
     */
    public void cancelUpdateTask() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask=null;
        }
    }

    /**
     * Cancels the current timer task but keeps the reference; a TimerTask that is already
     * cancelled ignores a second cancel.
     */
    public void cancelTask() {
        if (updateTask != null) {
            updateTask.cancel();
        }
    }

    /**
     * Sends one stored scene command over TCP to port 5000 and returns the first reply line. It
     * returns "F" when the host cannot be resolved or reached, when no line arrives within three
     * seconds, or when the device closes first. Its onPostExecute then continues the offline scene
     * chain.
     */
    public class TcpHelloTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                InetAddress serverAddress = InetAddress.getByName(params[0]);
                Socket socket = new Socket();
                String data = params[1] + "\r\n";
                int socketTimeout = 3000;
                // connect waits up to 3000 ms; setSoTimeout then limits each read to 3000 ms as
                // well.
                socket.connect(new InetSocketAddress(serverAddress, 5000), socketTimeout);

                socket.setSoTimeout(3000);
                try {
                    //send output to the socket
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println(data);
                    out.flush();
                } catch (Exception e) {

                }
                String response = "";
                try {
                    // read line(s)
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Only the first line of the reply is read. A device that closes the connection
                    // without a line gives null, which counts as a failure.
                    response = in.readLine();
                    socket.close();
                    return response != null ? response : "F";
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return "F";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "F";
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // the reply is not inspected before the next command is sent
            try {
                // The one-second pause spaces consecutive commands before the next entry is
                // started.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            // The scene rows are read again at every step, so sendIndex indexes the current rows.
            entries = dbHelper.getSceneDeviceRelations(selectedId);
            if (entries != null) {
                if (sendIndex <= entries.length - 1) {
                    ipAddress = entries[sendIndex][2];
                    message = entries[sendIndex][3];
                    connectionType = entries[sendIndex][5];
                    pType = entries[sendIndex][6];
                    sendIndex = sendIndex + 1;
                    try {
                        progressDialog.setMessage("Done " + sendIndex + " / " + entries.length);
                        if (connectionType.equals("1")) {
                            new TcpHelloTask().execute(ipAddress, message);
                        } else if (connectionType.equals("2")) {
                            if (pType.equals("M")) {
                                new UdpReceiveTask().execute(ipAddress, message);
                            } else if (pType.equals("R")) {
                                new UdpQueryTask().execute(ipAddress, message);
                            } else if (pType.equals("I")) {
                                messageParts = message.split(";");
                                String header = messageParts[0] + ";" + messageParts[1];
                                channelNumber = Integer.parseInt(messageParts[2]);
                                char channel = (char) channelNumber;
                                byte[] irData = hexToBytes(messageParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte frameStart[] = message.getBytes();
                                message = "\r\n";
                                byte frameEnd[] = message.getBytes();
                                byte[] frame = new byte[irData.length + frameStart.length + frameEnd.length];
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);
                                byte addressBytes[] = ipAddress.getBytes();

                                new UdpBroadcastTask().execute(addressBytes, frame);
                            }
                        }
                    } catch (Exception ex) {
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();
                    }
                }
                else
                {
                    // After the last entry, the stored command of each sent entry is parsed by
                    // applyStatusBits as channel states, so the database records what was sent
                    // rather than any reply.
                    progressDialog.setMessage("Updating " + sendIndex + " / " + entries.length);
                    int i=0;
                    for(i=0;i<sendIndex;i++)
                    {
                        applyStatusBits(entries[i][3],getActivity(),entries[i][0]);
                    }
                    progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * Writes the channel states held in a stored command. Fields 2 and 3 give the counts of module
     * and input channels, and the states follow from field 4, mapped to sequence numbers 1 upward.
     * For "X;Y;2;1;3;0;5" on device 9, the writes are channel 1 = 1 (any value of 1 or more counts
     * as on), channel 2 = 0 and channel 3 = 5; an input value outside 1 to 8 is stored as 0.
     */
    public void applyStatusBits(String message,Context context,String deviceId) {
        int modCount = 0;
        int inputCount = 0;

        DbHelper dbHelper = new DbHelper(context);
        String[] responseParts=message.split(";");

        // Missing or non-numeric counts throw NumberFormatException or
        // ArrayIndexOutOfBoundsException to the caller, since they are parsed outside the loop's
        // try.
        modCount = Integer.parseInt(responseParts[2]);
        inputCount = Integer.parseInt(responseParts[3]);
        for (int i = 4; i < modCount+inputCount+4; i++) {
            try {
                // A state field that is missing or not a number shows the toast and stops the
                // loop; channels already written keep their new state. Database failures for
                // module channels are swallowed per channel instead.
                if (i < modCount + 4) {
                    if (Integer.parseInt(responseParts[i]) >= 1) {
                        try {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 4 + 1, 1);
                        } catch (Exception ex) {

                        }
                    } else {
                        try {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 4 + 1, 0);
                        } catch (Exception ex) {
                        }
                    }

                } else {
                    if (Integer.parseInt(responseParts[i]) >= 1 && Integer.parseInt(responseParts[i]) <= 8) {
                        dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 4, Integer.parseInt(responseParts[i]));
                    } else {
                        dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 4, 0);
                    }
                }
            }
            catch(Exception ex)
            {
                Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Parses a device reply. Text before the first "$FD" is dropped, fields 1 and 2 give the
     * module and input counts, and the states follow from field 3. Unlike applyStatusBits, a
     * module value of 1 or more is stored as it is. For "OK$FD;1;1;2;7", device 5 gets channel 1 =
     * 2 and channel 2 = 7.
     */
    public void applyResponseBits(String message, Context context, String deviceId) {
        int modCount = 0;
        int inputCount = 0;
        int i=0;
        // skip anything before the "$FD" marker
        for (i=0;i<message.length();i++)
        {
            if (String.valueOf(message.charAt(i)).equals("$") && String.valueOf(message.charAt(i + 1)).equals("F") && String.valueOf(message.charAt(i + 2)).equals("D"))
            {
                break;
            }
        }
        // When no marker is found, i equals the length and the text becomes empty, so the check
        // below fails and nothing is written; a reply of "F" ends this way.
        message=message.substring(i,message.length());

        String[] responseParts=message.split(";");
        // The marker must be followed directly by ';' for the first field to equal "$FD".
        if(responseParts[0].equals("*HELLO*$FD") || responseParts[0].equals("$FD")) {

            DbHelper dbHelper = new DbHelper(context);
            String statusFields[] = message.split(";");

            modCount = Integer.parseInt(statusFields[1]);
            inputCount = Integer.parseInt(statusFields[2]);
            // Offsets are one less than in applyStatusBits because the counts sit in fields 1 and
            // 2 here.
            for (i = 3; i < modCount + inputCount + 3; i++) {
                try {
                    if (i < modCount + 3) {
                        if (Integer.parseInt(statusFields[i]) >= 1) {
                            try {
                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 3 + 1, Integer.parseInt(statusFields[i]));
                            } catch (Exception ex) {

                            }
                        } else {
                            try {
                                dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i - 3 + 1, 0);
                            } catch (Exception ex) {
                            }
                        }

                    } else {
                        if (Integer.parseInt(statusFields[i]) >= 1 && Integer.parseInt(statusFields[i]) <= 8) {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 3, Integer.parseInt(statusFields[i]));
                        } else {
                            dbHelper.updateChannelStatusBySeq(Integer.parseInt(deviceId), i + 1 - 3, 0);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Invalid Response from Device", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Sends one scene-button command as a UDP datagram to port 5000 and returns the first reply,
     * or "F". Its onPostExecute stores the reply and continues sendCommand's chain over the room's
     * devices.
     */
    public class UdpSendReceiveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String udpMsg = params[1] + "\r\n";
            // A reply longer than the 30000-byte buffer is cut to the buffer's size.
            byte[] buffer = new byte[30000];
            DatagramPacket reply = new DatagramPacket(buffer, 30000);
            DatagramSocket socket = null;
            try {
                InetAddress serverAddress = InetAddress.getByName(params[0]);
                int length = udpMsg.length();
                byte[] sendMessage = udpMsg.getBytes();
                socket = new DatagramSocket();
                DatagramPacket request = new DatagramPacket(sendMessage, length, serverAddress, 5000);
                // Broadcast is enabled, so the stored address may also be a broadcast address.
                socket.setBroadcast(true);
                socket.send(request);
                reply = new DatagramPacket(buffer, buffer.length);
                // The first datagram within one second is returned as text. On a timeout the
                // socket is closed, so the next receive throws and the outer catch returns "F";
                // the wait is therefore about one second in all.
                socket.setSoTimeout(1000);
                while (true) {
                    String response = "";

                    try {
                        socket.receive(reply);
                        response = new String(buffer, 0, reply.getLength());
                        socket.close();
                        return response;
                    } catch (SocketTimeoutException ste) {

                        System.out.println("Timeout reached!!! " + ste);
                        socket.close();

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "F";
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // sendIndex - 1 is the device just answered; an index outside responses is ignored
                // by the catch.
                responses[sendIndex-1] = result;
            } catch (Exception ex) {

            }

            DbHelper dbHelper = new DbHelper(getActivity());
            // The room's devices are read again at each step, and the next device, if any, gets
            // its own command and transport.
            entries = dbHelper.getDevicesWithChannelsByRoom(roomId);
            if (entries != null) {
                if (sendIndex <= entries.length - 1) {
                    String ipAddress = entries[sendIndex][3];
                    deviceId = entries[sendIndex][0];
                    connectionType=entries[sendIndex][10];
                    // The next device gets the scene message with its own id. "#FD;F;1;0;7"
                    // with device 13 becomes "#FD;F;1;0;7;13;@".
                    message = lastSentMessage + ";" + deviceId+ ";@";
                    sendIndex = sendIndex+1;
                    try {
                        if (connectionType.equals("1")) {
                            new TcpSendTask().execute(ipAddress,message);
                        } else if (connectionType.equals("2")) {
                            new UdpSendReceiveTask().execute(ipAddress,message);
                        }
                    } catch (Exception ex) {
                    }
                }
                else if(sendIndex > entries.length-1)
                {
                    // Once every device has answered, each stored reply except "N" is parsed with
                    // applyResponseBits for the device at the same index; "F" replies change
                    // nothing there.
                    int i=0;
                    for(i=0;i<sendIndex;i++)
                    {
                        if(!responses[i].equals("N")) {
                            applyResponseBits(responses[i], getActivity(), entries[i][0]);
                        }
                    }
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
     * The TCP step of sendCommand's chain: sends one scene-button command to port 5000 and returns
     * the first reply line, or "F". It shows its own cancellable dialog, and onPostExecute sends
     * the next device or, after the last one, applies all replies.
     */
    public class TcpSendTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            try {
                // The previous device's dialog closes before this device's opens.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait..");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                InetAddress serverAddress = InetAddress.getByName(params[0]);
                Socket socket;
                String data = params[1] + "\r\n";
                // Shorter than TcpHelloTask's limit: connect and each read wait up to 1500 ms.
                int socketTimeout = 1500;
                socket = new Socket();
                socket.connect(new InetSocketAddress(serverAddress, 5000), socketTimeout);

                socket.setSoTimeout(1500);
                try {
                    //send output to the socket
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println(data);
                    out.flush();
                } catch (Exception e) {

                }
                String response = "";
                try {
                    // read line(s)
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    response = in.readLine();
                    socket.close();
                    // A device that closes the connection without a line gives null: a failure.
                    return response != null ? response : "F";
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return "F";
                } catch (IOException e) {
                    e.printStackTrace();
                    return "F";
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // the reply is stored whether or not it is "F"
            try {
                responses[sendIndex-1] = result;
            } catch (Exception ex) {

            }

            DbHelper dbHelper = new DbHelper(getActivity());
            entries = dbHelper.getDevicesWithChannelsByRoom(roomId);
            if (entries != null) {
                // Same step logic as UdpSendReceiveTask.onPostExecute, plus the dialog count.
                if (sendIndex <= entries.length - 1) {
                    String ipAddress = entries[sendIndex][3];
                    deviceId = entries[sendIndex][0];
                    connectionType=entries[sendIndex][10];
                    // Same as UdpSendReceiveTask: the next device gets the scene message with its
                    // own id.
                    message = lastSentMessage + ";" + deviceId+ ";@";
                    sendIndex = sendIndex+1;
                    try {
                        // sendIndex already counts the device about to be sent, so after the first
                        // reply of three devices this reads "Updating 2 / 3".
                        progressDialog.setMessage("Updating " + sendIndex + " / " + entries.length);
                        if (connectionType.equals("1")) {
                            new TcpSendTask().execute(ipAddress, message);
                        } else if (connectionType.equals("2")) {
                            // UdpSendReceiveTask opens no dialog, so this one is closed before the
                            // UDP step.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            new UdpSendReceiveTask().execute(ipAddress, message);
                        }
                    } catch (Exception ex) {
                    }
                } else if(sendIndex > entries.length-1)
                {
                    // Same final pass as in UdpSendReceiveTask: each reply except "N" is parsed
                    // for its device.
                    int i=0;
                    for(i=0;i<sendIndex;i++)
                    {
                        if(!responses[i].equals("N")) {
                            applyResponseBits(responses[i], getActivity(), entries[i][0]);
                        }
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
     * Sends one stored scene command by UDP for PType "M", with the same send and one-second wait
     * as UdpSendReceiveTask. Its reply is not used; onPostExecute pauses one second and continues
     * the offline scene chain.
     */
    public class UdpReceiveTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String udpMsg = params[1] + "\r\n";
            byte[] buffer = new byte[30000];
            DatagramPacket reply = new DatagramPacket(buffer, 30000);
            DatagramSocket socket = null;
            try {
                InetAddress serverAddress = InetAddress.getByName(params[0]);
                int length = udpMsg.length();
                byte[] sendMessage = udpMsg.getBytes();
                socket = new DatagramSocket();
                DatagramPacket request = new DatagramPacket(sendMessage, length, serverAddress, 5000);
                socket.setBroadcast(true);
                socket.send(request);
                reply = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout(1000);
                while (true) {
                    String response = "";

                    try {
                        socket.receive(reply);
                        response = new String(buffer, 0, reply.getLength());
                        socket.close();
                        return response;
                    } catch (SocketTimeoutException ste) {

                        System.out.println("Timeout reached!!! " + ste);
                        socket.close();

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "F";
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        /**
         * Pauses one second, then sends the next scene entry by its transport. After the last
         * entry, the stored commands of all sent entries are written through applyStatusBits, as
         * TcpHelloTask does.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            entries = dbHelper.getSceneDeviceRelations(selectedId);
            if (entries != null) {
                if (sendIndex <= entries.length-1) {
                    ipAddress = entries[sendIndex][2];
                    message = entries[sendIndex][3];
                    connectionType = entries[sendIndex][5];
                    pType = entries[sendIndex][6];
                    sendIndex = sendIndex + 1;
                    try {
                        progressDialog.setMessage("Done " + sendIndex + " / " + entries.length);

                        if (connectionType.equals("1")) {
                            new TcpHelloTask().execute(ipAddress, message);
                        } else if (connectionType.equals("2")) {
                            if (pType.equals("M")) {
                                new UdpReceiveTask().execute(ipAddress, message);
                            } else if (pType.equals("R")) {
                                new UdpQueryTask().execute(ipAddress, message);
                            } else if (pType.equals("I")) {
                                // An IR entry uses the same frame layout as in the grid click
                                // handler.
                                String[] commandParts = message.split(";");
                                String header = commandParts[0] + ";" + commandParts[1];
                                int deviceChannel = Integer.parseInt(commandParts[2]);
                                char channel = (char) deviceChannel;
                                byte[] irData = hexToBytes(commandParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte frameStart[] = message.getBytes();
                                message = "\r\n";
                                byte frameEnd[] = message.getBytes();
                                byte[] frame = new byte[irData.length + frameStart.length + frameEnd.length];
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);
                                byte addressBytes[] = ipAddress.getBytes();

                                new UdpBroadcastTask().execute(addressBytes, frame);
                            }
                        }
                    } catch (Exception ex) {
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();

                    }

                } else {
                    progressDialog.setMessage("Updating " + sendIndex + " / " + entries.length);
                    int i=0;
                    for(i=0;i<sendIndex;i++)
                    {
                        applyStatusBits(entries[i][3],getActivity(),entries[i][0]);
                    }
                    progressDialog.dismiss();
                }

            }
        }
    }

    /**
     * Same UDP exchange as UdpReceiveTask, used for PType "R". Its chain step is the same, but
     * after the last entry it only closes the dialog and writes nothing to the database.
     */
    public class UdpQueryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String udpMsg = params[1] + "\r\n";
            byte[] buffer = new byte[30000];
            DatagramPacket reply = new DatagramPacket(buffer, 30000);
            DatagramSocket socket = null;
            try {
                InetAddress serverAddress = InetAddress.getByName(params[0]);
                int length = udpMsg.length();
                byte[] sendMessage = udpMsg.getBytes();
                socket = new DatagramSocket();
                DatagramPacket request = new DatagramPacket(sendMessage, length, serverAddress, 5000);
                socket.setBroadcast(true);
                socket.send(request);
                reply = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout(1000);
                while (true) {
                    String response = "";

                    try {
                        socket.receive(reply);
                        response = new String(buffer, 0, reply.getLength());
                        socket.close();
                        return response;
                    } catch (SocketTimeoutException ste) {

                        System.out.println("Timeout reached!!! " + ste);
                        socket.close();

                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "F";
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            entries = dbHelper.getSceneDeviceRelations(selectedId);
            if (entries != null) {
                if (sendIndex <= entries.length-1) {
                    ipAddress = entries[sendIndex][2];
                    message = entries[sendIndex][3];
                    connectionType = entries[sendIndex][5];
                    pType = entries[sendIndex][6];
                    sendIndex = sendIndex + 1;
                    try {
                        progressDialog.setMessage("Done " + sendIndex + " / " + entries.length);

                        if (connectionType.equals("1")) {
                            new TcpHelloTask().execute(ipAddress, message);
                        } else if (connectionType.equals("2")) {
                            if (pType.equals("M")) {
                                new UdpReceiveTask().execute(ipAddress, message);
                            } else if (pType.equals("R")) {
                                new UdpQueryTask().execute(ipAddress, message);
                            } else if (pType.equals("I")) {
                                String[] commandParts = message.split(";");
                                String header = commandParts[0] + ";" + commandParts[1];
                                int deviceChannel = Integer.parseInt(commandParts[2]);
                                char channel = (char) deviceChannel;
                                byte[] irData = hexToBytes(commandParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte frameStart[] = message.getBytes();
                                message = "\r\n";
                                byte frameEnd[] = message.getBytes();
                                byte[] frame = new byte[irData.length + frameStart.length + frameEnd.length];
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);
                                byte addressBytes[] = ipAddress.getBytes();

                                new UdpBroadcastTask().execute(addressBytes, frame);
                            }
                        }
                    } catch (Exception ex) {
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();

                    }

                } else {
                    // No applyStatusBits pass here, unlike TcpHelloTask and UdpReceiveTask.
                    progressDialog.setMessage("Updating " + sendIndex + " / " + entries.length);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        }
    }

    /**
     * Sends a prebuilt IR frame as one UDP datagram to port 5000 and waits for no reply; params[0]
     * is the address as bytes and params[1] is the frame. A send failure is only printed, and
     * onPostExecute continues the chain in either case.
     */
    public class UdpBroadcastTask extends AsyncTask<byte[], Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(byte[]... params) {

            DatagramSocket socket = null;
            try {
                // Rebuilds the address text from its bytes using the default charset, which
                // matches the getBytes call that made them.
                InetAddress serverAddress = InetAddress.getByName(new String(params[0]));
                byte[] sendMessage = params[1];
                socket = new DatagramSocket();
                DatagramPacket request = new DatagramPacket(sendMessage, sendMessage.length, serverAddress, 5000);
                socket.setBroadcast(true);
                socket.send(request);

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
            // The result is unused; onPostExecute only continues the chain.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The one-second pause spaces the frames and commands sent to consecutive entries.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            DbHelper dbHelper = new DbHelper(getActivity());
            entries = dbHelper.getSceneDeviceRelations(selectedId);
            if (entries != null) {
                if (sendIndex <= entries.length - 1) {
                    ipAddress = entries[sendIndex][2];
                    message = entries[sendIndex][3];
                    connectionType = entries[sendIndex][5];
                    pType = entries[sendIndex][6];
                    sendIndex = sendIndex + 1;
                    try {
                        progressDialog.setMessage("Done " + sendIndex + " / " + entries.length);

                        if (connectionType.equals("1")) {
                            new TcpHelloTask().execute(ipAddress, message);
                        } else if (connectionType.equals("2")) {
                            if (pType.equals("M")) {
                                new UdpReceiveTask().execute(ipAddress, message);
                            } else if (pType.equals("R")) {
                                new UdpQueryTask().execute(ipAddress, message);
                            } else if (pType.equals("I")) {

                                messageParts = message.split(";");

                                String header = messageParts[0] + ";" + messageParts[1];
                                channelNumber = Integer.parseInt(messageParts[2]);
                                char channel = (char) channelNumber;
                                byte[] irData = hexToBytes(messageParts[3]);
                                message = "#FD;T;" + channel + ";";
                                byte frameStart[] = message.getBytes();
                                message = "\r\n";
                                byte frameEnd[] = message.getBytes();
                                byte[] frame = new byte[irData.length + frameStart.length + frameEnd.length];
                                System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
                                System.arraycopy(irData, 0, frame, frameStart.length, irData.length);
                                System.arraycopy(frameEnd, 0, frame, frameStart.length + irData.length, frameEnd.length);
                                byte addressBytes[] = ipAddress.getBytes();

                                new UdpBroadcastTask().execute(addressBytes, frame);


                            }
                        }
                    } catch (Exception ex) {
                        // The chain stops here, so its dialog (not cancellable) closes.
                        progressDialog.dismiss();

                    }

                } else {
                    // As in UdpQueryTask, the end of the chain only closes the dialog.
                    progressDialog.setMessage("Updating " + sendIndex + " / " + entries.length);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

            }
        }
    }
}
