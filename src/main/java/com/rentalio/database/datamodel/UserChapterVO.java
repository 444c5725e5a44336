/*
 * Pairs a chapter's name and position with two lists, its bookmarks and its resources; which list
 * is filled depends on the caller.
 */
package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * A chapter entry of the bookmark and resource panels with its bookmarks or resources.
 */
public class UserChapterVO {

    private String mChapterName;
    private int mPostion;
    /**
     * Both lists start empty, so getters return a non-null list until a setter passes null;
     * setters store the caller's list itself and getters return the live list.
     */
    private ArrayList<BookMarkVO> mBookMarkList = new ArrayList<BookMarkVO>();
    private ArrayList<TableOfResourceVo> mResourcelist = new ArrayList<TableOfResourceVo>();

    public String getChapterName() {
        return mChapterName;
    }

    public void setChapterName(String chapterName) {
        this.mChapterName = chapterName;
    }

    public int getPostion() {
        return mPostion;
    }

    public void setPostion(int postion) {
        this.mPostion = postion;
    }

    public ArrayList<BookMarkVO> getBookMarkList() {
        return mBookMarkList;
    }

    public void setBookMarkList(ArrayList<BookMarkVO> bookMarkList) {
        this.mBookMarkList = bookMarkList;
    }

    public ArrayList<TableOfResourceVo> getResourcelist() {
        return mResourcelist;
    }

    public void setResourcelist(ArrayList<TableOfResourceVo> resourcelist) {
        this.mResourcelist = resourcelist;
    }
}
