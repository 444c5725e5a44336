package com.rentalio.services.kitaboo.response;

import com.rentalio.database.datamodel.ScormVO;
import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

/**
 * Reply of the SCORM save and fetch requests; a fetch fills the list of records.
 */
public class ScormActivityResponce extends ServiceStatusResponse {
	private ArrayList<ScormVO> _listOfData = new ArrayList<ScormVO>();

	public ScormActivityResponce() {
		super(Constants.SERVICETYPES.SCORMLISTREQUEST);
	}

	public ArrayList<ScormVO> get_listOfData() {
		return _listOfData;
	}

	public void set_listOfData(ArrayList<ScormVO> listOfData) {
		this._listOfData = listOfData;
	}
}
