/*
 * Stores one shared set of values for the player's interface: single-character strings, int values
 * written in hexadecimal, a few plain-word tab labels, a handful of size ints and one float,
 * grouped under banner comments. The class has no methods, so it does no work and imposes no call
 * order. Every field is public static and none is final, so each value is set once, in textual
 * order, when the class is first initialized, and after that any code may reassign it. A
 * reassignment is then seen by every later reader of that field. Most int values are written as
 * 0xffffffff & v, which always evaluates to v.
 */
package com.rentalio.kitaboo.constants;

/**
 * Holds static fields only. The class gets Java's default public constructor, but an instance
 * would carry no state of its own. Values are therefore meant to be read as
 * PlayerUIConstants.NAME. Because the fields are not final, they are not compile-time constants:
 * other classes read the current value at run time instead of copying it in when they are
 * compiled.
 */
public class PlayerUIConstants {


    /**
     * Declared with the float literal 160f, so any expression that combines it with an int uses
     * float arithmetic. For example, 320 / BASE_DPI evaluates to 2.0f, not to the integer 2. This
     * class attaches no unit to the number.
     */
    public static float BASE_DPI = 160f;

    // For generic
    public static int FOOTER_PANEL_BG_COLOR = 0xffe8e8e8;


    /*************** Footer *******/
    public static int FooterBasicHeight = 42;
    /**
     * Copies FooterBasicHeight (42) once, during class initialization. It must stay below that
     * field, because Java rejects a forward reference by simple name in a static field
     * initializer. After initialization the two fields are independent: assigning a new
     * FooterBasicHeight later leaves FOOTERHEIGHT at 42 unless it is assigned too.
     */
    public static int FOOTERHEIGHT = FooterBasicHeight;


    /*** thumbnail gallery images ***/
    public static int THUMBNAIL_GALLERY_IMAGE_HEIGHT = 160;
    /**
     * Holds the same number, 0xffb0cf51, as the selected-tab colors in the book-data and user-data
     * tab bars further down. Each is a separate field, so changing this one leaves those
     * unchanged.
     */
    public static int THUMBNAIL_GALLERY_SELECTED_ITEM_BOARDER_COLOR = 0xffb0cf51;
    /*************** Toolbar BackHome ***************/
    public static String TB_CLEAR_FIB_TEXT = "\u010D";
    /**
     * Every toolbar string from here down is exactly one character long. ASCII characters such as
     * this "<" compile to the same value whatever encoding the compiler assumes for the file.
     */
    public static String UNDO_PENTOOL_TEXt = "<";
    public static String TB_BACK_TO_SHELF_IC_TEXT = "Ð";
    /**
     * The same literal "a" is used by UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT. Java interns equal
     * string literals, so both fields start out pointing at one String instance. Reassigning
     * either field still leaves the other unchanged.
     */
    public static String TB_BACK_TO_BOOKSHELF_IC_TEXT = "a";
    public static String TB_SETTING_IC_TEXT = "B";
    public static String TB_BOOK_DATA_IC_TEXT = "b";
    public static String TB_MY_DATA_IC_TEXT = "0";
    /**
     * Equal to HC_SEARCH_IC_TEXT ("d"), but the two are separate fields and can be changed
     * independently.
     */
    public static String TB_SEARCH_IC_TEXT = "d";
    /**
     * The same "f" appears in PT_DEFAULT_IC_TEXT and ASSESSMENTS_PEN_DEFAULT_IC_TEXT; each field
     * can be changed without affecting the others.
     */
    public static String TB_PEN_IC_TEXT = "f";
    /**
     * A raw non-ASCII literal, so it depends on the source encoding in the same way as
     * TB_BACK_TO_SHELF_IC_TEXT.
     */
    public static String TB_PROTRACTOR_IC_TEXT = "ọ";

    public static String TB_ANALAYSTICS_IC_TEXT = "Z";
    public static String TB_STUDENT_IC_TEXT = ":";
    public static String TB_TEACHER_IC_TEXT = "/";
    /**
     * The expand and collapse entries are "%" and "&", two distinct single characters, so a reader
     * can tell the two states apart by comparing strings.
     */
    public static String TB_ANALAYSTICS_IC_EXPAND_TEXT = "%";
    public static String TB_ANALAYSTICS_IC_COLAPSE_TEXT = "&";
    public static String TB_THUMBNAILS_IC_TEXT = "g";
    /**
     * A separate value from TB_THUMBNAILS_IC_TEXT ("g" versus "9"). Which of the two is used is up
     * to the code that reads them.
     */
    public static String TB_THUMBNAILS_PHONE_IC_TEXT = "9";
    public static String TB_OVERFLOW_IC_TEXT = "\u013e";
    /**
     * A raw non-ASCII character, with the same dependence on the source encoding as the other raw
     * non-ASCII literals in this class.
     */
    public static String TB_STICKYNOTE_IC_TEXT = "¸";


    /******************** Highlighter pen tool bar color *********/
    public static String HC_YELLOW_IC_TEXT = "e";
    /**
     * Worked example of the mask: 0xffffffff is the int -1, so every bit is set, and AND with it
     * returns the other operand unchanged. This line therefore evaluates to 0xfffff261. The same
     * holds for every 0xffffffff & v in this class, so editing only the right-hand literal is
     * enough to change a value.
     */
    public static int HC_YELLOW_IC_SELECTED_FC = 0xffffffff & 0xfffff261;
    /**
     * Identical to the selected value, so switching this control between selected and unselected
     * does not change this foreground value.
     */
    public static int HC_YELLOW_IC_UNSELECTED_FC = 0xffffffff & 0xfffff261;
    /**
     * The number 0xff0e668c is shared by most selected backgrounds in the highlight and pen
     * groups. Each field holds its own copy, so recoloring all of them means editing every line.
     */
    public static int HC_YELLOW_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    /**
     * Evaluates to 0, the same number an int field holds when it has never been assigned. A reader
     * cannot tell this zero apart from an unset value.
     */
    public static int HC_YELLOW_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * Uses the same "e" as HC_YELLOW_IC_TEXT. Only the int fields distinguish the red entry from
     * the yellow one: its foreground is 0xffff7061 where yellow's is 0xfffff261.
     */
    public static String HC_RED_IC_TEXT = "e";
    /**
     * Hex digits are case-insensitive in Java, so 0xfffffffF is the same number as 0xffffffff, and
     * the mask still leaves 0xffff7061 unchanged.
     */
    public static int HC_RED_IC_SELECTED_FC = 0xfffffffF & 0xffff7061;
    public static int HC_RED_IC_UNSELECTED_FC = 0xfffffffF & 0xffff7061;
    public static int HC_RED_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int HC_RED_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * Both note foregrounds are 0xffffffff and both note backgrounds are 0. This class therefore
     * gives the note entry no selected-versus-unselected difference.
     */
    public static String HC_NOTE_IC_TEXT = "u";
    public static int HC_NOTE_IC_SELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_NOTE_IC_UNSELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_NOTE_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int HC_NOTE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String HC_SEARCH_IC_TEXT = "d";
    public static int HC_SEARCH_IC_SELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_SEARCH_IC_UNSELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_SEARCH_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int HC_SEARCH_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The same "C" is used by NOTE_DELETE_IC_TEXT and PT_DISCARD_IC_TEXT.
     */
    public static String HC_DELETE_IC_TEXT = "C";
    public static int HC_DELETE_IC_SELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_DELETE_IC_UNSELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_DELETE_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int HC_DELETE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    /**
     * Differs from the enabled foreground 0xffffffff only in the high byte, 0x80 instead of 0xff.
     * Because bit 31 is set, the int value is negative: 0x80FFFFFF equals -2130706433.
     */
    public static int HC_DELETE_IC_DISABLED_FC = 0xfffffffF & 0x80FFFFFF;

