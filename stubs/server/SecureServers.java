// Stands in for the HTTPS servers the app reaches on port 50443: the pairing server
// (pairing.provider.example, PairingServer), the ID login and notification server
// (api.rcu-service.example, LoginServer and NotificationServer), the remote PVR server
// (rpvr.tvprovider.example, RPVRServer) and the crash report upload (pairing.example,
// ExceptionHandler's /app/report.php). One HttpsServer on 127.0.0.1:50443 answers all of them,
// from the data in stubs/data/secure.json, in the {"response":{"result":0,...}} form; changes are
// kept in memory. GET /stub/reset restores the data file's state; GET /stub/notice?state=N has
// the box end a phone's live stream (BoxStub.notice).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the data file lazily into one shared map, adds empty "registered", "push" and "delivered"
 * maps, and serves it over TLS with a key store named by the standard javax.net.ssl system
 * properties, falling back to a default path and password. Every request passes through handle,
 * which logs it with passwords masked, merges the form body into the query for the two form paths,
 * and runs route while holding the class lock. The class lock keeps route from racing with the
 * synchronized list helpers and with a reset. route picks a case by path and keys each phone's
 * state by its deviceid. Its result map is wrapped under "response", a RuntimeException becomes
 * result -1, and an unknown path (null) becomes a bare 404.
 */
public class SecureServers {
    static final String DATA = "stubs/data/secure.json";
    static final String[] DEVICE_KEYS = {"address", "bat_id", "company_no", "ctrl_perm", "ip", "is_paired",
            "key_string", "key_update_timestamp", "name", "nit_id", "order_channel", "pushstatus", "pvr_perm",
            "service", "single_sn", "smartcard", "stb_model", "subs_id", "wifiap_bssid"};

    static Map<String, Object> data;

    public static void start() throws Exception {
        data();
        String ks = System.getProperty("javax.net.ssl.keyStore", "target/stubs/keystore.jks");
        char[] pw = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 50443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SecureServers::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("secure", "listening on https://127.0.0.1:50443");
    }

