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

/**
 * Contract for all server calls. Most methods return nothing and report through the
 * IServiceResponseListener passed in.
 */
public interface IServiceInterFaceAdapter
{
	void login(String userName, String password, IServiceResponseListener listener);

	void submitTeacherAnnotation(IBook book, long profileID, String result, ArrayList<PentoolVO> pentools, ArrayList<LinkVO> links, IServiceResponseListener listener);

	void submitStudentAnnotation(long annotationId, String result, IServiceResponseListener listener);

	void getStudentAnnotation(IBook book, long profileId, String profileToken, String pageID, IServiceResponseListener listener);

	void getTeacherAnnotation(IBook bookVO, String profileToken, String pageId, IServiceResponseListener listener);

	void resetPasswordOfUser(String userName, IServiceResponseListener listener);

	void BookDownloadFail(String profileToken, long bookProductId, IServiceResponseListener listener);

	void pageTracking(IBook bookVO, IUser userVO, IServiceResponseListener listener);

	void changePasswordOfUser(String username, String oldPassword, String confirmPassword, String password, IServiceResponseListener listener);

	void notifyUserSharedRequest(long requestId, int status, String profileToken, IServiceResponseListener listener);

	void highlightSettingOfUser(ArrayList<IClass> settingVO, String userId, String profileToken, IServiceResponseListener listener);

	void BookLicenceRelease(String profileToken, long bookProductId, String zipFilepath, IServiceResponseListener listener);

	void BookUpdate(String profileToken, IServiceResponseListener listener);

	void registrationOfUser(String firstName, String lastName, String email, String userName, String password, String clientId, IServiceResponseListener listener);

	/**
	 * The listener comes second here, before the token arguments, unlike most methods in this
	 * interface.
	 */
	void loginUserToken(String providerName, IServiceResponseListener listener, String accessToken, String accessTokenSecret, String refreshToken);

	void getuserScormList(String profileToken, ScormVO scoVo, IServiceResponseListener listener);

	void getuserOfflineScormList(String profileToken, long bookId, ArrayList<ScormVO> currentScormVos, IServiceResponseListener listener);

	void getCameraPicture(String profileToken, String filerPath, String referenceDatabasePath, IServiceResponseListener listener);

	void getUserBookDownload(long flag, String profileToken, String pageNo, IServiceResponseListener listener);

	void refreshUserToken(String userToken, String profileId, IServiceResponseListener listener);

	void getUserScormFetchList(String profileToken, long parseLong, String bookproductnumber, IServiceResponseListener listener);

	void uploadProfilePic(String userId, String fileName, String userName, String userToken, IServiceResponseListener listener);

	void fecthCollaborationData(IBook book, IUser user, String fetchType, IServiceResponseListener listener);

	void getAnalytics(long bookID, String profileToken, String analyticsData, IServiceResponseListener listener);

	void accessCodeValidator(String accessCode, String profileToken, IServiceResponseListener listener);

	void fetchCollaborationShareData(long userid, String bookId, String ugcType, IServiceResponseListener listener);

	/**
	 * Returns a boolean and also takes a listener, so a result can come back both ways.
	 */
	boolean saveCollaborationData(IBook bookVo, IUser userVo, IServiceResponseListener listener);

	void CollectionLicenceRelease(String filepath, long profileID, IServiceResponseListener listener);

	void fetchGlossaryResponse(String url, String requestType, String params, IServiceResponseListener listener);

	/**
	 * No listener here. UnboundedBackgroudSyncService calls this with syncTime 0 and the current
	 * user ID on every pass of its loop.
	 */
	void backgroundSync(long syncTime, long userId);

	void validateUserToken(String token, IServiceResponseListener listener);

	void getClassesOfBook(long bookId, long userId, String token, IServiceResponseListener listener);

	void bookLicenceConsumed(String classId, long bookId, String orgUngcData, IServiceResponseListener listener);

	void generateAssetUrl(String assetName, String fileType, String fileSize, String referencePage, IServiceResponseListener listener);

	void getTheamOfUser(String themeId, IServiceResponseListener listener);

	/**
	 * isSyncRunning is a String, and the listener sits between the two flags.
	 */
	void getUserBookList(String isSyncRunning, IServiceResponseListener listener, boolean isServerAvailabile);

	/**
	 * Like saveCollaborationData, this returns a boolean as well as reporting to the listener.
	 */
	boolean backgroundSaveUGC(IBook book, IUser user, String fetchType, boolean synchronizeJsonData, IServiceResponseListener listener);

	void backgroundFetchUGC(IBook book, IUser user, String fetchType, IServiceResponseListener listener);

	/**
	 * Request parameters are passed as org.apache.http NameValuePair lists, as in getSecureUrl.
	 */
	void getVimeoUrl(String videoId, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener listener);

	void removeUserCollaborationData(String plType, long profileId, ArrayList<PentoolVO> removePencolberVO, ArrayList<LinkVO> removeLinkcolberVO, IServiceResponseListener listener);

	void videoPageTracking(IBook book, IUser user, IServiceResponseListener listener);

	void getClientSecureUrl(String url, String currentftype, String accessAssetFrom, IServiceResponseListener listener);

	void getSecureUrl(String urlString, ArrayList<NameValuePair> namevaluepair, IServiceResponseListener listener);

	void fetchForgotPasswordWebURL(int returncheckPropertyExist, IServiceResponseListener listener);
}
