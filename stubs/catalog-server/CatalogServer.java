/*
 * Stand-in for the shop catalog's server (not the real service): a small working HTTP server on
 * 127.0.0.1 that serves its own data files and keeps what it receives.
 *
 *   java stubs/catalog-server/CatalogServer.java [--port N] [--data DIR] [--state DIR]
 *
 * --port 0 (the default) takes a free port; the first line printed is
 * "catalog-server listening on http://127.0.0.1:<port>". --data is the folder with the seller
 * files (default: stubs/catalog-server/data, from the project root); --state is where received orders, push tokens and the
 * SMS outbox are written (default: a fresh temporary folder).
 *
 * Paths (seller = the seller's database name):
 *   GET  /catalog/sellers                      the sellers' list, JSON, without images
 *   GET  /catalog/sellers/{seller}             one seller, JSON, logo as a data: URL
 *   GET  /catalog/sellers/{seller}/fullload    "OK" then every table of the seller
 *   POST /catalog/sellers/{seller}/loadTables  body {"tables":[..]}: "OK" then those tables
 *   POST /catalog/sellers/{seller}/sendOrder   keeps the order, answers "OK\r\n<id>\t<number>\t\r\n"
 *   PUT  /catalog/sellers/{seller}/registerPush  keeps the push token
 *   GET  /catalog/sellers/{seller}/photos/{file} a photo file
 *   GET  /catalog/startConfirmPhone?phone=..    makes a 4-digit code and writes it to sms/<digits>.txt
 *   GET  /catalog/checkConfirmPhoneCode?phone=..&code=..  "<phone>\t<base64 DSA signature>"
 *
 * Table stream: after the status line, a table starts with a line "#<Table>", then a line of
 * tab-separated column names, then one line a row; "\N" is NULL, and "\\", "\t", "\n", "\r" and
 * a leading "\#" are escapes. Table files are data/sellers/<seller>/tables/<Table>.tsv in the
 * same form (column line, then rows). A phone given with a wrong signature is refused (403); an
 * order needs a confirmed phone. Orders add an "accepted" row to the seller's OrderStatuses.
 * While a file "hold" is in the state folder, the full load waits (a load that runs for a while).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class CatalogServer {
    static Path data, state;
    static PrivateKey phoneKey;
    static PublicKey phonePublicKey;
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static int orderNumber = 1000;

    public static void main(String[] args) throws Exception {
        int port = 0;
        data = Paths.get(System.getProperty("catalog.data", "stubs/catalog-server/data"));
        state = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = Paths.get(args[i + 1]);
            else if (args[i].equals("--state")) state = Paths.get(args[i + 1]);
        }
        if (state == null) state = Files.createTempDirectory("catalog-server");
        byte[] key = Base64.getMimeDecoder().decode(Files.readString(data.resolve("phone-key.pk8.b64")).trim());
        phoneKey = KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        byte[] pub = Base64.getMimeDecoder().decode(Files.readString(data.resolve("phone-key.pub.b64")).trim());
        phonePublicKey = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(pub));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CatalogServer::handle);
        server.start();
        System.out.println("catalog-server listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.println("catalog-server data " + data.toAbsolutePath() + ", state " + state.toAbsolutePath());
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Throwable e) {
            send(ex, 500, e.toString());
        } finally {
            ex.close();
        }
    }

    static final Pattern SELLER = Pattern.compile("^/catalog/sellers/([^/]+)(?:/(fullload|loadTables|sendOrder|registerPush|photos)(?:/(.+))?)?$");

    static void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        System.out.println("catalog-server " + method + " " + ex.getRequestURI());
        if (path.equals("/catalog/startConfirmPhone")) {
            String phone = digits(q.getOrDefault("phone", ""));
            if (!phone.matches("[0-9]{10,15}")) { send(ex, 400, "Неверный номер телефона"); return; }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            Path sms = state.resolve("sms");
            Files.createDirectories(sms);
            Files.writeString(sms.resolve(phone + ".txt"), code + "\n");
            send(ex, 200, "");
            return;
        }
        if (path.equals("/catalog/checkConfirmPhoneCode")) {
            // the phone is signed as the app wrote it; the code is kept under its digits
            String phone = q.getOrDefault("phone", "");
            String code = codes.get(digits(phone));
            if (code == null || !code.equals(q.get("code"))) { send(ex, 400, "Неверный код"); return; }
            codes.remove(digits(phone));
            send(ex, 200, phone + "\t" + sign(phone));
            return;
        }
        if (path.equals("/catalog/sellers")) {
            List<String> list = new ArrayList<>();
            for (Map<String, String> s : sellers().values())
                if (!"false".equals(s.get("isPublished"))) list.add(json(s, false));
            send(ex, 200, "[" + String.join(",", list) + "]", "application/json; charset=utf-8");
            return;
        }
        Matcher m = SELLER.matcher(path);
        if (!m.matches()) { send(ex, 404, "Not found"); return; }
        String seller = m.group(1), action = m.group(2);
        Map<String, String> info = sellers().get(seller);
        if (info == null) { send(ex, 404, "Продавец не найден"); return; }
        Path dir = data.resolve("sellers").resolve(seller);
        if (action == null) {
            send(ex, 200, json(info, true), "application/json; charset=utf-8");
            return;
        }
        if (action.equals("photos")) {
            Path file = dir.resolve("photos").resolve(m.group(3)).normalize();
            if (!file.startsWith(dir.resolve("photos")) || !Files.isRegularFile(file)) { send(ex, 404, "Not found"); return; }
            byte[] bytes = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
            return;
        }
        // a phone that comes with a signature must carry this server's signature
        String phone = q.getOrDefault("phone", "");
        if (!phone.isEmpty() && !verify(phone, q.getOrDefault("signPhone", ""))) { send(ex, 403, "Телефон не подтверждён"); return; }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (action) {
            case "fullload":
                while (Files.exists(state.resolve("hold"))) Thread.sleep(50);
                send(ex, 200, "OK\n" + tables(dir, null, seller), "text/plain; charset=utf-8");
                break;
            case "loadTables": {
                List<String> names = new ArrayList<>();
                Matcher t = Pattern.compile("\"tables\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(body);
                if (t.find()) for (Matcher n = Pattern.compile("\"([^\"]+)\"").matcher(t.group(1)); n.find(); ) names.add(n.group(1));
                send(ex, 200, "OK\n" + tables(dir, names, seller), "text/plain; charset=utf-8");
                break;
            }
            case "sendOrder": {
                if (phone.isEmpty()) { send(ex, 403, "Телефон не подтверждён"); return; }
                String id = q.getOrDefault("id", "");
                String[] head = body.split("\r\n", 2)[0].split("\t", -1);
                int number;
                synchronized (CatalogServer.class) { number = ++orderNumber; }
                Path orders = state.resolve("orders").resolve(seller);
                Files.createDirectories(orders);
                Files.writeString(orders.resolve(number + ".txt"), "id=" + id + "\nphone=" + phone + "\nclient=" + q.getOrDefault("idClient", "") + "\n\n" + body);
                String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
                String row = String.join("\t", esc(String.valueOf(number)), esc(head.length > 0 ? head[0] : ""), "accepted",
                        esc("Заказ принят"), esc(""), esc(""), now, "0", "0");
                Path statuses = state.resolve("statuses").resolve(seller + ".tsv");
                Files.createDirectories(statuses.getParent());
                Files.writeString(statuses, row + "\n", StandardCharsets.UTF_8,
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                send(ex, 200, "OK\r\n" + id + "\t" + number + "\t\r\n", "text/plain; charset=utf-8");
                break;
            }
            case "registerPush": {
                Path push = state.resolve("push");
                Files.createDirectories(push);
                Files.writeString(push.resolve(seller + "-" + q.getOrDefault("installationId", "none") + ".json"), body);
                send(ex, 200, "");
                break;
            }
            default:
                send(ex, 404, "Not found");
        }
    }

    /** The seller's tables in the stream form; names == null gives all of them. */
    static String tables(Path dir, List<String> names, String seller) throws IOException {
        StringBuilder sb = new StringBuilder();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(dir.resolve("tables"))) { s.sorted().forEach(files::add); }
        for (Path f : files) {
            String name = f.getFileName().toString().replaceFirst("\\.tsv$", "");
            if (names != null && !names.contains(name)) continue;
            sb.append('#').append(name).append('\n');
            sb.append(Files.readString(f, StandardCharsets.UTF_8).replace("\r\n", "\n").replaceAll("^\n+|\n+$", "")).append('\n');
            if (name.equals("OrderStatuses")) {
                Path received = state.resolve("statuses").resolve(seller + ".tsv");
                if (Files.exists(received)) sb.append(Files.readString(received, StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** data/sellers.tsv: id, name, descr, address, phones, site, logo file, isPublished. */
    static Map<String, Map<String, String>> sellers() throws IOException {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(data.resolve("sellers.tsv"), StandardCharsets.UTF_8);
        String[] cols = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] v = line.split("\t", -1);
            Map<String, String> s = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) s.put(cols[i], i < v.length ? v[i] : "");
            map.put(s.get("id"), s);
        }
        return map;
    }

    static String json(Map<String, String> s, boolean withImage) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (String k : new String[]{"id", "name", "descr", "address", "phones", "site"})
            sb.append('"').append(k).append("\":\"").append(jsonEsc(s.getOrDefault(k, ""))).append("\",");
        if (withImage) {
            String image = "";
            String logo = s.getOrDefault("logo", "");
            Path file = data.resolve("sellers").resolve(s.get("id")).resolve(logo);
            if (!logo.isEmpty() && Files.isRegularFile(file))
                image = "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(file));
            sb.append("\"image\":\"").append(image).append("\",");
        }
        sb.append("\"isPublished\":").append(!"false".equals(s.get("isPublished"))).append('}');
        return sb.toString();
    }

    static String jsonEsc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String esc(String s) {
        String e = s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
        return e.startsWith("#") ? "\\" + e : e;
    }

    static String sign(String phone) throws Exception {
        Signature sig = Signature.getInstance("SHA256withDSA");
        sig.initSign(phoneKey);
        sig.update(phone.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    static boolean verify(String phone, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA256withDSA");
            sig.initVerify(phonePublicKey);
            sig.update(phone.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getMimeDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
            q.put(k, i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text, "text/plain; charset=utf-8");
    }

    static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
