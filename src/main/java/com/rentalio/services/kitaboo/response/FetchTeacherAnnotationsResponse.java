/*
 * Holds the teacher annotations of a FETCH_TEACHER_ANNOTATIONS_REQUEST reply. The getter returns
 * an empty list until one is set.
 */
package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

public class FetchTeacherAnnotationsResponse extends ServiceStatusResponse {
	private ArrayList<FetchTeacherAnnotationVO> mListOfAnnotation = new ArrayList<FetchTeacherAnnotationVO>();

	public FetchTeacherAnnotationsResponse() {
		super(Constants.SERVICETYPES.FETCH_TEACHER_ANNOTATIONS_REQUEST);
	}

	public ArrayList<FetchTeacherAnnotationVO> getListOfAnnotataion() {
		return mListOfAnnotation;
	}

	/**
	 * Stores the given list itself; passing null makes the getter return null.
	 */
	public void setListOfAnnotataion(ArrayList<FetchTeacherAnnotationVO> list) {
		this.mListOfAnnotation = list;
	}
}
