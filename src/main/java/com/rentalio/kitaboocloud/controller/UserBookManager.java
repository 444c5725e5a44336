/*
 * Holds the user's book list, keeps it sorted by title and notifies listeners held through soft
 * references whenever it changes. Database books come in through fillBooksFromDB, which replaces
 * the list at once. Service books come in through updateBooksFromService, which merges them with
 * the stored books on a pool thread in compareAndAddOnlineBooks and notifies listeners on the main
 * thread once done. Lookups scan the list by book ID.
 */
package com.rentalio.kitaboocloud.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IBookManager;
import com.rentalio.kitaboocloud.interfaces.IUserCategory;
import com.rentalio.kitaboocloud.listeners.BookUpdatedListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UserBookManager implements IBookManager
{
	private ArrayList<IBook> mBookCollection;
    private ArrayList<? extends IUserCategory> mCategoryColl ;
    private HashMap<Long,IBook> booksArrayMap = new HashMap<Long, IBook>();
    /**
     * Listeners whose referent has been cleared are skipped when notifying but stay in the list
     * until removed.
     */
    private ArrayList<SoftReference<BookUpdatedListener>> mListeners = new ArrayList<SoftReference<BookUpdatedListener>>();
    private  Context mContext;
    public UserBookManager(){
    	mCategoryColl=new ArrayList<IUserCategory>();
    	mBookCollection=new ArrayList<IBook>();
    }
    @Override
    public ArrayList<IBook> getBookCollection()
    {
        return mBookCollection;
    }
    
    @Override
    public void addBookUpdatedDelegate(SoftReference<BookUpdatedListener> listener)
    {
    	// The same SoftReference object must later be passed to remove, since removal matches the
    	// reference and not the listener inside it.
    	this.mListeners.add(listener);    
    }
    
    @Override
    public void removeBookUpdatedDelegate(SoftReference<BookUpdatedListener> listener)
    {
    	this.mListeners.remove(listener);
    }
    
    public void clearBookmanagerDelegate()
    {
    	mListeners.clear();
    }

    /**
     * Update the Userbooks from service. 
     * @param data The arraylist of book objects
     * @param context Local app context
     */
    @Override
    public void updateBooksFromService(ArrayList<IBook> data , Context context)
    {
    	this.mContext = context;   
    	// The context is kept for the image loader that the merge creates.
    	new parserAsync().executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, data);    
    }


    public void requestErrorOccured(Constants.SERVICETYPES requestType, Exception error)
    {
        if(requestType.equals(Constants.SERVICETYPES.BOOKLISTREQUEST)) {
        }
    }
  
	public void fillBooksFromDB(ArrayList<IBook> dbBooks)
    {
		// Replacement and sort run under this object's lock; the broadcast runs after it is
		// released.
		synchronized(this){
			mBookCollection.clear();
			mBookCollection.addAll(dbBooks);
			sortBookCollection();
		}
		broadcastChangeToListeners(false);
    }

    void broadcastChangeToListeners(boolean isFromService) 
    {
		for(SoftReference<BookUpdatedListener> val:mListeners)
		{
			BookUpdatedListener value=val.get();
			if(value!=null)
				value.booksUpdated(isFromService);
		}
	}
   
    @Override
    public void notifyDataChanged()
    {
    	broadcastChangeToListeners(false);
    }
    
    public class parserAsync extends AsyncTask<ArrayList<IBook>,Void,Boolean>
    {

		@Override
		protected Boolean doInBackground(ArrayList<IBook>... params)
		{
			// Runs on a pool thread; listeners hear isFromService as true only from onPostExecute.
			compareAndAddOnlineBooks(params[0]);
			
			return true;
		}
		
		
    	@Override
    		protected void onPostExecute(Boolean v)
    		{
    			super.onPostExecute(v);
    			broadcastChangeToListeners(true);
		}

    }
    
   LrImageLoader mLrImageLoader ;
    /**
     * Compare And Add Online Books
     * @param onlineBooks ArrayList of onlineBooks
     */
    public void compareAndAddOnlineBooks(ArrayList<IBook> onlineBooks) 
	{
        synchronized(this){
        try{
	    	if(onlineBooks.size() > 0) {
				mLrImageLoader = new LrImageLoader(mContext);
	    		// For each online book the first stored book with the same ID passes on its
	    		// package availability, previous version, downloaded flag and file size; the
	    		// category ID is copied only when both category names match, so stored book 7 in
	    		// Math and online book 7 in Math keep the stored ID.
	    		for(IBook oBook : onlineBooks) {
	    			for(IBook cBook : mBookCollection) {
	    				UserBookVO onlineBook = (UserBookVO) oBook;
	    				UserBookVO offlineBook = (UserBookVO) cBook;
	    				if(onlineBook.getBookID() == offlineBook.getBookID()) {
	    					onlineBook.setPhysicalPackageAvailable(offlineBook.IsPhysicalPackageAvailable());
	    					onlineBook.setPreviousBookVersion(offlineBook.getPreviousBookVersion());
	    					if(onlineBook.getCategoryName() != null && onlineBook.getCategoryName().equals(offlineBook.getCategoryName())) {
	    						onlineBook.setCategoryID(offlineBook.getCategoryID());
	    						onlineBook.setCategoryName(offlineBook.getCategoryName());
	    					} else {
	                            onlineBook.setCategoryName(onlineBook.getCategoryName());
	    					}
	    					onlineBook.setBookDownloaded(offlineBook.isBookDownloaded());
	    					onlineBook.setBookFileSize(offlineBook.getBookFileSize());
	    					// When the copied previous version differs from the online version,
	    					// the cached thumbnail for that book ID is deleted.
	    					if (!onlineBook.getPreviousBookVersion().equalsIgnoreCase(onlineBook.getUpdatedBookVersion()))
	    						mLrImageLoader.deletePreviousThumbnail(onlineBook.getBookID());
	    					break;
	    				}
	    			}
	    		}
	    	}
        } catch(Exception e){
        	e.printStackTrace();
        }

        // The online list becomes the whole collection, so books held only locally are dropped.
        synchronized(this){
            mBookCollection.clear();
            mBookCollection.addAll(onlineBooks);
            sortBookCollection();
        }
        }
	}


	private void sortBookCollection()
	{
		synchronized(this){
			// Orders by title ignoring case; equal titles fall back to the IDs compared as
			// strings, so ID 10 sorts before ID 9.
			Collections.sort(mBookCollection, new Comparator<IBook>() {

				@Override
				public int compare(IBook lhs, IBook rhs)
				{
					if(lhs.getBookTitle().equalsIgnoreCase(rhs.getBookTitle()))
					{
						return String.valueOf(lhs.getBookID()).compareToIgnoreCase(String.valueOf(rhs.getBookID()));
					}
					else
						return lhs.getBookTitle().compareToIgnoreCase(rhs.getBookTitle());
				}
			});
		}
	}


	/**
	 * Returns the first book with that ID, or null.
	 */
	public IBook getBookByBookID(long bookID)
	{
		for(int i =0 ; i < mBookCollection.size(); i ++){
			if(mBookCollection.get(i).getBookID() == bookID){
				return mBookCollection.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Sets the collection on every book with that ID and always returns null.
	 */
	public IBook setBookByBookID(long bookID,ArrayList<IBook> coll)
	{
		for(int i =0 ; i < mBookCollection.size(); i ++){
			if(mBookCollection.get(i).getBookID() == bookID){
				mBookCollection.get(i).setBookCollections(coll);
			}
		}
		
		return null;
	}
	
	/**
	 * Only books whose sub-collection has more than one entry are searched, and the owning book is
	 * returned, not the matching entry.
	 */
	public IBook getAllCollectionBookByID(long bookID)
	{
		
		for(int i =0 ; i < mBookCollection.size(); i ++){
			if(mBookCollection.get(i).getBookCollections().size() > 1){
				for(int j =0 ; j < mBookCollection.get(i).getBookCollections().size(); j ++){
					if(mBookCollection.get(i).getBookCollections().get(j).getBookID() == bookID){
						return mBookCollection.get(i);
					}
				}
			}
		}

		return null;
	}

    @Override
    public ArrayList<? extends IUserCategory> getCategoryCollection() {
        return mCategoryColl;
    }
    
    public void setCategoryCollection(ArrayList<? extends IUserCategory> coll) {
    	mCategoryColl = coll;
    }
}
