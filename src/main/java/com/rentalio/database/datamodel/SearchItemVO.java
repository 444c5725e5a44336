/*
 * Carries one search hit as four Strings set one by one: the page number, the text around the hit,
 * the display number and the chapter name. Each is null until its setter runs, and the page number
 * stays text, so numeric use needs parsing by the caller.
 */
package com.rentalio.database.datamodel;

/**
 * One search hit: page number, the text around the hit, display number and chapter.
 */
public class SearchItemVO {

    private String _pageNumber;
    private String _pageTextData;
    private String _displayNumber;
    private String _chapterName;

    public String get_pageNumber() {
        return _pageNumber;
    }

    public void set_pageNumber(String pageNumber) {
        this._pageNumber = pageNumber;
    }

    public String get_pageTextData() {
        return _pageTextData;
    }

    public void set_pageTextData(String pageTextData) {
        this._pageTextData = pageTextData;
    }

    public String get_displayNumber() {
        return _displayNumber;
    }

    public void set_displayNumber(String displayNumber) {
        this._displayNumber = displayNumber;
    }

    public String get_chapterName() {
        return _chapterName;
    }

    public void set_chapterName(String chapterName) {
        this._chapterName = chapterName;
    }
}
