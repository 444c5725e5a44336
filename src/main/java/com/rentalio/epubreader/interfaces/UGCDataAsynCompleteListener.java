package com.rentalio.epubreader.interfaces;

import com.rentalio.epubreader.datamodel.HighlightVO;

import java.util.ArrayList;

/**
 * Receives the highlights GetUGCDataAsync read for the user and book.
 */
public interface UGCDataAsynCompleteListener {
    void onTaskCompleted(ArrayList<HighlightVO> highlights);
}
