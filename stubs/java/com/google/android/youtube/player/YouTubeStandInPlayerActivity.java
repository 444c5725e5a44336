/*
 * Stand-in for the YouTube Android Player API, which is not served here: the full-screen player. It plays
 * nothing; it shows the video (or playlist) id it was opened with and hands it back as its result.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The public API has no such activity, because its standalone intents open the YouTube app's own
 * player; here those intents open this activity, which plays nothing.
 */
public class YouTubeStandInPlayerActivity extends Activity {

    private TextView mVideoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);

        mVideoText = new TextView(this);
        mVideoText.setTextColor(Color.WHITE);
        mVideoText.setTextSize(18);
        mVideoText.setGravity(Gravity.CENTER);
        mVideoText.setText(describe(getIntent()));
        root.addView(mVideoText);

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);

        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
    }

    public TextView getVideoText() {
        return mVideoText;
    }

    static String describe(Intent intent) {
        String playlist = intent.getStringExtra(YouTubeStandalonePlayer.EXTRA_PLAYLIST_ID);
        if (playlist != null) {
            return "YouTube playlist: " + playlist + " (item " + intent.getIntExtra(YouTubeStandalonePlayer.EXTRA_START_INDEX, 0) + ")";
        }
        return "YouTube video: " + intent.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID);
    }
}
