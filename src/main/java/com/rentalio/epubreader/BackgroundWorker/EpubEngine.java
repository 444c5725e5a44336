/*
 * Turns an unpacked EPUB folder into database rows the first time it is opened, then answers
 * chapter queries from the TableOfContent that EpubPageHelper builds from those rows. importBook
 * parses container.xml to find the OPF. It then collects the metadata, the manifest items with
 * their hrefs resolved to book-relative paths, the spine idrefs, the cover bytes and a flattened
 * contents list with media-overlay clips, and writes all of it through DatabaseManager. After
 * openBook, a chapter index is a position in mToc's spine list, which getChapterPath,
 * indexOfChapter, getChapterUrl and getChapterTitle all use. openBook must run before any chapter
 * call, because mToc stays null until then.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.net.Uri;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.epubreader.datamodel.TableOfContent;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The open EPUB book: reads its package (container.xml, OPF manifest and spine, contents file,
 * media overlays) into the EPUB database on first open, then serves its chapters in reading
 * order. EpubPageHelper holds the engine of the book on screen.
 */
public class EpubEngine implements Constants {

    /**
     * Passed to DatabaseManager and to EpubPageHelper.getTOC.
     */
    private final Context mContext;

    /** Folder the EPUB package is unpacked in. */
    private final String mRootPath;

    private BookInfo mBookInfo;

    /**
     * Built by EpubPageHelper from the stored book. Its spine list gives the chapter order and its
     * chapter list gives the contents entries.
     */
    private TableOfContent mToc;

    /**
     * Spine index of the chapter on screen. openBook resets it to 0, and callers keep it within
     * 0..getChapterCount()-1.
     */
    private int mCurrentChapter;

    public EpubEngine(Context context, String rootPath) {
        mContext = context;
        mRootPath = rootPath;
    }

    /**
     * Reads the book: from the EPUB database when it was read before, else from its package
     * (and stores it there).
     */
    public BookInfo openBook() throws Exception {
        // isBookInited is keyed by mRootPath, so the package is parsed only the first time a
        // folder is opened. The book info is always read back from the database, so a fresh import
        // and a later open give the same form.
        DatabaseManager manager = DatabaseManager.getInstance(mContext);
        if (!manager.isBookInited(mRootPath)) {
            importBook(manager);
        }
        mBookInfo = manager.getBookInfo(mRootPath);
        // Chapter calls below depend on this table, so it is rebuilt on every open.
        mToc = EpubPageHelper.getObject().getTOC(mBookInfo, mContext);
        mCurrentChapter = 0;
        return mBookInfo;
    }

    public BookInfo getBookInfo() {
        return mBookInfo;
    }

    /** The contents entries, in the contents file's order. */
    public ArrayList<TableOfContent.Chapter> getContents() {
        return mToc.getChapterList();
    }

    /** Number of chapters (spine items). */
    public int getChapterCount() {
        return mToc.getSpines().size();
    }

    public int getCurrentChapter() {
        return mCurrentChapter;
    }

    public void setCurrentChapter(int index) {
        mCurrentChapter = index;
    }

    /** Chapter file of the spine item, relative to the book folder. */
    public String getChapterPath(int index) {
        return mToc.getSpines().get(index);
    }

    /** Spine index of a chapter file (relative to the book folder), -1 if it is not in the spine. */
    public int indexOfChapter(String path) {
        // Matches with equals, so the path must be written exactly as it appears in the spine
        // list.
        return mToc.getSpines().indexOf(path);
    }

    /** URL the WebView loads for the chapter, at the anchor if one is given. */
    public String getChapterUrl(int index, String anchor) {
        String url = Uri.fromFile(new File(mRootPath, getChapterPath(index))).toString();
        if (anchor != null && anchor.length() > 0) {
            url = url + "#" + anchor;
        }
        return url;
    }

    /** Title of the first contents entry in the chapter, else the chapter's file name. */
    public String getChapterTitle(int index) {
        String path = getChapterPath(index);
        // Contents entries are searched in order, so the first titled entry for this file wins and
        // entries with empty titles are skipped. Example: if "OEBPS/ch1.xhtml" has no titled
        // entry, the title is "ch1.xhtml".
        for (TableOfContent.Chapter chapter : mToc.getChapterList()) {
            if (path.equals(chapter.getUrl()) && chapter.getTitle() != null
                    && chapter.getTitle().length() > 0) {
                return chapter.getTitle();
            }
        }
        return new File(path).getName();
    }

