/*
 * Shows a paged list of feedback entries scraped from a notes web page and lets the user post new
 * feedback to the same site. FetchPageThread downloads one page and parses each entry into a row
 * map plus index-aligned contents and replies lists. It appends them on the main thread and sends
 * message 1, so MessageHandler builds or refreshes the SimpleAdapter. SubmitClickListener shows a
 * blocking dialog and starts PostThread, whose message 2 clears everything and reloads page 1 with
 * feedbackSubmitted set. Worker threads report toasts through message 0, and scrolling to the last
 * row fetches the next page while pages remain.
 */
package com.solnorix.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import unnamed.LogCatBroadcaster;

public class fg extends Activity {

    EditText inputField;
    /**
     * Set after a post completes; it makes later page parses look for the entry equal to edtext
     * and store its link.
     */
    boolean feedbackSubmitted = false;
    /**
     * While true, message 1 creates and binds a new adapter instead of notifying the existing one;
     * it is cleared after that first build and again by message 2.
     */
    boolean firstLoad = true;
    String toast;
    /**
     * Last submitted text, kept so the reload after posting can find the matching entry.
     */
    String edtext;
    String myfg;
    ListView listView;
    TextView textView;
    ImageView imageView;
    SharedPreferences sp;
    /**
     * Row under construction in the fetch thread, reassigned for every parsed entry.
     */
    Map<String, Object> map;
    /**
     * Rows bound to the adapter; only changed on the main thread, so the adapter never sees a
     * half-added page.
     */
    List<Map<String, Object>> list;
    /**
     * contents and replies stay index-aligned with list, so a clicked row position selects both;
     * replies holds "" for entries without a reply.
     */
    ArrayList contents;
    ArrayList replies;
    /**
     * Keeps the end-of-list toast to at most one showing.
     */
    boolean hasMoreHint = true;
    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and worker threads route all UI work through it.
     */
    Handler messageHandler = new MessageHandler();
    /**
     * One-based page number that FetchPageThread reads when it builds its URL.
     */
    int pageIndex;
    /**
     * Total page count parsed from the last fetched page; it stays 0 until a fetch succeeds, so
     * scroll paging does nothing before then.
     */
    int all;
    /**
     * Holds only the most recent dialog from showdialog; the handler and the failure paths dismiss
     * it.
     */
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.fg);
        inputField = (EditText) findViewById(R.id.fgEditText1);
        listView = findViewById(R.id.fgListView1);
        textView = findViewById(R.id.fgTextView1);
        imageView = findViewById(R.id.fgImageView1);
        // Must follow the findViewById calls, since init attaches listeners to those views.
        init();
        // Set before starting the thread, which reads pageIndex when it runs.
        pageIndex = 1;
        gethtml();
        get();
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the empty data lists, opens the "pms" preferences and attaches the click, submit,
     * scroll and contact listeners.
     */
    public void init() {
        contents = new ArrayList();
        replies = new ArrayList();
        sp = this.getSharedPreferences("pms", MODE_PRIVATE);
        list = new ArrayList<Map<String, Object>>();
        listView.setOnItemClickListener(
                new ItemClickListener()
        );
        textView.setOnClickListener(
                new SubmitClickListener()
        );
        listView.setOnScrollListener(
                new LoadMoreScrollListener()
        );
        imageView.setOnClickListener(
                new ContactClickListener()
        );
    }

    /**
     * Worker threads cannot show toasts themselves, so the text travels as message 0 to the
     * main-thread handler.
     */
    public void mytoast(String result) {
        Message toastMessage = new Message();
        toastMessage.what = 0;
        toastMessage.obj = result;
        messageHandler.sendMessage(toastMessage);
    }

    /**
     * Sends an empty message whose what picks handler case 1 (page loaded) or 2 (post finished).
     */
    public void send(int i) {
        Message sendMessage = new Message();
        sendMessage.what = i;
        messageHandler.sendMessage(sendMessage);
    }

    private void post(String text) {
        new PostThread(text).start();
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites progressDialog; the user cannot
     * close it, so every path that shows it depends on the handler or an error branch to dismiss
     * it.
     */
    public void showdialog() {
        progressDialog = new Dialog(fg.this);
        progressDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        progressDialog.setContentView(R.layout.po);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void gethtml() {
        new FetchPageThread().start();
    }

    // Device and app version info appended to submitted feedback
    private String get() {
        return "设备信息：" + Build.BRAND + " " + Build.MODEL + "#" + Build.VERSION.RELEASE + "#" + Build.FINGERPRINT
                + "\nAPP版本：" + getPackageInfo(getApplicationContext()).versionName;
    }

    /**
     * Returns null when the package lookup throws, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Opens wf with the clicked entry's text as "q" and its reply as "a", both looked up by row
     * position.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(
                    fg.this,
                    wf.class
            );
            intent.putExtra("q",
                    contents.get(position).toString());
            intent.putExtra("a",
                    replies.get(position).toString());
            startActivity(intent);
        }
    }

    /**
     * An empty field only produces a toast (content must not be empty); otherwise the dialog is
     * shown, the post started and the field cleared, while edtext keeps the text for matching
     * after the reload.
     */
    class SubmitClickListener implements View.OnClickListener {
        public void onClick(View view) {
            edtext = inputField.getText().toString();
            if (edtext.equals("")) {
                Toast.makeText(
                        getApplicationContext(), "内容不能为空"
                        , Toast.LENGTH_LONG
                ).show();
            } else {
                showdialog();
                post(edtext);
                inputField.setText("");
            }
        }
    }

    class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Paging is checked only when scrolling comes to rest, not on every scroll callback.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // True when the final row is visible.
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        // With all = 5, pageIndex 2 becomes 3 and page 3 is fetched; at pageIndex
                        // 5 nothing more is requested.
                        if (pageIndex < all) {
                            showdialog();
                            pageIndex++;
                            gethtml();
                        } else if (list.size() > 20 & hasMoreHint) {
                            mytoast("没有更多数据啦");
                            hasMoreHint = false;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Opens a VIEW intent on a fixed chat URI; startActivity throws ActivityNotFoundException if
     * no installed app handles it.
     */
    class ContactClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent("android.intent.action.VIEW"
                    , Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")
            );
            startActivity(intent);
        }
    }

    /**
     * Sends one feedback entry as a POST on a background thread and reports the outcome through
     * the handler.
     */
    class PostThread extends Thread {
        private final String text;

        PostThread(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(
                        "http://3g.xnote.cn/post/save"
                ).openConnection();
                conn.setRequestMethod("POST");
                // Needed before getOutputStream so the request can carry a body.
                conn.setDoOutput(true);
                conn.addRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; 16th Plus Build/OPM1.171019.026) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/9.1 Mobile Safari/537.36"
                );
                conn.addRequestProperty(
                        "Cookie",
                        "default[username]=1000000; PHPSESSID=YOUR_PHPSESSID"
                );
                // Form body: the user's text, a newline, then the device and app info from get().
                String data = "content=" + text + "\n" + get();
                conn.getOutputStream().write(data.getBytes());
                // Only status 200 is inspected; any other status becomes an IOException handled
                // below.
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    // Only the bytes returned by this single read into a 10240-byte buffer are
                    // checked for the login markers.
                    byte[] buffer = new byte[10240];
                    inputStream.read(buffer);
                    inputStream.close();
                    conn.disconnect();
                    String result = new String(buffer);
                    // A login form in the response means the post was not accepted
                    int value = (result.indexOf("请输入用户名") != -1) ? 0 : 1;
                    // value stays 1 only if neither the username prompt nor the password prompt
                    // appears.
                    value &= (result.indexOf("请输入密码") != -1) ? 0 : 1;
                    if (value != 0) {
                        mytoast("提交成功，我们会尽快处理，感谢反馈！");
                    } else {
                        mytoast("提交失败，请稍后再试！");
                    }
                    // Message 2 dismisses the dialog and triggers the reload.
                    send(2);
                } else {
                    throw new IOException(conn.getResponseMessage());
                }
            } catch (IOException e) {
                // On failure the error text is toasted and the dialog closed, with no reload.
                mytoast(e.toString());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Downloads page pageIndex, reads the total page count, and parses each entry into text, time,
     * reply status and link.
     */
    class FetchPageThread extends Thread {
        @Override
        public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // The page number is appended after "p", so page 3 ends in "p3".
                String url = "http://www.x" + "note.cn/post/p" + pageIndex;
                HttpGet httpGet = new HttpGet(url);
                httpGet.addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; 16th Plus Build/OPM1.171019.026) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/9.1 Mobile Safari/537.36"
                );
                httpGet.addHeader(
                        "Cookie",
                        "default[username]=1000000; PHPSESSID=YOUR_PHPSESSID"
                );
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    String html = EntityUtils.toString(response.getEntity(), "utf-8");
                    // The connection manager is shut down once the body has been read into a
                    // string.
                    httpClient.getConnectionManager().shutdown();
                    // The count sits after the current-page marker: from five characters past the
                    // first "</b>" up to "</div>", trimmed; if a marker is missing, indexOf gives
                    // -1, the substring throws and the catch below handles it.
                    String allstr = html.substring(html.indexOf("当前页"));
                    all = Integer.parseInt(allstr.substring(allstr.indexOf("</b>") + 5, allstr.indexOf("</div>")).trim());
                    // Keeps the span from the post-link marker up to the last "<hr />", so
                    // splitting on "<hr />" gives one chunk per entry.
                    html = html.substring(html.indexOf("[发随笔]"), html.lastIndexOf("<hr />"));
                    // The page is gathered here and added to the shown list on the main thread
                    final List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
                    final ArrayList pageContents = new ArrayList();
                    final ArrayList pageReplies = new ArrayList();
                    for (String sstr : html.split("<hr />")) {
                        map = new HashMap<String, Object>();
                        // The offsets skip the matched tags: 3 past "<p>", 6 past "time" (the rest
                        // of the attribute), and 9 past "<a href=" to skip the opening quote,
                        // ending one character before ">[" to drop the closing quote.
                        String text = sstr.substring(sstr.indexOf("<p>") + 3, sstr.indexOf("</p>"));
                        String time = sstr.substring(sstr.indexOf("time") + 6, sstr.indexOf("</span>"));
                        String href = sstr.substring(sstr.indexOf("<a href=") + 9, sstr.indexOf(">[") - 1);
                        // The relative link is made absolute by prefixing the site host.
                        href = "http://www.xnote.cn" + href;
                        // After a post, the entry whose text (with "<br />" turned into newlines)
                        // equals edtext has its link saved as "myfgurl" and "fgid" reset to "0";
                        // if several entries match, the last one wins.
                        if (feedbackSubmitted && edtext.equals(text.replace("<br />", "\n"))) {
                            sp.edit().putString("myfgurl", href).commit();
                            sp.edit().putString("fgid", "0").commit();
                        }
                        // Text after "∮∮" is the reply to the entry
                        String status;
                        // For "Hi∮∮Thanks" the reply "Thanks" is stored, the shown text becomes
                        // "Hi" and the status is the replied label; the reply keeps its raw "<br
                        // />" tags.
                        if (text.replace("<br />", "\n").indexOf("∮∮") != -1) {
                            pageReplies.add(text.substring(text.indexOf("∮∮") + 2));
                            text = text.substring(0, text.indexOf("∮∮"));
                            status = "已回复";
                        } else {
                            pageReplies.add("");
                            status = "";
                        }
                        // These keys match the from array of the adapter built in MessageHandler.
                        map.put("text", text.replace("<br />", "\n"));
                        pageContents.add(text.replace("<br />", "\n"));
                        map.put("time", time);
                        map.put("sta", status);
                        page.add(map);
                    }
                    // runOnUiThread from a worker posts to the main looper ahead of the send(1)
                    // below, so the rows are in place before the handler binds or refreshes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            list.addAll(page);
                            contents.addAll(pageContents);
                            replies.addAll(pageReplies);
                        }
                    });
                    send(1);
                } else {
                    throw new IOException(response.getStatusLine().toString());
                }
            } catch (Exception e) {
                mytoast(e.toString());
                // the page is asked for again on the next scroll
                pageIndex--;
                // On the first load no dialog has been shown yet, so progressDialog may be null.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Runs on the main thread: 0 shows a toast, 1 shows the loaded rows, 2 resets state after a
     * post.
     */
    class MessageHandler extends Handler {
        private SimpleAdapter adapter;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // The first load builds the adapter without dismissing anything, because no
                    // dialog was shown for it; later loads dismiss the paging or post dialog and
                    // notify.
                    if ((adapter == null) | firstLoad) {
                        adapter = new SimpleAdapter(
                                getApplicationContext(),
                                list,
                                R.layout.fglist,
                                new String[]{"text", "time", "sta"},
                                new int[]{R.id.fglistTextView1, R.id.fglistTextView2, R.id.fglistTextView3});
                        listView.setAdapter(adapter);
                        firstLoad = false;
                    } else {
                        progressDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // The adapter is kept, so the reloaded page arrives through the notify branch;
                    // feedbackSubmitted enables link matching during that reload.
                    firstLoad = false;
                    feedbackSubmitted = true;
                    list.clear();
                    progressDialog.dismiss();
                    // New lists replace contents and replies, and the fetch thread appends to the
                    // new ones because it reads the fields only when its UI runnable runs.
                    contents = new ArrayList();
                    replies = new ArrayList();
                    pageIndex = 1;
                    gethtml();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
