package net.eltetra.models;

import com.calrirex.music.utilities.MusicUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * A chord is a collection of notes to be sounded simultaneously
 */
public class Chord implements PhraseSound {
    protected Set<Integer>      midiNumbers;
    /* Store the highest number to avoid lookups */
    protected int               highestMidiNumber;
    protected double            duration;

    /* No-arg constructor for subclasses that fill the fields themselves */
    protected Chord() {}

    /**
     * Constructor
     * @param midiNumbers
     * @param duration
     */
    public Chord(Set<Integer> midiNumbers, double duration) {
        this.midiNumbers = new HashSet<>(midiNumbers.size());
        highestMidiNumber = Integer.MIN_VALUE;

        for (Integer midiNumber : midiNumbers) {
            MusicUtil.validate(midiNumber);
            highestMidiNumber = Math.max(highestMidiNumber, midiNumber);

            this.midiNumbers.add(midiNumber);
        }

        this.duration = duration;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public int getHighestMidiNumber() {
        return highestMidiNumber;
    }

    /**
     * Get the midi numbers
     * @return
     */
    public Set<Integer> getMidiNumbers() {
        return midiNumbers;
    }

    /**
     * Transpose by step number of half steps
     * @param step
     */
    @Override
    public void transpose(int step) {
        Set<Integer> transposedMidiNumbers = new HashSet<>();

        for (Integer midiNumber : midiNumbers) {
            transposedMidiNumbers.add(MusicUtil.transpose(midiNumber, step));
        }

        midiNumbers = transposedMidiNumbers;
        highestMidiNumber = MusicUtil.transpose(highestMidiNumber, step);
    }
}
