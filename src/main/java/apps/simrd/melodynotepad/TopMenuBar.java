/*
 * Wires the text views of MainActivity's top bar to their handlers: an attributes popup (play
 * speed, key, genre, author and title dialogs), undo, go to measure, segment cut/copy/paste, a
 * file popup, and a help popup with settings and genre names. Nearly all state it reads and writes
 * lives in MainActivity, mostly in static fields: the current melody script, the undo stack, the
 * token clipboard and the segment and cursor indices. Handlers that change tokens first push a
 * clone of the token list onto the undo stack, which the undo handler later pops back into the
 * script. initialize() calls findViewById on the activity, so it must run once the activity's
 * layout holding these ids is in place.
 */
package apps.simrd.melodynotepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps only a reference to the activity; every dialog, toast and popup uses it as the Context,
 * and the melody data it edits sits in MainActivity.
 */
public class TopMenuBar {

    /**
     * Activity that owns the views and instance fields (settings, title list, melodies path) read
     * by the handlers below.
     */
    private MainActivity aaActv;

    //================================================================================
    //================= Constructor ==================================================
    //================================================================================

    public TopMenuBar(MainActivity actv) {
        aaActv = actv;
    }

    //================================================================================

    public void initialize() {
        //----- menu attributes -----
        aaActv.aaTextViewMenuAttributes = aaActv.findViewById(R.id.textViewMenuAttributes);
        // A fresh PopupMenu is built and inflated on every click, so no menu object is kept
        // between opens. It is anchored to the attributes view looked up by id.
        aaActv.aaTextViewMenuAttributes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View menuHelp = aaActv.findViewById(R.id.textViewMenuAttributes);
                if (menuHelp != null) {
                    PopupMenu popup = new PopupMenu(aaActv, menuHelp);
                    popup.setGravity(Gravity.TOP);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_attributes, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each item opens one metadata dialog. Returning true for every id,
                            // unknown ones included, marks the click as handled.
                            switch (item.getItemId()) {
                                case R.id.action_play_speed:
                                    dialogPlaySpeed();
                                    break;
                                case R.id.action_melody_key:
                                    dialogMelodyKey();
                                    break;
                                case R.id.action_genre_select:
                                    dialogGenreSelect();
                                    break;
                                case R.id.action_author:
                                    dialogAuthor();
                                    break;
                                case R.id.action_title:
                                    dialogTitle();
                                    break;
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });

        //----- menu undo -----
        MainActivity.aaTextViewMenuUndo = aaActv.findViewById(R.id.textViewMenuUndo);
        MainActivity.aaTextViewMenuUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickMenuUndo();
            }
        });

        //----- menu go to measure -----
        aaActv.aaTextViewMenuGoMeasure = aaActv.findViewById(R.id.textViewMenuGoMeasure);
        // Go to measure is handled entirely by the activity's own dialog.
        aaActv.aaTextViewMenuGoMeasure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.dialogGoToMeasure();
            }
        });

        //----- menu segment cut / copy / paste -----
        aaActv.aaTextViewSegmentCut = aaActv.findViewById(R.id.textViewMenuCut);
        // Cut and copy do nothing unless a segment is selected (aaIxTokSegmentStart >= 0). After
        // use they gray these two labels.
        aaActv.aaTextViewSegmentCut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickSegmentCut();
            }
        });

        aaActv.aaTextViewSegmentCopy = aaActv.findViewById(R.id.textViewMenuCopy);
        aaActv.aaTextViewSegmentCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickSegmentCopy();
            }
        });

        // Paste does nothing to the tokens when the token clipboard is empty.
        aaActv.aaTextViewSegmentPaste = aaActv.findViewById(R.id.textViewMenuPaste);
        aaActv.aaTextViewSegmentPaste.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickSegmentPaste();
            }
        });

        //----- menu file -----
        aaActv.aaTextViewMenuMelody = aaActv.findViewById(R.id.textViewMenuFile);
        // The view kept in aaTextViewMenuMelody is the one with id textViewMenuFile, and it opens
        // the file popup.
        aaActv.aaTextViewMenuMelody.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickMenuFile();
            }
        });

        //----- menu help -----
        aaActv.aaTextViewMenuTrigram = aaActv.findViewById(R.id.textViewMenuTrigram);
        // The view kept in aaTextViewMenuTrigram opens the popup with settings, genre names and
        // help.
        aaActv.aaTextViewMenuTrigram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickMenuTrigram();
            }
        });
    }

    //================================================================================
    //======================== Melody info ===========================================
    //================================================================================

    private void dialogTitle() {
        // Declared final because the button listeners below capture it to dismiss it.
        final Dialog dialog = new Dialog(aaActv);
        dialog.setContentView(R.layout.dialog_title);
        final EditText editTextTitle = dialog.findViewById(R.id.editTitle);
        // Prefilled with the current title so the user edits it rather than retyping.
        editTextTitle.setText(MainActivity.aaScript.aaMelodyMetaData.title);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancelTitle);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOk = dialog.findViewById(R.id.buttonTitleOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts as the accept flag. It turns false for a blank title, an unchanged title or
                // a title already in the list. The dialog stays open in each of those cases.
                boolean titleIsUnique = true;
                String newTitle = editTextTitle.getText().toString();
                // Whitespace-only input counts as empty, e.g. "   " is rejected with a toast.
                if (newTitle.trim().length() == 0) {
                    Toast.makeText(aaActv, "A melody title is required", Toast.LENGTH_SHORT).show();
                    titleIsUnique = false;
                } else {
                    // The trimmed text is compared and stored.
                    newTitle = newTitle.trim();
                    // The comparison ignores case, so changing only letter case, e.g. "Waltz" to
                    // "waltz", is reported as no modification and never saved.
                    if (newTitle.equalsIgnoreCase(MainActivity.aaScript.aaMelodyMetaData.title)) {
                        Toast.makeText(aaActv, "No modification entered to title", Toast.LENGTH_SHORT).show();
                        titleIsUnique = false;
                    } else {
                        //-----check if unique-----
                        for (MelodyMetaData metaData: aaActv.aaListTitleInfo) {
                            if (metaData.title != null) {
                                if (metaData.title.equalsIgnoreCase(newTitle)) {
                                    Toast.makeText(aaActv, "This title already exists", Toast.LENGTH_SHORT).show();
                                    titleIsUnique = false;
                                    break;
                                }
                            }
                        }
                    }
                    // On acceptance the trimmed title is stored, the top title text is rebuilt
                    // with the genre number, the notepad is redrawn and the dialog closes.
                    if (titleIsUnique) {
                        MainActivity.aaScript.aaMelodyMetaData.title = newTitle;
                        if ((MainActivity.aaScript.aaMelodyMetaData.title != null) && (MainActivity.aaScript.aaMelodyMetaData.title.length() > 0)) {
                            MainActivity.aaTextViewTitle.setText(MainActivity.getTitlePlusGenreNum());
                        }
                        MainActivity.aaNotepadView.invalidate();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Author editing has no validation. Any text, including an empty string, is stored as typed,
     * without trimming.
     */
    private void dialogAuthor() {
        Dialog dialog = new Dialog(aaActv);
        dialog.setContentView(R.layout.dialog_author);
        final EditText editTextAuthor = dialog.findViewById(R.id.editAuthor);
        editTextAuthor.setText(MainActivity.aaScript.aaMelodyMetaData.author);
        Button buttonCancel = dialog.findViewById(R.id.buttonCancelAuthor);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOk = dialog.findViewById(R.id.buttonAuthorOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.aaScript.aaMelodyMetaData.author = editTextAuthor.getText().toString();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void dialogGenreSelect() {
        Dialog dialog = new Dialog(aaActv);
        dialog.setContentView(R.layout.dialog_genre_select);

        final RadioButton radioGenre1 = dialog.findViewById(R.id.radioGenre1);
        final RadioButton radioGenre2 = dialog.findViewById(R.id.radioGenre2);
        final RadioButton radioGenre3 = dialog.findViewById(R.id.radioGenre3);
        final RadioButton radioGenre4 = dialog.findViewById(R.id.radioGenre4);
        final RadioButton radioGenre5 = dialog.findViewById(R.id.radioGenre5);
        // The genre names setting is one string with '^' between names. The caret is escaped
        // because split takes a regex in which ^ is an anchor. String.split drops trailing empty
        // entries, so "Folk^^Jazz^^" gives three elements and only labels 1 and 3 get names.
        final String[] genreNames = aaActv.aaSettings.aaGenres.split("\\^");
        // A label gets the name appended only when its entry exists and is non-empty. Otherwise
        // the label text from the layout is left as it is.
        if (genreNames.length > 0) {
            if ((genreNames[0] != null) && (genreNames[0].length() > 0)) {
                radioGenre1.setText("Genre 1 (" + genreNames[0] + ")");
            }
        }
        if (genreNames.length > 1) {
            if ((genreNames[1] != null) && (genreNames[1].length() > 0)) {
                radioGenre2.setText("Genre 2 (" + genreNames[1] + ")");
            }
        }
        if (genreNames.length > 2) {
            if ((genreNames[2] != null) && (genreNames[2].length() > 0)) {
               radioGenre3.setText("Genre 3 (" + genreNames[2] + ")");
            }
        }
        if (genreNames.length > 3) {
            if ((genreNames[3] != null) && (genreNames[3].length() > 0)) {
                radioGenre4.setText("Genre 4 (" + genreNames[3] + ")");
            }
        }
        if (genreNames.length > 4) {
            if ((genreNames[4] != null) && (genreNames[4].length() > 0)) {
                radioGenre5.setText("Genre 5 (" + genreNames[4] + ")");
            }
        }

        // Any genre below 2, such as 0 for an unset value, checks genre 1. A value above 5 leaves
        // all five buttons unchecked.
        if (MainActivity.aaScript.aaMelodyMetaData.genre < 2) {
            radioGenre1.setChecked(true);
        } else if (MainActivity.aaScript.aaMelodyMetaData.genre == 2) {
            radioGenre2.setChecked(true);
        } else if (MainActivity.aaScript.aaMelodyMetaData.genre == 3) {
            radioGenre3.setChecked(true);
        } else if (MainActivity.aaScript.aaMelodyMetaData.genre == 4) {
            radioGenre4.setChecked(true);
        } else if (MainActivity.aaScript.aaMelodyMetaData.genre == 5) {
            radioGenre5.setChecked(true);
        }

        Button buttonCancel = dialog.findViewById(R.id.buttonGenreCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOk = dialog.findViewById(R.id.buttonGenreOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If no button is checked, the stored genre is left unchanged. The top bar is
                // refreshed either way.
                if (radioGenre1.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.genre = 1;
                } else if (radioGenre2.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.genre = 2;
                } else if (radioGenre3.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.genre = 3;
                } else if (radioGenre4.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.genre = 4;
                } else if (radioGenre5.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.genre = 5;
                }
                MainActivity.refreshTopBarMelodyInfo();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void dialogMelodyKey() {
        Dialog dialog = new Dialog(aaActv);
        dialog.setContentView(R.layout.dialog_melody_key);
        dialog.setTitle("Melody Key");

        final Spinner spinnerAcc = dialog.findViewById(R.id.spinner_melody_key);
        // The spinner's choices come from the melody_key_values string array, matched against the
        // stored key signature by exact string equality.
        String[] arrayKeyValues = aaActv.getResources().getStringArray(R.array.melody_key_values);
        int spinnerPosition = 0;
        for (int ixPos = 0; ixPos < arrayKeyValues.length; ++ixPos) {
            if (arrayKeyValues[ixPos].equals(MainActivity.aaScript.aaMelodyMetaData.keySignature)) {
                spinnerPosition = ixPos;
                break;
            }
        }
        // An unmatched key leaves the position at 0, which is also the spinner's initial
        // selection. So only a match past the first entry needs setSelection.
        if (spinnerPosition > 0) {
            spinnerAcc.setSelection(spinnerPosition);
        }

        Button buttonCancel = dialog.findViewById(R.id.buttonMelodyKeyCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOk = dialog.findViewById(R.id.buttonMelodyKeyOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selected text decides what is stored. "No accidental" (ignoring case and
                // surrounding spaces) stores an empty key signature. Any other entry must begin
                // with a digit once trimmed, and is then stored untrimmed. Anything else shows a
                // toast and keeps the dialog open.
                String acc = spinnerAcc.getSelectedItem().toString();
                boolean goodSelection = false;

                if (acc != null) {
                    if (acc.trim().equalsIgnoreCase("No accidental")) {
                        MainActivity.aaScript.aaMelodyMetaData.keySignature = "";
                        goodSelection = true;
                    } else if (acc != null) {
                        if (Character.isDigit(acc.trim().charAt(0))) {
                            MainActivity.aaScript.aaMelodyMetaData.keySignature = acc;
                            goodSelection = true;
                        } else {
                            Toast.makeText(aaActv, "Invalid entry selection", Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (goodSelection) {
                        if (MainActivity.aaScript.aaMelodyMetaData.keySignature != null) {
                            // With no accidental the label reads just "Key: ".
                            MainActivity.aaTextViewMelodyKey.setText("Key: " + MainActivity.aaScript.aaMelodyMetaData.keySignature);
                        }
                        // Both the notepad and the accidental view are redrawn so that each shows
                        // the new key signature.
                        MainActivity.aaNotepadView.invalidate();
                        MainActivity.aaAccidentalView.invalidate();
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.show();
    }

    private void dialogPlaySpeed() {
        Dialog dialog = new Dialog(aaActv);
        dialog.setContentView(R.layout.dialog_speed);
        dialog.setTitle("Play speed");

        final RadioButton radioPlaySlow = dialog.findViewById(R.id.radioSpeedSlow);
        final RadioButton radioPlayMedium = dialog.findViewById(R.id.radioSpeedMedium);
        final RadioButton radioPlayFast = dialog.findViewById(R.id.radioSpeedFast);

        // The stored tempo maps to exactly one of three buttons: below 100 is slow, 100 to 119 is
        // medium, 120 and above is fast. For example, 110 checks medium.
        if (MainActivity.aaScript.aaMelodyMetaData.tempoBPM < 100) {
            radioPlaySlow.setChecked(true);
        } else if ((MainActivity.aaScript.aaMelodyMetaData.tempoBPM >= 100) && (MainActivity.aaScript.aaMelodyMetaData.tempoBPM < 120)) {
            radioPlayMedium.setChecked(true);
        } else if (MainActivity.aaScript.aaMelodyMetaData.tempoBPM >= 120) {
            radioPlayFast.setChecked(true);
        }

        Button buttonCancel = dialog.findViewById(R.id.buttonPlaySpeedCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button buttonOk = dialog.findViewById(R.id.buttonPlaySpeedOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK writes a fixed tempo of 80, 100 or 120. Each of these falls back into its own
                // range, so reopening the dialog checks the same button. No view is refreshed
                // here.
                if (radioPlaySlow.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.tempoBPM = 80;
                } else if (radioPlayMedium.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.tempoBPM = 100;
                } else if (radioPlayFast.isChecked()) {
                    MainActivity.aaScript.aaMelodyMetaData.tempoBPM = 120;
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //================================================================================
    //======================== Melody segments =======================================
    //================================================================================

    private void onClickSegmentCut() {
        // A start of -1 means no segment is selected. The reset further down brings it back to -1
        // after the cut.
        if (MainActivity.aaIxTokSegmentStart >= 0) {
            // The clone is taken before anything changes, so one undo restores the tokens as they
            // were before the cut.
            MelodyTokens undoToks = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(undoToks);

            // Runs before the deletion loop, while the segment's tokens are still in the melody.
            aaActv.copySegmentToClipboard();

            // The stop index is exclusive. Deleting from the highest index downward keeps the
            // lower indices valid while tokens shift. For example, start 4 and stop 7 delete 6, 5
            // and then 4.
            for (int ixSegments = (MainActivity.aaIxTokSegmentStop - 1); ixSegments >= MainActivity.aaIxTokSegmentStart; --ixSegments) {
                MainActivity.aaScript.aaMelodyTokens.deleteToken(ixSegments);
            }

            // The view scrolls to the cut point. If that lies within the first aaNumColumns tokens
            // it snaps to 0, and if it lies beyond that it backs off by a third of a row. With 30
            // columns, a start of 12 gives 0, 50 gives 40, and exactly 30 stays at 30.
            MainActivity.aaIxTokenStart = MainActivity.aaIxTokSegmentStart;
            if (MainActivity.aaIxTokenStart < MainActivity.aaNotepadView.aaNumColumns) {
                MainActivity.aaIxTokenStart = 0;
            }
            MainActivity.setIndexCursor(0);
            if (MainActivity.aaIxTokenStart > MainActivity.aaNotepadView.aaNumColumns) {
                MainActivity.aaIxTokenStart -= (MainActivity.aaNotepadView.aaNumColumns / 3);
            }

            // Graying both labels and clearing the segment indices turns cut and copy into no-ops
            // until a new segment is selected.
            aaActv.aaTextViewSegmentCut.setTextColor(MainActivity.aaColorMediumGray);
            aaActv.aaTextViewSegmentCopy.setTextColor(MainActivity.aaColorMediumGray);
            MainActivity.aaIxTokSegmentStart = -1;
            MainActivity.aaIxTokSegmentStop = -1;
            MainActivity.aaNotepadView.invalidate();

            MainActivity.refreshTopBarMelodyInfo();
        }
    }

    private void onClickSegmentCopy() {
        if (MainActivity.aaIxTokSegmentStart >= 0) {
            // The snapshot is pushed even though copying leaves the tokens as they are, so the
            // next undo restores this same state.
            MelodyTokens undoToks = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(undoToks);

            aaActv.copySegmentToClipboard();

            aaActv.aaTextViewSegmentCut.setTextColor(MainActivity.aaColorMediumGray);
            aaActv.aaTextViewSegmentCopy.setTextColor(MainActivity.aaColorMediumGray);
            MainActivity.aaIxTokSegmentStart = -1;
            MainActivity.aaIxTokSegmentStop = -1;
            MainActivity.aaNotepadView.invalidate();

            MainActivity.refreshTopBarMelodyInfo();
        }
    }

    private void onClickSegmentPaste() {
        // With an empty token clipboard nothing is inserted and no snapshot is pushed, but the
        // redraw and top bar refresh at the end still run.
        if (MainActivity.aaClipboard.size() > 0) {
            MelodyTokens undoToks = MainActivity.aaScript.aaMelodyTokens.clone();
            MainActivity.aaUndoStack.push(undoToks);
            // Absolute token index = first visible token + cursor offset. For example, a view
            // start of 40 with the cursor at 5 inserts at 45.
            int ixInsert = MainActivity.aaIxTokenStart + MainActivity.aaIxCur;
            //----- clear beaming at ixInsert -----
            StaccatoToken tokToFix = MainActivity.aaScript.aaMelodyTokens.get(ixInsert);
            // The token now at the insertion point will follow the last pasted token, so its beam
            // link to its old predecessor is cleared. A null result is tolerated.
            if (tokToFix != null) {
                tokToFix.isBeamedWithPrevious = false;
            }
            //----- loop thru all clipboard tokens -----
            int iterCount = 0;
            // ixInsert advances with each token, so the clipboard order is kept. iterCount ends
            // equal to the clipboard size.
            for (int ixClip=0; ixClip <MainActivity.aaClipboard.size(); ++ixClip, ++iterCount, ++ixInsert) {
                StaccatoToken token = MainActivity.aaClipboard.get(ixClip);
                if (MainActivity.aaScript == null) {
                    MainActivity.aaScript = new MelodyStaccato("");
                    MainActivity.aaUndoStack.flush();
                    MainActivity.initializeNewMelody(null);
                }
                // The clipboard keeps its own tokens: each paste inserts copies of them.
                try {
                    // A token whose clone fails is skipped after a toast. The loop still advances
                    // ixInsert and iterCount, so later tokens keep their positions.
                    MainActivity.aaScript.aaMelodyTokens.insertToken(ixInsert, (StaccatoToken) token.clone());
                } catch (CloneNotSupportedException cnse) {
                    Utils.toastException(aaActv, cnse);
                }
            }
            // Moves forward one step less than the number of tokens pasted, e.g. 3 steps after
            // pasting 4 tokens.
            MainActivity.aaOnTouchListenerNotepad.goForward(iterCount - 1);
        }

        MainActivity.aaNotepadView.invalidate();
        MainActivity.refreshTopBarMelodyInfo();
    }

    private void onClickMenuUndo() {
        // A null pop means the stack is empty. Otherwise the snapshot replaces the whole token
        // list.
        MelodyTokens undoToks = MainActivity.aaUndoStack.pop();
        if (undoToks == null) {
            Toast.makeText(aaActv, "Nothing to undo", Toast.LENGTH_SHORT).show();
        } else {
            MainActivity.aaScript.aaMelodyTokens = undoToks;
            MainActivity.aaNotepadView.invalidate();
        }
        // An empty melody after undo is reinitialized as a new melody. Otherwise the undo label is
        // grayed once no snapshots remain.
        if (MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
            MainActivity.initializeNewMelody(null);
        } else if (MainActivity.aaUndoStack.isEmpty()) {
            MainActivity.aaTextViewMenuUndo.setTextColor(MainActivity.aaColorMediumGray);
        }
    }

    //================================================================================
    //======================== File functions ========================================
    //================================================================================

    private void onClickMenuFile() {
        // The popup is built on each click, anchored to the file label.
        final View menuFileView = aaActv.findViewById(R.id.textViewMenuFile);
        if (menuFileView != null) {
            PopupMenu popup = new PopupMenu(aaActv, menuFileView);
            popup.setGravity(Gravity.TOP);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_file, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_new_melody:
                            // Every file action is refused with the same toast while an
                            // asynchronous operation is in progress, so a second read or write
                            // cannot start over a running one.
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickNewMelody();
                            }
                            break;
                        case R.id.action_file_open:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickFileOpen();
                            }
                            break;
                        case R.id.action_file_save:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickFileSave();
                            }
                            break;
                        case R.id.action_file_export:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickFileExport();
                            }
                            break;
                        case R.id.save_to_clipboard:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickSaveToClipboard();
                            }
                            break;
                        case R.id.get_from_clipboard:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickGetFromClipboard();
                            }
                            break;
                        case R.id.export_to_clipboard:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickExportToClipboard();
                            }
                            break;
                        case R.id.action_manage_melodies:
                            if (MainActivity.aaAsyncInProgress) {
                                Toast.makeText(aaActv, MainActivity.OPERATION_IN_PROGRESS, Toast.LENGTH_SHORT).show();
                            } else {
                                onClickManageMelodies();
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            popup.show();
        }
    }

    private void onClickNewMelody() {
        // Starts a new melody without asking, even when the current one has unsaved changes.
        MainActivity.initializeNewMelody(null);
        MainActivity.aaNotepadView.invalidate();
    }

    private void onClickFileOpen() {
        // Confirmation is asked only when the melody has tokens and is marked modified. Both paths
        // open the selection list in single-choice mode, and "No" does nothing.
        if ((!MainActivity.aaScript.aaMelodyTokens.isEmpty()) && (MainActivity.aaScript.aaMelodyTokens.aaMelodyModified)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aaActv);
            alertDialog
                    .setTitle("New melody")
                    .setMessage("\n\nThe current melody has unsaved modifications. Proceed anyway?")
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(aaActv, ActivityListviewSelection.class);
                    intent.putExtra(ActivityListviewSelection.CHOICE_MODE_PARAM, ActivityListviewSelection.CHOICE_MODE_SINGLE);
                    aaActv.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("No", null);
            alertDialog.show();

        } else {
            Intent intent = new Intent(aaActv, ActivityListviewSelection.class);
            intent.putExtra(ActivityListviewSelection.CHOICE_MODE_PARAM, ActivityListviewSelection.CHOICE_MODE_SINGLE);
            aaActv.startActivity(intent);
        }
    }

    private void onClickFileSave() {
        // A null or blank title blocks saving, because the filename is derived from the metadata.
        if ((MainActivity.aaScript.aaMelodyMetaData.title == null) || (MainActivity.aaScript.aaMelodyMetaData.title.trim().length() == 0)) {
            Toast.makeText(aaActv, "A melody title is required\n(\u266a in top menu bar)", Toast.LENGTH_SHORT).show();
        } else {
            //----- filename is derived from the melody metadata -----
            String filenameAtTop = MainActivity.aaScript.getFilenameFromMetadata();
            // When the stored filename differs from the derived one (ignoring case), the existing
            // file on disk is renamed to the new name, so only one copy remains. A missing old
            // file skips the rename.
            if ((MainActivity.aaScript.aaMelodyMetaData.filename != null) && (! filenameAtTop.equalsIgnoreCase(MainActivity.aaScript.aaMelodyMetaData.filename))) {
                //----- rename the old file -----
                String filenameToDelete = MainActivity.aaScript.aaMelodyMetaData.filename;
                File oldFileTxt = new File(aaActv.aaMelodiesPath + "/" + filenameToDelete);
                if (oldFileTxt.exists()) {
                    File newFileTxt = new File(aaActv.aaMelodiesPath + "/" + filenameAtTop);
                    if (! oldFileTxt.renameTo(newFileTxt)) {
                        Toast.makeText(aaActv, "ERROR saving file", Toast.LENGTH_SHORT).show();
                    } else {
                        MainActivity.aaScript.aaMelodyMetaData.filename = filenameAtTop;
                    }
                }
            }
            // Runs whether or not the rename succeeded, so the write below always targets the
            // derived filename.
            MainActivity.aaScriptFilename = filenameAtTop;
            MainActivity.aaScript.aaMelodyMetaData.filename = filenameAtTop;
            String melodyText = MainActivity.aaScript.toString();
            // The serialized text and the title are handed to the activity's asynchronous writer,
            // which takes the title from this static field.
            MainActivity.aaScriptTitleToWrite = MainActivity.aaScript.aaMelodyMetaData.title;
            aaActv.asyncWriteSelectedFileTxt(melodyText);
        }
    }

    private void onClickFileExport() {
        // Accidentals are assigned from the metadata before generating MusicXML. The XML is kept
        // in a static field, and a document named "m--.xml" with type text/xml is requested
        // through createFileWithSAF.
        MainActivity.aaScript.aaMelodyTokens.assignAccidentalsReal(MainActivity.aaScript.aaMelodyMetaData);
        String melodyXml = MainActivity.aaScript.generateMusicXml();
        MainActivity.aaScriptXmlToWrite = melodyXml;
        aaActv.createFileWithSAF("m--.xml","text/xml");
    }


    private void onClickManageMelodies() {
        //----- erase previous checks -----
        for (MelodyMetaData mdata: aaActv.aaListTitleInfo) {
            // Clears the selection flags so the multiple-choice list opens with nothing checked.
            mdata.selected = false;
        }
        Intent intent = new Intent(aaActv, ActivityListviewSelection.class);
        intent.putExtra(ActivityListviewSelection.CHOICE_MODE_PARAM, ActivityListviewSelection.CHOICE_MODE_MULTIPLE);
        aaActv.startActivity(intent);
    }

    private void onClickSaveToClipboard() {
        // A null script or an empty token list leaves the clipboard untouched.
        if ((MainActivity.aaScript == null) || (MainActivity.aaScript.aaMelodyTokens.isEmpty())) {
            Toast.makeText(aaActv, "No melody data to save", Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = new Dialog(aaActv);
            dialog.setContentView(R.layout.dialog_clipboard_save);
            final EditText editTextMelodyComment = dialog.findViewById(R.id.editClipboardSaveComment);
            //----- default comment is abbrev title plus date -----
            String tokenDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String defaultTitle = MainActivity.aaScript.aaMelodyMetaData.title;
            // The title is cut before its first "(" only when that parenthesis sits past index 2,
            // then to at most 20 characters. For example, "Moon River (v2)" becomes "Moon River "
            // with its trailing space, while "(A) tune" stays whole.
            int posOpenParen = MainActivity.aaScript.aaMelodyMetaData.title.indexOf("(");
            if (posOpenParen > 2) {
                defaultTitle = defaultTitle.substring(0, posOpenParen);
            }
            if (defaultTitle.length() > 20) {
                defaultTitle = defaultTitle.substring(0, 20);
            }
            editTextMelodyComment.setText(defaultTitle + " " + tokenDate);

            Button buttonCancel = dialog.findViewById(R.id.buttonClipboardCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSave = dialog.findViewById(R.id.buttonClipboardSave);
            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String melodyComment = editTextMelodyComment.getText().toString().trim();
                    // A trailing newline is added to the serialized melody before any encoding.
                    String melodyData = MainActivity.aaScript.toString() + "\n";
                    //----- a comment starting with '_' keeps the data as plain text -----
                    if ((melodyComment.length() > 0) && (melodyComment.charAt(0) == '_')) {
                    } else {
                        // Reached unless the comment begins with '_'. The whole melody text is
                        // then hex-encoded, which getMelodyFromClipboard detects through its fixed
                        // marker string and decodes.
                        melodyData = Utils.convertStringToHex(melodyData);
                    }
                    if (melodyComment.length() > 0) {
                        // A non-empty comment becomes a first line "//comment", which
                        // getMelodyFromClipboard strips on reading.
                        melodyData = "//" + melodyComment + "\n" + melodyData;
                    }
                    Utils.writeTextToClipboard(aaActv, "MelodyNotepad data", melodyData);
                    Toast.makeText(aaActv, "Melody saved to clipboard", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onClickExportToClipboard() {
        if ((MainActivity.aaScript == null) || (MainActivity.aaScript.aaMelodyTokens.isEmpty())) {
            Toast.makeText(aaActv, "No melody data to export", Toast.LENGTH_SHORT).show();
        } else {
            // As for the file export, accidentals are assigned from the key signature first.
            MainActivity.aaScript.aaMelodyTokens.assignAccidentalsReal(MainActivity.aaScript.aaMelodyMetaData);
            // Unlike the save to clipboard, the MusicXML is written as it is, with no comment line
            // and no hex encoding.
            String melodyDataMusicXml = MainActivity.aaScript.generateMusicXml();
            Utils.writeTextToClipboard(aaActv,"Melody Notepad XML", melodyDataMusicXml);
            Toast.makeText(aaActv, "Melody exported to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickGetFromClipboard() {
        // Loads at once when the melody is empty or unmodified. Otherwise it asks first, and "No"
        // leaves everything unchanged.
        if ((MainActivity.aaScript.aaMelodyTokens.isEmpty()) || (! MainActivity.aaScript.aaMelodyTokens.aaMelodyModified)) {
            getMelodyFromClipboard();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aaActv);
            alertDialog
                    .setTitle("Get melody from clipboard")
                    .setMessage("\n\nThe current melody has unsaved modifications. Proceed anyway?")
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getMelodyFromClipboard();
                }
            });
            alertDialog.setNegativeButton("No", null);
            alertDialog.show();
        }
    }

    private void getMelodyFromClipboard() {
        // A null or empty clipboard text only shows a toast.
        String melodyStaccato = Utils.getTextFromClipboard(aaActv);
        if ((melodyStaccato == null) || (melodyStaccato.length() == 0)) {
            Toast.makeText(aaActv, "No melody in clipboard", Toast.LENGTH_SHORT).show();
        } else {
            //----- skip over an optional comment line -----
            if (melodyStaccato.startsWith("//")) {
                // The comment line is dropped only when its newline comes after index 2.
                // "//x\n..." loses its first line, but in "//\n..." the newline is at 2, so the
                // text is kept and then fails the format check unless it carries the marker.
                int ix = melodyStaccato.indexOf("\n");
                if (ix > 2) {
                    melodyStaccato = melodyStaccato.substring(ix + 1);
                }
            }
            //----- abort if not a valid staccato file -----
            if (! ((melodyStaccato.trim().startsWith("{{")) && (melodyStaccato.contains("TIT:")))) {
                if (! melodyStaccato.contains("5449543A")) {
                    Toast.makeText(aaActv, "Invalid melody format", Toast.LENGTH_SHORT).show();
                    melodyStaccato = null;
                } else {
                    melodyStaccato = Utils.convertHexToString(melodyStaccato);
                }
            }
            //----- instantiate a new data structure from the staccato string -----
            if (melodyStaccato != null) {
                // The parsed script replaces the current melody. The undo stack is flushed because
                // its snapshots belong to the previous melody, and the view and cursor return to
                // the first token before the title, top bar and both views are refreshed.
                MainActivity.aaScript = new MelodyStaccato(melodyStaccato);
                MainActivity.aaUndoStack.flush();
                MainActivity.aaTextViewTitle.setText(MainActivity.getTitlePlusGenreNum());
                MainActivity.aaIxTokenStart = 0;
                MainActivity.setIndexCursor(0);
                MainActivity.refreshTopBarMelodyInfo();
                MainActivity.aaNotepadView.invalidate();
                MainActivity.aaAccidentalView.invalidate();
            }
        }
    }

    //================================================================================
    //======================== Help ==================================================
    //================================================================================

    private void onClickMenuTrigram() {
        // Help popup, built per click and anchored to its label.
        View menuHelpView = aaActv.findViewById(R.id.textViewMenuTrigram);
        if (menuHelpView != null) {
            PopupMenu popup = new PopupMenu(aaActv, menuHelpView);
            popup.setGravity(Gravity.TOP);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_trigram, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_settings: {
                            // Each checkbox is prefilled from its setting. OK copies both values
                            // back and persists each through its shared-preference setter, and
                            // Cancel discards the changes.
                            final Dialog dialogSettings = new Dialog(aaActv);
                            dialogSettings.setContentView(R.layout.dialog_settings);
                            dialogSettings.setTitle("Settings");
                            final CheckBox checkboxPianoSoundNewNote = dialogSettings.findViewById(R.id.checkBoxPianoSoundsOnNewNote);
                            if (aaActv.aaSettings.aaPlayPianoSoundOnNewNote) {
                                checkboxPianoSoundNewNote.setChecked(true);
                            }
                            final CheckBox checkboxPianoSoundSetCursor = dialogSettings.findViewById(R.id.checkBoxPianoSoundsOnSetCursor);
                            if (aaActv.aaSettings.aaPlayPianoSoundOnSetCursor) {
                                checkboxPianoSoundSetCursor.setChecked(true);
                            }

                            Button buttonCancel = dialogSettings.findViewById(R.id.buttonSettingsCancel);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogSettings.dismiss();
                                }
                            });
                            Button buttonOk = dialogSettings.findViewById(R.id.buttonSettingsOk);
                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    aaActv.aaSettings.aaPlayPianoSoundOnNewNote = checkboxPianoSoundNewNote.isChecked();
                                    aaActv.aaSettings.setSharedPrefPianoSoundOnNewNote();
                                    aaActv.aaSettings.aaPlayPianoSoundOnSetCursor = checkboxPianoSoundSetCursor.isChecked();
                                    aaActv.aaSettings.setSharedPrefPianoSoundOnSetCursor();
                                    dialogSettings.dismiss();
                                }
                            });

                            dialogSettings.show();
                            break;
                        }
                        case R.id.action_genres_define: {
                            final Dialog dialogGenres = new Dialog(aaActv);
                            dialogGenres.setContentView(R.layout.dialog_genres_define);
                            // Split the same way as in dialogGenreSelect. Missing or empty entries
                            // leave their fields blank.
                            final String[] genreNames = aaActv.aaSettings.aaGenres.split("\\^");
                            final EditText editGenre1 = dialogGenres.findViewById(R.id.editGenre1);
                            if (genreNames.length > 0) {
                                if ((genreNames[0] != null) && (genreNames[0].length() > 0)) {
                                    editGenre1.setText(genreNames[0]);
                                }
                            }
                            final EditText editGenre2 = dialogGenres.findViewById(R.id.editGenre2);
                            if (genreNames.length > 1) {
                                if ((genreNames[1] != null) && (genreNames[1].length() > 0)) {
                                    editGenre2.setText(genreNames[1]);
                                }
                            }
                            final EditText editGenre3 = dialogGenres.findViewById(R.id.editGenre3);
                            if (genreNames.length > 2) {
                                if ((genreNames[2] != null) && (genreNames[2].length() > 0)) {
                                    editGenre3.setText(genreNames[2]);
                                }
                            }
                            final EditText editGenre4 = dialogGenres.findViewById(R.id.editGenre4);
                            if (genreNames.length > 3) {
                                if ((genreNames[3] != null) && (genreNames[3].length() > 0)) {
                                    editGenre4.setText(genreNames[3]);
                                }
                            }
                            final EditText editGenre5 = dialogGenres.findViewById(R.id.editGenre5);
                            if (genreNames.length > 4) {
                                if ((genreNames[4] != null) && (genreNames[4].length() > 0)) {
                                    editGenre5.setText(genreNames[4]);
                                }
                            }

                            Button buttonCancel = dialogGenres.findViewById(R.id.buttonGenresCancel);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialogGenres.dismiss();
                                }
                            });
                            Button buttonOk = dialogGenres.findViewById(R.id.buttonGenresOk);
                            buttonOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The five names are trimmed and joined with '^', always
                                    // giving five fields. For example "Folk", "", "Jazz", "", ""
                                    // gives "Folk^^Jazz^^", which dialogGenreSelect splits back
                                    // into three entries.
                                    String genre1, genre2, genre3, genre4, genre5;
                                    genre1 = editGenre1.getText().toString();
                                    genre2 = editGenre2.getText().toString();
                                    genre3 = editGenre3.getText().toString();
                                    genre4 = editGenre4.getText().toString();
                                    genre5 = editGenre5.getText().toString();
                                    genre1 = (genre1 == null) ? "" : genre1.trim();
                                    genre2 = (genre2 == null) ? "" : genre2.trim();
                                    genre3 = (genre3 == null) ? "" : genre3.trim();
                                    genre4 = (genre4 == null) ? "" : genre4.trim();
                                    genre5 = (genre5 == null) ? "" : genre5.trim();
                                    aaActv.aaSettings.aaGenres = genre1 + "^" + genre2 + "^" + genre3 + "^" + genre4 + "^" + genre5;
                                    aaActv.aaSettings.setSharedPrefGenres();
                                    dialogGenres.dismiss();
                                }
                            });

                            dialogGenres.show();
                            break;
                        }
                        case R.id.action_help:
                            // Help content is shown in its own activity.
                            Intent intent = new Intent(aaActv, ActivityHelp.class);
                            aaActv.startActivity(intent);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            popup.show();
        }
    }
}
