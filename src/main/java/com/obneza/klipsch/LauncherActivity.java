package com.obneza.klipsch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Start screen. Opens MainActivity with item=search, which shows the intro screens, and finishes.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(LauncherActivity.this, MainActivity.class);
        i.putExtra("item", "search");
        startActivity(i);
        finish();
    }
}
