package com.solnorix.music;

import org.json.JSONObject;

public class gettext {

    public static String gettext(String key) {
        String content = null;
        try {
            String html = new html().getHtml(new StringBuffer()
        			    .append(new StringBuffer()
                        .append("https://www.ji")
                        .append("anshu.com/asimov/p/").toString())
                        .append(key).toString()
            );
            JSONObject jSONObject = new JSONObject(html);
            content = jSONObject.getString("free_content");
        } catch (Exception e) {
        }
        return content;
    }

}
