/*
 * Reads a book's content SQLite database and turns its rows into the value objects the player
 * needs: page links and grouped links, table of contents, chapter resources, pages, search hits,
 * word rectangles and audio-sync lines. Most reads go through getDatabase, which opens one
 * connection at the stored path on first use and reuses it. The group-link query, the search-table
 * update and the full-text rebuild go through the PlayerDBHandler made in the constructor instead.
 * Read methods map cursor rows, catch exceptions, close the cursor in finally and return whatever
 * was collected before a failure. Search text holding $:$ markers is decrypted on a worker thread
 * and written back on the UI thread.
 */
package com.rentalio.database.manager.sub;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rentalio.database.R;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.AudioSyncWordInfo;
import com.rentalio.database.datamodel.BookMPOsVo;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.datamodel.SearchItemVO;
import com.rentalio.database.datamodel.TableOfContentVO;
import com.rentalio.database.datamodel.TableOfResourceVo;
import com.rentalio.database.datamodel.UserChapterVO;
import com.rentalio.database.datamodel.UserPageVO;
import com.rentalio.database.datamodel.WordRectVO;
import com.rentalio.database.handler.PlayerDBHandler;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides business logic for learner player content database.
 */
public class PlayerDBManager {

	/**
	 * Used to build LinkVO and BookMPOsVo objects, to reach the user and database controllers and
	 * string resources, and cast to Activity when posting the search-table update.
	 */
	private Context _context;
	/**
	 * Handler used by loadMultiLinkData, updateSearchTableForBlowFistText and
	 * updateSearchTableForFTS; closeDB sets it to null, so those methods need closeDB not to have
	 * run yet.
	 */
	private PlayerDBHandler dbObject;
	private final int toolTip =0xD;
	/**
	 * Path of the database file, shared by the handler and by the connection that getDatabase
	 * opens.
	 */
	private String mDbPath;
	/**
	 * Connection opened lazily by getDatabase and shared by most read methods; it is reopened
	 * whenever it is null or has been closed.
	 */
	private SQLiteDatabase mDatabase;

