/*
 * Shows song titles from a MediaStore audio cursor and returns the tapped song's file path and
 * title as the result of AudioSelectActivity. The cursor is shared state: binding and clicking
 * both move it to a row before reading, and changeCursor swaps it and redraws all rows. The row
 * count comes from MusicListFragment.songCount rather than from the cursor.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AudioSelectActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.MusicListFragment;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context aContext;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final int VIEW_TYPE_DEFAULT = 1;
	/**
	 * The cursor must contain the TITLE and DATA columns, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	private Cursor cursor;
	
	public AudioListAdapter(Context aContext, Cursor cursor) {
		this.aContext=aContext;
		this.cursor=cursor;
	}
	
	/**
	 * Only the cursor is replaced here; the row count still comes from songCount, which has to
	 * match the new cursor.
	 */
	public void changeCursor(Cursor query) {
		cursor=query;
		notifyDataSetChanged();
	}
	
    /**
     * Count comes from MusicListFragment.songCount, not from the cursor, so the two must agree or
     * moveToPosition fails and the reads throw.
     */
    @Override
    public int getItemCount() {
        return MusicListFragment.songCount;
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

        // The cursor is moved on every bind because recycled rows can be bound in any order.
        cursor.moveToPosition(position);

        cellFeedViewHolder.tvDisplayName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)));

        // The position is kept as the tag so onClick can move the cursor back to this row.
        cellFeedViewHolder.rlGridCell.setTag(position);

        // Shades alternate by parity, as in the album list: even rows "#eae8e8", odd rows
        // "#f1f0f0".
        if((position%2)==0) cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else cellFeedViewHolder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));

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
                View v = LayoutInflater.from(aContext).inflate(R.layout.row_audio_list, parent, false);
                CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(v);
                cellFeedViewHolder.llGridParentCell = (LinearLayout) v.findViewById(R.id.llGridParentCell);
                cellFeedViewHolder.rlGridCell = (RelativeLayout) v.findViewById(R.id.rlGridCell);
                // One listener, this adapter, serves every row; the tag set at bind time tells the
                // rows apart.
                cellFeedViewHolder.rlGridCell.setOnClickListener(this);
                cellFeedViewHolder.tvDisplayName = (CustomTextView) v.findViewById(R.id.tvDisplayName);
                holder = cellFeedViewHolder;
                break;

        }

        return holder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlGridCell:
                // INITIALIZING COLUMN INDEX AND INTENT //

                cursor.moveToPosition(Integer.parseInt(String.valueOf(v.getTag())));
                // The DATA column gives the song's file path, which becomes the "audiopath" extra.
                int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.DATA);

                // PASSING SONG'S PATH BACK TO AudioSelectActivity //
                String selectedItemPath = cursor.getString(column_index);
                // The result intent carries only the two extras. It is set with RESULT_OK and the
                // activity then finishes, so one tap ends the selection screen; aContext must be
                // an AudioSelectActivity or the cast throws.
                Intent intent = new Intent();
                intent.putExtra("audiopath", selectedItemPath);
                intent.putExtra("audioname", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE)));
                ((AudioSelectActivity) aContext).setResult(Activity.RESULT_OK, intent);
                ((AudioSelectActivity) aContext).finish();
                break;
        }
    }

    /**
     * Its fields are filled once in onCreateViewHolder, so each bind reuses them without further
     * findViewById calls.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llGridParentCell;
        RelativeLayout rlGridCell;
        CustomTextView tvDisplayName;

        public CellFeedViewHolder(View itemView) {
            super(itemView);

        }
    }
}
