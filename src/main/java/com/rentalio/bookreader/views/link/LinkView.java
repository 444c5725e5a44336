/*
 * Renders one link hotspot on a book page as a Button whose label is an icon-font glyph, and sends
 * taps on it to a LinkManager. The constructor sizes the icon for screen density and orientation.
 * setData then reads the LinkVO's type, icon URL, alpha, teacher flags and the user role to pick
 * the glyph, colours and background, and it may fire the link at once when autoPlay is set.
 * Touches pass through a GestureDetector that calls back into this class, so onSingleTapConfirmed
 * is where a tap acts, depending on the player mode held in GlobalDataManager. setZoomScale
 * recomputes size, padding and font for a page zoom, and it reapplies the visibility overrides
 * that its restyling would otherwise undo.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentalio.bookreader.R;
import com.rentalio.bookreader.datamodel.LocalBookVO;
import com.rentalio.bookreader.interfaces.IAssetView;
import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.database.datamodel.BookMPOsVo;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.LinkVO.Icon_Type;
import com.rentalio.database.datamodel.LinkVO.LinkType;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.kitaboo.constants.PlayerUIConstants;
import com.rentalio.kitaboo.constants.dialog.DialogUtils;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IDestroyable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own OnGestureListener and OnDoubleTapListener, so only the callbacks that return or
 * do something shape tap handling; IAssetView supplies the data, zoom flag and zoom scale
 * contract.
 */
public class LinkView extends Button implements IAssetView,IDestroyable,OnGestureListener,OnDoubleTapListener
{
    private boolean _isZoomable = false;
    private LinkVO _objVO;
    private Context _context;
    /**
     * Starts as the button's default text size in pixels from getTextSize; setData overwrites it
     * with 15 or 20 for ACTIVITY_INJECTION links.
     */
    private float _textSize;
    /**
     * Pixel size of the icon box, recomputed by setUpIconFonts and by every setZoomScale call that
     * changes the scale.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * Last scale applied by setZoomScale. Because it starts at 0, the first call with any non-zero
     * scale always resizes, and repeating the same scale does nothing.
     */
    private float lastZoom = 0;
    RectF back_rect = new RectF(0,0,0,0);
    Paint shadowPaint = new Paint();
    Paint backgroundpaint = new Paint();
    private GestureDetector _detector;
    private Typeface _typeFace;
    private BookMPOsVo _MPOVO;
    /**
     * Per-view handler that receives every click dispatch, the dismiss call on each touch, and,
     * for standalone instruction links, popup visibility callbacks.
     */
    private LinkManager _linkManager;
    /**
     * Class-wide list shared by all instances; setData adds to it the MPO views it draws as
     * selected, and nothing in this class reads it.
     */
    private static ArrayList<LinkView> mClickedLinkviewList;
    public LinkView(Context context,LinkVO.LinkType linkType)
    {
        super(context);
        this._context = context;
        _textSize = this.getTextSize();
        // Every construction replaces the shared list with a new empty one, so it only holds views
        // added after the latest LinkView was created.
        LinkView.mClickedLinkviewList = new ArrayList<>();
        // The detector reports back to this object and depends on onTouchEvent to forward events;
        // without that forwarding, onSingleTapConfirmed never fires.
        _detector = new GestureDetector(context, this);
        // Fill-in answer boxes skip icon-font styling and centering; setData gives them their own
        // text size, padding and vertical-only gravity.
        if (linkType != LinkType.ACTIVITY_INJECTION) {
            this.setGravity(Gravity.CENTER);
            setUpIconFonts();
        }
        _linkManager = new LinkManager(_context);
    }

