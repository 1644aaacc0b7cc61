package com.solnorix.music;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class mydowm {
    Context context;

    public mydowm(Context context) {
        this.context = context;
    }

    // hands the url to the system download manager, saved as dir/name with its notification
    public void download(String url, String name, String dir) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(dir, name)));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
