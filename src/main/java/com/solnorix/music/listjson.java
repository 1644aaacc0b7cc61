package com.solnorix.music;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class listjson {
    String kgSearchUrl = "http://mobilecdn.kugou.com/api/v3/search/song?format=json&keyword=";
    String kgSearchSuffix = "&page=1&pagesize=20&showtype=1";
    String wyySearchUrl = "http://music.163.com/api/search/pc?s=";
    String wyySearchSuffix = "&offset=0&limit=10&type=1";
    String mgSearchUrl = "http://m.music.migu.cn/migu/remoting/scr_search_tag?rows=20&type=2&pgc=1&keyword=";
    String bdSearchUrl = "http://tingapi.ting.baidu.com/v1/restserver/ting?method=baidu.ting.search.common&format=json&page_no=1&page_size=20&query=";

    // searches the source ("kg", "wyy", "mg" or "bd") for the text: one row a song, as Music reads them
    public List<Map<String, Object>> reslist(String source, String text) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String keyword = URLEncoder.encode(text, "UTF-8");
        if (source.equals("kg")) {
            JSONArray info = new JSONObject(new html().getHtml(kgSearchUrl + keyword + kgSearchSuffix))
                    .getJSONObject("data").getJSONArray("info");
            String[] qualities = {"mp3", "hq", "sq", "hr", "dsd"};
            String[] hashKeys = {"hash", "320hash", "sqhash", "hireshash", "dsdhash"};
            String[] sizeKeys = {"filesize", "320filesize", "sqfilesize", "hiresfilesize", "dsdfilesize"};
            String[] hashMarks = {"低高", "高无", "无h", "高真", ""};
            String[] sizeMarks = {"mp", "hq", "sq", "hr", ""};
            for (int i = 0; i < info.length(); i++) {
                JSONObject song = info.getJSONObject(i);
                StringBuffer filehash = new StringBuffer();
                StringBuffer filesize = new StringBuffer();
                String maxbr = "mp3";
                for (int j = 0; j < qualities.length; j++) {
                    filehash.append(song.optString(hashKeys[j])).append(hashMarks[j]);
                    filesize.append(song.optLong(sizeKeys[j])).append(sizeMarks[j]);
                    if (!song.optString(hashKeys[j]).equals("")) {
                        maxbr = qualities[j];
                    }
                }
                Map<String, Object> map = row(song.getString("songname"), song.getString("singername"),
                        song.getString("album_name"), song.getInt("duration"), song.getString("hash"), maxbr,
                        song.getString("mvhash"), String.valueOf(song.getInt("privilege")),
                        song.getInt("pay_type") == 0 ? "" : String.valueOf(song.getInt("pay_type")));
                map.put("filehash", filehash.toString());
                map.put("filesize", filesize.toString());
                list.add(map);
            }
        } else if (source.equals("wyy")) {
            JSONObject result = new JSONObject(new html().getHtml(wyySearchUrl + keyword + wyySearchSuffix))
                    .getJSONObject("result");
            JSONArray songs = result.optJSONArray("songs");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                int br = song.getJSONObject("privilege").getInt("maxbr");
                list.add(row(song.getString("name"), song.getJSONArray("artists").getJSONObject(0).getString("name"),
                        song.getJSONObject("album").getString("name"), song.getInt("duration") / 1000,
                        song.getString("id"), br >= 999000 ? "sq" : br >= 320000 ? "hq" : "mp3",
                        song.getString("mvid"), song.getString("st"), song.getString("fee")));
            }
        } else if (source.equals("mg")) {
            JSONArray musics = new JSONObject(new html().getHtml(mgSearchUrl + keyword)).getJSONArray("musics");
            for (int i = 0; i < musics.length(); i++) {
                JSONObject song = musics.getJSONObject(i);
                String maxbr = song.getString("hasSQqq").equals("1") ? "sq" : song.getString("hasHQqq").equals("1") ? "hq" : "mp3";
                list.add(row(song.getString("songName"), song.getString("singerName"), song.getString("albumName"),
                        song.getInt("length"), song.getString("copyrightId"), maxbr, "", "", ""));
            }
        } else if (source.equals("bd")) {
            JSONArray songs = new JSONObject(new html().getHtml(bdSearchUrl + keyword)).getJSONArray("song_list");
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                String rates = song.getString("all_rate");
                list.add(row(song.getString("title"), song.getString("author"), song.getString("album_title"),
                        song.getInt("file_duration"), song.getString("song_id"),
                        rates.contains("flac") ? "sq" : rates.contains("320") ? "hq" : "mp3", "", "", ""));
            }
        }
        return list;
    }

    private Map<String, Object> row(String name, String singer, String album, int seconds, String id, String maxbr,
            String mvid, String cy, String pay) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("singer", singer);
        map.put("album", album);
        map.put("time", time.time(seconds));
        map.put("filename", singer + " - " + name);
        map.put("id", id);
        map.put("maxbr", maxbr);
        map.put("mvid", mvid);
        map.put("cy", cy);
        map.put("pay", pay);
        map.put("br", maxbr.equals("dsd") ? R.drawable.dsd : maxbr.equals("hr") ? R.drawable.hires
                : maxbr.equals("sq") ? R.drawable.sq : maxbr.equals("hq") ? R.drawable.hq : R.drawable.mp3);
        // an MV id of under two characters means the song has no MV
        map.put("mv", mvid.length() < 2 ? 0 : R.drawable.mv);
        return map;
    }
}
