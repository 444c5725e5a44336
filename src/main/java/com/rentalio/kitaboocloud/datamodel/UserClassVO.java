/*
 * Holds one class entry of a book as plain fields: an id, a role id and role name, a
 * last-page-sync id and suspend data. Through IClass only the id, the last-page-sync id (under
 * getLastPageSync) and the suspend data can be read; every field starts null and keeps whatever
 * string its setter receives.
 */
package com.rentalio.kitaboocloud.datamodel;

import com.rentalio.kitaboocloud.interfaces.IClass;

/**
 * A class a book is associated with, as listed in the book list ("classList").
 */
public class UserClassVO implements IClass {

    private String mID;
    private String mRoleID;
    private String mRoleName;
    private String mLastPageSyncID;
    private String mSuspendData;

    @Override
    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public void setRoleID(String roleID) {
        mRoleID = roleID;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    @Override
    public String getLastPageSync() {
        return mLastPageSyncID;
    }

    public void setLastPageSyncID(String lastPageSyncID) {
        mLastPageSyncID = lastPageSyncID;
    }

    @Override
    public String getSuspendData() {
        return mSuspendData;
    }

    public void setSuspendData(String suspendData) {
        mSuspendData = suspendData;
    }
}
