/*
 * Previews a locally saved video in a square player and posts it with a user-written caption to
 * the user's Facebook feed. onCreate reads the file path from the "videourl" extra, sets up the
 * SDK and callback manager, sizes the player and wires the listeners. While the video plays, a
 * Handler reruns seekrunnable every 100 ms to keep the seek bar and elapsed-time label in step
 * with the player. With a current access token, postVideo shows a progress dialog and shares
 * through ShareApi if the token holds publish_actions. Without a token it starts a
 * publish-permission login, whose success callback calls postVideo again, and onActivityResult
 * passes login results to callbackManager so that callback can fire.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FacebookShareActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

    Context mContext;
    String videoPath;

    Toolbar mToolBar;

    ImageButton ivBtnBack;
    Button ivBtnPost;

    //video View
    RelativeLayout rlScreenView;
    VideoView videoview;
    ImageButton ivBtnPreview;

    SeekBar seekVideo;
    CustomTextView tvSeekLeft;
    CustomTextView tvSeekRight;
    /**
     * Video length in milliseconds, set in onPrepared and used as the seek bar maximum; it stays 0
     * until the player is prepared.
     */
    int duration = 0;

    EditText edFbContent;

    /**
     * Progress dialog for the current post. postVideo and the login success callback share it, and
     * each share callback dismisses it.
     */
    ProgressDialog fbPDialog = null;
    /**
     * Permission requested at login and checked by hasPublishPermission before sharing.
     */
    private static final String PERMISSION = "publish_actions";

    /**
     * Built when the activity object is constructed, so the seekrunnable posts it carries run on
     * the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Receives the login results that onActivityResult forwards, and delivers them to the callback
     * registered in postVideo.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_facebook);
        mContext = FacebookShareActivity.this;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");

        // The SDK is initialized before the callback manager is created and before postVideo reads
        // the current access token.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        findViews();

        int screenwidth = Utils.getScreenWidth();
        // The square's side is the screen width minus 32 dp. For example, if dpToPx(32) gives 96
        // px, a 1080 px wide screen yields a 984 px square.
        int side = screenwidth - Utils.dpToPx(32);
        LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(side, side);
        squareParams.setMargins(0, Utils.dpToPx(16), 0,0);
        rlScreenView.setLayoutParams(squareParams);
        // Aligning to all four parent edges makes the video view fill the square container.
        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fillParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoview.setLayoutParams(fillParams);
        initVideoView();
    }

    private void findViews() {
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnPost = (Button) findViewById(R.id.ivBtnPost);
        ivBtnPost.setOnClickListener(onclickPost);

        //Video View
        rlScreenView = (RelativeLayout) findViewById(R.id.rlScreenView);
        videoview = (VideoView) findViewById(R.id.vvScreen);
        ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
        ivBtnPreview.setOnClickListener(onclickPreview);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvSeekLeft = (CustomTextView) findViewById(R.id.tvSeekLeft);
        tvSeekRight = (CustomTextView) findViewById(R.id.tvSeekRight);

        edFbContent = (EditText) findViewById(R.id.edFbContent);
        edFbContent.setText("VideoMaker...");
    }

    /**
     * Reschedules itself every 100 ms only while the video is playing. Once playback pauses or
     * ends, no new post is made and the update chain stops.
     */
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {
            if (videoview != null && videoview.isPlaying()) {
                int position = videoview.getCurrentPosition();
                // The seek bar maximum is the duration in milliseconds, so the player position can
                // be used as progress without conversion.
                seekVideo.setProgress(position);
                try {
                    tvSeekLeft.setText(formatTimeUnit(position));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(seekrunnable, 100);
            }
        }
    };

    private void initVideoView() {


        videoview.setVideoPath(videoPath);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Puts the player at 100 ms and sets the button, seek bar and label to their
                // not-playing state before the user presses play.
                videoview.seekTo(100);
                ivBtnPreview.setImageResource(R.drawable.video_play);
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                duration = mp.getDuration();
                // Using milliseconds as the range lets progress values from user drags go straight
                // to seekTo.
                seekVideo.setMax(duration);

                try {
                    tvSeekRight.setText(formatTimeUnit(duration));
                } catch (Exception e) {
                }

            }

        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                }
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, restores the same not-playing state that onPrepared sets and
                // cancels any pending seek update.
                videoview.seekTo(100);
                ivBtnPreview.setImageResource(R.drawable.video_play);
                seekVideo.setProgress(0);
                tvSeekLeft.setText("00:00");
                handler.removeCallbacks(seekrunnable);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // seekrunnable's setProgress calls also reach this method, with fromUser false. Only drags
        // by the user seek the player, so the periodic updates never seek it.
        if (fromUser) {
            videoview.seekTo(progress);
            try {
                tvSeekLeft.setText(formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Formats minutes and the remaining seconds as two digits each. For 125000 ms that is 2
     * minutes and 125 − 120 = 5 seconds, giving "02:05". Minutes do not wrap at an hour, so
     * 3725000 ms gives "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {

        String hms = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return hms;
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener onclickPost = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The caption is the text box content, which findViews prefills with a default.
            postVideo(String.valueOf(edFbContent.getText()));
        }
    };

    View.OnClickListener onclickPreview = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (videoview == null) {
                return;
            }
            // Toggles playback. Pausing removes the pending seek update, and starting schedules
            // the first one 100 ms later.
            if (videoview.isPlaying()) {
                videoview.pause();
                ivBtnPreview.setImageResource(R.drawable.video_play);
                handler.removeCallbacks(seekrunnable);
            } else {
                videoview.start();
                ivBtnPreview.setImageResource(R.drawable.video_pause);
                handler.postDelayed(seekrunnable, 100);
            }
        }
    };

    private void postVideo(String textcontent) {
        Uri videoUri = Uri.parse("file://"+videoPath);
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
        List<ShareVideo> videos = new ArrayList<>();
        videos.add(video);
        ShareVideoContent content = new ShareVideoContent.Builder().setContentDescription(textcontent).setVideo(video).build();

        if (AccessToken.getCurrentAccessToken()!= null) {

            // A dialog is created only when none is showing. The login success path creates its
            // own dialog first, so the re-entry call reuses that dialog instead of stacking a
            // second one.
            if (fbPDialog == null || !fbPDialog.isShowing()) {
                fbPDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
                fbPDialog.setCancelable(false);
                fbPDialog.setMessage("Posting video on Facebook...");
                fbPDialog.show();
            }

            // Shares only when the token grants publish_actions. Every share callback dismisses
            // the dialog, but only success closes the activity.
            if (hasPublishPermission()) {
                ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if ((fbPDialog != null) && fbPDialog.isShowing()) {
                            fbPDialog.dismiss();
                        }
                        Toast.makeText(mContext, "You can now watch your video on Facebook Wall.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    @Override
                    public void onError(FacebookException e) {
                        if ((fbPDialog != null) && fbPDialog.isShowing()) {
                            fbPDialog.dismiss();
                        }
                        Toast.makeText(mContext, "Authorization error...", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancel() {
                        if ((fbPDialog != null) && fbPDialog.isShowing()) {
                            fbPDialog.dismiss();
                        }
                        Toast.makeText(mContext, "Authorization reason post be Cancelled.", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                // The dialog is non-null here because the block above has just ensured one is
                // showing.
                fbPDialog.dismiss();
                Toast.makeText(mContext, "Permission not Granted it", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Login is started before the callback is registered. The result comes back later
            // through onActivityResult, so the registered callback still receives it.
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After a successful login, this shows the dialog and calls postVideo again.
                    // That call now finds a token and reuses the showing dialog; if the new token
                    // lacks the permission, it dismisses the dialog and shows a toast.
                    fbPDialog = new ProgressDialog(mContext, R.style.AppDialogTheme);
                    fbPDialog.setCancelable(false);
                    fbPDialog.setMessage("Posting video on Facebook...");
                    fbPDialog.show();
                    postVideo(String.valueOf(edFbContent.getText()));
                }

                @Override
                public void onCancel() {
                    Toast.makeText(mContext, "Authorization reason login be Cancelled.", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(mContext, "Authorization error in login.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a token exists and its permission set contains publish_actions.
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The login callback in postVideo fires only when the result is forwarded here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keep-screen-on flag that onCreate added.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
