/*
 * Builds one row view per melody for a selection list: a genre symbol, the title and, when
 * non-blank, the author, over a background chosen by genre. The constructor takes the activity
 * from the static MainActivity.aaActv and registers itself in MainActivity.aaTitleAdapter, so that
 * static must be set before an adapter is made. The row count comes from the list given to the
 * constructor, but getView and the tap handler read rows by position from the activity's
 * aaListTitleInfo. In single-choice mode a tap opens that melody and closes the selection screen;
 * in multi-choice mode a tap toggles its selected flag and redraws.
 */
package apps.simrd.melodynotepad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;


//////////////////////////////////////////////////
//  Adapter listing melody titles              ///
//////////////////////////////////////////////////
public class TitleAdapter extends ArrayAdapter<MelodyMetaData> {

    /**
     * Supplies the resources, the context for every new row view and the melody list read by
     * getView.
     */
    private MainActivity aaActv;   // Local global for parent activity

    /**
     * Pixels per dp, read once in the constructor; at density 2.0 a landscape row of 33 dp is 66
     * px and a portrait row of 44 dp is 88 px.
     */
    private float aaDensity;

    /**
     * True makes a tap load the file and finish the selection activity; false makes a tap toggle
     * selection.
     */
    private boolean aaChoiceModeSingle;

    public static final String COLOR_SELECTED_FILE =  "#D1D1D1";
    public static final String COLOR_SELECTED_GROUP =  "#D1D1D1";


    /**
     * RGB triples passed to Color.rgb for the genre 2 to 5 row backgrounds in getView.
     */
    public static final int COLOR_LIGHT_GRAY[]       =  {225, 225, 225};
    public static final int COLOR_LIGHT_YELLOW[]     =  {255, 255, 220};
    public static final int COLOR_LIGHT_BLUE[]       =  {220, 220, 255};
    public static final int COLOR_LIGHT_GREEN[]      =  {212, 255, 212};
    public static final int COLOR_CHECKED[]          =  {248, 170, 248};

    ///////////////////
    //  Constructor  //////////////////////////////////////
    /////////////////////////////////////////////////////////
    public TitleAdapter(               	// Assuming source is objects displayed in ListView
            Context context,        	// Context param, such as application or activity context ('this')
            List<MelodyMetaData> aaListTitleInfo,	// List of objects of the type of the designated adapter
            boolean choiceModeSingle) {
        // Resource id 0 is passed because getView builds its own views in code and never inflates
        // a layout.
        super(context, 0, aaListTitleInfo);

        aaActv = MainActivity.aaActv;   // This object created within the activity so pointer can be set by assignment
        MainActivity.aaTitleAdapter = this;    // Pointer back to adapter for callbacks
        aaChoiceModeSingle = choiceModeSingle;
        aaDensity = aaActv.getResources().getDisplayMetrics().density;

    }


    ////////////////
    //  getCount  //
    ///////////////////////////////////////////////
    @Override
    public int getCount() {
        return super.getCount();
    }


    //////////////////
    //  isEnabled  //
    ///////////////////////////////////
    @Override
    public boolean isEnabled(int position) {
        // Items are not selectable; each item's view handles its own clicks
        return false;
    }


