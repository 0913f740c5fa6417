package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jd.doon.R;
import com.ralvator.config.SwitchConfig;

/**
 * Lists the languages; a tap saves one and goes back to the settings.
 */
public class LanguageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final String[] languages = getResources().getStringArray(R.array.file_name);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SwitchConfig.setDefaultLanguage(LanguageActivity.this, languages[position]);
                startActivity(new Intent(LanguageActivity.this, SetingActivity.class));
                finish();
            }
        });
    }
}
