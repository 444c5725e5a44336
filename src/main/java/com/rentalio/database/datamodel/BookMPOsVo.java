/*
 * Holds one media player object from the book's links: position, size, colour, page and folio,
 * plus box, alpha, URL, group, layer, icon and tooltip strings. Through IDrawableVO it can be
 * handled like other drawable link kinds. Its type is fixed as MPO_PLAYER, and it always reports
 * itself as neither flexible nor inline.
 */
package com.rentalio.database.datamodel;

import android.content.Context;

import com.rentalio.database.interfaces.IDrawableVO;

/**
 * A media player object (Link row of type "mpo") of the book.
 */
public class BookMPOsVo implements IDrawableVO {

    private long mLinkID;
    /**
     * Position is stored as floats, size as ints.
     */
    private float mX;
    private float mY;
    private int mWidth;
    private int mHeight;
    private String mColor;
    private String mFolioID;
    private int mPageID;
    /**
     * The text fields from here on start as "", so reading them before they are set gives an empty
     * string; mColor and mFolioID start as null.
     */
    private String mBox = "";
    private String mAlpha = "";
    private String mUrl = "";
    private String mGroupName = "";
    private String mLayer = "";
    private String mIconUrl = "";
    private String mTooltip = "";

    public BookMPOsVo(Context context) {
    }

    @Override
    public long getLinkID() {
        return mLinkID;
    }

    public void setLinkID(long linkID) {
        this.mLinkID = linkID;
    }

    @Override
    public float getX() {
        return mX;
    }

    @Override
    public void setX(float x) {
        this.mX = x;
    }

    @Override
    public float getY() {
        return mY;
    }

    @Override
    public void setY(float y) {
        this.mY = y;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setWidth(int w) {
        this.mWidth = w;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int h) {
        this.mHeight = h;
    }

    @Override
    public String getColor() {
        return mColor;
    }

    @Override
    public void setColor(String color) {
        this.mColor = color;
    }

    /**
     * Constant with no setter: every instance reports MPO_PLAYER.
     */
    @Override
    public LinkVO.LinkType getType() {
        return LinkVO.LinkType.MPO_PLAYER;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    /**
     * Both layout flags are fixed at false for this type.
     */
    @Override
    public boolean isFlexible() {
        return false;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    public String getFolioID() {
        return mFolioID;
    }

    public void setFolioID(String folioID) {
        this.mFolioID = folioID;
    }

    /**
     * Numeric page id, kept beside the string folio id.
     */
    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

    public String getBox() {
        return mBox;
    }

    public void setBox(String box) {
        this.mBox = box;
    }

    public String getAlpha() {
        return mAlpha;
    }

    public void setAlpha(String alpha) {
        this.mAlpha = alpha;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        this.mGroupName = groupName;
    }

    public String getLayer() {
        return mLayer;
    }

    public void setLayer(String layer) {
        this.mLayer = layer;
    }

    public String getTooltip() {
        return mTooltip;
    }

    public void setTooltip(String tooltip) {
        this.mTooltip = tooltip;
    }
}
