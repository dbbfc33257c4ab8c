/*
 * Fixed-capacity undo stack of MelodyTokens snapshots, each saved with the activity's token-start
 * and cursor indexes at the moment of push. Popping a snapshot restores both indexes. The Undo
 * menu text turns white while anything is stored and medium gray once the stack is empty.
 */
package apps.simrd.melodynotepad;

import android.graphics.Color;

// Undo Stack

public class MelodyStack {
    private int aaNumMelodies;
    private MelodyTokens[] aaMelodies;
    private int aaMaxItems;
    private int[] aaSavedIxTokenStart;
    private int[] aaSavedIxCur;
    /**
     * All three arrays share one capacity and one index, so entry i in each belongs to the same
     * snapshot.
     */
    public MelodyStack( int maxItems ) {
        aaMaxItems = maxItems;
        aaMelodies = new MelodyTokens[aaMaxItems];
        aaSavedIxTokenStart = new int[maxItems];
        aaSavedIxCur = new int[maxItems];
    }
    public boolean isEmpty() {
        return 0 == aaNumMelodies;
    }
    public boolean isFull() {
        return aaNumMelodies == aaMelodies.length;
    }
    /**
     * Replaces all arrays instead of clearing them, which drops every reference to the old
     * snapshots.
     */
    public void flush() {
        aaMelodies = new MelodyTokens[aaMaxItems];
        aaNumMelodies = 0;
        aaSavedIxTokenStart = new int[aaMaxItems];
        aaSavedIxCur = new int[aaMaxItems];
        MainActivity.aaTextViewMenuUndo.setTextColor(MainActivity.aaColorMediumGray);
    }
    public void push( MelodyTokens melodyTokens ) {
        // When full, the oldest entry is dropped: with capacity 3 holding A, B, C, pushing D
        // leaves B, C, D and the count stays 3.
        if ( isFull() ) {
            // Remove the oldest entry, then add the latest one to the end.
            for ( int ix = 0; ix < aaMelodies.length-1; ++ix ) {
                aaMelodies[ix] = aaMelodies[ix+1];
                aaSavedIxTokenStart[ix] = aaSavedIxTokenStart[ix+1];
                aaSavedIxCur[ix] = aaSavedIxCur[ix+1];
            }
            aaMelodies[aaMelodies.length-1] = melodyTokens;
            // Because the stack is full, aaNumMelodies-1 equals the last index, the same slot the
            // melody was just written into.
            aaSavedIxTokenStart[aaNumMelodies-1] = MainActivity.aaIxTokenStart;
            aaSavedIxCur[aaNumMelodies-1] = MainActivity.aaIxCur;
        } else {
            aaMelodies[aaNumMelodies] = melodyTokens;
            aaSavedIxTokenStart[aaNumMelodies] = MainActivity.aaIxTokenStart;
            aaSavedIxCur[aaNumMelodies] = MainActivity.aaIxCur;
            aaNumMelodies++;
        }
        MainActivity.aaTextViewMenuUndo.setTextColor(Color.WHITE);
    }
    public MelodyTokens pop() {
        if ( isEmpty() ) {
            return null;
        }
        MelodyTokens melodyTokens = aaMelodies[aaNumMelodies-1];
        aaMelodies[aaNumMelodies-1] = null;
        // The indexes are restored before the count is decremented, so they come from the same
        // slot as the returned snapshot.
        MainActivity.aaIxTokenStart = aaSavedIxTokenStart[aaNumMelodies-1];
        MainActivity.setIndexCursor( aaSavedIxCur[aaNumMelodies-1] );
        --aaNumMelodies;
        if ( 0 == aaNumMelodies ) {
            MainActivity.aaTextViewMenuUndo.setTextColor(MainActivity.aaColorMediumGray);
        }
        return melodyTokens;
    }
}
