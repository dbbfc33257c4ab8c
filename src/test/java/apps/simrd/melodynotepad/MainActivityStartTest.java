/*
 * Starts the app, saves its drawn screen as a PNG and checks the opening state: the three demo
 * melody titles in list order, an empty key label, Undo, Cut, Copy and Paste drawn in medium gray,
 * and the piano sounds marked loaded after an idle of 2100.
 */
package apps.simrd.melodynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start: MainActivity in its host, its screen drawn into target/screen.png. */
public class MainActivityStartTest extends AppTestBase
{
	@Test
	public void startShowsTopBarStaffToolbarsAndDemoMelodies() throws Exception
	{
		start();
		Bitmap screen = draw();
		try(FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality value 100 has no effect on the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] ids = { R.id.textViewMenuFile, R.id.textViewMenuAttributes, R.id.textViewMenuUndo, R.id.textViewMenuCut,
				R.id.textViewMenuCopy, R.id.textViewMenuPaste, R.id.textViewMenuGoMeasure, R.id.textViewMenuKey,
				R.id.textViewTitle, R.id.textViewMenuTrigram };
		// Builds a line such as [File][Attributes]... from the ten top-bar labels, printed only
		// for inspection and never asserted.
		StringBuilder bar = new StringBuilder();
		for(int id : ids)
			bar.append('[').append(((TextView)activity.findViewById(id)).getText()).append(']');
		List<String> titles = new ArrayList<>();
		for(MelodyMetaData info : activity.aaListTitleInfo)
			titles.add(info.title);
		System.out.println("Top bar: " + bar);
		System.out.println("Melodies: " + titles);

		assertEquals(List.of("Brother John (French folk)", "Demo Melody", "Menuet (Suite in B minor)"), titles);
		assertEquals("Key: ", MainActivity.aaTextViewMelodyKey.getText().toString());
		int gray = activity.getResources().getColor(R.color.medium_gray);
		for(int id : new int[] { R.id.textViewMenuCut, R.id.textViewMenuCopy, R.id.textViewMenuPaste, R.id.textViewMenuUndo })
			assertEquals(gray, ((TextView)activity.findViewById(id)).getCurrentTextColor());
		// The loaded flag is checked only after this idle; it is not checked right after start.
		idle(2100);
		assertTrue(PianoPlayer.mSoundsLoaded);
	}
}
