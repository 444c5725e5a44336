/*
 * Builds a stored book's table of contents from the app's SQLite database and parses
 * table-of-contents files on disk into trees of TableOfContent entries. getTOC walks the book's
 * TOC rows in toc_seq order and runs a nested Overlay query for each chapter. It then adds the
 * resources, glossary and spine lists, each of which opens and closes its own database connection,
 * and stores the result as the current TOC. parseTableOfContents picks an NCX (DOM) or XHTML
 * (jsoup) parser by file suffix and keeps the resulting list in mTableOfContents. One shared
 * instance from getObject holds all of this state, along with the engine, book type and page size.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentalio.epubreader.Utility.Constants;
import com.rentalio.epubreader.database.DatabaseHelper;
import com.rentalio.epubreader.datamodel.BookInfo;
import com.rentalio.epubreader.datamodel.ChapterOverlay;
import com.rentalio.epubreader.datamodel.GlossaryVO;
import com.rentalio.epubreader.datamodel.ResourceVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpubPageHelper implements Constants {
	/**
	 * Created on the first getObject call and returned by every later call, so every caller shares
	 * the same TOC and page-size fields.
	 */
	private static EpubPageHelper INSTANCE = null;

	private int mBookWidth;

	private int mBookHeight;

	private EpubEngine epubEngine;

	/**
	 * current currentBook's TOC
	 */
	private TableOfContent currentbookToc;
	// number of pager in epub book
	public int numberofpager = 1;

	public String BookTyep;

	/**
	 * Top-level entries from the last parseTableOfContents call; it is set to null when that parse
	 * threw.
	 */
	ArrayList<TableOfContent> mTableOfContents;

	public String getBookTyep() {
		return BookTyep;
	}

	public void setBookTyep(String bookTyep) {
		BookTyep = bookTyep;
	}

	public EpubEngine getEpubEngine() {
		return epubEngine;
	}

	public void setEpubEngine(EpubEngine epubEngine) {
		this.epubEngine = epubEngine;
	}

	private EpubPageHelper() {

	}

	public static EpubPageHelper getObject() {
		if (INSTANCE == null) {
			INSTANCE = new EpubPageHelper();
		}
		return INSTANCE;
	}

	public void calculatePager() {
	}

	public TableOfContent getToc() {
		return currentbookToc;
	}

	/**
	 * Reads the TOC rows for mBook's id from the database and, for each row, attaches that
	 * chapter's overlay entries. It then adds resources, glossary and spine, caches the result in
	 * currentbookToc and returns it. A book with no rows still gets a TOC with no chapters but
	 * with the three lists filled.
	 */
	public TableOfContent getTOC(BookInfo mBook, Context context) {

		TableOfContent toc = new TableOfContent();
		// here database helper is used/called to retrive/fetch the toc data
		String table = "TOC";

		String[] columns = { "toc_seq", "toc_title", "toc_url", "toc_anchor",
				"toc_overlaypath", "toc_idref", "toc_header" };

		String selection = "toc_book_id=?";
		String[] selectionArgs = { String.valueOf(mBook.getId()) };
		String groupBy = null;
		String having = null;
		String seq = "toc_seq";

		String ovtable = "Overlay";

		String[] ovcolumns = { "overlay_parid", "overlay_text",
				"overlay_audio", "overlay_clipstart", "overlay_clipend" };

		DatabaseHelper chaekDB = new DatabaseHelper(context);
		SQLiteDatabase db = chaekDB.getReadableDatabase();

		// fetching the TOC data
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				groupBy, having, seq);

		while (cursor.moveToNext()) {

			int seqno = cursor.getInt(cursor.getColumnIndex("toc_seq"));
			String title = cursor.getString(cursor.getColumnIndex("toc_title"));
			String url = cursor.getString(cursor.getColumnIndex("toc_url"));
			String anchor = cursor.getString(cursor
					.getColumnIndex("toc_anchor"));
			String overlaypath = cursor.getString(cursor
					.getColumnIndex("toc_overlaypath"));
			String idref = cursor.getString(cursor.getColumnIndex("toc_idref"));
			String header = cursor.getString(cursor
					.getColumnIndex("toc_header"));

			// Overlays are matched to a chapter by book id plus the chapter's idref, and ordered
			// by _id so the sequence list follows row insertion order.
			String ovselection = "overlay_book_id=? and overlay_chapter_idref=?";
			String[] ovselectionArgs = { String.valueOf(mBook.getId()), idref };

			String orderby = "_id";

			Cursor ovCursor = db.query(ovtable, ovcolumns, ovselection,
					ovselectionArgs, null, null, orderby);

			TableOfContent.Chapter chapter = new TableOfContent.Chapter();

			// sqOverlay keeps every par id in order, while the map keys by par id. If a par id
			// appears twice, both entries stay in the list but the map holds only the later row's
			// data.
			List<String> sqOverlay = new ArrayList<String>();
			HashMap<String, ChapterOverlay> hsChapterOverlay = new HashMap<String, ChapterOverlay>();
			while (ovCursor.moveToNext()) {

				String overlay_parid = ovCursor.getString(ovCursor
						.getColumnIndex("overlay_parid"));
				String overlay_text = ovCursor.getString(ovCursor
						.getColumnIndex("overlay_text"));
				String overlay_audio = ovCursor.getString(ovCursor
						.getColumnIndex("overlay_audio"));
				String overlay_clipstart = ovCursor.getString(ovCursor
						.getColumnIndex("overlay_clipstart"));
				String overlay_clipend = ovCursor.getString(ovCursor
						.getColumnIndex("overlay_clipend"));

				ChapterOverlay chOverlay = new ChapterOverlay();
				chOverlay.setParId(overlay_parid);
				chOverlay.setText(overlay_text);
				chOverlay.setAudio(overlay_audio);
				chOverlay.setClipBegin(overlay_clipstart);
				chOverlay.setClipEnd(overlay_clipend);

				hsChapterOverlay.put(overlay_parid, chOverlay);
				sqOverlay.add(overlay_parid);
			}
			ovCursor.close();

			chapter.overlayInfo = hsChapterOverlay;
			chapter.overlaySequence = sqOverlay;

			chapter.setSeq(String.valueOf(seqno));
			chapter.setTitle(title);
			chapter.setUrl(url);
			chapter.setAnchor(anchor);
			chapter.setOverlayPath(overlaypath);
			chapter.setIdref(idref);
			chapter.header = header;
			toc.addChapter(chapter);

		}

		cursor.close();

		// fetching the resources
		db.close();
		chaekDB.close();
		toc.setResources(getResources(context, mBook.getId()));
		toc.setGlossary(getGlossary(context, mBook.getId()));
		toc.setSpines(getSpine(context, mBook.getId()));
		currentbookToc = toc;
		return toc;
	}

	/**
	 * A path ending in ".ncx" is parsed as NCX XML; any other path is parsed as XHTML. On any
	 * exception mTableOfContents becomes null and the stack trace is printed.
	 */
	public void parseTableOfContents(String tocPath) {

		if (tocPath.endsWith(".ncx")) {
			try {

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

				Document doc = dBuilder.parse(new File(tocPath));
				mTableOfContents = getNavPointFromXML(doc);

			} catch (Exception e) {
				mTableOfContents = null;

				e.printStackTrace();
			}
		} else {
			try {

				
				// jsoup reads the file using UTF-8 as the charset name.
				org.jsoup.nodes.Document jsDoc = Jsoup.parse((new File(tocPath) ), "UTF-8");
				mTableOfContents = getNavPointFromXHTML(jsDoc);

			} catch (Exception e) {
				mTableOfContents = null;

				e.printStackTrace();
			}
		}

	}

	/**
	 * Only the first navMap is used, tried first unprefixed and then as "ncx:navMap". Each of its
	 * direct navPoint children becomes one top-level entry. The method returns an empty list when
	 * no navMap exists.
	 */
	public ArrayList<TableOfContent> getNavPointFromXML(Document doc) {
		ArrayList<TableOfContent> vo = new ArrayList<TableOfContent>();
		NodeList navMap = doc.getElementsByTagName("navMap");

		if (navMap.getLength() == 0) {
			navMap = doc.getElementsByTagName("ncx:navMap");
		}

		if (navMap != null) {

			if (navMap.getLength() > 0) {
				Element navMapElement = (Element) navMap.item(0);
				List<Element> nodePoints = getChildrenByTagName(
						navMapElement, "navPoint");
				if (nodePoints != null) {
					for (int i = 0; i < nodePoints.size(); i++) {
						TableOfContent navVO = new TableOfContent();
						recursivelyFillNavItem(nodePoints.get(i), navVO);
						vo.add(navVO);
					}
				}
			}
		}
		return vo;
	}

	/**
	 * Returns the direct element children of parent whose node name equals
	 * name.
	 */
	public static List<Element> getChildrenByTagName(Element parent,
			String name) {
		List<Element> nodeList = new ArrayList<Element>();

		// Only direct children are checked, not deeper descendants. The comparison uses
		// getNodeName, so a prefixed name such as "ncx:navPoint" does not match "navPoint".
		for (Node child = parent.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (name.equals(child.getNodeName())) {
					nodeList.add((Element) child);

				}
			}
		}

		return nodeList;
	}

	/**
	 * Fills vo from one navPoint and recurses into its nested navPoints to any depth. The title is
	 * the full text content of the first navLabel, including any surrounding whitespace.
	 */
	private void recursivelyFillNavItem(Element item, TableOfContent vo) {
		List<Element> nodeLabel = getChildrenByTagName(item, "navLabel");

		if (nodeLabel != null && nodeLabel.size() > 0) {
			vo.setTitle(nodeLabel.get(0).getTextContent());
		}

		List<Element> nodeContent = getChildrenByTagName(item, "content");

		if (nodeContent != null && nodeContent.size() > 0) {
			// The content src is split on '#'. For example, "ch1.xhtml#sec2" gives base
			// "ch1.xhtml" and anchor "sec2", while "ch1.xhtml" leaves the anchor unset.
			String[] split = nodeContent.get(0).getAttribute("src").split("#");
			String baseURL = split[0];
			vo.setBaseUrl(baseURL);
			if (split.length > 1) {
				vo.setAnchor(split[1]);
			}

		}

		List<Element> nodePoints = getChildrenByTagName(item, "navPoint");

		if (nodePoints != null) {

			for (int i = 0; i < nodePoints.size(); i++) {

				TableOfContent objVO = new TableOfContent();

				// Each child is added to the parent's list before it is filled, so the parent
				// keeps the child object that the recursion then populates.
				vo.getChildren().add(objVO);

				recursivelyFillNavItem(nodePoints.get(i), objVO);
			}
		}

	}

	/**
	 * Picks the first nav element that has an attribute whose key contains ":type" (for example
	 * epub:type) with the value "toc", and builds the tree from it. It returns null when no such
	 * nav exists, unlike the NCX path, which returns an empty list.
	 */
	public ArrayList<TableOfContent> getNavPointFromXHTML(org.jsoup.nodes.Document jsDoc) {
		ArrayList<TableOfContent> vo = null;
		Elements objColl = jsDoc.select("nav");

		boolean itemFound = false;
		org.jsoup.nodes.Element navItem = null;
		for (int i = 0; i < objColl.size() && !itemFound; i++) {
			org.jsoup.nodes.Element item = objColl.get(i);
			List<Attribute> attrs = item.attributes().asList();
			for (int j = 0; j < attrs.size(); j++) {
				if (attrs.get(j).getKey().contains(":type")) {
					if (attrs.get(j).getValue().equals("toc")) {
						navItem = item;
						itemFound = true;
						break;
					}

				}
			}
		}

		if (navItem != null) {
			vo = getTocFromXHTML(navItem);
		}
		return vo;
	}

	/**
	 * Turns the li items of the ol lists directly under parent into entries, recursing into each
	 * li for nested lists. It returns null rather than an empty list when no items are found, so
	 * leaf entries keep their default children. An li without an a or span child is skipped, and
	 * so is any list nested inside it.
	 */
	public ArrayList<TableOfContent> getTocFromXHTML(org.jsoup.nodes.Node parent) {
		ArrayList<org.jsoup.nodes.Node> nodes = findListItems(parent);
		ArrayList<TableOfContent> coll = null;

		if (nodes.size() != 0) {
			coll = new ArrayList<TableOfContent>();

			for (org.jsoup.nodes.Node item : nodes) {

				TableOfContent tmpVO = new TableOfContent();

				org.jsoup.nodes.Node content = findAnchorOrSpan(item);

				if (content != null) {

					// A span usually has no href, and jsoup then returns an empty string. In that
					// case the base URL is "" and no anchor is set.
					String href = content.attributes().get("href");
					String text = ((org.jsoup.nodes.Element) content).text();
					String[] split = href.split("#");
					String baseURL = split[0];

					// Recursing on the li itself finds an ol nested directly inside that item.
					ArrayList<TableOfContent> subItems = getTocFromXHTML(item);

					if (subItems != null) {
						tmpVO.setChildren(subItems);
					}

					tmpVO.setTitle(text);
					tmpVO.setBaseUrl(baseURL);

					if (split.length > 1) {
						tmpVO.setAnchor(split[1]);
					}

					coll.add(tmpVO);
				}
			}
		}
		return coll;
	}

	/**
	 * Collects li children of ol elements that sit directly under parent. Names are lowercased and
	 * trimmed before comparison, and ul lists are not searched.
	 */
	private ArrayList<org.jsoup.nodes.Node> findListItems(org.jsoup.nodes.Node parent) {
		ArrayList<org.jsoup.nodes.Node> items = new ArrayList<org.jsoup.nodes.Node>();
		for (org.jsoup.nodes.Node node : parent.childNodes()) {
			if (node.nodeName().toLowerCase(Locale.getDefault()).trim().equals("ol")) {
				for (org.jsoup.nodes.Node child : node.childNodes()) {
					if (child.nodeName().toLowerCase(Locale.getDefault()).trim().equals("li")) {
						items.add(child);
					}
				}
			}
		}

		return items;
	}

	/**
	 * Returns the last direct a or span child, since the loop keeps overwriting item. It returns
	 * null when there is none.
	 */
	private org.jsoup.nodes.Node findAnchorOrSpan(org.jsoup.nodes.Node parent) {
		org.jsoup.nodes.Node item = null;
		for (org.jsoup.nodes.Node node : parent.childNodes()) {
			if ("a".equals(node.nodeName().toLowerCase(Locale.getDefault()).trim())
					|| ("span".equals(node.nodeName().toLowerCase(Locale.getDefault()).trim()))) {
				item = node;
			}
		}

		return item;
	}

	/**
	 * Returns spine_url values for the book, filtered on the toc_book_id column. The query has no
	 * ORDER BY, so rows come back in the order the database yields them.
	 */
	private ArrayList<String> getSpine(Context con, long bookid) {
		ArrayList<String> list = new ArrayList<String>();
		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String spinetable = "Spine";
		String[] spinecolumns = { "spine_url" };

		String spineselection = "toc_book_id=?";
		String[] spineselectionArgs = { String.valueOf(bookid) };

		Cursor spinurcursor = db.query(spinetable, spinecolumns,
				spineselection, spineselectionArgs, null, null, null);

		while (spinurcursor.moveToNext()) {

			String spine_url = spinurcursor.getString(spinurcursor
					.getColumnIndex("spine_url"));

			list.add(spine_url);
		}
		spinurcursor.close();
		db.close();
		chaekDB.close();

		return list;

	}

	/**
	 * Builds one GlossaryVO per Glossary row whose bm_book_id matches, copying the five columns
	 * unchanged.
	 */
	private ArrayList<GlossaryVO> getGlossary(Context con, long bookid) {
		ArrayList<GlossaryVO> list = new ArrayList<GlossaryVO>();
		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String gltable = "Glossary";
		String[] glcolumns = { "glossary_id", "definition", "audio", "video",
				"translation" };

		String glselection = "bm_book_id=?";
		String[] glselectionArgs = { String.valueOf(bookid) };

		Cursor glosscursor = db.query(gltable, glcolumns, glselection,
				glselectionArgs, null, null, null);

		while (glosscursor.moveToNext()) {

			String glossary_id = glosscursor.getString(glosscursor
					.getColumnIndex("glossary_id"));
			String defination = glosscursor.getString(glosscursor
					.getColumnIndex("definition"));
			String audio = glosscursor.getString(glosscursor
					.getColumnIndex("audio"));
			String video = glosscursor.getString(glosscursor
					.getColumnIndex("video"));
			String translation = glosscursor.getString(glosscursor
					.getColumnIndex("translation"));

			GlossaryVO vo = new GlossaryVO();
			vo.setDefination(defination);
			vo.setAudio(audio);
			vo.setVideo(video);
			vo.setGlossary_id(glossary_id);
			vo.setTranslation(translation);

			list.add(vo);
		}
		glosscursor.close();
		db.close();
		chaekDB.close();

		return list;
	}

	/**
	 * Builds one ResourceVO per Resources row whose bm_book_id matches, copying the type, caption
	 * and href.
	 */
	private ArrayList<ResourceVO> getResources(Context con, long bookid) {
		ArrayList<ResourceVO> list = new ArrayList<ResourceVO>();
		DatabaseHelper chaekDB = new DatabaseHelper(con);
		SQLiteDatabase db = chaekDB.getReadableDatabase();
		String restable = "Resources";
		String[] rescolumns = { "resources_type", "resources_caption",
				"resources_href" };

		String resselection = "bm_book_id=?";
		String[] resselectionArgs = { String.valueOf(bookid) };

		Cursor rescursor = db.query(restable, rescolumns, resselection,
				resselectionArgs, null, null, null);

		while (rescursor.moveToNext()) {

			String type = rescursor.getString(rescursor
					.getColumnIndex("resources_type"));
			String caption = rescursor.getString(rescursor
					.getColumnIndex("resources_caption"));
			String href = rescursor.getString(rescursor
					.getColumnIndex("resources_href"));

			ResourceVO vo = new ResourceVO();
			vo.setType(type);
			vo.setCaption(caption);
			vo.setHref(href);
			list.add(vo);
		}
		rescursor.close();
		db.close();
		chaekDB.close();

		return list;

	}

	/**
	 * Reads an asset file and joins its lines with no separator, so the lines "a" and "b" give
	 * "ab". Any exception, including one thrown partway through the read, makes the result "".
	 */
	public String readFileAsString(Context con, String filePath) {
		String results = "";
		String line;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(con
					.getResources().getAssets().open(filePath)));

			while ((line = br.readLine()) != null) {

				results = results + line;
			}
			br.close();
		} catch (Exception e) {
			results = "";
		}

		return results;
	}

	public int getmBookWidth() {
		return mBookWidth;
	}

	public void setmBookWidth(int mBookWidth) {
		this.mBookWidth = mBookWidth;
	}

	public int getmBookHeight() {
		return mBookHeight;
	}

	public void setmBookHeight(int mBookHeight) {
		this.mBookHeight = mBookHeight;
	}

}