    //////////////
    //  getView  //////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////
    @Override
    public View getView(final int indexPosition, View convertView, ViewGroup parent) {

        // First convert dp to px => pixels=dp*density
        int itemPxHeight = (int) (aaDensity * 33);
        if (aaActv.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait rows are made taller than the 33 dp landscape default.
            itemPxHeight = (int) (aaDensity * 44);
        }

        if (convertView != null) {
            convertView.measure(0, 0);
            convertView.getMeasuredWidth();
            convertView.getMeasuredHeight();
        }

        // A new text view and layout are built on every call, and convertView is never returned.
        TextView aaTextViewMelodyItem = new TextView(aaActv);
        LinearLayout aaLayout = new LinearLayout(aaActv);

        // Item fills its parent
        LinearLayout.LayoutParams paramsMelodyItem =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        aaTextViewMelodyItem.setLayoutParams(paramsMelodyItem);

        aaTextViewMelodyItem.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {

                // The position was captured when the row was built, so it is checked again against
                // the list size when the tap happens.
                if (indexPosition >=0 && indexPosition < aaActv.aaListTitleInfo.size()) {
                    MelodyMetaData item = aaActv.aaListTitleInfo.get(indexPosition);
                    if (aaChoiceModeSingle) {
                        // Index and filename are stored before asyncReadSelectedFileTxt starts so
                        // the read uses this melody, then the selection screen closes.
                        aaActv.aaIndexTitleSelected = indexPosition;
                        MainActivity.aaScriptFilename = item.filename;
                        aaActv.asyncReadSelectedFileTxt();
                        ActivityListviewSelection.aaActvSelection.finish();
                    }
                    // aaChoiceModeMulti
                    else {
                        // Toggle selection
                        item.selected = !item.selected;
                        // Redraws so the toggled row switches between its genre colors and black
                        // with white text.
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // When this fails the method returns an empty white-less layout with no text view in it.
        if (indexPosition >= 0 && aaActv.aaListTitleInfo.size() > 0) {

            ///////////////////////////////
            //  Main part of listview cell  //////////////////
            //////////////////////////////////////////////////

            // Indexed object exists in list
            MelodyMetaData melodyInfo = aaActv.aaListTitleInfo.get(indexPosition);

            //  the height of the textView needs to be set
            paramsMelodyItem.height = itemPxHeight;
            // The height was changed after the params were first applied, so they are applied
            // again for it to count.
            aaTextViewMelodyItem.setLayoutParams(paramsMelodyItem);  // Must set here now changed!
            int genreInt = melodyInfo.genre;
            // Genres 1 to 5 each map to their UNICODE_GENRE constant; any other value passes
            // 0x0000.
            String selectedTitleGenreIntToUnicode = Utils.toUniChar(genreInt == 1 ? MainActivity.UNICODE_GENRE_1
                    : genreInt == 2 ? MainActivity.UNICODE_GENRE_2
                    : genreInt == 3 ? MainActivity.UNICODE_GENRE_3
                    : genreInt == 4 ? MainActivity.UNICODE_GENRE_4
                    : genreInt == 5 ? MainActivity.UNICODE_GENRE_5 : 0x0000);
            // Stored names use underscores for spaces, so "Blue_Moon" shows as "Blue Moon".
            String title = (melodyInfo.title).replaceAll("_", " ");
            String author = (melodyInfo.author).replaceAll("_", " ");
            aaTextViewMelodyItem.setText(" " + selectedTitleGenreIntToUnicode + " " + title);
            // The author is appended after " | " only when it has non-space text; otherwise the
            // row shows the title alone.
            if (author.trim().length() > 0) {
                aaTextViewMelodyItem.setText(" " + selectedTitleGenreIntToUnicode + " " + title + " | " + author);
            }
            aaTextViewMelodyItem.setTextColor(Color.BLACK);
            // Genre 1 is white, 2 to 5 use the RGB triples, and any other genre keeps the text
            // view's default background.
            switch (melodyInfo.genre) {
                case 1: aaTextViewMelodyItem.setBackgroundColor(Color.WHITE); break;
                case 2: aaTextViewMelodyItem.setBackgroundColor(Color.rgb(COLOR_LIGHT_YELLOW[0], COLOR_LIGHT_YELLOW[1], COLOR_LIGHT_YELLOW[2])); break;
                case 3: aaTextViewMelodyItem.setBackgroundColor(Color.rgb(COLOR_LIGHT_GRAY[0], COLOR_LIGHT_GRAY[1], COLOR_LIGHT_GRAY[2])); break;
                case 4: aaTextViewMelodyItem.setBackgroundColor(Color.rgb(COLOR_LIGHT_BLUE[0], COLOR_LIGHT_BLUE[1], COLOR_LIGHT_BLUE[2])); break;
                case 5: aaTextViewMelodyItem.setBackgroundColor(Color.rgb(COLOR_LIGHT_GREEN[0], COLOR_LIGHT_GREEN[1], COLOR_LIGHT_GREEN[2])); break;
                default:
            }
            // Checked after the genre colors so a selected row always shows black with white text,
            // whatever its genre.
            if (melodyInfo.selected) {
                aaTextViewMelodyItem.setBackgroundColor(Color.BLACK);
                aaTextViewMelodyItem.setTextColor(Color.WHITE);
            }
            aaTextViewMelodyItem.setGravity(Gravity.CENTER_VERTICAL);
            aaTextViewMelodyItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            aaLayout.setOrientation(LinearLayout.HORIZONTAL);
            aaLayout.addView(aaTextViewMelodyItem);
            aaLayout.setBackgroundColor(Color.WHITE);
        }
        return aaLayout;
    }


}
