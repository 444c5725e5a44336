/*
 * Holds one overlay clip's five strings, each set and read back unchanged through its setter and
 * getter, with no parsing or checks, so every field stays null until its setter runs.
 */
package com.rentalio.epubreader.datamodel;

/**
 * One media overlay clip (SMIL par) of a chapter: the text element it reads and the audio part.
 */
public class ChapterOverlay {

    private String mParId;
    private String mText;
    private String mAudio;
    /**
     * Clip begin and end stay raw strings exactly as set; nothing here converts them to a number
     * or a time unit.
     */
    private String mClipBegin;
    private String mClipEnd;

    public String getParId() {
        return mParId;
    }

    public void setParId(String parId) {
        mParId = parId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getAudio() {
        return mAudio;
    }

    public void setAudio(String audio) {
        mAudio = audio;
    }

    public String getClipBegin() {
        return mClipBegin;
    }

    public void setClipBegin(String clipBegin) {
        mClipBegin = clipBegin;
    }

    public String getClipEnd() {
        return mClipEnd;
    }

    public void setClipEnd(String clipEnd) {
        mClipEnd = clipEnd;
    }
}
