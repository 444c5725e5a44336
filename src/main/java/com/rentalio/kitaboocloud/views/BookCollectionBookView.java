/*
 * Renders one shelf tile for either a single book or a collection: cover thumbnail, title, a type
 * icon, a glyph for download, update, pause or play, a mask overlay, and a circular progress ring
 * with percentage text. setData binds a UserBookVO and registers this view as its download-state
 * listener. It then picks the glyph and progress from whether the item is a collection or a video,
 * is downloaded, has a version difference, or is mid-download. After that, stateUpdated reacts to
 * download lifecycle events whose ISBN matches the bound book. Taps are forwarded to the owning
 * group view to open a preview or start a download, and GlobalBookPositionManager records the last
 * selected position. A static preview id and listener, shared by every tile, forward one book's
 * events, and a "firstlaunch" preference makes setData start the download of customBookID once.
 */
package com.rentalio.kitaboocloud.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.bookshelf.BookCollectionCategoryGroupView;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboocloud.listeners.DownloadListener;

import java.io.File;

/**
 * View which renders the details of a book or a collection such as book cover
 * image,title ,progress bar etc
 */
public class BookCollectionBookView extends FrameLayout implements
		IDestroyable, DownloadListener, View.OnClickListener {
	/**
	 * Owning group view; it receives preview-open and download requests from taps and from the
	 * first-launch download in setData.
	 */
	private final BookCollectionCategoryGroupView grpView;

	/**
	 * Same object as mBookDao, kept as the interface type; mBookDao is the UserBookVO cast used
	 * for sizes, versions and thumbnails.
	 */
	private IBook mBook;

	private Context mContext;
	/**
	 * Static, so shared by every tile: the id of the book whose state changes are also forwarded
	 * to previewDownloadListener. Set through updatePreviewInfo.
	 */
	private static long initiatedBookID;
	private static DownloadListener previewDownloadListener;
	// Book MetaData object;
	private UserBookVO mBookDao;
	private ImageView mBookThumbImage;
	private TextView mTvTitle, mTvProgress;
	private FrameLayout maskOverlayLayout;
	private FrameLayout mTxtContainer;
	private TextView mDownloadprogressbaritem, mIconToIdentify;
	MobileCircularProgressButton mCircularProgress;
	private UserSettingVO mUserSettingVO;
	private Typeface customTypeFace;
	private TextView mMoreInfo;
	private RelativeLayout mMoreInfoLayout;
	private RelativeLayout shadowContainer;
	// Manages image loading from the web.
	LrImageLoader mLrImageLoader;
	private String mExtractFolder = Constants.ALLBOOKROOTPATH
			+ File.separator + "thumbnailcache";
	/**
	 * Set only by the second constructor; setData compares it with the bound book's id written as
	 * a decimal string.
	 */
	private String customBookID;
	/**
	 * List position from the latest setData; returned by getPosition and passed to the group view.
	 */
	private int mPosition;
	/**
	 * Set true once setData has started the first-launch download. While true, setData leaves the
	 * download glyph and mask of a plain, non-video book as they are. A tap on the download layer
	 * resets it to false.
	 */
	private boolean ltibookdown = false;
	/**
	 * Creates the view for a book or a collection.
	 * 
	 * @param context
	 *            the context of the View
	 * 
	 */
	public BookCollectionBookView(Context context, BookState pInitializing,
			IBook bookDao, BookCollectionCategoryGroupView grpView) {
		super(context);
		mContext = context;
		setDrawingCacheEnabled(true);
		this.grpView = grpView;
		mBook = bookDao;
		// bookDao must be null or a UserBookVO, since the cast throws for any other IBook.
		// stateUpdated then compares the book's ISBN with its own.
		mBookDao = (UserBookVO) bookDao;
		init();

		if (mBook != null) {
			stateUpdated(pInitializing, bookDao);
		}

	}

	/**
	 * Creates the view for a book or a collection, remembering the id of a
	 * book to be downloaded on first launch.
	 * 
	 * @param bookID
	 *            id of the book to be downloaded on first launch
	 */
	public BookCollectionBookView(Context context, BookState pInitializing,
			IBook bookDao,
			BookCollectionCategoryGroupView bookCollectionGroupView,
			String bookID) {
		// This constructor leaves mBook and mBookDao null, so setData must run before
		// stateUpdated, setProgress or any tap, because they dereference mBookDao.
		super(context);
		mContext = context;
		setDrawingCacheEnabled(true);
		grpView = bookCollectionGroupView;
		this.customBookID = bookID;
		init();

	}

	/**
	 * Static, so it applies to all tiles: afterwards stateUpdated on whichever tile shows the book
	 * with this id also notifies previewListener.
	 */
	public static void updatePreviewInfo(long previewBookID, DownloadListener previewListener) {
		initiatedBookID=previewBookID;
		previewDownloadListener=previewListener;
	}

	/**
	 * Initialize the View components
	 */
	private void init() {
		// Inflates the layout into this view itself, so every findViewById below resolves against
		// the tile's own children; it must run before those lookups.
		LayoutInflater.from(getContext()).inflate(
				R.layout.bookcollection_inner_listview_item, this);
		set_bookThumbImage((ImageView) findViewById(R.id.bookThumbImage));
		mIconToIdentify = (TextView) findViewById(R.id.icontoidentify);

		mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
		customTypeFace = Typefaces.get(mContext,
				mContext.getResources().getString(R.string.text_font_file));

		mTvTitle = (TextView) findViewById(R.id.txtBookTitle);
		mDownloadprogressbaritem = (TextView) findViewById(R.id.downloadprogressbaritem);
		mCircularProgress = (MobileCircularProgressButton) findViewById(R.id.circularProgress);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mTvProgress.setTextColor(getResources().getColor(
				R.color.kitaboo_main_color));
		maskOverlayLayout = (FrameLayout) findViewById(R.id.maskOverlay);
		mTxtContainer = (FrameLayout) findViewById(R.id.textcontainer);
		// The download layer is the tap target for both collections and books; onClick decides
		// what to do from the bound book's collection list.
		findViewById(R.id.download_layer).setOnClickListener(this);
		mMoreInfo = (TextView) findViewById(R.id.moreInfo);
		mMoreInfoLayout = (RelativeLayout) findViewById(R.id.moreInfo_layout);
		//@formatter:off
		mMoreInfoLayout.setBackgroundColor(Color.parseColor(
				UserController.getInstance(getContext())
				.getUserSettings().getBookShelfIconsColor()));
		//@formatter:on
		mMoreInfoLayout.setOnClickListener(this);
		shadowContainer = (RelativeLayout) findViewById(R.id.shadowContainer);
		shadowContainer.setOnClickListener(this);
		setUpIconFonts();
		if (mContext.getResources().getBoolean(R.bool.show_thumbnail_landscape))
			mBookThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else
			mBookThumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The custom typeface is loaded in every case but applied to the title only when the login
		// header font face setting is non-empty.
		if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
			setCustomTypeFace();
		}

		if (getResources().getBoolean(R.bool.show_book_title)) {
			mTxtContainer.setVisibility(View.GONE);
		}

	}

	private void setCustomTypeFace() {
		mTvTitle.setTypeface(customTypeFace);
	}

	/**
	 * Set up the icon font for the download and identification icons.
	 * 
	 */
	private void setUpIconFonts() {
		//@formatter:off
		Typeface typeFace = Typefaces.get(
				mContext, mContext.getResources()
					.getString(R.string.kitaboo_font_file_name));
		//@formatter:on
		mDownloadprogressbaritem.setTypeface(typeFace);
		// The glyphs are characters in an icon font, so all-caps is turned off to keep the text
		// drawn exactly as given rather than uppercased.
		mDownloadprogressbaritem.setAllCaps(false);
		mDownloadprogressbaritem
				.setTextColor(ShelfUIConstants.DOWNLOAD_IC_TEXTCOLOR);
		//@formatter:off
		mDownloadprogressbaritem
			.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
		//@formatter:on
		mIconToIdentify.setTypeface(typeFace);
		mIconToIdentify.setAllCaps(false);
		//@formatter:off
		mIconToIdentify
			.setText(ShelfUIConstants.SHELF_DRAWER_CATEGROY_IC_TEXT);
		//@formatter:on
		
	}

	/**
	 * Return the Data Object.
	 * 
	 * @return The Book MetaData Object.
	 */
	public IBook getData() {
		// Returns the UserBookVO; it is null for a tile built with the second constructor until
		// setData binds a book.
		return mBookDao;
	}

	/**
	 * Sets the Specified Book MetaData Object.
	 * 
	 * @param dao
	 *            Specified Book MetaData Object.
	 * @param position
	 *            position of the item in the list
	 */
	public void setData(final IBook dao, int position) {

		// A null dao is ignored and the tile keeps its previous binding and visuals.
		if (dao != null) {
			mBook = dao;
			// This preferences file holds the "firstlaunch" flag checked at the end of this
			// method.
			SharedPreferences settings = mContext.getSharedPreferences("launchedfrombrowser",
					Context.MODE_PRIVATE);
			mPosition = position;
			mBookDao = (UserBookVO) dao;
			boolean isbookcollction ;
				// An item counts as a collection when getBookCollections has at least one entry;
				// that decides title, thumbnail, icon and glyph below.
				if (mBookDao.getBookCollections().size() > 0) {
					isbookcollction = true;
				} else {
					isbookcollction = false;
				}
			mBookDao.setDownloadStateListener(this);

			boolean isBookUpdateAvailable;
			// An update counts as available when the previous and updated version strings differ
			// ignoring case, e.g. "1.0" vs "1.1" gives true while "v2" vs "V2" gives false.
			if (!mBookDao.getPreviousBookVersion().equalsIgnoreCase(
					mBookDao.getUpdatedBookVersion()))
				isBookUpdateAvailable = true;
			else
				isBookUpdateAvailable = false;
			setCategoryBookTitle(mBookDao, isbookcollction);
			// Resetting to the placeholder first stops a reused tile from showing the previous
			// item's cover while the loader fetches the new one.
			get_bookThumbImage().setImageResource(R.drawable.placeholder);
			mLrImageLoader = new LrImageLoader(mContext);
			// Thumbnail loading failures are only logged; the tile keeps the placeholder.
			try {
				if (isbookcollction) {
					if (mBookDao.getBookCollectionThumbnail() != null
							&& !mBookDao.getBookCollectionThumbnail().isEmpty()) {
						// The tag records which thumbnail URI is bound to this image view.
						get_bookThumbImage().setTag(
								mBookDao.getBookCollectionThumbnail());
						mLrImageLoader
								.display(mBookDao.getBookID(),
										mBookDao.getBookCollectionThumbnail(),
										get_bookThumbImage(),
										R.drawable.placeholder);
									
					}
				} else {
					if (mBookDao.getThumbURI() != null
							&& (!mBookDao.getThumbURI().isEmpty())) {
						get_bookThumbImage().setTag(mBookDao.getThumbURI());

						mLrImageLoader.display(mBookDao.getBookID(), mBookDao
								.getThumbURI(), get_bookThumbImage(),
								R.drawable.placeholder);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// First pass by kind: a collection hides glyph and mask, a video shows the play glyph
			// without mask, and any other book shows the download glyph unless ltibookdown is set.
			if (isbookcollction) {
                //@formatter:off
				mIconToIdentify.setText(
						ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
				//@formatter:on
				mDownloadprogressbaritem.setVisibility(View.GONE);
				maskOverlayLayout.setVisibility(View.GONE);
			} else if (mBookDao.getBookAssetType().equals(
					EBookType.VIDEO.toString())) {
				mIconToIdentify
						.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
				//@formatter:off
				mDownloadprogressbaritem.setText(
						ShelfUIConstants
							.ONLINE_VIDIEO_PLAY_IC_TEXT);
				//@formatter:on
				mDownloadprogressbaritem.setVisibility(View.VISIBLE);
				maskOverlayLayout.setVisibility(View.GONE);
			} else  {
				if(!ltibookdown){
				mDownloadprogressbaritem
						.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
				mDownloadprogressbaritem.setVisibility(View.VISIBLE);
				}
			}
			// To Update label for Download Icon if Updates are available
			if (dao.isBookDownloaded()) {
				if (isBookUpdateAvailable) {
					if (isbookcollction) {
						mDownloadprogressbaritem.setVisibility(View.GONE);
						maskOverlayLayout.setVisibility(View.GONE);
					} else {
						mDownloadprogressbaritem.setVisibility(View.VISIBLE);
						mDownloadprogressbaritem
								//@formatter:off
								.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
						//@formatter:on
						maskOverlayLayout.setVisibility(View.VISIBLE);
					}

				} else {
					mDownloadprogressbaritem.setVisibility(View.GONE);
					maskOverlayLayout.setVisibility(View.GONE);
				}
			}
			// The ring starts hidden; setProgress and the download event handlers reveal it.
			mCircularProgress.setVisibility(View.GONE);
			// Worked values: downloaded with no update calls setProgress(100, 100), giving 100%,
			// which hides ring and text. An update with a physical package gives -2%, and without
			// one -3%; either way the text is hidden.
			if (mBookDao.isBookDownloaded()) {
				if (!isBookUpdateAvailable) {
					setProgress(100, 100);
				} else {
					if (mBookDao.IsPhysicalPackageAvailable()) {
						setProgress(-2, 100);
					} else if (isBookUpdateAvailable) {
						setProgress(-3, 100);
					} else {
						setProgress(0, 100);
					}
				}
			} else {
				//@formatter:off
				if (dao.getCurrentState()
						== BookState.DOWNLOADING) {
					//@formatter:on
					mDownloadprogressbaritem.setVisibility(View.INVISIBLE);
					// While a download is running, the glyph is hidden and the method returns
					// early, leaving the ring to the download events. The first-launch check below
					// is skipped in this case.
					return;
				} else {

					if (isbookcollction) {
						mIconToIdentify
								.setText(ShelfUIConstants.SHELF_BOOK_COLLECTION_IC_TEXT);
						mDownloadprogressbaritem.setVisibility(View.GONE);
						maskOverlayLayout.setVisibility(View.GONE);
						mDownloadprogressbaritem.setVisibility(View.GONE);
						mTvProgress.setVisibility(View.GONE);
						mCircularProgress.setVisibility(View.GONE);
					} else if (dao.IsPhysicalPackageAvailable()
							&& !dao.isBookDownloaded()) {
						// A physical package that is present but not downloaded is shown with the
						// pause glyph.
						mDownloadprogressbaritem.setVisibility(View.VISIBLE);
						//@formatter:off
						mDownloadprogressbaritem.setText(
							ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
						//@formatter:on	
						if (mBookDao.getBookCollections().size() > 0) {
							//@formatter:off
							mDownloadprogressbaritem
								.setVisibility(View.INVISIBLE);
							//@formatter:on
						}
					} else // To Show play icon
					if (mBookDao.getBookAssetType().equals(
							EBookType.VIDEO.toString())) {
						mIconToIdentify
								//@formatter:off
								.setText(
									PlayerUIConstants
									.OS_LINK_IC_VIDEO_TEXT);
								//@formatter:on
						mDownloadprogressbaritem.setText(ShelfUIConstants
								//@formatter:off
								.ONLINE_VIDIEO_PLAY_IC_TEXT);
								//@formatter:on
						mDownloadprogressbaritem.setVisibility(View.VISIBLE);
						maskOverlayLayout.setVisibility(View.GONE);
					} else { // To Show Download Icon
						if(!ltibookdown){
						// ltibookdown keeps the mask and download glyph from being redrawn right
						// after the first-launch download was started.
						maskOverlayLayout.setVisibility(View.VISIBLE);

						mDownloadprogressbaritem
								.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
					//@formatter:off						
					mDownloadprogressbaritem
					.setVisibility(View.VISIBLE);
					//@formatter:on	
						mTvProgress.setVisibility(View.GONE);
						}
					}
				}
			}
			// Start the download of the requested book once on first launch
			if(settings.getBoolean("firstlaunch", true)&&customBookID!=null&&!customBookID.isEmpty()) {

					// The first-launch download needs all of these: the flag is still true (its
					// default), customBookID is non-empty, no reader is open, and the ids match,
					// e.g. customBookID "1234" and getBookID() 1234. commit writes the flag to
					// false synchronously, so later binds of any tile do not start it again.
					if(!GlobalDataManager.getInstance().getBookReaderOpen()){
						if(customBookID.equals(String.valueOf(mBook.getBookID()).toString())){
							grpView.initiateDownload(mBookDao, mPosition);
							ltibookdown=true;
							settings.edit().putBoolean("firstlaunch", false).commit();
						}
					}

			}

		}
	}

	/**
	 * Dispose this View
	 */
	public void destroy() {

	}

	/**
	 * Return the Book Image View
	 * 
	 * @return the Image View
	 */
	public ImageView get_bookThumbImage() {
		return mBookThumbImage;
	}

	/**
	 * Set the Book Image
	 * 
	 * @param _bookThumbImage
	 *            the ImageView
	 */
	public void set_bookThumbImage(ImageView _bookThumbImage) {
		mBookThumbImage = _bookThumbImage;
	}

	public LinearLayout getImageContainer() {
		// Casts the root layout of the inflated item to LinearLayout.
		return (LinearLayout) findViewById(R.id.rootlayoutbookview);
	}

	public View getArrowSelector() {
		return findViewById(R.id.arrowSelector);
	}

	public FrameLayout getImageBorder() {
		return (FrameLayout) findViewById(R.id.maincontainer);
	}

	/**
	 * Returns the Book title Text view.
	 * 
	 * @return TextView the book text view.
	 */
	public TextView getBookTitleText() {
		return mTvTitle;
	}

	/**
	 * A collection shows its collection title and hides the glyph; a single book shows its book
	 * title.
	 */
	private void setCategoryBookTitle(IBook mBookDao, boolean isbookcollction) {
		if (isbookcollction) {

			mTvTitle.setText(mBookDao.getBookCollectionTitle());
			mDownloadprogressbaritem.setVisibility(View.GONE);

		} else {
			mTvTitle.setText(mBookDao.getBookTitle());
		}
	}

	@Override
	public void stateUpdated(final BookState currentState, final IBook vo) {
		if (currentState != null) {
			// Events for other books are skipped by comparing ISBNs, and getData() must already be
			// bound. Each state maps to one handler that sets the visibility of glyph, progress
			// text and ring.
			if (vo.getBookISBN().equals(getData().getBookISBN()))
				switch (currentState) {

				case INITIALIZE:
					onInitialize(vo);

					break;
				case WAITING_TO_BE_IN_QUEUE:
					onWaitingToBeInQueue();

					break;

				case IN_QUEUE:
					onInQueue();

					break;
				case DOWNLOAD_ERROR:
					onDownloadingError();

					break;
				case PAUSED:
					onDownloadingPause();

					break;
				case NOT_STARTED:
					onDownloadingNotStarted();

					break;
				case STARTED:
					onDownloadingStarted();

					break;
				case DOWNLOADING:
					onDownloading(vo);

					break;
				case DOWNLOADED:
					onDownloaded();

					break;
				case UNZIPPING:
					onUnzipping();

					break;
				case UNZIPPED:
					onUnzipped();

					break;
				case UNZIP_ERROR:
					onUnzippingError();

					break;
				case COMPLETED:
					onDownloadCompleted();

					break;
				default:
					break;
				}
			// Runs after the ISBN check, whether or not it matched; a view forwards the state only
			// when both its own book id and the event's book id equal the registered preview id.
			if(initiatedBookID==mBookDao.getBookID() && vo.getBookID()==initiatedBookID
					&& previewDownloadListener!=null){
				previewDownloadListener.stateUpdated(currentState, vo);
			}
		}
	}

	/**
	 * Shows the loading string in the progress text in place of the glyph.
	 */
	private void onInitialize(IBook vo) {
		mDownloadprogressbaritem.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.VISIBLE);
		//@formatter:off
		mTvProgress.setText(getResources()
		.getString(R.string.loading_progress));
		//@formatter:on
		
	}

	private void onWaitingToBeInQueue() {
		mTvProgress.setVisibility(View.VISIBLE);
		mDownloadprogressbaritem.setVisibility(View.GONE);

	}

	private void onInQueue() {
		mDownloadprogressbaritem.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.VISIBLE);

	}

	private void onDownloadCompleted() {
		mTvProgress.setVisibility(View.VISIBLE);
		mCircularProgress.setIndeterminateProgressMode(false);
	}

	/**
	 * Only single books (empty collection list) show a ring. Sizes come from this tile's object;
	 * if its current size is 0, the event's object is used instead. Example: prog 25, tot 200
	 * gives a ring of 12.5 and text "13%", since %.0f rounds half up. At prog 0 the text keeps its
	 * previous value.
	 */
	private void onDownloading(IBook bookvo) {
		if (mBookDao.getBookCollections() != null
				&& mBookDao.getBookCollections().size() <= 0) {
			float prog = 0, tot = 0;
			if (mBookDao != null) {
				prog = mBookDao.getCurrSize();
				tot = mBookDao.getTotalSize();
				if (prog == 0) {
					prog = ((UserBookVO) bookvo).getCurrSize();
					tot = ((UserBookVO) bookvo).getTotalSize();
				}
			}
			mCircularProgress.setVisibility(View.VISIBLE);
			mCircularProgress.invalidate();
			mCircularProgress.requestFocus();
			mCircularProgress.setProgress(((prog) / tot) * 100);

			if (prog > 0) {
				float val = ((prog / tot) * 100);
				//@formatter:off
				mTvProgress.setText(
						String.format("%.0f", val) + "%");
				//@formatter:on
			}
			mCircularProgress.setIndeterminateProgressMode(false);
			mDownloadprogressbaritem.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.VISIBLE);
			mTvProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores the glyph, hides ring and text, and shows an OK alert with the interrupted-download
	 * message.
	 */
	private void onDownloadingError() {
		mDownloadprogressbaritem.setVisibility(View.VISIBLE);
		mTvProgress.setVisibility(View.INVISIBLE);
		mCircularProgress.setIndeterminateProgressMode(false);
		mCircularProgress.setVisibility(View.GONE);
		DialogUtils.showOKAlert(mTvProgress,
				1, mContext,
				getResources().getString(R.string.alert_title),
				getResources().getString(R.string.alert_download_intrupt),
				null);
	}

	private void onDownloaded() {

		mDownloadprogressbaritem.setVisibility(View.GONE);

		mTvProgress.setVisibility(View.VISIBLE);

		mCircularProgress.setIndeterminateProgressMode(false);
	}

	/**
	 * Collections hide glyph, text and ring. Books show the glyph while text and ring are made
	 * INVISIBLE, so they keep their layout space.
	 */
	private void onDownloadingNotStarted() {
		if (mBookDao.getBookCollections().size() > 0) {
			mDownloadprogressbaritem.setVisibility(View.GONE);

			mTvProgress.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.GONE);

		} else {
			mDownloadprogressbaritem.setVisibility(View.VISIBLE);
			//@formatter:off
			mTvProgress.setVisibility(
					View.INVISIBLE);
			mCircularProgress
				.setVisibility(View.INVISIBLE);
			//@formatter:on
		}

		mCircularProgress.setIndeterminateProgressMode(false);
	}

	private void onDownloadingStarted() {
		mDownloadprogressbaritem.setVisibility(View.GONE);

		mTvProgress.setVisibility(View.VISIBLE);
		mCircularProgress.setVisibility(View.VISIBLE);

		mCircularProgress.setIndeterminateProgressMode(false);
	}

	/**
	 * Shows the pause glyph and parks the ring at -2, the same value setData uses for a book with
	 * a physical package.
	 */
	private void onDownloadingPause() {
		mDownloadprogressbaritem.setVisibility(View.VISIBLE);
		mCircularProgress.setVisibility(View.INVISIBLE);
		mCircularProgress.setProgress(-2);

		mTvProgress.setVisibility(View.INVISIBLE);

		mDownloadprogressbaritem
				.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
	}

	private void onUnzipping() {

	}

	/**
	 * Hides glyph, text, ring and mask so the cover shows on its own once unpacking has finished.
	 */
	private void onUnzipped() {
		mTvProgress.setVisibility(View.INVISIBLE);
		mDownloadprogressbaritem.setVisibility(View.GONE);

		mCircularProgress.setVisibility(View.INVISIBLE);
		maskOverlayLayout.setVisibility(View.GONE);
	}

	private void onUnzippingError() {
		mTvProgress.setVisibility(View.INVISIBLE);

		mDownloadprogressbaritem.setVisibility(View.VISIBLE);
		mCircularProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moreInfo_layout) {
			// The more-info tap needs the storage permission at index 1 of PERMISSIONS_STORAGE.
			// Otherwise the whole array is requested with request code 2, which requires mContext
			// to be an Activity for the cast.
			if (ContextCompat.checkSelfPermission(mContext, Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
				boolean isThumbClicked = false;
				GlobalDataManager.getInstance().setIsBookClicked(true);
				// Moving to a different position resets the last selected book position to -1.
				// Here the preview opens before the new position is recorded.
				if (GlobalBookPositionManager.getInstance()
						.getLastSelectedCollectionPosition() != getPosition()) {
					GlobalBookPositionManager.getInstance()
							.setLastSelectedBookPosition(-1);
				}

				grpView.initiatePreviewOpen(getPosition(), isThumbClicked);

				GlobalBookPositionManager.getInstance()
						.setLastSelectedCollectionPosition(getPosition());
			}else  {
				ActivityCompat.requestPermissions((Activity) mContext,
						Constants.PERMISSIONS_STORAGE,
						2);
			}

		} else if (v.getId() == R.id.download_layer) {
			GlobalDataManager.getInstance().setIsBookClicked(true);
			// A collection tap records its position first and then opens the preview with
			// isThumbClicked true.
			if (mBookDao.getBookCollections().size() > 0) {
				boolean isThumbClicked = true;
				if (GlobalBookPositionManager.getInstance()
						.getLastSelectedCollectionPosition() != getPosition()) {
					GlobalBookPositionManager.getInstance()
							.setLastSelectedBookPosition(-1);
				}

				GlobalBookPositionManager.getInstance()
						.setLastSelectedCollectionPosition(getPosition());
				grpView.initiatePreviewOpen(getPosition(), isThumbClicked);
			} else {
				// A book tap records the position, tells the group view which position was tapped,
				// starts the download, and clears ltibookdown so setData shows the download glyph
				// again.
				boolean isThumbClicked = false;
				if (GlobalBookPositionManager.getInstance()
						.getLastSelectedCollectionPosition() != getPosition()) {
					mPosition=getPosition();
				}

				GlobalBookPositionManager.getInstance()
						.setLastSelectedCollectionPosition(getPosition());

				grpView.downloadbookposition(getPosition(), isThumbClicked);
				grpView.initiateDownload(mBookDao, mPosition);
				ltibookdown=false;

			}
			return;
		} else if (v.getId() == R.id.shadowContainer) {

		}

	}

	// Update View as per the current Progress of download
	public void setProgress(float currentProgress, float totalProgress) {

		// Example: (50, 200) gives 25. An online video is forced to 100. A value at or below 0
		// hides the text and a positive one shows it, but the text itself is left as it was.
		float percentDone = ((currentProgress / totalProgress) * 100);
		// set value to 100 when assetType is video
		if (mBookDao.getBookAssetType() != null
				&& mBookDao.getBookMode() != null
				&& mBookDao.getBookAssetType().equals(
						EBookType.VIDEO.toString())
				&& mBookDao.getBookMode().equalsIgnoreCase("Online")) {
			percentDone = 100;
		}

		mCircularProgress.setProgress(percentDone);

		if (percentDone <= 0) {
			mTvProgress.setVisibility(View.GONE);
		} else if (percentDone > 0) {
			mTvProgress.setVisibility(View.VISIBLE);

		}else {
			mTvProgress.setText("" + percentDone);
		}

		// At exactly 100, e.g. setData's (100, 100) for a downloaded book, both text and ring are
		// hidden.
		if (percentDone == 100) {
			if (mBookDao.getBookAssetType() != null
					&& mBookDao.getBookAssetType().equals(
							EBookType.VIDEO.toString())
					&& mBookDao.getBookMode() != null
					&& mBookDao.getBookMode().equalsIgnoreCase("Online")) {
			}
			mTvProgress.setVisibility(View.GONE);
			mCircularProgress.setVisibility(View.INVISIBLE);
		}

	}

	public int getPosition() {
		// Returns the position from the last setData.
		return mPosition;
	}


}
