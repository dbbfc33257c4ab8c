/*
 * Drives playback through the toolbar play cell and checks it by counting how often each piano
 * sample was played on the shadowed SoundPool. The shared play helper starts the app, loads a
 * melody and taps play. Tests then check which views hide and reappear, where the cursor ends, and
 * the wall time a melody takes. Playback is guarded three ways: sounds not yet loaded, an
 * operation already running, or a melody with no note.
 */
package apps.simrd.melodynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Playing a melody from the toolbar's play cell (column 0, row 6) on the piano samples. */
public class PlayTest extends AppTestBase
{
	/**
	 * Counts every playback of one raw sample so far, so repeats and second passes add up.
	 */
	private int plays(int rawId)
	{
		return shadowOf(PianoPlayer.mSoundPool).getResourcePlaybacks(rawId).size();
	}

	/** starts the app, loads the melody, waits for the piano sounds and taps play */
	private void play(String melody)
	{
		start();
		load(melody);
		idle(2100);
		toolbar(0, 6);
	}

	@Test
	public void playSoundsEachNoteWithKeyTiesAndRepeat()
	{
		// With two sharps, F4 and C5 play as F#4 and C#5. The repeat sign plays the first part
		// twice: F#4, C#5 and G4 each sound 2 times. The tie joins G4q- to the next G4q, so G4
		// sounds once per pass. B4 after the repeat sounds once, and plain F4 never sounds.
		play("{{ TIT:Play KEY:##  T120 }} F4q C5q | G4q- | G4q :| B4q");
		assertTrue(activity.aaPlayMode);
		waitForAsync();
		assertEquals(2, plays(R.raw.piano_f4sharp));
		assertEquals(2, plays(R.raw.piano_c5sharp));
		assertEquals(2, plays(R.raw.piano_g4));
		assertEquals(1, plays(R.raw.piano_b4));
		assertEquals(0, plays(R.raw.piano_f4));
		// back where play started, with the editing views
		assertFalse(activity.aaPlayMode);
		assertEquals(0, MainActivity.aaIxTokenStart + MainActivity.aaIxCur);
		assertEquals(View.VISIBLE, MainActivity.aaToolbarsView.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.aaAccidentalView.getVisibility());
		assertEquals(View.VISIBLE, activity.aaTextViewMenuAttributes.getVisibility());
		draw();
		// After play ends the editing views are back, and the staff is drawn with 12 columns
		// again.
		assertEquals(12, MainActivity.aaNotepadView.aaNumColumns);
	}

	@Test
	public void playModeHidesTheEditingViewsAndATapStopsIt()
	{
		play("{{ T80 }} C5w D5w E5w F5w");
		draw();
		// With the toolbars gone during play, the staff widens to 17 columns.
		assertEquals(17, MainActivity.aaNotepadView.aaNumColumns);
		assertEquals(View.GONE, MainActivity.aaToolbarsView.getVisibility());
		assertEquals(View.GONE, MainActivity.aaAccidentalView.getVisibility());
		for(int id : new int[] { R.id.textViewMenuCut, R.id.textViewMenuCopy, R.id.textViewMenuPaste, R.id.textViewMenuUndo,
				R.id.textViewMenuGoMeasure, R.id.textViewMenuAttributes, R.id.textViewMenuFile, R.id.textViewMenuTrigram })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		// Tapping the staff mid-play stops it, so only the first note, C5, has sounded and F5
		// never does.
		staff(3, "B4");
		assertFalse(activity.aaPlayMode);
		assertEquals(View.VISIBLE, MainActivity.aaToolbarsView.getVisibility());
		waitForAsync();
		assertEquals(1, plays(R.raw.piano_c5));
		assertEquals(0, plays(R.raw.piano_f5));
	}

