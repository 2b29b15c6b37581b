/*
 * Holds the same pair of strings as LongJsonVO plus two long values, isDownloads and isInbox; all
 * four are set by the constructor and can be changed through setters, and nothing here limits the
 * longs to particular values.
 */
package com.cysaro.dronalite.vo;

public class LongJsonVODownloadsDb {

    private long isDownloads;
    private long isInbox;

    private String cidFromDB;
    private String dataVoFromDb;

    /**
     * The two strings come first and the two longs last, isDownloads before isInbox; swapping
     * those longs at a call site compiles without error.
     */
    public LongJsonVODownloadsDb(String cidFromDB, String dataVoFromDb, long isDownloads, long isInbox) {
        this.isDownloads = isDownloads;
        this.isInbox = isInbox;
        this.cidFromDB = cidFromDB;
        this.dataVoFromDb = dataVoFromDb;
    }

    public long getIsDownloads() {
        return isDownloads;
    }

    public void setIsDownloads(long isDownloads) {
        this.isDownloads = isDownloads;
    }

    public long getIsInbox() {
        return isInbox;
    }

    public void setIsInbox(long isInbox) {
        this.isInbox = isInbox;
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
