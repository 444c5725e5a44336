/*
 * Runs the EPUB reading screen. onCreate copies the launching intent's extras into
 * GlobalDataHolder, opens the book with EpubEngine, hands the engine to EpubPageHelper and shows
 * the last visited chapter. Previous, next, the contents list and the highlight list all navigate
 * through showChapter. showChapter loads the chapter file into the WebView, updates the label and
 * buttons, and saves the chapter path as the last position. Highlights and notes come from the
 * WebView selection through a script and are stored through DatabaseManager. They are listed by
 * GetUGCDataAsync, whose result arrives in onTaskCompleted. Leaving returns RESULT_OK with the
 * book ID.
 */
package com.rentalio.epubreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.database.controller.DBController;
import com.rentalio.epubreader.BackgroundWorker.EpubEngine;
import com.rentalio.epubreader.BackgroundWorker.EpubPageHelper;
import com.rentalio.epubreader.BackgroundWorker.GetUGCDataAsync;
import com.rentalio.epubreader.ICallBacks.IDBActionCompleteListener;
import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.Utility.GlobalDataHolder;
import com.rentalio.epubreader.Utility.Util;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.HighlightVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.interfaces.UGCDataAsynCompleteListener;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.datamodel.UserVO;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The EPUB reader, opened by the shelf for books whose asset type is EPUB. Shows the book chapter
 * by chapter in a WebView, with its contents and the user's highlights and notes; the user's
 * settings (extras) decide whether highlights and notes are offered.
 */
