/*
 * Stores one word of a page's text layer: paragraph, line and word ids, the line's y and height,
 * the word's x, width and text, the page id and a RectF. Each value is set independently, so
 * nothing here keeps the RectF in step with the line and word coordinates; whoever builds the
 * object must fill both consistently.
 */
package com.rentalio.database.datamodel;

import android.graphics.RectF;

/**
 * One word of a page's text layer with its line and word geometry.
 */
public class WordRectVO {

    private int mParaID;
    private int mLineID;
    private float mLineY;
    private float mLineH;
    private int mWordID;
    private float mWordX;
    private float mWordWidth;
    private String mWordText;
    private int mPageID;
    /**
     * Null until setRect runs; the RectF passed in is stored by reference, so later edits to it
     * move this word's rectangle.
     */
    private RectF mRect;

    public int getParaID() {
        return mParaID;
    }

    public void setParaID(int paraID) {
        this.mParaID = paraID;
    }

    public int getLineID() {
        return mLineID;
    }

    public void setLineID(int lineID) {
        this.mLineID = lineID;
    }

    public float getLineY() {
        return mLineY;
    }

    public void setLineY(float lineY) {
        this.mLineY = lineY;
    }

    public float getLineH() {
        return mLineH;
    }

    public void setLineH(float lineH) {
        this.mLineH = lineH;
    }

    public int getWordID() {
        return mWordID;
    }

    public void setWordID(int wordID) {
        this.mWordID = wordID;
    }

    public float getWordX() {
        return mWordX;
    }

    public void setWordX(float wordX) {
        this.mWordX = wordX;
    }

    public float getWordWidth() {
        return mWordWidth;
    }

    public void setWordWidth(float wordWidth) {
        this.mWordWidth = wordWidth;
    }

    public String getWordText() {
        return mWordText;
    }

    public void setWordText(String wordText) {
        this.mWordText = wordText;
    }

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

    public RectF getRect() {
        return mRect;
    }

    public void setRect(RectF rect) {
        this.mRect = rect;
    }
}
