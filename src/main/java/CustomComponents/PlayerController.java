package CustomComponents;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays voice tracks from the assets one after another: the session's instructions, induction,
 * session and awaken tracks, or the awaken track alone. Every call is made on the main thread.
 */
public class PlayerController {

    /**
     * index is one-based, as ShopController.trackIndex.
     */
    public interface Listener {
        void onTrackStarted(PlayerController controller, int index);

        void onFinished(PlayerController controller);
    }

    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Empty until play() is called.
     */
    private String[] tracks = new String[0];
    private int index;
    private String currentTrack;
    private Listener listener;
    private float volume = 1.0f;

    public PlayerController(Context context) {
        this.context = context;
    }

    /**
     * Plays tracks from the one-based index to the last, then tells the listener onFinished.
     */
    public void play(String[] tracks, int index) {
        this.tracks = tracks;
        this.index = index;
        startTrack();
    }

    private void startTrack() {
        // Each track gets a new MediaPlayer, and the previous one is released first.
        releasePlayer();
        // index is one-based. Anything outside 1 to tracks.length throws
        // ArrayIndexOutOfBoundsException.
        currentTrack = tracks[index - 1];
        mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor asset = context.getAssets().openFd(currentTrack)) {
            mediaPlayer.setDataSource(asset);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stored volume is applied to every new track, so setVolume lasts across the sequence.
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setOnCompletionListener(player -> onTrackCompleted());
        mediaPlayer.start();
        if (listener != null) {
            listener.onTrackStarted(this, index);
        }
    }

    private void onTrackCompleted() {
        // Example: with 3 tracks, index 3 ends the sequence.
        if (index < tracks.length) {
            index++;
            startTrack();
        } else {
            // Stopped before the listener is told, so onFinished may start a new sequence on this
            // controller.
            stop();
            if (listener != null) {
                listener.onFinished(this);
            }
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Goes on where pause() stopped; does nothing once the last track has ended.
     */
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Ends the sequence without telling the listener.
     */
    public void stop() {
        releasePlayer();
        currentTrack = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The asset name of the track under way, playing or paused; null when none is.
     */
    public String getCurrentTrack() {
        return currentTrack;
    }

    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void setVolume(float left, float right) {
        // Only the left value is kept; each later track gets it on both channels.
        volume = left;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        stop();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
