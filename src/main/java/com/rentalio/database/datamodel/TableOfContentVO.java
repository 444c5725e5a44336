package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * One entry of the book's table of contents. Entries are read flat with their parent id; the
 * tree is built by adding entries to their parent's children.
 */
public class TableOfContentVO {

    private int mTocId;
    private String mTitle;
    private String mType;
    private int mPageid;
    private int mParentId;
    private ArrayList<TableOfContentVO> mChildren = new ArrayList<TableOfContentVO>();

    public int getTocId() {
        return mTocId;
    }

    public void setTocId(int tocId) {
        this.mTocId = tocId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public int getPageid() {
        return mPageid;
    }

    public void setPageid(int pageid) {
        this.mPageid = pageid;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int parentId) {
        this.mParentId = parentId;
    }

    public ArrayList<TableOfContentVO> getChildren() {
        return mChildren;
    }
}
