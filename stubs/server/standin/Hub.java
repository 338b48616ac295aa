// Stand-in for the vendor's SignalR hub "ChatHub" (the app's Online path), for the small client
// replacement in stubs/java/microsoft/aspnet/signalr/client (protocol: hubs/HubConnection.java).
// Plain HTTP on 127.0.0.1 with the JDK's com.sun.net.httpserver:
//   POST .../connect                -> 200, a new connection id
//   POST .../invoke?id=<cid>        {"H":..,"M":..,"A":[..]} -> 200 | 400 | 404
//        MapUserConnections(email, homeId)      records the member on the connection
//        MessageSendFromMember(homeId, msg)     relays msg to the device (below), in order
//   GET  .../poll?id=<cid>          -> 200 [pushed messages] after at most 20 s, or 204 | 404
//   POST .../disconnect?id=<cid>    -> 200
// Relay: msg is "IpAddress:..,Msg:<frame>,Home_Id:..,Status:U,PType:..,ConnectionType:<1|2>,
// Ch_Id:..,Channel_Status:..,Device_Id:..,EmailId:..,CID:..". The app's online frames differ
// from the ones it sends on the LAN (decimal channel sequence, no device id, hex IR code), so
// the frame is first rewritten into the LAN form the app itself sends to a device:
//   #FD;C;<seq>;<v>;<room>;  and  #FD;C;<seq>;<v>;<dev>;@  -> #FD;C;<(char)seq>;<v>;<room|0>;<Device_Id>;@
//   #FD;S|F;<a>;<b>;<room>;...                              -> #FD;S|F;<a>;<b>;<room>;<Device_Id>;@
//   #FD;T;<seq>;<hex>;  (or PType I "..;..;<seq>;<hex>")    -> #FD;T;<(char)seq>;<IR bytes><Device_Id>;
//   anything else (LED #FD;R;.., stored scene frames)       -> as is
// then sent to IpAddress port 5000 with CR LF: ConnectionType 1 over TCP (3 s connect and read
// timeout, first reply line), 2 over UDP (one reply awaited 1 s). The reply ("F" if none) is
// pushed to the sending connection as {"A":["<reply>,<CID>,<Ch_Id>,<Channel_Status>,<Device_Id>"]},
// the fields the app's receivers read by index (0 reply, 1 CID, 2 Ch_Id, 3 status, 4 device).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one Member per connection id in a concurrent map that the HTTP pool threads share, so
 * connect has to come before invoke or poll, and an id removed by disconnect makes later calls
 * answer 404. MessageSendFromMember answers 200 at once and hands the relay to a single thread, so
 * device sends run one at a time in arrival order, and a slow TCP or UDP exchange holds up the
 * ones queued behind it. Each relay result goes into the sending Member's queue. A waiting poll
 * takes the first result and drains the rest into one JSON array; if it times out, it answers 204,
 * or 404 if the connection was dropped meanwhile. A Msg that does not parse in the online form
 * throws inside deviceFrame and is sent unchanged, while a missing address, an unknown connection
 * type or a failed send all yield F. A malformed invoke body becomes a 400 reply carrying the
 * exception text, and stop interrupts a waiting poll, which closes its exchange with no reply.
 */
public final class Hub {
    private static final class Member {
        final LinkedBlockingQueue<String> pushed = new LinkedBlockingQueue<>();
        volatile String email, homeId;
    }

    private final HttpServer server;
    private final ExecutorService http = Executors.newCachedThreadPool(r -> daemon(r, "hub-http"));
    private final ExecutorService relay = Executors.newSingleThreadExecutor(r -> daemon(r, "hub-relay"));
    private final Map<String, Member> members = new ConcurrentHashMap<>();

    private Hub(HttpServer server) {
        this.server = server;
        server.createContext("/", this::exchange);
        server.setExecutor(http);
        server.start();
    }