    /**
     * The same "2" is used by TG_CLOSE_IC_TEXT, UGC_NOTE_SHARE_REJECT_IC_TEXT,
     * IF_FEEBBACK_STATUS_INCORRECT_IC_TEXT and SEARCHVIEW_CLOSE_IC_TEXT.
     */
    public static String HC_CLOSE_IC_TEXT = "2";
    public static int HC_CLOSE_IC_SELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_CLOSE_IC_UNSELECTED_FC = 0xfffffffF & 0xffffffff;
    public static int HC_CLOSE_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int HC_CLOSE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    /**
     * Same number as HC_DELETE_IC_DISABLED_FC and AUDIO_PLAY_IC_DISABLED_FC, held as a separate
     * field.
     */
    public static int HC_CLOSE_IC_DISABLED_FC = 0xfffffffF & 0x80FFFFFF;

    /**
     * Here the mask is 0xff000000 rather than 0xffffffff. ANDing a value with itself returns that
     * value, so the result is still 0xff000000.
     */
    public static int MOB_HC_SEARCH_IC_SELECTED_BGC = 0xff000000 & 0xff000000;
    /**
     * This MOB_ group stores backgrounds only; there are no MOB_ strings or foregrounds, so any
     * code using it takes those from the matching HC_ fields or from elsewhere.
     */
    public static int MOB_HC_SEARCH_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;

    public static int MOB_HC_RED_IC_SELECTED_BGC = 0xff000000 & 0xff000000;
    public static int MOB_HC_RED_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;

    public static int MOB_HC_YELLOW_IC_SELECTED_BGC = 0xff000000 & 0xff000000;
    public static int MOB_HC_YELLOW_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;

    /**
     * For note, delete and close, the selected and unselected MOB_ backgrounds are both
     * 0xff484848, unlike search, red and yellow above, whose selected background is 0xff000000.
     */
    public static int MOB_HC_NOTE_IC_SELECTED_BGC = 0xffffffff & 0xff484848;
    public static int MOB_HC_NOTE_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;

    public static int MOB_HC_DELETE_IC_SELECTED_BGC = 0xffffffff & 0xff484848;
    public static int MOB_HC_DELETE_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;

    public static int MOB_HC_CLOSE_IC_SELECTED_BGC = 0xffffffff & 0xff484848;
    public static int MOB_HC_CLOSE_IC_UNSELECTED_BGC = 0xffffffff & 0xff484848;
    /******************** Toolbar Note Bar *********/
    public static String NOTE_IMPORTANT_IC_TEXT = "D";
    /**
     * The UNSELECTED fields come before the SELECTED ones here. None of these initializers reads
     * another field, so declaration order has no effect on the values.
     */
    public static int NOTE_IMPORTANT_IC_UNSELECTED_FC = 0xffffffff & 0xff000000;
    public static int NOTE_IMPORTANT_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int NOTE_IMPORTANT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int NOTE_IMPORTANT_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The same "H" is used by BD_INDEX_ARROW_IC_TEXT, BD_TOC_ARROW_IC_TEXT and
     * BD_RESOURCES_ARROW_IC_TEXT. Each of those is paired with its own foreground value.
     */
    public static String NOTE_SHARE_ARROW_IC_TEXT = "H";
    /**
     * Only one foreground exists for this arrow; there are no selected, unselected or background
     * variants.
     */
    public static int NOTE_SHARE_ARROW_IC_FC = 0xffffffff & 0xffc2cdc6;

    /**
     * The same "G" serves the two UD_SHARE back fields and SEARCHVIEW_BACK_IC_TEXT.
     */
    public static String NOTE_SHARE_BACK_ARROW_IC_TEXT = "G";
    /**
     * 0xffFFFFFF is 0xffffffff in mixed case, so the result is -1, with all 32 bits set.
     */
    public static int NOTE_SHARE_BACK_ARROW_IC_FC = 0xffffffff & 0xffFFFFFF;

    public static String NOTE_DELETE_IC_TEXT = "C";
    /**
     * Named with a NORMAL suffix instead of the FC/BGC pattern used elsewhere, so callers must use
     * this exact name.
     */
    public static int NOTE_DELETE_IC_NORMAL = 0xffffffff & 0xffFFFFFF;

    /**
     * The name is spelled COLOUR, unlike the COLOR fields elsewhere, and lookups have to match it
     * exactly.
     */
    public static int NOTE_HIGHLIGHT_TEXT_COLOUR = 0xffffffff & 0xffb89256;

    public static String NOTE_ARROW_IC_TEXT = "{";
    /******************** Bookmark Bar *********/
    public static int BM_IC_FONT_SIZE = 50;
    /**
     * The class enforces no relation between BM_IC_SIZE (48) and BM_IC_FONT_SIZE (50); each is a
     * plain int, and changing one leaves the other.
     */
    public static int BM_IC_SIZE = 48;
    public static String BM_IC_TEXT = "q";
    /**
     * The plain and ADDED bookmark strings are two distinct characters ("q" and "p"), so string
     * comparison tells the two states apart.
     */
    public static String BM_IC_ADDED_TEXT = "p";
    /**
     * There is no selected foreground for the bookmark entry, only this unselected one.
     */
    public static int BM_IC_UNSELECTED_FC = 0xffffffff & 0xffa7a4a6;

    /**
     * Both bookmark backgrounds evaluate to 0.
     */
    public static int BM_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BM_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    /********************** Pen tool **********/
    public static String PT_BLACK_IC_TEXT = "M";

    /**
     * Black, blue, yellow and white all use the same "M" string. They differ only in foreground:
     * 0xff000000, 0xff00a9fd, 0xfff8b400 and 0xffffffff respectively, each with the same value for
     * selected and unselected.
     */
    public static int PT_BLACK_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int PT_BLACK_IC_UNSELECTED_FC = 0xffffffff & 0xff000000;

    /**
     * The four color entries share the selected background 0xff0e668c and the unselected
     * background 0.
     */
    public static int PT_BLACK_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_BLACK_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_BLUE_IC_TEXT = "M";

