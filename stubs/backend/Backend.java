/*
 * Stand-in for the app's web backend, which this machine does not have: a small server on this
 * machine (JDK only) that answers the requests of the app's network tasks, holds users, sessions,
 * sites, activation codes, device ids and notification statuses in memory and does the backend's
 * checks. Run: java -cp target/classes backend.Backend [port] (the port of the app's domain string).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class Backend {
    public final Map<Integer, String> sites = new TreeMap<>(Map.of(1, "Centre", 17, "North", 21, "South", 23, "East", 25, "West"));
    /** Users by email (or by phone, for those activated by SMS), each a map of its fields. */
    public final Map<String, Map<String, String>> users = new HashMap<>();
    /** Session ids, each with its user's client id. */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, String> activationCodes = new HashMap<>();
    /** OneSignal player ids by client id. */
    public final Map<String, String> deviceIds = new HashMap<>();
    public final List<Map<String, String>> notificationStatuses = new ArrayList<>();
    public int requests;
    private final HttpServer server;
    private final Random random = new Random();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in on http://localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                form.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        requests++;
        System.out.println(exchange.getRequestMethod() + " " + path + " " + form.keySet());
        Object[] answer;
        try {
            answer = answer(path, form);
        } catch (IllegalArgumentException e) {
            answer = new Object[] {400, e.getMessage()};
        }
        byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The status code and text of the answer to a request. */
    private Object[] answer(String path, Map<String, String> form) {
        switch (path) {
            case "/api/login": {
                Map<String, String> user = users.get(required(form, "email"));
                if (form.containsKey("facebook_id")) {
                    if (user == null) {
                        user = createUser(form, "email", "email", "first_name", "last_name", "facebook_id");
                    }
                } else if (user == null) {
                    return new Object[] {401, "No account has this email"};
                } else if (!required(form, "password").equals(user.get("password"))) {
                    return new Object[] {401, "Wrong password"};
                }
                return login(user);
            }
            case "/api/sites": {
                List<String> list = new ArrayList<>();
                sites.forEach((id, title) -> list.add("{\"id\":" + id + ",\"title\":" + quote(title) + "}"));
                return new Object[] {200, "[" + String.join(",", list) + "]"};
            }
            case "/api/signup": {
                if (users.containsKey(required(form, "email"))) {
                    return new Object[] {409, "This email is already registered"};
                }
                if (!required(form, "password").equals(form.get("confirm_password"))) {
                    return new Object[] {400, "The passwords differ"};
                }
                site(form);
                return login(createUser(form, "email", "email", "password", "first_name", "last_name",
                        "gender_id", "site_id", "phone"));
            }
            case "/api/sms-activation": {
                String code = String.format("%06d", random.nextInt(1000000));
                activationCodes.put(required(form, "phone"), code);
                System.out.println("SMS to " + form.get("phone") + ": your activation code is " + code);
                return new Object[] {200, "An activation code was sent to " + form.get("phone")};
            }
            case "/api/verify-code": {
                String phone = required(form, "phone");
                if (!required(form, "code").equals(activationCodes.get(phone))) {
                    return new Object[] {400, "Wrong activation code"};
                }
                site(form);
                activationCodes.remove(phone);
                Map<String, String> user = users.get(phone);
                return login(user != null ? user : createUser(form, "phone", "phone", "site_id"));
            }
            case "/api/device-id":
                deviceIds.put(required(form, "client_id"), required(form, "player_id"));
                return new Object[] {200, "OK"};
            case "/api/notification-status":
                required(form, "status");
                required(form, "client_id");
                notificationStatuses.add(form);
                return new Object[] {200, "OK"};
            default:
                return new Object[] {404, "Not found"};
        }
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    private void site(Map<String, String> form) {
        if (!sites.containsKey(Integer.valueOf(required(form, "site_id")))) {
            throw new IllegalArgumentException("Unknown site");
        }
    }

    /** Creates a user with the given fields of the form, kept under the value of the key field. */
    private Map<String, String> createUser(Map<String, String> form, String key, String... fields) {
        Map<String, String> user = new HashMap<>();
        for (String field : fields) {
            user.put(field, form.getOrDefault(field, ""));
        }
        user.put("client_id", Integer.toString(users.size() + 1));
        users.put(form.get(key), user);
        return user;
    }

    /** A new session for the user: the answer that the app saves on login. */
    private Object[] login(Map<String, String> user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user.get("client_id"));
        StringBuilder json = new StringBuilder("{\"session_id\":" + quote(sessionId) + ",\"user\":{\"client_id\":"
                + user.get("client_id"));
        for (String field : new String[] {"first_name", "last_name", "email", "phone"}) {
            json.append(",\"").append(field).append("\":").append(quote(user.getOrDefault(field, "")));
        }
        return new Object[] {200, json.append("}}")};
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
