/*
 * Shows a glossary entry in a focusable popup: the word, keyword and description, plus icon
 * buttons for the audio, video, image and web-link media the entry has. initView fills the layout
 * from the LinkVO and must run before any click, because onClick reads the entry and the
 * LinkManager set there; newInstance(context, vo) does both steps. Tapping a media button
 * dismisses the popup, rewrites the entry's type and url to that media and hands it to
 * LinkManager.handleClickByType.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;

public class GlossaryViewPopUpWindow extends PopupWindow implements View.OnClickListener{

	protected Context mContext;
	private View view;
	private LayoutInflater inflater;
	LinkVO _mObjVO;
	private LinkManager _linkManager;

	private TextView mVideoPath;
	private TextView mAudioPath;
	private TextView mImagePath;
	private TextView mUrlPath;
	private Typeface _typeFace;

	public GlossaryViewPopUpWindow(Context context){
		this.mContext = context;
	}

	public static GlossaryViewPopUpWindow newInstance(Context context, LinkVO mObjVO) {
		GlossaryViewPopUpWindow popup = GlossaryViewPopUpWindow.newInstance(context);
		popup.initView(mObjVO);
		return popup;
	}

	public static GlossaryViewPopUpWindow newInstance(Context context) {
		return new GlossaryViewPopUpWindow(context);
	}

	public void initView(LinkVO mObjVO) {

		_mObjVO = mObjVO;
		// A new LinkManager is made on each initView call, bound to the popup's context.
		_linkManager = new LinkManager(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.glossary_item, null);
		setBackgroundDrawable(Utils.getRectAngleDrawable(Color.WHITE, new float[]{2, 2, 2, 2, 2, 2, 2, 2}, 4, Color.LTGRAY));
		setHeight((int) mContext.getResources().getDimension(R.dimen.pop_height));
		setWidth((int) mContext.getResources().getDimension(R.dimen.pop_width));
		// Focusable so the popup receives key events such as Back while it is shown.
		setFocusable(true);
		setContentView(view);
		mAudioPath = (TextView) view.findViewById(R.id.glossary_audioPath);
		mVideoPath = (TextView) view.findViewById(R.id.glossary_videoPath);
		mImagePath = (TextView) view.findViewById(R.id.glossary_imagePath);
		mUrlPath = (TextView) view.findViewById(R.id.glossary_urlPath);

		mAudioPath.setAllCaps(false);
		mVideoPath.setAllCaps(false);
		mImagePath.setAllCaps(false);
		mUrlPath.setAllCaps(false);

		_typeFace = Typefaces.get(mContext, mContext.getResources().getString(R.string.kitaboo_font_file_name));
		mAudioPath.setTypeface(_typeFace);
		mVideoPath.setTypeface(_typeFace);
		mImagePath.setTypeface(_typeFace);
		mUrlPath.setTypeface(_typeFace);

		mAudioPath.setGravity(Gravity.CENTER);
		mVideoPath.setGravity(Gravity.CENTER);
		mImagePath.setGravity(Gravity.CENTER);
		mUrlPath.setGravity(Gravity.CENTER);

		mAudioPath.setOnClickListener(this);
		mVideoPath.setOnClickListener(this);
		mImagePath.setOnClickListener(this);
		mUrlPath.setOnClickListener(this);

		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses two thirds of link_ic_font_size in integer arithmetic before the sp
			// conversion; e.g. 20 gives 40/3 = 13, not 13.3.
			mAudioPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size) * 2 / 3));
			mVideoPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size) * 2 / 3));
			mImagePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size) * 2 / 3));
			mUrlPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size) * 2 / 3));
		} else {
			// Portrait and other orientations use the full resource size.
			mAudioPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size)));
			mVideoPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size)));
			mImagePath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size)));
			mUrlPath.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mContext.getResources()
					.getInteger(R.integer.link_ic_font_size)));
		}

		// When the word, keyword and description are each null or empty, only a placeholder
		// message is shown. The media buttons keep their default state in that case.
		if(mObjVO.getAlphabet() == null && mObjVO.getKeyword() == null && mObjVO.getDescription() == null){

			// Word and keyword views are hidden, so only the placeholder message remains in the
			// description view.
			view.findViewById(R.id.glossary_word).setVisibility(View.GONE);
			view.findViewById(R.id.glossary_keyword).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.glossary_desc)).setText(mContext.getResources().getString(R.string.glossary_no_description_message));
			

		}else if((mObjVO.getAlphabet() == null || mObjVO.getAlphabet().isEmpty()) && (mObjVO.getKeyword() == null || mObjVO.getKeyword().isEmpty()) && (mObjVO.getDescription() == null || mObjVO.getDescription().isEmpty())){

			// Reached when every field is null or empty but not all are null, e.g. a null word and
			// keyword with an empty description; it shows the same placeholder.
			view.findViewById(R.id.glossary_word).setVisibility(View.GONE);
			view.findViewById(R.id.glossary_keyword).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.glossary_desc)).setText(mContext.getResources().getString(R.string.glossary_no_description_message));

		}else{

			((TextView) view.findViewById(R.id.glossary_word)).setText(mObjVO.getAlphabet());
			((TextView) view.findViewById(R.id.glossary_keyword)).setText(mObjVO.getKeyword());
			((TextView) view.findViewById(R.id.glossary_desc)).setText(mObjVO.getDescription());
			
			// A null path or "/" counts as no media, and the button is set to GONE so it takes no
			// room in the layout; an empty string still shows the button.
			if(mObjVO.getGlossaryAudioPath()!=null && !mObjVO.getGlossaryAudioPath().equalsIgnoreCase("/")) {
				mAudioPath.setBackgroundResource(R.drawable.glossary_icon_bg);
				mAudioPath.setText(PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT);
				mAudioPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_AUDIO_UNSELECTED_FC);
			} else {
				mAudioPath.setVisibility(View.GONE);
			}
			
			if(mObjVO.getGlossaryVideoPath()!=null && !mObjVO.getGlossaryVideoPath().equalsIgnoreCase("/")) {
				mVideoPath.setBackgroundResource(R.drawable.glossary_icon_bg);
				mVideoPath.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
				mVideoPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_VIDEO_UNSELECTED_FC);
			} else {
				mVideoPath.setVisibility(View.GONE);
			}
			
			if(mObjVO.getGlossaryImagePath()!=null && !mObjVO.getGlossaryImagePath().equalsIgnoreCase("/")) {
				mImagePath.setBackgroundResource(R.drawable.glossary_icon_bg);
				mImagePath.setText(PlayerUIConstants.OS_LINK_IC_IMAGE_TEXT);
				mImagePath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_IMAGE_UNSELECTED_FC);
			} else {
				mImagePath.setVisibility(View.GONE);
			}
			
			// Unlike the other three buttons, the web link also rejects an empty string.
			if(mObjVO.getGlossaryUrlPath()!=null && !mObjVO.getGlossaryUrlPath().equalsIgnoreCase("/") && !mObjVO.getGlossaryUrlPath().isEmpty()) {
				mUrlPath.setBackgroundResource(R.drawable.glossary_icon_bg);
				mUrlPath.setText(PlayerUIConstants.OS_LINK_IC_WEBLINK_TEXT);
				mUrlPath.setTextColor(PlayerUIConstants.OS_LINK_IC_GLOSSARY_WEBLINK_UNSELECTED_FC);
			} else {
				mUrlPath.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Each branch dismisses first, then overwrites type and url on the same LinkVO given to
		// initView, so the caller's object keeps the chosen media's type and url afterwards.
		if(v.getId()==R.id.glossary_audioPath){

			dismissPopUp();
			_mObjVO.setType(LinkVO.LinkType.AUDIO.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryAudioPath());
			_linkManager.handleClickByType(_mObjVO, null, 0);

		}else if(v.getId()==R.id.glossary_videoPath){

			dismissPopUp();
			_mObjVO.setType(LinkVO.LinkType.VIDEO.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryVideoPath());
			_linkManager.handleClickByType(_mObjVO, null, 0);

		}else if(v.getId()==R.id.glossary_imagePath){

			dismissPopUp();
			_mObjVO.setType(LinkVO.LinkType.IMAGE.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryImagePath());
			_linkManager.handleClickByType(_mObjVO, null, 0);

		}else if(v.getId()==R.id.glossary_urlPath){

			dismissPopUp();
			_mObjVO.setType(LinkVO.LinkType.WEB_ADDRESSES.toString());
			_mObjVO.setUrl(_mObjVO.getGlossaryUrlPath());
			_linkManager.handleClickByType(_mObjVO, null, 0);
		}

	}

	public void dismissPopUp(){

		dismiss();
	}

}