    public static int PT_BLUE_IC_SELECTED_FC = 0xffffffff & 0xff00a9fd;
    public static int PT_BLUE_IC_UNSELECTED_FC = 0xffffffff & 0xff00a9fd;

    public static int PT_BLUE_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_BLUE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_YELLOW_IC_TEXT = "M";

    public static int PT_YELLOW_IC_SELECTED_FC = 0xffffffff & 0xfff8b400;
    public static int PT_YELLOW_IC_UNSELECTED_FC = 0xffffffff & 0xfff8b400;

    public static int PT_YELLOW_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_YELLOW_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_WHITE_IC_TEXT = "M";

    public static int PT_WHITE_IC_SELECTED_FC = 0xffffffff & 0xffffffff;
    public static int PT_WHITE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;

    public static int PT_WHITE_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_WHITE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * The drag entry follows the color entries' pattern: a foreground of 0xff595b58 in both states
     * and the shared 0xff0e668c selected background.
     */
    public static String PT_DRAG_IC_TEXT = "3";

    public static int PT_DRAG_IC_SELECTED_FC = 0xffffffff & 0xff595b58;
    public static int PT_DRAG_IC_UNSELECTED_FC = 0xffffffff & 0xff595b58;

    public static int PT_DRAG_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_DRAG_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_DEFAULT_IC_TEXT = "f";

    /**
     * Here selected (0xfffff071) and unselected (0xffffffff) differ. PT_ERASER uses the same pair
     * of numbers.
     */
    public static int PT_DEFAULT_IC_SELECTED_FC = 0xffffffff & 0xfffff071;
    public static int PT_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;

    /**
     * The selected background is 0xff000000, not the 0xff0e668c used by the color entries;
     * PT_ERASER_IC_SELECTED_BGC matches this.
     */
    public static int PT_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xff000000;
    public static int PT_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The same "#" is used by IF_FEEBBACK_ANSWER_IC_TEXT.
     */
    public static String PT_CLOSE_IC_TEXT = "#";

    /**
     * A selected foreground of 0xff90dc0e, which no other field in the class uses.
     */
    public static int PT_CLOSE_IC_SELECTED_FC = 0xffffffff & 0xff90dc0e;
    public static int PT_CLOSE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;

    public static int PT_CLOSE_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_CLOSE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_ERASER_IC_TEXT = "$";

    /**
     * Same number as PT_DEFAULT_IC_SELECTED_FC (0xfffff071), held as a separate field.
     */
    public static int PT_ERASER_IC_SELECTED_FC = 0xffffffff & 0xfffff071;
    public static int PT_ERASER_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;

    public static int PT_ERASER_IC_SELECTED_BGC = 0xffffffff & 0xff000000;
    public static int PT_ERASER_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_DISCARD_IC_TEXT = "C";

    public static int PT_DISCARD_IC_SELECTED_FC = 0xffffffff & 0xffffffff;
    /**
     * Unlike most pen entries, the unselected foreground (0xff7a7a7a) differs from the selected
     * one (0xffffffff).
     */
    public static int PT_DISCARD_IC_UNSELECTED_FC = 0xffffffff & 0xff7a7a7a;

    public static int PT_DISCARD_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_DISCARD_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * "\"" is a Java escape for a single double-quote character. The big, medium and small
     * thickness entries, and both assessment pen-size entries, all hold that one character.
     */
    public static String PT_THICKNESS_BIG_IC_TEXT = "\"";

    /**
     * The big, medium and small entries hold identical int values as well, so nothing in this
     * class distinguishes the three thickness sizes except their names.
     */
    public static int PT_THICKNESS_BIG_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int PT_THICKNESS_BIG_IC_UNSELECTED_FC = 0xffffffff & 0xff000000;

    public static int PT_THICKNESS_BIG_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_THICKNESS_BIG_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_THICKNESS_MED_IC_TEXT = "\"";

    public static int PT_THICKNESS_MED_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int PT_THICKNESS_MED_IC_UNSELECTED_FC = 0xffffffff & 0xff000000;

    public static int PT_THICKNESS_MED_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_THICKNESS_MED_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String PT_THICKNESS_SMALL_IC_TEXT = "\"";

    public static int PT_THICKNESS_SMALL_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int PT_THICKNESS_SMALL_IC_UNSELECTED_FC = 0xffffffff & 0xff000000;

    public static int PT_THICKNESS_SMALL_IC_SELECTED_BGC = 0xffffffff & 0xff0e668c;
    public static int PT_THICKNESS_SMALL_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /***************** TOOLBAR Analystics icons *******************************/

    public static int TB_ANALAYSTICS_IC_SELECTED_FC = 0xffffffff & 0xfffee50c;
    /**
     * Selected foreground 0xfffee50c and unselected 0xffefefef differ, so selection changes the
     * foreground here.
     */
    public static int TB_ANALAYSTICS_IC_UNSELECTED_FC = 0xffffffff & 0xffefefef;

    /**
     * The selected background is 0xff010101, which no other field in the class uses.
     */
    public static int TB_ANALAYSTICS_IC_SELECTED_BGC = 0xffffffff & 0xff010101;
    public static int TB_ANALAYSTICS_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * Declared int, not String, unlike the String fields whose names end in _TEXT. Reading it
     * where a string is expected would not compile.
     */
    public static int TB_ANALAYSTICS_IC_BG_TEXT = 0xffffffff & 0xff13a2a2;

    /**
     * SN_IC_FONT_SIZE (28), SN_IC_SIZE (48) and OS_IC_FONT_SIZE (20) are independent ints.
     * SN_IC_SIZE holds the same 48 as BM_IC_SIZE but is a separate field.
     */
    public static int SN_IC_FONT_SIZE = 28;
    public static int SN_IC_SIZE = 48;
    public static int OS_IC_FONT_SIZE = 20;


    /**
     * The text, image, audio and video entries ("V", "U", "T", "W") carry identical color sets.
     * Each has foreground 0xff51514f in every state and backgrounds 0xfff4de09 (normal),
     * 0xffff7061 (important) and 0xff479cc3 (read-only).
     */
    public static String SN_TEXT_IC_TEXT = "V";

    public static int SN_TEXT_IC_NORMAL_FC = 0xffffffff & 0xff51514f;
    public static int SN_TEXT_IC_IMPORTANT_FC = 0xffffffff & 0xff51514f;
    public static int SN_TEXT_IC_NORMAL_BGC = 0xffffffff & 0xfff4de09;
    /**
     * 0xffff7061 is also HC_RED_IC_SELECTED_FC and UD_H_IC_IMP_FC; each field is a separate copy.
     */
    public static int SN_TEXT_IC_IMPORTANT_BGC = 0xffffffff & 0xffff7061;
    public static int SN_TEXT_IC_READ_ONLY_FC = 0xffffffff & 0xff51514f;
    /**
     * 0xff479cc3 is also UD_H_IC_READ_ONLY_FC, held separately there.
     */
    public static int SN_TEXT_IC_READ_ONLY_BGC = 0xffffffff & 0xff479cc3;


