/*
 * Activity that resolves a collection book from the "bookID" extra, colors its bars from the
 * user's settings and lists the members in a ListView. It finishes at once when no collection is
 * found. The result starts as RESULT_OK and becomes MobilePreviewActivity.RESULT_BOOK_DELETED once
 * an opened member reports a deletion, and it keeps that value for the rest of the session. Each
 * return from a member's details refreshes the list so its marks repaint.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;

/**
 * The books of a collection on phones (extra "bookID": the collection's book on the shelf). A
 * tap on a book opens its details (MobilePreviewActivity); result 333 (a book was deleted) is
 * passed on to the shelf.
 */
public class BookCollectionMobilePreviewActivity extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code for member details. Only results carrying it are handled.
	 */
	private static final int REQUEST_BOOK_PREVIEW = 1002;

	private IBook mCollectionBook;
	/**
	 * Replaced by the collection's member list in onCreate. The adapter and item clicks both index
	 * into it by position.
	 */
	private ArrayList<IBook> mMembers = new ArrayList<IBook>();
	private MembersAdapter mAdapter;
	private TextView mBack;
	private Typeface mIconFont;
	private UserSettingVO mUserSettingVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is missing.
		long bookId = getIntent().getLongExtra("bookID", -1);
		mCollectionBook = findCollection(bookId);
		if (mCollectionBook == null) {
			finish();
			// The return matters: without it the rest of onCreate would run with a null
			// collection.
			return;
		}
		mMembers = mCollectionBook.getBookCollections();
		setContentView(R.layout.bookcollection_mobile_preview_activity);
		// Default result, overwritten only when a member reports a deletion.
		setResult(RESULT_OK);
		mUserSettingVO = UserController.getInstance(this).getUserSettings();
		mIconFont = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));

		int iconColor = Color.parseColor(mUserSettingVO.getBookShelfIconsColor());
		findViewById(R.id.previewTopBar).setBackgroundColor(Color.parseColor(mUserSettingVO.getBookShelfHeader()));
		mBack = (TextView) findViewById(R.id.arrow_back);
		mBack.setTypeface(mIconFont);
		mBack.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
		mBack.setTextColor(iconColor);
		mBack.setOnClickListener(this);
		TextView topTitle = (TextView) findViewById(R.id.previewTopTitle);
		topTitle.setTextColor(iconColor);
		topTitle.setText(mCollectionBook.getBookCollectionTitle());

		findViewById(R.id.layoutcollectionHeader).setBackgroundColor(
				Color.parseColor(mUserSettingVO.getBookCollectionBackground()));
		TextView title = (TextView) findViewById(R.id.txtcollectionBookTitle);
		title.setText(mCollectionBook.getBookCollectionTitle());
		title.setTextColor(Color.parseColor(mUserSettingVO.getBookCollectionColor()));
		((TextView) findViewById(R.id.txtCollectionHeader)).setText(
				getResources().getString(R.string.text_collection_lebel) + " : " + mMembers.size());
		new LrImageLoader(this).display(mCollectionBook.getBookID(), mCollectionBook.getBookCollectionThumbnail(),
				(ImageView) findViewById(R.id.collectionSelectedBookImage), R.drawable.placeholder);

		ListView list = (ListView) findViewById(R.id.collectionListView);
		mAdapter = new MembersAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * The shelf's collection book holds the members. A filtered shelf shows a copy named after
	 * one member, so a book without members leads to the collection that holds it.
	 */
	private IBook findCollection(long bookId) {
		// Three tries, in order. First, the shelf book if it has more than one member. Second, a
		// collection looked up by ID through the book manager. Third, the shelf book if it has at
		// least one member. For example, a shelf copy with exactly one member is passed over at
		// first and returned only when no collection has that ID.
		IBook book = MobilePreviewActivity.findBook(this, bookId);
		if (book != null && book.getBookCollections() != null && book.getBookCollections().size() > 1) {
			return book;
		}
		IBook collection = UserController.getInstance(this).getBookManager().getAllCollectionBookByID(bookId);
		if (collection != null) {
			return collection;
		}
		return book != null && book.getBookCollections() != null && !book.getBookCollections().isEmpty() ? book : null;
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, MobilePreviewActivity.class);
		// The position indexes mMembers, in the same order the adapter shows.
		intent.putExtra("bookID", mMembers.get(position).getBookID());
		startActivityForResult(intent, REQUEST_BOOK_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BOOK_PREVIEW) {
			// Only the deleted code is passed on. Other results leave the current result
			// unchanged.
			if (resultCode == MobilePreviewActivity.RESULT_BOOK_DELETED) {
				setResult(MobilePreviewActivity.RESULT_BOOK_DELETED);
			}
			// Refreshed after every return, so rows repaint from each book's current download and
			// version state.
			mAdapter.notifyDataSetChanged();
		}
	}

	/** One row per book: cover, title, author, and the download or update mark. */
	private class MembersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMembers.size();
		}

		@Override
		public IBook getItem(int position) {
			return mMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are book IDs, so the id argument of onItemClick equals the member's book ID.
			return mMembers.get(position).getBookID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Fonts and the strip color are set only when a row is created. Recycled rows keep
			// them, and only the per-book content below is rebound.
			if (row == null) {
				row = LayoutInflater.from(BookCollectionMobilePreviewActivity.this)
						.inflate(R.layout.activity_mobile_simple_listview_item, parent, false);
				TextView updateIcon = (TextView) row.findViewById(R.id.bookUpdateTV);
				updateIcon.setTypeface(mIconFont);
				TextView identify = (TextView) row.findViewById(R.id.icontoidentify);
				identify.setTypeface(mIconFont);
				row.findViewById(R.id.moreInfo_layout).setBackgroundColor(
						Color.parseColor(mUserSettingVO.getBookShelfIconsColor()));
			}
			IBook book = getItem(position);
			((TextView) row.findViewById(R.id.txtBookTitle)).setText(book.getBookTitle());
			((TextView) row.findViewById(R.id.txtBookDescription)).setText(book.getAuthorName());
			boolean isVideo = EBookType.VIDEO.toString().equals(book.getBookAssetType());
			((TextView) row.findViewById(R.id.icontoidentify)).setText(isVideo ? PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT
					: ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
			// A null previous version throws here. Versions that match, ignoring case, mean the
			// book is up to date.
			boolean updateAvailable = !book.getPreviousBookVersion().equalsIgnoreCase(book.getUpdatedBookVersion());
			TextView updateIcon = (TextView) row.findViewById(R.id.bookUpdateTV);
			View mask = row.findViewById(R.id.maskOverlay);
			// Downloaded and current: no mark and no mask. Downloaded but outdated: update mark.
			// Not downloaded: download mark. Both of the last two cases dim the cover with the
			// mask.
			if (book.isBookDownloaded() && !updateAvailable) {
				updateIcon.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
			} else {
				updateIcon.setText(book.isBookDownloaded() ? ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT
						: ShelfUIConstants.DOWNLOAD_IC_TEXT);
				updateIcon.setVisibility(View.VISIBLE);
				mask.setVisibility(View.VISIBLE);
			}
			new LrImageLoader(BookCollectionMobilePreviewActivity.this).display(book.getBookID(), book.getThumbURI(),
					(ImageView) row.findViewById(R.id.bookThumbImage), R.drawable.placeholder);
			return row;
		}
	}
}
