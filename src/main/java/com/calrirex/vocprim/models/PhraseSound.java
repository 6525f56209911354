package com.calrirex.vocprim.models;

/**
 * Playable phrase sounds
 */
public interface PhraseSound extends net.eltetra.models.PhraseSound {
    /**
     * Play the phrase sound
     */
    void play();

    /**
     * Stop playing
     */
    void stop();
}
