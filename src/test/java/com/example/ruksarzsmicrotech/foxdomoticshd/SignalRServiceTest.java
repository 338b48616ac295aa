package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    @Test
    public void aMemberMessageReachesTheDeviceAndItsReplyComesBackAsTheAppsBroadcast() {
        StandIns standIns = StandIns.start(true);
        Context app = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        final List<String> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
        AppHost host = AppHost.launch(SplashScreen.class, null);
        app.startService(new Intent(app, SignalRService.class));
        host.settle();

        host.service().sendMessageFromMember("1", "IpAddress:127.0.0.2,Msg:#FD;C;1;1;1;1;@,Home_Id:1,Status:U,PType:C,"
                + "ConnectionType:1,Ch_Id:1,Channel_Status:1,Device_Id:1,EmailId:demo@example.com,CID:1");
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            host.settle(100, 1000);
        }
        assertEquals("[{\"A\":[\"*HELLO*K,1,1,1,1\"]}]", received.toString());
        assertEquals(1, standIns.gateway().state(1, 1));
    }
}
