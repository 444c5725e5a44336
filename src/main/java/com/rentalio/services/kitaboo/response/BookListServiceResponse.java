/*
 * Carries the books of a book list reply as IBook objects, tagged BOOKLISTREQUEST. The list starts
 * empty and the setter stores the given list itself.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;

public class BookListServiceResponse extends ServiceStatusResponse {
	private ArrayList<IBook> mUserBooks = new ArrayList<IBook>();

	public BookListServiceResponse() {
		super(Constants.SERVICETYPES.BOOKLISTREQUEST);
	}

	public ArrayList<IBook> getUserBooksVo() {
		return mUserBooks;
	}

	public void setUserBooksVo(ArrayList<IBook> books) {
		this.mUserBooks = books;
	}
}
