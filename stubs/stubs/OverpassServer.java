/*
 * Stand-in for Overpass, OpenStreetMap's query server, which these machines can't reach: a small
 * server on loopback that answers the app's interpreter query from an OSM-style data file (such as
 * stubs/overpass-data.json). It reads each statement's element kind, its tag filters (= and ~, the
 * latter with ,i) and its around:R,lat,lon, and answers in Overpass's JSON with the elements that match
 * and lie within R metres, ways with their center, all with their meta (version, timestamp).
 * Point the app's "interpreter" setting (the "downloads" preferences) at url().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OverpassServer implements AutoCloseable {
    /**
     * Only statements with an around: filter are read, and all other query text, such as settings,
     * bbox filters and output options, is skipped. A query with no around: statement gets a 400
     * here, where Overpass would run it.
     */
    private static final Pattern STATEMENT =
            Pattern.compile("(node|way|relation|nwr)((?:\\[[^\\]]*\\])+)\\(around:([-\\d.]+),([-\\d.]+),([-\\d.]+)\\)");
    /**
     * Only "=" and "~" filters are applied. Key-only, != and !~ filters match nothing here, so
     * they let every tagged element through, unlike Overpass.
     */
    private static final Pattern FILTER = Pattern.compile("\\[\"([^\"]+)\"(=|~)\"([^\"]*)\"(,i)?\\]");

    private final HttpServer server;
    private final JSONArray elements;
    private final Map<Long, JSONObject> nodes = new HashMap<>();

    public OverpassServer(File data) throws IOException, JSONException {
        elements = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("elements");
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            if (element.getString("type").equals("node")) nodes.put(element.getLong("id"), element);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/interpreter", this::answer);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/interpreter";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = null;
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("data=")) query = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
        }
        int status = 200;
        String body;
        try {
            if (query == null) throw new IllegalArgumentException("no data field");
            body = new JSONObject().put("version", 0.6).put("generator", "Overpass stand-in (stubs/)").put("elements", run(query)).toString();
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            body = "Error: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The union of every statement's matches, each element once. */
    private JSONArray run(String query) throws JSONException {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        Matcher statement = STATEMENT.matcher(query);
        if (!statement.find()) throw new IllegalArgumentException("no statement with around:");
        do {
            double radius = Double.parseDouble(statement.group(3));
            double lat = Double.parseDouble(statement.group(4));
            double lon = Double.parseDouble(statement.group(5));
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                String type = element.getString("type");
                if (!statement.group(1).equals("nwr") && !statement.group(1).equals(type)) continue;
                if (!matches(statement.group(2), element.optJSONObject("tags"))) continue;
                double[] position = position(element);
                if (position == null || metres(lat, lon, position[0], position[1]) > radius) continue;
                JSONObject out = new JSONObject(element.toString());
                // Every way gets a center whether or not the query asked for it. A relation, which
                // lists members rather than nodes, gets no position here and never matches, where
                // Overpass can place relations too.
                if (!type.equals("node")) out.put("center", new JSONObject().put("lat", position[0]).put("lon", position[1]));
                found.put(type + "/" + element.getLong("id"), out);
            }
        } while (statement.find());
        return new JSONArray(found.values());
    }

    private static boolean matches(String filters, JSONObject tags) {
        if (tags == null) return false;
        Matcher filter = FILTER.matcher(filters);
        while (filter.find()) {
            String value = tags.optString(filter.group(1), null);
            if (value == null) return false;
            if (filter.group(2).equals("=") ? !value.equals(filter.group(3))
                    : !Pattern.compile(filter.group(3), filter.group(4) == null ? 0 : Pattern.CASE_INSENSITIVE).matcher(value).find()) {
                return false;
            }
        }
        return true;
    }

    /** A node's own position; a way's center, the middle of its nodes' bounding box. */
    private double[] position(JSONObject element) throws JSONException {
        if (element.has("lat")) return new double[] {element.getDouble("lat"), element.getDouble("lon")};
        JSONArray refs = element.optJSONArray("nodes");
        if (refs == null || refs.length() == 0) return null;
        double south = 90, north = -90, west = 180, east = -180;
        for (int i = 0; i < refs.length(); i++) {
            JSONObject node = nodes.get(refs.getLong(i));
            if (node == null) continue;
            south = Math.min(south, node.getDouble("lat"));
            north = Math.max(north, node.getDouble("lat"));
            west = Math.min(west, node.getDouble("lon"));
            east = Math.max(east, node.getDouble("lon"));
        }
        return south > north ? null : new double[] {(south + north) / 2, (west + east) / 2};
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6_371_008.8 * Math.asin(Math.sqrt(a));
    }
}
