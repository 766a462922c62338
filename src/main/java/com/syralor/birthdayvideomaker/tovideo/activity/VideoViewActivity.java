/*
 * Plays a finished video whose path arrives in the "videourl" extra, with a native banner ad above
 * it, and lets the user seek, pause, delete or send the video to other apps. onCreate picks the
 * screen orientation from the path, sets the layout, starts the ad load, binds views and
 * listeners, sizes the player and only then hands the path to the VideoView. seekrunnable mirrors
 * the playback position into the seek bar and the left time label by reposting itself through the
 * shared handler every 100 ms while the video plays; pause, completion, error, back and delete all
 * remove it. Back, delete and the return from the single-app send each start MainActivity in a
 * cleared task instead of going back to the previous screen.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the seek bar's change listener in findViews.
 */
public class VideoViewActivity extends Activity implements OnClickListener,SeekBar.OnSeekBarChangeListener {  

	/**
	 * Video length in milliseconds, read once the player is prepared. It is also the seek bar
	 * maximum, so seek bar progress is in milliseconds.
	 */
	int duration = 0;
	String fromActivity ="";
	/**
	 * Created on the thread that builds the activity, so posted runnables (seekrunnable,
	 * returnHome) run on the UI thread and may touch views.
	 */
	Handler handler = new Handler();
	boolean isVgood = true;
	RelativeLayout rlScreenView;
	ImageButton ivBtnBack, ivBtnDelete, ivBtnShare, ivBtnPreview, ivBtnShareOnInstagram;
	SeekBar seekVideo;
	VideoView videoview;
	CustomTextView tvSeekLeft, tvSeekRight;
	String videoPath;
	/**
	 * Set only when onPause actually stopped running playback, so onResume restarts only what was
	 * playing.
	 */
	boolean ispause = false;
	/**
	 * Request code for the send to one fixed app; onActivityResult matches it and returns home.
	 */
	private static final int RESULT_FROM_SHARE = 99;
	BottomSheet sheet;
	Context mContext;
	Toolbar mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		// Must be non-null: every orientation check below calls methods on it.
		videoPath = getIntent().getStringExtra("videourl");

		fromActivity = getIntent().getStringExtra("fromactivity") ;
				
