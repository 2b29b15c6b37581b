/*
 * One-shot service connection: once bound, it stops the media service's playback and foreground
 * state if it is playing, then unbinds itself.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cysaro.dronalite.services.MediaPlayerService;

final class MediaServiceConnection implements ServiceConnection {
    final Context context;

    MediaServiceConnection(Context context) {
        this.context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast relies on the service returning its LocalBinder in the same process;
        // stopForeground(true) also removes the service's notification.
        MediaPlayerService mediaService = ((MediaPlayerService.LocalBinder) service).getService();
        if (mediaService.mediaPlayer.isPlaying()) {
            mediaService.stop();
            mediaService.stopForeground(true);
        }
        this.context.unbindService(this);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
    }
}
