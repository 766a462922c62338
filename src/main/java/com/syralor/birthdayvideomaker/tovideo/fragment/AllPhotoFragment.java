package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.adapter.DisplayAllListAdapter;
import com.syralor.birthdayvideomaker.tovideo.object.AlbumImage;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows every image of one bucket in a three-column grid, with no orientation filter applied.
 */
public class AllPhotoFragment extends Fragment {

	public 	static ArrayList<AlbumImage> data = new ArrayList<AlbumImage>();
	RecyclerView rvAlubmPhotos;
	DisplayAllListAdapter allPhotoAdapter;
	Context pageContext;
	int bucketid;
	ImageLoader imageLoader;
	
	public AllPhotoFragment(Context context, ImageLoader imageLoader, int bucketID) {
		this.pageContext = context;
		this.imageLoader=imageLoader;
		this.bucketid =bucketID;
		Bundle args = new Bundle();
		args.putInt("bucketid", bucketID);
		setArguments(args);
	}

	/** Used by the framework when it recreates the fragment; onCreate takes the rest from the host and the arguments. */
	public AllPhotoFragment() {
		this.imageLoader=ImageLoader.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pageContext == null) {
			pageContext = getActivity();
			bucketid = getArguments().getInt("bucketid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_album_photos, container, false);
		setupRecyclerFeed(view);
		return view;
	}

	/**
	 * This Method is used to setup Recycler view
	 * @param view
	 */
	private void setupRecyclerFeed(View view) {
		rvAlubmPhotos = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		GridLayoutManager manager = new GridLayoutManager(pageContext, 3);
		rvAlubmPhotos.setLayoutManager(manager);
		
		// Utils.buckets.get(bucketid) must already hold this bucket; an empty bucket leaves the
		// grid with no adapter, so nothing is drawn.
		if(pageContext!=null && Utils.buckets.get(bucketid).images.size()>0 )
		{
			allPhotoAdapter = new DisplayAllListAdapter(pageContext,  imageLoader,bucketid);
			rvAlubmPhotos.setAdapter(allPhotoAdapter);
			allPhotoAdapter.notifyDataSetChanged();
		}
	}

}
