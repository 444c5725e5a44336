/*
 * Describes one resource entry for the table of resources as mutable fields: chapter name, folio
 * number, resource id and name, URL, page id, link type, icon URL and a properties string. Nothing
 * is validated or derived here; each value is kept exactly as set.
 */
package com.rentalio.database.datamodel;

/**
 * A resource (link of a media or activity type) listed under its chapter in the table of
 * resources.
 */
public class TableOfResourceVo {

    private String mChaptername;
    /**
     * Folio number kept as text, unlike the numeric page id and resource id.
     */
    private String mFolioNo;
    private long mResourceID;
    private String mResourceName;
    private String mUrl;
    private int mPageID;
    /**
     * Defaults to LinkType.NONE rather than null, so a resource whose type was never set still
     * compares cleanly against link types; setType can still put null in.
     */
    private LinkVO.LinkType mType = LinkVO.LinkType.NONE;
    private String mIconUrl;
    /**
     * Raw text, not parsed by this class.
     */
    private String mProperties;

    public String getChaptername() {
        return mChaptername;
    }

    public void setChaptername(String chaptername) {
        this.mChaptername = chaptername;
    }

    public String getFolioNo() {
        return mFolioNo;
    }

    public void setFolioNo(String folioNo) {
        this.mFolioNo = folioNo;
    }

    public long getResourceID() {
        return mResourceID;
    }

    public void setResourceID(long resourceID) {
        this.mResourceID = resourceID;
    }

    public String getResourceName() {
        return mResourceName;
    }

    public void setResourceName(String resourceName) {
        this.mResourceName = resourceName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getPageID() {
        return mPageID;
    }

    public void setPageID(int pageID) {
        this.mPageID = pageID;
    }

    public LinkVO.LinkType getType() {
        return mType;
    }

    public void setType(LinkVO.LinkType type) {
        this.mType = type;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getProperties() {
        return mProperties;
    }

    public void setProperties(String properties) {
        this.mProperties = properties;
    }
}
