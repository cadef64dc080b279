/*
 * Stand-in server (not the real product): a small working exchange server of the accounting system,
 * written from the app's client code for tests and local runs. Listens on 127.0.0.1 only (UDP elsewhere with --udp-host).
 *   - direct TCP server and the cloud websocket path (/skyws/device/54/<code>, plain ws),
 *   - zlib framing (one zlib stream per message; client messages end with a 0x00 byte),
 *   - the AES counter stream cipher the cloud path switches on after the handshake,
 *   - the session handshake and the requests (tables, files, photos, documents, logs, GPS...),
 *   - the UDP "Discover" answer and the plain UDP position line,
 *   - over HTTP: a licensing stand-in that always refuses, the cloud's position relay, the traffic server.
 * It serves tables and files from its data folder and appends what it receives to <data>/received/.
 * Start: java stubs/exchange-server/ExchangeServer.java --port 1234 --data stubs/exchange-server/data
 * Options: --ws-port N, --udp-port N (default: the TCP port), --http-port N (0 = a free port;
 * the first stdout line names the ports), --udp-host 0.0.0.0 (the "Discover" socket also hears LAN broadcasts).
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExchangeServer {
    final Path data;
    final Properties cfg = new Properties();
    final AtomicInteger sessions = new AtomicInteger();
    final AtomicInteger sessionSeq = new AtomicInteger(1000);
    final InetAddress local = InetAddress.getLoopbackAddress();

    ExchangeServer(Path data) throws IOException {
        this.data = data;
        Path p = data.resolve("server.properties");
        if (Files.exists(p)) try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { cfg.load(r); }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        ExchangeServer s = new ExchangeServer(Paths.get(a.getOrDefault("--data", "stubs/exchange-server/data")));
        int tcp = s.startTcp(Integer.parseInt(a.getOrDefault("--port", "1234")), false);
        int ws = s.startTcp(Integer.parseInt(a.getOrDefault("--ws-port", "0")), true);
        InetAddress udpHost = a.containsKey("--udp-host") ? InetAddress.getByName(a.get("--udp-host")) : s.local;
        int udp = s.startUdp(Integer.parseInt(a.getOrDefault("--udp-port", String.valueOf(tcp))), udpHost);
        int http = s.startHttp(Integer.parseInt(a.getOrDefault("--http-port", "0")));
        System.out.println("ExchangeServer tcp=" + tcp + " ws=" + ws + " udp=" + udp + " http=" + http);
        System.out.flush();
        Thread.currentThread().join();
    }

    String cfg(String key, String def) { return cfg.getProperty(key, def); }

    int startTcp(int port, boolean ws) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, local);
        daemon(() -> {
            while (true) {
                Socket s = ss.accept();
                daemon(() -> {
                    try (s) {
                        Wire w = ws ? WsWire.open(this, s) : new Wire(s.getInputStream(), s.getOutputStream());
                        if (w != null) new Session(this, w).run();
                    } catch (IOException e) {
                        // the client went away
                    }
                    return null;
                });
            }
        });
        return ss.getLocalPort();
    }

    /** Answers a UDP "Discover" datagram with this server's address. */
    int startUdp(int port, InetAddress host) throws IOException {
        DatagramSocket ds = new DatagramSocket(port, host);
        daemon(() -> {
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ds.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                if (text.equals("Discover")) {
                    byte[] answer = cfg("discoverAddress", local.getHostAddress()).getBytes(StandardCharsets.UTF_8);
                    ds.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                } else {
                    store("Position", text); // the current position, sent as a plain datagram without the cloud
                }
            }
        });
        return ds.getLocalPort();
    }

    /**
     * HTTP stand-ins: the licensing server (always refuses the activation), the cloud's position
     * relay (stores the decrypted position line) and the traffic server (stores the track).
     */
    int startHttp(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, local);
        daemon(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    InputStream in = new BufferedInputStream(s.getInputStream());
                    String line, first = readHttpLine(in);
                    Map<String, String> h = new HashMap<>();
                    while (!(line = readHttpLine(in)).isEmpty()) {
                        int c = line.indexOf(':');
                        if (c > 0) h.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
                    }
                    byte[] body = readBody(in, h);
                    if ("gzip".equals(h.get("content-encoding"))) body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                    String path = first.split(" ")[1];
                    String answer = "";
                    int code = 200;
                    if (path.startsWith("/components/com_licensing/")) {
                        store("Licensing", first + "\n" + new String(body, StandardCharsets.UTF_8));
                        answer = "ERROR\r\n403\tActivation refused: this is a stand-in licensing server\r\n";
                    } else if (path.startsWith("/skyws/dgram/device/54/")) {
                        String password = cfg.getProperty("sky." + path.substring(23));
                        if (password == null) code = 404;
                        else {
                            Wire w = new Wire(new ByteArrayInputStream(body), OutputStream.nullOutputStream());
                            w.crypto(password, "12345", "12345");
                            store("Position", w.readMessage());
                        }
                    } else if (path.startsWith("/track/")) {
                        store("Traffic", path + "\n" + new String(body, StandardCharsets.UTF_8));
                    } else code = 404;
                    byte[] b = answer.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                            + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(b);
                } catch (IOException e) {
                    // next request
                }
            }
        });
        return ss.getLocalPort();
    }

    static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if (!"chunked".equalsIgnoreCase(h.getOrDefault("transfer-encoding", "")))
            return in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int n;
        while ((n = Integer.parseInt(readHttpLine(in).split(";")[0].trim(), 16)) > 0) {
            b.write(in.readNBytes(n));
            readHttpLine(in);
        }
        readHttpLine(in);
        return b.toByteArray();
    }

    static String readHttpLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
        if (c < 0 && b.size() == 0) throw new EOFException();
        return b.toString(StandardCharsets.UTF_8);
    }

    interface Body { Object run() throws Exception; }

    static void daemon(Body body) {
        Thread t = new Thread(() -> { try { body.run(); } catch (Exception ignored) { } });
        t.setDaemon(true);
        t.start();
    }

    /** Appends what the server received to <data>/received/<kind>.txt; returns the record number. */
    synchronized int store(String kind, String text) throws IOException {
        Path dir = data.resolve("received");
        Files.createDirectories(dir);
        Path f = dir.resolve(kind.replaceAll("[^\\p{L}\\p{N}_.-]", "_") + ".txt");
        int n = Files.exists(f) ? (int) Files.readAllLines(f, StandardCharsets.UTF_8).stream().filter(l -> l.startsWith("#")).count() + 1 : 1;
        String stamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
        Files.writeString(f, "# " + n + " " + stamp + "\n" + text + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return n;
    }

    List<String> lines(Path p) throws IOException {
        if (!Files.exists(p)) return new ArrayList<>();
        List<String> l = new ArrayList<>(Files.readAllLines(p, StandardCharsets.UTF_8));
        l.removeIf(String::isEmpty);
        return l;
    }

    // ---------------------------------------------------------------- the wire: cipher + zlib framing

    /** AES counter keystream: key, CBC vector and counter are the first 16 bytes of SHA-1 of the texts. */
    static final class Ctr {
        final Cipher cipher;
        final byte[] counter = new byte[16];
        byte[] block;
        int pos;

        Ctr(String key, String iv, String counter) throws Exception {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha16(key), "AES"), new IvParameterSpec(sha16(iv)));
            System.arraycopy(sha16(counter), 0, this.counter, 0, 16);
            next();
        }

        static byte[] sha16(String s) throws Exception {
            return Arrays.copyOf(MessageDigest.getInstance("SHA1").digest(s.getBytes(StandardCharsets.UTF_8)), 16);
        }

        void next() {
            for (int i = 15; i >= 0; i--) if (++counter[i] != 0) break;
            block = cipher.update(counter);
            pos = 0;
        }

        void apply(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++) {
                if (pos == 16) next();
                b[off + i] ^= block[pos++];
            }
        }
    }

    static class Wire {
        final InputStream in;
        final OutputStream out;
        Ctr inCipher, outCipher;
        final byte[] raw = new byte[16384];
        int rawOff, rawLen;
        boolean sky;
        String skyCode = "";

        Wire(InputStream in, OutputStream out) { this.in = in; this.out = out; }

        /** Reads one zlib stream and returns its inflated bytes. */
        byte[] readStream() throws IOException {
            Inflater inf = new Inflater();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            byte[] ob = new byte[16384];
            try {
                while (!inf.finished()) {
                    if (inf.needsInput()) {
                        if (rawLen == 0) {
                            int n = in.read(raw, 0, raw.length);
                            if (n < 0) throw new EOFException();
                            if (inCipher != null) inCipher.apply(raw, 0, n);
                            rawOff = 0;
                            rawLen = n;
                        }
                        inf.setInput(raw, rawOff, rawLen);
                        rawOff += rawLen;
                        rawLen = 0;
                    }
                    int k = inf.inflate(ob);
                    res.write(ob, 0, k);
                    if (k == 0 && inf.needsDictionary()) throw new IOException("zlib dictionary");
                }
                int rest = inf.getRemaining();
                rawOff -= rest;
                rawLen = rest;
            } catch (DataFormatException e) {
                throw new IOException(e);
            } finally {
                inf.end();
            }
            return res.toByteArray();
        }

        /** Reads zlib streams up to one that ends with the 0x00 mark (streams without it are flushed parts). */
        String readMessage() throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            while (true) {
                byte[] b = readStream();
                if (b.length > 0 && b[b.length - 1] == 0) {
                    msg.write(b, 0, b.length - 1);
                    return msg.toString(StandardCharsets.UTF_8);
                }
                msg.write(b, 0, b.length);
            }
        }

        /** Sends one zlib stream holding the whole reply. */
        void send(byte[] reply) throws IOException {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(reply); }
            byte[] b = z.toByteArray();
            if (outCipher != null) outCipher.apply(b, 0, b.length);
            writeRaw(b);
        }

        void writeRaw(byte[] b) throws IOException { out.write(b); out.flush(); }

        void crypto(String key, String iv, String counter) throws IOException {
            try {
                inCipher = new Ctr(key, iv, counter);
                outCipher = new Ctr(key, iv, counter);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /** RFC 6455 server side: binary frames carry the raw (encrypted, compressed) byte stream. */
    static final class WsWire extends Wire {
        WsWire(InputStream in, OutputStream out) { super(in, out); }

        static Wire open(ExchangeServer server, Socket s) throws IOException {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String request = readHttpLine(in), line, key = "";
            Map<String, String> headers = new HashMap<>();
            while (!(line = readHttpLine(in)).isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            key = headers.getOrDefault("sec-websocket-key", "");
            String path = request.split(" ")[1];
            String prefix = "/skyws/device/54/";
            if (!path.startsWith(prefix) || key.isEmpty()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return null;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            PipedOutputStream feed = new PipedOutputStream();
            PipedInputStream payload = new PipedInputStream(feed, 1 << 20);
            WsWire w = new WsWire(payload, out);
            w.sky = true;
            // the code is taken in its written form too, its groups joined by dashes (the wizard sends it so)
            w.skyCode = URLDecoder.decode(path.substring(prefix.length()), StandardCharsets.UTF_8).replace("-", "");
            daemon(() -> {
                try (feed) {
                    w.readFrames(in, feed);
                }
                return null;
            });
            server.store("CloudConnect", w.skyCode + "\t" + headers.getOrDefault("x-deviceid", "") + "\t"
                    + URLDecoder.decode(headers.getOrDefault("x-firms", ""), StandardCharsets.UTF_8));
            if (server.cfg.getProperty("sky." + w.skyCode) == null) {
                w.writeRaw("ERROR_NO_ACC_SYSTEM\r\n".getBytes(StandardCharsets.UTF_8));
                w.frame(8, new byte[0]);
                return null;
            }
            w.writeRaw("OK\r\n".getBytes(StandardCharsets.UTF_8));
            return w;
        }

        void readFrames(InputStream in, OutputStream feed) throws IOException {
            DataInputStream d = new DataInputStream(in);
            while (true) {
                int b0 = d.readUnsignedByte(), b1 = d.readUnsignedByte();
                long len = b1 & 0x7f;
                if (len == 126) len = d.readUnsignedShort();
                else if (len == 127) len = d.readLong();
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) d.readFully(mask);
                byte[] p = new byte[(int) len];
                d.readFully(p);
                for (int i = 0; i < p.length; i++) p[i] ^= mask[i & 3];
                int op = b0 & 0x0f;
                if (op == 8) { frame(8, new byte[0]); return; }
                if (op == 9) { frame(10, p); continue; }
                if (op == 0 || op == 1 || op == 2) { feed.write(p); feed.flush(); }
            }
        }

        synchronized void frame(int opcode, byte[] p) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (p.length < 126) f.write(p.length);
            else if (p.length < 65536) { f.write(126); f.write(p.length >> 8); f.write(p.length); }
            else { f.write(127); f.write(new byte[4]); f.write(p.length >>> 24); f.write(p.length >> 16); f.write(p.length >> 8); f.write(p.length); }
            f.write(p);
            out.write(f.toByteArray());
            out.flush();
        }

        @Override
        void writeRaw(byte[] b) throws IOException { frame(2, b); }
    }

    // ---------------------------------------------------------------- the session

    static final class Session {
        final ExchangeServer srv;
        final Wire w;
        String deviceId = "", sessionId = "", agent = "";
        boolean dataMode;

        Session(ExchangeServer srv, Wire w) { this.srv = srv; this.w = w; }

        void reply(String... lines) throws IOException {
            StringBuilder b = new StringBuilder();
            for (String l : lines) b.append(l).append("\r\n");
            w.send(b.toString().getBytes(StandardCharsets.UTF_8));
        }

        void run() throws IOException {
            srv.sessions.incrementAndGet();
            try {
                while (true) {
                    String msg = w.readMessage();
                    if (dataMode) request(msg);
                    else command(msg);
                }
            } catch (EOFException | SocketException e) {
                // session closed
            } finally {
                srv.sessions.decrementAndGet();
            }
        }

        boolean knownDevice(String id) {
            String devices = srv.cfg("devices", "*");
            return devices.equals("*") || Arrays.asList(devices.split(",")).contains(id);
        }

        void command(String msg) throws IOException {
            String line = msg.split("\r\n", 2)[0];
            if (line.startsWith("Encoding=")) return;
            if (line.startsWith("GetKeyIDAgent=")) {
                agent = line.substring(14);
                reply(srv.cfg("internetKey." + agent, srv.cfg("internetKey", "")));
            } else if (line.startsWith("DeviceActivatedKeyId=")) {
                srv.store("DeviceActivated", line.substring(21));
                reply("OK");
            } else if (line.startsWith("DeviceID=")) {
                deviceId = line.substring(9).split("\t")[0];
            } else if (line.equals("CheckSN")) {
                reply(knownDevice(deviceId) ? srv.cfg("edition", "1") : "Неверный код устройства");
            } else if (line.equals("HostID")) {
                reply(srv.cfg("hostId", "host-1"));
            } else if (line.startsWith("LastSessionId")) {
                reply(knownDevice(deviceId) ? "OK" : "BadDeviceID");
            } else if (line.equals("TranStart") || line.equals("TranCommit")) {
                reply("OK");
            } else if (line.equals("TranData\tGetSessionId")) {
                sessionId = "S" + srv.sessionSeq.incrementAndGet();
                reply(sessionId);
            } else if (line.equals("DataMode") || line.equals("FileMode") || line.equals("DownloadMode")) {
                dataMode = true;
                String password = srv.cfg.getProperty("sky." + w.skyCode);
                if (w.sky && password != null && !password.isEmpty()) {
                    w.crypto(password, sessionId, deviceId);
                    reply("OK");
                }
            } else if (line.equals("GetDeviceSettings")) {
                deviceSettings(msg);
            } else {
                reply("Неизвестная команда: " + line);
            }
        }

        /** GetDeviceSettings: the database's settings for the device, encrypted on the cloud path. */
        void deviceSettings(String msg) throws IOException {
            srv.store("GetDeviceSettings", msg);
            String password = srv.cfg.getProperty("sky." + w.skyCode);
            if (w.sky && password != null && !password.isEmpty()) w.crypto(password, "12345", "12345");
            List<String> out = new ArrayList<>();
            out.add("OK");
            out.addAll(srv.lines(srv.data.resolve("device-settings.txt")));
            out.add("");
            reply(out.toArray(new String[0]));
        }

        void request(String msg) throws IOException {
            // photo requests come without the version/agent header
            String[] tab = msg.split("\r\n", 2)[0].split("\t");
            switch (tab[0]) {
                case "GetPhoto": getPhoto(tab[tab.length - 1]); return;
                case "GetPhotos": getPhotos(); return;
                case "PhotoLoaded": case "PhotoDeleted":
                    srv.store(tab[0], tab.length > 2 ? tab[2] : ""); return;
            }
            String[] p = msg.split("\r\n", 5);
            if (p.length < 4) { reply("Неверный запрос"); return; }
            String version = p[0], agentField = p[2], name = p[3], body = p.length > 4 ? p[4] : "";
            String[] ap = agentField.split("\u001E", 2);
            agent = ap[0];
            String need = srv.cfg.getProperty("password." + agent, "");
            if (!need.isEmpty() && !(ap.length > 1 && ap[1].equals(need))) { reply("WRONG_PASSWORD"); return; }
            if (!Arrays.asList(srv.cfg("versions", "5.4,5.5").split(",")).contains(version)) { reply("INCORRECT_VERSION"); return; }
            if (srv.sessions.get() > Integer.parseInt(srv.cfg("maxSessions", "8"))) { reply("Busy"); return; }
            Path answers = srv.data.resolve("answers");
            // message statuses come as rows "id<TAB>status" with no request name before them
            if (name.contains("\t")) { srv.store("MessageStatuses", name + "\r\n" + body); reply("OK"); return; }
            switch (name) {
                case "ErrorLog": case "GPS":
                    srv.store(name, body); reply("OK"); return;
                case "FileLoad": fileLoad(body.trim()); return;
                case "GetUpdate": getUpdate(); return;
                case "Report": report(body.split("\r\n")); return;
                case "Route": route(answers, body); return;
                case "SalesHelp": {
                    // the history and plan rows of the clients asked for, one client id a line
                    List<String> clients = Arrays.asList(body.split("\r\n"));
                    List<String> out = new ArrayList<>(List.of("OK"));
                    for (String row : srv.lines(answers.resolve("SalesHelp.txt")))
                        if (clients.contains(row.split("\t")[0])) out.add(row);
                    out.add("");
                    reply(out.toArray(new String[0]));
                    return;
                }
                case "ImproveDocuments": {
                    // kept, and the document comes back as sent: this accounting system improves nothing
                    srv.store(name, agent + "\r\n" + body);
                    String[] d = body.split("\r\n", 2);
                    reply("OK", d.length > 1 ? d[1].replace("\r\n", "\u000b") : "");
                    return;
                }
                case "ClientPrices": {
                    // rows client, contract, good, price: the good and price lines of the client's contract
                    String[] cc = (body.split("\r\n")[0] + "\t").split("\t");
                    List<String> out = new ArrayList<>(List.of("OK"));
                    for (String row : srv.lines(answers.resolve("ClientPrices.txt"))) {
                        String[] r = row.split("\t", 3);
                        if (r.length == 3 && r[0].equals(cc[0]) && r[1].equals(cc[1])) out.add(r[2]);
                    }
                    out.add("");
                    reply(out.toArray(new String[0]));
                    return;
                }
            }
            if (Files.isDirectory(answers.resolve(name))) { tables(answers.resolve(name), srv.data.resolve("answers-" + version).resolve(name)); return; }
            if (Files.exists(answers.resolve(name + ".txt"))) {
                if (!body.isEmpty()) srv.store(name, body);
                List<String> out = new ArrayList<>(List.of("OK"));
                out.addAll(srv.lines(answers.resolve(name + ".txt")));
                out.add("");
                reply(out.toArray(new String[0]));
                return;
            }
            // a document: stored; the answer line is its number, its id here (ExtId), no error, its received number
            int n = srv.store(name, agent + "\r\n" + body);
            reply("OK", n + "\t" + name + "-" + n + "\t\t" + n, "");
        }

        /** Route: from the given position through the two clients, by the coordinates of FullLoad/Clients.txt.
         *  First line "startLat\tstartLon\tendLat\tendLon", then one "lat\tlon" line a point of the path. */
        void route(Path answers, String body) throws IOException {
            String[] l = body.split("\r\n");
            List<String> points = new ArrayList<>();
            if (!l[0].matches("0(\\.0)?\t0(\\.0)?")) points.add(l[0]);
            List<String> ids = l.length > 1 ? Arrays.asList(l[1].split("\t")) : List.of();
            for (String id : ids)
                for (String row : srv.lines(answers.resolve("FullLoad").resolve("Clients.txt"))) {
                    String[] c = row.split("\t", -1);
                    if (c[0].equals(id) && c.length > 24 && !c[23].isEmpty()) points.add(c[23] + "\t" + c[24]);
                }
            List<String> out = new ArrayList<>(List.of("OK"));
            if (!points.isEmpty()) out.add(points.get(0) + "\t" + points.get(points.size() - 1));
            out.addAll(points);
            out.add("");
            reply(out.toArray(new String[0]));
        }

        /** The tables in the order the app's full load handles them (5.4's, with 5.5's own among them), so that a
         *  table comes before those that refer to it (ClientSegments before ClientSegmentAssign, whose import marks
         *  the segments that hold clients); other tables follow in name order. */
        static final List<String> ORDER = List.of("Goods", "GoodGroups", "GoodGroupAssign", "Storages", "Units", "Clients",
                "ClientSegments", "ClientSegmentAssign", "Contracts", "Agents", "Discounts", "PriceTypes", "Prices", "Firms", "Route",
                "Properties", "SalesHelp", "AnketForms", "PrnForms", "Service", "Messages", "Settings", "Forms", "Requisites",
                "ReqValues", "Tasks", "DocReasons", "DocColumns", "NewPhoto", "GoodRests", "ClientGoods", "Labels", "DocReasonTables");

        static int rank(String file) {
            int i = ORDER.indexOf(file.replaceFirst("\\.txt$", ""));
            return i < 0 ? ORDER.size() : i;
        }

        /** FullLoad, Rests...: each file of the folder is a table: its name, its rows, an empty line. */
        void tables(Path dir, Path edition) throws IOException {
            List<String> out = new ArrayList<>(List.of("OK"));
            // a table of the edition's own shape (answers-<version>/) stands for the common one of its name
            Map<String, Path> files = new TreeMap<>(Comparator.comparingInt(Session::rank).thenComparing(Comparator.naturalOrder()));
            for (Path d : List.of(dir, edition)) {
                if (!Files.isDirectory(d)) continue;
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, "*.txt")) { ds.forEach(f -> files.put(f.getFileName().toString(), f)); }
            }
            for (Path f : files.values()) {
                out.add(f.getFileName().toString().replaceFirst("\\.txt$", ""));
                out.addAll(srv.lines(f));
                out.add("");
            }
            reply(out.toArray(new String[0]));
        }

        void fileLoad(String name) throws IOException {
            Path f = srv.data.resolve("files").resolve(name).normalize();
            if (!f.startsWith(srv.data.resolve("files")) || !Files.isRegularFile(f)) { reply("Файл не найден: " + name); return; }
            byte[] b = Files.readAllBytes(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("OK\r\n" + b.length + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            w.send(out.toByteArray());
        }

        void getUpdate() throws IOException {
            List<String> out = new ArrayList<>(List.of("OK", srv.cfg("lastVersionCode", "-1")));
            for (String n : srv.cfg("updateFiles", "").split(",")) if (!n.isEmpty()) out.add(n);
            out.add("");
            reply(out.toArray(new String[0]));
        }

        /** Report: for each parameter line (client, contract, goods, start, end, storage) a header
         *  "client TAB contract TAB encoding TAB storage", the lines of reports/<id>.htm and an empty line; an empty line ends. */
        void report(String[] req) throws IOException {
            Path f = srv.data.resolve("reports").resolve(req[0] + ".htm");
            if (!Files.exists(f)) { reply("Отчёт не найден: " + req[0]); return; }
            List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8), out = new ArrayList<>(List.of("OK"));
            for (int i = 1; i < req.length; i++) {
                String[] p = (req[i] + "\t\t\t\t\t").split("\t", -1);
                out.add(p[0] + "\t" + p[1] + "\tUTF-8\t" + p[5]);
                for (String l : lines) if (!l.isEmpty()) out.add(l);
                out.add("");
            }
            out.add("");
            reply(out.toArray(new String[0]));
        }

        List<String> pendingPhotos() throws IOException {
            List<String> done = new ArrayList<>();
            for (String l : srv.lines(srv.data.resolve("received").resolve("PhotoLoaded.txt"))) if (!l.startsWith("#")) done.add(l);
            List<String> res = new ArrayList<>();
            Path dir = srv.data.resolve("photos");
            if (Files.isDirectory(dir)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                for (Path p : ds) if (!done.contains(p.getFileName().toString())) res.add(p.getFileName().toString());
            }
            Collections.sort(res);
            return res;
        }

        void getPhoto(String id) throws IOException {
            Path f = srv.data.resolve("photos").resolve(id).normalize();
            if (!f.startsWith(srv.data.resolve("photos")) || !Files.isRegularFile(f)) { reply("Нет фото " + id); return; }
            byte[] b = Files.readAllBytes(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("\r\n" + b.length + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(b);
            w.send(out.toByteArray());
        }

        /** GetPhotos: an empty status line, then "New<TAB>name", its length and bytes a photo, then an empty line. */
        void getPhotos() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            for (String name : pendingPhotos()) {
                byte[] b = Files.readAllBytes(srv.data.resolve("photos").resolve(name));
                out.write(("New\t" + name + "\r\n" + b.length + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
            }
            for (String name : srv.lines(srv.data.resolve("photos-deleted.txt")))
                out.write(("Delete\t" + name + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            w.send(out.toByteArray());
        }
    }
}
