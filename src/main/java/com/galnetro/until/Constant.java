package com.galnetro.until;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content server's address, the app data defaults used until the server's arrive, and the
 * channels of the read tab.
 */
public class Constant {

    /**
     * The content server: the app data file and single/{path}/ of each channel (its list, covers
     * and PDFs). Not final, so that a run can point it at another server.
     */
    public static String BASE_URL = "https://appapi.sample.example/apps/galnetro/1.0/";

    //app数据的默认值
    public static final String SHOW_AD = "0";
    /**
     * The HTML the settings tab shows until row 1 or the server supplies aboutAd.
     */
    public static final String ABOUT_AD = "<h3>Galnetro</h3><p>A reader for the channels of the content server.</p>";
    /**
     * Empty until row 1 or the server supplies an ad code.
     */
    public static final String AD_CODE = "";
    public static final String AP_VERSION = "1.0";
    public static final String STOP_OLD_VERSION = "0";

    /**
     * Channel name to its path segment under single/, in the order of the read tab's tabs.
     */
    public static final Map<String, String> CHANNEL_DATA_PATH = new LinkedHashMap<>();

    static {
        // The put order sets the tab order. The first key, "Novels", is the tab shown at start and
        // the toolbar title.
        CHANNEL_DATA_PATH.put("Novels", "novel");
        CHANNEL_DATA_PATH.put("Comics", "comic");
        CHANNEL_DATA_PATH.put("Essays", "essay");
    }
}
