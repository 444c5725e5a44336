/*
 * Immutable serializable record for one help mark: the string resource of its help text, the
 * control's position and size, the icon-font glyph, and two layout flags. Because it is
 * Serializable, a list of these can travel in Intent extras, which is how
 * KitabooHelpScreenActivity reads them under "coll".
 */
package com.rentalio.bookreader;

import java.io.Serializable;

/**
 * One control explained by the help screen: its text, where it is on the screen and the icon
 * glyph (icon font) that stands for it.
 */
public class HelpVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mTextResId;
    /**
     * The help screen does not use these; it places marks by getScreenX and getScreenY.
     */
    private final float mX;
    private final float mY;
    /**
     * Pixel position on the whole display. The help screen subtracts the status bar height from
     * the Y value.
     */
    private final int mScreenX;
    private final int mScreenY;
    private final int mWidth;
    private final int mHeight;
    private final String mIconText;
    /**
     * When true, the help text ends at the icon's left edge. The help screen does the same for any
     * icon in the right half of the screen.
     */
    private final boolean mTextOnLeft;
    private final boolean mIconCircled;

    public HelpVo(int textResId, float x, float y, int screenX, int screenY, int width, int height,
                  String iconText, boolean textOnLeft, boolean iconCircled) {
        mTextResId = textResId;
        mX = x;
        mY = y;
        mScreenX = screenX;
        mScreenY = screenY;
        mWidth = width;
        mHeight = height;
        mIconText = iconText;
        mTextOnLeft = textOnLeft;
        mIconCircled = iconCircled;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getScreenX() {
        return mScreenX;
    }

    public int getScreenY() {
        return mScreenY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getIconText() {
        return mIconText;
    }

    public boolean isTextOnLeft() {
        return mTextOnLeft;
    }

    public boolean isIconCircled() {
        return mIconCircled;
    }
}
