/*
 * Runs the main search, preview and download screen, built around two result lists that come from
 * a pair of sources chosen by pmssta ("k&w" or "m&d"). Typing in the search box fetches keyword
 * suggestions. A search runs ListLoadTask on a worker thread, which fills qqlist and wyylist.
 * Workers mostly hand results back through shared fields (qqlist, wyylist, keylist, mvlist,
 * gktext) and post numbered messages through h2, a MainHandler, so that adapters, toasts, popups
 * and the MV quality dialog are built on the main thread. Tapping a row records the list in llmsta
 * and the row in dex, then opens a quality dialog whose buttons start MediaTask to download or
 * play that song. A long press on a list starts multi-select, whose picks collect in dxlistid for
 * BatchDownloadThread. One MediaPlayer, mp, plays songs, drives the spinning iv icon and the
 * playback dialog, and on completion moves dex to the next row.
 */
package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import java.text.DecimalFormat;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.animation.Animation;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.inputmethod.EditorInfo;

import unnamed.LogCatBroadcaster;

/**
 * The fields below are plain, non-volatile fields shared by every nested listener, worker thread
 * and handler. Data built on a worker thread normally reaches the views only after its message
 * through h2 is handled on the main thread. Several nested handler, adapter and listener classes
 * repeat the message and click handling of MainHandler with small differences in layouts and
 * helper methods.
 */
public class Music extends Activity {	
	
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

