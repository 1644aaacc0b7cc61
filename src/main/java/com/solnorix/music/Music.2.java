package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Music extends Activity 
		
{	
	List<Map<String, Object>> qqlist ;
	List<Map<String, Object>> wyylist ;	
	Dialog pd;
	private Dialog playdialog;
	MediaPlayer mp;
	WebView wv;
	String text;
	String llmsta;
	String pmssta ="k&w";
	String path = "sdcard/PMSLLM/Music";
	SharedPreferences sp;
	private PopupWindow window;	
	private ArrayList<String> mvlist;
	Handler h2 = new ResultHandler();
	
	class DownloadMp3ClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			// The sheet closes before the background request starts.
			dialog.dismiss();	
			jx("d",position,"mp3");	
		}
		
		DownloadMp3ClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class DownloadMp3LongClickListener implements View.OnLongClickListener 
	{	
		private final Dialog dialog;
		private final int position;		
		
		public boolean onLongClick(View v) 
		{				
			dialog.dismiss();	
			jx("l",position,"mp3");	
			// Returning true consumes the long press, so onClick does not also fire.
			return true;
		}
		
		DownloadMp3LongClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class DownloadHqClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();	
			jx("d",position,"hq");	
		}
		
		DownloadHqClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class DownloadHqLongClickListener implements View.OnLongClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public boolean onLongClick(View v) 
		{				
			dialog.dismiss();	
			jx("l",position,"hq");	
			return true;
		}
		
		DownloadHqLongClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}	
	
	class DownloadSqClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();	
			jx("d",position,"sq");	
		}
		
		DownloadSqClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}	

	class DownloadSqLongClickListener implements View.OnLongClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public boolean onLongClick(View v) 
		{				
			dialog.dismiss();	
			jx("l",position,"sq");	
			return true;
		}
		
		DownloadSqLongClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class DownloadHiresClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();	
			jx("d",position,"hires");	
		}
		
		DownloadHiresClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class DownloadDsdClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();	
			jx("d",position,"dsd");	
		}
		
		DownloadDsdClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	class MvClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();
			// Only "k" reads qqlist, and every other state reads wyylist. The position must index
			// the list the dialog was built from.
			if(llmsta.equals("k")) {
				mvurl(qqlist.get(position).get("mvid").toString());
			}
			else {
				mvurl(wyylist.get(position).get("mvid").toString());
			}
		}
		
		MvClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	/**
	 * 显示音质选择对话框
	 */
	private void s(int position)
	{		
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		// The feature request has to come before the content is set. Otherwise the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		DecimalFormat fileSize =  new  DecimalFormat(".00" );
		View v = LayoutInflater.from(this).inflate(R.layout.hires, null);
		dialog.show();
		dialog.setContentView(v);
		LinearLayout linearLayout1 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout1);
		Button btn1 = (Button)v.findViewById(R.id.hiresButton1);
		LinearLayout linearLayout2 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout2);
		Button btn2 = (Button)v.findViewById(R.id.hiresButton2);
		LinearLayout linearLayout3 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout3);
		Button btn3 = (Button)v.findViewById(R.id.hiresButton3);
		LinearLayout linearLayout4 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout4);
		Button btn4 = (Button)v.findViewById(R.id.hiresButton4);
		LinearLayout linearLayout5 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout5);
		Button btn5 = (Button)v.findViewById(R.id.hiresButton5);
		LinearLayout linearLayout6 = (LinearLayout)v.findViewById(R.id.hiresLinearLayout6);
		Button btn6 = (Button)v.findViewById(R.id.hiresButton6);
		TextView title = (TextView)v.findViewById(R.id.hiresTextView1);
		TextView singer = (TextView)v.findViewById(R.id.hiresTextView2);
		Button close = (Button)v.findViewById(R.id.hiresButton7);
		
		
		if(pmssta.equals("k&w")) {
			if(llmsta.equals("k")) {				
				title.setText(qqlist.get(position).get("name").toString());
				singer.setText(qqlist.get(position).get("singer").toString());
				String fs = qqlist.get(position).get("filesize").toString();
				// The filesize string holds five sizes in bytes, in the order mp3, hq, sq, hr,
				// dsd, each followed by its marker. For example,
				// "4194304mp10485760hq31457280sq0hr0" gives mp3 = 4194304, hq = 10485760, sq =
				// 31457280, hr = 0 and dsd = 0. If a marker is missing, indexOf returns -1 and
				// substring throws.
				String mp3 = fs.substring(0,fs.indexOf("mp"));
				String hq = fs.substring(fs.indexOf("mp")+2,fs.indexOf("hq"));
				String sq = fs.substring(fs.indexOf("hq")+2,fs.indexOf("sq"));
				String hr = fs.substring(fs.indexOf("sq")+2,fs.indexOf("hr"));
				String dsd = fs.substring(fs.indexOf("hr")+2);				
				
				// Bytes divided by 1024 twice give MB, so 4194304 shows as "4.00MB". The ".00"
				// pattern drops the leading zero, so 524288 shows as ".50MB".
				btn1.setText("标准"+" - "
						+fileSize.format(Double.parseDouble(mp3)/1024/1024)+"MB");
				 
				btn2.setText("高品"+" - "
						+fileSize.format(Double.parseDouble(hq)/1024/1024)+"MB");
				btn3.setText("无损"+" - "
						+fileSize.format(Double.parseDouble(sq)/1024/1024)+"MB");
				btn4.setText("Hi-Res"+" - "
						+fileSize.format(Double.parseDouble(hr)/1024/1024)+"MB");
				btn5.setText("DSD"+" - "
						+fileSize.format(Double.parseDouble(dsd)/1024/1024)+"MB");	
				// Each lower maxbr hides one more of the higher quality rows. Any value not listed
				// here, such as "dsd", leaves all five rows visible.
				String maxbr = qqlist.get(position).get("maxbr").toString();
				if(maxbr.equals("hr")) {
					linearLayout5.setVisibility(View.GONE);
				}
				else if(maxbr.equals("sq")) {
					linearLayout4.setVisibility(View.GONE);
					linearLayout5.setVisibility(View.GONE);
				}
				else if(maxbr.equals("hq")) {
					linearLayout3.setVisibility(View.GONE);
					linearLayout4.setVisibility(View.GONE);
					linearLayout5.setVisibility(View.GONE);
				}
				else if(maxbr.equals("mp3")) {
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
					linearLayout4.setVisibility(View.GONE);
					linearLayout5.setVisibility(View.GONE);
				}
				String mvid = qqlist.get(position).get("mvid").toString();
				// An mvid shorter than two characters hides the MV row.
				if(mvid.length() < 2) {
					linearLayout6.setVisibility(View.GONE);
				}
			}
			else if(llmsta.equals("y")) {
				title.setText(wyylist.get(position).get("name").toString());
				singer.setText(wyylist.get(position).get("singer").toString());				
				String maxbr = wyylist.get(position).get("maxbr").toString();
				btn1.setText("标准");				 
				btn2.setText("高品");
				btn3.setText("无损");
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				String mvid = wyylist.get(position).get("mvid").toString();
				if(mvid.length() < 2) {
					linearLayout6.setVisibility(View.GONE);
				}
				if(maxbr.equals("hq")) {
					linearLayout3.setVisibility(View.GONE);
				}
				else if(maxbr.equals("mp3")) {
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
				}				
			}
		}
		else {
			if(llmsta.equals("m")) {				
				title.setText(qqlist.get(position).get("name").toString());
				singer.setText(qqlist.get(position).get("singer").toString());				
				String maxbr = qqlist.get(position).get("maxbr").toString();
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				linearLayout6.setVisibility(View.GONE);
				if(maxbr.equals("hq")) {
					linearLayout3.setVisibility(View.GONE);
				}
				else if(maxbr.equals("mp3")) {
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
				}				
			}
			else {
				title.setText(wyylist.get(position).get("name").toString());
				singer.setText(wyylist.get(position).get("singer").toString());				
				String maxbr = wyylist.get(position).get("maxbr").toString();
				linearLayout4.setVisibility(View.GONE);
				linearLayout5.setVisibility(View.GONE);
				linearLayout6.setVisibility(View.GONE);
				if(maxbr.equals("hq")) {
					linearLayout3.setVisibility(View.GONE);
				}
				else if(maxbr.equals("mp3")) {
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
				}				
			}
		}		
		
		// Only the first three qualities have a long-press action, which passes "l" instead of
		// "d".
		btn1.setOnClickListener(new DownloadMp3ClickListener(dialog,position));
		
		btn1.setOnLongClickListener(new DownloadMp3LongClickListener(dialog,position));
		
		btn2.setOnClickListener(new DownloadHqClickListener(dialog,position));
		
		btn2.setOnLongClickListener(new DownloadHqLongClickListener(dialog,position));
		
		btn3.setOnClickListener(new DownloadSqClickListener(dialog,position));
		
		btn3.setOnLongClickListener(new DownloadSqLongClickListener(dialog,position));
		
		btn4.setOnClickListener(new DownloadHiresClickListener(dialog,position));
		
		btn5.setOnClickListener(new DownloadDsdClickListener(dialog,position));
		
		btn6.setOnClickListener(new MvClickListener(dialog,position));
		
		close.setOnClickListener(new DialogDismissClickListener(dialog));
		
	}
	
	/**
	 * 根据 mvid 在后台线程中获取 MV 链接。
	 */
	private void mvurl(String mvid) {
		// A fresh list is created for every request, before the loader thread starts.
		mvlist = new ArrayList<String>();
		new MvLoaderThread(mvid).start();
	}
	
	/**
	 *  开始播放媒体文件，传入 Url 地址。
	 */
	public void play(String url)
	{	
		// reset returns the player to the idle state, which setDataSource requires even after an
		// earlier track. If setDataSource or prepareAsync throws, the error is ignored and no
		// listeners are attached.
		mp.reset();
		try {
			mp.setDataSource(url);  
			mp.prepareAsync();  
			mp.setOnPreparedListener(new PreparedListener());
			mp.setOnCompletionListener(new CompletionListener());
		} catch (Exception e) {	
		}		
	}
	
	/**
	 * 
	 * @param method
	 *        d --- 点击
	 *        l --- 长按
	 * @param position
	 * @param quality
	 */
	private void jx(String method,int position ,String quality)
	{		
		if(q.isVpnUsed() || q.isWifiProxy()) {
			i();
		}
		// The request runs off the UI thread. method is "d" for a click or "l" for a long press.
		new MediaTask(method, position, quality).start();
	}
	
	public void getHtml() {
		new ListLoadTask().start();
	}
	
	/**
	 * 显示不可取消的加载对话框。
	 */
	private void Dialog() {
		pd = new Dialog(this);
		pd.getWindow().setWindowAnimations(
				R.style.dialogWindowAnim);
		pd.setContentView(R.layout.po);		
		// The dialog can't be dismissed by the user, so code must close it.
		pd.setCancelable(false);
		pd.show();
	}
	
	/**
	 * 通过 Handler 发送提示文本。
	 */
	private void mytoast(String text) {
		// Worker threads report through h2 instead of touching views. Code 1 carries the text in
		// obj.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = text;
		h2.sendMessage(msg);
	}

	/**
	 * 通过 Handler 发送指定消息。
	 */
	private void send(int arg) {
		Message msg = new Message();
		msg.what = arg;
		h2.sendMessage(msg);
	}
	
	/**
	 * 释放资源。
	 */
	@Override
	protected void onDestroy() 
	{			
		// mp must already be created, because release is called without a null check.
		mp.release();
		if(wv != null)
			remove();
		super.onDestroy();	
	}
	
	/**
	 * 重新获取存储路径。
	 */
	@Override
	protected void onResume()
	{	
		// An empty or missing preference keeps the current path, which is initially
		// "sdcard/PMSLLM/Music".
		String inputPath = sp.getString("path", "");
		if(!inputPath.equals("")) {
			path = inputPath;
		}		
		super.onResume();
	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
	
	private void remove()
	{
		
	}	
	
	/**
	 * 打开歌单页面。
	 */
	class SongListOpenListener implements Button.OnClickListener 
	{	
		@Override
		public void onClick(View v) 
		{		
			startActivity(new Intent(getApplicationContext(), songlist.class));
		}
	}
	
	class FetchListThread extends Thread
	{	
		public FetchListThread()
		{						
		}
		
		@Override
		public void run()
		{
			try 
			{				
				// The pmssta value picks which pair of source keys is parsed from text.
				if(pmssta.equals("k&w")) {
					qqlist = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					// Code 0 is sent only after both lists parse.
					send(0);
				}
				else {
					qqlist = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					send(0);
				}
			} 
			catch (Exception e) 
			{			
				pd.dismiss();
			}
			// Code 12 is sent whether parsing succeeded or failed. So the handler sees 0 then 12
			// on success, and only 12 on failure.
			send(12);
		}
	}
	
	class FetchBackupListThread extends Thread
	{
		public FetchBackupListThread()
		{						
		}
		
		@Override
		public void run()
		{
			try 
			{
				if(pmssta.equals("k&w")) {
					qqlist = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					send(0);
				}
				else {
					qqlist = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					send(0);
				}
			} 
			catch (Exception e) 
			{
				pd.dismiss();
			}
			// Code 12 is sent whether parsing succeeded or failed, as in FetchListThread.
			send(12);
		}
	}
}
