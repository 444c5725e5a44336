package com.rentalio.services.background;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.R;
import com.rentalio.services.abstracts.SyncAdapterFinishListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.handler.BookBackgroundFetchUGCHandler;
import com.rentalio.services.handler.BookBackgroundSyncHandler;
import com.rentalio.services.handler.FecthCollaborationDataHandler;
import com.rentalio.services.handler.FetchCollaborationMappingDataHandler;
import com.rentalio.services.handler.FetchTeacherAnnotationHandler;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BackGroungUGCSyncResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationResponse;
import com.rentalio.services.kitaboo.response.FetchCollaborationShareDataResponse;
import com.rentalio.services.kitaboo.response.FetchTeacherAnnotationsResponse;
import com.rentalio.services.kitaboo.response.PageTrackingServiceResponse;
import com.rentalio.services.kitaboo.response.RefreshUserTokenResponse;
import com.rentalio.services.kitaboo.response.SaveCollaborationDataResponse;
import com.rentalio.services.kitaboo.response.SaveStudentAnnotationResponse;
import com.rentalio.services.kitaboo.response.ScormActivityResponce;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;

import org.json.JSONException;

/**
 * Each instance owns its book queue and class fields, while isSynching and the finish listener are
 * static and so shared by every instance; setFinishListener can therefore be called without a
 * reference to an adapter.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Pairs of book and user waiting for a sync chain. addToQueue skips a pair whose book ID and
	 * user ID are already queued. processItem removes the head before starting its chain, and
	 * several listeners clear the whole queue when a step gets a null response.
	 */
	LinkedList<Pair<IBook, IUser>> mBookQueue = new LinkedList<Pair<IBook, IUser>>();
	/**
	 * Class list of the book queued last, set by addToQueue or startSync; mClassID takes the ID of
	 * its first class, or "0" when the list is empty.
	 */
	private ArrayList<IClass> mClassList;
	private String mClassID;
	Context _mcontext;
	/**
	 * The BOOKID extra of the latest onPerformSync. Bundle.getLong returns 0 for a missing key, so
	 * a missing key and null extras both give 0.
	 */
	private long _bookID;
	/**
	 * Static so that setFinishListener can set it without an instance; endSync calls whichever
	 * listener was set last, and each later call replaces the earlier one.
	 */
	private static SyncAdapterFinishListener mSyncAdapterFinishListener;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		_mcontext = context;

	}

	/**
	 * Called by the sync framework on the adapter's worker thread. The account, authority,
	 * provider and SyncResult are not used, so the framework gets no error or stats back. Example:
	 * extras with BOOKID 42 sync only book 42; extras without the key, or null extras, pass 0,
	 * which queues every book marked for syncing.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider,
			SyncResult syncResult) {

		if (extras != null) {
			_bookID = extras.getLong("BOOKID");
			startSync(extras.getLong("BOOKID"));
		} else {
			_bookID = 0;
			startSync(0);
		}

	}

	/**
	 * The class fields are set before the duplicate check, so a rejected duplicate still
	 * overwrites mClassID. Example: with the pair book 5 and user 1 queued, adding book 5 for user
	 * 1 again leaves the queue as it was, while book 5 for user 2 is appended at the end.
	 */
	public void addToQueue(IBook bookV, IUser user) {
		mClassList = bookV.getClassList();
		if (mClassList.size() > 0) {
			mClassID = mClassList.get(0).getID();
		} else {
			mClassID = "0";
		}
		boolean isExistsInCollection = false;
		// Linear scan of the queue; the first match is enough to reject the new pair.
		for (Pair<IBook, IUser> val : mBookQueue) {
			if (val.first.getBookID() == bookV.getBookID()
					&& val.second.getUserID() == user.getUserID()) {
				isExistsInCollection = true;
				break;
			}
		}
		if (!isExistsInCollection) {
			mBookQueue.addLast(new Pair<IBook, IUser>(bookV, user));
		}
	}

	/**
	 * Shared by every instance. Set in processItem and cleared wherever a book's chain ends: where
	 * page tracking completes or fails, or where an earlier step stops the chain. setFinishListener
	 * reads it to decide whether to fire at once.
	 */
	static boolean isSynching = false;

	/**
	 * Ends the sync and tells the finish listener, if one is set.
	 */
	private static void endSync() {
		// The flag is cleared before the listener runs, so a listener that calls setFinishListener
		// from onSyncFinished sees no sync in progress and has the new listener called at once.
		isSynching = false;
		if (mSyncAdapterFinishListener != null)
			mSyncAdapterFinishListener.onSyncFinished();
	}

	/**
	 * Does nothing when no user is logged in: no book is queued, isSynching is not set and the
	 * finish listener is not called. A non-zero bookID queues just that book for the logged-in
	 * user; 0 queues every book that getAllBooksByUserIDForSyncing returns, through addToQueue and
	 * its duplicate check.
	 */
	public void startSync(long bookID) {
		IUser user = DBController.getInstance(getContext()).getManager()
				.getLogInUserVO();
		if (user != null) {
			ArrayList<IBook> _bookArrayList = DBController
					.getInstance(getContext()).getManager()
					.getAllBooksByUserIDForSyncing(user.getUserID());
			// This branch calls setUgcChangedStatus(true) on the fetched book object and appends
			// it directly, without the duplicate check that addToQueue applies.
			if (bookID != 0) {

				IBook bookV = DBController.getInstance(getContext())
						.getManager()
						.getBooksByUserAndBookID(user.getUserID(), bookID);
				bookV.setUgcChangedStatus(true);
				mClassList = bookV.getClassList();
				if (mClassList.size() > 0) {
					mClassID = mClassList.get(0).getID();
				} else {
					mClassID = "0";
				}
				mBookQueue.addLast(new Pair<IBook, IUser>(bookV, user));
			} else {
				
				for (int i = 0; i < _bookArrayList.size(); i++) {
					IBook bookV = _bookArrayList.get(i);
					addToQueue(bookV, user);
				}
			}
			// Processing starts only when the queue holds at least one pair and the database
			// manager exists and reports a login through isCheckLogin; otherwise the pairs stay
			// queued and no chain starts.
			if (mBookQueue.size() > 0) {
				if (DBController.getInstance(_mcontext).getManager() != null
						&& DBController.getInstance(_mcontext).getManager()
								.isCheckLogin()) {
					processItem();
				}
			}
		}
	}

	/**
	 * Handles one pair per call: the head is removed before its chain starts, and isSynching is
	 * set so that setFinishListener waits for endSync. An empty queue returns without touching the
	 * flag.
	 */
	public void processItem() {
		Pair<IBook, IUser> poll = mBookQueue.pollFirst();
		if (poll != null) {
			try {
				isSynching = true;

				// The last-sync timestamp, escaped through Utils.escapeString, is passed unchanged
				// down the whole chain, so every step for this book asks about the same starting
				// moment.
				String timeStamp = getLastSyncedDateTime(poll.first, poll.second);
				timeStamp = Utils.escapeString(timeStamp);
				// Choice of first step: flag false gives the UGC fetch; flag true with a role
				// other than INSTRUCTOR (compared ignoring case) starts with teacher annotations,
				// which then lead to the UGC fetch; flag true with INSTRUCTOR goes straight to the
				// UGC fetch. A missing preference reads as false.
				boolean isClassAssociated = Utils.getSharedPreferenceBooleanValue(_mcontext, "isClassAsscocoated", false);

				if (!isClassAssociated)
				{
					fetchUGCService(timeStamp, poll);
				}
				else if (!poll.second.getRoleName().equalsIgnoreCase("INSTRUCTOR"))
				{
					fetchTeacherAnnotationService(timeStamp, poll);
				}
				else
				{
					fetchUGCService(timeStamp, poll);
				}

			} catch (Exception e) {
				// Only exceptions thrown while starting the first request land here; they are
				// printed when debug is on, and no later step runs for this pair.
				if (Constants.IS_DEBUG_ENABLED)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Reached only when saveUGCService was told the book was submitted. On an error or any
	 * non-null response the chain moves on to fetchCollabService with the same timestamp and pair.
	 */
	private void submitAnnotationService(final String timestamp,
			final Pair<IBook, IUser> param) throws  Exception, JSONException {
		final long userID = param.second.getUserID();
		KitabooServiceAPI.getObject().getServiceAdapter()
				.submitStudentAnnotation(param.first.getBookID(),
						param.second.getToken(), new IServiceResponseListener() {

							@Override
							public void requestErrorOccured(ServiceException exeption) {

								try {
									fetchCollabService(timestamp, param);
								} catch (ServiceException e) {
									if (Constants.IS_DEBUG_ENABLED)
										e.printStackTrace();
								}
							}

							@Override
							public void requestCompleted(IServiceResponse response) {
								if (response != null) {
									// The database is updated only for a successful response of
									// the SAVETSTUDENTANNOTATIONS type; a non-null response of
									// another type, or one that failed, still continues to the
									// collaboration fetch.
									if (response.getResponseRequestType().equals(
											Constants.SERVICETYPES.SAVETSTUDENTANNOTATIONS)) {
										SaveStudentAnnotationResponse responseObj = (SaveStudentAnnotationResponse) response;
										if (responseObj.isSuccess()) {

											DBController
													.getInstance(getContext())
													.getManager()
													.updateSubmittedAnnotation(
															getContext(), userID,
															param.first.getBookID());
											// Marks the user-book mapping as submitted with the
											// timestamp this sync started from, using the userID
											// captured before the request was sent.
											DBController
													.getInstance(getContext())
													.getManager()
													.updateUerAndBookMappingIsSubmitted(
															0, param.first.getBookID(),
															userID,
															timestamp);
										}
									}
									try {
										fetchCollabService(timestamp, param);
									} catch (ServiceException e) {
										if (Constants.IS_DEBUG_ENABLED)
											e.printStackTrace();
									}
								} else {
									// A null response clears every queued book, not just this one,
									// and the chain for this book stops here, ending the sync.
									mBookQueue.clear();
									endSync();
								}

							}
						});
	}

	/**
	 * Fetches collaboration share data and then hands over to savePageTrakingData and
	 * FetchScormDataForBook, which close the chain. A null response ends the sync without either
	 * of them.
	 */
	private void fetchUgcCollbMappingData(final String timestamp,
			final Pair<IBook, IUser> param) throws ServiceException {
		try {
			final long bookID = param.first.getBookID();
			final long userID = param.second.getUserID();
			KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.fetchCollaborationShareData(param.first.getBookID(),
							timestamp, param.second.getToken(),
							new IServiceResponseListener() {
								@Override
								public void requestErrorOccured(
										ServiceException response) {
									// On error the page tracking is still sent and then the
									// remaining queue is cleared; the SCORM fetch runs even if
									// either of those throws, since it sits outside this try.
									try {
										savePageTrakingData(timestamp, param);
										mBookQueue.clear();

									} catch (Exception e) {
										if (Constants.IS_DEBUG_ENABLED)
											e.printStackTrace();
									}
									FetchScormDataForBook(param);
								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {

									if (response != null) {
										if (response
												.getResponseRequestType()
												.equals(Constants.SERVICETYPES.FETCH_COLLAB_SHARE_DATA_REQUEST)) {
											FetchCollaborationShareDataResponse responseObj = (FetchCollaborationShareDataResponse) response;
											if (responseObj.isSuccess()) {
												try {
													new FetchCollaborationMappingDataHandler(
															getContext())
															.handleResponseRsponse(
																	bookID,
																	userID,
																	responseObj
																			.getFetchCollaborationShareDataList());
												} catch (Exception e) {
													if (Constants.IS_DEBUG_ENABLED)
														e.printStackTrace();
												}
											}
										}
										try {
											savePageTrakingData(timestamp,
													param);
										} catch (Exception e) {
											if (Constants.IS_DEBUG_ENABLED)
												e.printStackTrace();
										}
										// The SCORM fetch starts once savePageTrakingData has
										// returned; on this path endSync comes only from the
										// page-tracking listener, so the finish listener does not
										// wait for the SCORM fetch.
										FetchScormDataForBook(param);
									} else {
										// No page tracking follows, so the sync ends here.
										mBookQueue.clear();
										endSync();
									}
								}
							});

		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
			// Exceptions thrown while sending are rethrown as a ServiceException naming this
			// method; the listeners that call it print and drop it.
			throw new ServiceException(-3,
					"fetchUgcCollbMappingData: " + e.toString(), null, null);
		}
	}

	/**
	 * Has no body, so a true result from BookBackgroundFetchUGCHandler has no further effect.
	 */
	private void broadcastRefreshPage() {
	}

	/**
	 * Uploads page-tracking data. This is the last step of a book's chain; it ends the sync and
	 * notifies the listener.
	 */
	private void savePageTrakingData(final String timestamp,
			final Pair<IBook, IUser> param) throws ServiceException {
		try {
			Log.d("UGC", " saveTrackingData: " + param);
			KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.pageTracking(param.first, param.second,
							new IServiceResponseListener() {
								@Override
								public void requestErrorOccured(
										ServiceException response) {
									// Every error ends the sync and notifies the listener, except a
									// session error that starts a token refresh: its retry or its
									// failure ends the sync then.
									try {
										Log.d("UGC", " saveTrackingData: Error ");
										ServiceException exceptionObj = response;
										// Only the first entry of the invalid-field map is
										// examined; with several entries, which one comes first
										// depends on the map's iteration order. The Integer value
										// is unboxed for the == 103 tests, so it is compared by
										// value.
										if (exceptionObj != null
												&& !exceptionObj
														.getInvalidFields()
														.isEmpty()) {
											Iterator<Entry<String, Integer>> iterator = exceptionObj
													.getInvalidFields()
													.entrySet().iterator();
											Entry<String, Integer> entry = iterator
													.next();
											// 103: user session expired
											if (UserController
													.getInstance(_mcontext)
													.getUserSettings()
													.getIsAutoLogOffEnabled()
													&& entry.getValue() == 103) {
												// Reached with auto log-off enabled and code 103:
												// only the alert is shown and no token refresh is
												// tried.
												showSessionExpiredAlert();
												endSync();
											}

											else if (entry.getValue() == 103
													&& !response
															.getResponseRequestType()
															.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

												// Reached for 103 without auto log-off. The
												// request-type test keeps a failed token refresh
												// from starting another refresh; any other code goes
												// to the plain endSync below.
												KitabooServiceAPI
														.getObject()
														.getServiceAdapter()
														.refreshUserToken(
																UserController
																		.getInstance(
																				_mcontext)
																		.getUserVO()
																		.getToken(),
																response.getResponseRequestType()
																		.toString(),
																new IServiceResponseListener() {
																	@Override
																	public void requestCompleted(
																			IServiceResponse response) {

																		RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
																		DBController
																				.getInstance(
																						_mcontext)
																				.getManager()
																				.updateUserToken(
																						responseObj
																								.getUserVO());

																		// The new token is written to the pair's shared user
																		// object, so the retry and any later step that reads
																		// param.second send it.
																		param.second
																				.setToken(responseObj
																						.getUserVO()
																						.getToken());

																		try {
																			// The retry runs on a new thread and repeats the
																			// whole page-tracking upload with the original
																			// timestamp; its own listener then ends the sync.
																			new Thread(
																					new Runnable() {
																						@Override
																						public void run() {
																							try {
																								savePageTrakingData(
																										timestamp,
																										param);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					})
																					.start();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}

																	}

																	@Override
																	public void requestErrorOccured(
																			ServiceException exeption) {

																		showSessionExpiredAlert();
																		endSync();

																	}
																});

											} else {
												endSync();
											}

										} else {
											// An error without invalid fields, e.g. when there is no
											// page tracking to send, ends the sync too.
											endSync();
										}
										// Runs after every branch above, including the one that
										// only started a token refresh, so the book's UGC-changed
										// status is set to false before the retried upload has a
										// result.
										DBController
												.getInstance(getContext())
												.getManager()
												.setBookUgcChangedStatus(
														param.first.getBookID(),
														param.second
																.getUserID(),
														false);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {

									if (response != null) {
										Log.d("UGC", " saveTrackingData: Completed ");
										if (response
												.getResponseRequestType()
												.equals(Constants.SERVICETYPES.PAGETRACKINGREQUEST)) {
											PageTrackingServiceResponse responseObj = (PageTrackingServiceResponse) response;
											// Local page-tracking rows are deleted only after a
											// successful upload, while the UGC-changed status is
											// reset for any response of the PAGETRACKINGREQUEST
											// type. Example: a failed upload keeps the rows for
											// the next sync but still resets the changed status.
											if ((responseObj != null)
													&& responseObj.isSuccess())
												DBController
														.getInstance(
																getContext())
														.getManager()
														.deletePageTrackingData(
																getContext(),
																param.second
																		.getUserID(),
																param.first
																		.getBookID());

											try {
												DBController
														.getInstance(
																getContext())
														.getManager()
														.setBookUgcChangedStatus(
																param.first
																		.getBookID(),
																param.second
																		.getUserID(),
																false);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									} else {
										mBookQueue.clear();
									}
									// endSync runs for every response here, null or not; a null
									// response also clears the rest of the queue first.
									endSync();
								}
							});

		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
			throw new ServiceException(-3,
					"savePageTrakingData: " + e.toString(), null, null);
		}
	}

	/**
	 * Shows a short, centred toast with the session-expired string, using the context given to the
	 * constructor.
	 */
	public void showSessionExpiredAlert() {
		DialogUtils.displayToast(_mcontext, _mcontext.getResources().getString(
				R.string.alert_session_expired), Toast.LENGTH_SHORT,
				Gravity.CENTER);
	}

	/**
	 * Falls back to the fixed timestamp string when the database has no usable value. Example:
	 * null, an empty string or a one-character string give the fallback; any longer string is
	 * returned as stored.
	 */
	private String getLastSyncedDateTime(IBook book, IUser user) {
		String lastSyncedOn = "1970-01-01 00:00:01";
		String returnValue = DBController
				.getInstance(getContext())
				.getManager()
				.getLastSyncedDateTime(getContext(), user.getUserID(),
						book.getBookID());
		if (returnValue != null && returnValue.length() > 1)
			lastSyncedOn = returnValue;
		return lastSyncedOn;
	}

	/**
	 * First step for a class-associated user who is not an instructor. Any response, null or not,
	 * moves on to fetchUGCService with the same timestamp; an error stops the chain unless a token
	 * refresh retries this step.
	 */
	private void fetchTeacherAnnotationService(
			final String timeStamp, final Pair<IBook, IUser> param) throws ServiceException {

		try {
			long userID = param.second.getUserID();
			String usertoken = param.second.getToken();
			KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.getTeacherAnnotation(param.first, usertoken, timeStamp,
							new IServiceResponseListener() {

								@Override
								public void requestErrorOccured(
										ServiceException response) {
									try {

										Log.d("UGC", " saveTrackingData: Error ");
										ServiceException exceptionObj = response;
										// Same 103 handling as in savePageTrakingData, except that
										// the auto log-off alert is followed by the shared endSync
										// below rather than one of its own.
										if (exceptionObj != null
												&& !exceptionObj
														.getInvalidFields()
														.isEmpty()) {
											Iterator<Entry<String, Integer>> iterator = exceptionObj
													.getInvalidFields()
													.entrySet().iterator();
											Entry<String, Integer> entry = iterator
													.next();
											if (UserController
													.getInstance(_mcontext)
													.getUserSettings()
													.getIsAutoLogOffEnabled()
													&& entry.getValue() == 103) {
												showSessionExpiredAlert();
											}

											else if (entry.getValue() == 103
													&& !response
															.getResponseRequestType()
															.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

												KitabooServiceAPI
														.getObject()
														.getServiceAdapter()
														.refreshUserToken(
																UserController
																		.getInstance(
																				_mcontext)
																		.getUserVO()
																		.getToken(),
																response.getResponseRequestType()
																		.toString(),
																new IServiceResponseListener() {
																	@Override
																	public void requestCompleted(
																			IServiceResponse response) {

																		RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
																		DBController
																				.getInstance(
																						_mcontext)
																				.getManager()
																				.updateUserToken(
																						responseObj
																								.getUserVO());

																		param.second
																				.setToken(responseObj
																						.getUserVO()
																						.getToken());

																		try {
																			new Thread(
																					new Runnable() {
																						@Override
																						public void run() {
																							try {
																								// The retried fetch uses the same final timestamp
																								// and pair, so a success continues to the UGC fetch
																								// as usual.
																								fetchTeacherAnnotationService(
																										timeStamp,
																										param);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					})
																					.start();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}

																	}

																	@Override
																	public void requestErrorOccured(
																			ServiceException exeption) {

																		showSessionExpiredAlert();
																		endSync();

																	}
																});
												// The retry, or the refresh's failure, ends the sync.
												return;
											} 

										}
										// Errors here do not continue to the UGC fetch. Unless a
										// token refresh was started above, the book's chain and the
										// sync end here. The change flag is kept for the next sync.
										endSync();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}


								@Override
								public void requestCompleted(IServiceResponse response) {
									// A null response clears the rest of the queue but still
									// continues to the UGC fetch; a ServiceException from starting
									// that fetch is dropped without printing. Annotations are
									// stored only when the response reports success.
									if (response != null) {
										try {
											FetchTeacherAnnotationsResponse responseObj = (FetchTeacherAnnotationsResponse)response;
											if (responseObj.isSuccess()) {
												new FetchTeacherAnnotationHandler(getContext()).handleResponse(param.first.getBookID(), userID, responseObj.getListOfAnnotataion());
											}
										} catch (Exception e) {
											if (Constants.IS_DEBUG_ENABLED)
												e.printStackTrace();
										}
									}
									else {
										mBookQueue.clear();
									}
									try {
										fetchUGCService(timeStamp, param);
									} catch (ServiceException e) {
									}
								}
							});
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
			throw new ServiceException(-1,
					"fetchTeacherAnnotationService: e: " + e.toString(), null, null);

		}
	}

	/**
	 * Reached from both the success and error listeners of earlier steps. On an error or any
	 * non-null response it first starts the upload of offline SCORM records, then chooses between
	 * saving collaboration data and fetching the mapping data.
	 */
	private void fetchCollabService(final String timeStamp,
			final Pair<IBook, IUser> param) throws ServiceException {
		KitabooServiceAPI
				.getObject()
				.getServiceAdapter()
				.fecthCollaborationData(param.first, param.second, timeStamp,
						new IServiceResponseListener() {

							@Override
							public void requestErrorOccured(
									ServiceException response) {
								try {
									Log.d("UGC", " RE IsUGCChanged Val: " + param.first.IsUgcChanged());
									// The SCORM upload is only started here; its outcome does not
									// affect the chain. getOfflineScormVos takes no book or user
									// argument, and whatever it returns is sent under this book's
									// ID and this user's token.
									ArrayList<ScormVO> scormVO = DBController.getInstance(getContext()).getManager().getOfflineScormVos();
									if(scormVO.size()>0){
										try {
											SaveScormDataForBook(scormVO,param);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Example: a book whose IsUgcChanged is true goes to
									// saveCollabService and from there to the mapping fetch;
									// otherwise the save is skipped and the mapping fetch runs
									// now.
									if (param.first.IsUgcChanged()) {
										saveCollabService(timeStamp, param);
									} else {
										fetchUgcCollbMappingData(timeStamp,
												param);
									}
								
								} catch (Exception e) {
									if (Constants.IS_DEBUG_ENABLED)
										e.printStackTrace();
								}
							}

							@Override
							public void requestCompleted(
									IServiceResponse response) {
								if (response != null) {
									try {
										FetchCollaborationResponse responseObj = (FetchCollaborationResponse) response;
										new FecthCollaborationDataHandler(
												getContext())
												.handleResponseForFetchCollabration(
														param.first
																.getBookID(),
														param.second
																.getUserID(),
														responseObj
																.getFetchCollabList());

										Log.d("UGC", " RC IsUGCChanged Val: " + param.first.IsUgcChanged());
										ArrayList<ScormVO> scormVO = DBController.getInstance(getContext()).getManager().getOfflineScormVos();
										if(scormVO.size()>0){
											try {
												SaveScormDataForBook(scormVO,param);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										if (param.first.IsUgcChanged()) {
											saveCollabService(timeStamp, param);
										} else {
											fetchUgcCollbMappingData(timeStamp,
													param);
										}
									} catch (Exception e) {
										if (Constants.IS_DEBUG_ENABLED)
											e.printStackTrace();
									}
								} else {
									// A null response clears all pending books and ends this
									// book's chain and the sync before the SCORM upload and
									// collaboration save.
									mBookQueue.clear();
									endSync();
								}

							}
						});

	}

	/**
	 * Continues with fetchUgcCollbMappingData on every outcome: an error, any response, or a false
	 * return from saveCollaborationData. A null response clears the rest of the queue without
	 * ending the sync, since the mapping fetch still runs.
	 */
	private void saveCollabService(final String timeStamp,
			final Pair<IBook, IUser> param) throws ServiceException {

		boolean saveReponse;
		try {
			saveReponse = KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.saveCollaborationData(param.first, param.second,
							new IServiceResponseListener() {

								@Override
								public void requestErrorOccured(
										ServiceException response) {
									try {
										fetchUgcCollbMappingData(timeStamp,
												param);

									} catch (Exception e) {
										if (Constants.IS_DEBUG_ENABLED)
											e.printStackTrace();
									}
								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {
									if (response != null) {
										if (response
												.getResponseRequestType()
												.equals(Constants.SERVICETYPES.SAVE_COLLAB_DATA_REQUEST)) {
											SaveCollaborationDataResponse responseObj = (SaveCollaborationDataResponse) response;
											// The UGC IDs returned by a successful save are passed
											// to updateHighlightAfterCollabs; an exception from
											// that update is dropped silently.
											if ((responseObj != null)
													&& responseObj.isSuccess())
												try {
													if (responseObj.isSuccess()) {
														ArrayList<Long> idarray = responseObj
																.getUgcID();
														DBController
																.getInstance(
																		getContext())
																.getManager()
																.updateHighlightAfterCollabs(
																		getContext(),
																		idarray);
													}

												} catch (Exception e) {
												}

										}

									} else {
										mBookQueue.clear();
									}

									try {
										fetchUgcCollbMappingData(timeStamp,
												param);
									} catch (Exception e1) {
										if (Constants.IS_DEBUG_ENABLED)
											e1.printStackTrace();
									}
								}
							});
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
			throw new ServiceException(-4, "saveCollabService: " + e.toString(),
					null, null);
		}
		// A false return from saveCollaborationData starts the mapping fetch directly from this
		// method.
		if (!saveReponse) {
			try {
				fetchUgcCollbMappingData(timeStamp, param);
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * checkSubmitted comes from isSubmittedByUser in fetchUGCService; it is passed to
	 * backgroundSaveUGC and, after a successful save, chooses submitAnnotationService over
	 * fetchCollabService. An error, or a false return from backgroundSaveUGC, goes straight to
	 * fetchCollabService.
	 */
	private void saveUGCService(final boolean checkSubmitted,
			final String timeStamp, final Pair<IBook, IUser> param) throws ServiceException {
		boolean saveView;
		try {
			saveView = KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.backgroundSaveUGC(param.first, param.second, timeStamp,
							checkSubmitted, new IServiceResponseListener() {

								@Override
								public void requestErrorOccured(
										ServiceException response) {
									try {
										fetchCollabService(timeStamp, param);
									} catch (ServiceException e) {
										if (Constants.IS_DEBUG_ENABLED)
											e.printStackTrace();
									}
								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {
									if (response != null) {
										if (response
												.getResponseRequestType()
												.equals(Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST)) {
											try {
												BackGroungUGCSyncResponse responseObj = (BackGroungUGCSyncResponse) response;
												// An unsuccessful response, or one of another
												// request type, ends the chain for this book. An
												// unsuccessful one also ends the sync.
												if (responseObj.isSuccess()) {

													new BookBackgroundSyncHandler(
															getContext())
															.handleResponse(
																	param.first
																			.getBookID(),
																	param.second
																			.getUserID(),
																	responseObj
																			.getListOfUGCItems());
													// Example: a submitted book runs save, then submit,
													// then the collaboration fetch; an unsubmitted one
													// runs save, then the collaboration fetch.
													if (checkSubmitted) {
														submitAnnotationService(
																timeStamp, param);

													} else {
														fetchCollabService(
																timeStamp,
																param);
													}
												} else {
													endSync();
												}
											} catch (Exception e) {
												if (Constants.IS_DEBUG_ENABLED)
													e.printStackTrace();
											}
										}

									} else {
										// A null response clears the queue and no further step
										// runs for this book, so the sync ends here.
										mBookQueue.clear();
										endSync();
									}

								}
							});
		} catch (Exception e1) {
			if (Constants.IS_DEBUG_ENABLED)
				e1.printStackTrace();
			throw new ServiceException(-2, "saveUGCService: " + e1.toString(),
					null, null);
		}
		if (!saveView) {
			try {
				fetchCollabService(timeStamp, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Main UGC download, reached from processItem or after teacher annotations. After any non-null
	 * response, whether or not its data was stored, it goes to saveUGCService when the book's
	 * IsUgcChanged is true, else to fetchCollabService.
	 */
	private void fetchUGCService(final String timeStamp,
			final Pair<IBook, IUser> param) throws ServiceException {
		try {
			// Read before the request so the later save can decide whether to submit; only the
			// Boolean half of the pair is used, as checkSubmitted.
			final Pair<Boolean, String> isSubmittedObj = DBController
					.getInstance(getContext())
					.getManager()
					.isSubmittedByUser(param.first.getBookID(),
							param.second.getUserID());
			// A global flag set while the download is in flight; it is reset to false in the error
			// listener and on a non-null response.
			Constants.DATASYNCING = true;
			KitabooServiceAPI
					.getObject()
					.getServiceAdapter()
					.backgroundFetchUGC(param.first, param.second, timeStamp,
							new IServiceResponseListener() {
								@Override
								public void requestErrorOccured(
										ServiceException response) {
									try {
										Constants.DATASYNCING = false;
										Log.d("UGC", " saveTrackingData: Error ");
										ServiceException exceptionObj = response;
										if (exceptionObj != null
												&& !exceptionObj
														.getInvalidFields()
														.isEmpty()) {
											Iterator<Entry<String, Integer>> iterator = exceptionObj
													.getInvalidFields()
													.entrySet().iterator();
											Entry<String, Integer> entry = iterator
													.next();
											if (UserController
													.getInstance(_mcontext)
													.getUserSettings()
													.getIsAutoLogOffEnabled()
													&& entry.getValue() == 103) {
												showSessionExpiredAlert();
											}

											else if (entry.getValue() == 103
													&& !response
													.getResponseRequestType()
													.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

												KitabooServiceAPI
														.getObject()
														.getServiceAdapter()
														.refreshUserToken(
																UserController
																		.getInstance(
																				_mcontext)
																		.getUserVO()
																		.getToken(),
																response.getResponseRequestType()
																		.toString(),
																new IServiceResponseListener() {
																	@Override
																	public void requestCompleted(
																			IServiceResponse response) {

																		RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
																		DBController
																				.getInstance(
																						_mcontext)
																				.getManager()
																				.updateUserToken(
																						responseObj
																						.getUserVO());

																		param.second
																				.setToken(responseObj
																						.getUserVO()
																						.getToken());

																		try {
																			new Thread(
																					new Runnable() {
																						@Override
																						public void run() {
																							try {
																								fetchUGCService(
																										timeStamp,
																										param);
																							} catch (Exception e) {
																								e.printStackTrace();
																							}
																						}
																					})
																					.start();
																		} catch (Exception e) {
																			e.printStackTrace();
																		}

																	}

																	@Override
																	public void requestErrorOccured(
																			ServiceException exeption) {

																		showSessionExpiredAlert();
																		endSync();

																	}
																});
												// The retry, or the refresh's failure, ends the sync.
												return;
											} 

										}
										// Unless a token refresh was started above, the error path
										// ends this book's chain and the sync. No save, collaboration,
										// page-tracking or SCORM step follows. The change flag is kept
										// for the next sync.
										endSync();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void requestCompleted(
										IServiceResponse response) {
									if (response != null) {
										Constants.DATASYNCING = false;
										if (response
												.getResponseRequestType()
												.equals(Constants.SERVICETYPES.BOOKBACKGROUNDREQUEST)) {
											BackGroungUGCSyncResponse responseObj = (BackGroungUGCSyncResponse) response;
											if (responseObj.isSuccess()) {
												try {
													boolean isSuccess = new BookBackgroundFetchUGCHandler(
															getContext())
															.handleResponse(
																	param.first
																	.getBookID(),
																	param.second,
																	responseObj
																	.getListOfData());
													// The handler's result only decides whether
													// broadcastRefreshPage is called; its exceptions are
													// dropped silently and the chain continues below.
													if (isSuccess)
														broadcastRefreshPage();
												} catch (Exception e2) {
												}

											}

										}
										// A ServiceException from starting the next step is
										// printed only when debug is on, and the chain for this
										// book stops there.
										try {
											if (param.first.IsUgcChanged()) {
												saveUGCService(
														isSubmittedObj.first,
														timeStamp, param);
											} else {
												fetchCollabService(timeStamp,
														param);
											}
										} catch (ServiceException e1) {
											if (Constants.IS_DEBUG_ENABLED)
												e1.printStackTrace();
										}

									} else {
										// A null response clears the queue, and the save and
										// collaboration steps are not reached, so the sync ends.
										mBookQueue.clear();
										endSync();
									}
								}
							});
		} catch (Exception e1) {
			if (Constants.IS_DEBUG_ENABLED)
				e1.printStackTrace();
			throw new ServiceException(-1,
					"fetchUGCService: e: " + e1.toString(), null, null);
		}

	}

	/**
	 * Uploads the given offline SCORM records with the pair's token and book ID. It is outside the
	 * chain and never calls endSync; errors follow the shared 103 handling, but a failed refresh
	 * only shows the alert.
	 */
	private void SaveScormDataForBook(final ArrayList<ScormVO> scormVO,final Pair<IBook, IUser> param) {
		final long bookID = param.first.getBookID();
		final long userID = param.second.getUserID();
		final String usertoken = param.second.getToken();
		
		KitabooServiceAPI.getObject().getServiceAdapter().getuserOfflineScormList(usertoken,bookID,scormVO,
				new IServiceResponseListener() {
			
			@Override
			public void requestErrorOccured(ServiceException response) {
				try {
					Log.d("UGC", " SaveScormDataForBook: Error ");
					ServiceException exceptionObj = response;
					if (exceptionObj != null
							&& !exceptionObj
							.getInvalidFields()
							.isEmpty()) {
						Iterator<Entry<String, Integer>> iterator = exceptionObj
								.getInvalidFields()
								.entrySet().iterator();
						Entry<String, Integer> entry = iterator
								.next();
						if (UserController
								.getInstance(_mcontext)
								.getUserSettings()
								.getIsAutoLogOffEnabled()
								&& entry.getValue() == 103) {
							showSessionExpiredAlert();
						}

						else if (entry.getValue() == 103
								&& !response
								.getResponseRequestType()
								.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

							KitabooServiceAPI
									.getObject()
									.getServiceAdapter()
									.refreshUserToken(
											UserController
													.getInstance(
															_mcontext)
													.getUserVO()
													.getToken(),
													response.getResponseRequestType()
													.toString(),
													new IServiceResponseListener() {
												@Override
												public void requestCompleted(
														IServiceResponse response) {

													RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
													DBController
															.getInstance(
																	_mcontext)
																	.getManager()
																	.updateUserToken(
																			responseObj
																			.getUserVO());

													param.second
															.setToken(responseObj
																	.getUserVO()
																	.getToken());

													try {
														new Thread(
																new Runnable() {
																	@Override
																	public void run() {
																		try {
																			// The retry resends the same list captured by the
																			// first call, with the refreshed token now in the
																			// pair.
																			SaveScormDataForBook(
																					scormVO,param);
																		} catch (Exception e) {
																			e.printStackTrace();
																		}
																	}
																})
																.start();
													} catch (Exception e) {
														e.printStackTrace();
													}

												}

												@Override
												public void requestErrorOccured(
														ServiceException exeption) {

													showSessionExpiredAlert();

												}
											});

						} 

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestCompleted(IServiceResponse response) {
				if (response != null) {
					// Only a successful response of the SCORMLISTREQUEST type calls updateScorm
					// for this book; any other response changes nothing.
					if (response.getResponseRequestType().equals(Constants.SERVICETYPES.SCORMLISTREQUEST)) {
						ScormActivityResponce responseObj = (ScormActivityResponce) response;
						if (responseObj.isSuccess()) {

							try {
								DBController
								.getInstance(getContext())
								.getManager()
								.updateScorm(bookID);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				}
			}

			});
		
	}
	
	/**
	 * Fetches SCORM records for the book and inserts each into the database. Like the upload, it
	 * never calls endSync, and the finish listener does not wait for it.
	 */
	private void FetchScormDataForBook(final Pair<IBook, IUser> param) {
		try {
			final long bookID = param.first.getBookID();
			// The class ID is that of param.first's first class. A book with no class sends "0"
			// as the class ID. Both requests take the token from UserController rather than from
			// param.second.
			if (param.first.getClassList().size() > 0 && param.first.getClassList().get(0).getID() != null) {
				// Both branches send the same request and handle its responses the same way; only
				// the class ID argument differs.
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.getUserScormFetchList(
								UserController.getInstance(getContext())
										.getUserVO().getToken(), bookID,
								param.first.getClassList().get(0).getID(), new IServiceResponseListener() {
									@Override
									public void requestCompleted(
											IServiceResponse response) {

										try {
											// A null response casts to null and is skipped; any
											// other response is cast without a type check, and
											// each record in get_listOfData is passed to
											// insertScorm.
											ScormActivityResponce responseObj = (ScormActivityResponce) response;
											if (responseObj != null) {
												for (ScormVO scormVO : responseObj
														.get_listOfData()) {
													DBController
															.getInstance(
																	getContext())
															.getManager()
															.insertScorm(
																	scormVO);
												}

											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void requestErrorOccured(
											ServiceException response) {
										try {
											Log.d("UGC", " FetchScormDataForBook: Error ");
											ServiceException exceptionObj = response;
											if (exceptionObj != null
													&& !exceptionObj
															.getInvalidFields()
															.isEmpty()) {
												Iterator<Entry<String, Integer>> iterator = exceptionObj
														.getInvalidFields()
														.entrySet().iterator();
												Entry<String, Integer> entry = iterator
														.next();
												if (UserController
														.getInstance(_mcontext)
														.getUserSettings()
														.getIsAutoLogOffEnabled()
														&& entry.getValue() == 103) {
													showSessionExpiredAlert();
												}

												else if (entry.getValue() == 103
														&& !response
																.getResponseRequestType()
																.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

													KitabooServiceAPI
															.getObject()
															.getServiceAdapter()
															.refreshUserToken(
																	UserController
																			.getInstance(
																					_mcontext)
																			.getUserVO()
																			.getToken(),
																	response.getResponseRequestType()
																			.toString(),
																	new IServiceResponseListener() {
																		@Override
																		public void requestCompleted(
																				IServiceResponse response) {

																			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
																			DBController
																					.getInstance(
																							_mcontext)
																					.getManager()
																					.updateUserToken(
																							responseObj
																									.getUserVO());

																			// The refreshed token is stored in the database and
																			// the pair, while the retried fetch reads its token
																			// from UserController again.
																			param.second
																					.setToken(responseObj
																							.getUserVO()
																							.getToken());

																			try {
																				new Thread(
																						new Runnable() {
																							@Override
																							public void run() {
																								try {

																									FetchScormDataForBook(param);
																								} catch (Exception e) {
																									e.printStackTrace();
																								}
																							}
																						})
																						.start();
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																		}

																		@Override
																		public void requestErrorOccured(
																				ServiceException exeption) {

																			showSessionExpiredAlert();

																		}
																	});

												} 

											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
			} else {
				KitabooServiceAPI
						.getObject()
						.getServiceAdapter()
						.getUserScormFetchList(
								UserController.getInstance(getContext())
										.getUserVO().getToken(), bookID, "0",
								new IServiceResponseListener() {
									@Override
									public void requestCompleted(
											IServiceResponse response) {

										try {
											ScormActivityResponce responseObj = (ScormActivityResponce) response;
											if (responseObj != null) {
												for (ScormVO scormVO : responseObj
														.get_listOfData()) {
													DBController
															.getInstance(
																	getContext())
															.getManager()
															.insertScorm(
																	scormVO);
												}

											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void requestErrorOccured(
											ServiceException response) {
										try {
											Log.d("UGC", " FetchScormDataForBook: Error ");
											ServiceException exceptionObj = response;
											if (exceptionObj != null
													&& !exceptionObj
															.getInvalidFields()
															.isEmpty()) {
												Iterator<Entry<String, Integer>> iterator = exceptionObj
														.getInvalidFields()
														.entrySet().iterator();
												Entry<String, Integer> entry = iterator
														.next();
												if (UserController
														.getInstance(_mcontext)
														.getUserSettings()
														.getIsAutoLogOffEnabled()
														&& entry.getValue() == 103) {
													showSessionExpiredAlert();
												}

												else if (entry.getValue() == 103
														&& !response
																.getResponseRequestType()
																.equals(Constants.SERVICETYPES.REFRESH_USER_TOKEN)) {

													KitabooServiceAPI
															.getObject()
															.getServiceAdapter()
															.refreshUserToken(
																	UserController
																			.getInstance(
																					_mcontext)
																			.getUserVO()
																			.getToken(),
																	response.getResponseRequestType()
																			.toString(),
																	new IServiceResponseListener() {
																		@Override
																		public void requestCompleted(
																				IServiceResponse response) {

																			RefreshUserTokenResponse responseObj = (RefreshUserTokenResponse) response;
																			DBController
																					.getInstance(
																							_mcontext)
																					.getManager()
																					.updateUserToken(
																							responseObj
																									.getUserVO());

																			param.second
																					.setToken(responseObj
																							.getUserVO()
																							.getToken());

																			try {
																				new Thread(
																						new Runnable() {
																							@Override
																							public void run() {
																								try {

																									FetchScormDataForBook(param);
																								} catch (Exception e) {
																									e.printStackTrace();
																								}
																							}
																						})
																						.start();
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																		}

																		@Override
																		public void requestErrorOccured(
																				ServiceException exeption) {

																			showSessionExpiredAlert();

																		}
																	});

												} 

											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
			}
		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED)
				e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared listener. While isSynching is false the new listener is called at once
	 * from here, so a caller that registers between syncs gets onSyncFinished immediately; during
	 * a sync it is called later by endSync.
	 */
	public static void setFinishListener(
			SyncAdapterFinishListener syncAdapterFinishListener) {
		mSyncAdapterFinishListener = syncAdapterFinishListener;
		if (!isSynching && mSyncAdapterFinishListener != null)
			mSyncAdapterFinishListener.onSyncFinished();
	}

	private static WindowManager windowManager;

}
