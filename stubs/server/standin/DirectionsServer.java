// Stand-in for the maps directions web service (XML output): a local HTTP server that routes in straight steps.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers GET /maps/api/directions/xml?origin=LAT,LNG&destination=LAT,LNG&... with a route of
 * {@link #STEPS} equal straight steps from origin to destination, or status INVALID_REQUEST when
 * either end cannot be read.
 */
public final class DirectionsServer {

    static final int STEPS = 4;
    private static final String PATH = "/maps/api/directions/xml";

    private static HttpServer server;
    private static String base;

    private DirectionsServer() {
    }

    /** Starts the server once, on a free localhost port, and returns its base address. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("could not start the directions stand-in", e);
            }
            server.createContext(PATH, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            code = 404;
            body = "<DirectionsResponse><status>NOT_FOUND</status></DirectionsResponse>";
        } else {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // Both ends must be LAT,LNG pairs; a place name, which the maps service would geocode,
            // gets INVALID_REQUEST here, and other parameters such as the key or travel mode are
            // ignored.
            body = route(query.get("origin"), query.get("destination"));
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The response document for a request from origin to destination, both "LAT,LNG". */
    static String route(String origin, String destination) {
        double[] from = parseLatLng(origin);
        double[] to = parseLatLng(destination);
        if (from == null || to == null) {
            return "<DirectionsResponse><status>INVALID_REQUEST</status></DirectionsResponse>";
        }
        // Steps carry only start and end locations, while the maps service also sends polyline,
        // distance, duration and instructions.
        StringBuilder xml = new StringBuilder("<DirectionsResponse><status>OK</status><route><leg>");
        for (int i = 0; i < STEPS; i++) {
            double[] a = between(from, to, (double) i / STEPS);
            double[] b = between(from, to, (double) (i + 1) / STEPS);
            xml.append("<step>").append(location("start_location", a))
                    .append(location("end_location", b)).append("</step>");
        }
        return xml.append("</leg></route></DirectionsResponse>").toString();
    }

    private static double[] between(double[] from, double[] to, double t) {
        return new double[] {from[0] + (to[0] - from[0]) * t, from[1] + (to[1] - from[1]) * t};
    }

    private static String location(String tag, double[] p) {
        return String.format(Locale.ROOT, "<%s><lat>%.7f</lat><lng>%.7f</lng></%s>", tag, p[0], p[1], tag);
    }

    /** "LAT,LNG" with LAT in [-90, 90] and LNG in [-180, 180], else null. */
    private static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[] {lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }
}