    public static String SN_IMAGE_IC_TEXT = "U";

    public static int SN_IMAGE_IC_NORMAL_FC = 0xffffffff & 0xff51514f;
    public static int SN_IMAGE_IC_IMPORTANT_FC = 0xffffffff & 0xff51514f;
    public static int SN_IMAGE_IC_NORMAL_BGC = 0xffffffff & 0xfff4de09;
    public static int SN_IMAGE_IC_IMPORTANT_BGC = 0xffffffff & 0xffff7061;
    public static int SN_IMAGE_IC_READ_ONLY_FC = 0xffffffff & 0xff51514f;
    public static int SN_IMAGE_IC_READ_ONLY_BGC = 0xffffffff & 0xff479cc3;

    public static String SN_AUDIO_IC_TEXT = "T";

    public static int SN_AUDIO_IC_NORMAL_FC = 0xffffffff & 0xff51514f;
    public static int SN_AUDIO_IC_IMPORTANT_FC = 0xffffffff & 0xff51514f;
    public static int SN_AUDIO_IC_NORMAL_BGC = 0xffffffff & 0xfff4de09;
    public static int SN_AUDIO_IC_IMPORTANT_BGC = 0xffffffff & 0xffff7061;
    public static int SN_AUDIO_IC_READ_ONLY_FC = 0xffffffff & 0xff51514f;
    public static int SN_AUDIO_IC_READ_ONLY_BGC = 0xffffffff & 0xff479cc3;


    public static String SN_VIDEO_IC_TEXT = "W";

    public static int SN_VIDEO_IC_NORMAL_FC = 0xffffffff & 0xff51514f;
    public static int SN_VIDEO_IC_IMPORTANT_FC = 0xffffffff & 0xff51514f;
    public static int SN_VIDEO_IC_NORMAL_BGC = 0xffffffff & 0xfff4de09;
    public static int SN_VIDEO_IC_IMPORTANT_BGC = 0xffffffff & 0xffff7061;
    public static int SN_VIDEO_IC_READ_ONLY_FC = 0xffffffff & 0xff51514f;
    public static int SN_VIDEO_IC_READ_ONLY_BGC = 0xffffffff & 0xff479cc3;

    /**************************** Open Sticky Link icons *********************************/

    public static String OS_LINK_IC_IMAGE_TEXT = "k";
    /**
     * There are no color fields for this entry; only the string is defined.
     */
    public static String OS_LINK_IC_ZOOMIMAGE_TEXT = "Ĝ";

    /**
     * 0x000000ff has a zero high byte, unlike the 0xff-prefixed values elsewhere. In the link
     * entries from here to the Standalone_Instruction group, this one number serves as the
     * selected foreground and as both backgrounds.
     */
    public static int OS_LINK_IC_IMAGE_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_IMAGE_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    /**
     * The GLOSSARY variant uses 0xff000000 where the plain unselected foreground is 0xffffffff.
     * Only image, audio, video and weblink have a GLOSSARY variant.
     */
    public static int OS_LINK_IC_GLOSSARY_IMAGE_UNSELECTED_FC = 0xffffffff & 0xff000000;


    public static int OS_LINK_IC_IMAGE_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_IMAGE_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    /**
     * The link letters i, j, h, n, o and l recur in the BD_RESOURCES and TG_FILTER groups below.
     * Each is a separate field, so changing one group does not change the others.
     */
    public static String OS_LINK_IC_AUDIO_TEXT = "i";

    public static int OS_LINK_IC_AUDIO_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_AUDIO_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int OS_LINK_IC_GLOSSARY_AUDIO_UNSELECTED_FC = 0xffffffff & 0xff000000;


    public static int OS_LINK_IC_AUDIO_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_AUDIO_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    public static String OS_LINK_IC_VIDEO_TEXT = "j";

    public static int OS_LINK_IC_VIDEO_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_VIDEO_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int OS_LINK_IC_GLOSSARY_VIDEO_UNSELECTED_FC = 0xffffffff & 0xff000000;


    public static int OS_LINK_IC_VIDEO_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_VIDEO_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    public static String OS_LINK_IC_WEBLINK_TEXT = "n";

    public static int OS_LINK_IC_WEBLINK_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_WEBLINK_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int OS_LINK_IC_GLOSSARY_WEBLINK_UNSELECTED_FC = 0xffffffff & 0xff000000;


    public static int OS_LINK_IC_WEBLINK_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_WEBLINK_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    public static String OS_LINK_IC_DOCUMENT_TEXT = "h";

    public static int OS_LINK_IC_DOCUMENT_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_DOCUMENT_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_DOCUMENT_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_DOCUMENT_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    public static String OS_LINK_IC_TOCGOTO_TEXT = "o";

    public static int OS_LINK_IC_TOCGOTO_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_TOCGOTO_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_TOCGOTO_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_TOCGOTO_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    public static String OS_LINK_IC_INTERACTIVE_TEXT = "l";

    public static int OS_LINK_IC_INTERACTIVE_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_INTERACTIVE_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_INTERACTIVE_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_INTERACTIVE_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    /**
     * The activity, comment, multilink and jump-to-book entries use "]", "[", "@" and "ə", and the
     * same characters reappear in BD_RESOURCES_ fields.
     */
    public static String OS_LINK_IC_ACTIVITY_TEXT = "]";

    public static int OS_LINK_IC_ACTIVITY_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_ACTIVITY_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_ACTIVITY_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_ACTIVITY_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    /**
     * A raw non-ASCII literal, with the same dependence on the source encoding as the other raw
     * non-ASCII literals in this class; BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT repeats it.
     */
    public static String OS_LINK_IC_KITABOO_ACTIVITY_TEXT = "Ø";

    public static int OS_LINK_IC_KITABOO_ACTIVITY_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_KITABOO_ACTIVITY_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_KITABOO_ACTIVITY_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_KITABOO_ACTIVITY_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    public static String OS_LINK_IC_COMMENT_TEXT = "[";

    public static int OS_LINK_IC_COMMENT_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_COMMENT_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_COMMENT_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_COMMENT_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    public static String OS_LINK_IC_SLIDESHOW_TEXT = "Ã";

    public static int OS_LINK_IC_SLIDESHOW_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_SLIDESHOW_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_SLIDESHOW_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_SLIDESHOW_UNSELECTED_BGC = 0xffffffff & 0x000000ff;


    public static String OS_LINK_IC_MULTILINK_TEXT = "@";

    public static int OS_LINK_IC_MULTILINK_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_MULTILINK_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_MULTILINK_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_MULTILINK_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    public static String OS_LINK_IC_JUMP_TO_BOOK_TEXT = "ə";

