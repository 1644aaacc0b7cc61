package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search screen: shows two result lists side by side, tracks checkbox selections from both in
 * dxlistid, and offers MV playback or download by quality.
 */
public class Music extends Activity{
	ListView listview, listview2, zdbjlist;
	ImageView i4;
	private SimpleAdapter	adapter, adapter2;
	EditText et;
	TextView tvgk;
	Dialog pd;
	String gktext, text, id, llmsta, filename;
	boolean isbz = false;
	List<Map<String, Object>> keylist, qqlist, wyylist;
	Map<Integer, Boolean> Map;
	private View layoutview;
	private HashMap<Integer, Boolean> wyyMap;
	private ArrayList<String> mvlist;
	int dex;
	ArrayList<String> dxlistid = new ArrayList<String>();
	ViewHolder vh = null;
	boolean dx = false;
	boolean wyydx = false;

	// Loads both result lists for the current search text, then notifies the handler
	class SearchAgainThread extends Thread {
		@Override
		public void run() {
			try {
				// "k&w" queries kg and wyy; any other mode queries mg and bd. The first result
				// always goes to qqlist and the second to wyylist.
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
			// Runs after both success and failure, so the handler always gets 12 and stops the i4
			// animation.
			send(12);
		}
	}

	/**
	 * Does the same work as SearchAgainThread.
	 */
	class SearchRefreshThread extends Thread {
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
			send(12);
		}
	}

