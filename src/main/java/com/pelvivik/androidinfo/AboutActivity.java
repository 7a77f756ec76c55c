/*
 * Inflates the about screen and writes the build's version name into its tvVersion text. It reads
 * nothing else and keeps no state between creations.
 */
package com.pelvivik.androidinfo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText(BuildConfig.VERSION_NAME);
    }
}
