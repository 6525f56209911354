package com.calrirex.vocprim.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calrirex.music.utilities.MusicUtil;
import com.calrirex.vocprim.example.JsHost;
import com.facebook.react.bridge.ReadableMap;

import net.eltetra.models.VocalRange;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Phrases as JS sends them and as they cross to the service, vocal ranges and midi bounds. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
  private static Phrase phrase() throws Exception {
    return Phrase.parse((ReadableMap) JsHost.toJava(new JSONObject("{\"title\":\"Scale\","
        + "\"subtitle\":\"up\",\"intro\":[{\"midiNumber\":[40,90],\"duration\":2}],"
        + "\"mainPhrase\":[{\"midiNumber\":72,\"duration\":1},{\"midiNumber\":[70,76],"
        + "\"duration\":0.5},{\"midiNumber\":71,\"duration\":1}],"
        + "\"end\":[{\"midiNumber\":50,\"duration\":1}]}"), Object.class));
  }

  @Test
  public void phraseParsesNotesAndChordsAndMeasuresItsMainPart() throws Exception {
    Phrase phrase = phrase();
    assertEquals(5, phrase.size());
    assertEquals(5.5, phrase.getDuration(), 0);
    assertEquals(71, phrase.getLowestMidiNumber());
    assertEquals(76, phrase.getHighestMidiNumber());
    assertEquals(6, phrase.semitones());
    assertEquals(72, ((Note) phrase.get(1)).getMidiNumber());
    assertEquals(Set.of(70, 76), ((Chord) phrase.get(2)).getMidiNumbers());
    assertEquals(5000, phrase.getDurationInMillis(66));

    phrase.transposeSuchThatLowestIs(60);
    assertEquals(Set.of(59, 65), ((Chord) phrase.get(2)).getMidiNumbers());
    assertEquals(39, ((Note) phrase.get(4)).getMidiNumber());
    assertEquals(65, phrase.getHighestMidiNumber());
  }

  @Test
  public void phraseCrossesAParcelWhole() throws Exception {
    Phrase phrase = phrase();
    Parcel parcel = Parcel.obtain();
    phrase.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Phrase copy = (Phrase) Phrase.CREATOR.createFromParcel(parcel);

    assertEquals("Scale", copy.getName());
    assertEquals("up", copy.getDescription());
    assertEquals(phrase.size(), copy.size());
    assertEquals(phrase.getDuration(), copy.getDuration(), 0);
    assertEquals(71, copy.getLowestMidiNumber());
    assertEquals(76, copy.getHighestMidiNumber());
    assertEquals(72, ((Note) copy.get(1)).getMidiNumber());
    assertEquals(0.5, copy.get(2).getDuration(), 0);
    assertEquals(Set.of(70, 76), ((Chord) copy.get(2)).getMidiNumbers());
    assertEquals(76, copy.get(2).getHighestMidiNumber());
  }

  @Test
  public void vocalRangeKeepsItsEndsInOrderAndCountsTheRounds() throws Exception {
    assertThrows(IllegalArgumentException.class, () -> new VocalRange(60, 59));
    assertThrows(IllegalArgumentException.class, () -> new VocalRange(20, 60));
    VocalRange range = new VocalRange(60, 72);
    assertThrows(IllegalArgumentException.class, () -> range.setLowestMidiNumber(73));
    assertThrows(IllegalArgumentException.class, () -> range.setHighestMidiNumber(59));
    assertEquals(13, range.semitones());

    assertEquals(8, range.howManyTimesCanSing(phrase()));
    range.setHighestMidiNumber(64);
    assertEquals(0, range.howManyTimesCanSing(phrase()));
  }

  @Test
  public void midiNumbersStayOnThePiano() {
    assertTrue(MusicUtil.isValid(21));
    assertTrue(MusicUtil.isValid(108));
    assertFalse(MusicUtil.isValid(20));
    assertFalse(MusicUtil.isValid(109));
    assertEquals(105, MusicUtil.transpose(100, 5));
    assertThrows(IllegalArgumentException.class, () -> MusicUtil.transpose(105, 5));
    assertEquals(-7, MusicUtil.distance(67, 60));
    assertThrows(IllegalArgumentException.class, () -> MusicUtil.distance(60, 109));
  }
}
