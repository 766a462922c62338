/*
 * Shows the photos of one album bucket in a two-page ViewPager and gathers every picked image into
 * a selection list. The first tab is labelled from the saved image mode and the second is "ALL".
 * The bucket index from the intent is used by the adapter, by onResume's check and by the back
 * path, which stores this bucket's picked count and returns RESULT_OK. Next runs
 * CollectSelectionTask, which empties the database table and copies each picked image from
 * Utils.buckets, Utils.albumimage and Utils.instaPhoto into the database and
 * Utils.selectImageList. It then chains SortSelectionTask, which orders the list by imgPos and
 * opens SelectImageActivity in a new task.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.fragment.ViewPagerDisplayPhotoAdapter;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class DisplayAlbumActivity extends AppCompatActivity {
	/**
	 * This is static so that setHeaderText() can be called without an instance. onDestroy clears
	 * it when it still holds that activity's view, so a destroyed activity is not kept alive.
	 */
	static CustomTextView toolbarTitle;
	TextView tvTabFirst, tvTabSecond;
	View viewFirst, viewSecond;
	ImageButton ivBtnBack, ivBtnNext;
	ViewPager pager;
	ViewPagerDisplayPhotoAdapter adapter;

	int bucketid;
	ImageLoader imageLoader;
	LinearLayout llParentView;
	Context mContext;

	int numberOfTabs = 2;

	/**
	 * Read from the intent and passed on unchanged to SelectImageActivity.
	 */
	int instaidx = 0;
	/**
	 * Blocks repeated taps on Next: it is set false once the tasks start and set true again only
	 * when nothing was picked.
	 */
	Boolean isNext = true;
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_display_album);
		mContext = this;
		Intent intent = getIntent();
		// Index into Utils.buckets, not a bucket key. It defaults to 0 when the extra is missing.
		bucketid = intent.getIntExtra("bucketid", 0);
		instaidx = intent.getIntExtra("instaidx", 0);
		llParentView = (LinearLayout) findViewById(R.id.llParentView);
		// Runs before findViews(), so llParentView must already be looked up here.
		startIntroAnimation();
		findViews();
		initImageLoader();

		String imageMode = PreferenceManager.getImageMode();
		// Only "square" and "portrait" are matched; any other mode gets the landscape label.
		if (imageMode.equals("square")) {
			tvTabFirst.setText("ONLY SQUARE");
		} else if (imageMode.equals("portrait")) {
			tvTabFirst.setText("ONLY PORTRAIT");
		} else {
			tvTabFirst.setText("ONLY LANDSCAPE");
		}
		tvTabSecond.setText("ALL");

		setViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The value read here matters less than whether the lookup throws. An index past the
			// end of Utils.buckets, for example after CollectSelectionTask cleared it, reaches the
			// catch, which restarts AlbumListActivity in a cleared task.
			String bucketid = Utils.buckets.get(this.bucketid).bucketId;
			if (imageLoader == null)
				initImageLoader();

		} catch (Exception e) {
			Intent intent = new Intent(mContext, AlbumListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	private void findViews() {
		toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
		setHeaderText();
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);

		tvTabFirst = (TextView) findViewById(R.id.tvTabFirst);
		tvTabFirst.setOnClickListener(onclickFirstTab);
		tvTabSecond = (TextView) findViewById(R.id.tvTabSecond);
		tvTabSecond.setOnClickListener(onclickSecondTab);

		viewFirst = findViewById(R.id.vFirstUnderline);
		viewSecond = findViewById(R.id.vSecondUnderline);
	}

	/**
	 * Reads toolbarTitle, so calling it before the first onCreate() has run findViews() throws a
	 * NullPointerException.
	 */
	public static void setHeaderText() {
		toolbarTitle.setText("Photos (" + Utils.noOfPics + ")");
	}
	
	OnClickListener onclickBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finishWithPickCount();
		}
	};



	OnClickListener onclickNext = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isNext)
			{
			// The dialog cannot be cancelled and stays up through both tasks. It is dismissed by
			// SortSelectionTask or by the branch for an empty selection.
			pdSelection = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pdSelection.setMessage("Preparing...");
			pdSelection.setCancelable(false);
			pdSelection.show();
			new CollectSelectionTask().execute();
				isNext = false;
			}
		}
	};
	OnClickListener onclickFirstTab = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// setTabSelection first resets both tabs to black with hidden underlines, so only the
			// tab highlighted next stays marked.
			setTabSelection();
			tvTabFirst.setTextColor(getResources()
					.getColor(R.color.primary_color));
			viewFirst.setVisibility(View.VISIBLE);
			pager.setCurrentItem(0);
		}
	};

	OnClickListener onclickSecondTab = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setTabSelection();
			tvTabSecond.setTextColor(getResources().getColor(
					R.color.primary_color));
			viewSecond.setVisibility(View.VISIBLE);
			pager.setCurrentItem(1);
		}
	};

	private void setTabSelection() {
		tvTabFirst.setTextColor(getResources().getColor(R.color.black));
		viewFirst.setVisibility(View.INVISIBLE);
		tvTabSecond.setTextColor(getResources().getColor(R.color.black));
		viewSecond.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The static field is cleared only while it still points at this instance's view. If a
		// newer instance has already stored its own title view, the comparison fails and that view
		// is kept.
		if (toolbarTitle == findViewById(R.id.toolbar_title)) {
			toolbarTitle = null;
		}
		if (imageLoader!=null){
			// ImageLoader.getInstance() returns the library's shared singleton, so these calls
			// clear caches shared by every screen that uses it. Nulling the field only drops this
			// activity's reference.
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			imageLoader = null;
		}
	}

	private class CollectSelectionTask extends AsyncTask<Void, Void, String> {
		/**
		 * Opened in onPreExecute on the UI thread. deleteAll empties the stored image details, so
		 * after the run the table holds only what doInBackground adds.
		 */
		AssetsDataBaseHelper db = null;

		@Override
		protected void onPreExecute() {
			try {
				db = new AssetsDataBaseHelper(mContext);
				db.deleteAll();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				ImageSelect imgSelect;
				int size = Utils.buckets.size();
				// The three sources are scanned in order: buckets, albumimage, then instaPhoto. An
				// image counts as picked when its imgPos is 0 or more, and that imgPos later
				// becomes the sort key.
				for (int i = 0; i < size; i++) {

					int sizeimg = Utils.buckets.get(i).images.size();
					for (int j = 0; j < sizeimg; j++) {
						int imgPos = Utils.buckets.get(i).images.get(j).imgPos;

						if (imgPos >= 0) {

							imgSelect = new ImageSelect();
							// The counter is read, raised and saved for each image, so ids keep
							// growing across runs. For example, a stored 5 gives the first image 6
							// and the next image 7.
							int indexId = PreferenceManager.getIndexId();
							++indexId;
							PreferenceManager.setIndexId(indexId);
							imgSelect.indexId = indexId;
							imgSelect.imgId = Utils.buckets.get(i).images
									.get(j).imgId;
							imgSelect.imgUri = Utils.buckets.get(i).images
									.get(j).imgUri.toString();
							imgSelect.cropIndex = -1;
							imgSelect.isFb = false;
							imgSelect.imgPos = imgPos;
							imgSelect.isDropBox = false;
							db.addImageDetail(imgSelect);
							Utils.selectImageList.add(imgSelect);

						}
					}
				}
				int size1 = Utils.albumimage.size();
				for (int i = 0; i < size1; i++) {
					int sizeimg = Utils.albumimage.get(i).imageData.size();
					for (int j = 0; j < sizeimg; j++) {
						int imgPos = Utils.albumimage.get(i).imageData.get(j).imgPos;
						if (imgPos >= 0) {
							imgSelect = new ImageSelect();
							int indexId = PreferenceManager.getIndexId();
							++indexId;
							PreferenceManager.setIndexId(indexId);

							imgSelect.indexId = indexId;
							// These entries have no imgId, so -1 is stored. isFb is set true,
							// which marks them apart from bucket images.
							imgSelect.imgId = -1;

							imgSelect.imgUri = Utils.albumimage.get(i).imageData
									.get(j).ImgUrl.toString();
							imgSelect.cropIndex = -1;
							imgSelect.isFb = true;
							imgSelect.imgPos = imgPos;
							imgSelect.isDropBox = false;
							db.addImageDetail(imgSelect);
							Utils.selectImageList.add(imgSelect);

							// The pick is cleared after copying, so this image is not collected
							// again. Bucket images are not reset one by one; Utils.buckets is
							// cleared as a whole in onPostExecute.
							Utils.albumimage.get(i).imageData.get(j).imgPos = -1;
							Utils.albumimage.get(i).count = 0;
						}
					}
				}
				int size2 = Utils.instaPhoto.size();
				for (int m = 0; m < size2; m++) {
					int imgPos = Utils.instaPhoto.get(m).imgPos;
					if (imgPos >= 0) {
						imgSelect = new ImageSelect();
						int indexId = PreferenceManager.getIndexId();
						++indexId;
						PreferenceManager.setIndexId(indexId);
						imgSelect.indexId = indexId;
						imgSelect.imgId = -1;
						imgSelect.imgUri = Utils.instaPhoto.get(m).ImgUrl;
						imgSelect.cropIndex = -1;
						imgSelect.isFb = true;
						imgSelect.imgPos = imgPos;
						imgSelect.isDropBox = false;
						Utils.instaPhoto.get(m).imgPos = -1;
						db.addImageDetail(imgSelect);
						Utils.selectImageList.add(imgSelect);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is only appended to here, so entries left from an earlier run also count
			// toward this check.
			if (Utils.selectImageList.size() > 0) {
				if (Utils.buckets.size() > 0){
					Utils.buckets.clear();
				}
				if (Utils.dropPhoto.size() > 0){
					Utils.dropPhoto.clear();
				}
				if (Utils.arrlink.size() > 0){
					Utils.arrlink.clear();
				}
				if (Utils.arraySelList.size() > 0){
					Utils.arraySelList.clear();
				}

				if (db != null) {
					db.close();
				}
				new SortSelectionTask().execute();
			} else {
				// This branch is reached when nothing was picked. It closes the dialog and the
				// database and allows Next to be tapped again.
				if (pdSelection != null)
					if (pdSelection.isShowing())
						pdSelection.dismiss();

				if (db != null) {
					db.close();
				}
				isNext = true;
				Toast.makeText(mContext, "Select At Least One Image",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	ProgressDialog pdSelection = null;

	// Sorts the selected images by position, then opens the selection screen
	class SortSelectionTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			// Sorts in ascending imgPos order, so positions 2, 0, 1 become 0, 1, 2.
			// Collections.sort is stable, so equal positions keep the order in which they were
			// collected.
			Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
				@Override
				public int compare(ImageSelect first, ImageSelect second) {
					return Integer.valueOf(first.getImgPos()).compareTo(
							second.getImgPos());
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pdSelection != null)
				if (pdSelection.isShowing())
					pdSelection.dismiss();
			Intent intent = new Intent(DisplayAlbumActivity.this,
				SelectImageActivity.class);
				intent.putExtra("instaidx", instaidx);
			// NEW_TASK together with CLEAR_TASK removes this activity and the back stack, so
			// pressing back in SelectImageActivity does not return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
	
	private static final int ANIM_DURATION_ACTIVITY = 300;

	private void startIntroAnimation() {
		// The view starts one screen width to the left and slides to 0 over 300 ms after a 300 ms
		// delay. animate() starts the animation without an explicit start call.
		llParentView.setTranslationX(-Utils.getScreenWidth());
		
		llParentView.animate()
		.translationX(0)
		.setDuration(ANIM_DURATION_ACTIVITY)
		.setStartDelay(ANIM_DURATION_ACTIVITY);

	}

	private void setViewPager() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets numberOfTabs (2) pages, the bucket index and the activity's
		// imageLoader, so initImageLoader must run first.
		adapter = new ViewPagerDisplayPhotoAdapter(getSupportFragmentManager(),
				numberOfTabs, this, imageLoader, bucketid);

		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				setTabSelection();

				if (position == 0) {
					tvTabFirst.setTextColor(getResources().getColor(
							R.color.primary_color));
					viewFirst.setVisibility(View.VISIBLE);
					// The adapter is refreshed on every page change, so each tab switch rebuilds
					// the pages.
					adapter.notifyDataSetChanged();
				} else if (position == 1) {
					tvTabSecond.setTextColor(getResources().getColor(
							R.color.primary_color));
					viewSecond.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

	}

	private void finishWithPickCount() {
		// Moves the counter from 0 to 1 on the first exit; any other value is left unchanged.
		if (PreferenceManager.getShowCaseCounter() == 0) {
			PreferenceManager.setShowCaseCounter(1);
		}

		// Throws if bucketid is past the end of Utils.buckets. The count written here is the
		// number of picked images in this bucket.
		int sizeImg = Utils.buckets.get(bucketid).images.size();
		int pickedCount = 0;
		// Counts the images whose imgPos is 0 or more. For example, imgPos values 0, -1 and 3 give
		// a count of 2.
		for (int j = 0; j < sizeImg; j++) {
			if (Utils.buckets.get(bucketid).images.get(j).imgPos >= 0) {
				++pickedCount;
			}
		}
		Utils.buckets.get(bucketid).count = pickedCount;
		// The caches are cleared but the loader is kept; onDestroy later drops the reference.
		if (imageLoader!=null){
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithPickCount();
	}

	private void initImageLoader() {
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Images fade in over 400 ms,
		// and WeakMemoryCache lets the garbage collector reclaim cached bitmaps.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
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
