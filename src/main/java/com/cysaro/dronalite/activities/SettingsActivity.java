/*
 * Builds the settings screen from an inflated layout and hands its views, the device id and the
 * font to a SettingsController, which also handles the screen's button clicks. Stored toggle
 * values are read from DBManager by device id and applied to the toggles after their listeners are
 * attached. The current Wi-Fi network id is stored in AppState.sourceUrl and used to load or
 * create that network's record, whose proxy address and port fill the text fields. Lifecycle
 * methods switch AppState.isSyncing, and a result code 4 from a child screen changes the code the
 * back press finishes with.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.mondelez.R;

import unnamed.DBManager;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ProxyConnector;
import unnamed.SettingsController;

/**
 * This activity class is for showing and updating of Settings.
 */

public class SettingsActivity extends AbstractAppPauseActivity {
	/**
	 * Holds the inflated views, deviceId and font for the whole screen; it must exist before any
	 * of its fields are assigned in onCreate.
	 */
	SettingsController settingsController;
	/**
	 * proxyChecked is set only by a child result of 4 and picks the back-press result; destroyed
	 * is set true in onDestroy and nowhere else in this class.
	 */
	public boolean proxyChecked,destroyed;
	SharedPreferences pauseResumePrefs;
	/**
	 * Built in onCreate apart from the controller's own proxyConnector, which gets a separate
	 * instance.
	 */
	ProxyConnector loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadingDialog = new ProxyConnector(SettingsActivity.this);
		// Stays false when the intent carries no extras, so a plain launch shows the full settings
		// screen.
		boolean splashscreen = false;

		if(getIntent().getExtras()!=null)
			splashscreen = getIntent().getExtras().getBoolean("splashscreen");
		
