/*
 * Exercises the News Feed screen against the test backend: paging, pull-to-refresh, posting a
 * status or a photo, liking, the comment and likes screens, the full-screen photo and sharing.
 * Most tests start from openFeed, which waits for the first page. They read rows through row,
 * which binds a fresh holder so each check sees the adapter's current data. pickPhoto drives the
 * system chooser and the crop screen by hand and feeds each result back to the feed. likedBy reads
 * the backend's store directly, so server-side effects are checked apart from the screen.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavan.scrossapp.backend.Backend;
import com.elvavan.scrossapp.bwsmartcity.ConversationActivity;
import com.elvavan.scrossapp.bwsmartcity.DisplayCommentActivity;
import com.elvavan.scrossapp.bwsmartcity.DisplayImageActivity;
import com.elvavan.scrossapp.bwsmartcity.DisplayLikesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends BackendTest {

    /** Logs in as Asha (user 1) and opens the News Feed from the menu. */
    private ConversationActivity openFeed() throws Exception {
        ConversationActivity feed = openFromMenu("1", "News Feed", ConversationActivity.class);
        assertEquals("News Feed", text(feed, R.id.toolbar_title));
        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        // Eleven items are the header at position 0 plus ten posts. The next page brings two more,
        // reaching the 13 checked below.
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        idleUntilTasksDone();
        return feed;
    }

    /** The row at an adapter position (0 is the header), bound as the list binds it. */
    private static View row(ConversationActivity feed, int position) {
        // Creating and binding a holder, instead of reading one the list laid out, works for any
        // position, including rows scrolled off screen.
        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Reports the resource the ImageView's drawable was created from, which lets a test tell the
     * hollow heart from the red one.
     */
    private static int imageOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFeedShowsPostsNewestFirstLoadsTheNextPageAtTheEndAndReloadsOnPull() throws Exception {
        ConversationActivity feed = openFeed();
        View newest = row(feed, 1);
        assertEquals("Mei Lin", text(newest, R.id.conversation_name));
        assertEquals("First time at this event, say hello!", text(newest, R.id.conversation_status));
        // The age depends on when the test runs, so only its form is checked: "1 day ago" and "40
        // days ago" both match.
        assertTrue(text(newest, R.id.conversation_time).matches("\\d+ days? ago"));
        assertEquals("2", text(newest, R.id.likeCount));
        assertEquals("2", text(newest, R.id.commentCount));
        // Post 12 at position 1 is not yet liked by user 1 and has no photo. Position 2 shows the
        // red heart, and position 10, the last on the first page, carries a photo.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, imageOf(newest, 12));
        assertEquals(View.GONE, newest.findViewById(R.id.conversaton_feedimage).getVisibility());
        assertEquals(R.drawable.ic_like_red_24dp, imageOf(row(feed, 2), 11));
        assertEquals(View.VISIBLE, row(feed, 10).findViewById(R.id.conversaton_feedimage).getVisibility());

        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        // Scrolling far past the end reaches the last row, which triggers the request for the next
        // page.
        list.scrollBy(0, 100000);
        waitForBackgroundWork(); // the next page has loaded; the list gets it on the main thread
        // Still 11 here shows the fetched page is applied only when the main looper runs, never
        // from the background thread.
        assertEquals(11, list.getAdapter().getItemCount());
        idleUntil(() -> list.getAdapter().getItemCount() == 13); // the rows land with the page count's step
        assertEquals("Who else is flying in from Pune?", text(row(feed, 11), R.id.conversation_status));

        // someone posts meanwhile; a pull reloads from the first page
        JsonObject post = new JsonObject();
        // The new post is appended to the store's feeds array and is expected at position 1 after
        // the reload, ahead of post 12.
        post.addProperty("id", "13");
        post.addProperty("userid", "2");
        post.addProperty("status", "Doors open!");
        post.addProperty("image", "");
        post.addProperty("time", "2025-04-01 08:00:00");
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        backend.store.getAsJsonArray("feeds").add(post);
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Reading it
        // by reflection lets the test call onRefresh as a pull gesture would. If the library
        // renames the field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, as a real pull does, so the wait below has a state for
        // the finished reload to turn off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        // Back to 11: the reload keeps only the new first page and drops the second page loaded
        // earlier.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Doors open!", text(row(feed, 1), R.id.conversation_status));
        assertEquals(1, list.getItemDecorationCount()); // the rows' spacing stays as it was
    }

    @Test
    public void aFeedCreatedToReloadOnStartShowsItsFirstPageOnce() throws Exception {
        // reloadOnStart is static, so it is set before the screen is built and reset in finally to
        // keep it from leaking into other tests.
        ConversationActivity.reloadOnStart = true;
        try {
            ConversationActivity feed = openFromMenu("1", "News Feed", ConversationActivity.class);
            idleUntilTasksDone();
            // 11 rather than 21 shows the first page was applied once, not once from creation and
            // again from the reload on start.
            assertEquals(11, ((RecyclerView) feed.findViewById(R.id.itemsRecyclerView)).getAdapter().getItemCount());
        } finally {
            ConversationActivity.reloadOnStart = false;
        }
    }

    /** Opens the post dialog from the header, types a status, and answers the dialog. */
    private static android.app.Dialog postDialog(ConversationActivity feed, String status) {
        // The header prompt opens the dialog, and getLatestDialog depends on it being the last
        // dialog shown.
        click(feed, R.id.conversationText);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.statusEditText)).setText(status);
        return dialog;
    }

    /** Taps the button, picks the test photo in the system picker and passes it through the crop step. */
    private static void pickPhoto(ConversationActivity feed, View button) throws Exception {
        // With both permissions granted up front, the test expects the tap to start the chooser at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is copied from the classpath into a real file because Uri.fromFile needs a
        // path. REPLACE_EXISTING is required since createTempFile has already created the empty
        // file.
        File photo = File.createTempFile("picked", ".png");
        try (InputStream in = Backend.class.getResourceAsStream("/uploads/feed/feed_3.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        button.performClick();
        ShadowActivity screen = shadowOf(feed);
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The chooser's result is faked with the file's URI as its data. The feed answers by
        // starting the crop step.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop activity runs on the intent the feed built, and the result code and intent it
        // sets are handed back to the feed unchanged.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        screen.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void aPostedStatusAndAPostedPhotoAppearAtTheTopWithTheServersMessage() throws Exception {
        ConversationActivity feed = openFeed();
        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        postDialog(feed, "Hello from Hall A").findViewById(R.id.postBtn).performClick();
        assertEquals("Your post is shared", toastAfterReply());
        // The count stays at 11 because a post reloads the first page rather than adding a row.
        // The text check waits until the new post is on top.
        idleUntil(() -> list.getAdapter().getItemCount() == 11 && "Hello from Hall A".equals(text(row(feed, 1), R.id.conversation_status)));
        assertEquals("Asha Rao", text(row(feed, 1), R.id.conversation_name));
        assertEquals("Just now", text(row(feed, 1), R.id.conversation_time));

        // a photo: the system picker, then the crop step, then the upload
        android.app.Dialog dialog = postDialog(feed, "The terrace");
        pickPhoto(feed, dialog.findViewById(R.id.selectGalleryBtn));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.selectedImageView11).getVisibility());
        // The first post left a toast with the same text, so it is cleared; otherwise the check
        // below could be met by the old one.
        ShadowToast.reset();
        dialog.findViewById(R.id.postBtn).performClick();
        assertEquals("Your post is shared", toastAfterReply());
        idleUntil(() -> list.getAdapter().getItemCount() == 11 && "The terrace".equals(text(row(feed, 1), R.id.conversation_status)));
        assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.conversaton_feedimage).getVisibility());
        TextView prompt = feed.findViewById(R.id.conversationText); // cleared after a post, its hint shows
        assertEquals("", prompt.getText().toString());
        assertEquals("What's on your mind?", prompt.getHint().toString());
        JsonArray feeds = backend.store.getAsJsonArray("feeds");
        // The uploaded post is the last element of the store's feeds array, and its image field
        // holds the address the backend assigned.
        String image = feeds.get(feeds.size() - 1).getAsJsonObject().get("image").getAsString();
        assertTrue(image.startsWith(backend.baseUrl() + "uploads/feed/"));
        // Reading that address back proves the backend serves the uploaded bytes, not only that it
        // recorded a name.
        try (InputStream served = new URL(image).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }

    @Test
    public void aPhotoPickedFromTheHeaderAfterThePostDialogWasClosedOpensTheDialogWithIt() throws Exception {
        ConversationActivity feed = openFeed();
        postDialog(feed, "").cancel(); // the user opens the post dialog and backs out of it
        pickPhoto(feed, feed.findViewById(R.id.selectPhotoPost));
        // The first dialog was cancelled, so a showing latest dialog means the picked photo opened
        // the dialog again.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.selectedImageView11).getVisibility());
    }

    /**
     * Finds the feed with the given id and reports whether its likes array holds the user id as a
     * string primitive; an unknown feed id gives false. Gson compares a string with a number by
     * value equality, so a like stored as the number 1 would not match "1".
     */
    private boolean likedBy(String feedId, String userId) {
        for (com.google.gson.JsonElement f : backend.store.getAsJsonArray("feeds")) {
            if (f.getAsJsonObject().get("id").getAsString().equals(feedId)) {
                return f.getAsJsonObject().getAsJsonArray("likes").contains(new JsonPrimitive(userId));
            }
        }
        return false;
    }

    @Test
    public void aLikeAndAnUnlikeFromTheFeedChangeTheHeartAndCountAndTheServerKeepsThem() throws Exception {
        ConversationActivity feed = openFeed();
        View post = row(feed, 1);
        // The heart on view id 12 turns red right after the click, before any reply arrives.
        post.findViewById(12).performClick();
        assertEquals(R.drawable.ic_like_red_24dp, imageOf(post, 12));
        // A freshly bound row shows 3, so the adapter's own data changed, not just the tapped
        // view.
        assertEquals("3", text(row(feed, 1), R.id.likeCount));
        idleUntil(() -> likedBy("12", "1"));

        post.findViewById(12).performClick();
        assertEquals(R.drawable.ic_favorite_border_black_24dp, imageOf(post, 12));
        assertEquals("2", text(row(feed, 1), R.id.likeCount));
        idleUntil(() -> !likedBy("12", "1"));
    }

    /** Creates the screen and waits for its loads in the background: their rows reach its list on the main thread. */
    private static <T extends Activity> T openOnceLoadedInBackground(Class<T> screen, Intent intent, int listId) throws Exception {
        // Only onCreate runs here, so the loads it starts can finish in the background while the
        // main thread is held.
        ActivityController<T> opening = Robolectric.buildActivity(screen, intent).create();
        waitForBackgroundWork();
        // An empty list at this point proves results are not applied off the main thread. The
        // remaining lifecycle steps then let the main looper deliver them.
        assertEquals(0, ((ListView) opening.get().findViewById(listId)).getAdapter().getCount());
        return opening.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void commentsShowWithTheLikeSummaryAcceptANewOneToggleTheLikeAndListTheLikers() throws Exception {
        ConversationActivity feed = openFeed();
        // The comment button hands over the post's id and finishes the feed, as the two checks
        // below show.
        row(feed, 1).findViewById(R.id.commnetBtn).performClick();
        Intent intent = nextStarted(feed);
        assertEquals("12", intent.getStringExtra("feedid"));
        assertTrue(feed.isFinishing());
        DisplayCommentActivity comments = openOnceLoadedInBackground(DisplayCommentActivity.class, intent, R.id.listViewComments);
        ListView list = comments.findViewById(R.id.listViewComments);
        TextView summary = comments.findViewById(R.id.txtLikeText);
        // Post 12 has two stored comments and two likes, and the condition waits for both the list
        // and the summary.
        idleUntil(() -> list.getAdapter().getCount() == 2 && summary.getText().toString().equals("2 people like this"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Daniel Okafor", text(first, R.id.txtCommentName));
        assertEquals("Welcome aboard!", text(first, R.id.txtCommentText));

        type(comments, R.id.editTextComment, "Count me in");
        // the box the user types in has the focus (Robolectric keeps it apart)
        shadowOf(comments).setCurrentFocus(comments.findViewById(R.id.editTextComment));
        click(comments, R.id.btnComment);
        waitForBackgroundWork(); // posted; the new row reaches the list on the main thread
        // Still 2 after the background work: the new comment is appended on the main thread, which
        // also clears the box, and the wait below keys on that.
        assertEquals(2, list.getAdapter().getCount());
        idleUntil(() -> text(comments.getWindow().getDecorView(), R.id.editTextComment).isEmpty());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Count me in", text(list.getAdapter().getView(2, null, list), R.id.txtCommentText));
        assertEquals("Asha Rao", text(list.getAdapter().getView(2, null, list), R.id.txtCommentName));

        // Each tap on image2 flips the like, and the summary changes at once while likedBy waits
        // for the server. The three taps leave post 12 liked, which the likes screen depends on.
        click(comments, R.id.image2);
        assertEquals("You and 2 people like this", summary.getText().toString());
        idleUntil(() -> likedBy("12", "1"));
        click(comments, R.id.image2);
        assertEquals("2 people like this", summary.getText().toString());
        idleUntil(() -> !likedBy("12", "1"));
        click(comments, R.id.image2);
        idleUntil(() -> likedBy("12", "1"));

        click(comments, R.id.txtLikeText);
        Intent likesIntent = nextStarted(comments);
        DisplayLikesActivity likes = openOnceLoadedInBackground(DisplayLikesActivity.class, likesIntent, R.id.listViewLikes);
        ListView likers = likes.findViewById(R.id.listViewLikes);
        // With user 1's like kept, three likers are listed and the current user comes last, at
        // position 2.
        idleUntil(() -> likers.getAdapter().getCount() == 3);
        assertEquals("You and 2 people like this", text(likes.getWindow().getDecorView(), R.id.txtLikeText));
        assertEquals("Asha Rao", text(likers.getAdapter().getView(2, null, likers), R.id.txtCommentName));
    }

    @Test
    public void aPostsPhotoOpensFullScreenAndShareSendsTheEventsShareText() throws Exception {
        ConversationActivity feed = openFeed();
        View photoPost = row(feed, 10);
        photoPost.findViewById(R.id.conversaton_feedimage).performClick();
        Intent image = nextStarted(feed);
        assertEquals(backend.baseUrl() + "uploads/feed/feed_3.png", image.getStringExtra("url"));
        DisplayImageActivity full = Robolectric.buildActivity(DisplayImageActivity.class, image).setup().get();
        assertEquals(View.VISIBLE, full.findViewById(R.id.imageView1).getVisibility());

        photoPost.findViewById(R.id.shareBtn).performClick();
        Intent chooser = nextStarted(feed);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. Its text is the event's share
        // line, not the post's status.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I am attending the annual HR summit on 18 February 2027.", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
