package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LogCatBroadcaster;

public class Music extends Activity {

	class SongListOpenListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), songlist.class);
			startActivity(intent);
		}
	}

	class ClearSuggestionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			keylist = new ArrayList<Map<String, Object>>();
		}
	}

	class ListenDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			listendialog();
		}
	}

	class StopPlaybackLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// reset() returns the player to its idle state. A new data source and prepare are
			// needed before it can play again. The spinning icon is hidden along with it.
			mp.reset();
			iv.clearAnimation();
			iv.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			text = et.getText().toString();
			if (text.equals("")) {
				Toast.makeText(getApplicationContext(), "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a", 1).show();
			} else {
				Dialog();
				getHtml();
			}
		}
	}

	class ClearInputListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText("");
		}
	}

	class Hot1ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText(b1.getText().toString());
		}
	}

	class Hot2ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText(b2.getText().toString());
		}
	}

	class CopyTextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText(b3.getText().toString());
		}
	}

	class SearchEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only action id 0 starts a search, and an empty query stops at the toast. Returning
			// false leaves the event unhandled, so the editor's default handling still runs.
			if (actionId == 0) {
				text = et.getText().toString();
				if (text.equals("")) {
					Toast.makeText(getApplicationContext(), "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a", 1).show();
				} else {
					Dialog();
					getHtml();
				}
			}
			return false;
		}
	}

	class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the drag ends, not on every progress change. Progress is in
			// milliseconds because the bar's max is the track duration.
			mp.seekTo(seekBar.getProgress());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The button image follows the player state: the playing image after start, the
			// stopped image after pause.
			if (mp.isPlaying()) {
				mp.pause();
				playiv.setBackgroundResource(R.drawable.stoping);
			} else {
				mp.start();
				playiv.setBackgroundResource(R.drawable.playing);
			}
		}
	}

	Map<Integer, Boolean> Map;
	private SimpleAdapter adapter;
	private SimpleAdapter adapter2;
	AudioManager am;
	Button b1;
	Button b2;
	Button b3;
	Map<String, Object> bjmap;
	Button bn1;
	Button bu1;
	Button bu2;
	Button bu3;
	CheckBox check1;
	CheckBox check2;
	CheckBox ck;
	int ck2index;
	int ckindex;
	int dex;
	private String dsd;
	EditText et;
	String filename;
	long gg;
	String gktext;
	private String hq;
	private String hr;
	ImageView ht;
	ImageView i4;
	String id;
	String isurl;
	ImageView iv;
	ImageView iv3;
	ImageView iv4;
	List<Map<String, Object>> keylist;
	View layout1;
	View layout2;
	private View layoutview;
	View li;
	ListView listview;
	ListView listview2;
	String llmsta;
	mydowm md;
	MediaPlayer mp;
	private String mp3;
	musicurl mu;
	private ArrayList<String> mvlist;
	String mvsta;
	List<Map<String, Object>> newlist;
	long one;
	ArrayList<String> oneabname;
	Dialog pd;
	private Dialog playdialog;
	ImageView playiv;
	String playname;
	SeekBar playsb;
	TextView playtv;
	TextView playtv2;
	TextView playtv3;
	List<Map<String, Object>> qqlist;
	ArrayList<String> qqmaxbr;
	private RotateAnimation rotateAnimation;
	SharedPreferences sp;
	private String sq;
	String stayy;
	String text;
	TextView tv2;
	TextView tv3;
	TextView tvgk;
	View vf;
	private PopupWindow window;
	WebView wv;
	private HashMap<Integer, Boolean> wyyMap;
	ArrayList<String> wyyabname;
	List<Map<String, Object>> wyylist;
	ArrayList<String> wyymvid;
	private ArrayList<String> wyymvlist;
	ListView zdbjlist;
	ArrayList<String> dxlistid = new ArrayList<String>();
	boolean isbz = false;
	boolean isdown = false;
	boolean isen = false;
	ViewHolder vh = null;
	int hg = 0;
	String pmssta = "k&w";
	LRC mylrc = new LRC();
	boolean dx = false;
	boolean wyydx = false;
	listjson json = new listjson();
	String path = "sdcard/PMSLLM/Music";
	int sfint = 1;
	Handler h2 = new ProgressHandler();

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		LogCatBroadcaster.start(this);
		setContentView(R.layout.e);
		et = (EditText) findViewById(R.id.eEditText1);
		tv3 = (TextView) findViewById(R.id.eTextView3);
		tvgk = (TextView) findViewById(R.id.eTextView1);
		tv2 = (TextView) findViewById(R.id.eTextView2);
		li = findViewById(R.id.gklayout);
		iv = (ImageView) findViewById(R.id.eImageView1);
		iv3 = (ImageView) findViewById(R.id.eImageView3);
		i4 = (ImageView) findViewById(R.id.eImageView4);
		ht = (ImageView) findViewById(R.id.eImageView5);
		vf = findViewById(R.id.eLinearLayout1);
		bn1 = (Button) findViewById(R.id.eButtonkey);
		listview = (ListView) findViewById(R.id.eListView1);
		listview2 = (ListView) findViewById(R.id.eListView2);
		b1 = (Button) findViewById(R.id.eButton1);
		b2 = (Button) findViewById(R.id.eButton2);
		b3 = (Button) findViewById(R.id.eButton3);
		// Mode 0 opens the preferences as private to this app.
		sp = getSharedPreferences("pms", 0);
		((CheckBox) LayoutInflater.from(this).inflate(R.layout.f, null).findViewById(R.id.fCheckBox1))
				.setVisibility(View.GONE);
		init();
		gk();
		// a saved download folder overrides the default path
		String string = sp.getString("path", "");
		if (!string.equals("")) {
			path = string;
			path = string;
		}
		super.onCreate(bundle);
	}

	// asks the user to turn off the VPN proxy, then quits
	private void i() {
		mytoast("\u8bf7\u5148\u5173\u95edvpn\u4ee3\u7406");
		// System.exit ends the whole process at once, so no further lifecycle callbacks run.
		System.exit(0);
	}

	private void gk() {
		tv2.setOnClickListener(new SongListOpenListener());
		li.setOnClickListener(new GkLayoutClickListener());
		addht("");
		new GkThread().start();
	}

	// creates ht.txt if missing, otherwise writes a default entry into it
	private void addht(String s) {
		File file = new File("sdcard/PMSLLM/ht.txt");
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				RandomAccessFile file1 = new RandomAccessFile("sdcard/PMSLLM/ht.txt", "rw");
				// writeUTF writes a two-byte length and then the text, starting at byte 1. It
				// overwrites bytes in place and does not shorten the file.
				file1.seek(1);
				file1.writeUTF("\u5927\u5730");
			}
		} catch (IOException e) {
		}
	}

	public void init() {
		ht.setOnClickListener(new ClearSuggestionListener());
		i4.setOnClickListener(new I4ClickListener());
		mu = new musicurl();
		// The popup is 600 px wide, and -2 makes its height wrap its content.
		window = new PopupWindow(layoutview, 600, -2, true);
		// Pivot type 1 is relative to self, so 0.5F, 0.5F spins the icon about its centre.
		rotateAnimation = new RotateAnimation(0, 360, 1, 0.5F, 1, 0.5F);
		rotateAnimation.setDuration(8000);
		rotateAnimation.setFillAfter(true);
		// The icon makes one full turn every 8000 ms at a steady speed. Repeat count -1 keeps it
		// turning until clearAnimation() is called.
		rotateAnimation.setRepeatMode(1);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(-1);
		md = new mydowm(getApplicationContext());
		mp = new MediaPlayer();
		// "audio" is the audio service name, which yields an AudioManager.
		am = (AudioManager) getSystemService("audio");
		iv.setOnClickListener(new ListenDialogListener());
		iv.setOnLongClickListener(new StopPlaybackLongClickListener());
		bn1.setOnClickListener(new SearchClickListener());
		iv3.setOnClickListener(new Iv3ClickListener());
		vf.setOnClickListener(new ClearInputListener());
		et.addTextChangedListener(new SearchTextWatcher());
		listview.setOnItemClickListener(new ListItemClickListener());
		listview.setOnItemLongClickListener(new ListItemLongClickListener());
		listview2.setOnItemClickListener(new ListItem2ClickListener());
		listview2.setOnItemLongClickListener(new ListItem2LongClickListener());
		b1.setOnClickListener(new Hot1ClickListener());
		b2.setOnClickListener(new Hot2ClickListener());
		b3.setOnClickListener(new CopyTextClickListener());
		et.setOnEditorActionListener(new SearchEditorActionListener());
	}

	private void listendialog() {
		// The dialog and its views are built once. Later calls only show it again and refresh its
		// contents.
		if (playdialog == null) {
			playdialog = new Dialog(this, R.style.dialog);
			playdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			View view = LayoutInflater.from(this).inflate(R.layout.listenlayout, null);
			// Feature 1 removes the title bar. It must be requested before the content view is
			// set.
			playdialog.requestWindowFeature(1);
			playdialog.show();
			playdialog.setContentView(view);
			playtv = (TextView) view.findViewById(R.id.listenlayoutTextView1);
			playtv2 = (TextView) view.findViewById(R.id.listenlayoutTextView2);
			playtv3 = (TextView) view.findViewById(R.id.listenlayoutTextView3);
			playiv = (ImageView) view.findViewById(R.id.listenlayoutImageView1);
			playsb = (SeekBar) view.findViewById(R.id.listenlayoutSeekBar1);
		} else {
			playdialog.show();
		}
		playsb.setOnSeekBarChangeListener(new PlaySeekBarListener());
		if (mp != null) {
			if (mp.isPlaying()) {
				// Player times are in milliseconds and are shown in seconds. For example, 215000
				// ms is passed as 215.
				int duration = mp.getDuration();
				int currentPosition = mp.getCurrentPosition();
				playtv2.setText(time.time(currentPosition / 1000));
				playtv3.setText(time.time(duration / 1000));
				playsb.setProgress(currentPosition);
				playsb.setMax(duration);
				playiv.setBackgroundResource(R.drawable.playing);
			} else {
				playiv.setBackgroundResource(R.drawable.stoping);
			}
			playiv.setOnClickListener(new PlayPauseClickListener());
			playtv.setText(playname);
			// Each time the dialog opens, a new updater is posted to refresh the progress display.
			h2.post(new ProgressUpdater());
		}
	}

	private void brthread(String s) {
		// The thread starts before the selection flags are cleared, so it may run alongside the
		// list refresh.
		new BrThread(s).start();
		dx = false;
		wyydx = false;
		adapter2.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		iv3.setVisibility(View.INVISIBLE);
	}

	private void puputwinddow() {
		if (window == null) {
			window = new PopupWindow(layoutview, 600, -2, true);
			View view = findViewById(R.id.eEditText1);
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setOutsideTouchable(true);
			window.setFocusable(false);
			// Input mode 1 lets the popup sit alongside the soft keyboard. Focusable false keeps
			// typing in the search box.
			window.setInputMethodMode(1);
			// The popup opens 10 px below the search box. Gravity 49 is 48 | 1, top and
			// horizontally centred.
			window.showAsDropDown(view, 0, 10, 49);
		} else {
			// The old popup is dismissed before a new one is built, so only one drop-down is ever
			// showing.
			window.dismiss();
			window = new PopupWindow(layoutview, 600, -2, true);
			View view = findViewById(R.id.eEditText1);
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setOutsideTouchable(true);
			window.setFocusable(false);
			window.setInputMethodMode(1);
			window.showAsDropDown(view, 0, 10, 49);
		}
	}
}
