/*
 * Exercises SignalRService in three situations. A member message sent through the service must
 * reach the gateway, and the reply must come back as the app's broadcast. A service that is both
 * started and bound must connect to a slow hub without blocking the caller, and must keep only one
 * connection open. With both networks disconnected, the service must show a toast and accept a
 * member message without throwing.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    @Test
    public void aMemberMessageReachesTheDeviceAndItsReplyComesBackAsTheAppsBroadcast() {
        // The StandIns handle is kept so the gateway's channel state can be read at the end.
        StandIns standIns = StandIns.start(true);
        Context app = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        final List<String> received = new ArrayList<>();
        // Collects the message extra of every broadcast with the app's action name.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("com.example.ruksarzsmicrotech.foxdomoticshd"));
        // Launching through AppHost registers the service's binder. The startService intent is
        // followed by settle(), which runs startCommand.
        AppHost host = AppHost.launch(SplashScreen.class, null);
        app.startService(new Intent(app, SignalRService.class));
        host.settle();

        // The fields name home 1, device 1 and channel 1.
        host.service().sendMessageFromMember("1", "IpAddress:127.0.0.2,Msg:#FD;C;1;1;1;1;@,Home_Id:1,Status:U,PType:C,"
                + "ConnectionType:1,Ch_Id:1,Channel_Status:1,Device_Id:1,EmailId:demo@example.com,CID:1");
        // Waits up to 50 rounds for the first broadcast; each round needs 100 ms of quiet and is
        // capped at one second.
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            host.settle(100, 1000);
        }
        // There must be exactly one broadcast, and the gateway must hold state 1 for the pair (1,
        // 1).
        assertEquals("[{\"A\":[\"*HELLO*K,1,1,1,1\"]}]", received.toString());
        assertEquals(1, standIns.gateway().state(1, 1));
    }

    /**
     * The hub handler cannot throw InterruptedException, so the interrupt flag is restored
     * instead.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void startedAndBoundTheServiceConnectsOffTheMainThreadAndKeepsOneConnection() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        DbHelper db = new DbHelper(app);
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        // a hub that takes two seconds to accept a connection, counting the ones it holds open
        AtomicInteger connects = new AtomicInteger(), open = new AtomicInteger();
        // A fixed port, because hub.url below must name it.
        HttpServer hub = HttpServer.create(new InetSocketAddress("127.0.0.9", 8090), 0);
        hub.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = new byte[0];
            // connect waits two seconds, counts one more open connection and returns its number.
            // disconnect lowers the open count. poll waits half a second.
            if (path.endsWith("/connect")) {
                sleep(2000);
                open.incrementAndGet();
                body = ("c" + connects.incrementAndGet()).getBytes();
            } else if (path.endsWith("/disconnect")) {
                open.decrementAndGet();
            } else if (path.endsWith("/poll")) {
                sleep(500);
            }
            // poll answers 204 with length -1, meaning no body; the other paths send the body's
            // length.
            ex.sendResponseHeaders(path.endsWith("/poll") ? 204 : 200, path.endsWith("/poll") ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached thread pool serves the slow connect and poll requests side by side rather than
        // one after another.
        hub.setExecutor(Executors.newCachedThreadPool());
        hub.start();
        String hubUrl = System.getProperty("hub.url");
        System.setProperty("hub.url", "http://127.0.0.9:8090/signalr");
        try {
            // onBind and startCommand both run, as a binding screen and startService would.
            // Together they must return within one second, even though connect takes two.
            ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class).create();
            long start = System.currentTimeMillis();
            service.get().onBind(new Intent(app, SignalRService.class));
            service.startCommand(0, 1);
            assertTrue(System.currentTimeMillis() - start < 1000);

            // Waits up to about ten seconds for a second connect. Two connects with one left open
            // means one connection was disconnected rather than both being held.
            for (int i = 0; i < 100 && connects.get() < 2; i++) {
                sleep(100);
            }
            assertEquals(2, connects.get());
            assertEquals(1, open.get());
            service.destroy();
        } finally {
            // System.setProperty rejects a null value, so an unset hub.url is cleared instead.
            if (hubUrl == null) {
                System.clearProperty("hub.url");
            } else {
                System.setProperty("hub.url", hubUrl);
            }
            hub.stop(0);
        }
    }

    @Test
    public void offlineTheServiceSaysSoAndAMemberMessageIsDropped() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set to disconnected before the service is created.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class).create();
        service.get().onBind(new Intent(app, SignalRService.class));
        // Runs the main looper in 20 ms steps, for up to about two seconds, until a toast has been
        // shown after onBind.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        assertEquals("No Internet Connection Found!!!", ShadowToast.getTextOfLatestToast());

        // With no connection, the member message must be taken without throwing; nothing more is
        // asserted.
        service.get().sendMessageFromMember("1", "IpAddress:127.0.0.2,Msg:#FD;C;1;1;1;1;@,Home_Id:1,Status:U,PType:C,"
                + "ConnectionType:1,Ch_Id:1,Channel_Status:1,Device_Id:1,EmailId:demo@example.com,CID:1");
    }
}
