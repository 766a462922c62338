/*
 * Lays out the photos of one album from Utils.albumimage as grid cells whose height is a third of
 * the screen width, with an overlay that marks selected photos. A photo is selected when its
 * imgPos is zero or more. A tap on the overlay gives it the next value from the PreferenceManager
 * counter, or sets it back to -1, and moves the static count and Utils.noOfPics together before
 * refreshing the header of AlbumPhotosListActivity. Cells play a scale-in animation as they are
 * bound until the last photo has been shown, and after that animations stay locked.
 */
package com.syralor.birthdayvideomaker.tovideo.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Photo grid for a single album at albumPosition in Utils.albumimage; tapping toggles selection and
 * updates the shared counters.
 */
public class FbPhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private static final int VIEW_TYPE_DEFAULT = 1;
	private static final int VIEW_TYPE_LOADER = 2;
	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
	private Context aContext;
	ImageLoader imageLoader;

	/**
	 * Static, so it is shared by every instance and keeps its value between albums.
	 */
	public static int count=0;
	/**
	 * Highest position bound so far, compared in animatePhoto with the last index.
	 */
	private int lastAnimatedItem = 0;
	private boolean lockedAnimations = false;

	int albumPosition=0;
	/**
	 * Photo count taken at construction; animatePhoto compares against it, so it does not follow
	 * later changes to the album.
	 */
	int itemCount=0;

	public FbPhotoGridAdapter(Context context,ImageLoader imageLoader,int pos) {
		aContext = context;
		this.imageLoader=imageLoader;
		albumPosition=pos;
		itemCount=getItemCount();
	}

	@Override
	public int getItemCount() {
		return Utils.albumimage.get(albumPosition).imageData.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

		CellFeedViewHolder holder = (CellFeedViewHolder) viewHolder;

		if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
			bindDefaultFeedItem(position, holder);
		} else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
			bindLoadingFeedItem(holder);
		}
	}

	private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {


		// No empty-URI or failure image is set, so only the transparent placeholder is shown while
		// loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		String imgUrl=Utils.albumimage.get(albumPosition).imageData.get(position).ImgUrl;

		imageLoader.displayImage(imgUrl, holder.ivPhoto,options);

		// The overlay carries its holder so onClick can find the current position of the tapped
		// cell.
		holder.ivSelection.setTag(holder);

		animatePhoto(holder);

		if (lastAnimatedItem < position)
		{
			lastAnimatedItem = position;
		}

		// Both branches reset the overlay because a recycled cell may still show another photo's
		// state.
		if(Utils.albumimage.get(albumPosition).imageData.get(position).imgPos>=0)
		{
			holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
			holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
		}
		else
		{	
			holder.ivSelectionIcon.setImageBitmap(null);
			holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		switch (viewType) {
			case VIEW_TYPE_DEFAULT:
				viewHolder = createDefaultFeedItem(viewGroup);
				break;
		}

		return viewHolder;
	}

	private RecyclerView.ViewHolder createDefaultFeedItem(ViewGroup viewGroup) {
		View rootView = LayoutInflater.from(aContext).inflate(
				R.layout.row_photo_list, viewGroup, false);
		CellFeedViewHolder holder = new CellFeedViewHolder(rootView);
		holder.flGridCell=rootView.findViewById(R.id.flGridCell);
		holder.ivPhoto = rootView.findViewById(R.id.ivPhoto);
		// One LayoutParams instance sized to a third of the screen width, e.g. 360 px on a 1080-px
		// screen, is shared by the photo and the overlay so the two line up exactly.
		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScreenWidth()/3);
		holder.ivPhoto.setLayoutParams(layoutParams);

		holder.ivSelection = rootView.findViewById(R.id.ivSelection);
		holder.ivSelection.setOnClickListener(this);
		holder.ivSelection.setLayoutParams(layoutParams);

		holder.ivSelectionIcon = rootView.findViewById(R.id.ivSelectionIcon);


		return holder;
	}

	@Override
	public int getItemViewType(int position) {

		return VIEW_TYPE_DEFAULT;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivSelection:
				CellFeedViewHolder holder=(CellFeedViewHolder)v.getTag();
				
				// getPosition gives the holder's current position, so the tap maps to the right
				// photo even after scrolling has recycled the cell.
				if(Utils.albumimage.get(albumPosition).imageData.get(holder.getPosition()).imgPos>=0)
				{
					Utils.albumimage.get(albumPosition).imageData.get(holder.getPosition()).imgPos=-1;
					count--;

					holder.ivSelectionIcon.setImageBitmap(null);
					holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);

					Utils.noOfPics--;

					AlbumPhotosListActivity.setHeaderText();
				}
				else
				{
					
					// The counter only goes up and is not lowered on deselect, so imgPos records
					// selection order. For example, with the counter at 5 this photo gets 5 and
					// the next selection gets 6, even if one is cleared in between.
					int imgpos=PreferenceManager.getCounter();

					Utils.albumimage.get(albumPosition).imageData.get(holder.getPosition()).imgPos=imgpos;
					PreferenceManager.setCounter(imgpos+1);

					count++;

					holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
					holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));

					Utils.noOfPics++;

					AlbumPhotosListActivity.setHeaderText();
				}

				break;

			default:
				break;
		}
	}

	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		FrameLayout flGridCell;
		ImageView ivPhoto;
		ImageView ivSelection;		
		ImageView ivSelectionIcon;

		public CellFeedViewHolder(View view) {
			super(view);
		}
	}

	private void bindLoadingFeedItem(final CellFeedViewHolder holder) {

	}



	// Scale-in animation until the last item has been shown once
	private void animatePhoto(CellFeedViewHolder holder) {

		if (!lockedAnimations) {
			// Binding the last photo sets lastAnimatedItem only after this check, so the lock
			// takes effect on the next bind. For example, with 10 photos the bind after position 9
			// still animates, and every later bind is static.
			if (lastAnimatedItem == itemCount - 1) {
				setLockedAnimations(true);
			}

			holder.flGridCell.setScaleY(0);
			holder.flGridCell.setScaleX(0);

			// Each bound cell starts at scale 0 and grows to full size over 200 ms after a 500 ms
			// delay.
			holder.flGridCell.animate().scaleY(1).scaleX(1).setDuration(200)
					.setInterpolator(INTERPOLATOR).setStartDelay(500).start();
		}
	}

	/**
	 * Can also be called from outside to turn animations off or on again.
	 */
	public void setLockedAnimations(boolean lockedAnimations) {
		this.lockedAnimations = lockedAnimations;
	}

}
