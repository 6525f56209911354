/*
 * A single shared player sings one phrase again and again, shifting it by half steps through a
 * vocal range in rising, falling or turnaround order. Setting the phrase, range or mode stops
 * playback and moves the phrase back to the start of the run. Playback runs on a background thread
 * that plays each sound, sleeps for its length at the current tempo, and then asks onNextPhrase
 * for the next transposition. pause and stop interrupt that thread and wait for it to end before
 * the caller moves the position fields. The progress methods map a 0..1 fraction onto a
 * transposition index and a tick inside the phrase.
 */
package com.calrirex.vocprim.media.service.players;

import com.calrirex.vocprim.models.Phrase;
import com.calrirex.vocprim.models.PhraseSound;

import net.eltetra.models.VocalRange;

public class EltetraService {
    /**
     * Upper limit in ms on how far into a phrase a back press still steps back one transposition;
     * the window is the smaller of this and half the phrase, e.g. an 8-tick phrase at 120 bpm
     * lasts 4000 ms, so the window is 2000 ms.
     */
    public static final long BACK_DELAY = 3000;

    /**
     * Created eagerly; the private constructor keeps other classes from making more instances.
     */
    private static final EltetraService instance = new EltetraService();

    public static EltetraService getInstance() {
        return instance;
    }

    /**
     * Only resetInit runs here because phrase, range and mode are still null, so resetAscending
     * would have nothing to move.
     */
    private EltetraService() {
        resetInit();
    }

    /**
     * Rewinds to the first sound of the phrase and marks the player stopped, but leaves the
     * transposition where it is.
     */
    private void resetInit() {
        currentTick = 0;
        nextPhraseSoundIdx = 0;
        currentPhraseSound = null;
        goBackWhenBackPressed = true;
        state = PlayerState.STOPPED;
    }

    private void reset() {
        resetInit();
        resetAscending();
    }

    /**
     * Puts the phrase at the start of the run for the mode: lowest fitting position for the
     * ascending-first modes, highest for the others. The direction is set even when the phrase
     * does not fit; nothing happens while mode is null.
     */
    private void resetAscending() {
        if (mode != null) {
            if (mode == Mode.ASC || mode == Mode.ASC_THEN_DESC) {
                if (phrase != null && isOutOfRange() == false) {
                    transposePhraseLowestPossible();
                }
                ascending = true;
            } else {
                if (phrase != null && isOutOfRange() == false) {
                    transposePhraseHighestPossible();
                }
                ascending = false;
            }
        }
    }

    /**
     * loopCallback fires when a phrase repeats or the run restarts, onFinishedCallback after a run
     * ends and the player has stopped, and notesChangeCallback at the start of each pass; they may
     * run on the playback thread.
     */
    private Runnable loopCallback;
    private Runnable onFinishedCallback;
    private Runnable notesChangeCallback;

    public void setLoopCallback(Runnable loopCallback) {
        this.loopCallback = loopCallback;
    }

    public void setOnFinishedCallback(Runnable onFinishedCallback) {
        this.onFinishedCallback = onFinishedCallback;
    }

    public void setNotesChangeCallback(Runnable notesChangeCallback) {
        this.notesChangeCallback = notesChangeCallback;
    }

    // setting the phrase, vocal range or mode resets the player
    private Phrase phrase; // set using transposePhraseXXX methods
    private VocalRange vocalRange;
    private Integer tempo;
    private Mode mode;

    public Phrase getPhrase() {
        return phrase;
    }

    /**
     * Stops first so the playback thread never reads the phrase while it is swapped.
     * currentTranspose is zeroed because the new phrase starts untransposed; reset then adds the
     * shift that moves it to the start of the run.
     */
    public void setPhrase(Phrase phrase) {
        stopWithoutReset();
        this.phrase = phrase;
        currentTranspose = 0;
        reset();
    }

    public Integer getVocalRangeBegin() {
        return vocalRange != null ? vocalRange.getLowestMidiNumber() : null;
    }

    /**
     * Keeps the current upper end; with no range yet both ends become begin, e.g.
     * setVocalRangeBegin(48) gives 48..48, and a later setVocalRangeEnd(60) gives 48..60.
     */
    public void setVocalRangeBegin(int begin) {
        int end =
                vocalRange != null ? vocalRange.getHighestMidiNumber() :
                begin;
        setVocalRange(new VocalRange(begin, end));
    }

