/*
 * Represents one user entry in a selectable list that Android components can pass to each other as
 * a Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that order. The checked flag and the name come
 * through the SelectableItem methods.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SelectableItem;

public class UserListVO implements Parcelable, SelectableItem {



    private String fuid;
    private String name;
    private String designation;
    private String lastActivityTime;
    /**
     * Both flags default to true only when the no-argument constructor is used, since the Parcel
     * constructor overwrites them.
     */
    private boolean isRecommendongAllowed =true;
    private boolean exists =true;

    private boolean isChecked;
    private int actualIndex;

    private boolean hide;


    public UserListVO(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side alone
     * shifts every later value into the wrong field.
     */
    public UserListVO(Parcel in) {

        fuid= in.readString();
        name= in.readString();
        designation= in.readString();
        lastActivityTime = in.readString();
        // The booleans travel as boxed values through writeValue, so readValue returns a Boolean
        // that is cast and then unboxed. A null class loader is passed because Boolean needs none.
        isRecommendongAllowed = (Boolean) in.readValue(null);
        isChecked = (Boolean) in.readValue(null);
        exists = (Boolean) in.readValue(null);
        hide = (Boolean) in.readValue(null);

        actualIndex = in.readInt();
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public boolean isRecommendongAllowed() {
        return isRecommendongAllowed;
    }

    public void setRecommendongAllowed(boolean recommendongAllowed) {
        isRecommendongAllowed = recommendongAllowed;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public int getActualIndex() {
        return actualIndex;
    }

    public void setActualIndex(int actualIndex) {
        this.actualIndex = actualIndex;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fuid);
        dest.writeString(name);
        dest.writeString(designation);
        dest.writeString(lastActivityTime);
        dest.writeValue(isRecommendongAllowed);
        dest.writeValue(isChecked);
        dest.writeValue(exists);
        dest.writeValue(hide);
        dest.writeInt(actualIndex);


    }


    /**
     * MyCreator is a non-static inner class and needs an enclosing UserListVO, so a throwaway
     * instance built with the no-argument constructor supplies one.
     */
    public static final Parcelable.Creator<UserListVO> CREATOR = new UserListVO().new MyCreator();

    public class MyCreator implements Parcelable.Creator<UserListVO> {
        @Override
        public UserListVO createFromParcel(Parcel source) {
            return new UserListVO(source);
        }

        @Override
        public UserListVO[] newArray(int i) {
            // Returns an array of i empty slots for the framework to fill.
            return new UserListVO[i];
        }

    }
}
