/*
 * Drives the dialogs for melody attributes from the ♪ menu, and the settings, genre-name and help
 * entries of the ☰ menu, then checks the melody metadata, the top bar, stored preferences, drawn
 * pixels and played sounds. Each test calls start() first, because the helpers read the activity
 * and the static views it sets up. A helper opens a menu item through AppTestBase.menu, takes the
 * newest dialog from ShadowDialog, fills it and presses a button. The test can then ask whether
 * the dialog is still showing: a refused entry leaves it open with a toast, and an accepted one
 * closes it.
 */
package apps.simrd.melodynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The ♪ menu (melody attributes) and the ☰ menu (settings, genre names, help). */
public class AttributesTest extends AppTestBase
{
	/**
	 * Returns the newest dialog after the menu click, so this only works for items that open a
	 * dialog; for any other item an older dialog would come back.
	 */
	private Dialog attribute(String item)
	{
		menu(R.id.textViewMenuAttributes, item);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Same as attribute, but for the ☰ menu, whose items open the settings and genre-name dialogs.
	 */
	private Dialog trigram(String item)
	{
		menu(R.id.textViewMenuTrigram, item);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * performClick runs the button's handler at once; the short idle lets work that the handler
	 * posted to the paused main looper run before the test checks the result.
	 */
	private void pressButton(Dialog dialog, int buttonId)
	{
		dialog.findViewById(buttonId).performClick();
		idle(10);
	}

	/**
	 * Types the text into the Title dialog and presses OK. It returns that dialog so the caller
	 * can tell from isShowing() whether the title was refused.
	 */
	private Dialog title(String text)
	{
		Dialog dialog = attribute("Title");
		((EditText)dialog.findViewById(R.id.editTitle)).setText(text);
		pressButton(dialog, R.id.buttonTitleOk);
		return dialog;
	}

	@Test
	public void titleIsRequiredNewAndUnique()
	{
		start();
		// The underscore in TIT is shown as a space in the dialog, as the next assertion expects.
		load("{{ TIT:Old_song GENRE:3 }} C5q");
		Dialog dialog = attribute("Title");
		assertEquals("Old song", ((EditText)dialog.findViewById(R.id.editTitle)).getText().toString());
		pressButton(dialog, R.id.buttonCancelTitle);
		assertFalse(dialog.isShowing());
		// Each of these titles is refused and the dialog stays open: blanks only, the same title
		// differing only in case, and the title of an existing melody written in other case.
		assertTrue(title("  ").isShowing());
		assertEquals("A melody title is required", ShadowToast.getTextOfLatestToast());
		assertTrue(title("OLD SONG").isShowing());
		assertEquals("No modification entered to title", ShadowToast.getTextOfLatestToast());
		assertTrue(title("demo melody").isShowing());
		assertEquals("This title already exists", ShadowToast.getTextOfLatestToast());
		// An accepted title closes the dialog. The top bar then shows the title, two spaces and
		// the sign of the melody's genre, here genre 3.
		assertFalse(title("New song").isShowing());
		assertEquals("New song", MainActivity.aaScript.aaMelodyMetaData.title);
		assertEquals("New song  \u278c", MainActivity.aaTextViewTitle.getText().toString());
	}

	@Test
	public void authorIsSetAsTyped()
	{
		start();
		Dialog dialog = attribute("Author");
		((EditText)dialog.findViewById(R.id.editAuthor)).setText(" Anna M. ");
		pressButton(dialog, R.id.buttonAuthorOk);
		// The author is stored exactly as typed, leading and trailing spaces included, while genre
		// names are trimmed.
		assertEquals(" Anna M. ", MainActivity.aaScript.aaMelodyMetaData.author);
	}

	@Test
	public void genreShowsTheDefinedNamesAndSetsTheSign()
	{
		start();
		load("{{ TIT:Song GENRE:2 }} C5q");
		Dialog dialog = attribute("Genre");
		// A genre that has a name shows it in brackets after its number. Genre 4 has no name by
		// default, so only its number shows.
		assertEquals("Genre 1 (Miscellaneous)", ((RadioButton)dialog.findViewById(R.id.radioGenre1)).getText().toString());
		assertEquals("Genre 4", ((RadioButton)dialog.findViewById(R.id.radioGenre4)).getText().toString());
		assertTrue(((RadioButton)dialog.findViewById(R.id.radioGenre2)).isChecked());
		((RadioButton)dialog.findViewById(R.id.radioGenre5)).performClick();
		pressButton(dialog, R.id.buttonGenreOk);
		// After OK, genre 5's sign replaces genre 2's sign after the title. The sign's code point
		// rises with the genre number, two steps from genre 3 to genre 5.
		assertEquals(5, MainActivity.aaScript.aaMelodyMetaData.genre);
		assertEquals("Song  \u278e", MainActivity.aaTextViewTitle.getText().toString());
	}

	/**
	 * Draws the window and reads one pixel of the accidental strip, 45% across its width and
	 * rowOffset interlines below the strip's top. For example, a note at index 10 with offset 1.1
	 * is sampled 11.1 interlines down.
	 */
	private int stripPixel(String note, float rowOffset)
	{
		AccidentalView strip = MainActivity.aaAccidentalView;
		Bitmap screen = draw();
		int[] loc = new int[2];
		strip.getLocationInWindow(loc);
		float y = (MelodyStaccato.aaListArrayNotes.indexOf(note) + rowOffset) * strip.aaInterlineHeight;
		return screen.getPixel(loc[0] + (int)(strip.getWidth() * 0.45f), loc[1] + (int)y);
	}

	@Test
	public void keySetsTheTopBarTheStripAndTheNotesPitch()
	{
		start();
		Dialog dialog = attribute("Key");
		Spinner spinner = dialog.findViewById(R.id.spinner_melody_key);
		// Position 0 of the spinner means no accidental. The assertions show that position 2 gives
		// two sharps and position 8 gives one flat.
		assertEquals("No accidental", spinner.getSelectedItem().toString());
		spinner.setSelection(2);
		pressButton(dialog, R.id.buttonMelodyKeyOk);
		assertEquals("2#", MainActivity.aaScript.aaMelodyMetaData.keySignature);
		assertEquals("Key: 2#", MainActivity.aaTextViewMelodyKey.getText().toString());
		// With two sharps the strip marks the F and C rows in white and leaves G unmarked. The
		// offset 1.1 samples just below each named row.
		assertEquals(Color.WHITE, stripPixel("F5", 1.1f));		// sharps on F and C
		assertEquals(Color.WHITE, stripPixel("C5", 1.1f));
		assertNotEquals(Color.WHITE, stripPixel("G5", 1.1f));
		// The first tap writes F4. The second tap, in the same column, moves the cursor back onto
		// it. Once the async work started by toolbar cell 0,6 ends, exactly one F sharp 4 sample
		// has played, because the key raises F.
		staff(0, "F4");
		staff(0, "B4");			// the cursor back onto the new note
		idle(2100);
		toolbar(0, 6);
		waitForAsync();
		assertEquals(1, shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(R.raw.piano_f4sharp).size());

		dialog = attribute("Key");
		spinner = dialog.findViewById(R.id.spinner_melody_key);
		assertEquals("2#", spinner.getSelectedItem().toString());
		spinner.setSelection(8);
		pressButton(dialog, R.id.buttonMelodyKeyOk);
		assertEquals("Key: 1b", MainActivity.aaTextViewMelodyKey.getText().toString());
		// With one flat the B row is marked in pale yellow instead of white, sampled a little
		// lower at offset 1.3. The F mark of the previous key is gone.
		assertEquals(Color.rgb(255, 255, 160), stripPixel("B4", 1.3f));	// a flat on B
		assertNotEquals(Color.WHITE, stripPixel("F5", 1.1f));
		dialog = attribute("Key");
		((Spinner)dialog.findViewById(R.id.spinner_melody_key)).setSelection(0);
		pressButton(dialog, R.id.buttonMelodyKeyOk);
		// Position 0 stores an empty key signature, and the top bar keeps only its label.
		assertEquals("", MainActivity.aaScript.aaMelodyMetaData.keySignature);
		assertEquals("Key: ", MainActivity.aaTextViewMelodyKey.getText().toString());
	}

	@Test
	public void playSpeedChecksTheTempoRangeAndSetsItsTempo()
	{
		start();
		// The tempos on either side of 100 and 120 test the band edges: below 100 is slow, 100 to
		// 119 is medium, 120 and above is fast.
		int[] tempos = { 99, 100, 119, 120 };
		int[] checked = { R.id.radioSpeedSlow, R.id.radioSpeedMedium, R.id.radioSpeedMedium, R.id.radioSpeedFast };
		for(int i = 0; i < tempos.length; i++)
		{
			MainActivity.aaScript.aaMelodyMetaData.tempoBPM = tempos[i];
			Dialog dialog = attribute("Play speed");
			assertTrue(((RadioButton)dialog.findViewById(checked[i])).isChecked());
			pressButton(dialog, R.id.buttonPlaySpeedCancel);
		}
		// Choosing a band sets its fixed tempo: 80, 100 or 120 BPM.
		int[] choices = { R.id.radioSpeedSlow, R.id.radioSpeedMedium, R.id.radioSpeedFast };
		int[] set = { 80, 100, 120 };
		for(int i = 0; i < choices.length; i++)
		{
			Dialog dialog = attribute("Play speed");
			((RadioButton)dialog.findViewById(choices[i])).performClick();
			pressButton(dialog, R.id.buttonPlaySpeedOk);
			assertEquals(set[i], MainActivity.aaScript.aaMelodyMetaData.tempoBPM);
		}
	}

	@Test
	public void settingsAreStoredAndSoundNewNotesAndCursorMoves()
	{
		start();
		Dialog dialog = trigram("Settings");
		// Both checkboxes start unchecked. On OK they are stored in the melodynotepad preferences.
		CheckBox newNote = dialog.findViewById(R.id.checkBoxPianoSoundsOnNewNote);
		assertFalse(newNote.isChecked());
		newNote.performClick();
		((CheckBox)dialog.findViewById(R.id.checkBoxPianoSoundsOnSetCursor)).performClick();
		pressButton(dialog, R.id.buttonSettingsOk);
		SharedPreferences prefs = activity.getSharedPreferences("melodynotepad", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean(ConfigSettings.PREF_KEY_PIANO_SOUND_NEW_NOTE, false));
		assertTrue(prefs.getBoolean(ConfigSettings.PREF_KEY_PIANO_SOUND_SET_CURSOR, false));

		// tearDown and start rebuild the activity as a restart would, so the checkboxes that come
		// back checked must have been read from the stored preferences.
		tearDown();
		start();
		dialog = trigram("Settings");
		assertTrue(((CheckBox)dialog.findViewById(R.id.checkBoxPianoSoundsOnNewNote)).isChecked());
		assertTrue(((CheckBox)dialog.findViewById(R.id.checkBoxPianoSoundsOnSetCursor)).isChecked());
		pressButton(dialog, R.id.buttonSettingsCancel);
		idle(2100);
		// With both sounds on, writing C5 sounds it once, and moving the cursor back onto it
		// sounds it a second time.
		staff(0, "C5");
		assertEquals(1, shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(R.raw.piano_c5).size());
		staff(0, "B4");			// the cursor moves back onto C5
		assertEquals(2, shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(R.raw.piano_c5).size());
		// The double tap replaces C5 by E4. E4 sounds once and C5's count stays at 2, so the
		// replacement gives only the new-note sound.
		doubleTapStaff(0, "E4");		// replaces C5: the new note sounds once
		assertEquals(" E4q", tokens());
		assertEquals(1, shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(R.raw.piano_e4).size());
		assertEquals(2, shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(R.raw.piano_c5).size());
	}

	@Test
	public void genreNamesAreDefinedTrimmedAndShownInTheGenreDialog()
	{
		start();
		Dialog dialog = trigram("Define genres");
		String[] shown = new String[5];
		int[] ids = { R.id.editGenre1, R.id.editGenre2, R.id.editGenre3, R.id.editGenre4, R.id.editGenre5 };
		for(int i = 0; i < 5; i++)
			shown[i] = ((EditText)dialog.findViewById(ids[i])).getText().toString();
		// The five name fields come from the stored genre string. Genres 4 and 5 are empty by
		// default.
		assertEquals("Miscellaneous|Classic|Folk||", String.join("|", shown));
		((EditText)dialog.findViewById(R.id.editGenre4)).setText("  Jazz ");
		pressButton(dialog, R.id.buttonGenresOk);
		// The names are saved trimmed and joined by '^'. The empty name of genre 5 leaves a
		// trailing separator.
		assertEquals("Miscellaneous^Classic^Folk^Jazz^", activity.getSharedPreferences("melodynotepad", Context.MODE_PRIVATE)
				.getString(ConfigSettings.PREF_KEY_GENRES, null));
		dialog = attribute("Genre");
		// The new name appears in the Genre dialog's label straight away.
		assertEquals("Genre 4 (Jazz)", ((TextView)dialog.findViewById(R.id.radioGenre4)).getText().toString());
	}

	@Test
	public void helpShowsTheHelpPage()
	{
		start();
		menu(R.id.textViewMenuTrigram, "Help");
		// Help starts ActivityHelp instead of opening a dialog. Robolectric only records the
		// started activity, so the test builds it from the recorded intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());
		ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		// The WebView is the first child of the first child of the content view, so this lookup
		// depends on ActivityHelp's layout.
		WebView webView = (WebView)((ViewGroup)content.getChildAt(0)).getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertTrue(loaded.data.contains("<h2>Melody Notepad</h2>"));
		assertEquals("text/html", loaded.mimeType);
	}
}
