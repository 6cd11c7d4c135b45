/*
 * Checks the gallery against the test backend: the album grid with names and a first-item
 * thumbnail loaded through Picasso, then one album's item grid, including a video cell that reuses
 * another cell's view. Before the screen opens, the store is edited so the first album also holds
 * the second album's first item.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvavan.scrossapp.bwsmartcity.GalleryActivity;
import com.elvavan.scrossapp.bwsmartcity.GalleryItemsActivity;
import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryTest extends BackendTest {

    @Test
    public void theAlbumsShowTheirThumbnailsAndAnAlbumItsItems() throws Exception {
        JsonArray albumsStored = backend.store.getAsJsonArray("gallery");
        JsonArray day1Items = albumsStored.get(0).getAsJsonObject().getAsJsonArray("fileinner");
        // Adding the Videos album's first item to Day 1 gives it three items, the third a video,
        // which the recycling check at the end needs.
        day1Items.add(albumsStored.get(1).getAsJsonObject().getAsJsonArray("fileinner").get(0));
        GalleryActivity gallery = openFromMenu("Gallery", GalleryActivity.class);
        assertEquals("Gallery", text(gallery, R.id.toolbar_title));
        GridView albums = gallery.findViewById(R.id.galleryGrid);
        idleUntil(() -> albums.getAdapter().getCount() == 2);
        View day1 = albums.getAdapter().getView(0, null, albums);
        assertEquals("Day 1", text(day1, R.id.textViewFolderName));
        // the first item's image; Picasso hands it on after a delay of the main thread's clock
        ImageView thumbnail = day1.findViewById(R.id.imageviewGallery);
        // Each round advances the main clock 50 ms and sleeps 10 ms to give the loading thread
        // time, and the loop gives up after 200 rounds. A timeout then shows up as a size mismatch
        // in the assertions below.
        for (int i = 0; i < 200 && image(thumbnail).getWidth() != 32; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(32, image(thumbnail).getWidth());
        assertEquals(24, image(thumbnail).getHeight());
        assertEquals("Videos", text(albums.getAdapter().getView(1, null, albums), R.id.textViewFolderName));

        // The click passes the first album's cell at position 0 with id 0, and the intent it
        // starts is run as the album screen.
        albums.performItemClick(day1, 0, 0);
        Intent open = nextStarted(gallery);
        assertEquals(GalleryItemsActivity.class.getName(), open.getComponent().getClassName());
        GalleryItemsActivity album = Robolectric.buildActivity(GalleryItemsActivity.class, open).setup().get();
        assertEquals("Day 1", text(album, R.id.toolbar_title));
        GridView items = album.findViewById(R.id.galleryGrid);
        // Three items: the two of Day 1 plus the video added above.
        assertEquals(3, items.getAdapter().getCount());
        View keynote = items.getAdapter().getView(0, null, items);
        assertEquals("Keynote", text(keynote, R.id.textViewFolderName));
        assertEquals("Panel", text(items.getAdapter().getView(1, null, items), R.id.textViewFolderName));
        // scrolling on, the grid hands the keynote's cell to the video, which shows its play icon
        items.getAdapter().getView(2, keynote, items);
        // The name and the play icon must both switch to the video's, so the adapter has to fully
        // rebind a reused cell.
        assertEquals("Highlights", text(keynote, R.id.textViewFolderName));
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.imageviewVideoPlayer).getVisibility());
    }

    private static Bitmap image(ImageView view) {
        // The cast assumes a BitmapDrawable; any other drawable type throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
