package com.cysaro.dronalite.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose prepared, completion and error listeners and playback-stopped listener are
 * public fields. The view registers its own media listeners once, so a field may be set before or
 * after playback starts; each event goes to the field's current value.
 */
public class CustomVideoView extends VideoView {

    /** Told when playback is paused, as by the controller's pause button or the screen pausing. */
    public interface PlaybackListener {
        void onPlaybackStopped();
    }

    public PlaybackListener playbackListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;

    public CustomVideoView(Context context) {
        super(context);
        registerListeners();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListeners();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerListeners();
    }

    private void registerListeners() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    /**
     * Pauses, then tells the playback listener, which can read the position reached.
     */
    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (wasPlaying && playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }
}
