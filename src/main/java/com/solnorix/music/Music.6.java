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
    String text;

    TextView tvgk;
    String gktext;

    ListView listview;
    ListView listview2;
    private SimpleAdapter adapter;
    private SimpleAdapter adapter2;
    
    List<Map<String, Object>> qqlist;
    List<Map<String, Object>> wyylist;
    private HashMap<Integer, Boolean> wyyMap ;
    String filename;
    Map<Integer, Boolean> Map ;
    ArrayList<String> dxlistid=new ArrayList<String>();
    String id;
    
    int dex;
    Dialog pd;
    boolean isbz = false;
    private View layoutview;
    ListView zdbjlist;
    List<Map<String, Object>> keylist;
    String llmsta;
    ViewHolder vh = null;
    ImageView i4;
    boolean dx = false;
    boolean wyydx = false;


    private ArrayList<String> mvlist;
    
    /**
     * Message codes handled here: 0 rebuilds both result lists, 1 shows msg.obj as a toast, 3
     * shows gktext, 4 and 11 close pd, 6 refreshes the first list, 12 stops the i4 animation, 7
     * opens the key popup, and 9 opens the MV quality dialog.
     */
    class MusicMessageHandler extends Handler{
    		private final Music activity = Music.this;
    		/**
    		 * The no-argument Handler constructor binds to the looper of the thread that creates
    		 * it, so messages from worker threads are handled on that thread.
    		 */
    		MusicMessageHandler(){}    
    		@Override
        public void handleMessage(Message msg) {
		        if(msg.what == 0){
		       		// Fresh selection maps are needed because they are keyed by row position, and
		       		// old positions would mark the wrong rows in the new lists.
		       		Map = new HashMap<Integer, Boolean>();
		       		wyyMap = new HashMap<Integer, Boolean>();
			        String[] from ={"name","singer","time","br","mv","album"};
		        	int[] to = {R.id.fTextView1,R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4};
		        	
		        	pd.dismiss();        	       		       	
			        	
		        	// A null result becomes an empty list so the adapter is still replaced and the
		        	// old rows are cleared.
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
		        	// msg.obj must be non-null for this message code.
		        	Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_LONG).show();
		        }
		        else if(msg.what == 3){	        	
		        	tvgk.setText(gktext);
		        }
		        else if(msg.what == 4){
		        	pd.dismiss();
		        }
		        else if(msg.what == 6){
		        	// Only the first list's adapter is refreshed here.
		        	adapter.notifyDataSetChanged();
		        }
		        else if(msg.what == 11){
		        	pd.dismiss();
		        }
		        else if(msg.what == 12){
		        	i4.clearAnimation();
		        }
		        else if(msg.what == 7){
		        	String[] keyFrom ={"key"};
	        		int[] keyTo = {R.id.zdbzTextView1};
	        		
		        	layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
		        	zdbjlist = (ListView)layoutview.findViewById(R.id.popupitemListView1);
		        	
					SimpleAdapter keyadapter=new SimpleAdapter(Music.this,keylist,R.layout.zdbz,keyFrom,keyTo);	
					zdbjlist.setAdapter(keyadapter);
					zdbjlist.setOnItemClickListener(new KeyItemClickListener());
					
					Dialog();
		          
		        }else if(msg.what == 9){	        	
	        		//定义mvbr布局并指定布局效果
					Dialog mvbrdialog = new Dialog(Music.this,R.style.dialog);
					mvbrdialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
					mvbrdialog.getWindow().setGravity(Gravity.BOTTOM);
					// The title feature is requested before show() and setContentView(), because
					// window features cannot be requested after content is set.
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
		        	
		        	// Rows map to mvlist indices 0..3 (240P, 480P, 720P, 1080P), so rows past the
		        	// list size are hidden. For example, a size of 2 hides the 720P and 1080P
		        	// rows. A size of 4 or more leaves every row visible.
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
		        
		        	mvbrdialog.show();	
		        	mvbrdialog.setContentView(dialogview);
		        	
		        								
					// One intent is shared by all four play buttons, and each click overwrites its
					// "text" and "url" extras before starting the activity.
					Intent mvintent = new Intent(getApplicationContext(),mv.class);
					// filename must be set before any download listener runs, since those
					// listeners read it from the activity. An llmsta other than "k" or "y" keeps
					// the earlier value.
					if(llmsta.equals("k")){
	        			filename=qqlist.get(dex).get("filename").toString();
	        		}else if(llmsta.equals("y")){
	        			filename=wyylist.get(dex).get("filename").toString();
	        		}
					
					q240Button.setOnClickListener(new Quality240PlayListener(mvintent,mvbrdialog));
					q240Button.setOnLongClickListener(new Quality240DownloadListener(mvbrdialog,downloader));
					q480Button.setOnClickListener(new Quality480PlayListener(mvintent,mvbrdialog));
					q480Button.setOnLongClickListener(new Quality480DownloadListener(mvbrdialog,downloader));
					q720Button.setOnClickListener(new Quality720PlayListener(mvintent,mvbrdialog));
					q720Button.setOnLongClickListener(new Quality720DownloadListener(mvbrdialog,downloader));
					q1080Button.setOnClickListener(new Quality1080PlayListener(mvbrdialog,mvintent));
					q1080Button.setOnLongClickListener(new Quality1080DownloadListener(mvbrdialog,downloader));
					cancleButton.setOnClickListener(new DialogDismissListener(mvbrdialog));
		        }  				          	        	  
        }
        
        /**
         * Shows the first result list with a selection checkbox on each row. Check state comes
         * from Map and visibility from dx.
         */
        class QqSongAdapter extends SimpleAdapter{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
			QqSongAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource, String[] from,
					int[] to) {
				super(context, data, resource, from, to);				
			}
			
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {													 
				if(convertView==null){
					convertView = LayoutInflater.from(Music.this).inflate(R.layout.f,null);					
					// vh is an activity field shared with every getView call, so it is only valid
					// until the next call.
					vh = new ViewHolder();
					vh.cb = (CheckBox)convertView.findViewById(R.id.fCheckBox1);
					convertView.setTag(vh);
					
                }else{
                	vh = (ViewHolder)convertView.getTag();
                }
				
				// A recycled row still has the old row's listener, so a new listener is bound for
				// this position on every call.
				vh.cb.setOnClickListener(new QqCheckClickListener(position));
				
				// A recycled checkbox keeps its old state, so the state is always set from Map.
				if((Map!=null)&&Map.containsKey(new Integer(position))){
					vh.cb.setChecked(true);
				}else{
					vh.cb.setChecked(false);
				}        			
				
				if(dx){
					vh.cb.setVisibility(View.VISIBLE);     			
				}
				else{
					// INVISIBLE keeps the checkbox's space, so the row layout does not shift when
					// selection mode is toggled.
					vh.cb.setVisibility(View.INVISIBLE);
				}
				        			        		
            	return super.getView(position, convertView, parent);              
			}
		
			/**
			 * Toggles one row of the first list in Map and dxlistid together, so both stay in
			 * step.
			 */
			class QqCheckClickListener implements android.view.View.OnClickListener {
				 private final QqSongAdapter songAdapter = QqSongAdapter.this;
				 private final int index;

				QqCheckClickListener(int position){
					index = position;
				}
				@Override
				public void onClick(View v) {				
					String dxid = "";
    				// With llmsta "k" the row is identified by its "filehash". Any other mode uses
    				// "id".
    				if(songAdapter.handler.activity.llmsta.equals("k")){
    					dxid = songAdapter.handler.activity.qqlist.get(index).get("filehash").toString();
            		}else{
            			dxid = songAdapter.handler.activity.qqlist.get(index).get("id").toString();
            		}	
					String dxfn = songAdapter.handler.activity.qqlist.get(index).get("filename").toString();
					String dxbr = songAdapter.handler.activity.qqlist.get(index).get("maxbr").toString();
        			// The entry format is id + "∮∮" + filename + "↹" + maxbr. For example, id
        			// "12", filename "a" and maxbr "320" give "12∮∮a↹320".
        			String dxall = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(dxid).append("∮∮").toString()).append(dxfn).toString()).append("↹").toString()).append(dxbr).toString();					
					if(Map!=null&&Map.containsKey(new Integer(index))){
						Map.remove(new Integer(index));
            			// ArrayList.remove drops the first equal string. dxlistid is shared with
            			// the second list, so identical entries from both lists are not told
            			// apart.
            			songAdapter.handler.activity.dxlistid.remove(dxall);					         			
					}
					else{
						Map.put(new Integer(index), new Boolean(true));
            			songAdapter.handler.activity.dxlistid.add(dxall);					
					}					
				}			
			}				
        }
        
        /**
         * Same as QqSongAdapter, but it uses wyyMap and wyydx and holds the view holder in a local
         * variable.
         */
        class WyySongAdapter extends SimpleAdapter{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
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
			 * Toggles one row of the second list in wyyMap and dxlistid. This entry always uses
			 * "id", whatever llmsta is.
			 */
			class WyyCheckClickListener implements android.view.View.OnClickListener {
				private final WyySongAdapter songAdapter = WyySongAdapter.this;
				private final int index;
				WyyCheckClickListener(int postion){
					index = postion;
				}
				@Override
				public void onClick(View v) {
					String dxid = songAdapter.handler.activity.wyylist.get(index).get("id").toString();
					String dxfn = songAdapter.handler.activity.wyylist.get(index).get("filename").toString();
					String dxbr = songAdapter.handler.activity.wyylist.get(index).get("maxbr").toString();
					String dxall = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(dxid).append("∮∮").toString()).append(dxfn).toString()).append("↹").toString()).append(dxbr).toString();
					if(wyyMap!=null&&wyyMap.containsKey(new Integer(index))){
						wyyMap.remove(new Integer(index));
            			songAdapter.handler.activity.dxlistid.remove(dxall);					          			
					}
					else{
						wyyMap.put(new Integer(index), new Boolean(true));
            			songAdapter.handler.activity.dxlistid.add(dxall);					
					}	
				}			
        	}
	}					
        /**
         * Choosing a suggested key puts it in the search box and starts a new fetch for it.
         */
        class KeyItemClickListener implements AdapterView.OnItemClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isbz stays true from here until getHtml() returns on the worker thread.
				handler.activity.isbz = true;
				String key = handler.activity.keylist.get(position).get("key").toString();
            	handler.activity.et.setText(key);
    			handler.activity.text=key;
    			// remove() runs on the UI thread before the fetch thread starts.
    			handler.activity.remove();
    			new HtmlFetchThread().start();	
			}
			
			/**
			 * getHtml() runs off the UI thread, so it must report back through messages rather
			 * than touch views.
			 */
			class HtmlFetchThread extends Thread{
				private final KeyItemClickListener listener = KeyItemClickListener.this;
				@Override
				public void run(){
					listener.handler.activity.getHtml();									
					listener.handler.activity.isbz = false;
				}
			}
			
        }
        
        //标准画质播放
        class Quality240PlayListener implements android.view.View.OnClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality240PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				intent.putExtra("text","当前播放的是标清品质（240P）");
				intent.putExtra("url", handler.activity.mvlist.get(0));
				// intent is shared, so the extras set just above replace those of any earlier
				// button.
				startActivity(intent);
				dialog.dismiss();
			}
        }
        
        //标准画质下载
        class Quality240DownloadListener implements android.view.View.OnLongClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
        	private final Dialog dialog;
        	private final mvdwom downloader;
        	Quality240DownloadListener(Dialog md,mvdwom loader){
        		dialog = md;
        		downloader = loader;
        	}
			@Override
			public boolean onLongClick(View v) {
				  // Returning true consumes the long press, so the click listener does not also
				  // start playback.
				  dialog.dismiss();
        		  Toast.makeText(getApplicationContext(),"已加入 下载，详情见状态栏",Toast.LENGTH_LONG).show();
        		  // The file is saved as filename + ".mp4" under "sdcard/PMSLLM/MV", for example
        		  // "abc" gives "abc.mp4". Every quality uses the same name.
        		  downloader.d(getApplicationContext(),handler.activity.mvlist.get(0), new StringBuffer().append(handler.activity.filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
				  return true;
			}
        }
        
        //高清画质播放
        class Quality480PlayListener implements android.view.View.OnClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality480PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				intent.putExtra("text","当前播放的是高清品质（480P）");				
				// Index 1 exists only when the 480P row is visible, which needs a list size of at
				// least 2.
				intent.putExtra("url", handler.activity.mvlist.get(1));
				startActivity(intent);
				dialog.dismiss();
			}
        }
        
        //高清画质下载
        class Quality480DownloadListener implements android.view.View.OnLongClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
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
           		 downloader.d(getApplicationContext(), handler.activity.mvlist.get(1), new StringBuffer().append(handler.activity.filename).append(".mp4").toString(), "sdcard/PMSLLM/MV"); 
        		 return true;
			}
		} 
        
        //超清画质播放
        class Quality720PlayListener implements android.view.View.OnClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
        	private final Intent intent;
        	private final Dialog dialog;
        	Quality720PlayListener(Intent mintent,Dialog md){
        		intent = mintent;
        		dialog = md;
        	}
			@Override
			public void onClick(View v) {
				 intent.putExtra("text","当前播放的是超清品质（720P）");
				 // Index 2 exists only when the list size is at least 3.
				 intent.putExtra("url", handler.activity.mvlist.get(2));
				 startActivity(intent);
				 dialog.dismiss();
			}
        }
        
        //超清画质下载
        class Quality720DownloadListener implements android.view.View.OnLongClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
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
        		 downloader.d(getApplicationContext(), handler.activity.mvlist.get(2), new StringBuffer().append(handler.activity.filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
        		 return true;
			}
        }
        
        //蓝光画质播放
        class Quality1080PlayListener implements android.view.View.OnClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;   	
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
             	// Index 3 exists only when the list size is at least 4.
             	intent.putExtra("url", handler.activity.mvlist.get(3));
				startActivity(intent);
			}
        }
        
        //蓝光画质下载
        class Quality1080DownloadListener implements android.view.View.OnLongClickListener{
        	private final MusicMessageHandler handler = MusicMessageHandler.this;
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
	       		downloader.d(getApplicationContext(), handler.activity.mvlist.get(3), new StringBuffer().append(handler.activity.filename).append(".mp4").toString(), "sdcard/PMSLLM/MV");
	            return true;
			}
        }
        
        //对话框消失
        class DialogDismissListener implements android.view.View.OnClickListener{        	     	
        	private final MusicMessageHandler handler = MusicMessageHandler.this; 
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
}
