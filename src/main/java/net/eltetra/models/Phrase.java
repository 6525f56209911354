package net.eltetra.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of notes
 */
public class Phrase {
    protected int lowestIdx;
    protected int highestIdx;

    protected List<PhraseSound> phraseSounds;
    protected double            duration;

    protected String            name;
    protected String            description;

    /* No-arg constructor for subclasses that fill the fields themselves */
    protected Phrase() {}


    /**
     * Constructor that also sets the phrase's name and description
     * @param intro
     * @param mainPhrase
     * @param end
     * @param name
     */
    public Phrase(List<PhraseSound> intro, List<PhraseSound> mainPhrase, List<PhraseSound> end, String name, String description) {
        this(intro, mainPhrase, end);
        this.name = name;
        this.description = description;
    }

    /**
     * Constructor that joins intro, main phrase and end into one sequence
     * @param intro
     * @param mainPhrase
     * @param end
     */
    public Phrase(List<PhraseSound> intro, List<PhraseSound> mainPhrase, List<PhraseSound> end) {
        phraseSounds = new ArrayList<>();
        duration = 0;

        processAux(intro);
        processMainPhrase(mainPhrase);
        processAux(end);
    }

    /**
     * Process an auxiliary phrase (intro or end)
     * @param auxPhrase
     */
    private void processAux(List<PhraseSound> auxPhrase) {
        /* Auxiliary phrases are not required */
        if (auxPhrase == null) {
            return;
        }

        for (PhraseSound phraseSound : auxPhrase) {
            phraseSounds.add(phraseSound);
            duration += phraseSound.getDuration();
        }
    }

    /**
     * Process main phrase
     * @param mainPhrase
     */
    private void processMainPhrase(List<PhraseSound> mainPhrase) {
        /* Offset of the indices according to the number of already existing notes */
        int offset = phraseSounds.size();

        lowestIdx   = 0;
        highestIdx  = 0;

        int i = 0;

        while (i < mainPhrase.size()) {
            PhraseSound phraseSound = mainPhrase.get(i);

            duration                        += phraseSound.getDuration();

            /* Check lowest index */
            if (mainPhrase.get(lowestIdx).getHighestMidiNumber()
                > phraseSound.getHighestMidiNumber()) {
                lowestIdx = i;
            }

            /* Check highest index */
            if (mainPhrase.get(highestIdx).getHighestMidiNumber()
                    < phraseSound.getHighestMidiNumber()) {
                highestIdx = i;
            }

            phraseSounds.add(phraseSound);
            ++i;
        }

        /* Fix idx because there may be intro phrases */
        lowestIdx += offset;
        highestIdx += offset;
    }

    /**
     * Get duration
     * @return
     */
    public double getDuration() {
        return duration;
    }

    public int getLowestMidiNumber() {
        return phraseSounds.get(lowestIdx).getHighestMidiNumber();
    }

    public int getHighestMidiNumber() {
        return phraseSounds.get(highestIdx).getHighestMidiNumber();
    }

    /**
     * Get semitones
     * @return
     */
    public int semitones() {
        return getHighestMidiNumber() - getLowestMidiNumber() + 1;
    }

    /**
     * Get the number of units in the phrase
     * @return
     */
    public int size() {
        return phraseSounds.size();
    }

    protected List<PhraseSound> getPhraseSounds() {
        return phraseSounds;
    }

    public PhraseSound get(int baseIdx) {
        return phraseSounds.get(baseIdx);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Transpose by step number of half steps
     * @param step
     * @return
     */
    public int transpose(int step) {
        for (PhraseSound phraseSound : phraseSounds) {
            phraseSound.transpose(step);
        }

        return step;
    }

    /**
     * Transpose such that the lowest midi number is midiNumber
     * @param midiNumber
     */
    public int transposeSuchThatLowestIs(int midiNumber) {
        return transpose(midiNumber - getLowestMidiNumber());
    }

    /**
     * Transpose such that the highest midi number is midiNumber
     * @param midiNumber
     */
    public int transposeSuchThatHighestIs(int midiNumber) {
        return transpose(midiNumber - getHighestMidiNumber());
    }

    public int transposeHalfStepUp() {
        return transpose(1);
    }

    public int transposeHalfStepDown() {
        return transpose(-1);
    }

    /**
     * Transpose the phrase to the lowest possible key
     * @param vocalRange
     */
    public int transposeLowestPossible(VocalRange vocalRange) {
        return transposeSuchThatLowestIs(vocalRange.getLowestMidiNumber());
    }


    /**
     * Transpose the phrase to the highest possible key
     * @param vocalRange
     */
    public int transposeHighestPossible(VocalRange vocalRange) {
        return transposeSuchThatHighestIs(vocalRange.getHighestMidiNumber());
    }
}
