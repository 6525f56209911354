/*
 * Drives the Eltetra module with the JS calls the app makes and checks two outputs: the events
 * sent back to JS and the notes heard in the audio written to the host's speaker. Each test first
 * sets repeat mode, vocal range, tempo and direction, then plays FIFTH and waits on events through
 * runUntil.
 */
package com.calrirex.vocprim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Exercises and single notes, played through the Eltetra module as JS plays them. */
public class ExerciseTest extends HostTest {
  /**
   * Midi 72, then a chord of 74 and 76, one beat each; the top note 76 sits three semitones under
   * the range top 79, matching the four rounds, transposes 0 to 3, that the tests see.
   */
  private static final String FIFTH = "Eltetra.setExerciseAndPlay({\"title\":\"Fifth\","
      + "\"subtitle\":\"1-5-1\",\"intro\":[],\"mainPhrase\":[{\"midiNumber\":72,\"duration\":1},"
      + "{\"midiNumber\":[74,76],\"duration\":1}],\"end\":[]})";

  private void setUpExercise(int tempo, String mode) {
    host.run("Eltetra.setRepeatMode(0)");
    host.run("Eltetra.setVocalRange(72, 79)");
    host.run("Eltetra.setTempo(" + tempo + ")");
    host.run("Eltetra.setMode(\"" + mode + "\")");
  }

  @Test
  public void exerciseSoundsEachRoundHalfAStepHigherThenAsksForTheNext() {
    setUpExercise(300, "ASC");
    int from = host.events.size();
    runUntil("event onRequestNext", FIFTH);

    assertEquals(Arrays.asList("event onCurrentTransposeChanged {currentTranspose=0}",
        "event onCurrentTransposeChanged {currentTranspose=1}",
        "event onCurrentTransposeChanged {currentTranspose=2}",
        "event onCurrentTransposeChanged {currentTranspose=3}"),
        since(from, "event onCurrentTransposeChanged"));
    // 1600 ms is eight beats of 200 ms at tempo 300, four rounds of the two-beat phrase; tempo 60
    // likewise gives the 8000 ms used below.
    assertTrue(since(from, "event onResume").get(0).startsWith("event onResume {totalTime=1600.0"));
    assertEquals("event onPause {totalTime=1600.0, progress=0.0, currentTranspose=0}",
        since(from, "event onPause").get(since(from, "event onPause").size() - 1));
    // Each round sounds the phrase a semitone higher: 72 then 74 with 76, then 73 then 75 with 77,
    // up to 75 then 77 with 79.
    assertEquals(Arrays.asList(Set.of(72), Set.of(74, 76), Set.of(73), Set.of(75, 77),
        Set.of(74), Set.of(76, 78), Set.of(75), Set.of(77, 79)), notesHeard());
  }

  @Test
  public void playbackFollowsTheControls() {
    setUpExercise(60, "ASC");
    runUntil("event onResume", FIFTH);
    runUntil("event onCurrentTransposeChanged {currentTranspose=1}", "Eltetra.nextPhrase()");
    runUntil("event onCurrentTransposeChanged {currentTranspose=0}", "Eltetra.previousPhrase()");
    runUntil("event onPause {totalTime=8000.0", "Eltetra.pause()");
    runUntil("event onResume", "Eltetra.play()");
    runUntil("event onPause", "focusLoss");
    runUntil("event onResume", "Eltetra.play()");
    // Half the progress over four rounds lands on transpose 2, and 0.75 on transpose 3.
    runUntil("event onCurrentTransposeChanged {currentTranspose=2}", "Eltetra.setProgress(0.5)");
    runUntil("event onQueryProgressResponse {currentTranspose=3}", "Eltetra.queryProgress(0.75)");

    // Past three seconds, skipping back restarts the exercise; before, it asks for the previous.
    int from = host.events.size();
    // Progress was just set to half of 8000 ms, past three seconds, so this skip restarts; the
    // next one follows the restart closely, so it asks for the previous.
    runUntil("event onCurrentTransposeChanged {currentTranspose=0}", "Eltetra.skipToPrevious()");
    assertTrue(since(from, "event onRequestPrevious").isEmpty());
    runUntil("event onRequestPrevious", "Eltetra.skipToPrevious()");
    runUntil("event onRequestNext", "Eltetra.skipToNext()");

    runUntil("event onPause {totalTime=8000.0, progress=0.0, currentTranspose=0}", "Eltetra.stop()");
    runUntil("event onResume", "Eltetra.restartExercise()");
    // The argument is FIFTH's JSON object, cut from after the first parenthesis to before the last
    // character.
    runUntil("event onCurrentTransposeChanged {currentTranspose=1}",
        "Eltetra.nextInPlaylist(" + FIFTH.substring(FIFTH.indexOf('(') + 1, FIFTH.length() - 1)
            + ")", "Eltetra.nextPhrase()");
  }

