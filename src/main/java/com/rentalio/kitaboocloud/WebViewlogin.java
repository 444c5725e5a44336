/*
 * Shows a login web page in a WebView and watches each navigation for a redirect URL carrying
 * status, token, userid and bookshelfversion query parameters. When such a redirect has a
 * non-error status, those values go to the service adapter's loginUserToken with this activity as
 * listener. requestCompleted then stores the login time, saves the user and opens a shelf screen
 * chosen by the saved bookshelf type, while requestErrorOccured shows a toast for the first
 * invalid field. The status field is shared by the WebView client and onPageFinished to decide
 * whether the page is shown again.
 */
package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooBookShelfType;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.WebViewUserTokenResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import java.util.Map;

/**
 * 
 * Implementation of Web Login in Kitaboo using web view interface.
 * 
 */
public class WebViewlogin extends Activity implements View.OnClickListener,IServiceResponseListener{
	
	private Button mDoneBtn;
	private WebView mWebView;
	/**
	 * These four hold values parsed from the latest http(s) navigation URL; status becomes null
	 * when that URL has no status parameter, which both the client and onPageFinished check for.
	 */
	private String token = "";
	private String status = "";
	private String userid = "";
	private String bookshelfversion = "";

	private RelativeLayout mTopButtonContainer;
	private RelativeLayout mWebViewContainer;
	private ProgressBar mPageLoader;
	/**
	 * Taken from the "streamType" extra; null or any text other than the client-secured value lets
	 * playContent load the URL.
	 */
	private String mIsSecureUrlType;
	private Context mContext;

	/**
	 * toString returns the display text, and playContent compares the extra against that text
	 * ignoring case.
	 */
	public enum SecureUrlType{
		SECURE_URL_TYPE_NONE("none"),
		SECURE_URL_TYPE_CLIENT_SECURE("Client Secured");
		
		private String text;

		SecureUrlType(String text) {
			this.text = text;
		}

		public String toString() {
			return this.text;
		}    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_login);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		
		// initialization must run first, because webviewsettings and setListner use the views it
		// looks up.
		initialization();
 		webviewsettings();
		setListner();
		
