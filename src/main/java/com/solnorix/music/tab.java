/*
 * Hosts the app's main screen: four tabs, each running its own activity, switched by a bottom
 * radio group. onCreate sizes the radio icons by screen width, creates storage folders, starts the
 * FeedbackChecker thread and registers a netsta receiver for Wi-Fi and connectivity changes, which
 * onDestroy unregisters. The thread checks for an update, then for a feedback reply, then loads
 * logo settings. It writes shared fields and reaches the UI only through MessageHandler, where
 * what 0 shows a toast and what 1 shows the update dialog built from those fields. Every onResume
 * repeats the VPN and proxy check, which can finish the activity.
 */
package com.solnorix.music;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.LogCatBroadcaster;

public class tab extends TabActivity {
    private String urlPart2;
    private String urlPart1;
    /**
     * Update text for the dialog body, written by the worker thread in fetchUpdateInfo before it
     * posts message 1 and read on the main thread in MessageHandler.
     */
    private String message;
    /**
     * Address the dialog's confirm button opens with ACTION_VIEW.
     */
    private String updateUri;
    /**
     * Version name from the update info; the dialog appears when it differs in any way from the
     * installed versionName.
     */
    private String latestVersion;
    private TextView nightView;
    /**
     * Stays null until update info is parsed; the value "1" hides the dialog's cancel button.
     */
    private String noCancel = null;
    private TabHost tabHost = null;
    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * worker threads can post UI work through it.
     */
    Handler handler=new MessageHandler();
    /**
     * The "pms" preferences, opened in onCreate before the worker thread starts, because loadLogo
     * on that thread writes to them.
     */
    SharedPreferences prefs;

