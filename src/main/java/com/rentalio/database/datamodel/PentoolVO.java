/*
 * Holds one pen stroke annotation: its page and folio ids, color, thickness, style, captured
 * points, and local, server, sync and submit state, most of it through plain getters and setters,
 * several of which implement IUgc. getpentoolData builds a JSON object from color, width, a fixed
 * style, the points and the tool data, and returns it escaped by Utils.escapeString. arrayToPath
 * turns any point list into a smoothed android Path. After destroy the point list is null, so
 * serializing then yields an empty string and adding a point throws.
 */
package com.rentalio.database.datamodel;

import android.graphics.Path;
import android.graphics.Point;

import com.rentalio.kitaboocloud.interfaces.IDestroyable;
import com.rentalio.database.interfaces.IUgc;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PentoolVO implements IDestroyable, IUgc {

	private String mPageID;

	private String mColor;

	private int mThickness = 0;

	private int mStyle = 0;

	private String mLinkColor = null;

	private String mFolioID;

	private long mUgcID = 0;

	private String mDate;

	public boolean mIsSynced;

	/**
	 * Defaults to "N" and is only read or replaced through getMode and setMode.
	 */
	private String mMode = "N";

	/**
	 * Local id reported by getLocalID, kept apart from mUgcID, which getUGCID reports.
	 */
	private long mPentoolID = 0;

	private boolean mIsSubmitted = false;

	private float mPentoolPathArea;

	private boolean mIsDoneClicked = false;

	private boolean mPentool = true;

	public boolean ismPentool() {
		return mPentool;
	}

	public void setmPentool(boolean mPentool) {
		this.mPentool = mPentool;
	}

	public String getmToolData() {
		return mToolData;
	}

	public void setmToolData(String mToolData) {
		this.mToolData = mToolData;
	}

	private String mToolData;

	public int getThickness() {
		return mThickness;
	}

	public void setThickness(int mThickness) {
		this.mThickness = mThickness;
	}

	public String getLinkColor() {
		return mLinkColor;
	}

	public void setLinkColor(String mLinkIdColor) {
		this.mLinkColor = mLinkIdColor;
	}

	/**
	 * setPointarray stores the caller's list itself rather than a copy, so later changes on either
	 * side are shared.
	 */
	private ArrayList<Point> pointarray = new ArrayList<Point>();

	public void addPointsToPointArray(Point point) {
		pointarray.add(point);

	}

	public void setPointarray(ArrayList<Point> pointarray) {
		this.pointarray = pointarray;
	}

	public ArrayList<Point> getPointarray() {
		return pointarray;
	}

	public PentoolVO() {
	}

	@Override
	public void destroy() {
		// Slots are nulled and the list cleared before the field is dropped, so anyone else
		// holding this same list also sees it emptied.
		if (pointarray != null) {
			for (int i = 0; i < pointarray.size(); i++) {
				pointarray.set(i, null);
			}
			pointarray.clear();
			pointarray = null;
		}

		mThickness = 0;
		// Color becomes an empty string rather than null.
		mColor = "";
	}

	/**
	 * @return the mPageID
	 */
	public String getPageID() {
		return mPageID;
	}

	/**
	 * @param pageId
	 *            the mPageID to set
	 */
	public void setPageId(String pageId) {
		this.mPageID = pageId;
	}

	public int getStyle() {
		return mStyle;
	}

	public void setStyle(int mStyle) {
		this.mStyle = mStyle;
	}

	/**
	 * @param mColor
	 *            the mColor to set
	 */
	public void setColor(String mColor) {
		this.mColor = mColor;
	}

	/**
	 * @return the mColor
	 */
	public String getColor() {
		return mColor;
	}

	public boolean isSubmitted() {
		return mIsSubmitted;
	}

	public void setIsSubmitted(boolean _isSubmitted) {
		mIsSubmitted = _isSubmitted;
	}

	public boolean isDoneClicked() {
		return mIsDoneClicked;
	}

	public void setIsDoneClicked(boolean _isDoneClicked) {
		this.mIsDoneClicked = _isDoneClicked;
	}

	public float getPentoolPathArea() {
		return mPentoolPathArea;
	}

	public void setPentoolPathArea(float mPentoolPathArea) {
		this.mPentoolPathArea = mPentoolPathArea;
	}

	/* Returns the pen stroke as an escaped JSON string */
	public String getpentoolData() {
		return createJsonStringForCollabService();
	}

	private String createJsonStringForCollabService() {

		String jsonScribbleBodyAsString = "";

		try {
			JSONObject json = new JSONObject();
			json.put("LineColor", getColor());
			json.put("LineWidth", getThickness());
			// Written as the string "0" whatever mStyle holds.
			json.put("LineStyle", "0");
			ArrayList<Point> mArr = getPointarray();
			JSONArray ob = new JSONArray();
			for (int k = 0; k < mArr.size(); k++) {
				JSONObject obj = new JSONObject();
				obj.put("x", mArr.get(k).x);
				obj.put("y", mArr.get(k).y);
				ob.put(obj);
			}

			json.put("PathPoints", ob);

			// With org.json, putting a null value removes the key, so "toolData" is left out when
			// no tool data was set.
			json.put("toolData", this.getmToolData());

			// Any exception while building, such as a null point list, leaves the result as the
			// empty string.
			jsonScribbleBodyAsString = Utils.escapeString(json.toString());
		} catch (Exception e) {
		}

		return jsonScribbleBodyAsString;
	}

	/* Builds a smoothed path, skipping points closer than 4 px to the last used one */
	public Path arrayToPath(ArrayList<Point> points) {

		Path _mPath = new Path();

		int X = 0;
		int Y = 0;

		// Works on copies so the caller's Point objects stay unchanged.
		ArrayList<Point> tmpPointList = new ArrayList<Point>();

		for (int i = 0; i < points.size(); i++) {

			Point tmpP = new Point(points.get(i).x, points.get(i).y);
			tmpPointList.add(tmpP);
		}

		for (int i = 0; i < tmpPointList.size(); i++) {
			Point p = tmpPointList.get(i);
			p.x = p.x;
			p.y = p.y;

			// An empty list returns an empty Path; the first point only moves the pen and becomes
			// the anchor.
			if (i == 0) {
				_mPath.moveTo(p.x, p.y);
				X = p.x;
				Y = p.y;

			} else {
				float dx = Math.abs(p.x - X);
				float dy = Math.abs(p.y - Y);
				// Points within 3 px on both axes of the anchor are skipped. From anchor (10,10),
				// point (12,13) gives dx 2 and dy 3 and is dropped; (15,10) gives dx 5, so quadTo
				// uses (10,10) as control and ends at (12,10) by integer halving. (15,10) then
				// becomes the anchor. The path stops at the midpoint toward the last kept point,
				// never at the point itself.
				if ((dx >= 4) || (dy >= 4)) {
					_mPath.quadTo(X, Y, (p.x + X) / 2, (p.y + Y) / 2);
					X = p.x;
					Y = p.y;

				}
			}

		}

		return _mPath;

	}

	/**
	 * @return the mIsCreatedbyME
	 */
	public boolean isCreatedbyME() {
		return mIsCreatedbyME;
	}

	/**
	 * @param isCreatedbyME
	 *            the mIsCreatedbyME to set
	 */
	public void setCreatedbyME(boolean isCreatedbyME) {
		this.mIsCreatedbyME = isCreatedbyME;
	}

	/**
	 * New strokes count as created by the current user unless set otherwise.
	 */
	private boolean mIsCreatedbyME = true;

	/**
	 * @return the mUgcID
	 */
	@Override
	public long getUGCID() {
		return mUgcID;
	}

	/**
	 * @param ugcID
	 *            the mUgcID to set
	 */
	public void setUgcID(long ugcID) {
		this.mUgcID = ugcID;
	}

	@Override
	public String getMode() {
		return mMode;
	}

	public void setMode(String mode) {
		mMode = mode;
	}

	@Override
	public boolean getSyncStatus() {
		// The field is public, so it can also be changed without setSyncStatus.
		return this.mIsSynced;
	}

	@Override
	public void setSyncStatus(boolean status) {
		mIsSynced = status;
	}

	@Override
	public long getLocalID() {
		return mPentoolID;
	}

	@Override
	public void setLocalID(long localID) {
		mPentoolID = localID;
	}

	@Override
	public String getDateTime() {
		return mDate;
	}

	@Override
	public void setDateTime(String _dateTime) {
		mDate = _dateTime;
	}

	@Override
	public String getFolioID() {
		return mFolioID;
	}

	@Override
	public void setFolioID(String _folioID) {
		mFolioID = _folioID;
	}
}
