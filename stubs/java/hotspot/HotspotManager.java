// Stand-in for the hotspot helper library the app was built with (no registry serves it), written
// from the app's callers: lists the clients of the phone's Wi-Fi hotspot from the ARP table (the
// file named by the system property hotspot.arp, else /proc/net/arp) and reports the hotspot's state.
package hotspot;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;

public class HotspotManager {
    static final String ARP_TABLE = "/proc/net/arp";
    private final WifiManager wifiManager;

    public HotspotManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Reads the ARP table off the main thread and hands its complete entries to the listener on the
     * main thread; with onlyReachable, only the clients that answer a ping are kept.
     */
    public void getClientList(final boolean onlyReachable, final HotspotClientListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<HotspotClient> clients = new ArrayList<HotspotClient>();
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("hotspot.arp", ARP_TABLE)));
                    reader.readLine(); // header
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // IP address, HW type, Flags, HW address, Mask, Device
                        String[] fields = line.trim().split("\\s+");
                        if (fields.length < 4 || fields[3].equals("00:00:00:00:00:00")) {
                            continue;
                        }
                        if (!onlyReachable || InetAddress.getByName(fields[0]).isReachable(300)) {
                            clients.add(new HotspotClient(fields[0]));
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    // an unreadable table gives no clients
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClientsScanned(clients);
                    }
                });
            }
        }).start();
    }

    /** The hotspot state as WifiManager's hidden getWifiApState() gives it, or -1 when it can't be read. */
    public int getWifiApState() {
        try {
            return (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Exception e) {
            return -1;
        }
    }
}
