/*
 * Stand-in for the YouTube Android Player API, which is not served here: the intents that open the
 * full-screen player, aimed at the stand-in player activity (YouTubeStandInPlayerActivity).
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the standalone player's intents with the key, start time, autoplay and lightbox extras,
 * but aims them at the in-app YouTubeStandInPlayerActivity, where the public library's intents
 * open the YouTube app's player.
 */
public final class YouTubeStandalonePlayer {

    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_PLAYLIST_ID = "playlist_id";
    public static final String EXTRA_START_INDEX = "start_index";
    public static final String EXTRA_START_TIME_MILLIS = "start_time_millis";
    public static final String EXTRA_AUTOPLAY = "autoplay";
    public static final String EXTRA_LIGHTBOX_MODE = "lightbox_mode";

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        Intent intent = baseIntent(activity, developerKey, timeMillis, autoplay, lightboxMode);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        return intent;
    }

    public static Intent createPlaylistIntent(Activity activity, String developerKey, String playlistId, int startIndex,
                                              int timeMillis, boolean autoplay, boolean lightboxMode) {
        Intent intent = baseIntent(activity, developerKey, timeMillis, autoplay, lightboxMode);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        intent.putExtra(EXTRA_START_INDEX, startIndex);
        return intent;
    }

    private static Intent baseIntent(Activity activity, String developerKey, int timeMillis, boolean autoplay,
                                     boolean lightboxMode) {
        Intent intent = new Intent(activity, YouTubeStandInPlayerActivity.class);
        intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
        return intent;
    }
}
