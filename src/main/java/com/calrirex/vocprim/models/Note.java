/*
 * Wraps the shared single-note model so that a note read from a React Native map can be sounded
 * through the Synthesizer singleton and sent across Android components as a Parcel. Serialization
 * writes the pitch and then the duration, and the Parcel constructor reads them back in that
 * order.
 */
package com.calrirex.vocprim.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;
import com.calrirex.vocprim.media.Synthesizer;

/**
 * A note has a midi number and a duration
 */
public class Note extends net.eltetra.models.Note implements PhraseSound, Parcelable {

    public Note(ReadableMap facebookMap) {
        // The base constructor validates the pitch before storing it.
        super(
            facebookMap.getInt("midiNumber"),
            facebookMap.getDouble("duration")
        );
    }

    /**
     * Play the note
     */
    @Override
    public void play() {
        Synthesizer.getInstance().noteOn(getMidiNumber());
    }

    /**
     * Stop the note
     */
    @Override
    public void stop() {
        Synthesizer.getInstance().noteOff(getMidiNumber());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(midiNumber);
        out.writeDouble(duration);
    }

    /**
     * Fields are assigned directly through the base no-argument constructor, so the base pitch
     * validation is skipped here.
     */
    public Note(Parcel in) {
        midiNumber = in.readInt();
        duration = in.readDouble();
    }

    /**
     * Android looks up this CREATOR field when it reads a Note back from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
