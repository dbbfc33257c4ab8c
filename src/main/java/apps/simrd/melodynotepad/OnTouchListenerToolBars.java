package apps.simrd.melodynotepad;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Touch handler for the toolbar view. Each tap is turned into a grid cell (row, column) and
 * dispatched to an editing action on the melody at the cursor.
 */
public class OnTouchListenerToolBars implements View.OnTouchListener {

    private MainActivity aaActv;
    public OnTouchListenerToolBars(Context context) {
        // The context must be a MainActivity; any other context fails this cast at construction
        // time.
        aaActv = (MainActivity) context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        onSingleTap(e);
        // Returning false leaves the event unconsumed, so every touch phase (down, move, up)
        // reaches onSingleTap and may fire the action more than once per physical tap.
        return false;
    }

    private void onSingleTap(MotionEvent aaLastEvent) {
        // The raw event is kept on the activity so other code can read where the last toolbar
        // touch happened.
        aaActv.aaLastEvent = aaLastEvent;
        float X = aaLastEvent.getX();
        float Y = aaLastEvent.getY();

        //Rows, columns for the different row/column functions:
        int aaIndexToolbarCol = (int) ((X / MainActivity.aaToolbarsView.aaColumnWidth));
        // Cell index comes from truncating division, e.g. Y = 250 with row height 100 gives row 2.
        // Touches past the last row or column give indexes that match no case.
        int aaIndexToolbarRow = (int) ((Y / MainActivity.aaToolbarsView.aaRowHeight));

        //Act on the functions of the different columns;
        try {
            // Any failure inside an action is shown as a toast instead of escaping the touch
            // callback.
            processLeftBarSelection(aaIndexToolbarRow, aaIndexToolbarCol);
        } catch (Throwable t) {
            Utils.toastException(aaActv, t);
        }
    }//onSingleTap

