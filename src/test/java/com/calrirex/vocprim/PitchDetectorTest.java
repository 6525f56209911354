/*
 * Feeds the simulated microphone four seconds of a 440 Hz tone and drives the PitchDetector module
 * by script lines, checking the note it reports to JS, that reports end after stopListening or a
 * loss of audio focus, and that they go on once the host is destroyed.
 */
package com.calrirex.vocprim;

import static org.junit.Assert.assertEquals;

import com.calrirex.vocprim.example.JsHost;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;

/** Sung notes heard through the PitchDetector module as JS listens. */
public class PitchDetectorTest extends HostTest {
  /**
   * JUnit runs HostTest's startHost first, so this sung stream replaces the silent one after the
   * host has started.
   */
  @Before
  public void singA4() {
    // 2 bytes × 22050 samples a second × 4 seconds = 176400 bytes, at peak 8000, written low byte
    // first.
    byte[] pcm = new byte[2 * 22050 * 4];
    for (int i = 0; i < pcm.length / 2; i++) {
      short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050));
      pcm[2 * i] = (byte) sample;
      pcm[2 * i + 1] = (byte) (sample >> 8);
    }
    JsHost.microphone(new ByteArrayInputStream(pcm));
  }

  @Test
  public void hearsTheSungNoteUntilStopped() {
    runUntil("event onNoteListened", "PitchDetector.listenTask()");
    // 440 Hz is A4, midi number 69.
    assertEquals("event onNoteListened {midiNumber=69}", since(0, "event onNoteListened").get(0));

    host.run("PitchDetector.stopListening()");
    hearsNoMore();
  }

  @Test
  public void listeningAgainStillStopsAtOnce() {
    runUntil("event onNoteListened", "PitchDetector.listenTask()", "PitchDetector.listenTask()");
    host.run("PitchDetector.stopListening()");
    hearsNoMore();
  }

  @Test
  public void notesGoOnReachingJsWhenTheActivityIsGone() {
    runUntil("event onNoteListened", "PitchDetector.listenTask()");
    host.run("destroy");
    host.run("wait 300");
    runUntil("event onNoteListened");
    host.run("PitchDetector.stopListening()");
  }

  @Test
  public void losingTheAudioFocusStopsListening() {
    runUntil("event onNoteListened", "PitchDetector.listenTask()");
    // The loss is sent to the last audio focus listener, as the system would.
    runUntil("event onStoppedListening null", "focusLoss");
    hearsNoMore();
  }

  /** Lets the notes already heard arrive, then hears no more. */
  private void hearsNoMore() {
    // Notes heard just before the stop may still be on their way; only the count after that must
    // stay put.
    host.run("wait 300");
    int heard = since(0, "event onNoteListened").size();
    host.run("wait 800");
    assertEquals(heard, since(0, "event onNoteListened").size());
  }
}
