/*
 * Searches a remote playlist API by keyword and shows the matching playlists in a list. A button
 * click starts a SearchThread, which runs getlist off the UI thread. getlist downloads and parses
 * the JSON into one map per row, stores the finished list in the songs field and sends message 1.
 * It sends message 0 with error text instead when anything fails. MessageHandler then binds the
 * list, or shows the text as a toast.
 */
package com.solnorix.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogCatBroadcaster;

public class songlist extends Activity {
	Button searchButton;
	EditText keywordEdit;
	ListView songListView;
	List<Map<String, Object>> songs;
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and
	 * background threads reach the views only through messages.
	 */
	Handler handler = new MessageHandler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogCatBroadcaster.start(this);
     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.songlist);
        songListView = (ListView) findViewById(R.id.songlistListView1);
        searchButton = (Button) findViewById(R.id.songlistButton1);
        keywordEdit = (EditText) findViewById(R.id.songlistEditText1);
        // Must follow the findViewById calls, because the listeners are attached to those fields.
        init();
		super.onCreate(savedInstanceState);
	}
	private void init() {
		searchButton.setOnClickListener(new SearchClickListener());
		songListView.setOnItemClickListener(new ItemClickListener());
	}
	
	 @Override
	 public void onPointerCaptureChanged(boolean hasCapture) {
		
	}

/**
 * 发送消息给Handler
 * @param flag 消息类型 1为生成歌曲列表
 */

	private void send(int flag) {
		// Only flag 1 is sent here; case 0 reads msg.obj, which this method leaves null.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

private class MessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		int flag = msg.what;
		switch (flag) {
		case 0:
			Toast toast0 = Toast.makeText(songlist.this.getApplicationContext(), msg.obj.toString(),
					Toast.LENGTH_LONG);
			toast0.setGravity(Gravity.CENTER, 0, 0);
			toast0.show();
			break;
		case 1:
			// Keys match the text views by position: name to TextView1, user to TextView2, title
			// to TextView3; the other map entries are not displayed.
			String[] name = new String[] { "name", "user", "title" };
			SimpleAdapter songsadapter = new SimpleAdapter(songlist.this.getApplicationContext(), songs,
					R.layout.songitem, name, new int[] {
							R.id.songitemTextView1, R.id.songitemTextView2,
							R.id.songitemTextView3 });
			songListView.setAdapter(songsadapter);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
	private void mytoast(String string) {
		Message msg = new Message();
		// Case 0 shows obj as the toast text, so a string is paired with it.
		msg.what = 0;
		msg.obj = string;	
		handler.sendMessage(msg);
	}
	private void getlist(String keyWords) {
		// Two decimals for counts scaled to 万; for example, 15000 becomes 1.5 and prints as
		// "1.50".
		DecimalFormat df = new DecimalFormat(".00");
		String result = null;
		// Each search fills its own list, which replaces the field only when complete. Message 1
		// binds whatever list the field holds when it is handled.
		List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
		String url = "http://msearch.kugou.com:80/api/v3/search/special?version=9209&highlight=em&keyword="
				+ URLEncoder.encode(keyWords) + "&pagesize=100&filter=0&page=1&sver=2&with_res_tag=1";
		try{
			html songFetcher = new html();
			result = songFetcher.getHtml(url);
			// Drops any prefix before the first '{'. If there is no brace, indexOf gives -1 and
			// substring throws, which the catch below reports.
			result = result.substring(result.indexOf("{"));//从第一个左括号开始截取
			//获取“data”
			JSONObject obj = new JSONObject(result);
			JSONObject data = obj.getJSONObject("data");
			JSONArray song = data.getJSONArray("info");
			for (int i = 0; i < song.length(); i++) {
				Map<String, Object> map0 = new HashMap<String, Object>();
				obj = song.getJSONObject(i);
				// Strips the highlight tags that the highlight=em parameter places around matched
				// words.
				String name = obj.getString("specialname").replace("<em>", "")
						.replace("</em>", "");
				String title;
				String user = obj.getString("nickname");
				String id = obj.getString("specialid");
				String size = obj.getString("songcount");
				String play_time = obj.getString("playcount");
				String like = obj.getString("collectcount");
			// parseInt throws on non-numeric or out-of-range counts, which abandons the whole
			// search, so no partial list is published.
			int	play = Integer.parseInt(play_time);//字符串转int
			int	like_count = Integer.parseInt(like);
			//达到一万时以万为单位显示
				if(play>=10000){
					String play_wan = df.format(Double.parseDouble(play_time)/10000);
					if(like_count>=10000){
						like = df.format(Double.parseDouble(like)/10000);
						title = size + "首,播放" + play_wan + "万次,收藏" + like + "万次";
					}else{
						title = size + "首,播放" + play_wan + "万次,收藏" + like + "次";		
					}

				}else{
					if(like_count>=10000){
						like = df.format(Double.parseDouble(like)/10000);
						title = size + "首,播放" + play + "次,收藏" + like + "万次";	
					}else{
						title = size + "首,播放" + play + "次,收藏" + like + "次";
					}			
			}
				map0.put("name", name);
				map0.put("user", user);
				map0.put("title", title);
				map0.put("id", id);
				map0.put("size", size);
				map0.put("play", play_time);
				map0.put("like", like);
				songs.add(map0);
			}
			// Assigned on the worker thread; the handler reads it later on the main thread.
			this.songs = songs;
			send(1);
		}catch (Exception e) {
			// Network, parsing and number errors all end here and reach the user as the
			// exception's toString in a toast.
			mytoast(e.toString());
		}		

	}

class SearchClickListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		String keyword = keywordEdit.getText().toString();
		// Only the empty string is skipped; whitespace-only keywords are still searched.
		if (!keyword.equals("")) {
			// Each click starts another thread, so overlapping searches may finish in any order,
			// and the last to assign songs wins.
			new SearchThread(keyword).start();
		}
	}
	class SearchThread extends Thread{
		private String keywords;
		SearchThread(String keyword){
			keywords = keyword;
		}
		@Override
		public void run() {
			getlist(keywords);
		}
		
	}
	
}
class ItemClickListener implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent = new Intent();
	}
	
}
}
