/*
 * Builds one category row of an expandable bookshelf: a styled category title, a search button and
 * search box, and a horizontal list of book covers fed by a BookCollectionBookAdapter. setData
 * binds a category from the parent list, and cover taps go through BookClickListener to
 * initiatePreviewOpen. Selection is coordinated with the expandable adapter, held through a
 * SoftReference, which records the selected group and book while this view expands and collapses
 * groups of the shared ExpandableListView. The search text, the last clicked book id and the saved
 * scroll state are static, so they are shared by every group row. A tap in one row therefore
 * changes how the next tap in another row is handled.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalBookPositionManager;
import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.datamodel.UserCategoryVO;
import com.rentalio.kitaboocloud.datamodel.UserSettingVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.listeners.DownloadListener;
import com.rentalio.kitaboocloud.views.BookCollectionBookView;
import com.rentalio.kitaboocloud.views.BookshelfEditSerach;
import com.rentalio.kitaboocloud.views.DrawableClickListener;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BookCollectionCategoryGroupView extends FrameLayout implements DownloadListener, View.OnClickListener, DrawableClickListener, TextView.OnEditorActionListener {

    /**
     * Static, so the typed query is shared by every group row and outlives any one instance;
     * clearSearchText resets it.
     */
    private static String mSearchText = "";
    private Context mContext;
    private TextView mCatagoryNameTxtBox;
    private HListView mHorzListView;
    private BookCollectionBookAdapter mBookAdapter;
    private ArrayList<UserCategoryVO> mBookColl;
    private UserCategoryVO mData;
    /**
     * Read with get() at each use; it supplies and stores the selected group position and selected
     * book for the whole list.
     */
    private SoftReference<BookCollectionCategoryExpandableAdapter> mAdapter;
    private SearchBookshelfListener mSearchClickListener;
    private UserSettingVO mUserSettingVO;
    private BookshelfEditSerach mSearchBox;
    private Button mBtnSearch;
    /**
     * mPosition comes from the constructor and is used by getBookById, while initiatePreviewOpen
     * and downloadbookposition use mGroupPosition from setData.
     */
    private int mPosition, mBookSelectedPos;
    private int mGroupPosition;
    private ArrayList<UserCategoryVO> mParentList;
    private final ExpandableListView eLV;
    private String customBookID;
    private SparseBooleanArray groupExpandStatus;
    private View mGroupDivider;
    /**
     * lastBookIDClicked is -1 when nothing is selected; comparing it with a tapped book's id
     * decides between opening that book's preview and toggling it. lastBookIDClickedfordown keeps
     * the id that was current before a download selection.
     */
    private static long lastBookIDClicked = -1,lastBookIDClickedfordown=0;
    /**
     * Set by downloadbookposition and consumed by the next initiatePreviewOpen, which then treats
     * the tapped book as new.
     */
    private boolean bookposafterdown = false;
    private boolean value = true;
    /**
     * Static scroll state of the horizontal list, captured just before a selection changes.
     */
    private static Parcelable state = null;
    private Typeface customTypeFace;

    public BookCollectionCategoryGroupView(final Context context, BookCollectionCategoryExpandableAdapter bookCollectionCategoryExpandableAdapter,
                                    SearchBookshelfListener searchBookshelfListener, final ExpandableListView expdLV, String bookId, int position) {
        super(context);

        mAdapter = new SoftReference<BookCollectionCategoryExpandableAdapter>(bookCollectionCategoryExpandableAdapter);
        mContext = context;
        eLV = expdLV;
        customBookID = bookId;
        mPosition = position;
        // The layout is attached to this view, and every findViewById below depends on it being
        // inflated first.
        LayoutInflater.from(getContext()).inflate(R.layout.bookcollection_category_shelf_layout, this, true);
        mUserSettingVO = UserController.getInstance(mContext).getUserSettings();
        customTypeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.text_font_file));

        mCatagoryNameTxtBox = (TextView) findViewById(R.id.catagoryNameTxtBox);
        mBtnSearch = (Button) findViewById(R.id.shelfsearchButton);
        mSearchBox = (BookshelfEditSerach) findViewById(R.id.edtserachtext);
        mHorzListView = (HListView) findViewById(R.id.downloadbooklayout);
        mHorzListView.setSelection(0);
        mGroupDivider = findViewById(R.id.groupdivider);

        // Both settings values are parsed here, so a malformed colour string or a non-numeric font
        // size throws during construction.
        mCatagoryNameTxtBox.setTextColor(Color.parseColor(mUserSettingVO.getBookShelfUsertxt()));
        mCatagoryNameTxtBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(mUserSettingVO.getBookShelfHeaderFontSize()));
        mSearchBox.setVisibility(INVISIBLE);
        mSearchClickListener = searchBookshelfListener;
        setListeners();
        setUpIconFonts(context);
        groupExpandStatus = new SparseBooleanArray();

        if (!mUserSettingVO.getLoginHeaderFontFace().isEmpty()) {
            setCustomTypeFace();
        }
        // The adapter receives this view so that covers can call back into it, for example through
        // stateUpdated.
        mBookAdapter = new BookCollectionBookAdapter(BookCollectionCategoryGroupView.this, context,customBookID);

        float deviceDensity = mContext.getResources().getDisplayMetrics().densityDpi;

        // Low-density screens without mobile data get a fixed row height
        if (!Utils.isMobileData(mContext) && deviceDensity <= DisplayMetrics.DENSITY_MEDIUM) {
            mHorzListView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 362));
        }

        mHorzListView.setAdapter(mBookAdapter);
    }

    /**
     * Binds the category at position to this row; any exception, such as an out-of-range index, is
     * caught and printed, leaving the row partly bound.
     */
    public void setData(ArrayList<UserCategoryVO> parentList, int position, IBook selBook, boolean isExpanded)
    {
        try
        {
            // A position of -1 is treated as the first category.
            if (position == -1)
            {
                position = 0;
            }
            SharedPreferences settings = mContext.getSharedPreferences("launchedfrombrowser",Context.MODE_PRIVATE);
            mData = parentList.get(position);
            // The title shows the name and book count, for example a category "Fiction" with 12
            // books reads "Fiction (12)".
            mCatagoryNameTxtBox.setText(mData.getCatagoryName()+ " ("+mData.getCategoryBooks().size()+")");
            mBookAdapter.setObjects(mData.getCategoryBooks());

            mParentList = parentList;
            mGroupPosition = position;

            // Applies the selection before notifyDataSetChanged so that redrawn covers reflect it.
            mBookAdapter.setSelectedItem(selBook);
            mBookAdapter.notifyDataSetChanged();
            mHorzListView.invalidate();
            mHorzListView.requestLayout();
            if (position == 0)
            {
                mBtnSearch.setVisibility(INVISIBLE);
            }
            else
            {
                mBtnSearch.setVisibility(INVISIBLE);
                Utils.hideKeyboard(mContext);
            }
            // The flag defaults to true when it was never stored. While it holds and customBookID
            // is set, every category is scanned for a book whose id, as a string, equals
            // customBookID. Each match scrolls the outer list to that category, so the last match
            // decides where it stops.
            if (settings.getBoolean("firstlaunch",true)) {
                if(customBookID!= null && !customBookID.isEmpty()) {
                    for (int i = 0; i < mParentList.size(); i++) {
                        for (int j = 0; j < mParentList.get(i).getCategoryBooks().size(); j++) {
                            if (customBookID.equals("" + mParentList.get(i).getCategoryBooks().get(j).getBookID())) {
                                eLV.smoothScrollToPosition(i);
                                eLV.setSelection(i);
                                eLV.smoothScrollToPositionFromTop(i, 0);
                                final int finalJ = j;
                                // Posted so that the horizontal scroll runs after the list has
                                // laid out the new adapter data.
                                mHorzListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHorzListView.smoothScrollToPosition(finalJ);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }

    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric id, and nothing here catches
     * it. A matching book that differs from the last clicked one collapses the previously selected
     * group, records this row's selection, expands mPosition and scrolls both lists. Asking for
     * the same book twice in a row does nothing the second time.
     */
    public void getBookById(String bookId, final int groupPos){
        Utils.hideKeyboard(mContext,mBtnSearch);
        if(mBookAdapter.getCount()>=groupPos) {
            for (int i = 0; i < mBookAdapter.getCount(); i++) {
                IBook book = mBookAdapter.getItem(i);

                if (book != null && book.getBookID() == Long.parseLong(bookId)) {
                    // With no group selected in the expandable adapter, the shared last-clicked id
                    // is stale and is cleared.
                    if (mAdapter.get().getSelectedGroupPosition() == -1) {
                        lastBookIDClicked = -1;
                    }
                    if (lastBookIDClicked != book.getBookID()) {
                        Utils.insertSharedPreferenceBooleanValue(mContext, "innerViewClicked", false);
                        lastBookIDClicked = book.getBookID();
                        if (mPosition != mAdapter.get().getSelectedGroupPosition()) {
                            int prevGroupPosition = mAdapter.get().getSelectedGroupPosition();
                            // The old selection is cleared before its group collapses, so the
                            // adapter never holds a selection in a collapsed group.
                            mAdapter.get().setSelectedPosition(-1,null);
                            eLV.collapseGroup(prevGroupPosition);
                        }
                        mBookAdapter.setSelectedItem(book);
                        mAdapter.get().setSelectedPosition(mPosition,book);
                        mAdapter.get().setRootSelectedBook(book);
                        eLV.expandGroup(mPosition);
                        eLV.smoothScrollToPositionFromTop(mPosition, 0);
                        mBookSelectedPos = i;
                        mHorzListView.post(new Runnable() {
                            @Override
                            public void run() {
                                mHorzListView.smoothScrollToPosition(mBookSelectedPos);
                            }
                        });
                    }
                }
            }
        }
    }

    private void setCustomTypeFace() {
        mCatagoryNameTxtBox.setTypeface(customTypeFace);
    }

    @Override
    public void onClick(View v)
    {
        if (v == mBtnSearch)
        {
            if (mSearchBox.getVisibility() == View.VISIBLE)
            {
                mSearchBox.setVisibility(INVISIBLE);
                Utils.hideKeyboard(mContext,mBtnSearch);
            }
            else
            {
                mSearchBox.setVisibility(INVISIBLE);
                mSearchBox.setText(mSearchText);
                mSearchBox.setFocusable(true);
                mSearchBox.requestFocusFromTouch();
                if (mSearchText.isEmpty())
                {
                    // Passing through a non-empty value makes the box see a change even when the
                    // final text is empty.
                    mSearchBox.setText(" ");
                    mSearchBox.setText("");
                }
                else
                {
                    mSearchBox.setSelection(mSearchBox.getText().length());
                }
                Utils.showKeyboard(mContext,mSearchBox);
                try
                {
                    // Reflection writes TextView's private cursor drawable field. Any failure is
                    // ignored, so the default cursor stays.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    f.set(mSearchBox, R.drawable.cursor);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    private void setUpIconFonts(Context context)
    {
        Typeface typeFace = Typefaces.get(context, getResources().getString(R.string.kitaboo_font_file_name));
        mBtnSearch.setTypeface(typeFace);
        mBtnSearch.setAllCaps(false);
        // The button label is a glyph drawn with the icon font set just above.
        mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
        mBtnSearch.setTextColor(Color.parseColor(UserController.getInstance(getContext()).getUserSettings().getBookShelfIconsColor()));
    }

    public void setListeners()
    {
        mBtnSearch.setOnClickListener(this);
        mSearchBox.setOnEditorActionListener(this);
        mSearchBox.setDrawableClickListener(this);
        mSearchBox.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onClick(DrawablePosition target)
    {
        if (target.name().equals(mContext.getResources().getString(R.string.search_drawable_position_name)))
        {
            mSearchText = "";
            mSearchBox.setText(mSearchText);
            clearBookshelfSearch();
        }
        else
        {
            mSearchText = "";
            mSearchBox.setText(mSearchText);
            clearBookshelfSearch();
        }
    }

    public void clearBookshelfSearch()
    {
        // The box itself is handed to the listener rather than its text.
        mSearchClickListener.searchBookshelf(mSearchBox);
        Utils.hideKeyboard(mContext, mSearchBox);
    }

    /**
     * Restores the search button's transparent background, icon glyph and configured colour, then
     * clears the search.
     */
    public void closeBookshelfSearch()
    {
        mSearchText = "";
        mSearchBox.setText(mSearchText);
        mBtnSearch.setBackgroundColor(Color.TRANSPARENT);
        mBtnSearch.setText(ShelfUIConstants.SHELF_ADD_SEARCH_IC_ENABLE_TEXT);
        mBtnSearch.setTextColor(Color.parseColor(UserController.getInstance(mContext).getUserSettings().getBookShelfIconsColor()));
        clearBookshelfSearch();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        mSearchText = v.getText().toString();
        if (!mSearchText.isEmpty())
        {
            mSearchClickListener.searchBookshelf(mSearchBox);
        }
        Utils.hideKeyboard(mContext, v);
        return true;
    }

    public static void clearSearchText()
    {
        mSearchText = "";
    }

    @Override
    public void stateUpdated(BookState state, IBook bookvo)
    {
        // A cover hands its book's states to the group once the preview is opened from it.
        mAdapter.get().stateUpdated(state, bookvo);
    }

    /**
     * The position parameter hides the field of the same name and is passed on unchanged.
     */
    public void initiateDownload(UserBookVO mBookDao, int mPosition)
    {
        mAdapter.get().initiateDownload(mBookDao, mPosition);
    }

    /**
     * Handles a cover tap. For example, with group 1 selected, tapping book 42 in this row, group
     * 3, collapses group 1 and closes its preview. It then selects 42 for group 3 and expands
     * group 3 if it is not already expanded. Tapping 42 again with isBookOpen true collapses group
     * 3, resets the last-clicked id to -1 and clears the global position. With isBookOpen false,
     * the repeat tap changes nothing. A position at or past the adapter count is ignored.
     */
    public void initiatePreviewOpen(int position, boolean isBookOpen) {
        Utils.hideKeyboard(mContext, mBtnSearch);
        if (mBookAdapter.getCount() > position) {
            // The preview info is updated for every in-range tap, before the toggle decision.
            BookCollectionBookView.updatePreviewInfo(mBookAdapter.getItem(position).getBookID(), this);
            IBook book = mBookAdapter.getItem(position);
            int groupPosition = -1;
            if (mAdapter.get().getSelectedGroupPosition() == -1) {
                lastBookIDClicked = -1;
            }
            if (bookposafterdown) {
                // Setting 0 rather than -1 after a download selection makes the tapped book count
                // as new, unless its id is 0.
                lastBookIDClicked = 0;
                bookposafterdown = false;
            }
            if (lastBookIDClicked != book.getBookID()) {
                Utils.insertSharedPreferenceBooleanValue(mContext, "innerViewClicked", false);
                lastBookIDClicked = book.getBookID();

                if (mGroupPosition != mAdapter.get().getSelectedGroupPosition()) {
                    groupPosition = mAdapter.get().getSelectedGroupPosition();

                    mAdapter.get().setSelectedPosition(-1, null);
                    mBookAdapter.closePreview();
                    eLV.collapseGroup(groupPosition);
                }
                state = mHorzListView.onSaveInstanceState();
                mBookAdapter.setSelectedItem(book);
                mAdapter.get().setSelectedPosition(mGroupPosition, book);
                mAdapter.get().setRootSelectedBook(book);

                if (!eLV.isGroupExpanded(mGroupPosition)) {

                    eLV.expandGroup(mGroupPosition);
                    eLV.smoothScrollToPositionFromTop(mGroupPosition, 0);
                }
            } else {
                if (isBookOpen)
                {

                    groupPosition = mAdapter.get().getSelectedGroupPosition();
                    mAdapter.get().setSelectedPosition(-1,null);
                    mBookAdapter.closePreview();
                    eLV.collapseGroup(groupPosition);

                    lastBookIDClicked = -1;
                    GlobalBookPositionManager.getInstance().setLastSelectedBookPosition(-1);
                }
            }

        }
    }

    /**
     * Records a book as selected after a download without expanding, collapsing or closing any
     * preview. It sets bookposafterdown so that the next tap opens rather than toggles.
     */
    public void downloadbookposition(int position, boolean isBookOpen) {
        Utils.hideKeyboard(mContext, mBtnSearch);
        if (mBookAdapter.getCount() > position) {
            IBook book = mBookAdapter.getItem(position);

            if (mAdapter.get().getSelectedGroupPosition() == -1) {
                lastBookIDClicked = -1;
            }

            if (lastBookIDClicked != book.getBookID()) {
                lastBookIDClickedfordown = lastBookIDClicked;
                lastBookIDClicked = book.getBookID();
                bookposafterdown = true;

                if (mGroupPosition != mAdapter.get().getSelectedGroupPosition()) {
                    mAdapter.get().getSelectedGroupPosition();
                    mAdapter.get().setSelectedPosition(-1, null);
                }
                state = mHorzListView.onSaveInstanceState();
                mAdapter.get().setSelectedPosition(mGroupPosition, book);
                mAdapter.get().setRootSelectedBook(book);
            }
        }
    }

    /**
     * The id is static, so this resets the toggle state for every group row.
     */
    public void resetBookLastBookIndex() {
        lastBookIDClicked = -1;
    }


    /**
     * Forwards list item taps with isBookOpen false, so a repeat tap on the selected book never
     * closes its preview.
     */
    public class BookClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            initiatePreviewOpen(position, false);
        }
    }
}