    /**
     * Icon size is link_ic_size scaled by densityDpi over PlayerUIConstants.BASE_DPI, so a screen
     * at twice the base density gets an icon twice the resource value in pixels. Padding is 35% of
     * the icon font size, truncated: a font size of 20 gives 7, and landscape cuts that to 7*2/3 =
     * 4 in integer math.
     */
    private void setUpIconFonts(){
        this.setAllCaps(false);
        _typeFace = Typefaces.get(_context, this._context.getResources().getString(R.string.kitaboo_font_file_name));
        this.setTypeface(_typeFace);

        float DensityDpi = _context.getResources().getDisplayMetrics().densityDpi;
        iconWidth = (int) (getContext().getResources().getInteger(R.integer.link_ic_size) * (DensityDpi * 1.0f) /
                (PlayerUIConstants.BASE_DPI * 1.0f));
        iconHeight = (int) (getContext().getResources().getInteger(R.integer.link_ic_size) * (DensityDpi * 1.0f) /
                (PlayerUIConstants.BASE_DPI * 1.0f));

        int padding = (int) (getContext().getResources().getInteger(R.integer.link_ic_font_size) * 0.35);

        this.setGravity(Gravity.CENTER);

        // A black fill is set first; the type branches in setData normally replace it.
        this.setBackgroundColor(0xff000000);
        // Landscape uses two-thirds of the portrait box and font size, and the integer division
        // truncates, so an icon width of 50 becomes 33.
        if (_context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
                padding = padding * 2/3;
            this.setLayoutParams(new RelativeLayout.LayoutParams((iconWidth * 2) / 3, (iconHeight * 2) / 3));
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((getContext().getResources().getInteger(R.integer.link_ic_font_size) * 2) / 3));
        } else {
            this.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconHeight));
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.link_ic_font_size));

        }
        this.setPadding(padding, padding, padding, padding);
    }
	
    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }
	

    public BookMPOsVo get_MPOVO() {
        return _MPOVO;
    }

    public void set_MPOVO(BookMPOsVo _MPOVO) {
        this._MPOVO = _MPOVO;
    }

    /**
     * Returns null before setData and after destroy.
     */
    public IDrawableVO getData()
    {
        return _objVO;
    }

    /**
     * Expects a LinkVO; any other IDrawableVO fails the cast. Styling runs in layers: the type
     * chain sets glyph, colour and background, then the flexible-icon rule and the
     * teacher-exclusive rules may override them, then autoPlay may fire the link. Types are
     * matched by case-insensitive comparison of their names.
     */
    public void setData(IDrawableVO objData, boolean autoPlay)
    {
        _objVO = (LinkVO)objData;
        // Zoom is switched off on every rebind.
        setZoomable(false);
        LinkType type = _objVO.getType();
        String tooltip = _objVO.getTooltip();

        // The comments case is tested outside the else-if chain. A tooltip of "heirarchy" then
        // drops the background to transparent, and that test calls equals on the tooltip, so
        // comment links need a non-null tooltip.
        if(type.toString().equalsIgnoreCase("comments"))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_COMMENT_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_COMMENT_UNSELECTED_FC);
        }
        if(type.toString().equalsIgnoreCase("comments") && tooltip.equals("heirarchy") )
        {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        if(type.toString().equalsIgnoreCase(LinkType.AUDIO.toString()))
        {
            // Audio icons are hidden with GONE only when the show_markup_read_allowed resource is
            // false and the book's audio type is exactly "Auto Read Aloud"; otherwise the audio
            // glyph is shown.
            if(!_context.getResources().getBoolean(R.bool.show_markup_read_allowed)
                    && GlobalDataManager.getInstance().getLocalBookData().getAudioBookType().equals("Auto Read Aloud")){
                this.setVisibility(GONE);
            }else{
                this.setBackgroundResource(R.drawable.link_icon_bg);
                this.setText(PlayerUIConstants.OS_LINK_IC_AUDIO_TEXT);
                this.setTextColor(PlayerUIConstants.OS_LINK_IC_AUDIO_UNSELECTED_FC);
            }
        }
        else if(type.toString().equalsIgnoreCase(LinkType.VIDEO.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_VIDEO_UNSELECTED_FC);
        }
        else if(type.toString().equalsIgnoreCase(LinkType.WEB_ADDRESSES.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_WEBLINK_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_WEBLINK_UNSELECTED_FC);
        }
        else if(type.toString().equalsIgnoreCase(LinkType.HTML_WRAP.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_ACTIVITY_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_ACTIVITY_UNSELECTED_FC);
        }
        else if(type.toString().equalsIgnoreCase(LinkType.KITABOO_WIDGET.toString()))
        {
            // Reapplies the icon typeface and turns off all-caps, the same settings setUpIconFonts
            // makes, so they hold even when the constructor was given a different link type.
            this._typeFace = Typefaces.get(_context, this._context.getResources().getString(R.string.kitaboo_font_file_name));
            this.setTypeface(_typeFace);
            this.setAllCaps(false);
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_KITABOO_ACTIVITY_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_KITABOO_ACTIVITY_UNSELECTED_FC);
        }
        else if(type.toString().equalsIgnoreCase(LinkType.DOCUMENTS.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_DOCUMENT_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_DOCUMENT_UNSELECTED_FC);
        }else if(type.toString().equalsIgnoreCase(LinkType.INTERNAL.toString())){
            // Internal links get no glyph; checkInternal only sets the background.
            checkInternal();
        }
        else if(type.toString().equalsIgnoreCase(LinkType.IMAGE.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText( _objVO.isZoomImage() ? PlayerUIConstants.OS_LINK_IC_ZOOMIMAGE_TEXT : PlayerUIConstants.OS_LINK_IC_IMAGE_TEXT );
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_IMAGE_UNSELECTED_FC);
        }
        else if(type.toString().equalsIgnoreCase(LinkType.TOC.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_TOCGOTO_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_TOCGOTO_UNSELECTED_FC);
        }else if(type.toString().equalsIgnoreCase(LinkType.ACTIVITY_INJECTION.toString()))
        {
            // Fill-in answer box: text size is 15 in landscape and 20 in portrait, mirrored into
            // _textSize, and the text is the user's stored answer on a single line.
            this.setBackgroundResource(R.drawable.link_icon_fib_bg);

            if (_context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                this.setTextSize(15);
                _textSize = 15;
            } else {
                this.setTextSize(20);
                _textSize = 20;
            }

            this.setPadding(10,2,2,2);
            this.setGravity(Gravity.CENTER_VERTICAL);
            this.setText(_objVO.getUserAnswer());
            this.setTextColor(0xff000000);
            this.setSingleLine(true);
            // The enabled and focus flags are cleared and then set again, so the end state is
            // enabled and focusable, including in touch mode.
            this.setEnabled(false);
            this.setFocusable(false);
            this.setFocusableInTouchMode(false);
            this.setEnabled(true);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);

        } else if(type.toString().equalsIgnoreCase(LinkType.SLIDESHOW.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_SLIDESHOW_UNSELECTED_FC);
        }else if(type.toString().equalsIgnoreCase(LinkType.YOUTUBESTREAMING.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_VIDEO_UNSELECTED_FC);
        }else if(type.toString().equalsIgnoreCase(LinkType.KALTURASTREAMING.toString()))
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_VIDEO_UNSELECTED_FC);
        }else if( type.toString().equalsIgnoreCase( LinkType.SURVEY.toString() ) )
        {
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.BD_RESOURCES_SURVEY_IC_TEXT);
            this.setTextColor( PlayerUIConstants.OS_LINK_IC_VIDEO_UNSELECTED_FC );
        }else if( type.toString().equalsIgnoreCase( LinkType.MULTIPLE_LINK.toString() ) ){
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_MULTILINK_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_MULTILINK_UNSELECTED_FC);
        }else if( type.toString().equalsIgnoreCase( LinkType.JUMP_TO_BOOK.toString() ) ){
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_JUMP_TO_BOOK_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_JUMP_TO_BOOK_UNSELECTED_FC);
        }else if( type.toString().equalsIgnoreCase( LinkType.STANDALONE_INSTRUCTION.toString() ) ){
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_Standalone_Instruction_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_Standalone_Instruction_UNSELECTED_FC);
            // Registers this view's LinkManager as a popup visibility listener on the current book
            // data, once for each setData call on this type.
            GlobalDataManager.getInstance().getLocalBookData().addPopUpVisibilityListener(_linkManager);
        }else if( type.toString().equalsIgnoreCase( LinkType.VIMEO_VIDEO.toString() ) ){
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_VIDEO_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_VIDEO_UNSELECTED_FC);
        }else if( type.toString().equalsIgnoreCase( LinkType.EXTERNAL_WEB_LINK.toString() ) ){
            this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setText(PlayerUIConstants.OS_LINK_IC_WEBLINK_TEXT);
            this.setTextColor(PlayerUIConstants.OS_LINK_IC_WEBLINK_UNSELECTED_FC);
        }else if( type.toString().equalsIgnoreCase( LinkType.MPO_PLAYER.toString() ) ){
            // An MPO link is drawn selected when its tooltip matches the globally active MPO
            // tooltip, ignoring case. A null active tooltip always gives the unselected look, and
            // selected views also join the shared clicked list.
            if(GlobalDataManager.getInstance().getActiveMPOToolTip() != null && GlobalDataManager.getInstance().getActiveMPOToolTip()
                    .equalsIgnoreCase(_objVO.getTooltip())){
                this.setText(PlayerUIConstants.TB_MPO_PLAYER_TEXT);
                this.setTextColor(getResources().getColor(R.color.white));
                this.setBackground(getMPOSelectedBackground());
                mClickedLinkviewList.add(this);
            }else
            {
                this.setText(PlayerUIConstants.TB_MPO_PLAYER_TEXT);
                this.setBackground(getMPOUnselectedBackground());
                this.setTextColor(getResources().getColor(R.color.black));
            }
        }

        // Flexible icons override the type styling. Alpha "100" makes the view fully transparent
        // with no text; any other value keeps a hidden-item border and sets the view alpha to
        // value/100, so "40" gives 0.4. getAlpha must hold a number for the parse to succeed.
        if( _objVO.getIconUrl().contains("flexibleicon.png") )
        {
            if( _objVO.getAlpha().equals("100") )
            {
                this.setBackgroundColor(Color.TRANSPARENT);
                this.setBackgroundResource(R.drawable.transparent);
                this.setText("");
                this.setTextColor(Color.TRANSPARENT);
            }else{
                this.setBackgroundResource(R.drawable.hidden_item_border);
                this.setText("");
                this.setAlpha(Float.parseFloat(_objVO.getAlpha())/100);
            }

        }

        // The teacher-exclusive branch below runs only for books flagged teacher-exclusive. The
        // same flag is also read by onSingleTapConfirmed and setZoomScale.
        if( GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive() )
        {
            // For multi-links, the icon type picks the teacher glyph, full transparency or the
            // normal multi-link look; any other icon type keeps the styling already set.
            if( type.toString().equalsIgnoreCase( LinkType.MULTIPLE_LINK.toString() ) )
            {
                if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.TEACHER_ICON.toString() )){
                    this.setText(PlayerUIConstants.TEACHER_ICON);
                }else if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.INVISIBLE.toString() )){
                    this.setBackgroundColor(Color.TRANSPARENT);
                    this.setBackgroundResource(R.drawable.transparent);
                    this.setText("");
                    this.setTextColor(Color.TRANSPARENT);
                }else if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.NORMAL.toString() )){
                    this.setBackgroundResource(R.drawable.link_icon_bg);
                    this.setText(PlayerUIConstants.OS_LINK_IC_MULTILINK_TEXT);
                    this.setTextColor(PlayerUIConstants.OS_LINK_IC_MULTILINK_UNSELECTED_FC);
                }
            }
            else if(_objVO.getIconUrl().contains("teachericon.png"))
            {

                // Teacher icon links show the teacher glyph to instructors and vanish for
                // learners, and any other role keeps the earlier styling. The view stays tappable
                // here; onSingleTapConfirmed blocks learners only when the icon type is INVISIBLE.
                if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                {
                   this.setText(PlayerUIConstants.TEACHER_ICON);
                }else if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("LEARNER"))
                {
                    this.setBackgroundColor(Color.TRANSPARENT);
                    this.setBackgroundResource(R.drawable.transparent);
                    this.setText("");
                    this.setTextColor(Color.TRANSPARENT);
                }
            }
        }
        // autoPlay fires the link as soon as it is bound. For a multi-link, only the child whose
        // ID equals the TOC-selected link ID is dispatched, with flag 0; other types dispatch
        // themselves with flag 1. The TOC selection and the global autoPlay flag are then cleared,
        // so the next page bind does not fire again.
        if(autoPlay)
        {
            if(_objVO.getType() == LinkType.MULTIPLE_LINK)
            {
                for(LinkVO childLink : _objVO.getMultiLink())
                {
                    if(childLink.getLinkID() == GlobalDataManager.getInstance().getTocSelectLinkId()){
                        _linkManager.handleClickByType(childLink, this, 0);
                        break;
                    }
                }
            }else{
                _linkManager.handleClickByType(_objVO, this, 1);
            }
            GlobalDataManager.getInstance().setTocSelectLinkId(0);
            GlobalDataManager.getInstance().setAutoPlay(false);
        }

        // Registering MPO views lets a later tap on any MPO link reset this one to unselected.
        if(_objVO.getType() == LinkType.MPO_PLAYER) {
            GlobalDataManager.getInstance().getPageLinkViewCollection().add(this);
        }
    }

    /**
     * Each event goes to the gesture detector first so taps are recognised, then
     * LinkManager.onDismiss(null) runs on every event alike. The Button's own handling decides the
     * return value, so the detector's result and the listener return values below are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _detector.onTouchEvent(event);
        _linkManager.onDismiss(null);
        return super.onTouchEvent(event);
    }
	

    /**
     * Drops the link data, after which getData returns null. Taps and zoom calls read _objVO, so
     * this must be the last call made on the view.
     */
    public void destroy()
    {
        if(_objVO != null)
        {
            _objVO = null;
        }

    }
		

    /**
     * The gesture callbacks from here down to onFling change nothing, and onTouchEvent discards
     * whatever they return.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e)
    {
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return true;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent e)
    {
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return true;
    }


    /**
     * Every path, including one where reading or splitting the properties throws, ends with a
     * transparent background, whatever the properties string holds.
     */
    private void checkInternal()
    {
        String properies = _objVO.getProperties();
        try
        {
            if (properies != null && properies.split(":") != null)
            {
                this.setBackgroundColor(Color.TRANSPARENT);
            }else{
                this.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public boolean isZoomable() {
        return _isZoomable;
    }

    @Override
    public void setZoomable(boolean _isZoomable) {
        this._isZoomable = _isZoomable;
    }


    /**
     * Fires once the detector rules out a double tap, and always returns true. All registered MPO
     * views are reset to unselected first, so no MPO link stays highlighted unless the dispatch
     * below re-selects the tapped one. The link dispatches only in NAVIGATION mode with no
     * read-aloud audio playing; STICKYNOTE mode, and PEN_ENABLE outside review mode, show a toast
     * instead.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(_objVO.getType() == LinkType.MPO_PLAYER) {
            GlobalDataManager.getInstance().getPageLinkViewCollection().add(this);
        }
        Iterator<LinkView> linkViewIterator = GlobalDataManager.getInstance().getPageLinkViewCollection().iterator();
        while (linkViewIterator.hasNext()){
            LinkView viewObj = linkViewIterator.next();
            if(viewObj.getData().getType() == LinkType.MPO_PLAYER) {
                viewObj.setText(PlayerUIConstants.TB_MPO_PLAYER_TEXT);
                // The unselected drawable is built with this view's context, but each view gets a
                // new instance, so no drawable state is shared between views.
                viewObj.setBackground(getMPOUnselectedBackground());
                viewObj.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if(GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.NAVIGATION.toString()))
        {
            if(!GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()) {
                // Any type other than TOC, EXTERNAL_HTML_WRAP and HTML_WRAP sets the read-aloud
                // type to NONE and its previous flag to false before dispatch.
                switch ((_objVO.getType())){
                    case TOC: break;
                    case EXTERNAL_HTML_WRAP: break;
                    case HTML_WRAP: break;
                    default:        GlobalDataManager.getInstance().getLocalBookData().setPreviousReadAloudType(false);
                        GlobalDataManager.getInstance().getLocalBookData().setReadAloudType(LocalBookVO.ReadAloudType.NONE);
                        break;
                }
                // In teacher-exclusive books, a learner tapping a link whose icon URL has
                // teachericon.png and whose icon type is INVISIBLE gets no action; every other
                // case dispatches the same way as the branch below.
                if( GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive() )
                {
                    if( _objVO.getIconUrl().contains("teachericon.png") && _objVO.getIconType().equalsIgnoreCase( Icon_Type.INVISIBLE.toString() ) && UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("LEARNER")) {
                        // hidden teacher link: learners get no action
                    }else{
                        // The tapped MPO view is marked selected right after the reset loop
                        // cleared it.
                        if(_objVO.getType() == LinkType.MPO_PLAYER) {
                            this.setText(PlayerUIConstants.TB_MPO_PLAYER_TEXT);
                            this.setTextColor(getResources().getColor(R.color.white));
                            this.setBackground(getMPOSelectedBackground());
                        }
                        this._linkManager.handleClickByType(_objVO, this, 0);
                    }
                }
                else{
                    if(_objVO.getType() == LinkType.MPO_PLAYER) {
                        this.setText(PlayerUIConstants.TB_MPO_PLAYER_TEXT);
                        this.setTextColor(getResources().getColor(R.color.white));
                        this.setBackground(getMPOSelectedBackground());
                    }
                    this._linkManager.handleClickByType(_objVO, this, 0);
                }
            }
        }
        else if(GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString() ) )
        {
            DialogUtils.displayToast(_context, _context.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP|Gravity.CENTER);
        }

        // Checked apart from the chain above; because the mode holds one value, this cannot match
        // when NAVIGATION or STICKYNOTE did.
        if(GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.PEN_ENABLE.toString())
                && !GlobalDataManager.getInstance().isReviewMode()
                )
        {
            DialogUtils.displayToast(_context, _context.getString(R.string.pentool_enabled_error), Toast.LENGTH_SHORT, Gravity.CENTER);
        }

        return true;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }


    /**
     * Rebuilds the icon for a page zoom. scaleController is the load_factor dimen times scale in
     * both orientations. On non-mobile screens at 160 dpi or less, the density is doubled for the
     * icon size, the font is doubled and the padding halved, so 160 dpi counts as 320 for width
     * and height.
     */
    @Override
    public void setZoomScale(float scale)
    {
        if(lastZoom != scale){
            lastZoom = scale;

            TypedValue mZoomScale = new TypedValue();
            getContext().getResources().getValue(R.dimen.load_factor, mZoomScale, true);
            float scaleController;
            if (_context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                scaleController = (mZoomScale.getFloat() * scale);
            } else {
                scaleController = (mZoomScale.getFloat() * scale);
            }

            float DensityDpi = _context.getResources().getDisplayMetrics().densityDpi;
            if( !Utils.isMobileData(_context) && DensityDpi <= 160 )
                DensityDpi = DensityDpi*2;

            iconWidth = (int) (getContext().getResources().getInteger(R.integer.link_ic_size) * scaleController * (DensityDpi * 1.0f) /
                    (PlayerUIConstants.BASE_DPI * 1.0f));
            iconHeight = (int) (getContext().getResources().getInteger(R.integer.link_ic_size) * scaleController * (DensityDpi * 1.0f) /
                    (PlayerUIConstants.BASE_DPI * 1.0f));

            int padding = (int) (getContext().getResources().getInteger(R.integer.link_ic_font_size) * scaleController * 0.35);

            // Rereads the real density: after doubling, 160 would read 320, and the padding and
            // font checks would never pass.
            DensityDpi = _context.getResources().getDisplayMetrics().densityDpi;
            if( !Utils.isMobileData(_context) && DensityDpi <= 160 )
                padding = padding /2;

            int font = getContext().getResources().getInteger(R.integer.link_ic_font_size);
            if( !Utils.isMobileData(_context) && DensityDpi <= 160 )
                font = font * 2;

            this.setGravity(Gravity.CENTER);

            // MPO links keep the bordered drawable set by setData and by taps; every other type
            // gets the standard icon background again.
            if(_objVO.getType() != LinkType.MPO_PLAYER)
                this.setBackgroundColor(0xff000000);
            if (_context.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                padding = padding * 2/3;
                // Landscape again takes two-thirds of the box, the padding and the font size.
                this.setLayoutParams(new RelativeLayout.LayoutParams((iconWidth * 2) / 3, (iconHeight * 2) / 3));
                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, font * scaleController * 2.0f / 3.0f);
            } else {
                this.setLayoutParams(new RelativeLayout.LayoutParams(iconWidth, iconHeight));
                this.setTextSize(TypedValue.COMPLEX_UNIT_SP, font * scaleController);

            }
            if(_objVO.getType() != LinkType.MPO_PLAYER)
                this.setBackgroundResource(R.drawable.link_icon_bg);
            this.setPadding(padding, padding, padding, padding);

            // The background reset above undoes the flexible-icon and teacher overrides from
            // setData, so they are reapplied here with the same rules.
            if( _objVO.getIconUrl().contains("flexibleicon.png") )
            {
                if( _objVO.getAlpha().equals("100") )
                {
                    this.setBackgroundColor(Color.TRANSPARENT);
                    this.setBackgroundResource(R.drawable.transparent);
                    this.setText("");
                    this.setTextColor(Color.TRANSPARENT);
                }else{
                    this.setBackgroundResource(R.drawable.hidden_item_border);
                    this.setText("");
                    this.setAlpha(Float.parseFloat(_objVO.getAlpha())/100);
                }

            }

            if( GlobalDataManager.getInstance().getLocalBookData().isTeacherExclusive() )
            {
                if( _objVO.getType().toString().equalsIgnoreCase( LinkType.MULTIPLE_LINK.toString() ) )
                {
                    if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.TEACHER_ICON.toString() )){
                        this.setText(PlayerUIConstants.TEACHER_ICON);
                    }else if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.INVISIBLE.toString() )){
                        this.setBackgroundColor(Color.TRANSPARENT);
                        this.setBackgroundResource(R.drawable.transparent);
                        this.setText("");
                        this.setTextColor(Color.TRANSPARENT);
                    }else if(_objVO.getIconType().equalsIgnoreCase( Icon_Type.NORMAL.toString() )){
                        this.setBackgroundResource(R.drawable.link_icon_bg);
                        this.setText(PlayerUIConstants.OS_LINK_IC_MULTILINK_TEXT);
                        this.setTextColor(PlayerUIConstants.OS_LINK_IC_MULTILINK_UNSELECTED_FC);
                    }
                }
                else if(_objVO.getIconUrl().contains("teachericon.png"))
                {
                    if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR"))
                    {
                        this.setText(PlayerUIConstants.TEACHER_ICON);
                    }else if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("LEARNER"))
                    {
                        this.setBackgroundColor(Color.TRANSPARENT);
                        this.setBackgroundResource(R.drawable.transparent);
                        this.setText("");
                        this.setTextColor(Color.TRANSPARENT);
                        // Unlike setData, a learner's teacher icon also loses its click listener
                        // after a zoom; touches still reach the gesture detector through
                        // onTouchEvent.
                        this.setOnClickListener(null);
                    }
                }
            }
        }
    }
	/**
	 * Selected MPO look: a rounded rectangle filled with the user's
	 * reader_icon_selected_background colour string, which Color.parseColor must accept, such as
	 * #RRGGBB, or it throws. The eight radii are x,y pairs for the four corners, all 5 px, and the
	 * border is 1 px on mobile and 2 px elsewhere.
	 */
	private GradientDrawable getMPOSelectedBackground() {
		GradientDrawable returnBg = new GradientDrawable();
        returnBg.setColor(Color.parseColor(UserController.getInstance(_context).getUserSettings().get_reader_icon_selected_background()));
        returnBg.setShape(GradientDrawable.RECTANGLE);
        returnBg.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5,5,5});
        if(Utils.isMobile(_context)) {
            returnBg.setStroke(1, getResources().getColor(R.color.markup_icon_color));
        }else{
            returnBg.setStroke(2,getResources().getColor(R.color.markup_icon_color));
        }
        return returnBg;
	}
	/**
	 * Unselected MPO look: the same shape, radii and border as the selected one, filled white.
	 */
	private GradientDrawable getMPOUnselectedBackground() {
		GradientDrawable returnBg = new GradientDrawable();
        returnBg.setColor(getResources().getColor(R.color.white));
        returnBg.setShape(GradientDrawable.RECTANGLE);
        returnBg.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5,5,5});
        if(Utils.isMobile(_context)) {
            returnBg.setStroke(1, getResources().getColor(R.color.markup_icon_color));
        }else{
            returnBg.setStroke(2,getResources().getColor(R.color.markup_icon_color));
        }
		return returnBg;
	}

}
