package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two uses: the book's contents as stored in the EPUB database (chapters, resources, glossary,
 * spine), and one entry of the parsed EPUB2 .ncx / EPUB3 nav tree (title, base url, anchor,
 * children).
 */
public class TableOfContent {

    /**
     * One stored contents entry with its media overlay clips.
     */
    public static class Chapter {
        /** SMIL par ids in playback order; keys of overlayInfo */
        public List<String> overlaySequence;
        public HashMap<String, ChapterOverlay> overlayInfo;
        /** nesting level of the entry in the contents ("0" for top level) */
        public String header;

        private String mSeq;
        private String mTitle;
        private String mUrl;
        private String mAnchor;
        private String mOverlayPath;
        private String mIdref;

        public String getSeq() {
            return mSeq;
        }

        public void setSeq(String seq) {
            mSeq = seq;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        /** Chapter file, relative to the book's root folder. */
        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public String getAnchor() {
            return mAnchor;
        }

        public void setAnchor(String anchor) {
            mAnchor = anchor;
        }

        public String getOverlayPath() {
            return mOverlayPath;
        }

        public void setOverlayPath(String overlayPath) {
            mOverlayPath = overlayPath;
        }

        public String getIdref() {
            return mIdref;
        }

        public void setIdref(String idref) {
            mIdref = idref;
        }
    }

    private ArrayList<Chapter> mChapterList = new ArrayList<Chapter>();
    private ArrayList<ResourceVO> mResources = new ArrayList<ResourceVO>();
    private ArrayList<GlossaryVO> mGlossary = new ArrayList<GlossaryVO>();
    private ArrayList<String> mSpines = new ArrayList<String>();

    // nav entry
    private String mTitle;
    private String mBaseUrl;
    private String mAnchor;
    private ArrayList<TableOfContent> mChildren = new ArrayList<TableOfContent>();

    public ArrayList<Chapter> getChapterList() {
        return mChapterList;
    }

    public void addChapter(Chapter chapter) {
        mChapterList.add(chapter);
    }

    public void setResources(ArrayList<ResourceVO> resources) {
        mResources = resources;
    }

    public void setGlossary(ArrayList<GlossaryVO> glossary) {
        mGlossary = glossary;
    }

    /** Chapter files in reading order, relative to the book's root folder. */
    public ArrayList<String> getSpines() {
        return mSpines;
    }

    public void setSpines(ArrayList<String> spines) {
        mSpines = spines;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** File of the entry, relative to the contents file's folder. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getAnchor() {
        return mAnchor;
    }

    public void setAnchor(String anchor) {
        mAnchor = anchor;
    }

    public ArrayList<TableOfContent> getChildren() {
        return mChildren;
    }

    public void setChildren(ArrayList<TableOfContent> children) {
        mChildren = children;
    }
}