    public Integer getVocalRangeEnd() {
        return vocalRange != null ? vocalRange.getHighestMidiNumber() : null;
    }

    public void setVocalRangeEnd(int end) {
        int begin =
                vocalRange != null ? vocalRange.getLowestMidiNumber() :
                end;
        setVocalRange(new VocalRange(begin, end));
    }

    /**
     * The reset re-transposes the phrase so it starts inside the new range.
     */
    public void setVocalRange(VocalRange vocalRange) {
        stopWithoutReset();
        this.vocalRange = vocalRange;
        reset();
    }

    public VocalRange getVocalRange() {
        return vocalRange;
    }

    /**
     * Does not stop playback; the playing thread picks up the new tempo at its next sleep and
     * back-window check.
     */
    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public Integer getTempo() {
        return tempo;
    }

    public void setMode(Mode mode) {
        stopWithoutReset();
        this.mode = mode;
        reset();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * When true, the end of the run starts the run again instead of stopping, and progress values
     * wrap around.
     */
    private boolean loopedOnExercise = false;
    /**
     * Volatile because the playback thread reads it in its loop while other threads write it.
     */
    private volatile PlayerState state;
    public PlayerState getState() {
        return state;
    }


    public void setLoopedOnExercise(boolean loopedOnExercise) {
        this.loopedOnExercise = loopedOnExercise;
    }

    /**
     * When true, each finished pass repeats the same transposition instead of moving on.
     */
    private boolean loopedOnPhrase = false;

    public void setLoopedOnPhrase(boolean loopedOnPhrase) {
        this.loopedOnPhrase = loopedOnPhrase;
    }

    //----------------------------------------------------------------------------------------------
    // Phrase navigation

    private boolean canSingHigher() {
        // Strictly less, so true means one more half step up still fits the range.
        return phrase.getHighestMidiNumber() < vocalRange.getHighestMidiNumber();
    }

    private boolean canSingLower() {
        return phrase.getLowestMidiNumber() > vocalRange.getLowestMidiNumber();
    }

    /**
     * Chooses the transposition after a pass. At the top or bottom, a two-way mode turns around by
     * one half step, so the turning note is not sung twice; this needs the range to fit the phrase
     * more than once. At the true end of the run it either wraps (loopedOnExercise) or stops and
     * reports the finish.
     */
    private void onNextPhrase() {
        goBackWhenBackPressed = true;
        if (ascending) {
            if (canSingHigher()) {
                transposePhraseHalfStepUp();
            } else if (mode == Mode.ASC_THEN_DESC && vocalRange.howManyTimesCanSing(phrase) > 1) {
                transposePhraseHalfStepDown();
                ascending = false;
            } else {
                if (loopedOnExercise) {
                    // In DESC_THEN_ASC the rising half comes last, so a wrap starts the falling
                    // half again one step below the top that was just sung.
                    if (mode == Mode.DESC_THEN_ASC && vocalRange.howManyTimesCanSing(phrase) > 1) {
                        transposePhraseHalfStepDown();
                        ascending = false;
                    } else {
                        // Otherwise the run restarts from the lowest fitting position.
                        transposePhraseLowestPossible();
                    }
                    // Only the loop callback runs here; playback goes on because the thread's loop
                    // sees the state still PLAYING.
                    resumeWithCallback();
                } else {
                    // On the playback thread, stop interrupts that same thread and skips the join,
                    // so the loop ends after this returns.
                    stopWithFinishedCallback();
                }
            }
        } else {
            if (canSingLower()) {
                transposePhraseHalfStepDown();
            } else if (mode == Mode.DESC_THEN_ASC && vocalRange.howManyTimesCanSing(phrase) > 1) {
                transposePhraseHalfStepUp();
                ascending = true;
            } else {
                if (loopedOnExercise) {
                    if (mode == Mode.ASC_THEN_DESC && vocalRange.howManyTimesCanSing(phrase) > 1) {
                        transposePhraseHalfStepUp();
                        ascending = true;
                    } else {
                        transposePhraseHighestPossible();
                    }
                    resumeWithCallback();
                } else {
                    stopWithFinishedCallback();
                }
            }
        }
    }

    /**
     * Does nothing unless playing. After the pause, onNextPhrase either leaves the state PAUSED,
     * and the new transposition then plays from its first sound, or it has stopped the player at
     * the end of the run.
     */
    public void nextPhrase() {
        validateReadyForPlayback();
        if (state == PlayerState.PLAYING) {
            pause(); // consistent behavior for resuming
            onNextPhrase(); // stops properly and then resets to next phrase
            if (state == PlayerState.PAUSED) {
                nextPhraseSoundIdx = 0;
                currentTick = 0;
                resume();
            }
        }
    }

    /**
     * Inside the back window, steps one half step against the current direction; otherwise only
     * restarts the current phrase. Rising in DESC_THEN_ASC and reaching the bottom turns the
     * direction to falling, because the bottom belongs to the falling half.
     */
    public void previousPhrase() {
        if (state == PlayerState.PLAYING) {
            pause(); // consistent behavior for resuming
            if (goBackWhenBackPressed) {
                if (ascending) {
                    if (canSingLower()) {
                        transposePhraseHalfStepDown();
                        if (canSingLower() == false && mode == Mode.DESC_THEN_ASC) {
                            ascending = false;
                        }
                    }
                } else {
                    if (canSingHigher()) {
                        transposePhraseHalfStepUp();
                        if (canSingHigher() == false && mode == Mode.ASC_THEN_DESC) {
                            ascending = true;
                        }
                    }
                }
            }
            nextPhraseSoundIdx = 0;
            currentTick = 0;
            // Set so a quick second press steps back again; the playback thread clears it once the
            // window has passed.
            goBackWhenBackPressed = true;
            resume();
        }
    }

    public int getNumberOfPhrases() {
        if (mode == null || vocalRange == null || phrase == null) {
            throw new IllegalStateException("Eltetra not ready");
        }
        return getNumberOfPhrasesAux();
    }

    /**
     * For example, a range that fits the phrase 5 times gives 5 phrases in ASC and 9 in
     * ASC_THEN_DESC.
     */
    private int getNumberOfPhrasesAux() {
        if (mode == Mode.ASC || mode == Mode.DESC) {
            return vocalRange.howManyTimesCanSing(phrase);
        } else {
            // extra overlapping value counts, subtract it
            return 2 * vocalRange.howManyTimesCanSing(phrase) - 1;
        }
    }

    /**
     * Index of the current transposition in the run plus the fraction of the phrase already
     * played, divided by the phrase count. Example: ASC_THEN_DESC fitting 5 times, falling, phrase
     * top 2 below the range top: nth = 5 + 1 = 6; halfway through gives 6.5 / 9 ≈ 0.72.
     */
    public double getProgress() {
        if (state == PlayerState.STOPPED) {
            return 0.0f;
        }
        double nth;
        if (mode == Mode.ASC) {
            nth = phrase.getLowestMidiNumber() - vocalRange.getLowestMidiNumber();
        } else if (mode == Mode.DESC) {
            nth = vocalRange.getHighestMidiNumber() - phrase.getHighestMidiNumber();
        } else if (mode == Mode.ASC_THEN_DESC) {
            nth = ascending ?
                (phrase.getLowestMidiNumber() - vocalRange.getLowestMidiNumber()) :
                vocalRange.howManyTimesCanSing(phrase) +
                (vocalRange.getHighestMidiNumber() - phrase.getHighestMidiNumber() - 1);
        } else {
            nth = ascending ?
                vocalRange.howManyTimesCanSing(phrase) +
                (phrase.getLowestMidiNumber() - vocalRange.getLowestMidiNumber() - 1) :
                (vocalRange.getHighestMidiNumber() - phrase.getHighestMidiNumber());
        }
        return (nth + (currentTick / phrase.getDuration())) / getNumberOfPhrasesAux();
    }

    /**
     * Example: 9 phrases and progress 0.5 give nthPos 4.5, so the target is transposition 4 and
     * half of the phrase.
     */
    public void setProgress(double progress) {
        // set player to the correct position with correct transpose
        validateReadyForPlayback();
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress " + progress);
        }

        PlayerState previousState = state;
        if (state == PlayerState.PLAYING) {
            pause();
        }

        int numPhrases = getNumberOfPhrasesAux();
        double nthPos = progress * numPhrases;
        // With looping, progress 1.0 wraps to position 0 instead of landing past the end.
        if (loopedOnExercise) {
            nthPos = nthPos % numPhrases;
        }
        double withinPhrase = nthPos % 1;
        currentTick = withinPhrase * phrase.getDuration();

        nextPhraseSoundIdx = 0;
        double tick = 0.0;
        // Stops at the first sound boundary at or after the target tick, so playback resumes at
        // the start of a sound.
        while (nextPhraseSoundIdx < phrase.size() && tick < currentTick) {
            tick += phrase.get(nextPhraseSoundIdx).getDuration();
            nextPhraseSoundIdx++;
        }
        // Uses the boundary tick, the same test the playback thread applies after each sound.
        goBackWhenBackPressed = toMillis(tick, tempo) < Math.min(BACK_DELAY, toMillis(phrase.getDuration(), tempo) / 2);

        int nth = (int) nthPos; // discard fraction
        // The target fell inside the last sound, so the scan ran off the end; move on to the start
        // of the next transposition.
        if (nextPhraseSoundIdx >= phrase.size()) {
            nth++;
            nextPhraseSoundIdx %= phrase.size();
            currentTick = 0;
        }
        if (loopedOnExercise) {
            nth = nth % numPhrases;
        }
        // nth equals numPhrases only without looping when the target is the end of the run, which
        // stops the player and reports the finish.
        if (nth < numPhrases) {
            if (mode == Mode.ASC) {
                transposePhraseSuchThatLowestIs(vocalRange.getLowestMidiNumber() + nth);
                ascending = true;
            } else if (mode == Mode.DESC) {
                transposePhraseSuchThatHighestIs(vocalRange.getHighestMidiNumber() - nth);
                ascending = false;
            } else if (mode == Mode.ASC_THEN_DESC) {
                if (nth < vocalRange.howManyTimesCanSing(phrase)) {
                    transposePhraseSuchThatLowestIs(vocalRange.getLowestMidiNumber() + nth);
                    ascending = true;
                } else {
                    // The falling half starts one step below the top, e.g. fitting 5 times, nth 5
                    // puts the top one below the range top and nth 8 four below.
                    transposePhraseSuchThatHighestIs(vocalRange.getHighestMidiNumber() - (nth - vocalRange.howManyTimesCanSing(phrase) + 1));
                    ascending = false;
                }
            } else { // DESC_THEN_ASC
                if (nth < vocalRange.howManyTimesCanSing(phrase)) {
                    transposePhraseSuchThatHighestIs(vocalRange.getHighestMidiNumber() - nth);
                    ascending = false;
                } else {
                    transposePhraseSuchThatLowestIs(vocalRange.getLowestMidiNumber() + (nth - vocalRange.howManyTimesCanSing(phrase) + 1));
                    ascending = true;
                }
            }
            if (previousState == PlayerState.PLAYING) {
                resume();
            } else {
                // A stopped player becomes PAUSED, so a later resume plays from this position
                // instead of the start.
                state = PlayerState.PAUSED;
            }
        } else {
            stopWithFinishedCallback();
        }
    }

