/*
 * Runs the fixed-layout reader. onCreate binds the views, then openBook opens the package's SQLite
 * file and fills a LocalBookVO, which is also published through GlobalDataManager, then the last
 * visited page is selected. Every page change goes through LocalBookVO.setCurrentPageIndex, which
 * calls back onPageChanged. That method records time for the page being left, saves the new page
 * as last visited, draws its image or a placeholder, and places its links scaled to the container.
 * Bar visibility comes back through onBarsChanged. mShownPageIndex names the page whose time is
 * counted; leaving a page, onPause and closeBook each record it.
 */
package com.rentalio.bookreader;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import pagerenderer.PageRenderer;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkManager;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.bookreader.views.toc.TOCMainView;
import com.rentalio.bookreader.views.toc.bookmark.BookMarkView;
import com.rentalio.bookreader.views.toc.bookmark.BookmarksView;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.BookMarkVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The fixed-layout book reader. Opens the unpacked book named by the shelf's extras (bookid, isbn,
 * rootPath, title, classAssociated, chapteraccess), shows one page at a time (its page image, or a
 * placeholder with its folio) with the page's links on it, and offers contents, bookmarks and page
 * turning. Time on each page is recorded; on leaving, the last page is kept and RESULT_OK goes back.
 * This is the phone reader; the tablet readers extend it and show the contents in a side panel.
 */
