/*
 * Shows a shelf of books and videos as list rows and runs the open-or-download flow when an entry
 * is tapped. setData sorts the IBook list by title and getView binds each entry into a
 * MobileBookView row. A tap goes through initiateBookOpenDownload. That method opens the item with
 * openBook, hands a collection to the activity's preview, or passes it to onBookClicked.
 * onBookClicked requests a download URL, may ask the user to confirm the size, and queues the book
 * with the download manager. Download states come back through stateUpdating, which redraws the
 * row view captured at tap time, and a finished download goes to downloadCompletedInfo to report
 * license use.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooEnterpriseReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.epubreader.InitBook;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.AlphanumComparator;
import com.rentalio.kitaboo.constants.utils.LrImageLoader;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.KitabooMobileActivity;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.YoutubeViewActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.views.MobileBookView;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are MobileBookView instances. The private methods below drive their progress, icon and
 * overlay child views by id (bookUpdateTV, tvProgress, circularProgress, maskOverlay) on the row
 * view passed in.
 */
public class UnDownloadableBookMobileAdapter extends BaseAdapter {

	/**
	 * Holds references to the child views of one shelf row: title, description, update icon text,
	 * thumbnail, more-info area, progress text and spinner, type icon and mask overlay.
	 */
	static class Holder {
		FrameLayout mContainer;
		TextView mTxtTitle;
		TextView mTxtDesc;
		TextView mTxtUpdate;
		ImageView mBookUpdateImage;
		ImageView mBookThumbImage;
		TextView mMoreInfo;
		RelativeLayout mMoreInfoLayout;
		TextView mTvProgress;
		TextView mIconToIdentify;
		ProgressBar mCircularProgress;
		FrameLayout mMaskOverlay;
	}

	// -- private variables ----------
	private List<IBook> objects;
	Context mContext;
	private LrImageLoader mLrImageLoader;
	private String extractFolder = Constants.ALLBOOKROOTPATH + File.separator
			+ "thumbnailcache";
	LayoutInflater mInflater;
	/**
	 * Both are set once in the constructor: strBookShelfType from the "myPrefs" preferences (empty
	 * when unset) and ua from a WebView's default user agent.
	 */
	String strBookShelfType, ua;
	private Typeface customTypeFace;
	private int mPosition;
	/**
	 * Passed unchanged to every MobileBookView created in getView.
	 */
	private String customBookID;
	/**
	 * Used to open the preview of an entry that has collections.
	 */
	KitabooMobileActivity _mActivity;

	// -- Constructor ----------
	public UnDownloadableBookMobileAdapter(Context c,
			KitabooMobileActivity activity, String custumerBookID) {
		// Keeps the context for inflating, preference reads, dialogs and starting activities.
		// openBook casts it to Activity, so it must be an Activity context for those launches.
		mContext = c;
		_mActivity = activity;
		customBookID = custumerBookID;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A temporary WebView is built only to read the platform's default user agent string, then
		// destroyed. Building a WebView needs the UI thread, so the adapter must be constructed
		// there.
		WebView wv = new WebView(c);
		ua = wv.getSettings().getUserAgentString();
		wv.destroy();
		strBookShelfType = Utils.getSharedPreferenceStringValue(c,
				"myPrefs", Constants.BOOKSHELF_TYPE, "");
	}

