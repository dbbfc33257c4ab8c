package apps.simrd.melodynotepad;

import android.content.SharedPreferences;

/**
 *****************************************************************************************
 * The settings are saved in shared preferences
 *****************************************************************************************
 */
public class ConfigSettings {

    private MainActivity aaActv;
    /**
     * Only the SharedPreferences object is kept here; each setter gets a fresh editor.
     */
    private SharedPreferences aaPrefGroup;   // group of shared preferences; aaPrefsEditor is a cursor-like object to update values
    private SharedPreferences.Editor aaPrefsEditor;

    public static final String PREFS_GROUPNAME = "melodynotepad";  // name of the group of shared preferences
    public static final String PREF_KEY_APP_VERSION = "appVersion";  // key of the app version preference
    public static final String PREF_KEY_PIANO_SOUND_NEW_NOTE = "pianoSoundNewNote";
    public static final String PREF_KEY_PIANO_SOUND_SET_CURSOR = "pianoSoundSetCursor";
    public static final String PREF_KEY_GENRES = "musicalGenres";
    /**
     * Three genres separated by ^, while NUM_GENRES is 5.
     */
    public static final String PREF_KEY_GENRES_DEFAULT = "Miscellaneous^Classic^Folk";

    public static final int APP_VERSION = 1;
    public static final int NUM_GENRES = 5;

    public int aaAppVersion;
    public boolean aaPlayPianoSoundOnNewNote;
    public boolean aaPlayPianoSoundOnSetCursor;
    public String aaGenres;


    /**
     * Constructor for the ConfigSettings class.
     */
    public ConfigSettings(MainActivity actv) {
        aaActv = actv;
    }


    /**
     * Loads all values from Shared Preferences, falling back to the defaults when a value has the wrong type.
     * A stored app version different from the current one is overwritten.
     */
    public void loadSettingsFromSharedPrefs() {

        try {
            aaPrefGroup = aaActv.getSharedPreferences(PREFS_GROUPNAME, MainActivity.MODE_PRIVATE);

            try {
                aaAppVersion = aaPrefGroup.getInt(PREF_KEY_APP_VERSION, 0);
                // The version is rewritten whenever the stored one differs, including when none is
                // stored and the default 0 comes back.
                if (aaAppVersion != APP_VERSION) {
                    aaAppVersion = APP_VERSION;
                    setSharedPrefAppVersion();
                }
            } catch (ClassCastException cce) {
                aaAppVersion = 0;
            }
            try {
                aaPlayPianoSoundOnNewNote = aaPrefGroup.getBoolean(PREF_KEY_PIANO_SOUND_NEW_NOTE, false);
            } catch (ClassCastException cce) {
                aaPlayPianoSoundOnNewNote = false;
            }
            try {
                aaPlayPianoSoundOnSetCursor = aaPrefGroup.getBoolean(PREF_KEY_PIANO_SOUND_SET_CURSOR, false);
            } catch (ClassCastException cce) {
                aaPlayPianoSoundOnSetCursor = false;
            }
            try {
                aaGenres = aaPrefGroup.getString(PREF_KEY_GENRES, PREF_KEY_GENRES_DEFAULT);
            } catch (ClassCastException cce) {
                aaGenres = PREF_KEY_GENRES_DEFAULT;
            }
        } catch (Exception exc) {
            Utils.toastException(aaActv, exc);
        }
    }


    /**
     * Save the int value aaAppVersion to SharedPreferences
     */
    public void setSharedPrefAppVersion() {
        aaPrefsEditor = aaActv.getSharedPreferences(PREFS_GROUPNAME, MainActivity.MODE_PRIVATE).edit();
        aaPrefsEditor.putInt(PREF_KEY_APP_VERSION, aaAppVersion);

        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        aaPrefsEditor.commit();  // always, no delayed update, no asynctask
        aaPrefsEditor = null;    // immediately dismiss the cursor-like object
    }


    /**
     * Save the boolean value PianoSoundNewNote to SharedPreferences
     */
    public void setSharedPrefPianoSoundOnNewNote() {
        aaPrefsEditor = aaActv.getSharedPreferences(PREFS_GROUPNAME, MainActivity.MODE_PRIVATE).edit();
        aaPrefsEditor.putBoolean(PREF_KEY_PIANO_SOUND_NEW_NOTE, aaPlayPianoSoundOnNewNote);

        aaPrefsEditor.commit();  // always, no delayed update, no asynctask
        aaPrefsEditor = null;    // immediately dismiss the cursor-like object
    }

    /**
     * Save the boolean value PianoSoundSetCursor to SharedPreferences
     */
    public void setSharedPrefPianoSoundOnSetCursor() {
        aaPrefsEditor = aaActv.getSharedPreferences(PREFS_GROUPNAME, MainActivity.MODE_PRIVATE).edit();
        aaPrefsEditor.putBoolean(PREF_KEY_PIANO_SOUND_SET_CURSOR, aaPlayPianoSoundOnSetCursor);

        aaPrefsEditor.commit();  // always, no delayed update, no asynctask
        aaPrefsEditor = null;    // immediately dismiss the cursor-like object
    }

    /**
     * Save the String value aaGenres (list of genres separated by ^) to SharedPreferences
     */
    public void setSharedPrefGenres() {
        aaPrefsEditor = aaActv.getSharedPreferences(PREFS_GROUPNAME, MainActivity.MODE_PRIVATE).edit();
        aaPrefsEditor.putString(PREF_KEY_GENRES, aaGenres);

        aaPrefsEditor.commit();  // always, no delayed update, no asynctask
        aaPrefsEditor = null;    // immediately dismiss the cursor-like object
    }
}
