package apps.simrd.melodynotepad;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Static SoundPool-based player holding one sample per piano key from octave 3 to 6.
 */
public class PianoPlayer {

    // note keys
    public static final String[] ARRAY_NOTES = new String[]{
            "C6#", "D6#", "", "F6#", "G6#", "A6#", "",
            "C6", "D6", "E6", "F6", "G6", "A6", "B6",
            "C5#", "D5#", "", "F5#", "G5#", "A5#", "",
            "C5", "D5", "E5", "F5", "G5", "A5", "B5",
            "C4#", "D4#", "", "F4#", "G4#", "A4#", "",
            "C4", "D4", "E4", "F4", "G4", "A4", "B4",
            "C3#", "D3#", "", "F3#", "G3#", "A3#", "",
            "C3", "D3", "E3", "F3", "G3", "A3", "B3"
    };

    // piano sounds
    public static int[] INSTRUMENT_SOUND_IDS_PIANO = new int[]{
            R.raw.piano_c6sharp, R.raw.piano_d6sharp, 0, R.raw.piano_f6sharp, R.raw.piano_g6sharp, R.raw.piano_a6sharp, 0,
            R.raw.piano_c6, R.raw.piano_d6, R.raw.piano_e6, R.raw.piano_f6, R.raw.piano_g6, R.raw.piano_a6, R.raw.piano_b6,
            R.raw.piano_c5sharp, R.raw.piano_d5sharp, 0, R.raw.piano_f5sharp, R.raw.piano_g5sharp, R.raw.piano_a5sharp, 0,
            R.raw.piano_c5, R.raw.piano_d5, R.raw.piano_e5, R.raw.piano_f5, R.raw.piano_g5, R.raw.piano_a5, R.raw.piano_b5,
            R.raw.piano_c4sharp, R.raw.piano_d4sharp, 0, R.raw.piano_f4sharp, R.raw.piano_g4sharp, R.raw.piano_a4sharp, 0,
            R.raw.piano_c4, R.raw.piano_d4, R.raw.piano_e4, R.raw.piano_f4, R.raw.piano_g4, R.raw.piano_a4, R.raw.piano_b4,
            R.raw.piano_c3sharp, R.raw.piano_d3sharp, 0, R.raw.piano_f3sharp, R.raw.piano_g3sharp, R.raw.piano_a3sharp, 0,
            R.raw.piano_c3, R.raw.piano_d3, R.raw.piano_e3, R.raw.piano_f3, R.raw.piano_g3, R.raw.piano_a3, R.raw.piano_b3
    };
    private static int[] mArraySoundIds;

    // number of streams to be played at once
    private static final int SOUNDPOOL_MAX_STREAMS = 1;

    // Sound pool to hold notes for playing
    public static SoundPool mSoundPool;

    // note name to loaded sound ID
    private static Map<String, Integer> mMapNotes;

    // Current stream returned from playNote
    public static int mStreamId;

    // All sound IDs have been loaded and ready to be played
    public static boolean mSoundsLoaded;

    //Piano image is shown until it is turned off after a delay.
    public static boolean mShowPianoImage = true;

    /**
     * Loads the samples shortly after this call. On a repeat call the existing pool is reused, its
     * samples are unloaded and the name map is cleared.
     */
    public static void asyncLoadPianoInstrument(final Context callerContext) {
        mArraySoundIds = INSTRUMENT_SOUND_IDS_PIANO;

        if (mMapNotes == null) {
            mMapNotes = new HashMap<String, Integer>();
            mSoundPool = new SoundPool.Builder().setMaxStreams(SOUNDPOOL_MAX_STREAMS).build();
        } else {
            // Unload old one first
            for (int soundId : mMapNotes.values()) mSoundPool.unload(soundId);
            mMapNotes.clear();
        }

        //Give 50ms, then start loading the piano sounds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSounds(callerContext);
            }
        }, 50);

        //After 2 sec. mark the sounds as loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Loaded is assumed after a fixed 2 s rather than signalled by load completion.
                // loadSounds also resets this to false at 50 ms.
                mSoundsLoaded = true;
            }
        }, 2000);

        //After 11 sec. hide the piano image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowPianoImage = false;
                MainActivity.aaNotepadView.invalidate(); //redraw
            }
        }, 11000);
    }

    private static void loadSounds(Context context) {
        mSoundsLoaded = false;
        try {
            // add a silence sound first
            int soundId = mSoundPool.load(context, R.raw.silence, 1);
            // "__" is the fallback key that playNote uses for any note that has no sample.
            mMapNotes.put("__", soundId);

            for (int i = 0; i < ARRAY_NOTES.length; i++) {
                if (mArraySoundIds[i] > 0) {
                    soundId = mSoundPool.load(context, mArraySoundIds[i], 1);
                    mMapNotes.put(ARRAY_NOTES[i], soundId);
                }
            }
        } catch (Throwable t) {
            Utils.toastException(context, t);
        }
    }

    public static void playNote(StaccatoToken aaToken) {
        if (mMapNotes == null || mSoundPool == null) {
            return;
        }

        int soundId = 0;
        // The base name is letter plus octave, e.g. 'c' with octave 4 becomes "C4". Sharps put '#'
        // after the octave to match ARRAY_NOTES.
        String noteName = "" + Character.toUpperCase(aaToken.noteLetter) + aaToken.octave;

        //Enharmonic equivalents: the keys are named with sharps only, so sharps and flats
        //are converted to look up the right key based on our note naming:
        if (aaToken.accidentalReal == '#') {
            switch (Character.toUpperCase(aaToken.noteLetter)) {
                case 'C':
                    noteName = "C" + aaToken.octave + "#";
                    break;
                case 'D':
                    noteName = "D" + aaToken.octave + "#";
                    break;
                case 'E':
                    noteName = "F" + aaToken.octave;
                    break;
                case 'F':
                    noteName = "F" + aaToken.octave + "#";
                    break;
                case 'G':
                    noteName = "G" + aaToken.octave + "#";
                    break;
                case 'A':
                    noteName = "A" + aaToken.octave + "#";
                    break;
                case 'B':
                    noteName = "C" + (aaToken.octave + 1);
                    break;
            }
        } else if (aaToken.accidentalReal == 'b') {
            switch (Character.toUpperCase(aaToken.noteLetter)) {
                case 'C':
                    // Cb drops to B of the octave below, e.g. C4 flat plays "B3".
                    noteName = "B" + (aaToken.octave - 1);
                    break;
                case 'D':
                    noteName = "C" + aaToken.octave + "#";
                    break;
                case 'E':
                    noteName = "D" + aaToken.octave + "#";
                    break;
                case 'F':
                    noteName = "E" + aaToken.octave;
                    break;
                case 'G':
                    noteName = "F" + aaToken.octave + "#";
                    break;
                case 'A':
                    noteName = "G" + aaToken.octave + "#";
                    break;
                case 'B':
                    noteName = "A" + aaToken.octave + "#";
                    break;
            }
        }

        // not found, use silence
        if (noteName == null || !mMapNotes.containsKey(noteName)) {
            noteName = "__";
        }

        // This unboxes the map value. It fails if the silence sample was never put in the map
        // because loadSounds threw early.
        soundId = mMapNotes.get(noteName);
        // 0.45 volume on both channels, priority 1, no loop, normal rate. The stream id is kept so
        // stopNote can stop it.
        mStreamId = mSoundPool.play(soundId, 0.45f, 0.45f, 1, 0, 1.0f);
    }

    public static void stopNote() {
        if (mStreamId != 0 && mSoundPool != null) {
            mSoundPool.stop(mStreamId);
        }
    }
}