public class InitBook extends Activity implements View.OnClickListener,
        UGCDataAsynCompleteListener, IDBActionCompleteListener {

    private static final String TAG = "InitBook";

    /**
     * Reads the WebView's text selection: its text and the index of its first and last word in
     * the chapter's text; null when nothing is selected.
     */
    private static final String SELECTION_SCRIPT = "(function(){var s=window.getSelection();"
            + "if(!s||s.rangeCount==0||s.isCollapsed){return null;}"
            + "var t=s.toString().trim();if(t.length==0){return null;}"
            + "var r=s.getRangeAt(0);var p=document.createRange();"
            + "p.selectNodeContents(document.body);p.setEnd(r.startContainer,r.startOffset);"
            + "var b=p.toString().trim();var start=b.length==0?0:b.split(/\\s+/).length;"
            + "return {text:t,start:start,end:start+t.split(/\\s+/).length-1};})()";

    /**
     * Opened in onCreate; every chapter action reads the current chapter and chapter count from
     * it.
     */
    private EpubEngine mEngine;

    private WebView mWebView;
    private TextView mChapterLabel;
    private Button mBtnPrevious, mBtnNext;
    private ListView mContentsList;
    private View mHighlightsPanel;
    private CheckBox mImportantOnly;
    private TextView mHighlightsEmpty;

    /**
     * The list behind mHighlightAdapter, refilled in place by onTaskCompleted so the adapter keeps
     * the same list object.
     */
    private ArrayList<HighlightVO> mHighlights = new ArrayList<HighlightVO>();
    private ArrayAdapter<HighlightVO> mHighlightAdapter;

    /**
     * Order matters here. The extras go into GlobalDataHolder before anything reads the user, book
     * or settings, and the engine is opened before the lists and the first chapter use it. If the
     * book cannot be opened or has no chapters, an error is shown and the activity finishes early
     * without setting the remaining listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the reader has its own bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epub_reader);
        fillGlobalData(getIntent());
        GlobalDataHolder holder = GlobalDataHolder.getInstance();

        mWebView = (WebView) findViewById(R.id.epub_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mChapterLabel = (TextView) findViewById(R.id.epub_chapter_label);
        mBtnPrevious = (Button) findViewById(R.id.epub_btn_previous);
        mBtnNext = (Button) findViewById(R.id.epub_btn_next);
        mContentsList = (ListView) findViewById(R.id.epub_contents_list);
        mHighlightsPanel = findViewById(R.id.epub_highlights_panel);
        mImportantOnly = (CheckBox) findViewById(R.id.epub_important_only);
        mHighlightsEmpty = (TextView) findViewById(R.id.epub_highlights_empty);
        ListView highlightsList = (ListView) findViewById(R.id.epub_highlights_list);

        findViewById(R.id.epub_btn_back).setOnClickListener(this);
        findViewById(R.id.epub_btn_contents).setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // what the user's settings allow
        boolean highlights = holder.isHighlightEnabled();
        boolean notes = holder.isNoteEnabled();
        Button btnHighlights = (Button) findViewById(R.id.epub_btn_highlights);
        Button btnHighlight = (Button) findViewById(R.id.epub_btn_highlight);
        Button btnNote = (Button) findViewById(R.id.epub_btn_note);
        // The list button shows when either feature is on, and each action button shows only with
        // its own flag.
        btnHighlights.setVisibility(highlights || notes ? View.VISIBLE : View.GONE);
        btnHighlight.setVisibility(highlights ? View.VISIBLE : View.GONE);
        btnNote.setVisibility(notes ? View.VISIBLE : View.GONE);
        btnHighlights.setOnClickListener(this);
        btnHighlight.setOnClickListener(this);
        btnNote.setOnClickListener(this);

        BookVO book = holder.getBookVO();
        mEngine = new EpubEngine(getApplicationContext(), book.getRootPath());
        boolean opened = false;
        try {
            mEngine.openBook();
            // A book with an empty spine counts as not opened, since every chapter call needs at
            // least index 0.
            opened = mEngine.getChapterCount() > 0;
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + book.getRootPath(), e);
        }
        if (!opened) {
            Toast.makeText(this, R.string.epub_open_error, Toast.LENGTH_LONG).show();
            closeBook();
            // Returning here keeps onCreate from reaching any code that reads the engine's
            // contents.
            return;
        }
        // Set only after a successful open, so a book that failed to open is never handed to
        // EpubPageHelper.
        EpubPageHelper.getObject().setEpubEngine(mEngine);
        EpubPageHelper.getObject().setBookTyep(mEngine.getBookInfo().getBookType().name());

        // The shelf's title wins; the OPF title is used only when the extra is missing or empty.
        String title = book.getTitle();
        if (title == null || title.length() == 0) {
            title = mEngine.getBookInfo().getTitle();
        }
        ((TextView) findViewById(R.id.epub_book_title)).setText(title);

        mContentsList.setAdapter(new ContentsAdapter(mEngine.getContents()));
        mContentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match getContents() because the adapter was built from that same list.
                openContentsEntry(mEngine.getContents().get(position));
            }
        });

        mHighlightAdapter = new HighlightAdapter(mHighlights);
        highlightsList.setAdapter(mHighlightAdapter);
        highlightsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // saveHighlight stores the spine index as the folio ID text. Values outside the
                // spine are ignored and leave the panel open.
                int chapter = Util.Donullcheck(mHighlights.get(position).getFolioID());
                if (chapter >= 0 && chapter < mEngine.getChapterCount()) {
                    mHighlightsPanel.setVisibility(View.GONE);
                    showChapter(chapter, null);
                }
            }
        });
        highlightsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press toggles the important flag instead of opening the highlight, and
                // returning true keeps the click from also firing.
                toggleImportant(mHighlights.get(position));
                return true;
            }
        });
        mImportantOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or clearing the box reloads the list with the new filter.
                loadHighlights();
            }
        });

        // Opens at the saved chapter, or at chapter 0.
        showChapter(getLastVisitedChapter(), null);
    }

    /** Fills GlobalDataHolder from the shelf's extras. */
    private void fillGlobalData(Intent intent) {
        // Missing extras give 0, null or false, so every setting defaults to off.
        GlobalDataHolder holder = GlobalDataHolder.getInstance();

        UserVO user = new UserVO();
        user.setUserID(intent.getLongExtra("id", 0));
        user.setToken(intent.getStringExtra("userToken"));
        user.setClientID(intent.getStringExtra("clientID"));
        user.setRoleName(intent.getStringExtra("roleName"));
        user.setUserName(intent.getStringExtra("userName"));
        user.setFirstName(intent.getStringExtra("firstName"));
        user.setLastName(intent.getStringExtra("lastName"));
        user.setDisplayName(user.getFirstName() + " " + user.getLastName());
        holder.setUserVO(user);

        BookVO book = new BookVO();
        book.setBookId(intent.getLongExtra("bookid", 0));
        book.setIsbn(intent.getStringExtra("isbn"));
        book.setTitle(intent.getStringExtra("title"));
        book.setEncrypt(intent.getBooleanExtra("isEncrypt", false));
        // the shelf gives the book's folder; look it up when it gives another one
        String rootPath = intent.getStringExtra("rootPath");
        // A folder is accepted only when EPUB_CONTAINER_PATH exists inside it. A null path also
        // falls back to the lookup by book ID and ISBN.
        if (rootPath == null || !new File(rootPath, Constants.EPUB_CONTAINER_PATH).exists()) {
            rootPath = Utils.getBookFolderPathCompat("" + book.getBookId(), book.getIsbn());
        }
        book.setRootPath(rootPath);
        holder.setBookVO(book);

        // Only the first two flags drive buttons in onCreate; the others are only stored here.
        holder.setHighlightEnabled(intent.getBooleanExtra("isHighlightEnabled", false));
        holder.setNoteEnabled(intent.getBooleanExtra("isNoteEnabled", false));
        holder.setHighStudStudEnabled(intent.getBooleanExtra("isHighStudStudEnabled", false));
        holder.setHighTechStudEnabled(intent.getBooleanExtra("isHighTechStudEnabled", false));
        holder.setNoteStudStudEnabled(intent.getBooleanExtra("isNoteStudStudEnabled", false));
        holder.setNoteTechStudEnabled(intent.getBooleanExtra("isNoteTechStudEnabled", false));
        holder.setAutoLogOffEnabled(intent.getBooleanExtra("isAutoLogOffEnabled", false));
        holder.setUGCShareEnabled(intent.getBooleanExtra("isUGCShareEnabled", false));
    }

    private long getUserID() {
        return GlobalDataHolder.getInstance().getUserVO().getUserID();
    }

    private long getBookID() {
        return GlobalDataHolder.getInstance().getBookVO().getBookId();
    }

    /** Chapter saved on the bookshelf DB when the book was last read, else the first one. */
    private int getLastVisitedChapter() {
        // The IDs are narrowed to int for the bookshelf DB. showChapter uses the same casts when
        // it saves, so the saved and the read keys match.
        String lastPage = DBController.getInstance(this).getManager()
                .getLastVisitedPageIDForEpub((int) getUserID(), (int) getBookID());
        // The saved value is a spine path. A null value, or a path no longer in the spine, falls
        // back to chapter 0.
        int chapter = lastPage == null ? -1 : mEngine.indexOfChapter(lastPage);
        return chapter < 0 ? 0 : chapter;
    }

    /** Shows a chapter (at the anchor, if given) and saves it as the last position. */
    private void showChapter(int index, String anchor) {
        // The engine's current chapter is set first, because Previous, Next and saveHighlight read
        // it back. index must lie within the spine, and every caller checks that before calling.
        mEngine.setCurrentChapter(index);
        mWebView.loadUrl(mEngine.getChapterUrl(index, anchor));
        int count = mEngine.getChapterCount();
        // index is zero-based, so index 2 of ten chapters passes 3 and 10 next to the chapter
        // title.
        mChapterLabel.setText(getString(R.string.epub_chapter_position,
                mEngine.getChapterTitle(index), index + 1, count));
        // The buttons are disabled at the ends; for a one-chapter book both are off.
        mBtnPrevious.setEnabled(index > 0);
        mBtnNext.setEnabled(index < count - 1);
        // Each chapter is saved as soon as it is shown, so the last one shown is what
        // getLastVisitedChapter finds next time.
        DBController.getInstance(this).getManager().setLastVisitedPageIDForEpub(
                mEngine.getChapterPath(index), (int) getUserID(), (int) getBookID());
    }

    private void openContentsEntry(TableOfContent.Chapter entry) {
        // A contents entry whose file is not in the spine does nothing and leaves the list open.
        int index = mEngine.indexOfChapter(entry.getUrl());
        if (index >= 0) {
            mContentsList.setVisibility(View.GONE);
            showChapter(index, entry.getAnchor());
        }
    }

    @Override
    public void onClick(View v) {
        // The contents and highlight panels are exclusive: opening one hides the other.
        int id = v.getId();
        if (id == R.id.epub_btn_back) {
            closeBook();
        } else if (id == R.id.epub_btn_previous) {
            // Bounds are checked again here, even though the buttons are already disabled at the
            // ends.
            if (mEngine.getCurrentChapter() > 0) {
                showChapter(mEngine.getCurrentChapter() - 1, null);
            }
        } else if (id == R.id.epub_btn_next) {
            if (mEngine.getCurrentChapter() < mEngine.getChapterCount() - 1) {
                showChapter(mEngine.getCurrentChapter() + 1, null);
            }
        } else if (id == R.id.epub_btn_contents) {
            mHighlightsPanel.setVisibility(View.GONE);
            mContentsList.setVisibility(mContentsList.getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE);
        } else if (id == R.id.epub_btn_highlights) {
            mContentsList.setVisibility(View.GONE);
            if (mHighlightsPanel.getVisibility() == View.VISIBLE) {
                mHighlightsPanel.setVisibility(View.GONE);
            } else {
                mHighlightsPanel.setVisibility(View.VISIBLE);
                // The list is fetched each time the panel opens, so it includes highlights saved
                // since it last opened.
                loadHighlights();
            }
        } else if (id == R.id.epub_btn_highlight) {
            readSelection(false);
        } else if (id == R.id.epub_btn_note) {
            readSelection(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the book only when no panel is shown.
        if (mContentsList.getVisibility() == View.VISIBLE) {
            mContentsList.setVisibility(View.GONE);
        } else if (mHighlightsPanel.getVisibility() == View.VISIBLE) {
            mHighlightsPanel.setVisibility(View.GONE);
        } else {
            closeBook();
        }
    }

    /** Back to the shelf, which reselects the book. */
    private void closeBook() {
        // Also used when opening fails, so the shelf gets the book ID in every case.
        Intent result = new Intent();
        result.putExtra("bookID", getBookID());
        setResult(RESULT_OK, result);
        finish();
    }

    // ------------------------------------------------------------ highlights and notes

    /** Lists the user's highlights of the book (important ones only when that box is ticked). */
    private void loadHighlights() {
        // Each call starts a new GetUGCDataAsync task with this activity as its listener, and
        // onTaskCompleted replaces the list.
        GetUGCDataAsync task = new GetUGCDataAsync();
        task.setContext(getApplicationContext());
        task.settaskCompleteListner(this);
        task.setImpSelected(mImportantOnly.isChecked());
        task.execute();
    }

    @Override
    public void onTaskCompleted(ArrayList<HighlightVO> highlights) {
        // Cleared and refilled in place, because mHighlightAdapter wraps this same list object.
        mHighlights.clear();
        mHighlights.addAll(highlights);
        mHighlightAdapter.notifyDataSetChanged();
        mHighlightsEmpty.setVisibility(mHighlights.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggleImportant(HighlightVO highlight) {
        // Marks the change as unsynced. A highlight with a server ID (UGCID above 0) gets mode
        // "M", while one without keeps its mode, e.g. "N" from saveHighlight.
        highlight.setImportant(!highlight.getIsImportant());
        highlight.setSyncStatus(false);
        if (highlight.getUGCID() > 0) {
            highlight.setMode("M");
        }
        // This activity is passed as the IDBActionCompleteListener, and its shouldRefreshPage
        // reloads the list.
        DatabaseManager.getInstance(getApplicationContext()).updateHighlight(highlight,
                getUserID(), this);
    }

    @Override
    public void shouldRefreshPage() {
        loadHighlights();
    }

    private void readSelection(final boolean withNote) {
        // evaluateJavascript returns the script result as JSON text. The script's null arrives as
        // "null", which fails the "{" check and shows the no-selection toast.
        mWebView.evaluateJavascript(SELECTION_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                JSONObject selection = null;
                try {
                    if (value != null && value.startsWith("{")) {
                        selection = new JSONObject(value);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "selection", e);
                }
                if (selection == null) {
                    Toast.makeText(InitBook.this, R.string.epub_no_selection,
                            Toast.LENGTH_SHORT).show();
                } else if (withNote) {
                    // A plain highlight is saved at once, while a note first asks for its text.
                    askNote(selection);
                } else {
                    saveHighlight(selection, null);
                }
            }
        });
    }

    private void askNote(final JSONObject selection) {
        final EditText input = new EditText(this);
        input.setHint(R.string.epub_note_hint);
        // The dialog shows the selected text. Cancel saves nothing, and Save stores the trimmed
        // input, which may be empty.
        new AlertDialog.Builder(this)
                .setTitle(R.string.epub_note)
                .setMessage(selection.optString("text"))
                .setView(input)
                .setPositiveButton(R.string.epub_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveHighlight(selection, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.epub_cancel, null)
                .show();
    }

    /** Stores the selection of the current chapter as a highlight of the user, with a note if given. */
    private void saveHighlight(JSONObject selection, String note) {
        // The chapter's spine index is stored as both the chapter ID and the folio ID text; the
        // highlight list reads the folio ID back to open the chapter.
        int chapter = mEngine.getCurrentChapter();
        HighlightVO highlight = new HighlightVO();
        highlight.setChapterId(chapter);
        highlight.setFolioID(String.valueOf(chapter));
        highlight.setChapterName(mEngine.getChapterTitle(chapter));
        highlight.setHighlightedText(selection.optString("text"));
        // optInt gives 0 when a key is missing. Start and end are word indexes counted by
        // SELECTION_SCRIPT in the chapter body text. Example: selecting "quick brown" in "The
        // quick brown fox" gives start 1 and end 2.
        highlight.setStartWordId(selection.optInt("start"));
        highlight.setEndWordId(selection.optInt("end"));
        highlight.setNoteData(note);
        highlight.setDateTime(Util.getDateTime());
        // New highlights get mode "N" and sync status false; toggleImportant later switches those
        // with a UGCID to "M".
        highlight.setMode("N");
        highlight.setSyncStatus(false);
        highlight.setCreatedByUserVO(GlobalDataHolder.getInstance().getUserVO());
        long id = DatabaseManager.getInstance(getApplicationContext()).insertHighlight(highlight,
                getBookID(), getUserID());
        // An insert ID of 0 or less is taken as failure, and nothing is shown.
        if (id > 0) {
            // note is null only for plain highlights, so an empty note still gets the note toast.
            Toast.makeText(this, note == null ? R.string.epub_highlight_saved : R.string.epub_note_saved,
                    Toast.LENGTH_SHORT).show();
            // Only an open list is refreshed here; a closed panel reloads the next time it opens.
            if (mHighlightsPanel.getVisibility() == View.VISIBLE) {
                loadHighlights();
            }
        }
    }

    // ------------------------------------------------------------ lists

    private class ContentsAdapter extends ArrayAdapter<TableOfContent.Chapter> {

        ContentsAdapter(ArrayList<TableOfContent.Chapter> contents) {
            super(InitBook.this, R.layout.epub_list_item, contents);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is given, so the padding and the detail visibility
            // are set on every call.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.epub_list_item, parent, false);
            TableOfContent.Chapter entry = getItem(position);
            // header holds the nesting level as text. Each level indents 20 dp more than the 16 dp
            // base, e.g. level 2 gives 56 dp, which is converted to pixels with the screen
            // density.
            int level = Util.Donullcheck(entry.header);
            float density = getResources().getDisplayMetrics().density;
            row.setPadding((int) ((16 + 20 * level) * density), row.getPaddingTop(),
                    row.getPaddingRight(), row.getPaddingBottom());
            ((TextView) row.findViewById(R.id.epub_item_title)).setText(entry.getTitle());
            // Contents rows never show the detail line.
            row.findViewById(R.id.epub_item_detail).setVisibility(View.GONE);
            return row;
        }
    }

    private class HighlightAdapter extends ArrayAdapter<HighlightVO> {

        HighlightAdapter(ArrayList<HighlightVO> highlights) {
            super(InitBook.this, R.layout.epub_list_item, highlights);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.epub_list_item, parent, false);
            HighlightVO highlight = getItem(position);
            // A fixed 16 dp indent, converted to pixels with the screen density.
            row.setPadding((int) (16 * getResources().getDisplayMetrics().density),
                    row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
            TextView title = (TextView) row.findViewById(R.id.epub_item_title);
            title.setText(highlight.getHighlightedText());
            // Important highlights get the important color in the title and a label in the detail
            // line.
            title.setTextColor(getResources().getColor(highlight.getIsImportant()
                    ? R.color.epub_important : R.color.epub_panel_text));
            // The detail joins the chapter name, the important label and the note. " · " goes
            // between the first two, a line break goes before the note, and a part that comes
            // first has no separator. Example: chapter "Intro", marked important, with note
            // "check" gives "Intro · <label>" and then "check" on a new line.
            StringBuilder detail = new StringBuilder();
            if (highlight.getChapterName() != null) {
                detail.append(highlight.getChapterName());
            }
            if (highlight.getIsImportant()) {
                detail.append(detail.length() > 0 ? " · " : "")
                        .append(getString(R.string.epub_important_label));
            }
            if (highlight.getNoteData() != null && highlight.getNoteData().length() > 0) {
                detail.append(detail.length() > 0 ? "\n" : "").append(highlight.getNoteData());
            }
            TextView detailView = (TextView) row.findViewById(R.id.epub_item_detail);
            detailView.setText(detail);
            // An empty detail hides its line, so a reused row does not keep old text.
            detailView.setVisibility(detail.length() > 0 ? View.VISIBLE : View.GONE);
            return row;
        }
    }
}
