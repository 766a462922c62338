/*
 * Lists the albums held in Utils.albumimage, opens AlbumPhotosListActivity for a chosen one and,
 * on Next, gathers every pending selection across the shared Utils lists. openAlbum starts the
 * grid for a result, and onActivityResult then redraws all rows so counts changed by the grid's
 * Back handler appear. The shared image loader is set up in onCreate, checked again in onResume,
 * and its caches are cleared in onStop and onDestroy. Next shows a progress dialog and runs
 * CollectSelectionTask, whose onPostExecute either starts SortSelectionTask, which opens
 * SelectImageActivity, or reports an empty selection.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class FbAlbumListActivity extends Activity
{
    CustomTextView toolbarTitle;
    Toolbar mToolbar;
    RecyclerView rvAlbumList;
    FbAlbumListAdapter fbAlbumAdapter;
    Context mContext;

    ImageButton ivBtnBack;
    ImageButton ivBtnNext;

    /**
     * Not used on this screen except to be forwarded, both to the album grid and to
     * SelectImageActivity.
     */
    int instaidx = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mContext = this;
        setContentView( R.layout.activity_album_list );
        // Runs before setupRecyclerFeed, which passes imageLoader to the adapter.
        initImageLoader();
        Intent callerIntent = getIntent();
        instaidx = callerIntent.getIntExtra( "instaidx", 0 );
        mToolbar = findViewById( R.id.toolbar );
        findViews();
        setupRecyclerFeed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onCreate always sets imageLoader, so this branch runs only if the field is null when the
        // screen resumes.
        if( imageLoader == null )
        {
            initImageLoader();
        }
    }

    private void findViews()
    {
        toolbarTitle = findViewById( R.id.toolbar_title );
        toolbarTitle.setText( getResources().getString( R.string.facebookalbum_title ) );
        ivBtnBack = findViewById( R.id.ivBtnBack );
        ivBtnBack.setOnClickListener( onclickBack );
        ivBtnNext = findViewById( R.id.ivBtnNext );
        ivBtnNext.setOnClickListener( onclickNext );
    }

    private void setupRecyclerFeed()
    {
        rvAlbumList = findViewById( R.id.rvAlbumList );
        // Lays out 300 extra pixels past the visible area, so rows just off screen are bound early
        // and their images start loading before they scroll in.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager( mContext )
        {

            @Override
            protected int getExtraLayoutSpace( RecyclerView.State state )
            {
                return 300;
            }
        };
        rvAlbumList.setLayoutManager( mLayoutManager );
        // With no albums, no adapter is set and fbAlbumAdapter stays null, which onActivityResult
        // checks for.
        if( Utils.albumimage.size() > 0 )
        {
            fbAlbumAdapter = new FbAlbumListAdapter( mContext, imageLoader );
            rvAlbumList.setAdapter( fbAlbumAdapter );
        }
        else
        {
            // The screen stays open and empty, and Next still works on the other shared lists.
            Toast.makeText( mContext, "No Media Record Found", Toast.LENGTH_SHORT ).show();
        }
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
            selectionPd = new ProgressDialog( mContext, R.style.AppDialogTheme );
            selectionPd.setMessage( "Preparing..." );
            selectionPd.setCancelable( false );
            selectionPd.show();
            new CollectSelectionTask().execute();
        }
    };

    /**
     * Request code for the album grid. onActivityResult refreshes on any code, so this value is
     * not compared.
     */
    public static final int BACK_FROM_GRID_LIST = 99;

    /**
     * position is an index into Utils.albumimage. AlbumPhotosListActivity reads it as "position"
     * and falls back to 0 if it is missing.
     */
    public void openAlbum( int position )
    {
        Intent in = new Intent( FbAlbumListActivity.this, AlbumPhotosListActivity.class );
        in.putExtra( "position", position );
        in.putExtra( "instaidx", instaidx );
        startActivityForResult( in, BACK_FROM_GRID_LIST );
    }

    @Override
    public void onBackPressed()
    {
        // Plain back navigation. Unlike the grid screen, nothing is counted or reset here.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Refreshes every row whatever the request or result code, because the grid screen reports
        // its changes through shared Utils state, not through the result intent.
        super.onActivityResult( requestCode, resultCode, data );
        if( fbAlbumAdapter != null )
            fbAlbumAdapter.notifyDataSetChanged();
    }

    ImageLoader imageLoader;

    private void initImageLoader()
    {
        // Uses the same settings as the grid screen: weak memory cache, memory and disk caching,
        // RGB_565 bitmaps and a 400 ms fade-in.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() ).memoryCache( new WeakMemoryCache() ).defaultDisplayImageOptions( new DisplayImageOptions.Builder()
                .cacheInMemory( true ).cacheOnDisk( true ).bitmapConfig( Bitmap.Config.RGB_565 ).displayer( new FadeInBitmapDisplayer( 400 ) ).build() ).build();
        imageLoader = ImageLoader.getInstance();
        // getInstance returns the library singleton, which the grid screen initialises again with
        // the same configuration.
        imageLoader.init( config );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( imageLoader != null )
        {
            // Clears the shared loader's caches, which also affects the grid screen, since both
            // use one singleton.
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
            // Clears the caches each time the screen leaves view, including when openAlbum starts
            // the grid, so images are fetched again afterwards.
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Shared by the Next handler and both tasks, and null until Next is first tapped.
     */
    ProgressDialog selectionPd = null;

    /**
     * Runs after CollectSelectionTask has filled Utils.selectImageList and then hands off to
     * SelectImageActivity.
     */
    class SortSelectionTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground( Void... params )
        {
            // Sorts ascending by imgPos, and because the sort is stable, equal positions keep the
            // order they were appended in.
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
            Intent i = new Intent( FbAlbumListActivity.this, SelectImageActivity.class );
            i.putExtra( "instaidx", instaidx );
            // CLEAR_TOP finishes the activities above an existing SelectImageActivity in the task,
            // this list included, when one is already on the back stack.
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( i );
        }
    }

    private class CollectSelectionTask extends AsyncTask<Void, Void, String>
    {
        /**
         * Created on the UI thread before doInBackground. If the constructor throws IOException,
         * the error is only printed and db stays null.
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
            // Makes three passes: device buckets, every album in Utils.albumimage, then
            // Utils.instaPhoto. Each chosen entry reads an index id from PreferenceManager and
            // stores id + 1, so the next record gets the following id.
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
                        // Bucket images keep their media id and URI and are marked isFb false.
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
                        // Album images have no media id, so imgId is -1 and the URL string stands
                        // in as the URI.
                        object.imgId = -1;
                        object.imgUri = Utils.albumimage.get( i ).imageData.get( j ).ImgUrl.toString();
                        object.cropIndex = -1;
                        object.isFb = true;
                        object.imgPos = index;
                        object.isDropBox = false;
                        // Marks the album entry unselected after copying, so a second Next does
                        // not add it again. Buckets are cleared as a whole in onPostExecute
                        // instead.
                        Utils.albumimage.get( i ).imageData.get( j ).imgPos = -1;
                        db.addImageDetail( object );
                        Utils.selectImageList.add( object );
                    }
                }
                // Resets the album's displayed count, which the list shows after its next refresh.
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
                    // ImgUrl is stored as it is, and these entries are also flagged isFb true.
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

            // The check covers the whole shared list, including any entries left in it from before
            // this run.
            if( Utils.selectImageList.size() > 0 )
            {
                if( Utils.buckets.size() > 0 )
                    Utils.buckets.clear();
                if( Utils.dropPhoto.size() > 0 )
                    Utils.dropPhoto.clear();
                if( Utils.arrlink.size() > 0 )
                    Utils.arrlink.clear();
                if( Utils.arraySelList.size() > 0 )
                    Utils.arraySelList.clear();
                // Only after the source lists are cleared does the sort start, and it navigates
                // away when done.
                new SortSelectionTask().execute();
            }
            else
            {
                // Nothing is selected, so the dialog is closed here, since no sort task will
                // dismiss it.
                Toast.makeText( FbAlbumListActivity.this, "Select At Least One Image", Toast.LENGTH_SHORT ).show();
                if( selectionPd != null && selectionPd.isShowing() )
                    selectionPd.dismiss();

            }
        }
    }
}
