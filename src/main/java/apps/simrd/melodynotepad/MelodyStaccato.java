/*
 * Holds one melody as metadata plus a token list, and converts it between a text script and
 * MusicXML. A script opens with a header between the tokens {{ and }} that holds TIT:, AUT:,
 * GENRE:, KEY: and T entries. parseMetadata reads that header, and MelodyTokens parses the same
 * full text for notes. toString writes a script in that format again. generateMusicXml walks the
 * tokens once to emit a partwise MusicXML score with measures, repeats, volta brackets, ties and
 * triplets, while static helpers decide stem direction, beaming and which accidental the key
 * applies. Two of the constructors write to MainActivity's shared title view when that view
 * exists.
 */
package apps.simrd.melodynotepad;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class MelodyStaccato {
    /**
     * Notes, rests and bar tokens in order; generateMusicXml and getIndexTokenForMeasureNum read
     * it by index, and clone() copies it through MelodyTokens.clone.
     */
    public MelodyTokens aaMelodyTokens;
    /**
     * Title, author, genre, tempo and a key signature written as a count plus '#' or 'b', such as
     * "2#". parseStaccatoScript replaces this object instead of changing it.
     */
    public MelodyMetaData aaMelodyMetaData;

    /**
     * Bundled example names in the m--<title>--<number>.txt form that getFilenameFromMetadata
     * produces.
     */
    public static final String EXAMPLE1_FILENAME = "m--Demo_Melody--2846211039.txt";
    public static final String EXAMPLE2_FILENAME = "m--Menuet_--1286355377.txt";
    public static final String EXAMPLE3_FILENAME = "m--Brother_John_--2714146731.txt";
    /**
     * Sample script. Only the header between {{ and }} is read by parseMetadata, so here GENRE:1
     * sets the genre, T80 sets 80 beats per minute, and the key stays unset. The remaining text is
     * left to MelodyTokens.
     */
    public static final String MELODY_DEMO=
            "{{ TIT:Demo_Melody\n" +
                    "AUT:\n" +
                    "GENRE:1\n" +
                    "T80 }}\n" +
                    " C5i _B4i A#4i. _B4s G5i* F#5i C5i B4q-\n" +
                    " | B4q. Ri A4i _G#4i A4q-\n" +
                    " | A4q A4s _G#4s A4s _C5s B4s _A4s\n" +
                    " | G4q. F#4i G4h\n" +
                    " | G4i. _F#4s G4i _B4i A4i _G4i A4q-\n" +
                    " | A4q C5i B4i _A4i F#5q E5i\n" +
                    " | D#5q. C5i B4q. A#4i\n" +
                    " 1| B4h. Rq\n " +
                    "2:| B4q G4i _F#4i E4h\n" +
                    " |\n";
    /**
     * The string pieces join into "KEY:##  T100 }}". Whitespace separates the entries, so
     * parseMetadata reads two sharps and a tempo of 100.
     */
    public static final String MELODY_MENUET=
            "{{ TIT:Menuet_(Suite_in_B_minor) \n" +
                    "AUT:Johann_Sebastian_Bach \n" +
                    "GENRE:2\n" +
                    "KEY:##  " +
                    "T100 }}\n" +
                    "  B4i _C5i D5i _F5i B5q\n" +
                    " | A5q G5h- | G5q F5q E5q\n" +
                    " | D5q C5i _D5i B4q\n" +
                    " | G5i _F5i E5i _A#5i B5i _G5i\n" +
                    " | F5i _E5i D5i _A#5i B5i _F5i\n" +
                    " | E5i _D5i C5i _F5i D5i _B4i\n" +
                    " | D5q C5h\n" +
                    " :|: F4i _G#4i A#4i _C5i F5q\n" +
                    " | E5q D5h\n" +
                    " | A4i _B4i C5i _E5i A5q\n" +
                    " | G5q F5h\n" +
                    " | B4i _A4i G4i _C5i D5i _B4i\n" +
                    " | A4i _G4i F4i _C5i D5i _A4i\n" +
                    " | G4q F4q E4q\n" +
                    " | D4h.\n" +
                    " | F5i _E5i D#5i _B4i A5q\n" +
                    " | A5q G5h\n" +
                    " | C5i _D5i E5i _A5i G5q\n" +
                    " | G5q F5h\n" +
                    " | A#4i _B4i C5i _E5i D5i _B4i\n" +
                    " | G4i _F4i E4i _D5i C5i _A#5i\n" +
                    " | B5q F5i _E5i D5i _C5i\n" +
                    " | B4h. :|";

    /**
     * "KEY:b" gives the key signature "1b", whose altered letter in mapKeyNoteLetters is B.
     */
    public static final String MELODY_BROTHERJOHN=
            "{{ TIT:Brother_John_(French_folk) \n" +
                    "AUT:Anonymous\n" +
                    "GENRE:3\n" +
                    "KEY:b  " +
                    "T100 }}\n" +
                    " F4q G4q A4q F4q\n" +
                    " | F4q G4q A4q F4q\n" +
                    " | A4q B4q C5h\n" +
                    " | A4q B4q C5h\n" +
                    " | C5i _D5i C5i _B4i A4q F4q\n" +
                    " | C5i _D5i C5i _B4i A4q F4q\n" +
                    " | F4q C4q F4h\n " +
                    "| F4q C4q F4h";

    /**
     * Starts with fresh metadata and tokens. clone() builds through this constructor, so cloning
     * also refreshes the title view.
     */
    public MelodyStaccato() {
        aaMelodyMetaData = new MelodyMetaData();
        if (MainActivity.aaTextViewTitle!=null) MainActivity.aaTextViewTitle.setText(MainActivity.getTitlePlusGenreNum());
        aaMelodyTokens = new MelodyTokens();
    }

    /**
     * A null script gives an empty melody and clears the title view. Any other script gets fresh
     * objects and is parsed unless it has length zero.
     */
    public MelodyStaccato(String staccatoScript) {
        if (staccatoScript==null) {
            aaMelodyMetaData = new MelodyMetaData();
            if (MainActivity.aaTextViewTitle!=null) MainActivity.aaTextViewTitle.setText("");
            aaMelodyTokens = new MelodyTokens();
            return;
        }

        aaMelodyMetaData = new MelodyMetaData();
        aaMelodyTokens = new MelodyTokens();
        if (staccatoScript==null || staccatoScript.trim().length()==0) aaMelodyTokens=new MelodyTokens();
        // A script made only of blanks has a length above zero and is still parsed. parseMetadata
        // then finds no {{ and returns an object with no field set.
        if (staccatoScript.length() > 0) parseStaccatoScript(staccatoScript);
    }

    @NonNull
    @Override
    public MelodyStaccato clone() {
        // The five metadata fields are copied by assignment into a new instance, and token copying
        // is delegated to MelodyTokens.clone.
        MelodyStaccato mscClone = new MelodyStaccato();
        mscClone.aaMelodyMetaData.title = aaMelodyMetaData.title;
        mscClone.aaMelodyMetaData.author = aaMelodyMetaData.author;
        mscClone.aaMelodyMetaData.keySignature = aaMelodyMetaData.keySignature;
        mscClone.aaMelodyMetaData.tempoBPM = aaMelodyMetaData.tempoBPM;
        mscClone.aaMelodyMetaData.genre = aaMelodyMetaData.genre;
        mscClone.aaMelodyTokens = aaMelodyTokens.clone();

        return mscClone;
    }

    /**
     * The title is flattened to ASCII and spaces become underscores. Text from the first '(' on is
     * dropped, and a checksum of the unflattened title is appended. If flattening leaves "Brother
     * John (French folk)" as it is, the result is "Brother_John_(French_folk)": the '(' sits at 13
     * and the length is 26, so 13 < 24 and the cut gives "m--Brother_John_--<checksum>.txt".
     */
    public String getFilenameFromMetadata () {
        String filename = Utils.flattenToAscii(aaMelodyMetaData.title);
        filename = filename.replaceAll(" ", "_");
        int posOpenParen = filename.indexOf('(');
        // Cutting needs a name longer than five characters and a '(' that is neither first nor in
        // the last two places. Otherwise the whole flattened name is kept.
        String filenamePart = (filename.length() > 5 && posOpenParen>0 && posOpenParen<filename.length()-2) ? filename.substring(0, posOpenParen) : filename;
        return "m--"+filenamePart+ "--"+Utils.computeChecksum(aaMelodyMetaData.title) + ".txt";
    }

    private void parseStaccatoScript(String staccatoScript) {
        // The whole script, header included, goes to both parsers.
        aaMelodyMetaData = parseMetadata(staccatoScript);
        aaMelodyTokens.parseMelodyTokens(staccatoScript);
    }

    /**
     * Tokens split on whitespace are skipped until one equals {{ exactly, and reading stops at }}.
     * Both braces therefore need blanks around them: "{{TIT:x" is never recognised, and then no
     * field is set. Fields named later in the header replace earlier ones.
     */
    public static MelodyMetaData parseMetadata(String sScript) {
        MelodyMetaData md = new MelodyMetaData();
        StringTokenizer st = new StringTokenizer(sScript);
        int tokenNum = 0;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (tokenNum==0) {
                if (token.equals(TOKEN_METADATA_START))
                    tokenNum = 1;

            } else {
                if (token.equals(TOKEN_METADATA_STOP))
                    break;

                // The added space lets a bare "TIT:" or "AUT:" pass the length test and set an
                // empty value. It also lets KEY: read charAt(4) as a space instead of running past
                // the end.
                token = token +" ";
                if (token.toUpperCase().startsWith("TIT:") && token.length()>4) {
                    md.title = token.substring(4).trim();
                    md.title = md.title.replace('_',' ');
                    continue;
                }
                if (token.toUpperCase().startsWith("AUT:") && token.length()>4) {
                    md.author = token.substring(4).trim();
                    md.author = md.author.replace('_',' ');
                    continue;
                }
                // A value that does not parse, such as "GENRE:pop" or an empty "GENRE:", ends as
                // genre 3.
                if (token.toUpperCase().startsWith("GENRE:") && token.length()>6) {
                    String sGenre = token.substring(6).trim();
                    md.genre = 1;
                    try {
                        md.genre = Integer.parseInt(sGenre);
                    }
                    catch (NumberFormatException nfe) { md.genre = 3; }
                    continue;
                 }

                // Counts up to seven repeated '#' or 'b' signs after the colon. Example: "KEY:##"
                // becomes "KEY:## ", ch is '#', tally 1, then ch is token[5] '#', tally 2, then ch
                // is the space and the loop stops, giving "2#". Any other character after the
                // colon leaves the key as it was.
                if (token.toUpperCase().startsWith("KEY:") && token.length()>4) {
                    char ch = Character.toLowerCase(token.charAt(4));

                    int pos = 5;
                    int tally = 0;

                    if (ch=='#') {
                        while (pos<token.length() && ch=='#' && tally<7) {
                            ++tally;
                            ch = Character.toLowerCase(token.charAt(pos++));
                        }
                        md.keySignature = tally+"#";
                    }

                    else if (ch=='b') {
                        while (pos<token.length() && ch=='b' && tally<7) {
                            ++tally;
                            ch = Character.toLowerCase(token.charAt(pos++));
                        }
                        md.keySignature = tally+"b";
                    }
                    continue;
                }

                // A remaining token that starts with T or t is read as a tempo. "T100 " trims to
                // "100" and sets 100. A token like "Tx" fails to parse and keeps the earlier
                // tempo, and every other token in the header is ignored.
                char ch = token.toUpperCase().charAt(0);
                switch (ch) {
                    case 'T': {
                        int tempoBPM;
                        try {
                            tempoBPM = Integer.parseInt(token.substring(1).trim());
                            md.tempoBPM = tempoBPM;
                        }
                        catch (NumberFormatException nfe) {}
                        break;
                    }
                }
            }
        }

        md.title = md.title.replaceAll("_"," ");
        md.author = md.author.replaceAll("_"," ");
        return md;
    }

    public static final char ARRAY_NOTE_LETTERS[] = {'A','G','F','E','D','C','B',
            'A','G','F','E','D','C','B',
            'A','G','F','E','D','C','B',
            'A','G','F','E','D','C'};
    public static final int ARRAY_OCTAVES[]       = {  6,  6,  6,  6,  6,  6,  5,
            5,  5,  5,  5,  5,  5,
            4,  4,  4,  4,  4,  4,  4,
            3,  3,  3,  3,  3,  3,  3};
    /**
     * Note names from A6 down to E3, one diatonic step apart, 25 in all. aaListArrayNotes finds
     * their positions by name.
     */
    public static final String ARRAY_NOTES[] = {
            "A6","G6","F6","E6","D6","C6","B5",
            "A5","G5","F5","E5","D5","C5","B4",
            "A4","G4","F4","E4","D4","C4","B3",
            "A3","G3","F3","E3"};
    public static final int NUM_NOTES=ARRAY_NOTES.length;
    /**
     * Arrays.asList gives a fixed-size view backed by ARRAY_NOTES, so indexOf returns the same
     * positions as the array.
     */
    public static final List<String> aaListArrayNotes = Arrays.asList(ARRAY_NOTES);
    /**
     * Delimiters of the metadata header. They must stand as separate whitespace tokens for
     * parseMetadata to see them, and toString writes them that way.
     */
    public static final String TOKEN_METADATA_START = "{{";
    public static final String TOKEN_METADATA_STOP = "}}";

    /**
     * Returns '#' or 'b' when the key signature alters the letter of noteName, else char 0. Only
     * the first character counts, so "F4q" and "F" behave alike, and lowercase letters never match
     * the uppercase ARRAY_NOTES. Example: key "2#" maps to "FC". For "C5" the loop passes A6
     * through D6 and stops at C6, whose C is in FC, so it returns '#'. For "G4" nothing matches
     * and it returns 0.
     */
    public char getSharpOrFlatOfTheKeyForNoteName(String noteName) {
        boolean keyHasSharp = aaMelodyMetaData.keySignature.contains("#");
        boolean keyHasFlat = aaMelodyMetaData.keySignature.contains("b");
        char retval = 0;

        String noteOfToken = ""+noteName.charAt(0);
        String keyNoteLetters = mapKeyNoteLetters.get(aaMelodyMetaData.keySignature);

        for (int x=0; x<NUM_NOTES; ++x) {
            String noteToCompare = ""+ARRAY_NOTES[x].charAt(0);
            if (keyHasSharp && keyNoteLetters.contains(""+noteToCompare) && noteOfToken.equals(noteToCompare)) {
                retval = '#';
                break;
            }
            if (keyHasFlat && keyNoteLetters.contains(""+noteOfToken) && noteOfToken.equals(noteToCompare)) {
                retval = 'b';
                break;
            }
        }
        return retval;
    }

    /**
     * Maps each key signature to the letters it alters, listed in the order the signs are added:
     * sharps run F C G D A E B and flats the reverse. Null and "" both map to "", so a key without
     * signs alters no letter.
     */
    static public final Map<String,String> mapKeyNoteLetters = new HashMap<>();
    static {
        mapKeyNoteLetters.put(null, "");
        mapKeyNoteLetters.put("", "");
        mapKeyNoteLetters.put("1#", "F");
        mapKeyNoteLetters.put("2#", "FC");
        mapKeyNoteLetters.put("3#", "FCG");
        mapKeyNoteLetters.put("4#", "FCGD");
        mapKeyNoteLetters.put("5#", "FCGDA");
        mapKeyNoteLetters.put("6#", "FCGDAE");
        mapKeyNoteLetters.put("7#", "FCGDAEB");

        mapKeyNoteLetters.put("1b", "B");
        mapKeyNoteLetters.put("2b", "BE");
        mapKeyNoteLetters.put("3b", "BEA");
        mapKeyNoteLetters.put("4b", "BEAD");
        mapKeyNoteLetters.put("5b", "BEADG");
        mapKeyNoteLetters.put("6b", "BEADGC");
        mapKeyNoteLetters.put("7b", "BEADGCF");
    }

    /**
     * Uses only the octave, so C5 and anything higher gets a downward stem and B4 an upward one.
     */
    public static boolean isNoteWithStemDown(@NonNull StaccatoToken token) {
        return token.octave >= 5;
    }

    /**
     * Both tokens must be notes with a nonzero noteLetter, and each must be an eighth ('i') or a
     * sixteenth ('s'). The current note must not be dotted. The previous note must not already be
     * beamed to its own predecessor. Allowed pairs are i-i, s-s and a dotted i followed by an s.
     * So an eighth followed by a sixteenth is refused, and a dotted s followed by an s is
     * accepted.
     */
    public static boolean canBeBeamed(@NonNull StaccatoToken tokenPrevious, @NonNull StaccatoToken tokenCurrent) {
        return  tokenPrevious.noteLetter != 0 &&
                tokenCurrent.noteLetter != 0 &&
                !tokenPrevious.isBeamedWithPrevious &&
                !tokenCurrent.isDotted &&
                (tokenPrevious.duration == 'i' || tokenPrevious.duration == 's') &&
                (tokenCurrent.duration == 'i' || tokenCurrent.duration == 's') &&
                (!(tokenPrevious.isDotted) || tokenPrevious.duration != 'i' || tokenCurrent.duration == 's') &&
                (    (tokenPrevious.duration == 'i' && tokenCurrent.duration == 'i') ||
                        (tokenPrevious.duration == 's' && tokenCurrent.duration == 's') ||
                        (tokenPrevious.duration == 'i' && tokenPrevious.isDotted && tokenCurrent.duration == 's')
                );
    }

    /**
     * Starts at measure 1 and counts one more measure at each bar token. It returns the index of
     * the bar where the count first reaches measureNum. Example: for tokens [C, D, |, E, |, F],
     * measureNum 3 returns 4, while 1 or 2 returns 2. With no bars the result is 0. When
     * measureNum is past the last bar, the index of the last bar is returned.
     */
    public int getIndexTokenForMeasureNum(final int measureNum) {
        int retval=0;

        int tally=1;
        for (int x=0; x<aaMelodyTokens.size(); ++x) {
            StaccatoToken staToken = aaMelodyTokens.get(x);
            if (staToken.isBar) {
                ++tally;
                if (tally>=measureNum) {
                    retval = x;
                    break;
                }
                retval = x;
            }
        }

        if (retval >= MainActivity.aaScript.aaMelodyTokens.size()) retval = 0;

        return retval;
    }

    /**
     * Text written into each opening <measure> tag in place of a width. When the measure closes,
     * it is replaced with the note count times NOTE_WIDTH. indexOf always picks the earliest
     * placeholder still left in the builder.
     */
    public static final String MEASUREWIDTH="MEASUREWIDTH";
    // approximate horizontal space taken by one note
    public static final float NOTE_WIDTH = 48f;
    /**
     * Same number as the page-width entry in XML_DEFAULTS. Once the summed measure widths pass it,
     * generateMusicXml starts a new system.
     */
    public static final float PAGE_WIDTH = 1190.55f;

    /**
     * MusicXML 3.1 partwise prologue. generateMusicXml closes the root element after the last
     * measure.
     */
    public static final String XML_HEADER =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE score-partwise PUBLIC \"-//Recordare//DTD MusicXML 3.1 Partwise//EN\" \"http://www.musicxml.org/dtds/partwise.dtd\">\n" +
                    "<score-partwise version=\"3.1\">\n";

    /**
     * Declares the single part P1 and opens it. Every measure is written inside it, and </part> is
     * appended at the end.
     */
    public static final String XML_PART_LIST =
    "<part-list>\n" +
    "    <score-part id=\"P1\">\n" +
    "       <part-name>Part1</part-name>\n" +
    "    </score-part>\n" +
    "</part-list>\n" +
    "<part id=\"P1\">\n"
    ;

    /**
     * Same numbers as the <scaling> entry in XML_DEFAULTS, which holds them as literal text.
     */
    public static final float SCALING_MILLIMETERS = 7.05556f;
    public static final int SCALING_TENTHS = 40;
    /**
     * Fixed page size, margins and fonts, written once after the identification block.
     */
    public static final String XML_DEFAULTS =
                    "<defaults>\n" +
                    "  <scaling>\n" +
                    "      <millimeters>7.05556</millimeters>\n" +
                    "      <tenths>40</tenths>\n" +
                    "  </scaling>\n" +
                    "  <page-layout>\n" +
                    "     <page-height>1683.78</page-height>\n" +
                    "     <page-width>1190.55</page-width>\n" +
                    "    <page-margins type=\"even\">\n" +
                    "        <left-margin>56.6929</left-margin>\n" +
                    "        <right-margin>56.6929</right-margin>\n" +
                    "        <top-margin>56.6929</top-margin>\n" +
                    "        <bottom-margin>113.386</bottom-margin>\n" +
                    "    </page-margins>\n" +
                    "    <page-margins type=\"odd\">\n" +
                    "        <left-margin>56.6929</left-margin>\n" +
                    "        <right-margin>56.6929</right-margin>\n" +
                    "        <top-margin>56.6929</top-margin>\n" +
                    "        <bottom-margin>113.386</bottom-margin>\n" +
                    "    </page-margins>\n" +
                    "  </page-layout>\n" +
                    "     <word-font font-family=\"FreeSerif\" font-size=\"10\"/>\n" +
                    "     <lyric-font font-family=\"FreeSerif\" font-size=\"11\"/>\n" +
                    "</defaults>\n"
    ;
    /**
     * Starts a new system with zero system margins. generateMusicXml appends it right after
     * opening the measure that begins the system.
     */
    public static final String XML_STAFF_LINE_FIRST =
            "   <print new-system=\"yes\">\n" +
            "     <system-layout>\n" +
            "        <system-margins>\n" +
            "          <left-margin>0.00</left-margin>\n" +
            "          <right-margin>0.00</right-margin>\n" +
            "        </system-margins>\n" +
            "      </system-layout>\n" +
            "   </print>\n"
    ;

    /**
     * Goes just after a measure opens, when its bar token starts a repeat.
     */
    public static final String XML_BARLINE_REPEAT_FORWARD =
        "      <barline location=\"left\">\n" +
        "        <bar-style>heavy-light</bar-style>\n" +
        "        <repeat direction=\"forward\"/>\n" +
        "      </barline>\n"
    ;

    /**
     * Goes just before </measure>, when the bar token that closes the measure ends a repeat.
     */
    public static final String XML_BARLINE_REPEAT_BACKWARD =
        "      <barline location=\"right\">\n" +
        "        <bar-style>light-heavy</bar-style>\n" +
        "        <repeat direction=\"backward\"/>\n" +
        "      </barline>\n"
        ;

    /**
     * Opens the first ending bracket at the left of a measure. The matching end is added when that
     * same measure closes.
     */
    public static final String XML_VOLTA_BRACKET_1_BEGIN = "      <barline location=\"left\">\n" +
                    "        <ending number=\"1\" type=\"start\" default-y=\"34.60\"/>\n" +
                    "      </barline>\n"
    ;
    public static final String XML_VOLTA_BRACKET_1_END =
                    "      <barline location=\"right\">\n" +
                    "        <ending number=\"1\" type=\"stop\"/>\n" +
                    "        </barline>\n"
            ;
    public static final String XML_BARLINE_REPEAT_BACKWARD_HALF_RECT1 = "      <barline location=\"right\">\n" +
            "        <bar-style>light-heavy</bar-style>\n" +
            "        <ending number=\"1\" type=\"stop\"/>\n" +
            "        <repeat direction=\"backward\"/>\n" +
            "      </barline>\n"
            ;

    public static final String XML_VOLTA_BRACKET_2_BEGIN = "      <barline location=\"left\">\n" +
            "        <ending number=\"2\" type=\"start\" default-y=\"34.60\"/>\n" +
            "      </barline>"
            ;

    public static final String XML_VOLTA_BRACKET_2_END = "      <barline location=\"right\">\n" +
            "        <ending number=\"2\" type=\"stop\"/>\n" +
            "        </barline>\n"
            ;


    public static final String XML_STAFF_LINE_NOT_FIRST  =
            "   <print new-system=\"yes\">\n" +
            "     <system-layout>\n" +
            "        <system-margins>\n" +
            "          <left-margin>0.00</left-margin>\n" +
            "          <right-margin>0.00</right-margin>\n" +
            "        </system-margins>\n" +
            "      </system-layout>\n" +
            "   </print>\n"
    ;

    /**
     * Four divisions per quarter note, which matches the duration values in generateMusicXml:
     * whole 16, half 8, quarter 4, eighth 2. KEY_SIGNATURE_INTEGER is replaced with the signed
     * fifths count.
     */
    public static final String XML_ATTRIBUTES =
        "<attributes>\n" +
        "   <divisions>4</divisions>\n" +
        "   <key>\n" +
        "    <fifths>KEY_SIGNATURE_INTEGER</fifths>\n" +
        "  </key>\n" +
        "</attributes>\n"
    ;

    /**
     * BMP_TEMPO_VALUE appears twice, once for the printed metronome mark and once for the sound
     * tempo. String.replace would substitute both.
     */
    public static final String XML_TEMPO =
            "      <direction placement=\"above\">\n" +
            "        <direction-type>\n" +
            "          <metronome parentheses=\"no\" relative-y=\"20.00\">\n" +
            "            <beat-unit>quarter</beat-unit>\n" +
            "            <per-minute>BMP_TEMPO_VALUE</per-minute>\n" +
            "            </metronome>\n" +
            "          </direction-type>\n" +
            "        <sound tempo=\"BMP_TEMPO_VALUE\"/>\n" +
            "        </direction>"
    ;

    /**
     * Marks a note as one of three notes played in the time of two.
     */
    public static final String XML_TRIPLET =
            "        <time-modification>\n" +
            "          <actual-notes>3</actual-notes>\n" +
            "          <normal-notes>2</normal-notes>\n" +
            "        </time-modification>\n"
            ;

    // escapes characters that would break the generated XML
    private static String escapeXml(String text) {
        // The ampersand is replaced first so that the ones inside &lt; and &gt; are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the score in a single pass. A bar token closes the open measure and opens the next,
     * and any other token becomes a <note>. Measure widths are counted in notes and rests, scaled
     * by NOTE_WIDTH when each measure closes, and summed to decide where systems break.
     */
    public String generateMusicXml() {
        StringBuilder builderXML = null;

        builderXML = new StringBuilder();
        builderXML.append(XML_HEADER);

        builderXML.append("<work>\n");
        // A leading backquote in the title is left out of the work title.
        builderXML.append("   <work-title>"+escapeXml(aaMelodyMetaData.title.startsWith("`") ? aaMelodyMetaData.title.substring(1) : aaMelodyMetaData.title)+"</work-title>\n");
        builderXML.append("</work>\n");

        builderXML.append("<identification>\n");
        builderXML.append("   <creator type=\"composer\">"+escapeXml(aaMelodyMetaData.author)+"</creator>\n");
        builderXML.append("   </identification>\n");
        builderXML.append(XML_DEFAULTS);
        builderXML.append(XML_PART_LIST);

        // indexRepeatBracket is 49 or 50 while the open measure began ending bracket 1 or 2, and 0
        // otherwise. It tells the next bar which bracket end to write.
        int indexMeasureWidthOffset, indexRepeatBracket=0;
        float fSystemWidth = 0f;
        float fMeasureWidth = 0;
        // Starts at 2 because measure 1 is opened before the loop.
        int measureNumber=2;
        boolean justStartedNewMeasure = true;
        builderXML.append("<measure number=\"1\" width=\""+MEASUREWIDTH+"\">\n");

        // "2#" becomes fifths 2, "3b" becomes -3, and a key with no sign becomes 0. Only the first
        // character is read, which covers counts up to 7.
        builderXML.append(XML_ATTRIBUTES.replace("KEY_SIGNATURE_INTEGER", aaMelodyMetaData.keySignature.contains("#") ? ""+aaMelodyMetaData.keySignature.charAt(0) : aaMelodyMetaData.keySignature.contains("b") ? "-"+aaMelodyMetaData.keySignature.charAt(0) : "0"));
        // Number of notes after a triplet start that still need the time-modification element.
        int tripletTally=0;

        for (int x=0; x<aaMelodyTokens.size(); ++x) {

          StaccatoToken token = aaMelodyTokens.get(x);
            String tags="";


            if (token.isBar) {
                boolean insertRepeatRightSide = token.isRepeatBackward;
                if (x>0) {
                    // Example: four quarter notes give 4 × 48 = 192, written as "192.00".
                    // Locale.US keeps the decimal point a dot.
                    fMeasureWidth = NOTE_WIDTH * fMeasureWidth;
                    indexMeasureWidthOffset = builderXML.indexOf(MEASUREWIDTH);
                    fSystemWidth += fMeasureWidth;
                    builderXML.replace(indexMeasureWidthOffset, indexMeasureWidthOffset + MEASUREWIDTH.length(), "" + String.format(Locale.US, "%.2f", fMeasureWidth));

                    // The bracket end and then the backward repeat are placed inside the measure
                    // being closed, before its </measure>.
                    if (indexRepeatBracket==49)
                        builderXML.append(XML_VOLTA_BRACKET_1_END);
                    else if (indexRepeatBracket==50)
                        builderXML.append(XML_VOLTA_BRACKET_2_END);

                    if (insertRepeatRightSide) builderXML.append(XML_BARLINE_REPEAT_BACKWARD);
                    builderXML.append("</measure>\n");
                    indexRepeatBracket=0;
                    justStartedNewMeasure = false;
                }
                fMeasureWidth = 0;
                // A bar as the last token closes the final measure without opening an empty one.
                // At x > 0 it has also cleared justStartedNewMeasure, so the close after the loop
                // is skipped.
                if (x==aaMelodyTokens.size()-1) break;
                builderXML.append("<measure number=\"" + measureNumber + "\" width=\"" + MEASUREWIDTH+"\">\n");
                if (token.isRepeatForward) builderXML.append(XML_BARLINE_REPEAT_FORWARD);
                if (token.voltaBracket==1) { builderXML.append(XML_VOLTA_BRACKET_1_BEGIN); indexRepeatBracket = 49; }
                if (token.voltaBracket==2) { builderXML.append(XML_VOLTA_BRACKET_2_BEGIN); indexRepeatBracket = 50; }
                ++measureNumber;
                justStartedNewMeasure = true;

                // fSystemWidth already includes the measure just closed, so the break falls in the
                // newly opened measure. Example: measures 400 wide reach 1200 after three, which
                // passes 1190.55, so measure 4 begins a new system.
                if (measureNumber==1 || fSystemWidth > PAGE_WIDTH) {
                    builderXML.append(XML_STAFF_LINE_FIRST);
                    fSystemWidth = 0;
                }
                continue;
            }

            // Rests count toward the measure width like notes. A duration letter not listed falls
            // back to a sixteenth with duration 1.
            if (token.isRest) {
                tags += "  <note>\n";
                tags += "   <rest/>\n";
                String duration = "1", type="16th";
                switch (token.duration) {
                    case 'w': { duration="16"; type="whole"; break; }
                    case 'h': { duration="8"; type="half"; break; }
                    case 'q': { duration="4"; type="quarter"; break; }
                    case 'i': { duration="2"; type="eighth"; break; }
                    case 's': { duration="1"; type="16th"; break; }
                    case 't': { duration="1"; type="32nd"; break; }
                    case 'x': { duration="1"; type="64th"; break; }
                }
                tags += "    <duration>" + duration + "</duration>\n";
                tags += "    <type>" + type + "</type>\n";
                tags += " </note>\n";
                fMeasureWidth++;

            } else {
                tags += "  <note>\n";
                tags += "     <pitch>\n";
                tags += "     <step>" + Character.toUpperCase(token.noteLetter) + "</step>\n";
                if (token.accidentalReal == '#' || token.accidentalReal == 'b')
                    tags += "     <alter>" + (token.accidentalReal == 'b' ? "-1" : "1") + "</alter>\n";
                tags += "     <octave>" + token.octave + "</octave>\n";
                tags += "    </pitch>\n";
                String duration = "1", type = "16th";
                switch (token.duration) {
                    case 'w': {
                        duration = "16";
                        type = "whole";
                        break;
                    }
                    case 'h': {
                        duration = "8";
                        type = "half";
                        break;
                    }
                    case 'q': {
                        duration = "4";
                        type = "quarter";
                        break;
                    }
                    case 'i': {
                        duration = "2";
                        type = "eighth";
                        break;
                    }
                    case 's': {
                        duration = "1";
                        type = "16th";
                        break;
                    }
                    case 't': {
                        duration = "1";
                        type = "32nd";
                        break;
                    }
                    case 'x': {
                        duration = "1";
                        type = "64th";
                        break;
                    }
                }

                // A dot adds half the value using integer division: a quarter goes from 4 to 6,
                // and a half from 8 to 12.
                if (token.isDotted) duration = "" + (Integer.parseInt(duration) + Integer.parseInt(duration) / 2);

                tags += "    <duration>" + duration + "</duration>\n";
                tags += "    <type>" + type + "</type>\n";
                if (token.isDotted) tags += "    <dot/>\n";

                boolean stemUp = !isNoteWithStemDown(token);

                // A start sets the count to 2 so the two following notes are marked too: start,
                // then 1, then 0. Rests take the other branch and neither get the mark nor lower
                // the count.
                if (token.isTripletStart || tripletTally>0) {
                    tags += XML_TRIPLET;
                    if (token.isTripletStart) tripletTally=2; else --tripletTally;
                }

                tags +=  "   <stem>"+ (stemUp ? "up" : "down")+"</stem>\n";

                if (token.isTieStart) {
                    tags += "    <notations>\n";
                    tags += "      <tied type=\"start\"/>\n";
                    tags += "    </notations>\n";
                } else if (token.noteLetter>0 && x>0 && (aaMelodyTokens.get(x-1).isTieStart
                        || (x>1 && aaMelodyTokens.get(x-1).isBar && aaMelodyTokens.get(x-2).isTieStart))) {
                    // The note after a tie start, also across one bar, ends the tie.
                    tags += "    <notations>\n";
                    tags += "      <tied type=\"stop\"/>\n";
                    tags += "    </notations>\n";
                }

                tags += " </note>\n";

                ++fMeasureWidth;
            }

            builderXML.append(tags);
        }

        // When the tokens end without a closing bar, the last measure is still open and is sized
        // and closed here. With no tokens at all, measure 1 closes with width 0.00.
        if (justStartedNewMeasure) {
            fMeasureWidth = NOTE_WIDTH * fMeasureWidth;
            indexMeasureWidthOffset = builderXML.indexOf(MEASUREWIDTH);
            builderXML.replace(indexMeasureWidthOffset, indexMeasureWidthOffset + MEASUREWIDTH.length(), "" + String.format(Locale.US, "%.2f", fMeasureWidth));
            builderXML.append("</measure>\n");
        }

        builderXML.append("</part>\n");
        builderXML.append("</score-partwise>\n");

        return builderXML.toString();
    }

    @NonNull
    @Override
    public String toString() {
        // Writes a header that parseMetadata reads back, with spaces turned into underscores so
        // each value stays one whitespace token. The token text follows after the header.
        StringBuilder scriptBuilder = new StringBuilder(TOKEN_METADATA_START+" ");
        scriptBuilder.append("TIT:" + aaMelodyMetaData.title.replaceAll(" ","_") + "\n");
        scriptBuilder.append("AUT:" + aaMelodyMetaData.author.replaceAll(" ","_") + "\n");
        scriptBuilder.append("GENRE:" + aaMelodyMetaData.genre + "\n");
        int tally;

        if (aaMelodyMetaData.keySignature.length()>0) {
            scriptBuilder.append("KEY:");

            // Expects the count-then-sign form that parseMetadata produces. Example: "3b" becomes
            // "KEY:bbb".
            if (aaMelodyMetaData.keySignature.charAt(1) == '#') {
                try {
                    tally = Integer.parseInt(aaMelodyMetaData.keySignature.substring(0,1));
                    while (tally-- > 0)
                        scriptBuilder.append("#");
                } catch (NumberFormatException nfe) {
                }
            } else if (aaMelodyMetaData.keySignature.charAt(1) == 'b') {
                try {
                    tally = Integer.parseInt(aaMelodyMetaData.keySignature.substring(0,1));
                    while (tally-- > 0) scriptBuilder.append("b");
                } catch (NumberFormatException nfe) {
                }
            }

            scriptBuilder.append("\n");
        }

        // A tempo of zero or less is left out. Otherwise it shares a line with the closing
        // delimiter, as in "T100 }}".
        if (aaMelodyMetaData.tempoBPM>0)
            scriptBuilder.append("T"+aaMelodyMetaData.tempoBPM);

        scriptBuilder.append(" "+
                TOKEN_METADATA_STOP+"\n");
        scriptBuilder.append (aaMelodyTokens.toString());

        return scriptBuilder.toString();
    }
}
