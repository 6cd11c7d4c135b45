/*
 * Builds a multipart POST with the user id, status and event id as UTF-8 text parts, adds the
 * photo as a JPEG file part when one is present, and sends it off the main thread. The reply body,
 * or an empty string on an I/O failure, is then handed to the callback on the main thread.
 */
package com.elvavan.scrossapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elvavan.scrossapp.common.ApiConstants;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Posts a status to the news feed as a multipart upload, with the photo as a JPEG file when there
 * is one, and hands the reply (or "" when the upload fails) to the callback.
 */
public class PostFeedTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String fileName;
    private final Bitmap bitmap;
    private final String userId;
    private final String status;
    private final String eventId;
    private final boolean hasImage;
    private final ResponseCallback callback;

    public PostFeedTask(Context context, String fileName, Bitmap bitmap, String userId, String status,
                        String eventId, boolean hasImage, ResponseCallback callback) {
        this.context = context;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.userId = userId;
        this.status = status;
        this.eventId = eventId;
        this.hasImage = hasImage;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Each text part is declared UTF-8 so non-ASCII status text keeps its characters.
        ContentType text = ContentType.create("text/plain", "UTF-8");
        MultipartEntityBuilder entity = MultipartEntityBuilder.create()
                .addTextBody("userid", userId, text)
                .addTextBody("status", status, text)
                .addTextBody("eventid", eventId, text);
        // Both the flag and a non-null bitmap are needed; if either is missing, the post goes out
        // as text only.
        if (hasImage && bitmap != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Quality 80 on the 0 to 100 JPEG scale trades some detail for a smaller upload; the
            // whole image is held in memory before sending.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            // fileName becomes the part's file name as the server sees it.
            entity.addBinaryBody("feed_image", jpeg.toByteArray(), ContentType.create("image/jpeg"), fileName);
        }
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(ApiConstants.BASE_URL + ApiConstants.POST_FEED);
            post.setEntity(entity.build());
            HttpResponse response = client.execute(post);
            // The body is read as UTF-8 text whatever the HTTP status, so an error page also
            // reaches the callback as a normal reply.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O errors are caught here; the empty string lets the callback tell a failed
            // upload from a reply.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // AsyncTask runs this on the main thread, so the callback may touch views directly.
        callback.onResponse(response);
    }
}
