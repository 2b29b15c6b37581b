/*
 * Gates entry to the app behind a four-character MPIN, which can also be confirmed by fingerprint.
 * onCreate reads the launch extras to pick a mode: create a first MPIN, verify the stored one, or
 * set a new one. It also records where to go afterwards, loads the stored hash for this device and
 * the saved wrong-try counter, and lays out the screen. onResume asks for READ_PHONE_STATE on API
 * 23+ and calls setupAuthentication only once that permission is held; setupAuthentication then
 * shows either the fingerprint dialog or the typed entry. Watchers added in setupListeners
 * compare, hash or verify the typed digits, and proceedAfterAuth routes onward on success.
 * remainingTries is shared by the fingerprint callbacks and the listeners and is saved in onPause.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.HashUtils;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import unnamed.ValidationUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * All screen state lives in fields shared by the lifecycle methods, the fingerprint callbacks and
 * the text listeners. onCreate reads the launch extras in an else-if chain, so at most one of
 * fromSignIn, changePasscode, allowChangingMpin, fromSplash, fromNotification and fromLocalZip is
 * set for a launch.
 */
public class MPinActivity extends AbstractAppPauseActivity{
	private Typeface lightTypeface,regularTypeface;
	private RelativeLayout createMpinSection,appDetailsSection;
	RelativeLayout incorrectMpinSection;
	private TextView createMpinMessage,appNameText,forgotMpinSection,createMpinText;
	TextView enterMpinText,incorrectMpinMessage;
	private ImageThumbLayout splashImage,appLogo;

	private EditText createMpinEdit;
	EditText enterMpinEdit;

	private String notificationMessage,pushCid;
	/**
	 * hasMpin is true when a non-blank hash is stored for userKey. It decides whether the
	 * listeners create a new MPIN or check against the stored one.
	 */
	private boolean hasMpin,fromSignIn,fromSplash,fromNotification,fromLocalZip;
	/**
	 * changePasscodeKey and allowChangingMpinKey are intent extras. After a correct MPIN in
	 * change-passcode mode, the activity starts itself again with allowChangingMpinKey true to
	 * open the new-MPIN layout. remainingTriesKey names the counter saved in the default
	 * SharedPreferences.
	 */
	public static String changePasscodeKey = "change_passcode_key",allowChangingMpinKey = "allow_chnaging_mpin_key",remainingTriesKey = "mpin_remaining_tries";
	/**
	 * canRequestPermission stops onResume from asking for the phone permission again while a
	 * request or the denial dialog is open. It is set true at the end of onCreate and again when
	 * the denial dialog's exit button is pressed.
	 */
	private boolean allowChangingMpin = false,canRequestPermission;
	/**
	 * folderCategoryId keeps its empty default unless the launch came from a local zip
	 * notification.
	 */
	private String localTitle,localUrl,localCatId,folderCategoryId = "";
	private FinishReceiver finishReceiver;
	/**
	 * Holds the stored value in the "iterations:salt:hash" form that verifyMpin parses. It is read
	 * once in onCreate and not reloaded afterwards.
	 */
	String storedMpin;

	/**
	 * Nine is used only when no saved count exists. Each wrong entry shows the current value and
	 * then decrements it. Starting from 9, the first wrong entry reports 9 and leaves 8, and the
	 * entry that reports 1 leaves 0. The next wrong entry shows the max-tries message, whose OK
	 * button logs the user out. Failed fingerprint reads also decrement this count.
	 */
	int remainingTries = 9;
	private boolean pinVerified = false;
	/**
	 * setupListeners runs from onCreate and again from the fingerprint callbacks. This flag keeps
	 * the watchers from being attached twice, which would run every check twice for each
	 * keystroke.
	 */
	private boolean listenersAdded = false;
	/**
	 * The device id is the row key for reading, inserting and updating the MPIN in DBManager.
	 */
	private String userKey;
	boolean changePasscode;
	GifImageView progressBar;
	/**
	 * Pause/resume data is kept in its own preferences file, apart from the default preferences
	 * that hold remainingTries.
	 */
	SharedPreferences prefs;

	/**
	 * The builder is made once in onCreate. The dialog itself is only built in
	 * onRequestPermissionsResult, when the phone permission is denied and no rationale may be
	 * shown.
	 */
	private MaterialDialog.Builder permissionDialogBuilder;
	private MaterialDialog permissionDialog;
	
	/**
	 * Lets the anonymous callbacks and listeners below use the activity as a Context without
	 * writing MPinActivity.this.
	 */
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logMessage("i", "GridActivity", "onCreate: Mpin has come");
		setContentView(R.layout.mpin_layout);
		finishReceiver = new FinishReceiver();
		// Runs before DBManager reads the MPIN at the lines below; the returned instance is not
		// kept.
		DatabaseHelper.getInstance(this);