	/**
	 * Stores the list by reference and sorts it in place, so the caller's list is reordered too.
	 * It must be called before the adapter is attached, because getCount reads objects.size().
	 */
	public void setData(List<IBook> objects) {
		this.objects = objects;
		// An empty list is kept as is and never sorted.
		if (objects.size() > 0) {
			// Every element must be a UserBookVO, or the casts below throw ClassCastException
			// during the sort.
			Collections.sort(objects, new AlphanumComparator() {
				@Override
				public int compare(Object paramT1, Object paramT2) {
					String value1;
					String value2;
					UserBookVO object1 = (UserBookVO) paramT1;
					UserBookVO object2 = (UserBookVO) paramT2;
					// An entry with no collections sorts by its book title. An entry with one or
					// more collections sorts by its collection title, so a collection sits among
					// single books by its own name.
					if (object1.getBookCollections().size() < 1) {
						value1 = object1.getBookTitle();
					} else {
						value1 = object1.getBookCollectionTitle();
					}
					if (object2.getBookCollections().size() < 1) {
						value2 = object2.getBookTitle();
					} else {
						value2 = object2.getBookCollectionTitle();
					}

					// Both keys are upper-cased before the alphanumeric compare, so case is
					// ignored. For example "book 10" and "Book 2" become "BOOK 10" and "BOOK 2",
					// and an alphanumeric comparator can put the 2 before the 10.
					return super.compare(value1.toUpperCase(),
							value2.toUpperCase());
				}
			});
		}
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public IBook getItem(int position) {
		return objects.get(position);
	}

	/**
	 * The row id is just the position, so ids change whenever setData re-sorts the list.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MobileBookView mHolder;
		// A recycled row is cast straight to MobileBookView, so this list must only ever receive
		// rows made here. A new row is given the position it was first created for, while setData
		// below always binds the current position's item.
		if (convertView == null) {
			mHolder = new MobileBookView(parent.getContext(), customBookID,
					position);
		} else {
			mHolder = (MobileBookView) convertView;
		}
		mHolder.setData(objects.get(position));
		return mHolder;
	}

	/**
	 * Decides the icon text and overlay visibility for a row from the book's version, collection
	 * and download state. Later checks override earlier ones: the first block picks a default
	 * icon, and the download checks then replace it.
	 */
	private void setOverlayIcon(IBook iBook, FrameLayout mMaskOverlay,
			TextView mTxtUpdate) {
		// An update is available whenever the previous and updated version strings differ,
		// ignoring case. For example "1.0" against "1.0" gives false, and "1.0" against "1.1"
		// gives true.
		boolean isBookUpdateAvailable = false;
		isBookUpdateAvailable = iBook
				.getPreviousBookVersion()
				.equalsIgnoreCase(iBook.getUpdatedBookVersion()) ? false : true;

		// Only more than one collection hides the icon and overlay. An entry with exactly one
		// collection still gets the video or download icon, like a single book.
		if (iBook.getBookCollections().size() > 1) {
			mTxtUpdate.setVisibility(View.GONE);
			mMaskOverlay.setVisibility(View.GONE);
		} else {
			if (iBook.getBookAssetType().equals(EBookType.VIDEO.toString())) {
				mTxtUpdate.setText(ShelfUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
				mTxtUpdate.setVisibility(View.VISIBLE);
			} else {
				mTxtUpdate.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);
				mTxtUpdate.setVisibility(View.VISIBLE);
			}
		}
		// The OS1 and OS2 logs record the title, overlay and icon visibility and icon text before
		// and after the download checks, to trace which branch won.
		Log.d("OS1",
				iBook.getBookTitle() + " : " + mMaskOverlay.getVisibility()
						+ " : " + mTxtUpdate.getVisibility() + " : "
						+ mTxtUpdate.getText());

		// A downloaded book shows the update icon if its versions differ; otherwise both icon and
		// overlay are hidden. A book that is not downloaded but has its physical package on disk
		// shows the paused icon. Any other case keeps the icon chosen above.
		if (iBook.isBookDownloaded()) {
			if (isBookUpdateAvailable) {
				mTxtUpdate.setVisibility(View.VISIBLE);
				mTxtUpdate
						.setText(ShelfUIConstants.SHELF_BOOK_UPDATE_IC_TEXT);
			}

			else {// Book is downloaded and up to date
				mTxtUpdate.setVisibility(View.GONE);
				mMaskOverlay.setVisibility(View.GONE);
			}
		} else if (iBook.IsPhysicalPackageAvailable()
				&& !iBook.isBookDownloaded()) {
			mTxtUpdate.setVisibility(View.VISIBLE);
			mTxtUpdate.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
		}
		Log.d("OS2",
				iBook.getBookTitle() + " : " + mMaskOverlay.getVisibility()
						+ " : " + mTxtUpdate.getVisibility() + " : "
						+ mTxtUpdate.getText());
	}

	/**
	 * Entry point for a tap on a row. It first resets the row to an empty, zero-progress spinner
	 * with the icon hidden, then chooses open, preview or download. The checks run in order and
	 * the first match returns.
	 */
	private void initiateBookOpenDownload(final int position, final View v) {
		((TextView) v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.tvProgress))
				.setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.tvProgress)).setText("");
		((ProgressBar) v.findViewById(R.id.circularProgress))
				.setVisibility(View.VISIBLE);
		((ProgressBar) v.findViewById(R.id.circularProgress)).setProgress(0);

		// position must be within the list; a null entry stops here, leaving the spinner visible.
		final IBook mCurrBookSelected = objects.get(position);
		if (mCurrBookSelected == null) {
			return;
		}
		// An online video is opened straight away, before the collection and version checks,
		// because it needs no download. The mode check here ignores case.
		if (mCurrBookSelected.getBookAssetType() != null
				&& mCurrBookSelected.getBookMode() != null
				&& mCurrBookSelected.getBookAssetType().equals(
						EBookType.VIDEO.toString())
				&& mCurrBookSelected.getBookMode().equalsIgnoreCase("Online")) {
			openBook(mCurrBookSelected, v);
			return;
		}
		// open class preview
		if (mCurrBookSelected.getBookCollections().size() >= 1) {
			// The activity receives the tapped row view and position and handles the preview
			// itself.
			_mActivity.initiateMobilePreviewOpen(v, position);
			return;
		}

		// open the book directly if it is downloaded and not updated
		if (mCurrBookSelected.getPreviousBookVersion().equalsIgnoreCase(
				mCurrBookSelected.getUpdatedBookVersion())
				&& mCurrBookSelected.isBookDownloaded()) {
			// Reached only when the book is on disk and its versions match; a pending update falls
			// through to the download path.
			openBook(mCurrBookSelected, v);
			return;
		}

		// Everything else, meaning not downloaded or with an update pending, goes to the download
		// logic.
		onBookClicked(position, mCurrBookSelected, v);
	}

	/**
	 * Decides whether to report a present package, start or resume a download, or stop a running
	 * one, based on the package on disk, the version strings and the book's current state. The
	 * tapped row view v is captured by every callback so later progress can be drawn on it.
	 */
	private void onBookClicked(final int position,
			final IBook mCurrBookSelected, final View v) {
		// new book to download
		// does physical Package Missing
		final UserBookVO userbookVo = (UserBookVO) mCurrBookSelected;
		// Checks the package on disk for this book id and ISBN, telling the helper whether the
		// book is EPUB and whether it is a video so it can look for the right layout.
		boolean isBookPackageMissing = Utils.isPhysicalPackageMissing(
				userbookVo.getBookID(), userbookVo.getBookISBN(),
				userbookVo.getBookType() == EBookType.EPUB,
				mCurrBookSelected.getBookAssetType().equals(
						EBookType.VIDEO.toString()));

		// Same version comparison as setOverlayIcon: true means the server holds a newer version
		// than the one stored.
		boolean isUpdated = userbookVo.getPreviousBookVersion()
				.equalsIgnoreCase(userbookVo.getUpdatedBookVersion()) ? false
				: true;
		// When the package is already present and current, nothing is downloaded; the flow goes
		// straight to the license-consumed report as if a download had just finished.
		if (!isBookPackageMissing && !isUpdated) {
			downloadCompletedInfo(userbookVo, true, v);
		} else if (userbookVo.getCurrentState() == BookState.NOT_STARTED
				|| userbookVo.getCurrentState() == BookState.PAUSED
				|| userbookVo.getCurrentState() == BookState.DOWNLOAD_ERROR
				|| userbookVo.getCurrentState() == BookState.WAITING_TO_BE_IN_QUEUE) {
			// Download start needs a connection; offline, the user gets the no-internet alert
			// further down and the state is left unchanged.
			if (Utils.isOnline(mContext)) {
				// A downloaded book with matching versions does nothing here, even when its state
				// is one of the startable ones.
				if (!userbookVo.isBookDownloaded() || isUpdated) {
					// Proceeds only when the storage permission at index 1 of PERMISSIONS_STORAGE
					// is granted.
					if (ContextCompat.checkSelfPermission(mContext,
							Constants.PERMISSIONS_STORAGE[1]) == PackageManager.PERMISSION_GRANTED) {
						boolean flag = false;
						if (!flag) {
							// Makes sure the app's root data folder exists before a download can
							// write into it.
							File rootDir = new File(
									Constants.DATA + Constants.ROOTFOLDER);
							if (!rootDir.exists()) {
								rootDir.mkdirs();
							}
						}
						// Captured before the state is overwritten below. It lets the size prompt
						// subtract the part already downloaded, and lets a No answer restore
						// PAUSED instead of NOT_STARTED.
						final boolean isPaused;
						if (userbookVo.getCurrentState() == BookState.PAUSED) {
							isPaused = true;
						} else {
							isPaused = false;
						}

						// Marks the book as queued and the download manager as running before the
						// URL request goes out; the error callback reverts both.
						userbookVo
								.setCurrentState(BookState.WAITING_TO_BE_IN_QUEUE);
						DownloadController.getInstance(mContext)
								.getDownloadManager().setIsRunning(true);

						IServiceInterFaceAdapter httpRequest = KitabooServiceAPI
								.getObject().getServiceAdapter();
						long bId = userbookVo.getBookID();
						String tokenId = UserController.getInstance(mContext)
								.getUserVO().getToken();
						// A book type of "DEFAULT" is sent to the service as "ANDROID"; any other
						// type is sent by its own name.
						String osType = "";
						if (mCurrBookSelected.getBookType().toString()
								.equalsIgnoreCase("DEFAULT")) {
							osType = "ANDROID";
						} else {
							osType = mCurrBookSelected.getBookType().toString();
						}
						// Asks the service for this user's download URL and file size. The
						// callbacks below run later, so they use the captured userbookVo, isPaused
						// and v rather than re-reading the list.
						httpRequest.getUserBookDownload(bId, tokenId, osType,
								new IServiceResponseListener() {

									@Override
									public void requestErrorOccured(
											ServiceException exeption) {
										// A failed URL request returns the book to NOT_STARTED,
										// even if it was PAUSED before, clears the running flag
										// and hides the row's progress.
										userbookVo
												.setCurrentState(BookState.NOT_STARTED);
										DownloadController.getInstance(mContext)
												.getDownloadManager()
												.setIsRunning(false);
										v.findViewById(R.id.tvProgress)
												.setVisibility(View.GONE);
										v.findViewById(R.id.circularProgress)
												.setVisibility(View.GONE);
										ServiceException exceptionObj = exeption;
										try {
											// Only the first entry of the invalid-fields map is
											// looked at. Its integer value is the error code that
											// picks the handling below.
											if (exceptionObj.getInvalidFields() != null
													&& !exceptionObj
															.getInvalidFields()
															.isEmpty()) {
												Map.Entry<String, Integer> entry = exceptionObj
														.getInvalidFields()
														.entrySet().iterator()
														.next();
												// Code 103 with auto log-off enabled shows the
												// session-expired alert, which logs the user out
												// when OK is tapped.
												if (UserController.getInstance(
														mContext)
														.getUserSettings()
														.getIsAutoLogOffEnabled()
														&& entry.getValue() == 103) {
													showSessionExpiredAlert();
												} else {
													if (entry.getValue() == 103) {
														// Without auto log-off, code 103 triggers a token
														// refresh for the failed request type; both of its
														// callbacks have no handling, so the download is not
														// retried here.
														KitabooServiceAPI
																.getObject()
																.getServiceAdapter()
																.refreshUserToken(
																		UserController
																				.getInstance(
																						mContext)
																				.getUserVO()
																				.getToken(),
																		exeption.getResponseRequestType()
																				.toString(),
																		new IServiceResponseListener() {

																			@Override
																			public void requestErrorOccured(
																					ServiceException exeption) {

																			}

																			@Override
																			public void requestCompleted(
																					IServiceResponse response) {

																			}
																		});
													}
													// When the request that failed was itself a token
													// refresh, a short session-expired toast is shown.
													if (exeption
															.getResponseRequestType()
															.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {
														DialogUtils
																.displayToast(
																		mContext,
																		mContext.getResources()
																				.getString(
																						R.string.alert_session_expired),
																		Toast.LENGTH_SHORT,
																		Gravity.CENTER);
													}

												}
											}
										} catch (Exception e) {
											// Any exception thrown while inspecting the error
											// lands here and shows an unavailable message, worded
											// for a video or a book by asset type.
											if (mCurrBookSelected
													.getBookAssetType()
													.equals(EBookType.VIDEO
															.toString())) {
												DialogUtils
														.displayToast(
																mContext,
																mContext.getResources()
																		.getString(
																				R.string.ERROR_VIDEO_UNAVAILABLE),
																Toast.LENGTH_SHORT,
																Gravity.CENTER);
											} else {
												DialogUtils
														.displayToast(
																mContext,
																mContext.getResources()
																		.getString(
																				R.string.ERROR_BOOK_UNAVAILABLE),
																Toast.LENGTH_SHORT,
																Gravity.CENTER);
											}

											if (Constants.IS_DEBUG_ENABLED) {
												e.printStackTrace();
											}
										}
									}

									@Override
									public void requestCompleted(
											IServiceResponse response) {

										final BookDownloadServiceResponse responseObj = (BookDownloadServiceResponse) response;
										// The size confirmation appears only when the user setting
										// is on, the response carries a non-empty file size and
										// the app resource flag allows it. When the setting is
										// off, the download is queued at once.
										if (UserController
												.getInstance(mContext)
												.getUserSettings()
												.ismBookDownloadSizePopup()) {
											if (!responseObj.getFileSize()
													.isEmpty()
													&& mContext.getResources()
															.getBoolean(
																	R.bool.show_download_file_size)) {
												String msg = "";
												// Four message templates are used, picked by mobile
												// data versus other networks and by video versus
												// book. All four get the same size argument.
												if (Utils
														.isMobileData(mContext)) {
													if (mCurrBookSelected
															.getBookAssetType()
															.equals(EBookType.VIDEO
																	.toString())) {
														// For a resumed download the size shown is the
														// remaining part: the reported size minus the
														// partial archive on disk, formatted with up to two
														// decimals. For example, 120.5 minus 40.25 gives
														// "80.25". The archive extension is ".tar" when the
														// URL contains ".tar", otherwise ".zip". A fresh
														// download shows the reported size string unchanged.
														msg = String
																.format(mContext
																		.getResources()
																		.getString(
																				R.string.video_download_alert),
																		isPaused ? new DecimalFormat(
																				"##.##")
																				.format(Double
																						.parseDouble(responseObj
																								.getFileSize())
																						- Utils.getDownloadedZipFileSize(
																								userbookVo
																										.getBookID()
																										+ "",
																								userbookVo
																										.getBookISBN(),
																								responseObj
																										.getBookURL()
																										.contains(
																												".tar") ? ".tar"
																										: ".zip"))
																				: responseObj
																						.getFileSize());
													} else {
														msg = String
																.format(mContext
																		.getResources()
																		.getString(
																				R.string.book_download_alert),
																		isPaused ? new DecimalFormat(
																				"##.##")
																				.format(Double
																						.parseDouble(responseObj
																								.getFileSize())
																						- Utils.getDownloadedZipFileSize(
																								userbookVo
																										.getBookID()
																										+ "",
																								userbookVo
																										.getBookISBN(),
																								responseObj
																										.getBookURL()
																										.contains(
																												".tar") ? ".tar"
																										: ".zip"))
																				: responseObj
																						.getFileSize());
													}
												} else {
													if (mCurrBookSelected
															.getBookAssetType()
															.equals(EBookType.VIDEO
																	.toString())) {
														msg = String
																.format(mContext
																		.getResources()
																		.getString(
																				R.string.video_download_alert_wifi),
																		isPaused ? new DecimalFormat(
																				"##.##")
																				.format(Double
																						.parseDouble(responseObj
																								.getFileSize())
																						- Utils.getDownloadedZipFileSize(
																								userbookVo
																										.getBookID()
																										+ "",
																								userbookVo
																										.getBookISBN(),
																								responseObj
																										.getBookURL()
																										.contains(
																												".tar") ? ".tar"
																										: ".zip"))
																				: responseObj
																						.getFileSize());
													} else {
														msg = String
																.format(mContext
																		.getResources()
																		.getString(
																				R.string.book_download_alert_wifi),
																		isPaused ? new DecimalFormat(
																				"##.##")
																				.format(Double
																						.parseDouble(responseObj
																								.getFileSize())
																						- Utils.getDownloadedZipFileSize(
																								userbookVo
																										.getBookID()
																										+ "",
																								userbookVo
																										.getBookISBN(),
																								responseObj
																										.getBookURL()
																										.contains(
																												".tar") ? ".tar"
																										: ".zip"))
																				: responseObj
																						.getFileSize());
													}
												}
												// Yes queues the download; No undoes the queued
												// state set before the request.
												DialogUtils.showYesNoAlert(
														new View(mContext),
														mContext,
														"",
														msg,
														new OnDialogYesNoActionListner() {
															@Override
															public void onPostiveClick(
																	Object obj) {
																proceedDownloadBook(
																		position,
																		responseObj);
															}

															@Override
															public void onNegativeClick(
																	Object obj) {
																// Restores the state from before the tap, using the
																// isPaused flag captured earlier, then hides the
																// spinner and redraws the icon and overlay for that
																// state.
																if (isPaused) {
																	userbookVo
																			.setCurrentState(BookState.PAUSED);
																} else {
																	userbookVo
																			.setCurrentState(BookState.NOT_STARTED);
																}
																v.findViewById(
																		R.id.tvProgress)
																		.setVisibility(
																				View.GONE);
																v.findViewById(
																		R.id.circularProgress)
																		.setVisibility(
																				View.GONE);
																setOverlayIcon(
																		userbookVo,
																		(FrameLayout) v.findViewById(R.id.maskOverlay),
																		(TextView) v.findViewById(R.id.bookUpdateTV));
															}
														});
											}
										} else {
											proceedDownloadBook(position,
													responseObj);
										}

									}

									// Hands the URL to the book, wires its state changes to
									// stateUpdating for the tapped row, and queues it under the
									// current user id. A completed download is routed to
									// downloadCompletedInfo with the row view.
									private void proceedDownloadBook(
											final int position,
											final BookDownloadServiceResponse responseObj) {
										userbookVo.setDownloadURI(responseObj
												.getBookURL());
										userbookVo
												.setDownloadStateListener(new DownloadListener() {

													@Override
													public void stateUpdated(
															BookState state,
															IBook bookvo) {
														stateUpdating(position,
																state, bookvo,
																v);
													}

												});
										DownloadController
												.getInstance(mContext)
												.getDownloadManager()
												.addToQue(
														userbookVo,
														UserController
																.getInstance(
																		mContext)
																.getUserVO()
																.getUserID(),
														new DownloadCompleteListener() {

															@Override
															public void downloadCompleted(
																	IDownloadable sender,
																	boolean state) {
																downloadCompletedInfo(
																		(UserBookVO) sender,
																		state,
																		v);
															}

															// An interrupted download has no handling here;
															// later states still reach the row through the state
															// listener.
															@Override
															public void downloadIntrrupted(
																	IDownloadable sender) {

															}
														});
									}
								});
					}
				}
			} else {
				// The OK button of the no-internet alert has no action; the book keeps its
				// previous state.
				DialogUtils
						.showOKAlert(
								v,
								1,
								mContext,
								mContext.getResources().getString(
										R.string.alert_title),
								mContext.getResources().getString(
										R.string.no_internet),
								new OnDialogOkActionListner() {
									@Override
									public void onOKClick(View v) {
									}
								});
			}
		} else {
			// Any other state, for example one that is actively downloading, leads to stopDownload
			// on the manager. The inner check repeats two of the states already ruled out above.
			if (userbookVo.getCurrentState() != BookState.NOT_STARTED
					&& userbookVo.getCurrentState() != BookState.WAITING_TO_BE_IN_QUEUE) {
				// pause download
				DownloadController.getInstance(mContext).getDownloadManager()
						.stopDownload(userbookVo);
			}
		}
	}

	/**
	 * Runs after a download finishes or when a present package is tapped. It reports license use
	 * to the service and updates the book's state and row views from the answer. Nothing happens
	 * when state is false.
	 */
	private void downloadCompletedInfo(final UserBookVO sender,
			boolean state, final View v) {
		final UserBookVO tmpBook = sender;
		if (state) {
			// Offline, only an alert is shown and the book keeps its current state, so the report
			// is skipped until a later tap.
			if (!Utils.isOnline(mContext)) {
				DialogUtils.showOKAlert(new View(mContext), 1, mContext,
						mContext.getResources()
								.getString(R.string.alert_title), mContext
								.getResources().getString(R.string.no_internet),
						null);
			} else {
				// Reports license consumption for this book, mapping a "DEFAULT" book type to
				// "ANDROID" as in the download request.
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.bookLicenceConsumed(
								UserController.getInstance(mContext)
										.getUserVO().getToken(),
								tmpBook.getBookID(),
								tmpBook.getBookType().toString()
										.equalsIgnoreCase("DEFAULT") ? "ANDROID"
										: tmpBook.getBookType().toString(),
								new IServiceResponseListener() {

									@Override
									public void requestErrorOccured(
											ServiceException exeption) {
										// On any error the book is first marked UNZIPPED and the
										// progress views hidden; the error code may then change
										// that.
										tmpBook.setCurrentState(BookState.UNZIPPED);
										v.findViewById(R.id.tvProgress)
												.setVisibility(View.GONE);
										v.findViewById(R.id.circularProgress)
												.setVisibility(View.GONE);
										ServiceException exceptionObj = exeption;
										// As with the download request, only the first
										// invalid-field entry is checked. With no entries, the
										// book simply stays UNZIPPED.
										if (exceptionObj.getInvalidFields() != null
												&& !exceptionObj
														.getInvalidFields()
														.isEmpty()) {
											Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) exceptionObj
													.getInvalidFields()
													.entrySet().iterator()
													.next();
											if (UserController
													.getInstance(mContext)
													.getUserSettings()
													.getIsAutoLogOffEnabled()
													&& entry.getValue() == 103) {
												showSessionExpiredAlert();
											} else if (entry.getValue() == 911) {
												// Code 911 treats the book as fully available:
												// progress and overlay are hidden and the book is
												// marked DOWNLOADED and downloaded.
												v.findViewById(R.id.tvProgress)
														.setVisibility(View.GONE);
												v.findViewById(
														R.id.circularProgress)
														.setVisibility(
																View.GONE);
												v.findViewById(R.id.maskOverlay).setVisibility(
														View.GONE);
												tmpBook.setCurrentState(BookState.DOWNLOADED);
												tmpBook.setBookDownloaded(true);
											} else {
												// Other codes show a long toast with the text
												// Utils.getMessageForError returns for that code.
												DialogUtils
														.displayToast(
																mContext,
																Utils.getMessageForError(
																		mContext,
																		entry.getValue()),
																Toast.LENGTH_LONG,
																Gravity.CENTER);
											}
										}
									}

									@Override
									public void requestCompleted(
											IServiceResponse response) {
										Log.d("TEST", " licenceConsumed success");
										// A successful report leaves the book UNZIPPED with the
										// progress views hidden; the overlay is not touched here.
										tmpBook.setCurrentState(BookState.UNZIPPED);
										v.findViewById(R.id.tvProgress)
												.setVisibility(View.GONE);
										v.findViewById(R.id.circularProgress)
												.setVisibility(View.GONE);
									}
								});
			}
		}
	}

	/**
	 * Redraws one row for a download state sent by the download manager. Calls with a null state
	 * are ignored.
	 */
	private void stateUpdating(final int position, BookState bookState,
			final IBook sender, final View v) {

		if (bookState != null) {
			// The row's tag must hold an integer as text, or parseInt throws. If the row now shows
			// a different position, the update is dropped so a recycled row never shows another
			// book's progress.
			int mPosition = Integer.parseInt(v.getTag().toString());
			if (mPosition != position) {
				return;
			}

			switch (bookState) {
			// Before real progress arrives, the text shows a loading message and the spinner keeps
			// its space but is not drawn.
			case INITIALIZE:
				// put your loader
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);

				(v.findViewById(R.id.tvProgress)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tvProgress))
						.setText(mContext.getResources().getString(
								R.string.loading_progress));
				(v.findViewById(R.id.circularProgress))
						.setVisibility(View.INVISIBLE);
				break;
			case STARTED:
				// put your loader and percentage show text view
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);

				(v.findViewById(R.id.tvProgress)).setVisibility(View.VISIBLE);

				(v.findViewById(R.id.circularProgress))
						.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADING:
				// put your loader and percentage show text view
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);
				// Progress is read from the list entry at this position, not from the sender. For
				// example, 30 of 120 gives 25, shown as "25%" with the spinner at 25. Until some
				// bytes arrive the previous display is left as is.
				float prog = 0;
				float tot = 0;
				if (objects.get(position) != null) {
					prog = ((UserBookVO) objects.get(position)).getCurrSize();
					tot = ((UserBookVO) objects.get(position)).getTotalSize();
				}
				if (prog > 0) {
					float val = prog / tot * 100;
					v.findViewById(R.id.circularProgress).setVisibility(
							View.VISIBLE);
					v.findViewById(R.id.tvProgress)
							.setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.tvProgress)).setText(String
							.format("%.0f", val) + "%");
					((ProgressBar) v.findViewById(R.id.circularProgress))
							.setProgress((int) (val));
				}
				break;
			// NOT_STARTED, PAUSED and DOWNLOAD_ERROR show an icon again and hide progress, with
			// INVISIBLE so the layout keeps its size. NOT_STARTED and DOWNLOAD_ERROR show the
			// download icon, PAUSED the paused icon.
			case NOT_STARTED:
				// initial state to download book
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.bookUpdateTV))
						.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);

				v.findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.circularProgress).setVisibility(
						View.INVISIBLE);
				break;
			case PAUSED:
				// show the paused-download icon
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.bookUpdateTV))
						.setText(ShelfUIConstants.DOWNLOAD_PAUSE_IC_TEXT);

				v.findViewById(R.id.circularProgress).setVisibility(
						View.INVISIBLE);
				v.findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
				break;

			// Queued rows show the progress text with no icon; the spinner keeps whatever
			// visibility it had.
			case WAITING_TO_BE_IN_QUEUE:
				(v.findViewById(R.id.tvProgress)).setVisibility(View.VISIBLE);
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);
				break;
			// UNZIPPED hides icon, text and spinner but leaves the overlay as it was.
			case UNZIPPED:
				v.findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.bookUpdateTV).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.circularProgress).setVisibility(
						View.INVISIBLE);

				break;
			// Unlike DOWNLOAD_ERROR, this makes the icon visible without setting its text, so it
			// shows the last text set.
			case UNZIP_ERROR:
				// display download button
				v.findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.VISIBLE);
				v.findViewById(R.id.circularProgress).setVisibility(
						View.INVISIBLE);

				break;
			case DOWNLOAD_ERROR:
				// display download button
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.bookUpdateTV))
						.setText(ShelfUIConstants.DOWNLOAD_IC_TEXT);

				v.findViewById(R.id.tvProgress).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.circularProgress).setVisibility(
						View.INVISIBLE);

				break;
			// A finished download shows the progress text, then goes on to the license-consumed
			// report.
			case COMPLETED:
				(v.findViewById(R.id.tvProgress)).setVisibility(View.VISIBLE);
				downloadCompletedInfo((UserBookVO) sender, true, v);
				break;
			// Only DOWNLOADED hides the mask overlay, along with the icon and progress text.
			case DOWNLOADED:
				(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);
				v.findViewById(R.id.tvProgress).setVisibility(View.GONE);
				v.findViewById(R.id.maskOverlay).setVisibility(View.GONE);
				break;
			// The null checks guard rows without these ids. The case then falls through to
			// default, which only breaks.
			case IN_QUEUE:
				if (v.findViewById(R.id.bookUpdateTV) != null) {
					(v.findViewById(R.id.bookUpdateTV)).setVisibility(View.GONE);
				}
				if (v.findViewById(R.id.tvProgress) != null) {
					(v.findViewById(R.id.tvProgress))
							.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		}
	}

	/**
	 * Public so other classes can reuse it. OK removes the current user's login record from the
	 * database, then starts the launcher activity; there is no cancel path.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils.showOKAlert(new View(mContext), 1, mContext, mContext
				.getResources().getString(R.string.alert_title), mContext
				.getResources().getString(R.string.alert_session_expired),
				new OnDialogOkActionListner() {

					@Override
					public void onOKClick(View v) {
						DBController
								.getInstance(mContext)
								.getManager()
								.logoutUserByID(
										UserController
												.getInstance(mContext)
												.getUserVO().getUserID());
						Utils.startLauncherActivity(mContext);
					}
				});
	}

	/**
	 * Launches the viewer for a book or video. Videos go to the YouTube activity or to
	 * LinkVideoPlayer with a stream type, other assets to a reader activity. It does nothing
	 * unless the storage permission is granted.
	 */
	private void openBook(final IBook mCurrBookSelected, final View rootView) {
		if (ContextCompat.checkSelfPermission(mContext,
				Constants.PERMISSIONS_STORAGE[1]) != PackageManager.PERMISSION_GRANTED) {
			return;

		} else {
			// Marks a reader as open before any branch; the EPUB path and the missing-folder
			// dialog clear it again.
			GlobalDataManager.getInstance().setBookReaderOpen(true);
			if (mCurrBookSelected.getBookAssetType() != null
					&& mCurrBookSelected.getBookAssetType().equals(
							EBookType.VIDEO.toString())) {
				// One bundle is shared by the Kaltura, Vimeo and local-file launches; each branch
				// adds its own path, stream and class fields before starting LinkVideoPlayer with
				// request code 1.
				Intent intent = new Intent(mContext, LinkVideoPlayer.class);
				Bundle b = new Bundle();
				b.putBoolean("isOriantationLocked", false);
				b.putBoolean("isBookshelfLaunch", true);
				b.putBoolean("isInline", false);
				b.putBoolean("isPlaying", true);
				b.putLong("bookID", mCurrBookSelected.getBookID());
				// The class id comes from the first class in the list, with null or empty replaced
				// by "0". With no class list it stays null.
				String cID = null;
				if (mCurrBookSelected.getClassList() != null
						&& !mCurrBookSelected.getClassList().isEmpty()
						&& mCurrBookSelected.getClassList().get(0) != null) {
					cID = mCurrBookSelected.getClassList().get(0).getID();
					if (cID == null || cID.isEmpty()) {
						cID = "0";
					}
				}

				// Here the mode must equal "Online" exactly; any other casing takes the local-file
				// branch below. The source names are matched ignoring case.
				if (mCurrBookSelected.getBookMode() != null
						&& mCurrBookSelected.getBookMode().equals("Online")) {
					if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Youtube")) {
						if (Utils.isOnline(mContext)) {
							// Takes the video id after "watch?v=", "/videos/" or "embed/", up to
							// the next '#', '&' or '?'. For example ".../watch?v=abc123&t=5" gives
							// "abc123". Without a match no activity is started.
							final Pattern compiledPattern = Pattern
									.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
							final Matcher matcher = compiledPattern
									.matcher(mCurrBookSelected.getBookFilePath());
							if (matcher.find()) {

								// YouTube videos use their own activity with the video id, class
								// id and book id, not the shared bundle.
								Intent i = new Intent(mContext,
										YoutubeViewActivity.class);
								i.putExtra("VideoID", matcher.group());
								i.putExtra("classID", cID);
								i.putExtra("bookID",
										mCurrBookSelected.getBookID());
								((Activity) mContext).startActivityForResult(i,
										1);
							}
						} else {
							DialogUtils
									.showOKAlert(
											null,
											1,
											mContext,
											mContext.getResources().getString(
													R.string.alert_title),
											mContext.getResources().getString(
													R.string.no_internet),
											new OnDialogOkActionListner() {
												@Override
												public void onOKClick(View v) {
												}
											});
						}
					} else if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Kaltura")) {
						// Kaltura passes the stored file path unchanged as the video path.
						if (Utils.isOnline(mContext)) {
							b.putString("videopath",mCurrBookSelected.getBookFilePath());
							b.putBoolean("isOnline", true);
							b.putString("streamType",
									LinkVO.LinkType.KALTURASTREAMING.toString());
							b.putString("classID", cID);
							intent.putExtras(b);
							((Activity) mContext).startActivityForResult(intent, 1);
						} else {
							DialogUtils
									.showOKAlert(
											null,
											1,
											mContext,
											mContext.getResources().getString(
													R.string.alert_title),
											mContext.getResources().getString(
													R.string.no_internet),
											new OnDialogOkActionListner() {
												@Override
												public void onOKClick(View v) {
												}
											});
						}
					} else if (mCurrBookSelected.getBookSource() != null
							&& mCurrBookSelected.getBookSource()
									.equalsIgnoreCase("Vimeo")) {
						if (Utils.isOnline(mContext)) {
							// Vimeo keeps only the last path segment with a leading slash. For
							// example a path ending in "/12345" gives "/12345".
							Uri uri = new Uri.Builder()
									.path(mCurrBookSelected.getBookFilePath())
									.build();
							final String data = "/"
									+ uri.getLastPathSegment();
							b.putString("videopath", data);
							b.putBoolean("isOnline", true);
							b.putString("streamType",
									LinkVO.LinkType.VIMEO_VIDEO.toString());
							b.putString("classID", cID);
							intent.putExtras(b);
							((Activity) mContext).startActivityForResult(intent, 1);
						} else {
							DialogUtils
									.showOKAlert(
											null,
											1,
											mContext,
											mContext.getResources().getString(
													R.string.alert_title),
											mContext.getResources().getString(
													R.string.no_internet),
											new OnDialogOkActionListner() {
												@Override
												public void onOKClick(View v) {
												}
											});
						}
					}
				} else {					
					// Offline videos are searched in the book's local folder. A missing folder
					// makes listFiles return null, which is treated as an empty list.
					File[] fileList = new File(Utils.getBookFolderPathCompat("" + mCurrBookSelected.getBookID(), mCurrBookSelected.getBookISBN())).listFiles();
					File videoFile = null;
					for (File f : fileList != null ? fileList : new File[0]) {
						// The first file whose MIME type contains "video" is used. If none
						// matches, the bundle carries no video path or isOnline flag but the
						// player is still started.
						String steMimeType = Utils
								.getMimeType(f.getAbsolutePath());
						if (steMimeType.contains("video")) {
							videoFile = f;
							break;
						}
					}
					if (videoFile != null) {
						b.putString("videopath", videoFile.getAbsolutePath());
						b.putBoolean("isOnline", false);
					}
					b.putString("streamType", LinkVO.LinkType.VIDEO.toString());
					intent.putExtras(b);
					((Activity) mContext).startActivityForResult(intent, 1);
				}
			} else {
				// Non-video assets open from the book's local folder; the book type is read from
				// the eBook.xml inside it.
				final String path = Utils.getBookFolderPathCompat("" + mCurrBookSelected.getBookID(),
						mCurrBookSelected.getBookISBN());
				EBookType type = com.rentalio.bookreader.utils.Utils.readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml");
				// Background sync is requested only for a non-EPUB, non-prepacked book whose
				// folder exists.
				if (new File(path).exists()
						&& !mCurrBookSelected.getBookAssetType()
								.equalsIgnoreCase("EPUB")
						&& !mCurrBookSelected.IsPrepackedBook()) {
					KitabooServiceAPI
							.getObject()
							.getServiceAdapter()
							.backgroundSync(
									mCurrBookSelected.getBookID(),
									UserController.getInstance(mContext)
											.getUserVO().getUserID());
				}
				// The Runnable is run in place below, so the launch happens on the calling thread
				// before openBook returns.
				Runnable run = new Runnable() {
					@Override
					public void run() {
						Intent subActivity = null;
						// The reader activity is chosen from the stored player type: MOBILE,
						// TAB_ENTERPRISE or TAB_OLD, compared ignoring case. With any other value
						// subActivity stays null here.
						String strPlayerType = Utils
								.getSharedPreferenceStringValue(mContext,
										"myPrefs",
										Constants.PLAYER_TYPE, "");
						if (strPlayerType.equalsIgnoreCase(KitabooPlayerType.MOBILE
								.toString())) {
							subActivity = new Intent(mContext,
									KitabooMobilePlayer.class);
						} else if (strPlayerType
								.equalsIgnoreCase(KitabooPlayerType.TAB_ENTERPRISE
										.toString())) {
							subActivity = new Intent(mContext,
									KitabooEnterpriseReader.class);
						} else if (strPlayerType
								.equalsIgnoreCase(KitabooPlayerType.TAB_OLD
										.toString())) {
							subActivity = new Intent(mContext,
									KitabooBookReader.class);
						}
						try {

							// When the folder exists, the reader is launched. When it is missing,
							// an error dialog offers to reset the book.
							if (new File(path).exists()) {
								if (mCurrBookSelected.getBookAssetType()
										.equalsIgnoreCase("EPUB")) {
									// EPUB books replace the chosen reader with InitBook and clear
									// the reader-open flag set at the start of openBook. The
									// extras pass the user's identity, token, encryption flag and
									// the highlight, note and auto log-off settings.
									GlobalDataManager.getInstance()
											.setBookReaderOpen(false);
									subActivity = new Intent(mContext,
											InitBook.class);
									subActivity
											.putExtra(
													"userToken",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getToken());
									subActivity
											.putExtra(
													"clientID",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getClientID());
									subActivity
											.putExtra(
													"roleName",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getRoleName());
									subActivity
											.putExtra(
													"firstName",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getFirstName());
									subActivity
											.putExtra(
													"id",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getUserID());
									subActivity.putExtra(
											"isEncrypt",
											mCurrBookSelected.isBookEncrypt());
									subActivity
											.putExtra(
													"userName",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getUserName());
									subActivity
											.putExtra(
													"lastName",
													UserController
															.getInstance(
																	mContext)
															.getUserVO()
															.getLastName());
									subActivity
											.putExtra(
													"isHighlightEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.getIsHighlightEnabled());
									subActivity
											.putExtra(
													"isNoteEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.getIsNoteEnabled());
									subActivity
											.putExtra(
													"isHighStudStudEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.isHighlightStudentStudentEnable());
									subActivity
											.putExtra(
													"isHighTechStudEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.isHighlightTeacherStudentEnable());
									subActivity
											.putExtra(
													"isNoteStudStudEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.isNoteStudentStudentEnable());
									subActivity
											.putExtra(
													"isNoteTechStudEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.isNoteTeacherStudentEnable());
									subActivity
											.putExtra(
													"isAutoLogOffEnabled",
													UserController
															.getInstance(
																	mContext)
															.getUserSettings()
															.getIsAutoLogOffEnabled());
								}
								// The row's on-screen position and size are passed along with the
								// orientation. The book extras cover ISBN, path, type, title, id,
								// access, version and highlight and word limits.
								File f = new File(path);
								if (f.exists()) {
									int orientation = mContext.getResources()
											.getConfiguration().orientation;
									// The reader is started with request code 1002.
									// overridePendingTransition(0, 0) turns off the default
									// activity animation.
									subActivity
											.putExtra(".orientation",
													orientation)
											.putExtra(".left",
													rootView.getLeft())
											.putExtra(".top",
													rootView.getTop())
											.putExtra(".width",
													rootView.getWidth())
											.putExtra(".height",
													rootView.getHeight())
											.putExtra("isbn",
													mCurrBookSelected
															.getBookISBN())
											.putExtra("rootPath", path)
											.putExtra("booktype",
													type.toString())
											.putExtra("title",
													mCurrBookSelected
															.getBookTitle())
											.putExtra("bookid",
													mCurrBookSelected
															.getBookID())
											.putExtra(
													"prepackedbook",
													mCurrBookSelected
															.IsPrepackedBook())
											.putExtra(
													"classAssociated",
													mCurrBookSelected
															.IsClassAssociated())
											.putExtra(
													"chapteraccess",
													mCurrBookSelected
															.getBookChapterAccess())
											.putExtra(
													"bookversion",
													mCurrBookSelected
															.getUpdatedBookVersion())
											.putExtra(
													"bookMaxHeighlights",
													mCurrBookSelected
															.getMaxHighlight())
											.putExtra("bookMaxWords",
													mCurrBookSelected
															.getMaxWords());

									((Activity) mContext).startActivityForResult(subActivity,
											1002);
									((Activity) mContext).overridePendingTransition(
											0, 0);
								}
							} else {
								// The book itself is passed as the dialog's object so both buttons
								// get it back. Yes and No do the same thing: clear the reader-open
								// flag and reset the book's stored state.
								DialogUtils.showYesNoAlert(
										mCurrBookSelected,
										mContext,
										mContext.getResources().getString(
												R.string.book_error),
										mContext.getResources().getString(
												R.string.error_in_open_book),
										new OnDialogYesNoActionListner() {

											@Override
											public void onPostiveClick(
													Object obj) {
												IBook vo = (IBook) obj;
												GlobalDataManager.getInstance()
														.setBookReaderOpen(
																false);
												restoreBookState(vo);

											}

											@Override
											public void onNegativeClick(
													Object obj) {
												IBook vo = (IBook) obj;
												GlobalDataManager.getInstance()
														.setBookReaderOpen(
																false);
												restoreBookState(vo);
											}
										});
							}
						} catch (Exception e) {
							// Any exception during the launch is only printed; no activity is
							// started and the reader-open flag stays as set.
							e.printStackTrace();
						}
					}
				};
				run.run();
			}

		}
	}

	/**
	 * Resets a book to not downloaded, both in the database and on the object. Each database call
	 * uses the current user id.
	 */
	public void restoreBookState(IBook vo) {
		UserBookVO userbookVo = (UserBookVO) vo;
		// The last visited page is set back to 1 for this user and book; both ids are cast to int
		// for this call.
		DBController
				.getInstance(mContext)
				.getManager()
				.setLastVisitedPageID(
						1,
						(int) UserController.getInstance(mContext)
								.getUserVO().getUserID(),
						(int) userbookVo.getBookID());
		DBController
				.getInstance(mContext)
				.getManager()
				.setBookDownloaded(
						userbookVo.getBookID(),
						UserController.getInstance(mContext)
								.getUserVO().getUserID(), false);
		// The category mapping is deleted with the book's current category id, so this must run
		// before the id is zeroed below.
		DBController
				.getInstance(mContext)
				.getManager()
				.deleteBookFromCategoryBookMappingTable(
						userbookVo.getBookID(),
						UserController.getInstance(mContext)
								.getUserVO().getUserID(),
						userbookVo.getCategoryID());
		// The in-memory flags match the database: not downloaded, not downloading, NOT_STARTED, no
		// category and no physical package.
		userbookVo.setBookDownloaded(false);
		userbookVo.setisBookDownloading(false);
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		userbookVo.setCategoryID(0L);
		userbookVo.setPhysicalPackageAvailable(false);
		// The user's own data for the book is removed last.
		DBController
				.getInstance(mContext)
				.getManager()
				.deleteBookUgcDataAfterBookDelete(
						UserController.getInstance(mContext)
								.getUserVO().getUserID(),
						userbookVo.getBookID());
	}

	/**
	 * Returns the stored file size string, or null when it should not be shown.
	 */
	public String calculateBookFileSize(IBook vo) {

		String bookSize = null;
		// A size is returned only when the resource flag allows on-disk sizes, the book is
		// downloaded, it has no collections (null or empty), and a size is stored. For example, a
		// downloaded single book with size "25.4" returns "25.4", while a collection entry returns
		// null.
		if (mContext.getResources().getBoolean(
				R.bool.show_file_size_ondisk)
				&& vo.isBookDownloaded()
				&& (vo.getBookCollections() == null || vo.getBookCollections()
						.size() <= 0) && vo.getBookFileSize() != null) {
			bookSize = vo.getBookFileSize();
		}
		return bookSize;
	}
}
