/*
 * Turns touch gestures on the melody notepad into edits and navigation of one melody that is held
 * in static MainActivity fields. onTouch passes each event to a GestureDetector. A single tap
 * moves the cursor or inserts a token built from the current toolbar choice, a double tap replaces
 * the token under the cursor, a long press sets or extends a selection, and a horizontal fling
 * scrolls the visible window of tokens. All handlers read and write the same static state: the
 * script's token list, the first visible token index aaIxTokenStart, the cursor column aaIxCur and
 * the segment bounds. Each edit pushes a clone of the token list onto the undo stack before it
 * changes the list, then repaints the views.
 */
package apps.simrd.melodynotepad;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The constructor casts its Context to MainActivity, so this listener has to be built with that
 * activity; any other Context throws a ClassCastException.
 */
public class OnTouchListenerNotepad implements View.OnTouchListener {
    /**
     * The activity instance holds the per-instance state these handlers use (last event, swipe
     * coordinates, play mode, settings, segment text views), and it is also the context for error
     * toasts.
     */
    private MainActivity aaActv;
    private GestureDetector     aaGestureDetector;

    public OnTouchListenerNotepad(Context contxt) {
        this.aaActv = (MainActivity) contxt;
        // GestureListener handles down, long press and fling. The double-tap listener set below
        // handles single and double taps.
        aaGestureDetector = new GestureDetector(contxt, new GestureListener());

        // GestureDetector reports onSingleTapConfirmed only after the double-tap timeout has
        // passed, so a double tap never also runs the single-tap insertion.
        aaGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Any exception from the edit is shown as a toast and not thrown further, so a
                // failing tap cannot break touch dispatch.
                try {
                    OnTouchListenerNotepad.this.onSingleTap(e);
                } catch (Throwable t) {
                    Utils.toastException(aaActv, t);
                }
                // Returning true tells the detector the tap was consumed, even when the edit
                // failed.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    OnTouchListenerNotepad.this.onDoubleTap(e);
                } catch (Throwable t) {
                    Utils.toastException(aaActv, t);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Consumes the down, move and up events inside a double tap without acting on
                // them; the replacement happens once, in onDoubleTap.
                return true;

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When there is no detector, returning false lets the view handle the touch itself.
        if (aaGestureDetector != null) {
            // The detector's result comes back to the view. Because onDown returns true, the
            // initial ACTION_DOWN counts as handled, and that lets later events of the same
            // gesture arrive.
            return aaGestureDetector.onTouchEvent(event);
        } else {
            return false;
        }
    }

    // ----------------------------

