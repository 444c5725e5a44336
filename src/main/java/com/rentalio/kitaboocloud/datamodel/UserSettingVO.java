/*
 * Keeps two kinds of state that change in different ways: the server values (urls, checksums, pen
 * colours, feature flags and re-login time), which updateSettingsFromService overwrites together
 * from another instance, and the theme values, which change only through their own setters and
 * which that batch copy leaves untouched. Listeners are held through soft references, so
 * registering one here does not by itself keep it alive; cleared references are dropped when a new
 * listener is added and skipped when notifying. Each batch copy ends by calling themeUpdated on
 * every listener still reachable, passing the caller's flag through unchanged.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.listeners.SettingUpdateListener;

import org.json.JSONArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Settings of the logged-in user: what the server's settings response allows (flags, links,
 * logos, pen colours) and the shelf/reader/login theme. Every theme value read by the screens has
 * a default, so screens can be drawn before any theme or settings arrive.
 */
public class UserSettingVO {

    // Values from the server's settings response (copied by updateSettingsFromService).
    private String mThemeJsonUrl = "";
    /**
     * The url and checksum strings start as "" rather than null, so the checksum getters return an
     * empty string, not null, when called before any settings response has been copied in.
     */
    private String mThemeJsonCheckSum = "";
    private String mFontJsonUrl = "";
    private String mFontJsonCheckSum = "";
    /**
     * Logo and link urls also start empty; updateSettingsFromService replaces them with the other
     * instance's values as they are, so an empty or null value there overwrites a url already
     * stored here.
     */
    private String mBookshelfClientLogoUrl = "";
    private String mPrivacyPolicyLinkUrl = "";
    private String mTermsAndConditionsLinkUrl = "";
    private String mBookshelfInstituteLogoUrl = "";
    /**
     * Starts null, unlike the strings above, so callers of getPenColors must handle a missing
     * array; the array is stored by reference, never copied, by setPenColors and by the batch
     * copy.
     */
    private JSONArray mPenColors;
    /**
     * Every feature flag starts false, so until a settings response is copied in each feature it
     * gates reads as switched off.
     */
    private boolean mIsNoteEnabled;
    private boolean mIsHighlightEnabled;
    private boolean mIsUgcShareEnabled;
    private boolean mHighlightStudentStudentEnable;
    private boolean mHighlightTeacherStudentEnable;
    private boolean mNoteStudentStudentEnable;
    private boolean mNoteTeacherStudentEnable;
    private boolean mIsPenEnabled;
    private boolean mIsSearchEnabled;
    private boolean mIsTeacherPenToolReviewEnabled;
    private boolean mIsStudentReviewEnabled;
    private boolean mIsAnalyticsEnabled;
    private boolean mIsAutoLogOffEnabled;
    private boolean mNewBookShelfEnable;
    private boolean mOldBookShelfEnable;
    private boolean mBookmarkEnable;
    private boolean mBookDownloadSizePopup;
    /**
     * 0 until setReLoginTime or updateSettingsFromService gives it a value; the field takes any
     * int without a range check.
     */
    private int mReLoginTime;

    // Theme, filled from the bundled theme JSON. Colours are "#RRGGBB" (Color.parseColor), sizes
    // are sp as text (Integer.parseInt).
    private String mKitabooLogoColor = "#1A73B8";
    private String mKitabooTextColor = "#757575";
    private String mBookShelfHeader = "#FFFFFF";
    private String mBookShelfIconsColor = "#1A73B8";
    private String mSideMenuBackground = "#FFFFFF";
    private String mSideMenuDottedLine = "#CCCCCC";
    private String mSideMenuHeaderTitleColor = "#333333";
    /**
     * Theme fields declared without a value, like this one, stay null until their setter runs;
     * there is no fallback for them, unlike the fields given a colour or size above.
     */
    private String mSideMenuHeaderTitleBackground;
    /**
     * The side-menu header title size defaults to "16", two sp above the "14" used for the
     * category item, profile setting and sign-out sizes below.
     */
    private String mSideMenuHeaderTitleFontSize = "16";
    private String mSideMenuHeaderTitleFontFace;
    private String mSideMenuCategoryItemColor = "#333333";
    private String mSideMenuCategoryItemIconColor = "#1A73B8";
    private String mSideMenuCategoryItemBackground = "#FFFFFF";
    /**
     * Has the same default as mReaderPanelSelection, but the two are separate fields, so theming
     * one leaves the other at "#E3EEF7".
     */
    private String mSideMenuCategoryItemSelectedBackground = "#E3EEF7";
    private String mSideMenuCategoryItemFontSize = "14";
    private String mSideMenuCategoryItemFontFace;
    private String mSideMenuProfileSettingColor = "#333333";
    private String mSideMenuProfileSettingBackground = "#FFFFFF";
    private String mSideMenuProfileSettingIconColor = "#1A73B8";
    private String mSideMenuProfileSettingFontSize = "14";
    private String mSideMenuProfileSettingFontFace;
    private String mSideMenuSignOutColor = "#1A73B8";
    private String mSideMenuSignOutBackground = "#FFFFFF";
    private String mSideMenuSignOutIconColor;
    private String mSideMenuSignOutFontSize = "14";
    private String mSideMenuSignOutFontFace;
    private String mBookShelfDownloadedArea = "#F2F2F2";
    private String mBookShelfUsertxt = "#333333";
    private String mBookCollectionBackground = "#E6E6E6";
    private String mBookCollectionColor = "#333333";
    /**
     * Shelf text defaults to "14" and the shelf header to "16", matching the side-menu pair of
     * item and header sizes.
     */
    private String mBookShelfFontSize = "14";
    private String mBookShelfHeaderFontSize = "16";
    private String mBookShelfHeaderFontFace;
    private String mDownloadColor = "#1A73B8";
    private String mDownloadFontSize = "14";
    private String mBookshelfBookSelectionBackground;
    private String mBookshelfBookSelectionColor = "#1A73B8";
    private String mBookSelectedBorderColor;
    private String mBookUnselectedBorderColor;
    private String mBookshelfBookDetailBackground = "#FFFFFF";
    private String mBookshelfBookDetailColor = "#333333";
    private String mBookShelfFooter = "#FFFFFF";
    private String mBookShelfPoweredByKitaboo = "#757575";
    private String mBookshelfBtnLaunchBackground = "#1A73B8";
    private String mBookshelfBtnLaunchColor = "#FFFFFF";
    private String mBookshelfBtnDeleteBackground = "#FFFFFF";
    private String mBookshelfBtnDeleteColor = "#1A73B8";
    private String mBookshelfBtnStatisticsBackground = "#FFFFFF";
    private String mBookshelfBtnStatisticsColor = "#1A73B8";
    /**
     * The reader header colour has no default and stays null until set_reader_header runs, whereas
     * the reader footer next to it defaults to "#FFFFFF".
     */
    private String mReaderHeader;
    private String mReaderFooter = "#FFFFFF";
    private String mReaderIconBackground;
    private String mReaderIconColor = "#1A73B8";
    private String mReaderIconSelectedBackground = "#1A73B8";
    private String mReaderIconSelectedColor;
    /**
     * The RAM fields cover the panel, its title, close control, option text and the LMR, auto-play
     * and RTM buttons with colours, font sizes and font files; each starts null and only its own
     * setter changes it.
     */
    private String mRAMBGBackground;
    private String mRAMBGBorderColor;
    private String mRAMTitleBackground;
    private String mRAMTitleColor;
    private String mRAMTitleFontSize;
    private String mRAMTitleFontFile;
    private String mRAMCloseBackground;
    private String mRAMCloseColor;
    private String mRAMCloseFontSize;
    private String mRAMCloseFontFile;
    private String mRAMOptionTextBackground;
    private String mRAMOptionTextColor;
    private String mRAMOptionTextFontSize;
    private String mRAMOptionTextFontFile;
    private String mRAMButtonLMRBackground;
    private String mRAMButtonLMRBorderColor;
    private String mRAMButtonLMRIconColor;
    private String mRAMButtonLMRIconBorderColor;
    private String mRAMButtonLMRColor;
    private String mRAMButtonLMRFontSize;
    private String mRAMButtonLMRFontFile;
    private String mRAMButtonAutoPlayBackground;
    private String mRAMButtonAutoPlayBorderColor;
    private String mRAMButtonAutoPlayIconColor;
    private String mRAMButtonAutoPlayIconBorderColor;
    private String mRAMButtonAutoPlayColor;
    private String mRAMButtonAutoPlayFontSize;
    private String mRAMButtonAutoPlayFontFile;
    private String mRAMButtonRTMBackground;
    private String mRAMButtonRTMBorderColor;
    private String mRAMButtonRTMIconColor;
    private String mRAMButtonRTMIconBorderColor;
    private String mRAMButtonRTMColor;
    private String mRAMButtonRTMFontSize;
    private String mRAMButtonRTMFontFile;
    /**
     * In the reader default panel only the text colour, highlight data and actions colours have
     * defaults; background, divider and metadata start null.
     */
    private String mReaderDefaultPanelBackground;
    private String mReaderDefaultPanelColor = "#333333";
    private String mReaderDefaultPanelDivider;
    private String mReaderDefaultPanelMetadata;
    private String mReaderDefaultPanelHighlightData = "#757575";
    private String mReaderDefaultPanelActions = "#757575";
    /**
     * The panel header size starts null while the chapter and page sizes start at "14" and "12",
     * so only those two hold a parsable number before the theme arrives.
     */
    private String mDefaultPanelHeaderFontSize;
    private String mDefaultPanelChapterFontSize = "14";
    private String mDefaultPanelPageFontSize = "12";
    private String mDefaultPanelFontFace;
    private String mReaderTabBackground;
    private String mReaderTabColor;
    private String mReaderBookmarkDefaultColor = "#757575";
    private String mReaderBookmarkSelectedColor = "#1A73B8";
    private String mReaderThumbnailPanelBackground;
    private String mReaderThumbnailPanelColor;
    private String mReaderThumbnailPanelSelection;
    private String mThumbnailPanelFontSize;
    private String mThumbnailPanelFontFace;
    private String mImageCaptionMainBackgroundColor;
    private String mImageCaptionTextColor;
    private String mImageCaptionBackgroundColor;
    private String mReaderPentoolBackground;
    private String mReaderPentoolSelection;
    /**
     * Most login fields start null; the exceptions are the input colour and border, the button
     * background and the header font face, which starts as an empty string.
     */
    private String mLoginBackground;
    private String mLoginHeaderColor;
    private String mLoginHeaderBackground;
    private String mLoginHeaderFontSize;
    /**
     * An empty font face lets a caller of getLoginHeaderFontFace test isEmpty() without a null
     * check, which the other font-face fields, starting null, do not allow.
     */
    private String mLoginHeaderFontFace = "";
    private String mLoginInputColor = "#333333";
    private String mLoginInputBorderColor = "#CCCCCC";
    private String mLoginInputFontSize;
    private String mLoginInputFontFace;
    private String mToggleIconColor;
    private String mLoginForgotPasswordColor;
    private String mLoginForgotPasswordBackground;
    private String mLoginForgotPasswordFontSize;
    private String mLoginForgotPasswordFontFace;
    private String mLoginOtherLinkColor;
    private String mLoginOtherLinkBackground;
    private String mLoginOtherLinkFontSize;
    private String mLoginOtherLinkFontFace;
    private String mLoginButtonColor;
    private String mLoginButtonBackground = "#1A73B8";
    private String mLoginButtonFontSize;
    private String mLoginButtonFontFace;
    /**
     * Of the profile fields only the header background and the two button colours have defaults;
     * the others stay null until the theme sets them.
     */
    private String mProfileBackground;
    private String mProfileHeaderColor;
    private String mProfileHeaderBackground = "#FFFFFF";
    private String mProfileHeaderFontSize;
    private String mProfileHeaderFontFace;
    private String mProfileUsernameColor;
    private String mProfileUsernameBackground;
    private String mProfileUsernameFontSize;
    private String mProfileUsernameFontFace;
    private String mProfileEmailLinkColor;
    private String mProfileEmailLinkBackground;
    private String mProfileEmailLinkFontSize;
    private String mProfileEmailLinkFontFace;
    private String mProfileButtonColor = "#FFFFFF";
    private String mProfileButtonBackground = "#1A73B8";
    private String mProfileButtonFontSize;
    private String mProfileButtonFontFace;

