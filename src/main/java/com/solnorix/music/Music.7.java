package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Music extends Activity {
	EditText et;
	ImageView iv3, i4, iv;
	boolean isbz = false,
	isdown = false, dx = false, wyydx = false;
	Button b1, b2;
	ArrayList<String> dxlistid = new ArrayList<String>();
	List<Map<String, Object>> qqlist, wyylist;
	String id, text, gktext, isurl, llmsta, pmssta = "k&w";
	int dex; // 缓存当前用户选择的选项索引
	long one; // 上次请求搜索建议的时间
	MediaPlayer mp;
	private SimpleAdapter adapter, adapter2;
	private HashMap<Integer, Boolean> wyyMap;
	Map<Integer, Boolean> Map;
	Map<String, Object> bjmap;
	List<Map<String, Object>> keylist;
	private PopupWindow window;
	Handler h2 = new ResultHandler();

	/**
	 * Runs off the UI thread. A result that is null, empty or the literal "null" leaves key.key as
	 * it was and only shows a toast, while key.kgkey is always overwritten.
	 */
	class FetchThread extends Thread {
		public void run() {
			String s = new key().get();
			key.kgkey = new key().kgkey();
			if (s == null || s.equals("") || s.equals("null")) {
				mytoast("请求数据失败，部分下载与试听功能可能受到影响");
			} else {
				key.key = s;
			}
			String kgtext;
			try {
				kgtext = gettext.gettext("d1745400fe23");
				// The payload sits between 『 and 』. If the closing mark is missing, indexOf gives
				// -1 and substring throws, so message 3 is never sent and gktext and isurl stay
				// unset.
				kgtext = kgtext.substring(kgtext.indexOf("『") + 1,
						kgtext.indexOf("』"));
				kgtext = new String(Base64.decode(kgtext, Base64.DEFAULT));
				// Inside the decoded text, 【…】 holds the notice, with paragraph breaks turned into
				// newlines, and 〖…〗 holds the link. For example, "a【x】b〖〗" gives gktext "x" and an
				// empty isurl.
				gktext = kgtext.substring(kgtext.indexOf("【") + 1,
						kgtext.indexOf("】")).replace("</p><p>", "\n");
				isurl = kgtext.substring(kgtext.indexOf("〖") + 1,
						kgtext.indexOf("〗"));
				// Message 3 is sent only after both gktext and isurl are assigned.
				Message msga = new Message();
				msga.what = 3;
				h2.sendMessage(msga);
			} catch (Exception e) {
			}
		}
	}

	class SearchTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			// 输入非空且不忙时，最多每600毫秒请求一次搜索建议
			if (!isbz & !et.getText().toString().equals("")) {
				long go = System.currentTimeMillis();
				// Requests are rate-limited to one per 600 ms. Because one starts at 0, the first
				// keystroke always passes. With keystrokes at 1000 and 1400 ms, only the first one
				// requests suggestions.
				if (go - one > 600) {
					one = go;
					new SuggestionFetchThread().start();
				}

			} else {
				// Empty input, or isbz being set, hides the suggestion popup instead of querying.
				window.dismiss();
			}
		}

		class SuggestionFetchThread extends Thread {
			public void run() {
				String jsonData;
				// The list is replaced before the request, so a failed request leaves it empty.
				// Message 7 is sent only after every entry parses.
				keylist = new ArrayList<Map<String, Object>>();
				try {
					jsonData = new html()
							.getHtml("http://msearchcdn.kugou.com/new/app/i/search.php?cmd=302&keyword="
									+ et.getText().toString());
					JSONArray data = new JSONObject(jsonData)
							.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						bjmap = new HashMap<String, Object>();
						String texta = data.getJSONObject(i)
								.getString("keyword");
						bjmap.put("key", texta);
						keylist.add(bjmap);
					}
					send(7);
				} catch (Exception e) {
				}

			}
		}
	}

	class ClearInputListener implements View.OnClickListener {
		public void onClick(View v) {
			et.setText("");
		}
	}

	class StopPlaybackLongClickListener implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			// A long press stops playback and hides the spinning indicator.
			mp.reset();
			iv.clearAnimation();
			iv.setVisibility(View.INVISIBLE);
			return true;
		}
	}

	class ClearSuggestionListener implements View.OnClickListener {
		public void onClick(View v) {
			keylist = new ArrayList<Map<String, Object>>();
		}
	}

	class ListenDialogListener implements View.OnClickListener {
		public void onClick(View v) {
			listendialog();
		}
	}

	class EngineSwitchListener implements View.OnClickListener {
		public void onClick(View v) {
			// One full turn about the centre every 2 s, repeating until cleared.
			RotateAnimation roa = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			roa.setDuration(2000);
			roa.setFillAfter(true);
			roa.setRepeatMode(Animation.RESTART);
			roa.setInterpolator(new LinearInterpolator());
			roa.setRepeatCount(Animation.INFINITE);
			String text = et.getText().toString();
			// Nothing happens on empty input. Otherwise pmssta flips between "k&w" and "m&d" and
			// the search reruns with the current text.
			if (!text.equals("")) {
				if (pmssta.equals("k&w")) {
					i4.startAnimation(roa);
					// The local text shadows the field, so the field is set explicitly for the new
					// search.
					Music.this.text = text;
					pmssta = "m&d";
					Dialog();
					getHtml();
					mytoast("正在切换为第二套引擎");
				} else if (pmssta.equals("m&d")) {
					i4.startAnimation(roa);
					Music.this.text = text;
					pmssta = "k&w";
					Dialog();
					getHtml();
					mytoast("正在切换为默认引擎");
				}
			}

		}
	}

	class SearchClickListener implements View.OnClickListener {
		public void onClick(View v) {
			text = et.getText().toString();
			if (!text.equals("")) {
				Dialog();
				getHtml();
			} else {
				Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	class Hot1ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			et.setText(b1.getText().toString());
		}
	}

	class Hot2ClickListener implements View.OnClickListener {
		public void onClick(View v) {

			et.setText(b2.getText().toString());
		}
	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (qqlist != null && qqlist.size() != 0) {
				dex = position;
				if (pmssta.equals("k&w")) {
					llmsta = "k";
					// Under "k&w", cy "5" or a non-empty pay only triggers a warning. Selection
					// still goes on to s(position).
					if (qqlist.get(position).get("cy").toString()
							.equals("5")) {
						mytoast("该歌曲无版权，可能无法下载");
					} else if (!qqlist.get(position).get("pay").equals("")) {
						mytoast("该歌曲为数字专辑，可能无法下载");
					}
				} else {
					llmsta = "m";
				}
				s(position);
			} else {
				mytoast("数据异常，请重新搜索");
			}

		}
	}

	class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (qqlist != null && qqlist.size() != 0) {
				// The two lists' multi-select modes exclude each other and are refused while
				// isdown is set.
				if (isdown | wyydx) {
					mytoast("不允许操作双边对象或等数据加载完毕后重试");
				} else {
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
						// Entering multi-select starts with no rows checked. The adapter is
						// notified so rows redraw in the new mode.
						Map.clear();

						adapter.notifyDataSetChanged();
						iv3.setVisibility(View.VISIBLE);
						RotateAnimation roa = new RotateAnimation(0, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						// A single 400 ms turn with no fillAfter, so the icon returns to its start
						// angle.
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

	class ListItem2ClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (wyylist != null && wyylist.size() != 0) {
				if (pmssta.equals("k&w")) {
					llmsta = "y";
					// The second list uses its own markers: cy "-200" and pay "4".
					if (wyylist.get(position).get("cy").toString()
							.equals("-200")) {
						mytoast("该歌曲无版权，可能无法下载");
					} else if (wyylist.get(position).get("pay").equals("4")) {
						mytoast("该歌曲为数字专辑，可能无法下载");
					}
				} else {
					llmsta = "b";
				}
				dex = position;
				s(position);
			} else {
				mytoast("数据异常，请重新搜索");
			}

		}
	}

	class ListItem2LongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (wyylist != null && wyylist.size() != 0) {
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

	class DetailDialogListener implements View.OnClickListener {
		public void onClick(View v) {

			Dialog adialog = new Dialog(Music.this);
			// requestWindowFeature must run before show(), which builds the window decor.
			// Requesting a feature after that throws.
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
			// An empty isurl makes the button only close the dialog. Otherwise it opens the link.
			if (isurl.equals("")) {
				qxa.setText("朕已阅");
			} else {
				qxa.setText("去围观");
			}
			qxb.setVisibility(View.GONE);
			qxa.setOnClickListener(new OpenUrlListener(adialog));
			qxb.setOnClickListener(new DetailDismissListener(adialog));
		}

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

	class DownloadDialogListener implements View.OnClickListener {
		public void onClick(View arg0) {
			final Dialog adialog = new Dialog(Music.this);
			// Same ordering rule: the feature is requested before show(), and content is set after
			// it.
			adialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(Music.this).inflate(
					R.layout.brdialog, null);
			adialog.show();
			adialog.setContentView(view);
			Button a = (Button) view.findViewById(R.id.brdialogButton1);
			Button b = (Button) view.findViewById(R.id.brdialogButton2);
			Button c = (Button) view.findViewById(R.id.brdialogButton3);
			Button d = (Button) view.findViewById(R.id.brdialogButton4);
			a.setOnClickListener(new DownloadMp3Listener(adialog));
			b.setOnClickListener(new DownloadHqListener(adialog));
			c.setOnClickListener(new DownloadFlacListener(adialog));
			d.setOnClickListener(new DownloadCancelListener(adialog));
		}

		class DownloadMp3Listener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadMp3Listener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				// When either check returns true, i() runs first. The download still starts
				// afterwards.
				if (q.isVpnUsed() || q.isWifiProxy()) {
					i();
				}
				// The format string passed here selects the variant, and the other listeners pass
				// "hq" and "flac".
				brthread("mp3");
				dialog.dismiss();
			}
		}

		class DownloadHqListener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadHqListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				if (q.isVpnUsed() || q.isWifiProxy()) {
					i();
				}
				brthread("hq");
				dialog.dismiss();
			}
		}

		class DownloadFlacListener implements View.OnClickListener {
			private final Dialog dialog;

			DownloadFlacListener(Dialog dialog) {
				this.dialog = dialog;
			}

			public void onClick(View v) {
				if (q.isVpnUsed() || q.isWifiProxy()) {
					i();
				}
				brthread("flac");
				dialog.dismiss();
			}
		}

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
}