    public static int OS_LINK_IC_JUMP_TO_BOOK_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_JUMP_TO_BOOK_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_JUMP_TO_BOOK_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_JUMP_TO_BOOK_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    /**
     * The name mixes cases (Standalone_Instruction), so references must match it exactly.
     */
    public static String OS_LINK_IC_Standalone_Instruction_TEXT = "ā";

    public static int OS_LINK_IC_Standalone_Instruction_SELECTED_FC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_Standalone_Instruction_UNSELECTED_FC = 0xffffffff & 0xffffffff;


    public static int OS_LINK_IC_Standalone_Instruction_SELECTED_BGC = 0xffffffff & 0x000000ff;
    public static int OS_LINK_IC_Standalone_Instruction_UNSELECTED_BGC = 0xffffffff & 0x000000ff;

    /******************toolbar book data *********************/

    public static String BD_INDEX_ARROW_IC_TEXT = "H";
    /**
     * The index arrow (0xff5e98a3) and the TOC arrow (0xff2fa2e3) share the string "H" and differ
     * only in this foreground.
     */
    public static int BD_INDEX_ARROW_IC_FC = 0xffffffff & 0xff5e98a3;


    public static String BD_TOC_ARROW_IC_TEXT = "H";
    public static int BD_TOC_ARROW_IC_FC = 0xffffffff & 0xff2fa2e3;

    public static int BD_TABBAR_BGC = 0xffffffff & 0x00000000;
    /**
     * The high byte here is 0x80, not 0xff; because bit 31 is set, the int is negative
     * (-2145005170).
     */
    public static int BD_BGC = 0xffffffff & 0x8026565e;


    public static int BD_RESOURCES_LEFT_PANEL_BGC = 0xffffffff & 0xff000000;
    public static int BD_RESOURCES_LEFT_LIST_BGC = 0xffffffff & 0x00000000;


    /**
     * 0xee124c57 is repeated as the left selected item, the right list, the TOC left selected item
     * and the TOC right panel background.
     */
    public static int BD_RESOURCES_LEFT_ITEM_SELECTED_BGC = 0xffffffff & 0xee124c57;
    public static int BD_RESOURCES_LEFT_ITEM_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    /**
     * 0xee031217 is repeated for the right item states and BD_TOC_BGC, so both resource item
     * states have the same background.
     */
    public static int BD_RESOURCES_RIGHT_PANEL_BGC = 0xffffffff & 0xee031217;

    public static int BD_RESOURCES_RIGHT_LIST_BGC = 0xffffffff & 0xee124c57;


    public static int BD_RESOURCES_RIGHT_ITEM_SELECTED_BGC = 0xffffffff & 0xee031217;
    public static int BD_RESOURCES_RIGHT_ITEM_UNSELECTED_BGC = 0xffffffff & 0xee031217;

    public static int BD_TOC_BGC = 0xffffffff & 0xee031217;
    /**
     * The same 0xff000000 as BD_RESOURCES_LEFT_PANEL_BGC.
     */
    public static int BD_TOC_LEFT_PANEL_BGC = 0xffffffff & 0xff000000;
    public static int BD_TOC_LEFT_ITEM_SELECTED_BGC = 0xffffffff & 0xee124c57;
    public static int BD_TOC_LEFT_ITEM_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static int BD_TOC_RIGHT_PANEL_BGC = 0xffffffff & 0xee124c57;
    public static int BD_TOC_RIGHT_ITEM_SELECTED_BGC = 0xffffffff & 0xee031217;
    public static int BD_TOC_RIGHT_ITEM_UNSELECTED_BGC = 0xffffffff & 0xee031217;


    /**
     * Unlike the one-character strings, the tab labels are plain English words, fixed in this
     * class with no lookup.
     */
    public static String BD_TABBAR_TOC_IC_TEXT = "Contents";

    public static int BD_TABBAR_TOC_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    /**
     * The selected foreground equals the selected bottom-strip value (0xffb0cf51); the unselected
     * strip value is 0.
     */
    public static int BD_TABBAR_TOC_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int BD_TABBAR_TOC_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_TOC_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int BD_TABBAR_TOC_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_TOC_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;

    public static String BD_TABBAR_RESOURCES_IC_TEXT = "Resources";

    public static int BD_TABBAR_RESOURCES_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_TABBAR_RESOURCES_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int BD_TABBAR_RESOURCES_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_RESOURCES_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int BD_TABBAR_RESOURCES_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_RESOURCES_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;

    public static String BD_TABBAR_INDEX_IC_TEXT = "Index";

    public static int BD_TABBAR_INDEX_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_TABBAR_INDEX_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int BD_TABBAR_INDEX_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_INDEX_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int BD_TABBAR_INDEX_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_INDEX_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;

    public static String BD_TABBAR_BOOKMARKS_IC_TEXT = "Bookmarks";

    public static int BD_TABBAR_BOOKMARKS_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_TABBAR_BOOKMARKS_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int BD_TABBAR_BOOKMARKS_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_BOOKMARKS_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int BD_TABBAR_BOOKMARKS_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int BD_TABBAR_BOOKMARKS_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;


    /**
     * The resources arrow repeats the TOC arrow's string ("H") and foreground (0xff2fa2e3).
     */
    public static String BD_RESOURCES_ARROW_IC_TEXT = "H";
    public static int BD_RESOURCES_ARROW_IC_FC = 0xffffffff & 0xff2fa2e3;


    /**
     * Resource entries define only unselected foreground and background values; there are no
     * selected fields for them.
     */
    public static String BD_RESOURCES_IMAGE_IC_TEXT = "k";

    public static int BD_RESOURCES_IMAGE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_IMAGE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_AUDIO_IC_TEXT = "i";

    public static int BD_RESOURCES_AUDIO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_AUDIO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_TOC_IC_TEXT = "o";

    public static int BD_RESOURCES_TOC_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_TOC_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * A raw non-ASCII literal. All four glossary values are paired equal, so selection makes no
     * difference in this class's values.
     */
    public static String HC_GLOSSARY_IC_TEXT = "ƣ";

    public static int HC_GLOSSARY_IC_SELECTED_FC = 0xffffffff & 0xffffffff;
    public static int HC_GLOSSARY_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int HC_GLOSSARY_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int HC_GLOSSARY_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * Only an unselected foreground is defined for this entry.
     */
    public static String HC_GLOSSARY_POP_IC_TEXT = "Ä";

    public static int HC_GLOSSARY_POP_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;

    public static String BD_RESOURCES_VIDEO_IC_TEXT = "j";

    public static int BD_RESOURCES_VIDEO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_VIDEO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_DOCUMENT_IC_TEXT = "h";

    public static int BD_RESOURCES_DOCUMENT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_DOCUMENT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_INTERACTIVE_IC_TEXT = "l";

    public static int BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_INTERACTIVE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_WEBLINK_IC_TEXT = "n";

    public static int BD_RESOURCES_WEBLINK_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_WEBLINK_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_TOCGOTO_IC_TEXT = "o";