		// Without extras no URL is loaded, the layout is not adjusted and the loader shown by
		// initialization stays visible.
		if(extras != null){
			String path = extras.getString("path");
			
			mIsSecureUrlType = extras.getString("streamType");
			
			playContent(path);
			resizeWebView();
		}
	}

	private void webviewsettings()
	{
		// Scale 1 together with overview mode and a wide viewport makes the page zoom out to fit
		// the screen width.
		mWebView.setInitialScale(1);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Every page is fetched from the network, so a login page is never served from cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
		// This client is what catches the redirect that carries the login result.
		mWebView.setWebViewClient(new SampleWebViewClient());
	}

	@Override
	public void requestCompleted(IServiceResponse response) {
		
		// Only the web-login response is handled; other request types are ignored.
		if (response.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINFROMWEBVIEW)) 
		{
			
			Intent i = null;
			WebViewUserTokenResponse responseObj = (WebViewUserTokenResponse)response;
			if (responseObj.isSuccess())
			{
				mPageLoader.setVisibility(View.GONE);
				// The same timestamp is written to preferences and to the response so both record
				// one login time.
				long time = System.currentTimeMillis();
				
				SharedPreferences pref = mContext.getSharedPreferences("myPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putLong("LOGIN_TIME", time);
				editor.commit();
				responseObj.setLoginTime(time);
				UserController.getInstance(this).fillUserVOFromResponse(responseObj.getUserVoFromResponse());
				DBController.getInstance(this).getManager().insertUser(responseObj.getUserVoFromResponse());
				
				// An empty default means no saved type; for example "MOBILE" opens the mobile
				// activity, while a book-collection type opens the mobile activity on phones and
				// the collection activity otherwise, and an unmatched type leaves the intent null.
				String strBookshelfType = Utils.getSharedPreferenceStringValue(mContext, "myPrefs", Constants.BOOKSHELF_TYPE, "");
				
				if(strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.TAB_ENTERPRISE.toString()))
				{
					i = new Intent(mContext, KitabooCorporate.class);
				}
				else if(strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.MOBILE.toString()))
				{
					i = new Intent(mContext, KitabooMobileActivity.class);
				}
				else if(strBookshelfType.equalsIgnoreCase(KitabooBookShelfType.BOOK_COLLECTION.toString()))
				{
					if(Utils.isMobile(this))
						i= new Intent(mContext, KitabooMobileActivity.class);
					else
						i = new Intent(mContext, KitabooBookCollectionActivity.class);
				}
				
			}
			
			else
			{
				// On failure the page is shown again so the user can retry the login.
				mPageLoader.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_invalid_login), Toast.LENGTH_LONG, Gravity.CENTER);
			}
			
			// no target screen when the login failed or the bookshelf type is unknown
			if (i != null)
			{
				// These flags clear the existing task so the new shelf screen starts fresh, and
				// finish then closes this screen.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(i, 1001);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				finish();
			}
		}
	}
	@Override
	public void requestErrorOccured(ServiceException exeption) {
		
		if (exeption.getResponseRequestType().equals(Constants.SERVICETYPES.LOGINFROMWEBVIEW)) 
		{
			ServiceException exception = exeption;
			// Only the first entry of the invalid-fields map is examined; a null or empty map
			// shows nothing and keeps the screen open.
			if(exception.getInvalidFields()!=null && !exception.getInvalidFields().isEmpty())
			{
				Map.Entry<String, Integer> entry = exception.getInvalidFields().entrySet().iterator().next();
				// Code 101 and deviceID with 800 only show a toast; any other code maps to a
				// message, clears the popup flag and closes the screen.
				if(entry.getValue() == 101)
				{
					DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_invalid_login), Toast.LENGTH_LONG, Gravity.CENTER);	
				}
				else if((entry.getKey().toString().equalsIgnoreCase("deviceID") && entry.getValue() == 800))
				{
					DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_max_authorised_device), Toast.LENGTH_LONG, Gravity.CENTER);
				}
				else
				{
					DialogUtils.displayToast(mContext,Utils.getMessageForError(mContext,entry.getValue()), Toast.LENGTH_LONG, Gravity.CENTER);
					GlobalDataManager.getInstance().setAnyPopupVisible(false);
					this.finish();
				}
			}
		}
	}
	
	/**
	 * Load Url.
	 * 
	 * @param path
	 *            - url path.
	 */
	private void playContent(String path) {
		// load the url directly unless it is client secured
		if(mIsSecureUrlType == null || !mIsSecureUrlType.equalsIgnoreCase(SecureUrlType.SECURE_URL_TYPE_CLIENT_SECURE.toString()))
		{
		Log.d("TEST", "Path: "+path);
		// A client-secured stream type loads nothing here, so the WebView stays empty.
		mWebView.loadUrl(path);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginwebviewdonebtnID) {
			// The popup flag is cleared before closing so other screens see that no popup is open.
			GlobalDataManager.getInstance().setAnyPopupVisible(false);
			finish();
		}
	}

	private void initialization()
	{
		mWebView = (WebView)findViewById(R.id.loginwebviewID);
		mWebView.setVisibility(View.VISIBLE);
		mTopButtonContainer = (RelativeLayout)findViewById(R.id.buttonContainerID);	
		mDoneBtn = (Button)findViewById(R.id.loginwebviewdonebtnID);

		mPageLoader = (ProgressBar)findViewById(R.id.webloader);
		mPageLoader.setVisibility(View.VISIBLE);
		mWebViewContainer = (RelativeLayout) findViewById(R.id.webViewContainerID);

		// A user agent containing "Mobile" is treated as a phone and locked to portrait; otherwise
		// the orientation follows the sensor.
		if(mWebView.getSettings().getUserAgentString().contains("Mobile"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}
	
	public void resizeWebView()
	{
		// Makes the web view container fill the space below the button bar, with no margins or
		// padding.
		RelativeLayout.LayoutParams linearlayoutlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		mTopButtonContainer.setVisibility(View.VISIBLE);
		linearlayoutlp.setMargins(0, 0, 0, 0);
		linearlayoutlp.addRule(RelativeLayout.BELOW, R.id.buttonContainerID);
		mWebViewContainer.setPadding(0, 0, 0, 0);
		mWebViewContainer.setLayoutParams(linearlayoutlp);
		mWebViewContainer.setBackgroundColor(Color.TRANSPARENT);
	}
	
	private void setListner(){
		mDoneBtn.setOnClickListener(this);
	}
	
	
	private class SampleWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Every navigation first hides the page and shows the loader; the branches below
			// decide whether the page comes back.
			view.setVisibility(View.GONE);
			mPageLoader.setVisibility(View.VISIBLE);
			if(url.startsWith("http:") || url.startsWith("https:"))
			{
				
				UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
				// For example "...?status=success&token=abc&userid=7&bookshelfversion=2" calls
				// loginUserToken("abc", this, "7", "success", "2"), while status=error shows the
				// page again and makes no call.
				status = sanitizer.getValue("status");
				if (status != null && status.equalsIgnoreCase("error")) {
					mPageLoader.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
				} else if (status != null) {

					view.setVisibility(View.GONE);
					mPageLoader.setVisibility(View.VISIBLE);

					token = sanitizer.getValue("token");
					userid = sanitizer.getValue("userid");
					bookshelfversion = sanitizer.getValue("bookshelfversion");

					mPageLoader.setVisibility(View.VISIBLE);
					KitabooServiceAPI.getObject().getServiceAdapter().loginUserToken(token, WebViewlogin.this, userid, status, bookshelfversion);
				}
			}
			// Returning false lets the WebView load the URL itself, so the redirect page also
			// loads while the login request runs.
			return false;

		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mPageLoader.setVisibility(View.GONE);
			// After a "success" status the page stays hidden while the login finishes; a null or
			// any other status shows it again.
			if(status==null || !status.equalsIgnoreCase("success"))
			{
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}

}
