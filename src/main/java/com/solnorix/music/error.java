/*
 * Runs a translucent floating icon above other windows and uses it to re-fetch lyrics for the
 * track the music player last announced. A broadcast receiver keeps that track's path in music. A
 * tap spins the icon and starts a worker thread. The thread derives an .lrc path and a search key
 * from the path, calls one of four LRC methods in turn, then posts to handler, which stops the
 * spin and tells the user. A long press closes the service and its window.
 */
package com.solnorix.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import unnamed.LogCatBroadcaster;

public class error extends Service{
	private WindowManager wm;
	private View floatView;
	private ImageView icon;
	/**
	 * Picks which LRC method the next tap uses; it cycles 0, 1, 2, 3 and back to 0, one step per
	 * tap.
	 */
	int state = 0;
	/**
	 * Path of the current track, taken from the player's broadcast; null until one arrives, and
	 * taps do nothing while it is null.
	 */
	String music;
	LRC lrcFetcher = new LRC();
	/**
	 * Created while the service is built on the main thread, so handleMessage runs there and may
	 * touch the icon and show a Toast even though the worker thread sends the message.
	 */
	Handler handler = new CorrectionHandler();
	MusicBroadcastReceiver playStt;
	@Override
	public void onCreate() {
		//捕获日志
		LogCatBroadcaster.start(this);
		init();
		//窗口设置
		window();
		super.onCreate();
	}
	String searchUrlPrefix;
	String searchUrlSuffix;
	/**
	 * Both this and key are set by getlrc from music right before each LRC call.
	 */
	private String lrcpath;
	private String key;
	String playPath;
	private String duration;
	class CorrectionHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			//停止图标动画
			icon.clearAnimation();
			Toast.makeText(getApplicationContext(), "已纠正！切换上/下一曲，再切回该歌曲，即可生效", Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
		
	}
	private void init(){
		searchUrlPrefix = "https://api.bzqll.com/music/netease/search?key=YOUR_API_KEY&s=";
		searchUrlSuffix = "&type=song&limit=100&offset=0";
		playStt = new MusicBroadcastReceiver();

		//注册音乐广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.music.metachanged");// 当前音乐信息改变
		intentFilter.addAction("com.android.music.queuechanged");//当前播放队列改变
		intentFilter.addAction("com.android.music.playstatechanged");// 播放状态改变
		registerReceiver(playStt, intentFilter);
	}
	/**
	 * 窗口设置
	 */
	private void window() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);
		//关联目标xml文件
		floatView = inflater.inflate(R.layout.error, null);
		//系统提供的设置类
		WindowManager.LayoutParams params = new LayoutParams();
		params.type = LayoutParams.TYPE_SYSTEM_ERROR;//系统错误窗口类型，显示在其他窗口之上
		//设置参数让框不能获取焦点，且不被按键，全局
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.RGBA_8888;//背景透明
		params.alpha = 0.2f;//透明度
		params.y = -300;//Y轴起点位置
		params.x = 10;//X轴起点位置
		params.gravity = Gravity.LEFT;//靠左显示
		//宽度和高度设置
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		//添加view到屏幕
		wm.addView(floatView, params);
		icon = (ImageView) floatView.findViewById(R.id.errorImageView1);
		icon.setOnClickListener(new RotateClickListener());
		icon.setOnLongClickListener(new CloseLongClickListener());
	}
	class CloseLongClickListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			Toast.makeText(getApplicationContext(), "已关闭", Toast.LENGTH_LONG).show();
			//关闭service
			stopService(new Intent(error.this.getApplicationContext(),error.class));
			//关闭wm显示
			wm.removeView(floatView);
			return true;
		}
		
	}
	class RotateClickListener implements OnClickListener{
		
		private RotateAnimation rotateAnimation;

		@Override
		public void onClick(View v) {
			if (music == null) {
				return;
			}
			// Pivots at half width and half height, so the icon spins about its own centre, one
			// turn per 1500 ms, until handler clears it.
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1500);
			rotateAnimation.setFillAfter(true);//动画结束后保持最后状态
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setInterpolator(new LinearInterpolator());//匀速运动
			rotateAnimation.setRepeatCount(Animation.INFINITE);//无限循环播放
			//开始执行动画
			icon.startAnimation(rotateAnimation);
			new LrcFetchThread().start();
		}
		class LrcFetchThread extends Thread{
			@Override
			public void run() {
					//每次点击依次换用下一个歌词来源
					if(state == 0){
						getlrc(music);
						// Only this source also gets the track length: milliseconds as text from
						// gettime, or null if the file could not be prepared.
						lrcFetcher.kg(key, gettime(), lrcpath);
						state=1;
					} else if (state == 1){
						getlrc(music);
						lrcFetcher.kugoulrc(key, lrcpath);
						state = 2;
					} else if (state ==2){
						getlrc(music);
						lrcFetcher.wyylrc(key, lrcpath);
						state = 3;
					} else{
						getlrc(music);
						lrcFetcher.kwlrc(key, lrcpath);
						state = 0;
					}
					// Sent whatever the source did, so the spin stops and the toast shows after
					// every attempt.
					handler.sendMessage(new Message());
			}
		}
	}
	/**
	 * Example: "/sdcard/Music/Song[mqms2]&A.mp3" gives lrcpath "/sdcard/Music/Song[mqms2]&A.lrc"
	 * and key "SongA". The file name must contain a dot, or substring throws.
	 */
	private void getlrc(String musicpath) {
		lrcpath = musicpath.substring(0, musicpath.lastIndexOf("."));
		lrcpath = lrcpath + ".lrc";
		
		key = musicpath.substring(musicpath.lastIndexOf("/")+1);
		key = key.substring(0, key.lastIndexOf("."));
		key = key.replace("[mqms2]", "").replaceAll("&", "");
	}
	class MusicBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();      
			// Play-state changes are registered but ignored here; a broadcast with no address
			// extra sets music to null.
			if (action.equals("com.android.music.metachanged") || action.equals("com.android.music.queuechanged")) {
				music = intent.getStringExtra("address");
		    }
		}

	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/**
	 * Prepares a throwaway MediaPlayer on music only to read its duration; each caught failure
	 * leaves null, and finally releases the player either way.
	 */
	private String gettime(){
		MediaPlayer player = new MediaPlayer();
		String time = null;
		try {
			player.setDataSource(music);
			player.prepare();
			time = player.getDuration()+"";
		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {
		} catch (IOException e) {
		
		} catch (SecurityException e) {
		} finally {
			player.release();
		}
		return time;
	}
    @Override
    public void onDestroy() {
    	// A long press may already have removed the view, so it is removed only while still
    	// attached.
    	if (floatView.getParent() != null) {
    		wm.removeView(floatView);
    	}
    	unregisterReceiver(playStt);
        super.onDestroy();
    }
}
