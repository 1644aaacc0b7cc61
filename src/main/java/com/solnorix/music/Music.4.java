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

public class Music extends Activity{
	/**
	 * The field has the same name as the Map type; Java tells them apart by context, so both uses
	 * compile.
	 */
	Map<Integer, Boolean> Map;
	 private SimpleAdapter adapter;
	 private SimpleAdapter adapter2;
	int dex;
	EditText et;
	String filename;
	String gktext;
	ImageView i4;
	String id;
	List<Map<String, Object>> keylist;
	 private View layoutview;
	ListView listview;
	ListView listview2;
	String llmsta;
	private ArrayList<String> mvlist ;
	Dialog pd;
	List<Map<String, Object>> qqlist;
	String text ;
	TextView tvgk;
	private HashMap<Integer, Boolean> wyyMap;
	List<Map<String, Object>> wyylist;
	ListView zdbjlist;
	ArrayList<String> dxlistid=new ArrayList<String>();
	boolean isbz=false;
	ViewHolder vh = null;
	boolean dx=false;
	boolean wyydx=false;

	class FirstSearchThread extends Thread {
		@Override
		public void run() {
			try {
				// "k&w" queries the "kg" and "wyy" sources; any other pmssta queries "mg" and
				// "bd". Both lists are assigned on this thread and handed to the UI thread through
				// message 0.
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
			// Runs whether the search succeeded or threw, so the i4 animation is always cleared
			// once the thread finishes.
			send(12);
		}
	}

	class SecondSearchThread extends Thread {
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
	 
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Fresh maps on every new result, so checked positions from the previous list do
				// not carry over to rows now holding other songs.
				Map=new HashMap<Integer, Boolean>();
				wyyMap=new HashMap<Integer, Boolean>();
						pd.dismiss();
						String[] keyString = new String[] { "name", "singer","time","br","mv","album" };
						int[] valueViewID = new int[] { R.id.fTextView1, R.id.fTextView2,R.id.fTextView3,R.id.fImageView1,R.id.fImageView2,R.id.fTextView4 };
						// A null result becomes an empty list, so the adapter is still set and the
						// old rows are replaced by nothing.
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
			    	
			    	   // Message 7 fills the popup from keylist, showing each row's "key" value;
			    	   // picking a row starts a new search with it.
			    	   layoutview = LayoutInflater.from(Music.this).inflate(R.layout.popupitem,null);
			   	    	zdbjlist=(ListView)layoutview.findViewById(R.id.popupitemListView1);
			   	    	  List<Map<String, Object>> navigationBarList=keylist;
			   	    	 String keys[]=new String [] {"key"};
			         	int ids[]=new int [] {R.id.zdbzTextView1 };
			   	    	    
			         	SimpleAdapter adapters=new SimpleAdapter(Music.this, navigationBarList,R.layout.zdbz, keys,ids);
			         	zdbjlist.setAdapter(adapters);
			         	zdbjlist.setOnItemClickListener(new KeyItemClickListener());

			   	    	
			    	    showKeyPopup();
			    	
		    	}
			  
			
			else if (msg.what == 9) {
				// MV quality picker: one row per available stream in mvlist
				final mvdwom mvDownloader= new mvdwom();
                final Dialog dialog = new Dialog(Music.this, R.style.dialog);
                
                dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                
        		// Title removal has to be requested before the dialog gets content, so it stays
        		// ahead of show() and setContentView().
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
                 
	    	    	// Size 1 hides layout2, layout3 and mvlayout; size 2 hides layout3 and
	    	    	// mvlayout; size 3 hides only mvlayout. Any other size, 0 and 5 or more
	    	    	// included, hides nothing, and tb1 to tb4 read mvlist indices 0 to 3 when
	    	    	// pressed.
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
	    	    	
                dialog.show();
                dialog.setContentView(layout);
                // One intent is shared by all quality buttons; each click overwrites "text" and
                // "url" before starting the activity.
                final Intent intent=new Intent(getApplicationContext(), mv.class);

                
    	    	// filename is only refreshed for llmsta "k" (qqlist) or "y" (wyylist), using dex
    	    	// as the row index; any other value keeps the previous filename for every button
    	    	// below.
    	    	if(llmsta.equals("k"))
    				filename= qqlist.get(dex).get("filename").toString();
    			else if(llmsta.equals("y"))
    				filename= wyylist.get(dex).get("filename").toString();
    	    	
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
			
				class QqResultAdapter extends SimpleAdapter {
		
					QqResultAdapter(Context context, List<? extends Map<String, ?>> data ,int resource, String[] from, int[] to) {
						super(context, data, resource, from, to);
					}
		
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = LayoutInflater.from(Music.this).inflate(R.layout.f, null);
							vh = new ViewHolder();
							vh.cb = (CheckBox) convertView.findViewById(R.id.fCheckBox1);
							convertView.setTag(vh);
						} else {
							vh =(ViewHolder)convertView.getTag();
						}
						 class QqCheckListener implements View.OnClickListener {
								int pos;
									QqCheckListener(int n) {
										pos = n;
									}
		
									@Override
									public void onClick(View v) {
		                                    String otherlistid;
		                                    String id;
		                           			// With llmsta "k" the row's "filehash" is the id;
		                           			// otherwise its "id" field is used.
		                           			if(llmsta.equals("k"))
		                        				id= qqlist.get(pos).get("filehash").toString();
		                        			else
		                        				id= qqlist.get(pos).get("id").toString();
		                                    // selection entry: id∮∮filename↹maxbr
		                                    otherlistid=id+"∮∮"+qqlist.get(pos).get("filename").toString()+"↹"+qqlist.get(pos).get("maxbr").toString();

									if (Map != null && Map.containsKey(new Integer(pos))) {
		
										Map.remove(new Integer(pos));
		
										dxlistid.remove(otherlistid);
		
									} else {
										Map.put(new Integer(pos), new Boolean(true));
										dxlistid.add(otherlistid);
									}
		
								}
		
							}
							// Rows are recycled, so the checkbox state and its listener are reset
							// from Map on every bind, keyed by the current position.
							if (Map != null && Map.containsKey(new Integer(position))) {
		
								vh.cb.setChecked(true);
		
							} else {
		
								vh.cb.setChecked(false);
		
							}
		
							vh.cb.setOnClickListener(new QqCheckListener(position));
		
							// dx switches the first list's checkboxes between shown and hidden.
							if (dx) {
		
								vh.cb.setVisibility(View.VISIBLE);
		
							} else {
		
								// INVISIBLE keeps the checkbox's space, so rows keep the same
								// layout whether multi-select is on or off.
								vh.cb.setVisibility(View.INVISIBLE);
		
							}
		
							// SimpleAdapter binds into the passed convertView when it is non-null,
							// so the inflated row and its tag are kept.
							return super.getView(position, convertView, parent);
		
						}
		
					}
		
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
							class WyyCheckListener implements View.OnClickListener {
								int pos;
		
