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

public class Music extends Activity {
    EditText et;
    ImageView i4;
    TextView tvgk;
    ListView listview;
    ListView listview2;
    ListView zdbjlist;
    List<Map<String, Object>> keylist;
    Dialog pd;
    private ArrayList<String> mvlist;
    int dex;
    String filename;
    String id;
    private View layoutview;
    private SimpleAdapter adapter;
    private SimpleAdapter adapter2;
    List<Map<String, Object>> qqlist;
    List<Map<String, Object>> wyylist;
    Map<Integer, Boolean> Map;
    private HashMap<Integer, Boolean> wyyMap;
    String llmsta;
    ArrayList<String> dxlistid = new ArrayList<String>();
    boolean isbz = false;
    ViewHolder vh = null;
    boolean dx = false;
    boolean wyydx = false;
    String text;
    String gktext;
    class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)    //处理消息
        {
            if (msg.what==0)    //结果已加载：关闭进度框并绑定两个列表
            {
            	// Fresh maps clear every checked position, since the old positions referred to the
            	// previous results.
            	Map = new HashMap<Integer, Boolean>();
                wyyMap = new HashMap<Integer, Boolean>();
            	pd.dismiss();
        	     String[] from = { "name", "singer", "time", "br","mv","album"};
        	     int[] to = {R.id.fTextView1, R.id.fTextView2, R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
        	     // A missing result list becomes empty, so each ListView still gets an adapter and
        	     // shows no rows.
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
            	// Only the first list's adapter is refreshed here.
            	adapter.notifyDataSetChanged();
            }else if(msg.what==7){
  	    	  layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
    		  zdbjlist = (ListView) layoutview.findViewById(R.id.popupitemListView1);
    		  // Popup rows show each keylist entry's "key" value. A tap puts that value into et
    		  // and searches for it.
    		  SimpleAdapter keyPopupListAdapter = new SimpleAdapter(Music.this, keylist, R.layout.zdbz, new String[] { "key" }, new int [] { R.id.zdbzTextView1 });
    		  zdbjlist.setAdapter(keyPopupListAdapter);
    		  zdbjlist.setOnItemClickListener(new  KeyItemClickListener());
    		  puputwinddow();
            }else if (msg.what==9)
    		{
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
				
				// Rows are hidden from the bottom so only buttons with an existing mvlist index
				// stay visible. Size 3 hides the fourth row, 2 hides rows three and four, and 1
				// leaves only the first. Four or more entries show every row.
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
				// show() runs before setContentView, and requestWindowFeature above must run
				// before the content is set.
				mvbr.show();
				mvbr.setContentView(mvbrlayoutview);
				final Intent mv = new Intent(getApplicationContext(), mv.class);
				// filename names the download file below. With any other llmsta value it keeps
				// whatever it held before.
				if(llmsta.equals("k")){
					filename = qqlist.get(dex).get("filename").toString();
				}
				else if(llmsta.equals("y")){
					filename = wyylist.get(dex).get("filename").toString();
				}
				// Each button plays on a tap and downloads on a long press. Button n reads
				// mvlist.get(n - 1), so it relies on the rows hidden above.
				mvbr240.setOnLongClickListener(new Download240Listener(mvbr, mvd));
				mvbr240.setOnClickListener(new Play240Listener(mv, mvbr));
				mvbr480.setOnLongClickListener(new Download480Listener(mvbr, mvd));
				mvbr480.setOnClickListener(new Play480Listener(mv, mvbr));
				mvbr720.setOnLongClickListener(new Download720Listener(mvbr, mvd));
				mvbr720.setOnClickListener(new Play720Listener(mv, mvbr));
				mvbr1080.setOnLongClickListener(new Download1080Listener(mvbr, mvd));
				// This constructor takes the Dialog first, unlike the other play listeners.
				mvbr1080.setOnClickListener(new Play1080Listener(mvbr, mv));
				mvbrcancel.setOnClickListener(new DismissDialogListener(mvbr));
	
    		}else if (msg.what==11){
            	pd.dismiss();
            }else if (msg.what==12){
            	i4.clearAnimation();
            }
        }
        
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
		            // Rows are recycled, so the listener and checked state are rebound on every
		            // call. Otherwise a reused row would keep another position's index and tick.
		            vh.cb.setOnClickListener(new QqSongCheckListener(position));
		            if(Map!=null && Map.containsKey(new Integer(position))){
		                vh.cb.setChecked(true);
		            }else{
		                vh.cb.setChecked(false);
		            }
		            // INVISIBLE rather than GONE keeps the row layout the same whether or not
		            // multi-select is on.
		            if(dx){
		                vh.cb.setVisibility(View.VISIBLE);
		            }else{
		            	 vh.cb.setVisibility(View.INVISIBLE);
		            }
					return super.getView(position, convertView, parent);
			}
			class QqSongCheckListener implements View.OnClickListener{
		           private final int index;
		           QqSongCheckListener(int data) {
		             this.index=data;
		           }
		           @Override
		           public void onClick(View v) {
		        	   String songid ;
		               // With llmsta "k" the entry carries the "filehash" value instead of "id".
		               if(llmsta.equals("k")){
		            	    songid = qqlist.get(index).get("filehash").toString();
		               }else{
		            	  songid = qqlist.get(index).get("id").toString();
		               }
		               String songname = qqlist.get(index).get("filename").toString();
		               String bit = qqlist.get(index).get("maxbr").toString();
		               // Builds id + "∮∮" + filename + "↹" + maxbr, so id "42", filename "a" and
		               // maxbr "320" give "42∮∮a↹320". Unchecking removes the first equal string
		               // from dxlistid, so this format must match exactly on both paths.
		               String songinfos = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(songid).append("∮∮").toString()).append(songname).toString()).append("↹").toString();
		               String songinfo = new StringBuffer().append(songinfos).append(bit).toString();
		                // Toggles the selection. A position already in Map is dropped, any other
		                // is added, and dxlistid changes in step with Map.
		                if((Map!=null )&&(Map.containsKey(new Integer(index)))){
		                  Map.remove(new Integer(index));
		                  dxlistid.remove(songinfo);
		                }
		                else{
		                  Map.put(new Integer(index), new Boolean(true));
		                  dxlistid.add(songinfo);
		                }
		           }
		        }
        }
        
        
        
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
			class WyySongCheckListener implements View.OnClickListener{
		           private final int index;
		           WyySongCheckListener(int data) {
		             this.index=data;
		           }
		           @Override
		           public void onClick(View v) {
		        	   String songid = wyylist.get(index).get("id").toString();
		               String songname = wyylist.get(index).get("filename").toString();
		               String bit = wyylist.get(index).get("maxbr").toString();
		               // Same entry layout as the first list, because both lists add to the one
		               // shared dxlistid.
		               String songinfos = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(songid).append("∮∮").toString()).append(songname).toString()).append("↹").toString();
		               String songinfo = new StringBuffer().append(songinfos).append(bit).toString();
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
        
        class KeyItemClickListener implements AdapterView.OnItemClickListener {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// isbz stays true until getHtml returns on the background thread.
				isbz = true;
        		String key = keylist.get(position).get("key").toString();
        		et.setText(key);
        		// text is set before the search thread starts.
        		text = key;
    			Dialog();
    			new KeySearchThread().start();
							
			}

			class KeySearchThread extends Thread {
				@Override
				public void run() {
						getHtml();
						isbz = false;
				}
			}

        }
        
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
				// All four play buttons share one Intent, and each tap overwrites "text" and "url"
				// before starting it.
				mv.putExtra("text", text);
				mv.putExtra("url", mvlist.get(0));
				startActivity(mv);
				db.dismiss();
			}
       }
        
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
				mvd.d(getApplicationContext(), mvlist.get(0),new StringBuffer().append(filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
				// Returning true consumes the long press, so the tap listener does not also start
				// playback.
				return true;
			}
			
     }
      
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
				mvd.d(getApplicationContext(), mvlist.get(1),new StringBuffer().append(filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
      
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
				mvd.d(getApplicationContext(), mvlist.get(2),new StringBuffer().append(filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
     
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
				mvd.d(getApplicationContext(), mvlist.get(3),new StringBuffer().append(filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
				return true;
			}
			
     }
       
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
    
    class FetchListThread extends Thread {
		@Override
		public void run() {
			try {
			// qqlist is assigned before wyylist. If the second call throws, qqlist holds the new
			// result, wyylist keeps the previous one, and message 0 is not sent.
			if(pmssta.equals("k&w")){
				qqlist = json.reslist("kg", text);
				wyylist = json.reslist("wyy", text);
				sendMsg(0);
			}
			else {
				qqlist = json.reslist("mg", text);
				wyylist = json.reslist("bd", text);
				sendMsg(0);
	        	}
			}catch (Exception e) {
		    	pd.dismiss();
	     	}
			// Sent whether or not the fetch failed, so the i4 animation always stops.
			sendMsg(12);
        }
 
    }
    
    class FetchBackupListThread extends Thread {

		@Override
		public void run() {
			// Same body as FetchListThread.
			try {
			if(pmssta.equals("k&w")){
				qqlist = json.reslist("kg", text);
				wyylist = json.reslist("wyy", text);
				sendMsg(0);
			}
			else {
				qqlist = json.reslist("mg", text);
				wyylist = json.reslist("bd", text);
				sendMsg(0);
				
	        	}
			}catch (Exception e) {
		    	pd.dismiss();
	     	}
			sendMsg(12);
        }
 
    }
}
