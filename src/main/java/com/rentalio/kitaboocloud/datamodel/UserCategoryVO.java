/*
 * Holds one category of the user's shelf: its id, a name and a separately stored modified name,
 * and a book list that addBook grows and getNoOfBooks counts. The list is passed by reference:
 * getCategoryBooks returns the field itself and setCategoryBooks keeps the caller's list, so
 * changes made through either are seen by both holders.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;

import java.util.ArrayList;

/**
 * A shelf category of the user and the books shown in it. setBooks and setCategoryBooks set the
 * same list.
 */
public class UserCategoryVO implements IUserCategory {

    private long mCategoryId;
    private String mCategoryName;
    private String mModifiedName;
    /**
     * Starts as an empty list, but setCategoryBooks can store null; addBook and getNoOfBooks both
     * handle that case.
     */
    private ArrayList<UserBookVO> mCategoryBooks = new ArrayList<UserBookVO>();

    @Override
    public String getCatagoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getModifiedName() {
        return mModifiedName;
    }

    public void setModifiedName(String modifiedName) {
        mModifiedName = modifiedName;
    }

    @Override
    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public ArrayList<UserBookVO> getCategoryBooks() {
        return mCategoryBooks;
    }

    public void setCategoryBooks(ArrayList<UserBookVO> books) {
        mCategoryBooks = books;
    }

    public void setBooks(ArrayList<UserBookVO> books) {
        setCategoryBooks(books);
    }

    public void addBook(IBook book) {
        if (mCategoryBooks == null)
            mCategoryBooks = new ArrayList<UserBookVO>();
        // The cast accepts only UserBookVO; passing any other IBook implementation throws
        // ClassCastException.
        mCategoryBooks.add((UserBookVO) book);
    }

    public int getNoOfBooks() {
        return mCategoryBooks != null ? mCategoryBooks.size() : 0;
    }

    /**
     * Copies this category's id, names and book list (the same list object) into target.
     */
    public void clone(UserCategoryVO target) {
        target.mCategoryId = mCategoryId;
        target.mCategoryName = mCategoryName;
        target.mModifiedName = mModifiedName;
        // After this, a book added to either category appears in both until one of them is given a
        // new list.
        target.mCategoryBooks = mCategoryBooks;
    }
}
