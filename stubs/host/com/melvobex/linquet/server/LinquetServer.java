/*
 * A stand-in for the app's web server, written for the tests and the start command. It listens on
 * 127.0.0.1 only, on a free port; point the app at it with the pref "server_url" (SharedPreferences
 * "LinquetPreferences") set to url(). It keeps everything in memory and answers every request under
 * /API/ with HTTP 200 and a flat JSON object. Status: 0 ok, 1 unknown user or bad token, 2 bad
 * parameter or unknown tag, 3 wrong password; 10 and 11 are never sent (the app takes them as
 * success). Uploads answer "token_status":"0" (keep the token), except the phone's second and later
 * UpdatePhoneSettings with one token, which hand it a new token.
 */
package com.melvobex.linquet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LinquetServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    /** e-mail → fName, country, registrationcode, password. */
    private final Map<String, Map<String, String>> users = new HashMap<>();
    /** e-mail → tokens issued by Login and not logged out. */
    private final Map<String, Set<String>> sessions = new HashMap<>();
    /** e-mail + "\n" + phonemac → what the phone last sent (model, settings). */
    private final Map<String, Map<String, String>> phones = new HashMap<>();
    /** e-mail + "\n" + devicemac → name, icon, type, phonemac, dir, alarm settings. */
    private final Map<String, Map<String, String>> tags = new HashMap<>();
    /** e-mail → posted fixes, as sent (updateTagMacs absent for the phone's own fix). */
    private final Map<String, List<Map<String, String>>> locations = new HashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    /** token → UpdatePhoneSettings requests made with it. */
    private final Map<String, Integer> checkIns = new HashMap<>();

    private LinquetServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/API/", this::exchange);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static LinquetServer start() throws IOException {
        LinquetServer server = new LinquetServer();
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT", the value for the pref "server_url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The account's current password (the temporary one after NewUser or ResetPassword). */
    public synchronized String password(String email) {
        Map<String, String> user = users.get(email);
        return user == null ? null : user.get("password");
    }

    /** The full name the account registered with. */
    public synchronized String fullName(String email) {
        Map<String, String> user = users.get(email);
        return user == null ? null : user.get("fName");
    }

    /** A copy of the stored tag, or null when it was never provisioned or has been removed. */
    public synchronized Map<String, String> tag(String email, String mac) {
        Map<String, String> tag = tags.get(email + "\n" + mac);
        return tag == null ? null : new LinkedHashMap<>(tag);
    }

    /** A copy of what the phone last sent (Login, Provision, UpdatePhoneSettings), or null. */
    public synchronized Map<String, String> phone(String email, String phoneMac) {
        Map<String, String> phone = phones.get(email + "\n" + phoneMac);
        return phone == null ? null : new LinkedHashMap<>(phone);
    }

    public synchronized List<Map<String, String>> locations(String email) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> fix : locations.getOrDefault(email, new ArrayList<>())) {
            copy.add(new LinkedHashMap<>(fix));
        }
        return copy;
    }

    /** How many requests came for one endpoint, e.g. requests("Login"). */
    public synchronized int requests(String endpoint) {
        return requests.getOrDefault(endpoint, 0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> f = new LinkedHashMap<>();
            // A form without a charset is ISO-8859-1; one that names UTF-8 is read as UTF-8.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toUpperCase();
            decode(body, type.contains("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1, f);
            decode(query, StandardCharsets.UTF_8, f);
            String endpoint = ex.getRequestURI().getPath().substring("/API/".length());
            synchronized (this) {
                requests.merge(endpoint, 1, Integer::sum);
                reply = handle(endpoint, f);
            }
        } catch (RuntimeException e) {
            reply = json("Status", "2");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form or query fields; a bare key without '=' stands for a null value and is left out. */
    private static void decode(String text, java.nio.charset.Charset charset, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    private String handle(String endpoint, Map<String, String> f) {
        String email = f.get("email");
        Map<String, String> user = email == null ? null : users.get(email);
        switch (endpoint) {
            case "NewUser":
                if (email == null || email.indexOf('@') < 1 || user != null) {
                    return json("Status", "2");
                }
                user = new HashMap<>();
                user.put("fName", f.get("fName"));
                user.put("country", f.get("country"));
                user.put("registrationcode", f.get("registrationcode"));
                user.put("password", random(8));
                users.put(email, user);
                return json("Status", "0", "Temporary_Password", user.get("password"));
            case "Login": {
                if (user == null) {
                    return json("Status", "1");
                }
                if (!user.get("password").equals(f.get("password"))) {
                    return json("Status", "3");
                }
                String token = random(24);
                sessions.computeIfAbsent(email, k -> new HashSet<>()).add(token);
                if (f.get("phonemac") != null) {
                    phone(f).put("phonemodel", String.valueOf(f.get("phonemodel")));
                }
                return json("Status", "0", "Auth_Token", token);
            }
            case "Logout":
                if (user == null) {
                    return json("Status", "1");
                }
                if (!user.get("password").equals(f.get("password"))) {
                    return json("Status", "3");
                }
                if (!sessions.getOrDefault(email, new HashSet<>()).remove(f.get("Auth_Token"))) {
                    return json("Status", "1");
                }
                return json("Status", "0");
            case "ResetPassword":
                if (user == null) {
                    return json("Status", "1");
                }
                user.put("password", random(8));
                return json("Status", "0");
            case "ClientData":
                if (!"report".equals(f.get("type")) || f.get("data") == null) {
                    return json("Status", "2");
                }
                return json("Status", "0");
            default:
                break;
        }
        // The rest need a session of this e-mail.
        Set<String> tokens = sessions.get(email);
        if (user == null || tokens == null || !tokens.contains(f.get("Auth_Token"))) {
            return upload("1");
        }
        String mac = f.get(endpoint.equals("StatusChanged") ? "mac" : "devicemac");
        Map<String, String> tag = tags.get(email + "\n" + mac);
        switch (endpoint) {
            case "GetActiveSubscriptions":
                // The licence check: no account holds an active subscription here.
                return json("Status", "2");
            case "UpdatePhoneSettings":
                // phonemac may be bare (no adapter address): the settings are then kept under "null".
                Map<String, String> phone = phone(f);
                for (String key : new String[] {"phoneAlarm", "phoneVibration", "appversion", "andriodversion"}) {
                    if (f.get(key) != null) {
                        phone.put(key, f.get(key));
                    }
                }
                // A token that already checked the phone in is renewed; tokens issued before stay valid.
                if (checkIns.merge(f.get("Auth_Token"), 1, Integer::sum) == 1) {
                    return upload("0");
                }
                String token = random(24);
                tokens.add(token);
                return json("Status", "0", "token_status", "1", "auth_token", token);
            case "Provision":
                if (mac == null || f.get("devicename") == null) {
                    return upload("2");
                }
                if (tag == null) {
                    tag = new LinkedHashMap<>();
                    tags.put(email + "\n" + mac, tag);
                }
                tag.put("name", f.get("devicename"));
                tag.put("icon", String.valueOf(f.get("deviceicon")));
                tag.put("type", String.valueOf(f.get("devicetype")));
                tag.put("phonemac", String.valueOf(f.get("phonemac")));
                if (f.get("phonemac") != null) {
                    phone(f);
                }
                return upload("0");
            case "StatusChanged":
                String dir = f.get("dir");
                if (tag == null || !("0".equals(dir) || "1".equals(dir) || "3".equals(dir) || "4".equals(dir))) {
                    return upload("2");
                }
                tag.put("dir", dir);
                return upload("0");
            case "Location":
                String tagMac = f.get("updateTagMacs");
                try {
                    Double.parseDouble(f.get("latitude").replace(',', '.'));
                    Double.parseDouble(f.get("longitude").replace(',', '.'));
                } catch (RuntimeException e) {
                    return upload("2");
                }
                if (tagMac != null && !tags.containsKey(email + "\n" + tagMac)) {
                    return upload("2");
                }
                Map<String, String> fix = new LinkedHashMap<>(f);
                fix.remove("email");
                fix.remove("Auth_Token");
                locations.computeIfAbsent(email, k -> new ArrayList<>()).add(fix);
                return upload("0");
            case "AttributeChanged":
                if (tag == null) {
                    return upload("2");
                }
                String action = f.get("action");
                if ("remove".equals(action)) {
                    tags.remove(email + "\n" + mac);
                } else if ("N/A".equals(action)) {
                    for (String key : new String[] {"alarm", "alarmRingtone", "alarmVolume", "alarmMode",
                            "vibration", "batteryLevel", "version"}) {
                        tag.put(key, String.valueOf(f.get(key)));
                    }
                } else if (action == null && (f.get("devicename") != null || f.get("newicon") != null)) {
                    if (f.get("devicename") != null) {
                        tag.put("name", f.get("devicename"));
                    }
                    if (f.get("newicon") != null) {
                        tag.put("icon", f.get("newicon"));
                    }
                } else {
                    return upload("2");
                }
                return upload("0");
            default:
                return json("Status", "2");
        }
    }

    private Map<String, String> phone(Map<String, String> f) {
        return phones.computeIfAbsent(f.get("email") + "\n" + f.get("phonemac"), k -> new LinkedHashMap<>());
    }

    /** A reply the app passes through its token rotation: "token_status":"0" keeps the token. */
    private static String upload(String status) {
        return json("Status", status, "token_status", "0");
    }

    private static String random(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A flat JSON object of string values, in ASCII. */
    private static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i++) {
            sb.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : keysAndValues[i].toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }
}
