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
        endpoints.put("otp_verify.php", this::otpVerify);
        endpoints.put("resend_otp.php", this::resendOtp);
        endpoints.put("reset_account.php", this::resetAccount);
        endpoints.put("update_profile.php", this::updateProfile);
        endpoints.put("GetNote.php", this::notes);
        endpoints.put("addNote.php", this::addNote);
        endpoints.put("deleteNote.php", this::deleteNote);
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
        // the app asks for the uploaded photo with a double slash (BASE_URL + "/uploads/...")
        String path = exchange.getRequestURI().toString().replaceFirst("^/+", "").replaceFirst("\\?.*", "");
        byte[] body;
        String type;
        synchronized (this) {
            if (path.startsWith("uploads/")) {
                body = uploads.containsKey(path) ? uploads.get(path) : read("/" + path);
                type = "image/png";
            } else if (path.equals("upload_image.php")) {
                body = uploadImage(form(exchange.getRequestURI().getRawQuery()).get("userid"),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
                type = "application/json; charset=utf-8";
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

    /** The user with this email id or mobile number (the sign-up form's contact). */
    private JsonObject otpVerify(Map<String, String> params) {
        JsonObject user = userByEmail(param(params, "emailid"));
        String userId = user == null ? "" : user.get("userid").getAsString();
        if (user == null || !param(params, "otp").equals(codes.get(userId))) {
            return failure("Provided email & otp does not match.");
        }
        codes.remove(userId);
        if (!param(params, "mobile").isEmpty()) {
            user.addProperty("mobile", param(params, "mobile"));
        }
        user.addProperty("playerid", param(params, "playerid"));
        return success(user);
    }

    /** Issues a new code in place of the old one. */
    private JsonObject resendOtp(Map<String, String> params) {
        JsonObject user = userByEmail(param(params, "emailid"));
        if (user == null) {
            return failure("This email id is not registered");
        }
        codes.put(user.get("userid").getAsString(), String.format("%06d", random.nextInt(1000000)));
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        reply.addProperty("message", "A new code has been sent");
        return reply;
    }

    private JsonObject resetAccount(Map<String, String> params) {
        JsonObject user = userByEmail(param(params, "emailid"));
        if (user == null) {
            return failure("This email id is not registered");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        reply.addProperty("message", "A link to reset your account has been sent to " + user.get("email").getAsString());
        return reply;
    }

    /** Stores the fields and answers the user as stored. */
    private JsonObject updateProfile(Map<String, String> params) {
        JsonObject user = userById(param(params, "userid"));
        if (user == null) {
            return failure("Please login again");
        }
        String[][] keys = {{"user_fname", "user_first_name"}, {"user_lname", "user_last_name"}, {"emailid", "email"},
                {"company", "company"}, {"designation", "designation"}, {"notistatus", "notifcation_status"},
                {"mobile", "mobile"}, {"address", "address"}};
        for (String[] key : keys) {
            user.addProperty(key[1], params.getOrDefault(key[0], ""));
        }
        user.addProperty("is_profile_complete", "YES");
        return success(user);
    }

    /** Keeps the multipart part "userfile" (a PNG) as the user's photo, served under /uploads/user/. */
    private byte[] uploadImage(String userId, String contentType, byte[] body) {
        JsonObject reply = new JsonObject();
        byte[] png = contentType == null || !contentType.contains("boundary=") ? null
                : part(body, contentType.substring(contentType.indexOf("boundary=") + 9), "userfile");
        JsonObject user = userId == null ? null : userById(userId);
        if (user == null || png == null || png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            reply.addProperty("status", "Failed");
            reply.addProperty("Message", "Profile photo not uploaded");
        } else {
            uploads.put("uploads/user/user_" + userId + ".png", png);
            user.addProperty("image", baseUrl + "/uploads/user/user_" + userId + ".png");
            reply.addProperty("status", "Success");
            reply.addProperty("Message", "Profile photo uploaded");
        }
        JsonArray array = new JsonArray();
        array.add(reply);
        return array.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The content of the multipart part with this name, or null. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The user's notes, newest first. */
    private JsonObject notes(Map<String, String> params) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        JsonArray mine = new JsonArray();
        for (JsonElement note : store.getAsJsonArray("notes")) {
            if (note.getAsJsonObject().get("notes_user_id").getAsString().equals(param(params, "userid"))) {
                mine.add(note);
            }
        }
        reply.add("data", mine);
        return reply;
    }

    private JsonObject addNote(Map<String, String> params) {
        if (userById(param(params, "userid")) == null) {
            return failure("Please login again");
        }
        JsonArray notes = store.getAsJsonArray("notes");
        int id = 0;
        for (JsonElement e : notes) {
            id = Math.max(id, e.getAsJsonObject().get("notes_id").getAsInt());
        }
        JsonObject note = new JsonObject();
        note.addProperty("notes_id", String.valueOf(id + 1));
        note.addProperty("notes_user_id", param(params, "userid"));
        note.addProperty("notes_content", params.getOrDefault("note", ""));
        note.addProperty("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        JsonArray reordered = new JsonArray();
        reordered.add(note);
        reordered.addAll(notes);
        store.add("notes", reordered);
        JsonObject added = note.deepCopy();
        added.add("notes_date", added.remove("datetime"));
        JsonObject reply = success(added);
        reply.addProperty("message", "Note added successfully");
        return reply;
    }

    private JsonObject deleteNote(Map<String, String> params) {
        JsonArray notes = store.getAsJsonArray("notes");
        for (JsonElement e : notes) {
            JsonObject note = e.getAsJsonObject();
            if (note.get("notes_id").getAsString().equals(param(params, "noteid"))
                    && note.get("notes_user_id").getAsString().equals(param(params, "userid"))) {
                notes.remove(e);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", "true");
                reply.addProperty("message", "Note deleted successfully");
                return reply;
            }
        }
        return failure("This note does not exist");
    }
}