    // Further colour columns of the settings table.
    private String mBookShelfBookshelfBack = "#F2F2F2";
    /**
     * Each of these has a getter, a setter and a non-null default, and like the rest of the theme
     * the batch copy from the server leaves them as they are.
     */
    private String mBookShelfFontColor = "#333333";
    private String mBookShelfSubHeader = "#F2F2F2";
    private String mReaderMenuIconsColor = "#1A73B8";
    private String mReaderPanelSelection = "#E3EEF7";
    private String mReaderMenuSelection = "#F2F2F2";
    private String mReaderPanelHeader = "#FFFFFF";
    private String mReaderMenuNote = "#FFF59D";
    private String mReaderTabSelection = "#1A73B8";
    private String mReaderFont = "#333333";
    private String mReaderSecondColoumn = "#F2F2F2";
    private String mReaderPoweredByKitaboo = "#757575";

    // Read only; no theme key sets these.
    private String mReaderMenuIconSelect = "#1A73B8";
    /**
     * Since nothing in this class assigns these four after construction, their getters return the
     * initial colours for the whole life of the object.
     */
    private String mDefaultChapterNameColor = "#333333";
    private String mProfileIconColor = "#333333";
    private String mProfileSettingColor = "#1A73B8";

    /**
     * A listener whose only remaining reference is this soft one may be cleared by the garbage
     * collector; its entry then stays here until the next addSettingsUpdatedDelegate call prunes
     * it.
     */
    private ArrayList<SoftReference<SettingUpdateListener>> mListeners = new ArrayList<SoftReference<SettingUpdateListener>>();

