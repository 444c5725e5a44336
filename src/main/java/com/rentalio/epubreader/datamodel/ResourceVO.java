/*
 * Three-string bean for one resource entry. Type, caption and href are stored exactly as set, with
 * no checks, so each is null until its setter runs.
 */
package com.rentalio.epubreader.datamodel;

/**
 * A resource listed for an EPUB book (Resources table).
 */
public class ResourceVO {

    private String mType;
    private String mCaption;
    private String mHref;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }
}
