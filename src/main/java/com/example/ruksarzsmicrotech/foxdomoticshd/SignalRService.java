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

    private c.a.a.a.a0.d_2 hubProxy;
    private c.a.a.a.a0.a_2 hubConnection;
    String gatewayId=null,deviceId=null;
    String[][] devices;

    private void connectToHub() {
        c.a.a.a.s.d(new c.a.a.a.z.g.b_2());
        Boolean isNetworkAvailable;
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        try {
            isNetworkAvailable = networkChecker.isOnline();
        } catch (Exception ex) {
            isNetworkAvailable = false;
        }

        if (isNetworkAvailable) {
            hubConnection = new c.a.a.a.a0.a_2("https://hub.example/signalr");
            hubProxy = hubConnection.b0("ChatHub");


            hubProxy.h(this);

            c.a.a.a.b0.g gat = new c.a.a.a.b0.g(hubConnection.p());
            c.a.a.a.u<Void> res = hubConnection.V(gat);
            try {
                res.get();

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return;
            }

            hubProxy.c("MapUserConnections", deviceId, gatewayId);

            hubProxy.h(new Object() {
            });
            hubConnection.R(new c.a.a.a.p() {
                @Override
                public void a(final b.a.a.l message) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            b.a.a.l response = message.e();

                            Log.e("<Debug>", "response = " + response.toString());
                            Intent new_intent = new Intent("com.example.ruksarzsmicrotech.foxdomoticshd");
                            new_intent.putExtra("message", response.toString());
                            sendBroadcast(new_intent);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(SignalRService.this, "No Internet Connection Found!!!", Toast.LENGTH_LONG).show();
        }
    }

    public void sendMessageFromMember(String deviceId, String message) {
        hubProxy.c("MessageSendFromMember", deviceId, message);

    }

    @Override
    public IBinder onBind(Intent intent) {
        connectToHub();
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
            hubConnection.X();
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
        connectToHub();
        return START_STICKY;
    }
}
