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

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryTest extends BackendTest {

    @Test
    public void theAlbumsShowTheirThumbnailsAndAnAlbumItsItems() throws Exception {
        GalleryActivity gallery = openFromMenu("Gallery", GalleryActivity.class);
        assertEquals("Gallery", text(gallery, R.id.toolbar_title));
        GridView albums = gallery.findViewById(R.id.galleryGrid);
        idleUntil(() -> albums.getAdapter().getCount() == 2);
        View day1 = albums.getAdapter().getView(0, null, albums);
        assertEquals("Day 1", text(day1, R.id.textViewFolderName));
        // the first item's image; Picasso hands it on after a delay of the main thread's clock
        ImageView thumbnail = day1.findViewById(R.id.imageviewGallery);
        for (int i = 0; i < 200 && image(thumbnail).getWidth() != 32; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(32, image(thumbnail).getWidth());
        assertEquals(24, image(thumbnail).getHeight());
        assertEquals("Videos", text(albums.getAdapter().getView(1, null, albums), R.id.textViewFolderName));

        albums.performItemClick(day1, 0, 0);
        Intent open = nextStarted(gallery);
        assertEquals(GalleryItemsActivity.class.getName(), open.getComponent().getClassName());
        GalleryItemsActivity album = Robolectric.buildActivity(GalleryItemsActivity.class, open).setup().get();
        assertEquals("Day 1", text(album, R.id.toolbar_title));
        GridView items = album.findViewById(R.id.galleryGrid);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Keynote", text(items.getAdapter().getView(0, null, items), R.id.textViewFolderName));
        assertEquals("Panel", text(items.getAdapter().getView(1, null, items), R.id.textViewFolderName));
    }

    private static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
