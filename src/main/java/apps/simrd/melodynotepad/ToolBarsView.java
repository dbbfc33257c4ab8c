/*
 * Draws a fixed grid of 4 columns by 8 rows of toolbar cells, with the cell size worked out again
 * from the view's width and height on every draw. onDraw refreshes the shared Kanvas resources
 * from the activity, computes the cell size, then calls drawToolbars, which paints the background
 * areas, highlights the selected cell and places an icon, glyph or text in each cell. The selected
 * cell lives in the public fields aaIndexToolbarCol and aaIndexToolbarRow. The constructor
 * registers the view in MainActivity's static aaToolbarsView and takes the activity's kk, so the
 * view has to be created with a MainActivity as its context.
 */
package apps.simrd.melodynotepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws the toolbars
*/
public class ToolBarsView extends View
{
    /**
     * Grid size used to split the view into cells. Integer division drops the remainder: a 1000 by
     * 803 view gives 250 px columns and 100 px rows, and 3 px are left at the bottom.
     */
    public static final int NUM_COLUMNS = 4;
    public static final int NUM_ROWS = 8;

    /**
     * Shared paints and bitmaps owned by the activity. setup is called on it at the start of each
     * draw, before any paint or bitmap is used.
     */
    private Kanvas kk;

    /**
     * Glyphs drawn as text with the white paint in column 0, rows 4 to 6.
     */
    public static final String CHAR_BACKSPACE = "\u232B";
    public static final String CHAR_DELETE = "\u2327";
    public static final String CHAR_MEDIA_PLAY = "\u25B6";

    /**
     * Cell and view sizes. They are set only in onDraw and stay 0 until the first draw.
     */
    public int aaRowHeight;
    public int aaColumnWidth;
    /**
     * Selected cell as column and row indices. drawToolbars highlights it only when the column is
     * above 0.
     */
    public int aaIndexToolbarCol, aaIndexToolbarRow;
    public int aaWidth;
    public int aaHeight;
    public int aaNumRows;

    MainActivity aaActv;

    public ToolBarsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Throws ClassCastException if the view is inflated with a context that is not a
        // MainActivity.
        aaActv = (MainActivity) context;
        // Static reference, so the most recently constructed view replaces any earlier one.
        MainActivity.aaToolbarsView = this;
        // Read once, so the activity must have its kk set before this view is inflated.
        kk = aaActv.kk;

