/*
 * Turns each service call of the app into a request object and hands it to the ServiceManager
 * singleton, with this adapter as the callback. Requests are filled in with the client ID given to
 * the constructor and the device ID obtained from Utils.getDeviceId. Most calls use
 * addtoPriorityQueue; the teacher-annotation fetch, student-annotation submit, UGC fetch and save,
 * collaboration fetch and save, and pageTracking use executeImmediately, and backgroundSync uses
 * addToBackgroundQueue. Each call first stores its listener in the one shared mResponseListener
 * field, and the two callbacks forward to whatever listener that field holds when they run.
 */
package com.rentalio.services.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.kitaboo.requests.AcceptCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.AccessCodeServicerequest;
import com.rentalio.services.kitaboo.requests.BackgroundSaveUGCSyncRequest;
import com.rentalio.services.kitaboo.requests.BookBackgroundFetchUGCRequest;
import com.rentalio.services.kitaboo.requests.BookListServiceRequest;
import com.rentalio.services.kitaboo.requests.CameraPictureSetRequest;
import com.rentalio.services.kitaboo.requests.ChangePasswordRequest;
import com.rentalio.services.kitaboo.requests.DeleteCollaborationRequest;
import com.rentalio.services.kitaboo.requests.DownloadBookServicerequest;
import com.rentalio.services.kitaboo.requests.FetchAnalyticsRequest;
import com.rentalio.services.kitaboo.requests.FetchBookClassRequest;
import com.rentalio.services.kitaboo.requests.FetchClientSecureUrlRequest;
import com.rentalio.services.kitaboo.requests.FetchCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.FetchCollaborationShareDataRequest;
import com.rentalio.services.kitaboo.requests.FetchGlossaryRequest;
import com.rentalio.services.kitaboo.requests.FetchSecureUrlRequest;
import com.rentalio.services.kitaboo.requests.FetchStudentAnnotationRequest;
import com.rentalio.services.kitaboo.requests.FetchTeacherAnnotationsRequest;
import com.rentalio.services.kitaboo.requests.FetchVimeoUrlRequest;
import com.rentalio.services.kitaboo.requests.ForgotPasswordRequest;
import com.rentalio.services.kitaboo.requests.GenerateAssetUrlRequest;
import com.rentalio.services.kitaboo.requests.HighlightSettingRequest;
import com.rentalio.services.kitaboo.requests.LoginServiceRequest;
import com.rentalio.services.kitaboo.requests.PageTrackingRequest;
import com.rentalio.services.kitaboo.requests.RefreshUserTokenRequest;
import com.rentalio.services.kitaboo.requests.RegistrationServiceRequest;
import com.rentalio.services.kitaboo.requests.ResetPasswordRequest;
import com.rentalio.services.kitaboo.requests.SaveBookLicenceConsumedRequest;
import com.rentalio.services.kitaboo.requests.SaveBookLicenceReleaseRequest;
import com.rentalio.services.kitaboo.requests.SaveCollaborationDataRequest;
import com.rentalio.services.kitaboo.requests.SaveCollectionLicenceReleaseRequest;
import com.rentalio.services.kitaboo.requests.SaveStudentAnnotationRequest;
import com.rentalio.services.kitaboo.requests.SaveTeacherAnnotationsRequest;
import com.rentalio.services.kitaboo.requests.ScormActivityFetchRequest;
import com.rentalio.services.kitaboo.requests.ScormActivitySaveOfflineRequest;
import com.rentalio.services.kitaboo.requests.ScormActivitySaveRequest;
import com.rentalio.services.kitaboo.requests.UploadProfilePicRequest;
import com.rentalio.services.kitaboo.requests.UserSettingRequest;
import com.rentalio.services.kitaboo.requests.ValidateUserTokenRequest;
import com.rentalio.services.kitaboo.requests.WebViewUserTokenRequest;
import com.rentalio.services.listener.IServiceAdapterResponseListener;
import com.rentalio.services.listener.IServiceResponseListener;
import com.rentalio.services.manager.ServiceManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Adapter that turns each service call into a request object and hands it to the shared
 * ServiceManager, passing itself as the callback. ServiceManager binds each request to the
 * listener of the call that made it (bindListener), so every answer reaches its own caller.
 */
