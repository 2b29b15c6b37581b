/*
 * Plain holder for an id, key, message and info URL, defaulting to id 1 and empty strings; MESSAGE
 * has a getter but no setter, so it is set through the public field.
 */
package com.cysaro.dronalite.vo;

public class AlTableVO {
    public int ID;
    public String KEY;
    public String MESSAGE;
    public String INFOURL;
    public AlTableVO() {
        this.ID=1;
        this.KEY="";
        this.MESSAGE="";
        this.INFOURL="";
    }

    public int getId() {
        return ID;
    }

    public void setId(int noti_id) {
        this.ID = noti_id;
    }

    public String getKEY() {
        return KEY;
    }

    public void setKEY(String noti_id) {
        this.KEY = noti_id;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setINFOURL(String INFOURL){   this.INFOURL = INFOURL;}

    public String getINFOURL(){return INFOURL;}
}
