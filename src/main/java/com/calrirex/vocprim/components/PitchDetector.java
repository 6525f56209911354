/*
 * Native module that listens to the microphone and reports sung notes to JS. listenTask gains
 * audio focus, builds a TarsosDSP dispatcher with an FFT_YIN pitch processor, and runs it on its
 * own thread. Each estimate reaches handlePitch, which rounds the frequency to a midi number and
 * emits onNoteListened on the UI thread. stopListening releases focus and stops the dispatcher,
 * and any focus change emits onStoppedListening before stopping.
 */
package com.calrirex.vocprim.components;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.calrirex.vocprim.react.EventSender;

import java.util.HashMap;
import java.util.Map;

public class PitchDetector extends ReactContextBaseJavaModule
    implements PitchDetectionHandler, AudioManager.OnAudioFocusChangeListener {

  public static final String NAME = "PitchDetector";
  /**
   * Reference note for the conversion: A4 is 440 Hz and midi number 69.
   */
  private static final int A4_MIDI_NUMBER = 69;

  private static final String ON_NOTE_LISTENED_EVENT = "onNoteListened";
  private static final String ON_STOPPED_LISTENING_EVENT = "onStoppedListening";
  private static final String MIDI_NUMBER = "midiNumber";

  /**
   * Set by listenTask and read by stopListening; each listenTask call stops and overwrites them.
   */
  private Thread listenThread;
  private AudioDispatcher dispatcher;
  private AudioManager audioManager;
  private final Handler uiHandler = new Handler(Looper.getMainLooper());

  public PitchDetector(ReactApplicationContext context) {
    super(context);
    this.audioManager = (AudioManager) getReactApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    // Each event name maps to itself, so JS subscribes with exactly the strings the module sends.
    constants.put(ON_NOTE_LISTENED_EVENT, ON_NOTE_LISTENED_EVENT);
    constants.put(ON_STOPPED_LISTENING_EVENT, ON_STOPPED_LISTENING_EVENT);
    return constants;
  }

  @ReactMethod
  public void listenTask() {
    // A listening that is still running stops first, so that stopListening can end this one.
    stopListening();
    int focusResponse = audioManager.requestAudioFocus(this, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.AUDIOFOCUS_GAIN);
    // When focus is not granted, nothing is started and no event is sent.
    if (focusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      int sampleRate = 22050; // Sample rate in Hz.
      // getMinBufferSize returns bytes, so halving it gives a count of 16-bit mono samples. That
      // count is used both as the dispatcher buffer and as the pitch window, with zero overlap.
      int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
          AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
      dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate,
          bufferSize, 0);
      PitchProcessor pitchProcessor = new PitchProcessor(
          PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, sampleRate,
          bufferSize, this);
      dispatcher.addAudioProcessor(pitchProcessor);
      // The dispatcher's run loop reads from the microphone continuously, so it runs on a thread
      // of its own instead of the bridge thread.
      listenThread = new Thread(dispatcher, "Audio Dispatcher");
      listenThread.start();
    }
  }

  @ReactMethod
  public void stopListening() {
    // Focus is always abandoned. The null and isStopped guards let this be called before
    // listenTask, or twice, without failing.
    audioManager.abandonAudioFocus(this);
    if (listenThread != null) {
      listenThread.interrupt();
    }
    if (dispatcher != null && !dispatcher.isStopped()) {
      dispatcher.stop();
    }
  }

  @Override
  public void handlePitch(PitchDetectionResult result, AudioEvent e) {
    final float pitchInHz = result.getPitch();
    uiHandler.post(() -> {
      // Non-positive pitches are dropped, so frames without a detected note send no event.
      if (pitchInHz > 0) {
        int midiNumber = frequencyToMidiNumber(pitchInHz);
        WritableMap params = Arguments.createMap();
        params.putInt(MIDI_NUMBER, midiNumber);
        EventSender.sendEvent(
            getReactApplicationContext(), ON_NOTE_LISTENED_EVENT, params);
      }
    });
  }

  /** Converts a pitch frequency in Hz to a midi number. */
  private static int frequencyToMidiNumber(float frequency) {
    // 12 * log2(f / 440) is the distance in semitones from A4. For example, 261.63 Hz gives about
    // -9.0, which rounds to -9, so the result is 69 - 9 = 60.
    double relativeDistanceToA4 = Math.log(frequency / 440f) / Math.log(2) * 12;
    return (int) Math.round(relativeDistanceToA4) + A4_MIDI_NUMBER;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    // Any focus change ends listening. JS is told before the stop, and stopListening also abandons
    // the focus.
    EventSender.sendEvent(
        getReactApplicationContext(), ON_STOPPED_LISTENING_EVENT, null);
    stopListening();
  }

  @Override
  public String getName() {
    return PitchDetector.NAME;
  }
}
