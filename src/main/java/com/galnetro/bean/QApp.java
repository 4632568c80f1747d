package com.galnetro.bean;

import android.app.Application;

import com.galnetro.until.Constant;

/**
 * Holds the app data in memory for every screen. It starts from Constant's defaults; MainActivity
 * then replaces the values with row 1 of the database and with the server's app data.
 */
public class QApp extends Application {

    private String showAd;          //是否显示广告 "1":显示
    private String aboutAd;         //关于页面的HTML文本
    private String adCode;          //广告代码
    private String apVersion;       //应用版本
    private String stopOldVersion;  //是否停用旧版本

    /**
     * Runs before any activity. Every screen therefore sees these defaults until MainActivity
     * replaces them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //默认的app数据
        showAd = Constant.SHOW_AD;
        aboutAd = Constant.ABOUT_AD;
        adCode = Constant.AD_CODE;
        apVersion = Constant.AP_VERSION;
        stopOldVersion = Constant.STOP_OLD_VERSION;
    }

    /**
     * The values live only in memory. A new process starts again from Constant's defaults until
     * row 1 or the server's data is loaded.
     */
    public String getShowAd() {
        return showAd;
    }

    public void setShowAd(String showAd) {
        this.showAd = showAd;
    }

    public String getAboutAd() {
        return aboutAd;
    }

    public void setAboutAd(String aboutAd) {
        this.aboutAd = aboutAd;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getApVersion() {
        return apVersion;
    }

    public void setApVersion(String apVersion) {
        this.apVersion = apVersion;
    }

    public String getStopOldVersion() {
        return stopOldVersion;
    }

    public void setStopOldVersion(String stopOldVersion) {
        this.stopOldVersion = stopOldVersion;
    }
}
