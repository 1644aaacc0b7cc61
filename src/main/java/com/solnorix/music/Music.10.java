package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import java.util.List;
import java.util.Map;

public class Music extends Activity {
    int dex;
    private String dsd;
    private String hq;
    private String hr;
    String llmsta;
    mydowm md;
    private String mp3;
    musicurl mu;
    Dialog pd;
    String playname;
    /**
     * Holds the "kg" or "mg" results, depending on pmssta. wyylist holds the "wyy" or "bd"
     * results.
     */
    List<Map<String, Object>> qqlist;
    private String sq;
    String text;
    List<Map<String, Object>> wyylist;
    /**
     * "k&w" makes ListLoadTask load the "kg" and "wyy" lists. Any other value loads "mg" and "bd".
     */
    String pmssta = "k&w";
    listjson json = new listjson();
    /**
     * A relative path. Downloads of every source and quality land in this one folder.
     */
    String path = "sdcard/PMSLLM/Music";

    // Keeps a song title from the search results as a single file name inside the music folder.
    private static String fileNameOf(String name) {
        // Swaps both path separators so a title can't create or climb into subfolders. All other
        // characters pass through unchanged.
        return name.replace('/', '_').replace('\\', '_');
    }

    // Downloads ("d") or plays ("l") the song at the given index in the chosen quality.
    class MediaTask extends Thread {
        private String type, br;
        private int index;

        /**
         * index must be valid in the list chosen by llmsta at the time run executes, not when the
         * task is made.
         */
        MediaTask(String type, int index, String br) {
            this.type = type;
            this.index = index;
            this.br = br;
        }

