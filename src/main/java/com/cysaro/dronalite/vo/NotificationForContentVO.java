/*
 * Holds the id, title and type strings of one content item; the no-arg constructor leaves each as
 * "", and the three-argument one stores what it is given.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * NotificationsFeedsVO holds one of these inside the serialized DataVO, so this class stays
 * Serializable.
 */
public class NotificationForContentVO implements Serializable {

    private String mContentId = "";
    private String mContentTitle = "";
    private String mContentType = "";

    /**
     * The empty body leaves all three fields at their "" initializers.
     */
    public NotificationForContentVO() {

    }

    /**
     * Stores the three arguments as given, so a null argument stays null and its getter then
     * returns null.
     */
    public NotificationForContentVO(String mContentId, String mContentTitle, String
            mContentType) {
        this.mContentId = mContentId;
        this.mContentTitle = mContentTitle;
        this.mContentType = mContentType;
    }

    public String getmContentId() {
        return mContentId;
    }

    public void setmContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public String getmContentTitle() {
        return mContentTitle;
    }

    public void setmContentTitle(String mContentTitle) {
        this.mContentTitle = mContentTitle;
    }

    public String getmContentType() {
        return mContentType;
    }

    public void setmContentType(String mContentType) {
        this.mContentType = mContentType;
    }
}
