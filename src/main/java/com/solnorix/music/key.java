/*
 * Both methods fetch the same fixed article and cut a bracketed value out of its free-content
 * block: get() returns the text inside 【 】 and kgkey() the text inside 〖 〗. Each returns null when
 * the fetch fails or a marker is missing.
 */
package com.solnorix.music;

public class key {
    static String key = null;
    static String kgkey = null;
    String articleId = "5eee22d79505";

    public String get() {
        String result;
        try {
            String html = new html().getHtml("https://www.jianshu.com/p/" + articleId);
            html = html.substring(html.indexOf("<div class=\"show-content-free\">"));
            // The +1 skips the opening bracket; a missing bracket gives indexOf -1, the substring
            // throws and result becomes null.
            result = html.substring(html.indexOf("【") + 1, html.indexOf("】"));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public String kgkey() {
        String result;
        try {
            String html = new html().getHtml("https://www.jianshu.com/p/" + articleId);
            html = html.substring(html.indexOf("<div class=\"show-content-free\">"));
            result = html.substring(html.indexOf("〖") + 1, html.indexOf("〗"));
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
