/*
 * Holds an inclusive singer's range of MIDI pitches and keeps low at or below high. The
 * constructor and both setters validate each pitch through MusicUtil and compare it with the other
 * bound. howManyTimesCanSing uses the semitone span to count how many half-step transpositions of
 * a phrase fit inside the range.
 */
package net.eltetra.models;

import com.calrirex.music.utilities.MusicUtil;

public class VocalRange {
    private int lowestMidiNumber;
    private int highestMidiNumber;

    public VocalRange(int lowestMidiNumber, int highestMidiNumber) {
        MusicUtil.validate(lowestMidiNumber);
        MusicUtil.validate(highestMidiNumber);

        // Equal bounds are allowed and give a range of one semitone.
        if (lowestMidiNumber > highestMidiNumber) {
            throw new IllegalArgumentException("Invalid range - " +
                            "low: " + lowestMidiNumber +
                            " and " +
                            "high: " + highestMidiNumber);
        }

        this.lowestMidiNumber = lowestMidiNumber;
        this.highestMidiNumber = highestMidiNumber;
    }

    /**
     * Get semitones
     * @return
     */
    public int semitones() {
        // Counts both ends, so 48 to 60 gives 13.
        return highestMidiNumber - lowestMidiNumber + 1;
    }

    public Integer getLowestMidiNumber() {
        return lowestMidiNumber;
    }

    public void setLowestMidiNumber(int lowestMidiNumber) {
        MusicUtil.validate(lowestMidiNumber);

        // The new low is checked against the current high, so to move a 48 to 60 range up to 62 to
        // 70, set the high to 70 first, or setting the low to 62 throws.
        if (lowestMidiNumber > highestMidiNumber) {
            throw new IllegalArgumentException("Invalid range - " +
                    "low: " + lowestMidiNumber +
                    " and " +
                    "high: " + highestMidiNumber);
        }

        this.lowestMidiNumber = lowestMidiNumber;
    }

    public Integer getHighestMidiNumber() {
        return highestMidiNumber;
    }

    public void setHighestMidiNumber(int highestMidiNumber) {
        MusicUtil.validate(highestMidiNumber);

        // The new high is checked against the current low, so to lower a range below its current
        // low, set the low first.
        if (highestMidiNumber < lowestMidiNumber) {
            throw new IllegalArgumentException("Invalid range - " +
                    "low: " + lowestMidiNumber +
                    " and " +
                    "high: " + highestMidiNumber);
        }

        this.highestMidiNumber = highestMidiNumber;
    }

    /**
     * How many times can we sing this phrase given my vocal capabilities
     * @return
     */
    public int howManyTimesCanSing(Phrase phrase) {
        // A range of 48 to 60 (13 semitones) and a phrase spanning 60 to 64 (5 semitones) give 13
        // - 5 + 1 = 9 keys; a 15-semitone phrase gives -1, which is clamped to 0.
        return Math.max(semitones() - phrase.semitones() + 1, 0);
    }
}
