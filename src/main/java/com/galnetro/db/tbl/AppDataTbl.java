/*
 * Room entity of the app_data table. Rows are built through the constructor, matched to fields by
 * parameter name, and read back through the getters, since the class has no setters.
 */
package com.galnetro.db.tbl;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The app data, kept in the single row with id 1.
 */
@Entity(tableName = "app_data")
public class AppDataTbl {

    @PrimaryKey
    private int id;
    private String showAd;
    private String aboutAd;
    private String adCode;
    private String apVersion;
    private String stopOldVersion;

    public AppDataTbl(int id, String showAd, String aboutAd, String adCode, String apVersion, String stopOldVersion) {
        this.id = id;
        this.showAd = showAd;
        this.aboutAd = aboutAd;
        this.adCode = adCode;
        this.apVersion = apVersion;
        this.stopOldVersion = stopOldVersion;
    }

    public int getId() {
        return id;
    }

    public String getShowAd() {
        return showAd;
    }

    public String getAboutAd() {
        return aboutAd;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getApVersion() {
        return apVersion;
    }

    public String getStopOldVersion() {
        return stopOldVersion;
    }
}
