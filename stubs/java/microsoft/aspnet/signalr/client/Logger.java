// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See hubs/HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client;

/** What HubConnection.getLogger() hands to the transport. */
public interface Logger {
    void log(String message);
}
