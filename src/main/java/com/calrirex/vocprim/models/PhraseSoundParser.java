package com.calrirex.vocprim.models;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class PhraseSoundParser {
    public static final String NOTES    = "midiNumber";
    public static final String DURATION = "duration";

    /**
     * There are two types of phrase sounds: a note and a chord
     *      A note is a simple midi number
     *      A chord is a collection of midi numbers in the form of an array
     * @return
     */
    public static PhraseSound parse(ReadableMap facebookMap) {
        PhraseSound localPhraseSound;

        if (facebookMap.getType(NOTES) == ReadableType.Number) {
            localPhraseSound = new Note(facebookMap);
        } else {
            localPhraseSound = new Chord(facebookMap);
        }

        return localPhraseSound;
    }
}