    // ------------------------------------------------------------ reading the package

    private void importBook(DatabaseManager manager) throws Exception {
        // Parsing and storing follow a fixed order: the book info row comes first, because its
        // returned ID keys the contents, overlay and spine rows. The DOM lookups use the "*"
        // namespace wildcard, so elements match by local name whether or not they carry prefixes.
        Document container = parseXml(new File(mRootPath, EPUB_CONTAINER_PATH));
        Element rootFile = (Element) container.getElementsByTagNameNS("*", "rootfile").item(0);
        // full-path is URI-decoded, so percent escapes such as %20 become plain characters before
        // the file is opened.
        String opfPath = Uri.decode(rootFile.getAttribute("full-path"));
        // Example: "OEBPS/content.opf" gives "OEBPS/", the base that every manifest href is
        // resolved against.
        String opfDir = folderOf(opfPath);
        Document opf = parseXml(new File(mRootPath, opfPath));

        BookInfo book = new BookInfo();
        book.setBookType(BookInfo.BOOK_TYPE.EPUB);
        book.setPath(mRootPath);
        // firstText takes the first element with this local name anywhere in the OPF, such as
        // dc:title; a missing element gives null.
        book.setTitle(firstText(opf, "title"));
        book.setAuthor(firstText(opf, "creator"));
        book.setPublisher(firstText(opf, "publisher"));
        book.setLanguage(firstText(opf, "language"));
        book.setIsbn(readIdentifier(opf));

        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            BookInfo.Manifest manifest = new BookInfo.Manifest();
            manifest.id = item.getAttribute("id");
            // Stored hrefs are relative to the book folder, not to the OPF. Example:
            // "text/ch1.xhtml" under "OEBPS/" becomes "OEBPS/text/ch1.xhtml".
            manifest.href = resolve(opfDir, Uri.decode(item.getAttribute("href")));
            manifest.mediaType = item.getAttribute("media-type");
            manifest.properties = item.getAttribute("properties");
            manifest.mediaOverlay = item.getAttribute("media-overlay");
            book.getManifestList().add(manifest);
        }

