/*
 * Shows a settings screen whose three toggles read and write separate SharedPreferences files
 * through AppUtils helpers, and whose rows open other screens or clear the cache. onCreate sets up
 * views, fonts, colors from the app metadata and listeners, while onResume opens the preference
 * files and sets each toggle from them. Because setChecked runs the toggle listeners, each
 * preference field is assigned before its toggle is set. A receiver registered in onResume and
 * unregistered in onDestroy closes the screen when the close-all broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import unnamed.AppState;
import unnamed.AppUtils;

/**
 * Serves as the click listener for the reset-password, clear-cache, privacy, change-passcode and
 * custom-home rows.
 */
public class SettingsActivity_New extends AbstractAppPauseActivity implements OnClickListener {

	private Toolbar toolbar;
	private TextView categoryName, emailNotificationText, resetPasswordText,
			cellularDownloadText, cellularVideoText, cellularAudioText,
			clearCacheText, notificationText, privacyText, changePasscodeText;
	ToggleButton emailToggle, audioVideoToggle,
			notificationSoundToggle;
	private RelativeLayout  resetPasswordSection,
			clearCacheSection, privacySection, changePasscodeSection,backSection,customHomeSection;
	private RelativeLayout topBar;
	private ImageView backImage;
	/**
	 * Start false in onCreate and are replaced with the stored values on each onResume.
	 */
	private boolean emailEnabled, notificationSoundEnabled,
			cellularDownloadEnabled;
	private Typeface robotoCondensedBoldTypeface, robotoRegularTypeface,
	robotoLightTypeface;
	/**
	 * Created once in onCreate, registered in onResume and unregistered in onDestroy.
	 */
	private FinishAllReceiver finishReceiver;
	private AppVO appVo;
	
