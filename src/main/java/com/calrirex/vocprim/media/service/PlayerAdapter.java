package com.calrirex.vocprim.media.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

/**
 * A player that the media session drives. It holds the audio focus while it plays: a loss of
 * focus pauses it, and a loss that lets it duck lowers its volume instead, when it can duck.
 */
public abstract class PlayerAdapter implements AudioManager.OnAudioFocusChangeListener {
    private static final float MEDIA_VOLUME_DEFAULT = 1.0f;
    private static final float MEDIA_VOLUME_DUCK = 0.2f;

    private final AudioManager mAudioManager;

    public PlayerAdapter(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public abstract boolean isPlaying();

    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract void seekTo(long position);

    public abstract void setVolume(float volume);

    public abstract void sendSessionEvent(String event, Bundle data);

    protected abstract boolean canPlay();

    protected abstract boolean canDuck();

    protected abstract void onPlay();

    protected abstract void onPause();

    protected abstract void onStop();

    protected abstract void onPrepare();

    protected abstract void onRewind();

    protected abstract void onFastForward();

    protected abstract void onSkipToNext();

    protected abstract void onSkipToPrevious();

    protected abstract void onSetRepeatMode(int repeatMode);

    protected abstract void onCustomAction(String command, Bundle args);

    public final void play() {
        if (canPlay() && mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            onPlay();
        }
    }

    public final void pause() {
        onPause();
    }

    public final void stop() {
        mAudioManager.abandonAudioFocus(this);
        onStop();
    }

    /**
     * Back to the start, as the user asks: the audio focus is given up
     */
    public final void prepare() {
        mAudioManager.abandonAudioFocus(this);
        onPrepare();
    }

    /**
     * Back to the start after a setting changed: the audio focus is kept
     */
    protected final void beginPrepare() {
        onPrepare();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                setVolume(MEDIA_VOLUME_DEFAULT);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (canDuck()) {
                    setVolume(MEDIA_VOLUME_DUCK);
                    break;
                }
                // Cannot duck: pause as for any other loss
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    pause();
                }
                break;
        }
    }
}
