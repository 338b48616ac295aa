/*
 * Binds each channel row from the local database to a list row and turns the user's taps and
 * slider releases into device commands. Each row shows one control, picked by its object type and
 * equipment id: on/off buttons, a dimmer or fan seek bar, curtain radio buttons, or IR/RGB
 * buttons. Every action first re-reads the connection mode for the home. In "Offline" mode it
 * sends a command frame straight to the device over TCP or UDP on port 5000. In "Online" mode it
 * wraps the frame in a key:value message for the bound SignalRService. A successful direct reply,
 * or a broadcast message received in Online mode, updates the channel status in the database and
 * hands a freshly queried table to the ResultCallback. Listeners and the send tasks share mutable
 * fields such as channelId, state, message and attempts, so a task reads whatever the most recent
 * action stored there.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each item is a list of strings read by position: 0 channel id, 1 sequence, 2 object type, 3
 * stored state, 4 device id, 5 equipment id, 6 room id, 7 channel name, 8 IP address, 10
 * connection type, 11 room name. Index 9 is never read, but a row needs at least twelve entries,
 * or the bind throws and the row is left blank.
 */
public class DeviceListAdapter extends ArrayAdapter<List<String>> {
    /**
     * This is the list that getCount and getView read, and setItems replaces it. The ArrayAdapter
     * superclass keeps its own reference to the list passed to the constructor, so superclass
     * methods such as getItem keep using the original list after setItems.
     */
    private List<List<String>> items;
    /**
     * Receives the refreshed channel table after a status change, either from onDataReceived or
     * from a send task's onPostExecute, both of which run on the main thread.
     */
    private ResultCallback callback;

