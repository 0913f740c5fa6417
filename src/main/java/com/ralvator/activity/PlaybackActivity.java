/*
 * Picks the app-specific Movies or Pictures directory from the intent, shows the sorted file names
 * and, on a tap, starts a viewing intent for the file at that row through a FileProvider content
 * URI. The names and files arrays share their indices, so a row's position finds its file.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jd.doon.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the app's saved pictures, or its videos when the extra "flag" is "media"; a tap opens the
 * file in the system viewer.
 */
public class PlaybackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // A missing extra, or any other value such as "photo", selects pictures.
        final boolean media = "media".equals(getIntent().getStringExtra("flag"));
        File dir = getExternalFilesDir(media ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        File[] listed = dir == null ? null : dir.listFiles();
        // A null directory or a failed listing both become an empty list instead of a null array.
        final File[] files = listed == null ? new File[0] : listed;
        // File compares by path name, so rows appear in alphabetical order.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws IllegalArgumentException unless a provider registered under
                // this authority covers the file's directory.
                intent.setDataAndType(FileProvider.getUriForFile(PlaybackActivity.this,
                        getPackageName() + ".fileprovider", files[position]), media ? "video/*" : "image/*");
                // The read grant lets the viewer app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }
}
