/*
 * Adapts the shared EltetraService singleton to the PlayerAdapter contract by turning transport
 * commands (play, pause, stop, seek, skip, repeat) into service calls and reporting the outcome to
 * a PlaybackInfoListener. Every playback-state report goes through setNewState, which derives the
 * position from the service's fractional progress times its total time. Custom actions arrive as
 * string commands with Bundle arguments and are routed by onCustomAction. Replies go out as
 * session events forwarded to the listener. Metadata and state refreshes are published only once
 * the service holds a tempo, phrase, mode and vocal range.
 */
package com.calrirex.vocprim.media.service.players;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calrirex.vocprim.media.service.PlaybackInfoListener;
import com.calrirex.vocprim.media.service.PlayerAdapter;
import com.calrirex.vocprim.models.Phrase;

import net.eltetra.models.VocalRange;

public final class EltetraAdapter extends PlayerAdapter {
    /**
     * Last metadata built by onMetadataUpdated; stays null until that method first runs.
     */
    private MediaMetadataCompat mCurrentMedia;
    private PlaybackInfoListener mPlaybackInfoListener;
    /**
     * Shared service instance; the constructor points its loop, finish and note-change callbacks
     * at this adapter.
     */
    private EltetraService eltetra;

    /**
     * Command names accepted by onCustomAction; any other name is ignored without error.
     */
    public static final String ON_RESUME_EVENT = "onResume";
    public static final String ON_PAUSE_EVENT = "onPause";
    public static final String SET_EXERCISE_AND_PLAY = "setExerciseAndPlay";
    public static final String RESTART_EXERCISE = "restartExercise";
    public static final String SET_VOCAL_RANGE = "setVocalRange";
    public static final String SET_VOCAL_RANGE_BEGIN = "setVocalRangeBegin";
    public static final String SET_VOCAL_RANGE_END = "setVocalRangeEnd";
    public static final String SET_MODE = "setMode";
    public static final String SET_TEMPO = "setTempo";
    public static final String QUERY_PROGRESS = "queryProgress";

    /**
     * Bundle keys read from custom-action arguments.
     */
    public static final String PHRASE = "phrase";
    public static final String VOCAL_RANGE_BEGIN = "vocalRangeBegin";
    public static final String VOCAL_RANGE_END = "vocalRangeEnd";
    public static final String PROGRESS = "progress";
    public static final String MODE = "mode";
    public static final String TEMPO = "tempo";

    /**
     * Event names and keys used in replies and state extras sent back to the controller.
     */
    public static final String ON_QUERY_PROGRESS_RESPONSE = "onQueryProgressResponse";
    public static final String TOTAL_TIME = "totalTime";
    public static final String CURRENT_TRANSPOSE = "currentTranspose";
    public static final String ON_CURRENT_TRANSPOSE_CHANGED = "onCurrentTransposeChanged";

    /**
     * Bit flags combined in the repeat mode; a value of 3 sets both, so the phrase and the
     * exercise both loop.
     */
    public static final int LOOP_PHRASE = 1;
    public static final int LOOP_EXERCISE = 2;

    public EltetraAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        mPlaybackInfoListener = listener;
        eltetra = EltetraService.getInstance();
        // Each loop of the service is reported as a fresh playing state, which refreshes the
        // position the controller shows.
        eltetra.setLoopCallback(this::sendOnResumeEvent);
        eltetra.setOnFinishedCallback(this::onFinishedCallback);
        eltetra.setNotesChangeCallback(this::notesChangeCallback);

