/*
 * Lets the user crop, flip and rotate a shared bitmap, then saves the crop as a JPEG and hands its
 * path to a background service. onCreate loads the image, sizes the controls from the screen and
 * wires the buttons. The done tap stores the crop in DALNOVIA_Utils.saveBit, saveImage writes it
 * to the app's temp folder and DALNOVIA_PortraitBlurService is started with that path. A local
 * receiver, registered in onResume, waits for the "PotraitFinished" action, hides the loading
 * overlay and opens DALNOVIA_ChoiceActivity, after an interstitial ad if one has loaded.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;
import com.dalnovia.autocutoutautophotocutpaste.service.DALNOVIA_PortraitBlurService;
import com.dalnovia.autocutoutautophotocutpaste.utils.DALNOVIA_Utils;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DALNOVIA_CropperActivity extends FragmentActivity
{
	
	CropImageView cropImageView;
	RelativeLayout head,head0,rl_load;
	ImageView back, done, flip, rotate,play_gif;
	int degree;
	Typeface face;
	TextView title, title0;
	/**
	 * Static handles to the live instance, set in onCreate and cleared in onDestroy so they never
	 * point at a destroyed activity.
	 */
	public static Activity con;
	public static DALNOVIA_CropperActivity crop;
	boolean mIsDragging = false;
	/**
	 * Holds the path of the last JPEG written by saveImage.
	 */
	String send;
	boolean check = true;
	
	/**
	 * The receiver answers only broadcasts whose action is "PotraitFinished".
	 */
	MyResponseReceiver responseReceiver = new MyResponseReceiver();
	IntentFilter statusIntentFilter = new IntentFilter("PotraitFinished");
	InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalnovia_activity_cropper);
		
		loadInterstitial();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		con = DALNOVIA_CropperActivity.this;
		crop = DALNOVIA_CropperActivity.this;
		check = true;
		
		cropImageView = findViewById(R.id.cropImageView);
		// DALNOVIA_Utils.bit must already hold the source image before this activity starts.
		cropImageView.setImageBitmap(DALNOVIA_Utils.bit);
		
		title = findViewById(R.id.title);
		title0 = findViewById(R.id.title0);
		
		head0 = findViewById(R.id.head0);
		
		rl_load = findViewById(R.id.rl_load);
		rl_load.setVisibility(View.GONE);
		
		play_gif = findViewById(R.id.play_gif);
		
		// Sizes scale from a 1080x1920 design to the real screen; the header takes full width and
		// 160/1920 of the height, so a 1280 px tall screen gives 160*1280/1920 = 106 px after
		// integer division.
		RelativeLayout.LayoutParams para0 = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 1080 / 1080,
				getResources().getDisplayMetrics().heightPixels * 160 / 1920);
		head0.setLayoutParams(para0);
		
		face = Typeface.createFromAsset(getAssets(), getString(R.string.font));
		title.setTypeface(face);
		title0.setTypeface(face);
		
		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		
		done = findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Arms the receiver, so this tap's finish broadcast moves on to the choice screen.
				check = true;
				// saveImage writes DALNOVIA_Utils.saveBit, so the crop must be stored there first.
				DALNOVIA_Utils.saveBit = cropImageView.getCroppedImage();
				if (saveImage())
				{
					rl_load.setVisibility(View.VISIBLE);
					// The animated GIF plays in the overlay while the service works.
					Ion.with(play_gif).load("file:///android_asset/gif/cat.gif");
					
					// The path passed on is the same temp/cropped.jpg that saveImage just wrote,
					// so the service reads the fresh crop.
					Intent intent = new Intent(getBaseContext(), DALNOVIA_PortraitBlurService.class);
					intent.putExtra("path", new File(Environment.getExternalStorageDirectory() + "/"
							+ getString(R.string.app_name) + "/" + "temp", "cropped.jpg").getAbsolutePath());
					startService(intent);
				}
			}
		});
		
		flip = findViewById(R.id.flip);
		flip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap toggles the vertical flip, so two taps restore the original.
				cropImageView.setFlippedVertically(!cropImageView.isFlippedVertically());
			}
		});
		
		rotate = findViewById(R.id.rotate);
		rotate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adds a quarter turn and wraps 360 back to 0, so 270 becomes 0 rather than 360
				// and the angle stays in 0 to 270.
				degree = cropImageView.getRotatedDegrees() + 90;
				if (degree == 360)
				{
					cropImageView.setRotatedDegrees(0);
				}
				else
				{
					cropImageView.setRotatedDegrees(degree);
				}
			}
		});
		
		// Rotate and flip buttons share a size of 158x153 design units and sit 90 units apart,
		// each margin on the side facing the other; on a 720 px wide screen the width is
		// 158*720/1080 = 105 px.
		LinearLayout.LayoutParams para01 = new LinearLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 158) / 1080,
				(getResources().getDisplayMetrics().heightPixels * 153) / 1920);
		para01.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 90) / 1080, 0);
		rotate.setLayoutParams(para01);
		
		LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 158) / 1080,
				(getResources().getDisplayMetrics().heightPixels * 153) / 1920);
		para1.setMargins((getResources().getDisplayMetrics().widthPixels * 90) / 1080, 0, 0, 0);
		flip.setLayoutParams(para1);
		
		head = findViewById(R.id.head);
		
		RelativeLayout.LayoutParams para11 = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 1080 / 1080,
				getResources().getDisplayMetrics().heightPixels * 160 / 1920);
		head.setLayoutParams(para11);
		
		// Both sides of the back button come from the screen width, so it stays square whatever
		// the aspect ratio.
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 90) / 1080,
				(getResources().getDisplayMetrics().widthPixels * 90) / 1080);
		para2.addRule(RelativeLayout.CENTER_VERTICAL);
		para2.setMargins((getResources().getDisplayMetrics().widthPixels * 20) / 1080, 0, 0, 0);
		back.setLayoutParams(para2);
		
		RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels * 90) / 1080,
				(getResources().getDisplayMetrics().widthPixels * 90) / 1080);
		para3.addRule(RelativeLayout.CENTER_VERTICAL);
		para3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		para3.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 20) / 1080, 0);
		done.setLayoutParams(para3);
		
		// mkdir makes only the last folder, so this succeeds only when the app folder already
		// exists; saveImage creates both levels before writing.
		File filePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/"
				+ "temp");
		if (!filePath.exists())
			filePath.mkdir();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered on resume so finish broadcasts reach the receiver while the activity is in
		// front; unregistered first so that it is registered once, until onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, statusIntentFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver registered in onResume and drops the static references.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
		con = null;
		crop = null;
		super.onDestroy();
	}
	
	public boolean saveImage()
	{
		// Builds the folders one level at a time, because mkdir will not create a missing parent.
		File filePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
		if (!filePath.exists())
			filePath.mkdir();
		
		filePath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)
				+ "/" + "temp");
		if (!filePath.exists())
			filePath.mkdir();
		File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/"
				+ "temp", "cropped.jpg");
		FileOutputStream fOut;
		try
		{
			send = file.getPath();
			fOut = new FileOutputStream(file);
			// JPEG at quality 90; the bitmap must have been stored in DALNOVIA_Utils.saveBit
			// before the call.
			DALNOVIA_Utils.saveBit.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			fOut.close();
			
			// Asks the media scanner to index the new file as image/jpeg, without waiting for the
			// result.
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A failed write returns false, so the done tap shows no overlay and starts no
			// service.
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private class MyResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!mIsDragging)
			{
				try
				{
					// Errors here are swallowed so a failure to hide the overlay cannot stop the
					// step to the choice screen.
					rl_load.setVisibility(View.GONE);
				}
				catch (Exception e)
				{
					
				}
				// check lets one finish broadcast move on to the choice screen; each tap on done
				// sets it again, so later broadcasts of the same tap are ignored.
				if (check)
				{
					check = false;
					// If the ad has loaded, the choice screen opens only once the user closes the
					// ad; otherwise it opens at once.
					if (interstitialAd.isLoaded())
					{
						interstitialAd.setAdListener(new AdListener()
						{
							@Override
							public void onAdClosed()
							{
								Intent i1 = new Intent(DALNOVIA_CropperActivity.this, DALNOVIA_ChoiceActivity.class);
								startActivity(i1);
							}
						});
						interstitialAd.show();
					}
					else
					{
						Intent i1 = new Intent(DALNOVIA_CropperActivity.this, DALNOVIA_ChoiceActivity.class);
						startActivity(i1);
					}
				}
			}
		}
	}
	
	private void loadInterstitial()
	{
		// Called from onCreate, so the ad has the whole crop session to load before a finish
		// broadcast asks whether it is ready; the request comes from ConsentSDK.
		interstitialAd = new InterstitialAd(DALNOVIA_CropperActivity.this);
		interstitialAd.setAdUnitId(DALNOVIA_CropperActivity.this.getString(R.string.fullscreen_id));
		interstitialAd.loadAd(ConsentSDK.getAdRequest(DALNOVIA_CropperActivity.this));
	}
}