	/**
	 * Bound to ht in init(). It replaces keylist with a new empty list rather than clearing the
	 * old one, so an adapter built on the old list in message 7 keeps its rows until the next
	 * suggestion fetch builds a new adapter.
	 */
	class ClearSuggestionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			keylist = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * Bound to iv, the spinning playback icon. A tap opens the playback dialog, or shows it again,
	 * and refreshes its labels from mp.
	 */
	class ListenDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			listendialog();
		}
	}

	/**
	 * Long press on iv: mp.reset() stops playback and returns the player to its idle state, so
	 * play() has to set a new data source before sound can resume. The icon stops spinning and is
	 * hidden, but INVISIBLE keeps its place in the layout. Returning true consumes the gesture, so
	 * no click follows it.
	 */
	class StopPlaybackLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			mp.reset();
			iv.clearAnimation();
			iv.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	/**
	 * Search button handler. The text is copied into the shared field text before the worker
	 * starts, because ListLoadTask reads that field and not the EditText.
	 */
	class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			text = et.getText().toString();
			if (text.equals("")) {
				Toast.makeText(getApplicationContext(), "\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
			} else {
				// The loading dialog must exist before getHtml() runs, since message 0 and the
				// worker's failure path both dismiss pd.
				showLoadingDialog();
				getHtml();
			}
		}
	}

	/**
	 * Bound to vf in init(). Clearing the box fires SearchTextWatcher, whose empty-text branch
	 * dismisses the suggestion popup.
	 */
	class ClearInputListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText("");
		}
	}

	/**
	 * Copies a preset button's label into the search box. As with typing, this passes through
	 * SearchTextWatcher and may fetch suggestions, but it does not start a search.
	 */
	class Hot1ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText(b1.getText().toString());
		}
	}

	/**
	 * Same as Hot1ClickListener for the second preset button.
	 */
	class Hot2ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			et.setText(b2.getText().toString());
		}
	}

	/**
	 * Same as Hot1ClickListener for the third preset button, b3.
	 */
	class CopyTextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			et.setText(b3.getText().toString());
		}
	}

	// 搜索框监听器
	class SearchEditorActionListener implements TextView.OnEditorActionListener {

		/**
		 * Runs the same search as SearchClickListener when actionId is IME_ACTION_UNSPECIFIED.
		 * That constant is 0, the same value as IME_NULL, which is what an Enter key press
		 * reports. Returning false lets the framework still apply its default handling of the
		 * action.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				// 获取输入框内的内容
				text = et.getText().toString();
				if (text.equals("")) {
					Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_LONG)
							.show();
				} else {
					showLoadingDialog();
					getHtml();
				}
			}
			return false;
		}
	}

	/**
	 * Seeks only when the finger is lifted, so a drag does not trigger one seek per progress step.
	 * Progress is in milliseconds, because listendialog and ProgressUpdater set the bar's max to
	 * mp.getDuration().
	 */
	class PlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mp.seekTo(seekBar.getProgress());
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Toggles mp and swaps the icon. isPlaying() is false both while paused and after a track has
	 * ended, so in either case a tap calls start().
	 */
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

	/**
	 * Row positions checked in the first list. It is created fresh in message 0, and the check
	 * listeners change it in step with dxlistid.
	 */
	Map<Integer, Boolean> qqMap;
	/**
	 * Adapter of listview, the first list. It is replaced in message 0 after every search and
	 * refreshed by message 6 and by the multi-select toggles.
	 */
	private SimpleAdapter adapter;
	private SimpleAdapter adapter2;
	AudioManager am;
	Button b1;
	Button b2;
	Button b3;
	/**
	 * Scratch map for one suggestion row. SuggestionFetchThread assigns a new map for each keyword
	 * before adding it to keylist.
	 */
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
	/**
	 * Index of the row last opened in either list. MV lookup, message 9 and the next-song threads
	 * read it together with llmsta to find the row in the right list.
	 */
	int dex;
	/**
	 * dsd, hq, hr, mp3 and sq hold the last hash slice cut from a first-list filehash by MediaTask
	 * and the next-song threads. They are scratch values, overwritten on each use.
	 */
	private String dsd;
	EditText et;
	String filename;
	long gg;
	/**
	 * Notice text unpacked by GkThread. Message 3 shows it in tvgk, and the detail dialog shows it
	 * again.
	 */
	String gktext;
	private String hq;
	private String hr;
	ImageView ht;
	ImageView i4;
	String id;
	/**
	 * Link unpacked by GkThread. When it is empty, the detail dialog's button only closes the
	 * dialog.
	 */
	String isurl;
	ImageView iv;
	ImageView iv3;
	ImageView iv4;
	/**
	 * Suggestion rows, each a map with the single key "key". SuggestionFetchThread rebuilds it,
	 * and message 7 binds it to the popup list.
	 */
	List<Map<String, Object>> keylist;
	View layout1;
	View layout2;
	private View layoutview;
	View li;
	ListView listview;
	ListView listview2;
	/**
	 * Tells later code which list and source the current action refers to: "k" or "m" for the
	 * first list and "y" or "b" for the second, depending on pmssta. The row click and long-click
	 * listeners set it. MediaTask, BatchDownloadThread, the MV code and the next-song threads read
	 * it. It is null until a row is first touched.
	 */
	String llmsta;
	/**
	 * mydowm instance built in init(). Song downloads call its download(url, fileName, folder).
	 */
	mydowm md;
	/**
	 * The only MediaPlayer. play() resets and reuses it, and onDestroy() releases it.
	 */
	MediaPlayer mp;
	private String mp3;
	/**
	 * musicurl instance built in init(). resurl(source, id, quality) supplies song URLs, and
	 * mvurls(source, id) supplies the MV stream list.
	 */
	musicurl mu;
	/**
	 * MV stream URLs, where indexes 0 to 3 are read by the 240P, 480P, 720P and 1080P buttons. Its
	 * size decides how many quality rows message 9 leaves visible.
	 */
	private ArrayList<String> mvlist;
	String mvsta;
	List<Map<String, Object>> newlist;
	/**
	 * Time of the last suggestion request, in milliseconds since the epoch. It starts at 0, so the
	 * first keystroke always passes the 600 ms gate.
	 */
	long lastKeyTime;
	ArrayList<String> oneabname;
	/**
	 * The current loading dialog. Each showLoadingDialog() call replaces the reference, so every
	 * later dismiss() acts on the newest dialog.
	 */
	Dialog pd;
	/**
	 * Playback dialog. It is built on the first listendialog() call, and its views are cached in
	 * the play* fields for later calls.
	 */
	private Dialog playdialog;
	ImageView playiv;
	/**
	 * Title shown in the playback dialog. It is set when MediaTask or NextTrackTask plays a song.
	 */
	String playname;
	SeekBar playsb;
	TextView playtv;
	TextView playtv2;
	TextView playtv3;
	/**
	 * First result list, from the "kg" or "mg" search depending on pmssta. The code below reads
	 * these row keys: name, singer, filename, filehash or id, maxbr, mvid, filesize, cy and pay.
	 */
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
	/**
	 * Suggestion popup. showKeyPopup() rebuilds it each time around layoutview, and the search
	 * watcher dismisses it when the box empties.
	 */
	private PopupWindow window;
	WebView wv;
	private HashMap<Integer, Boolean> wyyMap;
	ArrayList<String> wyyabname;
	/**
	 * Second result list, from the "wyy" or "bd" search depending on pmssta. Its rows are keyed by
	 * id rather than by filehash.
	 */
	List<Map<String, Object>> wyylist;
	ArrayList<String> wyymvid;
	private ArrayList<String> wyymvlist;
	ListView zdbjlist;
	/**
	 * Multi-select picks, each a string of the form id∮∮filename↹maxbr. BatchDownloadThread splits
	 * every entry on these markers and downloads the entries in the order they were added.
	 */
	ArrayList<String> dxlistid = new ArrayList<String>();
	/**
	 * True while a suggestion pick puts text into the box. SearchTextWatcher then dismisses the
	 * popup instead of fetching suggestions again.
	 */
	boolean isbz = false;
	/**
	 * True while BatchDownloadThread runs. Both long-click listeners refuse to start multi-select
	 * while it is set.
	 */
	boolean isdown = false;
	boolean isen = false;
	/**
	 * Holder last bound by a first-list adapter. It is a field, so each getView call overwrites it
	 * before using it.
	 */
	ViewHolder vh = null;
	int hg = 0;
	/**
	 * Active source pair, "k&w" by default or "m&d". EngineSwitchListener toggles it, and every
	 * search worker, row handler and quality dialog reads it.
	 */
	String pmssta = "k&w";
	LRC mylrc = new LRC();
	/**
	 * Multi-select flags of the first and second lists. The long-click listeners allow at most one
	 * of them to be true at a time.
	 */
	boolean dx = false;
	boolean wyydx = false;
	/**
	 * json.reslist(source, text) returns the row maps of one search. Every search worker calls it
	 * twice, once per list.
	 */
	listjson json = new listjson();
	/**
	 * Folder for song downloads. onCreate and onResume replace it with the "path" preference when
	 * that is non-empty.
	 */
	String path = "sdcard/PMSLLM/Music";
	int sfint = 1;
	/**
	 * Created during construction, on the main thread, so this Handler is bound to the main
	 * looper. Every send() or mytoast() call from a worker thread therefore runs
	 * MainHandler.handleMessage on the UI thread.
	 */
	Handler h2 = new MainHandler();

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * setContentView and all view lookups run before super.onCreate(). Every lookup must come
	 * before init() and gk(), which register listeners on these views.
	 */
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
		// The "pms" preferences hold the download folder under the key "path".
		sp = getSharedPreferences("pms", MODE_PRIVATE);
		((CheckBox) LayoutInflater.from(this).inflate(R.layout.f, null).findViewById(R.id.fCheckBox1))
				.setVisibility(View.GONE);
		// init() creates mp, md, mu and the popup, which later handlers assume are present. It
		// must therefore run before any click can arrive.
		init();
		gk();
		// a saved download folder overrides the default path
		String string = sp.getString("path", "");
		if (!string.equals("")) {
			path = string;
		}
		super.onCreate(bundle);
	}

	// asks the user to turn off the VPN proxy, then quits
	private void quitForVpn() {
		// mytoast only posts a message. System.exit(0) follows at once, so the toast may never be
		// shown.
		mytoast("\u8bf7\u5148\u5173\u95edvpn\u4ee3\u7406");
		// Ends the whole process, not just this activity, and does not return to the caller.
		System.exit(0);
	}

	/**
	 * Wires the notice text and notice area to their dialogs, then starts GkThread, which loads
	 * keys and the notice in the background.
	 */
	private void gk() {
		tv2.setOnClickListener(new SongListOpenListener());
		li.setOnClickListener(new DetailDialogListener());
		addht("");
		new GkThread().start();
	}

	// creates ht.txt if missing, otherwise writes a default entry into it
	private void addht(String s) {
		// Uses a relative path. When the file exists, it is opened in "rw" mode, which keeps its
		// bytes. seek(1) skips the first byte, and writeUTF writes a two-byte length followed by
		// the modified UTF-8 text over whatever was there. An IOException is ignored.
		File file = new File("sdcard/PMSLLM/ht.txt");
		try {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				RandomAccessFile file1 = new RandomAccessFile("sdcard/PMSLLM/ht.txt", "rw");
				file1.seek(1);
				file1.writeUTF("\u5927\u5730");
				file1.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Registers every listener of the main screen and creates the shared helpers mu, md, mp and
	 * am. It runs from onCreate, before any of these can be used.
	 */
	public void init() {
		ht.setOnClickListener(new ClearSuggestionListener());
		i4.setOnClickListener(new EngineSwitchListener());
		mu = new musicurl();
		// The popup is 600 px wide, and its height wraps its content.
		window = new PopupWindow(layoutview, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The pivot 0.5F, 0.5F relative to self spins the icon about its centre.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		// 8000 ms per full turn of the playback icon.
		rotateAnimation.setDuration(8000);
		rotateAnimation.setFillAfter(true);
		// The icon makes one full turn every 8000 ms at a steady speed. An infinite repeat count
		// keeps it turning until clearAnimation() is called.
		rotateAnimation.setRepeatMode(Animation.RESTART);
		// A linear interpolator gives a constant speed, so the restart at 360 degrees shows no
		// pause.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		md = new mydowm(getApplicationContext());
		// mp is created here, on the main thread, so its prepared and completion callbacks are
		// delivered on the main looper.
		mp = new MediaPlayer();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// iv is the spinning playback icon. A tap opens the player dialog, and a long press stops
		// playback.
		iv.setOnClickListener(new ListenDialogListener());
		iv.setOnLongClickListener(new StopPlaybackLongClickListener());
		bn1.setOnClickListener(new SearchClickListener());
		iv3.setOnClickListener(new DownloadDialogListener());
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

	/**
	 * Builds the playback dialog once and caches its views in fields. Later calls only show it
	 * again. Every call then refreshes the labels and seek bar from mp and posts a
	 * ProgressUpdater.
	 */
	private void listendialog() {
		if (playdialog == null) {
			playdialog = new Dialog(this, R.style.dialog);
			playdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			View view = LayoutInflater.from(this).inflate(R.layout.listenlayout, null);
			// The title bar is removed. That must be requested before the content view is set.
			playdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// show() comes before setContentView(), and the cached views are looked up only after
			// the content is set.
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
		// Set again on every call, so the new listener replaces the previous one.
		playsb.setOnSeekBarChangeListener(new PlaySeekBarListener());
		if (mp != null) {
			if (mp.isPlaying()) {
				// Example: a 245000 ms track at 61000 ms shows time.time(61) and time.time(245),
				// because both values are divided by 1000 into whole seconds.
				int duration = mp.getDuration();
				int currentPosition = mp.getCurrentPosition();
				playtv2.setText(time.time(currentPosition / 1000));
				playtv3.setText(time.time(duration / 1000));
				// The bar works in milliseconds, the same unit that PlaySeekBarListener passes to
				// seekTo().
				playsb.setProgress(currentPosition);
				playsb.setMax(duration);
				playiv.setBackgroundResource(R.drawable.playing);
			} else {
				playiv.setBackgroundResource(R.drawable.stoping);
			}
			playiv.setOnClickListener(new PlayPauseClickListener());
			playtv.setText(playname);
			// Runs ProgressUpdater once on the main thread. It then reposts itself every 1000 ms.
			h2.post(new ProgressUpdater());
		}
	}

	/**
	 * Starts the download worker, then leaves multi-select mode on both lists and hides the
	 * download icon. The worker keeps reading dxlistid after this returns, and it clears the list
	 * itself when it finishes.
	 */
	private void batchDownload(String s) {
		new BatchDownloadThread(s).start();
		dx = false;
		wyydx = false;
		// Both adapters are used here, so a search must have bound them first. iv3 becomes visible
		// only after a long press on a non-empty list, which requires such a search.
		adapter2.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		iv3.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the suggestion popup under the search box. It always builds a new PopupWindow around
	 * layoutview, which message 7 has just inflated. init() leaves window non-null, so the else
	 * branch, which dismisses the old popup first, is the usual path.
	 */
	private void showKeyPopup() {
		if (window == null) {
			window = new PopupWindow(layoutview, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			View view = findViewById(R.id.eEditText1);
			// A background drawable is set so that, with outside touches enabled, a tap outside
			// the popup can close it.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setOutsideTouchable(true);
			window.setFocusable(false);
			// The popup sits alongside the soft keyboard. Focusable false keeps
			// typing in the search box.
			window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			// The popup opens 10 px below the search box, top and horizontally centred.
			window.showAsDropDown(view, 0, 10, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		} else {
			// Dismissing the old popup first keeps it from staying on screen behind the new one.
			window.dismiss();
			window = new PopupWindow(layoutview, 600, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			View view = findViewById(R.id.eEditText1);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setOutsideTouchable(true);
			window.setFocusable(false);
			window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			window.showAsDropDown(view, 0, 10, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
	}
	
	/**
	 * Stores the dialog and the row position at creation time, since dex can change before the
	 * tap. A tap closes the dialog and downloads ("d") the song in standard quality.
	 */
	class DownloadMp3ClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();	
			jx("d",position,"mp3");	
		}
		
		DownloadMp3ClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}
	
	/**
	 * A long press on the standard button plays ("l") instead of downloading. Returning true stops
	 * a click from following.
	 */
	class DownloadMp3LongClickListener implements View.OnLongClickListener 
	{	
		private final Dialog dialog;
		private final int position;		
		
		public boolean onLongClick(View v) 
		{				
			dialog.dismiss();	
			jx("l",position,"mp3");	
			return true;
		}
		
		DownloadMp3LongClickListener (Dialog d, int p)
		{
			this.dialog = d;
			this.position = p;
		}
	}

	/**
	 * Tap on the high-quality row: download in "hq".
	 */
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

	/**
	 * Long press on the high-quality row: play in "hq".
	 */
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

	/**
	 * Tap on the lossless row: download in "sq", saved as .flac by MediaTask.
	 */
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

	/**
	 * Long press on the lossless row: play in "sq".
	 */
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

	/**
	 * Hi-Res and DSD have only a tap action, because MediaTask's play branch handles only mp3, hq
	 * and sq.
	 */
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

	/**
	 * Tap on the DSD row: download in "dsd", saved as .dff by MediaTask.
	 */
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
	
	/**
	 * Looks up the row's mvid in qqlist when llmsta is "k" and in wyylist otherwise. Under "m&d",
	 * showQualityDialog hides the MV row, so in practice this runs with "k" or "y".
	 */
	class MvClickListener implements View.OnClickListener 
	{	
		private final Dialog dialog;
		private final int position;
		
		public void onClick(View v) 
		{				
			dialog.dismiss();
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
	private void showQualityDialog(int position)
	{		
		// Builds a bottom sheet of quality buttons for row position in the list chosen by llmsta,
		// hiding the rows the song does not offer. It then binds each button to a listener that
		// stores this dialog and this position.
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// The pattern ".00" keeps two decimals and forces no integer digit, so 0.5 formats as
		// ".50" and 3.456 as "3.46".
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
		
		
		// Under "k&w", "k" selects the first list and "y" the second. Under "m&d", "m" selects the
		// first list and any other value the second. A null llmsta is not expected here, because
		// the row listeners set it first.
		if(pmssta.equals("k&w")) {
			if(llmsta.equals("k")) {				
				title.setText(qqlist.get(position).get("name").toString());
				singer.setText(qqlist.get(position).get("singer").toString());
				// filesize packs five byte counts separated by the markers mp, hq, sq and hr.
				// Example: "1048576mp2097152hq3145728sq4194304hr5242880" yields 1048576, 2097152,
				// 3145728, 4194304 and 5242880 for standard, high, lossless, Hi-Res and DSD.
				String fs = qqlist.get(position).get("filesize").toString();
				// These locals shadow the fields of the same names, so this method leaves the
				// fields unchanged.
				String mp3 = fs.substring(0,fs.indexOf("mp"));
				String hq = fs.substring(fs.indexOf("mp")+2,fs.indexOf("hq"));
				String sq = fs.substring(fs.indexOf("hq")+2,fs.indexOf("sq"));
				String hr = fs.substring(fs.indexOf("sq")+2,fs.indexOf("hr"));
				String dsd = fs.substring(fs.indexOf("hr")+2);				
				
				// Bytes to MiB: 1048576 / 1024 / 1024 = 1.0, shown as "1.00MB". 524288 bytes is
				// shown as ".50MB".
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
				// maxbr names the best quality on offer, and every row above it is hidden. "hr"
				// hides only DSD, "sq" also hides Hi-Res, "hq" also hides lossless, and "mp3"
				// leaves only the standard row. Any other value shows all five rows.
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
				// An mvid shorter than two characters counts as no MV, so the MV row is hidden.
				String mvid = qqlist.get(position).get("mvid").toString();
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
			// The "m&d" pair offers neither Hi-Res, DSD nor MV, so those three rows are hidden for
			// both lists. maxbr still trims lossless and high.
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
		
		// For each of the first three qualities, a tap downloads and a long press plays. Every
		// listener dismisses this dialog before it acts.
		btn1.setOnClickListener(new DownloadMp3ClickListener(dialog,position));
		
		btn1.setOnLongClickListener(new DownloadMp3LongClickListener(dialog,position));
		
		btn2.setOnClickListener(new DownloadHqClickListener(dialog,position));
		
		btn2.setOnLongClickListener(new DownloadHqLongClickListener(dialog,position));
		
		btn3.setOnClickListener(new DownloadSqClickListener(dialog,position));
		
		btn3.setOnLongClickListener(new DownloadSqLongClickListener(dialog,position));
		
		// Buttons 4 and 5 only download, in Hi-Res and DSD.
		btn4.setOnClickListener(new DownloadHiresClickListener(dialog,position));
		
		btn5.setOnClickListener(new DownloadDsdClickListener(dialog,position));
		
		// The MV listener closes this dialog and starts the MV lookup for the same row.
		btn6.setOnClickListener(new MvClickListener(dialog,position));
		
		// The close button only dismisses the dialog.
		close.setOnClickListener(new DialogDismissClickListener(dialog));
		
	}
	
	/**
	 * 根据 mvid 在后台线程中获取 MV 链接。
	 */
	private void mvurl(String mvid) {
		// A new empty list is set before the worker starts. MvLoaderThread then replaces it with
		// the result of mu.mvurls.
		mvlist = new ArrayList<String>();
		new MvLoaderThread(mvid).start();
	}
	
	/**
	 *  开始播放媒体文件，传入 Url 地址。
	 */
	public void play(String url)
	{	
		// reset() returns mp to its idle state from any state, and setDataSource() requires that
		// state.
		mp.reset();
		// Any exception while setting the source or preparing is swallowed, so a bad URL leaves mp
		// silent and shows no message.
		try {
			mp.setDataSource(url);  
			// prepareAsync() returns at once. PreparedListener starts playback when preparation
			// finishes, and CompletionListener moves on to the next row.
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
		// quitForVpn() ends the process with System.exit(0), which does not return. MediaTask
		// therefore starts only when both q.isVpnUsed() and q.isWifiProxy() return false.
		if(q.isVpnUsed() || q.isWifiProxy()) {
			quitForVpn();
		}
		// Runs on a new thread, because URL lookup and the download or play calls must not run on
		// the click thread.
		new MediaTask(method, position, quality).start();
	}
	
	/**
	 * Only starts ListLoadTask and returns at once. Callers that need a loading dialog show it
	 * before calling this.
	 */
	public void getHtml() {
		new ListLoadTask().start();
	}
	
	/**
	 * 显示不可取消的加载对话框。
	 */
	private void showLoadingDialog() {
		// Not cancelable, so it stays up until code dismisses pd: MainHandler messages 0, 4 and
		// 11, or the failure path of a search worker.
		pd = new Dialog(this);
		pd.getWindow().setWindowAnimations(
				R.style.dialogWindowAnim);
		pd.setContentView(R.layout.po);		
		pd.setCancelable(false);
		pd.show();
	}
	
	/**
	 * 通过 Handler 发送提示文本。
	 */
	private void mytoast(String text) {
		// Posts what 1 with the text to h2, so worker threads can call it. MainHandler shows the
		// toast on the main thread.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = text;
		h2.sendMessage(msg);
	}

	/**
	 * 通过 Handler 发送指定消息。
	 */
	private void send(int arg) {
		// Codes handled by MainHandler: 0 results ready, 1 toast, 3 notice text, 4 and 11 dismiss
		// pd, 6 refresh the first adapter, 7 suggestion popup, 9 MV quality dialog, 12 stop the i4
		// spin.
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
		// Frees the player's native resources. mp must not be used after this.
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
		// Reads the folder again so that a "path" preference saved while this activity was in the
		// background takes effect. An empty value keeps the current path.
		String inputPath = sp.getString("path", "");
		if(!inputPath.equals("")) {
			path = inputPath;
		}		
		super.onResume();
	}
	
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
	
	/**
	 * Has an empty body, so calls to it change nothing.
	 */
	private void remove()
	{
		
	}
	
	/**
	 * Does the same work as ListLoadTask: it loads both lists for text from the pair chosen by
	 * pmssta, posts 0 on success and always posts 12.
	 */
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
				// pmssta picks the two search calls. "k&w" uses "kg" and "wyy", and any other
				// value uses "mg" and "bd".
				if(pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				}
				else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} 
			catch (Exception e) 
			{			
				// On failure the loading dialog is dismissed and message 0 is not sent, so the
				// lists on screen keep their old data.
				pd.dismiss();
			}
			// Posted in both outcomes, so the engine-switch spin on i4 always stops.
			send(12);
		}
	}
		/**
		 * A further copy of the search worker, with the same source choice, the same order of
		 * assignment and the same messages.
		 */
		class FetchBackupListThread extends Thread {
            @Override
            public void run() {

                // Both lists are stored before send(0), so the handler always finds both fields
                // assigned.
                try {
                    if (pmssta.equals("k&w"))
                    {
                        List<Map<String, Object>> list = json.reslist("kg", text);
                        wyylist = json.reslist("wyy", text);
                        qqlist = list;
                        send(0);
                    }
                    else
                    {
                        List<Map<String, Object>> list = json.reslist("mg", text);
                        wyylist=json.reslist("bd", text);
                        qqlist = list;

                        send(0);
                    }
                }
              catch (Exception e) {
                  pd.dismiss();
              }
                send(12);
            }
        }

	// Loads both result lists for the current search text, then notifies the handler
	class SearchAgainThread extends Thread {
		/**
		 * wyylist is stored before qqlist, and both are stored before message 0 is posted.
		 */
		@Override
		public void run() {
			try {
				if (pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				} else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} catch (Exception e) {
				pd.dismiss();
			}
			send(12);
		}
	}

	/**
	 * Another search worker that behaves like ListLoadTask, message for message.
	 */
	class SearchRefreshThread extends Thread {
		@Override
		public void run() {
			try {
				if (pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				} else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} catch (Exception e) {
				pd.dismiss();
			}
			send(12);
		}
	}

	/**
	 * The same search worker again: on failure only pd is dismissed, and 12 is still posted.
	 */
	class SearchThread extends Thread {
		@Override
		public void run() {
			try {
				if (pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				} else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} catch (Exception e) {
				pd.dismiss();
			}
			send(12);
		}
	}

	/**
	 * Handles the same message codes as MainHandler. For code 7 it inflates the po layout and
	 * calls showLoadingDialog(), and for code 9 it builds an lx layout dialog.
	 */
	class MusicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// A new result set makes earlier check marks and picks meaningless, so both maps
				// and dxlistid are reset before binding.
				Music.this.qqMap = new HashMap<Integer, Boolean>();
				Music.this.wyyMap = new HashMap<Integer, Boolean>();
				Music.this.dxlistid.clear();
				pd.dismiss();
				// from and to pair up by index: "name" goes to fTextView1, "br" and "mv" to the
				// two ImageViews, and "album" to fTextView4.
				String from[] = { "name", "singer", "time", "br", "mv","album" };
				int to[] = { R.id.fTextView1, R.id.fTextView2, R.id.fTextView3,
						R.id.fImageView1, R.id.fImageView2, R.id.fTextView4 };
				// A null list becomes an empty one, so an adapter is always set and later
				// notifyDataSetChanged() calls have a target.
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
				// layoutview is reassigned here, and later popup code wraps whatever layoutview
				// holds at that moment.
				layoutview = LayoutInflater.from(Music.this).inflate(R.layout.po, null);
				zdbjlist = (ListView) layoutview.findViewById(R.id.playerRelativeLayout1);
				SimpleAdapter adapter = new SimpleAdapter(Music.this, keylist, R.layout.wf, 
				    new String[]{"key"}, new int[]{R.id.i1});
				zdbjlist.setAdapter(adapter);
				zdbjlist.setOnItemClickListener(new KeyItemClickListener());
				showLoadingDialog();
			} else if (msg.what == 9) {
				// One downloader instance is shared by all four long-press listeners of this
				// dialog.
				final mvdwom mvd = new mvdwom();
				final Dialog dialog = new Dialog(Music.this, R.style.dialog);
				Window mwindow = dialog.getWindow();
				mwindow.setWindowAnimations(R.style.dialogWindowAnim);
				mwindow.setGravity(Gravity.BOTTOM);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View layout = LayoutInflater.from(Music.this).inflate(R.layout.lx, null);
				View v1 = layout.findViewById(R.id.listenlayoutTextView3);
				View v2 = layout.findViewById(R.id.logoButton1);
				View v3 = layout.findViewById(R.id.lxTextView1);
				Button b1 = (Button) layout.findViewById(R.id.listenlayoutSeekBar1);
				Button b2 = (Button) layout.findViewById(R.id.logoImageView1);
				Button b3 = (Button) layout.findViewById(R.id.lxLinearLayout1);
				Button b4 = (Button) layout.findViewById(R.id.mvbrLinearLayout1);
				// Each missing stream hides one more row from the bottom. Size 3 hides v3, size 2
				// hides v2 and v3, and size 1 hides v1, v2 and v3. Size 4 shows every row.
				int mvc = mvlist.size();
				if(mvc==3){v3.setVisibility(View.GONE);}
				else if(mvc==2){v2.setVisibility(View.GONE);v3.setVisibility(View.GONE);}
				else if(mvc==1){v1.setVisibility(View.GONE);v2.setVisibility(View.GONE);v3.setVisibility(View.GONE);}
				dialog.show();            
				dialog.setContentView(layout);
				final Intent mvIntent = new Intent(getApplicationContext(), mv.class);
				// filename is set before any listener can fire, because each download listener
				// appends ".mp4" to it.
				if(llmsta.equals("k")){filename = qqlist.get(dex).get("filename").toString();}
				else if(llmsta.equals("y")){filename = wyylist.get(dex).get("filename").toString();}
				// Each button gets a tap listener that plays and a long-press listener that
				// downloads the same stream index.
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

		/**
		 * Adds a selection checkbox to each first-list row. SimpleAdapter.getView still binds the
		 * text and image columns.
		 */
		class QqResultAdapter extends SimpleAdapter {

			QqResultAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The holder is stored as the view's tag, so a recycled row finds its checkbox
				// without another findViewById.
				if (convertView == null) {
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);
					Music.this.vh = new ViewHolder();
					Music.this.vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(Music.this.vh);
				} else {
					Music.this.vh = (ViewHolder) convertView.getTag();
				}
				// A new listener on each bind ties the checkbox to the row it shows now, not the
				// row it was first inflated for.
				Music.this.vh.cb.setOnClickListener(new QqCheckClickListener(position));
				// Checked state comes from qqMap by position, not from the recycled CheckBox, so
				// check marks do not follow reused views.
				if (Music.this.qqMap != null && Music.this.qqMap.containsKey(new Integer(position))) {
					Music.this.vh.cb.setChecked(true);
				} else {
					Music.this.vh.cb.setChecked(false);
				}
				// INVISIBLE, not GONE, keeps the row layout the same in and out of multi-select.
				if (Music.this.dx) {
					Music.this.vh.cb.setVisibility(View.VISIBLE);
				} else {
					Music.this.vh.cb.setVisibility(View.INVISIBLE);
				}
				// super.getView receives the prepared convertView and fills the mapped columns
				// inside it.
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
					// For "k" the key part is the filehash chain that BatchDownloadThread later
					// slices. For other llmsta values it is the plain id.
					String fileHash;
					if(Music.this.llmsta.equals("k")){
						fileHash = qqlist.get(index).get("filehash").toString();
					}else{
						fileHash = qqlist.get(index).get("id").toString();
					}
					String fileName = qqlist.get(index).get("filename").toString();
					String maxBr = qqlist.get(index).get("maxbr").toString();
					// Example: filehash "A低高B", filename "Song" and maxbr "hq" give
					// "A低高B∮∮Song↹hq".
					String mapstring = fileHash+"∮∮"+fileName+"↹"+maxBr;
					// First tap adds the row, second tap removes it. qqMap and dxlistid must change
					// together.
					if (Music.this.qqMap == null
							|| !Music.this.qqMap.containsKey(new Integer(index))) {
						Music.this.qqMap.put(new Integer(index), new Boolean(
								true));
						Music.this.dxlistid.add(mapstring);
					} else {
						// remove(Object) drops the first equal string, which is the one added for
						// this index as long as the row data has not changed.
						Music.this.qqMap.remove(new Integer(index));
						Music.this.dxlistid.remove(mapstring);
					}
				}
			}
		}

		/**
		 * Same as QqResultAdapter, but for the second list, using wyyMap, wyydx and a local
		 * holder.
		 */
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
				// As in the first-list adapter, the listener is replaced on every bind so that it
				// records the current position.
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
					// Second-list entries are always keyed by id, whatever llmsta holds.
					String songid = wyylist.get(index).get("id").toString();
					String wyyfilename = wyylist.get(index).get("filename").toString();
					String wyymaxBr = wyylist.get(index).get("maxbr").toString();
					String wyycomplete = songid+"∮∮"+wyyfilename+"↹"+wyymaxBr;
					// First tap adds the entry, and a second tap on the same position removes it
					// from both wyyMap and dxlistid.
					if (Music.this.wyyMap == null || !Music.this.wyyMap.containsKey(new Integer(index))) {
						Music.this.wyyMap.put(new Integer(index), new Boolean(true));
						Music.this.dxlistid.add(wyycomplete);
					} else {
						Music.this.wyyMap.remove(new Integer(index));
						Music.this.dxlistid.remove(wyycomplete);
					}
				}
			}
		}

		/**
		 * Handles a picked suggestion. isbz is raised before setText, so SearchTextWatcher
		 * dismisses the popup instead of fetching again. Then a search runs for the picked key.
		 */
		class KeyItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				isbz = true;
				String keyString = keylist.get(position).get("key").toString();
				et.setText(keyString);
				text = keyString;
				remove();
				// getHtml() only starts ListLoadTask, so isbz drops back to false soon after.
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

		/**
		 * Tap plays stream 0 (240P). The shared intent's "text" and "url" extras are overwritten,
		 * then mv.class is started and the dialog closes.
		 */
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

		/**
		 * Long press downloads stream 0 through mvdwom.d into sdcard/PMSLLM/MV, named filename +
		 * ".mp4".
		 */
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
				mvDownloader.d(getApplicationContext(), mvlist.get(0), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
		}

		/**
		 * Tap plays stream 1 (480P) in the same way.
		 */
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

		/**
		 * Long press downloads stream 1 to the MV folder.
		 */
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

		/**
		 * Tap plays stream 2 (720P).
		 */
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

		/**
		 * Long press downloads stream 2 to the MV folder.
		 */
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

		/**
		 * Tap plays stream 3 (1080P). It closes the dialog before starting, and that order leaves
		 * the same result.
		 */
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

		/**
		 * Long press downloads stream 3 to the MV folder.
		 */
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

	/**
	 * Another search worker that behaves like ListLoadTask.
	 */
	class FirstSearchThread extends Thread {
		@Override
		public void run() {
			try {
				if (pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				} else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} catch (Exception e) {
				pd.dismiss();
			}
			send(12);
		}
	}

	/**
	 * Another search worker with the same source choice and messages as ListLoadTask.
	 */
	class SecondSearchThread extends Thread {
		@Override
		public void run() {
			try {
				if (pmssta.equals("k&w")) {
					List<Map<String, Object>> list = json.reslist("kg", text);
					wyylist = json.reslist("wyy", text);
					qqlist = list;
					send(0);
				} else {
					List<Map<String, Object>> list = json.reslist("mg", text);
					wyylist = json.reslist("bd", text);
					qqlist = list;
					send(0);
				}
			} catch (Exception e) {
				pd.dismiss();
			}
			send(12);
		}
	}
	 
	/**
	 * A further handler for the same codes. Code 7 inflates popupitem with zdbz rows and shows
	 * them through showKeyPopup(). Code 9 uses the mvbr layout, which has a cancel button.
	 */
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The maps and picks are reset before binding, so check marks from the previous
				// search cannot carry over.
				qqMap=new HashMap<Integer, Boolean>();
				wyyMap=new HashMap<Integer, Boolean>();
				dxlistid.clear();
						pd.dismiss();
						String[] keyString = new String[] { "name", "singer","time","br","mv","album" };
						int[] valueViewID = new int[] { R.id.fTextView1, R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4 };
						if (qqlist == null) {
							qqlist = new ArrayList<Map<String, Object>>();
							}
						if (qqlist != null) {
							adapter = new QqResultAdapter(Music.this,qqlist, R.layout.f, keyString,valueViewID);
							listview.setAdapter(adapter);
							}
					
						if (wyylist == null) {
							wyylist = new ArrayList<Map<String, Object>>();
							}
						if (wyylist != null) {
							adapter2 = new WyyResultAdapter(Music.this,wyylist, R.layout.f, keyString,valueViewID);
							listview2.setAdapter(adapter2);
							}
			
			} else if (msg.what == 1) {
				Toast tp = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG);
				tp.show();
			} else if (msg.what == 3) {
				tvgk.setText(gktext);
			} else if (msg.what == 4) {
				pd.dismiss();
			} else if (msg.what == 6) {
				adapter.notifyDataSetChanged();
			}
			
			  else if (msg.what == 7) {
			    	
			    	   // layoutview must be reassigned before showKeyPopup() runs, because that
			    	   // method wraps layoutview as it stands.
			    	   layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
			   	    	zdbjlist=(ListView)layoutview.findViewById(R.id.popupitemListView1);
			   	    	  List<Map<String, Object>> navigationBarList=keylist;
			   	    	 String keys[]=new String [] {"key"};
			         	int ids[]=new int [] {R.id.zdbzTextView1 };
			   	    	    
			         	SimpleAdapter adapters=new SimpleAdapter(Music.this, navigationBarList,R.layout.zdbz, keys,ids);
			         	zdbjlist.setAdapter(adapters);
			         	zdbjlist.setOnItemClickListener(new KeyItemClickListener());

			   	    	
			    	    // Shows the new suggestions in a rebuilt popup under the search box.
			    	    showKeyPopup();
			    	
		    	}
			  
			
			else if (msg.what == 9) {
				// MV quality picker: one row per available stream in mvlist
				final mvdwom mvDownloader= new mvdwom();
                // Bottom sheet with the shared dialog animation. The title bar is removed before
                // the content view is set.
                final Dialog dialog = new Dialog(Music.this, R.style.dialog);
                
                dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                
        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        		View layout;
        		View layout2;
        		View layout3;
	        	Button tb1;
	        	Button tb2;
	        	Button tb3;
	        	Button tb4;
	        	Button tb5;
                 layout=LayoutInflater.from(Music.this).inflate(R.layout.mvbr,null);
                 
                 
                 layout2=layout.findViewById(R.id.mvbrLinearLayout2);
                 layout3=layout.findViewById(R.id.mvbrLinearLayout3);
                 View mvlayout=layout.findViewById(R.id.mvbrLinearLayout4);
                 tb1=(Button)layout.findViewById(R.id.mvbrButton1);
                 tb2=(Button)layout.findViewById(R.id.mvbrButton2);
                 tb3=(Button)layout.findViewById(R.id.mvbrButton3);
                 tb4=(Button)layout.findViewById(R.id.mvbrButton4);
                 tb5=(Button)layout.findViewById(R.id.mvbrButton5);
                 
	    	    	// Switch on the stream count. 3 hides the 1080P row, 2 also hides the 720P
	    	    	// row, and 1 also hides the 480P row. Any other count, 4 included, shows every
	    	    	// row.
	    	    	int br=mvlist.size();
	    	    	switch (br){
	    	    	case 3:
	                    mvlayout.setVisibility(View.GONE);
	    	    		break;
	    	    	case 2:
	    	    		 layout3.setVisibility(View.GONE);
		                 mvlayout.setVisibility(View.GONE);

	    	    		break;
	    	    	case 1:
	    	    		 layout2.setVisibility(View.GONE);
	    	    		 layout3.setVisibility(View.GONE);
		                 mvlayout.setVisibility(View.GONE);
		    	    	break;
	    	    	}
	    	    	
                // The dialog is shown, then its content is set, as in the other MV dialogs.
                dialog.show();
                dialog.setContentView(layout);
                final Intent intent=new Intent(getApplicationContext(), mv.class);

                
    	    	// Sets filename from the row at dex before any download listener can fire. An
    	    	// llmsta other than "k" or "y" keeps the earlier value.
    	    	if(llmsta.equals("k"))
    				filename= qqlist.get(dex).get("filename").toString();
    			else if(llmsta.equals("y"))
    				filename= wyylist.get(dex).get("filename").toString();
    	    	
                // The tap and long-press listeners share one intent and one downloader, and each
                // of them reads mvlist at the moment it fires.
                tb1.setOnClickListener(new Sd240ClickListener(intent,dialog));
                tb1.setOnLongClickListener(new Sd240LongClickListener(dialog,mvDownloader));
                tb2.setOnClickListener(new Hd480ClickListener(intent,dialog));
                tb2.setOnLongClickListener(new Hd480LongClickListener(dialog,mvDownloader));
                tb3.setOnClickListener(new Hd720ClickListener(intent,dialog));
                tb3.setOnLongClickListener(new Hd720LongClickListener(dialog,mvDownloader));
                tb4.setOnClickListener(new BluRayClickListener(dialog,intent));
                tb4.setOnLongClickListener(new BluRayLongClickListener(dialog,mvDownloader));
                tb5.setOnClickListener(new CancelClickListener(dialog));
                
			}

				else if (msg.what == 11) {
						pd.dismiss(); 

				}else if (msg.what == 12) {
					
					i4.clearAnimation();
				}
		}
			
				/**
				 * Checkbox adapter for the first list. Its check state comes from qqMap and its
				 * visibility from dx, as in the other first-list adapters.
				 */
				class QqResultAdapter extends SimpleAdapter {
		
					QqResultAdapter(Context context, List<? extends Map<String, ?>> data ,int resource, String[] from, int[] to) {
						super(context, data, resource, from, to);
					}
		
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// A recycled row already carries its holder as a tag, so only a new row is
						// inflated and looked up.
						if (convertView == null) {
							convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
							vh = new ViewHolder();
							vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
							convertView.setTag(vh);
						} else {
							vh =(ViewHolder)convertView.getTag();
						}
						 // A local class declared inside getView. Each new instance stores the
						 // position at bind time.
						 class QqCheckListener implements View.OnClickListener {
								int pos;
									QqCheckListener(int n) {
										pos = n;
									}
		
									@Override
									public void onClick(View v) {
		                                    String otherlistid;
		                                    String id;
		                           			if(llmsta.equals("k"))
		                        				id= qqlist.get(pos).get("filehash").toString();
		                        			else
		                        				id= qqlist.get(pos).get("id").toString();
		                                    // selection entry: id∮∮filename↹maxbr
		                                    otherlistid=id+"∮∮"+qqlist.get(pos).get("filename").toString()+"↹"+qqlist.get(pos).get("maxbr").toString();

									// The toggle removes the position and its entry when present
									// and adds them otherwise, so qqMap and dxlistid change
									// together.
									if (qqMap != null && qqMap.containsKey(new Integer(pos))) {
		
										qqMap.remove(new Integer(pos));
		
										dxlistid.remove(otherlistid);
		
									} else {
										qqMap.put(new Integer(pos), new Boolean(true));
										dxlistid.add(otherlistid);
									}
		
								}
		
							}
							// Rows are recycled, so the checkbox state and its listener are reset
							// from qqMap on every bind, keyed by the current position.
							if (qqMap != null && qqMap.containsKey(new Integer(position))) {
		
								vh.cb.setChecked(true);
		
							} else {
		
								vh.cb.setChecked(false);
		
							}
		
							// The listener is set after the check state. Setting it earlier would
							// make no difference, because setChecked() does not fire
							// OnClickListener.
							vh.cb.setOnClickListener(new QqCheckListener(position));
		
							if (dx) {
		
								vh.cb.setVisibility(View.VISIBLE);
		
							} else {
		
								vh.cb.setVisibility(View.INVISIBLE);
		
							}
		
							return super.getView(position, convertView, parent);
		
						}
		
					}
		
					/**
					 * Checkbox adapter for the second list, driven by wyyMap and wyydx.
					 */
					class WyyResultAdapter extends SimpleAdapter {
						
						WyyResultAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
							super(context, data, resource, from, to);
						}
		
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							ViewHolder holder;
							if (convertView == null) {
								holder = new ViewHolder();
								convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);
								holder.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}
							// Local listener class for the second list. It keys entries by the
							// row's id.
							class WyyCheckListener implements View.OnClickListener {
								int pos;
		
								WyyCheckListener(int n) {
									pos = n;
								}
		
								@Override
								public void onClick(View v) {
									
		                                    String otherlistid3;
		                                    String id;
		                                    id= wyylist.get(pos).get("id").toString();
		                                    	otherlistid3=id+"∮∮"+wyylist.get(pos).get("filename").toString()+"↹"+wyylist.get(pos).get("maxbr").toString();


									if (wyyMap != null && wyyMap.containsKey(new Integer(pos))) {
		
										wyyMap.remove(new Integer(pos));
		
										dxlistid.remove(otherlistid3);
		
									} else {
										wyyMap.put(new Integer(pos), new Boolean(true));
										dxlistid.add(otherlistid3);
									}
		
								}
								
		
							}
		
							// The check mark is restored from wyyMap by position, so it does not
							// follow recycled views.
							if (wyyMap != null && wyyMap.containsKey(new Integer(position))) {
		
								holder.cb.setChecked(true);
		
							} else {
								holder.cb.setChecked(false);
							}
		
							holder.cb.setOnClickListener(new WyyCheckListener(position));
		
							if (wyydx) {
		
								holder.cb.setVisibility(View.VISIBLE);
		
							} else {
		
								holder.cb.setVisibility(View.INVISIBLE);
		
							}
		
							return super.getView(position, convertView, parent);
		
						}
		
					}
					/**
					 * Unlike the handler in MusicHandler, this one shows the loading dialog before
					 * searching, so message 0 has a fresh pd to dismiss.
					 */
					class KeyItemClickListener implements AdapterView.OnItemClickListener {
						@Override
						public void onItemClick(
		                AdapterView<?> parent, View view, int position, long id) {
		            isbz=true;
		            String text2=keylist.get(position).get("key").toString();
		            et.setText(text2);
		            text=text2;
		            // The dialog is shown before the worker starts, so it exists when the worker
		            // or message 0 dismisses pd.
		            showLoadingDialog();
		    	    new KeyHtmlThread().start();   
					}

					/**
					 * Runs getHtml() off the click thread, then lowers isbz again.
					 */
					class KeyHtmlThread extends Thread {
						@Override
						public void run() {
							getHtml();
							isbz=false;	
				    	    
						}

					}
					

				}
		/**
		 * Tap plays stream 0 (240P) through the shared intent and closes the dialog.
		 */
		class Sd240ClickListener implements Button.OnClickListener{

			final Intent intent1;
			final Dialog dialog1;
			
		    Sd240ClickListener(Intent intent,Dialog dialog){
		    	intent1=intent;
		    	dialog1=dialog;
		    }
				@Override
				public void onClick(View v) {
                  
					intent1.putExtra("text", "当前播放的是标清品质（240P）");
				intent1.putExtra("url", mvlist.get(0));
				startActivity(intent1);
				dialog1.dismiss();
				}
			
		}
		
		/**
		 * Long press downloads stream 0. The toast goes through mytoast, so it is shown by
		 * MainHandler.
		 */
		class Sd240LongClickListener implements Button.OnLongClickListener{

			final Dialog dialog1;
			final mvdwom mvDownloader1;
			
		    Sd240LongClickListener(Dialog dialog,mvdwom mvDownloader){
		    	
		    	dialog1=dialog;
		    	mvDownloader1=mvDownloader;
		    
		    }

			

			@Override
			public boolean onLongClick(View v) {
				dialog1.dismiss();
				
				// The dialog is dismissed first, then the toast is posted, then the download is
				// handed to the downloader.
				mytoast("已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(0), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		
		/**
		 * Tap plays stream 1 (480P).
		 */
		class Hd480ClickListener implements Button.OnClickListener{

			final Intent intent1;
			final Dialog dialog1;
			
		    Hd480ClickListener(Intent intent,Dialog dialog){
		    	intent1=intent;
		    	dialog1=dialog;
		    }
				@Override
				public void onClick(View v) {
                  
					intent1.putExtra("text", "当前播放的是高清品质（480P）");
				intent1.putExtra("url", mvlist.get(1));
				startActivity(intent1);
				dialog1.dismiss();
				}
			
		}
		
		/**
		 * Long press downloads stream 1 to sdcard/PMSLLM/MV.
		 */
		class Hd480LongClickListener implements Button.OnLongClickListener{

			final Dialog dialog1;
			final mvdwom mvDownloader1;
			
		    Hd480LongClickListener(Dialog dialog,mvdwom mvDownloader){
		    	dialog1=dialog;
		    	mvDownloader1=mvDownloader; 
		    }

			

			@Override
			public boolean onLongClick(View v) {
				dialog1.dismiss();
				
				mytoast("已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(1), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		
		/**
		 * Tap plays stream 2 (720P).
		 */
		class Hd720ClickListener implements Button.OnClickListener{

			final Intent intent1;
			final Dialog dialog1;
			
		    Hd720ClickListener(Intent intent,Dialog dialog){
		    	intent1=intent;
		    	dialog1=dialog;
		    }
				@Override
				public void onClick(View v) {
                  
					intent1.putExtra("text", "当前播放的是超清品质（720P）");
				intent1.putExtra("url", mvlist.get(2));
				startActivity(intent1);
				dialog1.dismiss();
				}
			
		}
		/**
		 * Long press downloads stream 2.
		 */
		class Hd720LongClickListener implements Button.OnLongClickListener{

			final Dialog dialog1;
			final mvdwom mvDownloader1;
			
		    Hd720LongClickListener(Dialog dialog,mvdwom mvDownloader){
		    	dialog1=dialog;
		    	mvDownloader1=mvDownloader; 
		    }
			@Override
			public boolean onLongClick(View v) {
				dialog1.dismiss();
				
				mytoast("已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(2), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		/**
		 * Tap plays stream 3 (1080P). The dialog closes before the activity starts.
		 */
		class BluRayClickListener implements Button.OnClickListener{

			final Dialog dialog1;
			final Intent intent1;
			
		    BluRayClickListener(Dialog dialog,Intent intent){
		    	dialog1=dialog;
		    	intent1=intent;
		    }
		    
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					intent1.putExtra("text", "当前播放的是蓝光品质（1080P）");
					intent1.putExtra("url", mvlist.get(3));
					startActivity(intent1);
		    	}
			
		}
		/**
		 * Long press downloads stream 3.
		 */
		class BluRayLongClickListener implements Button.OnLongClickListener{

			final Dialog dialog1;
			final mvdwom mvDownloader1;
		    BluRayLongClickListener(Dialog dialog,mvdwom mvDownloader){
		    	dialog1=dialog;
		    	mvDownloader1=mvDownloader;
		    
		    }

			@Override
			public boolean onLongClick(View v) {
				dialog1.dismiss();
				
				mytoast("已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(3), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		/**
		 * Closes the MV quality dialog without acting.
		 */
		class CancelClickListener implements Button.OnClickListener{
			
			final Dialog dialog1;
			
		    CancelClickListener(Dialog dialog){
		    	dialog1=dialog;
			
		    }
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}

			
		}
	}
		
		/**
		 * One more handler for the same codes. Code 7 builds the popupitem list with
		 * ItemClickListener, and code 9 builds the mvbr dialog.
		 */
		class MessageHandler2 extends Handler{

			@Override
			public void handleMessage(Message msg) 
			{
            int msgId=msg.what;
            // msgId is compared in a single else-if chain, so exactly one branch runs for each
            // message.
            if(msgId==0)
            {
                qqMap=new HashMap<Integer, Boolean>();
                wyyMap=new HashMap<Integer, Boolean>();
                dxlistid.clear();

				// The loading dialog closes before the adapters are built, as in the other
				// handlers.
				pd.dismiss();
				String[] from={"name","singer","time","br","mv","album"};
				int[] to={R.id.fTextView1,R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
                if(qqlist == null) qqlist = new ArrayList<Map<String, Object>>();
				if(qqlist != null)
				{
					adapter=new CheckableQqAdapter(Music.this,qqlist,R.layout.f,from,to);
                    listview.setAdapter(adapter);
				}
                if(wyylist == null) wyylist = new ArrayList<Map<String, Object>>();
				if(wyylist != null)
				{
					adapter2=new CheckableWyyAdapter(Music.this,wyylist,R.layout.f,from,to);
                    listview2.setAdapter(adapter2);
				}
				
			}else if(msgId==1){
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
		 				   Toast.LENGTH_LONG).show();
			}else if(msgId==3){
					tvgk.setText(gktext);
			}else if(msgId==4){
					pd.dismiss();
			}else if(msgId==6){
				adapter.notifyDataSetChanged();
            }else if(msgId==7){
                // The suggestion list is rebuilt and shown under the search box. keylist is the
                // list SuggestionFetchThread has just filled.
                layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem, null);
                zdbjlist =(ListView)layoutview.findViewById(R.id.popupitemListView1);
                String[] from={"key"};
                int[] to={R.id.zdbzTextView1};
                SimpleAdapter adapter=new SimpleAdapter(Music.this,keylist,R.layout.zdbz,from,to);
                zdbjlist.setAdapter(adapter);
                zdbjlist.setOnItemClickListener(new ItemClickListener());
                showKeyPopup();
            }else if(msgId==9)
            {
				final mvdwom downloader=new mvdwom();
				final Dialog mvbrdlg=new Dialog(Music.this,R.style.dialog);
				mvbrdlg.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				mvbrdlg.getWindow().setGravity(Gravity.BOTTOM);
				mvbrdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View view=LayoutInflater.from(Music.this).inflate(R.layout.mvbr, null);
				final View linearLayout2=view.findViewById(R.id.mvbrLinearLayout2);
				final View linearLayout3=view.findViewById(R.id.mvbrLinearLayout3);
				final View linearLayout4=view.findViewById(R.id.mvbrLinearLayout4);
				Button mvbrButton1=(Button)view.findViewById(R.id.mvbrButton1);
				Button mvbrButton2=(Button)view.findViewById(R.id.mvbrButton2);
				Button mvbrButton3=(Button)view.findViewById(R.id.mvbrButton3);
				Button mvbrButton4=(Button)view.findViewById(R.id.mvbrButton4);
				Button mvbrButton5=(Button)view.findViewById(R.id.mvbrButton5);
				int mvsize=mvlist.size();
				// These are separate if statements rather than else-if. The size matches at most
				// one of them, so the effect is the same.
				if(mvsize==3) linearLayout4.setVisibility(View.GONE);
				if(mvsize==2){
					linearLayout3.setVisibility(View.GONE);
					linearLayout4.setVisibility(View.GONE);
				}
				if(mvsize==1)
				{
					linearLayout2.setVisibility(View.GONE);
					linearLayout3.setVisibility(View.GONE);
					linearLayout4.setVisibility(View.GONE);
				}
				mvbrdlg.show();
				mvbrdlg.setContentView(view);
				// One intent serves all four play buttons, and each tap overwrites its extras.
				final Intent intent=new Intent(getApplicationContext(),mv.class);
				if(llmsta.equals("k"))
				{
					String idtext=qqlist.get(dex) .get("filename").toString();
					filename=idtext;
				}else if(llmsta.equals("y"))
				{
					String idtext=wyylist.get(dex) .get("filename").toString();
					filename=idtext;
					}
				// Taps play and long presses download the same stream index.
				mvbrButton1.setOnClickListener(new ClearQualityListener(intent, mvbrdlg));
				mvbrButton1.setOnLongClickListener(new ClearDownloadListener(mvbrdlg, downloader));
				mvbrButton2.setOnClickListener(new HighQualityListener(intent, mvbrdlg));
				mvbrButton2.setOnLongClickListener(new HighDownloadListener(mvbrdlg, downloader));
				mvbrButton3.setOnClickListener(new SuperQualityListener(intent, mvbrdlg));
				mvbrButton3.setOnLongClickListener(new SuperDownloadListener(mvbrdlg, downloader));
				mvbrButton4.setOnClickListener(new BlueRayListener(mvbrdlg, intent));
				mvbrButton4.setOnLongClickListener(new BlueRayDownloadListener(mvbrdlg, downloader));
				mvbrButton5.setOnClickListener(new DismissListener(mvbrdlg));
            }else if(msgId==11)
            {
					pd.dismiss();
            }else if(msgId==12)
            {
                i4.clearAnimation();
            }

			}
            /**
             * Tap plays stream 0 (240P).
             */
            class ClearQualityListener implements OnClickListener {

                private final Intent intent;
                private final Dialog mvbrdlg;

                ClearQualityListener(Intent intent, Dialog mvbrdlg) {
                    this.intent = intent;
                    this.mvbrdlg = mvbrdlg;
                }

                @Override
                public void onClick(View view) {
                    intent.putExtra("text", "当前播放的是标清品质（240P）");
                    intent.putExtra("url", mvlist.get(0));
                    startActivity(intent);
                    mvbrdlg.dismiss();
                }
            }

            /**
             * Long press downloads stream 0 to the MV folder.
             */
            class ClearDownloadListener implements OnLongClickListener {
                private final Dialog mvbrdlg;
                private final mvdwom downloader;

                ClearDownloadListener(Dialog mvbrdlg, mvdwom downloader) {
                    this.mvbrdlg = mvbrdlg;
                    this.downloader = downloader;
                }

                @Override
                public boolean onLongClick(View view) {
                    mvbrdlg.dismiss();
                    mytoast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(0),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

            /**
             * Tap plays stream 1 (480P).
             */
            class HighQualityListener implements OnClickListener {
                private final Intent intent;
                private final Dialog mvbrdlg;

                HighQualityListener(Intent intent, Dialog mvbrdlg) {
                    this.intent = intent;
                    this.mvbrdlg = mvbrdlg;
                }

                @Override
                public void onClick(View view) {
                    intent.putExtra("text", "当前播放的是高清品质（480P）");
                    intent.putExtra("url", mvlist.get(1));
                    startActivity(intent);
                    mvbrdlg.dismiss();
                }
            }

            /**
             * Long press downloads stream 1.
             */
            class HighDownloadListener implements OnLongClickListener {
                private final Dialog mvbrdlg;
                private final mvdwom downloader;

                HighDownloadListener(Dialog mvbrdlg, mvdwom downloader) {
                    this.mvbrdlg = mvbrdlg;
                    this.downloader = downloader;
                }

                @Override
                public boolean onLongClick(View view) {
                    mvbrdlg.dismiss();
                    mytoast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(1),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

            /**
             * Tap plays stream 2 (720P).
             */
            class SuperQualityListener implements OnClickListener {
                private final Intent intent;
                private final Dialog mvbrdlg;

                SuperQualityListener(Intent intent, Dialog mvbrdlg) {
                    this.intent = intent;
                    this.mvbrdlg = mvbrdlg;
                }

                @Override
                public void onClick(View view) {
                    intent.putExtra("text", "当前播放的是超清品质（720P）");
                    intent.putExtra("url", mvlist.get(2));
                    startActivity(intent);
                    mvbrdlg.dismiss();
                }
            }

            /**
             * Long press downloads stream 2.
             */
            class SuperDownloadListener implements OnLongClickListener {
                private final Dialog mvbrdlg;
                private final mvdwom downloader;

                SuperDownloadListener(Dialog mvbrdlg, mvdwom downloader) {
                    this.mvbrdlg = mvbrdlg;
                    this.downloader = downloader;
                }

                @Override
                public boolean onLongClick(View view) {
                    mvbrdlg.dismiss();
                    mytoast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(2),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

            /**
             * Tap plays stream 3 (1080P). The dialog closes first.
             */
            class BlueRayListener implements OnClickListener {
                private final Dialog mvbrdlg;
                private final Intent intent;

                BlueRayListener(Dialog mvbrdlg, Intent intent) {
                    this.mvbrdlg = mvbrdlg;
                    this.intent = intent;
                }

                @Override
                public void onClick(View view) {
                    mvbrdlg.dismiss();
                    intent.putExtra("text", "当前播放的是蓝光品质（1080P）");
                    intent.putExtra("url", mvlist.get(3));
                    startActivity(intent);
                }
            }

            /**
             * Long press downloads stream 3.
             */
            class BlueRayDownloadListener implements OnLongClickListener {
                private final Dialog mvbrdlg;
                private final mvdwom downloader;

                BlueRayDownloadListener(Dialog mvbrdlg, mvdwom downloader) {
                    this.mvbrdlg = mvbrdlg;
                    this.downloader = downloader;
                }

                @Override
                public boolean onLongClick(View view) {
                    mvbrdlg.dismiss();
                    mytoast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(3),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

            /**
             * Cancel button of the MV dialog.
             */
            class DismissListener implements OnClickListener {
                private final Dialog mvbrdlg;

                DismissListener(Dialog mvbrdlg) {
                    this.mvbrdlg = mvbrdlg;
                }

                @Override
                public void onClick(View view) {
                    mvbrdlg.dismiss();
                }
            }

            /**
             * Picking a suggestion fills the box and starts a search, with the loading dialog
             * shown first.
             */
            class ItemClickListener implements AdapterView.OnItemClickListener {

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// Raised before setText, so the watcher closes the popup instead of requesting
				// more suggestions.
				isbz=true;
				final String key=keylist.get(position) .get("key").toString();
				et.setText(key);
				text=key;
				showLoadingDialog();
				new HtmlThread().start();
                }

				/**
				 * Runs getHtml() and lowers isbz. getHtml() itself only starts another thread.
				 */
				class HtmlThread extends Thread {
				public void run()
				{
				getHtml();
				isbz=false;
				}}
			}

            /**
             * Checkbox adapter for the first list, using autoboxed Integer keys in qqMap.
             */
            class CheckableQqAdapter extends SimpleAdapter {

				public View getView(final int position, View convertView,
									ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
						vh = new ViewHolder();
						vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
						convertView.setTag(vh);
					} else {
						vh = (ViewHolder) convertView.getTag();
					}
					vh.cb.setOnClickListener(new QqCheckListener(position));
                    // containsKey(position) autoboxes the int, which matches the keys stored by
                    // qqMap.put(index, true).
                    if (qqMap != null && qqMap.containsKey(position)) {
						vh.cb.setChecked(true);
					} else {
						vh.cb.setChecked(false);
					}
					if (dx) {
						vh.cb.setVisibility(View.VISIBLE);
					} else {
						vh.cb.setVisibility(View.INVISIBLE);
					}

					return super.getView(position, convertView, parent);
				}

				public CheckableQqAdapter(Context context, List<? extends Map<String, ?>> data,
										  int resource, String[] from, int[] to) {
					super(context, data, resource, from, to);
				}

                /**
                 * Builds the pick string from filehash for "k" and from id otherwise, then toggles
                 * it.
                 */
                class QqCheckListener implements OnClickListener {
                    private final int index;

                    QqCheckListener(int index) {
                        this.index = index;
                    }

                    public void onClick(View view) {
                        String listid;
                        if(llmsta.equals("k")) listid=qqlist.get(index).get("filehash").toString();
                        else listid=qqlist.get(index).get("id").toString();
                        String listname=qqlist.get(index).get("filename").toString();
                        String br=qqlist.get(index).get("maxbr").toString();
                        String listid2=listid+"∮∮" + listname + "↹"+br;
                        // Presence in qqMap decides between remove and add, so both collections
                        // move together.
                        if (qqMap != null && qqMap.containsKey(index)) {
                            qqMap.remove(index);
                            dxlistid.remove(listid2);
                        } else {
                            qqMap.put(index, true);
                            dxlistid.add(listid2);
                        }
                    }
                }
            }

    /**
     * Checkbox adapter for the second list, using wyyMap and wyydx.
     */
    class CheckableWyyAdapter extends SimpleAdapter {

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(Music.this).inflate(
                        R.layout.f, null);
                viewHolder.cb = (CheckBox) convertView
                        .findViewById(R.id.fCheckBox1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.cb.setOnClickListener(new WyyCheckListener(position));
            // The check state is reset on every bind, because a recycled checkbox keeps the state
            // of its last row.
            if (wyyMap != null && wyyMap.containsKey(position)) {
                viewHolder.cb.setChecked(true);
            } else {
                viewHolder.cb.setChecked(false);
            }
            if (wyydx) {
                viewHolder.cb.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cb.setVisibility(View.INVISIBLE);
            }
            return super.getView(position, convertView, parent);
        }

        public CheckableWyyAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        /**
         * Toggles the second-list entry id∮∮filename↹maxbr in wyyMap and dxlistid.
         */
        class WyyCheckListener implements OnClickListener {
            private final int index;

            WyyCheckListener(int index) {
                this.index = index;
            }

            public void onClick(View view) {
                String listid=wyylist.get(index).get("id").toString();
                String listname=wyylist.get(index).get("filename").toString();
                String br=wyylist.get(index).get("maxbr").toString();
                String listid2=listid+"∮∮" + listname + "↹"+br;
                if (wyyMap != null && wyyMap.containsKey(index)) {
                    wyyMap.remove(index);
                    dxlistid.remove(listid2);
                } else {
                    wyyMap.put(index, true);
                    dxlistid.add(listid2);
                }
            }
        }
    }
			
		}
    
    /**
     * A further handler for the same codes. It binds QqSongAdapter and WyySongAdapter, and for
     * code 7 it calls showLoadingDialog() after binding the suggestion list.
     */
    class MusicMessageHandler extends Handler{
    		MusicMessageHandler(){}    
    		@Override
        public void handleMessage(Message msg) {
		        // Code 0 resets the selection state, closes the loading dialog and binds both
		        // lists.
		        if(msg.what == 0){
		       		qqMap = new HashMap<Integer, Boolean>();
		       		wyyMap = new HashMap<Integer, Boolean>();
		       		dxlistid.clear();
			        // The same six keys map to the same six views of layout f as in the other
			        // handlers.
			        String[] from ={"name","singer","time","br","mv","album"};
		        	int[] to = {R.id.fTextView1,R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
		        	
		        	pd.dismiss();        	       		       	
			        	
		        	// An empty list replaces null, so both adapters always exist after this
		        	// message.
		        	if(qqlist==null){
		        		qqlist = new ArrayList<Map<String, Object>>();    		
		        	}
		        	if(qqlist!=null){		    	      
		        		adapter=new QqSongAdapter(Music.this,qqlist,R.layout.f,from,to);		        	
		        		listview.setAdapter(adapter);    
	        		}
		        	
		        	if(wyylist==null){
		        		wyylist = new ArrayList<Map<String, Object>>();    		
		        	}
		        	if(wyylist!=null){		    	      
		        		adapter2=new WyySongAdapter(Music.this,wyylist,R.layout.f,from,to);		        	
		        		listview2.setAdapter(adapter2);    
	        		}		        	        	
		        }
		        else if(msg.what == 1){
		        	Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_LONG).show();
		        }
		        else if(msg.what == 3){	        	
		        	tvgk.setText(gktext);
		        }
		        else if(msg.what == 4){
		        	pd.dismiss();
		        }
		        else if(msg.what == 6){
		        	adapter.notifyDataSetChanged();
		        }
		        else if(msg.what == 11){
		        	pd.dismiss();
		        }
		        else if(msg.what == 12){
		        	i4.clearAnimation();
		        }
		        else if(msg.what == 7){
		        	// Suggestion rows show the "key" value in zdbzTextView1.
		        	String[] keyFrom ={"key"};
	        		int[] keyTo = {R.id.zdbzTextView1};
	        		
		        	layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
		        	zdbjlist = (ListView)layoutview.findViewById(R.id.popupitemListView1);
		        	
					SimpleAdapter keyadapter=new SimpleAdapter(Music.this,keylist,R.layout.zdbz,keyFrom,keyTo);	
					zdbjlist.setAdapter(keyadapter);
					zdbjlist.setOnItemClickListener(new KeyItemClickListener());
					
					// A loading dialog is opened here, and it stays until a later message
					// dismisses pd.
					showLoadingDialog();
		          
		        }else if(msg.what == 9){	        	
	        		//定义mvbr布局并指定布局效果
					Dialog mvbrdialog = new Dialog(Music.this,R.style.dialog);
					// Slides in from the bottom with the shared dialog animation.
					mvbrdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
					mvbrdialog.getWindow().setGravity(Gravity.BOTTOM);
					mvbrdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					View dialogview = LayoutInflater.from(Music.this).inflate(R.layout.mvbr,null);
					
					mvdwom downloader = new mvdwom();
					View qLL2 = (View)dialogview.findViewById(R.id.mvbrLinearLayout2);
		        	View qLL3 = (View)dialogview.findViewById(R.id.mvbrLinearLayout3);
		        	View qLL4 = (View)dialogview.findViewById(R.id.mvbrLinearLayout4);
		        	
		        	Button q240Button = (Button)dialogview.findViewById(R.id.mvbrButton1);	        	
		        	Button q480Button = (Button)dialogview.findViewById(R.id.mvbrButton2);
		        	Button q720Button = (Button)dialogview.findViewById(R.id.mvbrButton3);
		        	Button q1080Button = (Button)dialogview.findViewById(R.id.mvbrButton4);
		        	Button cancleButton = (Button)dialogview.findViewById(R.id.mvbrButton5);
		        	
		        	// The stream count decides which quality rows stay. Size 4 keeps all of them,
		        	// and sizes 3, 2 and 1 hide one, two or three rows from the bottom.
		        	int mvlistNum = mvlist.size();
		        	
		        	if(mvlistNum==3){
		        		qLL4.setVisibility(View.GONE);
		        	}else if(mvlistNum==2){
		        		qLL3.setVisibility(View.GONE);
		        		qLL4.setVisibility(View.GONE);
		        	}else if(mvlistNum==1){
		        		qLL2.setVisibility(View.GONE);
		        		qLL3.setVisibility(View.GONE);
		        		qLL4.setVisibility(View.GONE);
		        	}
		        
		        	// show() comes before setContentView(), as in every dialog of this class.
		        	mvbrdialog.show();	
		        	mvbrdialog.setContentView(dialogview);
		        	
		        								
					// One intent is shared by all four play buttons, and each click overwrites its
					// "text" and "url" extras before starting the 
					Intent mvintent = new Intent(getApplicationContext(),mv.class);
					// filename must be set before any download listener runs, since those
					// listeners read it from the  An llmsta other than "k" or "y" keeps
					// the earlier value.
					if(llmsta.equals("k")){
	        			filename=qqlist.get(dex).get("filename").toString();
	        		}else if(llmsta.equals("y")){
	        			filename=wyylist.get(dex).get("filename").toString();
	        		}
					
					// Tap plays and long press downloads the stream of each resolution.
					q240Button.setOnClickListener(new Quality240PlayListener(mvintent,mvbrdialog));
					q240Button.setOnLongClickListener(new Quality240DownloadListener(mvbrdialog,downloader));
					q480Button.setOnClickListener(new Quality480PlayListener(mvintent,mvbrdialog));
					q480Button.setOnLongClickListener(new Quality480DownloadListener(mvbrdialog,downloader));
					q720Button.setOnClickListener(new Quality720PlayListener(mvintent,mvbrdialog));
					q720Button.setOnLongClickListener(new Quality720DownloadListener(mvbrdialog,downloader));
					q1080Button.setOnClickListener(new Quality1080PlayListener(mvbrdialog,mvintent));
					q1080Button.setOnLongClickListener(new Quality1080DownloadListener(mvbrdialog,downloader));
					// The cancel button only dismisses.
					cancleButton.setOnClickListener(new DialogDismissListener(mvbrdialog));
		        }  				          	        	  
        }
        
        /**
         * Shows the first result list with a selection checkbox on each row. Check state comes
         * from qqMap and visibility from dx.
         */
        class QqSongAdapter extends SimpleAdapter{
			/**
			 * Passes the list and column mapping straight to SimpleAdapter.
			 */
			QqSongAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);				
			}
			
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {													 
				// A new row is inflated and tagged with its holder, and a recycled row reuses its
				// tag.
				if(convertView==null){
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);					
					vh = new ViewHolder();
					vh.cb = (CheckBox)convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(vh);
					
                }else{
                	vh = (ViewHolder)convertView.getTag();
                }
				
				// The listener is replaced on every bind so that it records the current position.
				vh.cb.setOnClickListener(new QqCheckClickListener(position));
				
				// A recycled checkbox keeps its old state, so the state is always set from qqMap.
				if((qqMap!=null)&&qqMap.containsKey(new Integer(position))){
					vh.cb.setChecked(true);
				}else{
					vh.cb.setChecked(false);
				}        			
				
				if(dx){
					vh.cb.setVisibility(View.VISIBLE);     			
				}
				else{
					vh.cb.setVisibility(View.INVISIBLE);
				}
				        			        		
            	return super.getView(position, convertView, parent);              
			}
		
			/**
			 * Toggles one row of the first list in qqMap and dxlistid together, so both stay in
			 * step.
			 */
			class QqCheckClickListener implements android.view.View.OnClickListener {
				 /**
				  * Position captured when the row was bound.
				  */
				 private final int index;

				QqCheckClickListener(int position){
					index = position;
				}
				@Override
				public void onClick(View v) {				
					// For "k" the key is the filehash chain. Any other llmsta uses the row's id.
					String dxid = "";
    				if(llmsta.equals("k")){
    					dxid = qqlist.get(index).get("filehash").toString();
            		}else{
            			dxid = qqlist.get(index).get("id").toString();
            		}	
					String dxfn = qqlist.get(index).get("filename").toString();
					String dxbr = qqlist.get(index).get("maxbr").toString();
        			// Example: id "42", filename "Song" and maxbr "sq" give "42∮∮Song↹sq".
        			String dxall = dxid + "∮∮" + dxfn + "↹" + dxbr;					
					// The entry is removed when present and added otherwise, so qqMap and dxlistid
					// stay in step.
					if(qqMap!=null&&qqMap.containsKey(new Integer(index))){
						qqMap.remove(new Integer(index));
            			dxlistid.remove(dxall);					         			
					}
					else{
						qqMap.put(new Integer(index), new Boolean(true));
            			dxlistid.add(dxall);					
					}					
				}			
			}				
        }
        
        /**
         * Second-list adapter with a selection checkbox driven by wyyMap and wyydx.
         */
        class WyySongAdapter extends SimpleAdapter{
			WyySongAdapter(Context context, List<? extends Map<String, ?>> data,
					int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);					
			}					
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {				
				ViewHolder holder;
	        	if(convertView==null){
					holder = new ViewHolder();
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);
					holder.cb = (CheckBox)convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(holder);
                }else{
                	holder = (ViewHolder)convertView.getTag();
                }
	        	
	        	// The listener is replaced on each bind, keyed by the current position.
	        	holder.cb.setOnClickListener(new WyyCheckClickListener(position));	        		        	
	        	
				if(wyyMap!=null&&wyyMap.containsKey(new Integer(position))){
					holder.cb.setChecked(true);	
				}else{
					holder.cb.setChecked(false);	
				}
				
				if(wyydx){
					holder.cb.setVisibility(View.VISIBLE);     			
				}
				else{
					holder.cb.setVisibility(View.INVISIBLE);
				}				        			        	
           	return super.getView(position, convertView, parent);		                
				                		                	                   
				}   
       
			/**
			 * Toggles one second-list row in wyyMap and dxlistid together.
			 */
			class WyyCheckClickListener implements android.view.View.OnClickListener {
				private final int index;
				WyyCheckClickListener(int postion){
					index = postion;
				}
				@Override
				public void onClick(View v) {
					// Second-list entries use the row's id, whatever llmsta holds.
					String dxid = wyylist.get(index).get("id").toString();
					String dxfn = wyylist.get(index).get("filename").toString();
					String dxbr = wyylist.get(index).get("maxbr").toString();
					String dxall = dxid + "∮∮" + dxfn + "↹" + dxbr;
					if(wyyMap!=null&&wyyMap.containsKey(new Integer(index))){
						wyyMap.remove(new Integer(index));
            			dxlistid.remove(dxall);					          			
					}
					else{
						wyyMap.put(new Integer(index), new Boolean(true));
            			dxlistid.add(dxall);					
					}	
				}			
        	}
	}					
        /**
         * Suggestion pick: isbz guards setText, then a search for the picked key runs on a new
         * thread.
         */
        class KeyItemClickListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Must be set before setText, whose watcher runs synchronously.
				isbz = true;
				String key = keylist.get(position).get("key").toString();
            	et.setText(key);
    			text=key;
    			remove();
    			// No loading dialog is shown here, so pd keeps whatever dialog it last referred
    			// to.
    			new HtmlFetchThread().start();	
			}
			
			/**
			 * Runs getHtml() and then lowers isbz.
			 */
			class HtmlFetchThread extends Thread{
				@Override
				public void run(){
					getHtml();									
					isbz = false;
				}
			}
			
        }
        
        //标准画质播放
        class Quality240PlayListener implements android.view.View.OnClickListener{
        	/**
        	 * The shared MV intent and the dialog that owns this button.
        	 */
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality240PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				intent.putExtra("text","当前播放的是标清品质（240P）");
				intent.putExtra("url", mvlist.get(0));
				startActivity(intent);
				dialog.dismiss();
			}
        }
        
        //标准画质下载
        class Quality240DownloadListener implements android.view.View.OnLongClickListener{
        	/**
        	 * Long press downloads stream 0 and shows its toast directly, since it already runs on
        	 * the main thread.
        	 */
        	private final Dialog dialog;
        	private final mvdwom downloader;
        	Quality240DownloadListener(Dialog md,mvdwom loader){
        		dialog = md;
        		downloader = loader;
        	}
			@Override
			public boolean onLongClick(View v) {
				  dialog.dismiss();
        		  Toast.makeText(getApplicationContext(),"已加入 下载，详情见状态栏",Toast.LENGTH_LONG).show();
        		  downloader.d(getApplicationContext(),mvlist.get(0), filename + ".mp4", "sdcard/PMSLLM/MV");
				  return true;
			}
        }
        
        //高清画质播放
        class Quality480PlayListener implements android.view.View.OnClickListener{
        	/**
        	 * Tap plays stream 1 (480P).
        	 */
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality480PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				intent.putExtra("text","当前播放的是高清品质（480P）");				
				intent.putExtra("url", mvlist.get(1));
				startActivity(intent);
				dialog.dismiss();
			}
        }
        
        //高清画质下载
        class Quality480DownloadListener implements android.view.View.OnLongClickListener{
        	/**
        	 * Long press downloads stream 1.
        	 */
        	private final Dialog dialog;
        	private final mvdwom downloader;
        	Quality480DownloadListener(Dialog md,mvdwom loader){
        		dialog = md;
        		downloader = loader;
        	}
			@Override
			public boolean onLongClick(View v) {
				 dialog.dismiss();
       		     Toast.makeText(getApplicationContext(),"已加入 下载，详情见状态栏",Toast.LENGTH_LONG).show();
           		 downloader.d(getApplicationContext(), mvlist.get(1), filename + ".mp4", "sdcard/PMSLLM/MV"); 
        		 return true;
			}
		} 
        
        //超清画质播放
        class Quality720PlayListener implements android.view.View.OnClickListener{
        	/**
        	 * Tap plays stream 2 (720P).
        	 */
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality720PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				 intent.putExtra("text","当前播放的是超清品质（720P）");
				 intent.putExtra("url", mvlist.get(2));
				 startActivity(intent);
				 dialog.dismiss();
			}
        }
        
        //超清画质下载
        class Quality720DownloadListener implements android.view.View.OnLongClickListener{
        	/**
        	 * Long press downloads stream 2.
        	 */
        	private final Dialog dialog;
        	private final mvdwom downloader;
        	Quality720DownloadListener(Dialog md,mvdwom loader){
        		dialog = md;
        		downloader = loader;
        	}
			@Override
			public boolean onLongClick(View v) {
				 dialog.dismiss();
    		     Toast.makeText(getApplicationContext(),"已加入 下载，详情见状态栏",Toast.LENGTH_LONG).show();
        		 downloader.d(getApplicationContext(), mvlist.get(2), filename + ".mp4", "sdcard/PMSLLM/MV");
        		 return true;
			}
        }
        
        //蓝光画质播放
        class Quality1080PlayListener implements android.view.View.OnClickListener{
        	/**
        	 * Tap plays stream 3 (1080P). The dialog is dismissed first.
        	 */
        	private final Dialog dialog;
        	private final Intent intent;
        	Quality1080PlayListener(Dialog md,Intent mintent){
        		dialog = md;
        		intent = mintent;
        	}
			@Override
			public void onClick(View v) {
				dialog.dismiss();
             	intent.putExtra("text","当前播放的是蓝光品质（1080P）");
             	intent.putExtra("url", mvlist.get(3));
				startActivity(intent);
			}
        }
        
        //蓝光画质下载
        class Quality1080DownloadListener implements android.view.View.OnLongClickListener{
        	/**
        	 * Long press downloads stream 3 to sdcard/PMSLLM/MV.
        	 */
        	private final Dialog dialog;
        	private final mvdwom downloader;
        	
        	Quality1080DownloadListener(Dialog md,mvdwom loader){
        		dialog = md;
        		downloader = loader;
        	}
			@Override
			public boolean onLongClick(View v) {
				dialog.dismiss();
	   		    Toast.makeText(getApplicationContext(),"已加入 下载，详情见状态栏",Toast.LENGTH_LONG).show();
	       		downloader.d(getApplicationContext(), mvlist.get(3), filename + ".mp4", "sdcard/PMSLLM/MV");
	            return true;
			}
        }
        
        //对话框消失
        class DialogDismissListener implements android.view.View.OnClickListener{        	     	
        	/**
        	 * Closes the MV dialog without acting.
        	 */
        	private final Dialog dialog;
        	DialogDismissListener(Dialog md){
        		dialog = md;
        	}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}   	
        }
  }

	/**
	 * Runs at start-up. It stores keys from key.get() and key.kgkey() in static fields of key,
	 * then fetches and unpacks the notice text for tvgk and the detail dialog.
	 */
	class GkThread extends Thread {
		public void run() {
			String s = new key().get();
			key.kgkey = new key().kgkey();
			// A null, empty or literal "null" response keeps the previous key.key and warns that
			// some downloads and previews may fail.
			if (s == null || s.equals("") || s.equals("null")) {
				mytoast("请求数据失败，部分下载与试听功能可能受到影响");
			} else {
				key.key = s;
			}
			String kgtext;
			try {
				// The response is cut in three steps: first the Base64 payload between 『 and 』,
				// then, from the decoded text, the notice between 【 and 】 and the link between 〖
				// and 〗.
				kgtext = gettext.gettext("d1745400fe23");
				kgtext = kgtext.substring(kgtext.indexOf("『") + 1,
						kgtext.indexOf("』"));
				// The single-argument String constructor uses the platform default charset, which
				// is UTF-8 on Android.
				kgtext = new String(Base64.decode(kgtext, Base64.DEFAULT));
				// Each "</p><p>" becomes a newline. Example: decoded text 【a</p><p>b】〖〗 gives
				// gktext "a", a newline, then "b", and an empty isurl.
				gktext = kgtext.substring(kgtext.indexOf("【") + 1,
						kgtext.indexOf("】")).replace("</p><p>", "\n");
				isurl = kgtext.substring(kgtext.indexOf("〖") + 1,
						kgtext.indexOf("〗"));
				Message msga = new Message();
				msga.what = 3;
				// gktext is assigned before what 3 is posted, so the handler reads the finished
				// text. Any exception above skips this, leaving tvgk unchanged.
				h2.sendMessage(msga);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Watches the search box and requests keyword suggestions while the user types.
	 */
	class SearchTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Runs after every change, including changes made by setText in the suggestion and preset
		 * handlers.
		 */
		public void afterTextChanged(Editable s) {
			// 输入非空且不忙时，最多每600毫秒请求一次搜索建议
			if (!isbz & !et.getText().toString().equals("")) {
				long now = System.currentTimeMillis();
				// Requests are rate-limited to one per 600 ms. Because lastKeyTime starts at 0, the
				// first keystroke always passes. With keystrokes at 1000 and 1400 ms, only the first one
				// requests suggestions.
				if (now - lastKeyTime > 600) {
					lastKeyTime = now;
					new SuggestionFetchThread().start();
				}

			} else {
				// Empty text, or a pick in progress, closes the suggestion popup.
				window.dismiss();
			}
		}

		/**
		 * Fetches suggestions for the current box text and posts 7 when they are parsed.
		 */
		class SuggestionFetchThread extends Thread {
			public void run() {
				String jsonData;
				// keylist is replaced before the request, so a failed request leaves an empty list
				// and posts nothing.
				keylist = new ArrayList<Map<String, Object>>();
				try {
					// The one-argument URLEncoder.encode uses the platform default charset, and
					// spaces become "+".
					jsonData = new html()
							.getHtml("http://msearchcdn.kugou.com/new/app/i/search.php?cmd=302&keyword="
									+ URLEncoder.encode(et.getText().toString()));
					JSONArray data = new JSONObject(jsonData)
							.getJSONArray("data");
					// Each element's "keyword" becomes one row map {"key": keyword}, in response
					// order.
					for (int i = 0; i < data.length(); i++) {
						bjmap = new HashMap<String, Object>();
						String texta = data.getJSONObject(i)
								.getString("keyword");
						bjmap.put("key", texta);
						keylist.add(bjmap);
					}
					// Posted only after the whole array is read, so the handler binds a complete
					// list. Any exception skips it silently.
					send(7);
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Swaps the source pair and runs the search again with the box text. Empty text does nothing.
	 */
	class EngineSwitchListener implements View.OnClickListener {
		public void onClick(View v) {
			// 2000 ms per turn, repeating until message 12 clears it once the search worker
			// finishes.
			RotateAnimation roa = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			roa.setDuration(2000);
			roa.setFillAfter(true);
			roa.setRepeatMode(Animation.RESTART);
			roa.setInterpolator(new LinearInterpolator());
			roa.setRepeatCount(Animation.INFINITE);
			// This local shadows the field text, so the field is set explicitly below.
			String text = et.getText().toString();
			if (!text.equals("")) {
				if (pmssta.equals("k&w")) {
					i4.startAnimation(roa);
					// The field must hold the box text before getHtml(), because ListLoadTask
					// reads it.
					Music.this.text = text;
					pmssta = "m&d";
					showLoadingDialog();
					getHtml();
					mytoast("正在切换为第二套引擎");
				} else if (pmssta.equals("m&d")) {
					i4.startAnimation(roa);
					Music.this.text = text;
					pmssta = "k&w";
					showLoadingDialog();
					getHtml();
					mytoast("正在切换为默认引擎");
				}
			}

		}
	}

	/**
	 * Opens the quality dialog for a first-list row, after optional warnings.
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A null or empty list shows a "search again" toast instead.
			if (qqlist != null && qqlist.size() != 0) {
				// dex is set before the dialog, so the MV and next-song code know which row is
				// current.
				dex = position;
				if (pmssta.equals("k&w")) {
					llmsta = "k";
					// Under "k&w", cy "5" or a non-empty pay only triggers a warning. Selection
					// still goes on to showQualityDialog(position).
					if (qqlist.get(position).get("cy").toString()
							.equals("5")) {
						mytoast("该歌曲无版权，可能无法下载");
					} else if (!qqlist.get(position).get("pay").equals("")) {
						mytoast("该歌曲为数字专辑，可能无法下载");
					}
				} else {
					llmsta = "m";
				}
				// Reached for every non-empty list, whether or not a warning was shown.
				showQualityDialog(position);
			} else {
				mytoast("数据异常，请重新搜索");
			}

		}
	}

	/**
	 * Toggles multi-select on the first list and shows iv3, the batch download button.
	 */
	class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (qqlist != null && qqlist.size() != 0) {
				// The two lists cannot be in multi-select at the same time, and no new selection
				// starts while a batch download runs.
				if (isdown | wyydx) {
					mytoast("不允许操作双边对象或等数据加载完毕后重试");
				} else {
					// A second long press leaves multi-select. The picks stay in qqMap and
					// dxlistid: entering again clears qqMap, and message 0 clears both.
					if (dx) {
						dx = false;
						adapter.notifyDataSetChanged();
						iv3.setVisibility(View.INVISIBLE);
					} else {
						if (pmssta.equals("k&w")) {
							llmsta = "k";
						} else {
							llmsta = "m";

						}
						dx = true;
						// Called on the map built by message 0, which runs before this list can
						// have rows.
						qqMap.clear();

						adapter.notifyDataSetChanged();
						iv3.setVisibility(View.VISIBLE);
						// One 400 ms turn of iv3. The repeat count stays at its default, so the
						// animation does not repeat.
						RotateAnimation roa = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						roa.setDuration(400);
						roa.setRepeatMode(Animation.RESTART);
						roa.setInterpolator(new LinearInterpolator());
						iv3.startAnimation(roa);
					}
				}
			} else {
				mytoast("数据异常，请重新搜索");
			}
			return true;
		}
	}

	/**
	 * Opens the quality dialog for a second-list row.
	 */
	class ListItem2ClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (wyylist != null && wyylist.size() != 0) {
				if (pmssta.equals("k&w")) {
					llmsta = "y";
					// Under "k&w", cy "-200" or pay "4" only shows a warning. The dialog still
					// opens.
					if (wyylist.get(position).get("cy").toString()
							.equals("-200")) {
						mytoast("该歌曲无版权，可能无法下载");
					} else if (wyylist.get(position).get("pay").equals("4")) {
						mytoast("该歌曲为数字专辑，可能无法下载");
					}
				} else {
					llmsta = "b";
				}
				// dex records the row, as for the first list.
				dex = position;
				showQualityDialog(position);
			} else {
				mytoast("数据异常，请重新搜索");
			}

		}
	}

	/**
	 * Toggles multi-select on the second list.
	 */
	class ListItem2LongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (wyylist != null && wyylist.size() != 0) {
				// Blocked while the first list is in multi-select or a batch download runs.
				if (dx | isdown) {
					mytoast("不允许操作双边对象或等数据加载完毕后重试");
				} else {
					if (wyydx) {
						wyydx = false;
						adapter2.notifyDataSetChanged();
						iv3.setVisibility(View.INVISIBLE);
					} else {
						if (pmssta.equals("k&w")) {
							llmsta = "y";
						} else {
							llmsta = "b";
						}
						wyydx = true;
						wyyMap.clear();
						// Entering multi-select on this list also empties dxlistid, so leftover
						// first-list picks are dropped.
						dxlistid.clear();
						adapter2.notifyDataSetChanged();
						iv3.setVisibility(View.VISIBLE);
						RotateAnimation roa = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						roa.setDuration(400);
						roa.setRepeatMode(Animation.RESTART);
						roa.setInterpolator(new LinearInterpolator());
						iv3.startAnimation(roa);
					}
				}
			} else {
				mytoast("数据异常，请重新搜索");
			}
			return true;
		}
	}

	/**
	 * Shows the notice text with one button, whose action depends on isurl.
	 */
	class DetailDialogListener implements View.OnClickListener {
		public void onClick(View v) {

			Dialog adialog = new Dialog(Music.this);
			adialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			adialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			adialog.show();
			View view = LayoutInflater.from(Music.this).inflate(
					R.layout.dialog, null);
			adialog.setContentView(view);
			TextView texta = (TextView) view.findViewById(R.id.dialogTextView1);
			TextView textb = (TextView) view.findViewById(R.id.dialogTextView2);
			Button qxa = (Button) view.findViewById(R.id.dialogButton1);
			Button qxb = (Button) view.findViewById(R.id.dialogButton2);
			textb.setText("内容详情");
			texta.setText(gktext);
			// Empty isurl: the button only closes the dialog. Otherwise its label invites the user
			// to open the link.
			if (isurl.equals("")) {
				qxa.setText("朕已阅");
			} else {
				qxa.setText("去围观");
			}
			// The second button is GONE, so its dismiss listener cannot receive a tap.
			qxb.setVisibility(View.GONE);
			qxa.setOnClickListener(new OpenUrlListener(adialog));
			qxb.setOnClickListener(new DetailDismissListener(adialog));
		}

		/**
		 * Closes the dialog when there is no link. Otherwise it opens the link and leaves the
		 * dialog up.
		 */
		class OpenUrlListener implements View.OnClickListener {
			private final Dialog dialog;

			OpenUrlListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				if (isurl.equals("")) {
					dialog.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// ACTION_VIEW with the parsed link lets the system choose the app that handles
					// it.
					intent.setData(Uri.parse(isurl));
					startActivity(intent);
				}
			}
		}

		class DetailDismissListener implements View.OnClickListener {
			private final Dialog dialog;

			DetailDismissListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Opened from iv3, which is visible only in multi-select. It offers three batch qualities and
	 * a cancel button.
	 */
	class DownloadDialogListener implements View.OnClickListener {
		public void onClick(View arg0) {
			final Dialog adialog = new Dialog(Music.this);
			adialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(Music.this).inflate(
					R.layout.brdialog, null);
			adialog.show();
			adialog.setContentView(view);
			Button a = (Button) view.findViewById(R.id.brdialogButton1);
			Button b = (Button) view.findViewById(R.id.brdialogButton2);
			Button c = (Button) view.findViewById(R.id.brdialogButton3);
			Button d = (Button) view.findViewById(R.id.brdialogButton4);
			// "mp3", "hq" and "flac" go to batchDownload. BatchDownloadThread maps "flac" to the
			// "sq" request.
			a.setOnClickListener(new DownloadMp3Listener(adialog));
			b.setOnClickListener(new DownloadHqListener(adialog));
			c.setOnClickListener(new DownloadFlacListener(adialog));
			d.setOnClickListener(new DownloadCancelListener(adialog));
		}

		/**
		 * Standard-quality batch: the check, then batchDownload("mp3"), then dismiss.
		 */
		class DownloadMp3Listener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadMp3Listener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				// When either check returns true, quitForVpn() runs first. The download still starts
				// afterwards.
				if (q.isVpnUsed() || q.isWifiProxy()) {
					quitForVpn();
				}
				// The dialog is dismissed after the worker has started.
				batchDownload("mp3");
				dialog.dismiss();
			}
		}

		/**
		 * High-quality batch, with the same check as the standard button.
		 */
		class DownloadHqListener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadHqListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				if (q.isVpnUsed() || q.isWifiProxy()) {
					quitForVpn();
				}
				batchDownload("hq");
				dialog.dismiss();
			}
		}

		/**
		 * Lossless batch. Songs whose maxbr is lower fall back to hq or mp3.
		 */
		class DownloadFlacListener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadFlacListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				if (q.isVpnUsed() || q.isWifiProxy()) {
					quitForVpn();
				}
				batchDownload("flac");
				dialog.dismiss();
			}
		}

		/**
		 * Closes the dialog and leaves the picks in place.
		 */
		class DownloadCancelListener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadCancelListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				dialog.dismiss();
			}
		}
	}

	// 线程更新进度条
	class ProgressUpdater implements Runnable {
		/**
		 * Reads duration and position from mp and updates the bar and both time labels, then
		 * schedules itself again.
		 */
		public void run() {
			int duration = mp.getDuration();// 获取歌曲总时长
			int currentPosition = mp.getCurrentPosition();// 获取当前播放的位置
			playsb.setProgress(currentPosition);// 更新进度条
			playsb.setMax(duration);// 把seekbar的最大长度设为歌曲时长
			// Milliseconds to whole seconds before formatting, so 61999 ms shows as 61.
			playtv2.setText(time.time(currentPosition / 1000));
			playtv3.setText(time.time(duration / 1000));

			// 每隔1000ms更新一次位置
			h2.postDelayed(this, 1000);
		}
	}

	// 针对多选下载的类
	class BatchDownloadThread extends Thread {
		/**
		 * "mp3", "hq" or "flac", as chosen in the batch dialog.
		 */
		private final String brs;

		BatchDownloadThread(String brs) {
			this.brs = brs;
		}

		// 多选下载
		public void run() {
			// The summary toast uses the count at the start. An empty list skips it and only posts
			// the final messages.
			if (dxlistid.size() != 0) {
				// Keeps both long-click listeners from starting a new selection until the loop
				// ends.
				isdown=true;
				if (brs.equals("flac")) {
					mytoast("已选" + dxlistid.size() + "首已加入下载，详情见状态栏，品质为：无损，请注意流量使用哦");
				} else if (brs.equals("hq")) {
					mytoast("已选" + dxlistid.size() + "首已加入下载，详情见状态栏，品质为：高品，请注意流量使用哦");
				} else {
					mytoast("已选" + dxlistid.size() + "首已加入下载，详情见状态栏，品质为：标准");
				}
			}
			// size() is read on every pass, so the loop follows dxlistid as it stands at each
			// step.
			for (int i = 0; i < dxlistid.size(); i++) {
				
				// The same check as jx(): quitForVpn() exits the process when either q method
				// returns true.
				if (q.isVpnUsed()|| q.isWifiProxy()) {
					quitForVpn();
				}
				String llll = dxlistid.get(i);

				// Example entry "X∮∮Song↹sq": id "X" up to the two-character ∮∮, name "Song" from
				// after ∮∮ (+2) up to ↹, and maxbr "sq" from after the one-character ↹ (+1).
				String duoid = llll.substring(0, llll.indexOf("∮∮"));// 获取ID号

				String duoname = llll
						.substring(llll.indexOf("∮∮") + 2, llll.indexOf("↹"));// 获取音乐名
				String duoconduct = llll.substring(llll.indexOf("↹") + 1);// 获取音质
				String duoconducthz = null;

				// The song's best quality caps the request. A song with maxbr sq, dsd or hr gets
				// exactly what brs asks for, with flac meaning sq. An hq song gets hq for flac or
				// hq. Any other song is fetched as mp3. Example: maxbr "hq" with brs "flac"
				// downloads hq as .mp3.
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
					} else {
						duoconduct = "mp3";
						duoconducthz = ".mp3";
					}
				} else {
					duoconduct = "mp3";
					duoconducthz = ".mp3";
				}
				try {
					// For "k" the id is the filehash chain A低高B高无C无h…. mp3 takes A, hq takes B and
					// sq takes C. Example: "A低高B高无C无hD" with "hq" requests B.
					if (llmsta.equals("k")) {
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
						// The resolved URL goes straight to the downloader, without the empty
						// check that MediaTask makes.
						String url = mu.resurl("kugou", duourl, duoconduct);
						md.download(url, duoname + duoconducthz, path);
						// A 500 ms pause separates the songs handed to the downloader.
						Thread.sleep(500);
					} else if (llmsta.equals("y")) {
						String url = mu.resurl("wyy", duoid, duoconduct);
						md.download(url, duoname + duoconducthz, path);
						Thread.sleep(500);
					} else if (llmsta.equals("m")) {
						String url = mu.resurl("migu", duoid, duoconduct);
						md.download(url, duoname + duoconducthz, path);
						Thread.sleep(500);
					} else if (llmsta.equals("b")) {
						// 百度音乐
						String url = mu.resurl("baidu", duoid, duoconduct);
						md.download(url, duoname + duoconducthz, path);
						Thread.sleep(500);
					}
				} catch (Exception e) {
					mytoast("错误");
				}
			}
			// Runs after the loop whether or not any song failed. A failed song only showed an
			// error toast.
			isdown=false;
			mytoast("数据加载完成");
			// Clears the picks, so a later batch starts empty.
			dxlistid.clear();
		}
	}

	/**
	 * Closes the dialog it was built with.
	 */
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
			 * Moves dex on and plays the next row of the list named by llmsta in mp3 quality. On
			 * the last row nothing happens. Example: with 10 rows, dex 8 moves to 9, and at dex 9
			 * the sum 9 + 1 equals the size, so nothing plays.
			 */
			public void run() {
				// "k" and "m" walk qqlist, "y" and "b" walk wyylist. Only "k" cuts the standard
				// hash out of filehash.
				if (llmsta.equals("k")) {
					if (dex + 1 != qqlist.size()) {
						dex = dex + 1;
						String updateid = qqlist.get(dex).get("filehash").toString();
						String updatetext = qqlist.get(dex).get("filename").toString();
						mytoast("开始播放：" + updatetext);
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
						mytoast("开始播放：" + updatetext);
						// 播放音乐
						String sURL = mu.resurl("wyy", updateid, "mp3");
						play(sURL);
					}
				} else if (llmsta.equals("m")) {
					if (dex + 1 != qqlist.size()) {
						dex = dex + 1;
						String updateid = qqlist.get(dex).get("id").toString();
						String updatetext = qqlist.get(dex).get("filename").toString();
						mytoast("开始播放：" + updatetext);
						// 播放音乐
						String sURL = mu.resurl("migu", updateid, "mp3");
						play(sURL);
					}
				} else if (llmsta.equals("b")) {
					if (dex + 1 != wyylist.size()) {
						dex = dex + 1;
						String updateid = wyylist.get(dex).get("id").toString();
						String updatetext = wyylist.get(dex).get("filename").toString();
						mytoast("开始播放：" + updatetext);
						// 播放音乐
						String sURL = mu.resurl("baidu", updateid, "mp3");
						play(sURL);
					}
				}
			}
		}
	}

  /**
   * Called on the main thread when prepareAsync() finishes.
   */
  class PreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer player) {

      // start() is valid here because the player has just reached the prepared state.
      mp.start(); // 开始播放

      // Starts the 8000 ms spin and then shows the icon, so it appears already turning.
      iv.startAnimation(rotateAnimation); // 动画开始
      // The image is shown only after the animation has been started.
      iv.setVisibility(View.VISIBLE);
      // When the playback dialog is open, listendialog() refreshes it for the new song.
      if (playdialog != null) {
        if (playdialog.isShowing()) {
          listendialog();
        }
      }
    }

    // Moves on to the next song of the list that belongs to the current source.
    class PreparedNextSongThread extends Thread {
      /**
       * Picks the next row in the same way as the other next-song threads.
       */
      @Override
      public void run() {

        // llmsta must be set before this runs, because a switch on a null String throws
        // NullPointerException.
        switch (llmsta) {
            case "k":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
                    // Only the part before 低高 is the standard hash, so "A低高B…" requests A. A
                    // filehash without 低高 makes indexOf return -1, and substring then throws.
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
                if (dex + 1 != wyylist.size()) {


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
   * Moves on to the next row when a track ends.
   */
  class CompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer player) {
      // The lookup and play() run on a worker thread, off the main thread that delivers this
      // callback.
      new CompletionNextSongThread().start();
    }

    // Moves on to the next song of the list that belongs to the current source.
    class CompletionNextSongThread extends Thread {
      /**
       * Plays the next row of the current list in mp3 quality.
       */
      @Override
      public void run() {

        // At the last row no case plays anything, and mp stays in its completed state.
        switch (llmsta) {
            case "k":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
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
                if (dex + 1 != wyylist.size()) {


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
   * Loads the MV streams of one mvid on a worker thread and posts 9 to show the quality dialog.
   */
  class MvLoaderThread extends Thread {
    private String id;

    /**
     * The mvid from the row, stored because the thread reads it later.
     */
    MvLoaderThread(String fid) {
      id = fid;
    }

    // Moves on to the next song of the list that belongs to the current source.
    class NextSongThread extends Thread {
      /**
       * Next-row playback, in the same form as CompletionNextSongThread.
       */
      @Override
      public void run() {

        // Each case checks for the last row before moving dex on.
        switch (llmsta) {
            case "k":
                if (dex + 1 != qqlist.size()) {


                    dex = dex + 1;
                    String id = qqlist.get(dex).get("filehash").toString();
                    String song = qqlist.get(dex).get("filename").toString();

                    mytoast("开始播放：" + song);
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
                if (dex + 1 != wyylist.size()) {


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
      // Only "k" and "y" rows are looked up. For any other llmsta nothing is posted and no toast
      // appears.
      if (llmsta.equals("k")) {
        mvlist = mu.mvurls("kg", id);
        // A null or empty result gives only a toast, so message 9 never sees an empty mvlist.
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

    // Keeps a song title from the search results as a single file name inside the music folder.
    private static String fileNameOf(String name) {
        // Example: "AC/DC - Song" becomes "AC_DC - Song". Other characters pass through unchanged.
        return name.replace('/', '_').replace('\\', '_');
    }

    // Downloads ("d") or plays ("l") the song at the given index in the chosen quality.
    class MediaTask extends Thread {
        /**
         * type is "d" to download or "l" to play. br is the requested quality.
         */
        private String type, br;
        /**
         * Row index in the list chosen by llmsta, captured when the quality dialog was built.
         */
        private int index;

        MediaTask(String type, int index, String br) {
            this.type = type;
            this.index = index;
            this.br = br;
        }

        /**
         * Runs on its own thread, so URL lookup and the downloader calls stay off the main thread.
         */
        @Override
        public void run() {
            // "d" downloads and reports through toasts. "l" passes whatever URL it gets to play(),
            // where a failure is swallowed.
            if (type.equals("d")) {
                // "k" needs the filehash chain, and every quality uses its own slice.
                if (llmsta.equals("k")) {
                    // fileNameOf keeps a slash in the title from turning into a folder.
                    String name = fileNameOf(qqlist.get(index).get("filename").toString());
                    String id = qqlist.get(index).get("filehash").toString();
                    // Example chain "A低高B高无C无hD高真E": mp3 uses A, hq B, sq C, hires D and dsd E.
                    if (br.equals("mp3")) {
                        mp3 = id.substring(0, id.indexOf("低高"));
                        String urls = mu.resurl("kugou", mp3, "mp3");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            // Extension by quality: mp3 and hq are saved as .mp3, sq and hires as
                            // .flac, and dsd as .dff.
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        // hq is the slice between 低高 (+2 for its two characters) and 高无.
                        hq = id.substring(id.indexOf("低高") + 2, id.indexOf("高无"));
                        String urls = mu.resurl("kugou", hq, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        // sq is the slice between 高无 and 无h.
                        sq = id.substring(id.indexOf("高无") + 2, id.indexOf("无h"));
                        String urls = mu.resurl("kugou", sq, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hires")) {
                        // hires is the slice between 无h and 高真.
                        hr = id.substring(id.indexOf("无h") + 2, id.indexOf("高真"));
                        String urls = mu.resurl("kugou", hr, "hires");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("dsd")) {
                        // dsd is everything after 高真.
                        dsd = id.substring(id.indexOf("高真") + 2);
                        String urls = mu.resurl("kugou", dsd, "dsd");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            // DSD is saved with the .dff extension.
                            md.download(urls, name + ".dff", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("y")) {
                    // The second list under "k&w" keys by id, and only mp3, hq and sq are offered.
                    String id = wyylist.get(index).get("id").toString();
                    String name = fileNameOf(wyylist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("wyy", id, "mp3");
                        // This source also treats the literal string "null" as no URL.
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("wyy", id, "hq");
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("wyy", id, "sq");
                        if (urls == null || urls.equals("") || urls.equals("null")) {
                            mytoast("获取资源失败");
                        } else {
                            md.download(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("m")) {
                    // "m&d" first list: plain id, three qualities.
                    String id = qqlist.get(index).get("id").toString();
                    String name = fileNameOf(qqlist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("migu", id, "mp3");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("migu", id, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("migu", id, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                } else if (llmsta.equals("b")) {
                    // "m&d" second list: plain id, three qualities.
                    String id = wyylist.get(index).get("id").toString();
                    String name = fileNameOf(wyylist.get(index).get("filename").toString());
                    if (br.equals("mp3")) {
                        String urls = mu.resurl("baidu", id, "mp3");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("hq")) {
                        String urls = mu.resurl("baidu", id, "hq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".mp3", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    } else if (br.equals("sq")) {
                        String urls = mu.resurl("baidu", id, "sq");
                        if (urls == null || urls.equals("")) {
                            mytoast("获取该品质失败，请尝试其它品质");
                        } else {
                            md.download(urls, name + ".flac", path);
                            mytoast("已加入下载，详情见状态栏");
                        }
                    }
                }
            } else if (type.equals("l")) {
                // Playback covers mp3, hq and sq only. Hi-Res and DSD buttons have no long-press
                // listener.
                if (llmsta.equals("k")) {
                    String id = qqlist.get(index).get("filehash").toString();
                    // playname is set before play(), so the playback dialog shows this title.
                    playname = qqlist.get(index).get("filename").toString();
                    // The DSD slice is cut here as well and stored in the dsd field.
                    dsd = id.substring(id.indexOf("高真") + 2);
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
            /**
             * Plays the next row in mp3 quality and also updates playname, so the dialog title
             * follows the new track.
             */
            @Override
            public void run() {
                // Each branch stops at the last row, where dex + 1 equals the list size.
                if (llmsta.equals("k")) {
                    if (dex + 1 != qqlist.size()) {
                        dex += 1;
                        String id = qqlist.get(dex).get("filehash").toString();
                        String name = qqlist.get(dex).get("filename").toString();
                        playname = name;
                        mytoast("开始播放：" + name);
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
        /**
         * Runs both searches one after the other on this worker.
         */
        @Override
        public void run() {
            // pmssta chooses "kg" with "wyy" or "mg" with "bd".
            try {
                if (pmssta.equals("k&w")) {
                    // The second list is stored first, then the first, and both are set before
                    // message 0 is posted.
                    List<Map<String, Object>> list = json.reslist("kg", text);
                    wyylist = json.reslist("wyy", text);
                    qqlist = list;
                    send(0);
                } else {
                    List<Map<String, Object>> list = json.reslist("mg", text);
                    wyylist = json.reslist("bd", text);
                    qqlist = list;
                    send(0);
                }
            } catch (Exception e) {
                pd.dismiss();
            }
            // Posted in both outcomes, so the engine-switch spin on i4 always stops. After a
            // failure, message 0 is not sent and the lists keep their old data.
            send(12);
        }
    }
    /**
     * The handler behind h2. Every send() and mytoast() in this class lands here, on the main
     * thread.
     */
    class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)    //处理消息
        {
            if (msg.what==0)    //结果已加载：关闭进度框并绑定两个列表
            {
            	// A new result set makes old check marks and picks meaningless, so both maps and
            	// dxlistid are reset before binding.
            	qqMap = new HashMap<Integer, Boolean>();
                wyyMap = new HashMap<Integer, Boolean>();
                dxlistid.clear();
            	pd.dismiss();
        	     // Keys and views pair up by index: name, singer, time, br, mv and album fill six
        	     // views of layout f.
        	     String[] from = { "name", "singer", "time", "br","mv","album"};
        	     int[] to = {R.id.fTextView1, R.id.fTextView2, R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
        	     // A null list becomes empty, so the adapters always exist for later
        	     // notifyDataSetChanged() calls.
        	     if(qqlist==null) {
        	    		 qqlist = new ArrayList<Map<String, Object>>();
        	     }
        	     if(qqlist!=null) {
        		      adapter = new QqSongAdapter(Music.this, qqlist, R.layout.f,
                   			    from, to);
        		      listview.setAdapter(adapter);
        	     }
        	     if(wyylist==null){
        	    	 wyylist = new ArrayList<Map<String, Object>>();
        	     }
        	     if(wyylist!=null){
                      adapter2 = new WyySongAdapter(Music.this, wyylist, R.layout.f, from, to);
        		      listview2.setAdapter(adapter2);
        	     }
            }else if (msg.what==1){
        	    	  Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else if (msg.what==3){
                	  tvgk.setText(gktext);
            }else if (msg.what==4){
            	pd.dismiss();
            }else if (msg.what==6){
            	adapter.notifyDataSetChanged();
            }else if(msg.what==7){
  	    	  // layoutview must be reassigned before showKeyPopup(), which wraps layoutview as it
  	    	  // stands.
  	    	  layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
    		  zdbjlist = (ListView) layoutview.findViewById(R.id.popupitemListView1);
    		  SimpleAdapter keyPopupListAdapter = new SimpleAdapter(Music.this, keylist, R.layout.zdbz, new String[] { "key" }, new int [] { R.id.zdbzTextView1 });
    		  zdbjlist.setAdapter(keyPopupListAdapter);
    		  // A pick shows the loading dialog and searches for the picked key.
    		  zdbjlist.setOnItemClickListener(new  KeyItemClickListener());
    		  showKeyPopup();
            }else if (msg.what==9)
    		{
            	// One downloader is shared by the four long-press listeners.
            	final mvdwom mvd = new mvdwom();
    			final Dialog mvbr = new Dialog(Music.this,R.style.dialog);
				mvbr.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
				mvbr.getWindow().setGravity(Gravity.BOTTOM);
				mvbr.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            LayoutInflater mvbrview = LayoutInflater.from(Music.this);
	            View mvbrlayoutview = mvbrview.inflate(R.layout.mvbr, null);
				final View mvbrLinearLayout2 = mvbrlayoutview.findViewById(R.id.mvbrLinearLayout2);
				final View mvbrLinearLayout3 = mvbrlayoutview.findViewById(R.id.mvbrLinearLayout3);
				final View mvbrLinearLayout4 = mvbrlayoutview.findViewById(R.id.mvbrLinearLayout4);
				final Button mvbr240 = (Button) mvbrlayoutview.findViewById(R.id.mvbrButton1);
				final Button mvbr480 = (Button) mvbrlayoutview.findViewById(R.id.mvbrButton2);
				final Button mvbr720 = (Button) mvbrlayoutview.findViewById(R.id.mvbrButton3);
				final Button mvbr1080 = (Button) mvbrlayoutview.findViewById(R.id.mvbrButton4);
				final Button mvbrcancel = (Button) mvbrlayoutview.findViewById(R.id.mvbrButton5);
				
				// Size 3 hides the 1080P row, size 2 also hides 720P, size 1 also hides 480P, and
				// size 4 shows every row. Size 0 cannot reach here, because MvLoaderThread posts 9
				// only for a non-empty list.
				int mvlength = mvlist.size();
				if(mvlength==3){
					mvbrLinearLayout4.setVisibility(View.GONE);
				}else if (mvlength==2){
					mvbrLinearLayout3.setVisibility(View.GONE);
					mvbrLinearLayout4.setVisibility(View.GONE);
				}else if (mvlength==1){
					mvbrLinearLayout2.setVisibility(View.GONE);
					mvbrLinearLayout3.setVisibility(View.GONE);
					mvbrLinearLayout4.setVisibility(View.GONE);
				}
				mvbr.show();
				mvbr.setContentView(mvbrlayoutview);
				// The local variable mv does not hide the class in mv.class, since a class literal
				// always names a type. One intent serves all four play listeners.
				final Intent mv = new Intent(getApplicationContext(), mv.class);
				// filename is set before any download listener can fire. Any llmsta other than "k"
				// or "y" keeps the earlier value.
				if(llmsta.equals("k")){
					filename = qqlist.get(dex).get("filename").toString();
				}
				else if(llmsta.equals("y")){
					filename = wyylist.get(dex).get("filename").toString();
				}
				// Long press downloads and tap plays each resolution, and the stream index is read
				// from mvlist when the listener fires.
				mvbr240.setOnLongClickListener(new Download240Listener(mvbr, mvd));
				mvbr240.setOnClickListener(new Play240Listener(mv, mvbr));
				mvbr480.setOnLongClickListener(new Download480Listener(mvbr, mvd));
				mvbr480.setOnClickListener(new Play480Listener(mv, mvbr));
				mvbr720.setOnLongClickListener(new Download720Listener(mvbr, mvd));
				mvbr720.setOnClickListener(new Play720Listener(mv, mvbr));
				mvbr1080.setOnLongClickListener(new Download1080Listener(mvbr, mvd));
				mvbr1080.setOnClickListener(new Play1080Listener(mvbr, mv));
				mvbrcancel.setOnClickListener(new DismissDialogListener(mvbr));
	
    		}else if (msg.what==11){
            	pd.dismiss();
            }else if (msg.what==12){
            	i4.clearAnimation();
            }
        }
        
        /**
         * First-list adapter with a selection checkbox, driven by qqMap and dx.
         */
        class QqSongAdapter extends SimpleAdapter{
            QqSongAdapter(Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to) {
               super(context, data, resource, from, to);
           }
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				 if(convertView==null){
					 convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
					    vh = new ViewHolder();
		                vh.cb=(CheckBox) convertView.findViewById(R.id.fCheckBox1);
		                convertView.setTag(vh);
		            }else{
		                vh = (ViewHolder) convertView.getTag();
		            }
		            // A new listener on each bind records the current position, since rows are
		            // recycled.
		            vh.cb.setOnClickListener(new QqSongCheckListener(position));
		            if(qqMap!=null && qqMap.containsKey(new Integer(position))){
		                vh.cb.setChecked(true);
		            }else{
		                vh.cb.setChecked(false);
		            }
		            if(dx){
		                vh.cb.setVisibility(View.VISIBLE);
		            }else{
		            	 vh.cb.setVisibility(View.INVISIBLE);
		            }
					return super.getView(position, convertView, parent);
			}
			/**
			 * Toggles one first-list row in qqMap and dxlistid.
			 */
			class QqSongCheckListener implements View.OnClickListener{
		           private final int index;
		           QqSongCheckListener(int data) {
		             this.index=data;
		           }
		           @Override
		           public void onClick(View v) {
		        	   String songid ;
		               // "k" keys by the filehash chain that BatchDownloadThread slices. Other
		               // llmsta values key by id.
		               if(llmsta.equals("k")){
		            	    songid = qqlist.get(index).get("filehash").toString();
		               }else{
		            	  songid = qqlist.get(index).get("id").toString();
		               }
		               String songname = qqlist.get(index).get("filename").toString();
		               String bit = qqlist.get(index).get("maxbr").toString();
		               // The entry is built in two steps. Example: "H∮∮Song↹" plus "sq" gives
		               // "H∮∮Song↹sq".
		               String songinfos = songid + "∮∮" + songname + "↹";
		               String songinfo = songinfos + bit;
		                // Toggles the selection. A position already in qqMap is dropped, any other
		                // is added, and dxlistid changes in step with qqMap.
		                if((qqMap!=null )&&(qqMap.containsKey(new Integer(index)))){
		                  qqMap.remove(new Integer(index));
		                  dxlistid.remove(songinfo);
		                }
		                else{
		                  qqMap.put(new Integer(index), new Boolean(true));
		                  dxlistid.add(songinfo);
		                }
		           }
		        }
        }
        
        
        
        /**
         * Second-list adapter with a selection checkbox, driven by wyyMap and wyydx.
         */
        class WyySongAdapter extends SimpleAdapter{
            WyySongAdapter(Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to) {
               super(context, data, resource, from, to);
           }
			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				 ViewHolder holder;
				 if(convertView==null){
					    holder = new ViewHolder();
					    convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
		                holder.cb=(CheckBox) convertView.findViewById(R.id.fCheckBox1);
		                convertView.setTag(holder);
		            }else{
		                holder = (ViewHolder) convertView.getTag();
		            }
		            holder.cb.setOnClickListener(new WyySongCheckListener(position));
		            if(wyyMap!=null && wyyMap.containsKey(new Integer(position))){
		                holder.cb.setChecked(true);
		            }else{
		                holder.cb.setChecked(false);
		            }
		            if(wyydx){
		                holder.cb.setVisibility(View.VISIBLE);
		            }else{
		            	 holder.cb.setVisibility(View.INVISIBLE);
		            }
					return super.getView(position, convertView, parent);
			}
			/**
			 * Toggles one second-list row in wyyMap and dxlistid.
			 */
			class WyySongCheckListener implements View.OnClickListener{
		           private final int index;
		           WyySongCheckListener(int data) {
		             this.index=data;
		           }
		           @Override
		           public void onClick(View v) {
		        	   // Always keyed by id. Example: id "7", filename "Song", maxbr "hq" gives
		        	   // "7∮∮Song↹hq".
		        	   String songid = wyylist.get(index).get("id").toString();
		               String songname = wyylist.get(index).get("filename").toString();
		               String bit = wyylist.get(index).get("maxbr").toString();
		               String songinfos = songid + "∮∮" + songname + "↹";
		               String songinfo = songinfos + bit;
		               if((wyyMap!=null )&&(wyyMap.containsKey(new Integer(index)))){
		                  wyyMap.remove(new Integer(index));
		                  dxlistid.remove(songinfo);
		               }
		                else{
		                  wyyMap.put(new Integer(index), new Boolean(true));
		                  dxlistid.add(songinfo);
		                }
		           }
		        }
        }
        
        /**
         * Suggestion pick for the popup built in message 7.
         */
        class KeyItemClickListener implements AdapterView.OnItemClickListener {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Raised before setText, so SearchTextWatcher closes the popup rather than
				// fetching again.
				isbz = true;
        		String key = keylist.get(position).get("key").toString();
        		et.setText(key);
        		text = key;
    			// The loading dialog is shown first, so message 0 or a failing worker has a pd to
    			// dismiss.
    			showLoadingDialog();
    			new KeySearchThread().start();
							
			}

			/**
			 * Calls getHtml() off the main thread and then lowers isbz.
			 */
			class KeySearchThread extends Thread {
				@Override
				public void run() {
						getHtml();
						isbz = false;
				}
			}

        }
        
        /**
         * Stream 0 is 240P. The shared intent's extras are overwritten before each start.
         */
        class Play240Listener implements View.OnClickListener{
        	private final Intent mv;
        	private final Dialog db;
        	Play240Listener(Intent mv,Dialog db) {
        		 this.mv=mv;
        		 this.db=db;
            }
			@Override
			public void onClick(View v) {
				String text = "当前播放的是标清品质（240P）";
				mv.putExtra("text", text);
				mv.putExtra("url", mvlist.get(0));
				startActivity(mv);
				db.dismiss();
			}
       }
        
      /**
       * Long press downloads stream 0 as filename + ".mp4".
       */
      class Download240Listener implements View.OnLongClickListener{
      	private final Dialog db;
      	private final mvdwom mvd;
      	Download240Listener(Dialog db,mvdwom mvd) {
        		 this.db=db;
        		 this.mvd=mvd;
          }
			@Override
			public boolean onLongClick(View v) {
				db.dismiss();
				mytoast("已加入 下载，详情见状态栏");
				mvd.d(getApplicationContext(), mvlist.get(0),filename + ".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
      
      /**
       * Stream 1 is 480P.
       */
      class Play480Listener implements View.OnClickListener{
      	private final Intent mv;
      	private final Dialog db;
      	Play480Listener(Intent mv,Dialog db) {
      		 this.mv=mv;
      		 this.db=db;
          }
			@Override
			public void onClick(View v) {
				String text = "当前播放的是高清品质（480P）";
				mv.putExtra("text", text);
				mv.putExtra("url", mvlist.get(1));
				startActivity(mv);
				db.dismiss();
			}
     }
      
      /**
       * Long press downloads stream 1.
       */
      class Download480Listener implements View.OnLongClickListener{
      	private final Dialog db;
      	private final mvdwom mvd;
      	Download480Listener(Dialog db,mvdwom mvd) {
        		 this.db=db;
        		 this.mvd=mvd;
          }
			@Override
			public boolean onLongClick(View v) {
				db.dismiss();
				mytoast("已加入 下载，详情见状态栏");
				mvd.d(getApplicationContext(), mvlist.get(1),filename + ".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
      
      /**
       * Stream 2 is 720P.
       */
      class Play720Listener implements View.OnClickListener{
      	private final Intent mv;
      	private final Dialog db;
      	Play720Listener(Intent mv,Dialog db) {
      		 this.mv=mv;
      		 this.db=db;
          }
			@Override
			public void onClick(View v) {
				String text = "当前播放的是超清品质（720P）";
				mv.putExtra("text", text);
				mv.putExtra("url", mvlist.get(2));
				startActivity(mv);
				db.dismiss();
			}
      }
      
      /**
       * Long press downloads stream 2.
       */
      class Download720Listener implements View.OnLongClickListener{
      	private final Dialog db;
      	private final mvdwom mvd;
      	Download720Listener(Dialog db,mvdwom mvd) {
        		 this.db=db;
        		 this.mvd=mvd;
          }
			@Override
			public boolean onLongClick(View v) {
				db.dismiss();
				mytoast("已加入 下载，详情见状态栏");
				mvd.d(getApplicationContext(), mvlist.get(2),filename + ".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
     
       /**
        * Dismisses before starting, unlike the other play listeners. Either order leaves the
        * dialog closed.
        */
       class Play1080Listener implements View.OnClickListener{
      	 private final Dialog db;
      	 private final Intent mv;
      	Play1080Listener(Dialog db,Intent mv) {
       		 this.db=db;
       		 this.mv=mv;
         }
			@Override
			public void onClick(View v) {
				db.dismiss();
				String text = "当前播放的是蓝光品质（1080P）";
				mv.putExtra("text", text);
				mv.putExtra("url", mvlist.get(3));
				startActivity(mv);
				
			}
			
     }
       
       /**
        * Long press downloads stream 3, the 1080P stream.
        */
       class Download1080Listener implements View.OnLongClickListener{
       	 private final Dialog db;
       	 private final mvdwom mvd;
       	Download1080Listener(Dialog db,mvdwom mvd) {
       		 this.db=db;
       		 this.mvd=mvd;
         }
			@Override
			public boolean onLongClick(View v) {
				db.dismiss();
				mytoast("已加入 下载，详情见状态栏");
				mvd.d(getApplicationContext(), mvlist.get(3),filename + ".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
       
       /**
        * Cancel button of the MV quality dialog.
        */
       class DismissDialogListener implements View.OnClickListener{
          	 private final Dialog db;
          	DismissDialogListener(Dialog db) {
           		 this.db=db;
             }
				
				@Override
				public void onClick(View v) {
					db.dismiss();
					
				}
				
	     }

    }
}
