/*
 * Keeps a SignalR hub connection for the current home and passes each hub message to the app as a
 * broadcast intent. Starting or binding the service launches a worker thread that runs
 * connectToHub. connectToHub replaces any earlier connection, waits for the new one to start, then
 * registers the user with MapUserConnections. Incoming messages are posted to the main thread
 * through handler and sent out with their JSON text as the "message" extra.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalRService extends Service {

    private final IBinder binder = new LocalBinder();
    private Handler handler;

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    private HubProxy hubProxy;
    private HubConnection hubConnection;
    String homeId=null,email=null;
    String[][] loginDetails;

    /**
     * Synchronized because onBind and onStartCommand can each start a connecting thread; the calls
     * run one after another, and each stops the previous connection before building a new one.
     */
    private synchronized void connectToHub() {
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        Boolean isNetworkAvailable;
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        try {
            isNetworkAvailable = networkChecker.isOnline();
        } catch (Exception ex) {
            isNetworkAvailable = false;
        }

        if (isNetworkAvailable) {
            if (hubConnection != null) {
                hubConnection.stop();
            }
            hubConnection = new HubConnection(System.getProperty("hub.url", "https://hub.example/signalr"));
            hubProxy = hubConnection.createHubProxy("ChatHub");


            hubProxy.subscribe(this);

            ServerSentEventsTransport transport = new ServerSentEventsTransport(hubConnection.getLogger());
            SignalRFuture<Void> started = hubConnection.start(transport);
            try {
                // Blocks the worker thread until the transport has connected; on failure the
                // method returns with hubConnection and hubProxy already pointing at the new
                // connection.
                started.get();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return;
            }

            // email and homeId come from onStartCommand; a connection started only through onBind
            // sends whatever those fields hold.
            hubProxy.invoke("MapUserConnections", email, homeId);

            hubProxy.subscribe(new Object() {
            });
            hubConnection.received(new MessageReceivedHandler() {
                @Override
                public void onMessageReceived(final JsonElement message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getAsJsonObject throws if the message is not a JSON object, and that
                            // exception occurs on the main thread.
                            JsonElement response = message.getAsJsonObject();

                            Log.e("<Debug>", "response = " + response.toString());
                            Intent broadcastIntent = new Intent("com.example.ruksarzsmicrotech.foxdomoticshd");
                            broadcastIntent.putExtra("message", response.toString());
                            sendBroadcast(broadcastIntent);
                        }
                    });
                }
            });
        } else {
            // Posted through handler because this code runs on the worker thread and the toast is
            // shown from the main looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignalRService.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void sendMessageFromMember(String homeId, String message) {
        // Does nothing until a connection attempt has created hubProxy.
        if (hubProxy != null)
            hubProxy.invoke("MessageSendFromMember", homeId, message);

    }

    // The connection waits for the hub, so it is made off the main thread.
    private void startConnecting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectToHub();
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        startConnecting();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        if (hubConnection != null) {
            hubConnection.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        DbHelper db = new DbHelper(SignalRService.this);
        String currentHome = db.getCurrentHome();
        // The current home is stored as id:..., so "7:Villa" gives homeId "7"; text without a
        // leading number makes parseInt throw.
        int currentHomeId = Integer.parseInt(currentHome.split(":")[0]);
        homeId = currentHome.split(":")[0];

        loginDetails = db.getLoginDetailsByHome(currentHomeId);
        if (loginDetails != null) {
            // The first field of the first row is taken as the email; with null details, email
            // keeps its previous value.
            email = loginDetails[0][0];
        }
        startConnecting();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
