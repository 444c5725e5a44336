/*
 * Loads the current user's highlights for the current book on a background thread, optionally
 * keeps only the important ones, and passes the list to a listener on the main thread. setContext,
 * and if wanted setImpSelected and settaskCompleteListner, must be called before execute. The
 * execute parameters are ignored.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;

import java.util.ArrayList;

public class GetUGCDataAsync extends
		AsyncTask<String, Void, ArrayList<HighlightVO>> {

	Context mContext;

	private boolean mIsImpSelected;

	private UGCDataAsynCompleteListener mListner;

	public void setContext(Context context) {

		this.mContext = context;
	}

	public void settaskCompleteListner(UGCDataAsynCompleteListener listner) {

		mListner = listner;

	}

	@Override
	protected ArrayList<HighlightVO> doInBackground(String... params) {
		// The user and book ids come from GlobalDataHolder, so both of its objects must be set
		// before the task runs.
		ArrayList<HighlightVO> _list = new ArrayList<HighlightVO>();
		// get data from database
		_list = DatabaseManager.getInstance(this.mContext).getHighlight(
				GlobalDataHolder.getInstance().getUserVO().getUserID(),
				GlobalDataHolder.getInstance().getBookVO().getBookId());

		if (mIsImpSelected) {
			_list = selectImprotantData(_list);

		}

		// return data
		return _list;
	}

	/**
	 * Builds a new list containing only the non-null entries whose important flag is true.
	 */
	private ArrayList<HighlightVO> selectImprotantData(
			ArrayList<HighlightVO> _list2) {
		ArrayList<HighlightVO> list = new ArrayList<HighlightVO>();
		for (HighlightVO vo : _list2) {
			if (vo != null) {
				if (vo.getIsImportant()) {
					list.add(vo);
				}
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<HighlightVO> result) {
		super.onPostExecute(result);
		// When no listener is set, the result is discarded.
		if (mListner != null) {
			// propogate data
			mListner.onTaskCompleted(result);

		}
	}

	public void setImpSelected(boolean isImpSelected) {
		this.mIsImpSelected = isImpSelected;
	}

}
