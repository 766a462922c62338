/*
 * Shows each album in the shared Utils.albumimage list as a row with a rounded cover image, its
 * name, and a badge with its count when that count is not zero. Rows are inflated once in
 * createDefaultFeedItem and filled again in bindDefaultFeedItem each time RecyclerView reuses
 * them, so every bind sets each view again rather than relying on earlier state. A tap on a row
 * reads the row's position from the view tag and hands it to the hosting FbAlbumListActivity.
 */
package com.syralor.birthdayvideomaker.tovideo.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FbAlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	private static final int VIEW_TYPE_DEFAULT = 1;
	private static final int VIEW_TYPE_LOADER = 2;
	/**
	 * Used both to inflate rows and, in onClick, cast to FbAlbumListActivity, so the adapter must
	 * be built with that activity as its context.
	 */
	private Context aContext;
	ImageLoader imageLoader;

	public FbAlbumListAdapter(Context context,ImageLoader imageLoader) {
		aContext = context;
		this.imageLoader=imageLoader;
	}

	@Override
	public int getItemCount() {
		// The row count follows the shared list directly, so after the list changes the adapter
		// has to be notified for the list on screen to match.
		return Utils.albumimage.size();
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


		// Empty URIs and load failures both show the trans color, and loaded images are cached in
		// memory and on disk as RGB_565, two bytes per pixel with no alpha. The displayer rounds
		// corners with a 1000-pixel radius.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.trans)
				.showImageOnFail(R.color.trans)
				.displayer(new RoundedBitmapDisplayer(1000))
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// album cover: first photo, or a fallback drawable for empty albums
		if(Utils.albumimage.get(position).imageData.size()>0)
		{
			String imgUrl=Utils.albumimage.get(position).imageData.get(0).ImgUrl.toString();
			imageLoader.displayImage(imgUrl, holder.ivAlbumPhoto,options);
		}
		else
		{

			// This URI goes through the same loader and options as a real cover, so the rounding
			// and caching apply to it too.
			String imgUrl="drawable://2130837557";
			imageLoader.displayImage(imgUrl, holder.ivAlbumPhoto,options);
		}

		holder.tvAlbumName.setText(Utils.albumimage.get(position).albumName);

		// Even rows get the darker grey and odd rows the lighter one, so position 0 is #eae8e8 and
		// position 1 is #f1f0f0. Both branches set a color because recycled rows keep the previous
		// one.
		if (position % 2 == 0) {
			holder.llGridParentCell.setBackgroundColor(Color
					.parseColor("#eae8e8"));
		} else {
			holder.llGridParentCell.setBackgroundColor(Color
					.parseColor("#f1f0f0"));
		}

		// A zero count clears both the text and the badge background, so a recycled row does not
		// keep another album's badge. Any other count, e.g. 3, shows "3" on the badge drawable.
		if(Utils.albumimage.get(position).count == 0)
		{
			holder.tvCount.setText("");
			holder.flCount.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			holder.tvCount.setText(String.valueOf(Utils.albumimage.get(position).count));
			holder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
		}

		// The position is stored on the clickable cell so the one shared listener can tell which
		// album was tapped.
		holder.llGridCell.setTag(position);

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
				R.layout.row_album_list, viewGroup, false);
		CellFeedViewHolder holder = new CellFeedViewHolder(rootView);

		holder.llGridParentCell = rootView.findViewById(R.id.llGridParentCell);
		holder.llGridCell = rootView.findViewById(R.id.llGridCell);
		// The adapter itself is the listener for every row, set once here rather than on each
		// bind.
		holder.llGridCell.setOnClickListener(this);

		holder.ivAlbumPhoto = rootView.findViewById(R.id.ivAlbumPhoto);
		holder.tvAlbumName = rootView.findViewById(R.id.tvAlbumName);
		holder.flCount = rootView.findViewById(R.id.flCount);
		holder.tvCount = rootView.findViewById(R.id.tvCount);

		return holder;
	}

	@Override
	public int getItemViewType(int position) {

		return VIEW_TYPE_DEFAULT;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llGridCell:
				
				// Reads the position set in bindDefaultFeedItem, so the tag reflects the last bind
				// of this recycled view.
				int position = (Integer) v.getTag();
				((FbAlbumListActivity) aContext).openAlbum(position);
				break;

			default:
				break;
		}
	}

	/**
	 * Caches the views of one row so binding does not look them up again.
	 */
	public static class CellFeedViewHolder extends RecyclerView.ViewHolder {

		LinearLayout llGridParentCell;

		RelativeLayout llGridCell;
		ImageView ivAlbumPhoto;
		CustomTextView tvAlbumName;

		FrameLayout flCount;
		CustomTextView tvCount;

		public CellFeedViewHolder(View view) {
			super(view);
		}
	}

	private void bindLoadingFeedItem(final CellFeedViewHolder holder) {

	}

}