    public static int BD_RESOURCES_TOCGOTO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_TOCGOTO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_ACTIVITY_IC_TEXT = "]";

    public static int BD_RESOURCES_ACTIVITY_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_ACTIVITY_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_KITABOO_ACTIVITY_IC_TEXT = "Ø";

    public static int BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_KITABOO_ACTIVITY_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * The FIB input and dropdown entries use two different raw non-ASCII characters ("î", "í"), so
     * both depend on the source encoding.
     */
    public static String BD_RESOURCES_FIB_INPUT_IC_TEXT = "î";

    public static int BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_FIB_INPUT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_FIB_DROPDOWN_IC_TEXT = "í";

    public static int BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_FIB_DROPDOWN_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_JUMP_TO_BOOK_IC_TEXT = "ə";

    public static int BD_RESOURCES_JUMP_TO_BOOK_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    /**
     * This name omits the _IC_ segment used by its neighbors, so references must match it exactly.
     */
    public static int BD_RESOURCES_JUMP_TO_BOOK_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    /********* Table of Glossary ************/
    public static int TG_PANEL_BG_COLOR = 0xffffffff & 0xee192426;


    /**
     * 0xffb3ce4d is the same number used for the TG filters' selected foreground and selected
     * strip, and for the UGC accept backgrounds.
     */
    public static int TG_FILTERSTHUMBSDEVIDER_BG_COLOR = 0xffffffff & 0xffb3ce4d;


    /**
     * The controls and seek-bar dividers hold the same 0xff335254 as two separate fields.
     */
    public static int TG_CONTROLSTHUMBSDEVIDER_BG_COLOR = 0xffffffff & 0xff335254;

    public static int TG_SEEKBARTHUMBSDEVIDER_BG_COLOR = 0xffffffff & 0xff335254;


    /**
     * TG_CLOSE shares "2" with HC_CLOSE, but its unselected background is 0xff000000, not 0.
     */
    public static String TG_CLOSE_IC_TEXT = "2";

    public static int TG_CLOSE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_CLOSE_IC_UNSELECTED_BGC = 0xffffffff & 0xff000000;


    /**
     * A raw non-ASCII literal, subject to the source encoding like the others.
     */
    public static String TG_GO_ARROW_IC_TEXT = "¤";

    public static int TG_GO_ARROW_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_GO_ARROW_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The previous and next history entries use "I" and "J", each with a foreground of 0xffffffff
     * and a background of 0.
     */
    public static String TG_HISTORY_PREV_IC_TEXT = "I";

    public static int TG_HISTORY_PREV_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_HISTORY_PREV_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String TG_HISTORY_NEXT_IC_TEXT = "J";

    public static int TG_HISTORY_NEXT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_HISTORY_NEXT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * The same "All" label as UD_TABBAR_ALL_IC_TEXT.
     */
    public static String TG_FILTER_ALL_IC_TEXT = "All";

    public static int TG_FILTER_ALL_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    /**
     * 0xffb3ce4d differs from the 0xffb0cf51 used for the selected book-data and user-data tabs,
     * so the two tab bars do not share a selected color value.
     */
    public static int TG_FILTER_ALL_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_ALL_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_ALL_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_ALL_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_ALL_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    /**
     * Each filter entry repeats one pattern: foreground 0xffffffff unselected and 0xffb3ce4d
     * selected, backgrounds 0, and a strip of 0xffb3ce4d selected and 0 unselected.
     */
    public static String TG_FILTER_AUDIO_IC_TEXT = "i";

    public static int TG_FILTER_AUDIO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_AUDIO_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_AUDIO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_AUDIO_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_AUDIO_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_AUDIO_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_VIDEO_IC_TEXT = "j";

    public static int TG_FILTER_VIDEO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_VIDEO_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_VIDEO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_VIDEO_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_VIDEO_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_VIDEO_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_IMAGE_IC_TEXT = "k";

    public static int TG_FILTER_IMAGE_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_IMAGE_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_IMAGE_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_IMAGE_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_IMAGE_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_IMAGE_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_DOC_IC_TEXT = "h";

    public static int TG_FILTER_DOC_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_DOC_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_DOC_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_DOC_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_DOC_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_DOC_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_WEB_IC_TEXT = "n";

    public static int TG_FILTER_WEB_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_WEB_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_WEB_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_WEB_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_WEB_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_WEB_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_INTERACT_IC_TEXT = "l";

    public static int TG_FILTER_INTERACT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_INTERACT_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_INTERACT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_INTERACT_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int TG_FILTER_INTERACT_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_INTERACT_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    public static String TG_FILTER_TOCGOTO_IC_TEXT = "o";

    public static int TG_FILTER_TOCGOTO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int TG_FILTER_TOCGOTO_IC_SELECTED_FC = 0xffffffff & 0xffb3ce4d;

    public static int TG_FILTER_TOCGOTO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int TG_FILTER_TOCGOTO_IC_SELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * The TOCGOTO strip follows the same pattern as the other filters.
     */
    public static int TG_FILTER_TOCGOTO_BOTTOM_STRIP_IC_SELECTED_COLOR = 0xffffffff & 0xffb3ce4d;
    public static int TG_FILTER_TOCGOTO_BOTTOM_STRIP_IC_UNSELECTED_COLOR = 0xffffffff & 0x00000000;


    /**************** User data dialog ***********************/


    public static String UD_TABBAR_ALL_IC_TEXT = "All";

    /**
     * The user-data tabs reuse the book-data tab numbers: foreground 0xffffffff or 0xffb0cf51,
     * background 0, and a strip of 0 or 0xffb0cf51.
     */
    public static int UD_TABBAR_ALL_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UD_TABBAR_ALL_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int UD_TABBAR_ALL_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_ALL_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int UD_TABBAR_ALL_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_ALL_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;


    public static String UD_TABBAR_NOTES_IC_TEXT = "Notes";

    public static int UD_TABBAR_NOTES_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UD_TABBAR_NOTES_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int UD_TABBAR_NOTES_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_NOTES_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int UD_TABBAR_NOTES_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_NOTES_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;

    public static String UD_TABBAR_HIGHLIGHTS_IC_TEXT = "Highlights";

    public static int UD_TABBAR_HIGHLIGHTS_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UD_TABBAR_HIGHLIGHTS_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int UD_TABBAR_HIGHLIGHTS_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_HIGHLIGHTS_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int UD_TABBAR_HIGHLIGHTS_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_HIGHLIGHTS_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;

    public static String UD_TABBAR_BOOKMARKS_IC_TEXT = "Bookmarks";

    public static int UD_TABBAR_BOOKMARKS_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UD_TABBAR_BOOKMARKS_IC_SELECTED_FC = 0xffffffff & 0xffb0cf51;

    public static int UD_TABBAR_BOOKMARKS_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_BOOKMARKS_IC_SELECTED_BGC = 0xffffffff & 0x00000000;

