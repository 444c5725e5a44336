/*
 * A GridView that shows one category's books on the shelf and, when expanded, measures itself tall
 * enough to lay out every row instead of scrolling. A caller passes the book list, an edit-mode
 * flag and a delete listener through setBookColl, which builds or refreshes the grid adapter over
 * that same list. In edit mode a tap asks to delete the book; the yes answer reaches
 * onDeleteClick, which clears the book's local database state and then either hands the delete to
 * the shelf helper or calls onDeleteFinish at once to drop it from the list and tell the listener.
 * Outside edit mode a tap opens the reader, and a long press starts a drag carrying the book's
 * ISBN.
 */
package com.rentalio.kitaboocloud.bookshelf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.rentalio.bookreader.KitabooBookReader;
import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.controller.DBController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.enums.KitabooPlayerType;
import com.rentalio.epubreader.ICallBacks.OnDialogOkActionListner;
import com.rentalio.kitaboo.constants.listener.OnDialogYesNoActionListner;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.abstracts.BaseActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.enums.BookState;
import com.rentalio.kitaboocloud.enums.EBookType;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.model.BookShelfViewHelper;
import com.rentalio.kitaboocloud.views.BookView;
import com.rentalio.services.adapter.KitabooServiceAPI;

import java.util.ArrayList;