		final AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);

		progressBar = (GifImageView) findViewById(R.id.progressbar);
		// Phones are locked to portrait; tablets keep whatever orientation the manifest or system
		// allows.
		if(!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// FLAG_SECURE keeps the window out of screenshots and the recent-apps preview when the
		// app's configuration disables screenshots.
		if (appVO.getScreenshot_disabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Pressing the positive button closes the dialog and broadcasts the close action that
		// FinishReceiver reacts to. It then re-enables permission requests, so a later onResume
		// can ask again.
		permissionDialogBuilder = new MaterialDialog.Builder(this).title(R.string.permission_required).content(R.string.phone_state_permission_content).positiveText(R.string.exit_app).cancelable(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public final void onClick(MaterialDialog dialog, DialogAction which) {
						permissionDialog.dismiss();
						AppUtils.sendLocalBroadcast("finish_all_activities_close_app",context ,null);
						canRequestPermission = true;
					}
				});

		// Only the first extra found true is taken. For example, an intent with both fromSignIn
		// and fromSplash true sets only fromSignIn, so proceedAfterAuth opens the home screen
		// rather than the splash route.
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().getBoolean("fromSignIn", false))
				fromSignIn = getIntent().getExtras().getBoolean("fromSignIn", false);
			else if(getIntent().getExtras().getBoolean(changePasscodeKey, false))
				changePasscode = getIntent().getExtras().getBoolean(changePasscodeKey, false);
			else if(getIntent().getExtras().getBoolean(allowChangingMpinKey, false))
				allowChangingMpin = getIntent().getExtras().getBoolean(allowChangingMpinKey, false);
			else if(getIntent().getExtras().getBoolean("fromSplash", false)) {
				fromSplash = getIntent().getExtras().getBoolean("fromSplash", false);
			} else if(getIntent().getExtras().getBoolean("notificationPage", false)) {
				fromNotification = getIntent().getExtras().getBoolean("notificationPage", false);
				notificationMessage = getIntent().getExtras().getString("message");
				pushCid = getIntent().getExtras().getString("cid");
			} else if(getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
				fromLocalZip = getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false);
				localTitle = getIntent().getExtras().getString("title");
				localUrl = getIntent().getExtras().getString("url");
				localCatId = getIntent().getExtras().getString("catId");
				folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
			}

		}

		userKey  = AppState.getInstance().getDeviceId(this);
		storedMpin = DBManager.getInstance().getMpin(userKey);
		hasMpin = !ValidationUtils.isBlank(storedMpin);
		// Wrong tries count on across starts of the app until the MPIN is entered right
		remainingTries = PreferenceManager.getDefaultSharedPreferences(this).getInt(remainingTriesKey, remainingTries);

		createMpinMessage = (TextView) findViewById(R.id.create_mpin_message);
		createMpinText = (TextView) findViewById(R.id.create_mpin_textview);
		enterMpinText = (TextView) findViewById(R.id.enter_mpin_textview);
		appNameText = (TextView) findViewById(R.id.appNameText);
		incorrectMpinMessage = (TextView) findViewById(R.id.incorrect_mpin_message);
		forgotMpinSection = (TextView) findViewById(R.id.forgot_mpin_section);

		createMpinEdit = (EditText) findViewById(R.id.create_mpin_edittext);
		enterMpinEdit = (EditText) findViewById(R.id.enter_mpin_edittext);

		splashImage = (ImageThumbLayout) findViewById(R.id.splashtop);
		appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
		appDetailsSection = (RelativeLayout) findViewById(R.id.appDetailsSection);
		createMpinSection = (RelativeLayout) findViewById(R.id.create_mpin_section);
		incorrectMpinSection = (RelativeLayout) findViewById(R.id.incorrect_mpin_section);

		// The keyboard is requested here except when an MPIN exists on API 23+ with fingerprint
		// permission granted, the case in which setupAuthentication may show the fingerprint
		// dialog instead.
		if(!hasMpin || Build.VERSION.SDK_INT < 23 || ActivityCompat.checkSelfPermission(this,Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(createMpinEdit, InputMethodManager.SHOW_IMPLICIT);
		}

		lightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");

		regularTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_regular.ttf");


		splashImage.setAdjustViewBounds(true);
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		appLogo.setAdjustViewBounds(true);
		appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The blurred background comes from the splash logo cached as
		// filesDir/dhq/Images/<name>.png, where the name is taken from the splash logo URL.
		String imageFileName = AppUtils.getFileNameFromUrl(AppState
				.getInstance().metaInfo.getApplicationVO()
				.getSplashLogoUrl());

		String imageFilePath = getFilesDir() + "/dhq/Images/"
				+ imageFileName + ".png";
		File splashLogoFile = new File(imageFilePath);
		Bitmap mBitmap = AppUtils.loadBitmap(splashLogoFile);
		// The bitmap is loaded before the existence check. It is used only when the file exists,
		// the decode gave a bitmap and the name is not empty; otherwise the bundled default
		// background is blurred instead.
		if (splashLogoFile.exists() && mBitmap != null
				&& !imageFileName.equals("")) {
			Bitmap blurredBitmap = AppUtils.blurBitmap(
					getApplicationContext(), mBitmap);
			splashImage.setImageBitmap(blurredBitmap);
		} else {
			Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.splash_default_background);
			Bitmap blurredBitmap = AppUtils.blurBitmap(
					getApplicationContext(), mBitmap1);
			splashImage.setImageBitmap(blurredBitmap);
		}

		// Verify layout: the creation section is hidden and the app name, logo and forgot link are
		// shown. In create mode and new-MPIN mode the else branch applies instead.
		if (hasMpin && !allowChangingMpin) {
			createMpinMessage.setVisibility(View.GONE);
			createMpinSection.setVisibility(View.GONE);
			appDetailsSection.setVisibility(View.VISIBLE);
			forgotMpinSection.setVisibility(View.VISIBLE);

			// The configured top bar text replaces the layout's app name unless it is empty or
			// "NA" in any letter case.
			if (AppState.getInstance().metaInfo.getApplicationVO() != null
					&& !AppState.getInstance().metaInfo
					.getApplicationVO().getTop_bar_text()
					.equals("")
					&& !AppState.getInstance().metaInfo
					.getApplicationVO().getTop_bar_text()
					.equalsIgnoreCase("NA"))
				appNameText
						.setText(AppUtils.decodeUnicodeEscapes(AppState
								.getInstance().metaInfo
								.getApplicationVO().getTop_bar_text()));
			// The app icon comes from the same image folder and is shown only when that file
			// exists and decodes.
			String imageFileName1 = AppState
					.getInstance()
					.metaInfo
					.getApplicationVO()
					.getSplashAppIcon();
			imageFileName1 = AppUtils.getFileNameFromUrl(imageFileName1);
			String imageFilePath1 = getFilesDir() + "/dhq/Images/"
					+ imageFileName1 + ".png";
			File splashFile = new File(imageFilePath1);
			Bitmap mBitmap3 = AppUtils.loadBitmap(splashFile);
			if (splashFile.exists() && mBitmap3 != null)
				appLogo.setImageBitmap(mBitmap3);
		} else {
			enterMpinText.setText(getResources().getString(
					R.string.reenter_mpin));
			// The confirm field cannot take focus at first. The createMpinEdit watcher in
			// setupListeners makes it focusable once the first field holds exactly four
			// characters, so the two entries are typed in order.
			enterMpinEdit.setFocusable(false);
			enterMpinEdit.setText("");
		}

		createMpinMessage.setTypeface(lightTypeface);
		createMpinText.setTypeface(lightTypeface);
		enterMpinText.setTypeface(lightTypeface);
		appNameText.setTypeface(lightTypeface);
		incorrectMpinMessage.setTypeface(lightTypeface);
		forgotMpinSection.setTypeface(lightTypeface);
		createMpinEdit.setTypeface(lightTypeface);
		enterMpinEdit.setTypeface(lightTypeface);

		// Listeners are attached before any fingerprint callback can call setupListeners;
		// listenersAdded makes those later calls do nothing.
		setupListeners();
		// Allows the first onResume to ask for the phone permission.
		canRequestPermission = true;
	}

	/**
	 * A new signal is made for each fingerprint attempt in setupAuthentication. It is cancelled
	 * from onPause, from back presses and from the dialog's Cancel button and back key.
	 */
	public CancellationSignal cancellationSignal;

	/**
	 * When no attempt was ever started (null signal), any showing dialog is also left open,
	 * because the dialog is only closed inside the null check.
	 */
	private void cancelFingerprint(CancellationSignal mCancel) { // Stops listening for the fingerprint and closes its dialog
		if (mCancel != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mCancel.cancel();
			}
			if (fingerprintDialog != null) {
				fingerprintDialog.cancel();
				fingerprintDialog = null;
			}
		}
	}

	/**
	 * Only one fingerprint dialog is kept. The prompt, failure and success dialogs each cancel the
	 * previous one before showing, so they never stack.
	 */
	public AlertDialog fingerprintDialog = null;

	/**
	 * Each resume hides the entry field and keyboard first. setupAuthentication, reached directly
	 * or through the permission result, decides what to show again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		enterMpinEdit.setVisibility(View.GONE);
		enterMpinText.setVisibility(View.GONE);

		enterMpinEdit.clearFocus();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		progressBar.setVisibility(View.GONE);

		AppUtils.initDataManager();

		try {
			IntentFilter intentFilter = new IntentFilter();
			// Listens for the app-wide close action sent on back press and on permission denial.
			// The matching unregister is in onDestroy.
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, intentFilter, finishReceiver);
		} catch (Exception e) {
			logError(e, "registerLocalBroadCastManager");
		}

		prefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);

		// New-MPIN mode resumes through the time-checked variant; every other mode uses
		// resumeAppFromPreferences with the same pause/resume preferences.
		if(allowChangingMpin)
			AppUtils.resumeAppWithTimeCheck(this, prefs);
		else
			AppUtils.resumeAppFromPreferences(this, prefs);

		//Marshmallow Read Phone State permission
		if (AppUtils.getSdkVersion() >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// Without READ_PHONE_STATE on API 23+, authentication is not set up here. The request
			// uses code 1999, and onRequestPermissionsResult continues the flow. The flag is
			// cleared before requesting, so the onResume that follows the system dialog does not
			// ask again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(canRequestPermission) {
					canRequestPermission = false;
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},  1999);
				}
			}
		}
		else {
			// Reached when the permission is already held or the device is below API 23.
			setupAuthentication();
		}
	}

	/**
	 * Only API 23+ outside both change flows can use fingerprint. With an MPIN stored, the typed
	 * entry is used when fingerprint permission is missing, no sensor is detected or no print is
	 * enrolled; otherwise the fingerprint dialog is shown. Without an MPIN the create field gets
	 * focus. The outer else covers older devices and both change flows.
	 */
	private void setupAuthentication() {
		if (Build.VERSION.SDK_INT >= 23 && !changePasscode && !allowChangingMpin) {
				// Recomputed from the same storedMpin read in onCreate, so it matches the value
				// set there.
				hasMpin =  !ValidationUtils.isBlank(storedMpin);
				if (hasMpin) {
					if (Build.VERSION.SDK_INT >= 23) {
						if (ActivityCompat
								.checkSelfPermission(
										this,
										Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
							// Fingerprint permission not granted: the typed entry is used.
							enterMpinEdit.setVisibility(View.VISIBLE);
							enterMpinText.setVisibility(View.VISIBLE);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(createMpinEdit,
									0);
							getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						} else {
							final FingerprintManager fingerprintManager = (FingerprintManager) this
									.getSystemService(Context.FINGERPRINT_SERVICE);
							// A cancelled CancellationSignal stays cancelled, so each authenticate
							// call needs a fresh one.
							cancellationSignal = new CancellationSignal();

							// One builder serves the prompt, failure and success dialogs; each
							// setView swaps the layout. The Cancel button and key listener set
							// later on this builder therefore also appear on the failure and
							// success dialogs.
							final AlertDialog.Builder builder = new AlertDialog.Builder(context);
							FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
								@Override
								public final void onAuthenticationError(
										int errorCode, CharSequence errString) {
									super.onAuthenticationError(errorCode,
											errString);
									if (errorCode == 7) { // 7 is Authentication failed too many times
										if (fingerprintDialog != null) {
											fingerprintDialog.cancel();
											fingerprintDialog = null;
										}

										// A lockout costs one try. The activity then falls back to
										// typed entry: listeners are attached, and any text
										// already in the field is checked at once.
										remainingTries = remainingTries - 1;

										setupListeners();

										// An empty field is not checked here; typed digits are
										// checked by the watcher when they reach four characters.
										if (!ValidationUtils.isBlank(enterMpinEdit.getText().toString())) try {
											String mPinFromUser = enterMpinEdit
													.getText().toString();

											boolean isMatch = verifyMpin(
															storedMpin,
															mPinFromUser
																	.toCharArray());

											// check entered MPIN
											if (isMatch) {
												if (changePasscode) {
													changePasscode = false;
													// User enter correct MPIN
													Intent intent = new Intent(
															MPinActivity.this,
															MPinActivity.class);
													intent.putExtra(
															allowChangingMpinKey,
															true);
													startActivity(intent);
													finish();
												} else
													proceedAfterAuth();
											} else {
												// The message shows the count before the decrement.
												// With 3 left, a wrong entry shows 3 and leaves 2.
												if (remainingTries > 0) {
													String message = String
															.format(getResources()
																	.getString(
																			R.string.incorrect_mpin_message),
																	""
																			+ remainingTries);

													incorrectMpinMessage
															.setText(message);
													incorrectMpinSection
															.setVisibility(View.VISIBLE);

													enterMpinEdit.setText("");
													remainingTries = remainingTries - 1;
												} else {
													enterMpinEdit.setText("");
													incorrectMpinSection
															.setVisibility(View.GONE);

													showMessage(
															getResources()
																	.getString(
																			R.string.mpin_max_tries),
															false);
												}
											}
										} catch (Exception e) {
											logError(e, "checkMpinFromDB");
										}
									}

									// After the error is handled, the typed entry is shown,
									// focused and given the keyboard.
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
									enterMpinEdit.setVisibility(View.VISIBLE);
									enterMpinText.setVisibility(View.VISIBLE);
									enterMpinEdit.requestFocus();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(enterMpinEdit,
											0);
								}

								@Override
								public final void onAuthenticationHelp(
										int helpCode, CharSequence helpString) {
									// Help messages from the sensor change nothing on screen.
									super.onAuthenticationHelp(helpCode,
											helpString);
								}

								@Override
								public final void onAuthenticationFailed() {
									// A print that does not match replaces the prompt with the
									// failure dialog, and the sensor keeps listening.
									super.onAuthenticationFailed();

									if (fingerprintDialog != null) {
										fingerprintDialog.cancel();
										fingerprintDialog = null;
									}

									builder.setCancelable(false);
									builder.setView(R.layout.fingerprintfaildialog);

									fingerprintDialog = builder.create();
									fingerprintDialog
											.setCanceledOnTouchOutside(false);
									fingerprintDialog.show();

									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
									// Each failed read takes one try, but no message is shown
									// here. From 9, two failed reads leave 7, and the next wrong
									// typed MPIN then reports 7.
									remainingTries = remainingTries - 1;
								}

								@Override
								public final void onAuthenticationSucceeded(
										FingerprintManager.AuthenticationResult result) {
									super.onAuthenticationSucceeded(result);

									// The success dialog and progress bar are shown and removed
									// again within this same callback, with proceedAfterAuth in
									// between.
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

									progressBar.setVisibility(View.VISIBLE);

									if (fingerprintDialog != null) {
										fingerprintDialog.cancel();
										fingerprintDialog = null;
									}

									builder.setCancelable(false);
									builder.setView(R.layout.fingerprintsuccessdialog);

									fingerprintDialog = builder.create();
									fingerprintDialog
											.setCanceledOnTouchOutside(false);
									fingerprintDialog.show();

									proceedAfterAuth();

									progressBar.setVisibility(View.GONE);
									if (fingerprintDialog != null) {
										fingerprintDialog.cancel();
										fingerprintDialog = null;
									}
								}
							};
							// Fingerprint is used only when a sensor is detected and at least one
							// print is enrolled; otherwise the typed entry is shown.
							if (fingerprintManager.isHardwareDetected()) {
								if (fingerprintManager.hasEnrolledFingerprints()) {
									enterMpinEdit.setVisibility(View.GONE);
									enterMpinText.setVisibility(View.GONE);
									// The keyboard is hidden while the prompt is up; a failure
									// here is logged and does not stop the prompt.
									try {
										((InputMethodManager) this
												.getSystemService(Context.INPUT_METHOD_SERVICE))
												.hideSoftInputFromWindow(
														enterMpinEdit
																.getWindowToken(),
														0);
									} catch (Exception ex) {
										AppUtils.logException(ex,
												"initFingerPrintAuth",
												getClass().getSimpleName());
									}

									// Cancel switches to typed entry and checks any text already
									// in the field, counting it like a typed attempt. It then
									// attaches the listeners and stops the sensor.
									DialogInterface.OnClickListener fingerPrintCancel = new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(
												DialogInterface arg0, int arg1) {
											enterMpinEdit
													.setVisibility(View.VISIBLE);
											enterMpinText
													.setVisibility(View.VISIBLE);

											if (fingerprintDialog != null) {
												fingerprintDialog.cancel();
												fingerprintDialog = null;
											}

											if (!ValidationUtils.isBlank(enterMpinEdit.getText().toString())) try {
												String mPinFromUser = enterMpinEdit
														.getText().toString();

												boolean isMatch = verifyMpin(
																storedMpin,
																mPinFromUser
																		.toCharArray());

												// check entered MPIN
												if (isMatch) {
													if (changePasscode) {
														changePasscode = false;
														// User enter correct
														// MPIN
														Intent intent = new Intent(
																MPinActivity.this,
																MPinActivity.class);
														intent.putExtra(
																allowChangingMpinKey,
																true);
														startActivity(intent);
														finish();
													} else
														proceedAfterAuth();
												} else {
													if (remainingTries > 0) {
														String message = String
																.format(getResources()
																		.getString(
																				R.string.incorrect_mpin_message),
																		""
																				+ remainingTries);

														incorrectMpinMessage
																.setText(message);
														incorrectMpinSection
																.setVisibility(View.VISIBLE);

														enterMpinEdit
																.setText("");
														remainingTries = remainingTries - 1;
													} else {
														enterMpinEdit
																.setText("");
														incorrectMpinSection
																.setVisibility(View.GONE);

														showMessage(
																getResources()
																		.getString(
																				R.string.mpin_max_tries),
																false);
													}
												}
											} catch (Exception e) {
												logError(e,
														"checkMpinFromDB");
											}

											setupListeners();
											cancelFingerprint(cancellationSignal);
										}
									};

									// Back switches to typed entry and stops the sensor. Returning
									// true for every key keeps all keys from the dialog's default
									// handling.
									DialogInterface.OnKeyListener fingerPrintKyListner = new DialogInterface.OnKeyListener() {
										@Override
										public final boolean onKey(
												DialogInterface dialog,
												int keyCode, KeyEvent event) {
											if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
												enterMpinEdit
														.setVisibility(View.VISIBLE);
												enterMpinText
														.setVisibility(View.VISIBLE);

												setupListeners();
												cancelFingerprint(cancellationSignal);
											}
											return true;
										}
									};

									builder.setNegativeButton("Cancel", fingerPrintCancel);
									builder.setOnKeyListener(fingerPrintKyListner);

									// Closes any earlier dialog so only the prompt is showing.
									if (fingerprintDialog != null) {
										fingerprintDialog.cancel();
										fingerprintDialog = null;
									}

									builder.setCancelable(false);
									builder.setView(R.layout.fingerprintdialog);

									fingerprintDialog = builder.create();
									fingerprintDialog
											.setCanceledOnTouchOutside(false);
									fingerprintDialog.show();

									// With no CryptoObject, a success only shows that an enrolled
									// print matched. The null handler delivers callbacks on the
									// main thread, which lets them change views directly.
									fingerprintManager
											.authenticate(
													null,
													cancellationSignal,
													1, // flags
													authenticationCallback,
													null);
								} else { // PIN only because fingerprint not
											// enrolled
									enterMpinEdit.setVisibility(View.VISIBLE);
									enterMpinText.setVisibility(View.VISIBLE);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(enterMpinEdit,
											0);
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								}
							} else { // PIN only because fingerprint not
										// available
								enterMpinEdit.setVisibility(View.VISIBLE);
								enterMpinText.setVisibility(View.VISIBLE);
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(enterMpinEdit,
										0);
								getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							}
						}
					}
				} else { // First MPIN creation
					// First creation: the keyboard goes to the create field and focus is moved
					// there.
					enterMpinEdit.setVisibility(View.VISIBLE);
					enterMpinText.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(createMpinEdit,
							0);
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					createMpinEdit.requestFocus();
				}
			}else{ // Below Marshmallow or while changing the MPIN the keyboard opens
				// In new-MPIN mode the confirm field was made non-focusable in onCreate, so this
				// focus request takes effect only after the create field reaches four characters.
				enterMpinEdit.setVisibility(View.VISIBLE);
				enterMpinText.setVisibility(View.VISIBLE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				enterMpinEdit.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		// In plain create or verify mode, back closes every activity through the close broadcast
		// and stops the sensor. In change-passcode mode it only clears the flag. In both cases
		// this screen is then left through super.
		if (!changePasscode && !allowChangingMpin) {
			AppUtils.sendLocalBroadcast("finish_all_activities_close_app",this,null);
			cancelFingerprint(cancellationSignal);
		}
		else if (changePasscode)
			changePasscode = false;

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		// Saves the counter so wrong tries carry over when the app restarts; onCreate reads it
		// back.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(remainingTriesKey, remainingTries).apply();

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// Stops the sensor when the screen loses the foreground; the next setupAuthentication
			// creates a new signal.
			if (cancellationSignal != null) {
				if (!cancellationSignal.isCanceled())
					cancellationSignal.cancel();
			}
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(enterMpinEdit.getWindowToken(), 0);
		enterMpinEdit.clearFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (changePasscode && pinVerified) {
			Intent intent = new Intent(MPinActivity.this, MPinActivity.class);
			intent.putExtra(allowChangingMpinKey, true);
			startActivity(intent);
			finish();
		}

		super.onPause();
	}

	@Override
	public void onStop() { // could be in a pause state or completely hidden
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onResume.
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Attaches the input handlers once. The create-field watcher gates the confirm field. The
	 * confirm-field watcher acts on every change that leaves exactly four characters, and the
	 * editor action acts on the keyboard's action key. Both of those handle the same three cases:
	 * create, set new MPIN, and verify. The forgot link offers a logout.
	 */
	final void setupListeners() {
		if (listenersAdded)
			return;
		listenersAdded = true;
		createMpinEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
				// Exactly four characters unlock the confirm field. Deleting one, leaving three,
				// locks it again.
				if (createMpinEdit.getText().toString().length() == 4) {
					enterMpinEdit.setFocusableInTouchMode(true);
					enterMpinEdit.requestFocus();
				} else
					enterMpinEdit.setFocusable(false);

			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});

		enterMpinEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void afterTextChanged(Editable s) {
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count) {
				try {
					// Acts only at exactly four characters. The setText("") calls below re-enter
					// this watcher with length 0 and so do nothing.
					if (enterMpinEdit.getText().toString().length() == 4) {
						// Create mode: the confirm entry must equal the first entry. A mismatch
						// clears the confirm field and shows a message. A match stores the hash
						// and moves on.
						if (!hasMpin) {							
							String mPin1FromUser = createMpinEdit.getText().toString();
							String mPin2FromUser = enterMpinEdit.getText().toString();

							if (!mPin1FromUser.equals(mPin2FromUser)) {
								enterMpinEdit.setText("");

								try {
									final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
									final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
									final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

									String popUpMessage = getResources().getString(R.string.mpin_cannot_b_different);
									String titleString = getResources().getString(R.string.msgbox_title_Info);

									messageDialog.showDialog( null,
										null,
										popUpMessage,
										titleString,
										true);

									messageDialog.okButton.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												enterMpinEdit.requestFocus();
												messageDialog.dismiss();
											}
										});

									messageDialog.closeSection.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												messageDialog.dismiss();
											}
										});

								} catch (Exception ex) {
									logError(ex, "showMessageForEditText");
								}
							} else {

								// verifyMpin later splits the stored value into three
								// colon-separated parts, so this is the value those parts are read
								// from.
								String hashedString = HashUtils.hashPassword(enterMpinEdit.getText().toString());
								DBManager.getInstance().insertMpin(userKey, hashedString);
								proceedAfterAuth();
							}
						} else if (allowChangingMpin) { // changing the MPIN
							String mPinFromUser = enterMpinEdit.getText().toString();
							String mPin1FromUser = createMpinEdit.getText().toString();
							String mPin2FromUser = enterMpinEdit.getText().toString();

							if (!mPin1FromUser.equals(mPin2FromUser)) {
								enterMpinEdit.setText("");

								try {
									final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
									final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
									final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

									String popUpMessage = getResources().getString(R.string.mpin_cannot_b_different);
									String titleString = getResources().getString(R.string.msgbox_title_Info);

									messageDialog.showDialog( null,
										null, popUpMessage,
										titleString, true);

									messageDialog.okButton.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												enterMpinEdit.requestFocus();
												messageDialog.dismiss();
											}
										});

									messageDialog.closeSection.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												messageDialog.dismiss();
											}
										});

								} catch (Exception ex) {
									logError(ex, "showMessageForEditText");
								}
							} else {
								String hashedString = HashUtils.hashPassword(mPinFromUser);
								DBManager.getInstance().updateMpin(userKey,hashedString);
									AppUtils.handleNotification(
											MPinActivity.this,
											getResources().getString(
													R.string.msgbox_title_Info),
											(getResources()
													.getString(R.string.mpin_screen_change_success)),
											11, 0, false, "");

								finish();
							}
						} else {
							// Verify mode. In change-passcode mode a match restarts this activity
							// with allowChangingMpinKey, which opens the layout for entering the
							// new MPIN.
							try {
								final String mPinFromUser = enterMpinEdit.getText().toString();

								boolean isMatch = verifyMpin(
										storedMpin,
										mPinFromUser.toCharArray());

								// check entered MPIN
								if (isMatch) {
									if (changePasscode) {
									changePasscode = false;
									// User enter correct MPIN
									Intent intent = new Intent(
											MPinActivity.this,
											MPinActivity.class);
									intent.putExtra(allowChangingMpinKey,
											true);
									startActivity(intent);
									finish();
								} else
									proceedAfterAuth();
								}else {
										// Wrong entry with tries left: the count is shown, the
										// field cleared and the counter decremented. At 0 the
										// max-tries dialog appears, and its OK logs the user out.
										if (remainingTries > 0) {
										String message = String
												.format(getResources()
														.getString(
																R.string.incorrect_mpin_message),
														""+ remainingTries);
								
										incorrectMpinMessage.setText(message);
										incorrectMpinSection.setVisibility(View.VISIBLE);
								
										enterMpinEdit.setText("");
								
										remainingTries = remainingTries - 1;
								
									} else {
										enterMpinEdit.setText("");
								
										incorrectMpinSection.setVisibility(View.GONE);
								
										showMessage(getResources().getString(R.string.mpin_max_tries),false);
									}
								}
							} catch (Exception e) {
								logError(e, "checkMpinFromDB");
							}
						}
					}
				} catch (Exception e) {
					logError(e, "onTextChanged");
				}
			}
		});

		// The action key runs the same three cases as the watcher, but the create case only
		// validates. Both fields must be non-blank with at least four trimmed characters. When
		// both pass, nothing more happens here, because saving is done by the watcher.
		enterMpinEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView view,int actionId, KeyEvent event) {
				try {
					if (!hasMpin) {
						if(!ValidationUtils.isBlank(createMpinEdit.getText().toString()) && isValidMpin(createMpinEdit)){
							if (!ValidationUtils.isBlank(enterMpinEdit.getText().toString())) {							
								if (!isValidMpin(enterMpinEdit)) {
									try {
										final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
										final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
										final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

										String popUpMessage = getResources().getString(R.string.mpin_correct_length);
										String titleString = getResources().getString(R.string.msgbox_title_Info);

										messageDialog.showDialog( null,
											null, popUpMessage,
											titleString, true);

										messageDialog.okButton.setOnClickListener(new OnClickListener() {
												public final void onClick(View v) {
													enterMpinEdit.requestFocus();
													messageDialog.dismiss();
												}
											});

										messageDialog.closeSection.setOnClickListener(new OnClickListener() {
												public final void onClick(View v) {
													messageDialog.dismiss();
												}
											});

									} catch (Exception ex) {
										logError(ex, "showMessageForEditText");
									}
								}
							} else {
								try {
									final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
									final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
									final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

									String popUpMessage = getResources().getString(R.string.confirm_mpin);
									String titleString = getResources().getString(R.string.msgbox_title_Info);

									messageDialog.showDialog( null, 
											null, popUpMessage,
											titleString, true);

									messageDialog.okButton.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												enterMpinEdit.requestFocus();
												messageDialog.dismiss();
											}
										});

									messageDialog.closeSection.setOnClickListener(new OnClickListener() {
											public final void onClick(View v) {
												messageDialog.dismiss();
											}
										});

								} catch (Exception ex) {
									logError(ex, "showMessageForEditText");
								}
							}
						}else{
							try {
								final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
								final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
								final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

								String popUpMessage = getResources().getString(R.string.mpin_correct_length);
								String titleString = getResources().getString(R.string.msgbox_title_Info);

								messageDialog.showDialog( null,
									null, popUpMessage,
									titleString,true);

								messageDialog.okButton.setOnClickListener(new OnClickListener() {
										public final void onClick(View v) {
											createMpinEdit.requestFocus();
											messageDialog.dismiss();
										}
									});

								messageDialog.closeSection.setOnClickListener(new OnClickListener() {
										public final void onClick(View v) {
											messageDialog.dismiss();
										}
									});

							} catch (Exception ex) {
								logError(ex, "showMessageForEditText");
							}
						}
					} else if (allowChangingMpin) { // changing the MPIN
						// New-MPIN mode matches the watcher's branch: the two entries must be
						// equal before the hash is updated.
						String mPinFromUser = enterMpinEdit.getText().toString();
						String mPin1FromUser = createMpinEdit.getText().toString();
						String mPin2FromUser = enterMpinEdit.getText().toString();

						if (!mPin1FromUser.equals(mPin2FromUser)) {
							enterMpinEdit.setText("");

							try {
								final MessageDialog messageDialog = new MessageDialog(MPinActivity.this);
								final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
								final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

								String popUpMessage = getResources().getString(R.string.mpin_cannot_b_different);
								String titleString = getResources().getString(R.string.msgbox_title_Info);

								messageDialog.showDialog( null,
									null, popUpMessage,
									titleString, true);

								messageDialog.okButton.setOnClickListener(new OnClickListener() {
										public final void onClick(View v) {
											enterMpinEdit.requestFocus();
											messageDialog.dismiss();
										}
									});

								messageDialog.closeSection.setOnClickListener(new OnClickListener() {
										public final void onClick(View v) {
											messageDialog.dismiss();
										}
									});

							} catch (Exception ex) {
								logError(ex, "showMessageForEditText");
							}
						} else {

							String hashedString = HashUtils.hashPassword(mPinFromUser);

							DBManager.getInstance().updateMpin(userKey,hashedString);

								AppUtils.handleNotification(
										MPinActivity.this,
										getResources().getString(
												R.string.msgbox_title_Info),
										(getResources()
												.getString(R.string.mpin_screen_change_success)),
										11, 0, false, "");

							finish();
						}
					} else {
						// In verify mode the action key checks whatever the field holds, so fewer
						// than four characters can count as a wrong try.
						try {
							final String mPinFromUser = enterMpinEdit.getText().toString();
							boolean isMatch = verifyMpin(storedMpin,mPinFromUser.toCharArray());
							
							// check entered MPIN
							if (isMatch) {
								if (changePasscode) {
									changePasscode = false;
									
									// User enter correct MPIN
									Intent intent = new Intent(
											MPinActivity.this,
											MPinActivity.class);
									intent.putExtra(allowChangingMpinKey,true);
									
									startActivity(intent);
									finish();
								} else
									proceedAfterAuth();

							} else {
								if (remainingTries > 0) {
									String message = String.format(getResources()
																.getString(R.string.incorrect_mpin_message),
																""+ remainingTries);

									incorrectMpinMessage.setText(message);
									incorrectMpinSection.setVisibility(View.VISIBLE);

									enterMpinEdit.setText("");

									remainingTries = remainingTries - 1;

								} else {
									enterMpinEdit.setText("");

									incorrectMpinSection.setVisibility(View.GONE);

									showMessage(getResources().getString(
											R.string.mpin_max_tries), false);
								}
							}
						} catch (Exception e) {
							logError(e, "checkMpinFromDB");
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, "setClickListener",
							"MPinActivity");
				}
				// Returning false lets the editor still run its default handling for the action.
				return false;
			}
		});

		// The forgot link asks for confirmation; Yes logs the user out of the device.
		forgotMpinSection.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				showMessage(getResources().getString(
						R.string.forgot_mpin_message), true);
			}
		});
	}

	/**
	 * Trims whitespace and requires at least four characters. " 12 " trims to length 2 and fails;
	 * "12345" passes.
	 */
	public static boolean isValidMpin(EditText edittext){
		if(edittext.getText().toString().trim().length() >=4){
			return true;
		}
		return false;
	}

	// The stored value is "iterations:salt:hash"; the hashes are compared in constant time
	private static boolean verifyMpin(String storedHash, char[] mPin) {
		// A stored value without three colon-separated parts, or with a non-numeric iteration
		// count, throws. Every caller catches and logs it, so the entry is neither accepted nor
		// counted as wrong.
		String[] parts = storedHash.split(":");
		int iterations = Integer.parseInt(parts[0]);
		byte[] salt = HashUtils.decodeBytes(parts[1]);
		byte[] hash = HashUtils.decodeBytes(parts[2]);
		// Using the stored salt, iteration count and hash length means the same MPIN yields the
		// same bytes.
		byte[] testHash = HashUtils.deriveHash(mPin, salt, iterations, hash.length);
		// The length difference is folded into diff, so hashes of different lengths never match.
		// The loop never exits early, and any differing byte leaves diff non-zero.
		int diff = hash.length ^ testHash.length;
		for (int i = 0; i < hash.length && i < testHash.length; i++) {
			diff |= hash[i] ^ testHash[i];
		}
		return diff == 0;
	}

	/**
	 * Resets the in-memory counter to 9; onPause saves it. The destination follows the launch
	 * flags in the same order onCreate read them. When none is set, the screen closes and
	 * broadcasts that authentication is done.
	 */
	final void proceedAfterAuth() {
		remainingTries = 9;
		if (fromSignIn) {
			// The home screen opens with new-task, clear-top and single-top flags, so any copy
			// already in the task is reused and the activities above it are removed.
			final Intent intent = new Intent(context,CustomHomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			AppUtils.startActivitySafely(context, intent, true);
			new ProxyConnector(context).hitKnowledgeBase(context);
		} else if(fromSplash) {
			new SplashScreenActivityNew();
			SplashScreenActivityNew.startBannerOrGridActivity(this, null, fromSignIn);
		} else if(fromNotification) {
			// Sets the AppState isLoop flag, then opens GridActivity with the notification's
			// message and cid.
			AppState.getInstance().isLoop = true;
			Intent intent = new Intent(this, GridActivity.class);
			intent.putExtra("notificationPage", true);
			intent.putExtra("message", notificationMessage);
			intent.putExtra("cid", pushCid);
			AppUtils.startActivitySafely(this, intent, true);
		} else if(fromLocalZip) {
			// Opens the local web view with the title, url and category ids from the local zip
			// notification.
			final Intent intent = new Intent(this, ActionButtonWebview.class);
			intent.putExtra("title", localTitle);
			intent.putExtra("url", localUrl);
			intent.putExtra("catId", localCatId);
			intent.putExtra("folderCategoryId", folderCategoryId);
			intent.putExtra("isLocalView", true);
			intent.putExtra("isFromLocalZipNotificaiton", true);
			AppUtils.startActivitySafely(this, intent, true);
		} else {
			finish();
			AppUtils.sendLocalBroadcast("action_mpin_authentication_done", this, null);
		}
	}

	/**
	 * Two kinds of dialog share this method. With forgotMPin true it shows Yes/No, and only Yes
	 * logs out. Otherwise a single OK dialog, used for max tries, logs out when OK is pressed.
	 */
	private void showMessage(String message, boolean forgotMPin) {
		final MessageDialog messageDialog = new MessageDialog(this);
		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		String popUpMessage = message;

		if (forgotMPin) {
			messageDialog.showDialog( getResources().getString(R.string.yes),
					getResources().getString(R.string.no), popUpMessage,
					getResources().getString(R.string.systemmessage), false);

			messageDialog.primaryButton.setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
					messageDialog.dismiss();

					AppUtils.logOutUserFromDevice(MPinActivity.this, false);

				}
			});

			messageDialog.secondaryButton.setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
					messageDialog.dismiss();
				}
			});

			messageDialog.closeSection.setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
					messageDialog.dismiss();
				}
			});
		} else {
			messageDialog.showDialog( null, null,
					popUpMessage, getResources()
							.getString(R.string.msgbox_title_Info),
					true);

			messageDialog.okButton.setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
					messageDialog.dismiss();

					AppUtils.logOutUserFromDevice(MPinActivity.this, false);
				}
			});
		}
	}

	/**
	 * Logs under the activity's name so entries from its anonymous classes are grouped with it.
	 */
	static void logError(Exception e, String msg) {
		AppUtils.logException(e, msg, "MPinActivity");
	}

	/**
	 * Only request 1999 is handled, judged by the first permission. If granted, authentication is
	 * set up. On a plain denial the app closes through the close broadcast. When no rationale may
	 * be shown, as after "don't ask again", the non-cancelable exit dialog is shown and requests
	 * stay blocked until its button is pressed.
	 */
	@Override
	public void onRequestPermissionsResult(int code, String[] perms,
			int[] result) {
		if (code == 1999 && perms.length > 0) {
			switch (perms[0]) {
			case Manifest.permission.READ_PHONE_STATE:
				if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
					setupAuthentication();
				} else {
					if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
						AppUtils.sendLocalBroadcast("finish_all_activities_close_app",context ,null);
					} else {
						permissionDialog = permissionDialogBuilder.build();
						permissionDialog.show();
						canRequestPermission = false;
					}
				}
				break;
			default:
				break;
			}
		}
		super.onRequestPermissionsResult(code, perms, result);
	}

	/**
	 * Finishes this activity when the close action arrives. An intent without an action throws
	 * inside the try, and that is logged.
	 */
	final class FinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app"))
					finish();
			} catch (Exception ex) {
				logError(ex, "MyReceiver");
			}
		}
	}
}