    Context context;
    /**
     * homeId must hold an integer string because loadSettings parses it. An empty equipmentFilter
     * makes every refresh query only the channels of selectedEquipmentId; any other value makes it
     * query all channels of the home.
     */
    String homeId,email,selectedEquipmentId,equipmentFilter;
    /**
     * Set by loadSettings from the stored status split on ":". Only element 0 is compared, against
     * "Online" and "Offline". Any other value makes every control action build and send nothing.
     */
    String[] connectionMode;
    private SignalRService signalService;
    /**
     * These fields are overwritten on every bind and every action. Listeners therefore read
     * per-row values back from view tags rather than from these fields, while the send tasks and
     * the resend path read channelId, message and ipAddress as they stand when the reply arrives.
     */
    String deviceId, equipmentId, ipAddress, connectionType, deviceNo, replyChannelId, replyChannelStatus,signalRMessage, response, iconName, sequence = null ;
    String message, state, channelStatus, channelId, roomId;
    /**
     * Holds the sequence number cast to a char for Offline frames, so sequence 65 is sent as the
     * single character 'A'.
     */
    char charCode;
    /**
     * Each Offline action sets attempts to 1, and each send task's onPostExecute adds 1.
     * TcpSendTask compares it with 2 to decide whether to resend. failCount is only ever reset to
     * zero here.
     */
    int iconResId, attempts = 0, failCount;
    // intialize boolean to false
    private boolean serviceBound = false;
    /**
     * Stores the row data and filters, then reads the connection mode for the home. Only in Online
     * mode does it bind SignalRService and register messageReceiver for broadcasts carrying the
     * action string below.
     */
    public DeviceListAdapter(Context context, int resource, List<List<String>> items,  ResultCallback callback,String homeId,String email,String[] homeStatus,String selectedEquipmentId,String equipmentFilter) {
        super(context, resource, items);
        // unused handler and timer instances
        new Handler();
        new Timer();

        this.context = context;
        this.callback=callback;
        this.items = items;
        this.homeId= homeId;
        this.email=email;
        this.selectedEquipmentId=selectedEquipmentId;
        this.equipmentFilter=equipmentFilter;
        // Must run before the mode test on the next line, because connectionMode stays null until
        // loadSettings assigns it.
        loadSettings();
        if (connectionMode[0].equals("Online")) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, SignalRService.class);
            // BIND_AUTO_CREATE starts the service if it is not running. bindService returns at
            // once, and signalService is set later in serviceConnection.onServiceConnected.
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            IntentFilter messageFilter = new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd");
            // The three-argument registerReceiver with a flag exists from API 33.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's own
            // broadcasts with this action reach onDataReceived.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(messageReceiver, messageFilter);
            }
        }
    }

    /**
     * Runs on the main thread. The database write and the callback inside onDataReceived therefore
     * run there too, and the callback may touch views directly.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message").toString();
            onDataReceived(data);
        }
    };

    /**
     * Expects a JSON object whose "A" array holds a comma-separated string at index 0. Fields 2
     * and 3 are read as channel id and channel status. Example: {"A":["5,9,12,3"]} gives replyChannelId
     * "12" and replyChannelStatus "3". After updating the database it pushes a fresh table through callback.
     * Every path returns "F", so the return value carries no result.
     */
    private String onDataReceived(String data) {

        String[] replyFields;
        if (data != null) {
            JSONArray messages;
            DbHelper db;
            try {
                // Creating JSON Object from response String
                JSONObject jsonObj = new JSONObject(data);
                messages = jsonObj.getJSONArray("A");
                // The database helper is created only after the JSON has parsed. A malformed
                // payload or a payload without "A" returns "F" before any database work happens.
                db = new DbHelper(this.context);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ServiceHandler", "No data received from HTTP Request");
                return "F";


            }
            try {
                // Only the first element of "A" is used, and any further elements are ignored. A
                // non-string element is converted to its string form by getString.
                response = messages.getString(0);
                replyFields = response.split(",");

                // The test passes for any non-empty split, but indices 2 and 3 are read next. A
                // reply such as "5,9" throws ArrayIndexOutOfBoundsException, the catch below
                // swallows it, and no status is updated or pushed.
                if (replyFields.length > 0) {

                    String replyFrame = replyFields[0];
                    replyChannelStatus = replyFields[3];
                    replyChannelId = replyFields[2];
                    // The status is written before the query, so the table passed to the callback
                    // already holds the new value for this channel.
                    db.updateChannelStatus(replyChannelStatus, replyChannelId);

                    // An empty filter scopes the refresh to selectedEquipmentId; otherwise every
                    // channel of the home is returned. The same choice is made after a successful
                    // direct send in both send tasks.
                    if ("".equals(equipmentFilter))
                    { callback.onResultsReady(db.getChannelsWithRoomByEquipment(homeId,selectedEquipmentId));}
                    else
                    {
                        callback.onResultsReady(db.getChannelsByHome(homeId));
                    }



                }




            }
            catch (Exception ex){
            }
        } else {
            Log.e("ServiceHandler", "No data received from HTTP Request");
            return "F";
        }

        return "F";
    }
    // establish connection to SignalRService
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            SignalRService.LocalBinder localBinder = (SignalRService.LocalBinder) iBinder;
            signalService = localBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * Reads the status stored for the home and splits it on ":". For example, a stored "Offline"
     * gives connectionMode {"Offline"}, and a value with colons gives more elements of which only
     * the first matters. Every control action calls this first, so a mode change in the database
     * takes effect on the next tap without rebuilding the adapter.
     */
    public void loadSettings(){
        DbHelper db=new DbHelper(this.context);
        String status=db.getStatus(Integer.parseInt(homeId));
        connectionMode=status.split(":");
    }

    /**
     * Counts the items field rather than the superclass list, so after setItems the row count
     * follows the new list.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Uses the position as the id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is given, and hides every control so that no control from a
     * previous row type stays visible. It copies the row values into hidden labels and view tags,
     * shows the one control matching the object type, picks the icon, and attaches listeners that
     * send commands for this row. Any exception during the bind blanks the row instead of failing
     * the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView=convertView;

        ViewHolder holder;
        if (convertView == null) {

            // Inflating with a null parent means the root layout parameters of device_detailgrid
            // are not applied by the inflater.
            rowView = inflater.inflate(R.layout.device_detailgrid, null);
            holder = new ViewHolder();
            rowView.setTag(holder);
        }  else {
            // The holder is reused, but its fields are looked up again below on every bind, so
            // each one always points at this row's views.
            holder = (ViewHolder) rowView.getTag();
        }

        try {
            // A row left blank by an earlier failed bind shows again when this bind succeeds.
            rowView.setVisibility(View.VISIBLE);

            List<String> itemValues = this.items.get(position);
            holder.btnOn = rowView.findViewById(R.id.btnon);
            holder.btnOff = rowView.findViewById(R.id.btnoff);
            holder.btnIr = rowView.findViewById(R.id.btnir);
            holder.dimmerSeekBar = rowView.findViewById(R.id.seekbardimmer);
            holder.fanSeekBar = rowView.findViewById(R.id.seekbarfan);
            //Curtain
            holder.curtainGroup = rowView.findViewById(R.id.radiocurtain);
            holder.tubularGroup = rowView.findViewById(R.id.radiotubular);
            holder.openButton = rowView.findViewById(R.id.rdbopen);
            holder.stopButton = rowView.findViewById(R.id.rdbstop);
            holder.closeButton = rowView.findViewById(R.id.rdbclose);
            holder.upButton = rowView.findViewById(R.id.rdbup);
            holder.tubularStopButton = rowView.findViewById(R.id.rdbtstop);
            holder.downButton = rowView.findViewById(R.id.rdbdown);
            holder.btnRgb=rowView.findViewById(R.id.btnrgb);

            // Hiding every control first matters for recycled rows: a row that showed a dimmer
            // would otherwise keep it when rebound as an on/off row.
            holder.btnOn.setVisibility(View.INVISIBLE);

            holder.btnOff.setVisibility(View.INVISIBLE);

            holder.btnIr.setVisibility(View.INVISIBLE);

            holder.dimmerSeekBar.setVisibility(View.INVISIBLE);

            holder.fanSeekBar.setVisibility(View.INVISIBLE);

            holder.curtainGroup.setVisibility(View.INVISIBLE);

            holder.tubularGroup.setVisibility(View.INVISIBLE);

            holder.btnRgb.setVisibility(View.INVISIBLE);

            // Three values choose the row's control and icon: object type, equipment id and stored
            // state, taken from item indices 2, 5 and 3.
            String objectType = itemValues.get(2);
            String equipment = itemValues.get(5);
            String storedState = itemValues.get(3);

            TextView channelNameLabel = rowView.findViewById(R.id.txtchname);
            channelNameLabel.setText(itemValues.get(7));

            TextView roomNameLabel = rowView.findViewById(R.id.txtroomname);
            roomNameLabel.setText(itemValues.get(11));

            TextView channelIdLabel = rowView.findViewById(R.id.ch_id);
            channelIdLabel.setText(itemValues.get(0));


            TextView roomIdLabel = rowView.findViewById(R.id.roomid);

            roomIdLabel.setText(itemValues.get(6));

            TextView sequenceLabel = rowView.findViewById(R.id.Sequence);
            sequenceLabel.setText(itemValues.get(1));

            TextView deviceIdLabel = rowView.findViewById(R.id.Deviceid);
            deviceIdLabel.setText(itemValues.get(4));

            TextView equipmentIdLabel = rowView.findViewById(R.id.Equipementid);
            equipmentIdLabel.setText(itemValues.get(5));

            TextView ipAddressLabel = rowView.findViewById(R.id.Ipaddress);
            ipAddressLabel.setText(itemValues.get(8));

            // These fields hold this row's values only until the next bind, so the listeners read
            // the values back from the tags set below.
            deviceId = deviceIdLabel.getText().toString();
            channelId = channelIdLabel.getText().toString();
            ipAddress = ipAddressLabel.getText().toString();
            TextView connectionTypeLabel = rowView.findViewById(R.id.txtconnectiontype);
            connectionTypeLabel.setText(itemValues.get(10));
            // The connection type label is hidden at once. Only its text is used, to decide
            // between TCP ("1") and UDP ("2").
            connectionTypeLabel.setVisibility(View.INVISIBLE);
            connectionType = connectionTypeLabel.getText().toString();

            // The plain setTag stores the channel id as the default tag, read back by getTag().
            // The keyed tags use string resource ids as keys, which meets setTag's rule that a key
            // be an app resource id. Each control gets its own key names for device id, address
            // and connection type.
            holder.btnOn.setTag(channelId);
            holder.btnOn.setTag(R.string.ondeviceid, deviceId);
            holder.btnOn.setTag(R.string.onipadd, ipAddress);
            holder.btnOn.setTag(R.string.onconnect, connectionType);
            holder.btnOff.setTag(channelId);
            holder.btnOff.setTag(R.string.offdeviceid, deviceId);
            holder.btnOff.setTag(R.string.offipadd, ipAddress);
            holder.btnOff.setTag(R.string.offconnect, connectionType);
            holder.btnIr.setTag(channelId);
            holder.btnIr.setTag(R.string.iripadd, ipAddress);
            holder.btnRgb.setTag(channelId);
            holder.btnRgb.setTag(R.string.rgbipadd,ipAddress);
            //Dimmer
            holder.dimmerSeekBar.setTag(channelId);
            holder.dimmerSeekBar.setTag(R.string.seekbardeviceid, deviceId);
            holder.dimmerSeekBar.setTag(R.string.ip_add, ipAddress);
            holder.dimmerSeekBar.setTag(R.string.ldimmercon, connectionType);
            //FAN
            holder.fanSeekBar.setTag(channelId);
            holder.fanSeekBar.setTag(R.string.seekbarfandeviceid, deviceId);
            holder.fanSeekBar.setTag(R.string.ipadd, ipAddress);
            holder.fanSeekBar.setTag(R.string.fanconnect, connectionType);
            //Curtain
            holder.openButton.setTag(channelId);
            holder.openButton.setTag(R.string.rdbopendeviceid, deviceId);
            holder.openButton.setTag(R.string.coipaddr, ipAddress);
            holder.openButton.setTag(R.string.coconnect, connectionType);
            holder.stopButton.setTag(channelId);
            holder.stopButton.setTag(R.string.rdbstopdeviceid, deviceId);
            holder.stopButton.setTag(R.string.csipaddr, ipAddress);
            holder.stopButton.setTag(R.string.csconnect, connectionType);
            holder.closeButton.setTag(channelId);
            holder.closeButton.setTag(R.string.rdbclosedeviceid, deviceId);
            holder.closeButton.setTag(R.string.ccipaddr, ipAddress);
            holder.closeButton.setTag(R.string.ccconnect, connectionType);
            //Tubular up
            holder.upButton.setTag(channelId);
            holder.upButton.setTag(R.string.tuupdeviceid, deviceId);
            holder.upButton.setTag(R.string.tuipaddr, ipAddress);
            holder.upButton.setTag(R.string.tuconnect, connectionType);
            //Tubular Down
            holder.downButton.setTag(channelId);
            holder.downButton.setTag(R.string.tddowndeviceid, deviceId);
            holder.downButton.setTag(R.string.tdipaddr, ipAddress);
            holder.downButton.setTag(R.string.tdconnect, connectionType);
            //Tubular Stop
            holder.tubularStopButton.setTag(channelId);
            holder.tubularStopButton.setTag(R.string.tdstopdeviceid, deviceId);
            holder.tubularStopButton.setTag(R.string.tsipaddr, ipAddress);
            holder.tubularStopButton.setTag(R.string.tsconnect,connectionType );

            // Type "1" shows on/off buttons or curtain radios depending on equipment, "2" the
            // dimmer, "4" the fan bar, "5" the RGB button and "6" the IR button. Any other type
            // shows no control and leaves iconName as the previous row set it.
            switch (objectType) {
                case "1":
                    // Equipment 2 or 7 shows curtainGroup. tubularGroup stays hidden for every
                    // type in this switch. Equipment not listed in either test shows no control
                    // but still gets an icon.
                    if (equipment.equals("1") || equipment.equals("3") || equipment.equals("5") || equipment.equals("6")|| equipment.equals("8") || equipment.equals("10")) {
                        holder.btnOn.setVisibility(View.VISIBLE);
                        holder.btnOff.setVisibility(View.VISIBLE);
                    } else if (equipment.equals("2") || equipment.equals("7")) {
                        // A stored "1" checks open and "2" checks stop; anything else checks
                        // close. setChecked does not fire the click listeners attached later, so
                        // restoring the state sends no command.
                        if (storedState.equals("1")) {
                            holder.openButton.setChecked(true);
                        } else if (storedState.equals("2")) {
                            holder.stopButton.setChecked(true);
                        } else {
                            holder.closeButton.setChecked(true);
                        }
                        holder.curtainGroup.setVisibility(View.VISIBLE);
                    }
                    String iconType = objectType.toString();
                    String iconEquipment = equipment.toString();
                    String iconState = storedState.toString();

                    selectIconName(iconType, iconEquipment, iconState);
                    break;
                case "2":
                    holder.dimmerSeekBar.setVisibility(View.VISIBLE);
                    // The stored state becomes the slider position; for example "5" gives progress
                    // 5, and SeekBar clamps values above its maximum. A non-numeric state throws
                    // NumberFormatException, which blanks the row.
                    int dimmerProgress = Integer.parseInt(storedState);
                    holder.dimmerSeekBar.setProgress(dimmerProgress);
                    iconType = objectType.toString();
                    iconEquipment = equipment.toString();
                    iconState = storedState.toString();
                    selectIconName(iconType, iconEquipment, iconState);
                    break;
                case "4":
                    holder.fanSeekBar.setVisibility(View.VISIBLE);
                    int fanProgress = Integer.parseInt(storedState);
                    holder.fanSeekBar.setProgress(fanProgress);
                    iconType = objectType.toString();
                    iconEquipment = equipment.toString();
                    iconState = storedState.toString();
                    selectIconName(iconType, iconEquipment, iconState);
                    break;
                case "5":
                    holder.btnRgb.setVisibility(View.VISIBLE);
                    iconType = objectType.toString();
                    iconEquipment = equipment.toString();
                    iconState = storedState.toString();
                    selectIconName(iconType, iconEquipment, iconState);
                    break;
                case "6":
                    holder.btnIr.setVisibility(View.VISIBLE);
                    iconType = objectType.toString();
                    iconEquipment = equipment.toString();
                    iconState = storedState.toString();
                    selectIconName(iconType, iconEquipment, iconState);
                    break;
            }

            // The id labels are hidden but keep their text, which is read back below for the
            // sequence, room id, equipment id and device number.
            channelIdLabel.setVisibility(View.INVISIBLE);
            roomIdLabel.setVisibility(View.INVISIBLE);
            sequenceLabel.setVisibility(View.INVISIBLE);
            deviceIdLabel.setVisibility(View.INVISIBLE);
            equipmentIdLabel.setVisibility(View.INVISIBLE);
            ipAddressLabel.setVisibility(View.INVISIBLE);

            ImageView iconView = rowView.findViewById(R.id.imageView1);
            // The names carry a "drawable/" prefix, which getIdentifier accepts in type/name form.
            // A name with no matching resource gives 0, and setImageResource(0) shows no image.
            iconView.setImageResource(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()));
            DbHelper db = new DbHelper(this.context);
            sequence = sequenceLabel.getText().toString();
            // Sequence and room id are parsed once per bind and captured as final locals, so each
            // row's listeners use that row's numbers even though the sequence and roomId fields
            // get overwritten. Non-numeric text throws NumberFormatException, which the outer
            // catch turns into a blank row.
            final int sequenceNumber = Integer.parseInt(sequence);

            // roomId is a field overwritten per bind; only roomNumber, captured below, is used by
            // this row's listeners.
            roomId = roomIdLabel.getText().toString();

            final int roomNumber = Integer.parseInt(roomId);
            // equipmentId is a field, so the on/off listeners compare whatever the most recently
            // bound row stored here at the time they run.
            equipmentId = equipmentIdLabel.getText().toString();

            deviceNo = deviceIdLabel.getText().toString();

            // Turns the channel on. Offline, it sends value 1 directly; Online, it sends value 1
            // through the service. Either way it uses this row's tags and its captured sequence
            // and room numbers.
            holder.btnOn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    loadSettings();
                    // Reads this row's values back from the tags. sequenceNumber and roomNumber were
                    // captured per row when the view was bound.
                    channelId = (String) v.getTag();
                    deviceId = (String) v.getTag(R.string.ondeviceid);
                    ipAddress = (String) v.getTag(R.string.onipadd);
                    connectionType = (String) v.getTag(R.string.onconnect);

                    // Offline frame layout: "#FD;C;" then the sequence as a char, the value, room
                    // number, device id and ";@". For example, sequence 65, room 3 and device "12"
                    // give "#FD;C;A;1;3;12;@".
                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;
                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 1 + ";" + roomNumber + ";" + deviceId + ";@";

                        // Only equipment 1, 3 and 5 change iconName here; other equipment keeps
                        // the last name set.
                        if(equipmentId.equals("1"))
                            iconName = "drawable/tube_on";
                        else if(equipmentId.equals("3"))
                            iconName = "drawable/acon";

                        else if(equipmentId.equals("5"))
                            iconName = "drawable/projectoropen";

                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        try {
                            // state is set before the task starts because onPostExecute writes
                            // this field to the database when the device answers successfully.
                            state = "1";
                            // Connection type "1" sends over TCP and "2" over UDP. Any other value
                            // sends nothing and leaves the database unchanged.
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }
                    } else if (connectionMode[0].equals("Online")) {
                        // The Online frame carries the sequence as decimal digits and omits the
                        // room. Sequence 65, value 1 and device "12" give "#FD;C;65;1;12;@".
                        message = "#FD;C;" + sequenceNumber + ";" +1+";" + deviceId + ";@";
                        channelStatus="1";
                        // The service message is comma-separated Key:value pairs. Status, PType
                        // and CID are fixed; the rest come from this row's tags, the home id and
                        // the email.
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        // When the service is not bound yet the command is dropped without notice,
                        // and the database is not touched on this path.
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }

                        if(equipmentId.equals("1"))
                            iconName = "drawable/tube_on";
                        else if(equipmentId.equals("3"))
                            iconName = "drawable/acon";

                        else if(equipmentId.equals("5"))
                            iconName = "drawable/projectoropen";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                    }
                }
            });
            // Turns the channel off. It mirrors the on listener with value 0, state "0" and the
            // off icons, and reads its own tag keys.
            holder.btnOff.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();
                    deviceId = (String) v.getTag(R.string.offdeviceid);
                    ipAddress = (String) v.getTag(R.string.offipadd);
                    connectionType = (String) v.getTag(R.string.offconnect);


                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;

                        // The same frame as the on listener with value 0, for example
                        // "#FD;C;A;0;3;12;@".
                        message = "#FD;C;" + charCode + ";" + 0 + ";" + roomNumber + ";" + deviceId + ";@";

                        if(equipmentId.equals("1"))
                            iconName = "drawable/tube_off";
                        else if(equipmentId.equals("3"))
                            iconName = "drawable/acoff";
                        else if(equipmentId.equals("5"))
                            iconName = "drawable/projectorclose";

                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        try {
                            state = "0";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if(connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +0+";" + deviceId + ";@";
                        channelStatus="0";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }

                        if(equipmentId.equals("1"))
                            iconName = "drawable/tube_off";
                        else if(equipmentId.equals("3"))
                            iconName = "drawable/acoff";
                        else if(equipmentId.equals("5"))
                            iconName = "drawable/projectorclose";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                    }
                }
            });
            //Dimmer
            holder.dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Holds the last released position. It lives in the listener object, so each row
                // keeps its own value.
                int level = 0;

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Commands go out only when the user releases the slider, so dragging through
                // levels sends one frame for the final level. Levels 0 to 8 each send the level
                // number as the frame value and set the matching b_N icon, or boff for 0. A
                // progress outside 0 to 8 sends nothing.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    loadSettings();
                    channelId = (String) seekBar.getTag();
                    deviceId = (String) seekBar.getTag(R.string.seekbardeviceid);
                    ipAddress = (String) seekBar.getTag(R.string.ip_add);
                    level = seekBar.getProgress();

                    connectionType = (String) seekBar.getTag(R.string.ldimmercon);
                    // The level tests are independent ifs on one value, so exactly one branch runs
                    // for levels 0 to 8.
                    if (level == 1) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 1 + ";" + roomNumber + ";" + deviceId + ";@";
                            // Setting the progress to the value just read leaves the slider where
                            // it is, so listener callbacks do not loop.
                            seekBar.setProgress(1);
                            iconName = "drawable/b_1";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                            try {
                                state = "1";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +1+";" + deviceId + ";@";
                            channelStatus="1";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(1);
                            iconName = "drawable/b_1";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }

                    }
                    if (level == 2) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 2 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(2);
                            iconName = "drawable/b_2";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="2";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +2+";" + deviceId + ";@";
                            channelStatus="2";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(2);
                            iconName = "drawable/b_2";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        }

                    }
                    if (level == 3) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 3 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(3);
                            iconName = "drawable/b_3";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="3";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +3+";" + deviceId + ";@";
                            channelStatus="3";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(3);
                            iconName = "drawable/b_3";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        }

                    }
                    if (level == 4) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 4 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(4);
                            iconName = "drawable/b_4";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="4";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +4+";" + deviceId + ";@";
                            channelStatus="4";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(4);
                            iconName = "drawable/b_4";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }

                    if (level == 5) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 5 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(5);
                            iconName = "drawable/b_5";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="5";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +5+";" + deviceId + ";@";
                            channelStatus="5";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(5);
                            iconName = "drawable/b_5";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                    if (level == 6) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 6 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(6);
                            iconName = "drawable/b_6";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="6";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +6+";" + deviceId + ";@";
                            channelStatus="6";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(6);
                            iconName = "drawable/b_6";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                    if (level == 7) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 7 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(7);
                            iconName = "drawable/b_7";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="7";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +7+";" + deviceId + ";@";
                            channelStatus="7";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(7);
                            iconName = "drawable/b_7";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                    if (level == 8) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 8 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(8);
                            iconName = "drawable/b_8";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                            try {
                                state="8";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +8+";" + deviceId + ";@";
                            channelStatus="8";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(8);
                            iconName = "drawable/b_8";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }

                    // Level 0 sends value 0 and picks the boff icon. It is the only dimmer level
                    // whose icon name does not follow the b_N pattern.
                    if (level == 0) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 0 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(0);
                            iconName = "drawable/boff";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                            try {
                                state="0";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +0+";" + deviceId + ";@";
                            channelStatus="0";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(0);
                            iconName = "drawable/boff";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                }
            });
            //Fan
            holder.fanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // The last released fan position, kept per listener and so per row.
                int level = 0;
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Mirrors the dimmer handling for fan levels 0 to 4 with icons f1 to f4 and foff.
                // A progress above 4 sends nothing, so the bar's maximum in the layout decides
                // whether higher positions do anything.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    loadSettings();
                    channelId = (String) seekBar.getTag();
                    deviceId = (String) seekBar.getTag(R.string.seekbarfandeviceid);
                    ipAddress = (String) seekBar.getTag(R.string.ipadd);

                    connectionType = (String) seekBar.getTag(R.string.fanconnect);
                    // The progress is read after the tags, unlike the dimmer, but the order has no
                    // effect because both are read before any send.
                    level = seekBar.getProgress();
                    if (level == 1) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 1 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(1);
                            iconName = "drawable/f1";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="1";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +1+";" + deviceId + ";@";
                            channelStatus="1";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(1);
                            iconName = "drawable/f1";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }

                    }
                    if (level == 2) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 2 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(2);
                            iconName = "drawable/f2";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="2";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +2+";" + deviceId + ";@";
                            channelStatus="2";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(2);
                            iconName = "drawable/f2";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        }

                    }
                    if (level == 3) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 3 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(3);
                            iconName = "drawable/f3";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="3";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +3+";" + deviceId + ";@";
                            channelStatus="3";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(3);
                            iconName = "drawable/f3";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                    if (level == 4) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 4 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(4);
                            iconName = "drawable/f4";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="4";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +4+";" + deviceId + ";@";
                            channelStatus="4";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(4);
                            iconName = "drawable/f4";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }

                    }

                    if (level == 0) {
                        if (connectionMode[0].equals("Offline")) {
                            attempts = 1;

                            charCode = (char) sequenceNumber;
                            message = "#FD;C;" + charCode + ";" + 0 + ";" + roomNumber + ";" + deviceId + ";@";
                            seekBar.setProgress(0);
                            iconName = "drawable/foff";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());


                            try {
                                state="0";
                                if (connectionType.equals("1"))
                                    new TcpSendTask().execute(ipAddress, message);
                                else if (connectionType.equals("2"))
                                    new UdpSendTask().execute(ipAddress, message);
                            } catch (Exception ex) {
                            }

                        } else if (connectionMode[0].equals("Online")) {
                            message = "#FD;C;" + sequenceNumber + ";" +0+";" + deviceId + ";@";
                            channelStatus="0";
                            signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                            if (serviceBound) {
                                signalService.sendMessageFromMember(homeId,signalRMessage);
                            }
                            seekBar.setProgress(0);
                            iconName = "drawable/foff";
                            iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        }
                    }
                }
            });
            //Curtain Open
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                // Curtain open sends value 1. Close sends 0 and stop sends 2, the same values
                // selectIconName maps to curtain_open, curtain_close and curtain_stop.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();
                    deviceId = (String) v.getTag(R.string.rdbopendeviceid);
                    ipAddress = (String) v.getTag(R.string.coipaddr);
                    connectionType = (String) v.getTag(R.string.coconnect);
                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        // Example with sequence 66, room 2 and device "4": "#FD;C;B;1;2;4;@".
                        message = "#FD;C;" + charCode + ";" + 1 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/curtain_open";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        try {
                            state="1";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +1+";" + deviceId + ";@";
                        channelStatus="1";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/curtain_open";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }

                }
            });
            //Curtain Close
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                // Sends value 0 for close, using the close button's own tag keys.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();
                    deviceId = (String) v.getTag(R.string.rdbclosedeviceid);
                    ipAddress = (String) v.getTag(R.string.ccipaddr);
                    connectionType = (String) v.getTag(R.string.ccconnect);

                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 0 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/curtain_close";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        try {
                            state="0";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +0+";" + deviceId + ";@";
                        channelStatus="0";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType+ ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/curtain_close";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }

                }
            });
            //Curtain Stop

            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                // Sends value 2 for stop. The address tag is read before the device id here, which
                // makes no difference since both are read before sending.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();
                    ipAddress = (String) v.getTag(R.string.csipaddr);
                    deviceId = (String) v.getTag(R.string.rdbstopdeviceid);
                    connectionType = (String) v.getTag(R.string.csconnect);
                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 2 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/curtain_stop";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        try {
                            state="2";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +2+";" + deviceId + ";@";
                        channelStatus="2";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/curtain_stop";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }
                }
            });
            //Tubular Up Curtain
            holder.upButton.setOnClickListener(new View.OnClickListener() {
                // The roller up, down and stop listeners send 1, 0 and 2 like the curtain buttons,
                // but they pick the roller icons.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();
                    ipAddress = (String) v.getTag(R.string.tuipaddr);
                    deviceId = (String) v.getTag(R.string.tuupdeviceid);
                    connectionType = (String) v.getTag(R.string.tuconnect);

                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 1 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/roller_up";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        try {
                            state="1";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +1+";" + deviceId + ";@";
                        channelStatus="1";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/roller_up";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }

                }
            });
            //Tubular down Curtain
            holder.downButton.setOnClickListener(new View.OnClickListener() {
                // Sends value 0 with the roller_blind_down icon.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();

                    ipAddress = (String) v.getTag(R.string.tdipaddr);
                    deviceId = (String) v.getTag(R.string.tddowndeviceid);
                    connectionType = (String

                            ) v.getTag(R.string.tdconnect);

                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 0 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/roller_blind_down";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                        try {
                            state="0";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +0+";" + deviceId + ";@";
                        channelStatus="0";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/roller_blind_down";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }
                }
            });
            //Tubular Stop
            holder.tubularStopButton.setOnClickListener(new View.OnClickListener() {
                // Sends value 2 with the roller_blind_stop icon.
                public void onClick(View v) {
                    loadSettings();
                    channelId = (String) v.getTag();

                    deviceId = (String) v.getTag(R.string.tdstopdeviceid);
                    ipAddress = (String) v.getTag(R.string.tsipaddr);
                    connectionType = (String) v.getTag(R.string.tsconnect);
                    if (connectionMode[0].equals("Offline")) {
                        attempts = 1;

                        charCode = (char) sequenceNumber;
                        message = "#FD;C;" + charCode + ";" + 2 + ";" + roomNumber + ";" + deviceId + ";@";
                        iconName = "drawable/roller_blind_stop";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        try {
                            state="2";
                            if (connectionType.equals("1"))
                                new TcpSendTask().execute(ipAddress, message);
                            else if (connectionType.equals("2"))
                                new UdpSendTask().execute(ipAddress, message);
                        } catch (Exception ex) {
                        }

                    } else if (connectionMode[0].equals("Online")) {
                        message = "#FD;C;" + sequenceNumber + ";" +2+";" + deviceId + ";@";
                        channelStatus="2";
                        signalRMessage = "IpAddress:" + ipAddress + ",Msg:" + message + ",Home_Id:" + homeId + ",Status:U,PType:M,ConnectionType:" + connectionType + ",Ch_Id:" + channelId + ",Channel_Status:" + channelStatus + ",Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                        if (serviceBound) {
                            signalService.sendMessageFromMember(homeId,signalRMessage);
                        }
                        iconName = "drawable/roller_blind_stop";
                        iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    }
                }
            });

            // The IR button sends no command. It opens IRActivity with the channel id in the
            // "CHID" extra, whatever the connection mode.
            holder.btnIr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    channelId = (String) v.getTag();

                    Intent intent = new Intent(context, IRActivity.class);
                    intent.putExtra("CHID", channelId);
                    context.startActivity(intent);
                }
            });
            // The RGB button likewise opens LedActivity with the channel id in "CHID" and sends
            // nothing itself.
            holder.btnRgb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    channelId = (String) v.getTag();
                    Intent intent = new Intent(context, LedActivity.class);
                    intent.putExtra("CHID", channelId);
                    context.startActivity(intent);
                }
            });

            }catch(Exception ex){
            // Any exception while binding ends up here and the row is left blank, so none of its
            // controls can be used. This covers a short row, a non-numeric state, sequence or room
            // id, or a view id missing from the layout.
            rowView.setVisibility(View.INVISIBLE);
        }


        // The row is returned whether or not the bind succeeded, so the list always gets a view
        // for the position.
        return rowView;

    }

    /**
     * Sets iconName from the equipment id, the object type and the stored state (lastState).
     * Combinations not listed leave iconName unchanged, so the previous row's icon
     * carries over. Example: equipment "8" with state "2" gives f2, and equipment "1", type "2",
     * state "9" gives boff.
     */
    public void selectIconName(String objectType,String equipment,String lastState)
    {
        // The switch is on equipment id first and then object type. The caller passes its
        // arguments in the order type, equipment, state, which matches this signature.
        switch(equipment) {
            case "1":
                // On/off type shows tube_on for "1" and tube_off for "0". Other states keep the
                // previous icon.
                if (objectType.equals("1")) {
                    if (lastState.equals("1")) {
                        iconName = "drawable/tube_on";
                    } else if (lastState.equals("0")) {
                        iconName = "drawable/tube_off";
                    }
                } else if (objectType.equals("2")) {
                    if (lastState.equals("1")) {
                        iconName = "drawable/b_1";
                    } else if (lastState.equals("2")) {
                        iconName = "drawable/b_2";
                    } else if (lastState.equals("3")) {
                        iconName = "drawable/b_3";
                    } else if (lastState.equals("4")) {
                        iconName = "drawable/b_4";
                    } else if (lastState.equals("5")) {
                        iconName = "drawable/b_5";
                    } else if (lastState.equals("6")) {
                        iconName = "drawable/b_6";
                    } else if (lastState.equals("7")) {
                        iconName = "drawable/b_7";
                    } else if (lastState.equals("8")) {
                        iconName = "drawable/b_8";
                    } else {
                        iconName = "drawable/boff";
                    }
                } else if (objectType.equals("4")) {
                    if (lastState.equals("0")) {
                        iconName = "drawable/boff";
                    } else if (lastState.equals("1")) {
                        iconName = "drawable/b_1";
                    } else if (lastState.equals("2")) {
                        iconName = "drawable/b_2";
                    } else if (lastState.equals("3")) {
                        iconName = "drawable/b_3";
                    } else {
                        iconName = "drawable/b_4";
                    }
                } else if (objectType.equals("6")) {
                    // An IR channel on equipment 1 always shows irbulb_on, whatever its state.
                    iconName = "drawable/irbulb_on";
                }
                break;
            case "2":
                if (lastState.equals("1")) {
                    iconName = "drawable/curtain_open";
                } else if (lastState.equals("2")) {
                    iconName = "drawable/curtain_stop";
                } else {
                    iconName = "drawable/curtain_close";
                }
                break;
            // IR type "6" always gets the "on" icon. Otherwise only state "1" is on, and any other
            // state, such as "0" or "2", gives acoff. Equipment 5 and 6 follow the same rule with
            // their own icons.
            case "3":
                if (objectType.equals("6") || lastState.equals("1")) {
                    iconName = "drawable/acon";
                } else {
                    iconName = "drawable/acoff";
                }
                break;
            case "5":
                if (objectType.equals("6") || lastState.equals("1")) {
                    iconName = "drawable/projectoropen";
                } else {

                    iconName = "drawable/projectorclose";
                }
                break;
            case "6":
                if (objectType.equals("6") || lastState.equals("1")) {
                    iconName = "drawable/tvon";
                } else {
                    iconName = "drawable/tvoff";
                }
                break;
            case "7":
                // Roller icons follow the curtain values: "1" up, "2" stop, anything else down.
                if (lastState.equals("1")) {
                    iconName = "drawable/roller_up";
                } else if (lastState.equals("2")) {
                    iconName = "drawable/roller_blind_stop";
                } else {
                    iconName = "drawable/roller_blind_down";
                }
                break;
            case "8":
                // Fan states "0" to "3" map to foff and f1 to f3. Anything else gives f4, so "9"
                // shows f4.
                if(lastState.equals("0")){
                    iconName = "drawable/foff";

                }else if (lastState.equals("1")) {
                    iconName = "drawable/f1";
                } else if (lastState.equals("2")) {
                    iconName = "drawable/f2";
                } else if (lastState.equals("3")) {
                    iconName = "drawable/f3";
                } else {
                    iconName = "drawable/f4";
                }
                break;
            case "10":
                // Types "5" and "6", or state "1", show led_on. State "0" shows led_off, and any
                // other state leaves the previous icon, for example type "1" with state "2".
                if (objectType.equals("5") || objectType.equals("6") || lastState.equals("1")) {
                    iconName = "drawable/led_on";
                } else {
                    if(lastState.equals("0")) {
                        iconName = "drawable/led_off";
                    }
                }
                break;
            // Equipment 11, 12 and 13 set an icon only for IR type "6"; any other type keeps the
            // previous name.
            case "11":
                if (objectType.equals("6")) {
                    iconName = "drawable/amplifier";
                }
                break;
            case "12":
                if (objectType.equals("6")) {
                    iconName = "drawable/dvdplayer";
                }
                break;
            case "13":
                if (objectType.equals("6")) {
                    iconName = "drawable/settopbox";
                }
                break;
                // Unknown equipment ids change nothing, so the previous row's icon is reused.
                default:

                     break;

        }
    }

    /**
     * Sends one frame by UDP to port 5000 and waits for a single reply. It returns the reply text,
     * or "F" when the send fails or nothing arrives within one second.
     */
    public class UdpSendTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = null;
        @Override
        protected String doInBackground(String... params) {
            DatagramSocket socket = null;
            // Replies longer than 1000 bytes are cut to the buffer size by DatagramSocket.receive.
            byte[] buffer = new byte[1000];
            try {
                String frame = params[1] + "\r\n";
                String host = params[0];
                InetAddress address = InetAddress.getByName(host);
                socket = new DatagramSocket();
                // The packet length is frame.length(), a count of chars, so it matches the byte
                // array only while the frame is single-byte text.
                DatagramPacket packet = new DatagramPacket(frame.getBytes(), frame.length(), address, 5000);
                // Enabling broadcast lets the address tag hold a broadcast address as well as a
                // single device address.
                socket.setBroadcast(true);
                socket.send(packet);
                // Creates a packet to receive the data...
                packet = new
                        DatagramPacket(buffer, buffer.length);
                //*** important:*** set a timeout to avoid application freeze
                socket.setSoTimeout(1000);
                while(true){
                    try {
                        // Blocks until a packet is received or timeout has expired
                        socket.receive(packet);
                        break;
                    }    catch (SocketTimeoutException e) {
                        // this exception is thrown if timeout has expired
                        System.out.println("Timeout reached!!! " + e);
                        // the next receive on the closed socket fails and ends the loop
                        socket.close();
                    }
                }
                //Destroys the socket, freeing the local port
                socket.close();
                // The string is decoded with the platform charset and bounded by the received
                // length, so unused buffer bytes are left out. This line is reached only when a
                // packet arrived before the timeout.
                return new String(buffer, 0, packet.getLength());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The socket is closed in every path, and closing an already closed DatagramSocket
                // has no effect.
                if (socket != null)
                    socket.close();
            }
            return "F";
        }

        /**
         * A reply counts as success if it equals one of the two literals or contains a 'K'
         * anywhere. "OK" succeeds, while "F" and "ERR" fail. The loop below is the 'K' search.
         */
        @Override
        protected void onPostExecute(String result) {
            DbHelper db = new DbHelper(context);
            boolean isOK = false;
            for(int i=0;i<result.length();i++) {
                if (String.valueOf(result.charAt(i)).equals("K")) {
                    isOK = true;
                    break;
                }
            }
            // The count goes up, but this task never resends, so a failed UDP send leaves the
            // database unchanged.
            attempts = attempts + 1;
            if (result.equals("*HELLO*K") || result.equals("*HELLO*") || isOK == true) {
                // state and channelId are read from the shared fields when the reply arrives. If
                // another action ran in the meantime, its values are written instead.
                db.updateChannelStatus(state, channelId);
                if ("".equals(equipmentFilter))
                { callback.onResultsReady(db.getChannelsWithRoomByEquipment(homeId,selectedEquipmentId));}
                else
                {
                    callback.onResultsReady(db.getChannelsByHome(homeId));
                }

            }
        }

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(context);
            } catch (Exception ex) {
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
    }
    /**
     * Sends one frame over TCP to port 5000 and returns the first reply line, or "F" on failure.
     * Both connecting and reading are limited to three seconds.
     */
    public class TcpSendTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = null;
        @Override
        protected String doInBackground(String... params) {
            String frame = "";
            Socket socket = null;
            try {
                InetAddress address = InetAddress.getByName(params[0]);
                socket = new Socket();
                frame = params[1] + "\r\n";
                // The three-second limit covers only connecting. An unreachable device throws
                // SocketTimeoutException, which the IOException catch turns into "F".
                socket.connect(new InetSocketAddress(address, 5000), 3000);
                // With a read timeout set, readLine throws SocketTimeoutException after three
                // seconds of silence, which also ends as "F".
                socket.setSoTimeout(3000);
                try {
                    // The second argument turns on auto-flush, so println pushes the frame out
                    // before the read below starts.
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    // frame already ends in "\r\n" and println adds the line separator after it, so
                    // the device receives two line endings.
                    out.println(frame);
                } catch (Exception ex) {
                }
                BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // readLine returns the first line of the reply without its terminator, or null if
                // the device closes the connection without sending, which counts as a failure.
                String reply = input.readLine();
                socket.close();
                return reply != null ? reply : "F";

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "F";
            } catch (IOException e) {
                e.printStackTrace();
                return "F";
            }
        }


        /**
         * Only an exact reply of one of the two literals is a success; any other line is treated
         * as a failure. The dialog shown in onPreExecute is dismissed first.
         */
        @Override
        protected void onPostExecute(String result) {
            DbHelper db = new DbHelper(context);
            progressDialog.dismiss();
            // Each Offline action sets attempts to 1, so the first reply raises it to 2 and the
            // attempts<2 test below fails. A resend happens only when attempts was still 0 at this
            // point.
            attempts = attempts + 1;
            if (result.equals("*HELLO*K") || result.equals("*HELLO*")) {
                db.updateChannelStatus(state, channelId);

              failCount =0;
                if ("".equals(equipmentFilter))
                { callback.onResultsReady(db.getChannelsWithRoomByEquipment(homeId,selectedEquipmentId));}
                else
                {
                    callback.onResultsReady(db.getChannelsByHome(homeId));
                }
            }
            else{
                if(attempts<2){
                    try {
                        // A resend uses the shared ipAddress and message fields, that is, the most
                        // recent action's target and frame.
                        new TcpSendTask().execute(ipAddress, message);
                    } catch (Exception ex) {
                    }
                }


            }
        }

        @Override
        protected void onPreExecute() {
            // Builds a non-cancelable, indeterminate "Please wait.." dialog and shows it until
            // onPostExecute dismisses it, which blocks further taps during a TCP send.
            try {
                progressDialog = new ProgressDialog(context);
            } catch (Exception ex) {
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Swaps the list that getCount and getView read. The caller must still call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<List<String>> items) {
        this.items= items;
    }


    /**
     * Stored as the row's tag so a recycled row can find its holder. getView refills every field
     * on each bind.
     */
    public static class ViewHolder {
        public Button btnOn;
        public Button btnOff;
        public Button btnIr;
        public Button btnRgb;
        public RadioGroup curtainGroup;
        public RadioGroup tubularGroup;
        public RadioButton closeButton;
        public RadioButton openButton;
        public RadioButton stopButton;
        public RadioButton upButton;
        public RadioButton downButton;
        public RadioButton tubularStopButton;
        public SeekBar dimmerSeekBar;
        public SeekBar fanSeekBar;
    }
    /**
     * onResultsReady gets the two-dimensional string table returned by the DbHelper channel
     * queries, always after a status update has been written.
     */
    public interface ResultCallback {

        void onResultsReady(String[][] result);

    }
}
