package com.solnorix.music;

/**
 * Network request constants.
 */
public class x {
    /** HTTP parameter field names */
    static String f = "params";
    static String p = "encSecKey";
    static String z = ((("C" + m.g)));
    static String u = ((("U" + m.f)));
    /**API endpoints */
    static String sy =("" + "http://music.163.com/" + y.y);

    /** User agent string */
    static String uu =("Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; 16th Plus Build/OPM1.171019.026) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/9.2 Mobile Safari/537.36");
}
