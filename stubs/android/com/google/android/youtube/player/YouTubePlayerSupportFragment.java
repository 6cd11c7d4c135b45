/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment, which no registry
 * serves. A video player is a renderer and is not rebuilt: initialize reports success with a player
 * whose cueVideo keeps the video id and shows it in the fragment's plain view, so the screen shows
 * which video it cued. Nothing is fetched or played.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pending;
    private TextView screen;
    private String cuedVideoId;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Reports to the listener once the fragment's view exists. The developer key is not checked. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pending = listener;
        if (screen != null) {
            reportSuccess();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setPadding(24, 24, 24, 24);
        if (pending != null) {
            reportSuccess();
        }
        return screen;
    }

    private void reportSuccess() {
        YouTubePlayer.OnInitializedListener listener = pending;
        pending = null;
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideoId = videoId;
                screen.setText("YouTube video " + videoId);
            }

            @Override
            public void setOnFullscreenListener(OnFullscreenListener listener) {
                // the plain view never goes full screen
            }
        }, false);
    }
}
