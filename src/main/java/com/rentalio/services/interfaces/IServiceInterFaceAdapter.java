/*
 * Declares the set of remote operations that the service adapter offers; the background sync
 * service calls backgroundSync on such an adapter. Most methods take the request inputs, usually
 * with a profile token, plus an IServiceResponseListener, and return nothing, so their results
 * arrive through the listener. saveCollaborationData and backgroundSaveUGC also return a boolean.
 * backgroundSync is the only method without a listener.
 */
package com.rentalio.services.interfaces;

import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.PentoolVO;
import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.kitaboocloud.interfaces.IUser;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public interface IServiceInterFaceAdapter
{
	void login(String userName, String password, IServiceResponseListener listener);

	/**
	 * The book is passed as an IBook but the learner only as a long ID, together with the pentool
	 * and link lists to send; submitStudentAnnotation needs only a long book ID.
	 */
	void submitTeacherAnnotation(IBook book, long learnerID, String profileToken, ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links, IServiceResponseListener listener);

	void submitStudentAnnotation(long bookID, String profileToken, IServiceResponseListener listener);

	/**
	 * currTime here and timestamp in getTeacherAnnotation are plain strings, so their format is
	 * set by the implementation, not by this contract.
	 */
	void getStudentAnnotation(IBook book, long learnerID, String currTime, String profileToken, IServiceResponseListener listener);

	void getTeacherAnnotation(IBook bookVO, String profileToken, String timestamp, IServiceResponseListener listener);

	void resetPasswordOfUser(String userName, IServiceResponseListener listener);

	/**
	 * The resolution comes first here, while BookLicenceRelease and getUserBookDownload place it
	 * after the token and product ID, so call sites must follow each signature.
	 */
	void BookDownloadFail(String resolution, long bookProductId, IServiceResponseListener listener);

	void pageTracking(IBook bookVO, IUser userVO, IServiceResponseListener listener);

	void changePasswordOfUser(String profileToken, String username, String oldPassword, String newPassword, IServiceResponseListener listener);

	void notifyUserSharedRequest(long requestId, int status, String profileToken, IServiceResponseListener listener);

	/**
	 * bookID is a String here, as in generateAssetUrl, while most other methods take the book ID
	 * as a long.
	 */
	void highlightSettingOfUser(ArrayList<IClass> classList, String profileToken, String bookID, IServiceResponseListener listener);

	void BookLicenceRelease(String profileToken, long bookProductId, String resolution, IServiceResponseListener listener);

	void BookUpdate(String resolution, IServiceResponseListener listener);

	/**
	 * Takes no profile token; the same holds for resetPasswordOfUser and
	 * fetchForgotPasswordWebURL.
	 */
	void registrationOfUser(String userName, String email, String password, String firstName, String lastName, String accessCode, IServiceResponseListener listener);

	/**
	 * The listener comes second here, after the token, unlike most methods in this
	 * interface.
	 */
	void loginUserToken(String profileToken, IServiceResponseListener listener, String userId, String status, String bookshelfVersion);

	void getuserScormList(String profileToken, ScormVO scoVo, IServiceResponseListener listener);

	void getuserOfflineScormList(String profileToken, long bookId, ArrayList<ScormVO> currentScormVos, IServiceResponseListener listener);

	void getCameraPicture(String profileToken, String picture, String deviceID, IServiceResponseListener listener);

	void getUserBookDownload(long bookProductId, String profileToken, String resolution, IServiceResponseListener listener);

	/**
	 * Takes the user token and a requestType string in place of a profile token.
	 */
	void refreshUserToken(String userToken, String requestType, IServiceResponseListener listener);

	void getUserScormFetchList(String profileToken, long bookId, String collectionID, IServiceResponseListener listener);

	void uploadProfilePic(String imageFile, String userToken, String firstName, String lastName, IServiceResponseListener listener);

	void fecthCollaborationData(IBook book, IUser user, String timestamp, IServiceResponseListener listener);

	/**
	 * classID is a String while bookID is a long.
	 */
	void getAnalytics(long bookID, String classID, String profileToken, IServiceResponseListener listener);

	void accessCodeValidator(String accessCode, String profileToken, IServiceResponseListener listener);

	void fetchCollaborationShareData(long bookID, String timestamp, String profileToken, IServiceResponseListener listener);

	/**
	 * Returns a boolean as well as taking a listener, so callers get a direct value in addition to
	 * any listener callback.
	 */
	boolean saveCollaborationData(IBook bookVo, IUser userVo, IServiceResponseListener listener);

	void CollectionLicenceRelease(String profileToken, long collectionID, IServiceResponseListener listener);

	void fetchGlossaryResponse(String dictID, String keyword, String profileToken, IServiceResponseListener listener);

	/**
	 * No listener here. UnboundedBackgroudSyncService calls this with bookID 0 and the current
	 * user ID on every pass of its loop.
	 */
	void backgroundSync(long bookID, long userId);

	void validateUserToken(String token, IServiceResponseListener listener);

	void getClassesOfBook(long userId, long bookId, String token, IServiceResponseListener listener);

	void bookLicenceConsumed(String profileToken, long bookId, String resolution, IServiceResponseListener listener);

	void generateAssetUrl(String profileToken, String assetURL, String bookId, String deviceID, IServiceResponseListener listener);

	void getTheamOfUser(String profileToken, IServiceResponseListener listener);

	/**
	 * The listener sits between the token and the fromCloud flag.
	 */
	void getUserBookList(String profileToken, IServiceResponseListener listener, boolean fromCloud);

	boolean backgroundSaveUGC(IBook book, IUser user, String timestamp, boolean checkSubmitted, IServiceResponseListener listener);

	void backgroundFetchUGC(IBook book, IUser user, String timestamp, IServiceResponseListener listener);

	/**
	 * The query values travel as org.apache.http NameValuePair lists here and in getSecureUrl, not
	 * as separate string parameters.
	 */
	void getVimeoUrl(String profileToken, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener listener);

	/**
	 * Takes the pentool and link lists to remove, matching the list types that
	 * submitTeacherAnnotation sends.
	 */
	void removeUserCollaborationData(String profileToken, long bookID, ArrayList<PentoolVO> removePencolberVO, ArrayList<LinkVO> removeLinkcolberVO, IServiceResponseListener listener);

	void videoPageTracking(IBook book, IUser user, IServiceResponseListener listener);

	void getClientSecureUrl(String profileToken, String clientID, String assetName, IServiceResponseListener listener);

	void getSecureUrl(String profileToken, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener listener);

	/**
	 * Takes only an int request ID and the listener.
	 */
	void fetchForgotPasswordWebURL(int requestId, IServiceResponseListener listener);
}
