package com.rentalio.bookreader.views.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that runs the packaged SCORM page (kitabooscormplayer.html). The page gives the SCO
 * its SCORM API and, when the learner closes it, hands the collected cmi values back through
 * the "AndroidScormPlayer" bridge to the OnPlayerCallback, on the UI thread.
 */
public class ScormPlayer extends WebView {

    public interface OnPlayerCallback {
        void onClose(String json);
    }

    private OnPlayerCallback mCallBack;

    public ScormPlayer(Context context) {
        super(context);
        init();
    }

    public ScormPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        addJavascriptInterface(new ScormBridge(), "AndroidScormPlayer");
    }

    public void setCallBack(OnPlayerCallback callBack) {
        mCallBack = callBack;
    }

    /** Called by the page with the cmi values as JSON text. */
    void close(final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null)
                    mCallBack.onClose(json);
            }
        });
    }

    public class ScormBridge {
        @JavascriptInterface
        public void onClose(String json) {
            close(json);
        }
    }
}
