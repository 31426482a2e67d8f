/*
 * Shows a static page from the activity_privacy layout and does nothing beyond setting that
 * content view.
 */
package com.welmebex.itubevideodownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ggteam.itubemaster.videosdownloadersapp.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
