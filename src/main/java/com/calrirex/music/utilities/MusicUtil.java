/*
 * Static helpers that check, compare and shift midi note numbers. Every value must fall in the
 * inclusive range 21..108. distance and transpose both go through isValid, directly or through
 * validate, so an out-of-range value ends in an IllegalArgumentException instead of a bad result.
 */
package com.calrirex.music.utilities;

/**
 * Utility functions for music.
 *
 * <p>These are functions to manipulate midi numbers. It does not work directly with frequencies
 * because music tend to consider notes in 1/2 tones (semitones) instead of frequencies.
 */
public class MusicUtil {

  /** Returns the distance in semi-tones between two midi numbers. */
  public static int distance(int fromMidiNumber, int toMidiNumber) {
    validate(fromMidiNumber);
    validate(toMidiNumber);
    // The result is signed: from 60 to 67 gives 7, and from 67 to 60 gives -7. Both inputs are
    // checked, so the result lies between -87 and 87.
    return toMidiNumber - fromMidiNumber;
  }

  /** Returns the midi number that is {@code semitones} above {@code midiNumber}. */
  public static int transpose(final int midiNumber, final int semitones) {
    // Only the sum is checked, not the starting number. For example, 100 + 5 = 105 is returned,
    // while 105 + 5 = 110 throws.
    int transposedMidiNumber = midiNumber + semitones;
    if (!isValid(transposedMidiNumber)) {
      throw new IllegalArgumentException(
          "Transposing midi number "
              + midiNumber
              + " by "
              + semitones
              + " semitones gives an invalid midiNumber: "
              + transposedMidiNumber);
    }
    return transposedMidiNumber;
  }

  /**
   * Throws an {@link IllegalArgumentException} if midiNumber is invalid. A midiNumber is considered
   * valid if it is between 21 and 108.
   *
   * @see #isValid
   */
  public static void validate(int midiNumber) {
    if (!isValid(midiNumber)) {
      throw new IllegalArgumentException(
          "Midi number should be between 21 and 108, but is " + midiNumber);
    }
  }

  /** Returns whether {@code midiNumber} is valid, i.e., between 21 and 108. */
  public static boolean isValid(int midiNumber) {
    // Both bounds are inclusive: 21 and 108 pass, while 20 and 109 fail.
    return 21 <= midiNumber && midiNumber <= 108;
  }
}
