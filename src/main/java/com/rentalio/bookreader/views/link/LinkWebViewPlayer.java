/*
 * Shows one web page in a WebView activity. onCreate builds the layout and sets up the WebView,
 * then takes one of three paths from the intent extras: an error message when there is no path, a
 * server lookup of a signed URL when a stream type is given, or a direct load. Every failure route
 * ends in showError, which hides the WebView and the spinner and shows a message. Because
 * onBackPressed checks that the WebView is visible, Back after an error leaves the activity.
 * finish resets the shared popup-visible flag, and onDestroy stops and destroys the WebView.
 */
package com.rentalio.bookreader.views.link;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchClientSecureUrlResponse;
import com.rentalio.services.listener.IServiceResponseListener;

/**
 * Full-screen web page of a link (web link, survey, HTML activity, document viewer) or of a
 * page the shelf opens. Extras: "path" (URL or file:// path), "isOriantationLocked" (keep the
 * current orientation), "streamType" (a secure link type: the path is the name of a client asset
 * whose signed URL is asked from the server first). Close or Back ends it.
 */
public class LinkWebViewPlayer extends Activity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mMessage;
    private Button mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_webview_player);
        mWebView = (WebView) findViewById(R.id.webviewplayer);
        mProgressBar = (ProgressBar) findViewById(R.id.webviewprogress);
        mMessage = (TextView) findViewById(R.id.webviewmessage);
        mCloseBtn = (Button) findViewById(R.id.webviewclose);
        mCloseBtn.setOnClickListener(this);
        // Settings and clients are installed before any loadUrl, so the first load already uses
        // them.
        setUpWebView();

        Bundle b = getIntent().getExtras();
        String path = null;
        String streamType = null;
        if (b != null) {
            // Locks the orientation the screen has right now, so rotating the device doesn't
            // recreate the page.
            if (b.getBoolean("isOriantationLocked"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            path = b.getString("path");
            streamType = b.getString("streamType");
        }
        if (TextUtils.isEmpty(path)) {
            showError(getResources().getString(R.string.alert_tor_no_resources_found));
        } else if (!TextUtils.isEmpty(streamType)) {
            loadSecureUrl(path);
        } else {
            mWebView.loadUrl(path);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Together with the wide viewport, a page first appears zoomed out to fit the screen
        // width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself replaces it with the message; failed images or
                // scripts within it are ignored.
                if (request.isForMainFrame())
                    showError(getResources().getString(R.string.alert_webView_loading_error));
            }
        });
    }

    /** The path names a client asset; its signed URL comes from the server. */
    private void loadSecureUrl(final String assetName) {
        // Fails at once when offline instead of waiting for the request to fail.
        if (!Utils.isOnline(this)) {
            showError(getResources().getString(R.string.no_internet));
            return;
        }
        // The spinner stays until onPageFinished or showError hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        // The request is authorised with the signed-in user's token and client ID.
        KitabooServiceAPI.getObject().getServiceAdapter().getClientSecureUrl(UserController.getInstance(this).getUserVO().getToken(),
                UserController.getInstance(this).getUserVO().getClientID(), assetName, new IServiceResponseListener() {
                    @Override
                    public void requestCompleted(IServiceResponse response) {
                        // A load needs the right response type, a success flag and a non-empty
                        // URL; the URL is unescaped before it is loaded.
                        if (response instanceof FetchClientSecureUrlResponse && response.isSuccess()
                                && !TextUtils.isEmpty(((FetchClientSecureUrlResponse) response).getURL())) {
                            mWebView.loadUrl(Utils.unescapeString(((FetchClientSecureUrlResponse) response).getURL()));
                        } else {
                            showError(getResources().getString(R.string.alert_webView_loading_error));
                        }
                    }

                    @Override
                    public void requestErrorOccured(ServiceException exception) {
                        showError(getResources().getString(R.string.alert_webView_loading_error));
                    }
                });
    }

    private void showError(String message) {
        mProgressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history only while a page is shown; otherwise it leaves the
        // activity.
        if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Runs for every way out (close button, Back or any other finish), so the shared flag is
        // always reset.
        GlobalDataManager.getInstance().setAnyPopupVisible(false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed before the activity's own teardown.
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
