package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Music extends Activity {

	String text;

	/**
	 * True while a batch download thread is running.
	 */
	boolean isdown=false;
	// 当前选择的音乐网站
	String llmsta;

	// 音乐下载
	mydowm md;

	// 下载保存目录
	String path = "sdcard/PMSLLM/Music";

	EditText et;
	Button b3;
	MediaPlayer mp;
	SeekBar playsb;
	ImageView playiv;
	TextView playtv2, playtv3;
	// 用于定时更新播放进度
	Handler h2 = new ResultHandler();

	// 搜索结果列表
	List<Map<String, Object>> wyylist;
	List<Map<String, Object>> qqlist;

	// 当前播放歌曲的ID
	private String mp3;

	// 网站地址获取类
	musicurl mu;

	// 用来保存多选
	ArrayList<String> dxlistid = new ArrayList<String>();
	
	/**
	 * Index of the playing song in the current result list; NextSongThread moves it forward.
	 */
	int dex;

	// 搜索框监听器
	class SearchEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the unspecified IME action starts a search. Returning false leaves the key to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				// 获取输入框内的内容
				text = et.getText().toString();
				// An empty query is rejected before any dialog or request.
				if (text.equals("")) {
					Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_LONG)
							.show();
				} else {
					Dialog();
					getHtml();
				}
			}
			return false;
		}
	}

	class CopyTextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			et.setText(b3.getText().toString());
		}
	}

	// 进度监听器
	class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 拖放进度的时候
			mp.seekTo(seekBar.getProgress());
		}

	}

	// 暂停播放键监听器
	class PlayPauseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mp.isPlaying()) {
				mp.pause();
				playiv.setBackgroundResource(R.drawable.stoping);
			} else {
				mp.start();
				playiv.setBackgroundResource(R.drawable.playing);
			}
		}
	}

	// 线程更新进度条
	class ProgressUpdater implements Runnable {
		/**
		 * Reschedules itself every 1000 ms, so it keeps running until its callbacks are removed
		 * from h2.
		 */
		public void run() {
			int duration = mp.getDuration();// 获取歌曲总时长
			int currentPosition = mp.getCurrentPosition();// 获取当前播放的位置
			playsb.setProgress(currentPosition);// 更新进度条
			playsb.setMax(duration);// 把seekbar的最大长度设为歌曲时长
			// Positions are in milliseconds. For example, 185000 ms is passed as 185 seconds.
			playtv2.setText(time.time(currentPosition / 1000));
			playtv3.setText(time.time(duration / 1000));

			// 每隔1000ms更新一次位置
			h2.postDelayed(this, 1000);
		}
	}

	// 针对多选下载的类
	class BatchDownloadThread extends Thread {
		/**
		 * The quality picked for the whole batch: "flac", "hq", or anything else for standard.
		 */
		private final String brs;

		BatchDownloadThread(String brs) {
			this.brs = brs;
		}

		// 多选下载
		public void run() {
			// isdown is set and the summary toast shown only when something was selected. An empty
			// list goes straight to the completion toast.
			if (dxlistid.size() != 0) {
				isdown=true;
				if (brs.equals("flac")) {
					mytoast(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("已选")
							.append(dxlistid.size()).toString()).append("首").toString())
							.append("已加入下载，详情见状态栏，品质为：无损，请注意流量使用哦").toString());
				} else if (brs.equals("hq")) {
					mytoast(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("已选")
							.append(dxlistid.size()).toString()).append("首").toString())
							.append("已加入下载，详情见状态栏，品质为：高品，请注意流量使用哦").toString());
				} else {
					mytoast(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("已选")
							.append(dxlistid.size()).toString()).append("首").toString())
							.append("已加入下载，详情见状态栏，品质为：标准").toString());
				}
			}
			// The size is read again on every pass, so entries added while the loop runs are
			// downloaded too, before the list is cleared below.
			for (int i = 0; i < dxlistid.size(); i++) {
				
				// This check runs before every song, not just once per batch.
				if (q.isVpnUsed()|| q.isWifiProxy()) {
					i();
				}
				String llll = dxlistid.get(i);

				// Each entry must have the form "id∮∮name↹quality", with "∮∮" before "↹". If
				// either marker is missing, substring throws here, outside the try below.
				String duoid = llll.substring(0, llll.indexOf("∮∮"));// 获取ID号

				String duoname = llll
						.substring(llll.indexOf("∮∮") + 2, llll.indexOf("↹"));// 获取音乐名
				String duoconduct = llll.substring(llll.indexOf("↹") + 1);// 获取音质
				String duoconducthz = null;

				// The stored quality is capped at the batch choice brs. An sq, dsd or hr entry
				// becomes mp3 when brs is "mp3", hq when brs is "hq", and sq saved as .flac
				// otherwise.
				if (duoconduct.equals("sq") || duoconduct.equals("dsd")
						|| duoconduct.equals("hr")) {
					if (brs.equals("mp3")) {
						duoconduct = "mp3";
						duoconducthz = ".mp3";
					} else if (brs.equals("hq")) {
						duoconduct = "hq";
						duoconducthz = ".mp3";
					} else {
						duoconduct = "sq";
						duoconducthz = ".flac";
					}
				} else if (duoconduct.equals("hq")) {
					if (brs.equals("flac") || brs.equals("hq")) {
						duoconduct = "hq";
						duoconducthz = ".mp3";
					}
				} else {
					duoconduct = "mp3";
					duoconducthz = ".mp3";
				}
				try {
					if (llmsta.equals("k")) {
						// For this site the ID field holds one hash per quality: the mp3 hash
						// before "低高", the hq hash between "低高" and "高无", and the sq hash between
						// "高无" and "无h". For example, "a低高b高无c无h" gives a, b or c.
						String duourl = llll.substring(0,
								llll.indexOf("∮∮"));// 获取ID号
						if (duoconduct.equals("mp3")) {
							duourl = duourl.substring(0,
									duourl.indexOf("低高"));
						} else if (duoconduct.equals("hq")) {
							duourl = duourl.substring(
									duourl.indexOf("低高") + 2,
									duourl.indexOf("高无"));
						} else if (duoconduct.equals("sq")) {
							duourl = duourl.substring(
									duourl.indexOf("高无") + 2,
									duourl.indexOf("无h"));
						}
						String url = mu.resurl("kugou", duourl, duoconduct);
						md.downLoadApk(url, new StringBuffer()
								.append(duoname).append(duoconducthz)
								.toString(), path);
						// Waits half a second between download requests, so a batch of 10 songs
						// takes at least 5 seconds.
						Thread.sleep(500);
					} else if (llmsta.equals("y")) {
						String url = mu.resurl("wyy", duoid, duoconduct);
						md.downLoadApk(url, new StringBuffer()
								.append(duoname).append(duoconducthz)
								.toString(), path);
						Thread.sleep(500);
					} else if (llmsta.equals("m")) {
						String url = mu.resurl("migu", duoid, duoconduct);
						md.downLoadApk(url, new StringBuffer()
								.append(duoname).append(duoconducthz)
								.toString(), path);
						Thread.sleep(500);
					} else if (llmsta.equals("b")) {
						// 百度音乐
						String url = mu.resurl("baidu", duoid, duoconduct);
						md.downLoadApk(url, new StringBuffer()
								.append(duoname).append(duoconducthz)
								.toString(), path);
						Thread.sleep(500);
					}
				} catch (Exception e) {
					mytoast("错误");
				}
			}
			isdown=false;
			mytoast("数据加载完成");
			// The selection is emptied only after every entry has been handled.
			dxlistid.clear();
		}
	}

	// 弹出框监听器类
	class DownloadMp3ClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadMp3ClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			jx("d", position, "mp3");
		}
	}

	class DownloadMp3LongClickListener implements View.OnLongClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadMp3LongClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			dialog.dismiss();
			jx("l", position, "mp3");
			return true;
		}
	}

	class DownloadHqClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadHqClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			jx("d", position, "hq");
		}
	}

	class DownloadHqLongClickListener implements View.OnLongClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadHqLongClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			dialog.dismiss();
			jx("l", position, "hq");
			return true;
		}
	}

	class DownloadSqClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadSqClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			jx("d", position, "sq");
		}
	}

	class DownloadSqLongClickListener implements View.OnLongClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadSqLongClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			dialog.dismiss();
			jx("l", position, "sq");
			return true;
		}
	}

	class DownloadHiresClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadHiresClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			jx("d", position, "hires");
		}
	}

	class DownloadDsdClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		DownloadDsdClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			jx("d", position, "dsd");
		}
	}

	class MvClickListener implements View.OnClickListener {
		private final Dialog dialog;
		private final int position;

		MvClickListener(Dialog dialog, int position) {
			this.dialog = dialog;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// MV ids are read from qqlist for site "k" and from wyylist for every other site.
			if (llmsta.equals("k")) {
				mvurl(qqlist.get(position).get("mvid").toString());
			} else {
				mvurl(wyylist.get(position).get("mvid").toString());
			}
		}
	}

	class DialogDismissClickListener implements View.OnClickListener {
		private final Dialog dialog;

		DialogDismissClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

		// 播放下一首歌
		class NextSongThread extends Thread {
			/**
			 * Advances dex by one and stops at the last result, without wrapping. The next song is
			 * always played in mp3 quality.
			 */
			public void run() {
				if (llmsta.equals("k")) {
					if (dex + 1 != qqlist.size()) {
						dex = dex + 1;
						String updateid = qqlist.get(dex).get("filehash").toString();
						String updatetext = qqlist.get(dex).get("filename").toString();
						mytoast(new StringBuffer().append("开始播放：").append(updatetext).toString());
						// 播放音乐

						mp3 = updateid.substring(0, updateid.indexOf("低高"));

						String sURL = mu.resurl("kugou", mp3, "mp3");
						play(sURL);
					}
				} else if (llmsta.equals("y")) {
					if (dex + 1 != wyylist.size()) {
						dex = dex + 1;
						String updateid = wyylist.get(dex).get("id").toString();
						String updatetext = wyylist.get(dex).get("filename").toString();
						mytoast(new StringBuffer().append("开始播放：").append(updatetext).toString());
						// 播放音乐
						String sURL = mu.resurl("wyy", updateid, "mp3");
						play(sURL);
					}
				} else if (llmsta.equals("m")) {
					if (dex + 1 != qqlist.size()) {
						dex = dex + 1;
						String updateid = qqlist.get(dex).get("id").toString();
						String updatetext = qqlist.get(dex).get("filename").toString();
						mytoast(new StringBuffer().append("开始播放：").append(updatetext).toString());
						// 播放音乐
						String sURL = mu.resurl("migu", updateid, "mp3");
						play(sURL);
					}
				} else if (llmsta.equals("b")) {
					if (dex + 1 != qqlist.size()) {
						dex = dex + 1;
						String updateid = wyylist.get(dex).get("id").toString();
						String updatetext = wyylist.get(dex).get("filename").toString();
						mytoast(new StringBuffer().append("开始播放：").append(updatetext).toString());
						// 播放音乐
						String sURL = mu.resurl("baidu", updateid, "mp3");
						play(sURL);
					}
				}
			}
		}
	}
}
