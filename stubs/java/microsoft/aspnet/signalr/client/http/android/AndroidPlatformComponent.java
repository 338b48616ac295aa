// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub). See hubs/HubConnection.java for the protocol.
package microsoft.aspnet.signalr.client.http.android;

/** The platform marker the app loads; this replacement speaks plain HttpURLConnection. */
public class AndroidPlatformComponent {
}
