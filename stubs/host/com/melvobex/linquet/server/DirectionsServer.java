/*
 * A stand-in for the directions web service the map screen asks for a route
 * (GET /maps/api/directions/json?origin=LAT,LNG&destination=LAT,LNG&sensor=false[&mode=MODE]),
 * written for the tests and the start command. It listens on 127.0.0.1 only, on a free port; point
 * the app at it with the pref "directions_url" (SharedPreferences "LinquetPreferences") set to
 * url(). The route is a straight line of five points from the origin to the destination, sent as
 * {"routes":[{"overview_polyline":{"points":"<encoded polyline>"}}]}; when the two are the same
 * place (within 1e-5 degrees, about a metre) or either is not "LAT,LNG" there is no route:
 * {"routes":[]}.
 */
package com.melvobex.linquet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class DirectionsServer {
    private static final int POINTS = 5;

    private final HttpServer http;
    private String lastQuery;

    private DirectionsServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/maps/api/directions/json", this::exchange);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static DirectionsServer start() throws IOException {
        DirectionsServer server = new DirectionsServer();
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the value for the pref "directions_url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The query of the last request, decoded, e.g. "origin=1.5,2&destination=1,2&sensor=false&mode=walking". */
    public synchronized String lastQuery() {
        return lastQuery;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        query = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
        synchronized (this) {
            lastQuery = query;
        }
        double[] from = null;
        double[] to = null;
        // Only origin and destination shape the reply; mode is kept in lastQuery but never changes
        // the route, whereas the real directions service plans the route by travel mode.
        for (String pair : query.split("&")) {
            if (pair.startsWith("origin=")) {
                from = point(pair.substring(7));
            } else if (pair.startsWith("destination=")) {
                to = point(pair.substring(12));
            }
        }
        // Replies carry no "status" field, which the real directions service always sends (such as
        // OK or ZERO_RESULTS); here an empty routes list is the only sign of no route.
        String reply = "{\"routes\":[]}";
        if (from != null && to != null && (Math.abs(from[0] - to[0]) > 1e-5 || Math.abs(from[1] - to[1]) > 1e-5)) {
            reply = "{\"routes\":[{\"overview_polyline\":{\"points\":\"" + line(from, to).replace("\\", "\\\\")
                    + "\"}}]}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "LAT,LNG" in degrees, or null. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded polyline (1e5 units, each value a zigzag delta from the one before) of the straight line. */
    private static String line(double[] from, double[] to) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (int i = 0; i < POINTS; i++) {
            long lat = Math.round((from[0] + (to[0] - from[0]) * i / (POINTS - 1)) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * i / (POINTS - 1)) * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long delta, StringBuilder sb) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