public class ExpandableHeightGridView extends GridView implements
		AdapterView.OnItemClickListener, OnDialogYesNoActionListner,
		BookShelfViewHelper.OnDeleteFinishListener, OnDialogOkActionListner {

	/**
	 * Created by the first setBookColl call and reused by later ones, so notifyDataSetChanged and
	 * onDeleteFinish need setBookColl to have run first.
	 */
	private BaseGridAdapter _baseAdapter;
	/**
	 * When true, onMeasure measures the full content height instead of the height the parent
	 * offers.
	 */
	boolean expanded = false;
	/**
	 * Edit mode: taps ask to delete the book instead of opening it.
	 */
	boolean _isdelete = false;
	/**
	 * The same list is given to the adapter, so removing a book here in onDeleteFinish also
	 * removes it from the grid.
	 */
	private ArrayList<? extends IBook> _bookColl;
	private BookShelfViewHelper _shelfmodel;
	/**
	 * Spinner shown only while the shelf helper deletes a book's last category mapping;
	 * onDeleteFinish dismisses it.
	 */
	private ProgressDialog _dialog;
	private long _categoryId;
	private OnDeleteActionListner _onDeleteActionListner;

	public ExpandableHeightGridView(Context context) {
		super(context);
		initView();
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Each constructor comes through here, so the grid handles its own item taps and long presses
	 * and is never shorter than one thumbnail item.
	 */
	private void initView() {
		_shelfmodel = new BookShelfViewHelper();
		this.setLongClickable(true);
		this.setOnItemClickListener(this);
		this.setOnItemLongClickListener(new MyLongClickListener());
		this.setMinimumHeight((int) getContext().getResources().getDimension(
				R.dimen.book_thumbnail_item_height));
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * The first call creates and attaches the adapter; later calls only swap in the new list and
	 * edit flag and refresh it.
	 */
	public void setBookColl(ArrayList<? extends IBook> coll,
			CategoryExpandableAdapter value, boolean flag,
			OnDeleteActionListner deleteActionListner) {
		this._isdelete = flag;
		_bookColl = coll;
		_onDeleteActionListner = deleteActionListner;

		if (_baseAdapter != null) {
			_baseAdapter.setData(_bookColl);
			_baseAdapter.setEditmode(flag);
			_baseAdapter.notifyDataSetChanged();
		} else {
			_baseAdapter = new BaseGridAdapter();
			_baseAdapter.setData(_bookColl);
			_baseAdapter.setEditmode(flag);
			this.setAdapter(_baseAdapter);
		}

	}

	public ArrayList<? extends IBook> getBookColl() {
		return _bookColl;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)

	{
		if (isExpanded()) {
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					16777215, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			// Layout params must be non-null here, so the grid has to be inside a parent layout
			// before an expanded measure.
			ViewGroup.LayoutParams params = getLayoutParams();

			if (getMeasuredHeight() == 0) {
			}

			// Writing the measured height into the layout params keeps the full height on later
			// layout passes, so every row stays visible without the grid scrolling.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * vo must be a UserBookVO or the cast fails; the mapping count is read before the mapping row
	 * is deleted, so it still includes this category.
	 */
	public void onDeleteClick(IBook vo) {
		UserBookVO userbookVo = (UserBookVO) vo;
		int categoryBookMapingCount = DBController.getInstance(getContext())
				.getManager()
				.getBookMapingCount(userbookVo.getBookID());
		// Resets the last visited page to 1 for this user and book.
		DBController.getInstance(getContext()).getManager()
				.setLastVisitedPageID(1,
						(int) UserController.getInstance(getContext())
								.getUserVO().getUserID(),
						(int) userbookVo.getBookID());
		DBController
				.getInstance(getContext())
				.getManager()
				.deleteBookFromCategoryBookMappingTable(userbookVo.getBookID(),
						UserController.getInstance(getContext()).getUserVO()
								.getUserID(), userbookVo.getCategoryID());
		// The in-memory book goes back to a not-downloaded, not-started state in category 0.
		userbookVo.setBookDownloaded(false);
		userbookVo.setCurrentState(BookState.NOT_STARTED);
		userbookVo.setCategoryID(0);
		userbookVo.setPhysicalPackageAvailable(false);

		// A count of 0 or 1 means this category held the book's only mapping, so the shelf helper
		// is asked to delete it behind a non-cancellable spinner, with this grid as its finish
		// listener; with 2 or more mappings the book just leaves this grid at once.
		if (categoryBookMapingCount <= 1) {
			_dialog = new ProgressDialog(getContext());
			_dialog.setMessage(getContext().getResources().getString(
					R.string.please_wait));
			_dialog.setCancelable(false);
			_dialog.setIndeterminate(true);
			_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_dialog.show();
			_shelfmodel.deleteBookFromCategory(userbookVo, this);
		} else {
			onDeleteFinish(userbookVo);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, final View v, final int position,
			long arg3) {
		// In edit mode prepacked books ignore the tap; other books get a yes/no delete prompt with
		// this grid as its listener when online, or a no-internet notice when offline.
		if (_isdelete) {

			if (_bookColl.get(position).IsPrepackedBook()) {

			} else {
				if (Utils.isOnline(getContext())) {
					DialogUtils.showYesNoAlert(_bookColl.get(position), getContext(), getResources().getString(R.string.al_book_delete_title), getResources().getString(R.string.alert_book_delete), this);
				} else {
					DialogUtils.showOKAlert(v, 1, getContext(), getResources().getString(R.string.alert_title), getResources().getString(R.string.no_internet), this);
				}
			}
		} else {
			// The global reader-open flag stops a second reader from opening while one is already
			// up.
			if (!GlobalDataManager.getInstance().getBookReaderOpen()) {
				// Differing versions, for example previous 1.0 and updated 1.1, send the tap to
				// the activity's onBookClicked instead of opening the reader.
				if (!_bookColl.get(position)
						.getPreviousBookVersion()
						.equalsIgnoreCase(
								_bookColl.get(position).getUpdatedBookVersion())) {
					((BaseActivity) getContext()).onBookClicked(v, null);
				} else {
					// Set before launch; this path clears it again only for EPUB books, which it
					// does not launch.
					GlobalDataManager.getInstance().setBookReaderOpen(true);

					if (!_bookColl.get(position).IsPrepackedBook()) {
						KitabooServiceAPI
								.getObject()
								.getServiceAdapter()
								.backgroundSync(
										_bookColl.get(position).getBookID(),
										UserController.getInstance(getContext()).getUserVO()
												.getUserID());
					}

					// The runnable is run at once on the current thread, not posted.
					Runnable r = new Runnable() {
						@Override
						public void run() {
							int orientation = getResources()
									.getConfiguration().orientation;
							// The thumbnail's on-screen bounds are passed to the reader in the
							// launch extras.
							Rect r = new Rect();
							((BookView) v).get_bookThumbImage()
									.getGlobalVisibleRect(r);
							// A case-insensitive match on MOBILE picks the mobile player; any
							// other value, including the empty default, picks the book reader.
							String strPlayerType = Utils
									.getSharedPreferenceStringValue(getContext(), "myPrefs", Constants.PLAYER_TYPE, "");
							Intent subActivity = null;
							if (strPlayerType
									.equalsIgnoreCase(KitabooPlayerType.MOBILE.toString())) {
								subActivity = new Intent(getContext(),
										KitabooMobilePlayer.class);
							} else {
								subActivity = new Intent(getContext(),
										KitabooBookReader.class);
							}

							// The book type comes from the eBook.xml file in the book's folder,
							// found by book ID and ISBN.
							final EBookType type = com.rentalio.bookreader.utils.Utils
									.readBookTypeFromXMLFile(Utils.getBookFolderPathCompat("" + _bookColl.get(position).getBookID(), _bookColl.get(position).getBookISBN()) + "/assets/xml-bin/eBook.xml");

							// Non-EPUB books launch for result with request code 1002 and no
							// transition animation.
							if (!type.equals(EBookType.EPUB)) {
								subActivity.putExtra(".orientation", orientation)
										.putExtra(".left", r.left)
										.putExtra(".top", r.top)
										.putExtra(".width", r.width())
										.putExtra(".height", r.height())
										.putExtra("isbn",
												_bookColl.get(position)
														.getBookISBN())
										.putExtra("rootPath",
												Constants.ALLBOOKROOTPATH)
										.putExtra("booktype", type.toString())
										.putExtra("title",
												_bookColl.get(position).getBookTitle())
										.putExtra("bookid",
												_bookColl.get(position).getBookID())
										.putExtra("prepackedbook",
												_bookColl.get(position).IsPrepackedBook())
										.putExtra("classAssociated",
												_bookColl.get(position).IsClassAssociated());
								((Activity) getContext()).startActivityForResult(subActivity, 1002);
								((Activity) getContext()).overridePendingTransition(0, 0);

							} else {
								GlobalDataManager.getInstance().setBookReaderOpen(false);
							}
						}
					};
					r.run();
				}
			}
		}
	}

	/**
	 * A long press starts a drag whose clip carries the ISBN as plain text and whose local state
	 * is the pressed view; the view is marked dragging and hidden, and returning false leaves the
	 * long press unconsumed.
	 */
	private final class MyLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {

			ClipData.Item item = new ClipData.Item(_bookColl.get(
					position).getBookISBN());
			String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
			ClipData dragData = new ClipData(_bookColl.get(position)
					.getBookISBN(), clipDescription, item);

			View.DragShadowBuilder myShadow = new DragShadowBuilder(view);
			((BookView) view).getData().setDragging(true);
			view.startDrag(dragData, myShadow, view, 0);
			view.setVisibility(View.INVISIBLE);
			return false;
		}

	}

	/**
	 * Connectivity is checked again on yes, because the network may have dropped while the prompt
	 * was open.
	 */
	@Override
	public void onPostiveClick(Object obj) {

		IBook vo = (IBook) obj;
		if (Utils.isOnline(getContext())) {
			onDeleteClick(vo);
		} else {
			DialogUtils.displayToast(getContext(),
					getContext().getResources().getString(R.string.alert_cannot_delete_book), Toast.LENGTH_SHORT,
					Gravity.CENTER);
		}

	}

	@Override
	public void onNegativeClick(Object obj) {

	}

	/**
	 * Reattaches the adapter before notifying it; needs setBookColl to have created the adapter.
	 */
	public void notifyDataSetChanged() {

		setAdapter(_baseAdapter);
		_baseAdapter.notifyDataSetChanged();
	}

	public void setCategoryID(long categoryId) {
		_categoryId = categoryId;
	}

	public long getCategoryID() {
		return _categoryId;
	}

	/**
	 * Removes the book by equals from the shared list, refreshes the grid, dismisses any spinner
	 * and then tells the delete listener, which must have been set through setBookColl.
	 */
	@Override
	public void onDeleteFinish(IBook book) {
		_bookColl.remove(book);
		_baseAdapter.notifyDataSetChanged();
		if (_dialog != null)
			_dialog.dismiss();

		_onDeleteActionListner.onBookDelete(book);
	}

	@Override
	public void onOKClick(View v) {

	}
}