    public static int UD_TABBAR_BOOKMARKS_IC_BOTTOM_STRIP_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int UD_TABBAR_BOOKMARKS_IC_BOTTOM_STRIP_SELECTED_BGC = 0xffffffff & 0xffb0cf51;


    /**
     * A raw non-ASCII literal; the comment and share entries use the same pair of foregrounds,
     * 0xffbbbbbb unselected and 0xff8fd5e1 selected.
     */
    public static String UD_COMMENT_IC_TEXT = "É";
    public static int UD_COMMENT_IC_UNSELECTED_FC = 0xffffffff & 0xffbbbbbb;
    public static int UD_COMMENT_IC_SELECTED_FC = 0xffffffff & 0xff8fd5e1;


    public static String UD_SHARE_IC_TEXT = "Æ";
    public static int UD_SHARE_IC_UNSELECTED_FC = 0xffffffff & 0xffbbbbbb;
    public static int UD_SHARE_IC_SELECTED_FC = 0xffffffff & 0xff8fd5e1;


    /**
     * Both back entries here reuse "G" with foreground 0xffFFFFFF.
     */
    public static String UD_SHARE_UGC_ITEM_BACK_IC_TEXT = "G";

    public static int UD_SHARE_UGC_ITEM_BACK_IC_FC = 0xffffffff & 0xffFFFFFF;


    public static String UD_SHARE_SETTINGS_BACK_IC_TEXT = "G";

    public static int UD_SHARE_SETTINGS_BACK_IC_FC = 0xffffffff & 0xffFFFFFF;


    /**
     * "F" is shared by the two checkbox fields, ASSESSMENTS_SUMBIT_DEFAULT_IC_TEXT and
     * IF_FEEBBACK_STATUS_CORRECT_IC_TEXT.
     */
    public static String UD_SHARE_ITEM_CHECKBOX_TEXT = "F";

    public static int UD_SHARE_ITEM_CHECKBOX_FC = 0xffffffff & 0xffFFFFFF;


    public static String UD_SETTINGS_ITEM_CHECKBOX_TEXT = "F";

    public static int UD_SETTINGS_ITEM_CHECKBOX_FC = 0xffffffff & 0xffFFFFFF;


    /**
     * These foregrounds repeat other groups: normal matches HC_YELLOW (0xfffff261), IMP matches
     * HC_RED (0xffff7061), and READ_ONLY matches the sticky-note read-only background
     * (0xff479cc3).
     */
    public static int UD_H_IC_NORMAL_FC = 0xffffffff & 0xfffff261;
    public static int UD_H_IC_NORMAL_BGC = 0xffffffff & 0x00000000;
    public static int UD_H_IC_IMP_FC = 0xffffffff & 0xffff7061;
    public static int UD_H_IC_IMP_BGC = 0xffffffff & 0x00000000;
    public static int UD_H_IC_READ_ONLY_FC = 0xffffffff & 0xff479cc3;
    public static int UD_H_IC_READ_ONLY_BGC = 0xffffffff & 0x00000000;


    /**
     * The down arrow ("7") and up arrow ("6") have identical color values.
     */
    public static String DOWN_ARROW_IC_TEXT = "7";

    public static int DOWN_ARROW_IC_UNSELECTED_FC = 0xffffffff & 0xffFFFFFF;
    public static int DOWN_ARROW_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String UP_ARROW_IC_TEXT = "6";

    public static int UP_ARROW_IC_UNSELECTED_FC = 0xffffffff & 0xffFFFFFF;
    public static int UP_ARROW_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * Holds the same "a" as TB_BACK_TO_BOOKSHELF_IC_TEXT.
     */
    public static String UD_MOBILE_SHARE_SETTINGS_BACK_IC_TEXT = "a";
    public static int UD_MOBILE_SHARE_SETTINGS_BACK_IC_COLOR = 0xffffffff & 0xffffffff;

    /**
     * The class expand and collapse strings differ from the toolbar analytics expand and collapse
     * strings ("%" and "&").
     */
    public static String AN_CLASS_EXPAND_IC_TEXT = "5";
    public static String AN_CLASS_COLAPSE_IC_TEXT = "X";

    /************************** UGC notes share accept and reject **************************************/

    public static String UGC_NOTE_SHARE_ACCEPT_IC_TEXT = "8";

    /**
     * Selection changes only the foreground (0xffffffff to 0xff000000); both backgrounds are
     * 0xffb3ce4d.
     */
    public static int UGC_NOTE_SHARE_ACCEPT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UGC_NOTE_SHARE_ACCEPT_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int UGC_NOTE_SHARE_ACCEPT_IC_UNSELECTED_BGC = 0xffffffff & 0xffb3ce4d;
    public static int UGC_NOTE_SHARE_ACCEPT_IC_SELECTED_BGC = 0xffffffff & 0xffb3ce4d;


    /**
     * The reject entry follows the same scheme with white backgrounds (0xffFFFFFF, that is
     * 0xffffffff).
     */
    public static String UGC_NOTE_SHARE_REJECT_IC_TEXT = "2";

    public static int UGC_NOTE_SHARE_REJECT_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int UGC_NOTE_SHARE_REJECT_IC_SELECTED_FC = 0xffffffff & 0xff000000;
    public static int UGC_NOTE_SHARE_REJECT_IC_UNSELECTED_BGC = 0xffffffff & 0xffFFFFFF;
    public static int UGC_NOTE_SHARE_REJECT_IC_SELECTED_BGC = 0xffffffff & 0xffFFFFFF;


    /************************** Assessments Pen,Red and Green **************************************/

    public static String ASSESSMENTS_PEN_DEFAULT_IC_TEXT = "f";

    /**
     * In each assessment entry, the unselected foreground and background evaluate to 0, which
     * matches an unassigned int field.
     */
    public static int ASSESSMENTS_PEN_DEFAULT_IC_SELECTED_FC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_PEN_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int ASSESSMENTS_PEN_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_PEN_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * The red and green entries share "M" with the pen colors. Their selected foregrounds are
     * 0xffff0000 and 0xff93c50c.
     */
    public static String ASSESSMENTS_RED_DEFAULT_IC_TEXT = "M";

    public static int ASSESSMENTS_RED_DEFAULT_IC_SELECTED_FC = 0xffffffff & 0xffff0000;
    public static int ASSESSMENTS_RED_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int ASSESSMENTS_RED_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_RED_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String ASSESSMENTS_GREEN_DEFAULT_IC_TEXT = "M";

    public static int ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_FC = 0xffffffff & 0xff93c50c;
    public static int ASSESSMENTS_GREEN_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int ASSESSMENTS_GREEN_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_GREEN_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The big and small entries are both "\"" and both have the selected foreground 0xffffb900, so
     * this class does not tell them apart.
     */
    public static String ASSESSMENTS_BIG_PEN_DEFAULT_IC_TEXT = "\"";

