/*
 * Writes and edits melodies by tapping toolbar cells and staff positions. It then checks the token
 * text, the cursor and scroll indices, the selection bounds, the clipboard, undo and the toast
 * messages. In the token text each token follows a space, and bar and repeat tokens start a new
 * line, which is why expected strings hold new lines before them. A tap on the staff in the
 * cursor's column writes the current tool at that pitch. A tap in any other column only moves the
 * cursor, so tests often tap B4 just to place it.
 */
package apps.simrd.melodynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing and editing a melody, driven by touches on the toolbars and the staff. */
public class EditingTest extends AppTestBase
{
	/**
	 * A header with title, genre 1 and tempo 100. Tests append tokens to it and load the result;
	 * tokens() shows only the tokens, not the header.
	 */
	private static final String MELODY = "{{ TIT:Test GENRE:1 T100 }}\n";

	/**
	 * Menu items are white when they can be used and medium gray when they cannot, as the cut,
	 * copy, paste and undo checks show, so their text color tells their state.
	 */
	private int textColor(int id)
	{
		return ((TextView)activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void toolSelectionHighlightsTheCellAndChoosesWhatIsWritten()
	{
		start();
		ToolBarsView tv = MainActivity.aaToolbarsView;
		// The default tool is the cell at column 1, row 2, which writes quarter notes: a first
		// staff tap at G4 gives G4q.
		assertEquals(1, tv.aaIndexToolbarCol);
		assertEquals(2, tv.aaIndexToolbarRow);
		toolbar(2, 3);			// eighth rest
		Bitmap screen = draw();
		int[] loc = new int[2];
		tv.getLocationInWindow(loc);
		// The selected cell is drawn yellow just inside its top-left corner, here 2 columns and 3
		// rows in plus 2 px. The default cell it replaced no longer is.
		assertEquals(Color.YELLOW, screen.getPixel(loc[0] + 2 * tv.aaColumnWidth + 2, loc[1] + 3 * tv.aaRowHeight + 2));
		assertNotEquals(Color.YELLOW, screen.getPixel(loc[0] + tv.aaColumnWidth + 2, loc[1] + 2 * tv.aaRowHeight + 2));
		// The eighth rest is written as Ri whatever pitch is tapped.
		staff(0, "B4");
		toolbar(3, 1);			// dotted quarter
		staff(1, "C5");
		toolbar(1, 6);			// 64th
		staff(2, "E3");
		toolbar(2, 6);			// forward repeat
		staff(3, "B4");
		toolbar(3, 6);			// backward repeat
		staff(4, "B4");
		toolbar(3, 7);			// backward and forward repeat
		staff(5, "B4");
		toolbar(3, 5);			// bar
		staff(6, "B4");
		// Each tool writes its token at the cursor: the dotted quarter gives C5q., the 64th gives
		// E3x, and then come the three repeat signs and a bar.
		assertEquals(" Ri C5q. E3x\n |:\n :|\n :|:\n |", tokens());
	}

	@Test
	public void tapsOnTheStaffWriteNotesAndBeamEighths()
	{
		start();
		staff(0, "G4");
		toolbar(3, 3);			// beamed eighth
		staff(1, "A4");
		staff(2, "B4");
		// With the beamed eighth tool the first eighth has no underscore; the next one gets '_'
		// before it, joining it to the eighth before.
		assertEquals(" G4q A4i _B4i", tokens());
		// The cursor rests after the last token, at index 3 for three tokens.
		assertEquals(3, MainActivity.aaIxCur);
		// a tap in another column only moves the cursor, never past the end
		staff(1, "C5");
		assertEquals(1, MainActivity.aaIxCur);
		staff(9, "C5");
		// A tap past the end puts the cursor just after the last token instead of at column 9.
		assertEquals(3, MainActivity.aaIxCur);
		assertEquals(" G4q A4i _B4i", tokens());
		// beamed 16ths beam together, but not with the eighths
		toolbar(3, 4);
		staff(3, "C5");
		staff(4, "D5");
		// C5s carries no '_' because the token before it is an eighth, so the 16ths start a group
		// of their own.
		assertEquals(" G4q A4i _B4i C5s _D5s", tokens());
	}

	@Test
	public void writingPastTheLastColumnScrollsTheView()
	{
		start();
		int columns = MainActivity.aaNotepadView.aaNumColumns;
		for(int i = 0; i < columns + 3; i++)
			staff(MainActivity.aaIxCur, "B4");
		assertEquals(columns + 3, MainActivity.aaScript.aaMelodyTokens.size());
		assertTrue(MainActivity.aaIxTokenStart > 0);
		assertTrue(MainActivity.aaIxCur < columns - 1);
		// The first shown token plus the cursor column equals the token count. The cursor
		// therefore stays after the last token while the view scrolls, and it stays short of the
		// last visible column.
		assertEquals(columns + 3, MainActivity.aaIxTokenStart + MainActivity.aaIxCur);
	}

	@Test
	public void doubleTapReplacesTheTokenKeepingAccidentalAndTie()
	{
		start();
		load(MELODY + " C5q- C5q D5q");
		doubleTapStaff(0, "A4");
		// A different pitch with the quarter tool gives a plain A4q; the tie of C5q- is dropped.
		assertEquals(" A4q C5q D5q", tokens());
		load(MELODY + " C#5q- C5q D5q");
		toolbar(1, 1);			// half note
		doubleTapStaff(0, "C5");
		// The same pitch with the half tool keeps both the sharp and the tie of C#5q-.
		assertEquals(" C#5h- C5q D5q", tokens());
		// a double tap away from the cursor replaces nothing
		doubleTapStaff(2, "A4");
		assertEquals(" C#5h- C5q D5q", tokens());
	}

	@Test
	public void swipesScrollALongMelodyAndResetAShortOne()
	{
		start();
		StringBuilder sb = new StringBuilder(MELODY);
		for(int i = 0; i < 30; i++)
			sb.append(" B4q");
		load(sb.toString());
		NotepadView nv = MainActivity.aaNotepadView;
		// Finger travel becomes tokens by the ratio of columns to view width. For example, with 40
		// px columns, 12 columns and a 500 px wide view, 9 × 40 × 12 / 500 = 8.64, which is
		// truncated to 8 tokens.
		int columnsSwiped = (int)(9 * nv.aaColumnWidth * nv.aaNumColumns / nv.aaWidth);
		swipe(10.5f, 1.5f);		// 9 columns to the left
		assertEquals(columnsSwiped, MainActivity.aaIxTokenStart);
		swipe(1.5f, 10.5f);		// back
		assertEquals(0, MainActivity.aaIxTokenStart);
		swipe(1, 9);			// back at the start: stays there
		assertEquals(0, MainActivity.aaIxTokenStart);
		// Three long swipes to the left stop once the last token is aaNumColumns - 2 columns from
		// the start, so 30 tokens end at start index 30 - (columns - 2).
		swipe(11, 0);
		swipe(11, 0);
		swipe(11, 0);
		assertEquals(30 - (MainActivity.aaNotepadView.aaNumColumns - 2), MainActivity.aaIxTokenStart);

		load(MELODY + " B4q C5q D5q");
		staff(2, "B4");
		// Three tokens fit the view, so a swipe puts the scroll back at 0 and also moves the
		// cursor to column 0.
		swipe(1, 10);
		assertEquals(0, MainActivity.aaIxTokenStart);
		assertEquals(0, MainActivity.aaIxCur);
	}

	@Test
	public void selectionCutCopyAndPaste()
	{
		start();
		load(MELODY + " C5q D5q E5q F5q G5q");
		// The first long press at column 1 selects from token 1 to the end, where stop 5 is the
		// token count. The second press, at column 2, sets the stop to 3, so D5 and E5 are
		// selected and the stop is exclusive.
		longPressStaff(1);
		assertEquals(1, MainActivity.aaIxTokSegmentStart);
		assertEquals(5, MainActivity.aaIxTokSegmentStop);
		longPressStaff(2);
		assertEquals(3, MainActivity.aaIxTokSegmentStop);
		assertEquals(Color.WHITE, textColor(R.id.textViewMenuCut));
		assertEquals(Color.WHITE, textColor(R.id.textViewMenuCopy));
		click(R.id.textViewMenuCut);
		assertEquals(" C5q F5q G5q", tokens());
		assertEquals(2, MainActivity.aaClipboard.size());
		assertEquals(Color.WHITE, textColor(R.id.textViewMenuPaste));
		staff(2, "B4");			// cursor on G5
		// Paste inserts the clipboard tokens before the cursor token, G5.
		click(R.id.textViewMenuPaste);
		assertEquals(" C5q F5q D5q E5q G5q", tokens());

		// copy keeps the melody; a tap elsewhere drops a selection
		longPressStaff(0);
		staff(3, "B4");
		// -1 means there is no selection.
		assertEquals(-1, MainActivity.aaIxTokSegmentStart);
		longPressStaff(0);
		// After two long presses on column 0, copy holds all five tokens.
		longPressStaff(0);
		click(R.id.textViewMenuCopy);
		assertEquals(5, MainActivity.aaClipboard.size());
		assertEquals(" C5q F5q D5q E5q G5q", tokens());
	}

	@Test
	public void pastedTokensAreCopiesOfTheClipboard()
	{
		start();
		load(MELODY + " C5q D5q");
		longPressStaff(0);
		longPressStaff(0);
		click(R.id.textViewMenuCopy);
		staff(2, "B4");
		click(R.id.textViewMenuPaste);
		// After paste the cursor is on the first pasted token, so the sharp lands on that C5.
		toolbar(0, 7);			// sharp on the pasted C
		assertEquals(" C5q D5q C#5q D5q", tokens());
		staff(4, "B4");
		click(R.id.textViewMenuPaste);
		assertEquals(" C5q D5q C#5q D5q C5q D5q", tokens());
		// Sharpening the pasted token changed neither the clipboard nor the second paste, so paste
		// inserts copies of the clipboard tokens.
		assertEquals(' ', MainActivity.aaClipboard.get(0).accidentalDisplay);
	}

	@Test
	public void undoRestoresMelodyAndCursor()
	{
		start();
		// With an empty history, undo only shows a toast.
		click(R.id.textViewMenuUndo);
		assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());
		staff(0, "G4");
		staff(1, "A4");
		assertEquals(Color.WHITE, textColor(R.id.textViewMenuUndo));
		toolbar(0, 5);			// delete at the cursor: nothing there
		staff(0, "B4");
		toolbar(0, 7);			// sharp
		assertEquals(" G#4q A4q", tokens());
		// Undo runs newest first: the sharp, then the delete that changed nothing but still counts
		// as a step, then each written note. After each note is undone, the cursor goes back to
		// where it was before that note was written.
		click(R.id.textViewMenuUndo);
		assertEquals(" G4q A4q", tokens());
		click(R.id.textViewMenuUndo);
		assertEquals(" G4q A4q", tokens());	// the delete past the end changed nothing
		click(R.id.textViewMenuUndo);
		assertEquals(" G4q", tokens());
		assertEquals(1, MainActivity.aaIxCur);
		click(R.id.textViewMenuUndo);
		assertEquals("", tokens());
		assertEquals(0, MainActivity.aaIxCur);
		// The item turns gray once nothing is left to undo.
		assertEquals(MainActivity.aaColorMediumGray, textColor(R.id.textViewMenuUndo));
	}

	@Test
	public void tieAndTripletToolsCheckTheFollowingNotes()
	{
		start();
		load(MELODY + " C5q D5q | D5q E5i E5i E5q E5i");
		// The cursor starts on C5q, which cannot tie to D5q. D5q can tie across the bar to D5q, so
		// a tie only joins notes of the same pitch.
		toolbar(0, 0);			// tie C5 to D5: not applicable
		assertEquals("Tie not applicable", ShadowToast.getTextOfLatestToast());
		staff(1, "B4");
		toolbar(0, 0);			// D5 tied across the bar
		assertEquals(" C5q D5q-\n | D5q E5i E5i E5q E5i", tokens());
		// The tie tool toggles: a second use removes the tie.
		toolbar(0, 0);
		assertEquals(" C5q D5q\n | D5q E5i E5i E5q E5i", tokens());
		staff(4, "B4");
		// Column 4 is the first E5i. The three notes from it are not equal eighths, so they cannot
		// form a triplet.
		toolbar(0, 1);			// E5i E5i E5q: not applicable
		assertEquals("Triplet not applicable", ShadowToast.getTextOfLatestToast());
		staff(6, "B4");
		// From column 6 only one token follows, while a triplet needs two more notes.
		toolbar(0, 1);
		assertEquals("Missing 2 notes ahead", ShadowToast.getTextOfLatestToast());
		load(MELODY + " E5i E5i E5i");
		toolbar(0, 1);
		// A valid triplet marks only its first token, and a second use of the tool clears the
		// mark.
		assertTrue(MainActivity.aaScript.aaMelodyTokens.get(0).isTripletStart);
		toolbar(0, 1);
		assertEquals(" E5i E5i E5i", tokens());
	}

	@Test
	public void voltaBracketsGoOnTheNearestBarToTheLeft()
	{
		start();
		load(MELODY + " C5q | D5q | E5q F5q");
		staff(4, "B4");			// on E5
		// Tokens are C5q, bar, D5q, bar, E5q, F5q. Cell 0,2 sets volta 1 on the bar at index 3,
		// the nearest bar to the left of E5.
		toolbar(0, 2);
		assertEquals(1, MainActivity.aaScript.aaMelodyTokens.get(3).voltaBracket);
		toolbar(0, 3);			// the other number switches it
		assertEquals(2, MainActivity.aaScript.aaMelodyTokens.get(3).voltaBracket);
		toolbar(0, 3);			// the same number clears it
		assertEquals(0, MainActivity.aaScript.aaMelodyTokens.get(3).voltaBracket);
		assertEquals(0, MainActivity.aaScript.aaMelodyTokens.get(1).voltaBracket);
	}

	@Test
	public void backspaceDeleteAndAccidentals()
	{
		start();
		load(MELODY + " C5q D5q E5q F5q");
		staff(2, "B4");
		// Backspace removes the token before the cursor and moves the cursor back one. Delete
		// removes the token at the cursor, so the cursor then sits on F5.
		toolbar(0, 4);			// backspace removes D5
		assertEquals(" C5q E5q F5q", tokens());
		assertEquals(1, MainActivity.aaIxCur);
		toolbar(0, 5);			// delete removes E5
		assertEquals(" C5q F5q", tokens());
		// A sharp followed by a flat leaves only the flat. A natural replaces it, and a second
		// natural removes it.
		toolbar(0, 7);
		toolbar(1, 7);
		assertEquals(" C5q Fb5q", tokens());
		toolbar(2, 7);
		assertEquals(" C5q Fn5q", tokens());
		toolbar(2, 7);
		assertEquals(" C5q F5q", tokens());
		// accidentals only go on notes
		load(MELODY + " C5q | D5q");
		// The cursor is on the bar token, and the sharp leaves it as it is.
		staff(1, "B4");
		toolbar(0, 7);
		assertEquals(" C5q\n | D5q", tokens());
	}

	@Test
	public void goToMeasureShowsTheMelodyFromThatBar()
	{
		start();
		load(MELODY + " C5q | D5q | E5q | F5q");
		click(R.id.textViewMenuGoMeasure);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar seek = dialog.findViewById(R.id.seekBarMeasureNum);
		// For this four-measure melody, progress 75 is shown as measure 3 and progress 0 as
		// measure 1.
		seek.setProgress(75);
		assertEquals("Measure 3", ((TextView)dialog.findViewById(R.id.textViewMeasureNum)).getText().toString());
		dialog.findViewById(R.id.buttonGo).performClick();
		// The view starts at token 3, the bar that opens measure 3, and the cursor is at column 0.
		assertEquals(3, MainActivity.aaIxTokenStart);
		assertEquals(0, MainActivity.aaIxCur);
		click(R.id.textViewMenuGoMeasure);
		dialog = ShadowDialog.getLatestDialog();
		((SeekBar)dialog.findViewById(R.id.seekBarMeasureNum)).setProgress(0);
		assertEquals("Measure 1", ((TextView)dialog.findViewById(R.id.textViewMeasureNum)).getText().toString());
		dialog.findViewById(R.id.buttonGo).performClick();
		assertEquals(0, MainActivity.aaIxTokenStart);
	}
}