        Element spine = (Element) opf.getElementsByTagNameNS("*", "spine").item(0);
        NodeList itemRefs = spine.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < itemRefs.getLength(); i++) {
            // The spine keeps idrefs in reading order; they name manifest items, not files.
            book.getSpineList().add(((Element) itemRefs.item(i)).getAttribute("idref"));
        }

        // Cover bytes are stored only when the cover item's file exists; otherwise the cover stays
        // unset.
        BookInfo.Manifest cover = findCover(opf, book);
        if (cover != null) {
            File coverFile = new File(mRootPath, cover.href);
            if (coverFile.isFile()) {
                book.setCoverImg(FileUtils.readFileToByteArray(coverFile));
            }
        }

        TableOfContent toc = new TableOfContent();
        // The spine's toc attribute names the EPUB2 .ncx item, but findContentsFile checks for a
        // nav document first.
        BookInfo.Manifest tocItem = findContentsFile(book, spine.getAttribute("toc"));
        if (tocItem != null) {
            EpubPageHelper helper = EpubPageHelper.getObject();
            // Cleared first, so a tree left over from another book is not taken for this one when
            // parsing yields nothing.
            helper.mTableOfContents = null;
            helper.parseTableOfContents(new File(mRootPath, tocItem.href).getAbsolutePath());
            if (helper.mTableOfContents != null) {
                // Contents hrefs are relative to the contents file's own folder, so that folder is
                // the base here. The single shared HashSet makes each chapter file's overlay be
                // read only once.
                addChapters(toc, helper.mTableOfContents, folderOf(tocItem.href), 0, book,
                        new HashSet<String>());
            }
        }
        // An empty list, from either no contents file or contents entries without targets, is
        // replaced by spine order. Spine idrefs with no manifest item are skipped.
        if (toc.getChapterList().isEmpty()) {
            // no usable contents file: one entry per spine item
            for (String idref : book.getSpineList()) {
                BookInfo.Manifest item = findById(book, idref);
                if (item != null) {
                    TableOfContent.Chapter chapter = new TableOfContent.Chapter();
                    // seq is the entry's position in the list, counting from 0.
                    chapter.setSeq(String.valueOf(toc.getChapterList().size()));
                    chapter.setTitle(new File(item.href).getName());
                    chapter.setUrl(item.href);
                    chapter.setIdref(item.id);
                    // header holds the nesting level as text, so "0" puts every fallback entry at
                    // the top level.
                    chapter.header = "0";
                    toc.addChapter(chapter);
                }
            }
        }

        // The ID returned here links the rows inserted next, so this insert must run first.
        long bookId = manager.insertBookInfo(book);
        manager.insertTableOfContents(toc, bookId);
        manager.insertChapterOverlay(toc, bookId);
        manager.insertSpine(book, bookId);
    }

    /** Flattens the parsed contents tree into stored entries, depth first. */
    private void addChapters(TableOfContent toc, ArrayList<TableOfContent> items, String tocDir,
                             int level, BookInfo book, HashSet<String> overlaysRead) throws Exception {
        // Each entry is stored before its children, so seq follows the reading order of the tree
        // and the level grows by one per nesting step. Entries without a target are not stored,
        // but their children still are, one level deeper.
        for (TableOfContent item : items) {
            if (item.getBaseUrl() != null && item.getBaseUrl().length() > 0) {
                TableOfContent.Chapter chapter = new TableOfContent.Chapter();
                // seq counts stored entries, so it stays continuous when entries without targets
                // are skipped.
                chapter.setSeq(String.valueOf(toc.getChapterList().size()));
                // Runs of whitespace, including line breaks from the contents file, collapse to
                // single spaces; a null title becomes empty.
                chapter.setTitle(item.getTitle() == null ? ""
                        : item.getTitle().replaceAll("\\s+", " ").trim());
                // Resolved into the same book-relative form as the manifest hrefs, so findByHref
                // can match with equals.
                chapter.setUrl(resolve(tocDir, Uri.decode(item.getBaseUrl())));
                chapter.setAnchor(item.getAnchor());
                chapter.header = String.valueOf(level);
                // Entries whose file is not in the manifest are still stored, with no idref and no
                // overlay.
                BookInfo.Manifest manifest = findByHref(book, chapter.getUrl());
                if (manifest != null) {
                    chapter.setIdref(manifest.id);
                    BookInfo.Manifest smil = findById(book, manifest.mediaOverlay);
                    if (smil != null) {
                        chapter.setOverlayPath(smil.href);
                        // overlays are stored per chapter file, once
                        if (overlaysRead.add(manifest.id)) {
                            // Later entries for the same file keep the overlay path but get no
                            // clip lists.
                            readOverlay(chapter, smil.href);
                        }
                    }
                }
                toc.addChapter(chapter);
            }
            if (item.getChildren() != null) {
                addChapters(toc, item.getChildren(), tocDir, level + 1, book, overlaysRead);
            }
        }
    }

    /** Media overlay (SMIL) clips of a chapter, in document order. */
    private void readOverlay(TableOfContent.Chapter chapter, String smilPath) throws Exception {
        // A missing SMIL file leaves the chapter without clip lists, while a parse error throws up
        // to importBook.
        File smilFile = new File(mRootPath, smilPath);
        if (!smilFile.isFile()) {
            return;
        }
        String smilDir = folderOf(smilPath);
        Document smil = parseXml(smilFile);
        // The list keeps par order, and the map finds a clip by its par id. If a par id repeats,
        // the list holds it each time but the map keeps only the last clip.
        chapter.overlaySequence = new ArrayList<String>();
        chapter.overlayInfo = new HashMap<String, ChapterOverlay>();
        NodeList pars = smil.getElementsByTagNameNS("*", "par");
        for (int i = 0; i < pars.getLength(); i++) {
            Element par = (Element) pars.item(i);
            ChapterOverlay overlay = new ChapterOverlay();
            overlay.setParId(par.getAttribute("id"));
            // Only the first text and the first audio child of each par are read. Their src values
            // are resolved against the SMIL file's folder and keep any fragment, e.g.
            // "ch1.xhtml#p3".
            Element text = (Element) par.getElementsByTagNameNS("*", "text").item(0);
            if (text != null) {
                overlay.setText(resolve(smilDir, Uri.decode(text.getAttribute("src"))));
            }
            Element audio = (Element) par.getElementsByTagNameNS("*", "audio").item(0);
            if (audio != null) {
                overlay.setAudio(resolve(smilDir, Uri.decode(audio.getAttribute("src"))));
                // Clip times are kept as raw attribute text; absent attributes give empty strings.
                overlay.setClipBegin(audio.getAttribute("clipBegin"));
                overlay.setClipEnd(audio.getAttribute("clipEnd"));
            }
            chapter.overlayInfo.put(overlay.getParId(), overlay);
            chapter.overlaySequence.add(overlay.getParId());
        }
    }

    /** EPUB3 nav document if the book has one, else the EPUB2 .ncx. */
    private BookInfo.Manifest findContentsFile(BookInfo book, String spineTocId) {
        // The first item with the nav property wins. After the spine's toc idref, any item with
        // the NCX media type is accepted as a last resort, and null means the book has no contents
        // file.
        for (BookInfo.Manifest item : book.getManifestList()) {
            if (hasProperty(item.properties, "nav")) {
                return item;
            }
        }
        BookInfo.Manifest ncx = findById(book, spineTocId);
        if (ncx != null) {
            return ncx;
        }
        for (BookInfo.Manifest item : book.getManifestList()) {
            if ("application/x-dtbncx+xml".equals(item.mediaType)) {
                return item;
            }
        }
        return null;
    }

    /** EPUB3 cover-image item, else the item named by the EPUB2 meta name="cover". */
    private BookInfo.Manifest findCover(Document opf, BookInfo book) {
        // Only the first meta name="cover" counts. If its content names no manifest item, the
        // result is null and no other meta is checked.
        for (BookInfo.Manifest item : book.getManifestList()) {
            if (hasProperty(item.properties, "cover-image")) {
                return item;
            }
        }
        NodeList metas = opf.getElementsByTagNameNS("*", "meta");
        for (int i = 0; i < metas.getLength(); i++) {
            Element meta = (Element) metas.item(i);
            if ("cover".equals(meta.getAttribute("name"))) {
                return findById(book, meta.getAttribute("content"));
            }
        }
        return null;
    }

    /** The package's unique identifier, else its first identifier. */
    private String readIdentifier(Document opf) {
        // When the package element has no unique-identifier attribute, the length check skips
        // matching and the first identifier is used.
        String uniqueId = opf.getDocumentElement().getAttribute("unique-identifier");
        NodeList ids = opf.getElementsByTagNameNS("*", "identifier");
        for (int i = 0; i < ids.getLength(); i++) {
            Element id = (Element) ids.item(i);
            if (uniqueId.length() > 0 && uniqueId.equals(id.getAttribute("id"))) {
                return id.getTextContent().trim();
            }
        }
        return ids.getLength() > 0 ? ids.item(0).getTextContent().trim() : null;
    }

    /**
     * properties is a space-separated list matched word by word. Example: "cover-image svg"
     * contains "cover-image", but "nav-x" does not match "nav".
     */
    private static boolean hasProperty(String properties, String name) {
        if (properties == null) {
            return false;
        }
        for (String property : properties.trim().split("\\s+")) {
            if (property.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static BookInfo.Manifest findById(BookInfo book, String id) {
        // Null or empty IDs match nothing, so an item without a media-overlay, or a cover meta
        // without content, gives null.
        if (id == null || id.length() == 0) {
            return null;
        }
        for (BookInfo.Manifest item : book.getManifestList()) {
            if (id.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    private static BookInfo.Manifest findByHref(BookInfo book, String href) {
        // Exact string match on book-relative hrefs; the first matching item wins.
        for (BookInfo.Manifest item : book.getManifestList()) {
            if (href.equals(item.href)) {
                return item;
            }
        }
        return null;
    }

    private static String firstText(Document doc, String localName) {
        NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        // Uses the first match in document order, with its text trimmed.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }

    private static Document parseXml(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS("*", ...) lookups used
        // throughout this class.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    /** Folder part of a path relative to the book folder, "" or ending in "/". */
    private static String folderOf(String path) {
        // Example: "OEBPS/text/ch1.xhtml" gives "OEBPS/text/", and "content.opf" gives "".
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** A href relative to folder, as a normalised path relative to the book folder. */
    private static String resolve(String folder, String href) {
        ArrayList<String> parts = new ArrayList<String>();
        // A leading slash makes href start at the book folder, and folder is then ignored. Empty
        // and "." segments are dropped, and ".." removes the previous segment but never goes above
        // the book folder. Example: folder "OEBPS/text/" with href "../images/a.png" gives
        // "OEBPS/images/a.png".
        String path = href.startsWith("/") ? href.substring(1) : folder + href;
        for (String part : path.split("/")) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        StringBuilder resolved = new StringBuilder();
        for (String part : parts) {
            if (resolved.length() > 0) {
                resolved.append('/');
            }
            resolved.append(part);
        }
        return resolved.toString();
    }
}
