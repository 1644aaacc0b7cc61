package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Music extends Activity {
  int dex;
  ImageView iv;
  String llmsta;
  MediaPlayer mp;
  private String mp3;
  musicurl mu;
  private ArrayList<String> mvlist;
  private Dialog playdialog;
  List<Map<String, Object>> qqlist;
  private RotateAnimation rotateAnimation;
  List<Map<String, Object>> wyylist;

  class PreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer player) {

      // Playback and the animation start only once the player is prepared, so nothing spins while
      // the source is still loading.
      mp.start(); // 开始播放

      iv.startAnimation(rotateAnimation); // 动画开始
      // 0 is View.VISIBLE, so the image is shown only after the animation has been started.
      iv.setVisibility(0);
      // The dialog is refreshed only when it exists and is still on screen. A dismissed or
      // never-opened dialog is left alone.
      if (playdialog != null) {
        if (playdialog.isShowing()) {
          listendialog();
        }
      }
    }

    // Moves on to the next song of the list that belongs to the current source.
    class PreparedNextSongThread extends Thread {
      @Override
      public void run() {

        // llmsta must not be null, since switching on a null String throws NullPointerException.
        // The letter picks both the list and the name handed to resurl: "k" kugou, "y" wyy, "m"
        // migu, "b" baidu. Any other value does nothing.
        switch (llmsta) {
            case "k":
                // This only advances while a later entry exists. On the last entry nothing plays
                // and dex stays put: with 5 entries and dex 4, 4 + 1 equals 5, so it stops.
                if (dex + 1 != qqlist.size()) {


                    // dex is raised before the lookups, so the toast and the url both use the new
                    // entry.
                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
                    // The filehash must contain "低高", and only the text before it is kept. Without
                    // the marker, indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    int s = id.indexOf("低高");
                    mp3 = id.substring(0, s);

                    String url = mu.resurl("kugou", mp3, "mp3");

                    play(url);
                }
                break;
            case "y":
                if (dex + 1 != wyylist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("wyy", id, "mp3");

                    play(url);

                }
                break;
            case "m":
                if (dex + 1 != qqlist.size()) {

                    dex = dex + 1;
                    String id = qqlist.get(dex).get("id").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("migu", id, "mp3");

                    play(url);

                }
                break;
            case "b":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("baidu", id, "mp3");

                    play(url);

                }
                break;
        }
      }
    }
  }

  class CompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
    }

    // Moves on to the next song of the list that belongs to the current source.
    class CompletionNextSongThread extends Thread {
      @Override
      public void run() {

        switch (llmsta) {
            case "k":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
                    // A filehash without "低高" makes indexOf return -1 and substring throw here.
                    int s = id.indexOf("低高");
                    mp3 = id.substring(0, s);

                    String url = mu.resurl("kugou", mp3, "mp3");

                    play(url);

                }
                break;
            case "y":
                if (dex + 1 != wyylist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("wyy", id, "mp3");

                    play(url);

                } 
                break;
            case "m":
                if (dex + 1 != qqlist.size()) {

                    dex = dex + 1;
                    String id = qqlist.get(dex).get("id").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("migu", id, "mp3");

                    play(url);

                } 

                break;
            case "b":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("baidu", id, "mp3");

                    play(url);

                }
                break;
        }

      }
    }
  }

  /**
   * Fetches entries for the id given at construction. Only sources "k" and "y" are handled; for
   * any other source mvlist keeps its old value and nothing is sent.
   */
  class FetchThread extends Thread {
    private String id;

    FetchThread(String fid) {
      id = fid;
    }

    // Moves on to the next song of the list that belongs to the current source.
    class NextSongThread extends Thread {
      @Override
      public void run() {

        switch (llmsta) {
            case "k":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
                    // A filehash without "低高" makes indexOf return -1 and substring throw here.
                    int s = id.indexOf("低高");
                    mp3 = id.substring(0, s);

                    String url = mu.resurl("kugou", mp3, "mp3");

                    play(url);
                }
                break;
            case "y":
                if (dex + 1 != wyylist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("wyy", id, "mp3");

                    play(url);

                }
                break;
            case "m":
                if (dex + 1 != qqlist.size()) {

                    dex = dex + 1;
                    String id = qqlist.get(dex).get("id").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("migu", id, "mp3");

                    play(url);

                }
                break;
            case "b":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = wyylist.get(dex).get("id").toString();
                    String song = wyylist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);

                    String url = mu.resurl("baidu", id, "mp3");

                    play(url);

                }
                break;
        }
      }
    }

    @Override
    public void run() {
      // llmsta must not be null here, or equals throws NullPointerException.
      if (llmsta.equals("k")) {
        mvlist = mu.mvurls("kg", id);
        // A null result and an empty one both count as failure. send(9) is reached only with at
        // least one entry.
        if (mvlist == null || mvlist.size() == 0) {
          mytoast("读取失败");

        } else {

          send(9);
        }
      } else if (llmsta.equals("y")) {
        mvlist = mu.mvurls("wyy", id);
        if (mvlist == null || mvlist.size() == 0) {
          mytoast("读取失败");

        } else {

          send(9);
        }
      }
    }

  }
}
