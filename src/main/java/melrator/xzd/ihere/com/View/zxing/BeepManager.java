/*
 * Plays a short bundled sound and a 200 ms vibration on request, each switched by its own flag.
 * The MediaPlayer is built lazily by initMediaPlayer, only while beeping is on and no player
 * exists, and is rewound after each play so it can start again. After a playback error other than
 * a dead media server it is released and rebuilt. close releases it, and a later initMediaPlayer
 * call recreates it. Methods touching the player are synchronized on this object.
 */
package melrator.xzd.ihere.com.View.zxing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

import melrator.xzd.ihere.com.R;

public final class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = "a";

    private final Activity activity;
    /**
     * Null until initMediaPlayer builds it, again after close or a recoverable error, and whenever
     * building failed.
     */
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        // playBeep is still false here, so this call builds nothing; the player comes from a later
        // initMediaPlayer call made after setPlayBeep(true).
        initMediaPlayer();
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public synchronized void initMediaPlayer() {
        if (playBeep && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer(activity);
        }
    }

    @SuppressLint("MissingPermission")
    public synchronized void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    private MediaPlayer buildMediaPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                // A raw resource lives inside the package file, so the descriptor plus start
                // offset and length select just its bytes; the descriptor is closed as soon as the
                // source is set.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // Building failed, so the half-built player is released and null returned, leaving
            // beeps silent while vibration still works.
            mediaPlayer.release();
            return null;
        }
    }

    // When the beep has finished playing, rewind to queue up another one.
    @Override
    public void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // the media server died, so finish
            activity.finish();
        } else {
            // possibly media player error, so release and recreate
            mp.release();
            mediaPlayer = null;
            initMediaPlayer();
        }
        // Returning true marks the error as handled, so the completion listener is not also
        // called.
        return true;
    }

    @Override
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
