/*
 * Lists the stored melodies in single or multiple choice mode, as chosen by an intent extra. In
 * multiple mode it adds Delete and Duplicate buttons, which act on the entries of MainActivity's
 * aaListTitleInfo whose selected flag is set. Five genre labels toggle hide flags on MainActivity
 * and reread the melodies folder. State is shared through MainActivity's static fields, so
 * MainActivity.aaActv must be set before this screen is created.
 */
package apps.simrd.melodynotepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ActivityListviewSelection extends AppCompatActivity {

    /**
     * The launching intent must carry this extra. Any value other than CHOICE_MODE_SINGLE is
     * treated as multiple mode.
     */
    public static final String CHOICE_MODE_PARAM = "choiceMode";
    private String aaChoiceMode;
    public static final String CHOICE_MODE_SINGLE = "single";
    public static final String CHOICE_MODE_MULTIPLE = "multiple";

    /**
     * Static handle, used as the Context for toasts and dialogs raised from the listeners.
     */
    public static ActivityListviewSelection aaActvSelection;              // static ref for Activity
    private MainActivity aaActv;
    private List<String> aaListEntries;
    private ListView aaListView;
    public Button aaButtonDeleteMelodies;
    public Button aaButtonDuplicateMelody;
    private Menu aaMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aaActvSelection = this;                     // static ref for Activity
        aaActv = MainActivity.aaActv;
        this.setTitle(" ");     // no title for status bar
        getSupportActionBar().hide();

        setContentView(R.layout.activity_listview_selection);

        aaChoiceMode = getIntent().getStringExtra(CHOICE_MODE_PARAM);
        // equals is called on the extra, so a missing extra throws here.
        boolean choiceModeSingle = aaChoiceMode.equals(CHOICE_MODE_SINGLE);

        // Show buttons only in multiple selection mode
        View layoutButtonDelete = findViewById(R.id.layoutButtonDelete);
        View separatorLine = findViewById(R.id.separatorLine);
        // In single mode the button fields are never assigned and stay null.
        if (choiceModeSingle) {
            layoutButtonDelete.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        } else {
            aaButtonDeleteMelodies = findViewById(R.id.buttonDeleteMelodies);
            aaButtonDeleteMelodies.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<MelodyMetaData> listToDelete = new LinkedList<>();
                    for (MelodyMetaData scriptMeta: aaActv.aaListTitleInfo) {
                        if (scriptMeta.selected) {
                            listToDelete.add(scriptMeta);
                        }
                    }
                    // Nothing selected shows a toast and opens no dialog.
                    if (listToDelete.size() == 0) {
                        Toast.makeText(aaActvSelection, "No melodies selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Request confirmation
                    AlertDialog.Builder alert = new AlertDialog.Builder(aaActvSelection);
                    // For example, three selected entries give the title "Delete 3 melodies".
                    alert.setTitle("Delete " + listToDelete.size() + " melodies").setMessage("\n\nAre you sure?").setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete all selected melodies
                            int countSuccess = 0;
                            // Each file is deleted from the melodies folder in list order, and the
                            // loop stops at the first failure, leaving later files in place. For
                            // example, if the second of three fails, "1 melodies deleted" is shown
                            // and the third remains.
                            for (MelodyMetaData scriptMeta : listToDelete) {
                                String filenameComplete = aaActv.aaMelodiesPath + "/" + scriptMeta.filename;
                                boolean success = (new File(filenameComplete)).delete();
                                if (!success) {
                                    Toast.makeText(aaActvSelection, "ERROR: cannot delete " + scriptMeta.title, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                countSuccess++;
                            }
                            // The folder is reread and the screen closed whether or not every
                            // delete succeeded.
                            aaActv.asyncReadMelodiesFolder();
                            Toast.makeText(aaActvSelection, countSuccess + " melodies deleted", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.show();
                }
            });
            aaButtonDuplicateMelody = findViewById(R.id.buttonDuplicateMelody);
            aaButtonDuplicateMelody.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<MelodyMetaData> listSelected = new LinkedList<>();
                    for (MelodyMetaData scriptMeta : aaActv.aaListTitleInfo) {
                        if (scriptMeta.selected) {
                            listSelected.add(scriptMeta);
                        }
                    }
                    if (listSelected.size() == 0) {
                        Toast.makeText(aaActvSelection, "No melody selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Duplication needs exactly one selected melody; zero or several shows a
                    // toast.
                    if (listSelected.size() > 1) {
                        Toast.makeText(aaActvSelection, "More than one melody selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final MelodyMetaData metaDataSelected = listSelected.get(0);

                    // Request confirmation
                    AlertDialog.Builder alert = new AlertDialog.Builder(aaActvSelection);
                    alert.setTitle("Duplication of " + metaDataSelected.title).setMessage("\n\nCopy the melody?").setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // Copy melody, read file into a MelodyStaccato object
                            String filenameComplete = aaActv.aaMelodiesPath + "/" + metaDataSelected.filename;

                            // The file is parsed into a MelodyStaccato so its title can be changed
                            // and a new filename derived from its metadata.
                            String melody = MainActivity.readSelectedFileTxt(filenameComplete);
                            MelodyStaccato script = new MelodyStaccato(melody);

                            // Try to change the melody title and filename until no duplicate is obtained
                            String title = script.aaMelodyMetaData.title;
                            String filename;
                            // The counter is incremented before first use, so the first candidate
                            // suffix is -2. The base title is read once beforehand, so suffixes
                            // don't pile up. For example, "Waltz" tries "Waltz-2", then "Waltz-3"
                            // if that file exists, and stops at the first free name or at 999.
                            int countDuplicates = 1;
                            do {
                                countDuplicates++;
                                script.aaMelodyMetaData.title = title + "-" + countDuplicates;
                                filename = script.getFilenameFromMetadata();
                                filenameComplete = aaActv.aaMelodiesPath + "/" + filename;


                            } while ((new File(filenameComplete)).exists() && countDuplicates < 999);
                            // Reaching 999 refuses the copy and writes nothing.
                            if (countDuplicates == 999) {
                                Toast.makeText(aaActvSelection, "Cannot duplicate, too many copies", Toast.LENGTH_SHORT).show();
                            } else {
                                // Write new duplicated melody
                                String melodyTxt = script.toString();
                                // The new filename and title are passed through static
                                // MainActivity fields, which are set before the asynchronous write
                                // starts.
                                MainActivity.aaScriptFilename = filename;
                                MainActivity.aaScriptTitleToWrite = script.aaMelodyMetaData.title;
                                aaActv.asyncWriteSelectedFileTxt(melodyTxt);
                            }
                            finish();
                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.show();
                }
            });
        }

        // Genre filters, a tap toggles hiding of the genre

        aaActv.aaTextViewGenre1 = findViewById(R.id.textViewGenre1);
        // Each tap flips that genre's hide flag on MainActivity, then rereads the folder so the
        // list reflects the filter. The other four labels work the same way.
        aaActv.aaTextViewGenre1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.aaHideGenre1 = !aaActv.aaHideGenre1;
                aaActv.asyncReadMelodiesFolder();
            }
        });

        aaActv.aaTextViewGenre2 = findViewById(R.id.textViewGenre2);
        aaActv.aaTextViewGenre2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.aaHideGenre2 = !aaActv.aaHideGenre2;
                aaActv.asyncReadMelodiesFolder();
            }
        });

        aaActv.aaTextViewGenre3 = findViewById(R.id.textViewGenre3);
        aaActv.aaTextViewGenre3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.aaHideGenre3 = !aaActv.aaHideGenre3;
                aaActv.asyncReadMelodiesFolder();
            }
        });

        aaActv.aaTextViewGenre4 = findViewById(R.id.textViewGenre4);
        aaActv.aaTextViewGenre4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.aaHideGenre4 = !aaActv.aaHideGenre4;
                aaActv.asyncReadMelodiesFolder();
            }
        });

        aaActv.aaTextViewGenre5 = findViewById(R.id.textViewGenre5);
        aaActv.aaTextViewGenre5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                aaActv.aaHideGenre5 = !aaActv.aaHideGenre5;
                aaActv.asyncReadMelodiesFolder();
            }
        });

        aaListView = findViewById(R.id.listviewSelection);
        if (choiceModeSingle) {     // one-choice selection mode
            aaListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {                    // multiple selection mode
            aaListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        // All flags are cleared before the adapter is built, so selections from an earlier visit
        // don't reach Delete or Duplicate.
        MelodyMetaData.deselectAll(aaActv);       // all not selected
        // The adapter is kept in a static MainActivity field and is told whether single choice is
        // in effect.
        MainActivity.aaTitleAdapter = new TitleAdapter(MainActivity.aaActv, aaActv.aaListTitleInfo, choiceModeSingle);

        aaListView.setAdapter(MainActivity.aaTitleAdapter);

        // Runs after all five genre labels are stored on MainActivity.
        aaActv.setGenreCheckMarks();
    }


    public boolean onCreateOptionsMenu(Menu aaMenu) {
        // Only keeps a reference to the menu; no items are added, and true is returned.
        this.aaMenu = aaMenu;

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
