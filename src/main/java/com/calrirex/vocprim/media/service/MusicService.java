package com.calrirex.vocprim.media.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calrirex.vocprim.components.Eltetra;
import com.calrirex.vocprim.media.service.players.EltetraAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays exercises in a media session: the session's transport controls and custom actions drive
 * the player, and the player's state, metadata and events go back to the session's controllers.
 * The app browses no media, so the browser root has no children.
 */
public class MusicService extends MediaBrowserServiceCompat {
    private static final String TAG = "MusicService";
    private static final String ROOT_ID = "root";

    private static MusicService instance;

    private MediaSessionCompat mSession;
    private PlayerAdapter mPlayback;
    private MediaSessionCallback mCallback;

    /**
     * The running service, or null when none runs
     */
    public static MusicService getInstance() {
        return instance;
    }

    public MediaSessionCompat.Callback getMediaSessionController() {
        return mCallback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, TAG);
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        setSessionToken(mSession.getSessionToken());
        mPlayback = new EltetraAdapter(this, new MediaPlayerListener());
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        mPlayback.stop();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                 @Nullable Bundle rootHints) {
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    /**
     * Hands the controllers' commands to the player
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            mPlayback.play();
        }

        @Override
        public void onPause() {
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            mPlayback.stop();
        }

        @Override
        public void onPrepare() {
            mPlayback.prepare();
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo(pos);
        }

        @Override
        public void onFastForward() {
            mPlayback.onFastForward();
        }

        @Override
        public void onRewind() {
            mPlayback.onRewind();
        }

        @Override
        public void onSkipToNext() {
            mPlayback.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            mPlayback.onSkipToPrevious();
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            mSession.setRepeatMode(repeatMode);
            mPlayback.onSetRepeatMode(repeatMode);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            mPlayback.onCustomAction(action, extras);
        }
    }

    /**
     * Hands the player's news to the session's controllers, and its requests to the app. The
     * player also reports from its playback thread, while the session is used from the main
     * thread only, so the news goes to the session on the main thread, in order.
     */
    private class MediaPlayerListener implements PlaybackInfoListener {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            mMainHandler.post(() -> mSession.setPlaybackState(state));
        }

        @Override
        public void onMetaDataChange(MediaMetadataCompat metadata) {
            mMainHandler.post(() -> mSession.setMetadata(metadata));
        }

        @Override
        public void onSetExtras(Bundle extras) {
            mMainHandler.post(() -> mSession.setExtras(extras));
        }

        @Override
        public void onCustomAction(String event, Bundle data) {
            mMainHandler.post(() -> mSession.sendSessionEvent(event, data));
        }

        @Override
        public void requestNext() {
            Eltetra.getInstance().requestNext();
        }

        @Override
        public void requestPrevious() {
            Eltetra.getInstance().requestPrevious();
        }
    }
}
