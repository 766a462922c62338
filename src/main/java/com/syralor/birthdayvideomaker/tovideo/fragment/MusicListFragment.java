/*
 * Lists audio tracks flagged as music in the external media store in a vertical list backed by an
 * AudioListAdapter. onCreate shows a toast when external storage is read-only, shared or not
 * mounted. onCreateView builds the list from createCursor and registers a local broadcast receiver
 * for the "searchmusic" action. Each such broadcast runs createCursor again and swaps the new
 * cursor into the adapter. createCursor also records the row count in the static songCount, and
 * onDestroy unregisters the receiver and closes the last cursor made.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AudioSelectActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.AudioListAdapter;

public class MusicListFragment extends Fragment {

	RecyclerView rvSongList;
	AudioListAdapter audioAdapter;
	Context mContext;
	private boolean mShowAll;
    /**
     * Row count of the most recent cursor from createCursor; it is static, so it holds the last
     * value set by any instance.
     */
    public static int songCount;

    /**
     * Each "searchmusic" broadcast triggers a fresh query through refreshListView.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshListView(intent.getStringExtra("message"));
		}
	};

	public MusicListFragment(Context context) {
		this.mContext = context;
	}

	/** Used by the framework when it recreates the fragment; the context comes from the host in onCreate. */
	public MusicListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) mContext = getActivity();
		// The checks run in order: read-only and shared each get their own message, and any other
		// state that is not plain mounted gets the no-card message. The list is built afterwards
		// in every case.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			Toast.makeText(mContext, getResources().getText(R.string.sdcard_readonly),
					Toast.LENGTH_SHORT).show();

		}
		else if (status.equals(Environment.MEDIA_SHARED)){
			Toast.makeText(mContext, getResources().getText(R.string.sdcard_shared),
					Toast.LENGTH_SHORT).show();			
		}
		else if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, getResources().getText(R.string.no_sdcard),
					Toast.LENGTH_SHORT).show();			
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_album_photos, container, false);
		setupRecyclerFeed(view);
		// The receiver is registered each time the view is built and removed in onDestroy.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
				new IntentFilter("searchmusic"));
		return view;
	}

	/**
	 * This Method is used to setup Recycler view
	 * @param view
	 */
	private void setupRecyclerFeed(View view) {
		rvSongList = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		// Returning 300 from getExtraLayoutSpace makes the manager lay out 300 extra pixels beyond
		// the visible area, so rows just off screen are bound before they scroll in.
		LinearLayoutManager  manager = new LinearLayoutManager(mContext) {
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				return 300;
			}
		};
		rvSongList.setLayoutManager(manager);
		audioAdapter = new AudioListAdapter(mContext, createCursor());
		rvSongList.setAdapter(audioAdapter);
	}

	/**
	 * Does nothing until setupRecyclerFeed has made the adapter; after that every call hands it a
	 * newly queried cursor.
	 */
	private void refreshListView(String string) {
		if(audioAdapter != null)
		{
			audioAdapter.changeCursor(createCursor());
		}
	}


	/**
	 * The projection has ten columns. The last entry is the content URI wrapped in double quotes,
	 * so SQL reads it as a string literal and every row carries it as a constant column. The
	 * trailing comments give each column's index.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID, // 0
		MediaStore.Audio.Media.DATA, // 1
		MediaStore.Audio.Media.TITLE, // 2
		MediaStore.Audio.Media.ARTIST, // 3
		MediaStore.Audio.Media.ALBUM, // 4
		MediaStore.Audio.Media.IS_RINGTONE, // 5
		MediaStore.Audio.Media.IS_ALARM, // 6
		MediaStore.Audio.Media.IS_NOTIFICATION, // 7
		MediaStore.Audio.Media.IS_MUSIC, // 8
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", // 9
	};

	private static final String[] INTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID, // 0
		MediaStore.Audio.Media.DATA, // 1
		MediaStore.Audio.Media.TITLE, // 2
		MediaStore.Audio.Media.ARTIST, // 3
		MediaStore.Audio.Media.ALBUM, // 4
		MediaStore.Audio.Media.IS_RINGTONE, // 5
		MediaStore.Audio.Media.IS_ALARM, // 6
		MediaStore.Audio.Media.IS_NOTIFICATION, // 7
		MediaStore.Audio.Media.IS_MUSIC, // 8
		"\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"", // 9
	};

	/**
	 * Queries internal audio with INTERNAL_COLUMNS sorted by TITLE_KEY; the cast requires mContext
	 * to be an AudioSelectActivity.
	 */
	private Cursor getInternalAudioCursor(String selection,
			String[] selectArgs) {

		return ((AudioSelectActivity) mContext).managedQuery(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS,
				selection, selectArgs, MediaStore.Audio.Media.TITLE_KEY);
	}

	private Cursor getExternalAudioCursor(String selection,
			String[] selectArgs) {

		return ((AudioSelectActivity) mContext).managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS,
				selection, selectArgs, MediaStore.Audio.Media.TITLE_KEY);
	}

	private Cursor cursor;

	/**
	 * Selects every external audio row whose IS_MUSIC flag is non-zero, with all columns and the
	 * provider's default order, through the host activity's managed query. The result is also kept
	 * in the cursor field so that onDestroy can close it.
	 */
	Cursor createCursor() {
		{
			String selection = null;
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";

			cursor = getActivity().managedQuery(uri,null,selection,null,null);

			// Walks every row, reading the display name, id, path and duration, and leaves the
			// cursor past its last row. On an empty result moveToFirst returns false and the walk
			// is skipped.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String fileTitle = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					String filePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					String duration = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
				} while (cursor.moveToNext());
			}
		
			Log.d("MusicListFragment", cursor.getCount()+"");
			// The number of music rows, for example 0 when the device holds no music.
			songCount = cursor.getCount();

			return cursor;

		}
	}
	
	@Override
	public void onDestroy() {
		// Unregister the search receiver.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		cursor.close();
	}

	

}
