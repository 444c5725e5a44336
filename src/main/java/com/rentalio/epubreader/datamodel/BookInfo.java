/*
 * Carries one EPUB book's metadata, cover bytes, folder path, spine order and manifest items as
 * read from its package file. Most fields have plain getters and setters. The spine and manifest
 * lists have only getters, which return the stored lists themselves, so callers fill them by
 * adding to the returned list.
 */
package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;

/**
 * An EPUB book as read from its package (OPF) file and stored in the BOOK table.
 */
public class BookInfo {

    public enum BOOK_TYPE {
        EPUB, TEXT, HTML
    }

    /**
     * One manifest item. href is relative to the book's root folder.
     */
    public static class Manifest {
        /**
         * All fields are public and start null, and spine entries refer to an item by this id.
         */
        public String id;
        public String href;
        public String mediaType;
        public String properties;
        /** id of the item's media overlay (SMIL), if any */
        public String mediaOverlay;
    }

    /**
     * Zero until setId is called.
     */
    private long mId;
    private String mTitle;
    private String mAuthor;
    private String mPublisher;
    private String mIsbn;
    private String mLanguage;
    /**
     * setCoverImg stores the array reference, so later changes to the caller's array show here
     * too.
     */
    private byte[] mCoverImg;
    private String mPath;
    /**
     * A new instance counts as EPUB until setBookType says otherwise.
     */
    private BOOK_TYPE mBookType = BOOK_TYPE.EPUB;
    /**
     * Both lists are created empty with the object and never replaced, so their getters never
     * return null.
     */
    private ArrayList<String> mSpineList = new ArrayList<String>();
    private ArrayList<Manifest> mManifestList = new ArrayList<Manifest>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getPublisher() {
        return mPublisher;
    }

    public void setPublisher(String publisher) {
        mPublisher = publisher;
    }

    public String getIsbn() {
        return mIsbn;
    }

    public void setIsbn(String isbn) {
        mIsbn = isbn;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public byte[] getCoverImg() {
        return mCoverImg;
    }

    public void setCoverImg(byte[] coverImg) {
        mCoverImg = coverImg;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public BOOK_TYPE getBookType() {
        return mBookType;
    }

    public void setBookType(BOOK_TYPE bookType) {
        mBookType = bookType;
    }

    /** Spine item ids (idref) in reading order. */
    public ArrayList<String> getSpineList() {
        return mSpineList;
    }

    public ArrayList<Manifest> getManifestList() {
        return mManifestList;
    }
}