public class KitabooMobilePlayer extends FragmentActivity implements LocalBookVO.OnReaderChangeListener,
        View.OnClickListener {

    /**
     * Request code for the phone contents screen. onActivityResult acts only on request code 6.
     */
    private static final int REQUEST_TOC = 7;

    private IDBManager mDB;
    private LocalBookVO mBook;
    private long mUserID;
    private long mClassID;
    /**
     * Index of the page on screen whose time is being counted. It is -1 before the first page is
     * shown and after closeBook, and no tracking is recorded while it is -1.
     */
    private int mShownPageIndex = -1;

    private FrameLayout mPageContainer;
    private ImageView mPageImage;
    private TextView mPagePlaceholder;
    private RelativeLayout mLinkLayer;
    private View mToolbar;
    private View mPrevButton;
    private View mNextButton;
    private TextView mPageNumber;
    private TextView mBookmarkIcon;
    private FrameLayout mPanel;
    private GestureDetector mGestureDetector;

    /** Phones show the contents in their own screen, tablets in a panel over the page. */
    protected boolean isPhoneLayout() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_main);
        bindViews();

        // Missing extras become an empty Bundle, so openBook reads defaults (bookid 0, null
        // strings) instead of calling methods on null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (!openBook(extras)) {
            Toast.makeText(this, R.string.reader_no_pages, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txtReaderTitle)).setText(mBook.getBookTitle());
        // openBook has already set this activity as the reader listener, so this call reaches
        // onBarsChanged and shows the toolbar.
        mBook.setToolbarOpen(true);
        // Resumes at the last visited page. An id not found in the book gives -1, which Math.max
        // turns into page 0. Notifying draws the page through onPageChanged.
        int start = mBook.getPageIndexByPageID(mDB.getLastVisitedPageID((int) mUserID, (int) mBook.getBookID()));
        mBook.setCurrentPageIndex(Math.max(start, 0), true);
    }

    private void bindViews() {
        mPageContainer = (FrameLayout) findViewById(R.id.pageContainer);
        mPageImage = (ImageView) findViewById(R.id.pageImage);
        mPagePlaceholder = (TextView) findViewById(R.id.pagePlaceholder);
        mLinkLayer = (RelativeLayout) findViewById(R.id.linkLayer);
        mToolbar = findViewById(R.id.readerToolbar);
        mPrevButton = findViewById(R.id.btnPrevPage);
        mNextButton = findViewById(R.id.btnNextPage);
        mPageNumber = (TextView) findViewById(R.id.txtPageNumber);
        mPanel = (FrameLayout) findViewById(R.id.readerPanel);
        BookMarkView bookmarkToggle = (BookMarkView) findViewById(R.id.bookmarkToggle);
        mBookmarkIcon = (TextView) bookmarkToggle.findViewById(R.id.bookmarkIcon);
        bookmarkToggle.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        findViewById(R.id.btnReaderBack).setOnClickListener(this);
        findViewById(R.id.btnReaderContents).setOnClickListener(this);
        findViewById(R.id.btnReaderBookmarks).setOnClickListener(this);

        // onDown returns true so the detector keeps receiving the rest of the gesture. A confirmed
        // single tap toggles the toolbar, and a mostly horizontal fling turns the page.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mBook.setToolbarOpen(!mBook.isToolbarOpen());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are ignored. Example: velocityX
                // -1200 and velocityY 300 is a leftward swipe, which steps +1 to the next page.
                if (Math.abs(velocityX) < Math.abs(velocityY))
                    return false;
                turnPage(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        mLinkLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the link layer itself are passed to the detector.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /** Opens the book's database and fills the shared book data; false when it has no pages. */
    private boolean openBook(Bundle extras) {
        // getLong returns 0 when "bookid" is missing.
        long bookID = extras.getLong("bookid");
        String isbn = extras.getString("isbn");
        String rootPath = extras.getString("rootPath");
        // The shelf passes either the book's own folder or the folder of all books.
        String folder = rootPath != null && new File(rootPath, "assets").isDirectory() ? rootPath
                : Utils.getBookFolderPathCompat("" + bookID, isbn);

        // The player database must point at the package's xml.sqlite before any page, link or
        // bookmark is read.
        mDB = DBController.getInstance(this).getManager();
        mUserID = UserController.getInstance(this).getUserVO().getUserID();
        mDB.initPlayerBookDB(this, folder + "/assets/xml-bin/xml.sqlite");

        IBook book = mDB.getBooksByUserAndBookID(mUserID, bookID);
        // When the user's library has no record of the book, a new UserBookVO carrying only the id
        // and ISBN is passed to getAllPages.
        if (book == null) {
            book = new UserBookVO();
            book.setBookID(bookID);
            book.setBookISBN(isbn);
        }
        // Chapter access from the extras replaces the stored value only when it is given.
        if (extras.getString("chapteraccess") != null)
            book.setBookChapterAccess(extras.getString("chapteraccess"));

        mBook = new LocalBookVO();
        mBook.setBookID(bookID);
        mBook.setBookISBN(isbn);
        mBook.setBookTitle(extras.getString("title", ""));
        mBook.setBookFolderPath(folder);
        mBook.setClassList(book.getClassList());
        mBook.setPages(mDB.getAllPages(book));
        mBook.setOpenTimeStamp(Utils.getDateTime());
        mBook.setStartTimeOnPage(Utils.getDateTime());
        mBook.setReaderListener(this);
        // Class id used for page tracking. It is the first class's ID parsed as a number, or 0
        // when there are no classes, the first is null, or its ID is not numeric.
        mClassID = 0;
        if (!mBook.getClassList().isEmpty() && mBook.getClassList().get(0) != null) {
            try {
                mClassID = Long.parseLong(mBook.getClassList().get(0).getID());
            } catch (NumberFormatException e) {
                mClassID = 0;
            }
        }
        // The flag is stored under the key "isClassAsscocoated" exactly as written, and defaults
        // to false when the extra is absent.
        Utils.insertSharedPreferenceBooleanValue(this, "isClassAsscocoated", extras.getBoolean("classAssociated"));

        GlobalDataManager data = GlobalDataManager.getInstance();
        // Published so other views, such as ViewPagerAdapter, reach the open book through
        // GlobalDataManager.
        data.setLocalBookData(mBook);
        data.setBookReaderOpen(true);
        data.setAnyPopupVisible(false);
        data.setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        data.setScreenOrientation(getResources().getConfiguration().orientation);
        // Must follow setPages, because readPageSize's image fallback reads the first page.
        PointF size = readPageSize(folder);
        // Built from the page count and size; placeLinks later asks it for getPageSize(0) to scale
        // links.
        data.setPdfDoc(new PageRenderer(mBook.getPages().size(), size.x, size.y));
        // The shared state is set up even for an empty book; onCreate then cancels.
        return !mBook.getPages().isEmpty();
    }

    /**
     * Size of the book's pages in the units of its link positions: the Page table's width and
     * height, else the first page image's size; (0, 0) when neither is known.
     */
    private PointF readPageSize(String folder) {
        PointF size = new PointF();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(folder + "/assets/xml-bin/xml.sqlite", null, SQLiteDatabase.OPEN_READONLY);
            // MAX over all rows takes the largest width and height of any page.
            cursor = db.rawQuery("SELECT MAX(width), MAX(height) FROM Page", null);
            if (cursor.moveToFirst())
                size.set(cursor.getFloat(0), cursor.getFloat(1));
        } catch (Exception e) {
            size.set(0, 0);
        } finally {
            // Both cursor and database are closed whether or not the query succeeded.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        // Used only when a dimension is still unknown. inJustDecodeBounds reads the image size
        // without loading pixels. If decoding fails, the outWidth and outHeight that BitmapFactory
        // reports are -1, and placeLinks then uses scale 1.
        if ((size.x <= 0 || size.y <= 0) && !mBook.getPages().isEmpty()) {
            File image = pageImageFile(mBook.getPages().get(0));
            if (image != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decode(image, options);
                size.set(options.outWidth, options.outHeight);
            }
        }
        return size;
    }

    /** Decodes the image file (only its size when options ask for bounds); null when unreadable. */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        // try-with-resources closes the stream on every path. With inJustDecodeBounds set, the
        // result is null and only options are filled.
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The page's image in the package (assets/pages/FOLIO.png or .jpg), or null. */
    private File pageImageFile(UserPageVO page) {
        // .png is checked before .jpg, so the PNG wins when both exist.
        for (String ext : new String[]{".png", ".jpg"}) {
            File file = new File(mBook.getBookFolderPath(), "assets/pages/" + page.getFolioID() + ext);
            if (file.isFile())
                return file;
        }
        return null;
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // Time is recorded for the page being left, only when a page was shown and it is a
        // different one. Selecting the same page again records nothing.
        if (mShownPageIndex >= 0 && mShownPageIndex != pageIndex)
            recordPageTracking(mBook.getPages().get(mShownPageIndex));
        mShownPageIndex = pageIndex;
        UserPageVO page = mBook.getPages().get(pageIndex);
        // Restarts the clock for the new page.
        mBook.setStartTimeOnPage(Utils.getDateTime());
        // Saved on every change, so the next onCreate resumes here.
        mDB.setLastVisitedPageID(page.getPageID(), (int) mUserID, (int) mBook.getBookID());
        // An open contents or bookmarks panel closes once a page is chosen.
        hidePanel();

        File image = pageImageFile(page);
        if (image != null) {
            mPageImage.setImageBitmap(decode(image, null));
            mPagePlaceholder.setVisibility(View.GONE);
        } else {
            // Without a page image, a placeholder text shows the folio.
            mPageImage.setImageDrawable(null);
            mPagePlaceholder.setText(getString(R.string.reader_page_placeholder, page.getFolioID()));
            mPagePlaceholder.setVisibility(View.VISIBLE);
        }
        mPageNumber.setText(getString(R.string.reader_page_count, page.getFolioID(), mBook.getPages().size()));
        // The buttons are disabled at each end. turnPage past an end, as from a fling, is ignored
        // by setCurrentPageIndex.
        mPrevButton.setEnabled(pageIndex > 0);
        mNextButton.setEnabled(pageIndex < mBook.getPages().size() - 1);
        refreshBookmarkToggle();
        placeLinks(page);
    }

    /** Puts the page's links on it as LinkViews, scaled like the page image. */
    private void placeLinks(final UserPageVO page) {
        // Views from the previous page are destroyed before the new ones are added.
        clearLinks();
        // The book packages carry no teacher-exclusive flag, so links are read as for any book.
        final ArrayList<? extends IDrawableVO> links = mDB.getLinksForPage(page.getFolioID(), mUserID,
                mBook.getBookID(), false);
        // This list is kept so the deferred placement below can position these views.
        final ArrayList<IAssetView> views = new ArrayList<IAssetView>();
        for (IDrawableVO vo : links) {
            // Dropdown activities show their choices in place; every other link is a hotspot.
            IAssetView view = "DropDown".equalsIgnoreCase(((LinkVO) vo).getActivityInjectionType())
                    ? new LinkDropDownViewer(this) : new LinkView(this, vo.getType());
            // Link coordinates are in page units and are converted on placement.
            view.setData(vo, false);
            mLinkLayer.addView((View) view);
            views.add(view);
        }
        // Posting waits until the layer has been laid out, so the container's width and height are
        // known.
        mLinkLayer.post(new Runnable() {
            @Override
            public void run() {
                int width = mPageContainer.getWidth();
                int height = mPageContainer.getHeight();
                GlobalDataManager.getInstance().setPagesContainerSize(width, height);
                PointF size = GlobalDataManager.getInstance().getPdfDoc().getPageSize(0);
                // The page is fitted inside the container and centred. Example: container
                // 1080x1600 and page 800x1000 give scale min(1.35, 1.6) = 1.35, page area
                // 1080x1350, left 0, top (1600 - 1350) / 2 = 125. A link at (100, 200) then lands
                // at (135, 395). With an unknown page size, the scale is 1 and there is no offset.
                float scale = size.x > 0 && size.y > 0 ? Math.min(width / size.x, height / size.y) : 1f;
                float left = size.x > 0 ? (width - size.x * scale) / 2 : 0;
                float top = size.y > 0 ? (height - size.y * scale) / 2 : 0;
                for (IAssetView view : views) {
                    ((View) view).setX(left + view.getData().getX() * scale);
                    ((View) view).setY(top + view.getData().getY() * scale);
                    // Only dropdown views get layout params set to the scaled link box.
                    if (view instanceof LinkDropDownViewer)
                        ((View) view).setLayoutParams(new RelativeLayout.LayoutParams(
                                Math.round(view.getData().getWidth() * scale), Math.round(view.getData().getHeight() * scale)));
                }
            }
        });
    }

    private void clearLinks() {
        // Each view that is IDestroyable is destroyed before removal, so it can release what it
        // holds.
        for (int i = 0; i < mLinkLayer.getChildCount(); i++) {
            if (mLinkLayer.getChildAt(i) instanceof IDestroyable)
                ((IDestroyable) mLinkLayer.getChildAt(i)).destroy();
        }
        mLinkLayer.removeAllViews();
        // The shared page link collection is emptied too, so it holds no views from the last page.
        GlobalDataManager.getInstance().getPageLinkViewCollection().clear();
    }

    @Override
    public void onBarsChanged(boolean toolbarOpen, boolean sideBarVisible) {
        mToolbar.setVisibility(toolbarOpen ? View.VISIBLE : View.GONE);
        mPageNumber.setVisibility(toolbarOpen ? View.VISIBLE : View.GONE);
        // The prev and next buttons follow the side-bar flag, not the toolbar flag.
        mPrevButton.setVisibility(sideBarVisible ? View.VISIBLE : View.GONE);
        mNextButton.setVisibility(sideBarVisible ? View.VISIBLE : View.GONE);
    }

    private void turnPage(int step) {
        // An out-of-range target is ignored by setCurrentPageIndex, so nothing happens at the
        // first or last page.
        mBook.setCurrentPageIndex(mBook.getCurrentPageIndex() + step, true);
    }

    /** Adds the time spent on the page since it was shown (and the resources opened there). */
    private void recordPageTracking(UserPageVO page) {
        String now = Utils.getDateTime();
        // Seconds from the page's start time to now, stored as text.
        page.setTimeSpent("" + Utils.getTimeSpentInSecond(mBook.getStartTimeOnPage(), now));
        page.setDateTime(now);
        mDB.addUpdatePageTrackingData(mUserID, mClassID, page, this, mBook.getBookID(), mBook.getOpenTimeStamp());
        // Resetting the start keeps the same span from being counted twice, for example by onPause
        // and then a page change.
        mBook.setStartTimeOnPage(now);
    }

    private BookMarkVO bookmarkOnPage(UserPageVO page) {
        BookMarkVO vo = mDB.getBookMarkOnPage(mUserID, page.getFolioID(), mBook.getBookID());
        // A row without a positive local id counts as no bookmark.
        return vo != null && vo.getLocalID() > 0 ? vo : null;
    }

    private void refreshBookmarkToggle() {
        boolean marked = bookmarkOnPage(mBook.getCurrentPage()) != null;
        mBookmarkIcon.setText(marked ? R.string.reader_remove_bookmark : R.string.reader_add_bookmark);
        mBookmarkIcon.setBackgroundColor(marked ? getResources().getColor(R.color.bookmark_added_color) : 0);
    }

    /** Bookmarks the page shown, or removes its bookmark (marked deleted when the server has it). */
    private void toggleBookmark() {
        UserPageVO page = mBook.getCurrentPage();
        BookMarkVO existing = bookmarkOnPage(page);
        if (existing == null) {
            BookMarkVO vo = new BookMarkVO();
            vo.setBookmarkTitle(page.getChapterName());
            vo.setBookmarkPageID(page.getPageID());
            vo.setFolioID(page.getFolioID());
            vo.setChapterID(page.getChapterID());
            vo.setChaptername(page.getChapterName());
            vo.setDateTime(Utils.getDateTime());
            // Mode "N" is used for new bookmarks, and "D" below for deleted ones that have a UGC
            // id.
            vo.setMode("N");
            mDB.addBookMark(vo, mUserID, mBook.getBookID());
        } else if (existing.getUGCID() > 0) {
            existing.setMode("D");
            existing.setDateTime(Utils.getDateTime());
            mDB.updateBookMark(existing, mUserID, mBook.getBookID());
        } else {
            // A bookmark without a UGC id is deleted outright.
            mDB.deleteBookMark(existing, mUserID, mBook.getBookID());
        }
        refreshBookmarkToggle();
        // When the bookmarks panel is open, its list is refreshed to match.
        if (mPanel.getVisibility() == View.VISIBLE && mPanel.getChildAt(0) instanceof BookmarksView)
            ((BookmarksView) mPanel.getChildAt(0)).updateData();
    }

    private void showPanel(View content) {
        mPanel.removeAllViews();
        mPanel.addView(content);
        mPanel.setVisibility(View.VISIBLE);
    }

    private void hidePanel() {
        mPanel.removeAllViews();
        mPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPrevPage) {
            turnPage(-1);
        } else if (id == R.id.btnNextPage) {
            turnPage(1);
        } else if (id == R.id.bookmarkToggle) {
            toggleBookmark();
        } else if (id == R.id.btnReaderBookmarks) {
            // The bookmarks button toggles its panel. Any other panel content is replaced.
            if (mPanel.getVisibility() == View.VISIBLE && mPanel.getChildAt(0) instanceof BookmarksView)
                hidePanel();
            else
                showPanel(new BookmarksView(this));
        } else if (id == R.id.btnReaderContents) {
            // Phones open the contents in their own activity; tablets toggle a TOCMainView in the
            // panel.
            if (isPhoneLayout())
                startActivityForResult(new Intent(this, TOCActivity.class), REQUEST_TOC);
            else if (mPanel.getVisibility() == View.VISIBLE && mPanel.getChildAt(0) instanceof TOCMainView)
                hidePanel();
            else
                showPanel(new TOCMainView(this));
        } else if (id == R.id.btnReaderBack) {
            closeBook();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel before it closes the book.
        if (mPanel.getVisibility() == View.VISIBLE)
            hidePanel();
        else
            closeBook();
    }

    /** Records the page, marks the book's data as changed for the next sync and returns to the shelf. */
    private void closeBook() {
        // The last page's time is recorded before leaving.
        if (mShownPageIndex >= 0)
            recordPageTracking(mBook.getPages().get(mShownPageIndex));
        // Reset so onPause, which follows finish, does not record the page again.
        mShownPageIndex = -1;
        // The changed flag is set on every close, whether or not anything changed.
        mDB.setBookUgcChangedStatus(mBook.getBookID(), mUserID, true);
        GlobalDataManager.getInstance().setBookReaderOpen(false);
        Intent data = new Intent();
        data.putExtra("bookID", mBook.getBookID());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is recorded on pause; onResume restarts the clock, so time spent away is not
        // counted.
        if (mShownPageIndex >= 0)
            recordPageTracking(mBook.getPages().get(mShownPageIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBook is null when onCreate failed before openBook assigned it.
        if (mBook != null)
            mBook.setStartTimeOnPage(Utils.getDateTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from another activity clears the shared popup flag.
        GlobalDataManager.getInstance().setAnyPopupVisible(false);
        if (requestCode == 6) {
            // Back from the overlay permission screen: open the link that asked for it.
            LinkVO vo = GlobalDataManager.getInstance().getLastClickedLinkVo();
            // The stored link is opened only if overlays are allowed: always below API 23,
            // otherwise when the permission was granted.
            if (vo != null && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)))
                new LinkManager(this).handleClickByType(vo, null, 0);
            // Cleared in either case, so a later result does not open it again.
            GlobalDataManager.getInstance().setLastClickedLinkVo(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBook != null) {
            clearLinks();
            // GlobalDataManager still holds the LocalBookVO, so its listener is cleared to stop
            // calls into this finished activity.
            mBook.setReaderListener(null);
            mDB.closeDatabase();
        }
    }
}
