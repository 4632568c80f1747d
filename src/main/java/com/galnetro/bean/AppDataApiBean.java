package com.galnetro.bean;

/**
 * The server's app data, filled by Gson from its JSON fields of the same names.
 */
public class AppDataApiBean {

    /**
     * Gson sets these fields by reflection, so they need no setters. A field missing from the JSON
     * stays null.
     */
    private String showAd;
    private String aboutAd;
    private String adCode;
    private String apVersion;
    private String stopOldVersion;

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
