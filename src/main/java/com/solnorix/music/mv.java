package com.solnorix.music;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import unnamed.LogCatBroadcaster;

public class mv extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        setContentView(R.layout.mvlayout);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.mvlayoutTextView1)).setText(getIntent().getStringExtra("text"));
        videoView = (VideoView) findViewById(R.id.mvlayoutVideoView1);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
