/*
 * Activity that shows one book's details and drives the book's lifecycle from here: preview pages,
 * download through the shared download manager, licence use, opening the matching reader or video
 * player, and licence release before delete. onCreate finds the book by id and replaces the book's
 * download listener with itself, forwarding each report to the replaced listener; onDestroy puts
 * that listener back. The buttons are recomputed from the book's flags by showButtons, which
 * callbacks call directly or through showBook once the book changes. Service failures pass through
 * firstInvalidField, handleSessionError and showServiceError. A session error leads to a token
 * refresh, which replays the failed download or release request.
 */
package com.rentalio.kitaboocloud.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.guide.CirclePageIndicator;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.analytics.AnalyticsActivity;
import com.rentalio.bookreader.views.link.LinkSlideShowActivity;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.adapters.LruStackAdapter;
import com.rentalio.kitaboocloud.adapters.StackAdapter;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.CalculateSizeCompleteListener;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.interfaces.IPreviewDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.listeners.DownloadPreviewListener;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.model.ThumbTuple;
import com.rentalio.kitaboocloud.task.CalculateFileSize;
import com.rentalio.kitaboocloud.views.circularprogress.CircularProgressButton;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Details of one book on phones (extra "bookID"): cover or preview pages, title, author, size,
 * description, and Open/Download, Delete and Statistics. Download, licence use, opening and
 * delete with licence release follow the shelf's book views. Result 333 tells the shelf that the
 * book was deleted.
 */
