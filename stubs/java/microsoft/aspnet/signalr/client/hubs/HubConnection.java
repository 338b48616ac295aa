// A small replacement for the legacy SignalR client, speaking to the local hub stand-in
// (standin.Hub) over plain HTTP. It keeps only the members the app calls.
//
// Protocol (base = the URL given to the constructor, e.g. http://127.0.0.1:8090/signalr):
//   POST base/connect                 -> 200, body: the connection id (text)
//   POST base/invoke?id=<cid>         body: {"H":"<hub>","M":"<method>","A":[args...]}
//                                     -> 200 | 400 (unknown hub method) | 404 (unknown id)
//   GET  base/poll?id=<cid>           long poll; the hub holds it up to 20 s
//                                     -> 200, body: JSON array of pushed messages (each one
//                                        is handed to the received handler as a JsonElement)
//                                      | 204 (nothing pushed) | 404 (unknown id: polling stops)
//   POST base/disconnect?id=<cid>     -> 200
// start() connects on the calling thread and returns a completed future (or a failed one);
// invoke() posts from one background thread in call order; a plain daemon thread long-polls
// and hands each message straight to the handler (messages that arrive before received() is
// called are kept and handed over when it is).
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {
    private final String url;
    private final Logger logger = message -> { };
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hub-invoke");
        t.setDaemon(true);
        return t;
    });
    private final List<JsonElement> pending = new ArrayList<>();
    private MessageReceivedHandler handler;
    private volatile String id;
    private volatile boolean stopped;
    private Thread poller;

    public HubConnection(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(this, hubName);
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * The transport argument is ignored and every connection long-polls over plain HTTP, unlike
     * the SignalR client, which runs the connection over the transport it is given.
     */
    public SignalRFuture<Void> start(ServerSentEventsTransport transport) {
        SignalRFuture<Void> result = new SignalRFuture<>();
        try {
            String[] reply = call("POST", "connect", null, 5000);
            if (!reply[0].equals("200")) {
                throw new IOException("connect answered " + reply[0]);
            }
            id = reply[1].trim();
            poller = new Thread(this::poll, "hub-poll");
            poller.setDaemon(true);
            poller.start();
            result.complete(null);
        } catch (IOException | RuntimeException e) {
            result.completeExceptionally(e);
        }
        return result;
    }

    public void received(MessageReceivedHandler handler) {
        List<JsonElement> backlog;
        synchronized (pending) {
            this.handler = handler;
            backlog = new ArrayList<>(pending);
            pending.clear();
        }
        for (JsonElement message : backlog) {
            handler.onMessageReceived(message);
        }
    }

    public void stop() {
        stopped = true;
        String cid = id;
        if (cid != null) {
            try {
                call("POST", "disconnect?id=" + cid, null, 2000);
            } catch (IOException ignored) {
            }
        }
        if (poller != null) {
            poller.interrupt();
        }
        sender.shutdown();
    }

    SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
        SignalRFuture<Void> result = new SignalRFuture<>();
        JsonObject request = new JsonObject();
        request.addProperty("H", hubName);
        request.addProperty("M", method);
        request.add("A", new Gson().toJsonTree(args == null ? new Object[0] : args));
        try {
            sender.execute(() -> {
                try {
                    String cid = id;
                    if (cid == null || stopped) {
                        throw new IOException("not connected");
                    }
                    String[] reply = call("POST", "invoke?id=" + cid, request.toString(), 5000);
                    if (!reply[0].equals("200")) {
                        throw new IOException("invoke " + method + " answered " + reply[0]);
                    }
                    result.complete(null);
                } catch (IOException | RuntimeException e) {
                    result.completeExceptionally(e);
                }
            });
        } catch (RuntimeException e) {
            result.completeExceptionally(e);
        }
        return result;
    }

    private void poll() {
        while (!stopped) {
            try {
                String[] reply = call("GET", "poll?id=" + id, null, 30000);
                if (reply[0].equals("200")) {
                    JsonArray messages = JsonParser.parseString(reply[1]).getAsJsonArray();
                    for (JsonElement message : messages) {
                        deliver(message);
                    }
                } else if (reply[0].equals("404")) {
                    return;
                } else if (!reply[0].equals("204")) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | RuntimeException e) {
                if (stopped) {
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private void deliver(JsonElement message) {
        MessageReceivedHandler receiver;
        synchronized (pending) {
            if (handler == null) {
                pending.add(message);
                return;
            }
            receiver = handler;
        }
        try {
            receiver.onMessageReceived(message);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Returns {status code, body}. */
    private String[] call(String method, String path, String body, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            if (method.equals("POST")) {
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream s = in) {
                    s.transferTo(buf);
                }
            }
            return new String[] {Integer.toString(code), buf.toString(StandardCharsets.UTF_8)};
        } finally {
            connection.disconnect();
        }
    }
}
