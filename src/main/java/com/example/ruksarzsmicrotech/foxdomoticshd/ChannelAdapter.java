/*
 * Renders a home's channel rows and turns taps and slider releases into device commands. getView
 * shows the controls that match each row's channel and equipment type, stores the row's ids on
 * them as tags and installs listeners. If the home status read from DbHelper is Offline, a
 * listener sends a frame straight to the device with TcpSendTask or UdpSendTask. If it is Online,
 * the listener sends a key/value message through the bound SignalRService, whose replies arrive as
 * broadcasts at handleReply. Success paths write the new status to DbHelper and pass a refreshed
 * table to ResultCallback, with fields such as channelId and powerState carrying state from
 * listener to task.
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
 * Items are rows of strings, and the same list goes both to super and to the channels field.
 * getCount and getView read the field, so setChannels changes what is drawn. ArrayAdapter's own
 * calls, such as getItem, keep using the list given here.
 */
public class ChannelAdapter extends ArrayAdapter<List<String>>
{
    /**
     * Set only in onServiceConnected. Every send through it is guarded by serviceBound, which
     * stays false until that callback runs.
     */
    private SignalRService signalService;
    
	/**
	 * Goes true in onServiceConnected and false on disconnect or in unbindSignalService. A bind
	 * request alone leaves it false, because the connection arrives later on the main thread.
	 */
	private boolean serviceBound = false;
	// true while messageReceiver is registered and the service bind requested
	private boolean receiverRegistered = false;
	
	/**
	 * Used for the inflater, resources, DbHelper, progress dialogs, receiver registration, service
	 * binding and starting activities.
	 */
	Context context;

	int iconResId;

	/**
	 * Working fields shared by getView, the listeners, the receiver and both send tasks. getView
	 * overwrites them for each bound row, and listeners overwrite them again from their view's
	 * tags at click time, so they hold the values of the most recent bind or action. roomId is
	 * written only by getView and is the room the refresh queries use.
	 */
	String channelId, roomId, replyChannelId, deviceId,ipAddress, connectionType,homeId,emailId, replyChannelStatus, reply, channelStatus, equipmentType, onlineMessage, iconName;
	String sequenceText = null;
	/**
	 * Home status split on ':'. Only element 0 is compared, with "Online" or "Offline", and any
	 * other value makes the send listeners skip sending. loadStatus refreshes it before each
	 * action.
	 */
	String[] statusParts;
	/**
	 * Receives the refreshed channel table after a confirmed change. It is called from handleReply
	 * and from both tasks' onPostExecute, all on the main thread.
	 */
	private ResultCallback callback;
	private List<List<String>> channels = null;
	/**
	 * Both come from the constructor and are not changed afterwards. An empty filterName selects
	 * the query by home, equipment and room; any other value selects the query by room only.
	 */
	String filterName,equipmentId;
	/**
	 * Each direct send sets sendCount to 1, and each task's onPostExecute adds 1. TcpSendTask
	 * resends only while the result is below 2. errorCode is set to 0 on a TCP success.
	 */
	int sendCount = 0, errorCode;
	/**
	 * Offline frames carry the sequence as one char: sequence 65 becomes (char)65, which is 'A'.
	 * Values above 65535 wrap, since the cast keeps only the low 16 bits.
	 */
	char sequenceChar;
	/**
	 * message is the last frame built, and TcpSendTask reuses it for a resend. powerState is the
	 * status stored in the database when a direct send is confirmed.
	 */
	String message, powerState;

	/**
	 * Requires homeId to parse as an int, because loadStatus runs here. When the status is Online
	 * at construction, the service is bound and the receiver registered at once. Otherwise only a
	 * later bindSignalService call, such as the on button's, sets them up.
	 */
	public ChannelAdapter(Context context, int resource,
			List<List<String>> channels,ResultCallback callback,String home_id,String email_id,String[] status,String equipment_id,String filter_name)
	{
		super(context, resource, channels);

		new Handler();
		new Timer();

		this.context = context;
		this.callback = callback;
		this.channels = channels;
		homeId=home_id;
		emailId=email_id;
		equipmentId=equipment_id;
		filterName=filter_name;
		// Must run before the check below, which reads statusParts[0]. A status with no ':' yields
		// the whole string as that element.
		loadStatus();
		// bind the SignalR service when the home is online
		if(statusParts[0].equals("Online"))
		{
		Intent serviceIntent = new Intent();
	    serviceIntent.setClass(context, SignalRService.class);
		// BIND_AUTO_CREATE starts the service if needed. The call returns before the connection
		// exists, so serviceBound stays false until onServiceConnected.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Registration is tied to the bind, so unbindSignalService can undo both under one flag.
		registerMessageReceiver();
		}
	}

