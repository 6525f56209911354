/*
 * Builds a playable phrase from a React Native map and makes it Parcelable. parse reads the intro,
 * main and end arrays, and parseAux turns each element into a Note or Chord through
 * PhraseSoundParser. The base constructor joins the three lists in order, sums their durations and
 * records the lowest and highest main-phrase positions, offset by the intro length. title becomes
 * the name and subtitle the description.
 */
package com.calrirex.vocprim.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.calrirex.vocprim.media.service.players.EltetraService;

import java.util.ArrayList;
import java.util.List;

/**
 * A phrase is a collection of notes to be sounded sequentially
 */
public class Phrase extends net.eltetra.models.Phrase implements Parcelable {

    public static Phrase parse(ReadableMap facebookMap) {
        ReadableArray intro         = facebookMap.getArray("intro");
        ReadableArray mainPhrase    = facebookMap.getArray("mainPhrase");
        ReadableArray end           = facebookMap.getArray("end");
        String title                = facebookMap.getString("title");
        String subtitle             = facebookMap.getString("subtitle");

        return new Phrase(intro, mainPhrase, end, title, subtitle);
    }

    /**
     * parseAux always returns a list, possibly empty, so the base class receives no null intro or
     * end from this path.
     */
    private Phrase(ReadableArray intro, ReadableArray mainPhrase, ReadableArray end, String title, String subtitle) {
        super(
                parseAux(intro),
                parseAux(mainPhrase),
                parseAux(end),
                title,
                subtitle
        );
    }

    /**
     * Given a collection of maps (auxiliary phrases), convert to our internal model
     * @param facebookArray
     * @return
     */
    private static List<net.eltetra.models.PhraseSound> parseAux(ReadableArray facebookArray) {
        // The list is presized to the array length because each element adds exactly one sound.
        List<net.eltetra.models.PhraseSound> localAuxPhrase = new ArrayList<>(facebookArray.size());

        for (int i = 0; i < facebookArray.size(); i++) {
            // An element whose "midiNumber" is a number becomes a Note; any other type becomes a
            // Chord.
            localAuxPhrase.add(
                PhraseSoundParser.parse(facebookArray.getMap(i))
            );
        }

        return localAuxPhrase;
    }

    /**
     * Get the phrase sound at an index as a playable sound
     */
    public PhraseSound getPlayablePhraseSound(int idx) {
        // The cast holds for phrases built by parse, since every element there is this package's
        // Note or Chord; a base-class sound would throw ClassCastException.
        return (PhraseSound) get(idx);
    }

    /**
     * Get the duration for when this phrase is at a given bpm
     * @param bpm
     * @return
     */
    public long getDurationInMillis(int bpm){
        // getDuration is the sum of every sound's duration across intro, main phrase and end, so
        // the conversion covers the whole phrase.
        return EltetraService.toMillis(
                getDuration(),
                bpm
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each element is a Parcelable Note or Chord, and readList rebuilds it through that
        // class's CREATOR using the class loader passed in.
        out.writeList(phraseSounds);
        out.writeDouble(duration);
        // The indices are stored already shifted by the intro length, so they are written
        // unchanged.
        out.writeInt(lowestIdx);
        out.writeInt(highestIdx);
        out.writeString(name);
        out.writeString(description);
    }

    /**
     * The reads mirror the write order in writeToParcel exactly; a mismatch would put values into
     * the wrong fields.
     */
    public Phrase(Parcel in) {
        phraseSounds = new ArrayList<>();
        in.readList(phraseSounds, getClass().getClassLoader());
        duration = in.readDouble();
        lowestIdx = in.readInt();
        highestIdx = in.readInt();
        name = in.readString();
        description = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Phrase createFromParcel(Parcel source) {
            return new Phrase(source);
        }

        @Override
        public Phrase[] newArray(int size) {
            return new Phrase[size];
        }
    };
}
