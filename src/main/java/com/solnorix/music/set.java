package com.solnorix.music;

import android.app.Activity;
import android.os.Bundle;

import unnamed.LogCatBroadcaster;

public class set extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        setContentView(R.layout.set);
        super.onCreate(savedInstanceState);
    }
}
