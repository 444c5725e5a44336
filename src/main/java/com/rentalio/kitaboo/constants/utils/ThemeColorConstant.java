/*
 * Holds only string constants with no logic or state: the key names read from the theme JSON and
 * three fixed colour strings. Renaming a constant is harmless, but changing its value changes
 * which JSON key is looked up, so each value must match the key text in the theme file exactly.
 */
package com.rentalio.kitaboo.constants.utils;

/**
 * Keys of the theme JSON (asset named by R.string.kitaboo_theme_file_name, read by
 * BaseActivity.setDefaultThemeColor) and a few fixed colours of the profile screens.
 * Top level: logo, bookshelf and reader objects (all three required), plus login.
 */
public class ThemeColorConstant {

    // Theme JSON keys
    public static final String KITABOO_LOGO = "logo";
    /**
     * Each value is the literal key text, and JSON object keys match case-sensitively, so
     * "logoColor" and "LogoColor" are different keys; KITABOO_LOGO above likewise reads plain
     * "logo".
     */
    public static final String LOGO_COLOR = "logoColor";
    public static final String TEXT_COLOR = "textColor";
    public static final String BOOKSHELF = "bookshelf";
    public static final String READER = "reader";
    public static final String LOGIN = "login";
    /**
     * Every value in this class is distinct, so no two constants read the same JSON key.
     */
    public static final String HEADER = "header";
    public static final String FOOTER = "footer";
    public static final String BACKGROUND = "background";
    public static final String COLOR = "color";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_FACE = "fontFace";
    public static final String HEADER_FONT_SIZE = "headerFontSize";
    public static final String HEADER_TITLE = "headerTitle";
    /**
     * The name and the value differ here: SIDE_MENU_ITEM reads the key "sideMenu", not
     * "sideMenuItem"; go by the value when matching the theme file.
     */
    public static final String SIDE_MENU_ITEM = "sideMenu";
    public static final String DOTTED_LINE = "dottedLine";
    public static final String CATEGORY_ITEM = "categoryItem";
    public static final String ICON_COLOR = "iconColor";
    public static final String SELECTED_BACKGROUND = "selectedBackground";
    public static final String PROFILE_SETTING = "profileSetting";
    public static final String SIGN_OUT = "signOut";
    public static final String CAROUSEL = "carousel";
    public static final String COLLECTION_BACKGROUND = "collectionBackground";
    public static final String COLLECTION_COLOR = "collectionColor";
    public static final String DOWNLOAD_ALL = "downloadAll";
    public static final String SELECTED_BOOK = "selectedBook";
    public static final String INNER_SELECTED_BACKGROUND = "innerSelectedBackground";
    public static final String INNER_UNSELECTED_BACKGROUND = "innerUnselectedBackground";
    public static final String BOOK_DETAILS = "bookDetails";
    public static final String BUTTONS = "buttons";
    public static final String LAUNCH = "launch";
    public static final String ARCHIVE = "archive";
    public static final String STATISTICS = "statistics";
    public static final String ICON = "icon";
    public static final String ICON_SELECTED = "iconSelected";
    public static final String ICON_BORDER_COLOR = "iconBorderColor";
    public static final String BORDER_COLOR = "borderColor";
    public static final String READ_ALOUD_MENU = "readAloudMenu";
    public static final String CLOSE_ICON = "closeIcon";
    public static final String OPTION_TEXT = "optionText";
    public static final String LET_ME_READ = "letMeRead";
    public static final String AUTO_PLAY = "autoPlay";
    public static final String READ_TO_ME = "readToMe";
    public static final String DEFAULT_PANEL = "defaultPanel";
    public static final String DIVIDER = "divider";
    public static final String METADATA = "metadata";
    public static final String HIGHLIGHT_DATA = "highlightData";
    public static final String ACTION = "action";
    public static final String CHAPTER_FONT_SIZE = "chapterFontSize";
    public static final String PAGE_FONT_SIZE = "pageFontSize";
    public static final String TAB = "tab";
    public static final String BOOKMARK = "bookmark";
    public static final String SELECTED = "selected";
    public static final String THUMBNAIL_PANEL = "thumbnailPanel";
    public static final String SELECTION = "selection";
    public static final String IMAGE_CAPTION = "imageCaption";
    public static final String IMAGE_BACKGROUND = "imageBackground";
    /**
     * The value is all lower case, "pentool", unlike its camel-case neighbours, and the theme file
     * must spell it the same way.
     */
    public static final String PENTOOL = "pentool";
    public static final String INPUT_BOX = "inputBox";
    public static final String TOGGLE_ICON = "toggleIcon";
    public static final String FORGOT_PASSWORD = "forgotPassword";
    public static final String OTHER_LINK = "otherLink";
    public static final String USER_NAME = "userName";
    public static final String EMAIL_LINK = "emailLink";

    // Fixed colours (Color.parseColor form)
    public static final String BOOKSHELF_CAROUSEL_COLOR = "#F2F2F2";
    /**
     * These three are not read from the theme JSON; each is a six-digit #RRGGBB string, which
     * Color.parseColor reads as fully opaque because it carries no alpha byte.
     */
    public static final String READER_BOOKMARK_COLOR = "#C8C8C8";
    public static final String READER_IMAGE_CAPTION_IMAGE_BACKGROUND = "#9E9E9E";
}
