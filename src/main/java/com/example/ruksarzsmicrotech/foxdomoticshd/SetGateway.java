/*
 * Lets the user find a gateway on the local network over UDP and then send it login details.
 * Pressing the find button starts a listener thread bound to port 5000. That thread broadcasts a
 * discovery message to port 5005, then passes every datagram it receives to onLoginResponse on the
 * UI thread. The sender's address fills the device IP label, which swaps the find button for the
 * login form; the login button then sends the entered email and password to that address. The
 * listener thread and the UI thread share udpSocket, lastReceived and outgoingMessage.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amitekhd.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SetGateway extends AppCompatActivity {

    TextView statusText, deviceIpText;
    /**
     * Written by the listener thread and closed from the UI thread in onBackPressed and onDestroy;
     * it stays null until the find button has been pressed.
     */
    DatagramSocket udpSocket;
    private static final String TAG = SetGateway.class.getSimpleName();
    Button loginButton, findIpButton;
    EditText emailInput, passwordInput;
    /**
     * Assigned on the UI thread and read by the listener thread when it broadcasts, so it must be
     * set before start(); the login button later overwrites it.
     */
    String outgoingMessage = null;
    RelativeLayout loginLayout;
    /**
     * Text of the latest datagram, written by the listener thread and read later on the UI thread
     * inside onLoginResponse.
     */
    String lastReceived=null;

    //open-socket
    private class UdpServerThread extends Thread{

        int port;
        /**
         * Checked only between datagrams, so clearing it does not end a thread that is blocked in
         * receive.
         */
        boolean running;

        public UdpServerThread(int port) {
            super();
            this.port = port;
        }

        public void setRunning(boolean running){
            this.running = running;
        }

        @Override
        public void run() {
            running = true;

            try {
                showStatus("Starting UDP Server");

                // The buffer and packet are reused for every datagram, and replies longer than 256
                // bytes are cut to the buffer size.
                byte[] message = new byte[256];
                DatagramPacket packet = new DatagramPacket(message, message.length);
                // If port 5000 is already held, for example by a thread from an earlier press,
                // binding throws a SocketException; it is printed, and no broadcast is sent.
                udpSocket = new DatagramSocket(port);
                // ask for the gateway only once its answer can be received
                new BroadcastSender().execute(System.getProperty("gateway.broadcast", "255.255.255.255"), outgoingMessage);

                showStatus("UDP Server is running");
                Log.e(TAG, "UDP Server is running");
                while (running){
                    // Blocks until a datagram arrives; closing udpSocket from another thread makes
                    // this throw SocketException, which ends the thread through the catch below.
                    udpSocket.receive(packet);
                    InetAddress senderAddress = packet.getAddress();
                    // Decodes only the received length with the default charset, so leftover bytes
                    // from a longer earlier reply are ignored.
                    String packetText = new String(message, 0, packet.getLength());
                    lastReceived = packetText;
                    onLoginResponse(senderAddress.toString());
                }
                Log.e(TAG, "UDP Server ended");

            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends one UDP datagram to port 5005, used both for the discovery broadcast and for the login
     * message; the result is always "F" and onPostExecute ignores it.
     */
    public class BroadcastSender extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) { // On récupère les parametres sous forme de tableau (adresse ip, message)
            DatagramSocket dgramSocket=null;
            try {
                String msg = params[1] + "\r\n";
                // Name resolution may block, which is why this runs in doInBackground; any failure
                // is only printed.
                InetAddress receiverAddress = InetAddress.getByName(params[0]);
                // An unbound socket gets an ephemeral local port, so the datagram's source port is
                // not the listener's 5000.
                dgramSocket = new DatagramSocket();
                byte[] data = msg.getBytes();
                DatagramPacket dgramPacket=new DatagramPacket(data,data.length,receiverAddress,5005);
                dgramSocket.setBroadcast(true); //envoi de packet UDP en broadcast
                dgramSocket.send(dgramPacket);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dgramSocket != null) {
                    dgramSocket.close();
                }
            }
            return "F";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Collects every site-local address, such as 192.168.x.x, as one labelled line each. A
     * SocketException while listing interfaces appends its text instead, so the result may be
     * partial.
     */
    private String getLocalIpAddresses(){
        String ipAddresses = "";

        try {
            final Enumeration<NetworkInterface> interfaces =
                    NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();

                final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();

                    if(address.isSiteLocalAddress()){
                        ipAddresses += "SiteLocalAddress: "
                                + address.getHostAddress() + "\n";
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            ipAddresses += "Something Wrong! " + e.toString() + "\n";

        }

        return ipAddresses;
    }

    /**
     * Runs on the UI thread because views can only change there; the address is captured now,
     * while lastReceived is read when the runnable runs.
     */
    private void onLoginResponse(final String senderAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceIpText.setText(senderAddress.substring(1));
                if (deviceIpText.getText().equals("")) {
                    findIpButton.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.INVISIBLE);
                } else {
                    findIpButton.setVisibility(View.INVISIBLE);
                    loginLayout.setVisibility(View.VISIBLE);
                }
                // Only the first ;-separated field is checked: "login Successful;x" toasts "login
                // Successful", while a reply that matches neither text shows no toast.
                String[] commands=lastReceived.split(";");
                if(commands.length>0) {
                    if (commands[0].equals("login Failed")) {
                        Toast.makeText(SetGateway.this, commands[0], Toast.LENGTH_SHORT).show();
                    } else if (commands[0].equals("login Successful")) {
                        Toast.makeText(SetGateway.this, commands[0], Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    private void showStatus(final String status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }


    @Override
    public void onBackPressed() {

        if(udpSocket!=null){
            udpSocket.close();
            Log.e(TAG, "socket.close()");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setgateway);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));


        TextView tv = new TextView(this);
        tv.setTextSize(20);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setText("CONFIGURE GATEWAY");
        tv.setTextColor(Color.parseColor("#eaeaea"));
        // DISPLAY_SHOW_CUSTOM alone replaces the title with tv; the next two calls turn home and
        // up back on so android.R.id.home reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(tv);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loginButton = findViewById(R.id.btnlogin);
        emailInput = findViewById(R.id.txtemail);
        passwordInput = findViewById(R.id.txtpassword);
        statusText = findViewById(R.id.textView1);
        statusText.setVisibility(View.INVISIBLE);
        deviceIpText = findViewById(R.id.lbldeviceip);
        findIpButton = findViewById(R.id.btngetdeviceip);
        loginLayout = findViewById(R.id.logindiv);
        // The label's initial layout text decides the screen: empty shows only the find button,
        // otherwise the login form.
        if(deviceIpText.getText().equals(""))
        {
            findIpButton.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            findIpButton.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
        }

        getLocalIpAddresses();


        findIpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                outgoingMessage = "Fox Domotics Get Gateway IP.";
                // Each press creates and starts a new listener on port 5000; an earlier one is not
                // stopped here.
                udpServer = new UdpServerThread(5000);
                udpServer.start();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both fields must be non-blank after trimming, but the untrimmed text is what
                // gets sent.
                if(emailInput.getText().toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0){
                    Boolean isNetworkAvailable;
                    NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
                    try {
                        isNetworkAvailable = networkChecker.isOnline();
                    }catch (Exception ex){
                        isNetworkAvailable = false;
                    }

                    if(isNetworkAvailable){
                        if(!deviceIpText.getText().toString().equals(""))
                        {
                            outgoingMessage = "Fox Domotics Home;"+emailInput.getText().toString()+";"+ passwordInput.getText().toString()+";";
                            // Sent straight to the discovered address rather than broadcast; any
                            // reply is read only while the listener thread is still running.
                            new BroadcastSender().execute(deviceIpText.getText().toString(), outgoingMessage);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "No Device Found to Communicate.", Toast.LENGTH_LONG).show();
                        }
                    }else
                    {
                        Toast.makeText(SetGateway.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(SetGateway.this, "Please enter EmailId and Password", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled; only the up arrow also closes the activity.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Set by the find button and cleared in onStop; it is only used to stop the receive loop.
     */
    UdpServerThread udpServer;

    @Override
    protected void onStop() {
        if(udpServer != null){
            udpServer.setRunning(false);
            udpServer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onStop can't end a thread blocked in receive; closing the socket does, and frees the port
        if(udpSocket!=null){
            udpSocket.close();
        }
        super.onDestroy();
    }
}
