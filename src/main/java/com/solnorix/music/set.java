package com.solnorix.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import unnamed.LogCatBroadcaster;

public class set extends Activity {
    SharedPreferences sp;
    CheckBox errorBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogCatBroadcaster.start(this);
        setContentView(R.layout.set);
        sp = getSharedPreferences("pms", MODE_PRIVATE);
        errorBox = (CheckBox) findViewById(R.id.setCheckBox3);
        findViewById(R.id.setfg).setOnClickListener(new FeedbackClickListener());
        findViewById(R.id.xz).setOnClickListener(new FolderClickListener());
        errorBox.setOnClickListener(new ErrorWindowClickListener());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        errorBox.setChecked(tab.isServiceRunning(this, error.class.getName()));
        super.onResume();
    }

    class FeedbackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(set.this, fg.class));
        }
    }

    // edits the download folder that Music reads from pref "path"
    class FolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            View view = LayoutInflater.from(set.this).inflate(R.layout.dialongedit, null);
            final EditText folder = (EditText) view.findViewById(R.id.dialongeditEditText1);
            folder.setText(sp.getString("path", "sdcard/PMSLLM/Music"));
            new AlertDialog.Builder(set.this).setTitle("下载目录").setView(view)
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sp.edit().putString("path", folder.getText().toString()).commit();
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }
    }

    // starts or stops the lyrics-fix window
    class ErrorWindowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(set.this, error.class);
            if (errorBox.isChecked()) {
                startService(intent);
            } else {
                stopService(intent);
            }
        }
    }
}
