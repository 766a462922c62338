/*
 * Drives the music part of the video preview panel. It switches between a "pick music" menu and a
 * view for the chosen track, whose seek bar sets where the music starts. getLayoutView must run
 * first to bind the views, and it shows the menu. The activity calls setMusicView after a track is
 * chosen. Dragging the seek bar moves a time label under the thumb and reports the position to
 * VideoMakerActivity. Removing the track goes back to the menu.
 */
package com.syralor.birthdayvideomaker.images.previewpack;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.tovideo.view.MySeekBar;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

public class PreviewMusicLayoutMenu implements SeekBar.OnSeekBarChangeListener {

    LinearLayout llMusicMenu, llMusicView;
    /**
     * A no-argument Handler posts to the looper of the thread that creates this object, here used
     * for the delayed label placement.
     */
    Handler handler = new Handler();
    CustomTextView tvMusicName, tvThumbView;
    MySeekBar seekMusic;
    RelativeLayout.LayoutParams tvThumbViewParams;
    Context cContext;
    LayoutInflater inflater;

    public PreviewMusicLayoutMenu(Context c) {
        cContext = c;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getLayoutView() {
        View vw = inflater.inflate(R.layout.view_preview_music, null);
        llMusicMenu = vw.findViewById(R.id.ll_music_menu);
        llMusicView = vw.findViewById(R.id.ll_music_view);
        Button btnMyMusic = vw.findViewById(R.id.ivbtn_preview_music_offline);
        btnMyMusic.setOnClickListener(onclickMyMusic);

        tvMusicName = vw.findViewById(R.id.tv_music_name);
        tvThumbView = vw.findViewById(R.id.tv_thumb_view);
        tvThumbViewParams = (RelativeLayout.LayoutParams) tvThumbView.getLayoutParams();

        ImageButton btnRemoveMusic = vw.findViewById(R.id.btn_remove_music);
        btnRemoveMusic.setOnClickListener(onclickRemoveMusic);

        seekMusic = vw.findViewById(R.id.seek_music);
        seekMusic.setOnSeekBarChangeListener(this);

        // HidePanel hides both panels, then only the menu is shown, so the panel opens with no
        // track view.
        HidePanel();
        llMusicMenu.setVisibility(View.VISIBLE);
        return vw;
    }


    View.OnClickListener onclickMyMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((VideoMakerActivity) cContext).callMusicIntent(1);
        }
    };

    View.OnClickListener onclickRemoveMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the menu before telling the activity to drop the track.
            HidePanel();
            llMusicMenu.setVisibility(View.VISIBLE);
            ((VideoMakerActivity) cContext).removeMusic();
        }
    };

    void HidePanel() {
        llMusicMenu.setVisibility(View.GONE);
        llMusicView.setVisibility(View.GONE);
    }

    public void ShowInnerBottomView() {

    }

    public void HideInnerBottomView() {

    }

    /**
     * Shows the track view and sets the seek range to [0, end] at start. setProgress can itself
     * call onProgressChanged when the value changes, which also reports start to the activity.
     */
    public void setMusicView(String musicPath, String musicTitle, int start, int end) {
        HidePanel();
        llMusicView.setVisibility(View.VISIBLE);
        tvMusicName.setText(musicTitle);
        seekMusic.setMax(end);
        seekMusic.setProgress(start);
        // The label is placed 100 ms later so that the thumb bounds and the label width have been
        // measured.
        handler.postDelayed(placeThumbLabel, 100);
    }

    // Positions the time label under the seek bar thumb once the layout has been measured
    Runnable placeThumbLabel = new Runnable() {
        @Override
        public void run() {
            tvThumbViewParams.addRule(RelativeLayout.BELOW, seekMusic.getId());
            // Centers the label under the thumb. For example, with the thumb center at 240 px and
            // a label 80 px wide, the left margin is 200 px.
            tvThumbViewParams.setMargins(seekMusic.getThumb().getBounds().centerX() - tvThumbView.getWidth() / 2, 0, 0, 0);
            tvThumbView.setLayoutParams(tvThumbViewParams);
            try {
                tvThumbView.setText(formatTimeUnit(seekMusic.getProgress()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Drops any further pending posts of this runnable, so several quick setMusicView
            // calls lead to one placement.
            handler.removeCallbacks(placeThumbLabel);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvThumbViewParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        tvThumbViewParams.setMargins(seekBar.getThumb().getBounds().centerX() - tvThumbView.getWidth() / 2, 0, 0, 0);
        tvThumbView.setLayoutParams(tvThumbViewParams);
        try {
            tvThumbView.setText(formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        ((VideoMakerActivity) cContext).setMusicStartPosition(progress);

    }

    /**
     * Required by OnSeekBarChangeListener. Touch start and stop need no action here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Formats milliseconds as whole minutes and leftover seconds. For example, 125000 ms gives 2
     * minutes and 125 − 120 = 5 seconds, so "02:05". Minutes are not capped at 59, so 3725000 ms
     * gives "62:05". Callers catch the declared ParseException.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(millis)
                , TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );


    }
}