    private int aaMeasureNumSelected;
    private int aaBpmValueSelected = -1;

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel in pixels along the dominant axis before a fling counts as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 100;
        /**
         * Minimum speed in pixels per second along the dominant axis. A mostly vertical fling
         * below either threshold is treated as a tap; a mostly horizontal one below either
         * threshold does nothing.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Must return true; with false the detector would drop the rest of the gesture and no
            // fling, tap or long press would be reported.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // The selection logic sits in the outer class, which shares the static melody state
            // with the tap handlers.
            OnTouchListenerNotepad.this.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The starting event can be null for some event streams. Returning early avoids a
            // NullPointerException in the subtraction below.
            if (e1 == null || e2 == null) {
                return true;
            }
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Chooses the dominant axis. Example: diffX = -250 and diffY = 40 give a
                // horizontal gesture; -250 is past the 100 threshold, so with |velocityX| > 100
                // this becomes a left swipe.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // The start and end x are kept on the activity because onSwipeLeft and
                        // onSwipeRight turn the swiped width into a number of columns.
                        aaActv.aaLastX1 = e1.getX();
                        aaActv.aaLastX2 = e2.getX();
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // The vertical coordinates are stored in the same way, though onSwipeUp and
                    // onSwipeDown do nothing.
                    aaActv.aaLastY1 = e1.getY();
                    aaActv.aaLastY2 = e2.getY();
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                } else { // like onSingleTap();
                    // Falls back to a tap at the point where the fling began (e1), not where it
                    // ended.
                    aaActv.aaLastEvent = e1;
                    onSingleTap(e1);
                }
            } catch (Throwable t) {
                Utils.toastException(aaActv, t);
            }
            // Returns false whether or not the fling caused a swipe.
            return false;
        }

        // ----------------------------
    }

    // ----------------------------

    private void onSingleTap(MotionEvent event) {
        // When no script exists, the tap only creates an empty one and edits nothing, so the first
        // tap on a blank notepad never inserts a token.
        if (MainActivity.aaScript == null) {
            MainActivity.aaScript = new MelodyStaccato();
        } else {
            aaActv.aaLastEvent = event;
            // Maps x to a column by integer truncation. Example: x = 250 with a column width of 60
            // gives column 4.
            Integer tapColumn = (int) (event.getX() / MainActivity.aaNotepadView.aaColumnWidth);
            float lastY = event.getY();
            aaActv.aaLastEvent = event;

            // In play mode a tap only stops playback and restores the toolbars. The early return
            // skips the repaint at the end of this method.
            if (aaActv.aaPlayMode) {
                // exit play mode: stop playing and show the toolbars
                MainActivity.aaContinuePlaying = false;
                MainActivity.aaToolbarsView.setVisibility(View.VISIBLE);
                MainActivity.aaAccidentalView.setVisibility(View.VISIBLE);
                aaActv.enableTopMenuStopPlayMode();
                aaActv.aaPlayMode = false;
                return;

            } else if (MainActivity.aaIxTokSegmentStart >= 0) {
                // exit segment selection mode without selecting a subset of the notes
                MainActivity.aaIxTokSegmentStart = -1;
                MainActivity.aaIxTokSegmentStop = -1;
                // Cancelling a selection also moves the cursor to the tapped column. Nothing
                // limits it to the end of the melody here.
                MainActivity.aaIxCur = tapColumn;
                aaActv.aaTextViewSegmentCut.setTextColor(MainActivity.aaColorMediumGray);
                aaActv.aaTextViewSegmentCopy.setTextColor(MainActivity.aaColorMediumGray);
                // Paste stays gray while the clipboard is empty and turns white once it has
                // content.
                if (MainActivity.aaClipboard.size() == 0) {
                    aaActv.aaTextViewSegmentPaste.setTextColor(MainActivity.aaColorMediumGray);
                } else {
                    aaActv.aaTextViewSegmentPaste.setTextColor(Color.WHITE);
                }
            } else {
                MainActivity.aaToolbarsView.setVisibility(View.VISIBLE);
                if (MainActivity.aaScript == null) {
                    MainActivity.aaScript = new MelodyStaccato("");
                    MainActivity.initializeNewMelody(null);
                    MainActivity.aaUndoStack.flush();
                }
                // Tapping the column the cursor is already on inserts a new token. Tapping any
                // other column only moves the cursor, which lets the user place the cursor first
                // and then tap again to add a note.
                if (MainActivity.aaIxCur == tapColumn) {
                    // A new token will be inserted before the token pointed by MainActivity.aaIxCur

                    // remove the current "beamed with previous" property from the token at the tapped column
                    int ixTokOnLeft = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;
                    // ixTokOnLeft equals ixTok computed below, because aaIxCur equals tapColumn in
                    // this branch. A null result is handled, so the beam reset is skipped past the
                    // end of the list.
                    StaccatoToken tokOnLeft = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft);
                    if (tokOnLeft != null) {
                        tokOnLeft.isBeamedWithPrevious = false;
                    }

                    // Maps y to a staff row by integer truncation. Example: y = 130 with an
                    // interline height of 20 gives row 6, which createNewTokenForTapEvent uses as
                    // an index into the note letter and octave arrays.
                    Integer tapRow = (int) (lastY / MainActivity.aaNotepadView.aaInterlineHeight);
                    Integer ixTok = MainActivity.aaIxTokenStart + tapColumn;
                    StaccatoToken tokNew = createNewTokenForTapEvent(tapRow);

                    // add the "beamed with previous" property to the token to be inserted
                    if (ixTok > 0 && tokNew.noteDurationClicked != 0) {
                        // Beaming is only tried when noteDurationClicked is nonzero. In
                        // createNewTokenForTapEvent only the eighth and sixteenth notes of toolbar
                        // column 3 set it. The token just before the insertion point is the
                        // possible beam partner.
                        StaccatoToken tokPrev = MainActivity.aaScript.aaMelodyTokens.get(ixTok - 1);
                        if (MelodyStaccato.canBeBeamed(tokPrev, tokNew)) {
                            tokNew.isBeamedWithPrevious = true;
                            if (tokOnLeft != null) {
                                tokOnLeft.isBeamedWithPrevious = false;
                            }
                        }
                    }

                    // At or past the end of the list the token is appended. The clone is pushed
                    // first so that undo restores the list as it was before the append.
                    if (ixTok >= MainActivity.aaScript.aaMelodyTokens.size()) { // at the melody end
                        MelodyTokens oldTokens = MainActivity.aaScript.aaMelodyTokens.clone();
                        MainActivity.aaUndoStack.push(oldTokens);
                        MainActivity.aaScript.aaMelodyTokens.addToken(tokNew);
                    } else {
                        // A negative index inserts nothing, but the cursor still moves forward
                        // below.
                        if (ixTok < 0) {
                            ;
                        } else { // within the tokens
                            // A triplet-start flag on either of the two tokens before the
                            // insertion point, or on the token after it, is cleared when that
                            // token's duration differs from the token now at the insertion point.
                            // Positions outside the list get a new StaccatoToken, so the three
                            // checks need no bounds cases of their own.
                            if (tokNew.noteDurationClicked != 0) { // if a note (and not a bar line or repeat sign)
                                // verify how inserting a token in the middle of a triplet impacts the melody
                                StaccatoToken tok1, tok2, tok4;
                                if (ixTok > 0) tok1 = MainActivity.aaScript.aaMelodyTokens.get(ixTok - 1);
                                else tok1 = new StaccatoToken();
                                if (ixTok > 1) tok2 = MainActivity.aaScript.aaMelodyTokens.get(ixTok - 2);
                                else tok2 = new StaccatoToken();
                                if (ixTok + 1 < MainActivity.aaScript.aaMelodyTokens.size()) {
                                    tok4 = MainActivity.aaScript.aaMelodyTokens.get(ixTok + 1);
                                } else {
                                    tok4 = new StaccatoToken();
                                }
                                if (tok1.isTripletStart && tok1.duration != tokOnLeft.duration) {
                                    tok1.isTripletStart = false;
                                }
                                if (tok2.isTripletStart && tok2.duration != tokOnLeft.duration) {
                                    tok2.isTripletStart = false;
                                }
                                if (tok4.isTripletStart && tok4.duration != tokOnLeft.duration) {
                                    tok4.isTripletStart = false;
                                }
                            }
                            // The snapshot is taken after the triplet flags were changed, so undo
                            // restores the list with those flags already cleared.
                            MelodyTokens oldToks = MainActivity.aaScript.aaMelodyTokens.clone();
                            MainActivity.aaUndoStack.push(oldToks);
                            // Inserting at ixTokOnLeft puts the new token before the token that
                            // was at the cursor; that token and all later ones move one place
                            // right.
                            MainActivity.aaScript.aaMelodyTokens.insertToken(ixTokOnLeft, tokNew);
                        }
                    }
                    // Sound is played only after the piano samples have loaded; until then the
                    // insertion is silent.
                    if (aaActv.aaPlayMode || aaActv.aaSettings.aaPlayPianoSoundOnNewNote) {
                        if (PianoPlayer.mSoundsLoaded) {
                            PianoPlayer.playNote(tokNew);
                        }
                    }
                    // The cursor moves past the inserted token, so repeated taps on the next
                    // column keep adding notes left to right.
                    MainActivity.aaIxCur += 1;
                } else {
                    // When the melody exactly fills the columns and the last column is tapped, the
                    // view scrolls by two. Example: 10 columns, 10 tokens, tap on column 9 gives
                    // aaIxTokenStart + 2 and cursor 8.
                    if (MainActivity.aaScript.aaMelodyTokens.size() == MainActivity.aaNotepadView.aaNumColumns &&
                        tapColumn == MainActivity.aaNotepadView.aaNumColumns - 1) {
                        // the last column is tapped while the melody fills all the columns:
                        // scroll by two tokens and put the cursor on column n - 2
                        MainActivity.aaIxTokenStart += 2;
                        MainActivity.aaIxCur = MainActivity.aaNotepadView.aaNumColumns - 2;
                    } else {
                        // check if touched location after the end of the melody
                        int numVisibleTokensFromStartingTokenIx = MainActivity.aaScript.aaMelodyTokens.size() - MainActivity.aaIxTokenStart;
                        // The count runs from the first visible token to the end of the melody. A
                        // tap further right puts the cursor just after the last token. Example: 12
                        // tokens with start 5 gives 7, so tapping column 9 sets cursor 7.
                        if (tapColumn > numVisibleTokensFromStartingTokenIx) {
                            MainActivity.aaIxCur = numVisibleTokensFromStartingTokenIx;
                        } else {
                            MainActivity.aaIxCur = tapColumn;
                        }
                    }
                    if (aaActv.aaSettings.aaPlayPianoSoundOnSetCursor) {
                        // play the note at the touched cursor position
                        // first check if touched column is after the melody end
                        int ixTokenToBeOverwritten = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;
                        // The cursor may sit just past the last token, so the index is checked
                        // against the size before get.
                        if (ixTokenToBeOverwritten < MainActivity.aaScript.aaMelodyTokens.size()) {
                            StaccatoToken tokExisting = MainActivity.aaScript.aaMelodyTokens.get(ixTokenToBeOverwritten);
                            // Only tokens with a note letter are played.
                            if (tokExisting.noteLetter != 0) {
                                if (PianoPlayer.mSoundsLoaded) {
                                    PianoPlayer.playNote(tokExisting);
                                }
                            }
                        }
                    }
                }
                // These two checks keep the cursor off the last column by scrolling instead. With
                // 10 columns, cursor 10 passes both checks (start + 2, cursor 8), and cursor 9
                // passes only the second (start + 1, cursor 8).
                if (MainActivity.aaIxCur >= MainActivity.aaNotepadView.aaNumColumns) {
                    MainActivity.aaIxTokenStart += 1;
                    MainActivity.aaIxCur -= 1;
                }
                if (MainActivity.aaIxCur >= MainActivity.aaNotepadView.aaNumColumns - 1) {
                    MainActivity.aaIxTokenStart += 1;
                    MainActivity.aaIxCur -= 1;
                }
            }

            // The top menu items are enabled here only when tokens exist; this code never disables
            // them.
            if (! MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                MainActivity.enableTopMenuItems();
            }
            // Every non-play-mode path ends by refreshing the top bar and repainting, including a
            // cancelled selection and a plain cursor move.
            MainActivity.refreshTopBarMelodyInfo();
            MainActivity.aaNotepadView.invalidate();
            MainActivity.aaAccidentalView.invalidate();
            MainActivity.aaNotepadView.invalidate();
        }
    }

    private void onDoubleTap(MotionEvent event) {
        // Unlike a single tap, a double tap on a blank notepad does not create a script.
        if (MainActivity.aaScript == null) return;
        aaActv.aaLastEvent = event;
        float lastX = event.getX();
        if (MainActivity.aaScript == null) return;
        try {
            // Same x-to-column mapping as a single tap.
            int tapColumn = (int) (lastX / MainActivity.aaNotepadView.aaColumnWidth);
            // The replacement runs only when the cursor is on the tapped column and that column
            // holds an existing token; any other double tap only repaints.
            if (MainActivity.aaIxCur == tapColumn
                    && MainActivity.aaIxTokenStart + tapColumn < MainActivity.aaScript.aaMelodyTokens.size()) {

                // remove the current "beamed with previous" property from the token at the tapped column
                int ixTokOnLeft = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;
                StaccatoToken tokCur = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft);
                if (tokCur != null) {
                    tokCur.isBeamedWithPrevious = false;
                }
                // Stays null when the cursor token is the last one. The beam and triplet steps
                // below check for that.
                StaccatoToken tokOnRight = null;
                if (ixTokOnLeft + 1 < MainActivity.aaScript.aaMelodyTokens.size()) {
                    tokOnRight = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft + 1);
                }
                // The y position is snapped to a note name, turned back into that note's y, and
                // divided by the interline height minus one row. Example: a y of 140 with a height
                // of 20 gives row 6.
                String newNoteName = MainActivity.aaNotepadView.getNoteNameFromMotionEvent(event);
                Float fRow = MainActivity.aaNotepadView.getNoteYpositionFromNoteName(newNoteName); // get the note row
                Integer tapRow = (int) (fRow / MainActivity.aaNotepadView.aaInterlineHeight) - 1; // get the note row
                StaccatoToken tokNew = createNewTokenForTapEvent(tapRow);
                if (tokNew.noteLetter != 0 && tokNew.noteLetter == tokCur.noteLetter && tokNew.octave == tokCur.octave) {
                    // same note letter and octave as the current note: keep its accidentals and tie
                    tokNew.accidentalDisplay = tokCur.accidentalDisplay;
                    tokNew.accidentalReal = tokCur.accidentalReal;
                    tokNew.isTieStart = tokCur.isTieStart;
                }

                // add the "beamed with previous" property to the new token inserted
                if (ixTokOnLeft > 0 && tokNew.noteDurationClicked != 0) {
                    // If the new note can beam with the previous token, the right neighbour loses
                    // its own beam flag. A new non-note token instead breaks any beam that the
                    // next token had to it.
                    if (MelodyStaccato.canBeBeamed(MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft - 1),tokNew)) {
                        tokNew.isBeamedWithPrevious = true;
                        if (tokOnRight != null) {
                            tokOnRight.isBeamedWithPrevious = false;
                        }
                    }
                } else if (tokNew.noteDurationClicked == 0) {
                    // the next note cannot stay beamed with a non-note
                    if (tokOnRight != null && tokOnRight.isBeamedWithPrevious) {
                        tokOnRight.isBeamedWithPrevious = false;
                    }
                }

                // Triplet flags are only adjusted when a note replaces a token that has a right
                // neighbour. Positions before the list start get a new StaccatoToken, so the
                // checks need no index guards.
                if (tokOnRight != null && tokNew.noteDurationClicked != 0) { // if a note (and not a bar line or repeat sign)
                    // verify how changing such note's duration or pitch impacts the melody in terms of triplets.
                    StaccatoToken tokSecondOnRight, tok1, tok2;
                    if (ixTokOnLeft + 2 < MainActivity.aaScript.aaMelodyTokens.size()) {
                        tokSecondOnRight = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft + 2);
                    } else {
                        tokSecondOnRight = new StaccatoToken();
                    }
                    if( ixTokOnLeft > 0) {
                        tok1 = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft - 1);
                    } else {
                        tok1 = new StaccatoToken();
                    }
                    if( ixTokOnLeft > 1) {
                        tok2 = MainActivity.aaScript.aaMelodyTokens.get(ixTokOnLeft - 2);
                    } else {
                        tok2 = new StaccatoToken();
                    }
                    // The new token keeps the triplet start only when the old one started a
                    // triplet and the next two tokens still have the old duration.
                    if (tokCur.isTripletStart && tokOnRight.duration == tokCur.duration && tokSecondOnRight.duration == tokCur.duration) {
                        tokNew.isTripletStart = true;
                    }
                    // The triplet start of the previous token is cleared only when both the new
                    // note and the right neighbour differ from it in duration.
                    if (tok1.isTripletStart && tok1.duration != tokNew.duration && tokOnRight.duration != tokNew.duration) {
                        tok1.isTripletStart = false;
                    }
                    // The triplet start two tokens back is cleared when the token before the new
                    // one and that token itself differ from the new note in duration.
                    if (tok2.isTripletStart && tok1.duration != tokNew.duration && tok2.duration != tokNew.duration) {
                        tok2.isTripletStart = false;
                    }
                }
                // Snapshot, then replacement, so one undo step brings back the old token and the
                // flags as they were after the changes above.
                MelodyTokens oldToks = MainActivity.aaScript.aaMelodyTokens.clone();
                MainActivity.aaUndoStack.push(oldToks);
                MainActivity.aaScript.aaMelodyTokens.replaceToken(ixTokOnLeft, tokNew);
                // Sound is played only after the piano samples have loaded; until then the
                // replacement is silent.
                if (aaActv.aaPlayMode || aaActv.aaSettings.aaPlayPianoSoundOnNewNote) {
                    if (PianoPlayer.mSoundsLoaded) {
                        PianoPlayer.playNote(tokNew);
                    }
                }
                MainActivity.aaNotepadView.invalidate();
            }
        } catch (Throwable t) {
            Utils.toastException(aaActv, t);
        }
        // Refresh and repaint run even after an exception was toasted or when nothing was
        // replaced.
        MainActivity.refreshTopBarMelodyInfo();
        MainActivity.aaNotepadView.invalidate();
        MainActivity.aaAccidentalView.invalidate();
        MainActivity.aaNotepadView.invalidate();
    }

    // ----------------------------

    private void onSwipeLeft() {
        // Swipes are ignored while an async operation runs or when the melody is empty.
        if (MainActivity.aaAsyncInProgress) {
            return;
        } else {
            if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                return;
            }
            // calculate the number of "columns" swiped and then move forward by the same number of notes
            float swipeWidth = Math.abs(aaActv.aaLastX2 - aaActv.aaLastX1);
            float aaWidth = MainActivity.aaNotepadView.aaWidth;
            // The swiped width is converted into columns. Example: a 1000-pixel view with 10
            // columns and a 250-pixel swipe moves 2 notes. The next step makes it at least 1.
            Integer notesNum = (int) (((swipeWidth * 1.0f) * MainActivity.aaNotepadView.aaNumColumns) / aaWidth);

            // move by at least one note
            if (notesNum < 1) notesNum = 1;

            // goForward returns at once when the melody fits on screen, so only the repaint has an
            // effect then.
            goForward(notesNum);
            MainActivity.aaNotepadView.invalidate();
        }
    }

    /**
     * Scrolls forward only when the melody is longer than the visible columns. An overshoot sets
     * the start to size minus (columns - 2), which leaves two empty columns after the last token.
     * Example: 30 tokens, 10 columns, start 18 + 5 = 23 goes past 30, so the start becomes 22.
     */
    public void goForward(int notesNum) {
        if (MainActivity.aaScript.aaMelodyTokens.size() <= MainActivity.aaNotepadView.aaNumColumns) {
            return;
        }

        // Swiping to the left means to go forward; adjust the token's index accordingly
        MainActivity.aaIxTokenStart += notesNum;
        if (MainActivity.aaIxTokenStart + MainActivity.aaNotepadView.aaNumColumns > MainActivity.aaScript.aaMelodyTokens.size()) {
            MainActivity.aaIxTokenStart = MainActivity.aaScript.aaMelodyTokens.size() - (MainActivity.aaNotepadView.aaNumColumns - 2);
        }
        // The cursor is limited to the column just past the last token. Example: start 22 with
        // cursor 9 reaches index 31, so the cursor becomes 30 - 22 = 8.
        if( MainActivity.aaIxTokenStart + MainActivity.aaIxCur >= MainActivity.aaScript.aaMelodyTokens.size()) {
            // it would likely have gone beyond the displayed tokens if not addressed, adjust aaIxCur accordingly
            MainActivity.aaIxCur = MainActivity.aaScript.aaMelodyTokens.size() - MainActivity.aaIxTokenStart;
        }
    }

