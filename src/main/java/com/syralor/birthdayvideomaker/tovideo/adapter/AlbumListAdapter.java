/*
 * Shows one square cell per gallery album, with its cover image, its name and a count badge, and
 * puts a banner ad into chosen rows when the network checks pass. The constructor copies the
 * albums and fills the shared Utils.adPositions list. onBindViewHolder passes each row to
 * bindDefaultFeedItem. Rows 0 and 1 can show a count set through changeData, while other rows look
 * up their count in the shared Utils.buckets. Tapping a cell sends its stored position to
 * AlbumListActivity.callBucketDisplay, so the context must be that activity.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.object.GallaryAlbum;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Used to inflate rows and build ad views, and cast to AlbumListActivity on click, so it must
     * be that activity.
     */
    private Context aContext;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final int VIEW_TYPE_DEFAULT = 1;
	ArrayList<GallaryAlbum> data = new ArrayList<GallaryAlbum>();
	ImageLoader imageLoader;
	
	/**
	 * The list is copied, so later changes to albums are not seen here. Ad rows are 2, 12, 22 and
	 * so on: the loop adds pos before testing it, so one value past the list size can be stored.
	 * For example, 15 albums gives 2 and 12, then 22, where the loop stops. With 0 or 1 album no
	 * row gets an ad.
	 */
	public AlbumListAdapter(Context aContext, ImageLoader imageLoader, ArrayList<GallaryAlbum> albums) {
		this.aContext=aContext;
		this.imageLoader=imageLoader;
		data.addAll(albums);
		// Utils.adPositions is a static list reached through Utils, so it is emptied first;
		// otherwise ad rows from an earlier adapter would remain alongside the new ones.
		Utils.adPositions.clear();
		int pos=2;
		for (int i = 1; i < data.size(); i++) {
			Utils.adPositions.add(pos);
			if (pos>data.size())
			{
				break;
			}
			pos+=10;  // rows that get an ad view
		}
	}
	
	/**
	 * Writes the count into this adapter's own copy, which only rows 0 and 1 read when bound. The
	 * position must be a valid index or get throws. Every row is then redrawn, not just the
	 * changed one.
	 */
	public void changeData(int position, int count) {
		data.get(position).count = count;
		notifyDataSetChanged();
	}
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;

        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, cellFeedViewHolder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(cellFeedViewHolder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder cellFeedViewHolder) {

        // The loader fetches the cover in the background into the recycled ImageView; imgUri must
        // be non-null for toString.
        imageLoader.displayImage(data.get(position).imgUri.toString(), cellFeedViewHolder.ivAlbumPhoto);

        cellFeedViewHolder.tvAlbumName.setText(String.valueOf(data.get(position).bucketName));

        // The row position is kept as the tag so onClick can tell which album was tapped.
        cellFeedViewHolder.llGridCell.setTag(position);

        // Shades alternate by parity: row 3 gets "#f1f0f0", row 4 gets "#eae8e8".
        if((position%2)==0) cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
        // Hidden and emptied first because holders are recycled, so a row that showed an ad must
        // not keep it when rebound to another position.
        cellFeedViewHolder.adContainer.setVisibility(View.GONE);
        cellFeedViewHolder.adContainer.removeAllViews();
        // An ad appears only when Utils.isInternetConnected, the adPositions lookup and
        // Glob.isOnline all pass; if any fails, the container stays hidden and empty from the
        // reset above.
        if (Utils.isInternetConnected(aContext)) {
            if (Utils.adPositions.contains(position)) {

                if (Glob.isOnline(aContext)) {
                    AdView adView = new AdView(aContext);
                    // The AdView needs its size and unit id before loadAd is called.
                    adView.setAdSize(AdSize.LARGE_BANNER);
                    adView.setAdUnitId(Glob.Banner);

                    // A new AdView is added on every bind of an ad row, in place of the earlier one.
                    cellFeedViewHolder.adContainer.addView(adView);
                    cellFeedViewHolder.adContainer.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }
        }

        // Rows 0 and 1 take a count set on data itself (changeData); otherwise an album looks up
        // its count in Utils.buckets by bucket id.
        if((position == 0 || position == 1) && data.get(position).count != 0) {
            if(data.get(position).count==0)
            {
                cellFeedViewHolder.tvCount.setText("");
                cellFeedViewHolder.flCount.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                cellFeedViewHolder.tvCount.setText(String.valueOf(data.get(position).count));
                cellFeedViewHolder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
            }
        }
        else {
            // Every entry is scanned, not just the first match, so the cost grows with the number
            // of buckets.
            int size = Utils.buckets.size();
            // Cleared before the lookup so an album with no entry in Utils.buckets shows no
            // badge. If several entries share the bucket id, the last one wins.
            cellFeedViewHolder.tvCount.setText("");
            cellFeedViewHolder.flCount.setBackgroundColor(Color.TRANSPARENT);

            if (size > 0) {
                for (int j = 0; j < size; j++) {
                    // Matches by equals on bucketId, so each Utils.buckets entry needs a non-null
                    // bucketId.
                    if (Utils.buckets.get(j).bucketId.equals(data.get(position).bucketId)) {

                        if (Utils.buckets.get(j).count == 0) {
                            cellFeedViewHolder.tvCount.setText("");
                            cellFeedViewHolder.flCount.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            cellFeedViewHolder.tvCount.setText(String.valueOf(Utils.buckets.get(j).count));
                            cellFeedViewHolder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
                        }
                    }
                }
            }
        }

    }

    private void bindLoadingFeedItem(final CellFeedViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case VIEW_TYPE_DEFAULT:
                View v = LayoutInflater.from(aContext).inflate(R.layout.row_album_list, parent, false);
                CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(v);
                cellFeedViewHolder.llGridParentCell = (LinearLayout) v.findViewById(R.id.llGridParentCell);
                cellFeedViewHolder.llGridCell = (RelativeLayout) v.findViewById(R.id.llGridCell);
                cellFeedViewHolder.llGridCell.setOnClickListener(this);
                cellFeedViewHolder.ivAlbumPhoto = (ImageView) v.findViewById(R.id.ivAlbumPhoto);
                cellFeedViewHolder.tvAlbumName = (CustomTextView) v.findViewById(R.id.tvAlbumName);
                cellFeedViewHolder.flCount = (FrameLayout) v.findViewById(R.id.flCount);
                cellFeedViewHolder.tvCount = (CustomTextView) v.findViewById(R.id.tvCount);
                cellFeedViewHolder.adContainer = (RelativeLayout) v.findViewById(R.id.lladdview);
                // The cell is square with a side of half MainActivity.width; for example a width
                // of 1080 gives 540 by 540, and integer division drops the remainder for odd
                // widths.
                cellFeedViewHolder.llGridCell.getLayoutParams().height = MainActivity.width/2;
                cellFeedViewHolder.llGridCell.getLayoutParams().width = MainActivity.width/2;
                holder = cellFeedViewHolder;
                break;
        }

        return holder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag holds the int set at bind time; String.valueOf and parseInt turn it back
            // into the album index passed to the activity.
            case R.id.llGridCell:
                ((AlbumListActivity)aContext).callBucketDisplay(Integer.parseInt(String.valueOf(v.getTag())));
                break;
        }
    }

    /**
     * Its fields are filled once in onCreateViewHolder, so each bind reuses them without further
     * findViewById calls.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llGridParentCell;
        RelativeLayout llGridCell;
        ImageView ivAlbumPhoto;
        CustomTextView tvAlbumName;
        FrameLayout flCount;
        CustomTextView tvCount;
        RelativeLayout adContainer;

        public CellFeedViewHolder(View itemView) {
            super(itemView);

        }
    }

}