								WyyCheckListener(int n) {
									pos = n;
								}
		
								@Override
								public void onClick(View v) {
									
		                                    String otherlistid3;
		                                    String id;
		                                    // This list always uses the "id" field, whatever
		                                    // llmsta is.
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
		
							// Same recycling rule as the first list, but selection is kept in
							// wyyMap, so equal positions in the two lists do not clash.
							if (wyyMap != null && wyyMap.containsKey(new Integer(position))) {
		
								holder.cb.setChecked(true);
		
							} else {
								holder.cb.setChecked(false);
							}
		
							holder.cb.setOnClickListener(new WyyCheckListener(position));
		
							// wyydx controls the second list's checkboxes independently of dx.
							if (wyydx) {
		
								holder.cb.setVisibility(View.VISIBLE);
		
							} else {
		
								holder.cb.setVisibility(View.INVISIBLE);
		
							}
		
							return super.getView(position, convertView, parent);
		
						}
		
					}
					class KeyItemClickListener implements AdapterView.OnItemClickListener {
						@Override
						public void onItemClick(
		                AdapterView<?> parent, View view, int position, long id) {
		            // isbz is true from before the search starts until getHtml() returns on the
		            // worker thread.
		            isbz=true;
		            String text2=keylist.get(position).get("key").toString();
		            et.setText(text2);
		            // text is set before the search starts, so the search reads the picked key.
		            text=text2;
		            prepareSearch();
		    	    new KeyHtmlThread().start();   
					}

					class KeyHtmlThread extends Thread {
						@Override
						public void run() {
							getHtml();
							isbz=false;	
				    	    
						}

					}
					

				}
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
				// tb1 always plays index 0; the other buttons use 1, 2 and 3.
				intent1.putExtra("url", mvlist.get(0));
				startActivity(intent1);
				dialog1.dismiss();
				}
			
		}
		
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
				
				Music.showToast(Music.this,"已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(0), filename+".mp4", "sdcard/PMSLLM/MV");
				// Returning true consumes the long press, so the short-click listener does not
				// also start playback.
				return true;
			}
			
		}
		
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
				
				Music.showToast(Music.this,"已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(1), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		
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
				
				Music.showToast(Music.this,"已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(2), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
		class BluRayClickListener implements Button.OnClickListener{

			final Dialog dialog1;
			final Intent intent1;
			
		    BluRayClickListener(Dialog dialog,Intent intent){
		    	dialog1=dialog;
		    	intent1=intent;
		    }
		    
				@Override
				public void onClick(View v) {
					// Unlike the other play buttons, this one dismisses the dialog before starting
					// the activity.
					dialog1.dismiss();
					intent1.putExtra("text", "当前播放的是蓝光品质（1080P）");
					intent1.putExtra("url", mvlist.get(3));
					startActivity(intent1);
		    	}
			
		}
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
				
				Music.showToast(Music.this,"已加入 下载，详情见状态栏");
				mvDownloader1.d(getApplicationContext(), mvlist.get(3), filename+".mp4", "sdcard/PMSLLM/MV");
				return true;
			}
			
		}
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
}
