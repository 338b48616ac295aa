// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See hubs/HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

/** Holds the platform component the app loads; this replacement needs nothing from it. */
public class Platform {
    private static AndroidPlatformComponent component;

    public static void loadPlatformComponent(AndroidPlatformComponent platformComponent) {
        component = platformComponent;
    }
}
