// Stand-in for the app's plain-HTTP servers: the EPG server (R.string.EPGServerUrl, EPGManager),
// search and suggestions (SearchServerURL, SearchServer), recommendations (RecommendServerUrl) and
// on-demand titles (SMODUrl, RecommendServer), ads (AD_URL, AdServer), the usage-log upload
// (RMS_URL, RMS) and the pairing server's troubleshooting calls (PairingServerUrl, NetworkTest).
// HTTP on 127.0.0.1:8090, one path prefix per server (/epg /search /recommend /smod /ad /rms /ps).
// Replies are made from the request and stubs/data/plain.txt; programme dates are made from the
// current day (GMT+8), for today and the next six days.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class PlainServers {
    static final int PORT = 8090;
    static final File DATA = new File("stubs/data/plain.txt");
    static final ZoneOffset TZ = ZoneOffset.ofHours(8);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final int DAYS = 7;

    record Channel(String id, String sid, String name, List<String> types, Map<String, String> numbers) {}
    record Prog(String ch, int start, int end, String rating, String name, String descr, int slot) {}
    record Airing(Channel ch, Prog p, LocalDate day) {
        LocalDateTime start() { return day.atStartOfDay().plusMinutes(p.start); }
        LocalDateTime end() { return day.atStartOfDay().plusMinutes(p.end); }
        String name() { return p.name.replace("#", String.valueOf(day.getDayOfYear())); }
        String eventid() {
            return String.valueOf(Integer.parseInt(ch.sid) * 100000 + (int) (day.toEpochDay() % 1000) * 100 + p.slot);
        }
    }

    /** Everything read from the data file; replaced as a whole when the file changes. */
    static class Data {
        long modified;
        String updateTime;
        List<String> nits = new ArrayList<>();
        Map<String, Channel> channels = new LinkedHashMap<>();
        Map<String, List<String>> bats = new LinkedHashMap<>();
        List<Prog> progs = new ArrayList<>();
        Map<String, byte[]> images = new LinkedHashMap<>();
        List<String[]> hots = new ArrayList<>(), recs = new ArrayList<>(), smods = new ArrayList<>();
        List<String[]> adPositions = new ArrayList<>(), ads = new ArrayList<>();
        String adInterval = "5";
    }

    static volatile Data data;

    public static void start() throws IOException {
        reload();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", PlainServers::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        StubLog.log("plain", "listening on http://127.0.0.1:" + PORT + " (epg search recommend smod ad rms ps)");
    }

    static synchronized void reload() throws IOException {
        long modified = DATA.lastModified();
        if (data != null && data.modified == modified) return;
        Data d = new Data();
        d.modified = modified;
        d.updateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(modified), TZ).format(TIME);
        Map<String, List<String[]>> templates = new LinkedHashMap<>();
        for (String line : Files.readAllLines(DATA.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "nit" -> d.nits.addAll(Arrays.asList(f[1].split(",")));
                case "channel" -> {
                    Map<String, String> numbers = new LinkedHashMap<>();
                    for (String nn : f[5].split(",")) numbers.put(nn.split(":")[0], nn.split(":")[1]);
                    d.channels.put(f[1], new Channel(f[1], f[2], f[3], Arrays.asList(f[4].split(",")), numbers));
                }
                case "bat" -> d.bats.put(f[1], Arrays.asList(f[2].split(",")));
                case "prog" -> templates.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
                case "img" -> d.images.put(f[1], png(Integer.parseInt(f[2], 16)));
                case "hot" -> d.hots.add(f);
                case "rec" -> d.recs.add(f);
                case "smod" -> d.smods.add(f);
                case "adpos" -> d.adPositions.add(f);
                case "adinterval" -> d.adInterval = f[1];
                case "ad" -> d.ads.add(f);
                default -> throw new IOException("unknown record in " + DATA + ": " + line);
            }
        }
        // a programme lasts until the next one of its channel starts; the last one until 24:00
        for (List<String[]> list : templates.values()) {
            list.sort(Comparator.comparing(f -> f[2]));
            for (int i = 0; i < list.size(); i++) {
                String[] f = list.get(i);
                int end = i + 1 < list.size() ? minutes(list.get(i + 1)[2]) : 24 * 60;
                d.progs.add(new Prog(f[1], minutes(f[2]), end, f[3], f[4], f[5], i));
            }
        }
        StubLog.log("plain", (data == null ? "loaded " : "reloaded ") + DATA + ": " + d.channels.size() + " channels on NIT "
                + d.nits + ", " + d.progs.size() + " programmes a day, " + d.hots.size() + "+" + d.recs.size()
                + " recommendations, " + d.smods.size() + " on-demand titles, " + d.ads.size() + " ads, update time " + d.updateTime);
        data = d;
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        String who = parts.length > 1 ? parts[1] : "";
        try {
            reload();
            StubLog.log(who, ex.getRequestMethod() + " " + ex.getRequestURI());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Data d = data;
            switch (who) {
                case "epg" -> epg(ex, d, path, q);
                case "search" -> search(ex, d, path, q);
                case "recommend" -> recommend(ex, d, path, q);
                case "smod" -> smod(ex, d, q);
                case "ad" -> ad(ex, d, path, q);
                case "rms" -> rms(ex);
                case "ps" -> troubleshooting(ex, path, q);
                default -> send(ex, who, 404, "text/plain", new byte[0], "no such server");
            }
        } catch (Exception e) {
            StubLog.log(who, "error " + e);
            send(ex, who, 500, "text/plain", new byte[0], "error");
        }
    }

    // ---- EPG: epg_channel.php / epg_program.php, mode=1 JSON text, mode=2 the same JSON zipped

    static void epg(HttpExchange ex, Data d, String path, Map<String, String> q) throws IOException {
        String mode = q.getOrDefault("mode", "");
        Map<String, Object> reply = map("APPID", "epg", "UPDATETIME", d.updateTime);
        String note;
        if (path.equals("/epg/epg_channel.php")) {
            List<Object> list = new ArrayList<>();
            for (String nit : d.nits) {
                for (Channel c : d.channels.values()) {
                    if (c.numbers.containsKey(nit)) {
                        list.add(map("channelid", c.id, "channelname", c.name, "channelnumber", c.numbers.get(nit),
                                "channeltype", c.types, "nitid", nit, "serviceid", c.sid));
                    }
                }
            }
            List<Object> bats = new ArrayList<>();
            d.bats.forEach((id, sids) -> bats.add(map("batid", id, "serviceid_list", sids)));
            reply.put("CHANNELLIST", list);
            reply.put("BATLIST", bats);
            note = list.size() + " channels, " + bats.size() + " BAT";
        } else if (path.equals("/epg/epg_program.php")) {
            LocalDate day;
            try {
                day = LocalDate.parse(q.getOrDefault("date", ""), DAY);
            } catch (Exception e) {
                send(ex, "epg", 400, "text/plain", new byte[0], "bad date " + q.get("date"));
                return;
            }
            List<Object> list = new ArrayList<>();
            List<Airing> airings = new ArrayList<>();
            if (!day.isBefore(today()) && day.isBefore(today().plusDays(DAYS))) {
                for (Prog p : d.progs) airings.add(new Airing(d.channels.get(p.ch), p, day));
                airings.sort(Comparator.comparing(Airing::start).thenComparing(a -> Integer.parseInt(a.ch.id)));
            }
            for (Airing a : airings) {
                list.add(map("channelid", a.ch.id, "duration", String.valueOf(a.p.end - a.p.start),
                        "endtime", a.end().format(TIME), "eventid", a.eventid(), "programdescr", a.p.descr,
                        "programname", a.name(), "programrating", a.p.rating, "serviceid", a.ch.sid,
                        "starttime", a.start().format(TIME)));
            }
            reply.put("PROG", list);
            note = list.size() + " programmes of " + day.format(DAY);
        } else {
            send(ex, "epg", 404, "text/plain", new byte[0], "unknown path");
            return;
        }
        byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
        if (mode.equals("1")) {
            send(ex, "epg", 200, "application/json; charset=utf-8", body, note + ", JSON, UPDATETIME " + d.updateTime);
        } else if (mode.equals("2")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry(path.substring(path.lastIndexOf('/') + 1).replace(".php", ".json")));
                z.write(body);
                z.closeEntry();
            }
            send(ex, "epg", 200, "application/zip", zip.toByteArray(), note + ", ZIP of " + body.length + " bytes JSON");
        } else {
            send(ex, "epg", 400, "text/plain", new byte[0], "bad mode " + mode);
        }
    }

    static LocalDate today() {
        return LocalDate.now(TZ);
    }

    /** Programmes from now to the end of the sixth day after today, on the given channels. */
    static List<Airing> week(Data d, List<Channel> channels) {
        LocalDateTime now = LocalDateTime.now(TZ);
        List<Airing> list = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            for (Prog p : d.progs) {
                Airing a = new Airing(d.channels.get(p.ch), p, today().plusDays(i));
                if (channels.contains(a.ch) && a.end().isAfter(now)) list.add(a);
            }
        }
        return list;
    }

    // ---- Search: <prefix>/suggestion[?q=], <prefix>/search?nitid&batid&q&order

    static void search(HttpExchange ex, Data d, String path, Map<String, String> q) throws IOException {
        String keyword = q.getOrDefault("q", "");
        String k = keyword.toLowerCase();
        if (path.matches("/search/[^/]+/suggestion")) {
            // no keyword: what is on now; else programme names that contain it
            LocalDateTime now = LocalDateTime.now(TZ);
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (Airing a : week(d, new ArrayList<>(d.channels.values()))) {
                if (k.isEmpty() ? !a.start().isAfter(now) : a.name().toLowerCase().contains(k)) names.add(a.name());
            }
            List<String> list = new ArrayList<>(names);
            if (!k.isEmpty()) list.sort(null);
            list = list.subList(0, Math.min(10, list.size()));
            send(ex, "search", 200, "application/json; charset=utf-8",
                    json(map("keyword", keyword, "list", list)).getBytes(StandardCharsets.UTF_8), "suggestions " + list);
        } else if (path.matches("/search/[^/]+/search")) {
            String nit = q.getOrDefault("nitid", "");
            String order = q.getOrDefault("order", "0");
            List<String> bat = d.bats.get(q.getOrDefault("batid", ""));
            List<Channel> channels = new ArrayList<>();
            for (Channel c : d.channels.values()) {
                if (c.numbers.containsKey(nit) && (bat == null || bat.contains(c.sid))) channels.add(c);
            }
            List<Airing> hits = new ArrayList<>();
            Map<Airing, Integer> weight = new LinkedHashMap<>();
            for (Airing a : week(d, channels)) {
                String name = a.name().toLowerCase();
                int w = name.startsWith(k) ? 3 : name.contains(k) ? 2 : a.p.descr.toLowerCase().contains(k) ? 1 : 0;
                if (!k.isEmpty() && w > 0) {
                    hits.add(a);
                    weight.put(a, w);
                }
            }
            // order: 0 start time, 1 channel number, 2 relevance (weight)
            Comparator<Airing> byTime = Comparator.comparing(Airing::start);
            Comparator<Airing> byNumber = Comparator.comparing(a -> Integer.parseInt(a.ch.numbers.get(nit)));
            hits.sort(switch (order) {
                case "1" -> byNumber.thenComparing(byTime);
                case "2" -> Comparator.comparing((Airing a) -> -weight.get(a)).thenComparing(byTime);
                default -> byTime.thenComparing(byNumber);
            });
            hits = hits.subList(0, Math.min(50, hits.size()));
            List<Object> list = new ArrayList<>();
            for (Airing a : hits) {
                list.add(map("channelType", a.ch.types, "channelname", a.ch.name,
                        "channelnumber", Integer.parseInt(a.ch.numbers.get(nit)), "duration", a.p.end - a.p.start,
                        "endtime", a.end().format(TIME), "eventid", a.eventid(), "programname", a.name(),
                        "programrating", a.p.rating, "serviceid", Integer.parseInt(a.ch.sid),
                        "starttime", a.start().format(TIME), "weight", weight.get(a)));
            }
            send(ex, "search", 200, "application/json; charset=utf-8", json(map("list", list)).getBytes(StandardCharsets.UTF_8),
                    list.size() + " hits for \"" + keyword + "\" on NIT " + nit + (bat == null ? "" : " BAT " + q.get("batid"))
                            + " order " + order);
        } else {
            send(ex, "search", 404, "text/plain", new byte[0], "unknown path");
        }
    }

    // ---- Recommendations: ?page=1&nid= (hot), 2 (featured), 3 (movies), 7 (on-demand list)

    static void recommend(HttpExchange ex, Data d, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/recommend/img/")) {
            image(ex, "recommend", d, path);
            return;
        }
        String page = q.getOrDefault("page", "");
        Map<String, List<Object>> classes = new LinkedHashMap<>();
        switch (page) {
            case "1" -> {
                String nid = q.getOrDefault("nid", "");
                for (String[] h : d.hots) {
                    Channel c = d.channels.get(h[3]);
                    if (!c.numbers.containsKey(nid)) continue;
                    Airing a = null;
                    for (Prog p : d.progs) {
                        if (p.ch.equals(c.id) && p.start == minutes(h[4])) a = new Airing(c, p, today());
                    }
                    Map<String, Object> nitids = new LinkedHashMap<>();
                    c.numbers.forEach((nit, number) -> nitids.put(nit, map("n", number, "s", c.sid)));
                    Map<String, Object> item = map("id", h[2], "programname", a.name(), "chname", c.name,
                            "begintime", a.start().format(TIME), "programrating", a.p.rating, "programdesc", a.p.descr,
                            "nitid", nitids);
                    if (!h[5].equals("-")) item.put("imageurl", imageUrl(ex, "recommend", h[5]));
                    classes.computeIfAbsent(h[1], k -> new ArrayList<>()).add(item);
                }
            }
            case "2", "3" -> {
                for (String[] r : d.recs) {
                    if (!r[1].equals(page)) continue;
                    classes.computeIfAbsent(r[2], k -> new ArrayList<>()).add(map("id", r[3], "programname", r[6],
                            "imageurl", imageUrl(ex, "recommend", r[5]), "programrating", r[4], "programdesc", r[7]));
                }
            }
            case "7" -> {
                for (String[] s : d.smods) {
                    classes.computeIfAbsent(s[1], k -> new ArrayList<>()).add(map("id", s[2], "programname", s[4],
                            "imageurl", imageUrl(ex, "recommend", s[3])));
                }
            }
            default -> {
                send(ex, "recommend", 404, "text/plain", new byte[0], "unknown page " + page);
                return;
            }
        }
        List<Object> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        classes.forEach((name, content) -> {
            list.add(map("classname", name, "classcontent", content));
            for (Object o : content) ids.add((String) ((Map<?, ?>) o).get("id"));
        });
        send(ex, "recommend", 200, "application/json; charset=utf-8", json(list).getBytes(StandardCharsets.UTF_8),
                "page " + page + (page.equals("1") ? " NIT " + q.get("nid") : "") + ": " + classes.keySet() + " " + ids);
    }

    static String imageUrl(HttpExchange ex, String server, String name) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + PORT : host) + "/" + server + "/img/" + name + ".png";
    }

    static void image(HttpExchange ex, String who, Data d, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.png$", "");
        byte[] png = d.images.get(name);
        if (png == null) {
            send(ex, who, 404, "text/plain", new byte[0], "no image " + name);
        } else {
            send(ex, who, 200, "image/png", png, "image " + name + " " + png.length + " bytes");
        }
    }

    // ---- On-demand title: ?id=..&type=2; a non-null "result" tells the app it failed

    static void smod(HttpExchange ex, Data d, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("id", "");
        String[] title = null;
        for (String[] s : d.smods) if (s[2].equals(id)) title = s;
        Map<String, Object> reply;
        String note;
        if (!"2".equals(q.get("type"))) {
            reply = map("result", "1", "msg", "unknown type " + q.get("type"));
            note = "unknown type";
        } else if (title == null) {
            reply = map("result", "2", "msg", "no title " + id);
            note = "no title " + id;
        } else {
            List<Object> others = new ArrayList<>();
            for (String[] s : d.smods) {
                if (s != title) others.add(map("id", s[2], "name", s[4], "poster", imageUrl(ex, "recommend", s[3])));
            }
            reply = map("id", title[2], "name", title[4], "poster", imageUrl(ex, "recommend", title[3]), "director", title[5],
                    "actor", title[6], "cp1", title[7], "prices", Integer.parseInt(title[8]), "languageChi", title[9],
                    "genreChi", title[10], "length", Integer.parseInt(title[11]), "serviceLink", title[12],
                    "serviceParam", title[13], "description", title[14], "type", "2", "recommend", others);
            note = "title " + id + " \"" + title[4] + "\", " + others.size() + " others";
        }
        send(ex, "smod", 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8), note);
    }

    // ---- Ads: ad_position_list.php?interface=RCU&platform=, ad_data_list.php?company=&position_id=, img/

    static void ad(HttpExchange ex, Data d, String path, Map<String, String> q) throws IOException {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>");
        String note;
        if (path.startsWith("/ad/img/")) {
            image(ex, "ad", d, path);
            return;
        } else if (path.equals("/ad/ad_position_list.php")) {
            String platform = q.getOrDefault("platform", "");
            List<String> names = new ArrayList<>();
            StringBuilder items = new StringBuilder();
            for (String[] p : d.adPositions) {
                if (!p[1].equals(platform)) continue;
                names.add(p[2] + "=" + p[3]);
                items.append("<data><position_name>").append(xml(p[2])).append("</position_name><position_id>")
                        .append(xml(p[3])).append("</position_id></data>");
            }
            x.append("<error_code>").append(names.isEmpty() ? 1 : 0).append("</error_code>").append(items);
            note = "platform " + platform + ": " + names;
        } else if (path.equals("/ad/ad_data_list.php")) {
            String position = q.getOrDefault("position_id", "");
            List<String> seqs = new ArrayList<>();
            StringBuilder items = new StringBuilder();
            for (String[] a : d.ads) {
                if (!Arrays.asList(a[2].split(",")).contains(position)) continue;
                seqs.add(a[1] + ":" + a[4]);
                items.append("<data><seqID>").append(xml(a[1])).append("</seqID><message>").append(xml(a[6]))
                        .append("</message><content>").append(xml(imageUrl(ex, "ad", a[3]))).append("</content><action>")
                        .append(xml(a[4])).append("</action><actionStr>").append(xml(a[5])).append("</actionStr></data>");
            }
            x.append("<error_code>").append(seqs.isEmpty() ? 1 : 0).append("</error_code><interval>").append(d.adInterval)
                    .append("</interval>").append(items);
            note = "position " + position + " (company " + q.get("company") + "): ads " + seqs;
        } else {
            send(ex, "ad", 404, "text/plain", new byte[0], "unknown path");
            return;
        }
        x.append("</result>\n");
        send(ex, "ad", 200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8), note);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- Usage log: POST body "p=<json>" -> {"message":"OK"}

    static void rms(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String message;
        if (!ex.getRequestMethod().equals("POST") || !body.startsWith("p=")) {
            message = "no p";
        } else {
            String log = body.substring(2);
            try {
                log = URLDecoder.decode(log, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not form-encoded: keep the text as sent
            }
            log = log.trim();
            if (log.startsWith("{") && log.endsWith("}")) {
                message = "OK";
                StubLog.log("rms", "usage log with " + (log.split("\"li\"", -1).length - 1) + " entries: " + log);
            } else {
                message = "bad p";
            }
        }
        send(ex, "rms", 200, "application/json", json(map("message", message)).getBytes(StandardCharsets.UTF_8), message);
    }

    // ---- Troubleshooting: sd_check_connect.php, sd_send_device_monitor.php -> {"response":{"result":n}}

    static void troubleshooting(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (!path.equals("/ps/sd_check_connect.php") && !path.equals("/ps/sd_send_device_monitor.php")) {
            send(ex, "ps", 404, "text/plain", new byte[0], "unknown path");
            return;
        }
        // h is the device's Adler32 of "uFI (<deviceid>) sPACE" (SmartDevice.updateDeviceID)
        String id = q.getOrDefault("deviceid", "");
        Adler32 sum = new Adler32();
        sum.update(String.format("uFI (%s) sPACE", id).getBytes(StandardCharsets.UTF_8));
        int result = !id.isEmpty() && String.valueOf(sum.getValue()).equals(q.get("h")) ? 0 : -1;
        String note = "device " + id + (result == 0 ? " ok" : " bad hash");
        if (path.endsWith("monitor.php")) {
            note += ", monitor: brand " + q.get("brand") + " model " + q.get("model") + " os " + q.get("osver") + " mac "
                    + q.get("mac") + " ip " + q.get("ip") + " cpu " + q.get("cpuload") + " mem " + q.get("memusage")
                    + " ssid " + q.get("ssid") + " dbm " + q.get("ssid_dbm") + " aps " + q.get("apcnt");
        }
        send(ex, "ps", 200, "application/json",
                json(map("response", map("result", result))).getBytes(StandardCharsets.UTF_8), note + " -> result " + result);
    }

    // ---- helpers

    static void send(HttpExchange ex, String who, int code, String type, byte[] body, String note) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        StubLog.log(who, "-> " + code + " " + note);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number) return v.toString();
        if (v instanceof Map<?, ?> m) {
            StringBuilder b = new StringBuilder("{");
            m.forEach((k, val) -> b.append(b.length() > 1 ? "," : "").append(json(k)).append(':').append(json(val)));
            return b.append('}').toString();
        }
        if (v instanceof List<?> l) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : l) b.append(b.length() > 1 ? "," : "").append(json(o));
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
