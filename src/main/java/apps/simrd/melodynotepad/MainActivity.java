/*
 * Drives the melody notepad screen: it builds the views and shared state at startup, keeps the
 * current melody, cursor, segment selection, clipboard and undo stack in static fields that other
 * classes read and write, and runs file work and playback on AsyncTasks. Each async operation
 * follows one pattern: a starter method sets aaAsyncInProgress and any static inputs,
 * doInBackground does the I/O or timing and records failures in aaExceptionOccurred, and
 * onPostExecute on the UI thread reports the error, refreshes the views and clears the flag.
 * Melodies are text files in a private melodies folder; their metadata feeds a genre-filtered,
 * sorted title list, and export goes through the system document picker.
 */
package apps.simrd.melodynotepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Length in milliseconds of a whole note when the tempo is below 99 BPM; every note length in
	 * playback is this divided by a duration factor.
	 */
	private static final int			DURATION_NOTE_WHOLE_SLOW	= 3000;
	/**
	 * Divisor applied to note lengths at 99 to 119 BPM; the FAST divisor applies at 120 BPM and
	 * above.
	 */
	private static final float			SPEED_FACTOR_MEDIUM			= 1.5f;
	private static final float			SPEED_FACTOR_FAST			= 3f;
	/**
	 * Request code for the create-document intent; onActivityResult acts only on results carrying
	 * it.
	 */
	private static final int			CREATE_FILE_REQUEST_CODE	= 40124;
	
	/**
	 * Code points turned into characters by Utils.toUniChar; the genre ones label the genre menu
	 * items and follow melody titles.
	 */
	public static final int				UNICODE_CHECK_MARK			= 10004;
	public static final int				UNICODE_X					= 10008;
	public static final int				UNICODE_GENRE_1				= 10122;
	public static final int				UNICODE_GENRE_2				= 10123;
	public static final int				UNICODE_GENRE_3				= 10124;
	public static final int				UNICODE_GENRE_4				= 10125;
	public static final int				UNICODE_GENRE_5				= 10126;
	
	/**
	 * Checked by the playback loop before each token, so clearing it stops playing at the next
	 * token; onDestroy clears it.
	 */
	public static boolean				aaContinuePlaying;			// false => don't continue.  true => continue
	/**
	 * Set by every async starter in this file and cleared in the matching onPostExecute, so it
	 * stays true for the whole background run.
	 */
	public static boolean				aaAsyncInProgress;			// false: normal state, true => operation in progress (playing, reading/writing melody file, ...)
	public static final String			LOADING_PIANO_SOUNDS		= "Loading piano sounds...\nwill be done in a moment";
	public static final String			OPERATION_IN_PROGRESS		= "Operation in progress\nRetry later";
	public static final int				MELODY_STACK_SIZE			= 200;
	public static MelodyStack			aaUndoStack;
	/**
	 * Holds cloned tokens from the last copy; it is kept across new melodies, so paste stays
	 * enabled after a melody reset whenever it is non-empty.
	 */
	public static List<StaccatoToken>	aaClipboard;
	public static TopMenuBar			aaTopMenuBar;
	public static int					aaColorMediumGray;			// medium gray, used for disabled menu items
	public static TitleAdapter			aaTitleAdapter;
	/**
	 * Shared error slot: background code stores an exception here and the task's onPostExecute
	 * toasts and clears it; only the last failure of a run survives.
	 */
	public static Exception				aaExceptionOccurred;
	public static TextView				aaTextViewTitle,
										aaTextViewMelodyKey,
										aaTextViewMenuUndo;
	public static MainActivity			aaActv;
	public static View					aaLayoutTopMenuBar;			// on top menu, visible for read melody / view melody mode
	public static AccidentalView		aaAccidentalView;
	public static ToolBarsView			aaToolbarsView;
	public static NotepadView			aaNotepadView;
	/**
	 * The current token's index in aaScript.aaMelodyTokens is aaIxTokenStart + aaIxCur; the
	 * segment is the half-open range [aaIxTokSegmentStart, aaIxTokSegmentStop), and a start of -1
	 * means no selection.
	 */
	public static int					aaIxTokenStart,				// index of the first token displayed
										aaIxCur = 0,				// offset from aaIxTokenStart of the token where the note cursor is
										aaIxTokSegmentStart = -1,	// index of first token of the selected segment
										aaIxTokSegmentStop;			// just past the end
	private static int 					aaMeasureNumSelected;		// 1 - nn  where nn = number of measures in the melody
	public static MelodyStaccato		aaScript;					// current melody
	public static OnTouchListenerNotepad	aaOnTouchListenerNotepad;
	public static boolean				aaToolbarBeam8thSelected,	// on/off 8th note beam
										aaToolbarBeam16thSelected;	// on/off 16th note beam
	/**
	 * aaScriptFilename must be set before a txt read or write starts; both tasks reset it to null
	 * when done.
	 */
	public static String				aaScriptFilename,			// file name of the melody in /melodies folder
										aaScriptTxtToWrite,			// used for async saving melody to /melodies folder
										aaScriptTitleToWrite,		// used for async saving
										aaScriptXmlToWrite;			// used in the writing async process to write the XML melody; aaXmlScriptURI also needed

	public ConfigSettings				aaSettings;				// top-level config
	public Kanvas						kk;							// kk = top-level instance (of Kanvas class) that gets passed around
	/**
	 * Destination picked in the document dialog; set in onActivityResult and cleared after the
	 * export task ends.
	 */
	public Uri 							aaXmlScriptURI;
	public MotionEvent					aaLastEvent;
	public float 						aaLastX1, aaLastY1,
										aaLastX2, aaLastY2;
	public TextView						aaTextViewMenuMelody,			// top menu items that need to be enabled/disabled during play mode
										aaTextViewGenre1,
										aaTextViewGenre2,
										aaTextViewGenre3,
										aaTextViewGenre4,
										aaTextViewGenre5,
										aaTextViewMenuGoMeasure,
										aaTextViewMenuAttributes,
										aaTextViewMenuTrigram,
										aaTextViewSegmentCopy,
										aaTextViewSegmentCut,
										aaTextViewSegmentPaste;
	public File 						aaMelodiesPath;
	public TitleComparator				aaTitleComparator;	// used to sort list of titles
	public List<MelodyMetaData> 		aaListTitleInfo;		// melody info extracted from all txt files in app's private /melodies folder, used to populate list and do sorting
	/**
	 * A true flag drops melodies of that genre from aaListTitleInfo and shows an X on that genre's
	 * menu item.
	 */
	public boolean						aaHideGenre1,
										aaHideGenre2,
										aaHideGenre3,
										aaHideGenre4,
										aaHideGenre5;
	public int							aaIndexTitleSelected;
	/**
	 * Cleared when playback finishes.
	 */
	public boolean						aaPlayMode;
	
	// =====================================================================
	public static void setIndexCursor(int newCursorPosition)
	{
		aaIxCur = newCursorPosition;
	}
	
	// =====================================================================
	@Override	// android.app.Activity()
	protected void onDestroy()
	{
		super.onDestroy();
		// A running AsyncTaskPlayMelody sees this at its next token and leaves its loop instead of
		// playing on after the screen is gone.
		aaContinuePlaying = false;
	}
	
	// =====================================================================
	@Override	// androidx.appcompat.app.AppCompatActivity
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String	melodiesPath;
		
		aaActv = this;
		kk = new Kanvas();
		kk.density = getResources().getDisplayMetrics().density;
		kk.diagonalInches = Utils.getDeviceDiagonalLength(this);
		// Screens with a diagonal below Kanvas.DIAGONAL_INCHES_MAX_PHONE count as phones; this
		// picks the layout here, the cursor column limit (8 or 10) during playback and the column
		// count restored after it.
		kk.phone = (kk.diagonalInches < Kanvas.DIAGONAL_INCHES_MAX_PHONE) ? true : false;
		if(kk.phone)
		{
			setContentView(R.layout.activity_main_phone);
		}
		else
		{
			setContentView(R.layout.activity_main_tablet);
		}
		getSupportActionBar().hide();
		
		aaTitleComparator = new TitleComparator();
		aaListTitleInfo = new ArrayList<>();
		aaLayoutTopMenuBar = findViewById(R.id.layoutTopMenuBar);
		// The notepad listener is kept in a static so other code can reach it; the toolbar
		// listener is not stored.
		findViewById(R.id.notepadview).setOnTouchListener(aaOnTouchListenerNotepad = new OnTouchListenerNotepad(this));
		findViewById(R.id.toolbarsview).setOnTouchListener(new OnTouchListenerToolBars(this));
		aaTextViewTitle = findViewById(R.id.textViewTitle);
		aaTextViewMelodyKey = findViewById(R.id.textViewMenuKey);
		
		aaSettings = new ConfigSettings(aaActv);
		aaSettings.loadSettingsFromSharedPrefs();

		// The melodies folder lives in internal app storage; the example melodies are written only
		// when the folder is newly created, so an existing folder is never reseeded and a failed
		// mkdir leaves it empty.
		melodiesPath = aaActv.getFilesDir().getAbsolutePath() + "/melodies";
		aaMelodiesPath = new File(melodiesPath);
		if(!aaMelodiesPath.exists())
		{
			if(!aaMelodiesPath.mkdir())
			{
				Toast.makeText(aaActv, "ERROR: cannot create app's private area", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// An IOException here stops seeding at that file; examples already written remain.
				try
				{
					new File(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE1_FILENAME).createNewFile();
					Utils.writeTextFileFromString(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE1_FILENAME,	// filename
							MelodyStaccato.MELODY_DEMO);

					new File(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE2_FILENAME).createNewFile();
					Utils.writeTextFileFromString(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE2_FILENAME,
							MelodyStaccato.MELODY_MENUET);

					new File(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE3_FILENAME).createNewFile();
					Utils.writeTextFileFromString(aaMelodiesPath + "/" + MelodyStaccato.EXAMPLE3_FILENAME,
							MelodyStaccato.MELODY_BROTHERJOHN);
				}
				catch(IOException io)
				{
					Toast.makeText(aaActv, "ERROR: " + io.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		// aaScript, the undo stack and the clipboard must exist before initializeNewMelody, which
		// reads the token list, flushes the stack and checks the clipboard size; it also recolors
		// menu text views, so it follows the top menu bar setup.
		aaScript = new MelodyStaccato();
		aaColorMediumGray = aaActv.getResources().getColor(R.color.medium_gray);
		aaUndoStack = new MelodyStack(MELODY_STACK_SIZE);
		aaClipboard = new ArrayList<>();
		
		aaTopMenuBar = new TopMenuBar(aaActv);
		aaTopMenuBar.initialize();

		initializeNewMelody(null);
		aaPlayMode = false;
		// Piano loading and the folder scan both start in the background; the scan holds
		// aaAsyncInProgress until its list is built.
		PianoPlayer.asyncLoadPianoInstrument(this);
		asyncReadMelodiesFolder();
	}

	// =====================================================================
	public static void initializeNewMelody(String newStaccatoScript)
	{
		// No prompt when nothing would be lost: an empty token list, or one not marked modified,
		// goes straight to the reset. Otherwise the reset runs only from the Yes button, and No
		// leaves the current melody untouched. A null script starts an empty melody, as onCreate
		// does.
		if(aaScript.aaMelodyTokens.isEmpty() || !aaScript.aaMelodyTokens.aaMelodyModified)
		{
			initializeMelodyConfirmed(newStaccatoScript);
			return;
		}
		
		// show() returns at once, so the caller continues before the user answers and the reset
		// happens later on the UI thread.
		new AlertDialog.Builder(aaActv)
			.setTitle("New melody")
			.setMessage("\n\nThe current melody has unsaved modifications. Proceed anyway?")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					initializeMelodyConfirmed(newStaccatoScript);
					if(aaNotepadView != null)
						aaNotepadView.invalidate();
				}
			})
			.setNegativeButton("No", null)
			.show();
	}
	
	// =====================================================================
	private static void initializeMelodyConfirmed(String StaccatoScript)
	{
		aaScript.aaMelodyMetaData.tempoBPM = 100;
		// Replaces the melody, then puts the view at the first token, clears any segment selection
		// and selected measure, and empties the undo stack so undo cannot reach the previous
		// melody.
		aaScript = new MelodyStaccato(StaccatoScript);
		aaIxTokenStart = 0;
		MainActivity.setIndexCursor(0);
		aaIxTokSegmentStart = -1;
		aaIxTokSegmentStop = -1;
		aaMeasureNumSelected = 0;
		aaUndoStack.flush();

		// With no selection, cut and copy are grayed; paste follows the clipboard, which survives
		// the melody change.
		aaActv.aaTextViewSegmentCut.setTextColor(aaColorMediumGray);
		aaActv.aaTextViewSegmentCopy.setTextColor(aaColorMediumGray);
		if(MainActivity.aaClipboard.size() == 0)
			aaActv.aaTextViewSegmentPaste.setTextColor(aaColorMediumGray);
		else
			aaActv.aaTextViewSegmentPaste.setTextColor(Color.WHITE);
		aaActv.aaTextViewMenuGoMeasure.setTextColor(aaColorMediumGray);
		aaActv.aaTextViewMenuAttributes.setTextColor(aaColorMediumGray);
		refreshTopBarMelodyInfo();
		enableTopMenuItems();
		// These views may still be null during onCreate, so each is redrawn only when present.
		if(MainActivity.aaAccidentalView != null)
			MainActivity.aaAccidentalView.invalidate();
		if(MainActivity.aaNotepadView != null)
			MainActivity.aaNotepadView.invalidate();
	}

	// =====================================================================
	public static void refreshTopBarMelodyInfo()
	{
		// Returns at once before a melody exists. An empty title leaves the previous title text in
		// place; the key line is always rewritten.
		if(MainActivity.aaScript == null || MainActivity.aaScript.aaMelodyMetaData == null)
			return;
		
		MelodyMetaData		info;
		
		info = MainActivity.aaScript.aaMelodyMetaData;
		if(info.title != null && info.title.length() > 0)
			MainActivity.aaTextViewTitle.setText(MainActivity.getTitlePlusGenreNum());
		MainActivity.aaTextViewMelodyKey.setText("Key: " + info.keySignature);
	}
	
	// =====================================================================
	public static void enableTopMenuItems()
	{
		// Undo is only whitened here, never grayed, so an empty stack leaves its color as it was;
		// go-to-measure and attributes are always whitened.
		if(aaUndoStack.isEmpty() == false)
			aaTextViewMenuUndo.setTextColor(Color.WHITE);
		aaActv.aaTextViewMenuGoMeasure.setTextColor(Color.WHITE);
		aaActv.aaTextViewMenuAttributes.setTextColor(Color.WHITE);
	}

	// =====================================================================
	public void disableTopMenuStartPlayMode()
	{
		// Hides the editing items for play mode; paste is hidden separately in playMelody, and
		// enableTopMenuStopPlayMode shows all of them again, paste included.
		aaTextViewSegmentCut.setVisibility(View.GONE);
		aaTextViewSegmentCopy.setVisibility(View.GONE);
		aaTextViewMenuUndo.setVisibility(View.GONE);
		aaTextViewMenuGoMeasure.setVisibility(View.GONE);
		aaTextViewMenuAttributes.setVisibility(View.GONE);
		aaTextViewMenuMelody.setVisibility(View.GONE);
		aaTextViewMenuTrigram.setVisibility(View.GONE);
	}
	
	// =====================================================================
	public void enableTopMenuStopPlayMode()
	{
		aaTextViewSegmentCut.setVisibility(View.VISIBLE);
		aaTextViewSegmentCopy.setVisibility(View.VISIBLE);
		aaTextViewSegmentPaste.setVisibility(View.VISIBLE);
		aaTextViewMenuUndo.setVisibility(View.VISIBLE);
		aaTextViewMenuGoMeasure.setVisibility(View.VISIBLE);
		aaTextViewMenuAttributes.setVisibility(View.VISIBLE);
		aaTextViewMenuMelody.setVisibility(View.VISIBLE);
		aaTextViewMenuTrigram.setVisibility(View.VISIBLE);
	}
	
	// =====================================================================
	public void dialogGoToMeasure()
	{
		if(aaScript == null)
			return;
		Dialog								dialogGoToMeasure;
		final int							measureCount;
		final TextView						textViewGoToMeasure, textViewMeasureNum;
		SeekBar								seekBarMeasureNum;
		
		dialogGoToMeasure = new Dialog(aaActv);
		dialogGoToMeasure.setContentView(R.layout.dialog_go_measure);
		dialogGoToMeasure.setTitle("Go to measure");
		textViewGoToMeasure = dialogGoToMeasure.findViewById(R.id.textViewGoToMeasure);
		textViewMeasureNum = dialogGoToMeasure.findViewById(R.id.textViewMeasureNum);
		// Counted once when the dialog opens; the seek bar listener captures this value.
		measureCount = aaScript.aaMelodyTokens.findNumberOfMeasures();
		textViewGoToMeasure.setText(" Go to measure");
		// If the bar is never moved, Go jumps to measure 1.
		aaMeasureNumSelected = 1;
		
		seekBarMeasureNum = dialogGoToMeasure.findViewById(R.id.seekBarMeasureNum);
		seekBarMeasureNum.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Maps progress to a measure by proportion, rounding down and clamping to at
					// least 1: with 12 measures, progress 50 gives 6 and progress 5 gives 0, shown
					// as 1.
					aaMeasureNumSelected = progress * measureCount / 100;
					if(aaMeasureNumSelected == 0)
						aaMeasureNumSelected = 1;
					textViewMeasureNum.setText("Measure " + aaMeasureNumSelected);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

		dialogGoToMeasure.findViewById(R.id.buttonGo).setOnClickListener(
			new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int		ixIni;
						
						// The cursor goes to the first visible column and the display starts at
						// the measure's first token; measure 1 skips the lookup and starts at
						// token 0.
						MainActivity.setIndexCursor(0);
						if(aaMeasureNumSelected == 1)
							aaIxTokenStart = 0;
						else
						{
							ixIni = aaActv.aaScript.getIndexTokenForMeasureNum(aaMeasureNumSelected);
							if(ixIni == 0)
								aaIxTokenStart = 0;
							else
								aaIxTokenStart = ixIni;
						}
						aaActv.aaNotepadView.invalidate();
						dialogGoToMeasure.dismiss();
					}
				});
		dialogGoToMeasure.show();
	}
	
	// =====================================================================
	public void copySegmentToClipboard()
	{
		int					ix;
		StaccatoToken		tok;
		StaccatoToken		tokCloned;
		
		// The clipboard is emptied even without a selection. Tokens from aaIxTokSegmentStart up to
		// but not including aaIxTokSegmentStop are cloned, so start 4 and stop 7 copy tokens 4, 5
		// and 6, and later edits to the melody do not alter the copies.
		aaClipboard.clear();
		if(aaIxTokSegmentStart >= 0)
		{
			ix = aaIxTokSegmentStart;
			while(ix < aaIxTokSegmentStop)
			{
				tok = aaScript.aaMelodyTokens.get(ix);
				try
				{
					tokCloned = (StaccatoToken) tok.clone();	// clipboard keeps its own copies of the tokens
					aaClipboard.add(tokCloned);
				}
				catch(CloneNotSupportedException cnse)
				{
					Utils.toastException(aaActv, cnse);
				}
				++ix;
			}
		}
		// Paste is whitened only when something was copied; an empty result leaves its color
		// unchanged.
		if(aaClipboard.size() > 0)
			aaTextViewSegmentPaste.setTextColor(Color.WHITE);
	}
	
	// =====================================================================
	public void setGenreCheckMarks()
	{
		String								text;
		
		// Returns before the genre menu items are bound; only the fifth is tested, so the five are
		// treated as bound together.
		if(MainActivity.aaActv.aaTextViewGenre5 == null)
		{
			return;
		}
		// Each label is an X when that genre is hidden, else a check mark, followed by the genre
		// symbol.
		if(MainActivity.aaActv.aaHideGenre1)
			text = Utils.toUniChar(UNICODE_X) + Utils.toUniChar(UNICODE_GENRE_1);
		else
			text = Utils.toUniChar(UNICODE_CHECK_MARK) + Utils.toUniChar(UNICODE_GENRE_1);
		MainActivity.aaActv.aaTextViewGenre1.setText(text);
		
		if(MainActivity.aaActv.aaHideGenre2)
			text = Utils.toUniChar(UNICODE_X) + Utils.toUniChar(UNICODE_GENRE_2);
		else
			text = Utils.toUniChar(UNICODE_CHECK_MARK) + Utils.toUniChar(UNICODE_GENRE_2);
		MainActivity.aaActv.aaTextViewGenre2.setText(text);
		
		if(MainActivity.aaActv.aaHideGenre3)
			text = Utils.toUniChar(UNICODE_X) + Utils.toUniChar(UNICODE_GENRE_3);
		else
			text = Utils.toUniChar(UNICODE_CHECK_MARK) + Utils.toUniChar(UNICODE_GENRE_3);
		MainActivity.aaActv.aaTextViewGenre3.setText(text);
		
		if(MainActivity.aaActv.aaHideGenre4)
			text = Utils.toUniChar(UNICODE_X) + Utils.toUniChar(UNICODE_GENRE_4);
		else
			text = Utils.toUniChar(UNICODE_CHECK_MARK) + Utils.toUniChar(UNICODE_GENRE_4);
		MainActivity.aaActv.aaTextViewGenre4.setText(text);
		
		if(MainActivity.aaActv.aaHideGenre5)
			text = Utils.toUniChar(UNICODE_X) + Utils.toUniChar(UNICODE_GENRE_5);
		else
			text = Utils.toUniChar(UNICODE_CHECK_MARK) + Utils.toUniChar(UNICODE_GENRE_5);
		MainActivity.aaActv.aaTextViewGenre5.setText(text);
	}

	// =====================================================================
	public void createFileWithSAF(String fileName, String fileType)
	{
		Intent								intent;
		
		// Opens the system create-document picker with a suggested name and MIME type; the chosen
		// URI arrives in onActivityResult, which starts the XML export, so aaScriptXmlToWrite must
		// be ready before this call.
		intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(fileType);
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		startActivityForResult(intent, CREATE_FILE_REQUEST_CODE);
	}

	// =====================================================================
	@Override	// android.app.Activity
	public void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
		if(requestCode == CREATE_FILE_REQUEST_CODE)
		{
			// A cancelled picker or missing data does nothing, so no export runs.
			if(resultCode == Activity.RESULT_OK && resultData != null)
			{
				aaXmlScriptURI = resultData.getData();
				asyncWriteSelectedFileXml();
			}
		}
	}
	
	// =====================================================================
	public void asyncReadMelodiesFolder()
	{
		AsyncTaskReadRootFolder readRootFolder;

		aaAsyncInProgress = true;
		readRootFolder = new AsyncTaskReadRootFolder();
		readRootFolder.execute();
	}
	
	// =====================================================================
	public void populateListTitles()
	{
		ArrayList<String>		listFiles;
		
		// Rebuilds aaListTitleInfo from scratch; AsyncTaskReadRootFolder calls it on a background
		// thread and the txt save task calls it on the UI thread.
		aaListTitleInfo.clear();
		listFiles = Utils.getFiles(aaMelodiesPath);
		aaExceptionOccurred = null;
		// Each file's text is parsed for metadata only; files with a blank title are left out, and
		// each kept entry records its file name.
		for(String f : listFiles)
		{
			File sourceLocation = new File(aaMelodiesPath + "/" + f);
			try
			{
				String fileContent = Utils.readTextFile(sourceLocation);
				MelodyMetaData info = MelodyStaccato.parseMetadata(fileContent);
				info.filename = f;
				if(info.title != null && info.title.trim().length() > 0)
				{
					boolean ok = true;		// melodies of other genres are always listed
					// A melody of genre 1 to 5 is kept only if that genre's hide flag is off.
					switch(info.genre)
					{
						case 1:
							ok = !aaHideGenre1;
							break;
						case 2:
							ok = !aaHideGenre2;
							break;
						case 3:
							ok = !aaHideGenre3;
							break;
						case 4:
							ok = !aaHideGenre4;
							break;
						case 5:
							ok = !aaHideGenre5;
							break;
					}
					if(ok)
					{
						aaListTitleInfo.add(info);
					}
				}
			}
			catch(IOException io)
			{
				// A read failure skips that file and the scan goes on; only the last failure stays
				// for onPostExecute to report.
				aaExceptionOccurred = io;
			}
		}
		Collections.sort(aaListTitleInfo, aaTitleComparator);
	}
	
	// =====================================================================
	private class AsyncTaskReadRootFolder extends AsyncTask<String, String, String>
	{
		@Override	// android.os.AsyncTask
		protected String doInBackground(String... param)
		{
			populateListTitles();
			return null;
		}
		
		@Override	// android.os.AsyncTask
		protected void onPostExecute(String result)
		{
			// On the UI thread: reports any scan failure, refreshes the genre labels and the list
			// adapter if one exists, then clears the busy flag.
			if(aaExceptionOccurred != null)
			{
				Utils.toastException(aaActv, aaExceptionOccurred);
				aaExceptionOccurred = null;
			}
			setGenreCheckMarks();
			if(aaTitleAdapter != null)
			{
				aaTitleAdapter.notifyDataSetChanged();
			}
			aaAsyncInProgress = false;
		}
	}

	// =====================================================================
	public static String readSelectedFileTxt(String filenameWithPath)
	{
		File sourceLocation;
		String readScript = null;
		
		// Returns the file text, or null after an IOException, which is left in
		// aaExceptionOccurred; a missing file raises IllegalStateException to the caller instead.
		try
		{
			sourceLocation = new File(filenameWithPath);
			if(!sourceLocation.exists())
			{
				throw new IllegalStateException("ERROR in trying to get melody");
			}
			readScript = Utils.readTextFile(sourceLocation);
		}
		catch(IOException io)
		{
			aaExceptionOccurred = io;
		}
		return readScript;
	}

	// =====================================================================
	public static void processingAfterReadFileTxt(String melodyFilename, String textScriptFromFile)
	{
		// Accepts the text only if it contains both {{ and }}; anything else is rejected with a
		// toast and the current melody stays. On success the melody is rebuilt from the text,
		// tagged with its file name, shown from its first token, and the undo stack is emptied.
		if(textScriptFromFile.contains("{{") && textScriptFromFile.contains("}}"))
		{
			aaScript = new MelodyStaccato(textScriptFromFile);
			aaScript.aaMelodyMetaData.filename = melodyFilename;
			aaTextViewTitle.setText(MainActivity.getTitlePlusGenreNum());
			aaIxTokenStart = 0;
			setIndexCursor(0);
			aaUndoStack.flush();
			refreshTopBarMelodyInfo();
			aaNotepadView.invalidate();
			aaAccidentalView.invalidate();
		}
		else
			Toast.makeText(aaActv, "ERROR: Invalid (corrupted?) melody", Toast.LENGTH_SHORT).show();
	}
	
	// =====================================================================
	public static String getTitlePlusGenreNum()
	{
		String		title = "", g = "";
		
		// Returns an empty string when there is no non-blank title.
		if(aaScript == null || aaScript.aaMelodyMetaData == null
				|| aaScript.aaMelodyMetaData.title == null
				|| aaScript.aaMelodyMetaData.title.trim().length() == 0)
			return title;
		
		// Genre 1 and any value outside 2 to 5 show the genre 1 symbol; a title Menuet of genre 3
		// yields Menuet, two spaces, then the genre 3 symbol.
		g += Utils.toUniChar(UNICODE_GENRE_1);	// genre 1 default
		switch(aaScript.aaMelodyMetaData.genre)
		{
			case 1:																		break;
			case 2:					g = "" + Utils.toUniChar(UNICODE_GENRE_2);			break;
			case 3:					g = "" + Utils.toUniChar(UNICODE_GENRE_3);			break;
			case 4:					g = "" + Utils.toUniChar(UNICODE_GENRE_4);			break;
			case 5:					g = "" + Utils.toUniChar(UNICODE_GENRE_5);			break;
		}
		title = aaScript.aaMelodyMetaData.title + "  " + g;
		return title;
	}
	
	// =====================================================================
	public void asyncReadSelectedFileTxt()
	{
		AsyncTaskReadFileTxt		readFileTxt;
		
		// Reads the file named by aaScriptFilename, which the caller must set first.
		readFileTxt = new AsyncTaskReadFileTxt();
		aaAsyncInProgress = true;
		readFileTxt.execute();
	}
	
	// =====================================================================
	private class AsyncTaskReadFileTxt extends AsyncTask<String, String, String>
	{
		/**
		 * Carries the text from the background read to onPostExecute; null means the read failed.
		 */
		private String textScriptFromFile;
		
		@Override	// android.os.AsyncTask
		protected String doInBackground(String... params)
		{
			textScriptFromFile = readSelectedFileTxt(aaMelodiesPath + "/" + aaScriptFilename);
			return null;
		}
		
		@Override	// android.os.AsyncTask
		protected void onPostExecute(String result)
		{
			if(aaExceptionOccurred != null)
			{
				Utils.toastException(aaActv, aaExceptionOccurred);
				aaExceptionOccurred = null;
			}
			// A failed read keeps the current melody. A melody read from its file keeps that
			// file's name, so a later save after a title change renames the file instead of
			// leaving a second copy.
			if(textScriptFromFile != null)
			{
				// initializeMelodyConfirmed resets the view state and undo stack first, then
				// processingAfterReadFileTxt validates the text and builds the melody with its
				// file name.
				MainActivity.initializeMelodyConfirmed(textScriptFromFile);
				processingAfterReadFileTxt(aaScriptFilename, textScriptFromFile);
			}
			// Cleared in both outcomes; the next read or write must set it again.
			aaScriptFilename = null;
			aaAsyncInProgress = false;
		}
	}

	// =====================================================================
	public void writeSelectedFileTxt(String melodyFilename, String textScriptToWrite)
	{
		try
		{
			// Creates or overwrites the file in the melodies folder; any failure is printed and
			// stored for onPostExecute instead of thrown.
			Utils.writeTextFileFromString(aaMelodiesPath + "/" + melodyFilename, textScriptToWrite);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			aaExceptionOccurred = ex;
		}
	}
	
	// =====================================================================
	public void processingAfterWriteFileTxt()
	{
		// Needs aaScriptTitleToWrite set by the caller before the save, and consumes it here.
		// Saving empties the undo stack, yet the undo item is shown again.
		Toast.makeText(aaActv, "Melody \"" + aaScriptTitleToWrite + "\" saved", Toast.LENGTH_SHORT).show();
		aaScriptTitleToWrite = null;
		aaUndoStack.flush();
		aaTextViewMenuUndo.setVisibility(View.VISIBLE);
		refreshTopBarMelodyInfo();
		aaAccidentalView.invalidate();
		aaNotepadView.invalidate();
	}
	
	// =====================================================================
	public void asyncWriteSelectedFileTxt(String textScriptToWrite)
	{
		AsyncTaskWriteFileTxt writeFileTxt;
		
		// The text goes into a static for the background thread; aaScriptFilename and
		// aaScriptTitleToWrite must also be set before this call.
		aaScriptTxtToWrite = textScriptToWrite;
		writeFileTxt = new AsyncTaskWriteFileTxt();
		aaAsyncInProgress = true;
		writeFileTxt.execute();
	}
	
	// =====================================================================
	private class AsyncTaskWriteFileTxt extends AsyncTask<String, String, String>
	{
		@Override	// android.os.AsyncTask
		protected String doInBackground(String... params)
		{
			writeSelectedFileTxt(aaScriptFilename, aaScriptTxtToWrite);
			return null;
		}

		@Override	// android.os.AsyncTask
		protected void onPostExecute(String result)
		{
			// A failed write shows its error instead of "saved", and the melody stays modified.
			boolean saved = aaExceptionOccurred == null;
			if(!saved)
			{
				Utils.toastException(aaActv, aaExceptionOccurred);
				aaExceptionOccurred = null;
			}
			populateListTitles();		// reloads the titles list, with metadata and genre filter
			if(saved)
				processingAfterWriteFileTxt();
			// Inputs are cleared whether or not the save worked.
			aaScriptFilename = null;
			aaScriptTxtToWrite = null;
			aaAsyncInProgress = false;

			// Clearing the modified mark lets initializeNewMelody replace this melody without
			// asking.
			if(saved && aaScript != null && aaScript.aaMelodyTokens != null)
				aaScript.aaMelodyTokens.aaMelodyModified = false;
		}
	}

	// =====================================================================
	public void asyncWriteSelectedFileXml()
	{
		AsyncTaskWriteFileXml writeFileXml;
		
		// Writes aaScriptXmlToWrite to aaXmlScriptURI; both must be set before the call.
		writeFileXml = new AsyncTaskWriteFileXml();
		aaAsyncInProgress = true;
		writeFileXml.execute();
	}

	// =====================================================================
	private class AsyncTaskWriteFileXml extends AsyncTask<String, String, String>
	{
		@Override	// android.os.AsyncTask
		protected String doInBackground(String... params)
		{
			ParcelFileDescriptor pfd = null;
			FileOutputStream fileOutputStream = null;
			
			try
			{
				// Mode w opens the picked document for writing through the content resolver; a
				// failure to open lands in the outer catch and is recorded.
				pfd = getContentResolver().openFileDescriptor(aaXmlScriptURI, "w");
				fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
				BufferedWriter bw = null;
				try
				{
					// getBytes() without a charset encodes with the platform default.
					fileOutputStream.write(MainActivity.aaScriptXmlToWrite.getBytes());
					fileOutputStream.close();
					pfd.close();
					// the stream is already closed here, so a failure of this second write is only logged
					bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
					bw.write(MainActivity.aaScriptXmlToWrite);
					bw.flush();
					bw.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// A failure before the second write means the document was not written.
					if(bw == null)
						aaExceptionOccurred = ex;
				}
				finally
				{
					// Close failures are ignored here and in the outer finally, so they never
					// replace the recorded outcome.
					try
					{
						if(bw != null)
							bw.close();
						fileOutputStream.close();
						pfd.close();
					}
					catch(IOException ioex)
					{
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				aaExceptionOccurred = ex;
			}
			finally
			{
				try
				{
					if(fileOutputStream != null)
						fileOutputStream.close();
					if(pfd != null)
						pfd.close();
				}
				catch(IOException ioex)
				{
				}
			}
			return null;
		}
		
		@Override	// android.os.AsyncTask
		protected void onPostExecute(String result)
		{
			// Shows the error or an exported toast with the current title, then redraws and clears
			// the URI and busy flag in either case.
			if(aaExceptionOccurred != null)
			{
				Utils.toastException(aaActv, aaExceptionOccurred);
				aaExceptionOccurred = null;
			}
			else
				Toast.makeText(aaActv, "Melody \"" + aaScript.aaMelodyMetaData.title + "\" exported", Toast.LENGTH_SHORT).show();
			MainActivity.refreshTopBarMelodyInfo();
			aaAccidentalView.invalidate();
			aaNotepadView.invalidate();
			aaXmlScriptURI = null;
			aaAsyncInProgress = false;
		}
	}

	// =====================================================================
	public void playMelody()
	{
		AsyncTaskPlayMelody		playMelody;

		aaContinuePlaying = true;	// cleared to stop playing
		// Paste is hidden for the whole run and shown again in the task's onPostExecute.
		aaActv.aaTextViewSegmentPaste.setVisibility(View.GONE);
		playMelody = new AsyncTaskPlayMelody();
		aaAsyncInProgress = true;
		playMelody.execute();
	}
	
	// =====================================================================
	public class AsyncTaskPlayMelody extends AsyncTask<String, String, String>
	{
		@Override	// android.os.AsyncTask
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override	// android.os.AsyncTask
		protected String doInBackground(String... params)
		{
			StaccatoToken			tok = null;
			StaccatoToken			prevTok = null, prevPrevTok = null;
			Map<Integer, Boolean>	visitedDo;
			Map<Integer, Boolean>	visitedVolta;
			int						ix;
			int						savedIxTokenStart;
			int						savedIxCur;
			int						lastIx;
			int						tempoBPM;
			float					noteDuration;
			float					factor;
			int						tripletNotesLeft;
			
			
			try
			{
				// Nothing plays for an empty melody; the task still ends through onPostExecute,
				// which restores the editing UI.
				if(aaScript != null && !aaScript.aaMelodyTokens.isEmpty())
				{
					// Each map records bar indices already handled, so a repeat jumps back once
					// and a first-ending bar is skipped on its second pass.
					visitedDo = new HashMap<>();
					visitedVolta = new HashMap<>();
					tripletNotesLeft = 0;
					// Saved so the view can return to where playing began.
					savedIxTokenStart = aaIxTokenStart;
					savedIxCur = aaIxCur;

					// Playback starts at the token under the cursor.
					ix = aaIxTokenStart + aaIxCur;
					while(ix < aaScript.aaMelodyTokens.size())
					{
						if(aaContinuePlaying == false)
							break;
						tok = aaScript.aaMelodyTokens.get(ix);
						// Bars take no time: they only steer repeats and endings, and send a
						// redraw only when they jump.
						if(tok.isBar==true)
						{
							if(tok.voltaBracket == 1)
							{
								if(visitedVolta.containsKey(ix))
								{
									// second pass: skip to the second ending
									do
									{
										ix++;
										tok = aaScript.aaMelodyTokens.get(ix);
									}
									while(ix < (aaScript.aaMelodyTokens.size() - 1) && tok.voltaBracket!=2);
									// The display jumps with ix and the cursor returns to the
									// first column; if no token has voltaBracket 2, the walk stops
									// at the last token.
									aaIxTokenStart = ix;
									aaIxCur = 0;
									publishProgress("");
									continue;
								}
								else
								{
									visitedVolta.put(ix, true);
								}
							}
							// The first time a backward-repeat bar is reached it is recorded and
							// ix walks back to the nearest forward-repeat bar, or to token 0;
							// continue skips the ++ix, so that bar is processed next. On the next
							// arrival the bar is already recorded and play goes on past it.
							if(tok.isRepeatBackward && !visitedDo.containsKey(ix))
							{
								visitedDo.put(ix, true);
								do
								{
									--ix;
									tok = aaScript.aaMelodyTokens.get(ix);
								}
								while(ix > 0 && tok.isRepeatForward == false);
								aaIxTokenStart = ix;
								aaIxCur = 0;
								publishProgress("");
								continue;
							}
						}
						else
						{
							// Only these duration letters take time; other non-bar tokens just
							// redraw.
							if(		tok.duration=='w' ||
									tok.duration=='h' ||
									tok.duration=='q' ||
									tok.duration=='i' ||
									tok.duration=='s' ||
									tok.duration=='t' ||
									tok.duration=='x')
							{
								// A note whose previous token starts a tie, directly or across one
								// bar, is not struck again, but its length is still slept.
								if(tok.noteLetter > 0)
								{
									if(((prevTok!=null && prevTok.isTieStart) ||
											(prevTok!=null && prevTok.isBar && prevPrevTok!=null && prevPrevTok.isTieStart)) == false)
									{
										PianoPlayer.playNote(tok);
									}
								}
								// A triplet start on a half, quarter or eighth puts the next three
								// such notes, this one included, in triplet timing.
								if(tok.isTripletStart && (tok.duration=='h' || tok.duration=='q' || tok.duration=='i'))
									tripletNotesLeft = 3;		// notes remaining in "triplet mode"
								tempoBPM = aaScript.aaMelodyMetaData.tempoBPM;
								// A tempo below 10 is treated as 30, which still falls in the slow
								// band.
								if(tempoBPM < 10)
									tempoBPM = 30;
								factor = 1f;
								// Triplet factors are the plain ones times 1.33: a triplet quarter
								// at slow tempo lasts 3000 / 5.32, about 563 ms, instead of 750.
								if((tripletNotesLeft>0 && tok.duration=='h') || (tripletNotesLeft>0 && tok.duration=='q') || (tripletNotesLeft>0 && tok.duration=='i'))
								{
									switch(tok.duration)
									{
										case 'h':	factor = 2.66f;							break;
										case 'q':	factor = 5.32f;							break;
										case 'i':	factor = 10.64f;						break;
									}
									--tripletNotesLeft;
								}
								else
								{
									// Plain factors divide the whole note; a dot lowers the
									// factor, so a slow dotted half lasts 3000 / 1.5 = 2000 ms
									// against 1500 for a plain half.
									switch(tok.duration)
									{
										case 'w':	factor = 1f;										break;
										case 'h':	factor = tok.isDotted? 1.5f : 2f;					break;
										case 'q':	factor = tok.isDotted? 3f : 4f;						break;
										case 'i':	factor = tok.isDotted? 6f : 8f;						break;
										case 's':	factor = tok.isDotted? 12f : 16f;					break;
										case 't':	factor = tok.isDotted? 24f : 32f;					break;
										case 'x':	factor = tok.isDotted? 48f : 64f;					break;
									}
								}
								// Tempo picks one of three speed bands: a quarter note is 750 ms
								// below 99 BPM, 500 ms at 99 to 119, and 250 ms at 120 or more.
								noteDuration = MainActivity.DURATION_NOTE_WHOLE_SLOW / factor;
								if(tempoBPM >= 120)
									noteDuration = noteDuration / MainActivity.SPEED_FACTOR_FAST;
								else if(tempoBPM >= 99)
									noteDuration = noteDuration / MainActivity.SPEED_FACTOR_MEDIUM;
								// Sleeping on the background thread paces the notes; a stop
								// request is seen only after the current note's sleep ends.
								Thread.sleep((int)noteDuration);
							}
							publishProgress("");
						}
						++ix;
						++aaIxCur;
						// The cursor advances up to column 8 on phones or 10 on tablets, after
						// which the display start moves instead. On a phone with the cursor at 8,
						// the next token leaves it at 8 and adds 1 to aaIxTokenStart, so the staff
						// scrolls under a fixed cursor.
						lastIx = kk.phone? 8 : 10;
						if(aaIxCur > lastIx)
						{
							aaIxCur = lastIx;
							++aaIxTokenStart;
						}
						// Two tokens of history let tie detection look back across one bar.
						prevPrevTok = prevTok;
						prevTok = tok;
					}
					// played to the end: restore the starting position; stopped: stay where playing stopped
					if(ix >= aaScript.aaMelodyTokens.size())
					{
						aaIxTokenStart = savedIxTokenStart;
						aaIxCur = savedIxCur;
					}
					publishProgress("");
				}
			}
			catch(Exception e)
			{
				try
				{
					// Any exception, including an interrupted sleep, ends playback and is left for
					// onPostExecute to toast.
					aaExceptionOccurred = e;
					e.printStackTrace();
				}
				catch(Exception ex2)
				{
					aaExceptionOccurred = ex2;
					return "Error: " + ex2.getMessage();
				}
			}
			return "";
		}
		
		@Override	// android.os.AsyncTask
		protected void onProgressUpdate(String... values)
		{
			// Runs on the UI thread after each publishProgress, redrawing the notepad at the
			// current position.
			aaNotepadView.invalidate();
		}
		
		@Override	// android.os.AsyncTask
		protected void onPostExecute(String result)
		{
			if(aaExceptionOccurred != null)
			{
				Utils.toastException(aaActv, aaExceptionOccurred);
				aaExceptionOccurred = null;
			}
			try
			{
				// Leaves play mode: the column count returns to the phone or tablet value and the
				// hidden bars, views and menu items reappear. Errors here are only printed, and
				// finally clears the busy flag in every case.
				aaPlayMode = false;
				aaNotepadView.aaNumColumns = kk.phone? NotepadView.NOTES_NUM_COLUMNS_PHONE : NotepadView.NOTES_NUM_COLUMNS_TABLET;
				aaLayoutTopMenuBar.setVisibility(View.VISIBLE);
				aaToolbarsView.setVisibility(View.VISIBLE);
				aaAccidentalView.setVisibility(View.VISIBLE);
				aaActv.enableTopMenuStopPlayMode();
				aaActv.aaTextViewSegmentPaste.setVisibility(View.VISIBLE);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally 
			{
				aaAsyncInProgress = false;
			}
		}
	}
}
// ###########################################################################