    int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        urlPart1 = "https://site.example";
        urlPart2 = "/entry/100000";
        // Lays content under a translucent status bar and asks for dark status-bar icons.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        prefs = getSharedPreferences("pms", MODE_PRIVATE);
        setContentView(R.layout.tab);
        super.onCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setFocusable(true);
        // Tags "1" to "4" must match the ones the radio listener below selects; tab "1" is shown
        // first.
        TabHost.TabSpec i1 = tabHost.newTabSpec("1");
        Intent intent1 = new Intent(tab.this, Music.class);
        i1.setIndicator("").setContent(intent1);
        // setup with the local activity manager must come before the first addTab, since each
        // tab's content is an Intent that starts an activity.
        tabHost.setup(this.getLocalActivityManager());
        tabHost.addTab(i1);
        TabHost.TabSpec i2 = tabHost.newTabSpec("2");
        Intent intent2 = new Intent(tab.this, Hires.class);
        i2.setIndicator("").setContent(intent2);
        tabHost.addTab(i2);
        TabHost.TabSpec i3 = tabHost.newTabSpec("3");
        Intent intent3 = new Intent(tab.this, top.class);
        i3.setIndicator("").setContent(intent3);
        tabHost.addTab(i3);
        TabHost.TabSpec i4 = tabHost.newTabSpec("4");
        Intent intent4 = new Intent(tab.this, set.class);
        i4.setIndicator("").setContent(intent4);
        tabHost.addTab(i4);
        tabHost.setCurrentTabByTag("1");
        RadioGroup mainRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        RadioButton i11 = (RadioButton) findViewById(R.id.i1);
        RadioButton i22 = (RadioButton) findViewById(R.id.i2);
        RadioButton i33 = (RadioButton) findViewById(R.id.i3);
        RadioButton i44 = (RadioButton) findViewById(R.id.i4);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Resize the top icons of the tab buttons to fit the screen width
        if (dm.widthPixels > 720) {
            // A screen wider than 720 pixels, for example 1080, gets top icons bounded to
            // (0,5)-(65,65), so 65 wide and 60 high; index 1 of getCompoundDrawables is the top
            // drawable, and the other three are passed back unchanged.
            Drawable[] i1drawables = i11.getCompoundDrawables();
            Drawable i1drawable = i1drawables[1];
            i1drawable.setBounds(0, 5, 65, 65);
            i11.setCompoundDrawables(i1drawables[0], i1drawable, i1drawables[2], i1drawables[3]);
            Drawable[] i2drawables = i22.getCompoundDrawables();
            Drawable i2drawable = i2drawables[1];
            i2drawable.setBounds(0, 5, 65, 65);
            i22.setCompoundDrawables(i2drawables[0], i2drawable, i2drawables[2], i2drawables[3]);
            Drawable[] i3drawables = i33.getCompoundDrawables();
            Drawable i3drawable = i3drawables[1];
            i3drawable.setBounds(0, 5, 65, 65);
            i33.setCompoundDrawables(i3drawables[0], i3drawable, i3drawables[2], i3drawables[3]);
            Drawable[] i4drawables = i44.getCompoundDrawables();
            Drawable i4drawable = i4drawables[1];
            i4drawable.setBounds(0, 5, 65, 65);
            i44.setCompoundDrawables(i4drawables[0], i4drawable, i4drawables[2], i4drawables[3]);

        } else {
            // Screens 720 pixels wide or narrower get top icons 35 wide and 30 high.
            Drawable[] i1drawables = i11.getCompoundDrawables();
            Drawable i1drawable = i1drawables[1];
            i1drawable.setBounds(0, 5, 35, 35);
            i11.setCompoundDrawables(i1drawables[0], i1drawable, i1drawables[2], i1drawables[3]);
            Drawable[] i2drawables = i22.getCompoundDrawables();
            Drawable i2drawable = i2drawables[1];
            i2drawable.setBounds(0, 5, 35, 35);
            i22.setCompoundDrawables(i2drawables[0], i2drawable, i2drawables[2], i2drawables[3]);
            Drawable[] i3drawables = i33.getCompoundDrawables();
            Drawable i3drawable = i3drawables[1];
            i3drawable.setBounds(0, 5, 35, 35);
            i33.setCompoundDrawables(i3drawables[0], i3drawable, i3drawables[2], i3drawables[3]);
            Drawable[] i4drawables = i44.getCompoundDrawables();
            Drawable i4drawable = i4drawables[1];
            i4drawable.setBounds(0, 5, 35, 35);
            i44.setCompoundDrawables(i4drawables[0], i4drawable, i4drawables[2], i4drawables[3]);
        }
        // Each radio id maps to the tab with the same digit; any other id leaves the current tab
        // as it is.
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedID) {
                switch (checkedID) {
                    case R.id.i1:
                        tabHost.setCurrentTabByTag("1");
                        break;
                    case R.id.i2:
                        tabHost.setCurrentTabByTag("2");
                        break;
                    case R.id.i3:
                        tabHost.setCurrentTabByTag("3");
                        break;
                    case R.id.i4:
                        tabHost.setCurrentTabByTag("4");
                        break;
                }
            }
        });
        // Folders for music, covers and app files; loadLogo later writes its image into the last
        // one.
        File dic = new File("sdcard/Music/");
        File dic1 = new File("sdcard/Music/Cover/");
        File dic3 = new File("sdcard/PMSLLM/");
        if (dic.exists() == false) {
            // mkdir creates only the last level, while the Cover folder uses mkdirs so its parent
            // is made too; a failure only shows a toast and startup continues.
            if(!dic.mkdir()){
                showToast("创建文件夹（sdcard/Music/）失败 您可能需要重启设备");
            }
        }
        if (dic1.exists() == false) {
            if (!dic1.mkdirs()){
                showToast("创建文件夹（sdcard/Music/Cover/）失败 您可能需要重启设备");
            }
        }
        if (dic3.exists() == false) {
            if(!dic3.mkdir()){
                showToast("创建文件夹（sdcard/PMSLLM/）失败 您可能需要重启设备");
            }
        }
        new FeedbackChecker().start();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Kept in a field so onDestroy can unregister the same receiver.
        receiver = new netsta();
        registerReceiver(receiver, filter);
    }
    netsta receiver;
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    // Toasts are shown through the handler so that worker threads can use this too
    private void showToast(String text)
    {
        Message message = new Message();
        // what 0 selects the toast branch in MessageHandler, and obj carries the text.
        message.what = 0;
        message.obj = text;
        handler.sendMessage(message);
    }
    /**
     * Runs the startup checks in a fixed order on one thread; each step catches its own
     * exceptions, so a failure in one does not stop the next.
     */
    class FeedbackChecker extends Thread {
        public void run() {
            fetchUpdateInfo();
            try {
                // "myfgurl" holds the feedback page address and "fgid" becomes "1" once a reply
                // has been seen.
                String url = getSharedPreferences("pms", MODE_PRIVATE).getString("myfgurl", "");
                String fgstatement = getSharedPreferences("pms", MODE_PRIVATE).getString("fgid", "");
                boolean fghadurl = false;
                if (!url.equals("")) {
                    fghadurl = true;
                }
                boolean nohadid = false;
                if (!fgstatement.equals("1")) {
                    nohadid = true;
                }
                // The page is fetched only when an address is stored and no reply is recorded yet,
                // so after fgid becomes "1" it is never requested again.
                if (fghadurl & nohadid) {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    request.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; 16th Plus Build/OPM1.171019.026) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/9.1 Mobile Safari/537.36");
                    request.addHeader("Cookie", "default[username]=100000; PHPSESSID=YOUR_PHPSESSID");
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String resp = EntityUtils.toString(response.getEntity(), "utf-8");
                        // The marker "∮∮" in the page means the feedback got a reply
                        if (resp.indexOf("∮∮") != -1) {
                            showToast("你的反馈有回复啦，快去看看吧");
                            // commit stores the flag at once, so the next start skips the request
                            // and the toast is not repeated.
                            getSharedPreferences("pms", MODE_PRIVATE).edit().putString("fgid", "1").commit();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Called after the try block, so it runs even when the feedback request throws.
            loadLogo();
            super.run();
        }
    }
    /**
     * Reads update info through gettext, decodes it and posts message 1 when the published version
     * name differs from the installed one; any parse or network error becomes a toast with the
     * exception text.
     */
    private void fetchUpdateInfo() {
        try {
            String rb=gettext.gettext("a5d276e6643e");
            if(rb!=null){
                // Update info is Base64 text between 『 and 』
                String base64k=rb.substring(rb.indexOf("『") + 1, rb.indexOf("』"));
                String inf=new String(Base64.decode(base64k, Base64.DEFAULT));
                // Each field sits between its own bracket pair; for decoded text
                // "［2.1］【notes】《uri》〖1〗" latestVersion is "2.1", message "notes", updateUri "uri"
                // and noCancel "1".
                latestVersion = inf.substring(inf.indexOf("［") + 1, inf.indexOf("］"));
                message = inf.substring(inf.indexOf("【") + 1, inf.indexOf("】"));
                updateUri = inf.substring(inf.indexOf("《") + 1, inf.indexOf("》"));
                noCancel = inf.substring(inf.indexOf("〖") + 1, inf.indexOf("〗"));
                if (!latestVersion.equals(getPackageInfo(getApplicationContext()).versionName)) {
                    // All four fields are assigned before this message is sent, so the handler
                    // reads complete values.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            showToast(e.toString());
        }
    }
    /**
     * True only when the string parses as a decimal int: "7" passes, while "2.5", "" and
     * "99999999999" (beyond int range) fail and print a notice.
     */
    public static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
            return true;
        }
        catch (NumberFormatException e) {
            System.out.println("异常：" + "\"" + s + "\"" + "不是数字/整数...");
            return false;
        }
    }
    /**
     * Reads a JSON page, takes its "free_content" text and pulls three values from it: a refresh
     * code between 【】, an image address after original-src=, and a speed between 『』.
     */
    private void loadLogo(){
        try {
            html htmlFetcher=new html();
            String webjson=htmlFetcher.getHtml("http"+"s://www.jia"+"nshu.com/asimov/p/2c78d7e7ea67");
            JSONObject jsonObject=new JSONObject(webjson);
            String content=jsonObject.getString("free_content");
            String refreshcode=content.substring(content.indexOf("【") + 1, content.indexOf("】"));
            String logourl="http:"+content.substring(content.indexOf("original-src=")+14,content.indexOf("data-original-width")-2);
            String logospeed=content.substring(content.indexOf("『") + 1, content.indexOf("』"));
            // Integers below 8 are stored as given, anything else as 2: "5" stores 5, while "12"
            // and "abc" store 2.
            if(isNumeric(logospeed)==true && Integer.parseInt(logospeed)<8){
                prefs.edit().putInt("time", Integer.parseInt(logospeed)).commit();
            }else{
                prefs.edit().putInt("time", 2).commit();
            }
            // "1" clears the logo, "2" downloads it when the address changed
            if(refreshcode.equals("1")){
                prefs.edit().putString("logourl","").commit();
            }else {
                // Code "2" downloads only when the address differs from the saved logourl, so the
                // same image is not fetched twice; any other code changes nothing.
                if(refreshcode.equals("2") & !prefs.getString("logourl", "").equals(logourl)){
                    URL url = new URL(logourl);
                    InputStream inputStream = url.openConnection().getInputStream();
                    FileOutputStream fileOutputStream=new FileOutputStream("sdcard/PMSLLM/b.jpg");
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    // Saved only after the file is fully written; an exception skips this line, so
                    // the download is tried again on the next start.
                    prefs.edit().putString("logourl",logourl).commit();
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * Looks through up to 200 running services for one whose class name equals className exactly.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(200);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    /**
     * Runs on the main thread, which owns the views, and handles what 1 (update dialog) and what 0
     * (toast).
     */
    class MessageHandler extends Handler
    {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final Dialog dialog = new Dialog(tab.this, R.style.dialog);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the back key does not close it; in this code only the cancel
                // button dismisses it.
                dialog.setCancelable(false);
                View view = LayoutInflater.from(tab.this).inflate(R.layout.dialog, null);
                TextView dialogTextView1 = (TextView) view.findViewById(R.id.dialogTextView1);
                TextView dialogTextView2 = (TextView) view.findViewById(R.id.dialogTextView2);
                Button dialogButton1 = (Button) view.findViewById(R.id.dialogButton1);
                Button dialogButton2 = (Button) view.findViewById(R.id.dialogButton2);
                dialog.show();
                dialog.setContentView(view);
                dialogTextView2.setText("检测到新版本：" + latestVersion);
                dialogTextView1.setText(message);
                dialogButton1.setText("确定");
                if (noCancel != null) {
                    if (noCancel.equals("1")) {
                        dialogButton2.setVisibility(View.GONE);
                    }
                }
                dialogButton2.setText("取消");
                dialogButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens updateUri in a viewing app; the dialog stays open.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(updateUri));
                        startActivity(intent);
                    }
                });
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else if(msg.what==0)
            {
                Toast toast=Toast.makeText(getApplicationContext(), msg.obj.toString(),Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            super.handleMessage(msg);
        }
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    /**
     * Returns null when the lookup throws, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    @Override
    protected void onResume() {
        checkVpn();
        netsta.notuses();
        super.onResume();
    }
    /**
     * Returns at once only when both q checks report false; otherwise it toasts a request to turn
     * off the VPN proxy and finishes the activity.
     */
    private void checkVpn(){
        new q(getApplicationContext());
        if (!q.isVpnUsed()) {
            new q(getApplicationContext());
            if (!q.isWifiProxy()) {
                return;
            }
        }
        showToast("请先关闭VPN代理");
        finish();
    }
    /**
     * Adds a full-screen black view with alpha 0xAA (170 of 255) that takes neither focus nor
     * touches, so input passes to the app beneath.
     */
    private void showNightOverlay() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (nightView == null) {
            nightView = new TextView(this);
            nightView.setBackgroundColor(0xAA000000);
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.BOTTOM;
        lp.y = 10;
        // addView failures are ignored, such as on a second call when nightView is already
        // attached.
        try {
            windowManager.addView(nightView, lp);
        } catch (Exception e) {

        }
    }
}