		// Folder names in the path decide first; "/Square/" and "/Portrait/" both lock portrait.
		if ( videoPath.indexOf("/Square/") !=-1 || videoPath.indexOf("/Portrait/") !=-1 )
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	

		}
		else 	if ( videoPath.indexOf("/Landscape/") !=-1 )
			{ 
			  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
			}
			
		else // orientation taken from the last character before the extension
			{ 
			// Index length-5 is the character just before a four-character extension. For
			// ".../clip_l.mp4" it is 'l', so the screen goes landscape; any other character gives
			// portrait. The path needs at least five characters here.
			if ( videoPath.charAt( videoPath.length()-5 )  =='l' )
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		// The layout has to be set before createAndLoadNativeAd and findViews, because both look
		// up views by id.
		setContentView(R.layout.activity_view_share);
		createAndLoadNativeAd();

		mContext = this;

		mToolBar = (Toolbar) findViewById(R.id.maintoolbar);

		findViews();

		// Both calls rely on the views bound in findViews. setvideoview sizes the container before
		// initVideoView starts loading the file.
		setvideoview();
		initVideoView();

	}

	/**
	 * Colors for the rendered banner, assigned in createAndLoadNativeAd and read in
	 * reloadAdContainer.
	 */
	private int mAdBackgroundColor;

	private int mTitleColor;
	private int mLinkColor;
	private int mContentColor;
	private int mCtaBgColor;
	private NativeBannerAd mNativeBannerAd;
	private NativeAd nativeAd;
	private ViewGroup mNativeAdContainer;

	/**
	 * Builds the banner with the ad id from Glob, sets the color scheme and starts an asynchronous
	 * load. The banner is only added to fl_adplaceholder from onAdLoaded, so nothing appears when
	 * loading fails, because onError only logs.
	 */
	private void createAndLoadNativeAd() {


		mAdBackgroundColor = Color.WHITE;
		mTitleColor = COLOR_DARK_GRAY;
		mLinkColor   = Color.WHITE;
		mContentColor = COLOR_LIGHT_GRAY;
		mCtaBgColor  = COLOR_CTA_BLUE_BG;
		

		// Create a container for our native ad
		mNativeAdContainer = (ViewGroup) findViewById(R.id.fl_adplaceholder);


		// Instantiate a NativeBannerAd object.

		this. mNativeBannerAd = new NativeBannerAd(getApplicationContext(), Glob.fb_Native_Banner);

		mNativeBannerAd.setAdListener(new NativeAdListener() {

			@Override
			public void onMediaDownloaded(Ad ad) {
				Log.d(TAG, "onMediaDownloaded");
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.d(TAG, "onError");
			}

			@Override
			public void onAdLoaded(Ad ad) {

				// Ignores callbacks for any ad object other than the current one, such as one from
				// an earlier load.
				if (mNativeBannerAd == null || mNativeBannerAd != ad) {

					return;
				}

				reloadAdContainer();

			}

			@Override
			public void onAdClicked(Ad ad) {
				Log.d(TAG, "onAdClicked");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Log.d(TAG, "onLoggingImpression");
			}
		});

		mNativeBannerAd.loadAd();


	}

	/**
	 * Renders the loaded banner with the stored colors and mViewType. removeAllViews runs first so
	 * a repeated call replaces the banner instead of stacking a second one.
	 */
	private void reloadAdContainer() {

		// Check if the banner ad has been loaded successfully
		if (mNativeBannerAd == null || !mNativeBannerAd.isAdLoaded()) {
			return;
		}

		mNativeAdContainer.removeAllViews();

		// Create native UI using the ad metadata.
		NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
				.setBackgroundColor(mAdBackgroundColor)
				.setTitleTextColor(mTitleColor)
				.setDescriptionTextColor(mContentColor)
				.setButtonBorderColor(mCtaBgColor)
				.setButtonTextColor(mLinkColor)
				.setButtonColor(mCtaBgColor);

		View nativeAdView = NativeBannerAdView.render(this, mNativeBannerAd, mViewType, nativeAdViewAttributes);

		// index 0 means top
		mNativeAdContainer.addView(nativeAdView, 0);

		mNativeAdContainer.setBackgroundColor(Color.TRANSPARENT);

	}


	/**
	 * Loads an app-install native ad through the Google Mobile Ads AdLoader with the Native_Small
	 * id. On success it inflates google_native_banner and swaps it into the same fl_adplaceholder,
	 * replacing anything already there. Load failures are ignored.
	 */
	private void refreshAd() {

		AdLoader.Builder builder = new AdLoader.Builder(this, Glob.Native_Small);

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			/**
			 * Called when an app install ad has loaded successfully.
			 * @param appInstallAd
			 */
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

				FrameLayout frameLayout =
						(FrameLayout) findViewById(R.id.fl_adplaceholder);
				NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
						.inflate(R.layout.google_native_banner, null);
				populateAppInstallAdView(appInstallAd, adView);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
			}
		});

		/**
		 * Called when an app install ad has failed to load.
		 * @param errorCode
		 */
		builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		}).build().loadAd(new AdRequest.Builder().build());

	}

	/**
	 * Populates a {@link NativeAppInstallAdView} objects with the properties in the provided
	 * {@link NativeAppInstallAd} object.
	 */
	private void populateAppInstallAdView(NativeAppInstallAd appInstallAd,
										  NativeAppInstallAdView adView) {
		// The view roles are registered before the texts and icon are filled, so the library knows
		// which child is the headline, body, button and icon.
		adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
		adView.setBodyView(adView.findViewById(R.id.tvDescription));
		adView.setCallToActionView(adView.findViewById(R.id.btnAction));
		adView.setIconView(adView.findViewById(R.id.ivLogo));

		((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
		((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(
				appInstallAd.getIcon().getDrawable());

		// Binds the ad to the view last, after every registered child has its content.
		adView.setNativeAd(appInstallAd);
	}

	public static final String mypreference = "mypref";
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * ARGB values with full alpha for the banner's title, description and button.
	 */
	private static final int COLOR_DARK_GRAY = 0xFF4E5665; // for title text
	private static final int COLOR_LIGHT_GRAY = 0xFF90949C; // for description text
	private static final int COLOR_CTA_BLUE_BG = 0xFF4080FF; // for CTA background and border
	protected static final String TAG = VideoViewActivity.class.getSimpleName();
	private String Sure_Rate_Now;
	private String Counter_Name_Later_Now;


	/**
	 * Banner height variant passed to NativeBannerAdView.render.
	 */
	private NativeBannerAdView.Type mViewType = NativeBannerAdView.Type.HEIGHT_120;

	ImageView img_share;

	// -----------OnClicklistener for Back
	OnClickListener onclickBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();

		}
	};

	// -----------OnClicklistener for Delete

	OnClickListener onclickDelete = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Playback is paused, position updates stopped and the player suspended before the
			// confirm dialog. suspend releases the player's hold on the file before a possible
			// delete.
			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.pause();
				}
				handler.removeCallbacks(seekrunnable);
				videoview.suspend();
			}
				
				final File fileDelete = new File(videoPath);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.AppDialogTheme);
				builder.setMessage("Are you sure to delete this video?");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes both the file and the media store row whose DATA column equals
						// the path, so media listings drop it too. Any exception is swallowed, and
						// the flow still goes home.
						if (fileDelete.exists())
						{
							try {
							fileDelete.delete();
								getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?",
										new String[]{videoPath});
							} catch (Exception e) {
							}
						}

						dialog.dismiss();
						// Goes to MainActivity 2000 ms later through returnHome, even when the
						// file was already gone.
						handler.postDelayed(returnHome, 2000);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Reopens the player that suspend released before the dialog.
						videoview.resume();
						dialog.dismiss();

					}

				});

				 Dialog dialog = builder.create();
				 dialog.show();

				// Window attributes are copied from the shown dialog and written back. Screens at
				// least 720 px wide get a 320 dp dialog. Narrower screens get full width with a
				// horizontal margin given as a fraction of screen width: if dpToPx(8) is 16 on a
				// 480 px screen, the margin is 16/480 ≈ 0.033.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(dialog.getWindow().getAttributes());

				if(Utils.getScreenWidth() >= 720){
					lp.width = Utils.dpToPx(320);
				} else {
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.horizontalMargin=Utils.dpToPx(8) / (float) Utils.getScreenWidth();
				}
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				dialog.getWindow().setAttributes(lp);

		}

	};

	/**
	 * Toggles playback and is shared by the video area and the preview button. Pausing shows the
	 * button with the play icon. Starting hides it and restarts the 100 ms position updates.
	 */
	OnClickListener onclickPreview = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (videoview == null) {
				return;
			}
			if (videoview.isPlaying()) {
				videoview.pause();

				ivBtnPreview.setVisibility(View.VISIBLE);
				ivBtnPreview.setImageResource(R.drawable.video_play);
				handler.removeCallbacks(seekrunnable);
			} else {
				videoview.start();
				ivBtnPreview.setImageResource(R.drawable.video_pause);
				ivBtnPreview.setVisibility(View.GONE);
				handler.postDelayed(seekrunnable, 100);
			}

		}
	};

	OnClickListener onclickShare = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (videoview != null && videoview.isPlaying()) {
				videoview.pause();
			}
            openBottomSheetShare();

		}
	};

	OnClickListener onclickShareOnInstagram = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (videoview != null && videoview.isPlaying()) {
				videoview.pause();
				ivBtnPreview.setImageResource(R.drawable.video_play);
			}
			// Checks for the app through its launch intent. The send intent is pinned to that
			// package and started for a result, so coming back reaches onActivityResult, which
			// opens MainActivity.
			boolean installed = getPackageManager()
					.getLaunchIntentForPackage("com.instagram.android") != null;
			if (installed) 
				{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setPackage("com.instagram.android");
				try {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setType("video/*");
				startActivityForResult(intent, RESULT_FROM_SHARE);
			} else {
				Toast.makeText(getApplicationContext(),"Please download Instagram App", Toast.LENGTH_SHORT).show();
			}
		}
	};

	ProgressDialog pd = null;

	/**
	 * NEW_TASK with CLEAR_TASK drops this task, so MainActivity starts as its only activity.
	 * removeCallbacks clears any further queued copy of this runnable.
	 */
	Runnable returnHome = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(returnHome);
			Intent intent = new Intent(VideoViewActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Binds views by id and wires listeners. Every listener that touches videoview, seekVideo or
	 * the time labels needs this to have run.
	 */
	private void findViews() {
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);

		ivBtnShare = (ImageButton) findViewById(R.id.ivBtnShare);
		ivBtnShare.setOnClickListener(onclickShare);

		ivBtnDelete = (ImageButton) findViewById(R.id.ivBtnDelete);
		ivBtnDelete.setOnClickListener(onclickDelete);

		rlScreenView = (RelativeLayout) findViewById(R.id.rlScreenView);
		rlScreenView.setOnClickListener(onclickPreview);

		videoview = (VideoView) findViewById(R.id.vvScreen);

		ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
		ivBtnPreview.setOnClickListener(onclickPreview);

		seekVideo = (SeekBar) findViewById(R.id.seekVideo);
		seekVideo.setOnSeekBarChangeListener(this);

		tvSeekLeft = (CustomTextView) findViewById(R.id.tvSeekLeft);

		tvSeekRight = (CustomTextView) findViewById(R.id.tvSeekRight);


		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = "";
				// Passes an empty title; shareVideo does not read its title argument.
				shareVideo(title , videoPath);
			}
		});
	}

	/**
	 * Scans the file so the media store indexes it. In the scan callback it builds the send intent
	 * from the URI the scanner returns and opens a chooser.
	 */
	public void shareVideo(String videoTitle, String videoPath){

		MediaScannerConnection.scanFile(getApplicationContext(), new String[] {videoPath}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Intent mediaShareIntent = new Intent(Intent.ACTION_SEND);
						mediaShareIntent.setType("video/*");
						mediaShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						mediaShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(Intent.createChooser(mediaShareIntent, "share"));
					}
				});

	}

	private void initVideoView() {
		videoview.setVideoPath(videoPath);

		videoview.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// start, seekTo(1000) and pause leave the frame at one second on screen as a still
				// preview while the player stays paused. The seek bar and left label still read
				// zero although the player sits at 1000 ms.
				videoview.start();
				videoview.seekTo(1000);
				videoview.pause();

				ivBtnPreview.setImageResource(R.drawable.video_play);

				seekVideo.setProgress(0);
				tvSeekLeft.setText("00:00");

				// A 65000 ms video gets seek bar max 65000 and shows "01:05" on the right.
				duration = mp.getDuration();
				seekVideo.setMax(duration);

				try {
					tvSeekRight.setText(formatTimeUnit(duration));
				} catch (Exception e) {

				}

				isVgood = true;
			}
		});

		videoview.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Returning true marks the error as handled, so the completion listener is not
				// called for it.
				isVgood = false;

				Toast.makeText(mContext, "Video Player Supporting issue.",Toast.LENGTH_SHORT).show();
				try {
					handler.removeCallbacks(seekrunnable);
				} catch (Exception e) {
				}
				return true;
			}
		});

		videoview.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the same one-second preview frame as onPrepared and resets the
				// button, seek bar and label to the stopped state.
				videoview.start();
				videoview.seekTo(1000);
				videoview.pause();
				ivBtnPreview.setVisibility(View.VISIBLE);
				ivBtnPreview.setImageResource(R.drawable.video_play);
				seekVideo.setProgress(0);
				tvSeekLeft.setText("00:00");
				handler.removeCallbacks(seekrunnable);
			}
		});
	}

	/**
	 * Any path containing "Square", not only the "/Square/" folder form used in onCreate, gets a
	 * square container as wide as the screen. Portrait and every other path fill the parent. In
	 * each case all four ALIGN_PARENT rules stretch the video view over its container.
	 */
	private void setvideoview() {

		if (videoPath.indexOf("Square") != -1)
		{
			rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(
					Utils.getScreenWidth(), Utils.getScreenWidth()));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getScreenWidth(),
					Utils.getScreenWidth());
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			videoview.setLayoutParams(params);
		} else if (videoPath.indexOf("Portrait") != -1)
		{
						
			rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoview.setLayoutParams(params1);
		}

		else 
		{
			rlScreenView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			videoview.setLayoutParams(params1);
		}
	}

	/**
	 * Formats milliseconds as minutes:seconds, each at least two digits, and minutes are not
	 * folded into hours. For 125000 ms that is 2 minutes and 125 − 120 = 5 seconds, so "02:05";
	 * 3725000 ms gives "62:05".
	 */
	public static String formatTimeUnit(long millis) throws ParseException {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the single-app send (request 99) is handled here. Whatever the result code, the
		// user lands on a fresh MainActivity.
		switch (requestCode) {

			case RESULT_FROM_SHARE: {
				Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			}

			default:
				break;
		}

	}

	@Override
	public void onBackPressed() {

		// Stops playback and position updates, then restarts MainActivity in a cleared task, as
		// returnHome does. The two branches differ only in that the player is suspended first when
		// fromActivity is not "vmaker".
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
			seekVideo.setProgress(0);
		}
		try {
			handler.removeCallbacks(seekrunnable);
		} catch (Exception e) {
		}

		if (!fromActivity.equals("vmaker"))
		{
			if (videoview != null)
				videoview.suspend();
			Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(VideoViewActivity.this, MainActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only running playback is paused and recorded, so a video the user had paused stays
		// paused after onResume.
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
			ispause = true;
			handler.removeCallbacks(seekrunnable);
			ivBtnPreview.setImageResource(R.drawable.video_play);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (videoview != null && ispause) {
			ispause = false;
			videoview.start();
			ivBtnPreview.setImageResource(R.drawable.video_pause);
			ivBtnPreview.setVisibility(View.GONE);
			handler.postDelayed(seekrunnable, 100);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the keep-screen-on flag added in onCreate.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	

	/**
	 * Copies the current position into the seek bar and left label, then reposts itself 100 ms
	 * later. Once the video is not playing, it returns without reposting, which ends the loop.
	 */
	Runnable seekrunnable = new Runnable() {

		@Override
		public void run() {
			if (videoview == null || !videoview.isPlaying()) {
				return;
			}

			int curduration = videoview.getCurrentPosition();
			seekVideo.setProgress(curduration);
			try {
				tvSeekLeft.setText(formatTimeUnit(curduration));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			handler.postDelayed(seekrunnable, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Only the user's drags seek the player. The setProgress calls from seekrunnable report
		// fromUser false, so they never feed back into seekTo.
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
	 * Builds the share sheet for showDialog(0) without checking the id. As a managed dialog it is
	 * created on the first showDialog and reused afterwards, so getShareActions gathers the app
	 * list once per activity instance.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		this.sheet = getShareActions(new BottomSheet.Builder(this).grid().title("Share"), "Share with")
				.limit(R.integer.bs_initial_grid_row).build();
		return this.sheet;
	}

	/**
	 * Sets the play icon because the share click handler pauses running playback just before
	 * opening the sheet.
	 */
	private void openBottomSheetShare() {
		ivBtnPreview.setImageResource(R.drawable.video_play);
		showDialog(0);
	}

	/**
	 * Builds the share sheet from the apps that accept a video send intent carrying a file URI,
	 * after a fixed first entry with id 0 that opens FacebookShareActivity. The str argument is
	 * not read.
	 */
	private BottomSheet.Builder getShareActions(BottomSheet.Builder builder, String str) {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
		builder.sheet(0, getResources().getDrawable(R.drawable.ic_fb_share), "Facebook");
		final List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
		// sheet ids are list index + 1; id 0 is the Facebook entry
		for (int i = 0; i < queryIntentActivities.size(); i++) {
			// Skipped apps still use up their index, so ids stay index + 1. For the list [A, a
			// "facebook" package, B], the sheet shows A as 1 and B as 3, and tapping B gives which
			// 3, which maps back to index 2 below.
			if (!queryIntentActivities.get(i).activityInfo.packageName.contains("facebook")) {
				builder.sheet(i + 1, queryIntentActivities.get(i).loadIcon(packageManager),
						queryIntentActivities.get(i).loadLabel(packageManager));
			}
		}
		final Intent intent2 = intent;
		DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(VideoViewActivity.this, FacebookShareActivity.class);
					intent.putExtra("videourl", videoPath);
					startActivity(intent);
					return;
				}
				ActivityInfo activityInfo = queryIntentActivities.get(which - 1).activityInfo;
				ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
				// Clones the shared intent so each tap gets its own copy carrying the chosen
				// component. The flags start the target in a new task.
				Intent shareIntent = (Intent) intent2.clone();
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(componentName);
				startActivity(shareIntent);
			}
		};
		builder.listener(shareListener);
		return builder;
	}

	@Override
	public void onClick(View v) {

		// Shows the preview button when the video area is clicked during playback.
		if (v == rlScreenView)
		{
			if (videoview.isPlaying())
			{
				ivBtnPreview.setVisibility(View.VISIBLE);
			}
		}
	}

	class EmptyRunnable implements Runnable {
		public void run() {
		}
	}

}
