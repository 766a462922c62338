/*
 * Hosts MyDraftsFragment in R.id.framefragment under a centred "My Drafts" toolbar title. It first
 * sets up an image loader and passes it to the fragment. The toolbar's back button behaves like
 * system back, and the next button is hidden.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyDraftsFragment;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DraftActivity extends AppCompatActivity {
	ImageButton ivBtnBack, ivBtnNext;
	CustomTextView toolbarTitle;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft);
		// Must run before the fragment is built, because the fragment is given imageLoader in its
		// constructor.
		initImageLoader();

		MyDraftsFragment draftsFragment = new MyDraftsFragment(this, imageLoader);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Replaces rather than adds, so after the activity is recreated the fragment restored from
		// saved state gives way to the new one instead of both being present.
		transaction.replace(R.id.framefragment, draftsFragment);
		transaction.commit();

		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("My Drafts");

		// The cast requires the title's parent to be a Toolbar; any other parent throws
		// ClassCastException. Changing the gravity only takes effect once the params are set back
		// on the view.
		Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams)toolbarTitle.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER;
		toolbarTitle.setLayoutParams(layoutParams);

		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);

		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		// GONE also removes the button from the layout, so it takes up no space in the toolbar.
		ivBtnNext.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	OnClickListener onclickBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends the toolbar's back button through the same path as the system back key.
			onBackPressed();
		}
	};
	
	private void initImageLoader() {
		// Uses the same options and memory cache as DisplayAlbumActivity.initImageLoader: memory
		// and disk caching, RGB_565 bitmaps and a 400 ms fade-in.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(options).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
