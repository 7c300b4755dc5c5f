// A replacement, for running on this machine, for the app's own API (banner_list.php,
// inter_bus_route_list.php, inter_bus_ticket_list.php) and for Google's Distance Matrix and
// Places Autocomplete web APIs. Every answer is computed from the request and the data files.
package fareserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the five API paths and the static files under data/www on 127.0.0.1.
 */
public class FareServer {

    private static final double EARTH_RADIUS_M = 6371000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path www;
    private final JsonObject app, maps;
    private final JsonArray routes, tickets, places;

    private FareServer(int port, File dataDir) throws IOException {
        app = read(dataDir, "app.json").getAsJsonObject();
        maps = read(dataDir, "maps.json").getAsJsonObject();
        routes = read(dataDir, "routes.json").getAsJsonArray();
        tickets = read(dataDir, "tickets.json").getAsJsonArray();
        places = read(dataDir, "places.json").getAsJsonArray();
        www = new File(dataDir, "www").toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static FareServer start(int port, File dataDir) throws IOException {
        FareServer fareServer = new FareServer(port, dataDir);
        fareServer.server.start();
        return fareServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println(start(port, dataDir).baseUrl());
    }

    private static JsonElement read(File dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dir, name).toPath()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            JsonObject answer;
            switch (path) {
                case "/app/api/banner_list.php": answer = bannerList(); break;
                case "/vara_koto/app/api/inter_bus_route_list.php": answer = routeList(); break;
                case "/vara_koto/app/api/inter_bus_ticket_list.php": answer = ticketList(params); break;
                case "/maps/api/distancematrix/json": answer = distanceMatrix(params); break;
                case "/maps/api/place/autocomplete/json": answer = autocomplete(params); break;
                default:
                    serveFile(exchange, path);
                    return;
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Files under data/www by path, GET only; anything else is 404. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = www.resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(www) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
        try (InputStream in = Files.newInputStream(file)) {
            send(exchange, 200, type, in.readAllBytes());
        }
    }

    private JsonObject bannerList() {
        JsonObject answer = new JsonObject();
        answer.add("banner", app.get("banners").deepCopy());
        answer.add("version", app.get("version"));
        answer.add("update_image", app.get("update_image"));
        answer.add("service_url", app.get("service_url").deepCopy());
        return answer;
    }

    private JsonObject routeList() {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", String.valueOf(routes.size()));
        answer.add("route", routes.deepCopy());
        return answer;
    }

    /** Tickets whose start and end route ids are the posted start_from and end_to. */
    private JsonObject ticketList(Map<String, String> params) {
        JsonArray found = new JsonArray();
        for (JsonElement element : tickets) {
            JsonObject ticket = element.getAsJsonObject().deepCopy();
            String from = ticket.remove("from").getAsString();
            String to = ticket.remove("to").getAsString();
            if (from.equals(params.get("start_from")) && to.equals(params.get("end_to"))) {
                found.add(ticket);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", String.valueOf(found.size()));
        answer.add("ticket", found);
        return answer;
    }

    /** One row with one element: the origin to the destination. */
    private JsonObject distanceMatrix(Map<String, String> params) {
        // Only one origin and one destination are read, each as a single lat,lng pair, and the
        // answer has no origin_addresses or destination_addresses. Google's Distance Matrix
        // accepts several pipe-separated origins and destinations, including addresses, and
        // returns a row per origin with an element per destination.
        JsonArray elements = new JsonArray();
        elements.add(element(point(params.get("origins")), point(params.get("destinations"))));
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("rows", rows);
        return answer;
    }

    private JsonObject element(double[] origin, double[] destination) {
        JsonObject element = new JsonObject();
        // Points outside the fixed box in maps.json give ZERO_RESULTS here, whereas Google bases
        // that status on whether a route is found.
        if (!inArea(origin) || !inArea(destination)) {
            element.addProperty("status", "ZERO_RESULTS");
            return element;
        }
        // The distance is the straight haversine distance times road_factor, and the time is that
        // distance at a constant speed_kmh, not a route along roads as Google computes. For
        // example, 10000 m at 36 km/h (10 m/s) gives 1000 s, shown as 17 mins.
        long metres = Math.round(greatCircle(origin, destination) * maps.get("road_factor").getAsDouble());
        long seconds = Math.round(metres / (maps.get("speed_kmh").getAsDouble() / 3.6));
        element.add("distance", textValue(distanceText(metres), metres));
        element.add("duration", textValue(durationText(seconds), seconds));
        element.addProperty("status", "OK");
        return element;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject object = new JsonObject();
        object.addProperty("text", text);
        object.addProperty("value", value);
        return object;
    }

    /** "850 m" under 1 km, "12.3 km" under 100 km, "245 km" or "1,204 km" beyond. */
    static String distanceText(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        double km = metres / 1000.0;
        return km < 100 ? String.format(Locale.US, "%.1f km", km) : String.format(Locale.US, "%,d km", Math.round(km));
    }

    /** "1 min", "25 mins", "1 hour 25 mins", "2 hours", rounded to the minute (at least 1). */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String mins = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return mins;
        }
        String text = hours + (hours == 1 ? " hour" : " hours");
        return minutes == 0 ? text : text + " " + mins;
    }

    private static double[] point(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean inArea(double[] point) {
        JsonObject area = maps.getAsJsonObject("area");
        return point[0] >= area.get("south").getAsDouble() && point[0] <= area.get("north").getAsDouble()
                && point[1] >= area.get("west").getAsDouble() && point[1] <= area.get("east").getAsDouble();
    }

    /** Haversine distance in metres. */
    private static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Places whose name contains the input, ignoring case, nearest to location first. */
    private JsonObject autocomplete(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        JsonArray predictions = new JsonArray();
        String needle = params.get("input").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        // Matching is a case-insensitive substring test on the name and every match is returned,
        // while Google's service ranks its own matches and returns at most five predictions.
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(place);
            }
        }
        double[] location = point(params.get("location"));
        if (location != null) {
            // The location only reorders matches nearest first and drops none; in Google's service
            // it biases results.
            found.sort(Comparator.comparingDouble(place -> greatCircle(location,
                    new double[]{place.get("lat").getAsDouble(), place.get("lng").getAsDouble()})));
        }
        for (JsonObject place : found) {
            // Each prediction carries only description, whereas Google's predictions also include
            // place_id and other fields.
            JsonObject prediction = new JsonObject();
            prediction.add("description", place.get("description"));
            predictions.add(prediction);
        }
        answer.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("predictions", predictions);
        return answer;
    }
}
