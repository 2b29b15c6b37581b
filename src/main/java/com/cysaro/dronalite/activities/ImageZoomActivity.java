/*
 * Shows one image file full screen in a pinch-zoom view, taking the file path from the launching
 * intent's "path" extra, under a top bar that hides itself. onCreate decodes the file, hands the
 * bitmap to the zoom view and starts a one-shot Timer. Each tap on the image restarts that timer
 * and shows the bar again, and when the timer fires the bar is hidden on the UI thread. A receiver
 * registered in onResume closes the screen on the app-wide close broadcast, and onDestroy cancels
 * the timer and unregisters the receiver.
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppState;
import unnamed.AppUtils;

public class ImageZoomActivity extends AbstractAppPauseActivity implements
        View.OnClickListener {

    private ImageZoomView zoomView;
    private ImageView backButton;
    private String imagePath;
    private CloseReceiver closeReceiver;
    private RelativeLayout topBar;
    /**
     * Milliseconds the top bar stays visible after the screen opens or after the last tap on the
     * image.
     */
    private final long hideDelay = 3000; // 3 seconds
    /**
     * restartHideTimer always replaces hideTimer and hideTask together, so whenever hideTimer is
     * non-null hideTask is set too.
     */
    private Timer hideTimer;
    private TimerTask hideTask ;
    SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppVO applicationVo = AppState.getInstance().metaInfo.getApplicationVO();

        AppUtils.applyStatusBarColor(this);
        if (!getResources().getBoolean(R.bool.isTablet)){
            //To change orientation of app to portrait for phones only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // FLAG_SECURE keeps this window out of screenshots and the recents thumbnail when the app
        // metadata turns screenshots off.
        if (applicationVo.getScreenshot_disabled()) {
            if (Build.VERSION.SDK_INT >= 11) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // imagePath is left null when the extra is absent.
        if (getIntent().getExtras().containsKey("path")) {
            imagePath = getIntent().getExtras().get("path").toString();
        }
        setContentView(R.layout.imagezoomlayout);
        zoomView = (ImageZoomView) findViewById(R.id.zoomimage);
        closeReceiver = new CloseReceiver();

        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            Bitmap myBitmap = null;
            // When a first decode gives no bitmap, AppUtils.isFileReadable is run on the file
            // before the decode is tried again below.
            if (BitmapFactory.decodeFile(imageFile
                    .getAbsolutePath(), null) == null) {
                AppUtils.isFileReadable(imageFile, true,
                        false);
            }
            // Both Exceptions and Errors, such as running out of memory on a large image, are
            // caught, so a failed decode leaves myBitmap null and the view is given a null bitmap.
            try {
                myBitmap = BitmapFactory.decodeFile(imageFile
                        .getAbsolutePath(), null);
            } catch (Exception | Error e) {
                // Decoding failed, the bitmap stays empty
            }
            if (myBitmap != null) {
                AppUtils.isFileReadable(imageFile, true,
                        false);
            }

            zoomView.setImageBitmap(myBitmap);
            // Caps magnification at four times the fitted size.
            zoomView.maxZoom = 4f;

        }
        topBar =  (RelativeLayout) findViewById(R.id.topBar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setScaleType(ImageView.ScaleType.FIT_START);
        AppUtils.applyTopBarStyle(topBar, this);
        backButton.setOnClickListener(this);
        zoomView.setOnClickListener(this);
        // Starts the first countdown, so the bar hides three seconds after opening even if the
        // user never taps.
        restartHideTimer();
    }

    @Override
    public void onResume() {
        AppUtils.initDataManager();
        try {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.setPriority(1);
            intentfilter.addAction("finish_all_activities_close_app");
            AppUtils.registerReceiver(this, intentfilter, closeReceiver);
        } catch (Exception e) {
        }


        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        AppUtils.resumeAppFromPreferences(this,prefs);

        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its background thread, so a pending hide cannot post work to a
        // destroyed activity.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        AppUtils.unregisterReceiver(this, closeReceiver);
        super.onDestroy();
    }

    /**
     * Closes only this screen when the app-wide close action arrives; a missing action throws
     * inside the try and is ignored.
     */
    final class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(
                        "finish_all_activities_close_app"))
                    ImageZoomActivity.this.finish();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onPause() {
        AppUtils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // A tap on the image restarts the three-second countdown and brings the bar back if it
            // was hidden.
            case R.id.zoomimage:
                restartHideTimer();
                updateTopBarVisibility(false);
                break;
        }
    }
    /**
     * Changes visibility only between VISIBLE and GONE; a bar that is INVISIBLE is left as it is
     * in both directions.
     */
    private void updateTopBarVisibility(boolean hide) {
        if (hide) {
            if (topBar.getVisibility() == View.VISIBLE) {
                // Hide the topBar
                topBar.setVisibility(View.GONE);
            }
        } else {
            if (topBar.getVisibility() == View.GONE) {
                // Show the topBar
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so each restart cancels the old task
     * and timer and builds a new pair.
     */
    private void restartHideTimer() {
        if (hideTimer != null) {
            hideTask.cancel();
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // Update the visibility of the top bar
                // after the hide delay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTopBarVisibility(true);
                    }
                });
            }
        };
        // Schedule the hide task to run after the delay.
        hideTimer.schedule(hideTask, hideDelay);
    }
}