	@Test
	public void playStartsAtTheCursorAndTakesTheSecondEnding()
	{
		start();
		load("{{ T120 }} B3q |: C5q 1| D5q 2:| E5q");
		// This staff tap sets where play starts, so B3 before it is skipped. C5 sounds on both
		// passes, D5 only on the first ending and E5 after the second, and the cursor returns to
		// index 2.
		staff(2, "B4");
		idle(2100);
		toolbar(0, 6);
		waitForAsync();
		assertEquals(0, plays(R.raw.piano_b3));
		assertEquals(2, plays(R.raw.piano_c5));
		assertEquals(1, plays(R.raw.piano_d5));
		assertEquals(1, plays(R.raw.piano_e5));
		assertEquals(2, MainActivity.aaIxTokenStart + MainActivity.aaIxCur);
	}

	@Test
	public void enharmonicNotesUseTheSharpNamedKeysAndRestsAreSilent()
	{
		// Enharmonic spellings map to the sharp-named samples: E#4 to F4, B#4 to C5, Cb5 to B4,
		// Db4 to C#4, Gb4 to F#4. The rest triggers no sample at all.
		play("{{ T120 }} E#4i B#4i Rq Cb5i Db4i Gb4i");
		waitForAsync();
		assertEquals(1, plays(R.raw.piano_f4));
		assertEquals(1, plays(R.raw.piano_c5));
		assertEquals(1, plays(R.raw.piano_b4));
		assertEquals(1, plays(R.raw.piano_c4sharp));
		assertEquals(1, plays(R.raw.piano_f4sharp));
		assertEquals(0, plays(R.raw.silence));
	}

	@Test
	public void noteLengthsFollowTempoDotsAndTriplets()
	{
		long[] elapsed = new long[4];
		String[] melodies = { "{{ T80 }} C5q", "{{ T120 }} C5h.", "{{ T100 }} C5i* C5i C5i", "{{ T80 }} C5h* C5h C5h" };
		for(int i = 0; i < melodies.length; i++)
		{
			play(melodies[i]);
			long t0 = System.nanoTime();
			waitForAsync();
			elapsed[i] = (System.nanoTime() - t0) / 1000000;
			// Each melody is timed in a freshly started app, so this teardown must come before the
			// next play.
			tearDown();
		}
		// For example, a quarter at tempo 80 takes 3000 / 4 = 750 ms, inside the 680 to 1100
		// range.
		assertTrue("slow quarter " + elapsed[0], elapsed[0] >= 680 && elapsed[0] < 1100);	// 3000 / 4
		assertTrue("fast dotted half " + elapsed[1], elapsed[1] >= 600 && elapsed[1] < 900);	// 3000 / 1.5 / 3
		assertTrue("medium triplet " + elapsed[2], elapsed[2] >= 480 && elapsed[2] < 700);	// 3 x 3000 / 10.64 / 1.5
		assertTrue("slow half triplet " + elapsed[3], elapsed[3] >= 3300 && elapsed[3] < 3650);	// 3 x 3000 / 2.66
	}

	@Test
	public void playNeedsLoadedSoundsANoteAndNoOperationInProgress()
	{
		start();
		PianoPlayer.mSoundsLoaded = false;
		load("{{ T120 }} C5q");
		toolbar(0, 6);
		assertEquals(MainActivity.LOADING_PIANO_SOUNDS, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.aaPlayMode);
		idle(2100);
		// The flag is static, so it is cleared again below; otherwise the later play taps would
		// keep being refused.
		MainActivity.aaAsyncInProgress = true;
		toolbar(0, 6);
		assertEquals(MainActivity.OPERATION_IN_PROGRESS, ShadowToast.getTextOfLatestToast());
		MainActivity.aaAsyncInProgress = false;
		load("{{ T120 }}");
		// This melody has no note, so play mode is never entered and C5 does not sound.
		toolbar(0, 6);
		assertFalse(activity.aaPlayMode);
		assertEquals(0, plays(R.raw.piano_c5));
	}
}