	/**
	 * Does the same work as SearchAgainThread.
	 */
	class SearchThread extends Thread {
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
			send(12);
		}
	}

	class MusicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Fresh maps for each new result set, so rows start unchecked instead of taking
				// the check marks of the old row positions.
				Music.this.Map = new HashMap<Integer, Boolean>();
				Music.this.wyyMap = new HashMap<Integer, Boolean>();
				pd.dismiss();
				String from[] = { "name", "singer", "time", "br", "mv","album" };
				int to[] = { R.id.fTextView1, R.id.fTextView2, R.id.fTextView3,
						R.id.fImageView1, R.id.fImageView2, R.id.fTextView4 };
				// A null result becomes an empty list, so the adapter is still replaced and the
				// old rows disappear.
				if(qqlist == null){
					qqlist = new ArrayList<Map<String,Object>>();
				}
				if (qqlist != null ) {
				adapter = new QqResultAdapter(Music.this,
							qqlist, R.layout.f, from, to);
					listview.setAdapter(adapter);
				}
				if(wyylist == null){
					wyylist = new ArrayList<Map<String,Object>>();
				}
				if (wyylist != null) {
					adapter2 = new WyyResultAdapter(Music.this,
							wyylist,R.layout.f, from, to);
					listview2.setAdapter(adapter2);
				}
			} else if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				tvgk.setText(gktext);
			} else if (msg.what == 4) {
				pd.dismiss();
			} else if (msg.what == 6) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 7) {
				layoutview = LayoutInflater.from(Music.this).inflate(R.layout.po, null);
				zdbjlist = (ListView) layoutview.findViewById(R.id.playerRelativeLayout1);
				// This local adapter shadows the field, so message 6 still refreshes the result
				// adapter, not this key list.
				SimpleAdapter adapter = new SimpleAdapter(Music.this, keylist, R.layout.wf, 
				    new String[]{"key"}, new int[]{R.id.i1});
				zdbjlist.setAdapter(adapter);
				zdbjlist.setOnItemClickListener(new KeyItemClickListener());
				Dialog();
			} else if (msg.what == 9) {
				final mvdwom mvd = new mvdwom();
				final Dialog dialog = new Dialog(Music.this, R.style.dialog);
				Window mwindow = dialog.getWindow();
				mwindow.setWindowAnimations(R.style.dialogWindowAnim);
				mwindow.setGravity(Gravity.BOTTOM);
				// Must come before setContentView, or Android throws.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View layout = LayoutInflater.from(Music.this).inflate(R.layout.lx, null);
				View v1 = (View) layout.findViewById(R.id.listenlayoutTextView3);
				View v2 = (View) layout.findViewById(R.id.logoButton1);
				View v3 = (View) layout.findViewById(R.id.lxTextView1);
				Button b1 = (Button) layout.findViewById(R.id.listenlayoutSeekBar1);
				Button b2 = (Button) layout.findViewById(R.id.logoImageView1);
				Button b3 = (Button) layout.findViewById(R.id.lxLinearLayout1);
				Button b4 = (Button) layout.findViewById(R.id.mvbrLinearLayout1);
				// The number of MV URLs decides which views stay visible. With 3 URLs only v3 is
				// hidden, with 2 v2 and v3 are hidden, and with 1 all three are hidden. With 4 or
				// more nothing is hidden.
				int mvc = mvlist.size();
				if(mvc==3){v3.setVisibility(View.GONE);}
				else if(mvc==2){v2.setVisibility(View.GONE);v3.setVisibility(View.GONE);}
				else if(mvc==1){v1.setVisibility(View.GONE);v2.setVisibility(View.GONE);v3.setVisibility(View.GONE);}
				dialog.show();            
				dialog.setContentView(layout);
				final Intent mvIntent = new Intent(getApplicationContext(), mv.class);
				// dex is a row in the list chosen by llmsta. For any other llmsta, filename keeps
				// its previous value.
				if(llmsta.equals("k")){filename = qqlist.get(dex).get("filename").toString();}
				else if(llmsta.equals("y")){filename = wyylist.get(dex).get("filename").toString();}
				// Buttons map to mvlist indexes: b1→0 (240P), b2→1 (480P), b3→2 (720P), b4→3
				// (1080P). Each play listener writes "text" and "url" into the same shared Intent,
				// overwriting the values from any earlier tap.
				b1.setOnClickListener(new Quality240PlayListener(mvIntent, dialog));
				b1.setOnLongClickListener(new Quality240DownloadListener(dialog, mvd));
				b2.setOnClickListener(new Quality480PlayListener(mvIntent, dialog));
				b2.setOnLongClickListener(new Quality480DownloadListener(dialog, mvd));
				b3.setOnClickListener(new Quality720PlayListener(mvIntent, dialog));
				b3.setOnLongClickListener(new Quality720DownloadListener(dialog, mvd));
				b4.setOnClickListener(new Quality1080PlayListener(dialog, mvIntent));
				b4.setOnLongClickListener(new Quality1080DownloadListener(dialog, mvd));
			}else if(msg.what == 11){
				pd.dismiss();
			}else if(msg.what == 12){
				i4.clearAnimation();
			}
		}

		class QqResultAdapter extends SimpleAdapter {

			QqResultAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);
					Music.this.vh = new ViewHolder();
					Music.this.vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(Music.this.vh);
				} else {
					Music.this.vh = (ViewHolder) convertView.getTag();
				}
				// Set again on every call because a recycled row may now show a different
				// position.
				Music.this.vh.cb.setOnClickListener(new QqCheckClickListener(position));
				// Checked state comes from Map by position, not from the recycled CheckBox, so
				// check marks do not follow reused views.
				if (Music.this.Map != null && Music.this.Map.containsKey(new Integer(position))) {
					Music.this.vh.cb.setChecked(true);
				} else {
					Music.this.vh.cb.setChecked(false);
				}
				if (Music.this.dx) {
					Music.this.vh.cb.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the row layout the same in both modes.
					Music.this.vh.cb.setVisibility(View.INVISIBLE);
				}
				return super.getView(position, convertView, parent);
			}

			// Toggles the row's selection and its entry in dxlistid
			class QqCheckClickListener implements View.OnClickListener {
				private final int index;

				QqCheckClickListener(int index) {
					this.index = index;
				}

				@Override
				public void onClick(View v) {
					String fileHash;
					// Selection key: filehash when llmsta is "k", otherwise id.
					if(Music.this.llmsta.equals("k")){
						fileHash = qqlist.get(index).get("filehash").toString();
					}else{
						fileHash = qqlist.get(index).get("id").toString();
					}
					String fileName = qqlist.get(index).get("filename").toString();
					String maxBr = qqlist.get(index).get("maxbr").toString();
					// Example: hash "ab12", name "Song", maxbr "320" gives "ab12∮∮Song↹320".
					// Removal matches by equal string, so the same row must build the same string
					// again.
					String mapstring = fileHash+"∮∮"+fileName+"↹"+maxBr;
					// First tap adds the row, second tap removes it. Map and dxlistid must change
					// together.
					if (Music.this.Map == null
							|| !Music.this.Map.containsKey(new Integer(index))) {
						Music.this.Map.put(new Integer(index), new Boolean(
								true));
						Music.this.dxlistid.add(mapstring);
					} else {
						Music.this.Map.remove(new Integer(index));
						Music.this.dxlistid.remove(mapstring);
					}
				}
			}
		}

		class WyyResultAdapter extends SimpleAdapter {

			WyyResultAdapter(Context context,List<? extends Map<String, ?>> data, int resource,String[] from, int[] to) {
				super(context, data, resource, from, to);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);         
					holder.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.cb.setOnClickListener(new WyyCheckClickListener(position));
				if (Music.this.wyyMap != null && Music.this.wyyMap.containsKey(new Integer(position))) {
					holder.cb.setChecked(true);
				} else {
					holder.cb.setChecked(false);
				}
				if (Music.this.wyydx) {
					holder.cb.setVisibility(View.VISIBLE);
				} else {
					holder.cb.setVisibility(View.INVISIBLE);
				}
				return super.getView(position, convertView, parent);
			}
			class WyyCheckClickListener implements View.OnClickListener {
				private final int index;

				WyyCheckClickListener(int index) {
					this.index = index;
				}

				@Override
				public void onClick(View v) {
					String songid = wyylist.get(index).get("id").toString();
					String wyyfilename = wyylist.get(index).get("filename").toString();
					String wyymaxBr = wyylist.get(index).get("maxbr").toString();
					String wyycomplete = songid+"∮∮"+wyyfilename+"↹"+wyymaxBr;
					if (Music.this.wyyMap == null || !Music.this.wyyMap.containsKey(new Integer(index))) {
						Music.this.wyyMap.put(new Integer(index), new Boolean(true));
						// Both adapters add to the one dxlistid, so a selection holds rows from
						// both lists.
						Music.this.dxlistid.add(wyycomplete);
					} else {
						Music.this.wyyMap.remove(new Integer(index));
						Music.this.dxlistid.remove(wyycomplete);
					}
				}
			}
		}

		class KeyItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// isbz stays true until getHtml returns on the background thread.
				isbz = true;
				String keyString = keylist.get(position).get("key").toString();
				et.setText(keyString);
				text = keyString;
				remove();
				new HtmlLoaderThread().start();
			}
			class HtmlLoaderThread extends Thread {
				@Override
				public void run() {
					getHtml();
					isbz = false;
				}
			}
		}

		class Quality240PlayListener implements View.OnClickListener{
			private final Intent intent;
			private final Dialog dialog;
			Quality240PlayListener(Intent intent, Dialog dialog){
				this.intent = intent;
				this.dialog = dialog;
			}
			@Override
			public void onClick(View v) {
				intent.putExtra("text", "当前播放的是标清品质（240P）");
				intent.putExtra("url", mvlist.get(0));
				startActivity(intent);
				dialog.dismiss();
			}
		}

		class Quality240DownloadListener implements View.OnLongClickListener{
			private final Dialog dialog;
			private final mvdwom mvDownloader;
			Quality240DownloadListener(Dialog dialog, mvdwom mvDownloader){
				this.dialog = dialog;
				this.mvDownloader = mvDownloader;
			}
			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
				Toast.makeText(Music.this, "已加入 下载，详情见状态栏", Toast.LENGTH_SHORT).show();
				// Saved as filename + ".mp4" under sdcard/PMSLLM/MV.
				mvDownloader.d(getApplicationContext(), mvlist.get(0), filename+".mp4", "sdcard/PMSLLM/MV");
				// Returning true consumes the long press, so the click listener on the same button
				// does not also start playback.
				return true;
			}
		}

		class Quality480PlayListener implements View.OnClickListener{
			private final Intent intent;
			private final Dialog dialog;
			Quality480PlayListener(Intent intent, Dialog dialog){
				this.intent = intent;
				this.dialog = dialog;
			}
			@Override
			public void onClick(View v) {
				intent.putExtra("text", "当前播放的是高清品质（480P）");
				intent.putExtra("url", mvlist.get(1));
				startActivity(intent);
				dialog.dismiss();
			}
		}

		class Quality480DownloadListener implements View.OnLongClickListener{
			private final Dialog dialog;
			private final mvdwom mvDownloader;
			Quality480DownloadListener(Dialog dialog, mvdwom mvDownloader){
				this.dialog = dialog;
				this.mvDownloader = mvDownloader;
			}

			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
				Toast.makeText(Music.this, "已加入 下载，详情见状态栏", Toast.LENGTH_SHORT).show();
				mvDownloader.d(getApplicationContext(), mvlist.get(1), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
		}

		class Quality720PlayListener implements View.OnClickListener{
			private final Intent intent;
			private final Dialog dialog;
			Quality720PlayListener(Intent intent, Dialog dialog){
				this.intent = intent;
				this.dialog = dialog;
			}
			@Override
			public void onClick(View v) {
				intent.putExtra("text", "当前播放的是超清品质（720P）");
				intent.putExtra("url", mvlist.get(2));
				startActivity(intent);
				dialog.dismiss();
			}
		}

		class Quality720DownloadListener implements View.OnLongClickListener{
			private final Dialog dialog;
			private final mvdwom mvDownloader;
			Quality720DownloadListener(Dialog dialog, mvdwom mvDownloader){
				this.dialog = dialog;
				this.mvDownloader = mvDownloader;
			}

			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
				Toast.makeText(Music.this, "已加入 下载，详情见状态栏", Toast.LENGTH_SHORT).show();
				mvDownloader.d(getApplicationContext(), mvlist.get(2), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
		}

		class Quality1080PlayListener implements View.OnClickListener{
			private final Dialog dialog;
			private final Intent intent;
			Quality1080PlayListener(Dialog dialog, Intent intent){
				this.dialog = dialog;
				this.intent = intent;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				intent.putExtra("text", "当前播放的是蓝光品质（1080P）");
				intent.putExtra("url", mvlist.get(3));
				startActivity(intent);
			}
		}

		class Quality1080DownloadListener implements View.OnLongClickListener{
			private final Dialog dialog;
			private final mvdwom mvDownloader;
			Quality1080DownloadListener(Dialog dialog, mvdwom mvDownloader){
				this.dialog = dialog;
				this.mvDownloader = mvDownloader;
			}

			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
				Toast.makeText(Music.this, "已加入 下载，详情见状态栏", Toast.LENGTH_SHORT).show();
				mvDownloader.d(getApplicationContext(), mvlist.get(3), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
		}
	}
}
