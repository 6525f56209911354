/*
 * Keeps a browser connection to one service class and, while connected, a controller of its
 * session. The lists of callbacks and actions outlive each connection: every connection builds a
 * controller, registers each listed callback on it, then runs each listed action. onStop undoes
 * this and drops both browser and controller, so the next onStart connects afresh.
 */
package com.calrirex.vocprim.media.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a media browser service and holds a controller of its session while connected.
 * The registered callbacks go on each controller that is made, and the connected actions run
 * each time the connection is made, once the controller exists.
 */
public class MediaBrowserHelper {
    private static final String TAG = "MediaBrowserHelper";

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mServiceClass;
    /**
     * onStop unregisters these from the controller but leaves the list intact, so the next
     * connection registers them again.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    /**
     * Never cleared, so each action runs again on every later connection.
     */
    private final List<Runnable> mOnConnectedList = new ArrayList<>();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context,
                              Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mServiceClass = serviceClass;
    }

    /**
     * Registers on the current controller at once if connected, and on every controller that later
     * connections build; an entry added twice is registered twice.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        mCallbackList.add(callback);
        if (mMediaController != null) {
            mMediaController.registerCallback(callback);
        }
    }

    /**
     * An action added while already connected does not run until the next connection.
     */
    public void onConnected(Runnable action) {
        mOnConnectedList.add(action);
    }

    /**
     * The connected session's controller, or null while not connected
     */
    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    /**
     * While a browser exists this does nothing, so repeated starts open no second connection.
     */
    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mServiceClass),
                    new MediaBrowserConnectionCallback(), null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.unregisterCallback(callback);
            }
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                mMediaController = new MediaControllerCompat(mContext,
                        mMediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                Log.e(TAG, "Cannot reach the session", e);
                // Returning here skips registering the callbacks and running the actions, so they
                // wait for a later connection.
                return;
            }
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.registerCallback(callback);
            }
            // Actions run after the callbacks are registered, so changes they cause reach the
            // callbacks, and getMediaController already returns the new controller.
            for (Runnable action : mOnConnectedList) {
                action.run();
            }
        }
    }
}
