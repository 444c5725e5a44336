/*
 * Grid cell for one book that shows its cover, its title and a download-state badge. The cell
 * registers itself as the book's download listener so that progress reaches it. setData binds a
 * book, and showState derives the resting badge from the downloaded flag and the version fields.
 * stateUpdated switches between a percent ring, a spinning ring and that resting badge as states
 * arrive.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

/**
 * A book of the category grid: cover, title and download state. The shelf finds these views to
 * animate a book into the reader (get_bookThumbImage) and to know which book a tap was for
 * (getData).
 */
public class BookView extends FrameLayout implements DownloadListener {

	private ImageView mBookThumbImage;
	private TextView mBookTitle, mUpdateIcon, mTvProgress;
	private MobileCircularProgressButton mCircularProgress;
	private FrameLayout mMaskOverlay;
	private IBook mBook;
	private int mPosition;

	public BookView(Context context) {
		super(context);
		init();
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs once per view. It hides the more-info and arrow parts of the shared layout and gives
	 * the badge and the category marker the icon font. It also takes the title colour from the
	 * user's shelf settings, which must be a colour string that Color.parseColor accepts.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.book_layout_simple, this);
		mBookThumbImage = (ImageView) findViewById(R.id.bookThumbImage);
		mBookTitle = (TextView) findViewById(R.id.bookTitle);
		mUpdateIcon = (TextView) findViewById(R.id.bookUpdateTV);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mCircularProgress = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
		mMaskOverlay = (FrameLayout) findViewById(R.id.maskOverlay);
		findViewById(R.id.moreInfo_layout).setVisibility(View.GONE);
		findViewById(R.id.arrowSelector).setVisibility(View.GONE);
		Typeface iconFont = Typefaces.get(getContext(),
				getResources().getString(R.string.kitaboo_font_file_name));
		mUpdateIcon.setTypeface(iconFont);
		mUpdateIcon.setAllCaps(false);
		((TextView) findViewById(R.id.icontoidentify)).setTypeface(iconFont);
		((TextView) findViewById(R.id.icontoidentify)).setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		mBookTitle.setTextColor(Color.parseColor(UserController.getInstance(getContext())
				.getUserSettings().getBookShelfUsertxt()));
	}

	public void setData(IBook book, int position) {
		mBook = book;
		mPosition = position;
		// A null book clears the stored book and position but leaves the previous title, cover and
		// badge on screen.
		if (book == null) {
			return;
		}
		// The book now reports to this cell, so a recycled cell receives reports for its new book.
		book.setDownloadStateListener(this);
		mBookTitle.setText(book.getBookTitle());
		new LrImageLoader(getContext()).display(book.getBookID(), book.getThumbURI(), mBookThumbImage,
				R.drawable.placeholder);
		showState();
		// While the book is being dragged, the cell keeps its slot in the layout but is not drawn.
		setVisibility(book.isDragging() ? INVISIBLE : VISIBLE);
	}

	public IBook getData() {
		return mBook;
	}

	public int getPosition() {
		return mPosition;
	}

	public ImageView get_bookThumbImage() {
		return mBookThumbImage;
	}

	private void showState() {
		// An update is pending when the previous and updated version strings differ, ignoring
		// case. For example, 1.0 and 1.1 show the update icon even on a downloaded book.
		boolean updateAvailable = !mBook.getPreviousBookVersion().equalsIgnoreCase(mBook.getUpdatedBookVersion());
		mCircularProgress.setIndeterminateProgressMode(false);
		mCircularProgress.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.GONE);
		// Only a downloaded, current book has no badge and no mask. Otherwise the mask dims the
		// cover, and the icon shows update for a downloaded book or download for one not on the
		// device.
		if (mBook.isBookDownloaded() && !updateAvailable) {
			mUpdateIcon.setVisibility(View.GONE);
			mMaskOverlay.setVisibility(View.GONE);
		} else {
			mUpdateIcon.setText(mBook.isBookDownloaded() ? ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT
					: ShelfUIConstants.DOWNLOAD_IC_TEXT);
			mUpdateIcon.setVisibility(View.VISIBLE);
			mMaskOverlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void stateUpdated(BookState state, IBook book) {
		// An earlier book may still hold this recycled cell as its listener, so reports are
		// matched against the id of the bound book.
		if (state == null || mBook == null || book.getBookID() != mBook.getBookID()) {
			return;
		}
		switch (state) {
		case DOWNLOADING:
			mUpdateIcon.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.VISIBLE);
			mCircularProgress.setIndeterminateProgressMode(false);
			UserBookVO vo = (UserBookVO) book;
			// Without a known total size, the ring keeps its last value and no percent text
			// appears.
			if (vo.getTotalSize() > 0) {
				float percent = vo.getCurrSize() / vo.getTotalSize() * 100;
				mCircularProgress.setProgress(percent);
				mTvProgress.setText(String.format("%.0f", percent) + "%");
				mTvProgress.setVisibility(View.VISIBLE);
			}
			break;
		// These states have no measurable byte progress, so the ring spins instead.
		case INITIALIZE:
		case WAITING_TO_BE_IN_QUEUE:
		case IN_QUEUE:
		case STARTED:
		case DOWNLOADED:
		case UNZIPPING:
			mUpdateIcon.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.VISIBLE);
			mCircularProgress.setIndeterminateProgressMode(true);
			break;
		// Any other state, e.g. PAUSED or UNZIPPED, falls back to the resting badge.
		default:
			showState();
			break;
		}
	}
}
