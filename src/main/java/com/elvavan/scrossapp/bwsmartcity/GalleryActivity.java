/*
 * Shows gallery albums in a GridView fed by the albums list, which showAlbums clears and refills
 * from a reply that Gson parses into GalleryResponse. onCreate sets up the toolbar, the grid and
 * the tap handler. It then either posts the user id to gallery.php, stores the reply and shows it,
 * or shows the stored copy when offline or when the request fails. A tap passes the album's name
 * and a serializable copy of its items to GalleryItemsActivity under the two EXTRA keys.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.FolderAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.GalleryAlbum;
import com.elvavan.scrossapp.model.GalleryItem;
import com.elvavan.scrossapp.model.GalleryResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The event's gallery from gallery.php: its albums, each with the thumbnail of its first item. A
 * tap on an album opens GalleryItemsActivity with the album's items. The last reply is kept in
 * DatabaseHelper under "gallery.php" and shown when offline or on an error.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Both the endpoint appended to BASE_URL and the key of the stored reply in DatabaseHelper.
     */
    private static final String GALLERY = "gallery.php";
    /** Intent keys of GalleryItemsActivity: the album's title and its items. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ITEMS = "items";

    private List<GalleryAlbum> albums = new ArrayList<GalleryAlbum>();
    private FolderAdapter adapter;
    private DatabaseHelper cache;
    private ProgressDialog progressDialog;

    /**
     * Dismisses the dialog first, so it closes even when the reply is unreadable; malformed JSON
     * is only logged and leaves the albums shown before.
     */
    private void showAlbums(String response) {
        progressDialog.dismiss();
        try {
            // null when no reply is stored yet
            GalleryResponse gallery = new Gson().fromJson(response, GalleryResponse.class);
            if (gallery != null) {
                albums.clear();
                // Replaces the albums rather than appending, so a later reply never duplicates
                // entries.
                albums.addAll(gallery.getAlbums());
                adapter.notifyDataSetChanged();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Final so the tap listener below can use it to build the Intent.
        final Context context = this;
        cache = new DatabaseHelper(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        GridView grid = (GridView) findViewById(R.id.galleryGrid);
        // The adapter reads the same albums list that showAlbums refills, so notifyDataSetChanged
        // is all it needs.
        adapter = new FolderAdapter(context, albums);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes albums directly, as the grid shows that list in order.
                GalleryAlbum album = albums.get(position);
                // Only albums of type "folder" open; a tap on any other type does nothing.
                if (album.getType().equals("folder")) {
                    Intent intent = new Intent(context, GalleryItemsActivity.class);
                    intent.putExtra(EXTRA_TITLE, album.getName());
                    // Copied into an ArrayList so that putExtra takes its Serializable overload;
                    // GalleryItemsActivity reads the list back under the same key.
                    intent.putExtra(EXTRA_ITEMS, new ArrayList<GalleryItem>(album.getItems()));
                    startActivity(intent);
                }
            }
        });

        // The same network-or-cache choice as the other list screens; offline, the dialog is never
        // shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            RequestQueue queue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + GALLERY, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Stored before showing, so the next offline visit has this reply.
                            cache.saveWebserviceData(GALLERY, response.toString(), "");
                            showAlbums(response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showAlbums(cache.getWebserviceData(GALLERY));
                        }
                    });
            // Volley's response cache is off; only the DatabaseHelper copy serves offline.
            request.setShouldCache(false);
            queue.add(request);
        } else {
            showAlbums(cache.getWebserviceData(GALLERY));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Gallery Screen");
    }
}
