package com.rentalio.epubreader.datamodel;

/**
 * The shelf's book that the EPUB reader has open (ids and folder given by the shelf).
 */
public class BookVO {

    private long mBookId;
    private String mIsbn;
    private String mTitle;
    private String mRootPath;
    private boolean mIsEncrypt;

    /** The shelf's (server's) book id; UGC rows are stored under it. */
    public long getBookId() {
        return mBookId;
    }

    public void setBookId(long bookId) {
        mBookId = bookId;
    }

    public String getIsbn() {
        return mIsbn;
    }

    public void setIsbn(String isbn) {
        mIsbn = isbn;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Folder the EPUB package is unpacked in. */
    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public boolean isEncrypt() {
        return mIsEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        mIsEncrypt = encrypt;
    }
}