  @Test
  public void loopingKeepsThePhraseOrStartsTheExerciseAgain() {
    setUpExercise(600, "ASC");
    int from = host.events.size();
    // At tempo 600 a round lasts 200 ms, so 700 ms spans three rounds; with repeat mode 1 the
    // transpose stays 0 while onResume comes at least three times.
    runUntil("event onResume", "Eltetra.setRepeatMode(1)", FIFTH);
    host.run("wait 700");
    assertTrue(since(from, "event onCurrentTransposeChanged {currentTranspose=1}").isEmpty());
    assertTrue(since(from, "event onResume").size() >= 3);

    from = host.events.size();
    // Repeat mode 2 runs through transpose 3 and back to 0 without asking for the next exercise.
    runUntil("event onCurrentTransposeChanged {currentTranspose=3}", "Eltetra.setRepeatMode(2)");
    runUntil("event onCurrentTransposeChanged {currentTranspose=0}");
    assertTrue(since(from, "event onRequestNext").isEmpty());
    host.run("Eltetra.setRepeatMode(0)");
  }

  @Test
  public void commandsBeforeTheConnectionRunOnceItIsMade() {
    // After the host's pause the setup and FIFTH give no events for 200 ms; on resume they take
    // effect, and DESC starts at the top round, transpose 3.
    host.run("pause");
    setUpExercise(30, "DESC");
    int from = host.events.size();
    host.run(FIFTH);
    host.run("wait 200");
    assertTrue(since(from, "event").isEmpty());
    runUntil("event onCurrentTransposeChanged {currentTranspose=3}", "resume");

    // A seek waits too; the exercise itself would reach the third round only after eight seconds.
    runUntil("event onCurrentTransposeChanged {currentTranspose=1}",
        "pause", "Eltetra.setProgress(0.5)", "resume");
  }

  @Test
  public void singleNotesSoundUntilTheyAreOff() {
    host.run("Eltetra.noteOn(69)");
    host.run("wait 200");
    assertEquals(List.of(Set.of(69)), notesHeard());
    host.run("Eltetra.noteOff(69)");
    host.run("wait 100");
    // After 100 ms to settle, the speaker gets no more bytes, so output stopped with the last note
    // off.
    int heard = host.speaker.size();
    host.run("wait 200");
    assertEquals(heard, host.speaker.size());

    host.speaker.reset();
    host.run("Eltetra.noteOn(60)");
    host.run("Eltetra.noteOn(67)");
    host.run("wait 200");
    host.run("Eltetra.noteOff(60)");
    host.run("Eltetra.noteOff(67)");
    assertEquals(List.of(Set.of(60, 67)), notesHeard());
  }

  /**
   * The midi numbers heard in the speaker's audio, a set for each stretch: in each 40 ms the notes
   * whose power is at least a third of the loudest, kept when two windows in a row agree.
   */
  private List<Set<Integer>> notesHeard() {
    byte[] bytes;
    synchronized (host.speaker) {
      bytes = host.speaker.toByteArray();
    }
    ByteBuffer pcm = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    int rate = 22050;
    // 882 samples, 40 ms at 22050 Hz, for a resolution of 25 Hz, close to the 26 Hz between midi
    // 69 (440 Hz) and 70 (about 466 Hz).
    int window = rate / 25;
    List<Set<Integer>> heard = new ArrayList<>();
    Set<Integer> last = null;
    // start and window count 16-bit samples, half the byte count; a trailing partial window is
    // dropped.
    for (int start = 0; start + window <= bytes.length / 2; start += window) {
      double[] power = new double[128];
      double loudest = 0;
      for (int midi = 36; midi < 96; midi++) {
        double frequency = 440 * Math.pow(2, (midi - 69) / 12.0);
        double re = 0;
        double im = 0;
        for (int i = 0; i < window; i++) {
          short sample = pcm.getShort(2 * (start + i));
          // re and im correlate the window with a cosine and sine at the note's frequency; their
          // squared sum is that frequency's power.
          re += sample * Math.cos(2 * Math.PI * frequency * i / rate);
          im += sample * Math.sin(2 * Math.PI * frequency * i / rate);
        }
        power[midi] = re * re + im * im;
        loudest = Math.max(loudest, power[midi]);
      }
      Set<Integer> notes = new TreeSet<>();
      for (int midi = 36; midi < 96; midi++) {
        // In an all-zero window loudest is 0, so every probed note from 36 to 95 passes.
        if (power[midi] >= loudest / 3) {
          notes.add(midi);
        }
      }
      // Agreement drops a window that straddles a change, and comparing with the last kept set
      // lists a held note once, though a set can recur after a different one.
      if (notes.equals(last) && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(notes))) {
        heard.add(notes);
      }
      last = notes;
    }
    return heard;
  }
}