        // The singleton may already hold a complete setup, so metadata and state are republished
        // at once. A playing service goes through prepare(); otherwise a paused state carrying the
        // current transpose is sent.
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            if (isPlaying()) {
                prepare();
            } else {
                sendOnPauseEvent();
            }
        }
    }

    /**
     * Re-reports whichever of playing or paused the service is now in, so the controller gets a
     * new position and extras without a state change.
     */
    private void sendStateEvent() {
        if (isPlaying()) {
            sendOnResumeEvent();
        } else {
            sendOnPauseEvent();
        }
    }

    @Override
    public void seekTo(long position) {
        if (eltetra.isReadyForPlayback()) {
            // Converts an absolute position into the fraction the service expects; for example,
            // 30000 against a total of 120000 gives 0.25.
            double progress = ((double) position) / eltetra.getTotalTime();
            eltetra.setProgress(progress);
            if (!isStopped()) { // Keep the same state after seeking, if possible
                sendStateEvent();
            }
        }
    }

    /**
     * Volume requests have no effect on this player.
     */
    @Override
    public void setVolume(float volume) {
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    @Override
    public void onStop() {
        eltetra.stop();
        setNewState(PlaybackStateCompat.STATE_STOPPED, null);
    }

    @Override
    public void onPrepare() {
        // Preparing halts the service but reports paused rather than stopped, so the controller
        // keeps the current transpose in the extras.
        eltetra.stop();
        sendOnPauseEvent();
    }

    @Override
    public boolean isPlaying() {
        return eltetra.getState() == EltetraService.PlayerState.PLAYING;
    }

    public boolean isStopped() {
        return eltetra.getState() == EltetraService.PlayerState.STOPPED;
    }

    @Override
    protected boolean canDuck() {
        // Returning false tells the base class this player cannot lower its volume for focus loss.
        return false;
    }

    @Override
    protected boolean canPlay() {
        return eltetra.isReadyForPlayback();
    }

    @Override
    protected void onPlay() {
        eltetra.play();
        sendOnResumeEvent();
    }

    @Override
    protected void onPause() {
        eltetra.pause();
        sendOnPauseEvent();
    }

    @Override
    protected void onRewind() {
        // Rewind acts only while playing; in a paused or stopped state it does nothing.
        if (isPlaying()) {
            eltetra.previousPhrase();
            sendStateEvent();
        }
    }

    @Override
    protected void onFastForward() {
        if (isPlaying()) {
            eltetra.nextPhrase();
            // Moving to the next phrase may leave the service stopped, for instance at the end of
            // an exercise; in that case no event is sent, so the controller keeps that state.
            if (!isStopped()) { // Keep the same state after skipping, if possible
                sendStateEvent();
            }
        }
    }

    /**
     * Maps the repeat mode flags onto the eltetra's loop settings:
     * LOOP_EXERCISE enables looping on the exercise,
     * LOOP_PHRASE enables looping on the phrase.
     *
     * @param repeatMode RepeatMode flags.
     */
    @Override
    protected void onSetRepeatMode(int repeatMode) {
        // Each flag is tested on its own; for example, repeatMode 2 loops the exercise only, and 0
        // turns both loops off.
        eltetra.setLoopedOnExercise((repeatMode & LOOP_EXERCISE) > 0);
        eltetra.setLoopedOnPhrase((repeatMode & LOOP_PHRASE) > 0);
    }

    /**
     * Runs when the service changes notes. It pushes the current transpose both as listener extras
     * and as an ON_CURRENT_TRANSPOSE_CHANGED session event.
     */
    private void notesChangeCallback() {
        Bundle extras = new Bundle();
        extras.putInt(CURRENT_TRANSPOSE, eltetra.getCurrentTranspose());
        mPlaybackInfoListener.onSetExtras(extras);
        sendSessionEvent(ON_CURRENT_TRANSPOSE_CHANGED, extras);
    }

    /**
     * Sends an event via session events to the controller, e.g., to communicate on the state of the
     * service.
     */
    @Override
    public void sendSessionEvent(String event, Bundle data) {
        mPlaybackInfoListener.onCustomAction(event, data);
    }

    @Override
    protected void onCustomAction(String command, Bundle args) {
        switch (command) {
            case SET_EXERCISE_AND_PLAY:
                setExerciseAndPlay(args);
                return;
            case SET_VOCAL_RANGE:
                setVocalRange(args);
                return;
            case SET_VOCAL_RANGE_BEGIN:
                setVocalRangeBegin(args);
                return;
            case SET_VOCAL_RANGE_END:
                setVocalRangeEnd(args);
                return;
            case SET_MODE:
                setMode(args);
                return;
            case SET_TEMPO:
                setTempo(args);
                return;
            case QUERY_PROGRESS:
                queryProgress(args);
                return;
            case RESTART_EXERCISE:
                restartExercise(args);
                return;
        }
    }

    private void setExerciseAndPlay(Bundle args) {
        // The class loader must be set before reading the Phrase parcelable, or the Bundle cannot
        // rebuild that app class during unparcelling.
        args.setClassLoader(this.getClass().getClassLoader());
        Phrase phrase = args.getParcelable(PHRASE);
        eltetra.setPhrase(phrase);
        // Metadata is published before play() so the controller shows the new phrase by the time
        // the playing state arrives.
        onMetadataUpdated();
        play();
    }

    /**
     * The args are never read, which lets onSkipToPrevious pass null.
     */
    private void restartExercise(Bundle args) {
        eltetra.stop();
        play();
    }

    private void setVocalRange(Bundle args) {
        // Bundle.getInt yields 0 for a missing key, so an absent bound becomes 0.
        int vocalRangeBegin = args.getInt(VOCAL_RANGE_BEGIN);
        int vocalRangeEnd = args.getInt(VOCAL_RANGE_END);
        VocalRange vocalRange = new VocalRange(vocalRangeBegin, vocalRangeEnd);
        eltetra.setVocalRange(vocalRange);
        // Once the setup is complete, a range change republishes metadata (the duration may
        // differ). onInterrupted then pauses and restarts preparation, so playback does not
        // continue on the old range.
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            onInterrupted();
        }
    }

    private void setVocalRangeBegin(Bundle args) {
        int vocalRangeBegin = args.getInt(VOCAL_RANGE_BEGIN);
        eltetra.setVocalRangeBegin(vocalRangeBegin);
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            onInterrupted();
        }
    }

    private void setVocalRangeEnd(Bundle args) {
        int vocalRangeEnd = args.getInt(VOCAL_RANGE_END);
        eltetra.setVocalRangeEnd(vocalRangeEnd);
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            onInterrupted();
        }
    }

    private void setMode(Bundle args) {
        String mode = args.getString(MODE);
        // Enum.valueOf needs the exact constant name and throws on any other string or on null.
        eltetra.setMode(EltetraService.Mode.valueOf(mode));
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            onInterrupted();
        }
    }

    /**
     * Unlike range and mode changes, a tempo change does not interrupt playback. It only
     * republishes metadata with the new duration and re-reports the current state.
     */
    private void setTempo(Bundle args) {
        int tempo = args.getInt(TEMPO);
        eltetra.setTempo(tempo);
        if (isReadyForDisplay()) {
            onMetadataUpdated();
            sendStateEvent();
        }
    }

    /**
     * This is a method which accepts a client request for the current transpose for a given
     * progress.
     */
    private void queryProgress(Bundle args) {
        // No reply is sent while the service is not ready for playback, so a client waiting for
        // ON_QUERY_PROGRESS_RESPONSE gets nothing.
        if (eltetra.isReadyForPlayback()) {
            double progress = args.getDouble(PROGRESS);
            int currentTranspose = eltetra.queryProgress(progress);
            Bundle extras = new Bundle();
            extras.putInt(CURRENT_TRANSPOSE, currentTranspose);
            sendSessionEvent(ON_QUERY_PROGRESS_RESPONSE, extras);
        }
    }

    /**
     * All four settings must be non-null; until then, metadata and state refreshes from setters
     * are suppressed.
     */
    private boolean isReadyForDisplay() {
        return eltetra.getTempo() != null
                && eltetra.getPhrase() != null
                && eltetra.getMode() != null
                && eltetra.getVocalRange() != null;
    }

    private void sendOnResumeEvent() {
        setNewState(PlaybackStateCompat.STATE_PLAYING, null);
    }

    /**
     * Paused reports carry the current transpose so the controller can show which key the player
     * stopped in.
     */
    private void sendOnPauseEvent() {
        Bundle extras = new Bundle();
        extras.putInt(CURRENT_TRANSPOSE, eltetra.getCurrentTranspose());
        setNewState(PlaybackStateCompat.STATE_PAUSED, extras);
    }

    /**
     * When the service finishes an exercise, the listener is asked to advance to the next one.
     */
    private void onFinishedCallback() {
        mPlaybackInfoListener.requestNext();
    }

    @Override
    public void onSkipToNext() {
        // Skipping forward is honoured only while playing.
        if (isPlaying()) {
            mPlaybackInfoListener.requestNext();
        }
    }

    @Override
    public void onSkipToPrevious() {
        if (isPlaying()) {
            // Elapsed time in the same unit as the total; for example, progress 0.05 of a 40000
            // total gives 2000, which is then compared with BACK_DELAY.
            double playtime = eltetra.getProgress() * eltetra.getTotalTime();
            if (playtime > EltetraService.BACK_DELAY) { // If past 3 seconds of exercise, restart from beginning.
                // Passing null is fine because restartExercise ignores its argument.
                restartExercise(null);
            } else { // Otherwise, go to previous exercise.
                mPlaybackInfoListener.requestPrevious();
            }
        }
    }

    /**
     * Pauses and then begins preparation again; used after settings that change what the service
     * will play.
     */
    private void onInterrupted() {
        sendOnPauseEvent();
        beginPrepare();
    }

    /**
     * Sets the new state.
     */
    private void setNewState(int newPlayerState, Bundle extras) {
        // Null extras are replaced so the duration is always attached to the state.
        if (extras == null) {
            extras = new Bundle();
        }
        long totalTime = eltetra.getTotalTime();
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, totalTime);
        PlaybackStateCompat.Builder stateBuilder =
                new PlaybackStateCompat.Builder()
                        .setActions(getAvailableActions(newPlayerState))
                        .setExtras(extras);

        // Position is progress times total time, for example 0.5 × 90000 = 45000. Speed 1.0 and
        // the current elapsed-realtime timestamp let controllers extrapolate the position while
        // playing.
        stateBuilder.setState(
                newPlayerState,
                (long) (eltetra.getProgress() * totalTime),
                1.0f,
                SystemClock.elapsedRealtime());
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    /**
     * Set the latest metadata
     */
    private void onMetadataUpdated() {
        // Title comes from the phrase name, artist from its description, and duration from the
        // service's total time.
        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        Phrase phrase = eltetra.getPhrase();
        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, phrase.getName());
        metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, phrase.getDescription());
        metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, eltetra.getTotalTime());
        mCurrentMedia = metaDataBuilder.build();
        mPlaybackInfoListener.onMetaDataChange(mCurrentMedia);
    }

    /**
     * @return A bit mask of available actions.
     * See {@link PlaybackStateCompat#setActions(long)} for
     * a list of possible actions.
     */
    @PlaybackStateCompat.Actions
    private long getAvailableActions(int playerState) {
        // Actions offered in every state, whatever the player is doing.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_REWIND
                | PlaybackStateCompat.ACTION_FAST_FORWARD
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        // Adds actions that depend on the state. Only STATE_PLAYING offers seeking, and any state
        // not listed gets play, play-pause, stop and pause.
        switch (playerState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }
}
