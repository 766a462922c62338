/*
 * Shows one image bucket from Utils.buckets as a three-column grid, filtered by the image mode
 * saved in PreferenceManager. When the view is built, setupRecyclerFeed starts
 * LoadBucketImagesTask, which shows a modal progress dialog and rebuilds the static data list off
 * the main thread from the bucket's images. It then either attaches a DisplayListAdapter or, if
 * reading the bucket threw, restarts AlbumListActivity in a cleared task. The bucket id is also
 * kept in the fragment arguments so onCreate can restore it after recreation.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.DisplayListAdapter;
import com.syralor.birthdayvideomaker.tovideo.object.AlbumImage;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DisplayPhotoFragment extends Fragment {

	/**
	 * Filled by LoadBucketImagesTask with the images that pass the mode filter. It is static, so
	 * every instance shares it and each load overwrites what an earlier one built.
	 */
	public 	static ArrayList<AlbumImage> data = new ArrayList<AlbumImage>();

	RecyclerView rvAlubmPhotos;
	DisplayListAdapter photoAdapter;
	/**
	 * Static, so the last created fragment's context is the one the task and dialog use.
	 */
	static Context pageContext;
	/**
	 * Key into Utils.buckets; it is also stored under "bucketid" in the arguments so it outlives
	 * recreation.
	 */
	int bucketid;
	ImageLoader imageLoader;

	public DisplayPhotoFragment(Context context, ImageLoader imageLoader, int bucketID) {
		pageContext = context;
		this.imageLoader = imageLoader;
		this.bucketid = bucketID;
		Bundle args = new Bundle();
		args.putInt("bucketid", bucketID);
		setArguments(args);
	}

	/** Used by the framework when it recreates the fragment; onCreate takes the rest from the host and the arguments. */
	public DisplayPhotoFragment() {
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is the context every constructor caller passes; a recreated fragment must not
		// keep the destroyed activity's.
		pageContext = getActivity();
		bucketid = getArguments().getInt("bucketid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_album_photos, container, false);
		setupRecyclerFeed(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * This Method is used to setup Recycler view
	 * @param view
	 */
	private void setupRecyclerFeed(View view) {
		rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		GridLayoutManager manager = new GridLayoutManager(pageContext, 3);
		rvAlubmPhotos.setLayoutManager(manager);

		// With no context the task is not started, so the grid stays without an adapter and shows
		// nothing.
		if(pageContext != null ) {
			new LoadBucketImagesTask().execute();
		}
	}


	private class LoadBucketImagesTask extends AsyncTask<Void, Void, Boolean> 
	{
		ProgressDialog pdmedia=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pdmedia = new ProgressDialog(pageContext, R.style.AppDialogTheme);
			pdmedia.setMessage("Loading...");
			pdmedia.setCancelable(false);
			pdmedia.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread; clearing first keeps images from an earlier load from
			// piling up in the shared list.
			if(data.size() > 0)
				data.clear();

			// There are three cases: "portrait" keeps only images taller than wide, "landscape"
			// only wider than tall, and any other value keeps every image. A square image, say
			// 1000 by 1000, passes neither strict test, so it appears only in the third case.
			String sImgMode = PreferenceManager.getImageMode();

			try
			{
				// Any exception here, such as no bucket under bucketid, ends the task with false,
				// which onPostExecute turns into a return to the album list.
				int imageCount = Utils.buckets.get(bucketid).images.size();
				for(int i = 0; i < imageCount; i++)
				{
					AlbumImage albumObject = new AlbumImage();

					int width = Utils.buckets.get(bucketid).images.get(i).width;
					int height = Utils.buckets.get(bucketid).images.get(i).height;
					if(sImgMode.equals("portrait")){

						if(width < height){
							albumObject.imgId = Utils.buckets.get(bucketid).images.get(i).imgId;
							albumObject.imgUri = Utils.buckets.get(bucketid).images.get(i).imgUri;
							albumObject.imgPos = Utils.buckets.get(bucketid).images.get(i).imgPos;
							// index is the position in the bucket, not in data. With a portrait
							// filter over sizes 800x600 then 600x800, the single entry added gets
							// index 1.
							albumObject.index  = i;
							data.add(albumObject);
						}
					}else if (sImgMode.equals("landscape")){

						if(height < width){
							albumObject.imgId = Utils.buckets.get(bucketid).images.get(i).imgId;
							albumObject.imgUri = Utils.buckets.get(bucketid).images.get(i).imgUri;
							albumObject.imgPos = Utils.buckets.get(bucketid).images.get(i).imgPos;
							albumObject.index  = i;
							data.add(albumObject);
						}
					}
					else{

						albumObject.imgId = Utils.buckets.get(bucketid).images.get(i).imgId;
						albumObject.imgUri = Utils.buckets.get(bucketid).images.get(i).imgUri;
						albumObject.imgPos = Utils.buckets.get(bucketid).images.get(i).imgPos;
						albumObject.index  = i;
						data.add(albumObject);
					}
				}
			}catch(Exception e){
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The dialog is dismissed first on both outcomes.
			if(pdmedia!=null && pdmedia.isShowing())
				pdmedia.dismiss();			
			if(result)
			{
				photoAdapter = new DisplayListAdapter(pageContext,  imageLoader, bucketid);
				rvAlubmPhotos.setAdapter(photoAdapter);
				photoAdapter.notifyDataSetChanged();
			}
			else if(!result)
			{
				// On failure the album list becomes the root of a fresh task and the host activity
				// is finished.
				Intent intent = new Intent(pageContext, AlbumListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

}
