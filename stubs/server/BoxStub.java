// Stands in for the set-top box: the UDP protocol STBClient speaks (requests to 127.0.0.1:7777,
// replies and notices to the sender's IP at port 7778, RSA PKCS#1 both ways: requests decrypted
// per key-sized block with the box's private key, replies encrypted in (k-11)-byte chunks with the
// private key). Its key pair is kept in target/stubs/box-key; the pairing stand-in hands out the
// public key. Its channels, parental level, PIN and recordings come from stubs/data/secure.json
// (shared with the RPVR stand-in, which lists what the box holds). It also serves the streams it
// names in GETCHANNELURL/GETRECORDURL over HTTP on 127.0.0.1:8092, and, as a media renderer,
// fetches the phone's files from the phone's StreamingServer on port 8080. GET /stub/notice?state=N
// (on the HTTPS stand-in) makes the box end the live stream it gave a phone, as a box does when it
// needs the tuner: state 0 sends EPG_DISCONNECT_LIVE_CHANNEL, 1-6 EPG_NOTIFY_GETCHANNELURL(N).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;
import javax.crypto.Cipher;

/**
 * Sets up at start() by loading or creating the key pair, building the WAV tone, opening the media
 * HTTP server and starting a daemon thread that takes each datagram, decrypts it and passes it to
 * handle(), which reads an 8-byte checksum and a 4-byte method id and switches on the id; a reply
 * is sent 100 ms later from the single scheduler thread. All the box's remembered state is static
 * and shared by the receive thread, the fetch threads and the media handlers, which take the class
 * lock to change it, and reset() clears it. The player moves through numbered states: PLAY sets 2
 * and starts a fetch from the phone, a successful fetch of the current item sets 3, PAUSE sets 4,
 * STOP sets 1, and positionMs() sets 5 when the clock passes the item's length. The position is
 * advanced only when it is read, by the wall-clock time since the last read. Every accepted media
 * URL returns the same one-second tone, and the seek parameter in a record URL is not read.
 */
public class BoxStub {
    static final String KEY_FILE = "target/stubs/box-key";
    static final int PORT = 7777, PHONE_PORT = 7778, MEDIA_PORT = 8092, PHONE_MEDIA_PORT = 8080;
    static final String MEDIA = "http://127.0.0.1:" + MEDIA_PORT + "/media/";

    static RSAPrivateCrtKey key;
    static String publicPem;
    static long keyTime;
    static int k;
    static DatagramSocket socket;
    static final ScheduledExecutorService replies = Executors.newSingleThreadScheduledExecutor();
    static byte[] wav;

    // what the box was told; reset by /stub/reset
    static final List<Integer> keys = new ArrayList<Integer>();
    static String text, playingRecord, lastEvent;
    static InetAddress streaming; // the phone watching a live channel (GETCHANNELURL)
    static int channel;
    // player: the item set up, its type (0 video, 1 audio, 2 photo), length, state and position
    static String item, itemTitle;
    static int itemType, state = 1, fetched = -1;
    static long itemSeconds, positionMs, since;

    public static void start() throws Exception {
        loadKey();
        wav = tone();
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", MEDIA_PORT), 0);
        media.createContext("/media/", BoxStub::serveMedia);
        media.setExecutor(Executors.newCachedThreadPool());
        media.start();
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
        Thread t = new Thread(BoxStub::receive, "box");
        t.setDaemon(true);
        t.start();
        SecureServers.log("box", "listening on udp 127.0.0.1:" + PORT + ", media on " + MEDIA + ", key " + (k * 8) + " bit");
    }

    static synchronized void reset() {
        keys.clear();
        text = playingRecord = lastEvent = item = itemTitle = null;
        streaming = null;
        channel = itemType = 0;
        state = 1;
        fetched = -1;
        itemSeconds = positionMs = since = 0;
    }

    static String publicKeyPem() {
        return publicPem;
    }

