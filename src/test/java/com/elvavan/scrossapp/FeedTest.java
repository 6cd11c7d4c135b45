package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.bwsmartcity.ConversationActivity;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FeedTest extends BackendTest {

    /** Logs in as Asha (user 1) and opens the News Feed from the menu. */
    private ConversationActivity openFeed() throws Exception {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "1");
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        GridView grid = menu.findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ConversationActivity feed = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        return feed;
    }

    /** The row at an adapter position (0 is the header), bound as the list binds it. */
    private static View row(ConversationActivity feed, int position) {
        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int imageOf(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFeedShowsPostsNewestFirstLoadsTheNextPageAtTheEndAndReloadsOnPull() throws Exception {
        ConversationActivity feed = openFeed();
        assertEquals("News Feed", text(feed.getWindow().getDecorView(), R.id.toolbar_title));
        View newest = row(feed, 1);
        assertEquals("Mei Lin", text(newest, R.id.conversation_name));
        assertEquals("First time at this event, say hello!", text(newest, R.id.conversation_status));
        assertTrue(text(newest, R.id.conversation_time).matches("\\d+ days? ago"));
        assertEquals("2", text(newest, R.id.likeCount));
        assertEquals("2", text(newest, R.id.commentCount));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, imageOf(newest, 12));
        assertEquals(View.GONE, newest.findViewById(R.id.conversaton_feedimage).getVisibility());
        assertEquals(R.drawable.ic_like_red_24dp, imageOf(row(feed, 2), 11));
        assertEquals(View.VISIBLE, row(feed, 10).findViewById(R.id.conversaton_feedimage).getVisibility());

        RecyclerView list = feed.findViewById(R.id.itemsRecyclerView);
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("Who else is flying in from Pune?", text(row(feed, 11), R.id.conversation_status));

        // someone posts meanwhile; a pull reloads from the first page
        JsonObject post = new JsonObject();
        post.addProperty("id", "13");
        post.addProperty("userid", "2");
        post.addProperty("status", "Doors open!");
        post.addProperty("image", "");
        post.addProperty("time", "2026-04-01 08:00:00");
        post.add("likes", new JsonArray());
        post.add("comments", new JsonArray());
        backend.store.getAsJsonArray("feeds").add(post);
        SwipeRefreshLayout swipe = feed.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Doors open!", text(row(feed, 1), R.id.conversation_status));
    }
}