    public static Hub start(int port) throws IOException {
        return new Hub(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
    }

    public void stop() {
        server.stop(0);
        http.shutdownNow();
        relay.shutdownNow();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- HTTP ---------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String op = path.substring(path.lastIndexOf('/') + 1);
            String id = query(uri.getRawQuery(), "id");
            Member m = id == null ? null : members.get(id);
            switch (op) {
                case "connect": {
                    String cid = UUID.randomUUID().toString();
                    members.put(cid, new Member());
                    reply(ex, 200, cid);
                    return;
                }
                case "invoke": {
                    if (m == null) {
                        reply(ex, 404, "unknown connection");
                        return;
                    }
                    JsonObject call = JsonParser.parseString(body(ex)).getAsJsonObject();
                    String method = call.get("M").getAsString();
                    JsonArray a = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
                    if (method.equalsIgnoreCase("MapUserConnections")) {
                        m.email = arg(a, 0);
                        m.homeId = arg(a, 1);
                        reply(ex, 200, "");
                    } else if (method.equalsIgnoreCase("MessageSendFromMember")) {
                        String msg = arg(a, 1);
                        relay.execute(() -> relay(m, msg));
                        reply(ex, 200, "");
                    } else {
                        reply(ex, 400, "unknown method " + method);
                    }
                    return;
                }
                case "poll": {
                    if (m == null) {
                        reply(ex, 404, "unknown connection");
                        return;
                    }
                    String first = m.pushed.poll(20, TimeUnit.SECONDS);
                    if (first == null) {
                        reply(ex, members.containsKey(id) ? 204 : 404, "");
                        return;
                    }
                    List<String> all = new ArrayList<>();
                    all.add(first);
                    m.pushed.drainTo(all);
                    reply(ex, 200, "[" + String.join(",", all) + "]");
                    return;
                }
                case "disconnect":
                    if (id != null) {
                        members.remove(id);
                    }
                    reply(ex, 200, "");
                    return;
                default:
                    reply(ex, 404, "unknown path");
            }
        } catch (InterruptedException e) {
            ex.close();
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    private static String arg(JsonArray a, int i) {
        JsonElement e = a.size() > i ? a.get(i) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String query(String raw, String key) {
        if (raw == null) {
            return null;
        }
        for (String kv : raw.split("&")) {
            if (kv.startsWith(key + "=")) {
                return kv.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if (code == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            if (b.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
            }
        }
        ex.close();
    }

    // ---- relay --------------------------------------------------------------------------

    private void relay(Member m, String msg) {
        if (msg == null) {
            return;
        }
        Map<String, String> f = fields(msg);
        String ip = f.get("IpAddress");
        String type = f.getOrDefault("ConnectionType", "");
        byte[] frame = deviceFrame(f);
        String reply = "F";
        if (ip != null && type.equals("1")) {
            reply = sendTcp(ip, frame);
        } else if (ip != null && type.equals("2")) {
            reply = sendUdp(ip, frame);
        }
        JsonArray a = new JsonArray();
        a.add(reply + "," + f.get("CID") + "," + f.get("Ch_Id") + "," + f.get("Channel_Status")
                + "," + f.get("Device_Id"));
        JsonObject push = new JsonObject();
        push.add("A", a);
        m.pushed.add(push.toString());
    }

    /** Splits "Key:value,Key:value,..." at each comma that starts the next "Key:". */
    private static Map<String, String> fields(String msg) {
        Map<String, String> f = new HashMap<>();
        for (String kv : msg.split(",(?=[A-Za-z_]+:)")) {
            int c = kv.indexOf(':');
            if (c > 0) {
                f.put(kv.substring(0, c).trim(), kv.substring(c + 1));
            }
        }
        return f;
    }

    /** The frame as the app sends it on the LAN, with its CR LF. */
    static byte[] deviceFrame(Map<String, String> f) {
        String msg = f.getOrDefault("Msg", "");
        String dev = f.getOrDefault("Device_Id", "0").trim();
        String[] p = msg.split(";", -1);
        try {
            if ("I".equals(f.get("PType")) || msg.startsWith("#FD;T;")) {
                char seq = (char) Integer.parseInt(p[2].trim());
                byte[] head = ("#FD;T;" + seq + ";").getBytes(StandardCharsets.UTF_8);
                byte[] ir = hex(p[3].trim());
                byte[] tail = (dev + ";\r\n").getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(head, 0, head.length);
                out.write(ir, 0, ir.length);
                out.write(tail, 0, tail.length);
                return out.toByteArray();
            }
            if (msg.startsWith("#FD;C;")) {
                char seq = (char) Integer.parseInt(p[2].trim());
                String room = msg.trim().endsWith("@") ? "0" : p[4].trim();
                return ("#FD;C;" + seq + ";" + p[3].trim() + ";" + room + ";" + dev + ";@\r\n")
                        .getBytes(StandardCharsets.UTF_8);
            }
            if (msg.startsWith("#FD;S;") || msg.startsWith("#FD;F;")) {
                return ("#FD;" + p[1] + ";" + p[2] + ";" + p[3] + ";" + p[4] + ";" + dev + ";@\r\n")
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException notOnlineForm) {
            // sent as is
        }
        return (msg + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String sendTcp(String ip, byte[] frame) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getByName(ip), 5000), 3000);
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
            String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return line == null ? "F" : line;
        } catch (IOException e) {
            return "F";
        }
    }

    private static String sendUdp(String ip, byte[] frame) {
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(ip), 5000));
            s.setSoTimeout(1000);
            byte[] b = new byte[30000];
            DatagramPacket p = new DatagramPacket(b, b.length);
            s.receive(p);
            return new String(b, 0, p.getLength(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "F";
        }
    }
}
