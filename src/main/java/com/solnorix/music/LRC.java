/*
 * Fetches lyrics and cover images for songs from several web services, then writes them to disk or
 * into MP3 and FLAC tags. Lyric lookup runs as a fallback chain from kg to kugoulrc to wyylrc:
 * each step catches any exception or empty result and hands the same song name and output path to
 * the next step. kwlrc is a separate path that uses one source only. Cover lookup chains the same
 * way through qqimg, wyyimg and kwimg; each downloads through downloadimg and then embeds the file
 * through writerimg. The counters success, failure, imagesuccess and imagefailure are only ever
 * incremented here, so one instance tallies a whole batch of calls.
 */
package com.solnorix.music;

import android.util.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.audio.flac.FlacFileWriter;
import org.jaudiotagger.audio.mp3.MP3FileReader;
import org.jaudiotagger.audio.mp3.MP3FileWriter;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.reference.PictureTypes;
import org.json.JSONArray;
import org.json.JSONObject;

public class LRC {
    String qqSearchSuffix = "&limit=100&offset=0&type=song";//搜索参数
    /**
     * The URL prefix and suffix fields are joined around song names and IDs without URL-encoding,
     * so callers must pass text that can sit in a query string as typed.
     */
    String kugouSearchUrl = "http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=";
    String kugouDurationParam = "&duration=";
    String kugouLyricUrl = "http://lyrics.kugou.com/download?ver=1&client=pc&id=";
    String kugouAccessKeyParam = "&accesskey=";
    String kugouLyricFormat = "&fmt=lrc&charset=utf8";
    String neteaseSearchUrl = "http://music.163.com/api/search/pc?s=";
    String neteaseSearchSuffix = "&offset=0&limit=10&type=1";
    String neteaseSongUrl = "http://music.163.com/api/song/media?id=";
    String kugouApiSearchUrl = "http://mobilecdn.kugou.com/api/v3/search/song?format=json&keyword=";
    String kugouApiSearchSuffix = "&page=1&pagesize=20&showtype=1";
    String kugouLyricDataUrl = "http://www.kugou.com/yy/index.php?r=play/getdata&hash=";
    String neteaseApiSearchUrl = "https://api.bzqll.com/music/netease/search?key=YOUR_API_KEY&s=";//网易搜索
    String neteaseApiSearchSuffix = "&type=song&limit=100&offset=0";
    String kuwoSearchUrl = "http://search.kuwo.cn/r.s?client=kt&all=";//酷我搜索
    String kuwoSearchSuffix = "&pn=0&rn=100&uid=YOUR_UID&ver=kwplayer_ar_99.99.99.99&vipver=1&ft=music&cluster=0&strategy=2012&encoding=utf8&rformat=json&vermerge=1&mobi=1";
    StringBuffer textbuffer = new StringBuffer();
    int success = 0;//歌词文件下载成功数
    int imagesuccess=0;//图片文件下载成功数
    int failure = 0;//歌词文件下载失败数
    int imagefailure=0;//图片文件下载失败数
    boolean flag = false;
    String qqSearchUrl = "https://api.bzqll.com/music/tencent/search?key=YOUR_API_KEY&s=";
    String kuwoPicUrl = "http://artistpicserver.kuwo.cn/pic.web?corp=kuwo&type=rid_pic&pictype=url&content=list&size=500&rid=";
    String kuwoLyricUrl = "http://m.kuwo.cn/newh5/singles/songinfoandlrc?musicId=";
    static String filePath;


