package com.rentalio.database.datamodel;

import android.graphics.RectF;

/**
 * Timing and area of one word (or line) of a read-aloud audio track.
 */
public class AudioSyncWordInfo {

    public float startPoint;
    public float endPoint;
    public RectF rectWord;
    /** "start", "end", "word" or "" (inside a line); read without a null check. */
    public String groupStatus = "";
}
