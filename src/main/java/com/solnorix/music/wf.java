/*
 * Shows a question and its answer, passed in the starting Intent's "q" and "a" extras, in two text
 * views.
 */
package com.solnorix.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.LogCatBroadcaster;

public class wf extends Activity {
    TextView answerView;
    ArrayList items;

    TextView questionView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.wf);
        questionView = (TextView) findViewById(R.id.wfTextView1);
        answerView = (TextView) findViewById(R.id.wfTextView2);
        Intent intent=getIntent();
        // Both extras are required; a missing one comes back null and the toString call on it
        // throws.
        String q=intent.getStringExtra("q");
        q=q.toString();
        String a=intent.getStringExtra("a");
        a=a.toString();
        questionView.setText(q);
        answerView.setText(a);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
