/*
 * Plays a local video file in a VideoView with a MediaController, after checking that the file
 * named in the extras exists; otherwise it shows a toast and finishes immediately. Playback
 * completion, a playback error, back and the back section all go through closePlayer. closePlayer
 * reports the larger of the current and saved positions in seconds, once, and stops playback.
 * Pause saves the position only while the video is playing, and resume seeks back to it. A
 * receiver lets the app-wide close broadcast finish the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelez.R;

import java.io.File;

import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;

/**
 * Full-screen playback of a downloaded video, opened by VideoPlayerScreen with "path" (the local
 * file), "position", "uid", "cid", "title" and "encrytUrl". The seconds watched are sent as a
 * "videoWatched" event when the screen closes.
 */
public class VideoPlayerDialog extends AbstractAppPauseActivity implements View.OnClickListener {

	RelativeLayout topBar, backSection;
	ImageView backIcon;
	TextView titleText;
	VideoView videoView;
	MediaController mediaController;

	/**
	 * Empty defaults apply when the intent has no extras.
	 */
	String path = "", cid = "", title = "", userId = "", encryptedUrl = "";
	int listPosition;
	/** Where playback stood when the screen paused, to go on from there. */
	private int playbackPosition = 0;
	/**
	 * Set on the first closePlayer so a later completion, error or back press sends no second
	 * event.
	 */
	private boolean watchReported = false;
	private FinishReceiver finishReceiver;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_dialog);
		// Full screen, and the display is kept on while the video plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (AppState.getInstance().metaInfo.getApplicationVO().getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			path = extras.getString("path", "");
			cid = extras.getString("cid", "");
			title = extras.getString("title", "");
			userId = extras.getString("uid", "");
			encryptedUrl = extras.getString("encrytUrl", "");
			listPosition = extras.getInt("position", 0);
		}
		finishReceiver = new FinishReceiver();

		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		backIcon = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.topBarTitle);
		videoView = (VideoView) findViewById(R.id.videoView);

		backIcon.setImageResource(R.drawable.app_back_icon_white);
		titleText.setTypeface(Typeface.createFromAsset(getAssets(), "roboto_light.ttf"));
		titleText.setText(AppUtils.decodeUnicodeEscapes(title));
		backSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setOnClickListener(this);

		// The file is checked before any player setup. On this early return videoView is still
		// non-null, but playbackPosition stays 0, so onResume does not try to seek.
		if (path == null || path.equals("") || !new File(path).exists()) {
			Toast.makeText(this, getResources().getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				closePlayer();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VideoPlayerDialog.this, getResources().getString(R.string.video_playing_error), Toast.LENGTH_LONG).show();
				closePlayer();
				// Returning true marks the error handled, so VideoView shows no dialog of its own
				// and does not also call the completion listener.
				return true;
			}
		});
		// The top bar is shown together with the playback controls.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
				// Returning false lets the touch reach the VideoView, which shows the media
				// controller at the same moment the top bar toggles.
				return false;
			}
		});
		videoView.setVideoURI(Uri.fromFile(new File(path)));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.initDataManager();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this, filter, finishReceiver);
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
		// playbackPosition is above 0 only after a pause during playback; on the first resume, the
		// start() in onCreate alone begins playback.
		if (videoView != null && playbackPosition > 0) {
			videoView.seekTo(playbackPosition);
			videoView.start();
		}
	}

	@Override
	protected void onPause() {
		if (videoView != null && videoView.isPlaying()) {
			// The position is saved only while playing; if the user had already paused, the
			// earlier saved value is kept.
			playbackPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		closePlayer();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backSection) {
			closePlayer();
		}
	}

	/**
	 * Reports the seconds watched once, stops playback and closes.
	 */
	final void closePlayer() {
		if (!watchReported && videoView != null) {
			watchReported = true;
			// The position, not the real time watched, is reported: stopping at 95 400 ms gives 95
			// seconds, even if part was skipped by seeking. Below 1 000 ms it gives 0, and no
			// event is sent.
			int seconds = Math.max(videoView.getCurrentPosition(), playbackPosition) / 1000;
			if (seconds > 0) {
				AppUtils.runJsonSyncTask(this, buildWatchedJson(seconds));
			}
			// stopPlayback sits inside the guard, so it runs only on the first close.
			videoView.stopPlayback();
		}
		// finish() runs on every call, even after the report has already been sent.
		finish();
	}

	/**
	 * {"type":"videoWatched","data":{uid,channelid,cid,time_spent,watch_from:"App"}}, as the
	 * streaming player sends it.
	 */
	private String buildWatchedJson(int seconds) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			String deviceId = AppState.getInstance().getDeviceId(this);
			json.put("type", "videoWatched");
			data.put("uid", DBManager.getUserId(deviceId));
			data.put("channelid", DBManager.getInstance().getChannelId(deviceId, this));
			// Unlike the uid and channel, which are looked up by device id, the cid comes from the
			// intent extras.
			data.put("cid", cid);
			data.put("time_spent", String.valueOf(seconds));
			data.put("watch_from", "App");
			json.put("data", data);
		} catch (Exception ignored) {
		}
		// If a put throws, the JSON built so far is returned as it stands.
		return json.toString();
	}

	/**
	 * Finishes this screen when the app-wide close broadcast arrives.
	 */
	final class FinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this one.
			if (intent.getAction().equals("finish_all_activities_close_app")) {
				finish();
			}
		}
	}
}
