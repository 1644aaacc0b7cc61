/*
 * Turns a file share page link into a direct download location. It fetches the page, joins two
 * quoted fragments from its script into a second address, and requests that address with redirects
 * turned off. The Location header of a 302 reply is returned, and null for any other status or any
 * failure.
 */
package com.solnorix.music;

import java.net.HttpURLConnection;
import java.net.URL;

public class getline {

    public static String get(String shareurl) {
        //直链获取
        String url = null;
        // Links without "/tp/" are rewritten to the "/tp" path on the same host before the page is
        // fetched.
        if (!(shareurl.indexOf("/tp/") != -1)) {
            shareurl = shareurl.replace("https://www.lanzous.com", "https://www.lanzous.com/tp");
        }
        try {
            String html = new html().getHtml(shareurl);
            // 12 is the length of "var urlp = '", so the slice starts at the quoted value.
            html = html.substring(html.indexOf("var urlp = '")+12);
            String cookie = html.substring(0,html.indexOf("'"));
            // The second fragment runs from the next "?" to its closing quote and is appended to
            // the first.
            html = html.substring(html.indexOf("?"));
            String autokey = html.substring(0,html.indexOf("'"));
            String harl = new StringBuffer().append(cookie).append(autokey).toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(harl).openConnection();
            connection.addRequestProperty("Accept-Language", "zh-CN,en-US;q=0.8");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("GET");
            // Redirects are not followed, so the 302 Location header can be read instead of the
            // target's body.
            connection.setInstanceFollowRedirects(false);
            int responseCode = connection.getResponseCode();
            if (responseCode == 302) {
                url = connection.getHeaderField("Location");
            }
            connection.disconnect();
        } catch (Exception e) {
        }
        return url;
    }
}