	/**
	 * Handles a reply broadcast from the service. It reads array "A" from the JSON and takes
	 * element 0 as a comma list, with the channel id at index 2 and the status at index 3. It
	 * writes that status to DbHelper and refreshes the list through callback; for
	 * "A":["x,y,12,1"], channel 12 is stored with status 1. The return value is "F" on every path,
	 * and the receiver ignores it.
	 */
	private String handleReply(String jsonStr)
	{
		if (jsonStr != null)
		{
			JSONArray replies;
			DbHelper db;
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				// A body that is not JSON, or has no "A" array, throws here. The method then logs
				// and returns without touching the database.
				replies = json.getJSONArray("A");
				db=new DbHelper(context);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Log.e("ServiceHandler", "No data received from HTTP Request");
				return "F";
			}

			try
			{
				// An empty "A" array throws here. The empty catch below swallows it and leaves the
				// database and the list as they were.
				reply = replies.getString(0);
				String[] entries = reply.split( "," );
				// split never returns an empty array here, so this test passes. A reply with fewer
				// than four fields throws at entries[3] instead, and that also lands in the empty
				// catch.
				if (entries.length > 0)
				{
					replyChannelStatus = entries[3];
					replyChannelId = entries[2];

					// The status is written before the refresh so that the query below already
					// sees it.
					db.updateChannelStatus(replyChannelStatus, replyChannelId);

					// filterName selects the refresh query: by home, equipment and room, or by room only.
					// roomId is the value the latest getView stored.
					if(filterName.equals(""))
					{
						callback.onResult(db.getChannelsWithRoomByIds(homeId,equipmentId,roomId));
					}
					else
					{
						callback.onResult(db.getChannelsByRoom(roomId));
					}
				}
			}
			catch(Exception e)
			{

			}
		} else
		{
			Log.e("ServiceHandler", "No data received from HTTP Request");
		}
		return "F";

	}

	/**
	 * Reads the home's status from DbHelper and splits it into statusParts. Integer.parseInt
	 * throws NumberFormatException if homeId is not a number. Each send listener calls this first,
	 * so a status change saved elsewhere takes effect on the next action.
	 */
	public void loadStatus()
	{
		DbHelper db=new DbHelper(context);
		String status =  db.getStatus(Integer.parseInt(homeId));
		statusParts = status.split(":");
	}

	/**
	 * Performs the same bind as the constructor's Online branch. Binding completes asynchronously,
	 * so a caller that checks serviceBound right after calling this still sees false.
	 */
	public void bindSignalService()
	{
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, SignalRService.class);
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		registerMessageReceiver();
	}

	/**
	 * The flag makes repeated calls register the receiver only once. Only unbindSignalService
	 * clears it.
	 */
	private void registerMessageReceiver()
	{
		if (receiverRegistered)
		{
			return;
		}
		receiverRegistered = true;
		// Only intents with exactly this action string reach messageReceiver.
		IntentFilter filter = new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd");
		// From TIRAMISU on, the overload with a flag is used. RECEIVER_NOT_EXPORTED lets only
		// broadcasts from this app reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(messageReceiver, filter);
		}
	}

	/**
	 * Unregisters the receiver and unbinds the service that the constructor or bindSignalService
	 * set up. The screen showing the adapter calls it when it replaces the adapter or closes.
	 */
	public void unbindSignalService()
	{
		// One flag covers both the receiver and the bind, since the constructor and
		// bindSignalService set them up together. Calling this twice, or when nothing was ever
		// bound, does nothing.
		if (receiverRegistered)
		{
			context.unregisterReceiver(messageReceiver);
			context.unbindService(serviceConnection);
			receiverRegistered = false;
			// Cleared here because onServiceDisconnected is not called for an explicit unbind.
			serviceBound = false;
		}
	}
	/**
	 * Runs on the main thread. The broadcast must carry a "message" string extra: without it
	 * getStringExtra returns null and the toString call throws.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String message = intent.getStringExtra("message").toString();
			handleReply(message);
		}
	};

	/**
	 * The cast to SignalRService.LocalBinder works only when the service runs in this process and
	 * returns that binder type.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			SignalRService.LocalBinder binding = (SignalRService.LocalBinder) binder;
			signalService = binding.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Called when the service's process goes away. The stale signalService reference
			// stays, but the cleared flag stops the listeners from using it.
			serviceBound = false;
		}
	};


	/**
	 * Reads the field rather than ArrayAdapter's list, so setChannels changes the row count.
	 */
	@Override
	public int getCount()
	{
		return channels.size();
	}

	/**
	 * Row ids are positions, so they shift when rows are added or removed.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * One field shared by all rows. getView points it at the current row's image and sets the
	 * image within the same call, so afterwards it holds only the last bound row's view.
	 */
	ImageView icon;

	/**
	 * Kept as the recycled view's tag, but getView reassigns every field with findViewById on each
	 * bind, so it caches no lookups between binds.
	 */
	public static class ChannelViewHolder
	{
		public SeekBar dimmerSeekBar,fanSeekBar;

		public RadioGroup curtainGroup,tubularGroup;
		public RadioButton openButton ;
		public RadioButton closeButton;
		public RadioButton stopButton;
		public RadioButton upButton;
		public RadioButton downButton;
		public RadioButton tubularStopButton;
		public Button onButton;
		public Button offButton;
		public Button irButton;
		public Button rgbButton;

	}

	/**
	 * Binds one row in order: hides all controls, fills the hidden id fields, tags each control
	 * with the row's ids, shows the controls for the channel type, sets the icon and installs
	 * listeners. Any exception, such as a short row or a non-numeric status, sequence or room,
	 * returns the view as bound so far.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final ChannelViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View chView = convertView;

		if (convertView == null)
		{
			// With a null parent the layout root's own layout parameters are dropped, and the list
			// applies its defaults.
			chView = inflater.inflate(R.layout.channel_detailgrid, null);
			holder=new ChannelViewHolder();

			chView.setTag(holder);
		}
		else
		{
			// Recycled views carry the holder that was attached when they were inflated.
			holder = (ChannelViewHolder)convertView.getTag();


		}
		try
		{
			// Row layout by index: 0 channel id, 1 sequence, 2 channel type, 3 channel status, 4
			// device id, 5 equipment id, 6 room id, 7 name, 8 IP address, 10 connection type. A
			// row with fewer than 11 entries throws, and the catch returns the row as bound so far.
			List<String> cRow = channels.get(position);

			// Lookups run on every bind because the holder fields are overwritten each time.
			holder.onButton = chView.findViewById(R.id.btnon);
			holder.offButton = chView.findViewById(R.id.btnoff);
			holder.irButton = chView.findViewById(R.id.btnir);
			holder.dimmerSeekBar = chView.findViewById(R.id.seekbardimmer);
			holder.fanSeekBar = chView.findViewById(R.id.seekbarfan);
			holder.curtainGroup = chView.findViewById(R.id.radiocurtain);
			holder.tubularGroup = chView.findViewById(R.id.radiotubular);
			holder.openButton = chView.findViewById(R.id.rdbopen);
			holder.stopButton = chView.findViewById(R.id.rdbstop);
			holder.closeButton = chView.findViewById(R.id.rdbclose);
			holder.upButton = chView.findViewById(R.id.rdbup);
			holder.tubularStopButton = chView.findViewById(R.id.rdbtstop);
			holder.downButton = chView.findViewById(R.id.rdbdown);
			holder.rgbButton = chView.findViewById(R.id.btnrgb);
			icon = chView.findViewById(R.id.imageView1);
			// Everything is hidden first, because a recycled view may still show the controls of
			// the row it held before.
			holder.onButton.setVisibility(View.INVISIBLE);
			holder.offButton.setVisibility(View.INVISIBLE);
			holder.irButton.setVisibility(View.INVISIBLE);
			holder.dimmerSeekBar.setVisibility(View.INVISIBLE);
			holder.fanSeekBar.setVisibility(View.INVISIBLE);
			holder.curtainGroup.setVisibility(View.INVISIBLE);
			holder.tubularGroup.setVisibility(View.INVISIBLE);
			holder.rgbButton.setVisibility(View.INVISIBLE);

			// Setting all values in listview
			TextView channelNameView = chView.findViewById(R.id.txtchname);

			// These three values decide which controls show and, through resolveIcon, which icon
			// is chosen.
			String chType = cRow.get(2);
			String eqId = cRow.get(5);
			String chStatus = cRow.get(3);

			channelNameView.setText(cRow.get(7));
			TextView channelIdView = chView.findViewById(R.id.ch_id);
			channelIdView.setText(cRow.get(0));

			TextView roomIdView = chView.findViewById(R.id.roomid);
			roomIdView.setText(cRow.get(6));

			TextView sequenceView = chView.findViewById(R.id.Sequence);
			sequenceView.setText(cRow.get(1));
			TextView deviceIdView = chView.findViewById(R.id.Deviceid);
			deviceIdView.setText(cRow.get(4));
			// deviceId, ipAddress, connectionType and channelId are fields, so the next bind
			// overwrites them. Listeners read their own copies back from the tags set below.
			deviceId = deviceIdView.getText().toString();
			TextView equipmentIdView = chView.findViewById(R.id.Equipementid);
			equipmentIdView.setText(cRow.get(5));
			TextView ipAddressView = chView.findViewById(R.id.Ipaddress);
			ipAddressView.setText(cRow.get(8));
			ipAddress = ipAddressView.getText().toString();

			final TextView connectionTypeView = chView.findViewById(R.id.txtconnectiontype);
			connectionTypeView.setText(cRow.get(10));
			// The connection type is kept on the row but hidden, like the id fields hidden after
			// the switch.
			connectionTypeView.setVisibility(View.INVISIBLE);
			connectionType = connectionTypeView.getText().toString();
			channelId = channelIdView.getText().toString();

			// The untagged slot holds the channel id. The keyed slots use string resource ids as
			// keys, since setTag with an int key requires an id from the app's resources.
			holder.onButton.setTag(channelId);
			holder.onButton.setTag(R.string.ondeviceid, deviceId);
			holder.onButton.setTag(R.string.onipadd, ipAddress);
			holder.onButton.setTag(R.string.onconnect,connectionType);

			holder.offButton.setTag(channelId);
			holder.offButton.setTag(R.string.offdeviceid, deviceId);
			holder.offButton.setTag(R.string.offipadd, ipAddress);
			holder.offButton.setTag(R.string.offconnect,connectionType);

			// The IR and RGB buttons only open another screen, so they carry just the channel id
			// and address.
			holder.irButton.setTag(channelId);
			holder.irButton.setTag(R.string.iripadd, ipAddress);

			holder.rgbButton.setTag(channelId);
			holder.rgbButton.setTag(R.string.rgbipadd, ipAddress);

			holder.dimmerSeekBar.setTag(channelId);
			holder.dimmerSeekBar.setTag(R.string.seekbardeviceid, deviceId);
			holder.dimmerSeekBar.setTag(R.string.ip_add, ipAddress);
			holder.dimmerSeekBar.setTag(R.string.ldimmercon, connectionType);

			holder.fanSeekBar.setTag(channelId);
			holder.fanSeekBar.setTag(R.string.seekbarfandeviceid, deviceId);
			holder.fanSeekBar.setTag(R.string.ipadd, ipAddress);
			holder.fanSeekBar.setTag(R.string.fanconnect,connectionType);

			holder.openButton.setTag(channelId);
			holder.openButton.setTag(R.string.rdbopendeviceid, deviceId);
			holder.openButton.setTag(R.string.coipaddr, ipAddress);
			holder.openButton.setTag(R.string.coconnect,connectionType);

			holder.stopButton.setTag(channelId);
			holder.stopButton.setTag(R.string.rdbstopdeviceid, deviceId);
			holder.stopButton.setTag(R.string.csipaddr, ipAddress);
			holder.stopButton.setTag(R.string.csconnect,connectionType);

			holder.closeButton.setTag(channelId);
			holder.closeButton.setTag(R.string.rdbclosedeviceid, deviceId);
			holder.closeButton.setTag(R.string.ccipaddr, ipAddress);
			holder.closeButton.setTag(R.string.ccconnect,connectionType);

			holder.upButton.setTag(channelId);
			holder.upButton.setTag(R.string.tuupdeviceid, deviceId);
			holder.upButton.setTag(R.string.tuipaddr, ipAddress);
			holder.upButton.setTag(R.string.tuconnect,connectionType);

			holder.downButton.setTag(channelId);
			holder.downButton.setTag(R.string.tddowndeviceid, deviceId);
			holder.downButton.setTag(R.string.tdipaddr, ipAddress);
			holder.downButton.setTag(R.string.tdconnect,connectionType);

			holder.tubularStopButton.setTag(channelId);
			holder.tubularStopButton.setTag(R.string.tdstopdeviceid, deviceId);
			holder.tubularStopButton.setTag(R.string.tsipaddr, ipAddress);
			holder.tubularStopButton.setTag(R.string.tsconnect,connectionType);

			// show the controls for the channel type
			switch (chType) {

				case "1": // on/off
					// Equipment ids 1, 3, 5, 6, 8 and 10 get on and off buttons, and 2 and 7 get
					// the open, stop and close group. Any other equipment shows no control for
					// this type.
					if ((eqId.equals("1") || eqId.equals("3") || eqId.equals("5")
							|| eqId.equals("6") || eqId.equals("8") || eqId.equals("10"))) {
						holder.onButton.setVisibility(View.VISIBLE);
						holder.offButton.setVisibility(View.VISIBLE);

					}
					else if(eqId.equals("2") || eqId.equals("7"))
					{
						RadioButton checkedButton;
						// Status 1 checks open and 2 checks stop. Any other value, for example 0,
						// checks close.
						if (chStatus.equals("1")) {
							checkedButton = holder.openButton;
						} else if (chStatus.equals("2")) {
							checkedButton = holder.stopButton;
						} else {
							checkedButton = holder.closeButton;
						}
						// setChecked does not fire click listeners, so restoring the saved state
						// sends no command.
						checkedButton.setChecked(true);
						holder.curtainGroup.setVisibility(View.VISIBLE);
					}

					// resolveIcon only sets the iconName field; the image is loaded after the
					// switch.
					resolveIcon(chType.toString(),eqId.toString(),chStatus.toString());
					break;

				case "2": // Dimmer
					holder.dimmerSeekBar.setVisibility(View.VISIBLE);
					// The status is the dimmer level. A non-numeric status throws, and the row is
					// returned as bound so far.
					holder.dimmerSeekBar.setProgress(Integer.parseInt(chStatus));

					resolveIcon(chType.toString(),eqId.toString(),chStatus.toString());
					break;

				case "4": // Fan
					holder.fanSeekBar.setVisibility(View.VISIBLE);
					// The fan status is used as the slider position, and a non-numeric one throws
					// just as the dimmer's does.
					holder.fanSeekBar.setProgress(Integer.parseInt(chStatus));

					resolveIcon(chType.toString(),eqId.toString(),chStatus.toString());
					break;

				case "5": // RGB
					holder.rgbButton.setVisibility(View.VISIBLE);
					resolveIcon(chType.toString(),eqId.toString(),chStatus.toString());
					break;

				case "6": // IR
					holder.irButton.setVisibility(View.VISIBLE);
					resolveIcon(chType.toString(),eqId.toString(),chStatus.toString());
					break;
			}
			// INVISIBLE keeps these fields' layout space while hiding them.
			channelIdView.setVisibility(View.INVISIBLE);
			roomIdView.setVisibility(View.INVISIBLE);
			sequenceView.setVisibility(View.INVISIBLE);
			deviceIdView.setVisibility(View.INVISIBLE);
			equipmentIdView.setVisibility(View.INVISIBLE);
			ipAddressView.setVisibility(View.INVISIBLE);


			// iconName has the form "drawable/name". getIdentifier resolves it in this package and
			// returns 0 when no such drawable exists.
			int resId = context.getResources().getIdentifier(iconName,
					"drawable", context.getPackageName());
			icon.setImageResource(resId);

			// These are parsed once per bind and kept final, so each listener captures its own
			// row's sequence and room. A non-numeric value throws, and the catch returns the row as
			// bound so far.
			final int sequence = Integer.parseInt(sequenceText = sequenceView.getText().toString());
			final int room = Integer.parseInt(roomId = roomIdView.getText().toString());
			// equipmentType is a field rather than a final local, so at click time the on and off
			// listeners see the value from the most recent bind.
			equipmentType = equipmentIdView.getText().toString();

			// Reloads the home status, reads the ids from this button's tags and sends state 1.
			// For sequence 65, room 3 and device 7, Offline sends "#FD;C;A;1;3;7;@" by TCP or UDP.
			// Online sends "#FD;C;65;1;3;" inside the service message, and any other status sends
			// nothing.
			holder.onButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					loadStatus();

					// Ids come from the clicked view's tags rather than from the shared fields,
					// because those hold whichever row was bound last.
					channelId = (String)v.getTag();
					deviceId = (String)v.getTag(R.string.ondeviceid);
					ipAddress = (String)v.getTag(R.string.onipadd);
					connectionType = (String)v.getTag(R.string.onconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						// the sequence number is sent as a raw character
						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";1;"+room+";"+deviceId+";@";

						if(equipmentType.equals("1"))
						{
							iconName = "drawable/tube_on";
						}
						else if(equipmentType.equals("3"))
						{
							iconName = "drawable/acon";

						}
						else if(equipmentType.equals("5"))
						{
							iconName = "drawable/projectoropen";
						}

						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						// execute runs on the main thread and only queues the task; exceptions it
						// throws are swallowed here. A connection type other than 1 (TCP) or 2
						// (UDP) sends nothing.
						try
						{
							// Set before execute because the task's onPostExecute stores this
							// value on success.
							powerState = "1";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						// The Online frame carries the sequence in decimal and no device id. The
						// device id travels in the outer message instead.
						message = "#FD;C;"+sequence+";"+"1"+";"+room+";" ;
						channelStatus = "1";
						// Comma-separated key:value pairs holding the address, the frame, homeId,
						// the connection type, the channel id, the new status, the device id and
						// the email, with CID set to 0.
						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						// Only the on button binds on demand; the other listeners send only if the
						// service is already bound. The bind completes later, so this click still
						// finds serviceBound false and sends nothing.
						if (!serviceBound)
						{
							bindSignalService();
						}

						if (serviceBound)
						{
							// The database is not updated here. The status changes only when the
							// service's reply reaches handleReply.
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						if(equipmentType.equals("1"))
						{
							iconName = "drawable/tube_on";
						}
						else if(equipmentType.equals("3"))
						{
							iconName = "drawable/acon";

						}
						else if(equipmentType.equals("5"))
						{
							iconName = "drawable/projectoropen";
						}

						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}



				}
			});

			// Follows the same flow as the on button with state 0 and the off icons. It does not
			// bind the service, so an unbound Online home sends nothing.
			holder.offButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					loadStatus();

					channelId = (String)v.getTag();
					deviceId = (String)v.getTag(R.string.offdeviceid);
					ipAddress = (String)v.getTag(R.string.offipadd);
					connectionType = (String)v.getTag(R.string.offconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";0;"+room+";"+deviceId+";@";

						if(equipmentType.equals("1"))
						{
							iconName = "drawable/tube_off";
						}
						else if(equipmentType.equals("3"))
						{
							iconName = "drawable/acoff";
						}
						else if(equipmentType.equals("5"))
						{
							iconName = "drawable/projectorclose";
						}

						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "0";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"0"+";"+room+";";
						channelStatus = "0";
						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						if(equipmentType.equals("1"))
						{
							iconName = "drawable/tube_off";
						}
						else if(equipmentType.equals("3"))
						{
							iconName = "drawable/acoff";
						}
						else if(equipmentType.equals("5"))
						{
							iconName = "drawable/projectorclose";
						}

						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}
			});

			// Nothing is sent while dragging; the level is sent once when the finger lifts. Levels
			// 0 to 8 each send that level with icon boff or b_1 to b_8, and any other progress
			// sends nothing.
			holder.dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{

				// The last released level for this row's listener. Each bind creates a new
				// listener with its own copy.
				int progress=0;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					loadStatus();
					channelId = (String)seekBar.getTag();
					deviceId =  (String)seekBar.getTag(R.string.seekbardeviceid);
					ipAddress = (String)seekBar.getTag(R.string.ip_add);
					connectionType = (String)seekBar.getTag(R.string.ldimmercon);

					// Read after release, so this is the final position, not an intermediate one.
					progress = seekBar.getProgress();
					if(progress == 1)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							// Offline dimmer frame for level 1. For sequence 65, room 3 and device
							// 7 it is "#FD;C;A;1;3;7;@".
							message = "#FD;C;"+sequenceChar+";1;"+room+";"+deviceId+";@";

							// Setting the position the bar already has changes nothing, so the bar
							// stays at the sent level.
							seekBar.setProgress(1);
							iconName = "drawable/b_1";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "1";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							// Online dimmer frames differ from the on button's: they omit the room
							// and end with the device id and '@', for example "#FD;C;65;1;7;@".
							message = "#FD;C;"+sequence+";"+"1"+";"+deviceId+";@";
							channelStatus = "1";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}
							seekBar.setProgress(1);
							iconName = "drawable/b_1";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==2)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";2;"+room+";"+deviceId+";@";

							seekBar.setProgress(2);
							iconName = "drawable/b_2";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "2";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"2"+";"+deviceId+";@";
							channelStatus = "2";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(2);
							iconName = "drawable/b_2";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==3)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";3;"+room+";"+deviceId+";@";

							seekBar.setProgress(3);
							iconName = "drawable/b_3";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "3";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"3"+";"+deviceId+";@";
							channelStatus = "3";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(3);
							iconName = "drawable/b_3";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==4)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";4;"+room+";"+deviceId+";@";

							seekBar.setProgress(4);
							iconName = "drawable/b_4";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "4";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"4"+";"+deviceId+";@";
							channelStatus = "4";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(4);
							iconName = "drawable/b_4";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==5)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";5;"+room+";"+deviceId+";@";

							seekBar.setProgress(5);
							iconName = "drawable/b_5";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "5";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"5"+";"+deviceId+";@";
							channelStatus = "5";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(5);
							iconName = "drawable/b_5";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==6)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";6;"+room+";"+deviceId+";@";

							seekBar.setProgress(6);
							iconName = "drawable/b_6";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "6";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"6"+";"+deviceId+";@";
							channelStatus = "6";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(6);
							iconName = "drawable/b_6";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==7)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";7;"+room+";"+deviceId+";@";
							seekBar.setProgress(7);
							iconName = "drawable/b_7";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "7";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"7"+";"+deviceId+";@";
							channelStatus = "7";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(7);
							iconName = "drawable/b_7";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==8)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";8;"+room+";"+deviceId+";@";

							seekBar.setProgress(8);
							iconName = "drawable/b_8";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "8";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"8"+";"+deviceId+";@";
							channelStatus = "8";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(8);
							iconName = "drawable/b_8";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					// Level 0 is tested last but independently. Each level test is a separate if,
					// and only one can match the single progress value.
					if(progress==0)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";0;"+room+";"+deviceId+";@";

							seekBar.setProgress(0);
							iconName = "drawable/boff";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "0";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"0"+";"+deviceId+";@";
							channelStatus = "0";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(0);
							iconName = "drawable/boff";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				// Intermediate positions are ignored; only onStopTrackingTouch sends.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser)
				{

				}
			});

			// Follows the dimmer's flow with levels 0 to 4 and icons foff and f1 to f4. Any other
			// progress sends nothing.
			holder.fanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				int progress=0;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					loadStatus();
					// The fan reads its own tag keys, set in getView, which are distinct from the
					// dimmer's.
					deviceId = (String)seekBar.getTag(R.string.seekbarfandeviceid);
					channelId = (String)seekBar.getTag();
					ipAddress = (String)seekBar.getTag(R.string.ipadd);
					connectionType =  (String)seekBar.getTag(R.string.fanconnect);

					progress = seekBar.getProgress();
					if(progress==1)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";1;"+room+";"+deviceId+";@";

							seekBar.setProgress(1);
							iconName = "drawable/f1";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "1";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"1"+";"+deviceId+";@";
							channelStatus = "1";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(1);
							iconName = "drawable/f1";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==2)
					{
						if (statusParts[0].equals("Offline")) {
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";2;"+room+";"+deviceId+";@";

							seekBar.setProgress(2);
							iconName = "drawable/f2";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try {
								powerState = "2";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							} catch (Exception e) {
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"2"+";"+deviceId+";@";
							channelStatus = "2";
							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(2);
							iconName = "drawable/f2";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==3)
					{
						if (statusParts[0].equals("Offline")) {
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";3;"+room+";"+deviceId+";@";

							seekBar.setProgress(3);
							iconName = "drawable/f3";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try {
								powerState = "3";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							} catch (Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"3"+";"+deviceId+";@";
							channelStatus = "3";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(3);
							iconName = "drawable/f3";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==4)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;

							sequenceChar=(char)sequence;
							message = "#FD;C;"+sequenceChar+";4;"+room+";"+deviceId+";@";

							seekBar.setProgress(4);
							iconName = "drawable/f4";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "4";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"4"+";"+deviceId+";@";
							channelStatus = "4";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(4);
							iconName = "drawable/f4";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}

					if(progress==0)
					{
						if (statusParts[0].equals("Offline"))
						{
							sendCount = 1;
							sequenceChar=(char)sequence;

							message = "#FD;C;"+sequenceChar+";0;"+room+";"+deviceId+";@";

							seekBar.setProgress(0);
							iconName = "drawable/foff";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
							try
							{
								powerState = "0";
								if(connectionType.equals("1"))
								{
									new TcpSendTask().execute(ipAddress, message);
								}
								else if(connectionType.equals("2"))
								{
									new UdpSendTask().execute(ipAddress, message);
								}
							}
							catch(Exception e)
							{
							}
						}
						else if(statusParts[0].equals("Online"))
						{
							message = "#FD;C;"+sequence+";"+"0"+";"+deviceId+";@";
							channelStatus = "0";

							onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
							if (serviceBound)
							{
								signalService.sendMessageFromMember(homeId, onlineMessage);
							}

							seekBar.setProgress(0);
							iconName = "drawable/foff";
							iconResId = context.getResources().getIdentifier(iconName,
									"drawable", context.getPackageName());
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{

				}
			});

			// Sends state 1 and selects curtain_open. Offline the frame includes the room; Online
			// it carries the device id instead, as the dimmer's does.
			holder.openButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					deviceId =  (String)v.getTag(R.string.rdbopendeviceid);
					ipAddress = (String)v.getTag(R.string.coipaddr);
					connectionType = (String)v.getTag(R.string.coconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";1;"+room+";"+deviceId+";@";
						iconName = "drawable/curtain_open";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "1";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}

					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"1"+";"+deviceId+";@";
						channelStatus = "1";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}
						iconName = "drawable/curtain_open";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}

			});

			// Close sends state 0 with icon curtain_close and otherwise matches open.
			holder.closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					ipAddress = (String)v.getTag(R.string.ccipaddr);
					deviceId =  (String)v.getTag(R.string.rdbclosedeviceid);
					connectionType = (String)v.getTag(R.string.ccconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";0;"+room+";"+deviceId+";@";
						iconName = "drawable/curtain_close";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "0";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"0"+";"+deviceId+";@";
						channelStatus = "0";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						iconName = "drawable/curtain_close";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}

			});

			// Stop sends state 2 with icon curtain_stop and otherwise matches open.
			holder.stopButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					deviceId =  (String)v.getTag(R.string.rdbstopdeviceid);
					ipAddress = (String)v.getTag(R.string.csipaddr);
					connectionType = (String)v.getTag(R.string.csconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;
						sequenceChar=(char)sequence;

						message = "#FD;C;"+sequenceChar+";2;"+room+";"+deviceId+";@";
						iconName = "drawable/curtain_stop";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
						try
						{
							powerState = "2";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"2"+";"+deviceId+";@";
						channelStatus = "2";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						iconName = "drawable/curtain_stop";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}
			});

			//tubular
			holder.upButton.setOnClickListener(new View.OnClickListener()
			{
				// Roller up sends state 1 with icon roller_up. The tubular buttons send the same
				// states as open, close and stop.
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					deviceId =  (String)v.getTag(R.string.tuupdeviceid);
					ipAddress = (String)v.getTag(R.string.tuipaddr);
					connectionType = (String)v.getTag(R.string.tuconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";1;"+room+";"+deviceId+";@";
						iconName = "drawable/roller_up";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "1";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"1"+";"+deviceId+";@";
						channelStatus = "1";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						iconName = "drawable/roller_up";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}
			});

			// Down sends state 0 with icon roller_blind_down.
			holder.downButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					deviceId =  (String)v.getTag(R.string.tddowndeviceid);
					ipAddress = (String)v.getTag(R.string.tdipaddr);
					connectionType = (String)v.getTag(R.string.tdconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";0;"+room+";"+deviceId+";@";
						iconName = "drawable/roller_blind_down";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "0";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"0"+";"+deviceId+";@";
						channelStatus = "0";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						iconName = "drawable/roller_blind_down";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}
			});

			// Tubular stop sends state 2 with icon roller_blind_stop.
			holder.tubularStopButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadStatus();
					channelId = (String)v.getTag();
					deviceId =  (String)v.getTag(R.string.tdstopdeviceid);
					ipAddress = (String)v.getTag(R.string.tsipaddr);
					connectionType = (String)v.getTag(R.string.tsconnect);

					if (statusParts[0].equals("Offline"))
					{
						sendCount = 1;

						sequenceChar=(char)sequence;
						message = "#FD;C;"+sequenceChar+";2;"+room+";"+deviceId+";@";
						iconName = "drawable/roller_blind_stop";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());

						try
						{
							powerState = "2";
							if(connectionType.equals("1"))
							{
								new TcpSendTask().execute(ipAddress, message);
							}
							else if(connectionType.equals("2"))
							{
								new UdpSendTask().execute(ipAddress, message);
							}
						}
						catch(Exception e)
						{
						}
					}
					else if(statusParts[0].equals("Online"))
					{
						message = "#FD;C;"+sequence+";"+"2"+";"+deviceId+";@";
						channelStatus = "2";

						onlineMessage = "IpAddress:"+ipAddress+",Msg:"+message+",Home_Id:"+homeId+",Status:U,PType:M,ConnectionType:"+connectionType+",Ch_Id:"+channelId+",Channel_Status:"+channelStatus+",Device_Id:"+deviceId+",EmailId:"+emailId+",CID:0";
						if (serviceBound)
						{
							signalService.sendMessageFromMember(homeId, onlineMessage);
						}

						iconName = "drawable/roller_blind_stop";
						iconResId = context.getResources().getIdentifier(iconName,
								"drawable", context.getPackageName());
					}
				}
			});

			// IR and RGB open a separate screen with the channel id as the CHID extra. They send
			// nothing and ignore the home status.
			holder.irButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					channelId = (String)v.getTag();
					Intent i = new Intent(context,IRActivity.class);
					i.putExtra("CHID",channelId);
					context.startActivity(i);

				}
			});

			holder.rgbButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					channelId = (String)v.getTag();
					Intent i = new Intent(context,LedActivity.class);
					i.putExtra("CHID",channelId);
					context.startActivity(i);

				}
			});
		}
		catch(Exception ex)
		{
			// The partly bound view is returned so the list still gets a row. Controls after the
			// failing step keep whatever the recycled view held.
			return chView;
		}
		return chView;



	}


	/**
	 * Sets iconName from the equipment id first, then the channel type and status; it loads
	 * nothing itself. Combinations it does not list leave iconName unchanged, for example
	 * equipment 1 with type 1 and status 5, or equipment 4.
	 */
	public void resolveIcon(String channelType,String eqType,String channelStatus)
	{
		switch(eqType)
		{
			case "1":
				if(channelType.equals("1"))
				{

					if(channelStatus.equals("1"))
					{
						iconName="drawable/tube_on";
					}
					else if(channelStatus.equals("0"))
					{
						iconName="drawable/tube_off";
					}
				}
				else if(channelType.equals("2"))
				{
					// Statuses 1 to 8 map to b_1 to b_8, and anything else, including 0, maps to
					// boff.
					if (channelStatus.equals("1"))
					{
						iconName = "drawable/b_1";
					}
					else if (channelStatus.equals("2"))
					{
						iconName = "drawable/b_2";
					}
					else if (channelStatus.equals("3"))
					{
						iconName = "drawable/b_3";
					}
					else if (channelStatus.equals("4"))
					{
						iconName = "drawable/b_4";
					}
					else if (channelStatus.equals("5"))
					{
						iconName = "drawable/b_5";
					}
					else if (channelStatus.equals("6"))
					{
						iconName = "drawable/b_6";
					}
					else if (channelStatus.equals("7"))
					{
						iconName = "drawable/b_7";
					}
					else if (channelStatus.equals("8"))
					{
						iconName = "drawable/b_8";
					}
					else
					{
						iconName = "drawable/boff";
					}
				}
				else if(channelType.equals("4"))
				{
					// Statuses 0 to 3 map directly, and any other value, for example 7, shows b_4.
					if(channelStatus.equals("0"))
					{
						iconName = "drawable/boff";
					}
					else if (channelStatus.equals("1"))
					{
						iconName = "drawable/b_1";
					}
					else if (channelStatus.equals("2"))
					{
						iconName = "drawable/b_2";
					}
					else if (channelStatus.equals("3"))
					{
						iconName = "drawable/b_3";
					}else
					{
						iconName = "drawable/b_4";
					}

				}
				else if(channelType.equals("6"))
				{
					iconName="drawable/irbulb_on";
				}
				break;

			// Status 1 is open and 2 is stop; any other value is close, the same rule getView uses
			// to check a radio button.
			case "2":
				if (channelStatus.equals("1"))
				{

					iconName = "drawable/curtain_open";
				} else if (channelStatus.equals("2")) {
					iconName = "drawable/curtain_stop";

				} else
				{
					iconName = "drawable/curtain_close";
				}
				break;

			// For types other than 6, only status 1 gives acon; status 2, for example, gives
			// acoff.
			case "3":

				if(channelType.equals("6"))
				{
					iconName="drawable/acon";
				}
				else
				{
					if (channelStatus.equals("1")) {

						iconName = "drawable/acon";
					} else
					{
						iconName = "drawable/acoff";
					}
				}

				break;

			case "5":

				if(channelType.equals("6"))
				{
					iconName="drawable/projectoropen";
				}
				else
				{
					if (channelStatus.equals("1")) {

						iconName = "drawable/projectoropen";
					} else
					{
						iconName = "drawable/projectorclose";
					}
				}
				break;
			case "6":

				if(channelType.equals("6"))
				{
					iconName="drawable/tvon";
				}
				else
				{
					if (channelStatus.equals("1")) {

						iconName = "drawable/tvon";
					} else
					{
						iconName = "drawable/tvoff";
					}
				}
				break;
			// Uses the same three-way rule as case 2, with roller icons.
			case "7":
				if (channelStatus.equals("1"))
				{
					iconName = "drawable/roller_up";
				}
				else if (channelStatus.equals("2"))
				{
					iconName = "drawable/roller_blind_stop";

				} else
				{
					iconName = "drawable/roller_blind_down";
				}
				break;
			// Statuses 0 to 3 map directly; anything else, for example 9, gives f4.
			case "8":
				if (channelStatus.equals("0")) {

					iconName = "drawable/foff";
				}
				else if(channelStatus.equals("1"))
				{
					iconName = "drawable/f1";
				}
				else if(channelStatus.equals("2"))
				{
					iconName = "drawable/f2";
				}
				else if(channelStatus.equals("3"))
				{
					iconName = "drawable/f3";
				}
				else
				{
					iconName = "drawable/f4";
				}
				break;
			case "10":
				if(channelType.equals("6"))
				{
					iconName="drawable/led_on";
				}
				else
				{
					// Type 6 was handled above, so here led_on comes from status 1 or type 5.
					// Status 0 gives led_off, and any other status leaves iconName unchanged.
					if (channelStatus.equals("1")||channelType.equals("5")||channelType.equals("6")) {

						iconName = "drawable/led_on";
					} else if(channelStatus.equals("0"))
					{
						iconName = "drawable/led_off";
					}
				}
				break;
			// Cases 11 to 13 set an icon only for type 6.
			case "11":
				if(channelType.equals("6"))
				{
					iconName="drawable/amplifier";
				}
				break;
			case "12":
				if(channelType.equals("6"))
				{
					iconName="drawable/dvdplayer";
				}
				break;
			case "13":
				if(channelType.equals("6"))
				{
					iconName="drawable/settopbox";
				}
				break;
		}
	}

	/**
	 * Takes the address and frame as the first and second parameters. Sends the frame with CR LF
	 * to TCP port 5000, then returns the first reply line, or "F" on an unknown host, an IO
	 * failure or no reply line.
	 */
	public class TcpSendTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, both on the main
		 * thread.
		 */
		ProgressDialog dialog = null;

		@Override
		protected String doInBackground(String... params)
		{
			Socket socket = null;
			String result = null;
			try
			{
				// Runs on a worker thread, so a name lookup here does not block the UI. An
				// unresolvable address gives "F".
				InetAddress serverIp = InetAddress.getByName(params[0]);

				socket = new Socket();

				// CR LF is appended as the frame terminator for both transports.
				String msg = params[1] + "\r\n";
				// Allows 3000 ms to connect, then 3000 ms for the reply line. A timeout is an
				// IOException and yields "F".
				socket.connect(new InetSocketAddress(serverIp, 5000), 3000);
				socket.setSoTimeout(3000);

				// A write failure is ignored, so the task still goes on to read a reply.
				try
				{
					PrintWriter out = new PrintWriter(socket.getOutputStream(), false);
					out.write(msg);
					out.flush();
				}
				catch(Exception ex)
				{
				}

				// Read response

				BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// readLine waits for a line ending. A reply without one is returned only if the
				// device then closes the connection; otherwise the read times out and the result
				// is "F".
				result = br.readLine();

				socket.close();
			}
			catch (UnknownHostException e)
			{
				result = "F";
				e.printStackTrace();
			}
			catch (IOException e)
			{
				result = "F";


				e.printStackTrace();
			} finally
			{
				if (socket != null)
				{
					try
					{
						socket.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			// readLine gives null when the device closes the connection without a line
			return result != null ? result : "F";
		}

		/**
		 * Success means a reply of exactly "*HELLO*K" or "*HELLO*": powerState is stored for
		 * channelId and the list is refreshed. Any other reply, including "F", resends message
		 * only while sendCount after the increment is below 2. A send that started at 1 reaches 2
		 * and is not repeated.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			DbHelper db = new DbHelper(context);
			dialog.dismiss();

			sendCount++;

			if(result.equals("*HELLO*K") || result.equals("*HELLO*") )
			{
				// channelId and powerState are read as the shared fields stand when the reply
				// arrives, which is the last action's values.
				db.updateChannelStatus(powerState, channelId);

				errorCode=0;

				if(filterName.equals(""))
				{
					callback.onResult(db.getChannelsWithRoomByIds(homeId,equipmentId,roomId));
				}
				else
				{
					callback.onResult(db.getChannelsByRoom(roomId));
				}
			} else {
				if (sendCount < 2)
				{
					try
					{
						new TcpSendTask().execute(ipAddress, message);
					} catch (Exception e)
					{
					}
				}
			}

		}

		/**
		 * Shows a modal, non-cancelable spinner on the main thread before the send starts. A
		 * failure to create the dialog is reported in a toast.
		 */
		@Override
		protected void onPreExecute()
		{
			try
			{
				dialog = new ProgressDialog(context);
			}
			catch(Exception e)
			{
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}

			dialog.setMessage("Please wait..");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	/**
	 * Sends the frame with CR LF as one datagram to port 5000 and waits up to 1000 ms for one
	 * reply datagram. The result is its text, or "F" on a timeout or any failure. Success triggers
	 * the same database update and refresh as TCP, with no resend.
	 */
	public class UdpSendTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog dialog = null;

		@Override
		protected String doInBackground(String... params)
		{

			String response = "F";
			// receive cuts a reply longer than 1000 bytes to this size.
			byte[] buffer = new byte[1000];

			DatagramSocket clientSocket = null;

			try
			{
				String msg = params[1] + "\r\n"; //adding cr lf to msg
				InetAddress address = InetAddress.getByName(params[0]);
				clientSocket = new DatagramSocket();
				DatagramPacket sendPacket = new DatagramPacket(msg.getBytes(), msg.length(), address, 5000);
				// Broadcast is enabled so that ipAddress may also be a broadcast address.
				clientSocket.setBroadcast(true);

				clientSocket.send(sendPacket);

				DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);

				// The 1000 ms timeout applies to each receive call.
				clientSocket.setSoTimeout(1000);
				// after a timeout the socket is closed, so the next receive fails and ends the task with "F"
				while (true)
				{
					try
					{
						clientSocket.receive(receivePacket);
						// Decoded with the platform default charset, using only the bytes actually
						// received.
						response =  new String(buffer, 0, receivePacket.getLength());
						break;
					}
					catch(SocketTimeoutException ex)
					{
						System.out.println("Timeout reached!!! " + ex);
						clientSocket.close();
					}
				}
			}
			catch (Exception e)
			{
				response = "F";
				e.printStackTrace();
			}
			finally
			{
				if(clientSocket != null)
					clientSocket.close();


			}
			return response;
		}

		/**
		 * Success is an exact "*HELLO*K" or "*HELLO*", or any reply containing the letter K. For
		 * example "OK" counts, while "F" does not.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			DbHelper db = new DbHelper(context);
			boolean containsK = false;

            // Scans the whole reply for 'K', which gives the same result as String.contains("K").
            for (int i=0; i<result.length(); i++) {
                if (String.valueOf(result.charAt(i)).equals("K"))
                    containsK = true;
            }

			sendCount++;

			if(result.equals("*HELLO*K") || result.equals("*HELLO*") || containsK == true)
			{
                db.updateChannelStatus(powerState, channelId);

				if(filterName.equals(""))
				{
					callback.onResult(db.getChannelsWithRoomByIds(homeId,equipmentId,roomId));
				}
				else
				{
					callback.onResult(db.getChannelsByRoom(roomId));
				}
			}

		}

		/**
		 * Creates and configures the dialog. If construction fails, the exception text is shown as
		 * a toast.
		 */
		@Override
		protected void onPreExecute()
		{
			try
			{
				dialog = new ProgressDialog(context);
			}
			catch(Exception e)
			{
				Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			}

			dialog.setMessage("Please wait..");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
		}

	}


	/**
	 * Replaces only the list that getCount and getView read. It does not notify the list view, so
	 * the rows redraw on the next notifyDataSetChanged or layout pass.
	 */
	public void setChannels(List<List<String>> channels)
	{
		this.channels = channels;
	}

	/**
	 * Receives the rows returned by DbHelper's channel queries after a status change.
	 * Implementations are called on the main thread.
	 */
	public interface ResultCallback{
		void onResult(String[][] channels);
	}
}
