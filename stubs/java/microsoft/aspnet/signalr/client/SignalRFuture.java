// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See hubs/HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CompletableFuture;

/** The result of start() and invoke(); get() throws InterruptedException and ExecutionException. */
public class SignalRFuture<V> extends CompletableFuture<V> {
}
