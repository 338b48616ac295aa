package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

public class SignalRService extends Service {

    private final IBinder binder = new LocalBinder();
    private Handler handler;

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    private microsoft.aspnet.signalr.client.hubs.HubProxy hubProxy;
    private microsoft.aspnet.signalr.client.hubs.HubConnection hubConnection;
    String gatewayId=null,deviceId=null;
    String[][] devices;

    private synchronized void connectToHub() {
        microsoft.aspnet.signalr.client.Platform.loadPlatformComponent(new microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent());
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
            hubConnection = new microsoft.aspnet.signalr.client.hubs.HubConnection(System.getProperty("hub.url", "https://hub.example/signalr"));
            hubProxy = hubConnection.createHubProxy("ChatHub");


            hubProxy.subscribe(this);

            microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport gat = new microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport(hubConnection.getLogger());
            microsoft.aspnet.signalr.client.SignalRFuture<Void> res = hubConnection.start(gat);
            try {
                res.get();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return;
            }

            hubProxy.invoke("MapUserConnections", deviceId, gatewayId);

            hubProxy.subscribe(new Object() {
            });
            hubConnection.received(new microsoft.aspnet.signalr.client.MessageReceivedHandler() {
                @Override
                public void onMessageReceived(final com.google.gson.JsonElement message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            com.google.gson.JsonElement response = message.getAsJsonObject();

                            Log.e("<Debug>", "response = " + response.toString());
                            Intent new_intent = new Intent("com.example.ruksarzsmicrotech.foxdomoticshd");
                            new_intent.putExtra("message", response.toString());
                            sendBroadcast(new_intent);
                        }
                    });
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignalRService.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void sendMessageFromMember(String deviceId, String message) {
        if (hubProxy != null)
            hubProxy.invoke("MessageSendFromMember", deviceId, message);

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
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);

        DbHelper dbh = new DbHelper(SignalRService.this);
        String currHome = dbh.getCurrentHome();
        int gatewayId1 = Integer.parseInt(currHome.split(":")[0]);
        gatewayId = currHome.split(":")[0];

        String[][] devices1 = dbh.getLoginDetailsByHome(gatewayId1);
        devices = devices1;
        if (devices != null) {
            deviceId = devices[0][0];
        }
        startConnecting();
        return START_STICKY;
    }
}
