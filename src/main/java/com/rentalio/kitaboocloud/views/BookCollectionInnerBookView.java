/*
 * Row view bound to one UserBookVO through setData, which also registers the row as the book's
 * download listener so later state changes repaint it. showIdleState chooses the resting look from
 * book mode, download flag and versions. stateUpdated maps each BookState to a spinner, a
 * percentage or the idle look. The static fields are shared by every row and hold the book the
 * preview shows and its listener, so forwarding reaches the preview only after updatePreviewInfo
 * runs. Taps go to BookCollectionPreviewLayout, which opens the preview and starts downloads.
 */
package com.rentalio.kitaboocloud.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

/**
 * One book of a collection in the inner list of the collection preview (tablet shelf): cover,
 * title and download state. A tap selects the book in the preview; a tap on the download icon
 * also starts its download. Download states of the book the preview shows are passed on to the
 * preview, since a book has a single download listener.
 */
public class BookCollectionInnerBookView extends FrameLayout implements DownloadListener, View.OnClickListener {

	/**
	 * Shared by all rows. It stays -1 until updatePreviewInfo runs.
	 */
	private static long sPreviewBookID = -1;
	private static DownloadListener sPreviewListener;
	/**
	 * Fallback link ID, used when a row's own mCustomBookID is null or empty.
	 */
	private static String sCustomBookID;

	private final Context mContext;
	private final BookCollectionPreviewLayout mPreview;
	private final UserSettingVO mUserSettingVO;
	private final String mCustomBookID;
	/**
	 * Null until setData. onClick and stateUpdated both check it before using it.
	 */
	private UserBookVO mBook;
	private int mPosition;

	private ImageView mThumb;
	private TextView mTitle, mTvProgress, mDownloadIcon, mIconToIdentify;
	private MobileCircularProgressButton mCircularProgress;
	private FrameLayout mMaskOverlay, mMainContainer;

	/**
	 * Registers the preview that shows the given book; states of that book are passed on to it.
	 * customBookID is the book to download on a first launch from a link ("" for none).
	 */
	public static void updatePreviewInfo(long previewBookID, DownloadListener previewListener, String customBookID) {
		sPreviewBookID = previewBookID;
		sPreviewListener = previewListener;
		sCustomBookID = customBookID;
	}

	public BookCollectionInnerBookView(Context context, BookCollectionPreviewLayout preview, String customBookID) {
		super(context);
		mContext = context;
		mPreview = preview;
		mCustomBookID = customBookID;
		mUserSettingVO = UserController.getInstance(context).getUserSettings();
		LayoutInflater.from(context).inflate(R.layout.bookcollection_inner_listview_item, this);
		mThumb = (ImageView) findViewById(R.id.bookThumbImage);
		mTitle = (TextView) findViewById(R.id.txtBookTitle);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mDownloadIcon = (TextView) findViewById(R.id.downloadprogressbaritem);
		mIconToIdentify = (TextView) findViewById(R.id.icontoidentify);
		mCircularProgress = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
		mMaskOverlay = (FrameLayout) findViewById(R.id.maskOverlay);
		mMainContainer = (FrameLayout) findViewById(R.id.maincontainer);

		Typeface iconFont = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
		mDownloadIcon.setTypeface(iconFont);
		mDownloadIcon.setAllCaps(false);
		mDownloadIcon.setTextColor(ShelfUIConstants.DOWNLOAD_IC_TEXTCOLOR);
		mIconToIdentify.setTypeface(iconFont);
		mIconToIdentify.setAllCaps(false);
		mTvProgress.setTextColor(getResources().getColor(R.color.kitaboo_main_color));
		((RelativeLayout) findViewById(R.id.moreInfo_layout)).setVisibility(View.GONE);
		findViewById(R.id.arrowSelector).setVisibility(View.GONE);
		findViewById(R.id.download_layer).setOnClickListener(this);
		findViewById(R.id.shadowContainer).setOnClickListener(this);
		setThumbScale();
	}