        @Override
        public void run() {
            if (type.equals("d")) {
                // For "k" and "m" the song comes from qqlist, and for "y" and "b" from wyylist,
                // matching how ListLoadTask fills the two lists.
                if (llmsta.equals("k")) {
                    String name = fileNameOf(qqlist.get(index).get("filename").toString());
                    // For this source, filehash packs five hashes in the order mp3, hq, sq, hires,
                    // dsd, split by two-character markers. For "A低高B高无C无hD高真E" the results are mp3
                    // "A", hq "B", sq "C", hires "D" and dsd "E". The +2 steps past a marker.
                    String id = qqlist.get(index).get("filehash").toString();
                    if (br.equals("mp3")) {
                        // If the marker is absent, indexOf gives -1 and substring throws on this
                        // worker thread, so nothing is queued.
                        mp3 = id.substring(0, id.indexOf("低高"));
                        String urls = mu.resurl("kugou", mp3, "mp3");
                        // A null or empty url means this quality can't be had, and the user is
                        // told to pick another.
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            // The extension follows the quality: mp3 and hq save as .mp3, sq and
                            // hires as .flac, and dsd as .dff.
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        hq = id.substring(id.indexOf("低高") + 2, id.indexOf("高无"));
                        String urls = mu.resurl("kugou", hq, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        sq = id.substring(id.indexOf("高无") + 2, id.indexOf("无h"));
                        String urls = mu.resurl("kugou", sq, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hires")) {
                        hr = id.substring(id.indexOf("无h") + 2, id.indexOf("高真"));
                        String urls = mu.resurl("kugou", hr, "hires");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("dsd")) {
                        // dsd is the last field, so it runs to the end of the string with no
                        // closing marker.
                        dsd = id.substring(id.indexOf("高真") + 2);
                        String urls = mu.resurl("kugou", dsd, "dsd");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".dff", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("y")) {
                    String id = wyylist.get(index).get("id").toString();
                    String name = fileNameOf(wyylist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("wyy", id, "mp3");
                        // Only this source also treats the literal text "null" as a failed lookup.
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("wyy", id, "hq");
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("wyy", id, "sq");
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.downLoadApk(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("m")) {
                    String id = qqlist.get(index).get("id").toString();
                    String name = fileNameOf(qqlist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("migu", id, "mp3");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("migu", id, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("migu", id, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("b")) {
                    String id = wyylist.get(index).get("id").toString();
                    String name = fileNameOf(wyylist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("baidu", id, "mp3");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("baidu", id, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("baidu", id, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.downLoadApk(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                }
            } else if (type.equals("l")) {
                if (llmsta.equals("k")) {
                    String id = qqlist.get(index).get("filehash").toString();
                    // playname keeps the raw title. Only file names go through fileNameOf.
                    playname = qqlist.get(index).get("filename").toString();
                    dsd = id.substring(id.indexOf("高真") + 2);
                    // Playback handles only mp3, hq and sq for every source.
                    if (br.equals("mp3")) {
                        mp3 = id.substring(0, id.indexOf("低高"));
                        String mp3Urls = mu.resurl("kugou", mp3, "mp3");
                        play(mp3Urls);
                    } else if (br.equals("hq")) {
                        hq = id.substring(id.indexOf("低高") + 2, id.indexOf("高无"));
                        String hqUrls = mu.resurl("kugou", hq, "hq");
                        play(hqUrls);
                    } else if (br.equals("sq")) {
                        sq = id.substring(id.indexOf("高无") + 2, id.indexOf("无h"));
                        String sqUrls = mu.resurl("kugou", sq, "sq");
                        play(sqUrls);
                    }
                } else if (llmsta.equals("y")) {
                    String id = wyylist.get(index).get("id").toString();
                    playname = wyylist.get(index).get("filename").toString();
                    if (br.equals("mp3")) {
                        String Urls = mu.resurl("wyy", id, "mp3");
                        play(Urls);
                    } else if (br.equals("hq")) {
                        String Urls = mu.resurl("wyy", id, "hq");
                        play(Urls);
                    } else if (br.equals("sq")) {
                        String Urls = mu.resurl("wyy", id, "sq");
                        play(Urls);
                    }
                } else if (llmsta.equals("m")) {
                    String id = qqlist.get(index).get("id").toString();
                    playname = qqlist.get(index).get("filename").toString();
                    if (br.equals("mp3")) {
                        String Urls = mu.resurl("migu", id, "mp3");
                        play(Urls);
                    } else if (br.equals("hq")) {
                        String Urls = mu.resurl("migu", id, "hq");
                        play(Urls);
                    } else if (br.equals("sq")) {
                        String Urls = mu.resurl("migu", id, "sq");
                        play(Urls);
                    }
                } else if (llmsta.equals("b")) {
                    String id = wyylist.get(index).get("id").toString();
                    playname = wyylist.get(index).get("filename").toString();
                    if (br.equals("mp3")) {
                        String Urls = mu.resurl("baidu", id, "mp3");
                        play(Urls);
                    } else if (br.equals("hq")) {
                        String Urls = mu.resurl("baidu", id, "hq");
                        play(Urls);
                    } else if (br.equals("sq")) {
                        String Urls = mu.resurl("baidu", id, "sq");
                        play(Urls);
                    }
                }
            }
        }

        // Moves to the next song of the current list and plays it in mp3 quality.
        class NextTrackTask extends Thread {
            @Override
            public void run() {
                if (llmsta.equals("k")) {
                    if (dex + 1 != qqlist.size()) {
                        dex += 1;
                        String id = qqlist.get(dex).get("filehash").toString();
                        String name = qqlist.get(dex).get("filename").toString();
                        playname = name;
                        mytoast("开始播放：" + name);
                        // Takes the same first field of the packed hash as the mp3 download.
                        mp3 = id.substring(0, id.indexOf("低高"));
                        String urls = mu.resurl("kugou", mp3, "mp3");
                        play(urls);
                    }
                } else if (llmsta.equals("y")) {
                    if (dex + 1 != wyylist.size()) {
                        dex += 1;
                        String id = wyylist.get(dex).get("id").toString();
                        String name = wyylist.get(dex).get("filename").toString();
                        playname = name;
                        mytoast("开始播放：" + name);
                        String urls = mu.resurl("wyy", id, "mp3");
                        play(urls);
                    }
                } else if (llmsta.equals("m")) {
                    if (dex + 1 != qqlist.size()) {
                        dex = dex + 1;
                        String id = qqlist.get(dex).get("id").toString();
                        String name = qqlist.get(dex).get("filename").toString();
                        playname = name;
                        mytoast("开始播放：" + name);
                        String urls = mu.resurl("migu", id, "mp3");
                        play(urls);
                    }
                } else if (llmsta.equals("b")) {
                    if (dex + 1 != wyylist.size()) {
                        dex = dex + 1;
                        String id = wyylist.get(dex).get("id").toString();
                        String name = wyylist.get(dex).get("filename").toString();
                        playname = name;
                        mytoast("开始播放：" + name);
                        String urls = mu.resurl("baidu", id, "mp3");
                        play(urls);
                    }
                }
            }
        }
    }

    // Loads both song lists for the search text from the current source pair.
    class ListLoadTask extends Thread {
        @Override
        public void run() {
            try {
                if (pmssta.equals("k&w")) {
                    qqlist = json.reslist("kg", text);
                    wyylist = json.reslist("wyy", text);
                    send(0);
                } else {
                    qqlist = json.reslist("mg", text);
                    wyylist = json.reslist("bd", text);
                    send(0);
                }
            } catch (Exception e) {
                pd.dismiss();
            }
            // Sent after both success and failure, so it follows message 0 only on success.
            send(12);
        }
    }
}
