/*
 * Shows one agenda session: its name, time range, location, description and icon, plus either a
 * YouTube video or an image. onCreate reads the session from the launching Intent, taking a
 * SessionPart when the "child" extra is 1 and a Session otherwise, and copies the needed fields
 * into instance fields. It then picks the media. A video id parsed from the video URL goes to
 * loadVideo, which adds a YouTube player fragment and cues that video. With no video, a non-empty
 * image URL is loaded with Picasso. onResume reports the screen name to the app's tracker.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionPart;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class Session_Activity extends AppCompatActivity {
    private SessionPart childItem;
    private Session parentItem;
    private String imageUrl;
    private String videoUrl;
    private String sessionName;
    private String startTime;
    private String endTime;
    private String location;
    private String sessionIconUrl;
    private String description;

    private String firstSpeakerId;
    /**
     * Pieces of the video URL split on "=", used to find the id of a URL that carries it as a
     * query value.
     */
    private String[] urlQueryParts;
    /**
     * Pieces of the video URL, with its query removed, split on "be/", used to find the id of a
     * short link.
     */
    private String[] shortUrlParts;
    private ProgressDialog progressDialog;
    private Session_Activity activity;
    /**
     * A value of 1 selects the SessionPart extra; any other value selects the Session extra.
     */
    private int childType;
    /**
     * Set from the video URL, else the image URL, else the session name.
     */
    private String displayTitle;
    private int position;
    private String sessionId;
    private String speakerName;
    private String rateStatus;
    private String date;

    /**
     * Adds a new player fragment into youtube_layout and initialises it asynchronously. The given
     * id is cued only when initialisation succeeds. Each call adds one more fragment, and onCreate
     * calls this at most once.
     */
    private void loadVideo(final String url) {
        final YouTubePlayerSupportFragment youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.youtube_layout, youtubeFragment).commit();
        String GOOGLE_APIKEY = "YOUR_GOOGLE_API_KEY";

        // Initializing video player with developer key
        youtubeFragment.initialize(GOOGLE_APIKEY, new YouTubePlayer.OnInitializedListener() {
            public YouTubePlayer player;

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult errorReason) {
                String errorMessage = errorReason.toString();
                // The failure reason's text is both shown to the user and logged.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                Log.d("errorMessage:", errorMessage);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // For a restored player, the fullscreen listener and the cue are skipped, so the
                // video is not cued again over the restored state.
                if (!wasRestored) {
                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            // Leaving fullscreen forces portrait, and entering it requests reverse
                            // landscape specifically.
                            if (!isFullscreen)
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            else
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    });
                    this.player = player;
                    // cueVideo loads the video without starting playback; the user has to press
                    // play.
                    player.cueVideo(url);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_session);
        activity = Session_Activity.this;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        // The dialog cannot be dismissed with back or by touching outside it.
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the activity directly instead of going through
                // onBackPressed.
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "child" extra defaults to 0, which takes the Session branch.
            childType = intent.getIntExtra("child", 0);
            if (childType == 1) {
                childItem = (SessionPart) intent.getSerializableExtra("AgendaChildItem");
                imageUrl = childItem.getImage();
                videoUrl = childItem.getVideo();
                // For a SessionPart, sessionName is filled from the speaker-name getter, so the
                // name heading shows the speaker's name.
                sessionName = childItem.getSpeakerName();
                startTime = childItem.getStartTime();
                endTime = childItem.getEndTime();
                location = childItem.getLocation();
                sessionIconUrl = childItem.getIcon();
                description = childItem.getDescription();
                sessionId = childItem.getSessionId();
                speakerName = childItem.getSpeakerName();
                rateStatus = childItem.getRateStatus();
                date = childItem.getDate();
                // Only the first speaker is used. An empty list leaves firstSpeakerId null.
                if (childItem.getSpeakers().size() != 0) {
                    firstSpeakerId = childItem.getSpeakers().get(0).getSpeakerId();
                }
            } else {
                // The extra key must match, letter for letter, the key the launching screen used.
                parentItem = (Session) intent.getSerializableExtra("AgendaParentSaction");
                imageUrl = parentItem.getImage();
                videoUrl = parentItem.getVideo();
                sessionName = parentItem.getName();
                startTime = parentItem.getStartTime();
                endTime = parentItem.getEndTime();
                location = parentItem.getLocation();
                sessionIconUrl = parentItem.getIcon();
                description = parentItem.getDescription();
                sessionId = parentItem.getSessionId();
                speakerName = parentItem.getSpeakerName();
                rateStatus = parentItem.getRateStatus();
                date = parentItem.getDate();
                if (parentItem.getSpeakers().size() != 0) {
                    firstSpeakerId = parentItem.getSpeakers().get(0).getSpeakerId();
                }
            }
        }
        // position defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position", 0);
        ImageView sessionImage = (ImageView) findViewById(R.id.image);
        CardView imageLayout = (CardView) findViewById(R.id.imageCardView);

        // An empty video URL falls back to the image, and an empty image URL falls back to the
        // session name with no media card. equalsIgnoreCase is called on both URLs, so neither may
        // be null.
        if (videoUrl.equalsIgnoreCase("")) {
            if (imageUrl.equalsIgnoreCase("")) {
                displayTitle = sessionName;
            } else {
                displayTitle = imageUrl;
                imageLayout.setVisibility(View.VISIBLE);
                // NO_CACHE for both the memory and network policy makes Picasso fetch the image
                // fresh each time. A failed load shows default_img.
                Picasso.with(activity).load(imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_img).into(sessionImage);
            }
        } else {
            displayTitle = videoUrl;
            urlQueryParts = videoUrl.split("=");
            // A short link's query, such as a start time, is no part of its video id.
            shortUrlParts = videoUrl.replaceAll("\\?.*", "").split("be/");
            // A short link with a query such as "?t=5" also splits into 2 parts on "=", so the
            // short-link check is needed to send it to the next branch. A watch URL has no "be/"
            // once its query is stripped, so it splits into 1 part on "be/" and passes here.
            if (urlQueryParts.length == 2 && shortUrlParts.length != 2) {
                loadVideo(urlQueryParts[1]);
                findViewById(R.id.videoCardView).setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
            } else if (shortUrlParts.length == 2) {
                loadVideo(shortUrlParts[1]);
                imageLayout.setVisibility(View.GONE);
                findViewById(R.id.videoCardView).setVisibility(View.VISIBLE);
            } else {
                // Any other shape, such as "watch?v=abc&t=5", which splits into 3 parts on "=",
                // shows the image card instead of a player. No image is loaded into the card in
                // this branch.
                imageLayout.setVisibility(View.VISIBLE);
            }
        }


        if (videoUrl.equalsIgnoreCase("")) {
            if (imageUrl.equalsIgnoreCase("")) {
                displayTitle = sessionName;
            } else {
                displayTitle = imageUrl;
            }
        } else {
            displayTitle = videoUrl;
        }

        ImageView sessionIcon = (ImageView) findViewById(R.id.sessionIcon);
        // An empty icon URL leaves the icon view as the layout defines it. A failed load shows
        // default_menu.
        if (!sessionIconUrl.equals("")) {
            Picasso.with(activity).load(sessionIconUrl).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_menu).into(sessionIcon);
        }


        TextView sessionNameTV = (TextView) findViewById(R.id.sessionName);
        sessionNameTV.setText(sessionName);

        TextView timeTV = (TextView) findViewById(R.id.time);
        // Both times go through PrefsHelper.formatTime and are joined as "start to end".
        timeTV.setText(PrefsHelper.formatTime(startTime) + " to " + PrefsHelper.formatTime(endTime));

        TextView locationTV = (TextView) findViewById(R.id.location);
        locationTV.setText(location);

        TextView descriptionTV = (TextView) findViewById(R.id.description);
        descriptionTV.setText(description);
    }

    @Override
    protected void onResume() {
        super.onResume ();
        // Every resume, including a return from another screen, reports "Session Screen" to the
        // app-wide tracker.
        MyApp.getInstance ().trackScreen ( "Session Screen" );
    }
}
