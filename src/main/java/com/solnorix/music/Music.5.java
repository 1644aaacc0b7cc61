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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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

public class Music extends Activity{
    /**
     * Keyed by qqlist position. A present key means the row is checked, and the value is always
     * true. wyyMap does the same for wyylist.
     */
    Map<Integer, Boolean> Map;
    private SimpleAdapter adapter,adapter2;
    int dex;
    EditText et;
    String filename,gktext;
    ImageView i4;
    String id;
    List<Map<String, Object>> qqlist,keylist,wyylist;
    private View layoutview;
    ListView listview,listview2,zdbjlist;
    String llmsta,text;
    private ArrayList<String> mvlist;
	Dialog pd;
    TextView tvgk;
    private HashMap<Integer, Boolean> wyyMap;
    /**
     * Shared by both lists. Each entry has the form id∮∮name↹br, e.g. id "a1", name "x", br "320"
     * gives "a1∮∮x↹320".
     */
    ArrayList<String> dxlistid = new ArrayList<String>();
    boolean isbz = false;
    ViewHolder vh = null;
    boolean dx = false;
    boolean wyydx = false;
		/**
		 * Fills qqlist and wyylist from text on a background thread. Results reach the UI only
		 * through messages.
		 */
		class FetchBackupListThread extends Thread {
            @Override
            public void run() {

                try {
                    // Only the source names passed to json.reslist change; results always land in
                    // qqlist and wyylist, so everything downstream treats both modes alike.
                    if (pmssta.equals("k&w"))
                    {
                        qqlist = json.reslist("kg", text);
                        wyylist = json.reslist("wyy", text);
                        sendMessage(0);
                    }
                    else
                    {
                        qqlist=json.reslist("mg", text);
                        wyylist=json.reslist("bd", text);

                        sendMessage(0);
                    }
                }
              catch (Exception e) {
                  // On failure no message 0 is sent, so the lists and adapters keep whatever they
                  // showed before.
                  pd.dismiss();
              }
                // Sent whether or not the fetch succeeded, so the animation on i4 is always
                // cleared even after a failure.
                sendMessage(12);
            }
        }
		
		/**
		 * Message codes: 0 shows fetched lists, 1 toasts msg.obj, which must be non-null, 3
		 * updates tvgk, 4 and 11 close pd, 6 refreshes the song list, 7 opens the key popup, 9
		 * opens the MV quality dialog, and 12 stops the i4 animation.
		 */
		class MessageHandler2 extends Handler{

