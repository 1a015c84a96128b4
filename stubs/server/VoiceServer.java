// Stand-in for the speech recognition server that the voice client (prilaren.isir.ISir, from
// VoiceActivity) uploads to: plain HTTP on 127.0.0.1:8091, path /vr (string iSir_URL).
// It takes the chunked multipart POST, checks its fields, the Speex header (80 bytes, 16 kHz
// wideband, mono) and the audio after it (frames of a length byte and that many bytes, as the
// encoder stand-in stubs/native/cybspx.c writes them), and logs them.
// It decodes no speech: the reply is chosen by the length of the audio received (frames * 20 ms)
// from stubs/data/voice.tsv, the first row whose limit is >= that length. As the recorder stops
// at the end of speech (stubs/native/pcm-to-fea-16k-e.c: 500 ms of silence) the length follows
// how long the speaker talked. A "program" reply lists the programmes of that file whose name
// contains the keyword. A bad upload is answered 400 with {"cmd":"error","reason":...}.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VoiceServer {
    static final String WHO = "voice";
    static List<String[]> replies = new ArrayList<>();
    static List<String[]> programmes = new ArrayList<>();

    public static void start() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/voice.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", -1);
            if (f[0].equals("prog"))
                programmes.add(f);
            else
                replies.add(f);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
        server.createContext("/vr", VoiceServer::handle);
        server.start();
        StubLog.log(WHO, "listening on 127.0.0.1:8091/vr, " + replies.size() + " replies, " + programmes.size() + " programmes");
    }

    static class BadUpload extends Exception {
        BadUpload(String reason) {
            super(reason);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String reply;
        try {
            reply = recognize(ex);
        } catch (BadUpload e) {
            code = 400;
            reply = "{\"cmd\":\"error\",\"reason\":" + quote(e.getMessage()) + "}";
        }
        StubLog.log(WHO, "reply " + code + " " + reply);
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String recognize(HttpExchange ex) throws IOException, BadUpload {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        StubLog.log(WHO, ex.getRequestMethod() + " " + ex.getRequestURI() + " Content-Type=" + type
                + " Transfer-Encoding=" + ex.getRequestHeaders().getFirst("Transfer-Encoding"));
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (!ex.getRequestMethod().equals("POST"))
            throw new BadUpload("POST expected");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary="))
            throw new BadUpload("multipart/form-data with a boundary expected");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();

        // Bytes as ISO-8859-1 chars, so that string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.startsWith(boundary + "\r\n") || !text.endsWith(boundary + "--\r\n"))
            throw new BadUpload("multipart body not complete");
        Map<String, String> fields = new HashMap<>();
        byte[] audio = null;
        int pos = 0;
        while (text.startsWith(boundary + "\r\n", pos)) {
            int head = pos + boundary.length() + 2;
            int data = text.indexOf("\r\n\r\n", head);
            int next = text.indexOf("\r\n" + boundary, data);
            if (data < 0 || next < 0)
                throw new BadUpload("bad part");
            String headers = text.substring(head, data);
            int n = headers.indexOf("name=\"");
            if (n < 0)
                throw new BadUpload("part without a name");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (name.equals("cvs-vr-data"))
                audio = text.substring(data + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            else
                fields.put(name, new String(text.substring(data + 4, next).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            pos = next + 2;
        }
        StubLog.log(WHO, "fields " + fields + ", audio part " + (audio == null ? "missing" : audio.length + " bytes"));

        expect(fields, "cvs-do", "recognize");
        expect(fields, "cvs-vr-domain", "STT_iSir");
        expect(fields, "cvs-output-format", "json");
        expect(fields, "cvs-vr-data-type", "spx");
        expect(fields, "cvs-support-js", "1");
        String cvsText = fields.get("cvs-text");
        if (cvsText == null || !cvsText.trim().startsWith("{") || !cvsText.trim().endsWith("}"))
            throw new BadUpload("cvs-text must be a JSON object");
        if (audio == null)
            throw new BadUpload("cvs-vr-data missing");

        // SpeexHeader: "Speex   ", version, then little-endian ints
        if (audio.length < 80 || !new String(audio, 0, 8, StandardCharsets.ISO_8859_1).equals("Speex   "))
            throw new BadUpload("no Speex header");
        ByteBuffer h = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        int size = h.getInt(32), rate = h.getInt(36), mode = h.getInt(40), channels = h.getInt(48), frameSize = h.getInt(56);
        StubLog.log(WHO, "speex header size=" + size + " rate=" + rate + " mode=" + mode + " channels=" + channels
                + " bitrate=" + h.getInt(52) + " frame_size=" + frameSize + " vbr=" + h.getInt(60));
        if (size != 80 || rate != 16000 || mode != 1 || channels != 1 || frameSize != 320)
            throw new BadUpload("Speex header is not 16 kHz wideband mono");
        int frames = 0;
        int p = size;
        while (p < audio.length) {
            int len = audio[p] & 0xff;
            if (len == 0 || p + 1 + len > audio.length)
                throw new BadUpload("broken Speex frame at byte " + p);
            p += 1 + len;
            frames++;
        }
        int ms = frames * 20;
        StubLog.log(WHO, "audio " + frames + " frames, " + ms + " ms");

        String[] row = replies.get(replies.size() - 1);
        for (String[] r : replies) {
            if (Integer.parseInt(r[0]) >= ms) {
                row = r;
                break;
            }
        }
        return reply(row);
    }

    static void expect(Map<String, String> fields, String name, String value) throws BadUpload {
        if (!value.equals(fields.get(name)))
            throw new BadUpload(name + " must be " + value + ", got " + fields.get(name));
    }

    static String reply(String[] row) {
        String cmd = row[1], arg = row[3];
        StringBuilder s = new StringBuilder("{\"cmd\":" + quote(cmd) + ",\"recog_result\":" + quote(row[2]));
        if (cmd.equals("channel")) {
            s.append(",\"channels\":[");
            String[] channels = arg.split(",");
            for (int i = 0; i < channels.length; i++) {
                String[] c = channels[i].split(":", 2);
                s.append(i > 0 ? "," : "").append("{\"channelnumber\":").append(quote(c[0]))
                        .append(",\"channelname\":").append(quote(c[1])).append("}");
            }
            s.append("]");
        } else if (cmd.equals("program")) {
            s.append(",\"keyword\":").append(quote(arg)).append(",\"list\":[");
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Calendar hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            int n = 0;
            for (String[] g : programmes) {
                if (!g[5].contains(arg))
                    continue;
                Calendar start = (Calendar) hour.clone();
                start.add(Calendar.MINUTE, Integer.parseInt(g[7]));
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.MINUTE, Integer.parseInt(g[8]));
                String starttime = f.format(start.getTime());
                s.append(n++ > 0 ? "," : "").append("{\"channelType\":[").append(quote(g[4]))
                        .append("],\"channelname\":").append(quote(g[2]))
                        .append(",\"channelnumber\":").append(Integer.parseInt(g[1]))
                        .append(",\"serviceid\":").append(Integer.parseInt(g[3]))
                        .append(",\"programname\":").append(quote(g[5]))
                        .append(",\"programrating\":").append(quote(g[6]))
                        .append(",\"starttime\":").append(quote(starttime))
                        .append(",\"endtime\":").append(quote(f.format(end.getTime())))
                        .append(",\"eventid\":").append(quote(g[3] + starttime.substring(8, 12)))
                        .append(",\"duration\":").append(Integer.parseInt(g[8]))
                        .append(",\"weight\":").append(n).append("}");
            }
            s.append("]");
        }
        return s.append("}").toString();
    }

    // JSON string with every char outside printable ASCII escaped, as the client reads the reply
    // in its platform charset.
    static String quote(String v) {
        StringBuilder s = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\')
                s.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                s.append(String.format("\\u%04x", (int) c));
            else
                s.append(c);
        }
        return s.append('"').toString();
    }
}
