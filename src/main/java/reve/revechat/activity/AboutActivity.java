/*
 * Shows an About screen with a toolbar whose navigation button closes the activity, and a text
 * line that puts the installed package's versionName into the about_version string.
 */
package reve.revechat.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import reve.revechat.R;

/**
 * The app's name and version (versionName of the manifest).
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.about);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stays "" if the package lookup throws, so the text is still set, just with an empty
        // version.
        String version = "";
        try {
            // Flag 0 asks the PackageManager for no extra package data; only versionName is read.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("TAG", "Exception: " + e);
        }
        TextView textAppVersion = findViewById(R.id.text_app_version);
        textAppVersion.setText(getString(R.string.about_version, version));
    }
}
