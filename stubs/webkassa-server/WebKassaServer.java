// Stand-in for the WebKassa online cash service (the real one is an outside server): a small HTTP
// server on 127.0.0.1 that answers the three calls the app makes, from its own data files.
//   POST /api/Authorize              {Login, Password}  -> {"Data":{"Token":...}} for a user of
//                                      data/users.json, else an error
//   POST /api/Reports/ControlTape     {Token, CashboxUniqueNumber, ShiftNumber}
//                                      -> {"Data":[...]} from data/controltape-<cashbox>-<shift>.json
//   POST /api/Check/HistoryByNumber   {Token, CashboxUniqueNumber, ShiftNumber, Number}
//                                      -> {"Data":...} from data/check-<cashbox>-<shift>-<number>.json
// Every request body is appended to <dir>/received.log. Answers keep the service's shape: "Data"
// on success, "Errors":[{"Code","Text"}] otherwise.
// Start: java stubs/webkassa-server/WebKassaServer.java [port, 0 = any free] [dir]; it prints
// "listening <port>" once ready. Point the app's Global setting WebKassaUrl at http://127.0.0.1:<port>.
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class WebKassaServer {
    static final Path DATA = Paths.get(System.getProperty("webkassa.data", "stubs/webkassa-server/data"));
    static final Map<String, String> TOKENS = new HashMap<>();

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)").matcher(json);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    static String error(int code, String text) {
        return "{\"Errors\":[{\"Code\":" + code + ",\"Text\":\"" + text + "\"}]}";
    }

    static String data(Path file) throws IOException {
        return Files.exists(file) ? "{\"Data\":" + Files.readString(file) + "}" : error(404, "Нет данных");
    }

    static String answer(String path, String body) throws IOException {
        if (path.equals("/api/Authorize")) {
            String users = Files.readString(DATA.resolve("users.json"));
            String login = field(body, "Login"), password = field(body, "Password");
            if (login == null || !users.contains("\"" + login + "\":\"" + password + "\"")) return error(1, "Неверный логин или пароль");
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(token, login);
            return "{\"Data\":{\"Token\":\"" + token + "\"}}";
        }
        if (!TOKENS.containsKey(field(body, "Token"))) return error(2, "Срок действия токена истек");
        String cashbox = field(body, "CashboxUniqueNumber"), shift = field(body, "ShiftNumber");
        if (path.equals("/api/Reports/ControlTape")) return data(DATA.resolve("controltape-" + cashbox + "-" + shift + ".json"));
        if (path.equals("/api/Check/HistoryByNumber"))
            return data(DATA.resolve("check-" + cashbox + "-" + shift + "-" + field(body, "Number") + ".json"));
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/webkassa-server");
        Files.createDirectories(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            synchronized (WebKassaServer.class) {
                Files.writeString(dir.resolve("received.log"), path + " " + body + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            String res = "POST".equals(ex.getRequestMethod()) ? answer(path, body) : null;
            byte[] out = (res == null ? "" : res).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(res == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        System.out.println("listening " + server.getAddress().getPort());
        System.out.flush();
    }
}
