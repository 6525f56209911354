package net.eltetra.models;

import com.calrirex.music.utilities.MusicUtil;

/**
 * A note has a midi number and a duration
 */
public class Note implements PhraseSound {
    protected int   midiNumber;
    protected double duration;

    /* No-arg constructor for subclasses that fill the fields themselves */
    protected Note() {}

    /**
     * Constructor
     * @param midiNumber
     * @param duration
     */
    public Note(int midiNumber, double duration) {
        MusicUtil.validate(midiNumber);
        this.midiNumber = midiNumber;
        this.duration = duration;
    }

    @Override
    public int getHighestMidiNumber() {
        return midiNumber;
    }

    @Override
    public double getDuration() {
        return duration;
    }


    public int getMidiNumber() {
        return midiNumber;
    }

    @Override
    public void transpose(int step) {
        midiNumber = MusicUtil.transpose(midiNumber, step);
    }
}