        // initially selected toolbar cell
        this.aaIndexToolbarCol = 1;
        // Starts with column 1, row 2 selected, so that cell is highlighted on the first draw.
        this.aaIndexToolbarRow = 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }       // onMeasure()

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Runs before the sizes and paints are used. Each frame therefore depends on the
        // activity's current state.
        kk.setup(aaActv);

        aaWidth = getWidth();
        aaHeight = getHeight();
        // With a height of 803 and 8 rows this gives 100, so the rows fill only 800 px.
        this.aaRowHeight = aaHeight / NUM_ROWS;
        aaColumnWidth = aaWidth / NUM_COLUMNS;

        drawToolbars(canvas);
    }       // onDraw()

    /**
     draw toolbars
     * */
    public void drawToolbars(Canvas canvas)
    {
        float colDx, rowDy;
        colDx = aaColumnWidth * 2;		// 2 columns to left
        // Gray background for column 2, rows 0 to 5 (six rows tall). It is drawn first so that the
        // highlight and icons land on top of it.
        canvas.drawRect(0 + colDx, 0, colDx + aaColumnWidth, aaRowHeight * 6, kk.paintFillGray);

        int toolbarCol = this.aaIndexToolbarCol;
        int toolbarRow = this.aaIndexToolbarRow;
        if (toolbarCol > 0)            // if one of toolbars 1 through 3
        {
            colDx = aaColumnWidth * toolbarCol;
            rowDy = aaRowHeight * toolbarRow;
            // With 250 by 100 cells, the default selection (column 1, row 2) gives the rectangle
            // 250,200 to 500,300.
            RectF rf = new RectF(colDx, rowDy, colDx + aaColumnWidth, rowDy + aaRowHeight);
            canvas.drawRect(rf, kk.paintFillYellow);
        }

        // draw dark blue backgrounds of the left column and the bottom row
        canvas.drawRect(0, 0, aaColumnWidth, aaHeight, kk.paintFillDarkBlue);
        // Drawn after the highlight, so it covers anything painted in column 0 and in row 7 of
        // columns 0 to 2. The rectangle runs to aaHeight, so it also fills the leftover pixels
        // from the row division.
        canvas.drawRect(0, aaRowHeight * 7, aaColumnWidth * 3, aaHeight, kk.paintFillDarkBlue);

        // draw bitmaps and other toolbar stuff
        Bitmap bm2;
        int iWidth, iHeight;
        toolbarCol = 0;
        toolbarRow = 0;
        // Each icon is placed at its cell origin plus fractional insets. With 250 by 100 cells,
        // row 0 gives rowDy 15 and colDx 22.5, and the bitmap is scaled to 212 by 70.
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.09f;
        iWidth = (int) (aaColumnWidth * 0.85f);
        iHeight = (int) (aaRowHeight * 0.70f);
        // A new scaled bitmap is made on every call, so every draw repeats this work. A filter of
        // false means no bilinear smoothing.
        bm2 = Bitmap.createScaledBitmap(kk.bitmapTieWithPrevious, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 1;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.09f;
        iWidth = (int) (aaColumnWidth * 0.85f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapTripletWithPrevious, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 2;
        // The volta brackets are flatter (40% of a row) and sit lower (35% down) than the 70%-tall
        // symbols above them.
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.35f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.15f;
        iWidth = (int) (aaColumnWidth * 0.75f);
        iHeight = (int) (aaRowHeight * 0.40f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapVoltaBracket1, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 3;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.35f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.15f;
        iWidth = (int) (aaColumnWidth * 0.75f);
        iHeight = (int) (aaRowHeight * 0.40f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapVoltaBracket2, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 4;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        // drawText places text by its baseline, so the baseline goes 65% down the row. For row 4
        // with 100 px rows that is y = 465.
        rowDy += aaRowHeight * 0.50f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.15f;
        canvas.drawText(CHAR_BACKSPACE, colDx, rowDy, kk.paintTextWhite);        // draw Backspace character

        toolbarRow = 5;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.50f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.22f;
        canvas.drawText(CHAR_DELETE, colDx, rowDy, kk.paintTextWhite);    // draw Delete character

        toolbarRow = 6;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.50f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.22f;
        canvas.drawText(CHAR_MEDIA_PLAY, colDx, rowDy, kk.paintTextWhite);    // draw MediaPlay character

        // draw Notes toolbar icons
        toolbarCol = 1;
        toolbarRow = 0;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.30f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.05f;
        iWidth = (int) (aaColumnWidth * 0.90f);
        iHeight = (int) (aaRowHeight * 0.40f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNoteWhole, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 1;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.50f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNoteHalfStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 2;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.50f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNoteQuarterStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 3;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote8thStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 4;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote16thStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 5;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote32thStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 6;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.25f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote64thStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        // Column 2, rows 0 and 1 are drawn with a line and a filled block instead of a bitmap. In
        // row 0 the block hangs below the line, from 0.46 to 0.59 of a row. In row 1 it sits on
        // the line, from 1.52 to 1.65.
        colDx = aaColumnWidth * 2.10f;
        rowDy = aaRowHeight * 0.46f;
        canvas.drawLine(colDx, rowDy, aaColumnWidth * 2.90f, rowDy, kk.paintStroke);
        colDx = aaColumnWidth * 2.35f;
        rowDy = aaRowHeight * 0.46f;
        canvas.drawRect(colDx, rowDy, aaColumnWidth * 2.70f, rowDy + aaRowHeight * 0.13f, kk.paintFillBlack);

        colDx = aaColumnWidth * 2.35f;
        rowDy = aaRowHeight * 1.52f;
        canvas.drawRect(colDx, rowDy, aaColumnWidth * 2.70f, rowDy + aaRowHeight * 0.13f, kk.paintFillBlack);
        colDx = aaColumnWidth * 2.10f;
        rowDy = aaRowHeight * 1.65f;
        canvas.drawLine(colDx, rowDy, aaColumnWidth * 2.90f, rowDy, kk.paintStroke);

        toolbarCol = 2;
        toolbarRow = 1;
        // The row offset is 1.16, not a fraction, so each bitmap lands one row below toolbarRow.
        // Row 1 gives y = 216 with 100 px rows, which is inside row 2, so these four bitmaps fill
        // rows 2 to 5.
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 1.16f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.2f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapRestQuarter, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 2;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 1.16f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.2f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapRest8th, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 3;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 1.16f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.2f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapRest16th, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarRow = 4;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 1.16f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.2f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapRest32th, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        // The shared black text paint is enlarged only for this method and set back at the end.
        // Any code that returns early between here and there would leave the larger size behind.
        float textSize = kk.paintTextBlack.getTextSize();
        float textSizeFactor = 2.0f;			    // desktop
        // A base size of 20 becomes 24 when kk.phone is true and 40 otherwise.
        if (kk.phone)
            textSizeFactor = 1.20f;			    // phone
        kk.paintTextBlack.setTextSize(textSize * textSizeFactor);

        toolbarRow = 6;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.48f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.30f;
        // Column 2, row 6, using the enlarged text size.
        canvas.drawText("|:", colDx, rowDy, kk.paintTextBlack);	        // draw Repeat-open character

        toolbarCol = 3;
        toolbarRow = 0;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.20f;
        iWidth = (int) (aaColumnWidth * 0.50f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNoteHalfStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol
        // The dot sits 0.60 of a column right of and 0.60 of a row below the bitmap's top-left
        // corner. Its radius is 7% of the column width.
        colDx += aaColumnWidth * 0.60f;
        rowDy += aaRowHeight * 0.60f;                                    // position of dot beside the note
        canvas.drawCircle(colDx, rowDy, aaColumnWidth * 0.07f, kk.paintFillBlack);

        toolbarRow = 1;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.20f;
        iWidth = (int) (aaColumnWidth * 0.50f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNoteQuarterStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol
        colDx += aaColumnWidth * 0.60f;
        rowDy += aaRowHeight * 0.60f;                                    // position of dot beside the note
        canvas.drawCircle(colDx, rowDy, aaColumnWidth * 0.07f, kk.paintFillBlack);

        toolbarRow = 2;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.20f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.70f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote8thStemUp, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol
        colDx += aaColumnWidth * 0.60f;
        rowDy += aaRowHeight * 0.60f;                                    // position of dot beside the note
        canvas.drawCircle(colDx, rowDy, aaColumnWidth * 0.07f, kk.paintFillBlack);

        toolbarRow = 3;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.20f;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.60f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote8thBeamedLeft, iWidth, iHeight, false);
        // colDx adds a fraction of the row height, not the column width. The bitmap is shifted
        // down 0.15 of a row inside row 3.
        colDx += aaRowHeight * 0.02f;
        rowDy += aaRowHeight * 0.15f;
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        // rowDy and colDx are not reset here, so this bitmap is placed relative to the row 3
        // position. With 100 px rows, row 3 gives 325 and this gives 325 + 97 = 422. Changing the
        // row 3 offsets therefore also moves this bitmap.
        toolbarRow = 4;
        iWidth = (int) (aaColumnWidth * 0.60f);
        iHeight = (int) (aaRowHeight * 0.60f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNote16th2BeamsLeft, iWidth, iHeight, false);
        colDx += aaRowHeight * 0.02f;
        rowDy += (aaRowHeight - aaRowHeight * 0.03f);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw musical notation symbol

        toolbarCol = 3;
        toolbarRow = 5;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.48f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.40f;
        // Column 3, rows 5 to 7 hold text symbols, all drawn with the same 48% baseline offset as
        // column 2, row 6.
        canvas.drawText("|", colDx, rowDy, kk.paintTextBlack);	        // draw bar line character

        toolbarRow = 6;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.48f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.30f;
        canvas.drawText(":|", colDx, rowDy, kk.paintTextBlack);	// draw Repeat-close characters

        toolbarRow = 7;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        rowDy += aaRowHeight * 0.48f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.20f;
        canvas.drawText(":|:", colDx, rowDy, kk.paintTextBlack); // draw Repeat-open/Repeat-close characters

        // 3 small Sharp/Flat/Natural symbols
        toolbarCol = 0;
        // The sharp, flat and natural go in columns 0, 1 and 2 of row 7. colDx moves one column
        // each time, and rowDy is set again with its own offset: 0.20, 0.10 and 0.15 of a row.
        toolbarRow = 7;
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        rowDy += aaRowHeight * 0.10f;
        colDx = aaColumnWidth * toolbarCol + aaColumnWidth * 0.15f;
        iWidth = (int) (aaColumnWidth * 0.70f);
        iHeight = (int) (aaRowHeight * 0.60f);
        bm2 = Bitmap.createScaledBitmap(kk.bitmapSharpWhite, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw Sharp symbol

        colDx += aaColumnWidth * 1.00f;
        iWidth = (int) (aaColumnWidth * 0.70f);
        iHeight = (int) (aaRowHeight * 0.60f);
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.10f;
        bm2 = Bitmap.createScaledBitmap(kk.bitmapFlatWhite, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw Flat symbol

        colDx += aaColumnWidth * 1.00f;
        iWidth = (int) (aaColumnWidth * 0.70f);
        iHeight = (int) (aaRowHeight * 0.60f);
        rowDy = aaRowHeight * toolbarRow + aaRowHeight * 0.15f;
        bm2 = Bitmap.createScaledBitmap(kk.bitmapNaturalWhite, iWidth, iHeight, false);
        canvas.drawBitmap(bm2, colDx, rowDy, kk.paintStroke);            // draw Natural symbol

        // Restores the size saved at the start, because paintTextBlack is shared through kk and
        // other drawing code uses it.
        kk.paintTextBlack.setTextSize(textSize);        // back to original textSize

    }       // drawToolbars()

}       // class ToolBarsView