public class KitabooServiceAdapter implements IServiceInterFaceAdapter,
		IServiceAdapterResponseListener, IDestroyable {
	/**
	 * Used to build every request and to reach the ServiceManager singleton in every call.
	 */
	private Context mContext;
	/**
	 * Holds the listener of the latest call that stored one. The instance callbacks read it at the
	 * moment a request finishes, not at the moment the request was queued.
	 */
	private IServiceResponseListener mResponseListener;
	/**
	 * Starts empty and is overwritten in the constructor, so every request built afterwards
	 * carries the same device ID.
	 */
	private String DEVICE_ID = "";
	/**
	 * Client ID from the constructor. Only the forgot-password, login, book-list and web-view
	 * token requests send it.
	 */
	private String CLIENT_ID = "";

	/**
	 * Reads the device ID once here rather than per call, so later calls never ask Utils for it
	 * again.
	 */
	public KitabooServiceAdapter(Context context, String clientID) {
		mContext = context;
		CLIENT_ID = clientID;
		DEVICE_ID = Utils.getDeviceId(context);
	}

	/**
	 * Sets the listener before queuing, as every queued call here does. If a request could finish
	 * before the assignment, its callback would reach the previous call's listener.
	 */
	@Override
	public void fetchGlossaryResponse(String dictID, String keyword,
			String userToken, IServiceResponseListener mResponseListener) {
		this.mResponseListener = mResponseListener;
		IServiceRequest mRequest = new FetchGlossaryRequest(mContext, dictID,
				keyword, userToken);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(mRequest, this);

	}

	/**
	 * The caller's requestId is passed through to the request untouched, together with the device
	 * and client IDs.
	 */
	@Override
	public void fetchForgotPasswordWebURL(int requestId,
			IServiceResponseListener mResponseListener) {
		this.mResponseListener = mResponseListener;
		IServiceRequest mRequest = new ForgotPasswordRequest(mContext,
				DEVICE_ID, CLIENT_ID, requestId);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(mRequest, this);
	}

	/**
	 * The image file value is handed to the request as given, along with the names and token; this
	 * method does no checking of it.
	 */
	@Override
	public void uploadProfilePic(String imageFile, String userToken, String firstname,
			String lastname,  IServiceResponseListener mResponseListener) {
		this.mResponseListener = mResponseListener;
		IServiceRequest mRequest = new UploadProfilePicRequest(mContext,userToken,DEVICE_ID,
				imageFile, firstname,lastname);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(mRequest, this);
		
	}

	/**
	 * Needs only the login name and the device ID; no user token is sent.
	 */
	@Override
	public void resetPasswordOfUser(String userLogin,
			IServiceResponseListener callbacklistner) {
		this.mResponseListener=callbacklistner;
		IServiceRequest _request=new ResetPasswordRequest(mContext,DEVICE_ID,userLogin);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Builds a request from the whole offline SCORM list for one book. The request constructor can
	 * throw JSONException, which is caught and printed here.
	 */
	@Override
	public void getuserOfflineScormList(String user_token, long bookID,
			ArrayList<ScormVO> scormArrayList, IServiceResponseListener callbacklistner) {
		this.mResponseListener=callbacklistner;
		ScormActivitySaveOfflineRequest _request=null;
		try {
			_request=new ScormActivitySaveOfflineRequest(user_token, mContext, DEVICE_ID, bookID, scormArrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Fetches SCORM activity for one book within the given collection, keyed by the user token and
	 * device ID.
	 */
	@Override
	public void getUserScormFetchList(String user_token, long bookID,
			String collectionID, IServiceResponseListener callbacklistner) {
		this.mResponseListener=callbacklistner;
		ScormActivityFetchRequest _request=new ScormActivityFetchRequest(user_token, mContext, DEVICE_ID, bookID, collectionID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Login sends both the device ID and the client ID, so the constructor must have run with the
	 * right client ID before any login.
	 */
	@Override
	public void login(String username, String password,
			IServiceResponseListener callbacklistner) {
		mResponseListener=callbacklistner;
		LoginServiceRequest _request=new LoginServiceRequest(mContext,username,password,DEVICE_ID,CLIENT_ID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * Validates an access code for the user identified by token, on the priority queue.
	 */
	@Override
	public void accessCodeValidator(String accessCode, String token,
			IServiceResponseListener callbacklistner) {
		mResponseListener=callbacklistner;
		IServiceRequest _request=new AccessCodeServicerequest(mContext,accessCode,DEVICE_ID,token);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Fetches the user's settings with a UserSettingRequest built from the token and device ID.
	 */
	@Override
	public void getTheamOfUser(String token,
			IServiceResponseListener callbacklistner) {
		mResponseListener=callbacklistner;
		IServiceRequest _request=new UserSettingRequest(mContext,token,DEVICE_ID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * fromCloud is passed straight into the request; this adapter does not branch on it.
	 */
	@Override
	public void getUserBookList(String token,
			IServiceResponseListener callbacklistner, boolean fromCloud) {
		mResponseListener=callbacklistner;
		IServiceRequest _request=new BookListServiceRequest(mContext,token,CLIENT_ID,DEVICE_ID,fromCloud);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Resolution is forwarded as given, so the caller picks which build of the book is downloaded.
	 */
	@Override
	public void getUserBookDownload(long bookId, String userToken,
			String resolution, IServiceResponseListener callbackListner) {
		mResponseListener= callbackListner;
		IServiceRequest _request= new DownloadBookServicerequest(mContext, bookId,
				userToken, DEVICE_ID, resolution);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * Sends the old and new password together with the username and token in one request.
	 */
	@Override
	public void changePasswordOfUser(String token, String username,
			String password, String newPassword,
			IServiceResponseListener callbacklistner) {
		mResponseListener=callbacklistner;
		IServiceRequest _request=new ChangePasswordRequest(mContext,DEVICE_ID,token,username,password,newPassword);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * All registration fields, including the access code, go into one request with the device ID.
	 */
	@Override
	public void registrationOfUser(String loginName, String email,
			String password, String firstName, String lastName,
			String accessCode, IServiceResponseListener callbackListner) {
		mResponseListener=callbackListner;
		IServiceRequest _request=new RegistrationServiceRequest(mContext,loginName,email,password,firstName,lastName,accessCode,DEVICE_ID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * Stores no listener and builds no request here; only the book and user IDs go to the
	 * background queue, so neither instance callback is set up by this call.
	 */
	@Override
	public void backgroundSync(long bookID,long userID) {
		ServiceManager.getInstance(mContext).addToBackgroundQueue(bookID,userID);
	}

	/**
	 * Fetches the classes of one book for one user.
	 */
	@Override
	public void getClassesOfBook(long userID, long bookID, String userToken,
			IServiceResponseListener callbackListner) {
		mResponseListener=callbackListner;
		IServiceRequest _request=new FetchBookClassRequest(mContext,userID,bookID,DEVICE_ID,userToken);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * The caller's parameter list is handed over as is; the request receives the same list object.
	 */
	@Override
	public void getSecureUrl(String userToken, ArrayList<NameValuePair> params,
			IServiceResponseListener callbackListener) {
		mResponseListener=callbackListener;
		IServiceRequest _request=new FetchSecureUrlRequest(mContext,DEVICE_ID, userToken, params);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * Same shape as getSecureUrl, but builds a FetchVimeoUrlRequest from the parameter list.
	 */
	@Override
	public void getVimeoUrl(String userToken, ArrayList<NameValuePair> params,
			IServiceResponseListener callbackListener) {
		mResponseListener=callbackListener;
		IServiceRequest _request=new FetchVimeoUrlRequest(mContext,DEVICE_ID, userToken, params);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);	
	}

	/**
	 * Takes the client ID as an argument instead of using the CLIENT_ID field, so a different
	 * client's asset can be requested.
	 */
	@Override
	public void getClientSecureUrl(String userToken, String clientID,
			String assetName, IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		IServiceRequest _request=new FetchClientSecureUrlRequest(mContext,DEVICE_ID, userToken, clientID, assetName);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * classID is a string here while bookID is numeric; both pass straight through to the
	 * analytics request.
	 */
	@Override
	public void getAnalytics(long bookID, String classID,String userToken,
			IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		IServiceRequest _request=new FetchAnalyticsRequest(mContext,DEVICE_ID,bookID,classID,userToken);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	/**
	 * statusID tells the request how the user answered the share identified by sharedID.
	 */
	@Override
	public void notifyUserSharedRequest(long sharedID, int statusID,
			String userToken, IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		IServiceRequest _request=new AcceptCollaborationDataRequest(mContext,sharedID,statusID,DEVICE_ID,userToken);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * bookID is a string in this call, unlike most book calls here, which take a long.
	 */
	@Override
	public void highlightSettingOfUser(ArrayList<IClass> iClassList,
			String userToken, String bookID,
			IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		IServiceRequest _request= new HighlightSettingRequest(mContext,iClassList,userToken,DEVICE_ID,bookID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * The pen-tool and link lists are attached with setData after construction and before queuing,
	 * so the request already holds them when the queue runs it.
	 */
	@Override
	public void submitTeacherAnnotation(IBook iBook,
			long learnerID, String userToken,
			ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links,
			IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		SaveTeacherAnnotationsRequest _request= new SaveTeacherAnnotationsRequest(mContext, DEVICE_ID, iBook,
				learnerID, userToken);
		_request.setData(pentools, links);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * currTime is passed to the request along with the book and learner.
	 */
	@Override
	public void getStudentAnnotation(IBook iBook,
			long learnerID,String currTime, String usertoken,
			IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		IServiceRequest _request=new FetchStudentAnnotationRequest(mContext,DEVICE_ID,iBook,learnerID,currTime,usertoken);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Unlike most requests here, the book ID goes in through setData with the two lists, not
	 * through the constructor, and no device ID is sent.
	 */
	@Override
	public void removeUserCollaborationData(String userToken,long bookID,
			ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links,IServiceResponseListener callBackListener)
	{
		mResponseListener=callBackListener;
		DeleteCollaborationRequest _request=new DeleteCollaborationRequest(mContext,userToken);
		_request.setData(pentools,links,bookID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	/**
	 * Reports a book licence as used for the given resolution.
	 */
	@Override
	public void bookLicenceConsumed(String token, long bookID, String resolution,
			IServiceResponseListener callBackListener) {
		mResponseListener= callBackListener;
		SaveBookLicenceConsumedRequest requests = new SaveBookLicenceConsumedRequest(mContext, token,
				 DEVICE_ID, bookID,resolution);
		ServiceManager.getInstance(mContext).addtoPriorityQueue( requests, this);
	}

	/**
	 * Counterpart of bookLicenceConsumed: same arguments, but builds a release request.
	 */
	@Override
	public void BookLicenceRelease(String token, long bookID, String resolution,
			IServiceResponseListener callBackListener) {
		mResponseListener= callBackListener;
		SaveBookLicenceReleaseRequest requests = new  SaveBookLicenceReleaseRequest(mContext, token,
				 DEVICE_ID, bookID, resolution);
		ServiceManager.getInstance(mContext).addtoPriorityQueue( requests, this);
	}
	/**
	 * Releases a licence for a whole collection; no resolution is involved.
	 */
	@Override
	public void CollectionLicenceRelease(String token, long collectionID,
			IServiceResponseListener callBackListener) {
		mResponseListener= callBackListener;
		SaveCollectionLicenceReleaseRequest requests = new  SaveCollectionLicenceReleaseRequest(mContext, token,DEVICE_ID,
				collectionID);
		ServiceManager.getInstance(mContext).addtoPriorityQueue( requests, this);
		
	}

	/**
	 * Runs through executeImmediately instead of the priority queue, and the request gets no
	 * device ID.
	 */
	@Override
	public void getTeacherAnnotation(IBook book, String userToken,
			String timestamp, IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		FetchTeacherAnnotationsRequest requests = new FetchTeacherAnnotationsRequest(
				mContext, book, userToken,timestamp);
	 ServiceManager.getInstance(mContext).executeImmediately(requests, this);
	}

	/**
	 * Fetches user-generated content for the book and user given, through executeImmediately.
	 */
	@Override
	public void backgroundFetchUGC(IBook book,
			IUser user, String timestamps, IServiceResponseListener callBackListener)
	{
		mResponseListener=callBackListener;
		BookBackgroundFetchUGCRequest request = new BookBackgroundFetchUGCRequest(mContext, book, user,timestamps);
		ServiceManager.getInstance(mContext).executeImmediately(request, this);
	}

	/**
	 * Submits student annotations for a book by ID alone; the request is built from the book ID
	 * and token only.
	 */
	@Override
	public void submitStudentAnnotation(long bookID, String userToken,
			IServiceResponseListener callBackListener) {
		mResponseListener=callBackListener;
		SaveStudentAnnotationRequest request =  new SaveStudentAnnotationRequest(
				mContext, bookID, userToken);
		ServiceManager.getInstance(mContext).executeImmediately(request, this);
	}

	/**
	 * Note the argument order: the request takes token before timestamp, the reverse of this
	 * method's parameters.
	 */
	@Override
	public void fetchCollaborationShareData(long bookID, String timestamp,
			String token, IServiceResponseListener callbackListener)
	{
		mResponseListener=callbackListener;
		FetchCollaborationShareDataRequest request = new FetchCollaborationShareDataRequest(
				mContext, bookID,token, timestamp);
	 ServiceManager.getInstance(mContext).executeImmediately(request, this);	
	}

	/**
	 * Fetches collaboration data for the given book and user through executeImmediately.
	 */
	@Override
	public void fecthCollaborationData(IBook book, IUser user,String timestamps,
			IServiceResponseListener callbacklistener)
	{
		mResponseListener= callbacklistener;
		FetchCollaborationDataRequest request = new FetchCollaborationDataRequest(mContext, book, user, timestamps);
		ServiceManager.getInstance(mContext).executeImmediately(request, this);
	}

	/**
	 * Builds the request, then asks it for its JSON body for this book and user. Only a non-empty
	 * body stores the listener, runs the request and returns true. An empty or null body, or a
	 * JSONException, returns false, leaves mResponseListener as it was and never calls the
	 * listener. book and user must be non-null, since their IDs are read before the try can help.
	 */
	@Override
	public boolean saveCollaborationData(IBook book, IUser user,
			IServiceResponseListener callBackListener) {
		SaveCollaborationDataRequest request =  new SaveCollaborationDataRequest(
				mContext,book,user);
		try {
			String strJson=request.getJSONString(book.getBookID(),user.getUserID());
			if(!TextUtils.isEmpty(strJson))
			{
				mResponseListener=callBackListener;
				ServiceManager.getInstance(mContext).executeImmediately(request, this);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The listener is stored before the check so the empty case can report to it. When jsonData()
	 * returns null or "", callBackListener.requestErrorOccured(null) is called at once on the
	 * caller's thread and nothing is sent; callBackListener must therefore be non-null.
	 */
	@Override
	public void pageTracking(IBook book, IUser user,IServiceResponseListener callBackListener) {
		PageTrackingRequest request = new PageTrackingRequest(mContext, book, user, DEVICE_ID);
		mResponseListener=callBackListener;
		if(!TextUtils.isEmpty(request.jsonData()))
		{
			ServiceManager.getInstance(mContext).executeImmediately(request, this);
		}
		else
		{
			mResponseListener.requestErrorOccured(null);
		}
	}

	/**
	 * Builds the same PageTrackingRequest as pageTracking, but checks the request client's URL
	 * instead of the JSON body and uses the priority queue rather than executeImmediately. An
	 * empty URL reports requestErrorOccured(null) straight away.
	 */
	@Override
	public void videoPageTracking(IBook book, IUser user,IServiceResponseListener callBackListener) {
		IServiceRequest request = new PageTrackingRequest(mContext, book, user, DEVICE_ID);
		mResponseListener=callBackListener;
		if(!TextUtils.isEmpty(request.getClient().getUrl()))
		{
			ServiceManager.getInstance(mContext).addtoPriorityQueue(request, this);
		}
		else
		{
			mResponseListener.requestErrorOccured(null);
		}
	}

	/**
	 * Asks the server whether the token is still valid, sending the device ID with it.
	 */
	@Override
	public void validateUserToken(String token,
			IServiceResponseListener callackListener) {
		mResponseListener=callackListener;
		IServiceRequest request = new ValidateUserTokenRequest(mContext, DEVICE_ID, token);	
		ServiceManager.getInstance(mContext).addtoPriorityQueue(request, this);
		}
	
	/**
	 * requestType is passed ahead of the token in the request constructor, the reverse of this
	 * method's order.
	 */
	@Override
	public void refreshUserToken(String userToken, String requestType,
			IServiceResponseListener callackListener) {
		mResponseListener=callackListener;
		IServiceRequest request = new RefreshUserTokenRequest(mContext, DEVICE_ID,requestType, userToken);	
		ServiceManager.getInstance(mContext).addtoPriorityQueue(request, this);
	}
		
	/**
	 * Sends user ID, token, status and bookshelf version with both the device and client IDs.
	 */
	@Override
	public void loginUserToken(String userToken, IServiceResponseListener callackListener,
			String userId, String status,String bookshelfVersion) {
		mResponseListener=callackListener;
		IServiceRequest request = new WebViewUserTokenRequest(mContext,userId,userToken,status,bookshelfVersion, DEVICE_ID,CLIENT_ID);	
		ServiceManager.getInstance(mContext).addtoPriorityQueue(request, this);
	}

	/**
	 * Forwards to the listener held in the field when the request finishes, which is the one
	 * stored by the latest call.
	 */
	@Override
	public void requestCompleted(SoftReference<IServiceRequest> request) {
		requestCompleted(mResponseListener, request);
	}

	/**
	 * Does nothing when no listener is stored; otherwise hands the listener the request's data
	 * object.
	 */
	private static void requestCompleted(IServiceResponseListener mResponseListener, SoftReference<IServiceRequest> request) {
		if(mResponseListener!=null)
		{
			mResponseListener.requestCompleted(request.get().getData());
		}
	}

	/**
	 * The callback for the request being queued, bound to the listener the current call has just set.
	 */
	public IServiceAdapterResponseListener bindListener() {
		final IServiceResponseListener listener = mResponseListener;
		return new IServiceAdapterResponseListener() {
			@Override
			public void requestCompleted(SoftReference<IServiceRequest> request) {
				KitabooServiceAdapter.requestCompleted(listener, request);
			}

			@Override
			public void requestErrorOccured(SoftReference<IServiceRequest> request) {
				KitabooServiceAdapter.requestErrorOccured(listener, request);
			}
		};
	}

	@Override
	public void destroy() {
		
	}

	/**
	 * Forwards to the listener held in the field when the error is reported.
	 */
	@Override
	public void requestErrorOccured(SoftReference<IServiceRequest> request) {
		requestErrorOccured(mResponseListener, request);
	}

	/**
	 * Picks what the listener receives. With a listener, a request, its data and an error message
	 * all present, the message is passed on. If any of the last three is missing, the listener
	 * still gets requestErrorOccured(null). With no listener nothing happens. Example: data whose
	 * getErrorMessage() returns null falls to the second branch and gives null.
	 */
	private static void requestErrorOccured(IServiceResponseListener mResponseListener, SoftReference<IServiceRequest> request) {
	if(mResponseListener!=null&&request!=null&&request.get().getData()!=null&&request.get().getData().getErrorMessage()!=null)
	{
			mResponseListener.requestErrorOccured(request.get().getData().getErrorMessage());
	}
	else if(mResponseListener!=null)
	{
		mResponseListener.requestErrorOccured(null);
	}
	}

	/**
	 * Same pattern as saveCollaborationData: checkSubmitted and timestamp go both to the
	 * constructor and to getJSONUGCSyncString. Only a non-empty JSON stores the listener and runs
	 * the request, returning true; an empty body or a JSONException returns false without touching
	 * the listener.
	 */
	@Override
	public boolean backgroundSaveUGC(IBook book,IUser user,String timestamp,boolean checkSubmitted,
			IServiceResponseListener callBackListener) {
		BackgroundSaveUGCSyncRequest request = new BackgroundSaveUGCSyncRequest(
				mContext, book, user,checkSubmitted,timestamp);
		try {
			String strJson=request.getJSONUGCSyncString(book, user.getUserID(),checkSubmitted,timestamp);
			if(!TextUtils.isEmpty(strJson))
			{
				mResponseListener=callBackListener;
				ServiceManager.getInstance(mContext).executeImmediately(request, this);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends a single ScormVO; unlike the other SCORM calls, the device ID is not passed.
	 */
	@Override
	public void getuserScormList(String user_token, ScormVO scormVO, IServiceResponseListener callbacklistner) {
		this.mResponseListener=callbacklistner;
		ScormActivitySaveRequest _request=new ScormActivitySaveRequest(user_token, mContext,scormVO);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
	}

	@Override
	public void BookDownloadFail(String resolution, long bookID,
			IServiceResponseListener baskgroundServiceListner) {
		
	}

	/**
	 * Uses the deviceID argument instead of the DEVICE_ID field, so the caller decides which
	 * device ID the request carries.
	 */
	@Override
	public void generateAssetUrl(String userToken, String assetURL,String bookId,String deviceID,IServiceResponseListener serviceResponse) {
		mResponseListener= serviceResponse;
		GenerateAssetUrlRequest _request = new GenerateAssetUrlRequest(userToken, assetURL,bookId,deviceID, mContext);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		}

	/**
	 * Like generateAssetUrl, this takes the device ID from its argument, not from DEVICE_ID.
	 */
	@Override
	public void getCameraPicture(String token, String picture,
			String deviceID, IServiceResponseListener serviceResponse) {
		mResponseListener= serviceResponse;
		CameraPictureSetRequest _request= new CameraPictureSetRequest(token,picture,deviceID, mContext);
		ServiceManager.getInstance(mContext).addtoPriorityQueue(_request, this);
		
	}

	@Override
	public void BookUpdate(String resolution,
			IServiceResponseListener ResponseListener) {
		
	}

	
	}
