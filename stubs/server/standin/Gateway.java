// Stand-in for the home gateway and the devices behind it on the LAN, for the app's direct
// (Offline) path, the hub stand-in's relay, and gateway discovery/login.
//
// Listens at one loopback IP (default 127.0.0.2):
//   TCP 5000   one frame per connection (up to its first CR/LF; the char after "#FD;C;" is the
//              raw channel sequence and is never taken as a line end); the reply goes back as
//              one line ending in CR LF, then the gateway closes its side.
//   UDP 5000   (optional) one frame per datagram, trailing CR/LF dropped; the reply goes back
//              to the sender's address and port, with no line end.
//   UDP 5005   "Fox Domotics Get Gateway IP." -> the gateway's IP (the app takes the packet's
//              source address); "Fox Domotics Home;<email>;<password>;" -> "login Successful" or
//              "login Failed" against account.email/account.password of the data file. Both go
//              from ip:5005 to the sender's address, port 5000.
// Frames (the device is the last numeric field before the closing "@", so a frame to which the
// app appended a second ";<id>;@" is taken for the last id, the device it was sent to):
//   #FD;C;<seq char>;<value>;<room>;<device>;@   set the channel       -> *HELLO*K
//   #FD;S;0;0;<room>;<device>;@                  read the device       -> status line
//   #FD;F;<n>;0;<room>;<device>;@                scene n, then read    -> status line
//        (5 = all channels 0; 1-4 = the device's stored presets: preset rows of the data file or
//        programScene(); a scene with no preset changes nothing)
//   #FD;M;<n1>;<n2>;v1;..;vN;<room>;<device>;@   set channels 1..N     -> *HELLO*K
//   #FD;T;.. (IR)  #FD;R;.. (LED)  #FD;N;.. (Wi-Fi settings)              -> *HELLO*K
//   anything else: no reply (TCP: the connection stays open until the app gives up).
// Status line: $FD;<n1>;<n2>;v1;...;vN with v_k the value of channel sequence k (1..N, N the
// highest sequence of a non-RGB/IR channel; 0 for a gap), n2 the trailing run of dimmer/fan
// channels (types 2, 4) and n1 = N - n2 -- the app's parsers read field 1 and 2 as counts and
// field 3 onward as channels 1, 2, ...
// Channels (sequence, type, initial value) are read from the data file: every JSON object with
// Device_Id, Sequence and Channel_Type (CurrentStatus, Device_Ip optional; rows for another IP
// are skipped), or with deviceId, sequence and type (status optional) as in stubs/data/home.json.
// Optional preset rows: objects with Device_Id, Scene (1-4), Sequence, Status.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Gateway {
    private static final int TYPE_DIMMER = 2, TYPE_FAN = 4, TYPE_RGB = 5, TYPE_IR = 6;

    private final String ip;
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final DatagramSocket home;
    private String email, password;
    /** device id -> channel sequence -> {type, value}. */
    private final Map<Integer, TreeMap<Integer, int[]>> devices = new HashMap<>();
    /** device id -> scene 1..4 -> sequence -> value. */
    private final Map<Integer, Map<Integer, Map<Integer, Integer>>> scenes = new HashMap<>();
    private final List<String> frames = new ArrayList<>();
    private final List<Thread> loops = new ArrayList<>();
    private volatile boolean running = true;

    private Gateway(String ip, ServerSocket tcp, DatagramSocket udp, DatagramSocket home) {
        this.ip = ip;
        this.tcp = tcp;
        this.udp = udp;
        this.home = home;
    }

    public static Gateway start(String ip, boolean udp5000, Path dataFile) throws IOException {
        InetAddress addr = InetAddress.getByName(ip == null ? "127.0.0.2" : ip);
        ServerSocket tcp = new ServerSocket();
        DatagramSocket udp = null, home = null;
        try {
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(addr, 5000));
            home = new DatagramSocket(new InetSocketAddress(addr, 5005));
            if (udp5000) {
                udp = new DatagramSocket(new InetSocketAddress(addr, 5000));
            }
        } catch (IOException e) {
            tcp.close();
            if (home != null) {
                home.close();
            }
            throw e;
        }
        Gateway g = new Gateway(addr.getHostAddress(), tcp, udp, home);
        if (dataFile != null && Files.exists(dataFile)) {
            try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                g.load(JsonParser.parseReader(r));
            } catch (RuntimeException e) {
                g.stop();
                throw new IOException("cannot read " + dataFile + ": " + e, e);
            }
        }
        g.loops.add(g.thread("gateway-tcp", g::acceptLoop));
        g.loops.add(g.thread("gateway-5005", g::homeLoop));
        if (udp != null) {
            g.loops.add(g.thread("gateway-udp", g::udpLoop));
        }
        return g;
    }

    public void stop() {
        running = false;
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        home.close();
        if (udp != null) {
            udp.close();
        }
        // a socket closed while a thread waits on it is released when that thread leaves
        for (Thread t : loops) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The value of a channel, or -1 if the gateway does not know that device and sequence. */
    public synchronized int state(int deviceId, int seq) {
        TreeMap<Integer, int[]> chans = devices.get(deviceId);
        int[] c = chans == null ? null : chans.get(seq);
        return c == null ? -1 : c[1];
    }

    /** Every frame received so far (TCP, UDP 5000 and UDP 5005), oldest first. */
    public synchronized List<String> frames() {
        return new ArrayList<>(frames);
    }

    /** Stores a preset value for scene n (1-4) of a device, as an installer would. */
    public synchronized void programScene(int deviceId, int n, int seq, int value) {
        scenes.computeIfAbsent(deviceId, k -> new HashMap<>())
                .computeIfAbsent(n, k -> new TreeMap<>()).put(seq, value);
    }

    /** The status line the device answers to #FD;S. */
    public synchronized String statusLine(int deviceId) {
        TreeMap<Integer, int[]> chans = devices.getOrDefault(deviceId, new TreeMap<>());
        int n = 0;
        for (Map.Entry<Integer, int[]> e : chans.entrySet()) {
            int type = e.getValue()[0];
            if (type != TYPE_RGB && type != TYPE_IR && e.getKey() > n) {
                n = e.getKey();
            }
        }
        int pwm = 0;
        for (int s = n; s >= 1; s--) {
            int[] c = chans.get(s);
            if (c == null || (c[0] != TYPE_DIMMER && c[0] != TYPE_FAN)) {
                break;
            }
            pwm++;
        }
        StringBuilder line = new StringBuilder("$FD;").append(n - pwm).append(';').append(pwm);
        for (int s = 1; s <= n; s++) {
            int[] c = chans.get(s);
            boolean output = c != null && c[0] != TYPE_RGB && c[0] != TYPE_IR;
            line.append(';').append(output ? c[1] : 0);
        }
        return line.toString();
    }

    // ---- frames -------------------------------------------------------------------------

    /** Records the frame, applies it and returns the reply, or null for none. */
    synchronized String handle(String frame) {
        frames.add(frame);
        int at = frame.indexOf("#FD;");
        if (at < 0 || frame.length() < at + 6 || frame.charAt(at + 5) != ';') {
            return null;
        }
        String f = frame.substring(at);
        String[] p = f.split(";", -1);
        switch (f.charAt(4)) {
            case 'C': {
                if (f.length() < 9 || f.charAt(7) != ';') {
                    return null;
                }
                String[] rest = f.substring(8).split(";", -1);
                Integer value = number(rest[0]);
                Integer dev = lastId(rest, 2);
                if (value == null || dev == null) {
                    return null;
                }
                set(dev, f.charAt(6), value);
                return "*HELLO*K";
            }
            case 'S': {
                Integer dev = lastId(p, 5);
                return dev == null ? null : statusLine(dev);
            }
            case 'F': {
                Integer n = p.length > 2 ? number(p[2]) : null;
                Integer dev = lastId(p, 5);
                if (n == null || dev == null) {
                    return null;
                }
                applyScene(dev, n);
                return statusLine(dev);
            }
            case 'M': {
                Integer n1 = p.length > 3 ? number(p[2]) : null;
                Integer n2 = p.length > 3 ? number(p[3]) : null;
                if (n1 == null || n2 == null || p.length < 4 + n1 + n2) {
                    return null;
                }
                Integer dev = lastId(p, 5 + n1 + n2);
                if (dev == null) {
                    return null;
                }
                for (int k = 0; k < n1 + n2; k++) {
                    Integer v = number(p[4 + k]);
                    if (v != null) {
                        set(dev, k + 1, v);
                    }
                }
                return "*HELLO*K";
            }
            case 'T':
            case 'R':
            case 'N':
                return "*HELLO*K";
            default:
                return null;
        }
    }

    private void set(int dev, int seq, int value) {
        int[] c = devices.computeIfAbsent(dev, k -> new TreeMap<>()).computeIfAbsent(seq, k -> new int[2]);
        c[1] = value;
    }

    private void applyScene(int dev, int n) {
        if (n == 5) {
            for (int[] c : devices.getOrDefault(dev, new TreeMap<>()).values()) {
                c[1] = 0;
            }
            return;
        }
        Map<Integer, Integer> preset = scenes.getOrDefault(dev, Map.of()).get(n);
        if (preset != null) {
            preset.forEach((seq, v) -> set(dev, seq, v));
        }
    }

    /** The last field from index from on that is a number once leading "@" are dropped. */
    private static Integer lastId(String[] fields, int from) {
        Integer id = null;
        for (int i = Math.max(from, 0); i < fields.length; i++) {
            String t = fields[i].trim();
            while (t.startsWith("@")) {
                t = t.substring(1);
            }
            Integer v = number(t);
            if (v != null) {
                id = v;
            }
        }
        return id;
    }

    private static Integer number(String s) {
        s = s.trim();
        if (s.isEmpty() || s.length() > 9 || !s.chars().allMatch(Character::isDigit)) {
            return null;
        }
        return Integer.parseInt(s);
    }

    // ---- data ---------------------------------------------------------------------------

    private void load(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::load);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("account") && o.get("account").isJsonObject()) {
                JsonObject a = o.getAsJsonObject("account");
                email = text(a, "email");
                password = text(a, "password");
            }
            String devIp = text(o, "Device_Ip");
            boolean here = devIp == null || devIp.isEmpty() || devIp.equals(ip);
            Integer dev = text(o, "Device_Id", "deviceId") == null ? null : number(text(o, "Device_Id", "deviceId"));
            Integer seq = text(o, "Sequence", "sequence") == null ? null : number(text(o, "Sequence", "sequence"));
            if (here && dev != null && seq != null) {
                if (o.has("Channel_Type") || o.has("type")) {
                    Integer type = number(String.valueOf(text(o, "Channel_Type", "type")));
                    Integer value = text(o, "CurrentStatus", "status") == null ? null : number(text(o, "CurrentStatus", "status"));
                    int[] c = devices.computeIfAbsent(dev, k -> new TreeMap<>()).computeIfAbsent(seq, k -> new int[2]);
                    c[0] = type == null ? 0 : type;
                    c[1] = value == null ? 0 : value;
                } else if (o.has("Scene") && o.has("Status")) {
                    Integer n = number(String.valueOf(text(o, "Scene")));
                    Integer v = number(String.valueOf(text(o, "Status")));
                    if (n != null && v != null) {
                        programScene(dev, n, seq, v);
                    }
                }
            }
            for (Map.Entry<String, JsonElement> m : o.entrySet()) {
                if (m.getValue().isJsonArray() || m.getValue().isJsonObject()) {
                    load(m.getValue());
                }
            }
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString();
    }

    // ---- sockets ------------------------------------------------------------------------

    private Thread thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                thread("gateway-tcp-conn", () -> serve(s));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(1000);
            InputStream in = sock.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            while (frameEnd(buf.toByteArray()) < 0) {
                int n;
                try {
                    n = in.read(b);
                } catch (SocketTimeoutException idle) {
                    break;
                }
                if (n < 0) {
                    break;
                }
                buf.write(b, 0, n);
            }
            byte[] bytes = buf.toByteArray();
            int end = frameEnd(bytes);
            String frame = decode(Arrays.copyOf(bytes, end < 0 ? bytes.length : end));
            if (frame.isEmpty()) {
                return;
            }
            String reply = handle(frame);
            if (reply != null) {
                OutputStream out = sock.getOutputStream();
                out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                sock.shutdownOutput();
            } else {
                // no answer: keep the line open until the app's own read timeout (at most 3 s)
                // ends it, as a silent device would; closing would hand its readLine() a null
                sock.setSoTimeout(10000);
            }
            try {
                while (in.read(b) >= 0) {
                    // let the peer close first, so unread bytes do not turn our close into a reset
                }
            } catch (IOException ignored) {
            }
        } catch (IOException ignored) {
        }
    }

    /** Index of the CR/LF that ends the first frame, or -1 while it is incomplete. */
    private static int frameEnd(byte[] b) {
        int start = indexOf(b, "#FD;".getBytes(StandardCharsets.US_ASCII));
        int from = 0;
        if (start >= 0) {
            boolean rawChar = b.length > start + 4 && (b[start + 4] == 'C' || b[start + 4] == 'T');
            from = start + (rawChar ? 7 : 4);
        }
        for (int i = from; i < b.length; i++) {
            if (b[i] == '\r' || b[i] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(byte[] b, byte[] pat) {
        outer:
        for (int i = 0; i + pat.length <= b.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** IR frames carry raw bytes and are kept one char per byte; everything else is UTF-8. */
    private static String decode(byte[] b) {
        int start = indexOf(b, "#FD;T;".getBytes(StandardCharsets.US_ASCII));
        return new String(b, start >= 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    }

    private static String datagramText(DatagramPacket p) {
        int len = p.getLength();
        byte[] d = p.getData();
        int off = p.getOffset();
        while (len > 0 && (d[off + len - 1] == '\r' || d[off + len - 1] == '\n')) {
            len--;
        }
        return decode(Arrays.copyOfRange(d, off, off + len));
    }

    private void udpLoop() {
        byte[] b = new byte[30000];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                String reply = handle(datagramText(p));
                if (reply != null) {
                    byte[] r = reply.getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void homeLoop() {
        byte[] b = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                home.receive(p);
                String text = datagramText(p).trim();
                String reply = null;
                synchronized (this) {
                    frames.add(text);
                    if (text.startsWith("Fox Domotics Get Gateway IP")) {
                        reply = ip;
                    } else if (text.startsWith("Fox Domotics Home;")) {
                        String[] f = text.split(";", -1);
                        boolean ok = f.length >= 3 && email != null && password != null
                                && f[1].trim().equalsIgnoreCase(email) && f[2].equals(password);
                        reply = ok ? "login Successful" : "login Failed";
                    }
                }
                if (reply != null) {
                    byte[] r = reply.getBytes(StandardCharsets.UTF_8);
                    home.send(new DatagramPacket(r, r.length, p.getAddress(), 5000));
                }
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** The text of the first of the two keys that the object has. */
    private static String text(JsonObject o, String key, String otherKey) {
        return o.has(key) ? text(o, key) : text(o, otherKey);
    }
}
