/*
 * Fills a list with the names from the file_name string array. A tap stores that name as the
 * default language, works out the locale from the stored value and pushes it into the resources'
 * configuration. It then opens the settings screen and finishes this one. The stored name is also
 * copied into MainActivity.Language, which is public and static.
 */
package com.ralvator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jd.doon.R;
import com.ralvator.config.SwitchConfig;

import java.util.Locale;

/**
 * Lists the languages; a tap saves one, applies it and goes back to the settings.
 */
public class LanguageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final String[] languages = getResources().getStringArray(R.array.file_name);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving must come first because setLanguage() reads the choice back from
                // SwitchConfig rather than taking it from the tap; for row 1, "中文", it picks
                // Locale.CHINESE.
                SwitchConfig.setDefaultLanguage(LanguageActivity.this, languages[position]);
                setLanguage();
                // Settings is started anew so its layout is inflated after the locale change, and
                // finishing this screen keeps Back from returning to the language list.
                startActivity(new Intent(LanguageActivity.this, SetingActivity.class));
                finish();
            }
        });
    }

    /**
     * "中文" maps to Chinese and "Dutch" to nl-NL. Any other value maps to English.
     */
    private void setLanguage() {
        MainActivity.Language = SwitchConfig.getDefaultLanguage(this);
        if (MainActivity.Language != null) {
            if (MainActivity.Language.equals("中文")) {
                setLanguage(Locale.CHINESE);
            } else if (MainActivity.Language.equals("Dutch")) {
                Locale locale = new Locale("nl", "NL");
                setLanguage(locale);
            } else {
                setLanguage(Locale.ENGLISH);
            }
        }
    }

    private void setLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Setting the locale on the configuration and passing it to updateConfiguration makes
        // later string lookups through these resources use the chosen language.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
    }
}
