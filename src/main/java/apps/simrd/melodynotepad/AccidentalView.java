/*
 * Draws the current key signature's sharps or flats as white bitmaps in a narrow strip beside the
 * note rows, with a thin white line across every other row. The constructor registers the view in
 * the static MainActivity.aaAccidentalView and takes the shared Kanvas kk from the activity. Each
 * onDraw recomputes the row height from the view's current size, then walks the rows from the top.
 * Which notes get a mark depends on the key signature in MainActivity.aaScript's metadata and on
 * the letters that MelodyStaccato.mapKeyNoteLetters maps it to.
 */
package apps.simrd.melodynotepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 ********************************************************************************************************************
 * Custom view that draws the key signature accidentals beside the note lines.
 ********************************************************************************************************************
 */

public class AccidentalView extends View {

    private MainActivity aaActv;
    private Kanvas kk;

    private int aaWidth, aaHeight;
    /**
     * Height of one note row, recomputed on every draw, so it follows size changes of the view.
     */
    public float aaInterlineHeight;             // in pixels
    public static final int NUM_NOTES = 25;     // number of note rows drawn

    // Constructor, called by inflater
    public AccidentalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflating context must be a MainActivity, or this cast throws.
        aaActv = (MainActivity) context;
        MainActivity.aaAccidentalView = this;
        kk = aaActv.kk;
    }

    // Default measuring of the view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // onDraw called each time that the window who contains the view needs to be refreshed. Drawing starts at top-left (x=0,y=0).
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // kk is set up with the activity before any of its paints are used below.
        kk.setup(aaActv);
        aaWidth = getWidth();
        aaHeight = getHeight();

        // For example, with a height of 520 px and a MelodyStaccato.NUM_NOTES of 25, each row is
        // 20 px.
        aaInterlineHeight = aaHeight / (MelodyStaccato.NUM_NOTES+1);

        drawToolBarAccidentals(canvas);
    }

    /**
     * Draw the key signature note accidentals
     */
    private void drawToolBarAccidentals(Canvas canvas) {
        String keySignature = "";
        String keyNoteLetters = "";
        if (MainActivity.aaScript != null) {
            keySignature = MainActivity.aaScript.aaMelodyMetaData.keySignature;
            keyNoteLetters = MelodyStaccato.mapKeyNoteLetters.get(keySignature);
        }
        // When no script is loaded the key stays empty, so neither flag is set and nothing is
        // marked. A key containing both characters is drawn as sharps, because sharps are tested
        // first.
        boolean sharps = keySignature.contains("#");
        boolean flats = keySignature.contains("b");
        float y = 0;
        for (int i=0; i<NUM_NOTES; i++) {
            // The line is drawn at the top of rows 2, 4, …, 24, before y moves down.
            if (i>1 && i%2==0) {
                canvas.drawLine(0, y, aaWidth, y, kk.paintStrokeWhite);
            }
            char noteLetter = MelodyStaccato.ARRAY_NOTES[i].charAt(0);
            // A zero char means the row's letter is not in the key, so nothing is drawn for it.
            char noteAcc=0;
            if (sharps && keyNoteLetters.contains(noteLetter+"")) {
                noteAcc = '#';
            } else if (flats && keyNoteLetters.contains(noteLetter+"")) {
                noteAcc = 'b';
            }
            if (noteAcc != 0) {
                drawOneAccidental(canvas, noteAcc, i);
            }
            y += aaInterlineHeight;

        }
    }

    // Aux method called for drawToolBarAccidentals, draws 1 accidental
    private void drawOneAccidental(Canvas canvas, char noteAccidental, int noteNum) {
        switch (noteAccidental) {
            case 'b':
                float x = aaWidth * 0.20f;
                // Simplifies to (noteNum - 0.2) rows. With a 20 px row and noteNum 3, the top is
                // at 56 px and the flat is 36 px tall, so it starts slightly above its row.
                float y = (noteNum + 1) * aaInterlineHeight - aaInterlineHeight *1.2f;
                float width = aaWidth * 0.60f;
                float height = aaInterlineHeight * 1.8f ;

                Bitmap icon = BitmapFactory.decodeResource(aaActv.getResources(), R.drawable.acc_flat_white_tr);
                // The icon is decoded from resources on each call and scaled to the computed size,
                // with filtering off.
                Bitmap icon2 = Bitmap.createScaledBitmap(icon, (int) width, (int) height, false);
                canvas.drawBitmap(icon2, x, y, kk.paintStroke);
                break;
            case '#':
                x = aaWidth * 0.20f;
                // Simplifies to (noteNum + 0.45) rows. With a 20 px row and noteNum 3, the top is
                // at 69 px and the sharp is 22 px tall.
                y = (noteNum + 2) * aaInterlineHeight - aaInterlineHeight *1.55f;
                width = aaWidth * 0.50f;
                height = aaInterlineHeight * 1.1f ;

                icon = BitmapFactory.decodeResource(aaActv.getResources(), R.drawable.acc_sharp_white_tr);
                icon2 = Bitmap.createScaledBitmap(icon, (int) width, (int) height, false);
                canvas.drawBitmap(icon2, x, y, kk.paintStroke);
                break;
        }
    }

}
