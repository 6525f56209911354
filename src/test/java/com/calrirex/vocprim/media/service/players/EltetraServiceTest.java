/*
 * Drives the shared EltetraService directly with a two-sound phrase in a range that allows
 * transposes 0 to 3, checking for each Mode the order of rounds, the progress at each round's
 * start, seeking and querying by progress, the finished callback and the exceptions for what
 * cannot be played. Each test resets the singleton first and stops it after.
 */
package com.calrirex.vocprim.media.service.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calrirex.vocprim.example.JsHost;
import com.calrirex.vocprim.media.service.players.EltetraService.Mode;
import com.calrirex.vocprim.models.Phrase;
import com.facebook.react.bridge.ReadableMap;

import net.eltetra.models.VocalRange;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The player's rounds, transposes and progress in each mode, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class EltetraServiceTest {
  /**
   * Indexed by Mode ordinal, so the rows must follow the enum's declaration order; the phrase
   * spans 72 to 76 and the range reaches 79, so transposes run 0 to 3.
   */
  private static final List<List<Integer>> TRANSPOSES_BY_MODE = Arrays.asList(
      Arrays.asList(0, 1, 2, 3),
      Arrays.asList(3, 2, 1, 0),
      Arrays.asList(0, 1, 2, 3, 2, 1, 0),
      Arrays.asList(3, 2, 1, 0, 1, 2, 3));

  private final EltetraService eltetra = EltetraService.getInstance();

  /**
   * 72, then the chord 74 and 76, each lasting 1, with no intro or end; the JSON goes through
   * toJava as React Native would hand it over.
   */
  static Phrase fifth() throws Exception {
    return Phrase.parse((ReadableMap) JsHost.toJava(new JSONObject("{\"title\":\"Fifth\","
        + "\"subtitle\":\"1-5-1\",\"intro\":[],\"mainPhrase\":[{\"midiNumber\":72,\"duration\":1},"
        + "{\"midiNumber\":[74,76],\"duration\":1}],\"end\":[]}"), Object.class));
  }

  private void setUp(Mode mode) throws Exception {
    eltetra.stop();
    eltetra.setLoopedOnExercise(false);
    eltetra.setLoopedOnPhrase(false);
    eltetra.setVocalRange(new VocalRange(72, 79));
    eltetra.setTempo(6000);
    eltetra.setMode(mode);
    eltetra.setPhrase(fifth());
  }

  @After
  public void stop() {
    eltetra.stop();
  }

  @Test
  public void playsEachModesRoundsInOrderWithTheirProgress() throws Exception {
    for (Mode mode : Mode.values()) {
      setUp(mode);
      List<Integer> transposes = new ArrayList<>();
      List<Double> progress = new ArrayList<>();
      CountDownLatch finished = new CountDownLatch(1);
      // One call is expected a round, at its start; with seven rounds the fourth reports 3/7.
      eltetra.setNotesChangeCallback(() -> {
        transposes.add(eltetra.getCurrentTranspose());
        progress.add(eltetra.getProgress());
      });
      eltetra.setOnFinishedCallback(finished::countDown);
      List<Integer> expected = TRANSPOSES_BY_MODE.get(mode.ordinal());
      assertEquals(expected.size(), eltetra.getNumberOfPhrases());
      // Each round counts 20 in getTotalTime, so the first row's four rounds make 80.
      assertEquals(expected.size() * 20, eltetra.getTotalTime());

      eltetra.play();
      // The latch also makes the lists filled by the playback thread visible here.
      assertTrue(mode.name(), finished.await(5, TimeUnit.SECONDS));
      assertEquals(mode.name(), expected, transposes);
      for (int round = 0; round < expected.size(); round++) {
        assertEquals(mode.name(), (double) round / expected.size(), progress.get(round), 1e-9);
      }
      assertEquals(EltetraService.PlayerState.STOPPED, eltetra.getState());
    }
  }

  @Test
  public void seeksAndQueriesTheRoundAtAProgress() throws Exception {
    for (Mode mode : Mode.values()) {
      List<Integer> expected = TRANSPOSES_BY_MODE.get(mode.ordinal());
      int rounds = expected.size();
      for (int round = 0; round < rounds; round++) {
        setUp(mode);
        // A quarter into each round: with four rounds, round 2 gives 2.25 / 4 = 0.5625.
        double progress = (round + 0.25) / rounds;
        // queryProgress only reports the transpose; setProgress then moves there and leaves the
        // player paused.
        assertEquals(mode.name(), (int) expected.get(round), eltetra.queryProgress(progress));
        eltetra.setProgress(progress);
        assertEquals(mode.name(), (int) expected.get(round), eltetra.getCurrentTranspose());
        assertEquals(progress, eltetra.getProgress(), 1e-9);
        assertEquals(EltetraService.PlayerState.PAUSED, eltetra.getState());
      }
      // Past the start of a round's last sound, a seek goes to the next round; past the last
      // round's, the exercise is over.
      setUp(mode);
      // With four rounds this is 0.1875, three quarters into round 0, past its second sound's
      // start at half the round.
      eltetra.setProgress(0.75 / rounds);
      assertEquals(mode.name(), (int) expected.get(1), eltetra.getCurrentTranspose());
      setUp(mode);
      CountDownLatch finished = new CountDownLatch(1);
      eltetra.setOnFinishedCallback(finished::countDown);
      // Three quarters into the last round; the finished callback runs before setProgress returns.
      eltetra.setProgress((rounds - 0.25) / rounds);
      assertEquals(0, finished.getCount());
    }
  }

  @Test
  public void refusesWhatItCannotPlay() throws Exception {
    setUp(Mode.ASC);
    // Progress must lie from 0 to 1.
    assertThrows(IllegalArgumentException.class, () -> eltetra.setProgress(1.5));
    assertThrows(IllegalArgumentException.class, () -> eltetra.queryProgress(-0.1));

    // 72 to 74 is narrower than the phrase's 72 to 76, so no transpose fits and nothing can play.
    eltetra.setVocalRange(new VocalRange(72, 74));
    assertFalse(eltetra.isReadyForPlayback());
    assertEquals(0, eltetra.getTotalTime());
    assertThrows(IllegalStateException.class, () -> eltetra.setProgress(0.5));
    assertThrows(IllegalStateException.class, eltetra::play);

    // Without a phrase there are no rounds to count or step through.
    eltetra.setPhrase(null);
    assertThrows(IllegalStateException.class, eltetra::getNumberOfPhrases);
    assertThrows(IllegalStateException.class, eltetra::nextPhrase);
  }
}
