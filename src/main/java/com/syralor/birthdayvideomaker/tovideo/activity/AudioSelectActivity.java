/*
 * Hosts the music pager under a "select music" toolbar with the next button hidden; the "mindex"
 * extra, 0 when absent, is passed on to the pager adapter unchanged.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.fragment.ViewPagerAudioAdapter;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

/**
 * Shows the device's music in a pager; a tapped track is returned by AudioListAdapter.
 */
public class AudioSelectActivity extends AppCompatActivity {
    ViewPager vpAudio;
    int mindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_select);
        mindex = getIntent().getIntExtra("mindex", 0);
        ((CustomTextView) findViewById(R.id.toolbar_title)).setText(R.string.select_music);
        findViewById(R.id.ivBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
        findViewById(R.id.ivBtnNext).setVisibility(View.GONE);
        vpAudio = findViewById(R.id.vpAudio);
        vpAudio.setAdapter(new ViewPagerAudioAdapter(getSupportFragmentManager(), 1, this, mindex));
    }
}
