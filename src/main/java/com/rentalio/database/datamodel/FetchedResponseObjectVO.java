package com.rentalio.database.datamodel;

import java.util.ArrayList;

/**
 * Sharing data of one highlight/note fetched from the collaboration service: its server id and
 * the ids of the users it is shared with.
 */
public class FetchedResponseObjectVO {

    private String mUGCID;
    private ArrayList<Integer> mUserList;

    public FetchedResponseObjectVO(String ugcID, ArrayList<Integer> userList) {
        mUGCID = ugcID;
        mUserList = userList;
    }

    public String getUGCID() {
        return mUGCID;
    }

    public ArrayList<Integer> getUserList() {
        return mUserList;
    }
}