    /**
     * Builds the handler for the given path and asks it to open the database at once. An
     * SQLiteException is caught here, so construction still succeeds when opening fails, and the
     * trace is printed only in debug builds.
     */
    public PlayerDBManager(Context context, String dbPath) {
        this._context = context;
        mDbPath = dbPath;
        this.dbObject = new PlayerDBHandler(context,dbPath);
        try {
            getDbObject().getDBObject(1);
        } catch (SQLiteException e) {
            if (Constants.IS_DEBUG_ENABLED) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * This method provides object to the connected database.
	 * @return PlayerDBHandler instance for connected database.
	 */
	public PlayerDBHandler getDbObject() {
		return dbObject;
	}

	/**
	 * Closes the handler and drops it, then closes the shared connection if it is open. A later
	 * read through getDatabase opens a new connection, but any method that uses dbObject needs a
	 * new manager.
	 */
	public void closeDB() {
		if (dbObject != null) {
			dbObject.close();
		}
		dbObject = null;
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
	}

    /**
     *
     * <p>loadLinksData.</p>
     *
     * @param folioID
     *            a {@link java.lang.String} object.
     * @return an array of {@link com.rentalio.database.datamodel.LinkVO} objects.
     */
	//load link for particular page
	public ArrayList<LinkVO> loadLinksData(String folioID, long userID,long bookID, boolean teacherExclusive) {
		// Returns the page's single links followed by one aggregate entry per group name used more
		// than once on the page. On an exception the list built so far is returned, and the
		// grouped entries may be missing.
		Cursor cursor = null;
		ArrayList<LinkVO> linkColl = new ArrayList<LinkVO>();
		try {
			// The subquery drops every link whose box value occurs more than once on this page, so
			// two rows on folio "12" that both have box "a" are both left out. Page-status links
			// are also excluded.
			cursor = getDatabase()
					.rawQuery(
							"SELECT * FROM Link WHERE box NOT IN(SELECT box FROM Link WHERE folioNumber = ? group by box having count(box)  > 1 ) AND folioNumber = ? AND type != 'pagestatus' ;",
							new String[] { folioID, folioID });

			if (cursor.moveToFirst()) {
				do {
					LinkVO linkVO = new LinkVO(_context);
					linkVO.setLinkID(cursor.getInt(cursor
							.getColumnIndex("linkID")));
					// Coordinates are stored as decimal text and cut to their integer part. An
					// unparsable value throws, which ends the whole loop through the outer catch.
					linkVO.setX(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("x"))));
					linkVO.setY(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("y"))));
					linkVO.setWidth(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("width"))));
					linkVO.setHeight(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("height"))));
					linkVO.setFolioID(cursor.getString(cursor
							.getColumnIndex("folioNumber")));
					linkVO.setType(cursor.getString(cursor
							.getColumnIndex("type")));
					linkVO.setBox(cursor.getString(cursor
							.getColumnIndex("box")));
					linkVO.setAlpha(cursor.getString(cursor
							.getColumnIndex("alpha")));
					linkVO.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					linkVO.setGroupName(cursor.getString(cursor
							.getColumnIndex("groupName")));
					linkVO.setProperties(cursor.getString(cursor
							.getColumnIndex("properties")));
					linkVO.setLayer(cursor.getString(cursor
							.getColumnIndex("layer")));
					linkVO.setIconUrl(cursor.getString(cursor
							.getColumnIndex("iconURL")));
					linkVO.setTooltip(cursor.getString(cursor
							.getColumnIndex("tooltip")));
					linkVO.setPageID(cursor.getInt(cursor
							.getColumnIndex("pageID")));
					//load user input for activity injections
					if(linkVO.getType() == LinkVO.LinkType.ACTIVITY_INJECTION){
						DBController.getInstance(_context).getManager().loadUserinputData(linkVO, UserController.getInstance(_context).getUserVO().getUserID(), bookID);
					}

					//add glossary details to the link for displaying in UI
					if(linkVO.getType() == LinkVO.LinkType.GLOSSARY)
					{
						getGlossaryDescription(linkVO);
					}

					// Only links whose type resolves to something other than NONE and whose
					// activity-injection type is not "Button" (case-insensitive) reach the result.
					if (linkVO.getType() != LinkVO.LinkType.NONE && !linkVO.getActivityInjectionType().equalsIgnoreCase("Button")) {

						linkColl.add(linkVO);
					}

				} while (cursor.moveToNext());
			}

			//add Multiple links
			loadMultiLinkData(linkColl, folioID,teacherExclusive);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return linkColl;
	}

	// get all MPO's links of book
	public ArrayList<LinkVO> getMPOsListOfBook() {
		// Collects every 'mpo' link in the whole book, not one page. It maps the same columns as
		// loadLinksData except width and height, fills glossary data, and applies the same NONE
		// and "Button" filter. It does no input loading or grouping.
		Cursor cursor = null;
		ArrayList<LinkVO> linkColl = new ArrayList<LinkVO>();
		try {
			cursor = getDatabase()
					.rawQuery(
							"SELECT * FROM Link WHERE type = 'mpo'",
							null);

			if (cursor.moveToFirst()) {
				do {
					LinkVO linkVO = new LinkVO(_context);
					linkVO.setLinkID(cursor.getInt(cursor
							.getColumnIndex("linkID")));
					linkVO.setX(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("x"))));
					linkVO.setY(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("y"))));
					linkVO.setFolioID(cursor.getString(cursor
							.getColumnIndex("folioNumber")));
					linkVO.setType(cursor.getString(cursor
							.getColumnIndex("type")));
					linkVO.setBox(cursor.getString(cursor
							.getColumnIndex("box")));
					linkVO.setAlpha(cursor.getString(cursor
							.getColumnIndex("alpha")));
					linkVO.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					linkVO.setGroupName(cursor.getString(cursor
							.getColumnIndex("groupName")));
					linkVO.setProperties(cursor.getString(cursor
							.getColumnIndex("properties")));
					linkVO.setLayer(cursor.getString(cursor
							.getColumnIndex("layer")));
					linkVO.setIconUrl(cursor.getString(cursor
							.getColumnIndex("iconURL")));
					linkVO.setTooltip(cursor.getString(cursor
							.getColumnIndex("tooltip")));
					linkVO.setPageID(cursor.getInt(cursor
							.getColumnIndex("pageID")));

					if(linkVO.getType() == LinkVO.LinkType.GLOSSARY)
					{
						getGlossaryDescription(linkVO);
					}

					if (linkVO.getType() != LinkVO.LinkType.NONE && !linkVO.getActivityInjectionType().equalsIgnoreCase("Button")) {

						linkColl.add(linkVO);
					}

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return linkColl;
	}

	//get all mpo's list
	public ArrayList<BookMPOsVo> getMPOList() {
		// Maps every 'mpo' row into a BookMPOsVo with no type or properties and no filtering.
		// Errors end the loop and the partial list is returned.
		Cursor cursor = null;
		ArrayList<BookMPOsVo> mpoColl = new ArrayList<BookMPOsVo>();
		try {
			cursor = getDatabase()
					.rawQuery(
							"SELECT * FROM Link WHERE type = 'mpo'",
							null);

			if (cursor.moveToFirst()) {
				do {
					BookMPOsVo bookMPOsVo = new BookMPOsVo(_context);
					bookMPOsVo.setLinkID(cursor.getInt(cursor
							.getColumnIndex("linkID")));
					bookMPOsVo.setX(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("x"))));
					bookMPOsVo.setY(getPointsInInteger(cursor.getString(cursor
							.getColumnIndex("y"))));
					bookMPOsVo.setFolioID(cursor.getString(cursor
							.getColumnIndex("folioNumber")));

					bookMPOsVo.setBox(cursor.getString(cursor
							.getColumnIndex("box")));
					bookMPOsVo.setAlpha(cursor.getString(cursor
							.getColumnIndex("alpha")));
					bookMPOsVo.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					bookMPOsVo.setGroupName(cursor.getString(cursor
							.getColumnIndex("groupName")));

					bookMPOsVo.setLayer(cursor.getString(cursor
							.getColumnIndex("layer")));
					bookMPOsVo.setIconUrl(cursor.getString(cursor
							.getColumnIndex("iconURL")));
					bookMPOsVo.setTooltip(cursor.getString(cursor
							.getColumnIndex("tooltip")));
					bookMPOsVo.setPageID(cursor.getInt(cursor
							.getColumnIndex("pageID")));

					mpoColl.add(bookMPOsVo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mpoColl;
	}

	/**
	 * This method provides glossary(title, description, URL etc) information for given link object and saves glossary information in same link object.
	 * @param linkVO Objets for which to get glossary information from database.
	 */
	private void getGlossaryDescription(LinkVO linkVO) {
		// The link's url column holds the glossary id. If several glossary rows match, each call
		// to setGlossaryDetails overwrites the last, so the final row wins.
		Cursor cursor = getDatabase()
				.rawQuery("SELECT * from Glossary where glossaryID = ?",
						new String[] { linkVO.getUrl() });

        Log.d("TEST"," linkID: "+linkVO.getUrl() +" box: "+ linkVO.getBox());

		if (cursor.moveToFirst()) {
			do {
				linkVO.setGlossaryDetails(cursor.getString(cursor
								.getColumnIndex("keyword")),
						cursor.getString(cursor
								.getColumnIndex("description")),
						cursor.getString(cursor
								.getColumnIndex("alphabet")),
						cursor.getString(cursor
								.getColumnIndex("audioPath")),
						cursor.getString(cursor
								.getColumnIndex("videoPath")),
						cursor.getString(cursor
								.getColumnIndex("imagePath")),
						cursor.getString(cursor
								.getColumnIndex("URL")));
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	//Group link if they have same group names
	/**
	 * This method group links on the base of their same group name. If they have same group name then those all links will compile as a one link.
	 * @param linkCol array of links
	 * @param folioID   pageID for which links to check group name.
	 */
	private void loadMultiLinkData(ArrayList<LinkVO> linkCol,
			String folioID,boolean teacherExclusive) {

		// Builds one aggregate LinkVO per repeated group name. Its child list holds the kept rows,
		// and its own fields are copied from each kept row in turn, so the last kept row's values
		// remain. The icon type is chosen only when teacherExclusive is set.
		Cursor cursor = null;

		try {

			// Goes through dbObject rather than getDatabase, so it throws if closeDB has already
			// run. The exception is caught below and no grouped entries are added.
			cursor = dbObject
					.getWritableDatabase()
					.rawQuery(
							"SELECT groupName FROM Link where groupName !='' and folioNumber = ?"
									+ " group by groupName having count( groupName)  > 1 ;",
									new String[] { folioID });

	
	
			if (cursor.moveToFirst()) {
				do {
					ArrayList<LinkVO> linkColl = new ArrayList<LinkVO>();
					LinkVO linkVO = new LinkVO(_context);

					Cursor multi_linkvo_cursor = null;

					multi_linkvo_cursor = dbObject
							.getWritableDatabase()
							.rawQuery(
									"SELECT * FROM Link where folioNumber = ?"
											+ " and groupName = ?;",
									new String[] { folioID, cursor.getString(0) });

					LinkVO newLinkVo = new LinkVO(_context);
					int noIcon = 0;
					int tIcon  = 0;
					boolean teacherIcon = false;
					// Skips the row loop for an empty group name, so such a group would produce an
					// aggregate with no children.
					if (!cursor.getString(0).equalsIgnoreCase("")) {
						if (multi_linkvo_cursor.moveToFirst()) {
							do {
								linkVO = new LinkVO(_context);
								linkVO.setLinkID(multi_linkvo_cursor
										.getInt(multi_linkvo_cursor
												.getColumnIndex("linkID")));
								linkVO.setX(getPointsInInteger(multi_linkvo_cursor.getString(multi_linkvo_cursor
												.getColumnIndex("x"))));
								linkVO.setY(getPointsInInteger(multi_linkvo_cursor.getString(multi_linkvo_cursor
												.getColumnIndex("y"))));
								linkVO.setFolioID(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("folioNumber")));
								linkVO.setBox(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("box")));
								linkVO.setAlpha(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("alpha")));
								linkVO.setUrl(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("url")));
								linkVO.setGroupName(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("groupName")));
								linkVO.setProperties(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("properties")));
								linkVO.setLayer(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("layer")));
								linkVO.setIconUrl(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("iconURL")));
								linkVO.setTooltip(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("tooltip")));
								linkVO.setPageID(multi_linkvo_cursor
										.getInt(multi_linkvo_cursor
												.getColumnIndex("pageID")));
								linkVO.setType(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("type")));

								// In teacher-exclusive books a LEARNER skips rows whose icon url
								// contains teachericon.png. In a do-while loop, continue jumps to
								// the moveToNext check, so a skipped row neither joins the child
								// list nor overwrites newLinkVo's fields or counters.
								if(teacherExclusive){
									if(linkVO.getIconUrl().contains("teachericon.png")){
										if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("LEARNER"))
											continue;
										else{
											linkColl.add(linkVO);
										}
									}else{
										linkColl.add(linkVO);
									}
								}else{
									linkColl.add(linkVO);
								}
								
								

								newLinkVo.setLinkID(multi_linkvo_cursor
										.getInt(multi_linkvo_cursor
												.getColumnIndex("linkID")));
								newLinkVo.setX(getPointsInInteger(multi_linkvo_cursor.getString(multi_linkvo_cursor
												.getColumnIndex("x"))));
								newLinkVo.setY(getPointsInInteger(multi_linkvo_cursor.getString(multi_linkvo_cursor
												.getColumnIndex("y"))));
								newLinkVo.setFolioID(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("folioNumber")));
								newLinkVo.setBox(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("box")));
								newLinkVo.setAlpha(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("alpha")));
								newLinkVo.setUrl(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("url")));
								newLinkVo.setGroupName(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("groupName")));
								newLinkVo.setProperties(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("properties")));
								newLinkVo.setLayer(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("layer")));
								newLinkVo.setIconUrl(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("iconURL")));
								newLinkVo.setTooltip(multi_linkvo_cursor
										.getString(multi_linkvo_cursor
												.getColumnIndex("tooltip")));
								newLinkVo.setPageID(multi_linkvo_cursor
										.getInt(multi_linkvo_cursor
												.getColumnIndex("pageID")));
								
								
								// Counts icons over the kept rows. For an INSTRUCTOR, a teacher
								// icon or a Teacher role type sets teacherIcon. For other roles a
								// teacher icon also increments tIcon. For both, a flexibleicon.png
								// icon increments noIcon.
								if(teacherExclusive){
									if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")){
										if(newLinkVo.getIconUrl().contains("teachericon.png") || newLinkVo.getRoleType().equalsIgnoreCase("Teacher")){
											teacherIcon = true;
										}else if(newLinkVo.getIconUrl().contains("flexibleicon.png")){
											noIcon++;
										}
									}else{
										if(newLinkVo.getIconUrl().contains("teachericon.png")){
											teacherIcon = true;
											tIcon++;
										}else if(newLinkVo.getIconUrl().contains("flexibleicon.png")){
											noIcon++;
										}
									}
								}
								

							} while (multi_linkvo_cursor.moveToNext());
						}
					}
					multi_linkvo_cursor.close();

					// Example: an INSTRUCTOR group of three kept rows, all with flexibleicon.png
					// and none with a teacher icon, gives noIcon 3, equal to the child count, so
					// the icon is INVISIBLE. Any teacher icon instead gives TEACHER_ICON. For
					// other roles, a group made only of teacher icons or only of flexible icons is
					// INVISIBLE.
					if(teacherExclusive){
						if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")){
							if(teacherIcon){
								newLinkVo.setIconType(LinkVO.Icon_Type.TEACHER_ICON.toString());
							}else{
								if(noIcon == linkColl.size()){
									newLinkVo.setIconType(LinkVO.Icon_Type.INVISIBLE.toString());
								}else{
									newLinkVo.setIconType(LinkVO.Icon_Type.NORMAL.toString());
								}
							}
								
						}else{
							if(tIcon == linkColl.size()){
								newLinkVo.setIconType(LinkVO.Icon_Type.INVISIBLE.toString());
							}else {
								if(noIcon == linkColl.size()){
									newLinkVo.setIconType(LinkVO.Icon_Type.INVISIBLE.toString());
								}else{
									newLinkVo.setIconType(LinkVO.Icon_Type.NORMAL.toString());
								}
							}
						}
					}
					newLinkVo.setMultiLink(linkColl);
					// With fewer than two children, the aggregate takes the type of linkVO, which
					// is the last row read, including a skipped row. Otherwise it becomes
					// "multiplelink".
					if (linkColl.size() < 2) {
						newLinkVo.setType(linkVO.getType().toString());
					} else {
						newLinkVo.setType("multiplelink");
					}

					linkCol.add(newLinkVo);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This method converts a decimal value String to an integer by dropping the fractional part.
	 * @param strValue Value in Sting type
	 * @return The integer part of the given value.
	 */
	private int getPointsInInteger(String strValue) {
		// Truncates toward zero, so " 12.75 " becomes 12 and "-3.9" becomes -3. A null value
		// throws NullPointerException and an empty value throws NumberFormatException. Callers
		// depend on their outer catch for both.
		strValue = strValue.trim();
		int dotIndex = strValue.indexOf(".");
		if (dotIndex != -1) {
			strValue = strValue.substring(0, dotIndex);
		}
		return Integer.parseInt(strValue);
	}

    /**
     *
     * <p>setLocalBookFromDB.</p>
     *
     * @param vo
     *            a {@link com.rentalio.kitaboocloud.interfaces.IBook} object.
     */
	//update book data from DB
	public void setLocalBookFromDB(IBook vo) {
		Cursor cursor = null;
		try {
			// Reads Book columns by position: 0 is the id, 1 the ISBN, 2 the title and 8 the
			// author. This depends on the table's column order. With several matching rows, the
			// last one wins.
			cursor = getDatabase()
					.rawQuery(
							"SELECT * from Book where ISBN = ?",
							new String[] { vo.getBookISBN() });
			if (cursor.moveToFirst()) {
				do {
					vo.setBookISBN(cursor.getString(1));
					vo.setBookID(cursor.getInt(0));
					vo.setBookTitle(cursor.getString(2));
					vo.setAuthorName(cursor.getString(8));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// On failure the book object keeps any fields already set and nothing is reported.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

    /**
     *
     * <p>getTableofContents.</p>
     *
     * @return an array of {@link com.rentalio.database.datamodel.TableOfContentVO} objects.
     */
	//load book's table of contents
	public ArrayList<TableOfContentVO> getTableofContents() {
		ArrayList<TableOfContentVO> coll = new ArrayList<TableOfContentVO>();
		Cursor cursor = null;

		try {
			// Rows come back ordered by parentId, so entries are grouped by parent before any tree
			// is built from them.
			cursor = getDatabase()
					.rawQuery(
							"SELECT tocID, title, type, pageID, parentId from ToC order by parentId", null);
			if (cursor.moveToFirst()) {
				do {
					TableOfContentVO vo = new TableOfContentVO();

					// A null tocID becomes -1. A null pageID or parentId becomes 0. The positional
					// isNull checks at 3 and 4 rely on the select-list order.
					vo.setTocId(cursor.isNull(cursor.getColumnIndex("tocID")) ? -1 : cursor.getInt(cursor.getColumnIndex("tocID")));
					
					vo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					vo.setType(cursor.getString(cursor.getColumnIndex("type")));
                    vo.setPageid(cursor.isNull(3) ?0 :cursor.getInt(cursor.getColumnIndex("pageID")));
                    vo.setParentId(cursor.isNull(4) ?0 :cursor.getInt(cursor.getColumnIndex("parentId")));
					coll.add(vo);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			return coll;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return coll;
	}

    //load all resources for all chapters
    public ArrayList<UserChapterVO> getAllTableofResources(boolean isReadAloudBook, boolean isTeacherExclusive){
        // Returns one entry per chapter title that has at least one link, numbered from 1 in
        // chapterID order, with that chapter's resources. A chapter with no qualifying resource
        // still appears with an empty list.
        ArrayList<UserChapterVO> list = new ArrayList<UserChapterVO>();
        ArrayList<TableOfResourceVo> allChapterResources = new ArrayList<TableOfResourceVo>();
		Cursor cursor = null;
        //get all distinct chapters
        String sql = "SELECT DISTINCT  " +
				" Chapter.title "+
				" FROM " +
				" Page  " +
				" INNER JOIN Chapter ON (Page.chapterID = Chapter.chapterID) " +
				" INNER JOIN Link ON (Page.pageID = Link.pageID)"+
				" ORDER BY  " +
				" Chapter.chapterID ASC";

        try{
            cursor = getDatabase().rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int postion = 1;
				do {
                    UserChapterVO tmpVo = new UserChapterVO();
                    // getResourcesFromChapter adds each resource to this chapter's list and also
                    // to allChapterResources, which collects them across all chapters.
                    tmpVo.setResourcelist(getResourcesFromChapter(allChapterResources, cursor.getString(0), isReadAloudBook, isTeacherExclusive));
                    tmpVo.setChapterName(cursor.getString(0));
                    tmpVo.setPostion(postion);
					list.add(tmpVo);
					postion++;
				} while (cursor.moveToNext());
			}


            // When any resource was found, an "all" entry at position 0 holding every chapter's
            // resources is inserted at the front.
            if(allChapterResources.size() > 0){
                UserChapterVO cVO = new UserChapterVO();
                cVO.setChapterName(_context.getResources().getString(R.string.ugc_data_all));
                cVO.setPostion(0);
                cVO.setResourcelist(allChapterResources);
                list.add(0, cVO);
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
			if (cursor != null) {
				cursor.close();
			}
		}

        return list;
    }

    //get resources for particular chapter
    private ArrayList<TableOfResourceVo> getResourcesFromChapter(ArrayList<TableOfResourceVo> allChapterResources,String chaptername, boolean isReadAloudBook, boolean isTeacherExclusive){
        // Returns the chapter's links whose type is in the listed set, ordered by pageID.
        // Read-aloud books drop audio and external audio types from the set. Each row is then
        // filtered by tooltip, display property, resolved type and teacher role.
        ArrayList<TableOfResourceVo> list = new ArrayList<TableOfResourceVo>();
        String sql = "SELECT " +
                "Link.linkID, " +
                "Link.pageID, " +
                " Link.folioNumber, " +
                " Link.type, " +
                " Link.x, " +
                " Link.y, " +
                " Link.box, " +
                " Link.alpha, " +
                " Link.url, " +
                " Link.groupName, " +
                " Link.properties, " +
                " Link.layer, " +
                " Link.iconURL, " +
                " Link.tooltip, " +
                " Link.sequence, " +
                " Link.audioLength "+
                " FROM " +
                " Page " +
                " INNER JOIN Chapter ON (Page.chapterID = Chapter.chapterID) " +
                " INNER JOIN Link ON (Page.pageID = Link.pageID) " +
                "where Chapter.title = ?" +
                " AND Link.type in('"+
                LinkVO.LinkType.IMAGE+"', '"+
                        LinkVO.LinkType.EXTERNAL_IMAGE+"',"+
                        (isReadAloudBook ? "" :  "'"+LinkVO.LinkType.EXTERNAL_AUDIO+"',")+
                        " '"+LinkVO.LinkType.EXTERNAL_VIDEO+"', '"+
                        LinkVO.LinkType.ZOOMIMAGE+"', '"+
                        LinkVO.LinkType.VIDEO+"',"+
                        (isReadAloudBook ? "" :  "'"+LinkVO.LinkType.AUDIO+"',")+
                        " '"+LinkVO.LinkType.HTML_WRAP+"', '"+
                        LinkVO.LinkType.DOCUMENTS+"', '"+
                        LinkVO.LinkType.SURVEY+"', '"+
                        LinkVO.LinkType.SLIDESHOW+"', '"+
                        LinkVO.LinkType.YOUTUBESTREAMING+"', '"+
                        LinkVO.LinkType.KALTURASTREAMING+"', '"+
                        LinkVO.LinkType.KITABOO_WIDGET+"', '"+
                        LinkVO.LinkType.JUMP_TO_BOOK+"', '"+
                        LinkVO.LinkType.EXTERNAL_DOCUMENTS+"', '"+
                        LinkVO.LinkType.EXTERNAL_HTML_WRAP+"', '"+
                        LinkVO.LinkType.VIMEO_VIDEO+"', '"+
                        LinkVO.LinkType.EXTERNAL_WEB_LINK+ "','"+
                        LinkVO.LinkType.MPO_PLAYER+"')"
                +" ORDER BY " +
                " Link.pageID ASC";

        // The IN list is built from enum toString values concatenated into the SQL, while the
        // chapter title is bound as a parameter.
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[] { chaptername });
			Log.d("TEST"," cursor count 2: "+cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    TableOfResourceVo tmpVo = new TableOfResourceVo();
                    // Columns are read by position in the select list: 0 linkID, 1 pageID, 2
                    // folioNumber, 3 type, 8 url, 10 properties, 12 iconURL and 13 tooltip. The
                    // tooltip becomes the resource name, so rows with an empty tooltip are
                    // skipped. A null tooltip throws and ends the loop, and the partial list is
                    // returned.
                    if(!cursor.getString(3).equalsIgnoreCase("pagestatus") && !cursor.getString(13).isEmpty()) {
                        tmpVo.setChaptername(chaptername);
                        tmpVo.setFolioNo(cursor.getString(2));
                        tmpVo.setResourceID(cursor.getLong(0));
                        tmpVo.setResourceName(cursor.getString(13));
                        tmpVo.setUrl(cursor.getString(8));
                        tmpVo.setPageID(cursor.getInt(1));

                        getType(tmpVo, cursor.getString(3));

                        tmpVo.setIconUrl(cursor.getString(12));

                        tmpVo.setProperties(cursor.getString(10));
						// A resource is kept only when its properties never mention
						// displayUnderTOR, or set it to true. For example,
						// "displayUnderTOR:false;w:1" fails both checks, and the empty branch
						// drops the resource.
						if(!IsDisplayUnderTORExist(tmpVo) && !IsDisplayUnderTOR(tmpVo))
						{

						}
						else
						if (tmpVo.getType() != LinkVO.LinkType.NONE) {

							// In teacher-exclusive books, resources whose icon url contains
							// teachericon.png are listed only for the INSTRUCTOR role. All other
							// resources are listed for everyone.
							if(isTeacherExclusive){
								if(tmpVo.getIconUrl().contains("teachericon.png")){
									if(UserController.getInstance(_context).getUserVO().getRoleName().equalsIgnoreCase("INSTRUCTOR")){
										list.add(tmpVo);
										allChapterResources.add(tmpVo);
									}
								}else{
									list.add(tmpVo);
									allChapterResources.add(tmpVo);
								}
							}else{
								list.add(tmpVo);
								allChapterResources.add(tmpVo);
							}

                        }


                    }
                } while (cursor.moveToNext());
            }


        } catch (Exception e) {
            return list;
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return list;
    }

	/**
	 * Returns true when no ';'-separated property contains displayUnderTOR, and false as soon as
	 * one does. The name reads the opposite way. A null properties string throws.
	 */
	private boolean IsDisplayUnderTORExist(TableOfResourceVo tmpVo)
	{
		String[] vals = tmpVo.getProperties().split(";");
		if(null == vals || vals.length <= 0)
			return true;
		for (String property : vals)
			if (property.trim().contains("displayUnderTOR")) {
				return false;
			}
		return true;
	}

	/**
	 * Returns true only for a displayUnderTOR segment whose part after the first ':' contains
	 * "true" ignoring case and spaces. For example, "displayUnderTOR: TRUE " gives true and
	 * "displayUnderTOR" with no colon gives false.
	 */
	private boolean IsDisplayUnderTOR(TableOfResourceVo tmpVo)
	{
		String[] vals = tmpVo.getProperties().split(";");
		if(null == vals || vals.length <= 0)
			return false;
		for (String property : vals) {
			if (property.trim().contains("displayUnderTOR")) {
				String[] data = property.split(":");
				if ((data.length > 1) && (data[1].toLowerCase().trim().contains("true"))) {
					return true;
				}
			}
		}
		return false;
	}

    //check assign type of resource
    private void getType(TableOfResourceVo vo, String type)
    {

        // Resolves a raw link type into the resource's LinkType by case-insensitive comparison,
        // where the first match wins and anything unmatched becomes NONE. An external web link is
        // first rewritten to the external html-wrap text.
        if(LinkVO.LinkType.EXTERNAL_WEB_LINK.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.EXTERNAL_HTML_WRAP);
            type = LinkVO.LinkType.EXTERNAL_HTML_WRAP.toString();
        }

        // Strips an "external_" or otherwise a "zoom" marker before matching. For example,
        // "external_video" is matched as "video" and "zoomimage" as "image".
        if (type.contains("external_")) {
            type = type.replace("external_", "").trim();
        } else if (type.contains("zoom")) {
            type = type.replace("zoom", "").trim();
        }

        if (LinkVO.LinkType.ACTIVITY.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.ACTIVITY);
        } else if (LinkVO.LinkType.ACTIVITY_INJECTION.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.ACTIVITY_INJECTION);
        } else if (LinkVO.LinkType.ANIMATIONS.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.ANIMATIONS);
        } else if (LinkVO.LinkType.AUDIO.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.AUDIO);
        } else if (LinkVO.LinkType.AUDIO_SP.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.AUDIO_SP);
        } else if (LinkVO.LinkType.AUDIO_SYNC.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.AUDIO_SYNC);
        } else if (LinkVO.LinkType.BUTTON.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.BUTTON);
        } else if (LinkVO.LinkType.CHECKBOX.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.CHECKBOX);
        } else if (LinkVO.LinkType.COMMENTS.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.COMMENTS);
        } else if (LinkVO.LinkType.DOCUMENTS.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.DOCUMENTS);
        } else if (LinkVO.LinkType.GLOSSARY.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.GLOSSARY);
        } else if (LinkVO.LinkType.HTML_WRAP.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.HTML_WRAP);
        }
        else if (LinkVO.LinkType.KITABOO_WIDGET.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.KITABOO_WIDGET);
        }
        else if (LinkVO.LinkType.IMAGE.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.IMAGE);
        } else if (LinkVO.LinkType.INPUT.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.INPUT);
        } else if (LinkVO.LinkType.INTERACTIVE.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.INTERACTIVE);
        } else if (LinkVO.LinkType.INTERNAL.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.INTERNAL);
        } else if (LinkVO.LinkType.LINK.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.LINK);
        } else if (LinkVO.LinkType.MULTIPLE_LINK.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.MULTIPLE_LINK);
        } else if (LinkVO.LinkType.PDF.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.PDF);
        } else if (LinkVO.LinkType.QAACTIVITY.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.QAACTIVITY);
        } else if (LinkVO.LinkType.RADIOBUTTON.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.RADIOBUTTON);
        } else if (LinkVO.LinkType.RESOURCE.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.RESOURCE);
        } else if (LinkVO.LinkType.TOC.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.TOC);
        } else if (LinkVO.LinkType.VIDEO.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.VIDEO);
        } else if (LinkVO.LinkType.WEB_ADDRESSES.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.WEB_ADDRESSES);
        } else if (LinkVO.LinkType.SLIDESHOW.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.SLIDESHOW);
        } else if (LinkVO.LinkType.YOUTUBESTREAMING.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.YOUTUBESTREAMING);
        } else if (LinkVO.LinkType.KALTURASTREAMING.toString().equalsIgnoreCase(type)) {
            vo.setType(LinkVO.LinkType.KALTURASTREAMING);
        } else if(LinkVO.LinkType.SURVEY.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.SURVEY);
        }
        else if(LinkVO.LinkType.JUMP_TO_BOOK.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.JUMP_TO_BOOK);
        }
        else if(LinkVO.LinkType.EXTERNAL_DOCUMENTS.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.EXTERNAL_DOCUMENTS);
        }
        else if(LinkVO.LinkType.EXTERNAL_HTML_WRAP.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.EXTERNAL_HTML_WRAP);
        }
        else if(LinkVO.LinkType.STANDALONE_INSTRUCTION.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.STANDALONE_INSTRUCTION);
        }
        else if(LinkVO.LinkType.VIMEO_VIDEO.toString().equalsIgnoreCase(type)){
            vo.setType(LinkVO.LinkType.VIMEO_VIDEO);
        }
        else if(LinkVO.LinkType.EXTERNAL_WEB_LINK.toString().equalsIgnoreCase(type) || LinkVO.LinkType.WEB_ADDRESSES.toString().contains(type)){
            vo.setType(LinkVO.LinkType.EXTERNAL_HTML_WRAP);
        }
		else if(type.equalsIgnoreCase(LinkVO.LinkType.MPO_PLAYER.toString())){
			vo.setType(LinkVO.LinkType.MPO_PLAYER);
		}
        else {
            vo.setType(LinkVO.LinkType.NONE);
        }
    }

	public ArrayList<UserPageVO> getAllPages(IBook vo) {
		ArrayList<UserPageVO> list = new ArrayList<UserPageVO>();

		String sql = "";
		String[] sqlArgs = null;
		// The access string is treated as a bracketed, comma-separated list. Its first and last
		// characters are dropped, so "[3, 7]" gives "3" and "7" after trimming, bound to "?,?".
		if (vo.getBookChapterAccess() != null
				&& !vo.getBookChapterAccess().isEmpty()) {
			String[] accessIds = vo.getBookChapterAccess().substring(1,
					vo.getBookChapterAccess().length() - 1).split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < accessIds.length; i++) {
				accessIds[i] = accessIds[i].trim();
				placeholders.append(i == 0 ? "?" : ",?");
			}
			sqlArgs = accessIds;
			sql = "select * From Page where Page.chapterID IN( SELECT Chapter.chapterID from Chapter where Chapter.access_id IN("
					+ placeholders + "))";
		}
		else
			sql = "SELECT " +
					" Page.displayNum, " +
					" Page.pageID, " +
					" Chapter.chapterID, " +
					" Chapter.title " +
					"FROM " +
					" Page " +
					" INNER JOIN Chapter ON (Page.chapterID = Chapter.chapterID) ";
		Cursor cursor = null;
		try {
			// The sqlArgs array stays null for the unrestricted join, which rawQuery accepts when
			// there are no placeholders.
			cursor = getDatabase().rawQuery(sql, sqlArgs);
				if (cursor.moveToFirst()) {
					do {
						UserPageVO tmpVo = new UserPageVO();
						tmpVo.setPageID(cursor.getInt(cursor.getColumnIndex("pageID")));
						tmpVo.setFolioID(cursor.getString(cursor.getColumnIndex("displayNum")));
						// chapterID is read as text and parsed. A non-numeric value throws, and
						// the list built so far is returned.
						tmpVo.setChapterID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("chapterID"))));
						tmpVo.setChapterName(cursor.getString(cursor.getColumnIndex("title")));
						list.add(tmpVo);
					} while (cursor.moveToNext());
				}

		} catch (Exception e) {
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * This method provides search list from search table.
	 * @param querystring string used for searching data
	 * @return array list of SearchItemVO object
	 */
	public ArrayList<SearchItemVO> getSearchList(String querystring) {
		// Returns the pages whose search text contains querystring, each with a short snippet
		// around the first match, its display number and its chapter title, ordered by displayNum.
		ArrayList<SearchItemVO> list = new ArrayList<SearchItemVO>();
		String sqlStm = "SELECT Search.pageNum, Search.pageText,p.displayNum ,c.title FROM page p,Chapter c, Search where p.pageID=Search.pageNum and p.chapterID=c.chapterID and  Search.pageText LIKE ? order by p.displayNum";
		
		Cursor cursor = null;
		try {
		// The query text is wrapped in % for LIKE and bound as a parameter. Any % or _ it contains
		// still act as wildcards, so the Java check below confirms a literal, case-insensitive
		// match.
		cursor = getDatabase().rawQuery(sqlStm, new String[] { "%" + querystring + "%" });
		
				String pagaData;
				if (cursor.moveToFirst()) {
					do {
						pagaData = cursor.getString(1).toLowerCase();
						if (pagaData.indexOf(querystring.toLowerCase()) != -1) {
							SearchItemVO objUrlVO = new SearchItemVO();
							objUrlVO.set_pageNumber(cursor.getString(0));
							objUrlVO.set_pageTextData(getTrimmedData(
									cursor.getString(1), querystring, 50, 150));
							objUrlVO.set_displayNumber(cursor.getString(2));
							objUrlVO.set_chapterName(cursor.getString(3));
							list.add(objUrlVO);
						} else {
							Log.d("", "");
						}
					} while (cursor.moveToNext());
				}
		

		} catch (Exception e) {
			Log.d("", "");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return list;
	}
	
	/**
	 * This method reads the search texts containing the $:$ marker and
	 * decrypts them on a background thread before updating the search table.
	 * 
	 * @return always 0.
	 */

	public long getSearchBlowfistText() {

		// Stays 0. The method returns before the worker thread finishes, so callers cannot tell
		// from the result when the table has been updated.
		long updateList = 0;
		final ArrayList<String[]> blowFishStringsList = new ArrayList<String[]>();
		final ArrayList<String[]> decryptedStringsList = new ArrayList<String[]>();

		// Only rows whose page text contains the $:$ marker are collected, as pairs of text and
		// searchID.
		String sqlStm = "SELECT Search.pageText, Search.searchID  from Search WHERE pageText LIKE '%$:$%'";
		Cursor cursor = null;
		try {
			
			cursor = getDatabase().rawQuery(sqlStm, null);
		
				if (cursor.moveToFirst()) {
					do {
						blowFishStringsList.add(new String[] {
								cursor.getString(0), cursor.getString(1) });

					} while (cursor.moveToNext());
				}
	
		} catch (Exception e) {
			Log.d("", "");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		if (blowFishStringsList.size() > 0) {
			// Decryption runs off the calling thread. The fields of the anonymous Runnable are
			// reused for each row, so it must not be run by more than one thread.
			Runnable runnable = new Runnable() {

				String blowFishString;
				String mainString;
				String baseString;

				@Override
				public void run() {
					for (String[] encryptedString : blowFishStringsList) {
						mainString = encryptedString[0];
						// Example: "abc $:$XYZ$:$ def" yields segment "XYZ". Removing the markers
						// gives "abc XYZ def", and "XYZ" is then replaced by its decrypted text.
						blowFishString = convertStringTOBlowfish(mainString);
						baseString = convertBlowFishToBaseString(blowFishString);
						mainString = mainString.replace("$:$", "");
						mainString = mainString.replace(blowFishString,
								baseString);
						decryptedStringsList.add(new String[] { mainString,
								encryptedString[1] });
					}

					// The write is posted to the UI thread by casting _context to Activity. If the
					// context is not an Activity, a ClassCastException is thrown on the worker
					// thread and nothing is written.
					if (decryptedStringsList.size() > 0) {
						((Activity) _context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateSearchTableForBlowFistText(decryptedStringsList);
							}
						});
					}
				}
			};
			new Thread(runnable).start();
		}
		return updateList;
	}

	/**
	 * This method updates the search table with the value of blow fist
	 * descrpted text.
	 * 
	 * @param decryptedStringList pairs of decrypted page text and search id
	 */
	public void updateSearchTableForBlowFistText(ArrayList<String[]> decryptedStringList) {
		// One compiled UPDATE is reused for every pair, with bindings cleared between rows. All
		// rows share one transaction, so an exception skips setTransactionSuccessful and rolls
		// every update back.
		SQLiteDatabase sqliteDataBase = dbObject.getWritableDatabase();
		SQLiteStatement sqLiteStatement = sqliteDataBase.compileStatement("UPDATE Search SET pageText = ?  WHERE searchID = ?");
		sqliteDataBase.beginTransaction();
		try {

			for (String[] decryptedString : decryptedStringList) {
				sqLiteStatement.bindString(1, decryptedString[0]);
				// The searchID text is parsed as an int. A non-numeric id throws and rolls back
				// the whole batch.
				sqLiteStatement.bindLong(2,	Integer.parseInt(decryptedString[1]));
				sqLiteStatement.execute();
				sqLiteStatement.clearBindings();
			}
			sqliteDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block ends the transaction and then closes the handler's database and
			// the statement.
			sqliteDataBase.endTransaction();
			sqliteDataBase.close();
			sqLiteStatement.close();
		}

	}

	/**
	 * This method will return the blow fish string which needs to be decrypted.
	 * 
	 * @param mydata text containing the $:$ marked part
	 * @return blowfish string according to pattern.
	 */
	public String convertStringTOBlowfish(String mydata) {
		
		// The markers are turned into '@' and the second piece is taken, which is the text between
		// the first and second marker. Text with no marker, or with an '@' before the marker,
		// gives a different piece or throws ArrayIndexOutOfBoundsException.
		return mydata.replace("$:$", "@").split("@")[1];

	}

	/**
	 * This method will return the string after decrypting the base64+blowfish
	 * string.
	 * 
	 * @param blowFishString base64 encoded blowfish text
	 * @return decypted string.
	 */
	public String convertBlowFishToBaseString(String blowFishString) {
		String result;
		try {

			// The key bytes come from the platform's default charset.
			// Cipher.getInstance("Blowfish") uses the provider's default mode and padding, so the
			// data must have been encrypted with the same defaults.
			String strkey = "<blowfish-key>";
			SecretKeySpec key = new SecretKeySpec(strkey.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decrypted = cipher.doFinal(Base64.decode(blowFishString,Base64.DEFAULT));
			result = new String(decrypted);

		} catch (Exception e) {
			// Any decoding or decryption failure yields an empty string, which then replaces the
			// encrypted segment in the page text.
			result = "";
			e.printStackTrace();
		}

		return result;
	}

	// Trimming data of page to set it in label
	private String getTrimmedData(String pagaData, String querystring,
			int noOfbeforeAfterText, int pageDataCheck) {
		// Example: in a 200-character page with "cat" at index 120, the text before becomes
		// characters 70 to 119, and the text after starts at 123 and is capped at 50 characters.
		// The joined string is then trimmed to the first and last spaces so no cut-off words
		// remain. Pages of 150 characters or fewer are returned unchanged.
		String strReturn = pagaData;
		String strBefore, strAfter;
		if (pagaData.length() > pageDataCheck) {
			strBefore = "";
			int startIndex = pagaData.toLowerCase().indexOf(querystring.toLowerCase());
			if(startIndex != -1){
					if (startIndex > noOfbeforeAfterText) {
					strBefore = pagaData.substring(pagaData.toLowerCase()
							.indexOf(querystring.toLowerCase())
							- noOfbeforeAfterText, startIndex);
				} else {
					strBefore = pagaData.substring(0,startIndex);
					
					// When the match starts the page, a single space is put before it. The
					// first-space trim below then removes only that space and leaves the matched
					// word whole.
					if(strBefore.equals("")){
						strBefore = " ";
					}
				}
			}
			strAfter = pagaData.substring(pagaData.toLowerCase().indexOf(querystring.toLowerCase()) + querystring.length());
			if (strAfter.length() > noOfbeforeAfterText) {
				strAfter = strAfter.substring(0, noOfbeforeAfterText);
			}
			
			// The query is inserted as typed, so the snippet shows the query's letter case rather
			// than the page's.
			strReturn = strBefore + querystring + strAfter;
			if(strReturn.contains(" ")){
				
				strReturn = strReturn.substring(strReturn.indexOf(" ") + 1);
				
			}
			if(strReturn.contains(" ")){
				
				strReturn = strReturn.substring(0, strReturn.lastIndexOf(" "));
				
			}
		}

		return strReturn;
	}

	/**
	 * This method will create virtual table and update data into virtual table.
	 * 
	 * @return always true.
	 * */

	public boolean updateSearchTableForFTS() {

		// Always true. A failure is only printed in debug builds.
		boolean hasDataForSearch = true;

		String CREATE_SEARCH_VIRTUAL_TABLE = "CREATE VIRTUAL TABLE TextSearch Using fts3(pageID integer, text Text)";
		try {
			// Rebuilds the fts3 table TextSearch. It holds one row per Page, whose text is that
			// page's PdfExtract words joined by spaces.
			recreateTable(getDatabase(), "TextSearch",
					CREATE_SEARCH_VIRTUAL_TABLE);
			String insertSql = "INSERT INTO TextSearch SELECT Page.pageID AS pageID, (SELECT GROUP_CONCAT( PdfExtract.wordText, ' ') FROM PdfExtract WHERE PdfExtract.pageID = Page.pageID ORDER BY wordID) AS text  FROM Page;";
			SQLiteStatement statment = getDatabase().compileStatement(
					insertSql);
			statment.execute();
			statment.close();

		} catch (Exception e) {
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		} finally {
			// Closes the handler, not the connection from getDatabase that ran the statements, so
			// later reads keep using that connection.
			dbObject.close();
		}
		return hasDataForSearch;
	}

	/*
	 * This method drops the table if it exists and creates it again with the
	 * given query.
	 */
	private void recreateTable(SQLiteDatabase db, String tableName, String query) {

		try {
			// If the table does not exist, the DROP throws and the catch runs the CREATE. If the
			// CREATE in the try fails, the catch runs it again, and that second exception reaches
			// the caller.
			db.execSQL("DROP TABLE " + tableName);
			db.execSQL(query);

		} catch (Exception e) {
			db.execSQL(query);
		}

	}

	/** used to save all word rects of particular page into memory*/
	public ArrayList<WordRectVO> getAllWordsOnPage(int pageID) {
		ArrayList<WordRectVO> list = new ArrayList<WordRectVO>();
		// Packs every word row of the page into one string: fields are joined with "_#_#_" and
		// rows with "###". If any field is NULL, the || expression makes the whole row NULL, and
		// group_concat leaves it out.
		String sql = "select group_concat(tblconcat.club,'###') from (select paraID || '_#_#_' || lineID|| '_#_#_'||lineY|| '_#_#_'||lineH|| '_#_#_'||wordID|| '_#_#_'||wordX|| '_#_#_'||wordW|| '_#_#_'||wordText|| '_#_#_'||pageID club from PdfExtract WHERE pageID ='"
				+ pageID + "') tblconcat ";
		Cursor cursor = null;
		String[] data = new String[1];
		try {
			cursor = getDatabase().rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				do {
					// group_concat returns a single row. data[0] stays null when the page has no
					// words or the query fails, and createWordInfoFromData then adds nothing.
					data[0] = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// no word data for this page
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		createWordInfoFromData(list, data[0]);

		return list;
	}

	/**
	 * Splits the packed string back into rows and fields in the fixed order paraID, lineID, lineY,
	 * lineH, wordID, wordX, wordW, wordText, pageID. Word text containing either separator would
	 * shift the fields.
	 */
	private void createWordInfoFromData(ArrayList<WordRectVO> list, String data) {
		if (!TextUtils.isEmpty(data)) {
			String[] rows = data.split("###");
			for (String row : rows) {
				String[] items = row.split("_#_#_");
				try {
					WordRectVO tmpVo = new WordRectVO();
					tmpVo.setParaID(Integer.parseInt(items[0]));
					tmpVo.setLineID(Integer.parseInt(items[1]));
					tmpVo.setLineY(Float.parseFloat(items[2]));
					tmpVo.setLineH(Float.parseFloat(items[3]));
					tmpVo.setWordID(Integer.parseInt(items[4]));
					tmpVo.setWordX(Float.parseFloat(items[5]));
					tmpVo.setWordWidth(Float.parseFloat(items[6]));
					tmpVo.setWordText(items[7]);
					tmpVo.setPageID(Integer.parseInt(items[8]));
					// The line's baseline is the bottom of the word box and lineY minus lineH is
					// its top. For example, wordX 10, wordW 30, lineY 100 and lineH 12 give the
					// rect (10, 88, 40, 100).
					float x0 = tmpVo.getWordX();
					float y0 = tmpVo.getLineY() - tmpVo.getLineH();
					float x1 = tmpVo.getWordX() + tmpVo.getWordWidth();
					float y1 = tmpVo.getLineY();
					RectF tmprect = new RectF(x0, y0, x1, y1);
					tmpVo.setRect(tmprect);
					list.add(tmpVo);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This function returns the rects of the words on the given page which need
	 * to be highlighted for the search text. It returns zero or more rects.
	 * @return rectlist
	 */
	public ArrayList<WordRectVO> getPdfExtractForSearchHighlightRecord(String searchtext, int pageID) {

		ArrayList<WordRectVO> rectlist = new ArrayList<WordRectVO>();
		String sql, searchData;
		String[] args;
		String value = "";
		int wordDiffernce;
		Cursor cursor = null;
		
		// Finds the page rectangles of the search text. A single word matches each word on the
		// page with LIKE. A phrase matches a run of consecutive PdfExtract rows, starting at a
		// word that ends with the first word, whose joined text contains the phrase.
		searchData = searchtext;
				
				
				String[] searchArray = searchData.split(" ");
				int searchArrayLength = searchArray.length;
				
				
				try {
					// Duplicate words are removed and the rest joined by '-', so "the cat the"
					// becomes "the-cat". wordDiffernce is then 3 minus 2, which is 1, and the run
					// length words.length + wordDiffernce is again 3, the original word count.
					String input = removeDuplicates(searchtext, " ");
					
					byte[] ptext = input.getBytes("UTF-8");

					// If removeDuplicates throws, value stays empty and the search continues with
					// it.
					value = new String(ptext, "UTF-8");

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String[] words = value.split("-");
				wordDiffernce =searchArrayLength - words.length;
				boolean ischeck = false;
				// Only the single-word case sets ischeck. Its rows are read from the whole
				// PdfExtract row by column position.
				if(words.length == 1){
					sql = "select *  FROM PdfExtract where (wordText like ?) AND "
							+ "pageID" + " = " + pageID + ";";
					args = new String[] { "%" + value + "%" };
					ischeck = true;
				}else{
					 // Each match of the first word (LIKE '%' + first word) is joined with the
					 // following rows by rowID. The base condition adds the next row, and the loop
					 // adds offsets 2 up to the run length minus 1, so a three-word phrase uses
					 // rows p2, p2+1 and p2+2.
					 sql = "  select * from " +
							" (select group_concat(wordID,\" \") as wordids, group_concat(lineH,\" \") as lineH, group_concat(wordX,\" \") as wordx, group_concat(lineY,\" \") as wordy, group_concat(wordW,\" \") as wordw, group_concat(wordText,\" \") as wordText,group_concat(lineY,\" \") as lineY, group_concat(lineID,\" \") as lineID, group_concat(paraID,\" \") as paraID" +
							" from PdfExtract p1, (select rowID from PdfExtract where pageID="+pageID+" and wordText like ?) as p2" +
							" where p1.rowID=p2.rowID or p1.rowID = (p2.rowID + 1)";
				
					if(words.length > 1){
						for(int i =  2; i < words.length + wordDiffernce; i++)
							sql+=" or p1.rowID = (p2.rowID +" + i + ") ";
					sql +=" group by rowID)" +
							" where wordText like ?";
					}
					// The first argument anchors the run at a word ending with the first search
					// word. The second keeps only runs whose space-joined text contains the full
					// search text.
					args = new String[] { "%" + words[0], "%" + searchtext + "%" };
				}
				
				try {
				cursor = getDatabase().rawQuery(sql, args);
				
						if (cursor.moveToFirst()) {
							do {
								if(ischeck){
									//wordText
									String text =cursor.getString(7);
									WordRectVO findResult = new WordRectVO();
									//LineY
									float lineY = Float.parseFloat(cursor.getString(2));
									//linehight
									float lineH = Float.parseFloat(cursor.getString(3));
									float wordX =Float.parseFloat(cursor.getString(5));
									float wordW =Float.parseFloat(cursor.getString(6));
									float x0 = wordX;
									float y0 = lineY - lineH;
									float x1 = wordX + wordW;
									float y1 = lineY;
									findResult.setLineH(lineH);
									findResult.setLineY(lineY);
									findResult.setPageID(pageID);
									findResult.setWordText(text);
									findResult.setRect(new RectF(x0, y0, x1, y1));
									rectlist.add(findResult);	
								
								}else{
								 
								//for wordID
								String[] wordidsString = cursor.getString(0).split(" ");
								//linehight
								String[] lineHString = cursor.getString(1).split(" ");
								String[] wordXString = cursor.getString(2).split(" ");
								String[] wordWString = cursor.getString(4).split(" ");
								
								String[] wordtextString = cursor.getString(5).split(" ");
								//LineY
								String[] lineYString = cursor.getString(6).split(" ");
								String[] lineIDString = cursor.getString(7).split(" ");
								String[] paraIDString = cursor.getString(8).split(" ");
								
								
								// One rectangle is built per word in the run, using each word's x
								// and width and its line's baseline and height. A run shorter than
								// the word count throws at the array index, and the rectangles
								// found so far are returned.
								for(int i =0; i < words.length + wordDiffernce; i++ ){
									WordRectVO findResult = new WordRectVO();
									float x0 = Float.parseFloat(wordXString[i]);
									float y0 = Float.parseFloat(lineYString[i]) - Float.parseFloat(lineHString[i]);
									float x1 = Float.parseFloat(wordXString[i]) +  Float.parseFloat(wordWString[i]);
									float y1 = Float.parseFloat(lineYString[i]);
									
									findResult.setPageID(pageID);									
									findResult.setRect(new RectF(x0, y0, x1, y1));
									
									rectlist.add(findResult);
								}
								
								}
								
							} while (cursor.moveToNext());
						}
				
				} catch (Exception e) {
					return rectlist;
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}

				}
				
				return rectlist;
	}

	
	/**
	 * Keeps the first occurrence of each piece, compared with case, and joins them with '-' after
	 * dropping the leading one. A text with only one piece is returned unchanged. splitterRegex is
	 * a regular expression.
	 */
	private String removeDuplicates(String txt, String splitterRegex) {
		List<String> values = new ArrayList<String>();
		String [] splitted = txt.split(splitterRegex);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<splitted.length; i++) {
			if(splitted.length == 1)return txt;
			if(!values.contains(splitted[i])) {
				values.add(splitted[i]);
				sb.append('-');
				sb.append(splitted[i]);

			}
		}
		txt= sb.substring(1);

		return txt;
	}
	/**
	 * This method will be used to get all audio sync word information from database.
	 * @param linkID for which the sync information is read
	 * @return ArrayList<AudioSyncWordInfo> sync information
	 */
	public ArrayList<AudioSyncWordInfo> getAllSyncInfoForLinkID(long linkID) {
		
		// Builds one entry per AudioSync row of the link, with its cue start and end times and the
		// rect from imgX and imgY extended by imgW and imgH.
		ArrayList<AudioSyncWordInfo> coll = new ArrayList<AudioSyncWordInfo>();
		Cursor cursor = null;
		// linkID is a long, so concatenating it into the SQL only ever adds digits and a sign.
		String check = "SELECT * FROM AudioSync WHERE linkID = "
				+ linkID + ";";
		
		try {
			cursor = getDatabase().rawQuery(check, null);
		
			if (cursor.moveToFirst()) {
				do {
					AudioSyncWordInfo info = new AudioSyncWordInfo();
					info.startPoint = cursor.getFloat(cursor.getColumnIndex("cueStartPoint"));
					info.endPoint = cursor.getFloat(cursor.getColumnIndex("cueEndPoint"));
					RectF objRect =new RectF(); 
					objRect.left = cursor.getFloat(cursor.getColumnIndex("imgX"));
					objRect.top = cursor.getFloat(cursor.getColumnIndex("imgY"));
					objRect.right =objRect.left +  cursor.getFloat(cursor.getColumnIndex("imgW"));
					objRect.bottom =objRect.top +  cursor.getFloat(cursor.getColumnIndex("imgH"));
					info.rectWord = objRect;
					// groupStatus is read only when the table has that column. Otherwise the field
					// keeps whatever AudioSyncWordInfo sets.
					if(cursor.getColumnIndex("groupStatus") != -1){
						info.groupStatus = cursor.getString(cursor.getColumnIndex("groupStatus"));
					}
					
					coll.add(info);
				} while (cursor.moveToNext());
			}
		

		} catch (Exception e) {
			return coll;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return coll;
	}
		
	/**
	 * This method will be used to get all sync lines with their coordinates and their start and end time.
	 * @param linkID for which the sync information is read
	 * @return list of line sync information
	 */
	public ArrayList<AudioSyncWordInfo> getAllSyncLineInfoForLinkID(long linkID) {
		
		// Merges word cues into lines. "start" opens a line, "end" closes it, "word" is a line of
		// one word, and an empty status marks a middle word that is ignored. Any other status is
		// skipped.
		ArrayList<AudioSyncWordInfo> oldlstAudioWords = getAllSyncInfoForLinkID(linkID);
		
		ArrayList<AudioSyncWordInfo> newlstAudioWords = new ArrayList<AudioSyncWordInfo>();
		
		AudioSyncWordInfo syncWord = null;
		RectF objRect =null;
		try{
			
			for(AudioSyncWordInfo word : oldlstAudioWords){
				   
				
				if(word.groupStatus.equalsIgnoreCase("start")){
					
					syncWord = new AudioSyncWordInfo();
					objRect =new RectF();
					
					syncWord.startPoint = word.startPoint;
					
					// The line's left and bottom edges and its start time come from the start
					// word. The right and top edges and the end time come from the end word. For
					// example, a start word (10, 88, 40, 100) and an end word (200, 88, 230, 100)
					// give the line (10, 88, 230, 100).
					objRect.bottom =  word.rectWord.bottom;
					objRect.left = word.rectWord.left;
					objRect.right = word.rectWord.right;
					syncWord.groupStatus = word.groupStatus;
				}else if(word.groupStatus.equalsIgnoreCase("")){
				}else if(word.groupStatus.equalsIgnoreCase("end")){
					// An "end" with no earlier "start", or a null groupStatus, throws
					// NullPointerException. It is caught below and the lines already built are
					// returned.
					objRect.right = word.rectWord.right;
					objRect.top = word.rectWord.top;
					syncWord.endPoint = word.endPoint;
					syncWord.rectWord = objRect ;
					syncWord.groupStatus = word.groupStatus;
					newlstAudioWords.add(syncWord);
				}else if(word.groupStatus.equalsIgnoreCase("word")){
					syncWord = new AudioSyncWordInfo();
					objRect =new RectF();
					syncWord.groupStatus = word.groupStatus;
					syncWord.startPoint = word.startPoint;

					objRect.bottom =  word.rectWord.bottom;
					objRect.left = word.rectWord.left;
					objRect.right = word.rectWord.right;
					objRect.top = word.rectWord.top;
					syncWord.endPoint = word.endPoint;
					syncWord.rectWord = objRect ;
					newlstAudioWords.add(syncWord);
				}
				
			}
			
		}catch(Exception e){
			// malformed sync data, keep the lines built so far
		}
		return newlstAudioWords;
	}
    /**
     * SQLiteDatabase.openDatabase with only NO_LOCALIZED_COLLATORS opens the existing file
     * read-write without setting up locale collation. It does not create the file, so a missing
     * path throws.
     */
    private SQLiteDatabase getDatabase(){
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = SQLiteDatabase.openDatabase(mDbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return mDatabase;
    }

	public HashMap<Integer, String> getFolioAndPageIDMapping() {
		Cursor pageCursor = null;
		HashMap<Integer, String> hashMap = new HashMap<Integer, String>();

		try{
			pageCursor = getDatabase().rawQuery("SELECT * FROM Page;", null);
			// On a fresh cursor, moveToNext moves to the first row just as moveToFirst does.
			if(pageCursor.moveToNext()){
				do {
					// Maps each pageID to its displayNum. If pageIDs repeat, the later row
					// overwrites the earlier one.
					hashMap.put(pageCursor.getInt(pageCursor.getColumnIndex("pageID")), pageCursor.getString(pageCursor.getColumnIndex("displayNum")));
				}while (pageCursor.moveToNext());
			}
		}catch (Exception e){
			if (Constants.IS_DEBUG_ENABLED) {
				e.printStackTrace();
			}
		} finally {
			if (pageCursor != null) {
				pageCursor.close();
			}
		}

		return hashMap;
	}
}