    static synchronized Map<String, Object> data() {
        if (data == null) {
            try {
                data = map(Json.parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            for (String k : new String[] {"registered", "push", "delivered"})
                data.put(k, new LinkedHashMap<String, Object>());
        }
        return data;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> shown = new LinkedHashMap<String, String>(q);
        if (shown.containsKey("password"))
            shown.put("password", "***");
        String who = who(path);
        log(who, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + shown
                + (body.isEmpty() ? "" : " body=" + (body.length() > 300 ? body.substring(0, 300) + "..." : body).replaceAll("password=[^&]*", "password=***")));
        // the crash report and the ID login send a form body (the login's password)
        if (path.equals("/app/report.php") || path.equals("/sd_user_login.php"))
            q.putAll(query(body));
        Map<String, Object> res;
        if (path.equals("/stub/reset")) {
            synchronized (SecureServers.class) {
                data = null;
                data();
            }
            BoxStub.reset();
            log("stub", "reset: data reloaded from " + DATA);
            res = result(0);
        } else if (path.equals("/stub/notice")) {
            res = result(BoxStub.notice(Integer.parseInt(q.getOrDefault("state", "0"))) ? 0 : -1);
        } else {
            try {
                synchronized (SecureServers.class) {
                    res = route(who, path, q, body);
                }
            } catch (RuntimeException e) {
                log(who, "bad request: " + e);
                res = result(-1);
            }
        }
        if (res == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Map<String, Object> top = new LinkedHashMap<String, Object>();
        top.put("response", res);
        byte[] out = Json.write(top).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String who(String path) {
        if (path.matches("/sd_(register|sendPairNumber|getPairedStbList|getPublicKey|removePairedStb)\\.php")) return "pairing";
        if (path.matches("/sd_(user_login|set_pushstatus)\\.php")) return "login";
        if (path.matches("/sd_(get_msg|del_msg|get_unread_msg_count)\\.php")) return "notification";
        if (path.equals("/app/report.php")) return "report";
        if (path.startsWith("/stub/")) return "stub";
        return "rpvr";
    }

    static Map<String, Object> route(String who, String path, Map<String, String> q, String body) {
        String dev = q.getOrDefault("deviceid", "");
        switch (path) {
            // pairing server
            case "/sd_register.php": {
                Map<String, Object> reg = new LinkedHashMap<String, Object>();
                for (String k : new String[] {"name", "mac", "module_type", "token", "frm_ver", "app_ver"})
                    reg.put(k, q.getOrDefault(k, ""));
                map(data.get("registered")).put(dev, reg);
                log(who, "registered " + dev + " " + reg);
                Map<String, Object> r = result(0);
                r.put("version", data.get("app_version"));
                return r;
            }
            case "/sd_sendPairNumber.php": {
                String num = q.getOrDefault("pair_num", "");
                Map<String, Object> box = null;
                for (Object o : list(data.get("boxes")))
                    if (num.equals(map(o).get("pair_num")))
                        box = map(o);
                if (box == null)
                    return result(-6);
                long expires = num(box.get("pair_expires"));
                if (expires != 0 && expires < System.currentTimeMillis())
                    return result(-15);
                List<Object> mine = paired(dev);
                if (mine.contains(box.get("single_sn")))
                    return result(-16);
                mine.add(box.get("single_sn"));
                log(who, "paired " + dev + " with " + box.get("single_sn"));
                Map<String, Object> r = result(0);
                r.put("name", box.get("name"));
                r.put("single_sn", box.get("single_sn"));
                r.put("ip", box.get("ip"));
                return r;
            }
            case "/sd_getPairedStbList.php": {
                String bssid = q.get("wifiap_bssid");
                List<Object> devices = new ArrayList<Object>();
                for (Object sn : paired(dev)) {
                    Map<String, Object> box = box((String) sn);
                    if (box != null && (bssid == null || bssid.equalsIgnoreCase((String) box.get("wifiap_bssid"))))
                        devices.add(device(box, dev));
                }
                Map<String, Object> r = result(0);
                r.put("device", devices);
                return r;
            }
            case "/sd_getPublicKey.php": {
                String sn = q.getOrDefault("single_sn", "");
                if (box(sn) == null || !paired(dev).contains(sn))
                    return result(-1);
                Map<String, Object> r = result(0);
                r.put("key_string", BoxStub.publicKeyPem());
                return r;
            }
            case "/sd_removePairedStb.php": {
                String sn = q.getOrDefault("single_sn", "");
                if (!paired(dev).remove(sn))
                    return result(-1);
                log(who, "unpaired " + dev + " from " + sn);
                return result(0);
            }
            // ID login server
            case "/sd_user_login.php": {
                Map<String, Object> account = null;
                for (Object o : list(data.get("accounts")))
                    if (map(o).get("id").equals(q.get("account")))
                        account = map(o);
                if (account == null)
                    return result(-1);
                if (!account.get("password").equals(q.get("password")))
                    return result(-2);
                String act = q.getOrDefault("act", "");
                if (act.equals("0")) {
                    log(who, "logged out " + account.get("id") + " on " + dev);
                    return result(0);
                }
                if (act.equals("1")) {
                    log(who, "logged in " + account.get("id") + " on " + dev);
                    return result(0);
                }
                if (!act.equals("2"))
                    return result(-1);
                List<Object> devices = new ArrayList<Object>();
                for (Object sn : list(account.get("boxes")))
                    devices.add(device(box((String) sn), dev));
                Map<String, Object> r = result(0);
                r.put("device", devices);
                return r;
            }
            case "/sd_set_pushstatus.php": {
                String type = q.getOrDefault("type", "");
                String value = q.getOrDefault("pushstatus", "");
                Map<String, Object> push = map(data.get("push"));
                Map<String, Object> mine = map(push.computeIfAbsent(dev, k -> new LinkedHashMap<String, Object>()));
                if (type.equals("1"))
                    mine.put("disabled", map(Json.parse(value)));
                else if (type.equals("0") && (value.equals("0") || value.equals("1")))
                    mine.put("all", value);
                else
                    return result(-1);
                log(who, "push status of " + dev + " now " + Json.write(mine));
                return result(0);
            }
            // notification server
            case "/sd_get_msg.php": {
                long from = Long.parseLong(q.getOrDefault("msgid", "0"));
                boolean newer = "1".equals(q.get("act"));
                List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : messages(q.getOrDefault("account", "")))
                    if (newer ? num(m.get("msgid")) > from : num(m.get("msgid")) < from)
                        hits.add(m);
                hits.sort((a, b) -> Long.compare(num(b.get("msgid")), num(a.get("msgid"))));
                hits = hits.subList(0, Math.min(hits.size(), (int) num(data.get("msg_page"))));
                List<Object> msg = new ArrayList<Object>();
                long top = num(map(data.get("delivered")).getOrDefault(dev, 0L));
                for (Map<String, Object> m : hits) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("msgid", String.valueOf(m.get("msgid")));
                    item.put("msgref", String.valueOf(m.get("msgref")));
                    item.put("content", m.get("content"));
                    msg.add(item);
                    top = Math.max(top, num(m.get("msgid")));
                }
                map(data.get("delivered")).put(dev, top);
                Map<String, Object> r = result(0);
                r.put("msg", msg);
                return r;
            }
            case "/sd_del_msg.php": {
                String id = q.getOrDefault("msgid", "");
                String ref = q.getOrDefault("msgref", "0");
                for (Iterator<Object> it = list(data.get("messages")).iterator(); it.hasNext(); ) {
                    Map<String, Object> m = map(it.next());
                    if (String.valueOf(m.get("msgid")).equals(id) && (ref.equals("0") || String.valueOf(m.get("msgref")).equals(ref))) {
                        it.remove();
                        log(who, "deleted message " + id);
                        return result(0);
                    }
                }
                return result(-1);
            }
            case "/sd_get_unread_msg_count.php": {
                long seen = num(map(data.get("delivered")).getOrDefault(dev, 0L));
                int count = 0;
                for (Map<String, Object> m : messages(q.getOrDefault("account", "")))
                    if (num(m.get("msgid")) > seen)
                        count++;
                Map<String, Object> r = result(0);
                r.put("count", count);
                return r;
            }
            // remote PVR server
            case "/sd_getRecordedList.php":
            case "/sd_getReserveList.php":
            case "/sd_getReminderList.php": {
                String card = q.getOrDefault("smartcard", "");
                if (boxByCard(card) == null)
                    return result(-1);
                String kind = path.equals("/sd_getRecordedList.php") ? "recorded"
                        : path.equals("/sd_getReserveList.php") ? "reserved" : "reminders";
                Map<String, Object> r = result(0);
                r.put("uploadTime", map(data.get("uploadTime")).getOrDefault(card, 0L));
                r.put("items", items(kind, card));
                return r;
            }
            case "/comm_add.php":
            case "/comm_del.php":
            case "/rec_del.php":
            case "/reminder_add.php":
            case "/reminder_del.php": {
                Map<String, Object> item = map(map(Json.parse(body)).get("item"));
                Map<String, Object> box = boxByCard((String) item.get("smcId"));
                if (box == null)
                    return result(-1);
                String card = (String) box.get("smartcard");
                long service = Long.parseLong((String) item.get("serviceId"));
                long startTime = rpvrTime((String) item.get("recStartDate"));
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("ServiceId", service);
                entry.put("startTime", startTime);
                entry.put("endTime", rpvrTime((String) item.get("recEndDate")));
                boolean ok;
                if (path.equals("/comm_add.php")) {
                    boolean series = "0".equals(item.get("recType"));
                    entry.put("eventID", item.get("eventId"));
                    entry.put("eventName", item.get("eventName"));
                    entry.put("episodeName", item.get("eventName"));
                    entry.put("episodeKey", 0);
                    entry.put("seriesKey", series ? item.get("eventName") : "");
                    entry.put("isSeries", series);
                    entry.put("isLastEpisode", false);
                    entry.put("priority", 0);
                    entry.put("recordType", Integer.parseInt((String) item.get("recType")));
                    entry.put("repeate", Integer.parseInt((String) item.get("repeat")));
                    entry.put("reserveTime", System.currentTimeMillis());
                    ok = add("reserved", card, entry);
                } else if (path.equals("/reminder_add.php")) {
                    entry.put("eventID", -1);
                    entry.put("eventName", item.get("eventName"));
                    entry.put("repeate", Integer.parseInt((String) item.get("repeat")));
                    ok = add("reminders", card, entry);
                } else if (path.equals("/rec_del.php")) {
                    ok = removeRecording(card, Long.parseLong((String) item.get("recId")));
                } else {
                    ok = removeTimed(path.equals("/comm_del.php") ? "reserved" : "reminders", card, service, startTime);
                }
                return result(ok ? 0 : -1);
            }
            case "/app/report.php": {
                String trace = q.getOrDefault("stacktrace", "");
                log(who, "crash report package=" + q.get("package_name") + " version=" + q.get("package_version")
                        + " model=" + q.get("phone_model") + " android=" + q.get("android_version")
                        + " trace=" + trace.split("\\R", 2)[0] + " (" + trace.length() + " chars)");
                return result(0);
            }
        }
        return null;
    }

    /** StubLog, with line breaks in request text shown as \n so each entry stays one line. */
    static void log(String who, String what) {
        StubLog.log(who, what.replaceAll("\\R", "\\\\n"));
    }

    static Map<String, Object> result(int result) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("result", result);
        return r;
    }

    static Map<String, Object> box(String sn) {
        for (Object o : list(data.get("boxes")))
            if (map(o).get("single_sn").equals(sn))
                return map(o);
        return null;
    }

    /** The box whose smartcard is the given one, or starts with it (the RPVR bodies cut it to 10). */
    static Map<String, Object> boxByCard(String card) {
        for (Object o : list(data.get("boxes")))
            if (card != null && !card.isEmpty() && ((String) map(o).get("smartcard")).startsWith(card))
                return map(o);
        return null;
    }

    static List<Object> paired(String dev) {
        return list(map(data.get("paired")).computeIfAbsent(dev, k -> new ArrayList<Object>()));
    }

    /** A DeviceData record of a box as this phone sees it. */
    static Map<String, Object> device(Map<String, Object> box, String dev) {
        Map<String, Object> disabled = map(map(map(data.get("push")).getOrDefault(dev, new LinkedHashMap<String, Object>()))
                .getOrDefault("disabled", new LinkedHashMap<String, Object>()));
        Object off = disabled.get(box.get("company_no"));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        for (String k : DEVICE_KEYS) {
            if (k.equals("is_paired"))
                d.put(k, paired(dev).contains(box.get("single_sn")) ? 1 : 0);
            else if (k.equals("key_string"))
                d.put(k, BoxStub.publicKeyPem());
            else if (k.equals("key_update_timestamp"))
                d.put(k, BoxStub.keyTime);
            else if (k.equals("pushstatus"))
                d.put(k, off instanceof List && ((List<?>) off).contains(box.get("subs_id")) ? 0 : 1);
            else
                d.put(k, box.get(k));
        }
        return d;
    }

    static List<Map<String, Object>> messages(String account) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : list(data.get("messages"))) {
            String to = (String) map(o).get("account");
            if (to.isEmpty() || to.equals(account))
                out.add(map(o));
        }
        return out;
    }

    static synchronized List<Object> items(String kind, String card) {
        return list(map(data().get(kind)).computeIfAbsent(card, k -> new ArrayList<Object>()));
    }

    /** The box's lists changed: the RPVR server now holds a newer upload. */
    static synchronized void touch(String card) {
        map(data().get("uploadTime")).put(card, System.currentTimeMillis());
    }

    static synchronized boolean add(String kind, String card, Map<String, Object> entry) {
        for (Object o : items(kind, card))
            if (num(map(o).get("ServiceId")) == num(entry.get("ServiceId")) && num(map(o).get("startTime")) == num(entry.get("startTime")))
                return false;
        items(kind, card).add(entry);
        touch(card);
        log("data", kind + " added to " + card + ": " + Json.write(entry));
        return true;
    }

    static synchronized boolean removeTimed(String kind, String card, long service, long startTime) {
        for (Iterator<Object> it = items(kind, card).iterator(); it.hasNext(); ) {
            Map<String, Object> m = map(it.next());
            if (num(m.get("ServiceId")) == service && num(m.get("startTime")) == startTime) {
                it.remove();
                touch(card);
                log("data", kind + " removed from " + card + ": service " + service + " at " + startTime);
                return true;
            }
        }
        return false;
    }

    static synchronized boolean removeRecording(String card, long id) {
        for (Iterator<Object> it = items("recorded", card).iterator(); it.hasNext(); ) {
            if (num(map(it.next()).get("Id")) == id) {
                it.remove();
                touch(card);
                log("data", "recorded removed from " + card + ": recording " + id);
                return true;
            }
        }
        return false;
    }

    static synchronized Map<String, Object> recording(String card, long id) {
        for (Object o : items("recorded", card))
            if (num(map(o).get("Id")) == id)
                return map(o);
        return null;
    }

    /** yyyyMMddHHmm in GMT+8, as the app writes RPVR times, to epoch milliseconds. */
    static long rpvrTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return f.parse(s).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad time " + s);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty())
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }

    /** Just enough JSON for the data file, the request bodies and the replies. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json p = new Json(s);
            Object v = p.value();
            p.ws();
            if (p.i != s.length())
                throw new IllegalArgumentException("JSON: trailing text at " + p.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}')
                        return m;
                    if (s.charAt(i - 1) != ',')
                        throw new IllegalArgumentException("JSON: expected , at " + (i - 1));
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<Object>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']')
                        return l;
                    if (s.charAt(i - 1) != ',')
                        throw new IllegalArgumentException("JSON: expected , at " + (i - 1));
                }
            }
            if (c == '"')
                return string();
            // Literals are matched by prefix only, so "trueish" yields true and leaves "ish" to
            // fail at the next separator check, whereas a strict JSON parser rejects the word
            // itself.
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            // Numbers are scanned more loosely than the JSON standard allows: any run of sign,
            // digit, dot and exponent characters is taken. So "+5" parses as the Double 5.0 where
            // standard JSON rejects a leading plus, and only a plain integer run such as "-12"
            // becomes a Long.
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String n = s.substring(start, i);
            if (n.isEmpty())
                throw new IllegalArgumentException("JSON: unexpected " + c + " at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c)
                throw new IllegalArgumentException("JSON: expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"')
                    return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // Standard JSON allows only the listed escapes plus \", \\ and \/. Here any
                    // other escaped character is kept as it is, so "\q" reads as q instead of
                    // being rejected.
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object v : (List<?>) o) {
                    b.append(sep);
                    write(b, v);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\')
                        b.append('\\').append(c);
                    else if (c == '\n')
                        b.append("\\n");
                    else if (c < 0x20)
                        b.append(String.format("\\u%04x", (int) c));
                    else
                        b.append(c);
                }
                b.append('"');
            } else {
                // Anything that is not a map, list or string is written with its toString. A
                // Double NaN or Infinity would therefore come out as the bare words NaN or
                // Infinity, which standard JSON does not define.
                b.append(o);
            }
        }
    }
}
