package com.solnorix.music;

/**
 * API endpoint path and preference storage name.
 */
public class y {
    /** API endpoint paths */
    static String y = "" + "weapi/song/enhance/player/url";

    /** Preference storage names */
    static String r = "pms";
}
