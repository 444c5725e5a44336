/*
 * Runs an overlay window that shows an HTML page in a WebView above other apps, plus a small
 * draggable icon that stands in for the window while it is minimized. onCreate builds both
 * windows, with the icon hidden and the page window shown. onStartCommand loads the path extra
 * when it changes and then restores the page window. The minimize button, the icon tap and the
 * static forceMinimize and setVisibility calls switch between the two views by changing their
 * visibility, not by removing windows. Views and layout params sit in static fields so those
 * static methods reach the running instance.
 */
package com.rentalio.bookreader.views.floatinghtmlview;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * One onClick serves the close button, the minimize button and the icon, and tells them apart by
 * view identity.
 */
public class FloatingHTMLViewService extends Service implements View.OnClickListener {

    /**
     * boolean to maintain the visibility of html location
     */
    public static boolean isFloatingViewVisible = false;
    /**
     * path of html file to be loaded into the webview
     */
    private String mPath;
    /**
     * layout param of the html location view
     */
    WindowManager.LayoutParams view_params;
    /**
     * layout param of the minimized floating icon
     */
    static WindowManager.LayoutParams markup_params;
    /**
     * TextView for floating view
     */
    private static TextView mFloatingMarkup;
    /**
     * TextView for minimize button
     */
    private static TextView mMinBtn;
    /**
     * TextView for close button
     */
    private TextView mCloseBtn;
    /**
     * TextView for move button
     */
    private TextView mMoveBtn;

    /**
     * windowManager to place the floating view on the screen
     */
    private static WindowManager windowManager;

    /**
     * Set in addFloatingView and destroyed and nulled in onDestroy; onStartCommand can use it
     * directly because onCreate always runs first.
     */
    private static WebView mWebView;

    /**
     * IBInder mWindowToken
     */

    private IBinder mWindowToken;

