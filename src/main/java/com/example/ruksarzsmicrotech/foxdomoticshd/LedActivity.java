/*
 * Drives one LED channel of a home from this screen: five seek bars, a color picker and a set of
 * action bar items each produce a red, green, blue, white, intensity and effect set, which is
 * formatted into a "#FD;R;" line. Before each send the home's status is read again from the
 * database. When it is Offline and the channel's connection type is "2", the line goes as a UDP
 * datagram to the channel's IP address through UdpSendTask. When it is Online, the line is wrapped
 * in a longer key-value message and passed to the bound SignalR service. onCreate must run first,
 * because it loads homeId, email and the channel row and binds the service that every handler
 * depends on.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import color.picker.view.ColorPickerView;

import com.amitekhd.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Every handler uses the red, green, blue, white, intensity, effect, udpMessage and signalMessage
 * fields as scratch space, so each one overwrites all of them before it builds a message. The
 * values left behind are those of the last handler that ran on the main thread, and no handler
 * relies on values from an earlier one.
 */
public class LedActivity extends AppCompatActivity {

    /**  Bar to select Red Value. */
    SeekBar redBar;
    /**  Bar to select Green Value. */
    SeekBar greenBar;
    /**  Bar to select Blue Value. */
    SeekBar blueBar;
    /**  Bar to select White Value. */
    SeekBar whiteBar;
    /**  Bar to set Intensity. */
    SeekBar intensityBar;
    /** Txt View For Channel Name. */
    TextView channelNameView;
    /**  Txt View to set Channel Communication Type. */
    TextView connectionTypeView;
    /** Home Id of Channel. */
    String homeId = null;
    /** Id Channel. */
    String channelId;
    /**   Color Value Selected in the Color Picker. */
    int selectedColor;
    /** Red Value */
    String red;
    /** Green Value */
    String green;
    /** Blue Value */
    String blue;
    /** White Value */
    String white;
    /** Intensity Value */
    String intensity;
    /** Device Id */
    String deviceId;
    /** String to Store Connection Type */
    String connectionType;
    /** Room Id of Channel */
    String roomId;
    /** String to Store Email Id  */
    String email;
    /** Multi Dimensional String Array to Store Channel Details */
    String[][] channelDetails;
    /** String Variable to store Active Effect */
    String effect;
    /** Message to be send on UDP */
    String udpMessage;
    /** Message to be send to server */
    String signalMessage;
    /**Ip Address */
    String ipAddress;
    /**   Status fields of the current home */
    String[] statusParts;
    /**   To check for busy UDP state */
    int udpBusy=0;
    /**   Set while a color picker selection is being sent */
    int sending=0;
    /**   Boolean variable to check for service status */
    private boolean serviceBound = false;
    /** Database helper */
    final DbHelper db = new DbHelper(this);
    /**   Color Slot. */
    ImageView colorSlot;
    /** Info of Login User*/
    String homeInfo;
    /**   Service Connection Service. */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        /**
         * Called when the connection with the service is established.
         *
         * @param className The concrete component name of the service that has been connected.
         * @param service   The IBinder of the Service's communication channel, which you can now make
         *                  calls on.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because the intent in onCreate names SignalRService, and this code
            // expects its binder to be a LocalBinder; a binder of another type would throw
            // ClassCastException here.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The service reference is kept for every later send. The send code tests
            // serviceBound, not this field, before it calls the service.
            signalService = binder.getService();
            // The flag is set after signalService, so any handler that sees serviceBound true also
            // sees a non-null reference. This callback and the handlers both run on the main
            // thread, so the two assignments cannot interleave with a send.
            serviceBound = true;
        }


        /**
         * Called when a connection to the Service has been lost.  This typically
         * happens when the process hosting the service has crashed or been killed.
         * This does not remove the ServiceConnection itself -- this
         * binding to the service will remain active, and you will receive a call
         * to onServiceConnected when the Service is next running.
         *
         * @param name The concrete component name of the service whose
         *             connection has been lost.
         */
        public void onServiceDisconnected(ComponentName name) {
            // signalService keeps pointing at the old instance. Clearing the flag is what stops
            // the handlers from calling it until onServiceConnected runs again.
            serviceBound = false;
        }
    };
    /* SignalR Service */
    private SignalRService signalService;

    /**
     * The home, login and status reads must come before the listeners are set up, because every
     * send uses homeId, email and statusParts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate and setContentView must come before any findViewById, because the views
        // exist only after the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led);
        //Initialize All Views
        channelNameView = findViewById(R.id.txtchannelname);
        colorSlot = findViewById(R.id.colorSlot);
        redBar = findViewById(R.id.seekbarred);
        greenBar = findViewById(R.id.seekbargreen);
        blueBar = findViewById(R.id.seekbarblue);
        whiteBar = findViewById(R.id.seekbarwhite);
        intensityBar = findViewById(R.id.seekbarintensity);
        connectionTypeView = findViewById(R.id.txtconnectiontype);
        // The connection type view is hidden but still used: its text, set from the channel row
        // below, is read back as connectionType.
        connectionTypeView.setVisibility(View.INVISIBLE);
        // Gives the swatch a starting color filter before any color is chosen. The picker later
        // changes the swatch's background color and leaves this filter as it is.
        colorSlot.setColorFilter(16777215);
        // getCurrentHome returns a ":"-separated line whose first field is taken as homeId. The
        // homeInfo field is then reused to hold the login summary.
        homeInfo = db.getCurrentHome();
        homeId = homeInfo.split(":")[0];
        // homeId must be numeric text, or Integer.parseInt throws NumberFormatException and the
        // screen fails to open. loadStatus repeats the same parse before every send.
        homeInfo = db.getLoginSummary(Integer.parseInt(homeId));
        // The first ":" field of the login summary becomes email, which goes into the EmailId
        // field of every message sent to the service.
        email = homeInfo.split(":")[0];
        // statusParts[0] holds the status word. Only "Online" and "Offline" are acted on anywhere
        // on this screen.
        statusParts = db.getStatus(Integer.parseInt(homeId)).split(":");
        // The service is bound only here and unbound in onDestroy. If the home is not Online when
        // the screen opens, serviceBound stays false and Online sends are skipped until the
        // activity is created again.
        if (statusParts[0].equals("Online")) {
            // An explicit intent naming SignalRService. BIND_AUTO_CREATE creates the service if it
            // is not already running, and the binding lasts until onDestroy unbinds it.
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(LedActivity.this, SignalRService.class);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The channel id comes from the "CHID" extra of the starting intent and is passed to the
        // channel lookup together with homeId.
        channelId = getIntent().getStringExtra("CHID");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        // A plain TextView is used as a custom action bar view so the title can come from the
        // channel row and have its own size and color.
        TextView title = new TextView(this);
        // Only the first row is used. Its columns are 7 channel name, 11 action bar title, 8 IP
        // address, 4 device id, 6 room id and 10 connection type. If no row is found, these fields
        // stay null and the title stays empty.
        channelDetails = db.getChannelByHomeAndId(homeId, channelId);
        if (channelDetails != null) {
            channelNameView.setText(channelDetails[0][7]);
            title.setText(channelDetails[0][11]);
            ipAddress = channelDetails[0][8];
            deviceId = channelDetails[0][4];
            roomId = channelDetails[0][6];
            connectionTypeView.setText(channelDetails[0][10]);
            // connectionType is read back from the view, so it is exactly the text of column 10
            // set on the line above. Later sends compare it to "2".
            connectionType = connectionTypeView.getText().toString();
        }
        title.setTextSize(20);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setTextColor(Color.parseColor("#eaeaea"));
        // setDisplayOptions with DISPLAY_SHOW_CUSTOM alone replaces the existing display options,
        // so the custom title view is shown instead of the standard title. The next two calls add
        // the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
// Listener for Red Seekbar
        redBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Runs on every progress step. The fromUser test ignores changes made by setProgress
            // in the picker and menu handlers, so those programmatic moves never trigger a send of
            // their own.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                      // Status is read again on each step, so a status change in the database
                      // between steps decides the route of the very next message.
                      loadStatus();
                            //Set Variables to be Send on Ip
                            red = Integer.toString(progress);
                            // The other channels are read from their bars, so each message carries
                            // the full current state and not only the value that changed.
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            // Drags always send effect 0, so moving any bar replaces an effect
                            // number chosen from the menu with 0 in the next message.
                            effect = Integer.toString(0);
                            // IF Communication type 2 and channel is Offline than Send on UDP
                            if (statusParts[0].equals("Offline")) {

                                // Offline mode sends one UDP datagram for every progress step
                                // while dragging. The layout is "#FD;R;" followed by red, green,
                                // blue, white, intensity, effect, room id and device id, each ending
                                // in ";", then CRLF. With red 255, the other channels 0, intensity
                                // 100 and effect 0, it reads "#FD;R;255;0;0;0;100;0;" followed by
                                // room id, the device id and the line end.
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                                // Only connection type "2" goes over UDP. For any other type, an
                                // Offline drag sends nothing at all.
                                if (connectionType.equals("2")){
                                    udpBusy=1;
                                    if(udpBusy==1) {
                                        // Each call starts a new task that binds its own socket.
                                        // AsyncTask.execute runs tasks one after another on its
                                        // serial executor, so fast steps queue up instead of
                                        // competing for the same local port.
                                        new UdpSendTask().execute(ipAddress, udpMessage);
                                    }
                                }
                            }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Runs once, when the finger lifts. This is the only point at which a drag reaches the
            // service.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While Tracking Complete than Send to server.
                    loadStatus();
                            //Set Variables to be Send on Ip
                            red = Integer.toString(seekBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);
                            // Only Online is handled on release. Offline sends already went out
                            // step by step, and any other status word sends nothing.
                            if (statusParts[0].equals("Online")) {
                                // The service copy of the line has no CRLF, unlike the UDP
                                // datagram. With red 10, green 20, blue 30, white 0, intensity 50
                                // and effect 0, it reads "#FD;R;10;20;30;0;50;0;" followed by room
                                // id, ";", device id and a final ";".
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                                // Wraps the line in comma-separated key:value pairs. Ch_Id and CID
                                // are always "0", Channel_Status is "0", Status is "U" and PType
                                // is "R", and Msg carries the whole "#FD" line.
                                signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                                // If the home was not Online when the screen opened, the service
                                // was never bound, so this test is false and the release is
                                // dropped without any notice to the user.
                                if (serviceBound) {
                                    // homeId is passed both as the first argument and inside the
                                    // Home_Id field of the message.
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }

                            }


            }
        });
        // Listener for Green Seekbar
        greenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Same flow as the red bar, except that the dragged value comes from progress for
            // green. The five bar listeners build identical messages, so a change to the message
            // layout must be made in each of them.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                   loadStatus();
                            //Set Variables to be Send on Ip
                            red = Integer.toString(redBar.getProgress());
                            // Only green comes from progress; red, blue, white and intensity are
                            // read from their bars.
                            green = Integer.toString(progress);
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);
                            // IF Communication type 2 and channel is Offline than Send on UDP
                            if (statusParts[0].equals("Offline")) {

                                // The Offline datagram ends in CRLF, while the service copy built
                                // on release does not.
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                                if (connectionType.equals("2")){
                                    udpBusy=1;
                                    if(udpBusy==1) {
                                        new UdpSendTask().execute(ipAddress, udpMessage);
                                    }
                                }
                            }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, the green bar's final value comes from seekBar, which is the green bar
            // here.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While Tracking Complete than Send to server.
                loadStatus();

                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(seekBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);
                            if (statusParts[0].equals("Online")) {
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                                // Same message layout as the red release; only the source of the
                                // green value differs.
                                signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                                if (serviceBound) {
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }
                            }

            }
        });
     // Listener for Blue Seekbar
        blueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Same flow as the other bars, with blue taken from progress.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                loadStatus();

                            //Set Variables to be Send on Ip
                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            // Blue comes from the step's progress, so the message reflects this
                            // step even if the bar moves again right after.
                            blue = Integer.toString(progress);
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);
                            // IF Communication type 2 and channel is Offline than Send on UDP
                            if (statusParts[0].equals("Offline")) {
                                // One datagram per step, as for the other bars, only when Offline
                                // and type "2".
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                                if (connectionType.equals("2")){
                                    udpBusy=1;
                                    if(udpBusy==1) {
                                        new UdpSendTask().execute(ipAddress, udpMessage);
                                    }
                                }
                            }
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, seekBar is the blue bar, so blue is its final position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While Tracking Complete than Send to server.
                loadStatus();

                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(seekBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);

                            if (statusParts[0].equals("Online")) {
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                                // Sent only when the service is bound; otherwise the release does
                                // nothing.
                                signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                                if (serviceBound) {
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }
                            }

            }
        });
     // Listener for White Seekbar
        whiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Same flow as the other bars, with white taken from progress.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                   loadStatus();
                            //Set Variables to be Send on Ip
                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            // White has its own bar. The picker and every menu item except white
                            // set it to 0, and the white item sets it to 255.
                            white = Integer.toString(progress);
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);

                            // IF Communication type 2 and channel is Offline than Send on UDP
                            if (statusParts[0].equals("Offline")) {
                                // Offline datagram for the white step, with the same field order
                                // as the other bars.
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                                if (connectionType.equals("2")){
                                    udpBusy=1;
                                    if(udpBusy==1) {
                                        new UdpSendTask().execute(ipAddress, udpMessage);
                                    }
                                }
                            }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, seekBar is the white bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While Tracking Complete than Send to server.
                loadStatus();

                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(seekBar.getProgress());
                            intensity = Integer.toString(intensityBar.getProgress());
                            effect = Integer.toString(0);

                            if (statusParts[0].equals("Online")) {
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                                // Same service message as the other releases, carrying the final
                                // white value.
                                signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                                if (serviceBound) {
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }
                            }

            }
        });
     // Listener for Intensity Seekbar
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Same flow as the other bars, with intensity taken from progress.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    loadStatus();

                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            // Intensity comes from the dragged value. The picker and the four
                            // color items set this bar to 100, the on and off items set it to 0,
                            // and the other effect items set it to 50.
                            intensity = Integer.toString(progress);
                            effect = Integer.toString(0);
                            // IF Communication type 2 and channel is Offline than Send on UDP
                            if (statusParts[0].equals("Offline")) {
                                // Intensity is the fifth value in the line, after the four color
                                // channels.
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                                if (connectionType.equals("2")){
                                    udpBusy=1;
                                    if(udpBusy==1) {
                                        new UdpSendTask().execute(ipAddress, udpMessage);
                                    }
                                }
                            }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // On release, seekBar is the intensity bar.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While Tracking Complete than Send to server.
                loadStatus();

                            red = Integer.toString(redBar.getProgress());
                            green = Integer.toString(greenBar.getProgress());
                            blue = Integer.toString(blueBar.getProgress());
                            white = Integer.toString(whiteBar.getProgress());
                            intensity = Integer.toString(seekBar.getProgress());
                            effect = Integer.toString(0);

                            if (statusParts[0].equals("Online")) {
                                udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                                // Same service message layout, carrying the final intensity.
                                signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                                if (serviceBound) {
                                    signalService.sendMessageFromMember(homeId, signalMessage);
                                }
                            }

            }
        });
        // Set up the color picker listeners
        setupColorPicker();
    }

    /** Method to Setup And Select Color from MultiColor Picker */
    private void setupColorPicker() {
        // The picker works over the colorSample view from the layout and reports through the two
        // listeners set here.
        View colorSample = findViewById(R.id.colorSample);
        ColorPickerView picker = new ColorPickerView(colorSample, new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                // A color value of 0 is ignored entirely: the swatch, selectedColor, the bars and
                // the flags stay as they were.
                if (selectedColor==0)
                    return;
                // The swatch background changes on every accepted pick, including picks that the
                // sending flag keeps from being sent.
                colorSlot.setBackgroundColor(selectedColor);
                // The outer field is named with LedActivity.this because the parameter of the same
                // name hides it.
                LedActivity.this.selectedColor = selectedColor;

                // While sending is 1, further picker changes still update the swatch and
                // selectedColor but send nothing. onPostExecute clears the flag after a UDP send,
                // and the end of this method clears it when no UDP send was started.
                if(sending==1)
                    return;
                else
                    sending=1;

                //Set Variables to be Send on IP

                red = Integer.toString(Color.red(selectedColor));
                // Color.red, Color.green and Color.blue take out the 8-bit channels, so each value
                // is 0 to 255. For 0xFF8000 they give 255, 128 and 0.
                green = Integer.toString(Color.green(selectedColor));
                blue = Integer.toString(Color.blue(selectedColor));
                // A pick always sends white 0 and intensity 100, whatever those bars showed
                // before.
                white = Integer.toString(0);
                intensity = Integer.toString(100);
                // setProgress reaches the bars' listeners with fromUser false, so moving the bars
                // to match the pick starts no drag send of its own.
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));
                effect = Integer.toString(0);

                // Status is read after the bars move and just before routing, so the route follows
                // the latest database value.
                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    // When Offline with type "2", sending stays 1 after this returns. Only
                    // onPostExecute of the task started here clears it, so picks made while that
                    // datagram is in flight are shown but not sent.
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                        // Returning skips the reset below, which keeps the flag set until the task
                        // finishes.
                        return;
                    }
                }
                else if (statusParts[0].equals("Online")) {
                    // The service copy has no CRLF, as in the bar releases.
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        // If the service is not bound, nothing is sent, but the flag is still
                        // cleared below.
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }
                // Reached when Online, when Offline with another type, and for any other status
                // word, so the flag is cleared at once whenever no task was started.
                sending=0;
            }
        });
        // These callbacks only log. Selection start and end do not affect sending or the flags.
        picker.setSelectionListener(new ColorPickerView.SelectionListener() {
            @Override
            public void onSelectionEnded(MotionEvent event) {
                Log.d("LedActivity","selection ended");
            }
            @Override
            public void onSelectionStarted(MotionEvent event) {
                Log.d("LedActivity","selection started");
            }
        });
    }

    /** Reloads the status of the current home from the database. */
    public void loadStatus() {
            // Reads the status line for homeId again and splits it on ":". After this,
            // statusParts[0] is the current status word.
            statusParts= db.getStatus(Integer.parseInt(homeId)).split(":");
    }

    /** Method for Action Bar Menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rgbmenu, menu);
        // Returning true shows the rgbmenu items, whose ids are the cases handled in
        // onOptionsItemSelected.
        return true;
    }

    /** Method for Action Bar Item Selected*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each color or effect item sets all six values, moves the bars to match and sends once by
        // the same Offline or Online route as the picker. Unlike the picker, these cases neither
        // test nor set the sending flag, so each tap starts its own send.
        switch (item.getItemId()) {

            case R.id.btnred:
                // Color.red(0xFF0000) is 255 and green and blue are 0, so the red item sends
                // "#FD;R;255;0;0;0;100;0;" followed by room id and device id.
                red = Integer.toString(Color.red(0xFF0000));
                green = Integer.toString(Color.green(0xFF0000));
                blue = Integer.toString(Color.blue(0xFF0000));
                white = Integer.toString(0);
                intensity = Integer.toString(100);
                effect = Integer.toString(0);
                // These setProgress calls reach the listeners with fromUser false, so only the
                // send below goes out.
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    // No return follows here, so the case falls through to return true right after
                    // starting the task.
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }
                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                // Returning true marks the item as handled.
                return true;

            case R.id.btngreen:
                // 0x00FF00 gives red 0, green 255 and blue 0.
                red = Integer.toString(Color.red(0x00FF00));
                green = Integer.toString(Color.green(0x00FF00));
                blue = Integer.toString(Color.blue(0x00FF00));
                white = Integer.toString(0);
                intensity = Integer.toString(100);
                effect = Integer.toString(0);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                // Status is read again just before routing, as in every other send.
                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;

            case R.id.btnblue:
                // 0x0000FF gives red 0, green 0 and blue 255.
                red = Integer.toString(Color.red(0x0000FF));
                green = Integer.toString(Color.green(0x0000FF));
                blue = Integer.toString(Color.blue(0x0000FF));
                white = Integer.toString(0);
                intensity = Integer.toString(100);
                effect = Integer.toString(0);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }
                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;


            case R.id.btnwhite:
                // 0xFFFFFF gives 255 for red, green and blue, and white is also set to 255, so
                // this item sends 255 on all four channels with intensity 100.
                red = Integer.toString(Color.red(0xFFFFFF));
                green = Integer.toString(Color.green(0xFFFFFF));
                blue = Integer.toString(Color.blue(0xFFFFFF));
                white = Integer.toString(255);
                intensity = Integer.toString(100);
                effect = Integer.toString(0);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);

                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;



            case R.id.btnon:
                // The on, off and effect items send every color channel as 0 and differ only in
                // intensity and effect number: on 0 with 5, off 0 with 6, flash 50 with 1, fade 50
                // with 2, strobe 50 with 3 and smooth 50 with 4.
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                intensity = Integer.toString(0);
                // Intensity is 0 for both on and off, so effect 5 here and effect 6 in the off
                // case are the only difference between their messages.
                effect = Integer.toString(5);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));
                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }


                return true;

            case R.id.btnoff:
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                intensity = Integer.toString(0);
                // Effect 6 is what separates off from on in the message.
                effect = Integer.toString(6);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;

            case R.id.btnflash:
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                // Flash sends intensity 50 and effect 1, and the intensity bar moves to 50 to
                // match.
                intensity = Integer.toString(50);
                effect = Integer.toString(1);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;

            case R.id.btnstrobe:
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                intensity = Integer.toString(50);
                // Strobe sends intensity 50 and effect 3.
                effect = Integer.toString(3);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;

            case R.id.btnfade:
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                intensity = Integer.toString(50);
                // Fade sends intensity 50 and effect 2.
                effect = Integer.toString(2);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));
                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }

                return true;


            case R.id.btnsmooth:
                red = Integer.toString(Color.red(0x000000));
                green = Integer.toString(Color.green(0x000000));
                blue = Integer.toString(Color.blue(0x000000));
                white = Integer.toString(0);
                intensity = Integer.toString(50);
                // Smooth sends intensity 50 and effect 4.
                effect = Integer.toString(4);
                redBar.setProgress(Integer.parseInt(red));
                greenBar.setProgress(Integer.parseInt(green));
                blueBar.setProgress(Integer.parseInt(blue));
                whiteBar.setProgress(Integer.parseInt(white));
                intensityBar.setProgress(Integer.parseInt(intensity));

                loadStatus();
                if (statusParts[0].equals("Offline")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";\r\n";
                    if (connectionType.equals("2")) {
                        new UdpSendTask().execute(ipAddress, udpMessage);
                    }

                } else if (statusParts[0].equals("Online")) {
                    udpMessage = "#FD;R;" + red + ";" + green + ";" + blue + ";" + white + ";" + intensity + ";" + effect + ";" + roomId + ";" + deviceId + ";";
                    signalMessage = "IpAddress:" + ipAddress + ",Msg:" + udpMessage + ",Home_Id:" + homeId + ",Status:U,PType:R,ConnectionType:" + connectionType + ",Ch_Id:" + "0" + ",Channel_Status:0,Device_Id:" + deviceId + ",EmailId:" + email + ",CID:0";
                    if (serviceBound) {
                        signalService.sendMessageFromMember(homeId, signalMessage);
                    }
                }



                return true;

            case android.R.id.home:
                // The up arrow finishes the activity, and onDestroy then unbinds the service.
                finish();
                return true;
            default:
                // Any other id also returns true, so it is reported as handled and never passed on
                // to super.onOptionsItemSelected.
                return true;
        }


    }


    /**
     * params[0] is the destination host and params[1] the message. Each run sends at most one
     * datagram and returns null.
     */
    public class UdpSendTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = null;


        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so the finally block can close it.
            DatagramSocket socket = null;
            try {
                String message = params[1];
                // getByName takes an IP literal or a host name. Any lookup runs here on the
                // background thread, not on the main thread.
                InetAddress serverAddr = InetAddress.getByName(params[0]);
                // Binds local port 5000. If another socket holds that port, the constructor throws
                // SocketException and nothing is sent. Serial execution of these tasks keeps them
                // from competing for it.
                socket = new DatagramSocket(5000);
                // connect ties the socket to the destination address and port 5000, which are the
                // same ones the packet names below.
                socket.connect(serverAddr, 5000);
                // The payload is the bytes of the message from getBytes, addressed to port 5000 at
                // the resolved host.
                DatagramPacket packet = new DatagramPacket(message.getBytes(), message.length(), serverAddr, 5000);
                socket.send(packet);


            } catch (SocketException e) {
                // Failures are only printed. The task still returns null, and onPostExecute still
                // clears both flags, so the next send can go ahead.
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Catches any other exception as well, so a failure inside the try only reaches
                // the log.
                e.printStackTrace();
            } finally {
                // Closing in finally frees port 5000 for the next task even after a failed send.
                // socket is null only when the host lookup or the bind failed.
                if (socket != null) {
                    socket.close();
                }
            }
            // The result is not used by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so clearing the flags here is ordered
            // with the handlers that read them.
            sending = 0;
            udpBusy = 0;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, where a dialog bound to the activity
            // may be created.
            try {
                progressDialog = new ProgressDialog(LedActivity.this);

            } catch (Exception ex) {
                Toast.makeText(LedActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
            }
            progressDialog.setMessage("Please wait..");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);



        }

    }

    @Override
    protected void onDestroy() {
        // The flag guards unbindService, which throws IllegalArgumentException for a connection
        // that is not bound. Resetting it keeps the unbind from running a second time.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;

        }

        // super.onDestroy runs last, after the service has been released.
        super.onDestroy();
    }
}
