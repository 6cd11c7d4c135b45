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
import com.google.gson.JsonPrimitive;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's endpoints over HTTP from one JSON store held in memory. The constructor parses
 * seed.json into store, maps each endpoint path to a handler method and starts the server. For
 * each request, handle merges the query string and the form or multipart body into one parameter
 * map, runs the matching handler and sends its JSON, or serves an image from uploads or the class
 * path. Handlers read and change store, codes, uploads and files directly. handle runs them one at
 * a time under the object's lock, as do the public lookups, so tests can read state between
 * requests.
 */
public class Backend {

    private final HttpServer server;
    private final String baseUrl;
    /** The seeded data, changed by the requests. */
    public final JsonObject store;
    /** One-time codes issued at registration, by user id. */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Uploaded image bytes by path without a leading slash, such as uploads/feed/5_a.jpg; handle
     * looks here before the class path.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** The files of the current multipart request, by field name. */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Handlers by request path relative to the root; each takes the merged parameters and returns
     * the JSON reply, and a path not listed here gets 404.
     */
    private final Map<String, Function<Map<String, String>, JsonElement>> endpoints = new HashMap<>();
    /**
     * Draws the six-digit codes issued by registration and resend_otp.
     */
    private final SecureRandom random = new SecureRandom();

    public Backend() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, so several instances
        // can run at once; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Built from the port actually bound, and ending in a slash so paths can be appended
        // directly.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A resource name without a leading slash resolves in this class's package.
        String seed = new String(read("seed.json"), StandardCharsets.UTF_8);
        // Every {base} in the seed becomes this server's address before parsing, so seeded URLs
        // point back at this server.
        store = JsonParser.parseString(seed.replace("{base}", baseUrl)).getAsJsonObject();
        endpoints.put("login_email.php", this::loginEmail);
        endpoints.put("social_login.php", this::socialLogin);
        endpoints.put("registration.php", this::registration);
        endpoints.put("verify_user", this::verifyUser);
        endpoints.put("GetMenu.php", this::menu);
        // Both link endpoints go through link, which answers the value under the reply key
        // slido_link whichever event key it read.
        endpoints.put("slido.php", p -> link("slido_link"));
        endpoints.put("shrm_connect.php", p -> link("shrm_link"));
        endpoints.put("GetSponsors.php", this::sponsors);
        // Partner and award categories come from separate store arrays but count winners in the
        // same winners array.
        endpoints.put("GetPartners.php", p -> categories("partner_categories"));
        endpoints.put("GetAwardCategories.php", p -> categories("award_categories"));
        // partner and award categories share one id space, so one handler lists the winners of either
        endpoints.put("GetPartnerWinners.php", this::winners);
        endpoints.put("GetAwardWinners.php", this::winners);
        endpoints.put("GetWinnerComments.php", this::winnerComments);
        endpoints.put("PostWinnerComment.php", this::postWinnerComment);
        endpoints.put("winner_like_update.php", this::winnerLike);
        endpoints.put("about.php", this::about);
        endpoints.put("GetContact.php", p -> list("contacts"));
        endpoints.put("contact_query.php", this::contactQuery);
        endpoints.put("ekit.php", this::documents);
        // The venue object is answered whole inside a one-element data array, or a failure when
        // the seed has none.
        endpoints.put("venue.php", p -> store.has("venue") ? success(store.getAsJsonObject("venue")) : failure("No venue"));
        endpoints.put("faq.php", p -> list("faq"));
        endpoints.put("gallery.php", p -> list("gallery"));
        // news feed, chat, attendees, notifications
        endpoints.put("get_feeds.php", this::feeds);
        endpoints.put("feed_like_update.php", this::likeUpdate);
        endpoints.put("get_comments.php", this::comments);
        endpoints.put("get_likes.php", this::likes);
        endpoints.put("post_comment.php", this::postComment);
        endpoints.put("post_feed.php", this::postFeed);
        endpoints.put("get_chat.php", this::chatHistory);
        endpoints.put("set_chat.php", this::sendChat);
        endpoints.put("attendees.php", this::attendees);
        endpoints.put("GetNotification.php", this::notifications);
        // agenda, speakers, questions, polls
        endpoints.put("GetSessions.php", p -> list("agenda"));
        endpoints.put("GetSpeakers.php", p -> list("speakers"));
        endpoints.put("questionanswer.php", this::askSpeaker);
        endpoints.put("polls_list.php", this::polls);
        endpoints.put("polls_submit.php", this::vote);
        // account: code check, reset, profile, photo, notes
        endpoints.put("otp_verify.php", this::otpVerify);
        endpoints.put("resend_otp.php", this::resendOtp);
        endpoints.put("reset_account.php", this::resetAccount);
        endpoints.put("update_profile.php", this::updateProfile);
        endpoints.put("GetNote.php", this::notes);
        endpoints.put("addNote.php", this::addNote);
        endpoints.put("deleteNote.php", this::deleteNote);
        endpoints.put("upload_image.php", this::uploadImage);
        // One context at the root sends every path to handle, which routes by the path text
        // itself.
        server.createContext("/", this::handle);
        // With no executor set, exchanges run on the thread the server starts.
        server.start();
    }

    /** Ends with "/": what ApiConstants.BASE_URL is set to. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** The code issued to a user at registration and not yet used, or null. */
    public synchronized String codeFor(String userId) {
        // Synchronized like the body of handle, so a test reading a code sees the map either
        // before or after a request, never halfway.
        return codes.get(userId);
    }

    /** The user with this email id or mobile number, or null. */
    public synchronized JsonObject userByEmail(String email) {
        // An empty search would otherwise match a user whose email or mobile is empty, as users
        // registered by the other contact have.
        if (email.isEmpty()) {
            return null;
        }
        for (JsonElement e : store.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            // Email compares without case, mobile exactly; the first user matching either wins.
            if (user.get("email").getAsString().equalsIgnoreCase(email)
                    || user.get("mobile").getAsString().equals(email)) {
                return user;
            }
        }
        return null;
    }

    /** The entry of this store array whose key holds this value, or null. */
    private JsonObject byKey(String array, String key, String value) {
        // Values are compared as strings, so a seeded number 12 and a seeded string "12" both
        // match "12"; the first match wins and the array must exist in store.
        for (JsonElement e : store.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userById(String userId) {
        return byKey("users", "userid", userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the app asks for the uploaded photo with a double slash (BASE_URL + "/uploads/...")
        String path = exchange.getRequestURI().toString().replaceFirst("^/+", "").replaceFirst("\\?.*", "");
        byte[] body;
        String type;
        // The lock makes each handler run alone against store, codes and the shared files map; the
        // response is written after the lock is released.
        synchronized (this) {
            if (path.startsWith("uploads/")) {
                // An uploaded file shadows a class-path resource of the same path; when neither
                // exists, read gives null and the request gets 404.
                body = uploads.containsKey(path) ? uploads.get(path) : read("/" + path);
                // Every image is labelled PNG, whatever its bytes are.
                type = "image/png";
            } else if (endpoints.containsKey(path)) {
                // Query parameters go in first; body fields put afterwards replace any with the
                // same name.
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                String requestType = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] raw = exchange.getRequestBody().readAllBytes();
                // A multipart body also fills files as a side effect; any other body is read as
                // URL-encoded fields, and an empty one adds nothing.
                params.putAll(requestType != null && requestType.startsWith("multipart/form-data")
                        ? multipart(requestType, raw) : form(new String(raw, StandardCharsets.UTF_8)));
                // Handlers return a JsonElement so upload_image can answer a bare array; toString
                // gives compact JSON.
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
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Splits on & and then at the first =, so a=1&b=x=y gives a to 1 and b to x=y; a pair with no
     * = gets an empty value, and a repeated name keeps its last value.
     */
    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            // URLDecoder turns + into a space and %XX escapes into bytes read as UTF-8.
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * A missing resource and a read error both give null, so callers treat both as absent.
     */
    private static byte[] read(String resource) {
        try (InputStream in = Backend.class.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Wraps one object as the single element of data, with success as the string "true", not a
     * JSON boolean.
     */
    private static JsonObject success(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        JsonArray array = new JsonArray();
        array.add(data);
        reply.add("data", array);
        return reply;
    }

    /**
     * Failure replies carry the message under error and have no data.
     */
    private static JsonObject failure(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "false");
        reply.addProperty("error", error);
        return reply;
    }

    /**
     * A missing parameter reads as an empty string and surrounding spaces are dropped, so isEmpty
     * checks also reject blanks.
     */
    private static String param(Map<String, String> params, String key) {
        return params.getOrDefault(key, "").trim();
    }

    /**
     * Only the email id or mobile number is checked; the request's playerid is written onto the
     * stored user, so this reply and every later reply with this user carry it.
     */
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
            // The name splits at its first space only: "Ada Byron King" gives first name Ada and
            // last name Byron King, and Ada also becomes the username.
            String[] name = param(params, "fname").split(" ", 2);
            user = addUser(name[0], name[0], name.length > 1 ? name[1] : "", email, param(params, "mobile"));
            // A new social user starts with an incomplete profile; an existing user's flag is left
            // as it was.
            user.addProperty("is_profile_complete", "NO");
        }
        // An existing user's social id and player id are overwritten on each social login.
        user.addProperty("social_id", param(params, "socialid"));
        user.addProperty("playerid", param(params, "playerid"));
        return success(user);
    }

    /** Adds the user with the email or the mobile number given, and issues a one-time code for it. */
    private JsonObject registration(Map<String, String> params) {
        String contact = param(params, "email");
        // An empty contact is refused too, with the message " is already registered" and nothing
        // before it.
        if (contact.isEmpty() || userByEmail(contact) != null) {
            return failure(contact + " is already registered");
        }
        // Any contact without an @ is taken as a mobile number, and the email field is left empty,
        // or the other way round.
        boolean mobile = !contact.contains("@");
        JsonObject user = addUser(param(params, "username"), param(params, "username"), "",
                mobile ? "" : contact, mobile ? contact : "");
        user.addProperty("is_profile_complete", "NO");
        user.addProperty("playerid", param(params, "playerid"));
        // Zero-padded to six digits, so a draw of 4217 gives "004217".
        codes.put(user.get("userid").getAsString(), String.format("%06d", random.nextInt(1000000)));
        return success(user);
    }

    /**
     * Sets every field that other handlers read, so str and getAsString never meet a missing key;
     * notifcation_status is the same key updateProfile writes.
     */
    private JsonObject addUser(String username, String firstName, String lastName, String email, String mobile) {
        JsonArray users = store.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        // With users 1, 2 and 7 the new id is "8"; ids are stored as strings.
        user.addProperty("userid", nextId(users, "userid"));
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
        // Starts with nothing read, so menu counts every existing notification as unread.
        user.add("read_notifications", new JsonArray());
        users.add(user);
        return user;
    }

    /** Checks the code issued at registration; a code is used once. */
    private JsonObject verifyUser(Map<String, String> params) {
        String userId = param(params, "user_id");
        String code = codes.get(userId);
        // A user with no outstanding code, including one already verified, always fails here.
        if (code == null || !code.equals(param(params, "user_otp"))) {
            return failure("The code does not match");
        }
        // Removed only after a match, so a wrong code can be retried but a right one works once.
        codes.remove(userId);
        // Not null here: codes only holds ids of stored users, and no handler removes users.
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
        // Only these event settings are copied to the top level of the reply; a key missing from
        // the seed is added as JSON null.
        for (String key : new String[]{"eventid", "event_date", "share_content", "image_path",
                "background_image", "background_signature", "theme_color"}) {
            reply.add(key, event.get(key));
        }
        int unread = 0;
        for (JsonElement n : store.getAsJsonArray("notifications")) {
            // A notification counts as unread while its id is not in the user's read list, which
            // the notifications handler fills; with 5 notifications and 2 read, noti_count is "3".
            if (!user.getAsJsonArray("read_notifications").contains(n.getAsJsonObject().get("id"))) {
                unread++;
            }
        }
        reply.addProperty("noti_count", String.valueOf(unread));
        // The menu array is sent as stored, not copied.
        reply.add("data", store.getAsJsonArray("menu"));
        return reply;
    }

    private JsonObject link(String key) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        if (store.getAsJsonObject("event").has(key)) {
            reply.add("slido_link", store.getAsJsonObject("event").get(key));
        }
        return reply;
    }

    /**
     * Puts the array itself under data with success "true"; unlike success, it is not wrapped in
     * another array.
     */
    private static JsonObject list(JsonArray data) {
        return list("success", data);
    }

    /** The sponsors grouped by type, the types in the order they first appear. */
    private JsonObject sponsors(Map<String, String> params) {
        // A LinkedHashMap keeps first-seen order: types Gold, Silver, Gold give a Gold group of
        // two followed by a Silver group of one.
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonElement e : store.getAsJsonArray("sponsors")) {
            String type = e.getAsJsonObject().get("sponsor_type").getAsString();
            groups.computeIfAbsent(type, t -> new JsonArray()).add(e);
        }
        JsonArray data = new JsonArray();
        groups.forEach((type, sponsors) -> {
            JsonObject group = new JsonObject();
            group.addProperty("sponsor_type", type);
            group.add("sponsor", sponsors);
            data.add(group);
        });
        return list(data);
    }

    /** The categories of one list, each with the count of its winners. */
    private JsonObject categories(String list) {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.getAsJsonArray(list)) {
            // Copied so the winner count added below is not written into the store.
            JsonObject category = e.getAsJsonObject().deepCopy();
            String id = category.get("award_category_id").getAsString();
            // Counted on each request, so a new winner needs no stored count.
            category.addProperty("award_winner_count", String.valueOf(winnersOf(id).size()));
            data.add(category);
        }
        return list(data);
    }

    /**
     * The winners of this category in store order, matched by string comparison of the id.
     */
    private List<JsonObject> winnersOf(String categoryId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("winners")) {
            if (e.getAsJsonObject().get("award_category_id").getAsString().equals(categoryId)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    private JsonObject winnerById(String winnerId) {
        return byKey("winners", "award_winner_id", winnerId);
    }

    /** The winners of a category, each with this user's like and the count of likes. */
    private JsonObject winners(Map<String, String> params) {
        List<JsonObject> found = winnersOf(param(params, "categoryid"));
        // An unknown category and a category with no winners give the same failure.
        if (found.isEmpty()) {
            return failure("No winners in this category yet");
        }
        // liked_by holds user ids as JSON strings, so the caller's id is wrapped the same way for
        // contains to match.
        JsonPrimitive userId = new JsonPrimitive(param(params, "userid"));
        JsonArray winners = new JsonArray();
        for (JsonObject winner : found) {
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"award_winner_id", "award_winner_name", "award_winner_image",
                    "award_winner_function", "award_winner_project", "award_winner_info"}) {
                entry.add(key, winner.get(key));
            }
            JsonArray likedBy = winner.getAsJsonArray("liked_by");
            entry.addProperty("mylike", likedBy.contains(userId) ? "yes" : "no");
            entry.addProperty("tot_like", String.valueOf(likedBy.size()));
            winners.add(entry);
        }
        JsonObject group = new JsonObject();
        group.add("award_winner", winners);
        return success(group);
    }

    /**
     * Joins the comment to its author's current name and image, so a later profile change shows on
     * old comments; the author must still be in users.
     */
    private JsonObject commentReply(JsonObject comment) {
        JsonObject user = userById(comment.get("userid").getAsString());
        JsonObject reply = new JsonObject();
        reply.add("social_comment_id", comment.get("social_comment_id"));
        reply.add("social_comment_user_id", comment.get("userid"));
        // Unlike fullName, this keeps the space when the last name is empty, giving "Ada ".
        reply.addProperty("social_comment_user_name",
                user.get("user_first_name").getAsString() + " " + user.get("user_last_name").getAsString());
        reply.add("social_comment_user_image", user.get("image"));
        reply.add("social_comment", comment.get("social_comment"));
        reply.add("social_comment_time", comment.get("social_comment_time"));
        return reply;
    }

    /** A winner's comments, oldest first; comments here are not liked, so no likes are counted. */
    private JsonObject winnerComments(Map<String, String> params) {
        JsonObject winner = winnerById(param(params, "winnerid"));
        if (winner == null) {
            return failure("This winner is not listed");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : winner.getAsJsonArray("comments")) {
            JsonObject comment = commentReply(e.getAsJsonObject());
            comment.addProperty("social_comment_like", "0");
            comment.addProperty("mylikestatus", "no");
            data.add(comment);
        }
        return list(data);
    }

    /** Adds the user's comment to the winner and answers it. */
    private JsonObject postWinnerComment(Map<String, String> params) {
        JsonObject winner = winnerById(param(params, "winnerid"));
        // The winner is looked up first but the user is checked first, so a bad user and a bad
        // winner together report the login failure.
        if (userById(param(params, "userid")) == null) {
            return failure("Please login again");
        }
        if (winner == null) {
            return failure("This winner is not listed");
        }
        if (param(params, "comment").isEmpty()) {
            return failure("Please enter comment..");
        }
        // Comment ids run across all winners: if the largest on any winner is 7, the new comment
        // gets "8" whichever winner it joins.
        int id = 0;
        for (JsonElement w : store.getAsJsonArray("winners")) {
            for (JsonElement c : w.getAsJsonObject().getAsJsonArray("comments")) {
                id = Math.max(id, c.getAsJsonObject().get("social_comment_id").getAsInt());
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("social_comment_id", String.valueOf(id + 1));
        comment.addProperty("userid", param(params, "userid"));
        // The text is stored untrimmed, though the empty check above used the trimmed value.
        comment.addProperty("social_comment", params.get("comment"));
        comment.addProperty("social_comment_time",
                now());
        winner.getAsJsonArray("comments").add(comment);
        return success(commentReply(comment));
    }

    /** Likes or unlikes a winner for the user; answers the action done. */
    private JsonObject winnerLike(Map<String, String> params) {
        JsonObject winner = winnerById(param(params, "winnerid"));
        if (userById(param(params, "userid")) == null) {
            return failure("Please login again");
        }
        if (winner == null) {
            return failure("This winner is not listed");
        }
        String action = param(params, "action");
        JsonArray likedBy = winner.getAsJsonArray("liked_by");
        JsonPrimitive userId = new JsonPrimitive(param(params, "userid"));
        String name = winner.get("award_winner_name").getAsString();
        JsonObject message = new JsonObject();
        if (action.equals("like")) {
            // Liking twice leaves one entry.
            if (!likedBy.contains(userId)) {
                likedBy.add(userId);
            }
            message.addProperty("message", "You like " + name);
        } else if (action.equals("unlike")) {
            // Removes the first matching entry; unliking a winner the user never liked changes
            // nothing but still answers success.
            likedBy.remove(userId);
            message.addProperty("message", "You no longer like " + name);
        } else {
            return failure("Unknown action " + action);
        }
        // The action is echoed at the top level next to the one-element data array.
        JsonObject reply = success(message);
        reply.addProperty("action", action);
        return reply;
    }

    /** The about text and images, with the venue's address; no events when the store has no about. */
    private JsonObject about(Map<String, String> params) {
        if (!store.has("about")) {
            // With no about in the store, the reply is success with an empty data array.
            return list(new JsonArray());
        }
        // Copied so the venue address is added only to the reply; a store with about must also
        // have a venue.
        JsonObject about = store.getAsJsonObject("about").deepCopy();
        about.add("event_address", store.getAsJsonObject("venue").get("event_address"));
        return success(about);
    }

    private JsonObject list(String key) {
        return list(store.getAsJsonArray(key));
    }

    /** Keeps the user's question for the contact chosen. */
    private JsonObject contactQuery(Map<String, String> params) {
        String contactId = param(params, "contactid");
        // The contact id must appear under contactdetails of some team; |= keeps scanning after a
        // match, which changes nothing.
        boolean known = false;
        for (JsonElement team : store.getAsJsonArray("contacts")) {
            for (JsonElement contact : team.getAsJsonObject().getAsJsonArray("contactdetails")) {
                known |= contact.getAsJsonObject().get("contact_id").getAsString().equals(contactId);
            }
        }
        if (!known) {
            return failure("No such contact");
        }
        JsonObject query = new JsonObject();
        query.addProperty("userid", param(params, "userid"));
        query.addProperty("contactid", contactId);
        query.addProperty("question", param(params, "question"));
        // Kept in contact_queries even when the question is empty; the reply carries no data.
        store.getAsJsonArray("contact_queries").add(query);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        return reply;
    }

    /** The e-kit's documents; the app reads the status under the key "sucess". */
    private JsonObject documents(Map<String, String> params) {
        JsonArray documents = store.getAsJsonArray("documents");
        JsonObject reply = new JsonObject();
        // An empty document list gives "false", but the empty array is still sent.
        reply.addProperty("sucess", documents.size() > 0 ? "true" : "false");
        reply.add("data", documents);
        return reply;
    }

    // ---- news feed, chat, attendees, notifications ----

    /** The fields of a multipart/form-data body; a file field's value is its file name, its bytes go to files. */
    private Map<String, String> multipart(String contentType, byte[] body) {
        // Takes the boundary parameter with or without quotes and adds the -- that opens each
        // part.
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        Map<String, String> params = new HashMap<>();
        // files belongs to the request being handled: it is emptied first, so a photo left from an
        // earlier request never reaches a later handler.
        files.clear();
        // ISO-8859-1 maps each byte to one char and back, so binary file bytes survive the string
        // split unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            // Headers end at the first blank line; the preamble and the closing -- piece have no
            // name and are skipped.
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            // Drops the CRLF before the next boundary: a part whose body is abc followed by CRLF
            // gives the 3 bytes abc.
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find()) {
                // A file field puts its bytes into files and its file name into the parameters,
                // which postFeed uses to name the upload.
                files.put(name.group(1), value);
                params.put(name.group(1), file.group(1));
            } else {
                // Text fields are decoded as UTF-8 from their raw bytes.
                params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String now() {
        // This format sorts as text in time order, which feeds relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String nextId(JsonArray items) {
        return nextId(items, "id");
    }

    /** One more than the largest id the items hold under this key. */
    private static String nextId(JsonArray items, String key) {
        // An empty array gives "1"; getAsInt reads ids stored as numbers or numeric strings alike.
        int id = 0;
        for (JsonElement e : items) {
            id = Math.max(id, e.getAsJsonObject().get(key).getAsInt());
        }
        return String.valueOf(id + 1);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private String fullName(JsonObject user) {
        // trim drops the space when the last name is empty: "Ada" rather than "Ada ".
        return (str(user, "user_first_name") + " " + str(user, "user_last_name")).trim();
    }

    private JsonObject feed(String id) {
        return byKey("feeds", "id", id);
    }

    /**
     * The status key is a parameter because some endpoints answer under "sucess".
     */
    private static JsonObject list(String successKey, JsonArray data) {
        JsonObject reply = new JsonObject();
        reply.addProperty(successKey, "true");
        reply.add("data", data);
        return reply;
    }

    /** One page of posts, newest first, with their counts and whether the caller likes each. */
    private JsonObject feeds(Map<String, String> params) {
        JsonPrimitive caller = new JsonPrimitive(param(params, "userid"));
        List<JsonObject> posts = new ArrayList<>();
        store.getAsJsonArray("feeds").forEach(e -> posts.add(e.getAsJsonObject()));
        // Sorted by time text, then by id, then reversed: newest first, and of two posts in the
        // same second the higher id first.
        posts.sort(Comparator.comparing((JsonObject f) -> str(f, "time")).thenComparing(f -> f.get("id").getAsInt()).reversed());
        // page counts from 1 and pagesize defaults to 10: page 3 of size 10 starts at post 20.
        int size = Integer.parseInt(params.getOrDefault("pagesize", "10"));
        int from = (Integer.parseInt(params.getOrDefault("page", "1")) - 1) * size;
        JsonArray data = new JsonArray();
        // Both ends are capped at the list size, so a page past the end gives an empty array.
        for (JsonObject f : posts.subList(Math.min(from, posts.size()), Math.min(from + size, posts.size()))) {
            JsonObject user = userById(str(f, "userid"));
            JsonObject row = new JsonObject();
            row.addProperty("feed_id", str(f, "id"));
            row.addProperty("feed_status", str(f, "status"));
            row.addProperty("feed_username", fullName(user));
            row.addProperty("feed_time", str(f, "time"));
            row.addProperty("feed_user_image", str(user, "image"));
            row.addProperty("feed_image", str(f, "image"));
            row.addProperty("feed_comment_count", String.valueOf(f.getAsJsonArray("comments").size()));
            row.addProperty("feed_like_count", String.valueOf(f.getAsJsonArray("likes").size()));
            row.addProperty("feed_user_id", str(f, "userid"));
            row.addProperty("feed_mylike_status", f.getAsJsonArray("likes").contains(caller) ? "yes" : "no");
            data.add(row);
        }
        return list("success", data);
    }

    private JsonObject likeUpdate(Map<String, String> params) {
        JsonObject f = feed(param(params, "feedid"));
        if (f == null || userById(param(params, "userid")) == null) {
            return failure("No such post");
        }
        JsonPrimitive user = new JsonPrimitive(param(params, "userid"));
        JsonArray likes = f.getAsJsonArray("likes");
        // Removing first and adding only for like keeps at most one entry per user: liking twice
        // leaves one, and any other action, including none, unlikes.
        likes.remove(user);
        if (param(params, "action").equals("like")) {
            likes.add(user);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        return reply;
    }

    private JsonObject commentRow(JsonObject c) {
        JsonObject user = userById(str(c, "userid"));
        JsonObject row = new JsonObject();
        row.addProperty("social_comment_id", str(c, "id"));
        row.addProperty("social_comment_user_image", str(user, "image"));
        row.addProperty("social_comment_user_name", fullName(user));
        row.addProperty("social_comment", str(c, "text"));
        row.addProperty("social_comment_time", str(c, "time"));
        return row;
    }

    private JsonObject comments(Map<String, String> params) {
        JsonObject f = feed(param(params, "feedid"));
        if (f == null) {
            return failure("No such post");
        }
        JsonArray data = new JsonArray();
        f.getAsJsonArray("comments").forEach(c -> data.add(commentRow(c.getAsJsonObject())));
        return list("success", data);
    }

    private JsonObject likes(Map<String, String> params) {
        JsonObject f = feed(param(params, "feedid"));
        if (f == null) {
            return failure("No such post");
        }
        JsonArray data = new JsonArray();
        for (JsonElement id : f.getAsJsonArray("likes")) {
            JsonObject user = userById(id.getAsString());
            JsonObject row = new JsonObject();
            // Likes have no ids of their own, so one is made from the feed and user ids: feed 4
            // liked by user 12 gives "4_12".
            row.addProperty("social_like_id", str(f, "id") + "_" + id.getAsString());
            row.addProperty("social_like_user_name", fullName(user));
            row.addProperty("social_like_user_id", id.getAsString());
            row.addProperty("social_like_user_image", str(user, "image"));
            data.add(row);
        }
        return list("success", data);
    }

    private JsonObject postComment(Map<String, String> params) {
        JsonObject f = feed(param(params, "feedid"));
        if (f == null || userById(param(params, "userid")) == null || param(params, "comment").isEmpty()) {
            return failure("The comment could not be posted");
        }
        JsonArray comments = f.getAsJsonArray("comments");
        JsonObject c = new JsonObject();
        // Comment ids are counted within this post only, so two posts can each have a comment "1".
        c.addProperty("id", nextId(comments));
        c.addProperty("userid", param(params, "userid"));
        c.addProperty("text", param(params, "comment"));
        c.addProperty("time", now());
        comments.add(c);
        return success(commentRow(c));
    }

    /** A status, a photo (multipart field feed_image, kept under uploads/feed/), or both. */
    private JsonObject postFeed(Map<String, String> params) {
        // Taken out of files at once so the bytes do not outlive this request; a post with only a
        // photo passes the check below.
        byte[] photo = files.remove("feed_image");
        if (userById(param(params, "userid")) == null || (param(params, "status").isEmpty() && photo == null)) {
            return failure("Please enter a status or select an image");
        }
        JsonArray feeds = store.getAsJsonArray("feeds");
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId(feeds));
        f.addProperty("userid", param(params, "userid"));
        f.addProperty("status", param(params, "status"));
        String image = "";
        if (photo != null) {
            // The key has no leading slash, matching the path handle builds: feed 5 with file
            // a.jpg is stored as uploads/feed/5_a.jpg and linked as baseUrl plus that key.
            image = "uploads/feed/" + str(f, "id") + "_" + params.get("feed_image");
            uploads.put(image, photo);
            image = baseUrl + image;
        }
        f.addProperty("image", image);
        f.addProperty("time", now());
        f.add("likes", new JsonArray());
        f.add("comments", new JsonArray());
        feeds.add(f);
        JsonObject message = new JsonObject();
        message.addProperty("message", "Your post is shared");
        return success(message);
    }

    private JsonObject chatRow(JsonObject m, String caller) {
        JsonObject sender = userById(str(m, "sender"));
        JsonObject receiver = userById(str(m, "receiver"));
        JsonObject row = new JsonObject();
        row.addProperty("sender_id", str(m, "sender"));
        row.addProperty("sender_name", fullName(sender));
        row.addProperty("sender_image", str(sender, "image"));
        row.addProperty("receiver_id", str(m, "receiver"));
        row.addProperty("receiver_name", fullName(receiver));
        row.addProperty("receiver_image", str(receiver, "image"));
        row.addProperty("chat_message", str(m, "message"));
        row.addProperty("chat_time", str(m, "time"));
        // mode tells the app which side of the conversation drew the message, from the caller's
        // point of view.
        row.addProperty("mode", str(m, "sender").equals(caller) ? "sender" : "receiver");
        return row;
    }

    /** The conversation between the caller and receiver_id, oldest first; the app reads the key "sucess". */
    private JsonObject chatHistory(Map<String, String> params) {
        String me = param(params, "userid");
        String other = param(params, "receiver_id");
        if (userById(me) == null || userById(other) == null) {
            // This failure uses the same sucess key as the success reply.
            JsonObject reply = new JsonObject();
            reply.addProperty("sucess", "false");
            reply.addProperty("error", "No such user");
            return reply;
        }
        JsonArray data = new JsonArray();
        // Messages in both directions come in store order, which is sending order since sendChat
        // appends.
        for (JsonElement e : store.getAsJsonArray("chats")) {
            JsonObject m = e.getAsJsonObject();
            if ((str(m, "sender").equals(me) && str(m, "receiver").equals(other))
                    || (str(m, "sender").equals(other) && str(m, "receiver").equals(me))) {
                data.add(chatRow(m, me));
            }
        }
        return list("sucess", data);
    }

    private JsonObject sendChat(Map<String, String> params) {
        if (userById(param(params, "userid")) == null || userById(param(params, "receiver_id")) == null
                || param(params, "message").isEmpty()) {
            return failure("The message could not be sent");
        }
        JsonArray chats = store.getAsJsonArray("chats");
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(chats));
        m.addProperty("sender", param(params, "userid"));
        m.addProperty("receiver", param(params, "receiver_id"));
        m.addProperty("message", param(params, "message"));
        m.addProperty("time", now());
        chats.add(m);
        return success(chatRow(m, param(params, "userid")));
    }

    /** The registered users other than the caller. */
    private JsonObject attendees(Map<String, String> params) {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            // A request without userid compares against the empty string and so lists every user
            // with an id.
            if (!str(user, "userid").equals(param(params, "userid"))) {
                JsonObject row = new JsonObject();
                row.addProperty("user_name", fullName(user));
                row.addProperty("user_email", str(user, "email"));
                row.addProperty("user_designation", str(user, "designation"));
                row.addProperty("image", str(user, "image"));
                row.addProperty("user_id", str(user, "userid"));
                data.add(row);
            }
        }
        return list("success", data);
    }

    /** The event's notifications, newest first; they count as read for the caller from now on. */
    private JsonObject notifications(Map<String, String> params) {
        JsonObject user = userById(param(params, "userid"));
        JsonArray data = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("noti_id", str(n, "id"));
            row.addProperty("noti_title", str(n, "title"));
            row.addProperty("noti_message", str(n, "message"));
            row.addProperty("noti_bigimage", str(n, "image"));
            row.addProperty("noti_linkurl", str(n, "link"));
            row.addProperty("noti_datetime", str(n, "date"));
            data.add(row);
            // Reading the list marks every notification read for a known caller, which brings
            // menu's noti_count to "0"; an unknown caller still gets the list.
            if (user != null && !user.getAsJsonArray("read_notifications").contains(n.get("id"))) {
                user.getAsJsonArray("read_notifications").add(n.get("id"));
            }
        }
        JsonArray newestFirst = new JsonArray();
        // Reverses store order, so the last stored notification comes first.
        for (int i = data.size() - 1; i >= 0; i--) {
            newestFirst.add(data.get(i));
        }
        return list("sucess", newestFirst);
    }

    /** Stores the user's question for the speaker. */
    private JsonObject askSpeaker(Map<String, String> params) {
        String question = param(params, "question");
        // The user and the speaker must both exist and the question be non-blank.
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
            // votes maps each voter's id to the chosen option id, so a user holds at most one vote
            // and votes.size() is the number of voters.
            JsonObject votes = poll.getAsJsonObject("votes");
            JsonObject row = new JsonObject();
            for (String key : new String[]{"sq_id", "sq_question", "qno"}) {
                row.add(key, poll.get(key));
            }
            // The poll flag uses Yes and No, while each option's flag from choice uses YES and NO.
            row.addProperty("poll_status", votes.has(userId) ? "Yes" : "No");
            row.addProperty("sq_responses", String.valueOf(votes.size()));
            JsonArray options = new JsonArray();
            for (JsonElement o : poll.getAsJsonArray("options")) {
                // Copied so the per-user status and share go only into the reply.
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
            // The option must belong to this poll, so an option id from another poll is refused.
            known |= o.getAsJsonObject().get("sqo_id").getAsString().equals(param(params, "optionid"));
        }
        if (!known) {
            return failure("Please select answer");
        }
        JsonObject votes = poll.getAsJsonObject("votes");
        // addProperty replaces an existing key, so a second vote moves the user's vote rather than
        // adding one.
        votes.addProperty(userId, param(params, "optionid"));
        JsonArray rows = new JsonArray();
        for (JsonElement o : poll.getAsJsonArray("options")) {
            JsonObject option = o.getAsJsonObject();
            JsonObject row = new JsonObject();
            // Only the first option row carries the thank-you message.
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
        // YES only for the option this user chose; a user who has not voted gets NO on every
        // option.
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
        // Rounded per option, so shares need not sum to 100: three voters split over three options
        // give 33 each, 99 in all, and 2 of 3 gives 67; with no votes every share is 0.
        return String.valueOf(votes.size() == 0 ? 0 : Math.round(100f * count / votes.size()));
    }

    /** The user with this email id or mobile number (the sign-up form's contact). */
    private JsonObject otpVerify(Map<String, String> params) {
        JsonObject user = userByEmail(param(params, "emailid"));
        // With no user the id is empty, but the null check below short-circuits before codes is
        // read.
        String userId = user == null ? "" : user.get("userid").getAsString();
        if (user == null || !param(params, "otp").equals(codes.get(userId))) {
            return failure("Provided email & otp does not match.");
        }
        // The code is used up on success, as in verifyUser.
        codes.remove(userId);
        // A mobile number sent with the code replaces the stored one; an empty one leaves it as it
        // was.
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
        // Replaces any earlier code, so only the newest one verifies; nothing is sent anywhere,
        // and tests read the code through codeFor.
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
        // Nothing in the store changes; the message names the stored email, which is empty for a
        // user registered by mobile number.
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
            // Every listed field is overwritten: one the request leaves out becomes an empty
            // string, and values are stored untrimmed.
            user.addProperty(key[1], params.getOrDefault(key[0], ""));
        }
        // The profile counts as complete after any update.
        user.addProperty("is_profile_complete", "YES");
        return success(user);
    }

    /** Keeps the multipart part "userfile" (a PNG) as the user's photo, served under /uploads/user/. */
    private JsonArray uploadImage(Map<String, String> params) {
        String userId = param(params, "userid");
        byte[] png = files.remove("userfile");
        JsonObject user = userById(userId);
        JsonObject reply = new JsonObject();
        // Bytes 1 to 3 of the PNG signature are the letters PNG; data shorter than the 8-byte
        // signature or without them is refused, as is an unknown user.
        if (user == null || png == null || png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            reply.addProperty("status", "Failed");
            reply.addProperty("Message", "Profile photo not uploaded");
        } else {
            // Stored without a leading slash, as handle looks it up; the user's URL adds a slash
            // after baseUrl, which already ends in one, and handle strips the extra.
            uploads.put("uploads/user/user_" + userId + ".png", png);
            user.addProperty("image", baseUrl + "/uploads/user/user_" + userId + ".png");
            reply.addProperty("status", "Success");
            reply.addProperty("Message", "Profile photo uploaded");
        }
        // This endpoint answers a bare one-element array rather than an object.
        JsonArray array = new JsonArray();
        array.add(reply);
        return array;
    }

    /** The user's notes, newest first. */
    private JsonObject notes(Map<String, String> params) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "true");
        JsonArray mine = new JsonArray();
        // Store order is newest first because addNote puts each new note at the front.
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
        JsonObject note = new JsonObject();
        // One more than the largest note id across all users' notes.
        note.addProperty("notes_id", nextId(notes, "notes_id"));
        note.addProperty("notes_user_id", param(params, "userid"));
        note.addProperty("notes_content", params.getOrDefault("note", ""));
        note.addProperty("datetime", now());
        // JsonArray only appends, so the array is rebuilt with the new note at the front and put
        // back into the store in place of the old one.
        JsonArray reordered = new JsonArray();
        reordered.add(note);
        reordered.addAll(notes);
        store.add("notes", reordered);
        JsonObject added = note.deepCopy();
        // The reply names the time notes_date while the store keeps datetime; remove returns the
        // value it takes out.
        added.add("notes_date", added.remove("datetime"));
        JsonObject reply = success(added);
        reply.addProperty("message", "Note added successfully");
        return reply;
    }

    private JsonObject deleteNote(Map<String, String> params) {
        JsonArray notes = store.getAsJsonArray("notes");
        // The loop returns right after removing, so it never steps on over the changed array.
        for (JsonElement e : notes) {
            JsonObject note = e.getAsJsonObject();
            // Both the note id and the owner must match, so a note is deleted only when its
            // owner's id is sent with it.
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
