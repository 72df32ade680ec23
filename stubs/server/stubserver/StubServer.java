// Stand-in for the app's backend (http://<host>/api/<request>/), which can't be had: a small
// working server on the JDK alone. It answers from the data files in its data folder, where
// "@date+N" stands for the date N days from today (dd/MM/yyyy) and "@ms+N" for that day's
// midnight in milliseconds, so events never go stale. Replies are {"data": ...} or
// {"e": {"code": N}}; registrations and bookings are kept in memory.
// Run: java stubs/server/stubserver/StubServer.java [port] [data folder]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubServer {
    private static final Pattern DAYS = Pattern.compile("\"@(date|ms)([+-]\\d+)\"");
    private static final Pattern CATEGORY = Pattern.compile("\"id\"\\s*:\\s*(\\d+)\\s*,\\s*\"main_tag\"\\s*:\\s*\"([^\"]+)\"");

    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> bookings = Collections.synchronizedList(new ArrayList<>());
    private final Path data;
    private final HttpServer server;

    public StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/media/", this::media);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        // Routed on the path as sent: an encoded slash (%2F) belongs to its segment.
        String request = exchange.getRequestURI().getRawPath().replaceAll("^/api/|/$", "");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String reply;
        switch (request) {
            case "get_category_ad":
                reply = data(read("categories.json"));
                break;
            case "get_fences":
                reply = data(read("fences.json"));
                break;
            case "get_event":
                reply = events(query.get("category_id"), query.get("category_tag"));
                break;
            case "mobile/register":
                reply = store(exchange, registrations, "token", "name", "version", "app_version");
                break;
            case "book":
                reply = store(exchange, bookings, "event_id", "name", "email");
                break;
            default:
                reply = error(404);
        }
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The events of a category that exists under that tag, with the tags they can be filtered by. */
    private String events(String categoryId, String categoryTag) throws IOException {
        if (categoryId == null || categoryTag == null) {
            return error(400);
        }
        Matcher category = CATEGORY.matcher(read("categories.json"));
        while (category.find()) {
            if (category.group(1).equals(categoryId) && category.group(2).equals(categoryTag)) {
                Path events = data.resolve("events").resolve(categoryId + ".json");
                String list = Files.exists(events) ? read("events/" + categoryId + ".json") : "[]";
                return "{\"data\": " + list + ", \"events_entities_tags\": " + read("tags.json") + "}";
            }
        }
        return error(404);
    }

    /** Whether an event, or a related event, of any category has this id. */
    private boolean isEvent(String id) throws IOException {
        Pattern event = Pattern.compile("\"id\"\\s*:\\s*" + Pattern.quote(id) + "\\s*,");
        try (Stream<Path> files = Files.list(data.resolve("events"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (event.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps a POSTed form that has every required field; refuses any other. */
    private String store(HttpExchange exchange, List<Map<String, String>> into, String... required) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return error(405);
        }
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (String field : required) {
            if (fields.get(field) == null || fields.get(field).isEmpty()) {
                return error(400);
            }
        }
        // A booking is for an event that exists.
        if (fields.containsKey("event_id") && !isEvent(fields.get("event_id"))) {
            return error(404);
        }
        into.add(fields);
        return "{\"data\": {\"id\": " + into.size() + "}}";
    }

    private void media(HttpExchange exchange) throws IOException {
        Path file = data.resolve("media").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String read(String name) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        Matcher days = DAYS.matcher(text);
        StringBuffer out = new StringBuffer();
        while (days.find()) {
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(days.group(2)));
            String value = days.group(1).equals("date")
                    ? "\"" + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\""
                    : "" + day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            days.appendReplacement(out, value);
        }
        days.appendTail(out);
        return out.toString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static String data(String json) {
        return "{\"data\": " + json + "}";
    }

    private static String error(int code) {
        return "{\"e\": {\"code\": " + code + "}}";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = new StubServer(port, data);
        System.out.println("Stub server on 127.0.0.1:" + server.getPort() + " serving " + data);
    }
}
