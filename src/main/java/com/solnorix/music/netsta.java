package com.solnorix.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class netsta extends BroadcastReceiver {
    static Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        netsta.context = context.getApplicationContext();
        notuses();
    }

    // warns when the active connection is mobile data
    public static void notuses() {
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(context, "当前使用的是移动数据，请注意流量消耗", Toast.LENGTH_LONG).show();
        }
    }
}
