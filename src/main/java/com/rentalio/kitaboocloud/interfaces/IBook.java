/*
 * Declares the contract for one book in the library, adding to the download and preview-download
 * behaviour of IDownloadable and IPreviewDownloadable. Most members come in getter and setter
 * pairs for catalogue metadata such as title, author, ISBN, language, reading levels and page
 * counts, along with category, collection and class membership. A smaller group consists of
 * read-only queries for download state, versions, sync date and packaging flags, which
 * implementers decide on their own.
 */
package com.rentalio.kitaboocloud.interfaces;

import com.rentalio.kitaboocloud.enums.EBookType;

import java.util.ArrayList;

public interface IBook extends IDownloadable, IPreviewDownloadable {

    long getCategoryID();

    void setCategoryID(long CategoryID);

    String getCategoryName();

    void setCategoryName(String categoryName);

    long getBookID();

    void setBookID(long bookID);

    String getBookFileSize();

    void setBookFileSize(String bookFileSize);

    String getBookTitle();

    void setBookTitle(String bookTitle);

    String getSeriesTitle();

    void setSeriesTitle(String seriesTitle);

    String getAuthorName();

    void setAuthorName(String authorName);

    /**
     * Only getters are declared for the updated and previous versions, so callers can read them
     * but cannot set them through this interface.
     */
    String getUpdatedBookVersion();

    /**
     * Classes are exposed in two forms: a typed IClass list with no setter here and a String form
     * that has both a getter and a setter.
     */
    ArrayList<IClass> getClassList();

    String getClassJsonList();

    void setClassJsonList(String classJsonList);

    String getLanguage();

    void setLanguage(String language);

    String getDirection();

    void setDirection(String direction);

    String getCopyRightYear();

    void setCopyRightYear(String copyRightYear);

    String getBookISBN();

    void setBookISBN(String bookISBN);

    String getARLevel();

    void setARLevel(String ARLevel);

    int getBookCollectionID();

    void setBookCollectionID(int bookCollectionID);

    int getBookPages();

    void setBookPages(int bookPages);

    void setBookMode(String bookMode);

    String getBookMode();

    String getBookCollectionTitle();

    void setBookCollectionTitle(String bookCollectionTitle);

    String getPreviousBookVersion();

    /**
     * Elements are typed as this same interface, so the books inside a collection are exposed with
     * the full IBook contract.
     */
    ArrayList<IBook> getBookCollections();

    void setBookCollections(ArrayList<IBook> bookCollections);

    String getBookCollectionThumbnail();

    void setBookCollectionThumbnail(String bookCollectionThumbnail);

    void setReadItemId(String readItemId);

    String getReadItemId();

    String getBookCollectionType();

    void setBookCollectionType(String bookCollectionType);

    String getThumbURI();

    String getBookSource();

    void setBookSource(String bookSource);

    String getBookFilePath();

    void setBookFilePath(String bookFilePath);

    String getBookAssetType();

    void setBookAssetType(String bookAssetType);

    String getMetaDataPages();

    void setMetaDataPages(String metaDataPages);

    /**
     * No matching setter is declared, so the book type can be read through this interface but not
     * changed.
     */
    EBookType getBookType();

    /**
     * The capitalised Is-prefixed queries, unlike isDragging or isShowFolio, have no setters,
     * except IsUgcChanged, which is paired with setUgcChangedStatus.
     */
    boolean IsPrepackedBook();

    boolean IsPhysicalPackageAvailable();

    void setDragging(boolean flag);

    boolean isDragging();

    String getDescription();

    boolean IsClassAssociated();

    boolean IsUgcChanged();

    void setUgcChangedStatus(boolean ugcChangedStatus);

    String getPublisherName();

    void setPublisherName(String publisherName);

    boolean isShowFolio();

    void setShowFolio(boolean showFolio);

    /**
     * The highlight and word limits are plain ints, and the interface sets no range or default for
     * either of them.
     */
    void setMaxHighlight(int maxHighlight);

    int getMaxHighlight();

    void setMaxWords(int maxWords);

    int getMaxWords();

    String getDictionaryId();

    void setDictionaryId(String dictionaryId);

    String getInterestLevel();

    void setInterestLevel(String interestLevel);

    String getLexileMeasure();

    void setLexileMeasure(String lexileMeasure);

    boolean isBookEncrypt();

    void setBookEncrypt(boolean bookEncrypt);

    //book status
    boolean isBookDownloaded();

    //to check whether book download in progress or not
    boolean isBookDownloading();

    /**
     * The last sync date is returned as a String, so any date format is left to the
     * implementation.
     */
    String getLastSyncDate();

    void setPreviewUri(String previewUri);

    String getPreviewUri();

    String getBookChapterAccess();

    void setBookChapterAccess(String BookChapterAccess);
}
