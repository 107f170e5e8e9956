// Stand-in server for the web services the app calls and that cannot be had here: its update host
// (UpdateHelper), its weather host (YahooWeatherNew), Google's Time Zone and Elevation web APIs
// (GoogleTimezone, LocationAddress) and the weather icon host (DensityAltitude). It uses the JDK
// alone; its answers come from each request and from the files under data/, which a user can edit.
// Start: java stubs/server/StubServer.java PORT [DATA_DIR], then run the app with the system
// property pilot.server=http://127.0.0.1:PORT.
package stubserver;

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
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StubServer {

    /** A place further than this from every row of a data file is not found. */
    static final double MAX_KM = 150;

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, data);
            } catch (Exception e) {
                // Any parse error, such as a missing parameter, gives HTTP 500 with the exception
                // text here, whereas Google's web APIs answer a bad request with a JSON status
                // such as INVALID_REQUEST.
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        start(Integer.parseInt(args[0]), data);
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + " serving " + data.toAbsolutePath());
    }

    static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/apis/weather.php":
                json(exchange, weather(data, Double.parseDouble(q.get("req_lat")), Double.parseDouble(q.get("req_lon")), q.getOrDefault("req_unit", "C")));
                return;
            case "/maps/api/timezone/json": {
                String[] at = q.get("location").split(",");
                // Google's Time Zone API requires a timestamp and a key; this stub ignores any key
                // and uses the current time when timestamp is missing.
                long timestamp = q.containsKey("timestamp") ? Long.parseLong(q.get("timestamp")) : Instant.now().getEpochSecond();
                json(exchange, timezone(data, Double.parseDouble(at[0]), Double.parseDouble(at[1]), timestamp));
                return;
            }
            case "/maps/api/elevation/json": {
                // Google's Elevation API accepts several locations separated by "|"; this stub
                // handles a single lat,lng pair only.
                String[] at = q.get("locations").split(",");
                json(exchange, elevation(data, Double.parseDouble(at[0]), Double.parseDouble(at[1])));
                return;
            }
        }
        Path file = path.startsWith("/downloads/") ? data.resolve("downloads").resolve(path.substring(11))
                : data.resolve("files").resolve(path.substring(1));
        file = file.normalize();
        if (file.startsWith(data.normalize()) && Files.isRegularFile(file))
            send(exchange, 200, path.endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Data rows: comma-separated, the first line names the columns, # starts a comment. */
    static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size()))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(",", -1));
        return rows;
    }

    /** The row nearest to lat, lon (its columns 0 and 1), or null beyond maxKm. */
    static String[] nearest(List<String[]> rows, int latColumn, double lat, double lon, double maxKm) {
        String[] best = null;
        double bestKm = maxKm;
        for (String[] row : rows) {
            double km = km(lat, lon, Double.parseDouble(row[latColumn]), Double.parseDouble(row[latColumn + 1]));
            if (km <= bestKm) {
                bestKm = km;
                best = row;
            }
        }
        return best;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** weather.csv: woeid,city,region,country,lat,long,tempC,lowC,highC,code,text,sunrise,sunset */
    static String weather(Path data, double lat, double lon, String unit) throws IOException {
        String[] w = nearest(rows(data.resolve("weather.csv")), 4, lat, lon, MAX_KM);
        if (w == null) return "{\"location\":{},\"current_observation\":{},\"forecasts\":[]}";
        long now = Instant.now().getEpochSecond();
        return String.format(Locale.US, "{\"location\":{\"woeid\":%s,\"city\":%s,\"region\":%s,\"country\":%s,\"lat\":%s,\"long\":%s},"
                        + "\"current_observation\":{\"pubDate\":%d,\"astronomy\":{\"sunrise\":%s,\"sunset\":%s},"
                        + "\"condition\":{\"code\":%s,\"temperature\":%s,\"text\":%s}},"
                        + "\"forecasts\":[{\"day\":%s,\"date\":%d,\"low\":%s,\"high\":%s,\"text\":%s,\"code\":%s}]}",
                w[0], str(w[1]), str(w[2]), str(w[3]), w[4], w[5], now, str(w[11]), str(w[12]),
                w[9], temperature(w[6], unit), str(w[10]),
                str(LocalDate.now(ZoneOffset.UTC).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US)),
                LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond(),
                temperature(w[7], unit), temperature(w[8], unit), str(w[10]), w[9]);
    }

    static String temperature(String celsius, String unit) {
        double c = Double.parseDouble(celsius);
        return String.format(Locale.US, "%.0f", "F".equals(unit) ? c * 9 / 5 + 32 : c);
    }

    /** zones.csv: lat,lon,zoneId */
    static String timezone(Path data, double lat, double lon, long timestamp) throws IOException {
        String[] z = nearest(rows(data.resolve("zones.csv")), 0, lat, lon, MAX_KM);
        if (z == null) return "{\"status\":\"ZERO_RESULTS\"}";
        ZoneRules rules = ZoneId.of(z[2]).getRules();
        Instant at = Instant.ofEpochSecond(timestamp);
        int raw = rules.getStandardOffset(at).getTotalSeconds();
        int dst = rules.getOffset(at).getTotalSeconds() - raw;
        String name = TimeZone.getTimeZone(z[2]).getDisplayName(dst != 0, TimeZone.LONG, Locale.US);
        return String.format(Locale.US, "{\"dstOffset\":%d,\"rawOffset\":%d,\"status\":\"OK\",\"timeZoneId\":%s,\"timeZoneName\":%s}",
                dst, raw, str(z[2]), str(name));
    }

    /** elevations.csv: lat,lon,metres; the nearest point answers. */
    static String elevation(Path data, double lat, double lon) throws IOException {
        // Unlike Google's Elevation API, which gives a value for any point, this stub returns the
        // elevation of the nearest data row however far away it is and reports it at the requested
        // coordinates.
        String[] e = nearest(rows(data.resolve("elevations.csv")), 0, lat, lon, Double.MAX_VALUE);
        if (e == null) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        // Resolution is fixed at 30 here, whereas Google reports the actual spacing of the data
        // points it interpolated from.
        return String.format(Locale.US, "{\"results\":[{\"elevation\":%s,\"location\":{\"lat\":%s,\"lng\":%s},\"resolution\":30}],\"status\":\"OK\"}",
                e[2], lat, lon);
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
