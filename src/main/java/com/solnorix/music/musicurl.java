package com.solnorix.music;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

public class musicurl {
    String kugouUrl = "http://trackercdn.kugou.com/i/v2/?cmd=23&pid=1&behavior=download&hash=";
    String miguUrl = "http://m.music.migu.cn/migu/remoting/cms_detail_tag?cpid=";
    String baiduUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?method=baidu.ting.song.play&format=json&songid=";
    String kugouMvUrl = "http://m.kugou.com/app/i/mv.php?cmd=100&ismp3=1&ext=mp4&hash=";
    String wyyMvUrl = "http://music.163.com/api/mv/detail?type=mp4&id=";

    // the song's url in the quality (mp3, hq, sq, hires or dsd), or null where the site has none
    public String resurl(String site, String id, String quality) {
        try {
            if (site.equals("kugou")) {
                JSONObject json = new JSONObject(new html().getHtml(kugouUrl + id + "&key=" + md5(id + key.kgkey)));
                return json.getInt("status") == 1 ? json.getJSONArray("url").getString(0) : null;
            } else if (site.equals("wyy")) {
                String params = quality.equals("sq") ? new f().f(id) : quality.equals("hq") ? new h().h(id)
                        : pam.get_params("{\"ids\":\"[" + id + "]\",\"br\":128000}");
                return new JSONObject(post(x.sy, params)).getJSONArray("data").getJSONObject(0).getString("url");
            } else if (site.equals("migu")) {
                JSONObject data = new JSONObject(new html().getHtml(miguUrl + id)).getJSONObject("data");
                return data.optString(quality.equals("sq") ? "sqUrl" : quality.equals("hq") ? "hqUrl" : "listenUrl", null);
            } else if (site.equals("baidu")) {
                String bit = quality.equals("sq") ? "flac" : quality.equals("hq") ? "320" : "128";
                JSONObject json = new JSONObject(new html().getHtml(baiduUrl + id + "&bit=" + bit));
                return json.has("bitrate") ? json.getJSONObject("bitrate").getString("file_link") : null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    // the MV's urls, lowest quality first, or null
    public ArrayList<String> mvurls(String site, String id) {
        ArrayList<String> urls = new ArrayList<String>();
        try {
            if (site.equals("kg")) {
                JSONObject mvdata = new JSONObject(new html().getHtml(kugouMvUrl + id)).getJSONObject("mvdata");
                for (String quality : new String[] {"sd", "hd", "sq", "rq"}) {
                    if (mvdata.has(quality)) {
                        urls.add(mvdata.getJSONObject(quality).getString("downurl"));
                    }
                }
            } else if (site.equals("wyy")) {
                JSONObject brs = new JSONObject(new html().getHtml(wyyMvUrl + id)).getJSONObject("data").getJSONObject("brs");
                TreeMap<Integer, String> sorted = new TreeMap<Integer, String>();
                for (Iterator<String> keys = brs.keys(); keys.hasNext(); ) {
                    String resolution = keys.next();
                    sorted.put(Integer.parseInt(resolution), brs.getString(resolution));
                }
                urls.addAll(sorted.values());
            }
        } catch (Exception e) {
            return null;
        }
        return urls;
    }

    private String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.addRequestProperty(x.z, key.key);
        connection.addRequestProperty(x.u, x.uu);
        connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        return html.read(connection);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
