/*
 * Loads the signed-in user's Facebook albums and their photos into the shared Utils.albumimage
 * list, then opens FbAlbumListActivity to show them. When that list is already filled it opens it
 * at once. Otherwise it logs in or reuses the current token, saves the profile name, fetches the
 * album list and then each album's photos in turn through chained asynchronous Graph requests. The
 * progress dialog pd spans that whole chain and is dismissed either by openAlbumList or by a
 * failure path that finishes the activity. When the album screen returns, the activity sums the
 * per-album counts and passes the total back to its own caller.
 */
package com.syralor.birthdayvideomaker.tovideo.facebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.jsonobject.AlbumListInfo;
import com.syralor.birthdayvideomaker.tovideo.jsonobject.ImageListInfo;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class FbMainActivity extends FragmentActivity
{
	CallbackManager callbackManager;
	private static final String FIELDS = "fields";
	/**
	 * Joins to "id,name", the only profile fields requested.
	 */
	private static final String REQUEST_FIELDS = TextUtils.join(",",new String[] { "id", "name" });

	private static final String NAME= "name";
	private static final String ID = "id";

	AccessToken accessToken=null;
	AccessTokenTracker accessTokenTracker=null;

	AlbumListInfo albumInfo;
	/**
	 * Index of the album whose photos are being fetched; it advances in each photo callback and
	 * drives the chain.
	 */
	int albumIndex=0;

	/**
	 * Request code for the album screen, matched in onActivityResult.
	 */
	public static final int BACK_FROM_ALBUM=99;
	/**
	 * Joins to "source,picture,likes,created_time,from" for every album's photo request.
	 */
	private static final String REQUEST_FIELDS_PHOTOS = TextUtils.join(",",new String[] { "source","picture","likes","created_time","from" });

	ProgressDialog pd=null;
	int instaidx=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Passed on unchanged to FbAlbumListActivity, and defaults to 0 when the caller sets no
		// extra.
		instaidx=getIntent().getIntExtra("instaidx", 0);
		if(!Utils.isPermission)
		{
			return;
		}
		else
		{			
			// A non-empty list means albums were loaded earlier in this process, so no login or
			// network call is made.
			if(Utils.albumimage.size()>0)
			{
				openAlbumList();
			}
			else
			{
				FacebookSdk.sdkInitialize(getApplicationContext());

				callbackManager = CallbackManager.Factory.create();



				// Must be registered before login starts, and it only fires if onActivityResult
				// forwards the result to callbackManager. Cancel or error simply closes the
				// activity.
				LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					public void onSuccess(LoginResult loginResult)
					{
						requestProfile();
					}

					@Override
					public void onCancel() {
						finish();
					}

					@Override
					public void onError(FacebookException exception) {
						finish();
					}
				});

				// Use the current token if already logged in, otherwise start the login flow.
				accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken==null)
				{
					LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_photos", "public_profile", "email"));
				}
				else
				{
					requestProfile();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);

		// callbackManager is null when the album list was reused in onCreate, so there is no login
		// result to forward.
		if(callbackManager!=null)
		{
			callbackManager.onActivityResult(requestCode, responseCode, intent);
		}

		if(requestCode==BACK_FROM_ALBUM)
		{
			// Sums each album's count, e.g. counts 2, 0 and 3 return a count extra of 5.
			int totalCount=0;
			for(int i=0;i<Utils.albumimage.size();i++)
			{
				totalCount+=Utils.albumimage.get(i).count;
			}

			Intent result = new Intent();
			result.putExtra("count", totalCount);

			setResult(RESULT_OK, result);
			finish();
		}

	}

	private void requestProfile()
	{
		// Not cancelable, so it stays up until the chain ends or fails.
		pd=new ProgressDialog(this,R.style.AppDialogTheme);
		pd.setMessage("Requesting...");
		pd.setCancelable(false);
		pd.show();

		accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null)
        {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,new GraphRequest.GraphJSONObjectCallback()
            {
                public void onCompleted(JSONObject object, GraphResponse response)
                {
                    try
                    {
                        // The user name is saved before the album fetch, so a failed request or a
                        // response without "name" skips the fetch, closes the dialog and finishes.
                        PreferenceManager.setFbUserName(object.getString(NAME));

                        fetchAlbumsFromFB();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if(pd!=null && pd.isShowing())
                        {
                            pd.dismiss();
                        }
                        finish();
                    }
                }
            });

            Bundle parameters = new Bundle();
			parameters.putString(FIELDS, REQUEST_FIELDS);
			request.setParameters(parameters);
			// Sent as a batch of one request, and the callback runs when it completes.
			GraphRequest.executeBatchAsync(request);

        }
	}

	private void  fetchAlbumsFromFB()
	{
		if(hasPhotoPermission())
		{
			// Lists the user's albums, and the raw JSON is parsed with Gson into AlbumListInfo.
			new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/albums",null,HttpMethod.GET,
				new GraphRequest.Callback()
				{
					public void onCompleted(GraphResponse response)
					{
						try
						{
							albumInfo = new Gson().fromJson(response.getRawResponse(), AlbumListInfo.class);
							// An empty album list makes fetchAlbumPhotos fail on get(0); the catch then
							// dismisses the dialog and finishes.
							int length=albumInfo.albuminfo.size();
							if(Utils.albumimage.size()>0)
							{
								// Clearing before the chain starts makes the list size equal to
								// the number of albums added by this fetch, which the photo
								// callback compares with length.
								Utils.albumimage.clear();
							}
				        	albumIndex=0;
				        	
				        	fetchAlbumPhotos(length);
							
						}
						catch(Exception e)
						{					
							if(pd!=null && pd.isShowing())
							{
								pd.dismiss();
							}
							
							finish();
						}
					}

				}
			).executeAsync();
		}
		else
		{
			// Without user_photos the dialog closes and a toast explains why, but the activity
			// stays open.
			pd.dismiss();
			Toast.makeText(this, "Photo permission not granted", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches photos for album number albumIndex, then calls itself for the next one, so albums load one
	 * at a time and in order.
	 */
	private void fetchAlbumPhotos(final int length)
	{      
		String albumId = albumInfo.albuminfo.get(albumIndex).AlbumId;
		
		if(hasPhotoPermission())
		{
			Bundle parameters = new Bundle();
			parameters.putString(FIELDS, REQUEST_FIELDS_PHOTOS);

			new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"/" + albumId +"/photos",
					parameters,
					HttpMethod.GET,
					new GraphRequest.Callback()
					{
						public void onCompleted(GraphResponse response)
						{
							try
							{
								ImageListInfo imageInfo= new Gson().fromJson(response.getRawResponse(), ImageListInfo.class);

								AlbumWithImageList album=new AlbumWithImageList();

								// albumIndex is read again inside the callback; this holds because only
								// one request is in flight at a time.
								album.albumId=albumInfo.albuminfo.get(albumIndex).AlbumId;
								album.albumName=albumInfo.albuminfo.get(albumIndex).AlbumName;
								
								// The count starts at 0 for every newly fetched album.
								album.count=0;
								album.imageData=new ArrayList<ImageDetail>();

								int iLen = imageInfo.imgInfo.size();
						
								// Once every album has been added, albumIndex is forced to length, which
								// ends the chain.
								if(Utils.albumimage.size()==length)
								{
									albumIndex=length;
								}
								else
								{
									// Each photo is copied with imgPos -1, so every album starts
									// with nothing selected.
									if (iLen > 0)
									{
										for(int i=0;i<iLen;i++)
										{
											ImageDetail photo=new ImageDetail();
											photo.ImgPicture=imageInfo.imgInfo.get(i).ImgPicture;
											photo.ImgUrl=imageInfo.imgInfo.get(i).ImgUrl;
											photo.imgPos=-1;

											album.imageData.add(photo);
										}
									}
									
									// An album with no photos is still added, with an empty
									// imageData list.
									Utils.albumimage.add(album);
									albumIndex++;
								}

								// For example, with length 3 the chain fetches indices 0, 1 and 2,
								// and after the third add makes albumIndex 3 it opens the list.
								if(albumIndex<length)
								{
									fetchAlbumPhotos(length);
								}
								else
								{
									openAlbumList();
								}
							}
							catch(Exception e)
							{					        
						        if(pd!=null && pd.isShowing())
								{
									pd.dismiss();
								}

								finish();
							}
						}
					}
				).executeAsync();
		}
	}

	private void openAlbumList()
	{
		// This ends the dialog started in requestProfile; on the reuse path pd is null and nothing
		// is dismissed.
		if(pd!=null && pd.isShowing())
		{
			pd.dismiss();
		}

		Intent intent=new Intent(FbMainActivity.this,FbAlbumListActivity.class);
		intent.putExtra("instaidx", instaidx);
		// Started for result so onActivityResult can report the selection total once the album
		// screen closes.
		startActivityForResult(intent,BACK_FROM_ALBUM);	
	}

	@Override
	public void onBackPressed()
	{
		if(pd!=null && pd.isShowing())
		{
			pd.dismiss();
		}

		// Returns RESULT_OK with no count extra, unlike the path through onActivityResult.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private boolean hasPhotoPermission()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Checks only the granted permissions of the current token, and a null token counts as no
		// permission.
		return accessToken != null && accessToken.getPermissions().contains("user_photos");
     }

}
