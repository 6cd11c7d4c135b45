/*
 * Wraps each news-feed endpoint as one blocking form POST through the shared post helper, which
 * builds the body from alternating name/value pairs, sends it to the base URL plus the endpoint
 * and parses the reply as a JSONObject. Every public method only picks the endpoint and names its
 * fields; all network and parsing work, and all failure handling, stays in post.
 */
package com.elvavan.scrossapp.util;

import android.content.Context;
import android.net.Uri;

import com.elvavan.scrossapp.common.ApiConstants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The news feed's calls. Each one blocks (the screens call it from a background task) and answers
 * the reply's JSONObject, or null when the call fails.
 */
public class FeedApi {

    private final Context context;

    public FeedApi(Context context) {
        this.context = context;
    }

    public JSONObject getFeeds(String userId, String page, String pageSize) {
        return post(ApiConstants.FEEDS, "userid", userId, "page", page, "pagesize", pageSize);
    }

    /** action is "like" or "unlike". */
    public JSONObject likeFeed(String userId, String feedId, String action) {
        // The fixed type field set to "feed" is sent along with the like or unlike action.
        return post(ApiConstants.FEED_LIKE_UPDATE, "userid", userId, "feedid", feedId, "action", action, "type", "feed");
    }

    public JSONObject getComments(String userId, String feedId) {
        return post(ApiConstants.FEED_COMMENTS, "userid", userId, "feedid", feedId);
    }

    public JSONObject getLikes(String userId, String feedId) {
        return post(ApiConstants.FEED_LIKES, "userid", userId, "feedid", feedId);
    }

    public JSONObject postComment(String userId, String feedId, String comment) {
        return post(ApiConstants.POST_COMMENT, "userid", userId, "feedid", feedId, "comment", comment);
    }

    /** Posts the name/value pairs as a form. */
    private JSONObject post(String endpoint, String... pairs) {
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Uri.Builder percent-encodes each name and value, so ("userid", "7", "page", "2")
            // becomes the body userid=7&page=2.
            form.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiConstants.BASE_URL + endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 4096 bytes is appended as read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success and on failure
                // alike.
                connection.disconnect();
            }
        }
    }
}
