package net.eltetra.models;

/**
 * Phrase sounds include notes and chords
 */
public interface PhraseSound {
    /**
     * This sound's highest midi number
     * @return
     */
    int getHighestMidiNumber();

    /**
     * Duration of the phrase sound
     * @return
     */
    double getDuration();

    /**
     * Transpose by step half steps away
     * @param step
     */
    void transpose(int step);
}