    /**
     * Runs the same position search as setProgress on locals and leaves the player unchanged. The
     * result is currentTranspose plus the distance from the phrase's present position to the
     * target, e.g. ASC, range bottom 48, phrase bottom 50, currentTranspose 2, nth 3: 2 + 48 + 3 −
     * 50 = 3. Past the end it returns currentTranspose.
     */
    public int queryProgress(double progress) {
        // return the expected transpose given the progress
        validateReadyForPlayback();
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress " + progress);
        }

        int numPhrases = getNumberOfPhrasesAux();
        double nthPos = progress * numPhrases;
        if (loopedOnExercise) {
            nthPos = nthPos % numPhrases;
        }
        double withinPhrase = nthPos % 1;
        double currentTick = withinPhrase * phrase.getDuration();

        int nextPhraseSoundIdx = 0;
        double tick = 0.0;
        while (nextPhraseSoundIdx < phrase.size() && tick < currentTick) {
            tick += phrase.get(nextPhraseSoundIdx).getDuration();
            nextPhraseSoundIdx++;
        }

        int nth = (int) nthPos; // discard fraction
        if (nextPhraseSoundIdx >= phrase.size()) {
            nth++;
        }
        if (loopedOnExercise) {
            nth = nth % numPhrases;
        }
        int retTranspose = currentTranspose;
        if (nth < numPhrases) {
            if (mode == Mode.ASC) {
                retTranspose += vocalRange.getLowestMidiNumber() + nth - phrase.getLowestMidiNumber();
            } else if (mode == Mode.DESC) {
                retTranspose += vocalRange.getHighestMidiNumber() - nth - phrase.getHighestMidiNumber();
            } else if (mode == Mode.ASC_THEN_DESC) {
                if (nth < vocalRange.howManyTimesCanSing(phrase)) {
                    retTranspose += vocalRange.getLowestMidiNumber() + nth - phrase.getLowestMidiNumber();
                } else {
                    retTranspose += vocalRange.getHighestMidiNumber() - (nth - vocalRange.howManyTimesCanSing(phrase) + 1) - phrase.getHighestMidiNumber();
                }
            } else { // DESC_THEN_ASC
                if (nth < vocalRange.howManyTimesCanSing(phrase)) {
                    retTranspose += vocalRange.getHighestMidiNumber() - nth - phrase.getHighestMidiNumber();
                } else {
                    retTranspose += vocalRange.getLowestMidiNumber() + (nth - vocalRange.howManyTimesCanSing(phrase) + 1) - phrase.getLowestMidiNumber();
                }
            }
        }
        return retTranspose;
    }

    //----------------------------------------------------------------------------------------------
    // Single phrase playing with ticks and timer

    private Thread currentThread;
    /**
     * Ticks of the phrase counted as played; a sound is counted as soon as it starts.
     */
    private double currentTick;
    /**
     * Set before a sound plays, so a resume after a pause goes on with the sound after the one
     * that was interrupted.
     */
    private int nextPhraseSoundIdx;
    /**
     * Kept so pause and stop can silence the sound that is still sounding.
     */
    private PhraseSound currentPhraseSound;

    private boolean goBackWhenBackPressed; // determines if we go back one phrase transpose when pressing back key

    void play() {
        validateReadyForPlayback();
        resume();
    }

    /**
     * Each call starts a fresh thread that continues from nextPhraseSoundIdx and currentTick.
     */
    protected void resume() {
        state = PlayerState.PLAYING;
        currentThread = new Thread(resumeRunnable);
        currentThread.start();
    }

    /**
     * The state changes before the interrupt so the loop condition also fails; the join means the
     * caller changes the position only after the thread has ended.
     */
    public void pause() {
        if (state == PlayerState.PLAYING) { // check just in case
            state = PlayerState.PAUSED;
            currentThread.interrupt(); // interrupted here
            joinCurrentThread();
            if (currentPhraseSound != null) {
                currentPhraseSound.stop();
            }
        }
    }

    /**
     * Besides halting, rewinds to the start of the run.
     */
    public void stop() {
        if (state != PlayerState.STOPPED) {
            stopWithoutReset();
            reset();
        }
    }

    /**
     * A PAUSED player has no running thread, so only its state changes.
     */
    private void stopWithoutReset() {
        if (state != PlayerState.STOPPED) {
            if (state == PlayerState.PLAYING) {
                currentThread.interrupt();
                joinCurrentThread();
                if (currentPhraseSound != null) {
                    currentPhraseSound.stop();
                }
            }
            state = PlayerState.STOPPED;
        }
    }

    // the interrupted thread ends before the caller moves the index or starts another thread
    private void joinCurrentThread() {
        // The playback thread can stop itself from onNextPhrase; joining itself would never
        // return.
        if (currentThread != Thread.currentThread()) {
            try {
                currentThread.join();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each pass fires the notes callback, plays the rest of the phrase, rewinds and then repeats
     * the phrase or moves on; the loop ends when the state leaves PLAYING or the thread is
     * interrupted.
     */
    private Runnable resumeRunnable = () -> {
        try {
            // A thread that pause or stop interrupted ends, even when a newer one already plays
            while (state == PlayerState.PLAYING && !Thread.currentThread().isInterrupted()) {
                notesChangeWithCallback();
                for (int i = nextPhraseSoundIdx; i < phrase.size(); i++) {
                    currentPhraseSound = phrase.getPlayablePhraseSound(i);
                    nextPhraseSoundIdx = i + 1;
                    currentPhraseSound.play();
                    currentTick += currentPhraseSound.getDuration();
                    // An interrupt during this sleep throws and ends the thread through the catch
                    // below. Example: 1 tick at 120 bpm sleeps 500 ms.
                    Thread.sleep(toMillis(currentPhraseSound.getDuration(), tempo));
                    currentPhraseSound.stop();
                    // Once the window has passed, the flag stays false for the rest of the phrase.
                    goBackWhenBackPressed = goBackWhenBackPressed
                            && toMillis(currentTick, tempo) < Math.min(BACK_DELAY, toMillis(phrase.getDuration(), tempo) / 2);
                }
                // finished the current phrase
                currentTick = 0;
                nextPhraseSoundIdx = 0;
                if (loopedOnPhrase) {
                    resumeWithCallback();
                } else {
                    onNextPhrase();
                }
            }
        } catch (InterruptedException ex) {
            // interrupted by pause or stop
        }
    };

    /**
     * vocalRange needs no separate check because isOutOfRange covers null; phrase is checked first
     * because isOutOfRange passes it to howManyTimesCanSing.
     */
    public boolean isReadyForPlayback() {
        return tempo != null && phrase != null && mode != null && !isOutOfRange();
    }

    private boolean isOutOfRange() {
        // A count of zero or less means the phrase spans more notes than the range holds.
        return vocalRange == null || vocalRange.howManyTimesCanSing(phrase) <= 0;
    }

    private void validateReadyForPlayback() {
        if (isReadyForPlayback() == false) {
            throw new IllegalStateException("Eltetra not ready");
        }
    }

    
    /**
     * Only runs the loop callback; playback itself is carried on by the thread's loop or by the
     * caller.
     */
    private void resumeWithCallback() {
        if (loopCallback != null) {
            loopCallback.run();
        }
    }

    /**
     * Stops first, so the callback sees the player stopped and rewound.
     */
    private void stopWithFinishedCallback() {
        stop();
        if (onFinishedCallback != null) {
            onFinishedCallback.run();
        }
    }

    private void notesChangeWithCallback() {
        if (notesChangeCallback != null) {
            notesChangeCallback.run();
        }
    }

    /**
     * Example: 9 phrases of 4000 ms give 36000; 0 when not ready.
     */
    public long getTotalTime() {
        if (isReadyForPlayback()) {
            return getNumberOfPhrasesAux() * phrase.getDurationInMillis(tempo);
        }
        return 0;
    }

    //----------------------------------------------------------------------------------------------
    // Phrase Transpose
    //   Each transpose wrapper will keep track of the currentTranspose

    private int currentTranspose;
    private boolean ascending; // also used in resetAscending()

    /**
     * currentTranspose keeps the net half steps away from the phrase as it was set; each wrapper
     * adds the shift it applies.
     */
    private void transposePhraseHalfStepDown() {
        phrase.transposeHalfStepDown();
        --currentTranspose;
    }

    private void transposePhraseHalfStepUp() {
        phrase.transposeHalfStepUp();
        ++currentTranspose;
    }

    /**
     * The Phrase call returns the shift it applied, which is added to the total.
     */
    private void transposePhraseLowestPossible() {
        currentTranspose += phrase.transposeLowestPossible(vocalRange);
    }

    private void transposePhraseHighestPossible() {
        currentTranspose += phrase.transposeHighestPossible(vocalRange);
    }

    private void transposePhraseSuchThatHighestIs(int midiNumber) {
        currentTranspose += phrase.transposeSuchThatHighestIs(midiNumber);
    }

    private void transposePhraseSuchThatLowestIs(int midiNumber) {
        currentTranspose += phrase.transposeSuchThatLowestIs(midiNumber);
    }

    public int getCurrentTranspose() {
        return currentTranspose;
    }

    //----------------------------------------------------------------------------------------------
    // util functions
    public static long toMillis(double ticks, int bpm) {
        // A tick is one beat, so a beat lasts 60000 / bpm ms, cut down to whole ms, e.g. 1.5 ticks
        // at 90 bpm give 1000 ms.
        return (long) (ticks * 60000.0 / bpm);
    }

    public enum PlayerState {
        PLAYING, PAUSED, STOPPED
    }

    /**
     * The two-way modes run from one end of the range to the other and back, singing the turning
     * position once.
     */
    public enum Mode {
        ASC, DESC, ASC_THEN_DESC, DESC_THEN_ASC
    }
}
