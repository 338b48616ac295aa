// Stand-in for the vendor's web API, for local runs and tests: the JSON handlers under
// /Home/AndroidHandlers/ and /Home/AndroidHandler2.0/ and the image folders the app downloads
// from. Every handler is an HTTP GET whose parameters are in the query string; every JSON reply
// is {"Table":[{...},...]} with string values, as the app reads them. The tables are loaded from
// a JSON data file (stubs/data/home.json) and live in memory: writes change them for the next
// list, nothing is written back. Images are plain placeholder PNGs drawn in code. The server
// answers by path only, so any host the app is pointed at (system property server.url) works.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public final class WebApi {

    private static final String H1 = "/home/androidhandlers/";
    private static final String H2 = "/home/androidhandler2.0/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    /** Every table of the data file, by its key: rows of string fields. */
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** Handler paths, lower case, to the function computing the "Table" rows from the query. */
    private final Map<String, Function<Map<String, String>, List<Map<String, String>>>> routes = new HashMap<>();
    /** Image folders, lower case, to the function listing the file names known in that folder. */
    private final Map<String, java.util.function.Supplier<Set<String>>> folders = new LinkedHashMap<>();

    private final Path dataFile;

    private WebApi(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        load(dataFile);
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static WebApi start(int port, Path dataFile) throws IOException {
        return new WebApi(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    /** Loads the tables from the data file again, dropping every write since (for tests). */
    public synchronized void reset() throws IOException {
        tables.clear();
        load(dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/home.json");
        start(port, data);
        System.out.println("web API stand-in on http://127.0.0.1:" + port + "/ (data " + data + ")");
        // the server's threads keep the JVM running
    }

    // ---------------------------------------------------------------- data

    private void load(Path dataFile) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            List<Map<String, String>> rows = new ArrayList<>();
            if (e.getValue().isJsonArray()) {
                for (JsonElement el : e.getValue().getAsJsonArray()) rows.add(strings(el.getAsJsonObject()));
            } else if (e.getValue().isJsonObject()) {
                rows.add(strings(e.getValue().getAsJsonObject()));
            }
            tables.put(e.getKey(), rows);
        }
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> f : o.entrySet())
            row.put(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
        return row;
    }

    private List<Map<String, String>> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> find(String table, String key, String value) {
        if (value == null) return null;
        for (Map<String, String> r : t(table)) if (value.equals(r.get(key))) return r;
        return null;
    }

    private List<Map<String, String>> where(String table, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : t(table)) if (p.test(r)) out.add(r);
        return out;
    }

    private String nextId(String table, String key) {
        int max = 0;
        for (Map<String, String> r : t(table)) {
            try { max = Math.max(max, Integer.parseInt(r.getOrDefault(key, "0"))); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    private static String v(Map<String, String> r, String key) {
        return r == null ? "" : r.getOrDefault(key, "");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    // a channel belongs to a home through its device
    private Map<String, String> deviceOf(Map<String, String> channel) {
        return find("devices", "id", v(channel, "deviceId"));
    }

    private Map<String, String> channelInHome(String channelId, String homeId) {
        Map<String, String> ch = find("channels", "id", channelId);
        Map<String, String> dev = deviceOf(ch);
        return dev != null && v(dev, "homeId").equals(homeId) ? ch : null;
    }

    private Map<String, String> home(Map<String, String> q) {
        return find("homes", "id", q.get("homeid"));
    }

    // ---------------------------------------------------------------- handlers

    private void routes() {
        // the nineteen lists the sync screens fetch
        routes.put(H1 + "getroomlist.ashx", q -> {
            Map<String, String> home = home(q);
            List<Map<String, String>> out = new ArrayList<>();
            if (home == null || (q.containsKey("userid") && !v(home, "userId").equals(q.get("userid")))) return out;
            for (Map<String, String> r : where("rooms", r -> v(r, "homeId").equals(v(home, "id")))) {
                Map<String, String> type = find("roomTypes", "id", v(r, "roomTypeId"));
                out.add(row("Room_Id", v(r, "id"), "Room_Name", v(r, "name"),
                        "RImage", type != null ? v(type, "image") : "room" + v(r, "roomTypeId") + ".png",
                        "Home_id", v(r, "homeId"), "RT_Id", v(r, "roomTypeId"), "RoomTypeName", v(type, "name"),
                        "ActiveRoom", v(r, "activeRoom"), "ActiveScene", v(r, "activeScene")));
            }
            return out;
        });
        routes.put(H1 + "listchannel.ashx", q -> {
            List<Map<String, String>> out = new ArrayList<>();
            String hid = v(home(q), "id");
            for (Map<String, String> c : t("channels")) {
                Map<String, String> d = deviceOf(c);
                if (d == null || !v(d, "homeId").equals(hid)) continue;
                out.add(row("Ch_Id", v(c, "id"), "Device_Id", v(c, "deviceId"), "Channel_Name", v(c, "name"),
                        "Channel_Type", v(c, "type"), "Equipment_Id", v(c, "equipmentId"), "CurrentStatus", v(c, "status"),
                        "Roomid", v(d, "roomId"), "Device_Ip", v(d, "ip"), "Sequence", v(c, "sequence"),
                        "Home_Id", hid, "ConnectionType", v(d, "connectionType")));
            }
            return out;
        });
        routes.put(H1 + "listssid.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> s : where("ssids", s -> v(s, "homeId").equals(hid)))
                out.add(row("SSID", v(s, "ssid"), "HomeId", hid));
            return out;
        });
        routes.put(H1 + "listdevice.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> d : where("devices", d -> v(d, "homeId").equals(hid)))
                out.add(row("Device_Id", v(d, "id"), "Device_Type", v(d, "type"), "Device_Mac", v(d, "mac"),
                        "Room_Id", v(d, "roomId"), "Device_Ip", v(d, "ip"), "DeviceName", v(d, "name"),
                        "Dns_ip", v(d, "dns"), "Gateway_Ip", v(d, "gateway"), "Subnet_Mask", v(d, "subnetMask"),
                        "Home_Id", hid, "Connection_Type", v(d, "connectionType")));
            return out;
        });
        routes.put(H1 + "listevent.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> e : where("events", e -> v(e, "homeId").equals(hid)))
                out.add(row("Event_Hour", v(e, "hour"), "E_ID", v(e, "id"), "Event_Mint", v(e, "minute"),
                        "Status", v(e, "status"), "Event_Name", v(e, "name"), "HomeID", hid,
                        "EImageName", v(find("eventTypes", "id", v(e, "eventTypeId")), "image")));
            return out;
        });
        routes.put(H1 + "listscene.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> s : where("scenes", s -> v(s, "homeId").equals(hid)))
                out.add(row("SceneID", v(s, "id"), "SceneName", v(s, "name"),
                        "Image_Name", v(find("sceneTypes", "id", v(s, "sceneTypeId")), "image"), "HomeID", hid,
                        "ShowinRoom", v(s, "showInRoom"), "ShowinScene", v(s, "showInScene"), "RoomId", v(s, "roomId")));
            return out;
        });
        routes.put(H1 + "listeventdetail.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> x : t("eventDetails")) {
                Map<String, String> e = find("events", "id", v(x, "eventId"));
                Map<String, String> c = channelInHome(v(x, "channelId"), hid);
                if (e == null || c == null || !v(e, "homeId").equals(hid)) continue;
                Map<String, String> d = deviceOf(c);
                out.add(row("ChannelSequecne", v(c, "sequence"), "EventStatus", v(x, "status"), "DeviceID", v(d, "id"),
                        "EquipmentID", v(c, "equipmentId"), "EventID", v(e, "id"), "RoomId", v(d, "roomId"), "Home_Id", hid));
            }
            return out;
        });
        routes.put(H1 + "listscenedetail.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> x : t("sceneDetails")) {
                Map<String, String> s = find("scenes", "id", v(x, "sceneId"));
                Map<String, String> c = channelInHome(v(x, "channelId"), hid);
                if (s == null || c == null || !v(s, "homeId").equals(hid)) continue;
                Map<String, String> d = deviceOf(c);
                out.add(row("ChannelSequecne", v(c, "sequence"), "ChannelType", v(c, "type"), "SceneStatus", v(x, "status"),
                        "DeviceID", v(d, "id"), "EquipmentID", v(c, "equipmentId"), "RoomId", v(d, "roomId"),
                        "SceneID", v(s, "id"), "DeviceIP", v(d, "ip"), "Home_Id", hid));
            }
            return out;
        });
        routes.put(H1 + "listirchannel.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> b : t("irBlasters")) {
                Map<String, String> c = channelInHome(v(b, "channelId"), hid);
                if (c == null) continue;
                out.add(row("IR_Id", v(b, "id"), "DeviceId", v(c, "deviceId"), "ChId", v(c, "id"),
                        "IRCommand", v(b, "command"), "IRImage", v(b, "image"), "HomeId", hid, "Order_Id", v(b, "order"),
                        "CategoryId", v(b, "categoryId"), "BrandId", v(b, "brandId"), "ModelId", v(b, "modelId")));
            }
            return out;
        });
        routes.put(H1 + "scenedevicerelation.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> f : t("sceneFrames")) {
                Map<String, String> s = find("scenes", "id", v(f, "sceneId"));
                Map<String, String> d = find("devices", "id", v(f, "deviceId"));
                if (s == null || d == null || !v(s, "homeId").equals(hid) || !v(d, "homeId").equals(hid)) continue;
                out.add(row("DeviceId", v(d, "id"), "SceneID", v(s, "id"), "DeviceIp", v(d, "ip"), "Packet_msg", v(f, "frame"),
                        "HomeID", hid, "connection_type", v(d, "connectionType"), "Packet_Type", v(f, "packetType")));
            }
            return out;
        });
        routes.put(H1 + "listequipment.ashx", q -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> e : t("equipment")) out.add(row("ID", v(e, "id"), "Name", v(e, "name")));
            return out;
        });
        routes.put(H1 + "listeventdaydetail.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> x : t("eventDays")) {
                Map<String, String> e = find("events", "id", v(x, "eventId"));
                if (e == null || !v(e, "homeId").equals(hid)) continue;
                out.add(row("ED_ID", v(x, "id"), "E_Id", v(e, "id"), "HomeID", hid, "Day_Id", v(x, "day"), "Day_Status", v(x, "status")));
            }
            return out;
        });
        routes.put(H1 + "getirremote.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> k : t("irRemotes")) {
                Map<String, String> c = channelInHome(v(k, "channelId"), hid);
                if (c == null) continue;
                Map<String, String> d = deviceOf(c);
                Map<String, String> type = find("irImageTypes", "id", v(k, "irImageTypeId"));
                out.add(row("ImageName", v(type, "image"), "RoomID", v(d, "roomId"), "DeviceIP", v(d, "ip"),
                        "HEXCode", v(k, "hexCode"), "CHID", v(c, "id"), "DEVICEID", v(d, "id"), "HOMEID", hid,
                        "ConnectionType", v(d, "connectionType"), "CSequence", v(c, "sequence"), "IRName", v(type, "name")));
            }
            return out;
        });
        routes.put(H1 + "listcategory.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : where("sceneCategories", c -> v(c, "homeId").equals(hid)))
                out.add(row("SCID", v(c, "id"), "SceneCategory", v(c, "name"), "HomeId", hid));
            return out;
        });
        routes.put(H1 + "listscenecategory.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> l : t("sceneCategoryLinks")) {
                Map<String, String> s = find("scenes", "id", v(l, "sceneId"));
                if (s == null || !v(s, "homeId").equals(hid) || find("sceneCategories", "id", v(l, "categoryId")) == null) continue;
                out.add(row("Scene_Id", v(s, "id"), "SceneCategoryId", v(l, "categoryId"), "HomeId", hid));
            }
            return out;
        });
        routes.put(H2 + "listfavouritechannel.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> f : t("favChannels")) {
                Map<String, String> c = channelInHome(v(f, "channelId"), hid);
                if (c == null) continue;
                out.add(row("Ch_Number", v(f, "number"), "Ch_Id", v(c, "id"),
                        "IconName", v(find("channelIcons", "id", v(f, "iconId")), "image"), "HomeId", hid, "ChIcon_Id", v(f, "iconId")));
            }
            return out;
        });
        routes.put(H2 + "getchannelcategory.ashx", q -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : t("channelCategories")) out.add(row("ChCategory_Id", v(c, "id"), "Category_Name", v(c, "name")));
            return out;
        });
        routes.put(H2 + "getcategorychannelrelation.ashx", q -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> l : t("channelCategoryLinks")) out.add(row("CategoryId", v(l, "categoryId"), "ChIcon_Id", v(l, "iconId")));
            return out;
        });
        routes.put(H2 + "getroomscenename.ashx", q -> {
            String hid = v(home(q), "id");
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : where("rooms", r -> v(r, "homeId").equals(hid)))
                out.add(row("RoomId", v(r, "id"), "HomeID", hid, "S1Name", v(r, "scene1"), "S2Name", v(r, "scene2"),
                        "S3Name", v(r, "scene3"), "S4Name", v(r, "scene4")));
            return out;
        });

        // accounts and homes
        routes.put(H2 + "login.ashx", q -> {
            Map<String, String> acc = account(q.get("email"));
            List<Map<String, String>> out = new ArrayList<>();
            if (acc == null || !v(acc, "password").equals(q.get("password"))) return out;
            for (Map<String, String> h : where("homes", h -> v(h, "userId").equals(v(acc, "userId"))))
                out.add(homeRow(h));
            return out;
        });
        routes.put(H2 + "registerhome.ashx", this::registerHome);

        // type lists
        routes.put(H2 + "getroomtypelist.ashx", q -> list("roomTypes", "RoomType_Name", "name", "RT_Id", "id"));
        routes.put(H2 + "getroomimage.ashx", q -> list("roomTypes", "RT_Id", "id", "RoomType_Name", "name", "RoomTypeImage", "image"));
        routes.put(H2 + "getscenetype.ashx", q -> list("sceneTypes", "ST_Id", "id", "SceneType_Name", "name", "SceneTypeImage", "image"));
        routes.put(H2 + "geteventtype.ashx", q -> list("eventTypes", "ET_Id", "id", "EventType_Name", "name", "EventTypeImage", "image"));
        routes.put(H2 + "getirimagetype.ashx", q -> list("irImageTypes", "IrImage_Id", "id", "IRName", "name", "Image_Name", "image"));
        routes.put(H2 + "getcountrylist.ashx", q -> list("countries", "Country_Name", "name", "Co_Id", "id"));
        routes.put(H2 + "getfavchannellistt.ashx", q -> {
            List<Map<String, String>> out = new ArrayList<>();
            String name = q.getOrDefault("countryname", "").trim();
            Map<String, String> country = null;
            for (Map<String, String> c : t("countries")) if (v(c, "name").equalsIgnoreCase(name)) country = c;
            if (country == null) return out;
            String cid = v(country, "id");
            for (Map<String, String> i : where("channelIcons", i -> v(i, "countryId").equals(cid)))
                out.add(row("ChIcon_Id", v(i, "id"), "Ch_Name", v(i, "name"), "Ch_Icon", v(i, "image")));
            return out;
        });

        // writes
        routes.put(H2 + "addrgbrooms.ashx", this::addRoom);
        routes.put(H2 + "deleterooms.ashx", q -> status(find("rooms", "id", q.get("roomid")) != null && deleteRoom(q.get("roomid"))));
        routes.put(H2 + "addrgbdevice.ashx", this::addDevice);
        routes.put(H2 + "deletedevice.ashx", q -> status(find("devices", "id", q.get("deviceid")) != null && deleteDevice(q.get("deviceid"))));
        routes.put(H1 + "updateeventdetail.ashx", this::updateEvent);

        // image folders: the file names the data knows in each
        folders.put("/home/roomimagebig/", () -> names("roomTypes"));
        folders.put("/home/scenenewimage/", () -> names("sceneTypes"));
        folders.put("/home/eventimage/", () -> names("eventTypes"));
        folders.put("/admin/irimage/", () -> names("irImageTypes"));
        folders.put("/admin/channelicons/", () -> names("channelIcons"));
    }

    private List<Map<String, String>> list(String table, String... keyField) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : t(table)) {
            Map<String, String> o = new LinkedHashMap<>();
            for (int i = 0; i + 1 < keyField.length; i += 2) o.put(keyField[i], v(r, keyField[i + 1]));
            out.add(o);
        }
        return out;
    }

    private Set<String> names(String table) {
        Set<String> s = new LinkedHashSet<>();
        for (Map<String, String> r : t(table)) s.add(v(r, "image"));
        return s;
    }

    private static List<Map<String, String>> status(boolean ok) {
        List<Map<String, String>> out = new ArrayList<>();
        out.add(row("Column1", ok ? "Y" : "N"));
        return out;
    }

    private static List<Map<String, String>> saved(String status, String id) {
        List<Map<String, String>> out = new ArrayList<>();
        out.add(row("Column1", status, "Column3", id));
        return out;
    }

    private Map<String, String> account(String email) {
        if (blank(email)) return null;
        for (Map<String, String> a : t("account")) if (v(a, "email").equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private static Map<String, String> homeRow(Map<String, String> h) {
        return row("HOME_ID", v(h, "id"), "HomeName", v(h, "name"), "USER_ID", v(h, "userId"), "OnlineAccess", v(h, "onlineAccess"));
    }

    /**
     * A new email opens a new account; a known email with its password adds a home to that
     * account; a known email with another password, or a missing field, is refused with HOME_ID
     * "0", the value the app checks for.
     */
    private List<Map<String, String>> registerHome(Map<String, String> q) {
        List<Map<String, String>> out = new ArrayList<>();
        String homeName = q.getOrDefault("homename", "").trim(), email = q.getOrDefault("email", "").trim();
        String password = q.getOrDefault("password", "");
        Map<String, String> acc = account(email);
        if (homeName.isEmpty() || email.isEmpty() || password.isEmpty() || (acc != null && !v(acc, "password").equals(password))) {
            out.add(row("HOME_ID", "0", "HomeName", "", "USER_ID", "0", "OnlineAccess", "N"));
            return out;
        }
        if (acc == null) {
            acc = row("email", email, "password", password, "userId", nextId("account", "userId"),
                    "firstName", q.get("firstname"), "lastName", q.get("lastname"), "address", q.get("address"));
            t("account").add(acc);
        }
        Map<String, String> home = row("id", nextId("homes", "id"), "userId", v(acc, "userId"), "name", homeName,
                "address", q.getOrDefault("address", ""), "onlineAccess", "Y");
        t("homes").add(home);
        out.add(homeRow(home));
        return out;
    }

    /** roomid "0" adds a room (Column1 "Y", Column3 the new id); another id edits it ("U"). */
    private List<Map<String, String>> addRoom(Map<String, String> q) {
        Map<String, String> home = home(q);
        String name = q.getOrDefault("roomname", "").trim(), roomId = q.getOrDefault("roomid", "0");
        Map<String, String> type = find("roomTypes", "id", q.get("roomtype"));
        if (home == null || name.isEmpty() || type == null
                || (q.containsKey("userid") && !v(home, "userId").equals(q.get("userid")))) return saved("N", "0");
        String hid = v(home, "id");
        boolean isNew = blank(roomId) || roomId.equals("0");
        for (Map<String, String> r : where("rooms", r -> v(r, "homeId").equals(hid)))
            if (v(r, "name").equalsIgnoreCase(name) && (isNew || !v(r, "id").equals(roomId))) return saved("N", "0");
        if (isNew) {
            String id = nextId("rooms", "id");
            t("rooms").add(row("id", id, "homeId", hid, "name", name, "roomTypeId", v(type, "id"), "activeRoom", "Y",
                    "activeScene", "N", "scene1", "Scene 1", "scene2", "Scene 2", "scene3", "Scene 3", "scene4", "Scene 4"));
            return saved("Y", id);
        }
        Map<String, String> room = find("rooms", "id", roomId);
        if (room == null || !v(room, "homeId").equals(hid)) return saved("N", "0");
        room.put("name", name);
        room.put("roomTypeId", v(type, "id"));
        return saved("U", roomId);
    }

    /** deviceid "0" adds a device (Column1 "Y", Column3 the new id); another id edits it ("U"). */
    private List<Map<String, String>> addDevice(Map<String, String> q) {
        Map<String, String> home = home(q);
        String hid = v(home, "id");
        Map<String, String> room = find("rooms", "id", q.get("roomid"));
        String name = q.getOrDefault("devicename", "").trim(), ip = q.getOrDefault("deviceip", "").trim();
        String gateway = q.getOrDefault("gateway", "").trim(), mask = q.getOrDefault("subnetmask", "").trim();
        String deviceId = q.getOrDefault("deviceid", "0");
        if (home == null || room == null || !v(room, "homeId").equals(hid) || name.isEmpty() || ip.isEmpty() || gateway.isEmpty())
            return saved("N", "0");
        boolean isNew = blank(deviceId) || deviceId.equals("0");
        for (Map<String, String> d : where("devices", d -> v(d, "homeId").equals(hid)))
            if (v(d, "name").equalsIgnoreCase(name) && (isNew || !v(d, "id").equals(deviceId))) return saved("N", "0");
        if (isNew) {
            String id = nextId("devices", "id");
            // as the app records a device it adds: type "16", connection type "2" (UDP)
            t("devices").add(row("id", id, "homeId", hid, "roomId", v(room, "id"), "name", name, "type", "16", "mac", "",
                    "ip", ip, "dns", gateway, "gateway", gateway, "subnetMask", mask, "connectionType", "2"));
            return saved("Y", id);
        }
        Map<String, String> dev = find("devices", "id", deviceId);
        if (dev == null || !v(dev, "homeId").equals(hid)) return saved("N", "0");
        dev.put("name", name);
        dev.put("ip", ip);
        dev.put("gateway", gateway);
        dev.put("subnetMask", mask);
        dev.put("roomId", v(room, "id"));
        return saved("U", deviceId);
    }

    /** Removes a device with its channels and every row that points at them. */
    private boolean deleteDevice(String id) {
        for (Map<String, String> c : where("channels", c -> v(c, "deviceId").equals(id))) {
            String cid = v(c, "id");
            for (String table : new String[]{"sceneDetails", "eventDetails", "irRemotes", "irBlasters", "favChannels"})
                t(table).removeIf(r -> v(r, "channelId").equals(cid));
            t("channels").remove(c);
        }
        t("sceneFrames").removeIf(r -> v(r, "deviceId").equals(id));
        return t("devices").removeIf(d -> v(d, "id").equals(id));
    }

    /** Removes a room with its devices (see deleteDevice) and the scenes placed in it. */
    private boolean deleteRoom(String id) {
        for (Map<String, String> d : where("devices", d -> v(d, "roomId").equals(id))) deleteDevice(v(d, "id"));
        for (Map<String, String> s : where("scenes", s -> v(s, "roomId").equals(id))) {
            String sid = v(s, "id");
            for (String table : new String[]{"sceneDetails", "sceneFrames", "sceneCategoryLinks"})
                t(table).removeIf(r -> v(r, "sceneId").equals(sid));
            t("scenes").remove(s);
        }
        return t("rooms").removeIf(r -> v(r, "id").equals(id));
    }

    /**
     * EStatus 1/0 becomes status Y/N; EHour and EMins set the time; DS1..DS7 set the day rows
     * ED1..ED7 (or, when an ED is empty, the event's row for day D1..D7, created if missing).
     */
    private List<Map<String, String>> updateEvent(Map<String, String> q) {
        Map<String, String> e = find("events", "id", q.get("eventid"));
        if (e == null || (q.containsKey("homeid") && !v(e, "homeId").equals(q.get("homeid")))) return status(false);
        int hour, minute;
        try {
            hour = Integer.parseInt(q.getOrDefault("ehour", "").trim());
            minute = Integer.parseInt(q.getOrDefault("emins", "").trim());
        } catch (NumberFormatException ex) {
            return status(false);
        }
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return status(false);
        String st = q.get("estatus");
        if ("1".equals(st)) e.put("status", "Y");
        else if ("0".equals(st)) e.put("status", "N");
        e.put("hour", String.valueOf(hour));
        e.put("minute", String.valueOf(minute));
        String eid = v(e, "id");
        for (int i = 1; i <= 7; i++) {
            String ds = q.get("ds" + i), day = q.getOrDefault("d" + i, String.valueOf(i)), ed = q.get("ed" + i);
            if (!"0".equals(ds) && !"1".equals(ds)) continue;
            Map<String, String> r = find("eventDays", "id", ed);
            if (r == null || !v(r, "eventId").equals(eid)) {
                r = null;
                for (Map<String, String> x : t("eventDays")) if (v(x, "eventId").equals(eid) && v(x, "day").equals(day)) r = x;
            }
            if (r == null) {
                r = row("id", nextId("eventDays", "id"), "eventId", eid, "day", day, "status", ds);
                t("eventDays").add(r);
            }
            r.put("status", ds);
        }
        return status(true);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String lower = path.toLowerCase(Locale.ROOT);
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map.Entry<String, java.util.function.Supplier<Set<String>>> f : folders.entrySet()) {
                if (lower.startsWith(f.getKey())) {
                    String name = decode(path.substring(f.getKey().length()));
                    if (!name.isEmpty() && f.getValue().get().contains(name)) send(ex, 200, "image/png", png(name));
                    else send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Function<Map<String, String>, List<Map<String, String>>> route = routes.get(lower);
            if (route == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("Table", route.apply(query(ex.getRequestURI().getRawQuery())));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query parameters with lower-case names (the app spells HomeId, homeid and Homeid). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), val = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k).toLowerCase(Locale.ROOT), decode(val));
        }
        return q;
    }

    /** Percent-decoding as Uri.encode produces it; '+' stays a plus sign. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A 64x64 PNG of one colour, taken from the file name. */
    private static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        int rgb = (part(h) << 16) | (part(h >>> 8) << 8) | part(h >>> 16);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One colour channel from 8 bits of the hash, kept between 64 and 223. */
    private static int part(int bits) {
        return 64 + (bits & 0xff) * 160 / 256;
    }
}
