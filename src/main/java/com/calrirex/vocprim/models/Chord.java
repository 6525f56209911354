/*
 * Wraps the shared chord model so that a chord built from a React Native map can be sounded,
 * stopped and passed between Android components as a Parcel. The constructor turns the map's
 * "midiNumber" array into a set of pitches and leaves validation and the highest-pitch scan to the
 * base constructor. play and stop send noteOn or noteOff to the Synthesizer singleton once per
 * pitch. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order.
 */
package com.calrirex.vocprim.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.calrirex.vocprim.media.Synthesizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A chord is a collection of notes to be sounded simultaneously
 */
public class Chord extends net.eltetra.models.Chord implements PhraseSound, Parcelable {

    /**
     * Helper method to convert an array of numbers to a set of ints
     * @param facebookArray
     * @return
     */
    private static Set<Integer> facebookArrayToSet(ReadableArray facebookArray) {
        // A set drops repeated pitches, so an input of [60, 64, 60] yields {60, 64}.
        Set<Integer> pitches = new HashSet<Integer>();

        for (int i = 0; i < facebookArray.size(); i++) {
            pitches.add(facebookArray.getInt(i));
        }

        return pitches;
    }

    public Chord(ReadableMap facebookMap) {
        super(
            facebookArrayToSet(facebookMap.getArray("midiNumber")),
            facebookMap.getDouble("duration")
        );
    }

    /**
     * Play each note
     */
    @Override
    public void play() {
        for (int midiNumber : getMidiNumbers()) {
            Synthesizer.getInstance().noteOn(midiNumber);
        }
    }

    /**
     * Stop each note
     */
    @Override
    public void stop() {
        for (int midiNumber : getMidiNumbers()) {
            Synthesizer.getInstance().noteOff(midiNumber);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel.writeList takes a List, so the set is copied into one; iteration order does not
        // matter because the set is rebuilt on read.
        out.writeList(new ArrayList<>(midiNumbers));
        out.writeDouble(duration);
        // The cached highest pitch is written as stored rather than recomputed on read.
        out.writeInt(highestMidiNumber);
    }

    public Chord(Parcel in) {
        // This path uses the base no-argument constructor, so pitches are assigned without the
        // base validation; the reads follow the write order in writeToParcel.
        midiNumbers = new HashSet<>(in.readArrayList(getClass().getClassLoader()));
        duration = in.readDouble();
        highestMidiNumber = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a Chord from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Chord createFromParcel(Parcel source) {
            return new Chord(source);
        }

        @Override
        public Chord[] newArray(int size) {
            return new Chord[size];
        }
    };
}
