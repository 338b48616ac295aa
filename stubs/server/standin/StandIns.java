// Starts the stand-ins for everything the app talks to over the network, on loopback: the web
// API (WebApi, port 8089), the SignalR hub (Hub, port 8090) and the home gateway with its
// devices (Gateway, 127.0.0.2), all fed from one data file (default stubs/data/home.json, or
// the system property standin.data), and points the app at them through the system properties
// server.url, hub.url and gateway.broadcast; hotspot.arp names an ARP table in which the gateway's
// device is the one client of the phone's hotspot.
// Run: java standin.StandIns [--no-udp5000]   (--no-udp5000 leaves UDP port 5000 free for the
// screens that bind it themselves: LedActivity and SetGateway).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public final class StandIns {
    public static final int WEB_PORT = 8089;
    public static final int HUB_PORT = 8090;
    public static final String GATEWAY_IP = "127.0.0.2";

    private static StandIns running;

    private final WebApi web;
    private final Hub hub;
    private Gateway gateway;
    private boolean gatewayUdp5000;

    private StandIns(WebApi web, Hub hub, Gateway gateway) {
        this.web = web;
        this.hub = hub;
        this.gateway = gateway;
    }

    /**
     * Starts all three once per JVM; a second call returns the running set, its gateway started
     * again when it is asked for with the other UDP 5000 choice.
     */
    public static synchronized StandIns start(boolean gatewayUdp5000) {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/data/home.json"));
        if (running != null) {
            if (running.gatewayUdp5000 != gatewayUdp5000) {
                running.gateway.stop();
                try {
                    running.gateway = Gateway.start(GATEWAY_IP, gatewayUdp5000, data);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                running.gatewayUdp5000 = gatewayUdp5000;
            }
            return running;
        }
        WebApi web = null;
        Hub hub = null;
        try {
            web = WebApi.start(WEB_PORT, data);
            hub = Hub.start(HUB_PORT);
            Gateway gateway = Gateway.start(GATEWAY_IP, gatewayUdp5000, data);
            running = new StandIns(web, hub, gateway);
            running.gatewayUdp5000 = gatewayUdp5000;
        } catch (IOException e) {
            if (hub != null) {
                hub.stop();
            }
            if (web != null) {
                web.stop();
            }
            throw new UncheckedIOException(e);
        }
        System.setProperty("server.url", "http://127.0.0.1:" + WEB_PORT);
        System.setProperty("hub.url", "http://127.0.0.1:" + HUB_PORT + "/signalr");
        System.setProperty("gateway.broadcast", GATEWAY_IP);
        System.setProperty("hotspot.arp", hotspotTable().toString());
        return running;
    }

    public void stop() {
        synchronized (StandIns.class) {
            gateway.stop();
            hub.stop();
            web.stop();
            if (running == this) {
                running = null;
            }
        }
    }

    public WebApi web() {
        return web;
    }

    public Hub hub() {
        return hub;
    }

    public Gateway gateway() {
        return gateway;
    }

    public static void main(String[] args) throws InterruptedException {
        boolean udp5000 = !Arrays.asList(args).contains("--no-udp5000");
        StandIns s = start(udp5000);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("web API  " + System.getProperty("server.url"));
        System.out.println("hub      " + System.getProperty("hub.url"));
        System.out.println("gateway  " + GATEWAY_IP + " (TCP 5000, UDP 5005"
                + (udp5000 ? ", UDP 5000)" : "; no UDP 5000)"));
        new CountDownLatch(1).await();
    }

    /** The ARP table of the phone's hotspot: the gateway's device has joined it to be configured. */
    private static Path hotspotTable() {
        try {
            Path arp = Files.createTempFile("hotspot-arp", ".txt");
            arp.toFile().deleteOnExit();
            Files.writeString(arp, "IP address       HW type     Flags       HW address            Mask     Device\n"
                    + GATEWAY_IP + "        0x1         0x2         02:00:00:00:00:01     *        wlan0\n");
            return arp;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
