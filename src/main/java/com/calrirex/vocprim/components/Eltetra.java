/*
 * Native module that lets JS drive exercise playback in MusicService. Commands become
 * media-controller transport controls, or custom actions that carry a Bundle. The controller
 * exists only after MediaBrowserHelper connects, so commands issued earlier are queued and
 * replayed on connect. A controller callback turns playback state and session events back into JS
 * events, the app lifecycle connects and disconnects the browser, and a static instance lets other
 * code request the next or previous item.
 */
package com.calrirex.vocprim.components;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.calrirex.vocprim.media.Synthesizer;
import com.calrirex.vocprim.media.client.MediaBrowserHelper;
import com.calrirex.vocprim.media.service.MusicService;
import com.calrirex.vocprim.media.service.players.EltetraService;
import com.calrirex.vocprim.models.Phrase;
import com.calrirex.vocprim.react.EventSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Eltetra extends ReactContextBaseJavaModule implements LifecycleEventListener {

  public static final String NAME = "Eltetra";
  private static final String ON_REQUEST_NEXT = "onRequestNext";
  private static final String ON_REQUEST_PREVIOUS = "onRequestPrevious";

  /**
   * Holds the connection to MusicService's session; its controller is null until the connection is
   * made.
   */
  private MediaBrowserHelper mMediaBrowserHelper;
  /**
   * Commands waiting for the connection; they run in the order they were queued.
   */
  private List<Runnable> pendingTasks;
  /**
   * The most recently constructed module, set in the constructor, and null before any has been
   * built.
   */
  private static Eltetra instance;

  public static Eltetra getInstance() {
    return instance;
  }

  public Eltetra(final ReactApplicationContext context) {
    super(context);
    instance = this;
    context.addLifecycleEventListener(this);

    mMediaBrowserHelper = new MediaBrowserHelper(context, MusicService.class);
    mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
    // The callback reads pendingTasks when it runs, not when it is registered; the list itself is
    // assigned a few lines below.
    mMediaBrowserHelper.onConnected(() -> {
      for (Runnable task : pendingTasks) {
        task.run();
      }
      // The list is cleared after draining, so the tasks do not run again on a later connect.
      pendingTasks.clear();
    });
    pendingTasks = new ArrayList<>();
  }

  private MediaControllerCompat getMediaController() {
    return mMediaBrowserHelper.getMediaController();
  }

  private MediaControllerCompat.TransportControls getTransportControls() {
    return getMediaController().getTransportControls();
  }

  private MediaMetadataCompat getMetadata() {
    return getMediaController().getMetadata();
  }

  @Override
  public String getName() {
    return Eltetra.NAME;
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Each mode name maps to itself, so JS can pass it back to setMode unchanged.
    constants.put(EltetraService.Mode.ASC.name(), EltetraService.Mode.ASC.name());
    constants.put(EltetraService.Mode.DESC.name(), EltetraService.Mode.DESC.name());
    constants.put(EltetraService.Mode.ASC_THEN_DESC.name(), EltetraService.Mode.ASC_THEN_DESC.name());
    constants.put(EltetraService.Mode.DESC_THEN_ASC.name(), EltetraService.Mode.DESC_THEN_ASC.name());

    constants.put("onResume", "onResume");
    constants.put("onPause", "onPause");
    constants.put("onCurrentTransposeChanged", "onCurrentTransposeChanged");
    constants.put(ON_REQUEST_NEXT, ON_REQUEST_NEXT);
    constants.put(ON_REQUEST_PREVIOUS, ON_REQUEST_PREVIOUS);
    // These map to the PlaybackStateCompat repeat-mode ints that setRepeatMode passes through to
    // the controller.
    constants.put("loopExercise", PlaybackStateCompat.REPEAT_MODE_ALL);
    constants.put("loopPhrase", PlaybackStateCompat.REPEAT_MODE_ONE);
    return constants;
  }

  /** Runs the task now if the media controller is connected, otherwise queues it. */
  private void tryAction(Runnable task) {
    // A null controller means the connection is not made yet. A queued task fetches the controller
    // again when it finally runs.
    if (getMediaController() == null) {
      pendingTasks.add(task);
    } else {
      task.run();
    }
  }

  private static Bundle preparePhrase(ReadableMap phraseMap) {
    Bundle bundle = new Bundle();
    // Phrase.parse converts the JS map, and the resulting parcelable is stored under the key
    // phrase for the service's custom action.
    Phrase phrase = Phrase.parse(phraseMap);
    bundle.putParcelable("phrase", phrase);
    return bundle;
  }

  @ReactMethod
  public void restartExercise() {
    // Calls the service's session controller directly instead of going through the queue, so
    // MusicService must already be running.
    MusicService.getInstance().getMediaSessionController().onCustomAction("restartExercise", null);
  }

  @ReactMethod
  public void setExerciseAndPlay(ReadableMap phraseMap) {
    Bundle bundle = preparePhrase(phraseMap);
    // The phrase is parsed right away; only the send waits for the connection.
    tryAction(() -> getTransportControls().sendCustomAction("setExerciseAndPlay", bundle));
  }

  @ReactMethod
  public void nextInPlaylist(ReadableMap phraseMap) {
    Bundle bundle = preparePhrase(phraseMap);
    // Uses the same action name as setExerciseAndPlay, but delivers it straight to the service's
    // session controller without queuing.
    MusicService.getInstance().getMediaSessionController().onCustomAction("setExerciseAndPlay", bundle);
  }

  @ReactMethod
  public void setVocalRangeBegin(int midiNumber) {
    Bundle bundle = new Bundle();
    bundle.putInt("vocalRangeBegin", midiNumber);
    tryAction(() -> getTransportControls().sendCustomAction("setVocalRangeBegin", bundle));
  }

  @ReactMethod
  public void setVocalRangeEnd(int midiNumber) {
    Bundle bundle = new Bundle();
    bundle.putInt("vocalRangeEnd", midiNumber);
    tryAction(() -> getTransportControls().sendCustomAction("setVocalRangeEnd", bundle));
  }

  @ReactMethod
  public void setVocalRange(int begin, int end) {
    Bundle bundle = new Bundle();
    bundle.putInt("vocalRangeBegin", begin);
    bundle.putInt("vocalRangeEnd", end);
    // Sends both ends of the range in one action instead of two separate ones.
    tryAction(() -> getTransportControls().sendCustomAction("setVocalRange", bundle));
  }

  @ReactMethod
  public void setTempo(int tempo) {
    Bundle bundle = new Bundle();
    bundle.putInt("tempo", tempo);
    tryAction(() -> getTransportControls().sendCustomAction("setTempo", bundle));
  }

  @ReactMethod
  public void setMode(String mode) {
    Bundle bundle = new Bundle();
    bundle.putString("mode", mode);
    tryAction(() -> getTransportControls().sendCustomAction("setMode", bundle));
  }

  @ReactMethod
  public void setRepeatMode(int repeatMode) {
    tryAction(() -> getTransportControls().setRepeatMode(repeatMode));
  }

  @ReactMethod
  public void nextPhrase() {
    // Phrase steps map to fastForward and rewind, while skipToNext and skipToPrevious remain
    // separate transport commands.
    tryAction(() -> getTransportControls().fastForward());
  }

  @ReactMethod
  public void previousPhrase() {
    tryAction(() -> getTransportControls().rewind());
  }

  @ReactMethod
  public void skipToNext() {
    tryAction(() -> getTransportControls().skipToNext());
  }

  @ReactMethod
  public void skipToPrevious() {
    tryAction(() -> getTransportControls().skipToPrevious());
  }

  @ReactMethod
  public void setProgress(double progress) {
    // The duration is read when the seek runs, so a seek queued before the connection waits too.
    // progress is a fraction of the duration: 0.25 of 80000 ms seeks to 20000 ms.
    tryAction(() -> getTransportControls().seekTo((long) (progress
        * getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION))));
  }

  @ReactMethod
  public void play() {
    tryAction(() -> getTransportControls().play());
  }

  @ReactMethod
  public void pause() {
    tryAction(() -> getTransportControls().pause());
  }

  @ReactMethod
  public void stop() {
    // This maps to the prepare transport command, not to stop.
    tryAction(() -> getTransportControls().prepare());
  }

  @ReactMethod
  public void queryProgress(double timeInterval) {
    Bundle bundle = new Bundle();
    // The interval is stored under the key progress for the queryProgress action.
    bundle.putDouble("progress", timeInterval);
    tryAction(() -> getTransportControls().sendCustomAction("queryProgress", bundle));
  }

  @ReactMethod
  public void noteOn(int midiNote) {
    // Plays the note through the shared Synthesizer, independent of the media session and of the
    // queue.
    Synthesizer.getInstance().noteOn(midiNote);
  }

  @ReactMethod
  public void noteOff(int midiNote) {
    Synthesizer.getInstance().noteOff(midiNote);
  }

  //region onHostResume, onHostPause, onHostDestroy
  @Override
  public void onHostResume() {
    // Each time the host resumes, this connects the browser and starts the synthesizer. Pause only
    // disconnects the browser, and the synthesizer stops only on destroy.
    mMediaBrowserHelper.onStart();
    Synthesizer.getInstance().start();
  }

  @Override
  public void onHostPause() {
    mMediaBrowserHelper.onStop();
  }

  @Override
  public void onHostDestroy() {
    Synthesizer.getInstance().stop();
  }

  //endregion

  public void requestNext() {
    // Public so other code can reach it through getInstance; it asks JS to choose the next item
    // and sends no payload.
    EventSender.sendEvent(getReactApplicationContext(), ON_REQUEST_NEXT, null);
  }

  public void requestPrevious() {
    EventSender.sendEvent(getReactApplicationContext(), ON_REQUEST_PREVIOUS, null);
  }

  /**
   * Turns controller callbacks into JS events and keeps the last playback state it received,
   * including null.
   */
  private class MediaBrowserListener extends MediaControllerCompat.Callback {
    PlaybackStateCompat currentPlaybackState;

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
      if (playbackState != null) {
        long position = playbackState.getPosition();
        Bundle controllerExtras = playbackState.getExtras();
        // The duration comes from the state's extras under the metadata duration key. Holding it
        // in a double makes the divisions below floating-point.
        double totalTimeInMilliseconds = controllerExtras.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

        WritableMap params = Arguments.createMap();
        params.putDouble("totalTime", totalTimeInMilliseconds);

        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
          // While playing, the reported position is stale by the time since its last update, so
          // that time is added. For example, position 10000 updated 500 ms ago becomes 10500.
          long timeSinceLastUpdate = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
          position += timeSinceLastUpdate;
          // The progress is sent as a fraction: 10500 / 42000 = 0.25.
          params.putDouble("progress", position / totalTimeInMilliseconds);
          EventSender.sendEvent(getReactApplicationContext(), "onResume", params);
        } else {
          // A zero duration sends progress 0 instead of the NaN that 0 / 0 would give.
          params.putDouble("progress", totalTimeInMilliseconds != 0 ? position / totalTimeInMilliseconds : 0);
          // Paused events also carry the current transpose, read from the same extras.
          params.putInt("currentTranspose", controllerExtras.getInt("currentTranspose"));
          EventSender.sendEvent(getReactApplicationContext(), "onPause", params);
        }
      }
      currentPlaybackState = playbackState;
    }

    @Override
    public void onSessionEvent(String action, Bundle extras) {
      // Session events with any other action are ignored.
      switch (action) {
        case "onCurrentTransposeChanged":
          onCurrentTransposeChanged(extras);
          break;

        case "onQueryProgressResponse":
          onQueryProgressResponse(extras);
          break;
      }
    }

    private void onCurrentTransposeChanged(Bundle sessionBundle) {
      WritableMap params = Arguments.createMap();
      params.putInt("currentTranspose", sessionBundle.getInt("currentTranspose"));
      EventSender.sendEvent(getReactApplicationContext(), "onCurrentTransposeChanged", params);
    }

    private void onQueryProgressResponse(Bundle sessionBundle) {
      WritableMap params = Arguments.createMap();
      // The response carries only the current transpose, read from the session extras.
      params.putInt("currentTranspose", sessionBundle.getInt("currentTranspose"));
      EventSender.sendEvent(getReactApplicationContext(), "onQueryProgressResponse", params);
    }
  }
}
