/*
 * Lists unfinished video projects, each a subfolder of the app folder on external storage, and
 * reopens one for editing. On view creation getRemainingProjectList scans the app folder and skips
 * fixed resource folders. It keeps folders that have frame_00001.jpg, deletes the others, and
 * shows the names through the static remainingProjectList in a DraftListAdapter. callEditIntent
 * runs PrepareEditDataTask, which copies the project's frames into the tmp folder and rebuilds
 * Utils.selectImageList and the image database from them. The task then deletes the project folder
 * and opens SelectImageActivity in a new task.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.DraftListAdapter;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MyDraftsFragment extends Fragment {

	RecyclerView rvVideoList;
	Context pageContext;
	/**
	 * Replaced by a new list on each scan; it is static, so it holds the names from the most
	 * recent scan by any instance.
	 */
	public static ArrayList<String> remainingProjectList;
	/**
	 * Shared by PrepareEditDataTask's onPreExecute, which creates it, and onPostExecute, which
	 * dismisses it.
	 */
	ProgressDialog selectionPd = null;
	DraftListAdapter draftListAdapter;
	ImageLoader imageLoader;

	public MyDraftsFragment(Context context, ImageLoader imageLoader) {
		this.pageContext = context;
		this.imageLoader=imageLoader;
	}

	/** Used by the framework when it recreates the fragment; the context comes from the host in onCreate. */
	public MyDraftsFragment() {
		this(null, ImageLoader.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		if (pageContext == null) pageContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_album_photos, container, false);
		setupRecyclerFeed(view);
		// Must run after setupRecyclerFeed, because it sets the adapter on rvVideoList.
		getRemainingProjectList();
		return view;
	}

	/**
	 * This Method is used to setup Recycler view
	 * @param view
	 */
	private void setupRecyclerFeed(View view) {
		rvVideoList = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);

		LinearLayoutManager  manager = new LinearLayoutManager(pageContext) {

			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				return 300;
			}
		};

		rvVideoList.setLayoutManager(manager);
	}

	/**
	 * This method is used to fetch projectlist
	 */
	private void getRemainingProjectList() {

		// A fresh list each time, so names from an earlier scan are not carried over.
		remainingProjectList=new ArrayList<String>();

		String appFolderPath = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name);
		File appFolder = new File(appFolderPath);
		String fileNames[];
		if (appFolder.exists()) 
		{
			fileNames = appFolder.list();
			// list() returns null if the path is not a readable directory; no draft is listed then.
			for(int i=0;fileNames!=null && i<fileNames.length;i++)
			{
				File file = new File(appFolder.getAbsolutePath() + "/" + fileNames[i]);
				if(file.isDirectory())
				{
					// These names are app resource folders, not projects, and are neither listed
					// nor deleted here.
					if(!file.getName().equals("music") && !file.getName().equals("Themes") && !file.getName().equals("tmp")  
							&& !file.getName().equals("FrontCover") && !file.getName().equals("BackCover") && !file.getName().equals("MyFbImage")
							&& !file.getName().equals("Square") && !file.getName().equals("Portrait") && !file.getName().equals("Landscape"))
					{
						// A folder counts as a project only if its first frame exists. A folder
						// without frame_00001.jpg is removed from disk, so a scan can delete data.
						File firstFrame=new File(file,"frame_00001.jpg");
						if(firstFrame.exists())
							remainingProjectList.add(fileNames[i]);
						else
							deleteProjectFolder(fileNames[i]);
					}
				}
			}
		}
		// The adapter is set even when no project was found, so the list then shows empty.
		draftListAdapter=new DraftListAdapter(pageContext, imageLoader, this);
		rvVideoList.setAdapter(draftListAdapter);

	}

	/**
	 * This method is used to load the selected project's images
	 * @param foldername
	 */
	private void getFileListOnFolder(String foldername) {
		//remove old selected images
		if(Utils.selectImageList.size() > 0)
			Utils.selectImageList.clear();


		// The load takes one of two paths. If building the helper or deleteAll throws IOException,
		// the catch block copies the frames and returns, storing each image only when the helper
		// was built. Otherwise the code after the catch copies the same way and records every
		// image with addImageDetail.
		AssetsDataBaseHelper dbHelper = null ;
		try{
			dbHelper = new AssetsDataBaseHelper(pageContext);
			dbHelper.deleteAll();
		}catch(IOException e)
		{
			// tmp is emptied of .jpg and .png files if it exists; otherwise it is created with a
			// .nomedia file, which keeps the media scanner out of it.
			String desFolder = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/tmp";
			File DesDir = new File(desFolder);
			if(DesDir.exists())
				//clear tmp folder
				removeFrameImage();
			else
			{
				DesDir.mkdirs();
				File nomedia = new File(DesDir, ".nomedia");
				try {
					nomedia.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			String srcpath = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/"+foldername;
			File SrcDir = new File(srcpath);
			if(SrcDir.exists())
			{
				File clist[] = SrcDir.listFiles();
				if(clist !=null)
				{
					// Files sort by path, so zero-padded names such as frame_00001.jpg and
					// frame_00002.jpg come back in frame order.
					java.util.Arrays.sort(clist);
					for(File temp:clist)
					{
						// Each frame is brought back in name order; frame_00000.jpg, the copy of
						// frame 1, is left out.
						if(temp.getName().startsWith("frame_"))
						{
							if(!temp.getName().equals("frame_00000.jpg"))
							{
								File srcFile = temp;
								ImageSelect imageObj = new ImageSelect();
								imageObj.imgId = -1;

								String imgpath = DesDir.getAbsolutePath()+"/" + srcFile.getName();
								File desFile = new File(imgpath);

								FileChannel src = null;
								try {
									// If a frame fails to copy, the error is only logged, and the
									// image is still added with its tmp path.
									src = new FileInputStream(srcFile).getChannel();
									FileChannel dst;
									try 
									{
										dst = new FileOutputStream(desFile).getChannel();

										// Copies the whole source file in one call.
										dst.transferFrom(src, 0, src.size());
										dst.close();
										src.close();
									} 
									catch (IOException e11) 
									{
										e11.printStackTrace();
									}
								} 
								catch (FileNotFoundException e1) 
								{
									e1.printStackTrace();
								}

								imgpath = desFolder + "/" + srcFile.getName();
								imageObj.imgUri = imgpath;
								imageObj.cropIndex = -1;
								imageObj.isFb = false;
								imageObj.isDropBox = true;
								// Each image takes the stored counter as imgPos and advances it.
								// If the counter is 5 and three frames load, they get 5, 6 and 7
								// and the counter ends at 8.
								int pos = PreferenceManager.getCounter();
								imageObj.imgPos = pos;
								PreferenceManager.setCounter(pos + 1);
								Utils.selectImageList.add(imageObj);
								if(dbHelper!=null)
									dbHelper.addImageDetail(imageObj);
							}
							else
								temp.delete();
						}
					}
				}
			}
			if(dbHelper!=null)
				dbHelper.close();
			dbHelper = null;
			// The frames are copied without the database; the block below would copy them again.
			return;
		}

		// Reached only when the helper was built and deleteAll succeeded, so dbHelper is set when
		// addImageDetail runs below.
		String desFolder = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/tmp";
		File DesDir = new File(desFolder);
		if(DesDir.exists())
			//clear tmp folder
			removeFrameImage();
		else
		{
			DesDir.mkdirs();
			File nomedia = new File(DesDir, ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		String srcpath = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/"+foldername;
		File SrcDir = new File(srcpath);
		if(SrcDir.exists())
		{
			File clist[] = SrcDir.listFiles();
			if(clist !=null)
			{
				java.util.Arrays.sort(clist);
				for(File temp:clist)
				{
					if(temp.getName().startsWith("frame_"))
					{
						// As in the catch path, frame_00000.jpg is deleted from the project folder
						// rather than copied; every other frame_ file is copied into tmp.
						if(!temp.getName().equals("frame_00000.jpg"))
						{
							File srcFile = temp;
							ImageSelect imageObj = new ImageSelect();
							imageObj.imgId = -1;

							String imgpath = DesDir.getAbsolutePath()+"/" + srcFile.getName();
							File desFile = new File(imgpath);

							FileChannel src = null;
							try {
								src = new FileInputStream(srcFile).getChannel();
								try 
								{
									FileChannel dst = new FileOutputStream(desFile).getChannel();

									dst.transferFrom(src, 0, src.size());
									dst.close();
									src.close();
								} 
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							} 
							catch (FileNotFoundException e) 
							{
								e.printStackTrace();
							}

							imgpath = desFolder + "/" + srcFile.getName();
							imageObj.imgUri = imgpath;
							imageObj.cropIndex = -1;
							imageObj.isFb = false;
							imageObj.isDropBox = true;
							int pos = PreferenceManager.getCounter();
							imageObj.imgPos = pos;
							PreferenceManager.setCounter(pos + 1);
							Utils.selectImageList.add(imageObj);
							dbHelper.addImageDetail(imageObj);
						}
						else
							temp.delete();
					}
				}
			}
		}
		if(dbHelper!=null)
			dbHelper.close();
	}

	/**
	 * This method is used to call edit intent
	 * @param foldername
	 */
	public void callEditIntent(String foldername) {
		// Runs the load off the main thread; the task also owns the progress dialog and the move
		// to the next screen.
		new PrepareEditDataTask(foldername).execute();
	}

	/**
	 * This method is used to delete projectlist
	 * @param foldername
	 */
	public void deleteProjectFolder(String foldername) 
	{
		// Resolves the name inside the app folder on external storage, so a name from
		// remainingProjectList maps to its project directory.
		String dirpath = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/"+foldername;
		File dir = new File(dirpath);
		deleteDir(dir);
	}

	/**
	 * Recursively deletes the given file or folder.
	 */

	public static boolean deleteDir(File dir)
	{
		// Works depth first: children are deleted before their folder. The first child that cannot
		// be deleted stops the walk and returns false, leaving the rest in place. A plain file
		// goes straight to delete().
		if(dir.isDirectory())
		{
			String[] children = dir.list();
			for(int i=0;i<children.length;i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if(!success)
				{ 
					return false;
				}
			}
		}
		return dir.delete();
	}

	class PrepareEditDataTask extends AsyncTask<Void, Void, Boolean>
	{
		String foldername="";
		public PrepareEditDataTask(String name)
		{
			foldername=name;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			selectionPd=new ProgressDialog(pageContext, R.style.AppDialogTheme);
			selectionPd.setMessage("Preparing data...");
			selectionPd.setCancelable(false);
			selectionPd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try
			{
				// Any exception from the load, including one from the database helper, yields
				// false; the dialog is then dismissed and the user stays on this list.
				getFileListOnFolder(foldername);
				return true;
			}catch(Exception e){
				return false;
			}
		}  

		@Override
		protected void onPostExecute(Boolean result) 
		{ 
			super.onPostExecute(result);
			// The project folder is deleted only once its frames were copied to tmp; a failed load
			// keeps the draft.
			if(result)
				deleteProjectFolder(foldername);
			if(selectionPd!=null && selectionPd.isShowing())
				selectionPd.dismiss();

			if(result)
			{
				// By now the frames are in tmp and in Utils.selectImageList and the project folder
				// is deleted; the name still goes along in the "foldername" extra. The new task
				// replaces the current one.
				Intent intent=new Intent(pageContext,SelectImageActivity.class);
				intent.putExtra("foldername", foldername);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		}
	}

	/**
	 * Deletes only .jpg and .png files directly inside tmp; subfolders and other files, such as
	 * .nomedia, are kept.
	 */
	private void removeFrameImage() 
	{
		String desFolder = Environment.getExternalStorageDirectory().getPath()+"/"+getResources().getString(R.string.app_folder_name)+"/tmp";
		File folder = new File(desFolder);
		if(folder.exists())
		{
			File clist[] = folder.listFiles();
			if(clist !=null)
			{
				for(File temp:clist)
				{
					if(temp.getName().endsWith(".jpg")||temp.getName().endsWith(".png"))
						temp.delete();
				}
			}
		}	
	}
}
