package com.calrirex.vocprim.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * Sounds midi notes as sine tones at their equal-tempered pitch (midi 69 = A4 = 440 Hz).
 * Notes that are on together sound together. While any note is on, a thread of its own mixes
 * them into 16-bit PCM and streams it to an AudioTrack; the device's write paces it.
 */
public class Synthesizer {
    private static final int SAMPLE_RATE = 22050;
    private static final int FRAMES_PER_BUFFER = 512;
    private static final int A4_MIDI_NUMBER = 69;
    private static final double A4_FREQUENCY = 440.0;
    /** Each note's peak, so that a few notes at once stay below the 16-bit limit. */
    private static final double NOTE_AMPLITUDE = 0.2 * Short.MAX_VALUE;

    private static final Synthesizer instance = new Synthesizer();

    public static Synthesizer getInstance() {
        return instance;
    }

    /** Sounding notes by midi number, each with its phase in cycles. Guarded by itself. */
    private final Map<Integer, Double> phases = new HashMap<>();
    private AudioTrack audioTrack;
    private Thread renderThread;

    private Synthesizer() {
    }

    private static double frequencyOf(int midiNumber) {
        return A4_FREQUENCY * Math.pow(2, (midiNumber - A4_MIDI_NUMBER) / 12.0);
    }

    /** Opens the audio output and keeps it ready; does nothing when it is open already. */
    public synchronized void start() {
        if (audioTrack != null) {
            return;
        }
        int bufferSize = Math.max(FRAMES_PER_BUFFER * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
        final AudioTrack track = audioTrack;
        renderThread = new Thread(() -> render(track), "Synthesizer");
        renderThread.start();
    }

    /** Silences every note and releases the audio output. */
    public void stop() {
        Thread thread;
        AudioTrack track;
        synchronized (this) {
            thread = renderThread;
            track = audioTrack;
            renderThread = null;
            audioTrack = null;
        }
        synchronized (phases) {
            phases.clear();
            phases.notifyAll();
        }
        if (thread != null) {
            thread.interrupt();
            track.stop(); // ends a write that waits for room
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            track.release();
        }
    }

    public void noteOn(int midiNumber) {
        synchronized (phases) {
            phases.put(midiNumber, 0.0);
            phases.notifyAll();
        }
    }

    public void noteOff(int midiNumber) {
        synchronized (phases) {
            phases.remove(midiNumber);
        }
    }

    private void render(AudioTrack track) {
        byte[] buffer = new byte[FRAMES_PER_BUFFER * 2];
        try {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (phases) {
                    while (phases.isEmpty()) {
                        phases.wait();
                    }
                    mix(buffer);
                }
                track.write(buffer, 0, buffer.length);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Mixes one buffer of the sounding notes, little-endian, and moves their phases on. */
    private void mix(byte[] buffer) {
        double[] samples = new double[FRAMES_PER_BUFFER];
        for (Map.Entry<Integer, Double> note : phases.entrySet()) {
            double cyclesPerFrame = frequencyOf(note.getKey()) / SAMPLE_RATE;
            for (int frame = 0; frame < FRAMES_PER_BUFFER; frame++) {
                samples[frame] += NOTE_AMPLITUDE
                        * Math.sin(2 * Math.PI * (note.getValue() + frame * cyclesPerFrame));
            }
            note.setValue((note.getValue() + FRAMES_PER_BUFFER * cyclesPerFrame) % 1);
        }
        for (int frame = 0; frame < FRAMES_PER_BUFFER; frame++) {
            short value = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[frame]));
            buffer[2 * frame] = (byte) value;
            buffer[2 * frame + 1] = (byte) (value >> 8);
        }
    }
}
