/*
 * Drives file handling from the File menu and the melody list screen. It covers new, open, save,
 * MusicXML export to a chosen document or to the clipboard, saving to and getting from the
 * clipboard as hex or plain text, and the manage screen's delete, duplicate and genre filter.
 * Robolectric only records the activities the app starts, so openList builds the list screen from
 * the last started intent, and the test taps its rows directly. waitForAsync then waits for the
 * background load, save or delete. The questions about discarding a modified melody are answered
 * through answer(). The melodies folder starts with the three example melodies that the counts
 * rely on.
 */
package apps.simrd.melodynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Melody files, MusicXML export and the clipboard, driven from the File menu and the list screen. */
public class FilesTest extends AppTestBase
{
	/**
	 * The list screen built by the last openList call; row and rows read from it, so openList must
	 * run before them.
	 */
	private ActivityListviewSelection list;

	private void file(String item)
	{
		menu(R.id.textViewMenuFile, item);
	}

	/**
	 * "Yes" presses the latest alert's positive button and any other text presses the negative
	 * one. The idle then runs what the answer posted.
	 */
	private void answer(String button)
	{
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(button.equals("Yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** opens the list screen that the app started */
	private ActivityListviewSelection openList()
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityListviewSelection.class.getName(), intent.getComponent().getClassName());
		list = Robolectric.buildActivity(ActivityListviewSelection.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * The ListView is measured and laid out by hand at 320 by 400 so that it creates its row
	 * views. Only rows that fit in that height exist, and the first child of each row is its text.
	 */
	private TextView row(int position)
	{
		ListView listView = list.findViewById(R.id.listviewSelection);
		listView.measure(0, 0);
		listView.layout(0, 0, 320, 400);
		return (TextView)((ViewGroup)listView.getChildAt(position)).getChildAt(0);
	}

	private List<String> rows()
	{
		List<String> texts = new ArrayList<>();
		ListView listView = list.findViewById(R.id.listviewSelection);
		for(int i = 0; i < listView.getAdapter().getCount(); i++)
			texts.add(row(i).getText().toString());
		return texts;
	}

	/**
	 * Sorted file names from the melodies folder, so contains and size checks do not depend on the
	 * listing order.
	 */
	private List<String> files()
	{
		String[] names = activity.aaMelodiesPath.list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/**
	 * The text of the first item of the primary clip; a clip must be present.
	 */
	private String clipboard()
	{
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Saving runs in the background, so the test waits before it checks files or toasts.
	 */
	private void save()
	{
		file("Save");
		waitForAsync();
	}

	@Test
	public void newMelodyAsksOnlyWhenModified()
	{
		start();
		load("{{ TIT:Kept }} C5q");
		file("New melody");
		assertEquals("", tokens());		// unmodified: replaced at once
		// Writing a note marks the melody modified, so New melody now asks first. No keeps the
		// melody; Yes clears both its tokens and its title.
		staff(0, "C5");
		file("New melody");
		answer("No");
		assertEquals(" C5q", tokens());
		file("New melody");
		answer("Yes");
		assertEquals("", tokens());
		assertEquals("", MainActivity.aaScript.aaMelodyMetaData.title);
	}

	@Test
	public void openListsTheMelodiesAndLoadsTheTappedOne()
	{
		start();
		file("Open");
		openList();
		// Each row shows the genre sign and the title, and, after ' | ', the author if there is
		// one.
		assertEquals(Arrays.asList(" \u278c Brother John (French folk) | Anonymous", " \u278a Demo Melody",
				" \u278b Menuet (Suite in B minor) | Johann Sebastian Bach"), rows());
		// In Open mode the rows have a light gray background and the delete button is hidden. A
		// tap loads the melody and finishes the list screen.
		assertEquals(Color.rgb(225, 225, 225), ((ColorDrawable)row(0).getBackground()).getColor());
		assertEquals(View.GONE, list.findViewById(R.id.layoutButtonDelete).getVisibility());
		row(0).performClick();
		waitForAsync();
		assertTrue(list.isFinishing());
		assertEquals("Brother John (French folk)", MainActivity.aaScript.aaMelodyMetaData.title);
		assertEquals("1b", MainActivity.aaScript.aaMelodyMetaData.keySignature);
		assertEquals("Brother John (French folk)  \u278c", MainActivity.aaTextViewTitle.getText().toString());
		assertTrue(tokens().startsWith(" F4q G4q A4q F4q\n |"));
		assertEquals("m--Brother_John_--2714146731.txt", MainActivity.aaScript.aaMelodyMetaData.filename);

		// a file that cannot be read keeps the current melody
		file("Open");
		openList();
		File demo = new File(activity.aaMelodiesPath, MelodyStaccato.EXAMPLE1_FILENAME);
		// Replacing the demo file with a folder of the same name makes reading it fail, and the
		// melody already loaded stays.
		assertTrue(demo.delete() && demo.mkdir());
		row(1).performClick();
		waitForAsync();
		assertEquals("Brother John (French folk)", MainActivity.aaScript.aaMelodyMetaData.title);
		assertTrue(tokens().startsWith(" F4q G4q A4q F4q\n |"));

		// a modified melody asks first
		staff(0, "C5");
		file("Open");
		answer("No");
		// Answering No starts no activity, so the list screen is not opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
		file("Open");
		answer("Yes");
		openList();
	}

	@Test
	public void saveWritesTheFileAndATitleChangeRenamesIt() throws Exception
	{
		start();
		staff(0, "C5");
		file("Save");
		// Saving needs a title, and the toast points to the ♪ menu where it is set.
		assertEquals("A melody title is required\n(\u266a in top menu bar)", ShadowToast.getTextOfLatestToast());
		MainActivity.aaScript.aaMelodyMetaData.title = "My tune";
		save();
		String name = MainActivity.aaScript.getFilenameFromMetadata();
		assertTrue(files().contains(name));
		assertEquals("Melody \"My tune\" saved", ShadowToast.getTextOfLatestToast());
		// A successful save clears the modified flag and adds the melody to the app's list, which
		// then holds 4 with the three examples.
		assertFalse(MainActivity.aaScript.aaMelodyTokens.aaMelodyModified);
		assertEquals(4, activity.aaListTitleInfo.size());
		// The file starts with the header, and the space in the title is written as an underscore.
		assertEquals("{{ TIT:My_tune", new String(Files.readAllBytes(new File(activity.aaMelodiesPath, name).toPath())).substring(0, 14));

		// opened from the list, renamed, saved: one file
		file("Open");
		openList();
		row(1).performClick();			// Demo Melody
		waitForAsync();
		menu(R.id.textViewMenuAttributes, "Title");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.editTitle)).setText("Demo renamed");
		dialog.findViewById(R.id.buttonTitleOk).performClick();
		save();
		// Saving the renamed demo removes its old file and writes the new name. The folder still
		// holds 4 files, so a rename does not leave a copy behind.
		assertFalse(files().contains("m--Demo_Melody--2846211039.txt"));
		assertTrue(files().contains(MainActivity.aaScript.getFilenameFromMetadata()));
		assertEquals(4, files().size());
		assertEquals(4, activity.aaListTitleInfo.size());

		// a failed write is reported, and the melody stays modified
		staff(0, "D5");
		File target = new File(activity.aaMelodiesPath, MainActivity.aaScript.getFilenameFromMetadata());
		// A folder at the target name makes the write fail. The toast reports the
		// FileNotFoundException, and the melody stays modified.
		assertTrue(target.delete() && target.mkdir());
		save();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
		assertTrue(MainActivity.aaScript.aaMelodyTokens.aaMelodyModified);
		// Writing to /dev/full fails for lack of space, so Utils.writeTextFileFromString must pass
		// the IOException on.
		assertThrows(IOException.class, () -> Utils.writeTextFileFromString("/dev/full", "storage full"));
	}

	@Test
	public void exportWritesMusicXmlToTheChosenDocument() throws Exception
	{
		start();
		load("{{ TIT:Tie AUT:Me KEY:#  }} F4q G4h- | G4q F4q- F4q");
		file("Export MusicXML");
		// Export asks a document picker for a result. The test acts as the picker and answers with
		// the URI of a temporary file.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
		assertEquals("text/xml", request.getType());
		assertEquals("m--.xml", request.getStringExtra(Intent.EXTRA_TITLE));
		File out = File.createTempFile("export", ".xml");
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		waitForAsync();
		assertEquals("Melody \"Tie\" exported", ShadowToast.getTextOfLatestToast());
		String xml = new String(Files.readAllBytes(out.toPath()));
		assertTrue(xml.contains("<work-title>Tie</work-title>"));
		assertTrue(xml.contains("<creator type=\"composer\">Me</creator>"));
		assertTrue(xml.contains("<measure number=\"2\""));
		// A quarter note lasts 4 divisions, so a half note has a duration of 8.
		assertTrue(xml.contains("<divisions>4</divisions>"));
		// The one-sharp key makes the written F4 an F with alter 1.
		assertTrue(xml.contains("<step>F</step>\n     <alter>1</alter>\n     <octave>4</octave>"));
		assertTrue(xml.contains("<duration>8</duration>\n    <type>half</type>"));
		// G4h- ties over the bar to G4q, and F4q- to the last F4q
		int starts = xml.split("<tied type=\"start\"/>", -1).length - 1;
		assertTrue(starts > 0);
		assertEquals(starts, xml.split("<tied type=\"stop\"/>", -1).length - 1);

		// cancelling the picker writes nothing
		out.delete();
		file("Export MusicXML");
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// With RESULT_CANCELED no background task starts and no file is created.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(MainActivity.aaAsyncInProgress);
		assertFalse(out.exists());
	}

	@Test
	public void exportToClipboardCopiesTheMusicXml()
	{
		start();
		file("Export MusicXML to clipboard");
		// The melody after start has no tokens, so there is nothing to export.
		assertEquals("No melody data to export", ShadowToast.getTextOfLatestToast());
		load("{{ TIT:Clip KEY:#  }} F4q");
		file("Export MusicXML to clipboard");
		assertTrue(clipboard().contains("<work-title>Clip</work-title>"));
		assertTrue(clipboard().contains("<step>F</step>\n     <alter>1</alter>"));	// F sharp from the key
	}

	@Test
	public void saveToClipboardAndGetFromClipboard()
	{
		start();
		file("Save to clipboard");
		assertEquals("No melody data to save", ShadowToast.getTextOfLatestToast());
		load("{{ TIT:Menuet_(Suite_in_B_minor) KEY:##  T100 }} B4i _C5i D5q");
		file("Save to clipboard");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText comment = dialog.findViewById(R.id.editClipboardSaveComment);
		// The default comment is the title cut where its bracket part begins, followed by two
		// spaces and today's date.
		assertEquals("Menuet  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), comment.getText().toString());
		dialog.findViewById(R.id.buttonClipboardSave).performClick();
		String hex = clipboard();
		// The clipboard holds '//' with the comment, then a new line and the melody text written
		// as hex.
		assertTrue(hex.startsWith("//Menuet  "));
		assertTrue(hex.contains("\n7B7B20544954"));	// "{{ TIT" in hex

		// Right after it was loaded the melody is unmodified, so New melody asks nothing, and Get
		// from clipboard brings back the title, key and tokens.
		file("New melody");
		file("Get from clipboard");
		assertEquals("Menuet (Suite in B minor)", MainActivity.aaScript.aaMelodyMetaData.title);
		assertEquals("2#", MainActivity.aaScript.aaMelodyMetaData.keySignature);
		assertEquals(" B4i _C5i D5q", tokens());

		// a comment starting with '_' keeps the text plain
		file("Save to clipboard");
		dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.editClipboardSaveComment)).setText("_plain");
		dialog.findViewById(R.id.buttonClipboardSave).performClick();
		// A comment starting with '_' puts the melody text after it as plain text, header and
		// underscores included.
		assertTrue(clipboard().startsWith("//_plain\n{{ TIT:Menuet_(Suite_in_B_minor)"));
		staff(0, "C5");			// modified: asks first
		file("Get from clipboard");
		answer("Yes");
		assertEquals(" B4i _C5i D5q", tokens());

		// any character comes back, as do texts with one byte per character
		MainActivity.aaScript.aaMelodyMetaData.title = "Caf\u00e9 \u20ac";
		file("Save to clipboard");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonClipboardSave).performClick();
		file("Get from clipboard");
		assertEquals("Caf\u00e9 \u20ac", MainActivity.aaScript.aaMelodyMetaData.title);
		// Hex with one byte per character is read as well, giving the title asserted next.
		Utils.writeTextToClipboard(activity, "x", "7B7B205449543A436166E9207D7D20433571\n");
		file("Get from clipboard");
		assertEquals("Caf\u00e9", MainActivity.aaScript.aaMelodyMetaData.title);
	}

	@Test
	public void getFromClipboardRejectsEmptyAndOtherText()
	{
		start();
		// An empty clipboard and text that is not a melody give different toasts. Plain text that
		// starts with a header is loaded as it is.
		Utils.clearClipboard(activity);
		file("Get from clipboard");
		assertEquals("No melody in clipboard", ShadowToast.getTextOfLatestToast());
		Utils.writeTextToClipboard(activity, "x", "shopping list");
		file("Get from clipboard");
		assertEquals("Invalid melody format", ShadowToast.getTextOfLatestToast());
		Utils.writeTextToClipboard(activity, "x", "{{ TIT:Plain }} E5h");
		staff(0, "C5");
		file("Get from clipboard");
		answer("Yes");
		assertEquals(" E5h", tokens());
		click(R.id.textViewMenuUndo);	// the undo steps of the melody before are gone
		assertEquals(" E5h", tokens());
	}

	@Test
	public void manageDeletesAndDuplicatesSelectedMelodies()
	{
		start();
		file("Manage melodies");
		openList();
		// With nothing selected both buttons only show a toast. Duplicate needs exactly one
		// selected melody.
		list.findViewById(R.id.buttonDeleteMelodies).performClick();
		assertEquals("No melodies selected", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.buttonDuplicateMelody).performClick();
		assertEquals("No melody selected", ShadowToast.getTextOfLatestToast());
		row(1).performClick();
		// In manage mode a tap selects a row, which turns black, and a second tap unselects it.
		assertEquals(Color.BLACK, ((ColorDrawable)row(1).getBackground()).getColor());
		row(0).performClick();
		list.findViewById(R.id.buttonDuplicateMelody).performClick();
		assertEquals("More than one melody selected", ShadowToast.getTextOfLatestToast());
		row(0).performClick();			// unselected again
		list.findViewById(R.id.buttonDuplicateMelody).performClick();
		answer("Yes");
		waitForAsync();
		// The copy's title gets '-2', and its file name is the one a melody with that title would
		// get.
		assertTrue(files().contains(new MelodyStaccato("{{ TIT:Demo_Melody-2 }}").getFilenameFromMetadata()));
		assertEquals(4, activity.aaListTitleInfo.size());

		file("Manage melodies");
		openList();
		row(1).performClick();			// Demo Melody
		row(2).performClick();			// Demo Melody-2
		list.findViewById(R.id.buttonDeleteMelodies).performClick();
		// The alert title counts the selected melodies.
		assertEquals("Delete 2 melodies", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer("Yes");
		waitForAsync();
		assertEquals("2 melodies deleted", ShadowToast.getTextOfLatestToast());
		// Two of the four files remain, and the app's list shrinks to match.
		assertEquals(2, files().size());
		assertEquals(2, activity.aaListTitleInfo.size());
	}

	@Test
	public void genreFilterHidesAndShowsAGenre()
	{
		start();
		file("Manage melodies");
		openList();
		TextView genre2 = list.findViewById(R.id.textViewGenre2);
		// A check mark before genre 2's sign means its melodies are shown. A tap turns it into a
		// cross and hides the Menuet row; a second tap shows the row again.
		assertEquals("\u2714\u278b", genre2.getText().toString());
		genre2.performClick();
		waitForAsync();
		assertEquals("\u2718\u278b", genre2.getText().toString());
		assertEquals(2, rows().size());
		assertFalse(rows().toString().contains("Menuet"));
		genre2.performClick();
		waitForAsync();
		assertEquals("\u2714\u278b", genre2.getText().toString());
		assertEquals(3, rows().size());
	}
}
