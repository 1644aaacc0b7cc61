/*
 * Fetches an article endpoint for the given key, parses the reply as JSON and returns its
 * "free_content" string, or null if anything fails.
 */
package com.solnorix.music;

import org.json.JSONObject;

public class gettext {

    public static String gettext(String key) {
        String content = null;
        try {
            String html = new html().getHtml("https://www.ji" + "anshu.com/asimov/p/" + key);
            JSONObject jSONObject = new JSONObject(html);
            content = jSONObject.getString("free_content");
        } catch (Exception e) {
        }
        return content;
    }

}