    private void processLeftBarSelection(int aaIndexToolbarRow, int aaIndexToolbarCol) {

        //Left column selections:
        if (aaIndexToolbarCol == 0) {
            // An empty or missing melody disables the whole left column, including Play.
            if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                return;
            }

            // The absolute token index is the first visible token plus the cursor column within
            // the view.
            final int aaIxCursor = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;

            // When the cursor sits past the last token (end of melody), only Backspace and Delete
            // are reachable. Play and the other rows need the cursor on an existing token.
            if (aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size()
                    || aaIndexToolbarRow == 4|| aaIndexToolbarRow == 5) {
                switch (aaIndexToolbarRow) {
                    case 0:
                        actionTie(aaIxCursor);
                        break;
                    case 1:
                        actionTriplet(aaIxCursor);
                        break;
                    case 2:
                        actionVoltaBracket(aaIxCursor, 1);
                        break;
                    case 3:
                        actionVoltaBracket(aaIxCursor, 2);
                        break;
                    case 4:
                        actionBackspace(aaIxCursor);
                        break;
                    case 5:
                        actionDelete(aaIxCursor);
                        break;
                    case 6:
                        if (MainActivity.aaAsyncInProgress == true) {
                            Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                        } else {
                            actionPlayMelody();
                        }
                        break;
                    case 7:
                        actionSharp(aaIxCursor);
                        break;
                    default:
                }//switch
            }//if not end of melody

        }//if Left column
        else {
            if (aaIndexToolbarRow == 7) {
                final int aaIxCursor = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;

                // Unlike the left column, this reads aaScript without a null check, so a null
                // script here ends up in the catch in onSingleTap.
                if (aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size() || aaIndexToolbarCol == 3) {
                    //We're handling the bottom row, which is accidentals. Allow any of them except for No Accidental
                    //only if we're on a tone, not an empty space or end of song:
                    if (MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
                        //If melody is totally empty, there's only accidentals bar so "Delete" has to work:
                        if (aaIndexToolbarCol == 3) {
                            MainActivity.aaToolbarsView.aaIndexToolbarRow = aaIndexToolbarRow;
                            MainActivity.aaToolbarsView.aaIndexToolbarCol = aaIndexToolbarCol;
                            MainActivity.aaToolbarsView.invalidate(); //redraw
                        }
                        return;
                    }
                    // Columns below 3 need a real note under the cursor (noteLetter not '\0').
                    // Column 3 is accepted anywhere, also at the end of the melody.
                    if (aaIndexToolbarCol >= 3 || (aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size()
                            && MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor).noteLetter != '\0')) {
                        //If we're on the last accidental column, "Delete", we allow anytime. Otherwise we allow
                        //only while on a note (not if on a space wrapping to next row).
                        switch (aaIndexToolbarCol) {
                            case 1:
                                actionFlat(aaIxCursor);
                                break;
                            case 2:
                                actionNatural(aaIxCursor);
                                break;
                            case 3:
                                MainActivity.aaToolbarsView.aaIndexToolbarRow = aaIndexToolbarRow;
                                MainActivity.aaToolbarsView.aaIndexToolbarCol = aaIndexToolbarCol;
                                MainActivity.aaToolbarsView.invalidate(); //redraw
                            // Case 3 falls through to default, which does nothing, so it only
                            // records and redraws the selection.
                            default:
                        }//switch
                        MainActivity.aaNotepadView.invalidate(); //redraw
                    }
                }//if not beyond end of melody
            } else {
                //We're in one of the beam rows, 8ths or 16ths. Just store current selection to draw a marker,
                //but we'll do the actual operation when the user moves the cursor to a different tone column.
                MainActivity.aaToolbarsView.aaIndexToolbarRow = aaIndexToolbarRow;
                MainActivity.aaToolbarsView.aaIndexToolbarCol = aaIndexToolbarCol;
                // These flags only record the choice. The beam itself is applied later, when the
                // cursor moves to another tone column.
                MainActivity.aaToolbarBeam8thSelected = aaIndexToolbarCol == 3 && aaIndexToolbarRow == 3;
                MainActivity.aaToolbarBeam16thSelected = aaIndexToolbarCol == 3 && aaIndexToolbarRow == 4;
                MainActivity.aaToolbarsView.invalidate(); //redraw
            }
        }//if Right column
        MainActivity.aaNotepadView.invalidate(); //redraw
    }//methodClosed

    /**
     * Toggles the tie-start flag on the cursor token. Setting it needs the next note, skipping one
     * bar token, to have the same letter and octave.
     */
    private void actionTie(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        StaccatoToken aaToken = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
        if (aaToken.isTieStart == true) {
            //We're already on the start of a tie, so just toggle it off.

            //Save previous "undo":
            MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

            aaToken.isTieStart = false;
        } else {
            if (aaToken.noteLetter == '\0') {
                //No note to apply a tie to!
                return;
            }

            //Check next note's pitch, should be the same:
            if (aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size() - 1) {
                StaccatoToken aaTokenThis = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
                StaccatoToken aaTokenNext = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor + 1);
                // A bar right after the note is skipped so a tie can cross a barline. If the bar
                // is the last token, the bar itself is compared and the check fails.
                if (aaTokenNext.isBar == true && aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size() - 2) {
                    //Jump the bar
                    aaTokenNext = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor + 2);
                }
                if (aaTokenThis.noteLetter == aaTokenNext.noteLetter && aaTokenThis.octave == aaTokenNext.octave) {
                    //Save previous "undo":
                    MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
                    MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

                    aaToken.isTieStart = true;
                } else {
                    Toast.makeText(aaActv, "Tie not applicable", Toast.LENGTH_SHORT).show();
                }
            }
        }//if setting a tie

        MainActivity.refreshTopBarMelodyInfo();
    }//method

    /**
     * Toggles the triplet-start flag. Setting it needs the two following tokens to be notes with
     * the same duration as this one.
     */
    private void actionTriplet(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        StaccatoToken aaToken = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
        if (aaToken.isTripletStart == true) {
            //We're already on a triplet, just toggle it off.

            //Save previous "undo":
            MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

            aaToken.isTripletStart = false;
        } else {
            if (aaToken.noteLetter == '\0') {
                //No note to apply a triplet to!
                return;
            }

            //Check next notes' duration, should be similar:
            if (aaIxCursor + 2 >= MainActivity.aaScript.aaMelodyTokens.size()) {
                Toast.makeText(aaActv, "Missing 2 notes ahead", Toast.LENGTH_SHORT).show();
            } else {
                StaccatoToken aaToken1 = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor + 1);
                StaccatoToken aaToken2 = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor + 2);
                if (aaToken1.noteLetter != '\0'
                        && aaToken2.noteLetter != '\0'
                        && aaToken1.duration == aaToken.duration
                        && aaToken2.duration == aaToken.duration) {
                    //Save previous "undo":
                    MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
                    MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

                    aaToken.isTripletStart = true;
                    //Allow it without asking for bars in between (could be a multi-part score).
                } else {
                    Toast.makeText(aaActv, "Triplet not applicable", Toast.LENGTH_SHORT).show();
                }
            }
        }//if setting a triplet
        MainActivity.refreshTopBarMelodyInfo();
    }//method

    /**
     * Sets volta 1 or 2 on the nearest bar at or left of the cursor. Selecting the same number
     * again, or any other value already there, clears it to 0.
     */
    private void actionVoltaBracket(int aaIxCursor, int aaVoltaBracketType) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        int aaVoltaBracketOther = aaVoltaBracketType == 1? 2: 1;
        // At or past the last token, the search starts one position to the left.
        if (aaIxCursor >= MainActivity.aaScript.aaMelodyTokens.size() - 1) {
            aaIxCursor--;
        }

        //Apply it to the nearest bar to the left of cursor:
        for (int i = aaIxCursor; i > 0; i--) {
            StaccatoToken aaTokenBar = MainActivity.aaScript.aaMelodyTokens.get(i);
            if (aaTokenBar.isBar == true) {
                //Save previous "undo":
                MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
                MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

                if (aaTokenBar.voltaBracket == 0 || aaTokenBar.voltaBracket == aaVoltaBracketOther) {
                    //If no volta or other volta No. only, can put "this" one just by itself:
                    aaTokenBar.voltaBracket = aaVoltaBracketType;
                } else {
                    //else shut off both volta 1 and volta 2 above, to start fresh.
                    aaTokenBar.voltaBracket = 0;
                }
                break;
            }
        }

        MainActivity.refreshTopBarMelodyInfo();
    }//method

    /**
     * Deletes the token before the cursor. The view then either scrolls left or moves the cursor
     * left, so the cursor stays on the same token.
     */
    private void actionBackspace(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        if (aaIxCursor > 0) {   //nothing to do if at beginning of score
            //Save previous "undo":
            MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

            //If that was the start or middle of a beam, split the beam:
            StaccatoToken aaTokenFromBS = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
            if (aaTokenFromBS != null) aaTokenFromBS.isBeamedWithPrevious = false;

            //Perform backspace:
            MainActivity.aaScript.aaMelodyTokens.deleteToken(aaIxCursor - 1);

            //In display, move cursor back by one, unless we're at the edge:
            if (MainActivity.aaIxTokenStart > 0 && MainActivity.aaIxCur < MainActivity.aaNotepadView.aaNumColumns * 0.40f) {
                MainActivity.aaIxTokenStart--;
            } else {
                MainActivity.aaIxCur--;
            }
        }

        MainActivity.refreshTopBarMelodyInfo();
    }//method

    private void actionDelete(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        //If that was the end of a beam, split the beam at the next token, if any:
        if (aaIxCursor < MainActivity.aaScript.aaMelodyTokens.size() - 1) {
            MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor + 1).isBeamedWithPrevious = false;
        }

        //Save previous "undo":
        MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
        MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later

        MainActivity.aaScript.aaMelodyTokens.deleteToken(aaIxCursor);

        MainActivity.refreshTopBarMelodyInfo();
    }//method

    /**
     * Enters play mode: fixes the real accidentals, hides the editing toolbars, then starts
     * playback.
     */
    private void actionPlayMelody() {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return; //tapping play with an empty melody
        } else if (PianoPlayer.mSoundsLoaded == false) {
            //User pressed Play but the keys haven't yet finished loading.
            Toast.makeText(aaActv, MainActivity.LOADING_PIANO_SOUNDS, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else {
            //Assign correct accidentals so we can distinguish C# from Db for example:
            MainActivity.aaScript.aaMelodyTokens.assignAccidentalsReal(MainActivity.aaScript.aaMelodyMetaData);

            //Switch to Play Mode:
            aaActv.aaPlayMode = true;

            //Hide the toolbars while playing:
            MainActivity.aaToolbarsView.setVisibility(View.GONE);
            MainActivity.aaAccidentalView.setVisibility(View.GONE);
            aaActv.disableTopMenuStartPlayMode();

            //Now actually play it:
            aaActv.playMelody();
        }
    }

    private void actionSharp(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        StaccatoToken aaToken = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
        if (aaToken.noteLetter == '\0') {
            //No note to apply a sharp to!
            return;
        }

        //Save previous "undo":
        MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
        MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later
        // Pressing the same accidental again clears it back to ' '. Pressing a different one
        // replaces it. Sharp, flat and natural follow the same rule.
        aaToken.accidentalDisplay = aaToken.accidentalDisplay == '#'? ' ': '#';
    }

    private void actionFlat(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        StaccatoToken aaToken = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
        if (aaToken.noteLetter == '\0') {
            //No note to apply a flat to!
            return;
        }

        //Save previous "undo":
        MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
        MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later
        aaToken.accidentalDisplay = aaToken.accidentalDisplay == 'b'? ' ': 'b';
    }

    private void actionNatural(int aaIxCursor) {
        if (MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyTokens == null
                || MainActivity.aaScript.aaMelodyTokens.size() == 0) {
            return;
        }

        StaccatoToken aaToken = MainActivity.aaScript.aaMelodyTokens.get(aaIxCursor);
        if (aaToken.noteLetter == '\0') {
            //No note to apply a natural sign to!
            return;
        }

        //Save previous "undo":
        MelodyTokens aaTokensCurrent = MainActivity.aaScript.aaMelodyTokens.clone();
        MainActivity.aaUndoStack.push(aaTokensCurrent); //store to support "Undo" later
        aaToken.accidentalDisplay = aaToken.accidentalDisplay == 'n'? ' ': 'n';
    }
}
