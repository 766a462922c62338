/*
 * Shows the photos of one album from Utils.albumimage in a three-column grid and, on Next, turns
 * every pending selection in the shared Utils lists into ImageSelect records. Selection lives in
 * each shared entry's imgPos field: a value of 0 or more marks a chosen image and gives its sort
 * key. CollectSelectionTask saves each chosen image through AssetsDataBaseHelper and appends it to
 * Utils.selectImageList. SortSelectionTask then orders that list by imgPos and opens
 * SelectImageActivity. Back instead stores the album's selected count and finishes, leaving the
 * selections in place.
 */
package com.syralor.birthdayvideomaker.tovideo.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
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

public class AlbumPhotosListActivity extends Activity
{
    /**
     * Static so setHeaderText can be called without an instance, so it points at the title view of
     * the last instance that ran findViews. setHeaderText throws a NullPointerException if no
     * instance has set it yet.
     */
    static CustomTextView toolbarTitle;
    int albumPosition;
    Toolbar mToolbar;
    RecyclerView rvAlbumList;
    FbPhotoGridAdapter fbphotoAdapter;
    Context mContext;

    ImageButton ivBtnBack;
    ImageButton ivBtnNext;

    int instaidx = 0;
    /**
     * Size of the chosen album's image list, read once in onCreate. onBackPressed loops over
     * exactly this many entries.
     */
    int length = 0;
    ImageLoader imageLoader;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mContext = this;
        setContentView( R.layout.activity_album_list );
        // Must run before setupRecyclerFeed, which hands imageLoader to the adapter.
        initImageLoader();
        Intent callerIntent = getIntent();
        // Index into Utils.albumimage, 0 when the caller sends no "position" extra.
        albumPosition = callerIntent.getIntExtra( "position", 0 );
        // Not used on this screen, only handed on to SelectImageActivity after sorting.
        instaidx = callerIntent.getIntExtra( "instaidx", 0 );
        length = Utils.albumimage.get( albumPosition ).imageData.size();

