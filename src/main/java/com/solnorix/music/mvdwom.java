package com.solnorix.music;

import android.content.Context;

public class mvdwom {

    public void d(Context context, String url, String name, String dir) {
        new mydowm(context).download(url, name, dir);
    }
}