    /**
     * view to place the html floating widget
     */
    private View mFloatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // addFloatingView writes into markup_params, which only addFloatingMarkup creates, so this
        // order keeps that field non-null when it is used.
        addFloatingMarkup();
        addFloatingView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The page reloads only when the path differs, ignoring case, so repeated starts with the
        // same path keep the page's state; the first path always loads because
        // equalsIgnoreCase(null) is false while mPath is still null.
        if (intent != null && intent.hasExtra("path") && !intent.getStringExtra("path").equalsIgnoreCase(mPath)) {
            mPath = intent.getStringExtra("path");
            mWebView.loadUrl(mPath);
        }
        if (mFloatingMarkup != null) {
            // Acts as a tap on the icon: onClick hides the icon and shows the page window, so
            // every start brings the window back even after a minimize.
            mFloatingMarkup.callOnClick();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private View mTopBar;
    /**
     * OnTouchListener drag Listener
     */
    private View.OnTouchListener mDragListener;

    /**
     * to add the html floating view into the screen
     */
    private void addFloatingView() {

        // Inflated with no parent because this view becomes the root of its own overlay window,
        // added further down.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.htmlwrap_floating_view, null);
        mCloseBtn = (TextView) mFloatingView.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        setupFont(mCloseBtn, PlayerUIConstants.TG_CLOSE_IC_TEXT, PlayerUIConstants.HTML_WINDOW_IC_SELECTED_TEXT_COLOR);

        mMinBtn = (TextView) mFloatingView.findViewById(R.id.min_btn);
        mMinBtn.setOnClickListener(this);
        setupFont(mMinBtn, PlayerUIConstants.HTML_WINDOW_MINIMIZE_IC_TEXT, PlayerUIConstants.HTML_WINDOW_IC_SELECTED_TEXT_COLOR);

        // Move the window within the screen by dragging
        mDragListener = new View.OnTouchListener() {
            // These start values are captured on ACTION_DOWN, so each MOVE places the window at
            // start position plus total finger travel instead of adding up small deltas; the top
            // bar and the move button share this one listener and these fields.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = view_params.x;
                        initialY = view_params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    // Consumes the end of the drag; the window stays where the last MOVE put it.
                    case MotionEvent.ACTION_UP:

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // With CENTER gravity, x and y grow right and down, so raw deltas apply
                        // directly; e.g. x 0, touch down at rawX 200, moved to 260 gives x 60.
                        view_params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        view_params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        // Changing the params alone does not move the window; updateViewLayout
                        // applies them.
                        windowManager.updateViewLayout(mFloatingView, view_params);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        };

        mTopBar = mFloatingView.findViewById(R.id.top_bar);
        mTopBar.setOnTouchListener(mDragListener);

        mMoveBtn = (TextView) mFloatingView.findViewById(R.id.move_btn);
        // Color.parseColor throws IllegalArgumentException if the user setting is not a colour
        // string it recognises.
        setupFont(mMoveBtn, PlayerUIConstants.HTML_WINDOW_DRAG_IC_TEXT, Color.parseColor(UserController.getInstance(getApplicationContext()).getUserSettings().get_reader_icon_color()));
        mMoveBtn.setOnTouchListener(mDragListener);

        mWebView = mFloatingView.findViewById(R.id.web_view);
        setUpWebView();

        // Width and height come from integer resources, in pixels. From O on,
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
        // keeps the window from taking key focus, so touches outside it reach the windows behind
        // and keyboard input does not reach the page.
        view_params = new WindowManager.LayoutParams(getResources().getInteger(R.integer.html_window_width),
                getResources().getInteger(R.integer.html_window_height),
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // CENTER gravity makes x and y offsets from the screen centre; both start at 0, so the
        // window opens centred.
        view_params.gravity = Gravity.CENTER;
        markup_params.x = 30;
        // Specify the view position
        markup_params.y = 100;

        // Add the view to the window
        windowManager.addView(mFloatingView, view_params);
        isFloatingViewVisible = true;

    }

    /**
     * Renders an icon-text constant in the font named by kitaboo_font_file_name and sizes it in sp
     * from link_ic_font_size, so the close, minimize and move buttons share one look.
     */
    private void setupFont(TextView view, String viewText, int textColor) {

        Typeface _typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
        view.setAllCaps(false);
        view.setTypeface(_typeFace);
        view.setText(viewText);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
                getResources().getInteger(R.integer.link_ic_font_size) );
    }

    private void setUpWebView() {

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        final WebViewClient webViewClient = new WebViewClient();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Zoom is declared supported, but the built-in zoom mechanisms, pinch included, stay off.
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        // Overview mode zooms out so the page's full width fits the view when it first loads.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);

        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * to add minimized floating view icon into the screen
     */
    private void addFloatingMarkup() {

        // The icon is built in code rather than inflated, using the same font as the window
        // buttons.
        Typeface _typeFace = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
        mFloatingMarkup = new TextView(this);
        mFloatingMarkup.setAllCaps(false);
        mFloatingMarkup.setTypeface(_typeFace);
        mFloatingMarkup.setBackgroundResource(R.drawable.floating_icon_bg);
        mFloatingMarkup.setText(PlayerUIConstants.OS_LINK_IC_ACTIVITY_TEXT);
        mFloatingMarkup.setTextColor(PlayerUIConstants.OS_LINK_IC_ACTIVITY_UNSELECTED_FC);
        // Adding 5 makes the icon glyph larger than the window buttons; e.g. a resource value of
        // 20 gives 25sp.
        mFloatingMarkup.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.link_ic_font_size) + 5);

        markup_params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mFloatingMarkup.setPadding(25, 25, 25,
                25);
        // BOTTOM|LEFT gravity measures x from the left edge and y upward from the bottom, so y 100
        // puts the icon 100 px above the bottom.
        markup_params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        markup_params.x = 0;
        // Specify the view position
        markup_params.y = 100;
        // The touch listener below consumes every DOWN, so an ordinary tap never reaches this
        // click listener; ACTION_UP calls callOnClick itself, and onStartCommand does the same.
        mFloatingMarkup.setOnClickListener(this);
        mFloatingMarkup.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = markup_params.x;
                        initialY = markup_params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is a release after the icon moved under 15 px on both axes; e.g. a
                        // 10 px drift opens the window, while a 20 px drag only moves the icon.
                        if (Math.abs(initialX - markup_params.x) < 15 && Math.abs(initialY - markup_params.y) < 15){
                            mFloatingMarkup.callOnClick();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        markup_params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        // Subtracted because y counts upward from the bottom: dragging 40 px down
                        // from y 100 gives y 60.
                        markup_params.y = initialY - (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(mFloatingMarkup, markup_params);
                        return true;
                }
                return false;
            }
        });
        // Added hidden so only the page window shows at first; a minimize or setVisibility shows
        // it later.
        mFloatingMarkup.setVisibility(View.GONE);
        windowManager.addView(mFloatingMarkup, markup_params);

    }

    @Override
    public void onDestroy() {
        // Overlay views must be removed from the WindowManager explicitly, or they stay on screen
        // after the service ends.
        if (mFloatingMarkup != null) windowManager.removeView(mFloatingMarkup);
        if (mFloatingView != null) windowManager.removeView(mFloatingView);
        mFloatingMarkup = null;
        mFloatingView = null;
        // With mMinBtn null, forceMinimize no longer clicks a button of a stopped service.
        mMinBtn = null;
        if (mWebView != null) {
            // destroy releases the WebView's resources; the reference is then dropped so no later
            // call reaches it.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    /**
     * Minimizes through the minimize button's click path, then moves the icon: in landscape,
     * withScroll 0 docks it at the bottom-left corner, and any positive withScroll lifts it to at
     * least that height with x reset to 0; e.g. y 100 with withScroll 150 becomes y 150, while y
     * 200 stays.
     */
    public static void forceMinimize(int withScroll) {

        if (mMinBtn != null) mMinBtn.callOnClick();

        // Orientation is read from GlobalDataManager, not from this service's resources.
        if (GlobalDataManager.getInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            if (withScroll == 0 && mFloatingMarkup != null) {
                markup_params.x = 0;
                markup_params.y = 0;
                windowManager.updateViewLayout(mFloatingMarkup, markup_params);
            }
        }

        if (withScroll > 0 && mFloatingMarkup != null) {
            if (markup_params.y < withScroll) {
                markup_params.x = 0;
                markup_params.y = withScroll;
                windowManager.updateViewLayout(mFloatingMarkup, markup_params);
            }
        }
    }

    /**
     * Always minimizes first with withScroll 0, so making the icon visible also hides the page
     * window and, in landscape, docks the icon; passing GONE leaves both views hidden.
     */
    public static void setVisibility(int visibility) {

        forceMinimize(0);

        if (mFloatingMarkup != null) {
            mFloatingMarkup.setVisibility(visibility);
        }
    }


    @Override
    public void onClick(View view) {

        if (view == mCloseBtn) {

            mFloatingView.setVisibility(View.GONE);
            mWebView.reload();
            // onDestroy removes both windows and then forgets them.
            stopSelf();

        } else if (view == mMinBtn) {

            // Reloading resets the page's in-page state, such as scroll position and script state,
            // before the window is hidden.
            mWebView.reload();
            if (mFloatingMarkup != null) mFloatingMarkup.setVisibility(View.VISIBLE);
            if (mFloatingView != null) mFloatingView.setVisibility(View.GONE);

        } else if (view == mFloatingMarkup) {
            // Restores the window as it was when minimized, since the windows are only hidden,
            // never removed.
            mFloatingMarkup.setVisibility(View.GONE);
            mFloatingView.setVisibility(View.VISIBLE);
        }
    }
}
