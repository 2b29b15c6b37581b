/*
 * Runs one MediaPlayer inside a bound, sticky service for audio playback, and reports how many
 * whole seconds were heard when playback is paused or stopped. A start command with the action
 * "action.PLAY" resets the player, loads the "path" extra and prepares it asynchronously.
 * onPrepared then sets prepared and broadcasts "action.PLAY" locally, so a bound client can call
 * play. Clients reach the instance through LocalBinder and drive it with play, pause, stop and
 * seekTo. The prepared flag is shared state: stop and onDestroy clear it, and play starts the
 * player only while it is true, otherwise preparing again from mediaPath.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

import org.json.JSONObject;

import unnamed.AudioPlayerState;
import unnamed.AppState;
import unnamed.DBManager;
import unnamed.AppUtils;

public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created in onCreate; onStartCommand and LocalBinder.getService create it again when
     * onDestroy has set it to null.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * True only between onPrepared and the next reset or stop; play and stop branch on it.
     */
    public boolean prepared;
    private final IBinder binder = new LocalBinder();
    /**
     * Source from the last start command; play reuses it when the player is not prepared.
     */
    String mediaPath = null;
    /**
     * Sent as "cid" in the watch-time payload; it stays empty until a start command supplies one.
     */
    public String contentId;

    public MediaPlayerService() {
        contentId = "";
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();

    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        super.onDestroy();
    }

    public void onLowMemory() {
    }

    public void onStart(Intent i, int startid) {
        super.onStart(i, startid);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only "action.PLAY" does anything. START_STICKY lets the system restart the service with
        // a null intent, and the null check skips that case.
        if (intent != null && intent.getAction().equals("action.PLAY")) {

            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            try {
                mediaPath = intent.getExtras().getString("path");
                contentId = intent.getExtras().getString("cid");
                // reset puts the player back in the idle state, so a new data source can be set
                // even while something is playing.
                mediaPlayer.reset();
                prepared = false;
                // Network sources get the music stream type; local paths keep the default.
                if (mediaPath.contains("http://") || mediaPath.contains("https://")) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                mediaPlayer.setDataSource(mediaPath);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                // Preparation finishes later in onPrepared, so the player is not ready when this
                // method returns.
                mediaPlayer.prepareAsync();

            } catch (IllegalArgumentException | IOException | IllegalStateException iae) {
                // Failures from setDataSource or from the player state are only logged, and
                // prepared stays false.
                AppUtils.logException(iae, "", "");

            }
        }

        return Service.START_STICKY;
    }

    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        AppUtils.sendLocalBroadcast("action.PLAY", this, null);
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it then calls
        // onCompletion.
        return false;
    }


    public final void play() {
        if (prepared) {
            // Calling play while the player is already playing does nothing.
            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.start();
            }

        } else {

            try {
                if (mediaPath.contains("http://") || mediaPath.contains("https://")) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mediaPlayer.setDataSource(mediaPath);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.prepareAsync();

            } catch (Exception e) {

                AppUtils.logException(e, "", "");

            }
        }

    }

    public final void pause() {
        if (mediaPlayer.isPlaying()) {
            // Whole seconds, so the first second is never reported. For example, 2500 ms gives 2
            // and is reported, while 800 ms gives 0 and is not.
            int couserseconds = mediaPlayer.getCurrentPosition() / 1000;
            if (couserseconds > 0) {
                reportWatchTime();
            }
            mediaPlayer.pause();

        }
    }


    public final void stop() {
        if (prepared) {
            int couserseconds = mediaPlayer.getCurrentPosition() / 1000;
            if (couserseconds > 0) {
                reportWatchTime();
            }
            // Rewinds, stops and resets, leaving the player idle. The next play sets mediaPath
            // again and prepares.
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mediaPlayer.reset();

        }

        prepared = false;

    }

    public final void seekTo(int seekposition) {
        mediaPlayer.seekTo(seekposition);
    }

    public void onCompletion(MediaPlayer mp) {
        // When there is a current audio title, ending is left to receivers of "action.STOP".
        // Otherwise the service stops the player and leaves the foreground state, which removes
        // its notification.
        if (AudioPlayerState.getCurrentAudioTitle() != null) {
            AppUtils.sendLocalBroadcast("action.STOP", this, null);
        } else {
            this.stop();
            stopForeground(true);
        }
    }

    /**
     * Binder for in-process clients. getService first creates a new player if onDestroy released
     * the old one.
     */
    public final class LocalBinder extends Binder {
        public final MediaPlayerService getService() {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            return MediaPlayerService.this;
        }
    }

    // Sends the seconds listened so far as an "audioWatched" event
    private void reportWatchTime() {
        // pause and stop call this before they move or reset the player, so the position read here
        // is still the listened position.
        int couserseconds = mediaPlayer.getCurrentPosition() / 1000;
        String json = buildWatchPayload(couserseconds);
        AppUtils.runJsonSyncTask(this, json);
    }

    /**
     * Builds {"type":"audioWatched","data":{uid, channelid, cid, time_spent, watch_from:"App"}},
     * with time_spent as a string. If a lookup throws, the exception is dropped and whatever was
     * put so far is returned.
     */
    private String buildWatchPayload(int couserseconds) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String type = "audioWatched";
            json.put("type", type);
            data.put("uid", DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            data.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this),this));
            data.put("cid", contentId);
            data.put("time_spent", String.valueOf(couserseconds));
            data.put("watch_from", "App");
            json.put("data", data);

        } catch (Exception e) {
        }
        return json.toString();
    }

}
