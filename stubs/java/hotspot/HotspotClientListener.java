// Stand-in for the hotspot helper library the app was built with (no registry serves it): told of
// the hotspot's clients once a scan ends. Written from the app's callers.
package hotspot;

import java.util.ArrayList;

public interface HotspotClientListener {
    void onClientsScanned(ArrayList<HotspotClient> clientList);
}