        mToolbar = findViewById( R.id.toolbar );
        findViews();
        setupRecyclerFeed();
    }

    private void findViews()
    {
        toolbarTitle = findViewById( R.id.toolbar_title );
        setHeaderText();
        ivBtnBack = findViewById( R.id.ivBtnBack );
        ivBtnBack.setOnClickListener( onclickBack );
        ivBtnNext = findViewById( R.id.ivBtnNext );
        ivBtnNext.setOnClickListener( onclickNext );
    }

    public static void setHeaderText()
    {
        // Utils.noOfPics is shared state, so the title reads, for example, "Photos (3)" when it
        // holds 3.
        toolbarTitle.setText( "Photos (" + Utils.noOfPics + ")" );
    }

    private void setupRecyclerFeed()
    {
        rvAlbumList = findViewById( R.id.rvAlbumList );
        // Three-column photo grid for the album picked by albumPosition.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager( mContext, 3 );
        rvAlbumList.setLayoutManager( mLayoutManager );
        // The adapter gets the album index and reads that album's images from Utils.albumimage.
        fbphotoAdapter = new FbPhotoGridAdapter( mContext, imageLoader, albumPosition );
        rvAlbumList.setAdapter( fbphotoAdapter );
    }

    View.OnClickListener onclickBack = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            onBackPressed();
        }
    };

    View.OnClickListener onclickNext = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // A new non-cancelable dialog is made on each tap. Either
            // SortSelectionTask.onPostExecute or the empty-selection branch of
            // CollectSelectionTask dismisses it.
            selectionPd = new ProgressDialog( mContext, R.style.AppDialogTheme );
            selectionPd.setMessage( "Preparing..." );
            selectionPd.setCancelable( false );
            selectionPd.show();
            // Starts the chain: collect runs first, and only its onPostExecute starts the sort.
            new CollectSelectionTask().execute();
        }
    };

    @Override
    public void onBackPressed()
    {
        // Counts this album's entries with imgPos of 0 or more. For example, imgPos values -1, 0,
        // 2 give a count of 2, which the album list can show after refreshing. finish() closes the
        // screen, and the selections stay marked for a later Next.
        int selected = 0;
        for( int i = 0; i < length; i++ )
        {
            if( Utils.albumimage.get( albumPosition ).imageData.get( i ).imgPos >= 0 )
                selected++;
        }
        Utils.albumimage.get( albumPosition ).count = selected;
        finish();
    }

    private void initImageLoader()
    {
        // Uses a weak-reference memory cache, memory and disk caching, RGB_565 bitmaps (2 bytes
        // per pixel instead of 4) and a 400 ms fade-in.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() ).memoryCache( new WeakMemoryCache() ).defaultDisplayImageOptions( new DisplayImageOptions.Builder()
                .cacheInMemory( true ).cacheOnDisk( true ).bitmapConfig( Bitmap.Config.RGB_565 ).displayer( new FadeInBitmapDisplayer( 400 ) ).build() ).build();
        imageLoader = ImageLoader.getInstance();
        // getInstance returns the library singleton, so this is the same loader object that
        // FbAlbumListActivity configures.
        imageLoader.init( config );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( imageLoader != null )
        {
            // Both caches are emptied here and in onStop, so images are downloaded again whenever
            // the screen is shown anew.
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if( imageLoader != null )
        {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Shared by the Next handler and both tasks, and null until Next is first tapped.
     */
    ProgressDialog selectionPd = null;

    /**
     * Second step after CollectSelectionTask: it sorts the shared selection list off the UI
     * thread, then leaves for SelectImageActivity.
     */
    class SortSelectionTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground( Void... params )
        {
            // Sorts ascending by imgPos. Collections.sort is stable, so entries with equal imgPos
            // keep the order they were appended in.
            Collections.sort( Utils.selectImageList, new Comparator<ImageSelect>()
            {
                @Override
                public int compare( ImageSelect o1, ImageSelect o2 )
                {
                    return Integer.compare( o1.getImgPos(), o2.getImgPos() );
                }
            } );
            return null;
        }

        @Override
        protected void onPostExecute( String result )
        {
            super.onPostExecute( result );
            if( selectionPd != null && selectionPd.isShowing() )
                selectionPd.dismiss();
            Intent i = new Intent( AlbumPhotosListActivity.this, SelectImageActivity.class );
            i.putExtra( "instaidx", instaidx );
            // CLEAR_TOP finishes any activities above an existing SelectImageActivity in the task,
            // including this one, when that activity is already on the back stack.
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( i );
        }

    }

    private class CollectSelectionTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Created in onPreExecute on the UI thread. If the constructor throws IOException, the
         * error is only printed and db stays null.
         */
        AssetsDataBaseHelper db = null;

        @Override
        protected void onPreExecute()
        {
            try
            {
                db = new AssetsDataBaseHelper( getApplicationContext() );
            } catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground( Void... params )
        {
            // Makes three passes over shared lists: device buckets, then every album (not only the
            // open one), then Utils.instaPhoto. Each chosen entry reads an index id from
            // PreferenceManager and writes back id + 1, so the next record gets the following id.
            int size = Utils.buckets.size();
            for( int i = 0; i < size; i++ )
            {
                int count = Utils.buckets.get( i ).images.size();
                for( int j = 0; j < count; j++ )
                {
                    int index = Utils.buckets.get( i ).images.get( j ).imgPos;
                    if( index >= 0 )
                    {
                        ImageSelect object = new ImageSelect();
                        object.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId( object.indexId + 1 );
                        object.imgId = Utils.buckets.get( i ).images.get( j ).imgId;
                        // Bucket images keep their media id and URI, and isFb is false.
                        object.imgUri = Utils.buckets.get( i ).images.get( j ).imgUri.toString();
                        object.cropIndex = -1;
                        object.isFb = false;
                        object.imgPos = index;
                        object.isDropBox = false;
                        db.addImageDetail( object );
                        Utils.selectImageList.add( object );
                    }
                }
            }
            size = Utils.albumimage.size();
            for( int i = 0; i < size; i++ )
            {
                int count = Utils.albumimage.get( i ).imageData.size();
                for( int j = 0; j < count; j++ )
                {
                    int index = Utils.albumimage.get( i ).imageData.get( j ).imgPos;
                    if( index >= 0 )
                    {
                        ImageSelect object = new ImageSelect();
                        object.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId( object.indexId + 1 );
                        // Album images have no media id, so imgId is -1 and the URL string serves
                        // as the URI, with isFb true.
                        object.imgId = -1;
                        object.imgUri = Utils.albumimage.get( i ).imageData.get( j ).ImgUrl.toString();
                        object.cropIndex = -1;
                        object.isFb = true;
                        object.imgPos = index;
                        object.isDropBox = false;
                        // Resets the album entry to unselected after copying, so a later run does
                        // not add it twice. Bucket entries are not reset because onPostExecute
                        // clears Utils.buckets.
                        Utils.albumimage.get( i ).imageData.get( j ).imgPos = -1;
                        db.addImageDetail( object );
                        Utils.selectImageList.add( object );
                    }
                }
                // The album's selections have all been moved out, so its count goes back to 0.
                Utils.albumimage.get( i ).count = 0;
            }
            size = Utils.instaPhoto.size();
            for( int i = 0; i < size; i++ )
            {

                int index = Utils.instaPhoto.get( i ).imgPos;
                if( index >= 0 )
                {
                    ImageSelect object = new ImageSelect();
                    object.indexId = PreferenceManager.getIndexId();
                    PreferenceManager.setIndexId( object.indexId + 1 );
                    object.imgId = -1;
                    // ImgUrl is used as it is, and these entries are also flagged isFb true.
                    object.imgUri = Utils.instaPhoto.get( i ).ImgUrl;
                    object.cropIndex = -1;
                    object.isFb = true;
                    object.imgPos = index;
                    object.isDropBox = false;
                    Utils.instaPhoto.get( i ).imgPos = -1;
                    db.addImageDetail( object );
                    Utils.selectImageList.add( object );
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute( String result )
        {

            // Utils.selectImageList is only appended to here, so it counts any entries already
            // present as well as the ones just added.
            if( Utils.selectImageList.size() > 0 )
            {
                // Empties the other shared source lists once the selection has been copied out.
                if( Utils.buckets.size() > 0 )
                    Utils.buckets.clear();
                if( Utils.dropPhoto.size() > 0 )
                    Utils.dropPhoto.clear();
                if( Utils.arrlink.size() > 0 )
                    Utils.arrlink.clear();
                if( Utils.arraySelList.size() > 0 )
                    Utils.arraySelList.clear();
                new SortSelectionTask().execute();
            }
            else
            {
                // Nothing is selected, so the user stays on this screen and the dialog is closed
                // here, because no sort task will run.
                Toast.makeText( AlbumPhotosListActivity.this, "Select At Least One Image", Toast.LENGTH_SHORT ).show();
                if( selectionPd != null && selectionPd.isShowing() )
                    selectionPd.dismiss();

            }
        }
    }
}