	/**
	 * Assigned in onResume, not onCreate, and read by the toggle listeners when they write the new
	 * state.
	 */
	SharedPreferences emailPrefs,notificationPrefs,pauseResumePrefs,cellularDownloadPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_new);
		
		appVo = AppState.getInstance().metaInfo.getApplicationVO();
		
		AppUtils.applyStatusBarColor(this);

		// Phones are locked to portrait; tablets keep the default orientation handling.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays when the app
		// metadata disables screenshots.
		if (appVo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The default title is hidden; categoryName shows the screen title instead.
		getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);

		categoryName = (TextView) findViewById(R.id.category_name);
		emailNotificationText = (TextView) findViewById(R.id.email_notification_text);
		resetPasswordText = (TextView) findViewById(R.id.resetpassword_text);
		cellularDownloadText = (TextView) findViewById(R.id.cellular_download_text);
		cellularVideoText = (TextView) findViewById(R.id.cellular_video_text);
		cellularAudioText = (TextView) findViewById(R.id.cellular_audio_text);
		clearCacheText = (TextView) findViewById(R.id.clear_cache_text);
		notificationText = (TextView) findViewById(R.id.notification_text);
		privacyText = (TextView) findViewById(R.id.privacy_text);
		changePasscodeText = (TextView) findViewById(R.id.change_passcode_text);
		
		backSection = (RelativeLayout) findViewById(R.id.back_section);
		resetPasswordSection = (RelativeLayout) findViewById(R.id.reset_password);
		privacySection = (RelativeLayout) findViewById(R.id.privacy_section);
		changePasscodeSection = (RelativeLayout) findViewById(R.id.change_passcode_section);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		
		backImage = (ImageView) findViewById(R.id.back);
		clearCacheSection = (RelativeLayout) findViewById(R.id.clear_cache_section);
		customHomeSection = (RelativeLayout) findViewById(R.id.custom_home_screen_section);
		
		emailToggle = (ToggleButton) findViewById(R.id.email_togglebutton);
		audioVideoToggle = (ToggleButton) findViewById(R.id.audio_video_togglebutton);
		notificationSoundToggle = (ToggleButton) findViewById(R.id.notification_sound_togglebutton);
		
		
		categoryName.setText(getResources().getString(R.string.settings));
		
		finishReceiver = new FinishAllReceiver();
		
		robotoLightTypeface = Typeface.createFromAsset(this.getAssets(),"roboto_light.ttf");
		robotoCondensedBoldTypeface = Typeface.createFromAsset(this.getAssets(),"robotocondensedbold.ttf");
		robotoRegularTypeface = Typeface.createFromAsset(this.getAssets(),"roboto_regular.ttf");
		categoryName.setTypeface(robotoCondensedBoldTypeface);
		emailNotificationText.setTypeface(robotoLightTypeface);
		privacyText.setTypeface(robotoLightTypeface);
		changePasscodeText.setTypeface(robotoLightTypeface);
		resetPasswordText.setTypeface(robotoLightTypeface);
		cellularDownloadText.setTypeface(robotoLightTypeface);
		cellularVideoText.setTypeface(robotoLightTypeface);
		cellularAudioText.setTypeface(robotoLightTypeface);
		clearCacheText.setTypeface(robotoLightTypeface);
		notificationText.setTypeface(robotoLightTypeface);
		
		// The stored color lacks the hash, e.g. "1A2B3C" becomes "#1A2B3C"; null, empty and the
		// text "null" keep the layout color.
		if (appVo.getHeader_color() != null && !appVo.getHeader_color().equals("")
				&& !appVo.getHeader_color().equalsIgnoreCase("null")) {
			toolbar.setBackgroundColor(Color.parseColor("#" + appVo.getHeader_color()));
		}

		// A dark header gets the white back icon and white title text.
		if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
			backImage.setImageResource(R.drawable.app_back_icon_white);
			categoryName.setTextColor(getResources().getColor(R.color.white));
		}

		
		
		cellularDownloadEnabled = false;
		emailEnabled = false;
		

		// The back row closes only this screen and sets no result.
		backSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		resetPasswordSection.setOnClickListener(this);
		clearCacheSection.setOnClickListener(this);
		privacySection.setOnClickListener(this);
		changePasscodeSection.setOnClickListener(this);
		customHomeSection.setOnClickListener(this);
		
		PreferenceManager.getDefaultSharedPreferences(this).getBoolean("third_party_login_key", false);
		// The reset-password row is always hidden here, so its click case is reached only if the
		// row is shown again elsewhere.
		resetPasswordSection.setVisibility(RelativeLayout.GONE);
		
			
		emailToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// isChecked() matches the new state passed in the listener arguments, so
						// the stored value follows the toggle.
						if(emailToggle.isChecked()) {
							getApplicationContext();
							AppUtils.setEmailNotificationOn(emailPrefs, true); 
						} else {
							getApplicationContext();
							AppUtils.setEmailNotificationOn(emailPrefs, false);
						}

					}
				});
		
		audioVideoToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// Writes the cellular download flag to the file opened in onResume.
						if(audioVideoToggle.isChecked()) {
							getApplicationContext();
							AppUtils.setDownloadOnCellular(cellularDownloadPrefs, true); 
						} else {
							getApplicationContext();
							AppUtils.setDownloadOnCellular(cellularDownloadPrefs, false);
						}

					}
				});
		
		notificationSoundToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// Stores whether notification sound is required in the notification
						// settings file.
						if(notificationSoundToggle.isChecked()) {
							AppUtils.setSoundRequired(notificationPrefs, true); 
						} else {
							AppUtils.setSoundRequired(notificationPrefs, false);
						}

					}
				});
		
		
		
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering happens here, while registering happens on every onResume.
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		// Unlike SettingsActivity, which clears isSyncing in onStop, this screen clears it on
		// pause.
		AppState.getInstance().isSyncing = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppState.getInstance().isSyncing = true;
		AppUtils.initDataManager();
		// Priority 1 and the close-all action are set on the filter, and any exception while
		// registering is ignored.
		try{
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, filter, finishReceiver);
		}
		catch(Exception e){}
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		// Each file is opened just before its toggle is set, because setChecked can run the
		// listener that writes through that field.
		cellularDownloadPrefs = getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
		cellularDownloadEnabled = AppUtils.isDownloadOnCellular(cellularDownloadPrefs);
		audioVideoToggle.setChecked(cellularDownloadEnabled);
		emailPrefs = getSharedPreferences("email_notification_info_pref", Context.MODE_PRIVATE);
		emailEnabled = AppUtils.isEmailNotificationOn(emailPrefs);
		emailToggle.setChecked(emailEnabled);	
		notificationPrefs = getSharedPreferences("notification_setting_info_pref",
				Context.MODE_PRIVATE);
		notificationSoundEnabled = AppUtils.isSoundRequired(notificationPrefs);
		notificationSoundToggle.setChecked(notificationSoundEnabled);

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches by the clicked view's id; ids other than the listed rows do nothing.
		switch (v.getId()) {
		case R.id.reset_password:
			intent = new Intent(this, ResetPassword.class);
			startActivity(intent);
			overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
			break;
		case R.id.clear_cache_section:
			AppUtils.clearCache(this);
			break;
		case R.id.custom_home_screen_section:
			intent = new Intent(this,CustomHomeScreenActivity.class);
			AppUtils.startActivitySafely(this, intent, false);
			break;
		case R.id.privacy_section:
			intent = new Intent(this, ActionButtonWebview.class);
			// The literal is non-empty, so the URL carrying the chan_name query parameter is
			// always passed.
			intent.putExtra("url", !"SampleChannel".isEmpty()
					? "https://portal.example/privacy?chan_name=SampleChannel"
					: "https://portal.example/privacy");
			intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
			startActivity(intent);
			overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
			break;
		case R.id.change_passcode_section:
			intent = new Intent(this, MPinActivity.class);
			// The true flag under changePasscodeKey asks MPinActivity for its change-passcode
			// mode.
			intent.putExtra(MPinActivity.changePasscodeKey, true);
			startActivity(intent);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Finishes this screen only for the close-all action; a null action throws inside the try and
	 * is ignored.
	 */
	final class FinishAllReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			}catch (Exception e) {}
		}
	}
}
