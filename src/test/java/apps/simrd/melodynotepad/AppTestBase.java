package apps.simrd.melodynotepad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity in Robolectric and drives it as a user does: touches go in at the window,
 * which is drawn first, as the device draws every frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase
{
	protected ActivityController<MainActivity>	controller;
	protected MainActivity						activity;

	protected MainActivity start()
	{
		// Static fields keep their values between tests in one process, so each start clears the
		// ones the app reads on launch.
		MainActivity.aaContinuePlaying = false;
		MainActivity.aaAsyncInProgress = false;
		PianoPlayer.mSoundsLoaded = false;	// as in a new process: the app's static state lives on between tests
		// The sound pool is null until the first start loads it. Clearing its record makes every
		// test count playbacks from zero.
		if(PianoPlayer.mSoundPool != null)
			shadowOf(PianoPlayer.mSoundPool).clearPlayed();
		// The startup work runs in an AsyncTask, so the activity is waited for and drawn once
		// before any touch.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitForAsync();
		draw();
		return activity;
	}

	@After
	public void tearDown()
	{
		MainActivity.aaContinuePlaying = false;
		if(controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	/** draws the whole window, as Android does on each frame, and returns the picture */
	protected Bitmap draw()
	{
		// Runs posted layout and invalidation first, so the picture shows the latest state.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this needs a window that has been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** waits for the AsyncTask in progress, then runs its onPostExecute */
	protected void waitForAsync()
	{
		// The task runs in real time while the main looper is paused. The looper is idled every 10
		// ms so posted results arrive. The wait gives up after about 10 s, or at once on
		// interrupt, and the assertions then fail instead of hanging.
		for(int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(!MainActivity.aaAsyncInProgress)
				break;
			try { Thread.sleep(10); } catch(InterruptedException e) { break; }
		}
		// The task's onPostExecute can still be queued after the flag clears, and this runs it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the paused looper's clock on by ms and runs what falls due, so long-press and
	 * double-tap timers fire without real waiting.
	 */
	protected void idle(long ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	protected void touch(int action, View view, float x, float y, long downTime)
	{
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// x, y are taken relative to the view and moved into window coordinates. The event enters
		// at the decor view and is hit-tested as a real touch would be.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, loc[0] + x, loc[1] + y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** a touch held for holdMs */
	protected void press(View view, float x, float y, long holdMs)
	{
		// DOWN and UP share one down time so they form a single gesture.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, view, x, y, down);
		idle(holdMs);
		touch(MotionEvent.ACTION_UP, view, x, y, down);
	}

	/** a tap at x, y of the view */
	protected void tap(View view, float x, float y)
	{
		// A 50 ms hold stays under Android's default long-press timeout. The 400 ms after it lets
		// the double-tap timeout pass, so the next tap counts as a new one.
		press(view, x, y, 50);
		idle(400);
		draw();
	}

	/** a tap on the toolbar cell at col, row */
	protected void toolbar(int col, int row)
	{
		ToolBarsView tv = MainActivity.aaToolbarsView;
		// Centre of the cell, e.g. col 2 with a 60 px column gives x = 150.
		tap(tv, (col + 0.5f) * tv.aaColumnWidth, (row + 0.5f) * tv.aaRowHeight);
	}

	protected float staffX(int column)
	{
		return (column + 0.5f) * MainActivity.aaNotepadView.aaColumnWidth;
	}

	protected float staffY(String note)
	{
		// Rows follow the order of aaListArrayNotes. An unknown note gives indexOf -1, a y half a
		// row above the staff.
		return (MelodyStaccato.aaListArrayNotes.indexOf(note) + 0.5f) * MainActivity.aaNotepadView.aaInterlineHeight;
	}

	/** a tap on the staff in the given column, at the row of note (e.g. "G4") */
	protected void staff(int column, String note)
	{
		tap(MainActivity.aaNotepadView, staffX(column), staffY(note));
	}

	protected void doubleTapStaff(int column, String note)
	{
		// A 30 ms touch, a 100 ms gap and then a tap, all inside the double-tap timeout.
		press(MainActivity.aaNotepadView, staffX(column), staffY(note), 30);
		idle(100);
		tap(MainActivity.aaNotepadView, staffX(column), staffY(note));
	}

	protected void longPressStaff(int column)
	{
		// A 1000 ms hold passes the long-press timeout. Only the column matters, so the row is
		// fixed.
		press(MainActivity.aaNotepadView, staffX(column), staffY("B4"), 1000);
		idle(400);
		draw();
	}

	/** a quick horizontal swipe on the staff from column c1 to column c2 */
	protected void swipe(float c1, float c2)
	{
		View v = MainActivity.aaNotepadView;
		// The same y makes the swipe horizontal. Five moves 10 ms apart make it quick, e.g. 10.5
		// to 1.5 passes 8.7, 6.9, 5.1, 3.3 and 1.5 columns.
		float w = MainActivity.aaNotepadView.aaColumnWidth, y = staffY("B4");
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, v, c1 * w, y, down);
		for(int i = 1; i <= 5; i++)
		{
			idle(10);
			touch(MotionEvent.ACTION_MOVE, v, (c1 + (c2 - c1) * i / 5f) * w, y, down);
		}
		touch(MotionEvent.ACTION_UP, v, c2 * w, y, down);
		idle(400);
		draw();
	}

	/** loads a melody text as the current melody, as opening a file does */
	protected void load(String text)
	{
		MainActivity.processingAfterReadFileTxt(null, text);
		draw();
	}

	protected String tokens()
	{
		return MainActivity.aaScript.aaMelodyTokens.toString();
	}

	protected void click(int id)
	{
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		draw();
	}

	/** clicks the top-bar item that opens a popup menu, then the menu item with that title */
	protected void menu(int topBarId, String itemTitle)
	{
		click(topBarId);
		// The popup is the window added last. Items are matched by title, so their order in the
		// menu does not matter.
		List<View> windows = ((ShadowWindowManagerImpl)Shadow.extract(activity.getWindowManager())).getViews();
		ListView list = findListView(windows.get(windows.size() - 1));
		for(int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if(itemTitle.equals(((MenuItem)list.getAdapter().getItem(i)).getTitle().toString()))
			{
				list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemTitle);
	}

	/**
	 * Depth-first, the first ListView found, or null if there is none.
	 */
	private static ListView findListView(View v)
	{
		if(v instanceof ListView)
			return (ListView)v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
			{
				ListView found = findListView(((ViewGroup)v).getChildAt(i));
				if(found != null)
					return found;
			}
		return null;
	}
}
