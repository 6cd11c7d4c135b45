/*
 * Stand-in for the app's server (its .php endpoints under ApiConstants.BASE_URL), which is not
 * here: an HTTP server on 127.0.0.1 that keeps its data in memory, seeded from seed.json. Every
 * reply is computed from the store and the request, and later reads show what a request changed.
 * It serves the seeded and uploaded images under /uploads/. Not a test: the tests and the start
 * run it in-process.
 */
package com.elvavan.scrossapp.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class Backend {

    private final HttpServer server;
    private final String baseUrl;
    /** The seeded data, changed by the requests. */
    public final JsonObject store;
    /** One-time codes issued at registration, by user id. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> endpoints = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String seed = new String(read("seed.json"), StandardCharsets.UTF_8);
        store = JsonParser.parseString(seed.replace("{base}", baseUrl)).getAsJsonObject();
        endpoints.put("login_email.php", this::loginEmail);
        endpoints.put("social_login.php", this::socialLogin);
        endpoints.put("registration.php", this::registration);
        endpoints.put("verify_user", this::verifyUser);
        endpoints.put("GetMenu.php", this::menu);
        endpoints.put("slido.php", p -> link("slido_link"));
        endpoints.put("shrm_connect.php", p -> link("shrm_link"));
        endpoints.put("GetSessions.php", p -> list(store.getAsJsonArray("agenda")));
        endpoints.put("GetSpeakers.php", p -> list(store.getAsJsonArray("speakers")));
        endpoints.put("questionanswer.php", this::askSpeaker);
        endpoints.put("polls_list.php", this::polls);
        endpoints.put("polls_submit.php", this::vote);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Ends with "/": what ApiConstants.BASE_URL is set to. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code issued to a user at registration and not yet used, or null. */
    public synchronized String codeFor(String userId) {
        return codes.get(userId);
    }

    /** The user with this email id or mobile number, or null. */
    public synchronized JsonObject userByEmail(String email) {
        if (email.isEmpty()) {
            return null;
        }
        for (JsonElement e : store.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(email)
                    || user.get("mobile").getAsString().equals(email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(String userId) {
        for (JsonElement e : store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        synchronized (this) {
            if (path.startsWith("uploads/")) {
                body = uploads.containsKey(path) ? uploads.get(path) : read("/" + path);
                type = "image/png";
            } else if (endpoints.containsKey(path)) {
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = endpoints.get(path).apply(params).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                body = null;
                type = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] read(String resource) {
        try (InputStream in = Backend.class.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject success(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        JsonArray array = new JsonArray();
        array.add(data);
        reply.add("data", array);
        return reply;
    }

    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "false");
        reply.addProperty("error", error);
        return reply;
    }

    private static String param(Map<String, String> params, String key) {
        return params.getOrDefault(key, "").trim();
    }

    private JsonObject loginEmail(Map<String, String> params) {
        JsonObject user = userByEmail(param(params, "emailid"));
        if (user == null) {
            return failure("This email id is not registered");
        }
        user.addProperty("playerid", param(params, "playerid"));
        return success(user);
    }

    /** Finds the user by email, or adds one, and keeps the social id. */
    private JsonObject socialLogin(Map<String, String> params) {
        String email = param(params, "emailid");
        JsonObject user = userByEmail(email);
        if (user == null) {
            String[] name = param(params, "fname").split(" ", 2);
            user = addUser(name[0], name[0], name.length > 1 ? name[1] : "", email, param(params, "mobile"));
            user.addProperty("is_profile_complete", "NO");
        }
        user.addProperty("social_id", param(params, "socialid"));
        user.addProperty("playerid", param(params, "playerid"));
        return success(user);
    }

    /** Adds the user with the email or the mobile number given, and issues a one-time code for it. */
    private JsonObject registration(Map<String, String> params) {
        String contact = param(params, "email");
        if (contact.isEmpty() || userByEmail(contact) != null) {
            return failure(contact + " is already registered");
        }
        boolean mobile = !contact.contains("@");
        JsonObject user = addUser(param(params, "username"), param(params, "username"), "",
                mobile ? "" : contact, mobile ? contact : "");
        user.addProperty("is_profile_complete", "NO");
        user.addProperty("playerid", param(params, "playerid"));
        codes.put(user.get("userid").getAsString(), String.format("%06d", random.nextInt(1000000)));
        return success(user);
    }

    private JsonObject addUser(String username, String firstName, String lastName, String email, String mobile) {
        JsonArray users = store.getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("userid").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("userid", String.valueOf(id + 1));
        user.addProperty("username", username);
        user.addProperty("user_first_name", firstName);
        user.addProperty("user_last_name", lastName);
        user.addProperty("email", email);
        user.addProperty("mobile", mobile);
        for (String key : new String[]{"company", "designation", "image", "social_id", "address"}) {
            user.addProperty(key, "");
        }
        user.addProperty("notifcation_status", "ON");
        user.addProperty("user_status", "1");
        user.add("read_notifications", new JsonArray());
        users.add(user);
        return user;
    }

    /** Checks the code issued at registration; a code is used once. */
    private JsonObject verifyUser(Map<String, String> params) {
        String userId = param(params, "user_id");
        String code = codes.get(userId);
        if (code == null || !code.equals(param(params, "user_otp"))) {
            return failure("The code does not match");
        }
        codes.remove(userId);
        JsonObject user = userById(userId);
        user.addProperty("playerid", param(params, "playerid"));
        return success(user);
    }

    /** The event's menu and settings, with the user's count of unread notifications. */
    private JsonObject menu(Map<String, String> params) {
        JsonObject user = userById(param(params, "userid"));
        if (user == null) {
            return failure("Please login again");
        }
        JsonObject event = store.getAsJsonObject("event");
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        for (String key : new String[]{"eventid", "event_date", "share_content", "image_path",
                "background_image", "background_signature", "theme_color"}) {
            reply.add(key, event.get(key));
        }
        int unread = 0;
        for (JsonElement n : store.getAsJsonArray("notifications")) {
            if (!user.getAsJsonArray("read_notifications").contains(n.getAsJsonObject().get("id"))) {
                unread++;
            }
        }
        reply.addProperty("noti_count", String.valueOf(unread));
        reply.add("data", store.getAsJsonArray("menu"));
        return reply;
    }

    private JsonObject link(String key) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        reply.add("slido_link", store.getAsJsonObject("event").get(key));
        return reply;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        reply.add("data", data);
        return reply;
    }

    private JsonObject byKey(String array, String key, String value) {
        for (JsonElement e : store.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stores the user's question for the speaker. */
    private JsonObject askSpeaker(Map<String, String> params) {
        String question = param(params, "question");
        if (userById(param(params, "userid")) == null || byKey("speakers", "speaker_id", param(params, "speakerid")) == null
                || question.isEmpty()) {
            return failure("The question could not be sent");
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("userid", param(params, "userid"));
        stored.addProperty("speakerid", param(params, "speakerid"));
        stored.addProperty("question", question);
        store.getAsJsonArray("questions").add(stored);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        return reply;
    }

    /** The polls with the user's answer and each option's share of the votes in percent. */
    private JsonObject polls(Map<String, String> params) {
        String userId = param(params, "userid");
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("polls")) {
            JsonObject poll = e.getAsJsonObject();
            JsonObject votes = poll.getAsJsonObject("votes");
            JsonObject row = new JsonObject();
            for (String key : new String[]{"sq_id", "sq_question", "qno"}) {
                row.add(key, poll.get(key));
            }
            row.addProperty("poll_status", votes.has(userId) ? "Yes" : "No");
            row.addProperty("sq_responses", String.valueOf(votes.size()));
            JsonArray options = new JsonArray();
            for (JsonElement o : poll.getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject().deepCopy();
                option.addProperty("sqo_status", choice(votes, userId, option));
                option.addProperty("sqo_polls", share(votes, option));
                options.add(option);
            }
            row.add("options", options);
            rows.add(row);
        }
        return list(rows);
    }

    /** Records the user's vote (a second vote replaces the first) and answers every option's new share. */
    private JsonObject vote(Map<String, String> params) {
        String userId = param(params, "userid");
        JsonObject poll = byKey("polls", "sq_id", param(params, "questionid"));
        if (userById(userId) == null || poll == null) {
            return failure("This poll is closed");
        }
        boolean known = false;
        for (JsonElement o : poll.getAsJsonArray("options")) {
            known |= o.getAsJsonObject().get("sqo_id").getAsString().equals(param(params, "optionid"));
        }
        if (!known) {
            return failure("Please select answer");
        }
        JsonObject votes = poll.getAsJsonObject("votes");
        votes.addProperty(userId, param(params, "optionid"));
        JsonArray rows = new JsonArray();
        for (JsonElement o : poll.getAsJsonArray("options")) {
            JsonObject option = o.getAsJsonObject();
            JsonObject row = new JsonObject();
            if (rows.isEmpty()) {
                row.addProperty("message", "Thank you for voting");
            }
            row.add("sqo_id", option.get("sqo_id"));
            row.add("sqo_options", option.get("sqo_options"));
            row.addProperty("sqo_votes", share(votes, option));
            row.addProperty("sqo_status", choice(votes, userId, option));
            row.addProperty("sq_responses", String.valueOf(votes.size()));
            rows.add(row);
        }
        return list(rows);
    }

    private static String choice(JsonObject votes, String userId, JsonObject option) {
        return votes.has(userId) && votes.get(userId).getAsString().equals(option.get("sqo_id").getAsString()) ? "YES" : "NO";
    }

    /** The option's share of the votes, a whole number of percent. */
    private static String share(JsonObject votes, JsonObject option) {
        int count = 0;
        for (Map.Entry<String, JsonElement> vote : votes.entrySet()) {
            if (vote.getValue().getAsString().equals(option.get("sqo_id").getAsString())) {
                count++;
            }
        }
        return String.valueOf(votes.size() == 0 ? 0 : Math.round(100f * count / votes.size()));
    }
}
