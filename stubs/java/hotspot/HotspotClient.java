// Stand-in for the hotspot helper library the app was built with (no registry serves it): one
// client of the phone's Wi-Fi hotspot, as read from the ARP table. Written from the app's callers.
package hotspot;

public class HotspotClient {
    private final String ipAddress;

    public HotspotClient(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
