// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See hubs/HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

/** Gets every message the hub pushes, on the connection's background poll thread. */
public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