	/**
	 * A boolean resource chooses between FIT_CENTER, which shows the whole cover, and CENTER_CROP,
	 * which fills the frame.
	 */
	private void setThumbScale() {
		if (getResources().getBoolean(R.bool.show_thumbnail_landscape)) {
			mThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}

	public IBook getData() {
		return mBook;
	}

	/**
	 * Casts to UserBookVO, so any other IBook kind throws ClassCastException. The book keeps a
	 * single listener, so a row that showed this book before stops receiving its states.
	 */
	public void setData(IBook book, int position, boolean selected) {
		mBook = (UserBookVO) book;
		mPosition = position;
		mBook.setDownloadStateListener(this);
		mTitle.setText(mBook.getBookTitle());
		mMainContainer.setBackgroundColor(selected
				? Color.parseColor(mUserSettingVO.get_bookshelf_book_selection_color()) : Color.TRANSPARENT);
		new LrImageLoader(mContext).display(mBook.getBookID(), mBook.getThumbURI(), mThumb, R.drawable.placeholder);

		boolean isVideo = EBookType.VIDEO.toString().equals(mBook.getBookAssetType());
		mIconToIdentify.setText(isVideo ? PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT
				: ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		// The idle look is painted first and then overridden. A DOWNLOADING book shows its
		// percentage. A book flagged as downloading in any other state except NOT_STARTED, for
		// example IN_QUEUE, shows an indeterminate spinner.
		showIdleState();
		if (mBook.getCurrentState() == BookState.DOWNLOADING) {
			onDownloading();
		} else if (mBook.isBookDownloading() && mBook.getCurrentState() != BookState.NOT_STARTED) {
			mDownloadIcon.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.VISIBLE);
			mCircularProgress.setIndeterminateProgressMode(true);
		}
		// Checked on every bind. The stored first-launch flag limits it to one run.
		startLinkedDownloadOnce();
	}

	/** Download icon, update icon or nothing, as the book's package and version say. */
	private void showIdleState() {
		boolean isVideo = EBookType.VIDEO.toString().equals(mBook.getBookAssetType());
		boolean isOnline = mBook.getBookMode() != null
				&& mBook.getBookMode().equalsIgnoreCase(getResources().getString(R.string.book_mode_Online));
		// A null previous version throws here. Equal versions, ignoring case, mean no update.
		boolean updateAvailable = !mBook.getPreviousBookVersion().equalsIgnoreCase(mBook.getUpdatedBookVersion());
		mCircularProgress.setIndeterminateProgressMode(false);
		mCircularProgress.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.GONE);
		// Order matters. An online video shows the play glyph even when downloaded. A downloaded,
		// up-to-date book shows nothing. A downloaded, outdated book shows the update glyph and
		// the mask. Any other book shows the DOWNLOAD_PAUSE glyph when a package is on disk or the
		// state is PAUSED, and otherwise the download glyph.
		if (isVideo && isOnline) {
			mDownloadIcon.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
			mDownloadIcon.setVisibility(View.VISIBLE);
			mMaskOverlay.setVisibility(View.GONE);
		} else if (mBook.isBookDownloaded() && !updateAvailable) {
			mDownloadIcon.setVisibility(View.GONE);
			mMaskOverlay.setVisibility(View.GONE);
		} else if (mBook.isBookDownloaded()) {
			mDownloadIcon.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
			mDownloadIcon.setVisibility(View.VISIBLE);
			mMaskOverlay.setVisibility(View.VISIBLE);
		} else {
			mDownloadIcon.setText(mBook.IsPhysicalPackageAvailable() || mBook.getCurrentState() == BookState.PAUSED
					? ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT : ShelfUIConstants.DOWNLOAD_IC_TEXT);
			mDownloadIcon.setVisibility(View.VISIBLE);
			mMaskOverlay.setVisibility(View.VISIBLE);
		}
	}

