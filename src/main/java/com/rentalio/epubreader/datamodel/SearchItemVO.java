/*
 * Mutable bean for one search hit. Its six strings are set one by one and read back unchanged,
 * with no checks or derived values.
 */
package com.rentalio.epubreader.datamodel;

/**
 * A search hit in an EPUB book: the text around the match and where it is (contents title,
 * chapter, anchor).
 */
public class SearchItemVO {

    /**
     * The page number and the display number are separate strings; nothing here derives one from
     * the other or parses either.
     */
    private String m_pageNumber;
    private String m_pageTextData;
    private String m_displayNumber;
    private String m_chapterName;
    private String mTocTitle;
    /**
     * The anchor point and the contents title are set independently of the chapter name, so each
     * may be null while the others are filled.
     */
    private String mAnchorPoint;

    public String get_pageNumber() {
        return m_pageNumber;
    }

    public void set_pageNumber(String pageNumber) {
        m_pageNumber = pageNumber;
    }

    public String get_pageTextData() {
        return m_pageTextData;
    }

    public void set_pageTextData(String pageTextData) {
        m_pageTextData = pageTextData;
    }

    public String get_displayNumber() {
        return m_displayNumber;
    }

    public void set_displayNumber(String displayNumber) {
        m_displayNumber = displayNumber;
    }

    public String get_chapterName() {
        return m_chapterName;
    }

    public void set_chapterName(String chapterName) {
        m_chapterName = chapterName;
    }

    public String getTocTitle() {
        return mTocTitle;
    }

    public void setTocTitle(String tocTitle) {
        mTocTitle = tocTitle;
    }

    public String getAnchorPoint() {
        return mAnchorPoint;
    }

    public void setAnchorPoint(String anchorPoint) {
        mAnchorPoint = anchorPoint;
    }
}