public class MobilePreviewActivity extends AppCompatActivity implements View.OnClickListener, DownloadListener,
		DownloadCompleteListener, DownloadPreviewListener, IServiceResponseListener,
		BookShelfViewHelper.OnDeleteFinishListener {

	/**
	 * Result code for the shelf, set in deleteBook; onCreate starts from RESULT_OK.
	 */
	public static final int RESULT_BOOK_DELETED = 333;

	/**
	 * Permission request codes. Once storage access is granted, each one leads back to the action
	 * that asked for it.
	 */
	private static final int REQUEST_PERMISSION_DOWNLOAD = 1;
	private static final int REQUEST_PERMISSION_OPEN = 2;
	private static final int REQUEST_PERMISSION_DELETE = 3;
	/**
	 * Request codes of the reader and the video player; onActivityResult clears the reader-open
	 * flag for both. REQUEST_VIDEO shares the value 1 with REQUEST_PERMISSION_DOWNLOAD, but the
	 * two arrive through different callbacks.
	 */
	private static final int REQUEST_READER = 1002;
	private static final int REQUEST_VIDEO = 1;

	private UserBookVO mBook;
	/**
	 * The listener the book had before this screen took over. Reports are forwarded to it, and
	 * onDestroy restores it.
	 */
	private DownloadListener mPreviousListener;
	private UserSettingVO mUserSettingVO;
	/**
	 * Shelf helper used here only to delete the book's files; it reports back through
	 * onDeleteFinish.
	 */
	private final BookShelfViewHelper mShelfModel = new BookShelfViewHelper();

	private TextView mBack, mTitle, mAuthor, mFileSize, mDescription, mTvProgress, mTvUnzipping, mTxtErrorMessage;
	private CircularProgressButton mBtnOpenDownload;
	private Button mBtnArchive, mBtnStatistics;
	private ViewPager mStackImages;
	private CirclePageIndicator mPreviewIndicator;
	private ProgressBar mProgressPreview;
	private StackAdapter mStackAdapter;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives the id -1. An id not found among the user's books closes the
		// screen before any layout is set.
		mBook = (UserBookVO) findBook(this, getIntent().getLongExtra("bookID", -1));
		if (mBook == null) {
			finish();
			return;
		}
		setContentView(R.layout.mobile_preview_activity);
		mUserSettingVO = UserController.getInstance(this).getUserSettings();
		setResult(RESULT_OK);
		initView();
		// The preview follows the book's download while it is shown; the shelf row gets it back
		// in onDestroy.
		mPreviousListener = mBook.getmListener();
		mBook.setDownloadStateListener(this);
		showBook();
	}

	/** The book with that id among the user's books and the books of their collections. */
	static IBook findBook(Context context, long bookId) {
		ArrayList<IBook> books = UserController.getInstance(context).getBookManager().getBookCollection();
		if (books == null) {
			return null;
		}
		// Top-level books are searched before collection members, so an id found in both is
		// returned from the top level. A null collection gives null, the same as an unknown id.
		for (IBook book : books) {
			if (book.getBookID() == bookId) {
				return book;
			}
		}
		for (IBook book : books) {
			if (book.getBookCollections() != null) {
				for (IBook member : book.getBookCollections()) {
					if (member.getBookID() == bookId) {
						return member;
					}
				}
			}
		}
		return null;
	}

	private void initView() {
		// The shelf colour settings are colour strings, and Color.parseColor throws on any it
		// cannot read, so each of them must be valid for the screen to build.
		int iconColor = Color.parseColor(mUserSettingVO.getBookShelfIconsColor());
		findViewById(R.id.previewTopBar).setBackgroundColor(Color.parseColor(mUserSettingVO.getBookShelfHeader()));
		mBack = (TextView) findViewById(R.id.arrow_back);
		Typeface iconFont = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBack.setTypeface(iconFont);
		mBack.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
		mBack.setTextColor(iconColor);
		mBack.setOnClickListener(this);
		TextView topTitle = (TextView) findViewById(R.id.previewTopTitle);
		topTitle.setTextColor(iconColor);
		topTitle.setText(mBook.getBookTitle());

		mTitle = (TextView) findViewById(R.id.txtBookTitle);
		mAuthor = (TextView) findViewById(R.id.txtBookAuthorName);
		mFileSize = (TextView) findViewById(R.id.txtBookFileSize);
		mDescription = (TextView) findViewById(R.id.txtBookDescription);
		mTvProgress = (TextView) findViewById(R.id.tvProgress);
		mTvUnzipping = (TextView) findViewById(R.id.tvUnzipping);
		mTxtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);
		mBtnOpenDownload = (CircularProgressButton) findViewById(R.id.btnOpenDownload);
		mBtnArchive = (Button) findViewById(R.id.btnArchive);
		mBtnStatistics = (Button) findViewById(R.id.btnstatics);
		mStackImages = (ViewPager) findViewById(R.id.stackImages);
		mPreviewIndicator = (CirclePageIndicator) findViewById(R.id.previewIndicator);
		mProgressPreview = (ProgressBar) findViewById(R.id.progressPreview);

		int detailColor = Color.parseColor(mUserSettingVO.get_bookshelf_book_detail_color());
		mTitle.setTextColor(detailColor);
		mDescription.setTextColor(detailColor);
		mBtnArchive.setBackgroundColor(Color.parseColor(mUserSettingVO.get_bookshelf_btnDelete_background()));
		mBtnArchive.setTextColor(Color.parseColor(mUserSettingVO.get_bookshelf_btnDelete_color()));
		mBtnStatistics.setBackgroundColor(Color.parseColor(mUserSettingVO.get_bookshelf_btnStatistics_background()));
		mBtnStatistics.setTextColor(Color.parseColor(mUserSettingVO.get_bookshelf_btnStatistics_color()));

		mBtnOpenDownload.setOnClickListener(this);
		mBtnArchive.setOnClickListener(this);
		mBtnStatistics.setOnClickListener(this);
		mStackImages.setOnClickListener(this);
	}

	/**
	 * A video counts as online only if its book mode equals the online mode string, ignoring case.
	 */
	private boolean isOnlineVideo() {
		return EBookType.VIDEO.toString().equals(mBook.getBookAssetType()) && mBook.getBookMode() != null
				&& mBook.getBookMode().equalsIgnoreCase(getResources().getString(R.string.book_mode_Online));
	}

	private boolean isVideo() {
		return EBookType.VIDEO.toString().equals(mBook.getBookAssetType());
	}

	/**
	 * The same test as the shelf cells use: differing previous and updated version strings,
	 * ignoring case, mean an update is waiting.
	 */
	private boolean isUpdateAvailable() {
		return !mBook.getPreviousBookVersion().equalsIgnoreCase(mBook.getUpdatedBookVersion());
	}

	/**
	 * An online video opens without a download. Any other book needs its package on the device and
	 * no pending update.
	 */
	private boolean isReadyToOpen() {
		return isOnlineVideo() || (mBook.isBookDownloaded() && !isUpdateAvailable());
	}

	/** Fills the details and the buttons from the book's current state. */
	private void showBook() {
		mTitle.setText(mBook.getBookTitle());
		if (!TextUtils.isEmpty(mBook.getAuthorName())) {
			mAuthor.setText(getResources().getString(R.string.author_name) + " " + mBook.getAuthorName());
			mAuthor.setVisibility(View.VISIBLE);
		} else {
			mAuthor.setVisibility(View.GONE);
		}
		mDescription.setText(mBook.getDescription());
		mFileSize.setVisibility(View.GONE);
		// The size on disk is looked up only when the resource flag allows it, for a downloaded
		// book that is not streamed. The task reports back later, and the size is shown only when
		// it is above zero.
		if (getResources().getBoolean(R.bool.show_file_size_ondisk) && mBook.isBookDownloaded() && !isOnlineVideo()) {
			new CalculateFileSize(this, new CalculateSizeCompleteListener() {
				@Override
				public void filesSizeCalculated(String fileSize) {
					// The answer may arrive after the screen has started finishing, so this check
					// comes before any view is touched. fileSize must be a number string, or
					// parseDouble throws.
					if (!isFinishing() && Double.parseDouble(fileSize) > 0) {
						mFileSize.setText(String.format(getResources().getString(R.string.download_package_filesize),
								fileSize));
						mFileSize.setVisibility(View.VISIBLE);
					}
				}
			}).execute(mBook);
		}
		// Statistics need all three conditions: the analytics resource flag, the user's analytics
		// setting and a book tied to a class.
		mBtnStatistics.setVisibility(getResources().getBoolean(R.bool.show_analytics)
				&& mUserSettingVO.getIsAnalyticsEnabled() && mBook.IsClassAssociated() ? View.VISIBLE : View.GONE);
		showButtons();
		checkForBookPreviews();
	}

	private void showButtons() {
		// The labels and the spinner are reset first, so each branch below starts from a plain
		// button.
		mTvUnzipping.setVisibility(View.GONE);
		mTvProgress.setVisibility(View.GONE);
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		mBtnOpenDownload.setVisibility(View.VISIBLE);
		if (isReadyToOpen()) {
			String open = getResources().getString(isVideo() ? R.string.preview_video_launch_button
					: R.string.preview_launch_button);
			mBtnOpenDownload.setCompleteText(open);
			mBtnOpenDownload.setProgress(100);
			mBtnArchive.setText(isVideo() ? R.string.preview_video_delete_button : R.string.preview_archive_button);
			// Delete is hidden for streamed videos and prepacked books.
			mBtnArchive.setVisibility(isOnlineVideo() || mBook.IsPrepackedBook() ? View.GONE : View.VISIBLE);
			return;
		}
		mBtnOpenDownload.setProgress(0);
		// A paused download, or a package left on disk for a book not marked downloaded, is
		// offered as a resume rather than a fresh download.
		boolean resume = mBook.getCurrentState() == BookState.PAUSED
				|| (!mBook.isBookDownloaded() && mBook.IsPhysicalPackageAvailable());
		mBtnOpenDownload.setText(resume ? R.string.preview_resume_button : R.string.preview_download_button);
		mBtnArchive.setText(isVideo() ? R.string.preview_video_delete_button : R.string.preview_archive_button);
		mBtnArchive.setVisibility(mBook.isBookDownloaded() && !mBook.IsPrepackedBook() ? View.VISIBLE : View.GONE);
		BookState state = mBook.getCurrentState();
		// Queued and started downloads show the spinner, and a running download shows its percent.
		if (state == BookState.WAITING_TO_BE_IN_QUEUE || state == BookState.IN_QUEUE || state == BookState.STARTED) {
			mBtnOpenDownload.setIndeterminateProgressMode(true);
		} else if (state == BookState.DOWNLOADING) {
			showDownloadProgress();
		}
	}

	private void showDownloadProgress() {
		float total = mBook.getTotalSize();
		mBtnOpenDownload.setIndeterminateProgressMode(false);
		// The percent is the current size over the total times 100, e.g. 45 of 60 gives 75. The
		// button is capped at 99 while the label shows the uncapped value. Unless both sizes are
		// above zero, the spinner shows instead.
		if (total > 0 && mBook.getCurrSize() > 0) {
			float percent = mBook.getCurrSize() / total * 100;
			mBtnOpenDownload.setProgress(Math.min(percent, 99));
			mTvProgress.setText(String.format("%.0f", percent) + "%");
			mTvProgress.setVisibility(View.VISIBLE);
		} else {
			mBtnOpenDownload.setIndeterminateProgressMode(true);
		}
	}

	// ------------------------------------------------------------------ preview pages

	/**
	 * The pager shows the cover; when the book has preview pages (thumbnailcache/preview/<id>/
	 * pages.xml) they replace it, and a book not yet downloaded has them fetched first.
	 */
	private void checkForBookPreviews() {
		// Each run starts from the cover alone: the old preview adapter is dropped, the indicator
		// hidden and any error text cleared.
		mStackAdapter = null;
		mStackImages.setAdapter(new LruStackAdapter(mBook.getBookID(), mBook.getThumbURI(), this));
		mPreviewIndicator.setVisibility(View.INVISIBLE);
		mTxtErrorMessage.setVisibility(View.GONE);
		// Without a preview URI the cover stays and no spinner is needed.
		if (TextUtils.isEmpty(mBook.getPreviewUri())) {
			mProgressPreview.setVisibility(View.GONE);
			return;
		}
		// Preview files live under the book root in thumbnailcache/preview/<book id>.
		File previewFolder = new File(Constants.ALLBOOKROOTPATH + "thumbnailcache" + File.separator + "preview",
				String.valueOf(mBook.getBookID()));
		File pagesFile = new File(previewFolder, "pages.xml");
		if (pagesFile.isFile()) {
			ArrayList<ThumbTuple> pages = readPages(previewFolder, pagesFile);
			mProgressPreview.setVisibility(View.GONE);
			// Preview pages replace the cover only while the book cannot be opened yet. An empty
			// page list keeps the cover.
			if (!pages.isEmpty() && !isReadyToOpen()) {
				mStackAdapter = new StackAdapter(pages, this);
				mStackImages.setAdapter(mStackAdapter);
				mPreviewIndicator.setViewPager(mStackImages);
				mPreviewIndicator.setRadius(6);
				mPreviewIndicator.setVisibility(View.VISIBLE);
			}
		} else if (!mBook.isBookDownloaded()) {
			mProgressPreview.setVisibility(View.VISIBLE);
			mBook.setDownloadPreviewStateListener(this);
			DownloadController.getInstance(this).getDownloadPreviewManager().addToQue(mBook, this);
		}
	}

	/**
	 * Each page element gives one entry, whose thumbnail and url children are paths relative to
	 * the preview folder; a missing child becomes an empty name. A read or parse failure shows the
	 * error text and returns the pages read so far, possibly none.
	 */
	private ArrayList<ThumbTuple> readPages(File previewFolder, File pagesFile) {
		ArrayList<ThumbTuple> pages = new ArrayList<ThumbTuple>();
		InputStream stream = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			stream = new FileInputStream(pagesFile);
			Document doc = factory.newDocumentBuilder().parse(stream);
			NodeList nodes = doc.getElementsByTagName("page");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element page = (Element) nodes.item(i);
				pages.add(new ThumbTuple(previewFolder + File.separator + childText(page, "thumbnail"),
						previewFolder + File.separator + childText(page, "url"), false));
			}
		} catch (Exception e) {
			mTxtErrorMessage.setVisibility(View.VISIBLE);
		} finally {
			// The stream is closed whether parsing succeeded or not, and a failure to close is
			// ignored.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return pages;
	}

	private static String childText(Element element, String name) {
		Node node = element.getElementsByTagName(name).item(0);
		return node == null ? "" : node.getTextContent().trim();
	}

	@Override
	public void downloadPreviewCompleted(IPreviewDownloadable val) {
		// Preview reports are matched by book id and ignored once the screen is finishing.
		if (!isFinishing() && val.getBookID() == mBook.getBookID()) {
			checkForBookPreviews();
		}
	}

	@Override
	public void downloadPreviewError(IPreviewDownloadable val) {
		if (!isFinishing() && val.getBookID() == mBook.getBookID()) {
			mProgressPreview.setVisibility(View.GONE);
			mTxtErrorMessage.setVisibility(View.VISIBLE);
		}
	}

	private void openBookPreview() {
		// Nothing opens when there is no preview adapter, the adapter is empty, or its first entry
		// is marked dummy.
		if (mStackAdapter == null || mStackAdapter.getCount() == 0 || mStackAdapter.getCollection().get(0).isDummy()) {
			return;
		}
		// The slideshow receives the high-resolution paths of all pages and starts at the page
		// shown in the pager.
		String[] images = new String[mStackAdapter.getCount()];
		for (int i = 0; i < images.length; i++) {
			images[i] = mStackAdapter.getCollection().get(i).getHighResThumb();
		}
		Intent intent = new Intent(this, LinkSlideShowActivity.class);
		intent.putExtra("position", mStackImages.getCurrentItem());
		intent.putExtra("imagelist", images);
		intent.putExtra("isFullUrl", true);
		intent.putExtra("isPreviewPages", true);
		startActivity(intent);
	}

	// ------------------------------------------------------------------ clicks

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		} else if (v == mBtnOpenDownload) {
			// While a reader is open, the button ignores taps, so a second reader cannot be
			// started.
			if (GlobalDataManager.getInstance().getBookReaderOpen()) {
				return;
			}
			if (isReadyToOpen()) {
				openBook();
			} else {
				onBookClicked();
			}
		} else if (v == mStackImages) {
			if (isReadyToOpen()) {
				openBook();
			} else {
				openBookPreview();
			}
		} else if (v == mBtnArchive) {
			onDeleteClicked();
		} else if (v == mBtnStatistics) {
			// Statistics need the network; offline, only a toast appears.
			if (Utils.isOnline(this)) {
				Intent intent = new Intent(this, AnalyticsActivity.class);
				intent.putExtra("BookID", mBook.getBookID());
				intent.putExtra("BookIsbn", mBook.getBookISBN());
				intent.putExtra("BookName", mBook.getBookTitle());
				intent.putExtra("BookThumbUrl", mBook.getThumbURI());
				if (isVideo()) {
					intent.putExtra("isVideo", true);
				}
				startActivity(intent);
			} else {
				DialogUtils.displayToast(this, getResources().getString(R.string.network_not_available_msg),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
	}

	// ------------------------------------------------------------------ download

	/**
	 * A package on disk and current is only registered (licence use) and opened; otherwise a
	 * stopped download starts or resumes, and a running one is paused.
	 */
	private void onBookClicked() {
		// A package already on disk and current skips the download and goes straight to the
		// licence step, as if a download had just finished.
		boolean packageMissing = Utils.isPhysicalPackageMissing(mBook.getBookID(), mBook.getBookISBN(),
				EBookType.EPUB.toString().equalsIgnoreCase(mBook.getBookAssetType()), isVideo());
		if (!packageMissing && !isUpdateAvailable()) {
			downloadCompleted(mBook, true);
			return;
		}
		BookState state = mBook.getCurrentState();
		// These states count as stopped, and the tap starts or resumes the download. Any other
		// state counts as running, and stopDownload pauses it.
		if (state == BookState.NOT_STARTED || state == BookState.PAUSED || state == BookState.DOWNLOAD_ERROR
				|| state == BookState.WAITING_TO_BE_IN_QUEUE || state == BookState.UNZIP_ERROR) {
			if (!Utils.isOnline(this)) {
				DialogUtils.showOKAlert(mBtnOpenDownload, 1, this, getResources().getString(R.string.alert_title),
						getResources().getString(R.string.no_internet), null);
			} else if (ContextCompat.checkSelfPermission(this, Constants.PERMISSIONS_STORAGE[1])
					!= PackageManager.PERMISSION_GRANTED) {
				// The permission answer arrives in onRequestPermissionsResult, which calls this
				// method again when the permission is granted.
				ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_STORAGE, REQUEST_PERMISSION_DOWNLOAD);
			} else {
				// The paused flag only changes the size shown in the confirm dialog, which then
				// subtracts what is already on disk.
				boolean wasPaused = state == BookState.PAUSED || mBook.IsPhysicalPackageAvailable();
				startDownload(wasPaused);
			}
		} else {
			DownloadController.getInstance(this).getDownloadManager().stopDownload(mBook);
		}
	}

	private String getBookFormat(IBook book) {
		// A DEFAULT book type is requested as the ANDROID format; every other type is requested by
		// its own name.
		return book.getBookType().toString().equalsIgnoreCase("DEFAULT") ? "ANDROID" : book.getBookType().toString();
	}

	/**
	 * Asks the service for the download URL. The answer queues the download, possibly after a size
	 * dialog; a failure resets the book to NOT_STARTED.
	 */
	private void startDownload(final boolean wasPaused) {
		// The app's root folder under external files is created if it is missing, before anything
		// is queued.
		File rootDir = new File(getExternalFilesDir("") + "/" + Constants.getROOTFOLDER());
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		mBook.setCurrentState(BookState.INITIALIZE);
		mBook.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
		// The manager is marked running before the service call. A service error and a No in the
		// size dialog both set it back to false.
		DownloadController.getInstance(this).getDownloadManager().setIsRunning(true);
		KitabooServiceAPI.getObject().getServiceAdapter().getUserBookDownload(mBook.getBookID(),
				UserController.getInstance(this).getUserVO().getToken(), getBookFormat(mBook),
				new IServiceResponseListener() {
					@Override
					public void requestCompleted(IServiceResponse response) {
						final BookDownloadServiceResponse download = (BookDownloadServiceResponse) response;
						String fileSize = download.getFileSize();
						// The size dialog appears only if the user setting and the resource flag
						// allow it, the response has a size and the screen is still open.
						// Otherwise the download is queued at once.
						if (mUserSettingVO.ismBookDownloadSizePopup() && fileSize != null && !fileSize.isEmpty()
								&& getResources().getBoolean(R.bool.show_download_file_size) && !isFinishing()) {
							DialogUtils.showYesNoAlert(mBtnOpenDownload, MobilePreviewActivity.this, "",
									getDownloadSizeMessage(download, wasPaused), new OnDialogYesNoActionListner() {
										@Override
										public void onPostiveClick(Object obj) {
											queueDownload(download);
										}

										@Override
										public void onNegativeClick(Object obj) {
											mBook.setCurrentState(BookState.NOT_STARTED);
											DownloadController.getInstance(MobilePreviewActivity.this)
													.getDownloadManager().setIsRunning(false);
										}
									});
						} else {
							queueDownload(download);
						}
					}

					@Override
					public void requestErrorOccured(ServiceException exception) {
						mBook.setCurrentState(BookState.NOT_STARTED);
						DownloadController.getInstance(MobilePreviewActivity.this).getDownloadManager()
								.setIsRunning(false);
						Map.Entry<String, Integer> entry = firstInvalidField(exception);
						if (entry != null && entry.getValue() == 911) {
							// The server says the book is already downloaded on this device.
							mBook.setCurrentState(BookState.DOWNLOADED);
							mBook.setBookDownloaded(true);
							showButtons();
						} else if (!handleSessionError(exception, entry)) {
							showServiceError(exception, entry);
						}
					}
				});
	}

	/**
	 * Builds the confirm text from the full size or, for a resumed download, from the size left.
	 */
	private String getDownloadSizeMessage(BookDownloadServiceResponse download, boolean wasPaused) {
		String size = download.getFileSize();
		if (wasPaused) {
			// The partial file on disk is looked up with .tar if the book URL contains it, else
			// with .zip.
			String extension = download.getBookURL() != null && download.getBookURL().contains(".tar") ? ".tar" : ".zip";
			try {
				// A resumed download shows what is left; e.g. 50 with 20.5 on disk shows 29.5. A
				// size string that is not a number keeps the full size.
				size = new DecimalFormat("##.##").format(Double.parseDouble(size)
						- Utils.getDownloadedZipFileSize(String.valueOf(mBook.getBookID()), mBook.getBookISBN(), extension));
			} catch (NumberFormatException e) {
				size = download.getFileSize();
			}
		}
		int message;
		// Mobile data and other connections use different message texts, each with a book and a
		// video variant.
		if (Utils.isMobileData(this)) {
			message = isVideo() ? R.string.video_download_alert : R.string.book_download_alert;
		} else {
			message = isVideo() ? R.string.video_download_alert_wifi : R.string.book_download_alert_wifi;
		}
		return String.format(getResources().getString(message), size);
	}

	private void queueDownload(BookDownloadServiceResponse download) {
		mBook.setDownloadURI(download.getBookURL());
		// The book carries the URL returned by the service into the queue, and this screen is
		// registered as the completion listener.
		DownloadController.getInstance(this).getDownloadManager().addToQue(mBook,
				UserController.getInstance(this).getUserVO().getUserID(), this);
	}

	/**
	 * After a download (fromService) the book's licence is used up on the server before the book
	 * counts as downloaded; code 911 (already used on this device) counts as done too. Any other
	 * failure leaves the book not downloaded.
	 */
	@Override
	public void downloadCompleted(IDownloadable sender, boolean fromService) {
		final UserBookVO book = (UserBookVO) sender;
		// A completion that did not come from the service skips the licence call and goes straight
		// to the post-download step.
		if (!fromService) {
			book.setCurrentState(BookState.UNZIPPED);
			new PostDownloadTask().execute(book);
			return;
		}
		// Offline, the licence cannot be used, so the book keeps its current state and only an
		// alert appears.
		if (!Utils.isOnline(this)) {
			if (!isFinishing()) {
				DialogUtils.showOKAlert(mBtnOpenDownload, 1, this, getResources().getString(R.string.alert_title),
						getResources().getString(R.string.no_internet), null);
			}
			return;
		}
		KitabooServiceAPI.getObject().getServiceAdapter().bookLicenceConsumed(
				UserController.getInstance(this).getUserVO().getToken(), book.getBookID(), getBookFormat(book),
				new IServiceResponseListener() {
					@Override
					public void requestCompleted(IServiceResponse response) {
						// UNZIPPED is set before the background step, which marks the database and
						// then refreshes the screen.
						book.setCurrentState(BookState.UNZIPPED);
						new PostDownloadTask().execute(book);
					}

					@Override
					public void requestErrorOccured(ServiceException exception) {
						Map.Entry<String, Integer> entry = firstInvalidField(exception);
						if (entry != null && entry.getValue() == 911) {
							book.setCurrentState(BookState.UNZIPPED);
							new PostDownloadTask().execute(book);
							return;
						}
						// A failed licence use clears the downloaded flag and stops the manager,
						// so the book is offered again as not downloaded.
						book.setCurrentState(BookState.NOT_STARTED);
						book.setBookDownloaded(false);
						DownloadController.getInstance(MobilePreviewActivity.this).getDownloadManager()
								.setIsRunning(false);
						if (!handleSessionError(exception, entry)) {
							showServiceError(exception, entry);
						}
					}
				});
	}

	@Override
	public void downloadIntrrupted(IDownloadable sender) {
		// An interrupted download only redraws the buttons from the book's state, and only while
		// the screen is open.
		if (!isFinishing()) {
			showButtons();
		}
	}

	/** The new version counts as the one on the device, and the database marks it downloaded. */
	private class PostDownloadTask extends AsyncTask<UserBookVO, Void, UserBookVO> {
		@Override
		protected UserBookVO doInBackground(UserBookVO... books) {
			UserBookVO book = books[0];
			// The updated version becomes the previous one, so isUpdateAvailable turns false for
			// this book.
			book.setPreviousBookVersion(book.getUpdatedBookVersion());
			// This database write runs in doInBackground, off the UI thread.
			DBController.getInstance(getApplicationContext()).getManager().setBookDownloaded(book.getBookID(),
					UserController.getInstance(getApplicationContext()).getUserVO().getUserID(), true);
			return book;
		}

		@Override
		protected void onPostExecute(UserBookVO book) {
			// Only the book this screen shows triggers a refresh, and only while the screen is
			// open.
			if (!isFinishing() && book == mBook) {
				showBook();
			}
		}
	}

	@Override
	public void stateUpdated(BookState state, IBook book) {
		// Each report goes first to the replaced listener, e.g. a BookView, so it stays current
		// while this screen is on top. Forwarding to itself is skipped, because that would recurse
		// endlessly.
		if (mPreviousListener != null && mPreviousListener != this) {
			mPreviousListener.stateUpdated(state, book);
		}
		// Reports with no state, reports for other books, and reports that arrive after finishing
		// change nothing here.
		if (state == null || book.getBookID() != mBook.getBookID() || isFinishing()) {
			return;
		}
		switch (state) {
		case INITIALIZE:
		case WAITING_TO_BE_IN_QUEUE:
		case IN_QUEUE:
		case STARTED:
			mBtnOpenDownload.setIndeterminateProgressMode(true);
			break;
		case DOWNLOADING:
			showDownloadProgress();
			break;
		// Once the bytes have arrived, the unzipping label replaces the percent while the spinner
		// runs.
		case DOWNLOADED:
		case UNZIPPING:
			mBtnOpenDownload.setIndeterminateProgressMode(true);
			mTvProgress.setVisibility(View.GONE);
			mTvUnzipping.setVisibility(View.VISIBLE);
			break;
		// A download error resets the buttons and tells the user that the download was
		// interrupted.
		case DOWNLOAD_ERROR:
			showButtons();
			DialogUtils.showOKAlert(mBtnOpenDownload, 1, this, getResources().getString(R.string.alert_title),
					getResources().getString(R.string.alert_download_intrupt), null);
			break;
		// Other states, e.g. PAUSED or UNZIPPED, redraw the buttons from the book's flags.
		default:
			showButtons();
			break;
		}
	}

	// ------------------------------------------------------------------ open

	private void openBook() {
		// The permission answer re-enters openBook through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Constants.PERMISSIONS_STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_STORAGE, REQUEST_PERMISSION_OPEN);
			return;
		}
		if (isVideo()) {
			openVideo();
			return;
		}
		String path = Utils.getBookFolderPathCompat(String.valueOf(mBook.getBookID()), mBook.getBookISBN());
		// A book whose folder is gone is reset to not downloaded. Yes then starts a new download;
		// No only resets it.
		if (!new File(path).exists()) {
			DialogUtils.showYesNoAlert(mBook, this, getResources().getString(R.string.book_error),
					getResources().getString(R.string.error_in_open_book), new OnDialogYesNoActionListner() {
						@Override
						public void onPostiveClick(Object obj) {
							restoreBookState();
							onBookClicked();
						}

						@Override
						public void onNegativeClick(Object obj) {
							restoreBookState();
						}
					});
			return;
		}
		UserVO user = UserController.getInstance(this).getUserVO();
		boolean isEpub = "EPUB".equalsIgnoreCase(mBook.getBookAssetType());
		// Books that are neither EPUB nor prepacked get a background sync call for the book and
		// the user before opening.
		if (!isEpub && !mBook.IsPrepackedBook()) {
			KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(mBook.getBookID(), user.getUserID());
		}
		Intent reader;
		// EPUB books go to the EPUB reader with the user's details and the note and highlight
		// settings. Other books go to the player named by the stored player type, and any other or
		// empty value gives the mobile player.
		if (isEpub) {
			reader = new Intent(this, InitBook.class);
			reader.putExtra("userToken", user.getToken());
			reader.putExtra("clientID", user.getClientID());
			reader.putExtra("roleName", user.getRoleName());
			reader.putExtra("firstName", user.getFirstName());
			reader.putExtra("id", user.getUserID());
			reader.putExtra("isEncrypt", mBook.isBookEncrypt());
			reader.putExtra("userName", user.getUserName());
			reader.putExtra("lastName", user.getLastName());
			reader.putExtra("isHighlightEnabled", mUserSettingVO.getIsHighlightEnabled());
			reader.putExtra("isNoteEnabled", mUserSettingVO.getIsNoteEnabled());
			reader.putExtra("isHighStudStudEnabled", mUserSettingVO.isHighlightStudentStudentEnable());
			reader.putExtra("isHighTechStudEnabled", mUserSettingVO.isHighlightTeacherStudentEnable());
			reader.putExtra("isNoteStudStudEnabled", mUserSettingVO.isNoteStudentStudentEnable());
			reader.putExtra("isNoteTechStudEnabled", mUserSettingVO.isNoteTeacherStudentEnable());
			reader.putExtra("isAutoLogOffEnabled", mUserSettingVO.getIsAutoLogOffEnabled());
			reader.putExtra("isUGCShareEnabled", mUserSettingVO.getIsUgcShareEnabled());
		} else {
			String playerType = Utils.getSharedPreferenceStringValue(this, "myPrefs", Constants.PLAYER_TYPE, "");
			if (playerType.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE.toString())) {
				reader = new Intent(this, KitabooEnterpriseReader.class);
			} else if (playerType.equalsIgnoreCase(KitabooPlayerType.TAB_OLD.toString())) {
				reader = new Intent(this, KitabooBookReader.class);
			} else {
				reader = new Intent(this, KitabooMobilePlayer.class);
			}
			// The reader-open flag is set here only for non-EPUB readers; onActivityResult clears
			// it for both.
			GlobalDataManager.getInstance().setBookReaderOpen(true);
		}
		// The book type is read from the package's eBook.xml, and a null result sends DEFAULT.
		EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml");
		Rect rect = new Rect();
		// The pager's global visible rectangle is sent as left, top, width and height, together
		// with the current orientation.
		mStackImages.getGlobalVisibleRect(rect);
		reader.putExtra(".orientation", getResources().getConfiguration().orientation)
				.putExtra(".left", rect.left).putExtra(".top", rect.top)
				.putExtra(".width", rect.width()).putExtra(".height", rect.height())
				.putExtra("isbn", mBook.getBookISBN())
				.putExtra("rootPath", path)
				.putExtra("booktype", type == null ? EBookType.DEFAULT.toString() : type.toString())
				.putExtra("title", mBook.getBookTitle())
				.putExtra("bookid", mBook.getBookID())
				.putExtra("dictid", mBook.getDictionaryId())
				.putExtra("prepackedbook", mBook.IsPrepackedBook())
				.putExtra("classAssociated", mBook.IsClassAssociated())
				.putExtra("chapteraccess", mBook.getBookChapterAccess())
				.putExtra("bookversion", mBook.getUpdatedBookVersion())
				.putExtra("bookMaxHeighlights", mBook.getMaxHighlight())
				.putExtra("bookMaxWords", mBook.getMaxWords());
		startActivityForResult(reader, REQUEST_READER);
		// Turns off the window transition, so the reader appears without the default activity
		// animation.
		overridePendingTransition(0, 0);
	}

	/**
	 * Builds the player extras. Online videos choose their player by source; offline videos use
	 * the local player with the file found in the book folder.
	 */
	private void openVideo() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isOriantationLocked", false);
		bundle.putBoolean("isBookshelfLaunch", true);
		bundle.putBoolean("isInline", false);
		bundle.putBoolean("isPlaying", true);
		bundle.putLong("bookID", mBook.getBookID());
		String classID = null;
		// The book's first class gives the class id. A null or empty id becomes "0", and a book
		// without classes sends null.
		if (mBook.getClassList() != null && !mBook.getClassList().isEmpty() && mBook.getClassList().get(0) != null) {
			classID = mBook.getClassList().get(0).getID();
			if (classID == null || classID.isEmpty()) {
				classID = "0";
			}
		}
		Intent intent = new Intent(this, LinkVideoPlayer.class);
		if (isOnlineVideo()) {
			String source = mBook.getBookSource() == null ? "" : mBook.getBookSource();
			// For YouTube, the video id is the part after watch?v=, /videos/ or embed/ up to the
			// next #, & or ?. A path without a match opens nothing.
			if (source.equalsIgnoreCase("Youtube")) {
				Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*")
						.matcher(mBook.getBookFilePath());
				if (!matcher.find()) {
					return;
				}
				intent = new Intent(this, YoutubeViewActivity.class);
				intent.putExtra("VideoID", matcher.group());
				intent.putExtra("classID", classID);
				intent.putExtra("bookID", mBook.getBookID());
			} else if (source.equalsIgnoreCase("Kaltura")) {
				bundle.putString("videopath", mBook.getBookFilePath());
				bundle.putBoolean("isOnline", true);
				bundle.putString("streamType", LinkVO.LinkType.KALTURASTREAMING.toString());
				bundle.putString("classID", classID);
			} else if (source.equalsIgnoreCase("Vimeo")) {
				// Only the last segment of the stored path is sent, with a leading slash.
				Uri uri = new Uri.Builder().path(mBook.getBookFilePath()).build();
				bundle.putString("videopath", "/" + uri.getLastPathSegment());
				bundle.putBoolean("isOnline", true);
				bundle.putString("streamType", LinkVO.LinkType.VIMEO_VIDEO.toString());
				bundle.putString("classID", classID);
			} else {
				// An online source other than the three handled here opens nothing.
				return;
			}
		} else {
			// An offline video is the first listed file in the book folder whose MIME type
			// contains video; if none is found, the player gets no path.
			File[] files = new File(Utils.getBookFolderPathCompat(String.valueOf(mBook.getBookID()),
					mBook.getBookISBN())).listFiles();
			if (files != null) {
				for (File file : files) {
					if (Utils.getMimeType(file.getAbsolutePath()).contains("video")) {
						bundle.putString("videopath", file.getAbsolutePath());
						bundle.putBoolean("isOnline", false);
						break;
					}
				}
			}
			bundle.putString("streamType", LinkVO.LinkType.VIDEO.toString());
		}
		intent.putExtras(bundle);
		// Set before starting, so the open button ignores taps until onActivityResult clears the
		// flag.
		GlobalDataManager.getInstance().setBookReaderOpen(true);
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	/** The book's files are missing: it goes back to "not downloaded" in memory and database. */
	private void restoreBookState() {
		markNotDownloaded();
		showButtons();
	}

	/** Last page, downloaded flag and UGC of the book are reset in the database, and its state in memory. */
	private void markNotDownloaded() {
		long userId = UserController.getInstance(this).getUserVO().getUserID();
		// The last visited page is reset to 1 for this user and book.
		DBController.getInstance(this).getManager().setLastVisitedPageID(1, (int) userId, (int) mBook.getBookID());
		DBController.getInstance(this).getManager().setBookDownloaded(mBook.getBookID(), userId, false);
		DBController.getInstance(this).getManager().deleteBookUgcDataAfterBookDelete(userId, mBook.getBookID());
		mBook.setBookDownloaded(false);
		mBook.setisBookDownloading(false);
		mBook.setCurrentState(BookState.NOT_STARTED);
		mBook.setPhysicalPackageAvailable(false);
	}

	// ------------------------------------------------------------------ delete

	private void onDeleteClicked() {
		if (!Utils.isOnline(this)) {
			DialogUtils.displayToast(this, getResources().getString(R.string.network_not_available_msg),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			return;
		}
		// A prepacked book ignores the tap.
		if (mBook.IsPrepackedBook()) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Constants.PERMISSIONS_STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, Constants.PERMISSIONS_STORAGE, REQUEST_PERMISSION_DELETE);
			return;
		}
		DialogUtils.showYesNoAlert(mBook, this,
				getResources().getString(isVideo() ? R.string.al_video_delete_title : R.string.al_book_delete_title),
				getResources().getString(isVideo() ? R.string.alert_video_delete : R.string.alert_book_delete),
				new OnDialogYesNoActionListner() {
					@Override
					public void onPostiveClick(Object obj) {
						releaseLicence();
					}

					@Override
					public void onNegativeClick(Object obj) {
					}
				});
	}

	/** The licence goes back to the server first; the book is removed when that succeeds. */
	private void releaseLicence() {
		// Both buttons stay disabled until an answer arrives. Each answer path enables them again,
		// through onDeleteFinish after a delete, as long as the screen is open.
		mBtnOpenDownload.setEnabled(false);
		mBtnArchive.setEnabled(false);
		KitabooServiceAPI.getObject().getServiceAdapter().BookLicenceRelease(
				UserController.getInstance(this).getUserVO().getToken(), mBook.getBookID(), getBookFormat(mBook), this);
	}

	private void deleteBook() {
		int mappingCount = DBController.getInstance(this).getManager().getBookMapingCount(mBook.getBookID());
		markNotDownloaded();
		// The result reports the delete to the shelf even though the screen stays open; it is
		// returned when the user goes back.
		setResult(RESULT_BOOK_DELETED);
		// The files stay while another user of this device still has the book.
		if (mappingCount <= 1) {
			// A blocking dialog that cannot be cancelled covers the file delete until
			// onDeleteFinish dismisses it.
			mDialog = new ProgressDialog(this);
			mDialog.setMessage(getResources().getString(R.string.please_wait));
			mDialog.setCancelable(false);
			mDialog.setIndeterminate(true);
			mDialog.show();
			mShelfModel.deleteBookFromCategory(mBook, this);
		} else {
			// When no files are deleted, the finish callback is called directly, so the screen
			// refreshes in the same way.
			onDeleteFinish(mBook);
		}
	}

	@Override
	public void onDeleteFinish(IBook book) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!isFinishing()) {
			mBtnOpenDownload.setEnabled(true);
			mBtnArchive.setEnabled(true);
			showBook();
		}
	}

	// ------------------------------------------------------------------ service answers

	/** Answers of the licence release and of a token refresh (which replays the failed call). */
	@Override
	public void requestCompleted(IServiceResponse response) {
		// A token refresh stores the new token, then replays the request named by its callback
		// type. Download requests go through onBookClicked, and release requests go through
		// releaseLicence.
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
			RefreshUserTokenResponse refresh = (RefreshUserTokenResponse) response;
			DBController.getInstance(this).getManager().updateUserToken(refresh.getUserVO());
			String failed = refresh.getCallbackRequestType();
			if (Constants.SERVICETYPES.DOWNLOADREQUEST.toString().equalsIgnoreCase(failed)) {
				onBookClicked();
			} else if (Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST.toString().equalsIgnoreCase(failed)) {
				releaseLicence();
			}
		} else if (response.getResponseRequestType().equals(Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST)) {
			// Only a successful release deletes the book; a refused release enables the buttons
			// again and keeps the book.
			if (response.isSuccess()) {
				deleteBook();
			} else {
				mBtnOpenDownload.setEnabled(true);
				mBtnArchive.setEnabled(true);
				DialogUtils.displayToast(this, getResources().getString(R.string.delete_all_error),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			}
		}
	}

	@Override
	public void requestErrorOccured(ServiceException exception) {
		mBtnOpenDownload.setEnabled(true);
		mBtnArchive.setEnabled(true);
		Map.Entry<String, Integer> entry = firstInvalidField(exception);
		if (!handleSessionError(exception, entry)) {
			// Release failures get the delete error toast; all other failures get the general
			// error message.
			if (exception != null && Constants.SERVICETYPES.MARK_DEVICE_RELEASE_REQUEST.equals(exception.getResponseRequestType())) {
				DialogUtils.displayToast(this, getResources().getString(R.string.delete_all_error),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			} else {
				showServiceError(exception, entry);
			}
		}
	}

	/**
	 * Only the first entry in the map's iteration order is used, and its value is the server's
	 * error code.
	 */
	private static Map.Entry<String, Integer> firstInvalidField(ServiceException exception) {
		if (exception == null || exception.getInvalidFields() == null || exception.getInvalidFields().isEmpty()) {
			return null;
		}
		return exception.getInvalidFields().entrySet().iterator().next();
	}

	/**
	 * Code 103: with auto log-off the session-expired alert signs the user out; else the token is
	 * refreshed and the failed call replayed (a failed refresh only tells the user).
	 */
	private boolean handleSessionError(ServiceException exception, Map.Entry<String, Integer> entry) {
		// A failed token refresh ends here with a session-expired toast, so it does not start
		// another refresh.
		if (exception != null && Constants.SERVICETYPES.REFRESH_USER_TOKEN.equals(exception.getResponseRequestType())) {
			DialogUtils.displayToast(this, getResources().getString(R.string.alert_session_expired),
					Toast.LENGTH_SHORT, Gravity.CENTER);
			return true;
		}
		// Returning false lets the caller show its own error.
		if (entry == null || entry.getValue() != Constants.SESSION_EXPIRE_ERRORCODE) {
			return false;
		}
		if (mUserSettingVO.getIsAutoLogOffEnabled()) {
			showSessionExpiredAlert();
		} else {
			// The failed request type is sent with the refresh so that requestCompleted can replay
			// it.
			KitabooServiceAPI.getObject().getServiceAdapter().refreshUserToken(
					UserController.getInstance(this).getUserVO().getToken(),
					exception.getResponseRequestType().toString(), this);
		}
		return true;
	}

	/**
	 * The message comes from the first of these that exists: the text for the error code, the
	 * exception message, then a book or video unavailable text.
	 */
	private void showServiceError(ServiceException exception, Map.Entry<String, Integer> entry) {
		String message;
		if (entry != null) {
			message = Utils.getMessageForError(this, entry.getValue());
		} else if (exception != null && exception.getMessage() != null) {
			message = exception.getMessage();
		} else {
			message = getResources().getString(isVideo() ? R.string.ERROR_VIDEO_UNAVAILABLE : R.string.ERROR_BOOK_UNAVAILABLE);
		}
		DialogUtils.displayToast(this, message, Toast.LENGTH_LONG, Gravity.CENTER);
	}

	private void showSessionExpiredAlert() {
		// Skipped once the screen is finishing, since the dialog needs a live window.
		if (isFinishing()) {
			return;
		}
		DialogUtils.showOKAlert(mBtnOpenDownload, 1, this, getResources().getString(R.string.alert_title),
				getResources().getString(R.string.alert_session_expired),
				new com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner() {
					@Override
					public void onOKClick(View v) {
						// OK signs the user out in the database and returns to the launcher.
						DBController.getInstance(MobilePreviewActivity.this).getManager()
								.logoutUserByID(UserController.getInstance(MobilePreviewActivity.this).getUserVO().getUserID());
						Utils.startLauncherActivity(MobilePreviewActivity.this);
					}
				});
	}

	// ------------------------------------------------------------------ activity

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_READER || requestCode == REQUEST_VIDEO) {
			// Returning from a reader or player clears the open flag and redraws the buttons from
			// the book's current state.
			GlobalDataManager.getInstance().setBookReaderOpen(false);
			showButtons();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Both storage permissions must be granted; a result with fewer than two entries counts as
		// refused.
		boolean granted = grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[1] == PackageManager.PERMISSION_GRANTED;
		if (!granted) {
			// When no rationale is due, e.g. after a denial with do-not-ask-again, the user is
			// told through an alert instead.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Constants.PERMISSIONS_STORAGE[1])) {
				DialogUtils.showOKAlert(mBtnOpenDownload, 1, this, getResources().getString(R.string.permission_request),
						getResources().getString(R.string.storage_permission_not_granted), null);
			}
			return;
		}
		// A grant replays the action that asked for the permission.
		if (requestCode == REQUEST_PERMISSION_DOWNLOAD) {
			onBookClicked();
		} else if (requestCode == REQUEST_PERMISSION_OPEN) {
			openBook();
		} else if (requestCode == REQUEST_PERMISSION_DELETE) {
			onDeleteClicked();
		}
	}

	@Override
	protected void onDestroy() {
		// The old listener is restored only if this screen is still the book's listener, so an
		// owner set in the meantime is kept.
		if (mBook != null && mBook.getmListener() == this) {
			mBook.setDownloadStateListener(mPreviousListener);
		}
		if (mBook != null) {
			// The preview listener is cleared, so preview reports stop reaching this closed
			// screen.
			mBook.setDownloadPreviewStateListener(null);
		}
		super.onDestroy();
	}
}