    /**
     * Looks up a lyric ID and access key by name and duration, downloads the lyric record and
     * writes its decoded text to lrcpath as UTF-8, replacing any existing file.
     */
    public  void kg(String songname, String duration, String lrcpath) {
        try {
            html html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(kugouSearchUrl).append(songname).append(kugouDurationParam).append(duration).toString();
            String jsonString = html.getHtml(searchurl);
            // The ID and access key are cut from the raw response text at fixed character offsets
            // around neighbouring key names, not by JSON parsing. If an end key is absent, its
            // index goes negative, substring throws, and the catch moves on to kugoulrc.
            String songId = jsonString.substring(jsonString.indexOf("krctype") + 17, jsonString.indexOf("originame") - 3);
            String accesskey = jsonString.substring(jsonString.indexOf("accesskey") + 12, jsonString.indexOf("parinfo") - 3);
            StringBuffer localurl = new StringBuffer();
            String downloadurl = localurl.append(kugouLyricUrl).append(songId).append(kugouAccessKeyParam).append(accesskey).append(kugouLyricFormat).toString();
            html html1 = new html();
            String lastdownloadurl = html1.getHtml(downloadurl);
            JSONObject jsonobject = new JSONObject(lastdownloadurl);
            String url = jsonobject.getString("content");
            // content holds Base64 text. The decoded bytes become a String in the platform default
            // charset and are then written out as UTF-8.
            byte[] bytejosn = Base64.decode(url, Base64.DEFAULT);
            String word = new String(bytejosn);
            // An empty decoded lyric counts as a miss and falls through to kugoulrc instead of
            // leaving an empty file.
            if (!word.equals("")) {
                File file = new File(lrcpath);
                PrintWriter out3 = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));
                out3.write(word);
                out3.close();
                // success is counted only after the file is closed. failure is never counted here,
                // because every miss is passed on.
                success++;
            } else {
                kugoulrc(songname, lrcpath);
            }
        } catch (Exception e) {
            // Any failure, whether network, parsing or file writing, moves to the next source with
            // the same arguments.
            kugoulrc(songname, lrcpath);
        }
    }
    /**
     * Second lyric source: searches by name only, takes the first hash found in the result text
     * and reads data.lyrics from the play-data endpoint. An empty lyric or any exception falls
     * through to wyylrc.
     */
    public void kugoulrc(String songname, String lrcpath) {
        try {
            html html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(kugouApiSearchUrl).append(songname).append(kugouApiSearchSuffix).toString();
            String jsonString = html.getHtml(searchurl);
            // The hash is sliced out of the raw text between the first "hash" and "mvhash"
            // occurrences at fixed offsets, so it depends on the layout of the response.
            String a = jsonString.substring(jsonString.indexOf("hash") + 7, jsonString.indexOf("mvhash") - 3);
            html htm = new html();
            StringBuffer localurl = new StringBuffer();
            String lyricurl = localurl.append(kugouLyricDataUrl).append(a).toString();
            String jsonString1 = htm.getHtml(lyricurl);
            JSONObject jsonobject = new JSONObject(jsonString1);
            // getJSONObject and getString throw when data or lyrics is missing, which also routes
            // to wyylrc.
            String word = jsonobject.getJSONObject("data").getString("lyrics");
            if (!word.equals("")) {
                File file = new File(lrcpath);
                PrintWriter out3 = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));
                out3.write(word);
                out3.close();
                success++;
            } else {
                wyylrc(songname, lrcpath);
            }
        }catch(Exception e){
            wyylrc(songname, lrcpath);
        }
    }



    /**
     * Last lyric source in the chain: takes the id of the first song in result.songs, fetches that
     * song's record and writes its lyric field to lrcpath as UTF-8. It is the only step that
     * counts failure, so each lookup started at kg adds exactly one to success or to failure.
     */
    public void wyylrc(String content, String lrcpath) {
        try {
            html html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(neteaseSearchUrl).append(content).append(neteaseSearchSuffix).toString();
            String jsonString = html.getHtml(searchurl);//获得搜索网页json
            JSONObject jsonobject = new JSONObject(jsonString);
            JSONArray songID = jsonobject.getJSONObject("result").getJSONArray("songs");
            // An empty songs array makes getJSONObject(0) throw, which is counted as failure.
            // Unlike the earlier sources, an empty lyric string is still written and counted as
            // success.
            content = songID.getJSONObject(0).getString("id");//获取id
            html html2 = new html();
            StringBuffer localurl = new StringBuffer();
            String downloadurl = localurl.append(neteaseSongUrl).append(content).toString();
            String jsonString2 = html2.getHtml(downloadurl);
            JSONObject lyric = new JSONObject(jsonString2);
            String a = lyric.getString("lyric");
            File file = new File(lrcpath);
            PrintWriter out3 = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));
            out3.write(a);
            out3.close();
            success++;
        } catch (Exception e) {
            failure++;
        }
    }

    /**
     * Standalone lyric source that builds LRC text from a JSON list of lines instead of
     * downloading a ready LRC file. It counts success or failure itself and calls no fallback.
     */
    public void kwlrc(String content, String lrcpath) {
        html html = null;
        StringBuffer buffer=new StringBuffer();
        try {
            html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(kuwoSearchUrl).append(content).append(kuwoSearchSuffix).toString();
            String jsonString = html.getHtml(searchurl);//获得搜索网页json
            JSONObject search1 = new JSONObject(jsonString);
            JSONArray songID = search1.getJSONArray("abslist");
            // MUSICRID carries a prefix before the first underscore. Only the part after it is
            // passed to kuwoLyricUrl; for example, PREFIX_123 becomes 123.
            content = songID.getJSONObject(0).getString("MUSICRID");//获取id
            int i = content.indexOf("_");
            int l = content.length();
            content = content.substring(i + 1, l);
            html html2 = new html();
            StringBuffer localurl = new StringBuffer();
            String downloadurl = localurl.append(kuwoLyricUrl).append(content).toString();
            String jsonString2 = html2.getHtml(downloadurl);//下载歌词json
            JSONObject lyric = new JSONObject(jsonString2);
            JSONArray a= lyric.getJSONObject("data").getJSONArray("lrclist");
            for(int j=0;j<a.length();j++){
                JSONObject b = a.getJSONObject(j);
                // The loop reuses content to hold each line's time string; the ID is no longer
                // needed at this point.
                content=b.getString("time");
                String line=b.getString("lineLyric");
                // Lines arrive with apostrophes escaped as &apos; and are restored before writing.
                line=line.replaceAll("&apos;","'");
                // time is seconds with a fraction. The whole seconds are split into minutes and
                // seconds, and the digits after the dot are kept as they are, so 75.32 becomes
                // [01:15.32]. A time without a dot makes substring throw, which abandons the whole
                // file as one failure.
                int c = Integer.parseInt(content.substring(0,content.indexOf(".")));
                String d = content.substring(content.indexOf(".")+1);
                buffer.append("[").append(String.format("%02d:%02d", c/60, c%60)).append(".").append(d).append("]");
                buffer.append(line);
                buffer.append("\n");
            }

            FileWriter out;
            out = new FileWriter(lrcpath, false);
            // FileWriter uses the platform default charset. Every ASCII or full-width comma in the
            // lyric text is turned into a space before writing.
            out.write(buffer.toString().replaceAll("，"," ").replaceAll(",", " "));
            out.close();
            success++;
        } catch (Exception e) {
            failure++;
        }

    }
    /**
     * Sends the same two requests as kugoulrc. Reading data.lyrics only raises an exception when
     * the field is missing, and that exception routes to wyylrc with imgpath as its output path.
     */
    public void kgimg(String content, String imgpath,String path) {
        try {
        html html = new html();
        StringBuffer search = new StringBuffer();
        String searchurl = search.append(kugouApiSearchUrl).append(content).append(kugouApiSearchSuffix).toString();
        String jsonString = html.getHtml(searchurl);
        String a = jsonString.substring(jsonString.indexOf("hash") + 7, jsonString.indexOf("mvhash") - 3);
        html htm = new html();
        StringBuffer localurl = new StringBuffer();
        String lyricurl = localurl.append(kugouLyricDataUrl).append(a).toString();
        String jsonString1 = htm.getHtml(lyricurl);
        JSONObject jsonobject = new JSONObject(jsonString1);
        jsonobject.getJSONObject("data").getString("lyrics");
        }catch (Exception e){
            wyylrc(content,imgpath);
        }

    }
    /**
     * Start of the cover chain. If imgpath already exists, the search is skipped and the existing
     * image is embedded as it is. Otherwise it downloads the pic URL of the first search hit, and
     * on any exception wyyimg takes over.
     */
    public void qqimg(String content, String imgpath,String path) {
        if(!(new File(imgpath).exists())) {
            try {
                html html = new html();
                StringBuffer search = new StringBuffer();
                String searchurl = search.append(qqSearchUrl).append(content).append(qqSearchSuffix).toString();
                String jsonString = html.getHtml(searchurl);//获得搜索网页json图片
                JSONObject search1 = new JSONObject(jsonString);
                JSONArray songID = search1.getJSONArray("data");
                String pic = songID.getJSONObject(0).getString("pic");//获取图片地址
                downloadimg(pic, imgpath);
            } catch (Exception e) {
                wyyimg(content,imgpath,path);
            }
        }
        // Runs even after a failed download. When the fallback ran, writerimg already ran inside
        // wyyimg, and possibly kwimg, so the tag can be written more than once per call.
        writerimg(path,imgpath);
    }
    /**
     * Same steps as qqimg against neteaseApiSearchUrl, but without the existence check. Any
     * exception moves on to kwimg.
     */
    public void wyyimg(String content, String imgpath,String path) {
        try {
            html html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(neteaseApiSearchUrl).append(content).append(neteaseApiSearchSuffix).toString();
            String jsonString = html.getHtml(searchurl);//获得搜索网页json
            JSONObject search1 = new JSONObject(jsonString);
            JSONArray songID = search1.getJSONArray("data");
            String pic = songID.getJSONObject(0).getString("pic");//获取图片地址
            downloadimg(pic, imgpath);
        } catch (Exception e) {
            kwimg(content,imgpath,path);
        }
        writerimg(path,imgpath);
    }

    /**
     * Last cover source: resolves the ID the same way as kwlrc, then asks kuwoPicUrl for the
     * picture. The whole response body is taken as the image URL for downloadimg.
     */
    public void kwimg(String content, String imgpath, String path) {
        try {
            html html = new html();
            StringBuffer search = new StringBuffer();
            String searchurl = search.append(kuwoSearchUrl).append(content).append(kuwoSearchSuffix).toString();
            String jsonString = html.getHtml(searchurl);//获得搜索网页json
            JSONObject search1 = new JSONObject(jsonString);
            JSONArray songID = search1.getJSONArray("abslist");
            content = songID.getJSONObject(0).getString("MUSICRID");//获取id
            int i = content.indexOf("_");
            int l = content.length();
            content = content.substring(i + 1, l);
            html html2 = new html();
            StringBuffer localurl = new StringBuffer();
            String downloadurl = localurl.append(kuwoPicUrl).append(content).toString();
            String jsonString2 = html2.getHtml(downloadurl);//获取图片地址
            downloadimg(jsonString2, imgpath);
        } catch (Exception e) {
            // Only failures before the download are counted here, because downloadimg counts its
            // own IOException. writerimg still runs on whatever is at imgpath.
            imagefailure++;
        }
        writerimg(path,imgpath);
    }

    /**
     * Streams the response body to imgpath in 2048-byte chunks, replacing any existing file, and
     * counts imagesuccess or imagefailure. Only IOException is caught; this covers a malformed URL
     * and error statuses raised by getInputStream, while runtime exceptions reach the caller.
     */
    public void downloadimg(String downloadurl, String imgpath) {
        try {
            URL url = new URL(downloadurl);
            HttpURLConnection httpc = (HttpURLConnection) url.openConnection();
            InputStream is = httpc.getInputStream();
            int len = 0;
            byte[] buf = new byte[2048];
            FileOutputStream fos = new FileOutputStream(imgpath);
            // read returns -1 at end of stream. Only len bytes of each chunk are written, so the
            // last partial chunk is not padded.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
            httpc.disconnect();
            imagesuccess++;
        } catch (IOException e) {
            imagefailure++;
        }
    }

    /**
     * Embeds the image at imgpath as cover art in the audio file at path. The format is chosen by
     * a case-sensitive mp3 or flac suffix, and any other suffix does nothing. The listed library
     * exceptions, including a missing image file, are swallowed.
     */
    public void writerimg(String path, String imgpath) {
        try {
            if (path.endsWith("mp3")) {
                MP3FileReader mp = new MP3FileReader();
                AudioFile song = mp.read(new File(path)); //读取MP3文件
                // Makes sure a tag exists, so getTag below returns one even for a file that had no
                // tag.
                song.getTagOrCreateAndSetDefault();
                Tag tag = song.getTag(); //获取标签
                List<Artwork> m = tag.getArtworkList();
                // Artwork is written only when getArtworkList returns non-null; otherwise the file
                // is left as it was.
                if (m != null) {
                    //写入专辑封面
                    Artwork artwork = new Artwork();
                    tag.setField(Artwork.createArtworkFromFile(new File(imgpath)));
                    //写入标签
                    MP3FileWriter mw = new MP3FileWriter();
                    mw.write(song);
                }
            } else if (path.endsWith("flac")) {
                FlacFileReader flacFileReader = new FlacFileReader();
                AudioFile flac = flacFileReader.read(new File(path));
                FlacTag m = (FlacTag) flac.getTag();
                List<Artwork> artworkList = m.getArtworkList();
                if (artworkList != null) {
                    // The whole image is read into memory, and its length is cast to int, so the
                    // file must fit in one array.
                    RandomAccessFile imageFile = new RandomAccessFile(new File(imgpath), "r");
                    byte[] imagedata = new byte[(int) imageFile.length()];
                    imageFile.read(imagedata);
                    imageFile.close();
                    // The picture block takes the raw bytes plus the fixed MIME type, description,
                    // width, height, colour depth and index given here, not values read from the
                    // image.
                    m.setField(m.createArtworkField(imagedata, PictureTypes.DEFAULT_ID, "image/png", "test", 200, 200, 24, 0));
                    FlacFileWriter flacFileWriter = new FlacFileWriter();
                    flacFileWriter.write(flac);
                }

            }
        } catch (InvalidAudioFrameException ioe) {
        } catch (TagException ex) {
        } catch (ReadOnlyFileException ro) {
        } catch (IOException e) {
        } catch (CannotWriteException cw) {
        } catch (CannotReadException cr) {

        }
    }

    /**
     * Downloads a cover from the source chosen by d2: exactly "wyy" selects neteaseApiSearchUrl,
     * and any other value selects qqSearchUrl. It then writes the cover and text fields into path.
     * Unlike writerimg, it does not require an artwork list and catches every Exception, so any
     * failure, a null d2 included, ends the call silently.
     */
    public void writer(String content, String imgpath, String path, String album, String albname, String d2) {
        try {
            StringBuffer search = new StringBuffer();
            if (d2.equals("wyy")) {
                html html = new html();
                String searchurl = search.append(neteaseApiSearchUrl).append(content).append(neteaseApiSearchSuffix).toString();
                String jsonString = html.getHtml(searchurl);//获得搜索网页json
                JSONObject search1 = new JSONObject(jsonString);
                JSONArray songID = search1.getJSONArray("data");
                content = songID.getJSONObject(0).getString("pic");//获取图片地址
                // downloadimg swallows its own IOException, so the tagging below still runs after
                // a failed download, using any file already at imgpath.
                downloadimg(content, imgpath);
            } else {
                html html = new html();
                String searchurl = search.append(qqSearchUrl).append(content).append(qqSearchSuffix).toString();
                String jsonString = html.getHtml(searchurl);//获得搜索网页json图片
                JSONObject search1 = new JSONObject(jsonString);
                JSONArray songID = search1.getJSONArray("data");
                content = songID.getJSONObject(0).getString("pic");//获取图片地址
                downloadimg(content, imgpath);
            }
            if (path.endsWith("mp3")) {
                MP3FileReader mp = new MP3FileReader();
                AudioFile song = mp.read(new File(path)); //读取MP3文件
                song.getTagOrCreateAndSetDefault();
                Tag tag = song.getTag(); //获取标签
                //写入专辑封面
                Artwork artwork = new Artwork();
                tag.setField(Artwork.createArtworkFromFile(new File(imgpath)));
                // The album argument fills both the album and title fields, and albname fills the
                // artist field.
                tag.setField(FieldKey.ALBUM, album);
                tag.setField(FieldKey.TITLE, album);
                tag.setField(FieldKey.ARTIST, albname);
                //写入标签
                MP3FileWriter mw = new MP3FileWriter();
                mw.writeFile(song);

            } else if (path.endsWith("flac")) {
                FlacFileReader flacFileReader = new FlacFileReader();
                AudioFile flac = flacFileReader.read(new File(path));
                FlacTag m = (FlacTag) flac.getTag();
                // Same whole-file read and fixed picture arguments as in writerimg; here the FLAC
                // tag from getTag is used without first checking the artwork list.
                RandomAccessFile imageFile = new RandomAccessFile(new File(imgpath), "r");
                byte[] imagedata = new byte[(int) imageFile.length()];
                imageFile.read(imagedata);
                imageFile.close();
                m.setField(m.createArtworkField(imagedata, PictureTypes.DEFAULT_ID, "image/png", "test", 200, 200, 24, 0));
                m.setField(FieldKey.ALBUM, album);
                m.setField(FieldKey.TITLE, album);
                m.setField(FieldKey.ARTIST, albname);
                FlacFileWriter flacFileWriter = new FlacFileWriter();
                flacFileWriter.write(flac);
            }
        } catch (InvalidAudioFrameException ioe) {
        } catch (TagException ex) {
        } catch (ReadOnlyFileException ro) {
        } catch (IOException e) {
        } catch (CannotWriteException cw) {
        } catch (CannotReadException cr) {

        } catch (Exception e) {

        }

    }
    /**
     * Removes cover art fields from the mp3 or flac file at path and writes the file back. It uses
     * the same suffix check and swallowed library exceptions as writerimg.
     */
    public void deleteimg(String path) {
        try {
            if (path.endsWith("mp3")) {
                MP3FileReader mp = new MP3FileReader();
                AudioFile song = mp.read(new File(path)); //读取MP3文件
                song.getTagOrCreateAndSetDefault();
                Tag tag = song.getTag(); //获取标签
                List<Artwork> m = tag.getArtworkList();
                // The file is rewritten only when getArtworkList returns non-null, so a tag that
                // reports no list leaves the file untouched.
                if (m != null) {
                    tag.deleteArtworkField();
                    //写入标签
                    MP3FileWriter mw = new MP3FileWriter();
                    mw.writeFile(song);
                }
            } else if (path.endsWith("flac")) {
                FlacFileReader flacFileReader = new FlacFileReader();
                AudioFile flac = flacFileReader.read(new File(path));
                FlacTag m = (FlacTag) flac.getTag();
                List<Artwork> artworkList = m.getArtworkList();
                // FLAC follows the same rule: with no artwork list reported, nothing is deleted or
                // written.
                if (artworkList != null) {
                    m.deleteArtworkField();
                    FlacFileWriter flacFileWriter = new FlacFileWriter();
                    flacFileWriter.write(flac);
                }

            }
        } catch (InvalidAudioFrameException ioe) {
        } catch (TagException ex) {
        } catch (ReadOnlyFileException ro) {
        } catch (IOException e) {
        } catch (CannotWriteException cw) {
        } catch (CannotReadException cr) {

        }
    }
}
