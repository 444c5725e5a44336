/*
 * Shows one book's reading statistics as rows of labels and values. onCreate reads the extras and,
 * when the device is online, asks the service adapter for the analytics of the book and class,
 * with the user's token; this activity is the listener. requestCompleted or requestErrorOccured
 * hides the spinner and then either fills the rows or shows a message. With isVideo set, only the
 * time and last-read rows are shown, and the time row is labelled as time watched.
 */
package com.rentalio.bookreader.views.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IClass;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.FetchAnalyticsResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The reading data of one book (time spent, pages read, last visit, notes, highlights, opened
 * resources, time a page), fetched from the server for the book's first class. Started from the
 * shelf's preview with extras BookID (long), BookName, BookIsbn, BookThumbUrl and isVideo.
 */
public class AnalyticsActivity extends Activity implements IServiceResponseListener, View.OnClickListener {

    private long mBookID;
    private boolean mIsVideo;
    private ProgressBar mProgressBar;
    private TextView mMessage;
    private LinearLayout mRows;
    private Button mCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which is why it is the first step
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.analyticsProgress);
        mMessage = (TextView) findViewById(R.id.analyticsMessage);
        mRows = (LinearLayout) findViewById(R.id.analyticsRows);
        mCloseBtn = (Button) findViewById(R.id.analyticsClose);
        mCloseBtn.setOnClickListener(this);

        // A missing BookID extra gives 0, which is then sent to the server and used in the class
        // lookup.
        mBookID = getIntent().getLongExtra("BookID", 0);
        mIsVideo = getIntent().getBooleanExtra("isVideo", false);
        String bookName = getIntent().getStringExtra("BookName");
        ((TextView) findViewById(R.id.analyticsBookName)).setText(bookName != null ? bookName : "");

        // Offline: the message is shown and no request is sent, so no callback will arrive.
        if (!Utils.isOnline(this)) {
            showMessage(getString(R.string.network_not_available_msg));
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        KitabooServiceAPI.getObject().getServiceAdapter().getAnalytics(mBookID, getClassID(),
                UserController.getInstance(this).getUserVO().getToken(), this);
    }

    /** The first class the user reads the book in, or "0". */
    private String getClassID() {
        // Looks up the book for the signed-in user. A missing book, an empty class list, or a null
        // first class or class ID gives "0".
        IBook book = DBController.getInstance(this).getManager().getBooksByUserAndBookID(
                UserController.getInstance(this).getUserVO().getUserID(), mBookID);
        if (book != null) {
            ArrayList<IClass> classes = book.getClassList();
            if (classes != null && !classes.isEmpty() && classes.get(0) != null && classes.get(0).getID() != null)
                return classes.get(0).getID();
        }
        return "0";
    }

    @Override
    public void requestCompleted(IServiceResponse response) {
        mProgressBar.setVisibility(View.GONE);
        // A response of another type, or an unsuccessful one, shows the same load error as
        // requestErrorOccured.
        if (!(response instanceof FetchAnalyticsResponse) || !response.isSuccess()) {
            showMessage(getString(R.string.analytics_load_error));
            return;
        }
        JSONObject analytics = ((FetchAnalyticsResponse) response).getAnalytics();
        // An empty object shows the no-data message instead of a list of zero rows.
        if (analytics == null || analytics.length() == 0) {
            showMessage(getString(R.string.analytics_no_data));
            return;
        }
        showAnalytics(analytics);
    }

    @Override
    public void requestErrorOccured(ServiceException exception) {
        mProgressBar.setVisibility(View.GONE);
        showMessage(getString(R.string.analytics_load_error));
    }

    private void showAnalytics(JSONObject analytics) {
        // Clears earlier rows so that showing the data again does not duplicate them.
        mRows.removeAllViews();
        mMessage.setVisibility(View.GONE);
        // Missing keys fall back to 0 or "-", so a partial object still fills every row; without
        // timeSpent the time row reads "0:00".
        addRow(getString(mIsVideo ? R.string.analytics_time_watched : R.string.analytics_time_spent),
                formatSeconds(analytics.optLong("timeSpent", 0)));
        if (!mIsVideo)
            addRow(getString(R.string.analytics_pages_read), String.valueOf(analytics.optInt("pagesVisited", 0)));
        addRow(getString(R.string.analytics_last_read), analytics.optString("lastAccessed", "-"));
        if (!mIsVideo) {
            addRow(getString(R.string.analytics_notes), String.valueOf(analytics.optInt("notesCreated", 0)));
            addRow(getString(R.string.analytics_highlights), String.valueOf(analytics.optInt("highlightsCreated", 0)));
            addRow(getString(R.string.analytics_resources), String.valueOf(analytics.optInt("resourcesOpened", 0)));
        }
        JSONArray pages = analytics.optJSONArray("pages");
        // The per-page section appears only for books that are not videos and have a non-empty
        // pages array. Null entries are skipped, and a missing pageID is shown as an empty label
        // argument.
        if (!mIsVideo && pages != null && pages.length() > 0) {
            // Inflating with mRows as parent but not attaching applies the parent's layout params;
            // the view is then added by hand.
            TextView heading = (TextView) LayoutInflater.from(this).inflate(R.layout.analytics_heading, mRows, false);
            heading.setText(R.string.analytics_pages_heading);
            mRows.addView(heading);
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                if (page != null)
                    addRow(getString(R.string.analytics_page_label, page.optString("pageID", "")),
                            formatSeconds(page.optLong("timeSpent", 0)));
            }
        }
    }

    private void addRow(String label, String value) {
        View row = LayoutInflater.from(this).inflate(R.layout.analytics_row, mRows, false);
        ((TextView) row.findViewById(R.id.analyticsLabel)).setText(label);
        ((TextView) row.findViewById(R.id.analyticsValue)).setText(value);
        mRows.addView(row);
    }

    /** For example 3725 gives "1:02:05" and 65 gives "1:05". */
    static String formatSeconds(long seconds) {
        // Minutes are padded only when hours are shown: 3605 gives hours 1, minutes 0, seconds 5,
        // so "1:00:05", while 5 gives "0:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0)
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        return String.format("%d:%02d", minutes, secs);
    }

    private void showMessage(String message) {
        mProgressBar.setVisibility(View.GONE);
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this activity as its click listener.
        if (v == mCloseBtn)
            finish();
    }
}
