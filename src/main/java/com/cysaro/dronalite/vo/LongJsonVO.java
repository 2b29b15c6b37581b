/*
 * Pairs two strings, one named as a cid and one named as a stored DataVO, set together by the
 * constructor and replaceable through setters; nothing here parses or checks either string.
 */
package com.cysaro.dronalite.vo;

public class LongJsonVO {

    private String cidFromDB;
    private String dataVoFromDb;

    public LongJsonVO(String cidFromDB, String dataVoFromDb) {
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    public String getCidFromDB() {
        return cidFromDB;
    }

    public void setCidFromDB(String cidFromDB) {
        this.cidFromDB = cidFromDB;
    }

    public String getDataVoFromDb() {
        return dataVoFromDb;
    }

    public void setDataVoFromDb(String dataVoFromDb) {
        this.dataVoFromDb = dataVoFromDb;
    }

}