	/** On a first launch from a link naming this book, selects it and starts its download once. */
	private void startLinkedDownloadOnce() {
		// The row's own ID wins. The static ID from updatePreviewInfo is used only when the row's
		// ID is null or empty.
		String customBookID = mCustomBookID != null && !mCustomBookID.isEmpty() ? mCustomBookID : sCustomBookID;
		// Proceeds only when the link ID equals this book's ID as decimal text and no reader is
		// open.
		if (customBookID == null || customBookID.isEmpty()
				|| !customBookID.equals(String.valueOf(mBook.getBookID()))
				|| GlobalDataManager.getInstance().getBookReaderOpen()) {
			return;
		}
		SharedPreferences settings = mContext.getSharedPreferences("launchedfrombrowser", Context.MODE_PRIVATE);
		if (!settings.getBoolean("firstlaunch", true)) {
			return;
		}
		// commit writes synchronously, so the flag is stored before the posted work runs. Later
		// binds, even after a restart, return at the check above.
		settings.edit().putBoolean("firstlaunch", false).commit();
		final UserBookVO book = mBook;
		final int position = mPosition;
		// Posted so the preview acts after the current bind finishes. The book and position are
		// captured first because the row may be rebound to another book before the runnable runs.
		post(new Runnable() {
			@Override
			public void run() {
				mPreview.initiatePreviewOpen(position);
				if (!book.isBookDownloaded()) {
					mPreview.initiateDownload(book, position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored before setData and while the reader is open.
		if (mBook == null || GlobalDataManager.getInstance().getBookReaderOpen()) {
			return;
		}
		GlobalDataManager.getInstance().setIsBookClicked(true);
		// Only the download layer on a book that is not downloaded starts a download. The shadow
		// container, or the layer on a downloaded book, only selects the book in the preview.
		if (v.getId() == R.id.download_layer && !mBook.isBookDownloaded()) {
			mPreview.initiatePreviewOpen(mPosition);
			mPreview.initiateDownload(mBook, mPosition);
		} else {
			mPreview.initiatePreviewOpen(mPosition);
		}
	}

	@Override
	public void stateUpdated(BookState state, IBook book) {
		if (state == null || book == null) {
			return;
		}
		// Repaints only for the book this row currently shows. A rebound row can still receive
		// events for a book it showed earlier.
		if (mBook != null && book.getBookID() == mBook.getBookID()) {
			switch (state) {
			// Queued or starting states show an indeterminate spinner with the loading text.
			// DOWNLOADED and UNZIPPING show the spinner without text.
			case INITIALIZE:
			case WAITING_TO_BE_IN_QUEUE:
			case IN_QUEUE:
			case STARTED:
				mDownloadIcon.setVisibility(View.GONE);
				mCircularProgress.setVisibility(View.VISIBLE);
				mCircularProgress.setIndeterminateProgressMode(true);
				mTvProgress.setText(getResources().getString(R.string.loading_progress));
				mTvProgress.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADING:
				onDownloading();
				break;
			case DOWNLOADED:
			case UNZIPPING:
				mDownloadIcon.setVisibility(View.GONE);
				mCircularProgress.setVisibility(View.VISIBLE);
				mCircularProgress.setIndeterminateProgressMode(true);
				mTvProgress.setVisibility(View.GONE);
				break;
			case UNZIPPED:
			case COMPLETED:
			case NOT_STARTED:
			case PAUSED:
			case DOWNLOAD_ERROR:
			case UNZIP_ERROR:
				showIdleState();
				break;
			default:
				break;
			}
		}
		// Forwarded whether or not this row repainted, so the preview still gets its book's states
		// after this row has been rebound to another book.
		if (sPreviewListener != null && book.getBookID() == sPreviewBookID) {
			sPreviewListener.stateUpdated(state, book);
		}
	}

	/**
	 * Example: current 30 and total 120 give 25, shown as "25%". When total is 0 or less, the
	 * spinner turns determinate but its progress and the text are not updated.
	 */
	private void onDownloading() {
		float current = mBook.getCurrSize();
		float total = mBook.getTotalSize();
		mDownloadIcon.setVisibility(View.GONE);
		mMaskOverlay.setVisibility(View.VISIBLE);
		mCircularProgress.setVisibility(View.VISIBLE);
		mCircularProgress.setIndeterminateProgressMode(false);
		if (total > 0) {
			float percent = current / total * 100;
			mCircularProgress.setProgress(percent);
			mTvProgress.setText(String.format("%.0f", percent) + "%");
			mTvProgress.setVisibility(View.VISIBLE);
		}
	}
}