    /**
     * When the whole melody fits on screen, a right swipe returns the view and the cursor to
     * column 0 and does not scroll.
     */
    private void onSwipeRight() {
        if (MainActivity.aaAsyncInProgress) {
            return;
        } else {
            if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                return;
            }
            if (MainActivity.aaScript.aaMelodyTokens.size() <= MainActivity.aaNotepadView.aaNumColumns) {
                MainActivity.aaIxTokenStart = 0;
                MainActivity.aaIxCur = 0;
                MainActivity.aaNotepadView.invalidate();
                return;
            }

            // calculate the number of "columns" swiped and then move backward by the same number of notes
            float swipeWidth = Math.abs(aaActv.aaLastX2 - aaActv.aaLastX1);
            float aaWidth = MainActivity.aaNotepadView.aaWidth;
            // Same width-to-columns conversion as the left swipe, with a minimum of one note.
            Integer notesNum = (int) (((swipeWidth * 1.0f) * MainActivity.aaNotepadView.aaNumColumns) / aaWidth);

            // move by at least one note
            if (notesNum < 1) notesNum = 1;

            goBackward(notesNum);
            MainActivity.aaNotepadView.invalidate();
        }
    }

    /**
     * Moves the start back by notesNum, with 0 as the lower limit. Example: start 3 - 5 = -2
     * becomes 0. The cursor is then limited in the same way as in goForward.
     */
    private void goBackward(int notesNum) {
        if (MainActivity.aaScript.aaMelodyTokens.size() <= MainActivity.aaNotepadView.aaNumColumns) {
            return;
        }
        MainActivity.aaIxTokenStart -= notesNum;
        if (MainActivity.aaIxTokenStart < 0) {
            MainActivity.aaIxTokenStart = 0;
        }
        if (MainActivity.aaIxTokenStart + MainActivity.aaIxCur >= MainActivity.aaScript.aaMelodyTokens.size()) {
            // it would likely have gone beyond the displayed tokens if not addressed, adjust aaIxCur accordingly
            MainActivity.aaIxCur = MainActivity.aaScript.aaMelodyTokens.size() - MainActivity.aaIxTokenStart;
        }
    }

    /**
     * Vertical swipes are detected but have no effect.
     */
    private void onSwipeUp() {
    }

    private void onSwipeDown() {
    }

    private void onLongPress(MotionEvent e) {
        // Long presses are ignored while an async operation runs or when the melody is empty.
        if (MainActivity.aaAsyncInProgress) {
            return;
        } else {
            if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                return;
            }

            // Converts the press into an absolute token index: visible start plus column.
            Integer tapColumn = (int) (e.getX() / MainActivity.aaNotepadView.aaColumnWidth);
            int ixCur = MainActivity.aaIxTokenStart + tapColumn;
            // The first long press starts a selection at the pressed token, with the stop set to
            // the melody size, so everything up to the end is selected. The stop is one past the
            // last selected token.
            if (MainActivity.aaIxTokSegmentStart == -1) {
                // this is the start of a new selection
                MainActivity.aaIxTokSegmentStart = ixCur;
                MainActivity.aaIxTokSegmentStop = MainActivity.aaScript.aaMelodyTokens.size();
                aaActv.aaTextViewSegmentCut.setTextColor(Color.WHITE);
                aaActv.aaTextViewSegmentCopy.setTextColor(Color.WHITE);
                if (MainActivity.aaClipboard.size() > 0) {
                    aaActv.aaTextViewSegmentPaste.setTextColor(Color.WHITE);
                }
            } else {
                // selection already in place
                if (ixCur < MainActivity.aaIxTokSegmentStart) {
                    // A press before the start makes the old start the last selected token and the
                    // press the new start. Example: start 4, press at 2 gives start 2 and stop 5.
                    MainActivity.aaIxTokSegmentStop = MainActivity.aaIxTokSegmentStart + 1;
                    MainActivity.aaIxTokSegmentStart = ixCur;
                } else if (ixCur > MainActivity.aaIxTokSegmentStart) {
                    // A press after the start ends the selection at the pressed token. Example:
                    // start 4, press at 7 gives stop 8. A press on the start itself changes
                    // nothing.
                    MainActivity.aaIxTokSegmentStop = ixCur + 1;
                }
                // Cut and copy become white once a selection exists. Paste turns white only when
                // the clipboard has content.
                aaActv.aaTextViewSegmentCut.setTextColor(Color.WHITE);
                aaActv.aaTextViewSegmentCopy.setTextColor(Color.WHITE);
                if (MainActivity.aaClipboard.size() > 0) {
                    aaActv.aaTextViewSegmentPaste.setTextColor(Color.WHITE);
                }
            }
            MainActivity.aaNotepadView.invalidate();
        }
    }

    /**
     * Builds a token from the selected toolbar cell (column, row) and, for pitched notes, from the
     * staff row that was tapped. Only the forward-repeat bar returns early; every other path
     * reaches the final return. Toolbar cells no case matches keep the token's defaults.
     */
    private StaccatoToken createNewTokenForTapEvent(int tapRow) {
        StaccatoToken tokNew = new StaccatoToken();
        tokNew.accidentalDisplay = ' ';
        // Column 2, rows 0 to 5, gives rests. Their Staccato duration letters go from whole (w)
        // down to thirty-second (t).
        if (MainActivity.aaToolbarsView.aaIndexToolbarCol == 2 && MainActivity.aaToolbarsView.aaIndexToolbarRow < 6) {
            // rests
            tokNew.isRest = true;
            switch (MainActivity.aaToolbarsView.aaIndexToolbarRow) {
                case 0:
                    tokNew.duration = 'w';
                    break;
                case 1:
                    tokNew.duration = 'h';
                    break;
                case 2:
                    tokNew.duration = 'q';
                    break;
                case 3:
                    tokNew.duration = 'i';
                    break;
                case 4:
                    tokNew.duration = 's';
                    break;
                case 5:
                    tokNew.duration = 't';
                    break;
            }
        } else if (MainActivity.aaToolbarsView.aaIndexToolbarCol == 2 && MainActivity.aaToolbarsView.aaIndexToolbarRow == 6) {
            // repeat forward barline
            tokNew.isBar = true;
            // Column 2, row 6, gives a bar with only the forward repeat set.
            tokNew.isRepeatForward = true;
            return tokNew;
        } else if (MainActivity.aaToolbarsView.aaIndexToolbarCol == 3 && MainActivity.aaToolbarsView.aaIndexToolbarRow > 5) {
            // repeat barlines
            tokNew.isBar = true;
            switch (MainActivity.aaToolbarsView.aaIndexToolbarRow) {
                case 6:
                    tokNew.isRepeatBackward = true; // repeat back
                    break;
                case 7:
                    tokNew.isRepeatForward = true; // repeat back and forward
                    tokNew.isRepeatBackward = true;
                    break;
            }

        } else {
            // note height toolbar
            tokNew.noteLetter = MelodyStaccato.ARRAY_NOTE_LETTERS[tapRow];
            // tapRow indexes the note letter and octave arrays, so a row outside their bounds
            // throws. On the tap paths that exception is caught and shown as a toast.
            if (MainActivity.aaToolbarsView.aaIndexToolbarCol == 1) {
                // "normal" notes
                switch (MainActivity.aaToolbarsView.aaIndexToolbarRow) {
                    case 0:
                        tokNew.duration = 'w';
                        break;
                    case 1:
                        tokNew.duration = 'h';
                        break;
                    case 2:
                        tokNew.duration = 'q';
                        break;
                    case 3:
                        tokNew.duration = 'i';
                        break;
                    case 4:
                        tokNew.duration = 's';
                        break;
                    case 5:
                        tokNew.duration = 't';
                        break;
                    case 6:
                        // Row 6 of column 1 gives the shortest duration, x (sixty-fourth).
                        tokNew.duration = 'x';
                        break;
                }
                // Only column 1 notes get an octave from this step and the key-signature check
                // below.
                tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                StringBuilder sbNoteAndOctave = new StringBuilder();
                sbNoteAndOctave.append(tokNew.noteLetter).append(tokNew.octave);
                // The note name is the letter followed by the octave, such as F5. The key's sharp
                // or flat for it becomes accidentalReal, and accidentalDisplay stays the blank set
                // at the top.
                char cKeySignatureAdjustment = MainActivity.aaScript.getSharpOrFlatOfTheKeyForNoteName(sbNoteAndOctave.toString());
                if (cKeySignatureAdjustment != 0) {
                    tokNew.accidentalReal = cKeySignatureAdjustment;
                }
            } else if (MainActivity.aaToolbarsView.aaIndexToolbarCol == 3) {
                // "special" notes (dotted notes, eighth and sixteenth notes, barlines)
                switch (MainActivity.aaToolbarsView.aaIndexToolbarRow) {
                    // Rows 0 to 2 of column 3 are dotted half, quarter and eighth notes. Rows 3
                    // and 4 are eighth and sixteenth notes marked with noteDurationClicked, the
                    // only values this method sets for that field, and the tap handlers need it
                    // before they try beaming.
                    case 0:
                        tokNew.duration = 'h';
                        tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                        tokNew.isDotted = true;
                        break;
                    case 1:
                        tokNew.duration = 'q';
                        tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                        tokNew.isDotted = true;
                        break;
                    case 2:
                        tokNew.duration = 'i';
                        tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                        tokNew.isDotted = true;
                        break;
                    case 3:
                        tokNew.duration = 'i';
                        tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                        tokNew.noteDurationClicked = StaccatoToken.NOTE_DURATION_CLICKED_8TH;
                        break;
                    case 4:
                        tokNew.duration = 's';
                        tokNew.octave = MelodyStaccato.ARRAY_OCTAVES[tapRow];
                        tokNew.noteDurationClicked = StaccatoToken.NOTE_DURATION_CLICKED_16TH;
                        break;
                    case 5:
                        tokNew.isBar = true; // single bar
                        break;
                    case 6:
                        tokNew.isBar = true; // repeat back barline
                        tokNew.isRepeatBackward = true;
                        break;
                    case 7:
                        tokNew.isBar = true; // repeat back/forward barline
                        tokNew.isRepeatBackward = true;
                        tokNew.isRepeatForward = true;
                        break;
                }
            }
        }
        // Notes, rests and every bar except the forward repeat return here.
        return tokNew;
    }

}