    /**
     * Prunes cleared entries, then appends, with no duplicate check: registering the same listener
     * twice makes it receive two themeUpdated calls per update. Example: entries [A, cleared, B]
     * plus C become [A, B, C]. The reference passed in must not be null, since this loop and
     * updateSettingsFromService call get() on each entry.
     */
    public void addSettingsUpdatedDelegate(SoftReference<SettingUpdateListener> listener) {
        Iterator<SoftReference<SettingUpdateListener>> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            // Removal goes through the iterator; calling mListeners.remove inside this loop would
            // make the next iterator step throw ConcurrentModificationException.
            if (iterator.next().get() == null)
                iterator.remove();
        }
        // Added after pruning, so a reference that is already cleared when passed in is kept until
        // a later call removes it.
        mListeners.add(listener);
    }

    /**
     * Takes over the values the server sends (see getUserSettingFromResponse); the theme set from
     * the bundled theme file stays. Then tells every listener still reachable.
     */
    public void updateSettingsFromService(UserSettingVO settings, boolean isFromService) {
        // settings must not be null; its private fields are read directly, which Java allows
        // because both objects are of this class.
        mThemeJsonUrl = settings.mThemeJsonUrl;
        mThemeJsonCheckSum = settings.mThemeJsonCheckSum;
        mFontJsonUrl = settings.mFontJsonUrl;
        mFontJsonCheckSum = settings.mFontJsonCheckSum;
        mBookshelfClientLogoUrl = settings.mBookshelfClientLogoUrl;
        mPrivacyPolicyLinkUrl = settings.mPrivacyPolicyLinkUrl;
        mTermsAndConditionsLinkUrl = settings.mTermsAndConditionsLinkUrl;
        mBookshelfInstituteLogoUrl = settings.mBookshelfInstituteLogoUrl;
        // Both objects now hold the same JSONArray, so a change made through either one's
        // getPenColors shows in the other.
        mPenColors = settings.mPenColors;
        mIsNoteEnabled = settings.mIsNoteEnabled;
        mIsHighlightEnabled = settings.mIsHighlightEnabled;
        mIsUgcShareEnabled = settings.mIsUgcShareEnabled;
        mHighlightStudentStudentEnable = settings.mHighlightStudentStudentEnable;
        mHighlightTeacherStudentEnable = settings.mHighlightTeacherStudentEnable;
        mNoteStudentStudentEnable = settings.mNoteStudentStudentEnable;
        mNoteTeacherStudentEnable = settings.mNoteTeacherStudentEnable;
        mIsPenEnabled = settings.mIsPenEnabled;
        mIsSearchEnabled = settings.mIsSearchEnabled;
        mIsTeacherPenToolReviewEnabled = settings.mIsTeacherPenToolReviewEnabled;
        mIsStudentReviewEnabled = settings.mIsStudentReviewEnabled;
        mIsAnalyticsEnabled = settings.mIsAnalyticsEnabled;
        mIsAutoLogOffEnabled = settings.mIsAutoLogOffEnabled;
        mNewBookShelfEnable = settings.mNewBookShelfEnable;
        mOldBookShelfEnable = settings.mOldBookShelfEnable;
        mBookmarkEnable = settings.mBookmarkEnable;
        mBookDownloadSizePopup = settings.mBookDownloadSizePopup;
        // The copy runs field by field with no synchronisation, so a reader on another thread may
        // see some new and some old values while it runs.
        mReLoginTime = settings.mReLoginTime;

        // Listeners run only after every field has been copied, so one that reads getters inside
        // themeUpdated sees the new values. The for-each loop iterates mListeners directly, so a
        // listener that registers another one from inside themeUpdated makes the loop throw
        // ConcurrentModificationException.
        for (SoftReference<SettingUpdateListener> reference : mListeners) {
            SettingUpdateListener listener = reference.get();
            // A cleared entry is skipped here but left in the list; only
            // addSettingsUpdatedDelegate removes such entries.
            if (listener != null)
                listener.themeUpdated(isFromService);
        }
    }

    /**
     * The url and its checksum are separate fields; this setter changes the url only, while
     * updateSettingsFromService replaces the url and its checksum in the same call.
     */
    public void setThemeJsonUrl(String themeJsonUrl) {
        mThemeJsonUrl = themeJsonUrl;
    }

    /**
     * Returns "" until a checksum is set directly or copied in from the server's settings.
     */
    public String getThemeJsonCheckSum() {
        return mThemeJsonCheckSum;
    }

    public void setThemeJsonCheckSum(String themeJsonCheckSum) {
        mThemeJsonCheckSum = themeJsonCheckSum;
    }

    /**
     * Like setThemeJsonUrl, changes only the url; the font checksum is set through
     * setFontJsonCheckSum.
     */
    public void setFontJsonUrl(String fontJsonUrl) {
        mFontJsonUrl = fontJsonUrl;
    }

    /**
     * Returns "" before any checksum arrives, so calling equals on the result does not throw.
     */
    public String getFontJsonCheckSum() {
        return mFontJsonCheckSum;
    }

    public void setFontJsonCheckSum(String fontJsonCheckSum) {
        mFontJsonCheckSum = fontJsonCheckSum;
    }

    /**
     * Returns "" rather than null before a response, so an isEmpty() test covers the
     * not-yet-loaded case.
     */
    public String getBookshelfClientLogoUrl() {
        return mBookshelfClientLogoUrl;
    }

    /**
     * Stores the value unchecked; a later updateSettingsFromService overwrites it with the other
     * instance's value.
     */
    public void setBookshelfClientLogoUrl(String bookshelfClientLogoUrl) {
        mBookshelfClientLogoUrl = bookshelfClientLogoUrl;
    }

    /**
     * Returns the stored link text as is; nothing here checks that it is a well-formed url.
     */
    public String getmPrivacyPolicyLinkUrl() {
        return mPrivacyPolicyLinkUrl;
    }

    public void setPrivacyPolicyLinkUrl(String privacyPolicyLinkUrl) {
        mPrivacyPolicyLinkUrl = privacyPolicyLinkUrl;
    }

    public String getmTermsAndConditionsLinkUrl() {
        return mTermsAndConditionsLinkUrl;
    }

    public void setTermsAndConditionsLinkUrl(String termsAndConditionsLinkUrl) {
        mTermsAndConditionsLinkUrl = termsAndConditionsLinkUrl;
    }

    /**
     * Returns "" until the institute logo url is set or copied in; it is independent of the client
     * logo url.
     */
    public String getBookshelfInstituteLogoUrl() {
        return mBookshelfInstituteLogoUrl;
    }

    public void setBookshelfInstituteLogoUrl(String bookshelfInstituteLogoUrl) {
        mBookshelfInstituteLogoUrl = bookshelfInstituteLogoUrl;
    }

    /**
     * Returns the stored array itself, or null when none has been set.
     */
    public JSONArray getPenColors() {
        return mPenColors;
    }

    /**
     * Stores the given array by reference; a later batch copy replaces it with the other
     * instance's array, which may be null.
     */
    public void setPenColors(JSONArray penColors) {
        mPenColors = penColors;
    }

    /**
     * Reads false until the settings response has been copied in by updateSettingsFromService or
     * set here.
     */
    public boolean getIsNoteEnabled() {
        return mIsNoteEnabled;
    }

    public void setIsNoteEnabled(boolean isNoteEnabled) {
        mIsNoteEnabled = isNoteEnabled;
    }

    public boolean getIsHighlightEnabled() {
        return mIsHighlightEnabled;
    }

    public void setIsHighlightEnabled(boolean isHighlightEnabled) {
        mIsHighlightEnabled = isHighlightEnabled;
    }

    /**
     * UGC sharing is gated by its own flag, separate from the note and highlight flags; all three
     * default to false.
     */
    public boolean getIsUgcShareEnabled() {
        return mIsUgcShareEnabled;
    }

    public void setIsUgcShareEnabled(boolean isUgcShareEnabled) {
        mIsUgcShareEnabled = isUgcShareEnabled;
    }

    /**
     * The four student/teacher flags for highlights and notes are independent of each other and of
     * the main highlight and note flags; this class enforces no relation between them, so for
     * example this one can be true while getIsHighlightEnabled is false.
     */
    public boolean isHighlightStudentStudentEnable() {
        return mHighlightStudentStudentEnable;
    }

    public void setHighlightStudentStudentEnable(boolean highlightStudentStudentEnable) {
        mHighlightStudentStudentEnable = highlightStudentStudentEnable;
    }

    public boolean isHighlightTeacherStudentEnable() {
        return mHighlightTeacherStudentEnable;
    }

    public void setHighlightTeacherStudentEnable(boolean highlightTeacherStudentEnable) {
        mHighlightTeacherStudentEnable = highlightTeacherStudentEnable;
    }

    public boolean isNoteStudentStudentEnable() {
        return mNoteStudentStudentEnable;
    }

    public void setNoteStudentStudentEnable(boolean noteStudentStudentEnable) {
        mNoteStudentStudentEnable = noteStudentStudentEnable;
    }

    public boolean isNoteTeacherStudentEnable() {
        return mNoteTeacherStudentEnable;
    }

    public void setNoteTeacherStudentEnable(boolean noteTeacherStudentEnable) {
        mNoteTeacherStudentEnable = noteTeacherStudentEnable;
    }

    /**
     * Pen, search and review flags follow the same pattern: false by default, replaced as a set by
     * updateSettingsFromService.
     */
    public boolean getIsPenEnabled() {
        return mIsPenEnabled;
    }

    public void setIsPenEnabled(boolean isPenEnabled) {
        mIsPenEnabled = isPenEnabled;
    }

    public boolean getIsSearchEnabled() {
        return mIsSearchEnabled;
    }

    public void setIsSearchEnabled(boolean isSearchEnabled) {
        mIsSearchEnabled = isSearchEnabled;
    }

    /**
     * Teacher pen-tool review and student review are two flags with no link between them in this
     * class.
     */
    public boolean getIsTeacherPenToolReviewEnabled() {
        return mIsTeacherPenToolReviewEnabled;
    }

    public void setIsTeacherPenToolReviewEnabled(boolean isTeacherPenToolReviewEnabled) {
        mIsTeacherPenToolReviewEnabled = isTeacherPenToolReviewEnabled;
    }

    public boolean getIsStudentReviewEnabled() {
        return mIsStudentReviewEnabled;
    }

    public void setIsStudentReviewEnabled(boolean isStudentReviewEnabled) {
        mIsStudentReviewEnabled = isStudentReviewEnabled;
    }

    /**
     * Copied with the other flags, so a refresh from the server can switch analytics off as well
     * as on.
     */
    public boolean getIsAnalyticsEnabled() {
        return mIsAnalyticsEnabled;
    }

    public void setIsAnalyticsEnabled(boolean isAnalyticsEnabled) {
        mIsAnalyticsEnabled = isAnalyticsEnabled;
    }

    public boolean getIsAutoLogOffEnabled() {
        return mIsAutoLogOffEnabled;
    }

    public void setIsAutoLogOffEnabled(boolean isAutoLogOffEnabled) {
        mIsAutoLogOffEnabled = isAutoLogOffEnabled;
    }

    /**
     * The new and old bookshelf flags are separate booleans with no rule tying them, so both can
     * be true, or both false, at the same time.
     */
    public boolean getIsmNewBookShelfEnable() {
        return mNewBookShelfEnable;
    }

    public void setmNewBookShelfEnable(boolean newBookShelfEnable) {
        mNewBookShelfEnable = newBookShelfEnable;
    }

    public boolean getIsmOldBookShelfEnable() {
        return mOldBookShelfEnable;
    }

    public void setmOldBookShelfEnable(boolean oldBookShelfEnable) {
        mOldBookShelfEnable = oldBookShelfEnable;
    }

    /**
     * False until the settings are copied in, like the other flags.
     */
    public boolean getIsmBookmarkEnable() {
        return mBookmarkEnable;
    }

    public void setmBookmarkEnable(boolean bookmarkEnable) {
        mBookmarkEnable = bookmarkEnable;
    }

    public boolean ismBookDownloadSizePopup() {
        return mBookDownloadSizePopup;
    }

    public void setmBookDownloadSizePopup(boolean bookDownloadSizePopup) {
        mBookDownloadSizePopup = bookDownloadSizePopup;
    }

    /**
     * Accepts any int, including 0 and negative values, with no range check.
     */
    public void setReLoginTime(int reLoginTime) {
        mReLoginTime = reLoginTime;
    }

    /**
     * Returns "#1A73B8" until the theme sets another value; updateSettingsFromService does not
     * change it.
     */
    public String getmKitabooLogoColor() {
        return mKitabooLogoColor;
    }

    /**
     * Stores the value as given, with no check of its form; a null replaces the default and is
     * what the getter then returns.
     */
    public void setmKitabooLogoColor(String kitabooLogoColor) {
        mKitabooLogoColor = kitabooLogoColor;
    }

    public String getmKitabooTextColor() {
        return mKitabooTextColor;
    }

    public void setmKitabooTextColor(String kitabooTextColor) {
        mKitabooTextColor = kitabooTextColor;
    }

    /**
     * Defaults to "#FFFFFF"; the shelf footer shares that default but is a separate field.
     */
    public String getBookShelfHeader() {
        return mBookShelfHeader;
    }

    public void setBookShelfHeader(String bookShelfHeader) {
        mBookShelfHeader = bookShelfHeader;
    }

    /**
     * Shelf icons default to "#1A73B8", the same colour used by several other icon and button
     * defaults; each of those is themed on its own.
     */
    public String getBookShelfIconsColor() {
        return mBookShelfIconsColor;
    }

    public void setBookShelfIconsColor(String bookShelfIconsColor) {
        mBookShelfIconsColor = bookShelfIconsColor;
    }

    /**
     * Side-menu background and item backgrounds default to "#FFFFFF", with "#E3EEF7" marking the
     * selected category item.
     */
    public String getSideMenuBackground() {
        return mSideMenuBackground;
    }

    public void setSideMenuBackground(String sideMenuBackground) {
        mSideMenuBackground = sideMenuBackground;
    }

    /**
     * The dotted line default "#CCCCCC" is the same as the login input border default, but the two
     * are separate fields.
     */
    public String getSideMenuDottedLine() {
        return mSideMenuDottedLine;
    }

    public void setSideMenuDottedLine(String sideMenuDottedLine) {
        mSideMenuDottedLine = sideMenuDottedLine;
    }

    public String getSideMenuHeaderTitleColor() {
        return mSideMenuHeaderTitleColor;
    }

    public void setSideMenuHeaderTitleColor(String sideMenuHeaderTitleColor) {
        mSideMenuHeaderTitleColor = sideMenuHeaderTitleColor;
    }

    /**
     * Starts null and only this setter gives it a value; the batch copy from the server does not.
     */
    public void setSideMenuHeaderTitleBackground(String sideMenuHeaderTitleBackground) {
        mSideMenuHeaderTitleBackground = sideMenuHeaderTitleBackground;
    }

    /**
     * Returns text, not a number: "16" parses to 16 with Integer.parseInt, but a theme value such
     * as "16sp" or "" is stored here unchanged and would only fail with NumberFormatException when
     * parsed.
     */
    public String getSideMenuHeaderTitleFontSize() {
        return mSideMenuHeaderTitleFontSize;
    }

    /**
     * Stores any string, including one that does not parse as an integer.
     */
    public void setSideMenuHeaderTitleFontSize(String sideMenuHeaderTitleFontSize) {
        mSideMenuHeaderTitleFontSize = sideMenuHeaderTitleFontSize;
    }

    /**
     * Like every font-face field except the login header's, this one starts null until set.
     */
    public void setSideMenuHeaderTitleFontFace(String sideMenuHeaderTitleFontFace) {
        mSideMenuHeaderTitleFontFace = sideMenuHeaderTitleFontFace;
    }

    /**
     * Category item text defaults to "#333333"; its icon defaults to "#1A73B8" through a separate
     * field.
     */
    public String getSideMenuCategoryItemColor() {
        return mSideMenuCategoryItemColor;
    }

    public void setSideMenuCategoryItemColor(String sideMenuCategoryItemColor) {
        mSideMenuCategoryItemColor = sideMenuCategoryItemColor;
    }

    public String getSideMenuCategoryItemIconColor() {
        return mSideMenuCategoryItemIconColor;
    }

    public void setSideMenuCategoryItemIconColor(String sideMenuCategoryItemIconColor) {
        mSideMenuCategoryItemIconColor = sideMenuCategoryItemIconColor;
    }

    public String getSideMenuCategoryItemBackground() {
        return mSideMenuCategoryItemBackground;
    }

    public void setSideMenuCategoryItemBackground(String sideMenuCategoryItemBackground) {
        mSideMenuCategoryItemBackground = sideMenuCategoryItemBackground;
    }

    /**
     * Returns "#E3EEF7" until themed, while the unselected item background stays "#FFFFFF" unless
     * set.
     */
    public String getSideMenuCategoryItemSelectedBackground() {
        return mSideMenuCategoryItemSelectedBackground;
    }

    public void setSideMenuCategoryItemSelectedBackground(String sideMenuCategoryItemSelectedBackground) {
        mSideMenuCategoryItemSelectedBackground = sideMenuCategoryItemSelectedBackground;
    }

    /**
     * Returns "14" by default; like all sizes here it is text until a caller parses it.
     */
    public String getSideMenuCategoryItemFontSize() {
        return mSideMenuCategoryItemFontSize;
    }

    public void setSideMenuCategoryItemFontSize(String sideMenuCategoryItemFontSize) {
        mSideMenuCategoryItemFontSize = sideMenuCategoryItemFontSize;
    }

    public void setSideMenuCategoryItemFontFace(String sideMenuCategoryItemFontFace) {
        mSideMenuCategoryItemFontFace = sideMenuCategoryItemFontFace;
    }

    /**
     * Profile-setting entry text defaults to "#333333", with its icon at "#1A73B8".
     */
    public String getSideMenuProfileSettingColor() {
        return mSideMenuProfileSettingColor;
    }

    public void setSideMenuProfileSettingColor(String sideMenuProfileSettingColor) {
        mSideMenuProfileSettingColor = sideMenuProfileSettingColor;
    }

    public String getSideMenuProfileSettingBackground() {
        return mSideMenuProfileSettingBackground;
    }

    public void setSideMenuProfileSettingBackground(String sideMenuProfileSettingBackground) {
        mSideMenuProfileSettingBackground = sideMenuProfileSettingBackground;
    }

    public String getSideMenuProfileSettingIconColor() {
        return mSideMenuProfileSettingIconColor;
    }

    public void setSideMenuProfileSettingIconColor(String sideMenuProfileSettingIconColor) {
        mSideMenuProfileSettingIconColor = sideMenuProfileSettingIconColor;
    }

    public String getSideMenuProfileSettingFontSize() {
        return mSideMenuProfileSettingFontSize;
    }

    public void setSideMenuProfileSettingFontSize(String sideMenuProfileSettingFontSize) {
        mSideMenuProfileSettingFontSize = sideMenuProfileSettingFontSize;
    }

    public void setSideMenuProfileSettingFontFace(String sideMenuProfileSettingFontFace) {
        mSideMenuProfileSettingFontFace = sideMenuProfileSettingFontFace;
    }

    /**
     * Sign-out text defaults to "#1A73B8", unlike the other side-menu entries whose text defaults
     * to "#333333".
     */
    public String getSideMenuSignOutColor() {
        return mSideMenuSignOutColor;
    }

    public void setSideMenuSignOutColor(String sideMenuSignOutColor) {
        mSideMenuSignOutColor = sideMenuSignOutColor;
    }

    public String getSideMenuSignOutBackground() {
        return mSideMenuSignOutBackground;
    }

    public void setSideMenuSignOutBackground(String sideMenuSignOutBackground) {
        mSideMenuSignOutBackground = sideMenuSignOutBackground;
    }

    /**
     * The sign-out icon colour has no default and stays null until this runs.
     */
    public void setSideMenuSignOutIconColor(String sideMenuSignOutIconColor) {
        mSideMenuSignOutIconColor = sideMenuSignOutIconColor;
    }

    public String getSideMenuSignOutFontSize() {
        return mSideMenuSignOutFontSize;
    }

    public void setSideMenuSignOutFontSize(String sideMenuSignOutFontSize) {
        mSideMenuSignOutFontSize = sideMenuSignOutFontSize;
    }

    public void setSideMenuSignOutFontFace(String sideMenuSignOutFontFace) {
        mSideMenuSignOutFontFace = sideMenuSignOutFontFace;
    }

    /**
     * Downloaded area defaults to "#F2F2F2", the same default as the shelf back, sub-header,
     * reader menu selection and second column fields.
     */
    public String getBookShelfDownloadedArea() {
        return mBookShelfDownloadedArea;
    }

    public void setBookShelfDownloadedArea(String bookShelfDownloadedArea) {
        mBookShelfDownloadedArea = bookShelfDownloadedArea;
    }

    public String getBookShelfUsertxt() {
        return mBookShelfUsertxt;
    }

    public void setBookShelfUsertxt(String bookShelfUsertxt) {
        mBookShelfUsertxt = bookShelfUsertxt;
    }

    /**
     * Collection background defaults to "#E6E6E6" and collection text to "#333333".
     */
    public String getBookCollectionBackground() {
        return mBookCollectionBackground;
    }

    public void setBookCollectionBackground(String bookCollectionBackground) {
        mBookCollectionBackground = bookCollectionBackground;
    }

    public String getBookCollectionColor() {
        return mBookCollectionColor;
    }

    public void setBookCollectionColor(String bookCollectionColor) {
        mBookCollectionColor = bookCollectionColor;
    }

    /**
     * Returns "14" until themed; Integer.parseInt turns it into 14.
     */
    public String getBookShelfFontSize() {
        return mBookShelfFontSize;
    }

    public void setBookShelfFontSize(String bookShelfFontSize) {
        mBookShelfFontSize = bookShelfFontSize;
    }

    /**
     * Returns "16", two above the shelf text size, until the theme sets it.
     */
    public String getBookShelfHeaderFontSize() {
        return mBookShelfHeaderFontSize;
    }

    public void setBookShelfHeaderFontSize(String bookShelfHeaderFontSize) {
        mBookShelfHeaderFontSize = bookShelfHeaderFontSize;
    }

    /**
     * The shelf header font face starts null; only this setter fills it.
     */
    public void setBookShelfHeaderFontFace(String bookShelfHeaderFontFace) {
        mBookShelfHeaderFontFace = bookShelfHeaderFontFace;
    }

    /**
     * Download text defaults to "#1A73B8" at size "14".
     */
    public String getDownloadColor() {
        return mDownloadColor;
    }

    public void setDownloadColor(String downloadColor) {
        mDownloadColor = downloadColor;
    }

    public String getDownloadFontSize() {
        return mDownloadFontSize;
    }

    public void setDownloadFontSize(String downloadFontSize) {
        mDownloadFontSize = downloadFontSize;
    }

    /**
     * The selection background starts null, while the selection colour next to it defaults to
     * "#1A73B8".
     */
    public void set_bookshelf_book_selection_background(String bookshelfBookSelectionBackground) {
        mBookshelfBookSelectionBackground = bookshelfBookSelectionBackground;
    }

    public String get_bookshelf_book_selection_color() {
        return mBookshelfBookSelectionColor;
    }

    public void set_bookshelf_book_selection_color(String bookshelfBookSelectionColor) {
        mBookshelfBookSelectionColor = bookshelfBookSelectionColor;
    }

    /**
     * Selected and unselected book border colours both start null and are set only through these
     * two setters.
     */
    public void setBookSelectedBorderColor(String bookSelectedBorderColor) {
        mBookSelectedBorderColor = bookSelectedBorderColor;
    }

    public void setBookUnselectedBorderColor(String bookUnselectedBorderColor) {
        mBookUnselectedBorderColor = bookUnselectedBorderColor;
    }

    /**
     * The book detail area defaults to a "#FFFFFF" background with "#333333" text.
     */
    public String get_bookshelf_book_detail_background() {
        return mBookshelfBookDetailBackground;
    }

    public void set_bookshelf_book_detail_background(String bookshelfBookDetailBackground) {
        mBookshelfBookDetailBackground = bookshelfBookDetailBackground;
    }

    public String get_bookshelf_book_detail_color() {
        return mBookshelfBookDetailColor;
    }

    public void set_bookshelf_book_detail_color(String bookshelfBookDetailColor) {
        mBookshelfBookDetailColor = bookshelfBookDetailColor;
    }

    public String getBookShelfFooter() {
        return mBookShelfFooter;
    }

    public void setBookShelfFooter(String bookShelfFooter) {
        mBookShelfFooter = bookShelfFooter;
    }

    public String getBookShelfPoweredByKitaboo() {
        return mBookShelfPoweredByKitaboo;
    }

    public void setBookShelfPoweredByKitaboo(String bookShelfPoweredByKitaboo) {
        mBookShelfPoweredByKitaboo = bookShelfPoweredByKitaboo;
    }

    /**
     * The launch button defaults to "#FFFFFF" text on "#1A73B8", while the delete and statistics
     * buttons default the other way round, "#1A73B8" on "#FFFFFF".
     */
    public String get_bookshelf_btnLaunch_background() {
        return mBookshelfBtnLaunchBackground;
    }

    public void set_bookshelf_btnLaunch_background(String bookshelfBtnLaunchBackground) {
        mBookshelfBtnLaunchBackground = bookshelfBtnLaunchBackground;
    }

    public String get_bookshelf_btnLaunch_color() {
        return mBookshelfBtnLaunchColor;
    }

    public void set_bookshelf_btnLaunch_color(String bookshelfBtnLaunchColor) {
        mBookshelfBtnLaunchColor = bookshelfBtnLaunchColor;
    }

    public String get_bookshelf_btnDelete_background() {
        return mBookshelfBtnDeleteBackground;
    }

    public void set_bookshelf_btnDelete_background(String bookshelfBtnDeleteBackground) {
        mBookshelfBtnDeleteBackground = bookshelfBtnDeleteBackground;
    }

    public String get_bookshelf_btnDelete_color() {
        return mBookshelfBtnDeleteColor;
    }

    public void set_bookshelf_btnDelete_color(String bookshelfBtnDeleteColor) {
        mBookshelfBtnDeleteColor = bookshelfBtnDeleteColor;
    }

    /**
     * The statistics button shares the delete button's defaults but is themed through its own two
     * setters.
     */
    public String get_bookshelf_btnStatistics_background() {
        return mBookshelfBtnStatisticsBackground;
    }

    public void set_bookshelf_btnStatistics_background(String bookshelfBtnStatisticsBackground) {
        mBookshelfBtnStatisticsBackground = bookshelfBtnStatisticsBackground;
    }

    public String get_bookshelf_btnStatistics_color() {
        return mBookshelfBtnStatisticsColor;
    }

    public void set_bookshelf_btnStatistics_color(String bookshelfBtnStatisticsColor) {
        mBookshelfBtnStatisticsColor = bookshelfBtnStatisticsColor;
    }

    /**
     * Stores the reader header colour, which otherwise stays null.
     */
    public void set_reader_header(String readerHeader) {
        mReaderHeader = readerHeader;
    }

    public String getReaderFooter() {
        return mReaderFooter;
    }

    public void setReaderFooter(String readerFooter) {
        mReaderFooter = readerFooter;
    }

    /**
     * The reader icon background starts null, as does the selected icon colour; the icon colour
     * and selected background have defaults.
     */
    public void set_reader_icon_background(String readerIconBackground) {
        mReaderIconBackground = readerIconBackground;
    }

    public String get_reader_icon_color() {
        return mReaderIconColor;
    }

    public void set_reader_icon_color(String readerIconColor) {
        mReaderIconColor = readerIconColor;
    }

    /**
     * Returns "#1A73B8", the same default as get_reader_icon_color, until the theme sets it.
     */
    public String get_reader_icon_selected_background() {
        return mReaderIconSelectedBackground;
    }

    public void set_reader_icon_selected_background(String readerIconSelectedBackground) {
        mReaderIconSelectedBackground = readerIconSelectedBackground;
    }

    public void set_reader_icon_selected_color(String readerIconSelectedColor) {
        mReaderIconSelectedColor = readerIconSelectedColor;
    }

    /**
     * Each RAM setter replaces a null starting value; passing null leaves the field as it began.
     */
    public void setRAMBGBackground(String rAMBGBackground) {
        mRAMBGBackground = rAMBGBackground;
    }

    public void setRAMBGBorderColor(String rAMBGBorderColor) {
        mRAMBGBorderColor = rAMBGBorderColor;
    }

    public void setRAMTitleBackground(String rAMTitleBackground) {
        mRAMTitleBackground = rAMTitleBackground;
    }

    public void setRAMTitleColor(String rAMTitleColor) {
        mRAMTitleColor = rAMTitleColor;
    }

    public void setRAMTitleFontSize(String rAMTitleFontSize) {
        mRAMTitleFontSize = rAMTitleFontSize;
    }

    /**
     * Font files, like font faces, are stored as the theme gives them and start null.
     */
    public void setRAMTitleFontFile(String rAMTitleFontFile) {
        mRAMTitleFontFile = rAMTitleFontFile;
    }

    public void setRAMCloseBackground(String rAMCloseBackground) {
        mRAMCloseBackground = rAMCloseBackground;
    }

    public void setRAMCloseColor(String rAMCloseColor) {
        mRAMCloseColor = rAMCloseColor;
    }

    public void setRAMCloseFontSize(String rAMCloseFontSize) {
        mRAMCloseFontSize = rAMCloseFontSize;
    }

    public void setRAMCloseFontFile(String rAMCloseFontFile) {
        mRAMCloseFontFile = rAMCloseFontFile;
    }

    public void setRAMOptionTextBackground(String rAMOptionTextBackground) {
        mRAMOptionTextBackground = rAMOptionTextBackground;
    }

    public void setRAMOptionTextColor(String rAMOptionTextColor) {
        mRAMOptionTextColor = rAMOptionTextColor;
    }

    public void setRAMOptionTextFontSize(String rAMOptionTextFontSize) {
        mRAMOptionTextFontSize = rAMOptionTextFontSize;
    }

    public void setRAMOptionTextFontFile(String rAMOptionTextFontFile) {
        mRAMOptionTextFontFile = rAMOptionTextFontFile;
    }

    /**
     * The LMR button has seven fields: background, border, icon colour, icon border, text colour,
     * font size and font file.
     */
    public void setRAMButtonLMRBackground(String rAMButtonLMRBackground) {
        mRAMButtonLMRBackground = rAMButtonLMRBackground;
    }

    public void setRAMButtonLMRBorderColor(String rAMButtonLMRBorderColor) {
        mRAMButtonLMRBorderColor = rAMButtonLMRBorderColor;
    }

    public void setRAMButtonLMRIconColor(String rAMButtonLMRIconColor) {
        mRAMButtonLMRIconColor = rAMButtonLMRIconColor;
    }

    public void setRAMButtonLMRIconBorderColor(String rAMButtonLMRIconBorderColor) {
        mRAMButtonLMRIconBorderColor = rAMButtonLMRIconBorderColor;
    }

    public void setRAMButtonLMRColor(String rAMButtonLMRColor) {
        mRAMButtonLMRColor = rAMButtonLMRColor;
    }

    public void setRAMButtonLMRFontSize(String rAMButtonLMRFontSize) {
        mRAMButtonLMRFontSize = rAMButtonLMRFontSize;
    }

    public void setRAMButtonLMRFontFile(String rAMButtonLMRFontFile) {
        mRAMButtonLMRFontFile = rAMButtonLMRFontFile;
    }

    /**
     * Auto-play button fields mirror the LMR set one for one.
     */
    public void setRAMButtonAutoPlayBackground(String rAMButtonAutoPlayBackground) {
        mRAMButtonAutoPlayBackground = rAMButtonAutoPlayBackground;
    }

    public void setRAMButtonAutoPlayBorderColor(String rAMButtonAutoPlayBorderColor) {
        mRAMButtonAutoPlayBorderColor = rAMButtonAutoPlayBorderColor;
    }

    public void setRAMButtonAutoPlayIconColor(String rAMButtonAutoPlayIconColor) {
        mRAMButtonAutoPlayIconColor = rAMButtonAutoPlayIconColor;
    }

    public void setRAMButtonAutoPlayIconBorderColor(String rAMButtonAutoPlayIconBorderColor) {
        mRAMButtonAutoPlayIconBorderColor = rAMButtonAutoPlayIconBorderColor;
    }

    public void setRAMButtonAutoPlayColor(String rAMButtonAutoPlayColor) {
        mRAMButtonAutoPlayColor = rAMButtonAutoPlayColor;
    }

    public void setRAMButtonAutoPlayFontSize(String rAMButtonAutoPlayFontSize) {
        mRAMButtonAutoPlayFontSize = rAMButtonAutoPlayFontSize;
    }

    public void setRAMButtonAutoPlayFontFile(String rAMButtonAutoPlayFontFile) {
        mRAMButtonAutoPlayFontFile = rAMButtonAutoPlayFontFile;
    }

    /**
     * RTM button fields follow the same seven-part layout as the LMR and auto-play buttons.
     */
    public void setRAMButtonRTMBackground(String rAMButtonRTMBackground) {
        mRAMButtonRTMBackground = rAMButtonRTMBackground;
    }

    public void setRAMButtonRTMBorderColor(String rAMButtonRTMBorderColor) {
        mRAMButtonRTMBorderColor = rAMButtonRTMBorderColor;
    }

    public void setRAMButtonRTMIconColor(String rAMButtonRTMIconColor) {
        mRAMButtonRTMIconColor = rAMButtonRTMIconColor;
    }

    public void setRAMButtonRTMIconBorderColor(String rAMButtonRTMIconBorderColor) {
        mRAMButtonRTMIconBorderColor = rAMButtonRTMIconBorderColor;
    }

    public void setRAMButtonRTMColor(String rAMButtonRTMColor) {
        mRAMButtonRTMColor = rAMButtonRTMColor;
    }

    public void setRAMButtonRTMFontSize(String rAMButtonRTMFontSize) {
        mRAMButtonRTMFontSize = rAMButtonRTMFontSize;
    }

    public void setRAMButtonRTMFontFile(String rAMButtonRTMFontFile) {
        mRAMButtonRTMFontFile = rAMButtonRTMFontFile;
    }

    /**
     * Stores the default panel background, which starts null.
     */
    public void set_reader_default_panel_background(String readerDefaultPanelBackground) {
        mReaderDefaultPanelBackground = readerDefaultPanelBackground;
    }

    public String get_reader_default_panel_color() {
        return mReaderDefaultPanelColor;
    }

    public void set_reader_default_panel_color(String readerDefaultPanelColor) {
        mReaderDefaultPanelColor = readerDefaultPanelColor;
    }

    public void set_reader_default_panel_divider(String readerDefaultPanelDivider) {
        mReaderDefaultPanelDivider = readerDefaultPanelDivider;
    }

    public void set_reader_default_panel_metadata(String readerDefaultPanelMetadata) {
        mReaderDefaultPanelMetadata = readerDefaultPanelMetadata;
    }

    /**
     * Highlight data in the default panel defaults to "#757575", the same as the panel actions
     * colour.
     */
    public String getmReaderDefaultPanelHighlightData() {
        return mReaderDefaultPanelHighlightData;
    }

    public void setmReaderDefaultPanelHighlightData(String readerDefaultPanelHighlightData) {
        mReaderDefaultPanelHighlightData = readerDefaultPanelHighlightData;
    }

    public String get_reader_default_panel_actions() {
        return mReaderDefaultPanelActions;
    }

    public void set_reader_default_panel_actions(String readerDefaultPanelActions) {
        mReaderDefaultPanelActions = readerDefaultPanelActions;
    }

    /**
     * The header size starts null, so unlike the chapter and page sizes it has nothing to parse
     * until this runs.
     */
    public void setDefaultPanelHeaderFontSize(String defaultPanelHeaderFontSize) {
        mDefaultPanelHeaderFontSize = defaultPanelHeaderFontSize;
    }

    /**
     * Returns "14", two more than the "12" of getDefaultPanelPageFontSize.
     */
    public String getDefaultPanelChapterFontSize() {
        return mDefaultPanelChapterFontSize;
    }

    public void setDefaultPanelChapterFontSize(String defaultPanelChapterFontSize) {
        mDefaultPanelChapterFontSize = defaultPanelChapterFontSize;
    }

    public String getDefaultPanelPageFontSize() {
        return mDefaultPanelPageFontSize;
    }

    public void setDefaultPanelPageFontSize(String defaultPanelPageFontSize) {
        mDefaultPanelPageFontSize = defaultPanelPageFontSize;
    }

    public void setDefaultPanelFontFace(String defaultPanelFontFace) {
        mDefaultPanelFontFace = defaultPanelFontFace;
    }

    /**
     * Tab background and tab colour start null; the separate tab selection field defaults to
     * "#1A73B8".
     */
    public void set_reader_tab_background(String readerTabBackground) {
        mReaderTabBackground = readerTabBackground;
    }

    public void set_reader_tab_color(String readerTabColor) {
        mReaderTabColor = readerTabColor;
    }

    /**
     * The bookmark icon defaults to "#757575" when not selected and "#1A73B8" when selected.
     */
    public String get_reader_bookmark_default_color() {
        return mReaderBookmarkDefaultColor;
    }

    public void set_reader_bookmark_default_color(String readerBookmarkDefaultColor) {
        mReaderBookmarkDefaultColor = readerBookmarkDefaultColor;
    }

    public String get_reader_bookmark_selected_color() {
        return mReaderBookmarkSelectedColor;
    }

    public void set_reader_bookmark_selected_color(String readerBookmarkSelectedColor) {
        mReaderBookmarkSelectedColor = readerBookmarkSelectedColor;
    }

    /**
     * Thumbnail panel background, colour, selection, font size and font face all start null.
     */
    public void set_reader_thumbnail_panel_background(String readerThumbnailPanelBackground) {
        mReaderThumbnailPanelBackground = readerThumbnailPanelBackground;
    }

    public void set_reader_thumbnail_panel_color(String readerThumbnailPanelColor) {
        mReaderThumbnailPanelColor = readerThumbnailPanelColor;
    }

    public void set_reader_thumbnail_panel_selection(String readerThumbnailPanelSelection) {
        mReaderThumbnailPanelSelection = readerThumbnailPanelSelection;
    }

    public void setThumbnailPanelFontSize(String thumbnailPanelFontSize) {
        mThumbnailPanelFontSize = thumbnailPanelFontSize;
    }

    public void setThumbnailPanelFontFace(String thumbnailPanelFontFace) {
        mThumbnailPanelFontFace = thumbnailPanelFontFace;
    }

    /**
     * The three image caption colours start null and change only through their setters.
     */
    public void setImageCaptionMainBackgroundColor(String imageCaptionMainBackgroundColor) {
        mImageCaptionMainBackgroundColor = imageCaptionMainBackgroundColor;
    }

    public void setImageCaptionTextColor(String imageCaptionTextColor) {
        mImageCaptionTextColor = imageCaptionTextColor;
    }

    public void setImageCaptionBackgroundColor(String imageCaptionBackgroundColor) {
        mImageCaptionBackgroundColor = imageCaptionBackgroundColor;
    }

    /**
     * Pen tool background and selection colours start null.
     */
    public void setReaderPentoolBackground(String readerPentoolBackground) {
        mReaderPentoolBackground = readerPentoolBackground;
    }

    public void setReaderPentoolSelection(String readerPentoolSelection) {
        mReaderPentoolSelection = readerPentoolSelection;
    }

    /**
     * Login screen background; null until themed, like most login fields.
     */
    public void setLoginBackground(String loginBackground) {
        mLoginBackground = loginBackground;
    }

    public void setLoginHeaderColor(String loginHeaderColor) {
        mLoginHeaderColor = loginHeaderColor;
    }

    public void setLoginHeaderBackground(String loginHeaderBackground) {
        mLoginHeaderBackground = loginHeaderBackground;
    }

    public void setLoginHeaderFontSize(String loginHeaderFontSize) {
        mLoginHeaderFontSize = loginHeaderFontSize;
    }

    /**
     * Returns whatever was last set; a null passed to setLoginHeaderFontFace replaces the empty
     * default and is returned as null.
     */
    public String getLoginHeaderFontFace() {
        return mLoginHeaderFontFace;
    }

    public void setLoginHeaderFontFace(String loginHeaderFontFace) {
        mLoginHeaderFontFace = loginHeaderFontFace;
    }

    /**
     * Input text defaults to "#333333" and the input border to "#CCCCCC".
     */
    public String getLoginInputColor() {
        return mLoginInputColor;
    }

    public void setLoginInputColor(String loginInputColor) {
        mLoginInputColor = loginInputColor;
    }

    public String getLoginInputBorderColor() {
        return mLoginInputBorderColor;
    }

    public void setLoginInputBorderColor(String loginInputBorderColor) {
        mLoginInputBorderColor = loginInputBorderColor;
    }

    public void setLoginInputFontSize(String loginInputFontSize) {
        mLoginInputFontSize = loginInputFontSize;
    }

    public void setLoginInputFontFace(String loginInputFontFace) {
        mLoginInputFontFace = loginInputFontFace;
    }

    /**
     * The toggle icon colour starts null and is set only here.
     */
    public void setmToggleIconColor(String toggleIconColor) {
        mToggleIconColor = toggleIconColor;
    }

    public void setLoginForgotPasswordColor(String loginForgotPasswordColor) {
        mLoginForgotPasswordColor = loginForgotPasswordColor;
    }

    public void setLoginForgotPasswordBackground(String loginForgotPasswordBackground) {
        mLoginForgotPasswordBackground = loginForgotPasswordBackground;
    }

    public void setLoginForgotPasswordFontSize(String loginForgotPasswordFontSize) {
        mLoginForgotPasswordFontSize = loginForgotPasswordFontSize;
    }

    public void setLoginForgotPasswordFontFace(String loginForgotPasswordFontFace) {
        mLoginForgotPasswordFontFace = loginForgotPasswordFontFace;
    }

    public void setLoginOtherLinkColor(String loginOtherLinkColor) {
        mLoginOtherLinkColor = loginOtherLinkColor;
    }

    public void setLoginOtherLinkBackground(String loginOtherLinkBackground) {
        mLoginOtherLinkBackground = loginOtherLinkBackground;
    }

    public void setLoginOtherLinkFontSize(String loginOtherLinkFontSize) {
        mLoginOtherLinkFontSize = loginOtherLinkFontSize;
    }

    public void setLoginOtherLinkFontFace(String loginOtherLinkFontFace) {
        mLoginOtherLinkFontFace = loginOtherLinkFontFace;
    }

    public void setLoginButtonColor(String loginButtonColor) {
        mLoginButtonColor = loginButtonColor;
    }

    /**
     * Returns "#1A73B8" until themed, although the login button text colour starts null.
     */
    public String getLoginButtonBackground() {
        return mLoginButtonBackground;
    }

    public void setLoginButtonBackground(String loginButtonBackground) {
        mLoginButtonBackground = loginButtonBackground;
    }

    public void setLoginButtonFontSize(String loginButtonFontSize) {
        mLoginButtonFontSize = loginButtonFontSize;
    }

    public void setLoginButtonFontFace(String loginButtonFontFace) {
        mLoginButtonFontFace = loginButtonFontFace;
    }

    public void setProfileBackground(String profileBackground) {
        mProfileBackground = profileBackground;
    }

    public void setProfileHeaderColor(String profileHeaderColor) {
        mProfileHeaderColor = profileHeaderColor;
    }

    public String getProfileHeaderBackground() {
        return mProfileHeaderBackground;
    }

    public void setProfileHeaderBackground(String profileHeaderBackground) {
        mProfileHeaderBackground = profileHeaderBackground;
    }

    public void setProfileHeaderFontSize(String profileHeaderFontSize) {
        mProfileHeaderFontSize = profileHeaderFontSize;
    }

    public void setProfileHeaderFontFace(String profileHeaderFontFace) {
        mProfileHeaderFontFace = profileHeaderFontFace;
    }

    public void setProfileUsernameColor(String profileUsernameColor) {
        mProfileUsernameColor = profileUsernameColor;
    }

    public void setProfileUsernameBackground(String profileUsernameBackground) {
        mProfileUsernameBackground = profileUsernameBackground;
    }

    public void setProfileUsernameFontSize(String profileUsernameFontSize) {
        mProfileUsernameFontSize = profileUsernameFontSize;
    }

    public void setProfileUsernameFontFace(String profileUsernameFontFace) {
        mProfileUsernameFontFace = profileUsernameFontFace;
    }

    public void setProfileEmailLinkColor(String profileEmailLinkColor) {
        mProfileEmailLinkColor = profileEmailLinkColor;
    }

    public void setProfileEmailLinkBackground(String profileEmailLinkBackground) {
        mProfileEmailLinkBackground = profileEmailLinkBackground;
    }

    public void setProfileEmailLinkFontSize(String profileEmailLinkFontSize) {
        mProfileEmailLinkFontSize = profileEmailLinkFontSize;
    }

    public void setProfileEmailLinkFontFace(String profileEmailLinkFontFace) {
        mProfileEmailLinkFontFace = profileEmailLinkFontFace;
    }

    /**
     * The profile button defaults to "#FFFFFF" text on a "#1A73B8" background, the same pair as
     * the shelf launch button.
     */
    public String getProfileButtonColor() {
        return mProfileButtonColor;
    }

    public void setProfileButtonColor(String profileButtonColor) {
        mProfileButtonColor = profileButtonColor;
    }

    public String getProfileButtonBackground() {
        return mProfileButtonBackground;
    }

    public void setProfileButtonBackground(String profileButtonBackground) {
        mProfileButtonBackground = profileButtonBackground;
    }

    public void setProfileButtonFontSize(String profileButtonFontSize) {
        mProfileButtonFontSize = profileButtonFontSize;
    }

    public void setProfileButtonFontFace(String profileButtonFontFace) {
        mProfileButtonFontFace = profileButtonFontFace;
    }

    public String getBookShelfBookshelfBack() {
        return mBookShelfBookshelfBack;
    }

    public void setBookShelfBookshelfBack(String bookShelfBookshelfBack) {
        mBookShelfBookshelfBack = bookShelfBookshelfBack;
    }

    public String getBookShelfFontColor() {
        return mBookShelfFontColor;
    }

    public void setBookShelfFontColor(String bookShelfFontColor) {
        mBookShelfFontColor = bookShelfFontColor;
    }

    public String getBookShelfSubHeader() {
        return mBookShelfSubHeader;
    }

    public void setBookShelfSubHeader(String bookShelfSubHeader) {
        mBookShelfSubHeader = bookShelfSubHeader;
    }

    /**
     * Defaults to "#1A73B8", as does getReaderMenuIconSelect, which unlike this one has no setter.
     */
    public String getReaderMenuIconsColor() {
        return mReaderMenuIconsColor;
    }

    public void setReaderMenuIconsColor(String readerMenuIconsColor) {
        mReaderMenuIconsColor = readerMenuIconsColor;
    }

    /**
     * Returns "#E3EEF7", the same default as the selected side-menu item background.
     */
    public String getReaderPanelSelection() {
        return mReaderPanelSelection;
    }

    public void setReaderPanelSelection(String readerPanelSelection) {
        mReaderPanelSelection = readerPanelSelection;
    }

    public String getReaderMenuSelection() {
        return mReaderMenuSelection;
    }

    public void setReaderMenuSelection(String readerMenuSelection) {
        mReaderMenuSelection = readerMenuSelection;
    }

    public String getReaderPanelHeader() {
        return mReaderPanelHeader;
    }

    public void setReaderPanelHeader(String readerPanelHeader) {
        mReaderPanelHeader = readerPanelHeader;
    }

    public String getReaderMenuNote() {
        return mReaderMenuNote;
    }

    public void setReaderMenuNote(String readerMenuNote) {
        mReaderMenuNote = readerMenuNote;
    }

    public String getReaderTabSelection() {
        return mReaderTabSelection;
    }

    public void setReaderTabSelection(String readerTabSelection) {
        mReaderTabSelection = readerTabSelection;
    }

    public String getReaderFont() {
        return mReaderFont;
    }

    public void setReaderFont(String readerFont) {
        mReaderFont = readerFont;
    }

    public String getReaderSecondColoumn() {
        return mReaderSecondColoumn;
    }

    public void setReaderSecondColoumn(String readerSecondColoumn) {
        mReaderSecondColoumn = readerSecondColoumn;
    }

    /**
     * Reader powered-by text defaults to "#757575", matching the shelf powered-by default.
     */
    public String getReaderPoweredByKitaboo() {
        return mReaderPoweredByKitaboo;
    }

    public void setReaderPoweredByKitaboo(String readerPoweredByKitaboo) {
        mReaderPoweredByKitaboo = readerPoweredByKitaboo;
    }

    public String getReaderMenuIconSelect() {
        return mReaderMenuIconSelect;
    }

    /**
     * Returns "#333333", the same colour as the reader font default, with no way to change it
     * here.
     */
    public String getDefaultChapterNameColor() {
        return mDefaultChapterNameColor;
    }

    public String getProfileIconColor() {
        return mProfileIconColor;
    }

    /**
     * Returns "#1A73B8"; the side-menu profile setting colour is a separate, themable field that
     * defaults to "#333333".
     */
    public String getProfileSettingColor() {
        return mProfileSettingColor;
    }
}
