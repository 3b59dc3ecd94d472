package CustomComponents;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio track from the assets, usually looping: the background music and the hypnotic
 * accelerator under a session, and the music preview of the settings menu. Every call is made on
 * the main thread.
 */
public class TrackPlayer {
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private MediaPlayer.OnCompletionListener listener;

    public TrackPlayer(Context context) {
    }

    /**
     * Replaces any track loaded before. prepare() must follow before play().
     */
    public void load(Context context, String assetName) {
        // Also clears prepared, so play() waits for the new prepare().
        release();
        mediaPlayer = new MediaPlayer();
        // A listener set before load carries over to each new player.
        mediaPlayer.setOnCompletionListener(listener);
        try (AssetFileDescriptor asset = context.getAssets().openFd(assetName)) {
            mediaPlayer.setDataSource(asset);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void prepare() {
        try {
            mediaPlayer.prepare();
            // Set only when prepare succeeds. play, stop and isPlaying do nothing while it is
            // false.
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLooping(boolean looping) {
        // Needs a loaded track: before load() or after release() there is no player.
        mediaPlayer.setLooping(looping);
    }

    /**
     * Fade steps may still arrive after release(); they are dropped.
     */
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public void play() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Pauses and goes back to the start of the track, so a later play() starts it over without a
     * new load. Does nothing before a track is prepared.
     */
    public void stop() {
        if (prepared) {
            pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when no player was loaded.
        prepared = false;
    }

    public boolean isPlaying() {
        // prepared is true only while a player exists, since release() clears both.
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * Told when a track that does not loop has played to its end.
     */
    public void setListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }
}