		settingsController =new SettingsController(this);
		settingsController.fontTypeface = Typeface.createFromAsset(settingsController.activity.getAssets(), "myriad.otf");
		// Inflated without a parent; this root is handed to setContentView only at the end of
		// onCreate, after every view is wired.
		settingsController.rootView = (RelativeLayout) ((LayoutInflater) settingsController.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.settingslayout, null);
		// deviceId is the key for the DBManager lookups below, and the proxy fields are prefilled
		// only when it is non-empty.
		settingsController.deviceId = AppState.getInstance().getDeviceId(settingsController.activity);
		settingsController.proxyContainer = (LinearLayout) settingsController.rootView.findViewById(R.id.generalLayout);
		TextView securitySettingsText = (TextView) settingsController.rootView.findViewById(R.id.securitysettings);
		TextView proxyText = (TextView) settingsController.rootView.findViewById(R.id.proxy);
		TextView wifiText = (TextView) settingsController.rootView.findViewById(R.id.wifi);
		TextView roamingText = (TextView) settingsController.rootView.findViewById(R.id.roaming);
		settingsController.proxyToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.toggleproxy);
		settingsController.securityToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.toggleSecurity);
		settingsController.wifiToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.togglewifi);
		settingsController.roamingToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.toggleroaming);
		settingsController.proxyDetailsRowOne = (RelativeLayout) settingsController.rootView.findViewById(R.id.layout3);
		settingsController.proxyDetailsRowTwo = (RelativeLayout) settingsController.rootView.findViewById(R.id.layout4);
		settingsController.proxyDetailsRowThree = (RelativeLayout) settingsController.rootView.findViewById(R.id.layout5);
		settingsController.logoImage = (ImageView) settingsController.rootView.findViewById(R.id.back);
		settingsController.checkProxyButton = (Button) settingsController.rootView.findViewById(R.id.checkproxy);
		settingsController.resetButton = (Button) settingsController.rootView.findViewById(R.id.resetFactory);
		settingsController.proxyAddressText = (EditText) settingsController.rootView.findViewById(R.id.proxydata);
		settingsController.proxyPortText = (EditText) settingsController.rootView.findViewById(R.id.portno);
		RelativeLayout topBar = (RelativeLayout) settingsController.rootView.findViewById(R.id.topBar);
		TextView categoryNameText = (TextView) settingsController.rootView.findViewById(R.id.categoryname);
		TextView networkText = (TextView) settingsController.rootView.findViewById(R.id.network);
		settingsController.logoImage.setScaleType(ImageView.ScaleType.FIT_START);
		settingsController.activity.getWindowManager().getDefaultDisplay().getWidth();
		AppUtils.applyTopBarStyle(topBar, settingsController.activity);
		securitySettingsText.setTypeface(settingsController.fontTypeface);
		proxyText.setTypeface(settingsController.fontTypeface);
		wifiText.setTypeface(settingsController.fontTypeface);
		roamingText.setTypeface(settingsController.fontTypeface);
		settingsController.resetButton.setTypeface(settingsController.fontTypeface);
		settingsController.checkProxyButton.setTypeface(settingsController.fontTypeface);
		categoryNameText.setTypeface(settingsController.fontTypeface);
		networkText.setTypeface(settingsController.fontTypeface);
		// Clicks on the logo, the check-proxy button and the reset button all go to the
		// controller.
		settingsController.logoImage.setOnClickListener(settingsController);
		settingsController.checkProxyButton.setOnClickListener(settingsController);
		settingsController.resetButton.setOnClickListener(settingsController);

		// The general toggles and the spinner are looked up in both modes, because the factory
		// reset sets them even while the general section is hidden.
		settingsController.soundToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.togglesound);
		settingsController.popupToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.togglepopup);
		settingsController.vibrateToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.togglevibrate);
		settingsController.refreshSpinner = (Spinner) settingsController.rootView.findViewById(R.id.spinner);
		settingsController.batteryToggle = (ToggleButton) settingsController.rootView.findViewById(R.id.spinnerBattery);
		// When opened from the splash flow, the general section is hidden. Its listeners are not
		// attached and the send-logs and channel fields of the controller stay unassigned.
		if(splashscreen){
			settingsController.proxyContainer.setVisibility(View.GONE);
		}else{
			settingsController.proxyContainer.setVisibility(View.VISIBLE);
			settingsController.sendLogsButton = (Button) settingsController.rootView.findViewById(R.id.sendlogs);
			TextView generalText = (TextView) settingsController.rootView.findViewById(R.id.general);
			TextView popupText = (TextView) settingsController.rootView.findViewById(R.id.popupon);
			TextView soundText = (TextView) settingsController.rootView.findViewById(R.id.sound);
			TextView vibrateText = (TextView) settingsController.rootView.findViewById(R.id.vibrate);
			TextView intervalText = (TextView) settingsController.rootView.findViewById(R.id.interval);
			TextView batteryStatsText = (TextView) settingsController.rootView.findViewById(R.id.batterystats);
			settingsController.sendLogsButton.setTypeface(settingsController.fontTypeface);
			generalText.setTypeface(settingsController.fontTypeface);
			popupText.setTypeface(settingsController.fontTypeface);
			soundText.setTypeface(settingsController.fontTypeface);
			vibrateText.setTypeface(settingsController.fontTypeface);
			intervalText.setTypeface(settingsController.fontTypeface);
			batteryStatsText.setTypeface(settingsController.fontTypeface);
			// The channel row is shown only when the app metadata allows it; onResume calls
			// updateChannelText whether or not this branch ran.
			if(AppState.getInstance().metaInfo.getApplicationVO().isSwitchChannelVisible())
			{
				settingsController.channelButton = (Button) settingsController.rootView.findViewById(R.id.channel);
				TextView channelLabel = (TextView) settingsController.rootView.findViewById(R.id.channnel);
				channelLabel.setVisibility(View.VISIBLE);
				((RelativeLayout) settingsController.rootView.findViewById(R.id.channelLayout)).setVisibility(View.VISIBLE);
				settingsController.channelButton.setTypeface(settingsController.fontTypeface);
				channelLabel.setTypeface(settingsController.fontTypeface);
				settingsController.channelButton.setOnClickListener(settingsController);
				
				settingsController.updateChannelText();
			}

			settingsController.sendLogsButton.setOnClickListener(settingsController);
			// Listeners are attached before the stored values are applied, so each setChecked
			// below that changes a toggle's state also runs that toggle's listener with the
			// restored value.
			settingsController.soundToggle.setOnCheckedChangeListener(new unnamed.SoundToggleListener(settingsController));
			settingsController.batteryToggle.setOnCheckedChangeListener(new unnamed.BatteryToggleListener(settingsController));
			settingsController.popupToggle.setOnCheckedChangeListener(new unnamed.PopupToggleListener(settingsController));
			settingsController.vibrateToggle.setOnCheckedChangeListener(new unnamed.VibrateToggleListener(settingsController));
			settingsController.refreshSpinner.setOnItemSelectedListener(new unnamed.RefreshSpinnerListener(settingsController));

			// Only true values are applied; a false stored value leaves the toggle in its layout
			// default state.
			if(DBManager.getInstance().getBooleanSetting(settingsController.deviceId, "settings_table", "popup_settings"))
				settingsController.popupToggle.setChecked(true);
			if(DBManager.getInstance().getBooleanSetting(settingsController.deviceId, "settings_table", "sound_settings"))
				settingsController.soundToggle.setChecked(true);
			if(DBManager.getInstance().getBooleanSetting(settingsController.deviceId, "settings_table", "vibrate_settings"))
				settingsController.vibrateToggle.setChecked(true);
			if(DBManager.getInstance().getBooleanSetting(settingsController.deviceId, "settings_table", "battery_percent_settings"))
				settingsController.batteryToggle.setChecked(true);
			// The stored integer is used directly as the spinner position, so a stored 3 selects
			// the fourth entry.
			int position=DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", settingsController.deviceId);
			settingsController.refreshSpinner.setSelection(position);

		}

		// The proxy, security, Wi-Fi and roaming toggles are wired and restored in both modes,
		// again with listeners set before the stored state is applied.
		settingsController.proxyToggle.setOnCheckedChangeListener(new unnamed.ProxyToggleListener(settingsController));
		settingsController.securityToggle.setOnCheckedChangeListener(new unnamed.SecurityToggleListener(settingsController));
		settingsController.wifiToggle.setOnCheckedChangeListener(new unnamed.WifiToggleListener(settingsController));
		settingsController.roamingToggle.setOnCheckedChangeListener(new unnamed.RoamingToggleListener(settingsController));
		if(DBManager.getInstance().isWifiSettingOn(settingsController.deviceId))
			settingsController.wifiToggle.setChecked(true);
		if(DBManager.getInstance().isSecuritySettingOn(settingsController.deviceId))
			settingsController.securityToggle.setChecked(true);
		if(DBManager.getInstance().isProxySettingOn(settingsController.deviceId))
			settingsController.proxyToggle.setChecked(true);
		if(DBManager.getInstance().isRoamingSettingOn(settingsController.deviceId))
			settingsController.roamingToggle.setChecked(true);

		// The proxy belongs to the Wi-Fi network in use, by its network id (-1 off Wi-Fi); the
		// network's record is made the first time it is seen, below.
		WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// The id becomes the record key as text, e.g. network id 7 gives "7" and no Wi-Fi gives
		// "-1".
		AppState.getInstance().sourceUrl = String.valueOf(wifi.getNetworkId());
		SeamlessDataVO seamlessDataVO = DBManager.getInstance().getSeamlessData(AppState.getInstance().sourceUrl);
		// On first sight a record with the SSID and the dotted IP address is saved, but
		// seamlessDataVO itself stays null, so the proxy fields are not prefilled on this visit.
		if (seamlessDataVO == null) {
			SeamlessDataVO network = new SeamlessDataVO();
			network.setSSID(wifi.getSSID());
			network.setIpAddress(Formatter.formatIpAddress(wifi.getIpAddress()));
			DBManager.saveSeamlessData(AppState.getInstance().sourceUrl, network);
		}
		if(seamlessDataVO!=null){
			String proxyAddress=seamlessDataVO.getProxyAddress();
			String portNo=seamlessDataVO.getPortNO();
			// A field is filled only when deviceId and the stored value are both non-empty;
			// otherwise it keeps its layout text.
			if(!settingsController.deviceId.equals(""))
				if(!proxyAddress.equals(""))
					settingsController.proxyAddressText.setText(proxyAddress);
			if(!settingsController.deviceId.equals(""))
				if(!portNo.equals(""))
					settingsController.proxyPortText.setText(portNo);
		}
		// The controller gets its own connector here, after the views and the proxy fields it
		// works with are set.
		settingsController.proxyConnector = new ProxyConnector(settingsController.activity);
		// Runs after the stored toggle states above have been read, so the toggles show the values
		// from before this call.
		DBManager.getInstance().saveSettings(settingsController.deviceId, "false", "false", "false", "true", "true", "true", "3", "true", "true");

		// Called only after every controller field used by the screen has been assigned.
		AppUtils.prepareSettingsView(settingsController);

		this.setContentView(settingsController.rootView);
		// Keeps the keyboard closed on entry even though the proxy address and port fields are
		// editable.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}


	@Override
	public void onBackPressed() {

		// Result 5 when a child screen reported code 4 during this visit, otherwise 11.
		if(proxyChecked==true){
			settingsController.finishWithResult(5);
		}else{
			settingsController.finishWithResult(11);
		}
	}
	
	@Override
	protected void onPause() {
		// The time-on-screen report is sent before the superclass pause handling.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The controller's observers are removed before the superclass teardown.
		settingsController.deleteObservers();
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// isSyncing stays true from here until onStop sets it false.
		AppState.getInstance().isSyncing = true;
		settingsController.updateChannelText();
		
		AppUtils.initDataManager();
		// The pause/resume preferences are reopened on each resume and passed to the shared resume
		// logic.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		super.onResume();
	}

	@Override
	public void onStop() {
		AppState.getInstance().isSyncing = false;
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code: 2 and 3 both close this screen with
		// result 5, and 4 only marks the proxy as checked for the next back press.
		switch (resultCode) {
		case 2:
			setResult(5);
			finish();
			break;
		case 3: 
			setResult(5);
			finish();
			break;
		case 4:
			proxyChecked = true;
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
