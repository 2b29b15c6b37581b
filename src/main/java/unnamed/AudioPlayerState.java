package unnamed;

import com.cysaro.dronalite.vo.DataVO;

/**
 * Tells the audio service whether an audio content is open in a screen. The content screens set
 * the session's current content before they open, and they listen for the service's "action.STOP".
 */
public final class AudioPlayerState {

    private AudioPlayerState() {
    }

    /**
     * The title of the session's current content when that content is an audio, otherwise null.
     */
    public static String getCurrentAudioTitle() {
        DataVO current = AppState.getInstance().currentData;
        if (current != null && current.getType() != null && current.getType().equalsIgnoreCase("audio")) {
            return current.getTitle();
        }
        return null;
    }
}