    static void loadKey() throws Exception {
        File f = new File(KEY_FILE);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        if (!f.exists()) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), g.generateKeyPair().getPrivate().getEncoded());
            SecureServers.log("box", "new key pair in " + KEY_FILE);
        }
        key = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(f.toPath())));
        byte[] pub = kf.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded();
        publicPem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pub)
                + "\n-----END PUBLIC KEY-----\n";
        keyTime = f.lastModified();
        k = (key.getModulus().bitLength() + 7) / 8;
    }

    static void receive() {
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                InetAddress from = p.getAddress();
                ByteBuffer req = ByteBuffer.wrap(decrypt(buf, p.getLength()));
                ByteBuffer reply = handle(req, from);
                if (reply != null) {
                    byte[] plain = new byte[reply.position()];
                    reply.flip();
                    reply.get(plain);
                    replies.schedule(() -> send(plain, from), 100, TimeUnit.MILLISECONDS);
                }
            } catch (Exception e) {
                SecureServers.log("box", "dropped a datagram of " + p.getLength() + " bytes: " + e);
            }
        }
    }

    static byte[] decrypt(byte[] data, int len) throws Exception {
        if (len % k != 0)
            throw new IllegalArgumentException("length is not a multiple of " + k);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < len; off += k)
            out.write(c.doFinal(data, off, k));
        return out.toByteArray();
    }

    static void send(byte[] plain, InetAddress to) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < plain.length; off += k - 11)
                out.write(c.doFinal(plain, off, Math.min(k - 11, plain.length - off)));
            byte[] data = out.toByteArray();
            socket.send(new DatagramPacket(data, data.length, to, PHONE_PORT));
        } catch (Exception e) {
            SecureServers.log("box", "reply to " + to.getHostAddress() + " failed: " + e);
        }
    }

    static String getString(ByteBuffer b) {
        byte[] s = new byte[b.getInt()];
        b.get(s);
        b.get();
        return new String(s, StandardCharsets.UTF_8);
    }

    static ByteBuffer reply(int type) {
        return ByteBuffer.allocate(2048).order(ByteOrder.BIG_ENDIAN).putInt(type);
    }

    static ByteBuffer putString(ByteBuffer b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return b.putInt(bytes.length).put(bytes).put((byte) 0);
    }

    static long adler(String s) {
        Adler32 a = new Adler32();
        a.update(s.getBytes(StandardCharsets.UTF_8));
        return a.getValue();
    }

    static Map<String, Object> box() {
        return SecureServers.map(SecureServers.data().get("box"));
    }

    static String smartcard() {
        synchronized (SecureServers.class) {
            return (String) SecureServers.box((String) box().get("single_sn")).get("smartcard");
        }
    }

    /** Handles one decrypted request; returns the reply to send, or null for one-way commands. */
    static synchronized ByteBuffer handle(ByteBuffer b, InetAddress from) {
        long checksum = b.getLong();
        int method = b.getInt();
        switch (method) {
            case 0x01010002: { // CONNECT
                String ident = getString(b);
                boolean ok = checksum == adler("uFI (" + ident + ") sPACE");
                SecureServers.log("box", "CONNECT ident=" + ident + " from " + from.getHostAddress() + (ok ? " -> connected" : " -> bad checksum, no reply"));
                return ok ? reply(0x02010002) : null;
            }
            case 0x01010003: { // TESTCONNECT
                String ident = getString(b);
                boolean ok = b.getInt() == (int) adler("uFI (" + ident + ") sPACE CONNECT");
                SecureServers.log("box", "TESTCONNECT ident=" + ident + " from " + from.getHostAddress() + (ok ? " -> ok" : " -> fail"));
                return reply(ok ? 0x02010003 : 0x02010004);
            }
            case 0x01020001: { // KEYPRESS
                short code = b.getShort();
                short press = b.getShort();
                keys.add((int) code);
                SecureServers.log("box", "KEYPRESS code=" + code + " press=" + press);
                return null;
            }
            case 0x01020002: // SETTEXT
                text = getString(b);
                SecureServers.log("box", "SETTEXT text=" + text);
                return null;
            case 0x01020005: // SETCHANNEL
                channel = b.getInt();
                SecureServers.log("box", "SETCHANNEL channel=" + channel);
                return null;
            case 0x01030001: { // PVR_REMOVERECORD
                String json = getString(b);
                long id = SecureServers.num(SecureServers.map(SecureServers.Json.parse(json)).get("Id"));
                boolean ok = SecureServers.removeRecording(smartcard(), id);
                SecureServers.log("box", "PVR_REMOVERECORD id=" + id + (ok ? " -> removed" : " -> no such recording") + " json=" + json);
                return null;
            }
            case 0x01030002: { // PVR_PLAYRECORD
                String id = getString(b);
                Map<String, Object> rec = SecureServers.recording(smartcard(), Long.parseLong(id));
                if (rec != null)
                    playingRecord = id;
                SecureServers.log("box", "PVR_PLAYRECORD id=" + id + (rec != null ? " -> playing " + rec.get("Names") + " on TV" : " -> no such recording"));
                return null;
            }
            case 0x01030003: { // PVR_GETRECORDURL
                String id = getString(b);
                int seek = b.getInt();
                boolean known = SecureServers.recording(smartcard(), Long.parseLong(id)) != null;
                String url = known ? MEDIA + "record/" + id + ".wav?seek=" + seek : "";
                int error = known ? 0 : 0x03030002; // RCU_ERROR_PVR_CANNOT_PLAY
                SecureServers.log("box", "PVR_GETRECORDURL id=" + id + " seek=" + seek + " -> url=" + url + " error=" + String.format("0x%08X", error));
                return putString(reply(0x02030001), url).putInt(error);
            }
            case 0x01040001: { // EPG_GETPARENTALCONTROLSLEVEL
                int level = (int) SecureServers.num(box().get("parental_level"));
                SecureServers.log("box", "GETPARENTALCONTROLSLEVEL -> " + level);
                return reply(0x02040001).putInt(level);
            }
            case 0x01040002: { // EPG_CHECKPARENTALCONTROLS
                String pin = getString(b);
                int result = pin.equals(box().get("pin")) ? 1 : 0;
                SecureServers.log("box", "CHECKPARENTALCONTROLS -> " + result);
                return reply(0x02040002).putInt(result);
            }
            case 0x01040003: { // EPG_GETCHANNELURL
                int service = b.getInt();
                Object r = SecureServers.map(box().get("channel_ratings")).get(String.valueOf(service));
                long rating = r == null ? 0 : SecureServers.num(r);
                long level = SecureServers.num(box().get("parental_level"));
                int error = level != 0 && rating >= level ? 0x03040007 : 0; // RCU_ERROR_EPG_BLOCK_TYPE_PARENTAL_RATE
                String url = MEDIA + "channel/" + service + ".wav";
                streaming = from;
                SecureServers.log("box", "GETCHANNELURL service=" + service + " rating=" + rating + " -> url=" + url + " error=" + String.format("0x%08X", error));
                return putString(reply(0x02040003), url).putInt(error);
            }
            case 0x01040004: // EPG_ADDRESERVATION
            case 0x01040005: // EPG_REMOVERESERVATION
            case 0x01040006: // EPG_ADDREMIND
            case 0x01040007: { // EPG_REMOVEREMIND
                String json = getString(b);
                Map<String, Object> entry = SecureServers.map(SecureServers.Json.parse(json));
                String kind = method <= 0x01040005 ? "reserved" : "reminders";
                boolean add = method == 0x01040004 || method == 0x01040006;
                boolean ok = add ? SecureServers.add(kind, smartcard(), entry)
                        : SecureServers.removeTimed(kind, smartcard(), SecureServers.num(entry.get("ServiceId")), SecureServers.num(entry.get("startTime")));
                SecureServers.log("box", (add ? "EPG_ADD" : "EPG_REMOVE") + (kind.equals("reserved") ? "RESERVATION" : "REMIND")
                        + (ok ? " -> done" : " -> nothing to do") + " json=" + json);
                return null;
            }
            case 0x01050001: // PLAYER_DISPLAYPHOTO
                setItem(getString(b), 2, 0, "");
                SecureServers.log("box", "DISPLAYPHOTO item=" + item);
                return reply(0x02050002).putInt(0);
            case 0x01050002: { // PLAYER_SETUPSTREAM
                String id = getString(b);
                int type = b.getInt();
                long seconds = b.getLong();
                setItem(id, type, seconds, getString(b));
                String author = getString(b), album = getString(b);
                SecureServers.log("box", "SETUPSTREAM item=" + id + " type=" + type + " duration=" + seconds + " title=" + itemTitle + " author=" + author + " album=" + album);
                return reply(0x02050003).putInt(0);
            }
            case 0x01050003: { // PLAYER_PLAY
                int ret = 0;
                if (item == null) {
                    ret = 0x03050001; // RCU_ERROR_PLAYER_FAIL
                } else if (state == 4) {
                    state = 3;
                    since = System.currentTimeMillis();
                } else if (state != 3 && state != 2) {
                    state = 2;
                    String url = "http://" + from.getHostAddress() + ":" + PHONE_MEDIA_PORT + "/" + item;
                    new Thread(() -> fetch(url)).start();
                }
                SecureServers.log("box", "PLAY item=" + item + " -> state=" + state + String.format(" ret=0x%08X", ret));
                return reply(0x02050004).putInt(ret);
            }
            case 0x01050004: // PLAYER_STOP
                state = 1;
                positionMs = 0;
                SecureServers.log("box", "STOP item=" + item + " -> state=1");
                return reply(0x02050005).putInt(item == null ? 0x03050001 : 0);
            case 0x01050005: // PLAYER_PAUSE
                if (state == 3) {
                    positionMs = positionMs();
                    state = 4;
                }
                SecureServers.log("box", "PAUSE item=" + item + " -> state=" + state + " position=" + positionMs / 1000);
                return reply(0x02050006).putInt(item == null ? 0x03050001 : 0);
            case 0x01050006: { // PLAYER_GETTIMEPOSITION
                int seconds = (int) (positionMs() / 1000);
                SecureServers.log("box", "GETTIMEPOSITION -> " + seconds);
                return reply(0x02050007).putInt(0).putInt(seconds);
            }
            case 0x01050007: { // Seek, as STBClient sends it
                int seconds = b.getInt();
                if (item != null) {
                    positionMs = (itemSeconds > 0 ? Math.min(seconds, itemSeconds) : seconds) * 1000L;
                    since = System.currentTimeMillis();
                }
                SecureServers.log("box", "SEEK " + seconds + " -> position=" + positionMs / 1000);
                return reply(0x02050008).putInt(item == null ? 0x03050001 : 0);
            }
            case 0x01050008: { // GetControlState, as STBClient sends it
                positionMs();
                SecureServers.log("box", "GETCONTROLSTATE -> " + state);
                return reply(0x02050009).putInt(0).putInt(state);
            }
            case 0x01050009: { // Version, as STBClient sends it
                int version = (int) SecureServers.num(box().get("player_version"));
                SecureServers.log("box", "VERSION -> " + version);
                return reply(0x0205000A).putInt(0).putInt(version);
            }
            case 0x01060001: { // EVENT
                b.getInt();
                String app = getString(b);
                String params = getString(b);
                lastEvent = app + " " + params;
                SecureServers.log("box", "EVENT app=" + app + " params=" + params);
                return reply(0x02060001).putInt(0);
            }
        }
        SecureServers.log("box", String.format("unknown method 0x%08X, ignored", method));
        return null;
    }

    /** Ends the live stream of the watching phone with a notice; false when no phone watches. */
    static synchronized boolean notice(int state) {
        if (streaming == null) {
            SecureServers.log("box", "notice " + state + ": no phone watches a live channel");
            return false;
        }
        ByteBuffer b = state == 0 ? reply(0x02040004) : reply(0x02040005).putInt(state);
        byte[] plain = new byte[b.position()];
        b.flip();
        b.get(plain);
        send(plain, streaming);
        SecureServers.log("box", (state == 0 ? "EPG_DISCONNECT_LIVE_CHANNEL" : "EPG_NOTIFY_GETCHANNELURL state=" + state)
                + " sent to " + streaming.getHostAddress());
        streaming = null;
        return true;
    }

    static void setItem(String id, int type, long seconds, String title) {
        item = id;
        itemType = type;
        itemSeconds = seconds;
        itemTitle = title;
        state = 1;
        positionMs = 0;
        fetched = -1;
    }

    /** Position while playing; a stream that reaches its end stops (state 5). */
    static long positionMs() {
        if (state != 3)
            return positionMs;
        long now = System.currentTimeMillis();
        positionMs += now - since;
        since = now;
        if (itemSeconds > 0 && positionMs >= itemSeconds * 1000) {
            positionMs = itemSeconds * 1000;
            state = 5;
        }
        return positionMs;
    }

    /** Fetches the item from the phone's StreamingServer, as a renderer would. */
    static void fetch(String url) {
        int n = 0;
        String failure = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; )
                    n += r;
            }
            if (c.getResponseCode() != 200)
                failure = "HTTP " + c.getResponseCode();
        } catch (IOException e) {
            failure = e.toString();
        }
        synchronized (BoxStub.class) {
            boolean current = url.endsWith("/" + item) && state == 2;
            if (failure == null) {
                fetched = n;
                if (current) {
                    state = 3;
                    since = System.currentTimeMillis();
                }
                SecureServers.log("box", "fetched " + n + " bytes from " + url + " -> state=" + state);
            } else {
                if (current)
                    state = 1;
                SecureServers.log("box", "fetch of " + url + " failed: " + failure + " -> state=" + state);
            }
        }
    }

    static void serveMedia(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean ok = path.matches("/media/channel/\\d+\\.wav");
        if (path.matches("/media/record/\\d+\\.wav")) {
            long id = Long.parseLong(path.replaceAll("\\D", ""));
            ok = SecureServers.recording(smartcard(), id) != null;
        }
        SecureServers.log("media", ex.getRequestMethod() + " " + ex.getRequestURI() + (ok ? " -> " + wav.length + " bytes" : " -> 404"));
        if (!ok) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : wav.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head)
                os.write(wav);
        }
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono PCM in a WAV file. */
    static byte[] tone() {
        int rate = 8000, samples = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }
}
