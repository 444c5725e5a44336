package com.rentalio.kitaboo.constants;

/**
 * Icon texts and colours of the shelf screens. The texts are drawn with the icon font
 * (R.string.kitaboo_font_file_name), so each is one symbol of that font. Like PlayerUIConstants,
 * every field is public static and not final, so it can be changed at run time. Colours are
 * 0xAARRGGBB.
 */
public class ShelfUIConstants {

    // Book download state
    public static String DOWNLOAD_IC_TEXT = "\u2193";               // downwards arrow
    public static String DOWNLOAD_PAUSE_IC_TEXT = "\u2016";         // double vertical line
    public static int DOWNLOAD_IC_TEXTCOLOR = 0xffffffff;
    public static int DOWNLOAD_IC_BG_COLOR = 0x00000000;

    // Book badges
    public static String ONLINE_VIDIEO_PLAY_IC_TEXT = "\u25B6";     // play triangle
    public static String SHELF_BOOK_COLLECTION_IC_TEXT = "\u25A4";  // square with lines
    public static String SHELF_BOOK_UPDATE_IC_TEXT = "\u27F3";      // clockwise circle arrow
    public static int SHELF_BOOK_UPDATE_IC__TEXTCOLOR = 0xffffffff;
    public static int SHELF_BOOK_UPDATE_IC__BGCOLOR = 0xffe53935;

    // Shelf header and drawer
    public static String POWEREDBY_LOGO_IC_TEXT = "\u2605";         // star
    public static String SHELF_ACCESS_CODE_IC_ENABLE_TEXT = "\u2295"; // circled plus
    public static String SHELF_LOGIN_IC_ENABLE_TEXT = "\u2192";     // rightwards arrow
    public static String SHELF_ADD_REFRESH_IC_ENABLE_TEXT = "\u21BB"; // open circle arrow
    public static String SHELF_ADD_SEARCH_IC_ENABLE_TEXT = "\u25CE"; // bullseye
    public static String SHELF_CLOSE_SEARCH = "\u2715";             // multiplication x
    public static String SHELF_DRAWER_CATEGROY_IC_TEXT = "\u2630";  // trigram (menu)
    public static String SHELF_SETTINGS_IC_ENABLE_TEXT = "\u2699";  // gear

    // Login, registration and profile screens
    public static String SHELF_LOGIN_BACK_IC_TEXT = "\u2190";       // leftwards arrow
    public static int SHELF_LOGIN_BACK_IC__TEXTCOLOR = 0xffffffff;
    public static String SHELF_LOGIN_PREVIEW_IC_ENABLE_TEXT = "\u25C9";  // fisheye: password shown
    public static String SHELF_LOGIN_PREVIEW_IC_DISABLE_TEXT = "\u25CB"; // white circle: password hidden
    public static String SHELF_PROFILE_EDIT_IC_TEXT = "\u270E";     // pencil
    public static String SHELF_PROFILE_CHANGE_OK_IC_TEXT = "\u2713"; // check mark
}
