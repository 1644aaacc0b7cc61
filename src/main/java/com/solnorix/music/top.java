/*
 * Shows the bangdang layout under a translucent status bar as the third tab of the main tab
 * screen.
 */
package com.solnorix.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import unnamed.LogCatBroadcaster;

public class top extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.bangdang);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