			@Override
			public void handleMessage(Message msg) 
			{
            int msgId=msg.what;
            if(msgId==0)
            {
                // New selection maps for every result set, so checked positions from the previous
                // lists do not mark rows in the new ones.
                Map=new HashMap<Integer, Boolean>();
                wyyMap=new HashMap<Integer, Boolean>();

				pd.dismiss();
				String[] from={"name","singer","time","br","mv","album"};
				int[] to={R.id.fTextView1,R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
                // A failed or empty fetch gives null; an empty list lets the adapter show no rows
                // instead of failing.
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
                layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem, null);
                zdbjlist =(ListView)layoutview.findViewById(R.id.popupitemListView1);
                String[] from={"key"};
                int[] to={R.id.zdbzTextView1};
                // This local adapter shadows the field, so message 6 still refreshes the song
                // list, not this popup.
                SimpleAdapter adapter=new SimpleAdapter(Music.this,keylist,R.layout.zdbz,from,to);
                zdbjlist.setAdapter(adapter);
                zdbjlist.setOnItemClickListener(new ItemClickListener());
                puputwinddow();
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
				// Hides the rows whose mvlist entry does not exist: size 1 shows row 1 only, size
				// 2 shows rows 1–2, size 3 shows rows 1–3. Size 4 or more, or 0, leaves all four
				// rows visible.
				int mvsize=mvlist.size();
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
				// The content is set after show(), but requestWindowFeature was already called
				// earlier, as Android requires it before any content is set.
				mvbrdlg.setContentView(view);
				final Intent intent=new Intent(getApplicationContext(),mv.class);
				// dex indexes the list named by llmsta, "k" for qqlist and "y" for wyylist. Any
				// other value leaves filename as it was from the last use.
				if(llmsta.equals("k"))
				{
					String idtext=qqlist.get(dex) .get("filename").toString();
					filename=idtext;
				}else if(llmsta.equals("y"))
				{
					String idtext=wyylist.get(dex) .get("filename").toString();
					filename=idtext;
					}
				// Each button pairs a short press that plays and a long press that downloads the
				// same mvlist entry. Button 1 uses index 0 and button 4 uses index 3.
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
            class ClearQualityListener implements OnClickListener {

                private final Intent intent;
                private final Dialog mvbrdlg;

                ClearQualityListener(Intent intent, Dialog mvbrdlg) {
                    this.intent = intent;
                    this.mvbrdlg = mvbrdlg;
                }

                @Override
                public void onClick(View view) {
                    // The dialog's buttons share one Intent. putExtra replaces "text" and "url" on
                    // each press, so the last button pressed decides what mv receives.
                    intent.putExtra("text", "当前播放的是标清品质（240P）");
                    intent.putExtra("url", mvlist.get(0));
                    startActivity(intent);
                    mvbrdlg.dismiss();
                }
            }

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
                    showToast("已加入 下载，详情见状态栏");
                    // Returning true consumes the long press, so the short-press listener does not
                    // also fire. With filename "abc" the file is saved as "abc.mp4" under
                    // sdcard/PMSLLM/MV.
                    downloader.d(getApplicationContext(),mvlist.get(0),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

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
                    showToast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(1),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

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
                    showToast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(2),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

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
                    showToast("已加入 下载，详情见状态栏");
                    downloader.d(getApplicationContext(),mvlist.get(3),filename+".mp4","sdcard/PMSLLM/MV");
                    return true;
                }
            }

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

            class ItemClickListener implements AdapterView.OnItemClickListener {

			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// isbz stays true from here until getHtml returns on the background thread.
				isbz=true;
				final String key=keylist.get(position) .get("key").toString();
				et.setText(key);
				// text must hold the chosen key before the thread starts, since the search reads
				// it.
				text=key;
				startSearch();
				new HtmlThread().start();
                }

				class HtmlThread extends Thread {
				public void run()
				{
				getHtml();
				isbz=false;
				}}
			}

            class CheckableQqAdapter extends SimpleAdapter {

				public View getView(final int position, View convertView,
									ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
						// vh is an Activity field, so after each call it holds the holder of the
						// row bound last.
						vh = new ViewHolder();
						vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
						convertView.setTag(vh);
					} else {
						vh = (ViewHolder) convertView.getTag();
					}
					// The listener is replaced on every bind because a recycled row would
					// otherwise toggle the position it showed before.
					vh.cb.setOnClickListener(new QqCheckListener(position));
                    // Checked state comes from position, not from the view, so a recycled checkbox
                    // does not carry over an old check.
                    if (Map != null && Map.containsKey(position)) {
						vh.cb.setChecked(true);
					} else {
						vh.cb.setChecked(false);
					}
					// INVISIBLE keeps the checkbox's space, so rows do not shift when multi-select
					// is turned on or off.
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

                class QqCheckListener implements OnClickListener {
                    private final int index;

                    QqCheckListener(int index) {
                        this.index = index;
                    }

                    public void onClick(View view) {
                        String listid;
                        // In "k" mode the row is identified by filehash, otherwise by id.
                        if(llmsta.equals("k")) listid=qqlist.get(index).get("filehash").toString();
                        else listid=qqlist.get(index).get("id").toString();
                        String listname=qqlist.get(index).get("filename").toString();
                        String br=qqlist.get(index).get("maxbr").toString();
                        String listid2=listid+"∮∮" + listname + "↹"+br;
                        // The map guard keeps dxlistid in step. An entry is added only on check
                        // and removed only on uncheck, and removal matches the whole string
                        // exactly.
                        if (Map != null && Map.containsKey(index)) {
                            Map.remove(index);
                            dxlistid.remove(listid2);
                        } else {
                            Map.put(index, true);
                            dxlistid.add(listid2);
                        }
                    }
                }
            }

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

        class WyyCheckListener implements OnClickListener {
            private final int index;

            WyyCheckListener(int index) {
                this.index = index;
            }

            public void onClick(View view) {
                // The wyy rows always use id, whatever llmsta is.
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
			
}
