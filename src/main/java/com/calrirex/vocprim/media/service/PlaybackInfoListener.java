package com.calrirex.vocprim.media.service;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * What a player tells the service about its playback, for the service to hand on to its clients.
 */
public interface PlaybackInfoListener {
    void onPlaybackStateChange(PlaybackStateCompat state);

    void onMetaDataChange(MediaMetadataCompat metadata);

    void onSetExtras(Bundle extras);

    /**
     * Sends the event to the session's controllers
     */
    void onCustomAction(String event, Bundle data);

    /**
     * The player asks the app for the next exercise
     */
    void requestNext();

    /**
     * The player asks the app for the previous exercise
     */
    void requestPrevious();
}
