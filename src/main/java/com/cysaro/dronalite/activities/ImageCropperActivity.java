/*
 * Crops a picture into a square profile image. onCreate decodes the file path given in the "uri"
 * extra at reduced size, shows it in a CropImageView locked to 1:1, and offers rotation in
 * 90-degree steps. The crop button writes the cropped image as a JPEG under the app's files
 * directory and returns that path in the "bitmap" extra with result code 1. Failure returns
 * RESULT_CANCELED. A finish receiver, registered on resume and unregistered on destroy, closes the
 * screen when the close-app broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.CropOverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;

public class ImageCropperActivity extends AbstractAppPauseActivity
{
	private int aspectX = 10;
	private int aspectY = 10;
	
	Bitmap croppedBitmap;
	SharedPreferences prefs;
	private CropperFinishReceiver finishReceiver;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
	
			try
			{
				super.onCreate(savedInstanceState);
				setContentView(R.layout.image_cropper_screen);
				
				AppVO appVO=AppState.getInstance().metaInfo.getApplicationVO();
				AppUtils.applyStatusBarColor(this);
				if(!getResources().getBoolean(R.bool.isTablet)){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// When the app settings disable screenshots, FLAG_SECURE keeps the window out of
				// screenshots and non-secure displays.
				if(appVO.getScreenshot_disabled()){
					if(Build.VERSION.SDK_INT>=11){
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);	 
					}
				}
				
				final CropImageView cropImageView = (CropImageView) findViewById(R.id.cropImageView);
				
				DatabaseHelper.getInstance(this);
				finishReceiver=new CropperFinishReceiver();
				
				
				AppUtils.fillMetaVoIfEmpty();
				
				// A missing "uri" extra or an undecodable path leaves the view without an image,
				// because decodeSampledBitmap returns null.
				final Bitmap myBitmap = decodeSampledBitmap(getIntent().getExtras().getString("uri"));
				cropImageView.setImageBitmap(myBitmap);//set image
				
				// 10 by 10 gives the crop window a 1:1 ratio, and the fixed flag keeps it there.
				cropImageView.setAspectRatio(10, 10);
				cropImageView.setFixedAspectRatio(true);
								
		        final Button cropButton = (Button) findViewById(R.id.Button_crop);
		        cropButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// Map the crop window from view coordinates to bitmap pixels
						CropImageView view = cropImageView;
						// For example, a 1000px-wide bitmap drawn 500px wide gives scaleX 2, so a left
						// edge 50px inside the drawn rect becomes x = 100.
						String uri = "";
						try{
							croppedBitmap = view.getCroppedImage();
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							// Compressed at JPEG quality 50 into memory before any file is opened.
							croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
							File wallpaperDirectory;
							try
							{
								String filesDir = String.valueOf(getApplicationContext().getFilesDir());
								DBManager.getInstance();
								// The file name is the user id followed directly by the user's
								// name, so each user has one fixed profile file. FileOutputStream
								// truncates it, so each crop overwrites the last.
								uri = filesDir + "/dhq/Images/ProfileImages/" + DBManager.getUserId(AppState.getInstance().getDeviceId(ImageCropperActivity.this))+
										AppState.getInstance().metaInfo.getUserVO().getName() + ".jpeg";
								 wallpaperDirectory = new File(uri);
								 wallpaperDirectory.createNewFile();
								  
							}
							catch(Exception e){
								// If building the path or creating the file throws, the same path
								// is rebuilt from the activity's own files directory and creation
								// is tried once more. A second failure reaches the outer catch and
								// cancels.
								String filesDir = String.valueOf(getFilesDir());
								DBManager.getInstance();
								uri = filesDir + "/dhq/Images/ProfileImages/" + DBManager.getUserId(AppState.getInstance().getDeviceId(ImageCropperActivity.this))+
										AppState.getInstance().metaInfo.getUserVO().getName() + ".jpeg";
								 wallpaperDirectory = new File(uri);
								 wallpaperDirectory.createNewFile();
							}
							
							FileOutputStream fo = new FileOutputStream(wallpaperDirectory);
							fo.write(bytes.toByteArray());
							fo.close();
							
						}catch (Exception e) {
							setResult(RESULT_CANCELED);
							finish();
							return;
						}
						// The path is returned only after the image was cropped and written.
						Intent inte = new Intent();
						inte.putExtra("bitmap", uri);
						setResult(1,inte);
						finish();
					}
				});
		        
		        final Button rotateButton = (Button) findViewById(R.id.Button_rotate);		        
		        rotateButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						cropImageView.rotateImage(90);
					}
				});
			}
			catch(Exception e)
			{
				AppUtils.writeLog(9080, "Error in ImageCropperActivity: "+e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			}
	}
	
	/**
	 * Decodes the image at path scaled down. The first pass reads only the bounds, and the loop
	 * raises the sample size while both sides are still above 400px.
	 */
	private static Bitmap decodeSampledBitmap(String path){

		Bitmap bitmap = null;
		try{
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, o);

	        // Zero bounds (the file is unreadable or not an image) leave inJustDecodeBounds set,
	        // so the final decode returns null.
	        if(o.outHeight > 0 && o.outWidth > 0){
	            o.inJustDecodeBounds = false;
	            o.inSampleSize = 2;
	            // For a 1600x1200 image, size 2 gives 800x600 and continues. Size 3 gives 533x400
	            // and stops, and the decrement leaves 2. For 500x300 the loop never runs and the
	            // decrement leaves 1, the full size.
	            while (o.outWidth / o.inSampleSize > 400 && o.outHeight / o.inSampleSize > 400) {

	            	o.inSampleSize++;
	            }
	            o.inSampleSize--;
	        }

	        bitmap = BitmapFactory.decodeFile(path, o);		
		}catch(Exception e){}

		return bitmap;
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		// Restores app state and registers the receiver before super.onResume, which is called
		// last.
		AppUtils.initDataManager();
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
		
		try
		{
			IntentFilter filters = new IntentFilter();
			filters.setPriority(1);
			filters.addAction("finish_all_activities_close_app");
			// A registration failure is swallowed so the rest of the resume still completes.
			AppUtils.registerReceiver(this,filters, finishReceiver);
			
		
		}catch(Exception e){}
		
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy()
	{
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}
	
	final class CropperFinishReceiver extends BroadcastReceiver
	{		
		private CropperFinishReceiver()
		{
		}

		@Override
		public final void onReceive(Context context, Intent broadCastIntent)
		{
			try
			{
				// Finishes only on the close-app action. Exceptions, including a null action, are
				// ignored.
				if(broadCastIntent.getAction().equals("finish_all_activities_close_app"))
				{
					finish();
				}
			}
			catch(Exception e){}
		}
	}
}
