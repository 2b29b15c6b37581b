/*
 * Shows an about screen built from the application configuration held in AppState: a title, the
 * app name, a build-version line and the configured about-us text, styled with bundled Roboto
 * fonts and the configured header colour and style. All setup runs in onCreate inside one try
 * block, so a failure part way shows a toast and leaves the later steps undone. The back area
 * closes the screen, and the underlined build-version line opens a website. A receiver for the
 * app-wide close broadcast is registered in onResume and unregistered in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;

public class AboutUsActivity_New extends AbstractAppPauseActivity implements View.OnClickListener {

	private TextView appNameView, descriptionView, buildVersionView, categoryNameView;
	private ImageView backImage;
	private Typeface lightTypeface, regularTypeface,condensedBoldTypeface;
	private AppVO appVO;
	private RelativeLayout backSection;
	SharedPreferences pauseResumePrefs;
	/**
	 * Created in onCreate, registered again on every resume, and unregistered only in onDestroy.
	 */
	private AboutUsFinishReceiver finishReceiver;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.about_us_activity__new);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);
			finishReceiver = new AboutUsFinishReceiver();
			AppUtils.applyStatusBarColor(this);
			appVO = AppState.getInstance().metaInfo.getApplicationVO();
			// Phones are locked to portrait, while tablets (per the isTablet resource) keep free
			// rotation.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// When the app configuration disables screenshots, FLAG_SECURE keeps this window out
			// of screenshots and non-secure displays; the SDK check skips this on API 10 and
			// below.
			if(appVO.getScreenshot_disabled()){
				if (android.os.Build.VERSION.SDK_INT > 10) {
					getWindow()
							.addFlags(
									WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
			backSection = (RelativeLayout) findViewById(R.id.back_section);
			categoryNameView = (TextView) findViewById(R.id.category_name);
			appNameView = (TextView) findViewById(R.id.app_name);
			buildVersionView = (TextView) findViewById(R.id.build_version);
			descriptionView = (TextView) findViewById(R.id.app_description_text);
			backImage =(ImageView)findViewById(R.id.back);
			
			lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
			condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			// If both the category and action lists in the shared metadata are empty, the metadata
			// is reloaded from the local database; appVO was read earlier, so this screen keeps
			// using that object.
			if(AppState.getInstance().metaInfo.getCategoryarray().size() == 0 && AppState.getInstance().metaInfo.getActionarray().size() == 0){
				AppState.getInstance().metaInfo = DBManager.getInstance().getMetaData();
			}
			
			String description = appVO.getAbout_us();
			appNameView.setText(getResources().getString(org.apache.cordova.R.string.app_name));
			// Joins three string resources, giving text of the form "<built on> <product name>
			// v<version name>".
			buildVersionView.setText(getResources().getString(R.string.AboutUs_Built_on) + " " + getResources().getString(R.string.txt_drona_mobile) + " v"+getResources().getString(R.string.version_name));
			categoryNameView.setText(getResources().getString(R.string.aboutus));
			// When the configured about-us text is empty, the layout's default description text is
			// kept.
			if (!description.equals("") && !description.isEmpty()) {
				descriptionView.setText(description);
			}
			
			// OEM builds hide the build line, which also removes the website link, because that
			// line is the click target.
			if(appVO.getOem()){
				buildVersionView.setVisibility(View.GONE);
			}
			
			// The colour is stored without '#', so a value like "1A2B3C" becomes "#1A2B3C"; null,
			// empty or the literal text "null" keeps the layout colour, and a malformed value
			// makes parseColor throw into the catch below, skipping the remaining styling and
			// click listeners.
			if(appVO.getHeader_color()!=null && !appVO.getHeader_color().equals("") && !appVO.getHeader_color().equalsIgnoreCase("null")){
				toolbar.setBackgroundColor(Color.parseColor("#"+appVO.getHeader_color()));
			}
			// A DARK header style switches the back arrow and title to white so they stay readable
			// on a dark toolbar.
			if(appVO.getHeader_style().equalsIgnoreCase("DARK")){
				backImage.setImageResource(R.drawable.app_back_icon_white);
				categoryNameView.setTextColor(getResources().getColor(R.color.white));
			}
			
			// Underline the build version text
			buildVersionView.setPaintFlags(buildVersionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			categoryNameView.setTypeface(condensedBoldTypeface);
			appNameView.setTypeface(regularTypeface);
			descriptionView.setTypeface(lightTypeface);
			buildVersionView.setTypeface(lightTypeface);
			backSection.setBackgroundResource(R.drawable.button_pressed);
			buildVersionView.setBackgroundResource(R.drawable.button_pressed);
			backSection.setOnClickListener(this);
			buildVersionView.setOnClickListener(this);
		}catch (Exception e) {
			// A setup failure only shows a toast; the screen stays open with whatever was set up
			// before the failure.
			Toast.makeText(AboutUsActivity_New.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Records time spent on this screen before the activity pauses.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppUtils.initDataManager();
		try{
			// Registers for the app-wide close action with priority 1 on each resume; registration
			// errors are ignored so resuming continues.
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, filter, finishReceiver);
		}catch (Exception e) {
		}
		// Restores pause/resume state saved in the private "pause_resume_info_Pref" file before
		// the framework resume runs.
		pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		

		super.onResume();
	}

	/**
	 * Closes this screen when the app-wide close broadcast arrives; a broadcast without an action
	 * throws inside the try and is ignored.
	 */
	final class AboutUsFinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}

		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_section:
			finish();
			break;
		// open the website in a browser
		case R.id.build_version:
			// Uses ACTION_VIEW so the system picks an app, normally a browser, to open the fixed
			// site.
			Intent inte = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
			startActivity(inte);

		default:
			break;
		}

	}

	
	
}