    public static int ASSESSMENTS_BIG_PEN_DEFAULT_IC_SELECTED_FC = 0xffffffff & 0xffffb900;
    public static int ASSESSMENTS_BIG_PEN_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int ASSESSMENTS_BIG_PEN_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_BIG_PEN_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String ASSESSMENTS_SMALL_PEN_DEFAULT_IC_TEXT = "\"";

    /**
     * Named without _DEFAULT_, unlike its siblings, so references must match it exactly.
     */
    public static int ASSESSMENTS_SMALL_PEN_IC_SELECTED_FC = 0xffffffff & 0xffffb900;
    public static int ASSESSMENTS_SMALL_PEN_DEFAULT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int ASSESSMENTS_SMALL_PEN_DEFAULT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int ASSESSMENTS_SMALL_PEN_DEFAULT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * Only a selected foreground (0xff808080) is defined for submit.
     */
    public static String ASSESSMENTS_SUMBIT_DEFAULT_IC_TEXT = "F";

    public static int ASSESSMENTS_SUMBIT_IC_SELECTED_FC = 0xffffffff & 0xff808080;

    /**
     * YouTube, Kaltura and Vimeo each reuse "j" and the same color pair as BD_RESOURCES_VIDEO, as
     * separate fields.
     */
    public static String BD_RESOURCES_YOUTUBE_VIDEO_IC_TEXT = "j";
    public static int BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_YOUTUBE_VIDEO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String BD_RESOURCES_Standalone_Instruction_IC_TEXT = "ā";

    public static int BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_Standalone_Instruction_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * Survey has a string but no color fields.
     */
    public static String BD_RESOURCES_SURVEY_IC_TEXT = "ǿ";
    /**
     * The same "@" is used by OS_LINK_IC_MULTILINK_TEXT.
     */
    public static String BD_RESOURCES_MULTI_LINK_TEXT = "@";
    public static int BD_RESOURCES_MULTI_LINK_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_MULTI_LINK_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    public static String BD_RESOURCES_KALTURA_VIDEO_IC_TEXT = "j";
    public static int BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_KALTURA_VIDEO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String BD_RESOURCES_VIMEO_VIDEO_IC_TEXT = "j";
    public static int BD_RESOURCES_VIMEO_VIDEO_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int BD_RESOURCES_VIMEO_VIDEO_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    /**
     * Correct ("F", 0xff239b08), incorrect ("2", 0xffe40a06) and answer ("#", 0xff536e76) differ
     * only in string and selected foreground. Each has a selected background of 0xffffffff and
     * unselected values of 0.
     */
    public static String IF_FEEBBACK_STATUS_CORRECT_IC_TEXT = "F";
    public static int IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_FC = 0xffffffff & 0xff239b08;
    public static int IF_FEEBBACK_STATUS_CORRECT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int IF_FEEBBACK_STATUS_CORRECT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int IF_FEEBBACK_STATUS_CORRECT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String IF_FEEBBACK_STATUS_INCORRECT_IC_TEXT = "2";

    public static int IF_FEEBBACK_STATUS_INCORRECT_IC_SELECTED_FC = 0xffffffff & 0xffe40a06;
    public static int IF_FEEBBACK_STATUS_INCORRECT_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int IF_FEEBBACK_STATUS_INCORRECT_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int IF_FEEBBACK_STATUS_INCORRECT_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;


    public static String IF_FEEBBACK_ANSWER_IC_TEXT = "#";

    public static int IF_FEEBBACK_ANSWER_IC_SELECTED_FC = 0xffffffff & 0xff536e76;
    public static int IF_FEEBBACK_ANSWER_IC_UNSELECTED_FC = 0xffffffff & 0x00000000;
    public static int IF_FEEBBACK_ANSWER_IC_SELECTED_BGC = 0xffffffff & 0xffffffff;
    public static int IF_FEEBBACK_ANSWER_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;

    /**
     * The disabled foreground 0x80FFFFFF matches HC_DELETE_IC_DISABLED_FC.
     */
    public static String AUDIO_PLAY_IC_TEXT = "L";

    public static int AUDIO_PLAY_IC_SELECTED_FC = 0xffffffff & 0xffffffff;
    public static int AUDIO_PLAY_IC_UNSELECTED_FC = 0xffffffff & 0xffffffff;
    public static int AUDIO_PLAY_IC_SELECTED_BGC = 0xffffffff & 0x00000000;
    public static int AUDIO_PLAY_IC_UNSELECTED_BGC = 0xffffffff & 0x00000000;
    public static int AUDIO_PLAY_IC_DISABLED_FC = 0xffffffff & 0x80FFFFFF;


    /**
     * Pause has a string ("K") but no color fields.
     */
    public static String AUDIO_PAUSE_IC_TEXT = "K";


    /**
     * These two colors have no string field of their own in this class.
     */
    public static int DOWNLOAD_PAUSE_IC_TEXTCOLOR = 0xffffffff & 0xffffffff;
    public static int DOWNLOAD_PAUSE_IC_BG_COLOR = 0xffffffff & 0x00000000;

    /**
     * Reuses "2" and "G", the strings that appear elsewhere for close and back entries.
     */
    public static String SEARCHVIEW_CLOSE_IC_TEXT = "2";

    public static String SEARCHVIEW_BACK_IC_TEXT = "G";

    /**
     * Both are raw non-ASCII literals and depend on the source encoding.
     */
    public static String HTML_WINDOW_DRAG_IC_TEXT = "ď";

    public static String HTML_WINDOW_MINIMIZE_IC_TEXT = "Ʃ";

    /**
     * The high byte is 0x66 and the rest are zero. Because bit 31 is clear, the int is positive:
     * 0x66000000 equals 1711276032.
     */
    public static int HTML_WINDOW_IC_SELECTED_TEXT_COLOR = 0xffffffff & 0x66000000;

    public static String TEACHER_ICON = "Ě";

    /**
     * The AR_ strings are single characters; most are raw non-ASCII and depend on the source
     * encoding.
     */
    public static String AR_Back_Text = "≈";

    public static String AR_Text_Innform = "₤";

    public static String AR_Text_Close = "∞";

    public static String AR_Text_Flash_Off = "Œ";

    public static String AR_Text_Flash_On = "ỹ";

    public static String AR_Video_Icon = "\u1ec4";

    public static String AR_Video_Collapse_Text = "Õ";

    public static String AR_Video_Expand_Text = "ị";

    public static String AR_Video_Play_Text = "ặ";

    public static String AR_Text_Book_Open_Offline = "\u1f4d";

    public static String AR_Text_Book_Open_Online = "Ỹ";

    public static String AR_Text_Download = "ℓ";

    /**
     * The plain and SELECTED entries are two distinct characters ("þ" and "Đ"), so the two states
     * can be told apart by comparing strings.
     */
    public static String TB_MPO_PLAYER_TEXT="þ";

    public static String TB_MPO_PLAYER_TEXT_SELECTED="Đ";


}
