// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** One hub on a HubConnection: invokes its methods. */
public class HubProxy {
    private final HubConnection connection;
    private final String hubName;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /** Nothing to do: pushed messages go to the connection's received handler. */
    public void subscribe(Object handler) {
    }

    /** Sends the call in the background, in call order; the future ends when the hub has it. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }
}
