package apps.simrd.melodynotepad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MelodyTokens {
   private List<StaccatoToken> aaListMelodyTokens = new ArrayList<>();
   public boolean aaMelodyModified;

   @Override
   public MelodyTokens clone() {
      // Deep copy: every token is cloned, so edits to the copy leave this list unchanged, for
      // example in undo snapshots. The modified flag is not copied.
      MelodyTokens dest = new MelodyTokens();
      // For each StaccatoToken, add a clone of it to the copy's 'aaListMelodyTokens'.
      for (int ixToken = 0; ixToken < aaListMelodyTokens.size(); ++ixToken) {
         StaccatoToken st = aaListMelodyTokens.get(ixToken);
         try {
            StaccatoToken stClone = (StaccatoToken) st.clone();
            dest.aaListMelodyTokens.add( stClone );
         } catch( CloneNotSupportedException e ) {
            // A token that cannot be cloned is reported and skipped, so the copy can be shorter
            // than the source.
            Utils.toastException(MainActivity.aaActv, e);
         }
      }
      return dest;
   }

   public int size() {
      return aaListMelodyTokens.size();
   }
   public boolean isEmpty() {
      return aaListMelodyTokens.size()==0;
   }
   public StaccatoToken get( int ix ) {
      // Indexes past the end return null instead of throwing; negative indexes still throw.
      if ( ix >= aaListMelodyTokens.size() ) {
         return null;
      }
      return aaListMelodyTokens.get(ix);
   }
   public void addToken( StaccatoToken st ) {
      aaListMelodyTokens.add( st );
      aaMelodyModified = true;
   }
   public void replaceToken( int ix, StaccatoToken st ) {
      aaListMelodyTokens.set( ix, st );
      aaMelodyModified = true;
   }
   public void insertToken( int ix, StaccatoToken st ) {
      aaListMelodyTokens.add( ix, st );
      aaMelodyModified = true;
   }
   public void deleteToken( int ix ) {
      // The bound is checked against the script's current token list, not this one, so the two can
      // differ when this object is a snapshot.
      if ( ix < MainActivity.aaScript.aaMelodyTokens.size() ) {
         aaListMelodyTokens.remove( ix );
         aaMelodyModified = true;
      }
   }

   // Parse the Melody body; a sequence of StaccatoTokens, separated by spaces.
   public void parseMelodyTokens( String melodyText ) {
      // Replaces the whole list. Everything up to and including the first "}}" is meta text and is
      // skipped; with no "}}" the list ends up empty.
      aaListMelodyTokens = new ArrayList<>();
      StringTokenizer stTknzr = new StringTokenizer(melodyText);
      boolean foundEndOfMetaSection = false;
      while ( stTknzr.hasMoreTokens() ) {
         String stChunk = stTknzr.nextToken();
         if ( foundEndOfMetaSection ) {
            StaccatoToken st = new StaccatoToken(stChunk);
            aaListMelodyTokens.add( st );
         } else if ( stChunk.equals( "}}" ) ) {
            foundEndOfMetaSection = true;
         }
      }
   }

   public void assignAccidentalsReal( MelodyMetaData metaData ) {
      final char NONE = ' ';

      // Get the Display Accidentals 'A.D.' for each note from the Melody Tokens supplied form the Staccato Text Editor.
      // Derive the note's pitch from the the 'Key Signature' plus the accidental symbol (if any).
      final String keySignature = metaData.keySignature;
      char keySignAccidental;
      if ( keySignature == null || keySignature.length() == 0 ) {
         keySignAccidental = NONE;
      } else {
         // Assumes the key signature's second character is its accidental symbol; a one-character
         // signature would throw here.
         keySignAccidental = keySignature.charAt(1);
      }
      String sharpedOrFlatedLetters = MelodyStaccato.mapKeyNoteLetters.get( keySignature );
      if ( sharpedOrFlatedLetters == null ) {
         sharpedOrFlatedLetters = "";
      }
      Map<String,Character> aaMapNoteNameToDisplayAccidental = new HashMap<>();
      Map<String,Character> aaMapNoteNameToRealAccidental = new HashMap<>();
      List<Integer> reflectionNumbers = new LinkedList<>();
      boolean inFullMelody = false;
      for (int ixToken = 0; ixToken < aaListMelodyTokens.size(); ++ixToken) {
         StaccatoToken st = aaListMelodyTokens.get(ixToken);
         // Passing a String to equals on a token depends on how StaccatoToken defines equals.
         if ( ! inFullMelody && st.equals( "}}" ) ) {
            inFullMelody = true;
         } else if ( st.isBar ) {
            // A bar line ends the measure, so accidentals carried within the measure are
            // forgotten.
            aaMapNoteNameToDisplayAccidental.clear();
            aaMapNoteNameToRealAccidental.clear();
         } else {
            if ( st.noteLetter != '\0' ) {
               // The key combines letter and octave, so C4 and C5 carry their accidentals
               // separately within a measure.
               if ( !aaMapNoteNameToRealAccidental.containsKey("" + st.noteLetter + st.octave) ) {
                  // First instance of this note in the current measure.
                  char accidentalDisplay;
                  // Writing the key's own accidental on a note the key already alters is treated
                  // the same as writing none.
                  if ( sharpedOrFlatedLetters.indexOf(st.noteLetter) != -1 &&     // If Key Signature states specifies this letter to be sharped or flatted,
                        st.accidentalDisplay == keySignAccidental ) {  //  and if accidental is already the KeySignature's accidental.
                     accidentalDisplay = NONE;
                  } else {
                     accidentalDisplay = st.accidentalDisplay;
                  }
                  aaMapNoteNameToDisplayAccidental.put( "" + st.noteLetter + st.octave, accidentalDisplay );
                  // An unmarked note whose letter is altered by the key gets the key's accidental;
                  // otherwise it keeps what is displayed.
                  char accidentalReal = ( accidentalDisplay == NONE && sharpedOrFlatedLetters.indexOf(st.noteLetter) != -1 ) ?
                        keySignAccidental :
                        accidentalDisplay;
                  st.accidentalReal = accidentalReal;
                  aaMapNoteNameToRealAccidental.put( "" + st.noteLetter + st.octave, accidentalReal );
               } else {
                  // This note was previously seen in this measure.

                  char previouslyDisplayedAccidental = aaMapNoteNameToDisplayAccidental.get("" + st.noteLetter + st.octave);
                  char previouslyRealAccidental = aaMapNoteNameToRealAccidental.get("" + st.noteLetter + st.octave);
                  // An unmarked repeat inherits the accidental that is already in force for that
                  // note in this measure.
                  if ( st.accidentalDisplay == NONE ) {
                     // 'NONE' means the note was displayed none but real accidental is previously set accidental.
                     st.accidentalReal = previouslyRealAccidental;
                  } else {
                     if ( st.accidentalDisplay == keySignAccidental &&
                           previouslyDisplayedAccidental != NONE ) { // Nullify the no longer erroneously displayed accidental
                        st.accidentalReal = keySignAccidental;  // e.g. '#' in D-maj after '=F#' in preceding measure without an intervening bar.
                     } else {
                        st.accidentalReal = st.accidentalDisplay;
                        aaMapNoteNameToDisplayAccidental.put("" + st.noteLetter + st.octave, st.accidentalDisplay);
                        aaMapNoteNameToRealAccidental.put("" + st.noteLetter + st.octave, st.accidentalReal);
                     }
                  }
               }
            }
         }
      }

      // Purge the reflections from the melody token list.
      for (int ix = reflectionNumbers.size()-1; ix > 0; --ix) {
         aaListMelodyTokens.remove(ix);
      }
   }
   public int findNumberOfMeasures() {
      int numMeasures = 0;
      for ( int ixToken = 0; ixToken < aaListMelodyTokens.size(); ++ixToken ) {
         StaccatoToken st = aaListMelodyTokens.get(ixToken);
         if ( st.isBar ) {
            numMeasures++;
         }
      }
      // A count of n bars gives n+1 measures; an empty melody counts as one measure.
      return numMeasures+1;
   }
   /*
    * Find the index of the start of the specified measure.
    */
   public int getIndexTokenForMeasureNum( int measureNum ) {
      int barCount = 1;
      int ixTokenStartOfMeasure = 0;
      int ixTokenBar = 0;
      // Measure 1 starts at token 0, before any bar.
      for ( ; measureNum > 1 && ixTokenBar < aaListMelodyTokens.size(); ++ixTokenBar ) {
         StaccatoToken stToken = aaListMelodyTokens.get(ixTokenBar);
         if ( stToken.isBar ) {
            ++barCount;
            if ( barCount >= measureNum ) {
               break;
            }
            ixTokenStartOfMeasure = ixTokenBar;
         }
      }
      if ( ixTokenBar < aaListMelodyTokens.size() ) {
         return ixTokenBar;
      }
      return ixTokenStartOfMeasure;
   }
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      for (int ixToken = 0; ixToken < aaListMelodyTokens.size(); ++ixToken) {
         StaccatoToken st = aaListMelodyTokens.get(ixToken);
         // Each bar starts a new line, and every token is written with a leading space.
         if ( st.isBar ) {
            sb.append( "\n" );
         }
         sb.append(" " + st.toString());
      }
      return sb.toString();
   }
}
