/*
 * Holds one drawable element placed on a page, with its coordinates, size, color, icon, URL,
 * tooltip and resolved type, plus many display and activity flags and user-content fields such as
 * local and UGC ids, folio id, timestamp and sync status. setType turns a raw type string into a
 * LinkType and can raise the external and zoom flags. setProperties then parses the properties
 * string: as XML when the type is activity injection, and as semicolon-separated key:value pairs
 * otherwise, filling the flag fields. Because setProperties branches on the current type, setType
 * must run first. The Context given at construction is read by setType and isFlexible.
 */
package com.rentalio.database.datamodel;

import android.content.Context;
import android.util.Log;

import com.rentalio.database.R;
import com.rentalio.database.interfaces.IDrawableVO;
import com.rentalio.database.interfaces.IUgc;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinkVO implements IDrawableVO, IUgc {

    private String mResourceViewMode;
    /**
     * Defaults to "online" until a caller sets another click mode; nothing else here changes it.
     */
    private String mResourceClickMode = "online";

    public String getmResourceClickMode() {
        return mResourceClickMode;
    }

    public void setmResourceClickMode(String mResourceClickMode) {
        this.mResourceClickMode = mResourceClickMode;
    }

    public String getResourceViewMode() {
        return mResourceViewMode;
    }

    public void setResourceViewMode(String mResourceViewMode) {
        this.mResourceViewMode = mResourceViewMode;
    }

    public enum Icon_Type {

        TEACHER_ICON("teachericon"), NORMAL("normal"), INVISIBLE("invisible");

        private String text;

        Icon_Type(String text) {
            this.text = text;
        }

        /**
         * Returns the enum name, not the text field, so NORMAL.toString() gives "NORMAL" rather
         * than "normal", and "NORMAL" is the value mIconType starts with.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }

    ;

    private long mLinkID;
    private String mFolioID;
    private int mPageID;
    private float mX;
    private float mY;

    private String mAlpha = "";
    private String mUrl = "";
    private String mProperties = "";
    private String mColor;
    private long mUgcID;

    /**
     * Written by both setProperties paths: taken as is from the XML roleType element, or
     * lowercased and trimmed from a roleType pair.
     */
    private String mRoleType;
    public String getRoleType() {
        return mRoleType;
    }
    public void setRoleType(String type) {
        mRoleType = type;
    }
    private String mLayer = "";
    private String mBox = "";
    private String mGroupName = "";
    /**
     * Stays NONE until setType finds a matching constant; setProperties reads it to choose its
     * parser, so its value at that moment decides how properties are read.
     */
    private LinkType mLinkType = LinkType.NONE;
    private String mMode = "";
    /**
     * Starts non-null because isFlexible calls contains on it; setting it to null makes isFlexible
     * throw.
     */
    private String mIconUrl = "";
    private String mTooltip = "";
    private String mIconType = Icon_Type.NORMAL.toString();
    private String mDateTime;
    private boolean mIsSynced;


    private boolean mIsGrouped;
    /**
     * Raw flag from properties; isFlexible reports it only when the icon URL and a boolean
     * resource allow it.
     */
    private boolean mIsFlexible;
    private boolean mIsInline;

    private String mUserAnswer;
    /**
     * mIsAudioSync and mIsLineAudioSync have no setters; only the key/value branch of
     * setProperties turns them on, and nothing here turns them off again.
     */
    private boolean mIsAudioSync = false;
    private boolean mIsLineAudioSync = false;
    private boolean mIsCreatedbyME = false;
    private boolean mIsSubmitted = false;
    private boolean mIsActivated;
    private String mActivityInjectionType = "";
    /**
     * mIsVisible and mIsRequired default to true; the activity-injection parse overwrites them
     * with whatever the XML holds, so a missing or non-"true" value turns them false.
     */
    private boolean mIsVisible = true;
    private boolean mIsReadOnly = false;
    private boolean mIsRequired = true;
    private String mTextColor;
    private String mTextType;
    private String mUserCorrectAnswer;
    private boolean mIsCaseSensitive = false;
    private boolean mIsInstantFeedbackValidate = false;
    private String mSecureUrlType;
    private String mTheme;
    private boolean mIsAutoplayEnabled;
    private boolean mIsControlsEnabled;
    private boolean mIsPlayListEnabled;
    /**
     * Zero until the activity-injection XML supplies a fontSize or setFontSize is called.
     */
    private int mFontSize;
    private boolean mIsMultiLine;
    private boolean mIsfixFontSize;
    private boolean mIsScrollable;
    private String mLineSpacing;
    private String mImageCaption;

    /**
     * Starts as an empty list; getMultiLink returns this list itself, so a caller that adds to it
     * changes this object, and setMultiLink swaps the reference.
     */
    private ArrayList<LinkVO> mMultiLink = new ArrayList<LinkVO>();

    private int mWidth;
    private int mHeight;
    private long mLocalID;

    /**
     * The glossary fields are set together only through setGlossaryDetails, and each can be read
     * through its own getter.
     */
    private String mKeyword;
    private String mDescription;
    private String mAlphabet;
    private String mAudioPath;
    private String mVideoPath;
    private String mImagePath;
    private String mUrlPath;
    /**
     * mIsExternal and mIsZoomImage are raised by setType and have no setters; once true they stay
     * true for this object, even if setType is called again with a plain type.
     */
    private boolean mIsOpenByDefault = false;
    private boolean mIsExternal = false;
    private boolean mIsZoomImage = false;


    public boolean isExternal() {
        return mIsExternal;
    }

    public boolean isZoomImage() {
        return mIsZoomImage;
    }

    public void setIsOpenByDefault(boolean _isOpenByDefault) {
        this.mIsOpenByDefault = _isOpenByDefault;
    }

    /**
     * Each constant's text is the form used in stored type strings, and toString returns it;
     * setType matches raw values against these texts while ignoring case, so "interactive" still
     * resolves to INTERACTIVE.
     */
    public enum LinkType {
        GLOSSARY("glossary"),
        INTERNAL("internal"),
        WEB_ADDRESSES("web links"),
        RESOURCE("resource"),
        IMAGE("image"),
        VIDEO("video"),
        ACTIVITY("activity"),
        TOC("toc"),
        ANIMATIONS("animations"),
        DOCUMENTS("documents"),
        HTML_WRAP("htmlwrap"),
        KITABOO_WIDGET("kitaboowidget"),
        PDF("pdf"),
        MULTIPLE_LINK("multiplelink"),
        AUDIO("audio"),
        AUDIO_SP("audio_icon_sp"),
        COMMENTS("comments"),
        INPUT("input"),
        BUTTON("button"),
        RADIOBUTTON("radiobutton"),
        CHECKBOX("checkbox"),
        LINK("link"),
        QAACTIVITY("qaactivity"),
        AUDIO_SYNC("audiosync"),
        ACTIVITY_INJECTION("activityInjection"),
        INTERACTIVE("Interactive"),
        HIGHLIGHT("Highligh"),
        SLIDESHOW("slideshow"),
        YOUTUBESTREAMING("youtube_video"),
        KALTURASTREAMING("kaltura_video"),
        PRINT("print"),
        SURVEY("survey"),
        NONE("none"),
        EXTERNAL_IMAGE("external_image"),
        EXTERNAL_AUDIO("external_audio"),
        EXTERNAL_VIDEO("external_video"),
        EXTERNAL_WEB_LINK("external_web_link"),
        ZOOMIMAGE("imagezoom"),
        JUMP_TO_BOOK("jumptobook"),
        EXTERNAL_DOCUMENTS("external_documents"),
        EXTERNAL_HTML_WRAP("external_htmlwrap"),
        STANDALONE_INSTRUCTION("standalone_instruction"),
        VIMEO_VIDEO("vimeo_video"),
        MPO_PLAYER("mpo");


        private String text;

        LinkType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }
    }

    /**
     * Needed by setType for the client ID check and by isFlexible for a boolean resource, so both
     * depend on it being a usable Context.
     */
    private Context mContext;

    public LinkVO(Context context) {
        mContext = context;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public void setX(float x) {
        this.mX = x;
    }

    public String getIconType() {
        return mIconType;
    }

    public void setIconType(String mIconType) {
        this.mIconType = mIconType;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setY(float y) {
        this.mY = y;
    }

    @Override
    public int getWidth() {
        return this.mWidth;
    }

    @Override
    public void setWidth(int w) {
        this.mWidth = w;
    }

    @Override
    public int getHeight() {
        return this.mHeight;
    }

    @Override
    public void setHeight(int h) {
        this.mHeight = h;
    }

    @Override
    public void setColor(String color) {
        this.mColor = color;

    }

    @Override
    public String getColor() {
        return this.mColor;
    }

    /**
     * Returns the type resolved by setType, or NONE if setType was never called or never found a
     * match.
     */
    @Override
    public LinkType getType() {
        return this.mLinkType;
    }

    public String getLayer() {
        return this.mLayer;
    }

    public void setLayer(String layer) {
        this.mLayer = layer;
    }

    public String getBox() {
        return this.mBox;
    }

    public void setBox(String box) {
        this.mBox = box;
    }

    public String getGroupName() {
        return this.mGroupName;
    }

    public void setGroupName(String group) {
        this.mGroupName = group;
    }

    @Override
    public long getLinkID() {
        return this.mLinkID;
    }

    public void setLinkID(long linkid) {
        this.mLinkID = linkid;
    }

    /**
     * Returns the raw string last passed to setProperties, the same value isProperties returns.
     */
    public String getProperties() {
        return this.mProperties;
    }

    /**
     * type must not be null. The raw value is normalized in up to three steps before matching: a
     * client-specific rewrite, removal of the external_ marker, and removal of zoom from
     * imagezoom. For example, "external_video" sets mIsExternal and resolves to VIDEO, and
     * "imagezoom" sets mIsZoomImage and resolves to IMAGE.
     */
    public void setType(String type) {
        // For one client ID, a value holding external_web_link is rewritten to external_htmlwrap,
        // which the next step turns into HTML_WRAP with mIsExternal set.
        if (Utils.clientIDCheck(mContext).equals("porto") && type.contains(LinkType.EXTERNAL_WEB_LINK.toString())) {
            type = LinkType.EXTERNAL_HTML_WRAP.toString();
        }

        // replace removes every occurrence of the marker, not only a leading one, and the flag is
        // only ever raised here, never cleared.
        if (type.contains("external_")) {
            mIsExternal = true;
            type = type.replace("external_", "").trim();
        }

        // Runs after the external_ strip, so "external_imagezoom" first becomes "imagezoom" and
        // then ends as IMAGE with both flags set.
        if (type.equals("imagezoom")) {
            mIsZoomImage = true;
            type = type.replace("zoom", "").trim();
        }

        // A constant whose text equals the value wins. Otherwise the first constant whose text
        // contains the value wins, so declaration order in LinkType decides the result. For
        // example, "act" resolves to ACTIVITY, not QAACTIVITY, because ACTIVITY is declared
        // first. Reordering the constants changes how stored types are read.
        for (LinkType typeValue : LinkType.values()) {
            if (typeValue.toString().trim().equalsIgnoreCase(type.trim())) {
                this.mLinkType = typeValue;
                return;
            }
        }
        // Fallback when no text matches exactly. An empty value is contained in every text, so it
        // resolves to GLOSSARY, the first constant; a value contained in no text leaves mLinkType
        // as it was.
        for (LinkType typeValue : LinkType.values()) {

            String newType = type.trim();

            if (typeValue.toString().trim().toLowerCase().contains(newType.toLowerCase())) {
                this.mLinkType = typeValue;
                break;
            }
        }

    }

    public String getAlpha() {
        return mAlpha;
    }

    public void setAlpha(String _alpha) {

        this.mAlpha = _alpha;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String _Url) {

        this.mUrl = _Url;

    }

    public String isProperties() {
        return this.mProperties;
    }

    /**
     * Stores the raw string before parsing, so getProperties returns it even if parsing fails.
     * Call after setType: only an ACTIVITY_INJECTION type takes the XML path, and every other
     * type, including NONE, takes the key/value path.
     */
    public void setProperties(String _properties) {

        this.mProperties = _properties;


        if (mLinkType == LinkType.ACTIVITY_INJECTION) {
            // If the string does not yield a Document, only mProperties changes and all activity
            // fields keep their earlier values.
            Document doc = Utils.getDomElement(mProperties);

            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("activity");
                // Only the first activity element is read; any later ones are ignored.
                Element e2 = (Element) nl.item(0);
                mActivityInjectionType = Utils.getTextValue(e2, "type");
                // Each boolean is true only when its text equals "true" ignoring case. Anything
                // else, such as "yes" or "1", gives false, which also overrides the true defaults
                // of mIsVisible and mIsRequired.
                mIsVisible = Utils.getTextValue(e2, "visible")
                        .equalsIgnoreCase("true");
                mIsReadOnly = Utils.getTextValue(e2, "readonly")
                        .equalsIgnoreCase("true");
                mIsRequired = Utils.getTextValue(e2, "required")
                        .equalsIgnoreCase("true");
                mIsFlexible = Utils.getTextValue(e2, "isFlexible")
                        .equalsIgnoreCase("true");
                mTextColor = Utils.getTextValue(e2, "textColor");
                mTextType = Utils.getTextValue(e2, "fontType");
                mUserCorrectAnswer = Utils.getTextValue(e2, "answer");
                mIsCaseSensitive = Utils.getTextValue(e2, "casesensitive")
                        .equalsIgnoreCase("true");
                mIsInstantFeedbackValidate = Utils.getTextValue(e2, "instantfeedback")
                        .equalsIgnoreCase("true");
                mSecureUrlType = Utils.getTextValue(e2, "secureType");
                // Utils.Donullcheck turns the fontSize text into the int stored in mFontSize.
                mFontSize = Utils.Donullcheck(Utils.getTextValue(e2, "fontSize"));
                mIsMultiLine = Utils.getTextValue(e2, "multiLine")
                        .equalsIgnoreCase("true");
                mIsScrollable = Utils.getTextValue(e2, "isScrollable")
                        .equalsIgnoreCase("true");
                mIsfixFontSize = Utils.getTextValue(e2, "fixFontSize")
                        .equalsIgnoreCase("true");
                mLineSpacing = Utils.getTextValue(e2, "lineSpacing");
                mRoleType = Utils.getTextValue(e2, "roleType");

            }

        } else {


            // Key/value path. For example, "isFlexible:true;roleType:Teacher" yields two pairs,
            // setting mIsFlexible to true and mRoleType to "teacher". A null properties string
            // throws here.
            String[] keyValues = mProperties.split(";");

            if (keyValues != null && keyValues.length > 0) {
                for (String keyValPair : keyValues) {
                    // A wordSyncXMLPath entry marks an audio sync link; SyncType:L marks line-based sync.
                    try {
                        // Keys are found by substring anywhere in the pair, not by exact key, so
                        // one pair can feed more than one field when its text holds several key
                        // names. An exception in this first block skips its remaining checks for
                        // this pair but not the blocks after it.
                        if (keyValPair.trim().contains("isFlexible")) {
                            // Only the text between the first and second colon is used; a pair
                            // with no value after its colon, such as "isFlexible:", gives one
                            // element and is ignored.
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                // Lowercasing before contains makes "TRUE" or " True " count as
                                // true.
                                setIsFlexible(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }

                        if (keyValPair.trim().contains("wordSyncXMLPath")) {
                            mIsAudioSync = true;
                        }

                        if (keyValPair.trim().contains("roleType")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                // Stored lowercased and trimmed, unlike the secureType, theme and
                                // captions values, which keep their case and surrounding spaces.
                                setRoleType(arr[1].toLowerCase().trim());
                            }
                        }

                        if (keyValPair.trim().contains("SyncType:L")) {
                            mIsLineAudioSync = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each later key sits in its own try, so a failure on one key is printed and
                    // the rest of the same pair is still checked.
                    try {
                        if (keyValPair.trim().contains("keepOpenByDefault")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setIsOpenByDefault(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("isInlineVideo")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setIsInline(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("secureType")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setSecureUrl(arr[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("theme")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setTheme(arr[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("autoplay")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setAutoplayEnabled(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("controls")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setControlsEnabled(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (keyValPair.trim().contains("playList")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setPlayListEnabled(arr[1].toLowerCase().trim().contains("true"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A caption that itself holds a colon keeps only the part before it, so
                        // "captions:Fig 1: map" stores "Fig 1".
                        if (keyValPair.trim().contains("captions")) {
                            String arr[] = keyValPair.split(":");
                            if (arr.length > 1) {
                                setImageCaption(arr[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

    }

    @Override
    public String getIconUrl() {
        return this.mIconUrl;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getTooltip() {
        return this.mTooltip;
    }

    public void setTooltip(String tooltip) {
        this.mTooltip = tooltip;
    }

    public void setGrouped(boolean _isGrouped) {
        mIsGrouped = _isGrouped;
    }

    public boolean isGrouped() {
        return mIsGrouped;
    }

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int _id) {
        mPageID = _id;
    }

    /**
     * Reports flexibility only for elements whose icon URL contains flexibleicon.png; for any
     * other icon it returns false whatever the parsed flag says. For a flexible icon, the boolean
     * resource check_isFlexible_val decides: true returns the parsed mIsFlexible, and false
     * returns true regardless.
     */
    @Override
    public boolean isFlexible() {
        if (mIconUrl.contains("flexibleicon.png")) {
            return mContext.getResources().getBoolean(R.bool.check_isFlexible_val)?mIsFlexible:true;
        }else{
            return  false;
        }
    }

    @Override
    public String getMode() {
        return this.mMode;
    }

    public void setMode(String mod) {
        this.mMode = mod;
    }

    @Override
    public String getDateTime() {
        return this.mDateTime;
    }

    @Override
    public void setDateTime(String datetime) {
        this.mDateTime = datetime;
    }


    @Override
    public boolean getSyncStatus() {
        return this.mIsSynced;
    }

    @Override
    public void setSyncStatus(boolean status) {
        this.mIsSynced = status;
    }

    @Override
    public long getUGCID() {
        return this.mUgcID;
    }

    public void setUGCID(long ugcid) {
        this.mUgcID = ugcid;
    }

    @Override
    public long getLocalID() {
        return this.mLocalID;
    }

    @Override
    public void setLocalID(long _id) {
        this.mLocalID = _id;
    }

    @Override
    public String getFolioID() {
        return this.mFolioID;
    }

    @Override
    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    public String getUserAnswer() {
        return mUserAnswer;
    }

    public void setUserAnswer(String _userAnswer) {
        this.mUserAnswer = _userAnswer;
    }

    @Override
    public boolean isInline() {
        return mIsInline;
    }

    /**
     * setProperties calls this for the isFlexible key; the value only takes effect through
     * isFlexible when the icon check passes.
     */
    public void setIsFlexible(boolean mIsFlexible) {
        this.mIsFlexible = mIsFlexible;
    }

    public void setIsInline(boolean mIsInline) {
        this.mIsInline = mIsInline;
    }


    public boolean isAudioSync() {
        return mIsAudioSync;
    }

    public boolean isLineAudioSync() {
        return mIsLineAudioSync;
    }

    public boolean getisCreatedbyME() {
        return mIsCreatedbyME;
    }

    public void setCreatedbyME(boolean _isCreatedbyME) {
        this.mIsCreatedbyME = _isCreatedbyME;
    }

    public boolean IsSubmitted() {
        return mIsSubmitted;
    }

    public void setSubmitted(boolean _isSubmitted) {
        this.mIsSubmitted = _isSubmitted;
    }

    public boolean isActivated() {
        return mIsActivated;
    }

    public void setActivated(boolean _isActivated) {
        this.mIsActivated = _isActivated;
    }

    public boolean IsInstantFeedbackValidate() {
        return mIsInstantFeedbackValidate;
    }

    public void setInstantFeedbackValidate(boolean _isValidate) {
        this.mIsInstantFeedbackValidate = _isValidate;
    }

    /**
     * Starts empty; it is set from the XML type element during the activity-injection parse or by
     * setActivityInjectionType.
     */
    public String getActivityInjectionType() {
        return mActivityInjectionType;
    }

    public void setActivityInjectionType(String _activityInjectionType) {
        this.mActivityInjectionType = _activityInjectionType;
    }

    public boolean IsVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean _isVisible) {
        this.mIsVisible = _isVisible;
    }

    public boolean IsReadOnly() {
        return mIsReadOnly;
    }

    public void setReadOnly(boolean _isReadOnly) {
        this.mIsReadOnly = _isReadOnly;
    }

    public boolean IsRequired() {
        return mIsRequired;
    }

    public void setRequired(boolean _isRequired) {
        this.mIsRequired = _isRequired;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String _textColor) {
        this.mTextColor = _textColor;
    }

    public String getTextType() {
        return mTextType;
    }

    public void setTextType(String _textType) {
        this.mTextType = _textType;
    }

    public String getUserCorrectAnswer() {
        return mUserCorrectAnswer;
    }

    public void setUserCorrectAnswer(String _userCorrectAnswer) {
        this.mUserCorrectAnswer = _userCorrectAnswer;
    }

    public boolean IsCaseSensitive() {
        return mIsCaseSensitive;
    }

    public void setCaseSensitive(boolean _isCaseSensitive) {
        this.mIsCaseSensitive = _isCaseSensitive;
    }

    public String getSecureUrlType() {
        return mSecureUrlType;
    }

    /**
     * Stores the value later returned by getSecureUrlType; both parsing paths of setProperties
     * write this field.
     */
    public void setSecureUrl(String _isSecureUrl) {
        this.mSecureUrlType = _isSecureUrl;
    }

    public String getTheme() {
        return mTheme;
    }

    public void setTheme(String _theme) {
        this.mTheme = _theme;
    }

    public boolean IsAutoplayEnabled() {
        return mIsAutoplayEnabled;
    }

    public void setAutoplayEnabled(boolean _isAutoplayEnabled) {
        this.mIsAutoplayEnabled = _isAutoplayEnabled;
    }

    public boolean IsControlsEnabled() {
        return mIsControlsEnabled;
    }

    public void setControlsEnabled(boolean _isControlsEnabled) {
        this.mIsControlsEnabled = _isControlsEnabled;
    }

    public boolean IsPlayListEnabled() {
        return mIsPlayListEnabled;
    }

    public void setPlayListEnabled(boolean _isPlayListEnabled) {
        this.mIsPlayListEnabled = _isPlayListEnabled;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int _fontSize) {
        this.mFontSize = _fontSize;
    }

    public boolean IsMultiLine() {
        return mIsMultiLine;
    }

    public void setMultiLine(boolean _isMultiLine) {
        this.mIsMultiLine = _isMultiLine;
    }

    public boolean IsfixFontSize() {
        return mIsfixFontSize;
    }

    public void setfixFontSize(boolean _isfixFontSize) {
        this.mIsfixFontSize = _isfixFontSize;
    }

    public boolean IsScrollable() {
        return mIsScrollable;
    }

    public void setScrollable(boolean _isScrollable) {
        this.mIsScrollable = _isScrollable;
    }

    public String getLineSpacing() {
        return mLineSpacing;
    }

    public void setLineSpacing(String _lineSpacing) {
        this.mLineSpacing = _lineSpacing;
    }

    public String getImageCaption() {
        return mImageCaption;
    }

    public void setImageCaption(String _imageCaption) {
        this.mImageCaption = _imageCaption;
    }


    public ArrayList<LinkVO> getMultiLink() {
        return mMultiLink;
    }

    public void setMultiLink(ArrayList<LinkVO> _multiLink) {
        this.mMultiLink = _multiLink;
    }


    /**
     * Sets all seven glossary fields at once. There are no single setters, so a caller changing
     * one value must pass the others again. When Constants.IS_DEBUG_ENABLED is set, it logs the
     * keyword, description and alphabet under the tag TEST.
     */
    public void setGlossaryDetails(String _keyword, String _description, String _alphabet, String _audioPath, String _videoPath, String _imagePath, String _urlPath) {
        mKeyword = _keyword;
        mDescription = _description;
        mAlphabet = _alphabet;
        mAudioPath = _audioPath;
        mVideoPath = _videoPath;
        mImagePath = _imagePath;
        mUrlPath = _urlPath;

        if (Constants.IS_DEBUG_ENABLED) {
            Log.d("TEST", " Keyword: " + _keyword + " des: " + _description + " alpha: " + _alphabet);
        }


    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAlphabet() {
        return mAlphabet;
    }

    public String getGlossaryAudioPath() {
        return mAudioPath;
    }

    public String getGlossaryVideoPath() {
        return mVideoPath;
    }

    public String getGlossaryImagePath() {
        return mImagePath;
    }

    public String getGlossaryUrlPath() {
        return mUrlPath;
    }

    /**
     * False unless setProperties saw a keepOpenByDefault pair whose value contains true, or a
     * caller used setIsOpenByDefault.
     */
    public boolean isOpenByDefault() {
        return mIsOpenByDefault;
    }


}
