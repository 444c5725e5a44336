/*
 * Shows a drop-down answer control for one link on a book page and saves the chosen option.
 * setData parses the link's XML properties into the option list, restores any saved answer, and
 * sets how the control can be used from the review mode, submitted state and instant-feedback
 * flag. onItemSelected writes the choice into the link record (or, in review mode, into the
 * matching pen-mark links), sets a one-letter mode code and hands the record to the database
 * controller. The constructor registers a receiver that closes the feedback popup on configuration
 * changes, and destroy unregisters it, so each built view needs a matching destroy call.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.views.floatinghtmlview.FloatingHTMLViewService;
import com.rentalio.kitaboocloud.views.QuickAction;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.ReceiverManager;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LinkDropDownViewer extends FrameLayout implements IAssetView, IDestroyable,
		AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener {

	private ArrayAdapter<String> mAdapter;
	/**
	 * Option labels from getActivityType; every branch there puts the placeholder "Select" at
	 * index 0, so position 0 always means no answer.
	 */
	private String [] mItems;
	private LinkVO mData;
	private View mView;
	private Typeface mTypeFace;
	private Spinner mSpinner;
	TextView mUserAnswerButton;
	TextView mUserAnswerStatus;
	private Context mContext;
	/**
	 * Latest feedback popup from showAnswer, kept so the receiver can dismiss it.
	 */
	private QuickAction mQuickActionPage;
	/**
	 * Feedback text built by showAnswer outside review mode; onConfigurationChanged checks it to
	 * decide whether to hide the answer panel.
	 */
	private String message;
	private ScrollView mAnswerPopup;
	private boolean mIsZoomable;

	/**
	 * The filter also admits the home broadcast, but only configuration changes close the popup;
	 * other actions are ignored.
	 */
	BroadcastReceiver onConfigChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				if (mQuickActionPage != null )
					mQuickActionPage.dismiss();
			}
		}
	};

	/**
	 * Only this constructor inflates the layout, wires the listeners and registers the receiver.
	 */
	public LinkDropDownViewer(final Context context) {
		super(context);
		mContext = context;
		mView = LayoutInflater.from(getContext()).inflate(R.layout.link_dropdown_view, null);
		mAnswerPopup =  (ScrollView)mView.findViewById(R.id.answerPopup);
		this.mSpinner=(Spinner) mView.findViewById(R.id.spinner);
		this.mSpinner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// A boolean resource chooses between the bordered and the transparent spinner background.
		if(getResources().getBoolean(R.bool.drop_down_border_color))
		{
			this.mSpinner.setBackgroundResource(R.drawable.link_icon_fib_bg);
		}
		else
		{
			this.mSpinner.setBackgroundResource(R.drawable.link_trans_fib_bg);
		}
		// On a press, hides the keyboard, takes focus and stops inline video. In pen or
		// sticky-note mode it returns true, which consumes the touch so the list does not open; a
		// toast explains why, except with the pen in review mode. Otherwise it returns false and
		// the spinner opens as usual. setData may later replace this listener with the view's own
		// onTouch.
		this.mSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isToolBarShown = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					Utils.hideKeyboard(context, mSpinner);
                    requestFocus();
					
					if (InlineVideoHelper.getVideoInstance(mContext).getPlayerRef() != null && InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper()!=null) {
						InlineVideoHelper.getVideoInstance(mContext).getPlayerRef().getPlayerHelper().stop();
					}
					if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_ENABLE.toString())) {
						if(GlobalDataManager.getInstance().isReviewMode()){
							return true;
						}
						else{
							DialogUtils.displayToast(mContext, mContext.getString(R.string.pentool_enabled_error), 0, Gravity.CENTER);

							return true;
						}
					}
					if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
						DialogUtils.displayToast(mContext,mContext.getResources().getString(R.string.msg_sticky_note_cannot_placed), 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						return true;
					}

					// If the toolbar flag is set it is only cleared; if it was already clear, the
					// floating HTML view is minimized instead.
					if (GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()){
						GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
						isToolBarShown = false;
					}else{
						isToolBarShown = true;
					}
					if(isToolBarShown)
					{
                        FloatingHTMLViewService.forceMinimize(0);
					}
				}
				return false;
			}
		});
		mUserAnswerButton =(TextView) mView.findViewById(R.id.btnanswer);
		mUserAnswerButton.setOnClickListener(this);
		mUserAnswerStatus =(TextView) mView.findViewById(R.id.btnstatus);
		mTypeFace = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
		setUpIconFonts();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Constants.HOME_BROADCAST_ACTION);
		ReceiverManager.getInstance(mContext).registerReceiver(onConfigChange, filter);
		addView(mView);
	}
	/**
	 * Icon-font glyphs are the texts here; setAllCaps(false) keeps them exactly as given instead
	 * of upper-casing them.
	 */
	private void setUpIconFonts() {

	    mUserAnswerStatus.setTypeface(mTypeFace);
	    mUserAnswerStatus.setAllCaps(false);
	    mUserAnswerStatus.setText(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_TEXT);
	    mUserAnswerStatus.setTextColor(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_FC);
	    mUserAnswerStatus.setBackgroundColor(PlayerUIConstants.IF_FEEBBACK_STATUS_CORRECT_IC_UNSELECTED_BGC);

	    mUserAnswerButton.setTypeface(mTypeFace);
	    mUserAnswerButton.setAllCaps(false);
	    mUserAnswerButton.setText(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_TEXT);
	    mUserAnswerButton.setTextColor(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_SELECTED_FC);
	    mUserAnswerButton.setBackgroundColor(PlayerUIConstants.IF_FEEBBACK_ANSWER_IC_UNSELECTED_BGC);
    }

	/**
	 * Only calls the superclass; the fields and listeners used by the other methods are set up by
	 * the single-argument constructor.
	 */
	public LinkDropDownViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void destroy() {
		if(mData!=null){
			mData=null;	
		}		
		ReceiverManager.getInstance(mContext).unregisterReceiver(onConfigChange);
	}

	@Override
	public void setVisibility(int val) {
		super.setVisibility(val);
	}

	@Override
	public IDrawableVO getData() {
		return mData;
	}

	@Override
	public void setData(IDrawableVO vo,boolean autoPlay) {
		mData=(LinkVO) vo;

		mItems=getActivityType(mData);
		if(mItems!=null)
		{
			mAdapter = new ArrayAdapter<String>(getContext(),R.layout.simple_spinner_item,mItems);
			mSpinner.setAdapter(mAdapter);
			if(mItems.length!=0)
			{
				// Start on the placeholder, then move to the saved answer if there is one;
				// getIndex returns 0 when the saved text is not among the options. The false
				// argument skips the selection animation.
				mSpinner.setSelection(0, false);
				if(mData.getUserAnswer()!=null && mData.getUserAnswer().length()!=0)
					mSpinner.setSelection(getIndex(mData.getUserAnswer()), false);
			}

			mUserAnswerStatus.setGravity(Gravity.CENTER);
			mUserAnswerStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.instant_feedback_textsize));
			mUserAnswerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.instant_feedback_textsize));
			mUserAnswerButton.setGravity(Gravity.CENTER);
			// Without instant feedback, the status and answer buttons are removed from the layout.
			if(!mData.IsInstantFeedbackValidate())
			{
				mUserAnswerStatus.setVisibility(View.GONE);
				mUserAnswerButton.setVisibility(View.GONE);
			}
			// Three cases: review mode defers to setFibEditMode; a submitted answer keeps the
			// spinner clickable but not focusable and attaches no item listener, so later picks
			// are not saved; an unsubmitted answer is editable and saves through onItemSelected.
			if(GlobalDataManager.getInstance().isReviewMode()){
				setFibEditMode();
			}else if (mData.IsSubmitted()) {
				if (GlobalDataManager.getInstance().isReviewMode())
				{
					setEnabled(true);
					setFocusable(true);
					setFocusableInTouchMode(true);
					mSpinner.setEnabled(true);
					mSpinner.setFocusable(true);
					mSpinner.setFocusableInTouchMode(true);
				}else{
					setEnabled(true);
					setFocusable(false);
					setClickable(true);
					setFocusableInTouchMode(false);
					mSpinner.setEnabled(true);
					mSpinner.setFocusable(false);
					mSpinner.setFocusableInTouchMode(false);
					mSpinner.setClickable(true);
				}
				// For submitted instant-feedback answers, the spinner's own touch listener is
				// replaced by onTouch, which checks the answer and may show the popup, and the
				// selected row is colored.
				if (mData.IsInstantFeedbackValidate()) {
					mSpinner.setClickable(false);
					mSpinner.setOnTouchListener(this);
					setUserAnswer(mData.getUserAnswer());
				}
			}
			else
			{
				setEnabled(true);
				setFocusable(true);
				setFocusableInTouchMode(true);
				mSpinner.setOnItemSelectedListener(this);
			}
			// Requests layout on a later pass, after the adapter and visibility changes have been
			// applied.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});

		}
		// Opens the drop-down right away, then clears the global TOC link id and autoplay flag.
		if (autoPlay) {
			mSpinner.performClick();
			GlobalDataManager.getInstance().setTocSelectLinkId(0L);
			GlobalDataManager.getInstance().setAutoPlay(false);
		}
	}
	/**
	 * Matches after trimming both sides, e.g. options {"Select","Red","Blue"} and answer " Blue "
	 * give 2. No match gives 0, the placeholder. Answer must be non-null.
	 */
	private int getIndex(String Answer)
	{
		if(mItems!=null && mItems.length!=0)
		{
			for(int index=0; index<mItems.length;index++)
			{
				if( (mItems[index].trim()).equals(Answer.trim())) return index;
			}
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN && mData.IsSubmitted()) {
			mSpinner.setFocusableInTouchMode(false);
			mSpinner.setFocusable(false);
			mSpinner.setEnabled(false);
			setFocusableInTouchMode(false);
			setFocusable(false);
			setEnabled(false);
			if(!checkAnswer(mData.getUserAnswer()))
				showAnswer();
		}
		return false;
	}

	@Override
	public boolean isZoomable() {
		return mIsZoomable;
	}

	@Override
	public void setZoomable(boolean isZoomable) {
		this.mIsZoomable = isZoomable;
	}

	@Override
	public void setZoomScale(float zoom) {
        // The zoom value is not used; the layout is only re-measured on the next pass.
        post(new Runnable() {
            @Override
            public void run() {
                mView.requestLayout();
            }
        });
	}

	/**
	 * In review mode, the control is editable and saves picks only while the pen is disabled; in
	 * any other mode both views are disabled.
	 */
	private void setFibEditMode() {
		if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_DISABLE.toString())) {
			setEnabled(true);
			setFocusable(true);
			setFocusableInTouchMode(true);
			mSpinner.setOnItemSelectedListener(this);
		}else{
			setEnabled(false);
			setFocusable(false);
			setFocusableInTouchMode(false);
			mSpinner.setEnabled(false);
			mSpinner.setFocusable(false);
			mSpinner.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Reads the first activity element. If it has node descendants, each node's nodeName value
	 * becomes an option after "Select". Otherwise the text of the items element is split on
	 * commas, e.g. "A,B,C" gives {"Select","A","B","C"}, and empty text gives just {"Select"}.
	 */
	private String[] getActivityType(LinkVO vo)
	{
		NodeList flowList=getDomElement(vo.getProperties()).getElementsByTagName("activity");

		Element elementEbook = (Element) flowList.item(0);

		NodeList dropdownItemList=elementEbook.getElementsByTagName("items");

		Element element = (Element) dropdownItemList.item(0);

		NodeList dropdownIndividualList=elementEbook.getElementsByTagName("node");

		String[] items;

		if(dropdownIndividualList!=null && dropdownIndividualList.getLength()>=1)
		{
			items=new String[dropdownIndividualList.getLength()+1];
			items[0]="Select";
			for(int i=0; i<dropdownIndividualList.getLength(); i++)
			{
				String nodeName=Utils.getValue((Element)dropdownIndividualList.item(i), "nodeName");
				items[i+1]=nodeName;
			}
		}
		else
		{
			String type= Utils.getTextValue(elementEbook, "items");				
			if(type.equals("")) return items=new String[]{"Select"};
			// String.split keeps spaces around labels ("A, B" gives " B"), which getIndex trims
			// when matching; trailing empty pieces are dropped.
			items=("Select,".concat(type)).split(",");
		}

		return items;

	}

	/**
	 * Returns the parsed document, or null if building the parser or parsing fails. If the parser
	 * does not support the entity features, parsing still goes ahead without them.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Keep external entities out of the parsed document
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (Exception e) {
			return doc;
		}

		return doc;
	}
	
	/**
	 * Position 0 is the placeholder and is stored as an empty answer in both branches.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(GlobalDataManager.getInstance().isReviewMode()){
			// Review mode does not change mData; each link with the same id in every assessment
			// pen-mark page gets the answer, a new time, a pending sync flag and the
			// activity-injection type.
			for (int pageIndex = 0; pageIndex < GlobalDataManager.getInstance().getAssessmentPenMarks().size(); pageIndex++) {
				ArrayList<LinkVO> linkColl = GlobalDataManager.getInstance().getAssessmentPenMarks().get(pageIndex).getLinkCollection();
				for (int counter = 0; counter < linkColl.size(); counter++) {

					if (linkColl.get(counter).getLinkID()== mData.getLinkID()) {
						linkColl.get(counter).setDateTime(Utils.getDateTime());
						linkColl.get(counter).setSyncStatus(false);
						linkColl.get(counter).setUserAnswer(position == 0 ? "" : mItems[position]);
						linkColl.get(counter).setType(LinkVO.LinkType.ACTIVITY_INJECTION.toString());
					}
				}
			}
		}
		else{
			// The placeholder "Select" (position 0) is no answer: it is stored as an empty one.
			mData.setUserAnswer(position == 0 ? "" : mItems[position]);		
			mData.setDateTime(Utils.getDateTime());
			// A wrong instant-feedback answer clears the book-wide correct flag; a right one
			// leaves it as it was.
			if (mData.IsInstantFeedbackValidate() && !checkAnswer(mData.getUserAnswer())) {
				GlobalDataManager.getInstance().getLocalBookData().setCorrectAnswer(false);
			}
			mData.setSyncStatus(false);
		}
		
		// With the pen enabled in review mode, the popup is shown and nothing is written to the
		// database.
		if(GlobalDataManager.getInstance().isReviewMode() && 
				GlobalDataManager.getInstance().getCurrMode()==GlobalDataManager.PlayerState.PEN_ENABLE){
			showAnswer();
		}else{
			// Mode code from position and whether the link has a UGC id: a real option with id 0
			// gives "N" and with an id gives "M"; the placeholder with id 0 ends as "N" and with
			// an id gives "D". For example, clearing a previously stored answer (id 7) sets "D".
			if(position!=0){
				if (mData.getUGCID() == 0)
					mData.setMode("N");
				else
					mData.setMode("M");
			}else{ 
				if(mData.getUGCID()==0){
					mData.setMode("");
					if(position==0)
						mData.setMode("N");
				}
				else
					mData.setMode("D");
			}
			if(!mData.getMode().equals(""))
			{
				// Marks the link as opened on its page, then saves it with the current user and
				// book ids.
				setPageTrackingResource(mData);
				DBController.getInstance(getContext()).getManager().manupulateFIBData(mData,UserController.getInstance(getContext()).getUserVO().getUserID(),GlobalDataManager.getInstance().getLocalBookData().getBookID());
			}	
		}
		// If the pen toolbar is not open, the general toolbar flag is cleared after a selection.
		if(!GlobalDataManager.getInstance().getLocalBookData().getPentoolBarOpen()){
			if(GlobalDataManager.getInstance().getLocalBookData().isToolbarOpen()){
				GlobalDataManager.getInstance().getLocalBookData().setToolbarOpen(false);
			}
		}
		// Clear focus on current view
		view.clearFocus();
	}

	/**
	 * Adds the link to its visible page's opened-resources list once; contains relies on LinkVO
	 * equality to avoid duplicates.
	 */
	public void setPageTrackingResource(LinkVO objVo) {
		UserPageVO userPageVO = GlobalDataManager.getInstance().
				getLocalBookData().getVisiblePageByPageID(objVo.getPageID());
		if (!userPageVO.getResourcesOpened().contains(objVo))
			userPageVO.getResourcesOpened().add(objVo);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Ignored while read-aloud audio plays. Only the answer button reacts: it shows the popup in
	 * navigation mode, and in pen-disabled mode only during review.
	 */
	@Override
	public void onClick(View v) {
		if (!GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()) {
			if (v == mUserAnswerButton) {
				if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.NAVIGATION.toString())) {

					showAnswer();
				}else if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_DISABLE.toString())) {
					if(GlobalDataManager.getInstance().isReviewMode()){
						showAnswer();
					}else{
						if(GlobalDataManager.getInstance() .getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_DISABLE.toString()) && GlobalDataManager.getInstance().isReviewMode()){
							showAnswer();
						}
					}
				}				
			}
		}
	}

	/**
	 * A non-empty answer colors the selected row's text, the app main color if correct and red if
	 * wrong; getSelectedView may be null before the row is laid out. An empty answer hides both
	 * feedback buttons but keeps their space.
	 */
	private void setUserAnswer(String userAnswer) {
		if(!(userAnswer.equals("")))
		{
			boolean isCorrectAnswer=checkAnswer(userAnswer);
			if(isCorrectAnswer)
			{
				TextView tmpView=(TextView)mSpinner.getSelectedView();
				if(tmpView!=null){
					tmpView.setTextColor(mContext.getResources().getColor(R.color.kitaboo_main_color));
				}
			}else{
				TextView tmpView=(TextView)mSpinner.getSelectedView();
				if(tmpView!=null){
					tmpView.setTextColor(Color.RED);
				}	
			}
		}else{
			mUserAnswerStatus.setVisibility(View.INVISIBLE);
			mUserAnswerButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a new popup each call. In review mode it shows the user's own answer under the answer
	 * button, and only if that answer is non-empty. Otherwise it shows the incorrect-answer text
	 * with the correct answer under the spinner and re-enables the views that onTouch disabled.
	 * Any exception is printed and dropped.
	 */
	private void showAnswer() {
		try {
			mQuickActionPage = new QuickAction(mContext);
			mQuickActionPage.setAlertLayout(R.layout.feedback_answer);
			mQuickActionPage.getArrowUp().setImageResource(R.drawable.highlight_arrow_up);
			mQuickActionPage.getArrowDown().setImageResource(R.drawable.highlight_arrow_down);
			mQuickActionPage.getDialog().setCanceledOnTouchOutside(true);
			if(GlobalDataManager.getInstance().isReviewMode()){
				if(!mData.getUserAnswer().equals(""))
				{
					mQuickActionPage.findViewById(R.id.txtalerttitle).setVisibility(View.GONE);
					((TextView)mQuickActionPage.findViewById(R.id.txtAnswer)).setText(mData.getUserAnswer());
					mQuickActionPage.show(mUserAnswerButton);
				}
			}else{
				mQuickActionPage.findViewById(R.id.txtalerttitle).setVisibility(View.GONE);
				message=mContext.getResources().getString(R.string.incorrect_answer_message)+"\n"+
						mContext.getResources().getString(R.string.alert_instant_feedback_title)+mData.getUserCorrectAnswer()+"\".";
				((TextView)mQuickActionPage.findViewById(R.id.txtAnswer)).setTypeface(null, Typeface.ITALIC);
				((TextView)mQuickActionPage.findViewById(R.id.txtAnswer)).setText(message);
				mQuickActionPage.show(mSpinner);
				mSpinner.setFocusableInTouchMode(true);
				mSpinner.setFocusable(true);
				mSpinner.setEnabled(true);
				setFocusableInTouchMode(true);
				setFocusable(true);
				setEnabled(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exact, case-sensitive comparison with no trimming, unlike getIndex; the answer must be
	 * non-null.
	 */
	private boolean checkAnswer(String userAnswer)
	{
		return (userAnswer.equals(mData.getUserCorrectAnswer()))? true:false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Once any feedback message has been built, a configuration change hides the answer panel
		// of the inflated layout.
		if(message != null && !message.isEmpty() ){
			mAnswerPopup.setVisibility(View.GONE);
		}
	}
}
