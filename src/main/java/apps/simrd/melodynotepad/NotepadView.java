/*
 * Draws a melody as notes, rests and bars on a five-line staff inside an Android View, one melody
 * token per column, and maps a touch position back to a note name. onDraw sizes a grid from the
 * view: a column width across and an interline height down, where interline index 0 is the top of
 * the view. It then highlights the cursor column or selected segment, paints the staff lines and
 * walks the tokens from the scroll start. drawToken sends each token to the bar, rest or note
 * painter, and those painters read the layout fields that onDraw has just set. The melody, scroll
 * start, cursor and segment indices come from static fields on MainActivity. Several painters
 * widen a shared Paint's stroke or text size and put the saved value back before returning.
 */
package apps.simrd.melodynotepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

//=================
public class NotepadView extends View {
//=================
    private Kanvas kk; // for convenience

    // Note positions along staff and help line positions (interlines):
    public static final String[] ARRAY_NOTES = { // Notes to display on staff.
            "A6", "G6", "F6", "E6", "D6", // 0..4
            "C6", "B5", "A5", "G5", "F5", // 5..9
            "E5", "D5", "C5", "B4", "A4", // 10..14  // TOP STAFF LINE = note "E5"
            "G4", "F4", "E4", "D4", "C4", // 15..19
            "B3", "A3", "G3", "F3", "E3", // 20..24
    };                                    // 25 notes.
    /**
     * Number of interline positions on the staff, counted from index 0 (A6, the top of the view)
     * down to index 24 (E3).
     */
    public static final int NUM_NOTES = ARRAY_NOTES.length; // = 25 (E3 - A6.)
    
    /**
     * Columns shown while editing on a tablet. onDraw divides the view width by this count to get
     * the column width.
     */
    public static final int NOTES_NUM_COLUMNS_TABLET = 13; 
    /**
     * Columns shown while editing on a phone. Play mode uses 17 or 19 columns instead, so notes
     * are drawn narrower there.
     */
    public static final int NOTES_NUM_COLUMNS_PHONE  = 12; 

    /**
     * Stem threshold in interline index. The note painters give positions below 13 (higher notes)
     * the stem-down bitmaps and positions from 13 down the stem-up bitmaps.
     */
    public static final int INTERLINE_MIDDLE_STAFF = 13; // B4.
    // ARRAY_NOTES[it] per position on staff: 
    public static final List<String> aaListArrayNotes = Arrays.asList(ARRAY_NOTES);
    
    /**
     * Width of one token column, set on each draw. Every x position is a column index times this
     * value plus a fraction of it.
     */
    public float aaColumnWidth;
    /**
     * Height of one interline, set on each draw. A note's y position is its interline index times
     * this value, and each staff line is two interlines below the previous one.
     */
    public float aaInterlineHeight; 
    /**
     * Equals ten interlines, because E5 is at index 10 in ARRAY_NOTES. The bars, rests and measure
     * numbers are placed relative to this line.
     */
    public float aaFirstStaffLineY;  // Position along Y axis of the first (top) staff line.
    /**
     * Column count for the current draw, chosen from play mode and phone or tablet. It bounds the
     * token loop in onDraw.
     */
    public int aaNumColumns;

    /**
     * Copied from getWidth() and getHeight() at the start of each draw, and used for the staff
     * line length, the highlight height and the piano image corner.
     */
    public int     aaWidth,  aaHeight;  // Derived from onDraw(Canvas canvas).
    
    /**
     * The hosting activity, used for the play-mode flag and for loading drawable resources.
     */
    MainActivity aaActv;
    
    //--------------------------------------------------------------------
    public NotepadView(Context context, AttributeSet aset) {
    //--------------------------------------------------------------------
        super(context, aset);
        
        // The cast requires that the view is inflated with a MainActivity as its context. Any
        // other context throws ClassCastException here.
        this.aaActv = (MainActivity)(context);
        
        // kk is read once at construction. Its phone flag, paints and bitmaps are read on every
        // draw after onDraw calls kk.setup.
        kk = aaActv.kk; // for convenience

    }

    //----------------------------------------------------
    @Override protected void onMeasure(int xspec, int yspec) {
    //----------------------------------------------------
        super.onMeasure(xspec, yspec);
    }
    
    //----------------------------
    @Override 
    protected void onDraw( final Canvas canvas ) {
    //----------------------------
        super.onDraw(canvas);
        
        // Publishes this view through the static field on every draw, not in the constructor.
        MainActivity.aaNotepadView = this; // Set the static aaNotepadView.
        
        //KANVAS 
        kk.setup(aaActv);

        // Setup canvas dimensions: columns x rows
        aaWidth  = getWidth();
        // Both sizes must be known before the grid is computed. The later steps use the resulting
        // widths, so this block has to stay ahead of all drawing.
        aaHeight = getHeight();
        
        // numColumns depend on PlayMode:
        if (aaActv.aaPlayMode) {
            // Play mode fits more tokens on screen: 17 columns on a phone and 19 on a tablet,
            // against 12 and 13 while editing.
            aaNumColumns = kk.phone ? 17 : 19;
        }
        else {
            // Both operands of the width division are ints, so the column width is whole pixels.
            // For example, 1000 px over 12 columns gives 83, and the last 4 px stay empty.
            aaNumColumns = kk.phone ? NOTES_NUM_COLUMNS_PHONE : NOTES_NUM_COLUMNS_TABLET; 
        }
            
        // Column width and interline height in whole pixels:
        aaColumnWidth = aaWidth / aaNumColumns;
        // The height is split into NUM_NOTES + 1 interlines. If that constant is 25 and the
        // division is integer, a 780 px view gives 26 slots of 30 px.
        aaInterlineHeight = aaHeight / (MelodyStaccato.NUM_NOTES + 1);
        // indexOf("E5") is 10, so with a 30 px interline the top staff line lies at y = 300. The
        // int cast drops any fraction.
        aaFirstStaffLineY = (int) (aaListArrayNotes.indexOf("E5") * aaInterlineHeight); 
        
        // Display cursor position:
        drawCursorOrSegment(canvas);

        // The staff is drawn after the highlight, so its lines paint over the yellow cursor or
        // segment rectangle.
        float yPos = aaFirstStaffLineY;
        
        int lineNum=0;
        // Five lines spaced two interlines apart. With a top line at 300 and a 30 px interline
        // they fall at 300, 360, 420, 480 and 540, which are interline indices 10 to 18.
        for (lineNum=0; lineNum<5; lineNum++) {
            canvas.drawLine(0f, yPos, aaWidth, yPos, kk.paintStroke);  //draw lines
            // Steps two interlines, because odd interline indices are the spaces between lines.
            yPos += (2 * aaInterlineHeight);
        }

        // Show measure number if no song:
        if (MainActivity.aaScript.aaMelodyTokens.isEmpty()) {
            // With an empty melody this still shows bar number 1 and the blue start line at the
            // left edge.
            displayMeasureNumber(canvas, 0, 0f);
        }

        // Tokens are drawn only when the melody has at least one token.
        if (MainActivity.aaScript != null && MainActivity.aaScript.aaMelodyTokens.size() > 0) {
            
            // Local alias of the static melody, used only for the loop bound below.
            MelodyStaccato melody = MainActivity.aaScript;

            // aaIxTokenStart is the token shown in column 0; ixDisplay walks forward from it, or
            // from up to two tokens before it.
            int ixDisplay = MainActivity.aaIxTokenStart;
            
            // The first column in the visible screen is aaColumnDisplay=0; it does not necessarily start a bar:
            // Start display up to 2 tokens before the current ixDisplay if there are still tokens before:
            int aaColumnDisplay = 0;
            // Starting two tokens earlier at columns -2 and -1 puts those notes off the left edge.
            // Ties, beams and triplet arcs that begin there can still reach into the visible
            // columns.
            if (MainActivity.aaIxTokenStart > 1) {
                ixDisplay--;
                ixDisplay--;              
                // Column -2 has x = -2 × column width, so this token is fully left of the view.
                aaColumnDisplay = -2; // Will be first displayed.
            }
            else if (MainActivity.aaIxTokenStart > 0) {
                // Only one token exists before the scroll start, so the view backs up by one.
                ixDisplay--;              
                // Column -1 lies just left of the view.
                aaColumnDisplay = -1; // Will be first displayed.
            }
            
            // ixDisplay: index in MELODY TOKENS:
            while (aaColumnDisplay < aaNumColumns+1    // Still in display width (+1 column). 
                && ixDisplay < melody.aaMelodyTokens.size()) { // There are more notes to display in aaMelodyTokens: display them.
                // Each token takes exactly one column, and bars take a column too. The loop runs
                // up to column aaNumColumns, just past the right edge, so that a beamed note in
                // the last visible column gets drawn by its partner's call.
                drawToken(canvas, ixDisplay, aaColumnDisplay);
                ixDisplay++;
                // Column and token index advance together, so column = token index −
                // aaIxTokenStart.
                aaColumnDisplay++;
            }
        }
        
        // Display image of piano guidance rhythm:
        if (PianoPlayer.mShowPianoImage) {
            // Drawn last, so the piano image lies on top of the notes in the bottom-right corner.
            drawPianoClock(canvas);
        }
    }

    //------------------------------------------
    private void drawCursorOrSegment(Canvas canvas) {
    //------------------------------------------
        
        if (MainActivity.aaIxTokSegmentStart >= 0) {
            // A selected segment (start index >= 0) gets a highlight from its start column to its
            // stop column. Both indices are made relative to the scroll start: a segment 7..10
            // with aaIxTokenStart 5 covers columns 2 to 5.
            int ixStart = MainActivity.aaIxTokSegmentStart - MainActivity.aaIxTokenStart;
            int ixStop = MainActivity.aaIxTokSegmentStop - MainActivity.aaIxTokenStart;
 
            // The left edge of the segment's first column.
            float xSt = ixStart * aaColumnWidth; 
            // The left edge of the stop column, so the rectangle covers the columns from start up
            // to but not including stop.
            float xEnd = ixStop * aaColumnWidth; 
            // The highlight spans the full view height.
            canvas.drawRect(xSt, 0, xEnd, aaHeight, kk.paintFillLightYellow);            
        }
        else {
            // Without a segment, the cursor column is aaIxCur used directly as a screen column.
            // The int cast truncates x to whole pixels.
            float xpos = (int) (MainActivity.aaIxCur * aaColumnWidth);
            // The cursor rectangle starts 15% into the column and runs to its right edge.
            canvas.drawRect(xpos+aaColumnWidth*.15f, 0, xpos+aaColumnWidth, aaHeight, kk.paintFillLightYellow);
            
            // Help lines for the whole column are drawn only while editing and with no segment
            // selected. The value -1 means "no segment"; Integer.MIN_VALUE as the position means
            // "draw all".
            if (!aaActv.aaPlayMode && MainActivity.aaIxTokSegmentStart == -1) { // Draw help lines if not PlayMode or SELECT segment:
                // Integer.MIN_VALUE tells drawLinesAboveOrBelow to draw every help line in the
                // cursor column.
                drawLinesAboveOrBelow(canvas, MainActivity.aaIxCur, Integer.MIN_VALUE); // Show help lines for the notecolumn at position aaIxCur.      
            }
        }
    }

    //---------------------------------------------------
    public int drawToken(Canvas canvas, int ixDisp, int aaColumnDisplay) {
    //---------------------------------------------------
        if (ixDisp >= MainActivity.aaScript.aaMelodyTokens.size()) return 1;
        // A negative index draws nothing and returns 0. An index past the end returns 1, as a
        // drawn token does, and onDraw does not use the result.
        if (ixDisp < 0) return 0; // Don't make repeatmeasures crash: ixDisplay=0.

        // aaColumnDisplay may be negative or one past the last visible column. Every painter below
        // uses it only as a multiplier for x.
        StaccatoToken token = MainActivity.aaScript.aaMelodyTokens.get(ixDisp); // aaIxCur position corresponds to aaColumnDisplay=aaIxCur.

        // Display bar number if this is the first token:
        if (ixDisp == 0) {
            // Token 0 always gets a measure number at x 0 and the blue start-of-melody line. A bar
            // at index 0 still shows number 1.
            displayMeasureNumber(canvas, ixDisp, 0f);

        } 

        // The bar flag is checked first, so a bar token never reaches the rest or note painters.
        if (token.isBar) {
            // Bar may have repeatStart / repeatEnd...
            drawBar(canvas, ixDisp, token, aaColumnDisplay*aaColumnWidth, aaColumnWidth);
        }
        else {
            // Note or rest:
            if (token.isRest) {
                // Rest duration codes: w, h, q, i, s, t and x, from whole down to 64th. Any other
                // code draws nothing.
                switch (token.duration) {
                    case 'w':
                        drawRestWhole    (canvas, aaColumnDisplay);
                        break;

                    case 'h':
                        drawRestHalf     (canvas, aaColumnDisplay);
                        break;

                    case 'q':
                        drawRestQuarter(canvas, aaColumnDisplay);
                        break;

                    case 'i':
                        drawRest8th      (canvas, aaColumnDisplay);
                        break;

                    case 's':
                        drawRest16th     (canvas, aaColumnDisplay);
                        break;

                    case 't':
                        drawRest32th     (canvas, aaColumnDisplay);
                        break;

                    case 'x':
                        drawRest64th     (canvas, aaColumnDisplay);
                        break;
                    
                    default:
                        break;
                }
            }
            else { // Notes: col = columnDisplay.

                // Builds a name such as "C5" from the letter and octave. It must match an
                // ARRAY_NOTES-style entry, or the lookup below returns -1.
                String noteName = "" + token.noteLetter + token.octave;
                // Case-insensitive search in MelodyStaccato.aaListArrayNotes. A note not found
                // gets position -1 and is drawn above the top of the view.
                int posNote = getInterlineFromNoteName(noteName);   
                // Note durations use the same codes as rests. Whole notes ignore the dot flag, and
                // 32nd and 64th notes ignore both dots and beams.
                switch (token.duration) {
                    case 'w':
                        drawNoteWhole(canvas, aaColumnDisplay, posNote, token.accidentalDisplay);
                        break;

                    case 'h':
                        drawNoteHalf  (canvas, aaColumnDisplay, posNote, token.accidentalDisplay, token.isDotted);
                        break;

                    case 'q':
                        // Passing null lets drawNoteQuarter pick the stem from the note's
                        // position.
                        drawNoteQuarter  (canvas, aaColumnDisplay, posNote, null, token.accidentalDisplay, token.isDotted);
                        break;

                    case 'i':
                        // 8th and 16th notes get the token index, because whether they are beamed
                        // depends on the neighbouring tokens.
                        drawNote8th   (canvas, aaColumnDisplay, posNote, ixDisp); 
                        break;

                    case 's':
                        drawNote16th (canvas, aaColumnDisplay, posNote, ixDisp);
                        break;

                    case 't':
                        drawNote32th (canvas, aaColumnDisplay, posNote, token.accidentalDisplay);
                        break;

                    case 'x':
                        drawNote64th (canvas, aaColumnDisplay, posNote, token.accidentalDisplay);
                        break;

                    default:
                        break;
                }   
                if (token.isTieStart) {
                    // The tie starts at the left edge of the next column and is placed at this
                    // note's pixel y.
                    drawTie(canvas, ixDisp, (aaColumnDisplay+1)*aaColumnWidth, getNoteYposition(ixDisp));
                }
                if (token.isTripletStart) {
                    // The triplet arc is measured from this column's left edge and covers this
                    // token and the next two.
                    drawTriplet(canvas, ixDisp, aaColumnDisplay*aaColumnWidth);
                }
            } // notes.
        } // notes & rests.
        // Notes, rests and bars all return 1.
        return 1;
    } // drawToken.

    //------------------------------------------------------------------------------
    private void drawBar(Canvas canvas, int ixDisplay, StaccatoToken token, float xpos, float aaColumnWidth) {
    //------------------------------------------------------------------------------
        // Draw bar:
        float xOffset = 0.55f; // Offset for set bar close to next note.
        // The bar line sits 55% across its column and runs from the top staff line down eight
        // interlines to the bottom line. The parameter aaColumnWidth shadows the field, and onDraw
        // passes the field's value.
        canvas.drawLine(xpos+aaColumnWidth*xOffset, aaFirstStaffLineY, xpos+aaColumnWidth*xOffset, aaFirstStaffLineY + (aaInterlineHeight * 8f), kk.paintStrokeBar);
        if (token.isRepeatForward ||  token.isRepeatBackward) {
            float strkWidth = kk.paintStrokeBar.getStrokeWidth();
            // Repeat bars are redrawn over the same line with 2.1 times the stroke, and the saved
            // width is restored right after.
            kk.paintStrokeBar.setStrokeWidth(strkWidth * 2.1f);
            canvas.drawLine(xpos+aaColumnWidth*xOffset, aaFirstStaffLineY, xpos+aaColumnWidth*xOffset, aaFirstStaffLineY + (aaInterlineHeight * 8f), kk.paintStrokeBar);
            kk.paintStrokeBar.setStrokeWidth(strkWidth);
            
            // Dots before the bar are drawn for a backward repeat after the first token. The first
            // token drawn at x 0 gets dots on both sides whenever either repeat flag is set.
            if ((token.isRepeatBackward && ixDisplay > 0) || (ixDisplay == 0 && xpos == 0f)) {
                float xTxt = xpos+aaColumnWidth*(xOffset-0.3f); // Dots before the bar.
                float prevTxtSz = kk.paintTextBlack.getTextSize();
                // A text size of 2.7 interlines makes the colon span about a staff space. Its
                // baseline is 4.72 interlines below the top line, near the middle of the staff.
                kk.paintTextBlack.setTextSize(aaInterlineHeight * 1.35f * 2);
                canvas.drawText(":", xTxt, aaFirstStaffLineY + (aaInterlineHeight * 4.72f), kk.paintTextBlack);
                kk.paintTextBlack.setTextSize(prevTxtSz);
            }
            
            // Dots after the bar are drawn for a forward repeat, placed 60% across the column,
            // just right of the bar line.
            if ((token.isRepeatForward && ixDisplay > 0)  || (ixDisplay == 0 && xpos == 0f)) {
                float xTxt = xpos+aaColumnWidth*(xOffset+0.05f); // Dots after the bar.
                float prevTxtSz = kk.paintTextBlack.getTextSize();
                kk.paintTextBlack.setTextSize(aaInterlineHeight * 1.35f * 2);
                canvas.drawText(":", xTxt, aaFirstStaffLineY + (aaInterlineHeight * 4.72f), kk.paintTextBlack);
                kk.paintTextBlack.setTextSize(prevTxtSz);
            }
        }
        // Display measure number:
        if (ixDisplay < MainActivity.aaScript.aaMelodyTokens.size()) {
            // The measure number is drawn starting at the bar line's x.
            displayMeasureNumber(canvas, ixDisplay, xpos+aaColumnWidth*(xOffset));
        }
        
        // A volta bracket is drawn for any positive voltaBracket value.
        if (token.voltaBracket > 0) {
        // ========================
            float ypos1 = aaFirstStaffLineY - (aaInterlineHeight * 1.85f);
            float xpos1 = xpos+aaColumnWidth*(0.05f + xOffset);
            float ypos2 = ypos1;
            // The horizontal arm is 1.65 columns long, so it reaches over the next note or two.
            float xpos2 = xpos1 + aaColumnWidth*1.65f;
            canvas.drawLine(xpos1, ypos1, xpos1, aaFirstStaffLineY - (aaInterlineHeight * 0.55f), kk.paintStroke);
            canvas.drawLine(xpos1, ypos1, xpos2, ypos2, kk.paintStroke);
            
            // The value 1 shows "1", and every other positive value shows "2".
            String volta = (token.voltaBracket == 1) ? "1" : "2";
            float prevTxtSz = kk.paintTextBlack.getTextSize();
            float voltaTxtSz = aaInterlineHeight * 0.75f;
            kk.paintTextBlack.setTextSize(voltaTxtSz);
            // The number sits just inside the bracket corner at 0.75 interlines high, and the
            // previous text size is restored after it.
            canvas.drawText(volta, xpos1 + aaColumnWidth*0.20f, ypos1 + aaInterlineHeight*0.9f, kk.paintTextBlack);
            kk.paintTextBlack.setTextSize(prevTxtSz);
        }
    }

    //-------------------------------------------------------------------
    private void drawTie(Canvas canvas, int ixDisp, float xStart, float yPos) {
    // yPos = Y-position of current note.
    //   - Draw above/below depending on stem direction.
    //   - Extend by one column if the next token is a bar.
    //-------------------------------------------------------------------
        
        StaccatoToken token = MainActivity.aaScript.aaMelodyTokens.get(ixDisp); // aaIxCur position corresponds to aaIxCur.
        
        // Tie placement depends on pitch. Notes above interline 13 get an arc above the head, and
        // the others get an arc below it.
        String noteName = "" + token.noteLetter + token.octave;
        int note = getInterlineFromNoteName(noteName);
        boolean lookUp = (note < INTERLINE_MIDDLE_STAFF);
        
        // The arc's bounding box runs from half a column before xStart to three-quarters of a
        // column after it, so from the middle of the tied note's column into the next column.
        float xStartTemp = xStart - aaColumnWidth*0.5f;
        float xEnd =  xStart + aaColumnWidth*.75f; // Draw to center of next note:
        // The next token is checked only when one exists. A bar next lengthens the tie by one
        // column, so it reaches the note after the bar.
        if (ixDisp < MainActivity.aaScript.aaMelodyTokens.size()-1) {         
            StaccatoToken nextToken = MainActivity.aaScript.aaMelodyTokens.get(ixDisp+1);
            
            if (nextToken.isBar) {
                xEnd += aaColumnWidth;
            }
        }
        
        if (lookUp) { // stem up.
            // For a note whose y is 303 with a 30 px interline, the box spans y 264 to 297, just
            // above the head. The sweep of -180 draws its upper half.
            float yStartTopRect =  yPos - aaInterlineHeight *1.3f;
            float yEndBottomRect =  yPos - aaInterlineHeight *0.2f;
            // rectangleHeight = 1.1f interlineHeight for all ties.
            
            RectF rectf = new RectF(xStartTemp, yStartTopRect, xEnd, yEndBottomRect); // new RectF(float left, float top, float right, float bottom)
            
            float strkWidth = kk.paintStroke.getStrokeWidth();
            kk.paintStroke.setStrokeWidth(strkWidth * 1.5f);
            // The upper half of the oval is drawn with 1.5 times the stroke, and the stroke width
            // is restored on the next line.
            canvas.drawArc(rectf, 0f, -180f, false, kk.paintStroke);
            kk.paintStroke.setStrokeWidth(strkWidth);
        }
        else {
            // Below the note the box spans 0.5 to 1.6 interlines under its y, and the sweep of
            // +180 draws the lower half.
            float yStartTopRect =  yPos + aaInterlineHeight *0.5f;
            float yEndBottomRect =  yPos + aaInterlineHeight *1.6f;
            // rectangleHeight = 1.1f interlineHeight for all ties.
         
            RectF rectf = new RectF(xStartTemp, yStartTopRect, xEnd, yEndBottomRect); // new RectF(float left, float top, float right, float bottom)
            
            float strkWidth = kk.paintStroke.getStrokeWidth();
            kk.paintStroke.setStrokeWidth(strkWidth * 1.5f);
            canvas.drawArc(rectf, 0f, 180f, false, kk.paintStroke);
            kk.paintStroke.setStrokeWidth(strkWidth);
            
        }

    }

    //----------------------------------------------------------------------------------------
    private void drawTriplet(Canvas canvas, int ixTokenStart, float xStart) {
    // Draw a blue arc with "3" over or under the three notes of the triplet.
    //----------------------------------------------------------------------------------------
        if (ixTokenStart + 2 >= MainActivity.aaScript.aaMelodyTokens.size()) return;
        // The triplet needs three tokens from this index, so the method returns without drawing
        // when fewer remain.
        StaccatoToken tokens[] = new StaccatoToken[3];
        tokens[0] = MainActivity.aaScript.aaMelodyTokens.get(ixTokenStart);
        tokens[1] = MainActivity.aaScript.aaMelodyTokens.get(ixTokenStart+1);
        tokens[2] = MainActivity.aaScript.aaMelodyTokens.get(ixTokenStart+2);
        String[] noteNames = new String[3];
        // Names are built like "C5" and looked up exactly, so letter case matters here, unlike
        // getInterlineFromNoteName.
        noteNames[0] = tokens[0].noteLetter + "" + tokens[0].octave;
        noteNames[1] = tokens[1].noteLetter + "" + tokens[1].octave;
        noteNames[2] = tokens[2].noteLetter + "" + tokens[2].octave;
        int[] notes = new int[3];
        // A name missing from the list gives -1, which the comparisons below treat as the highest
        // note.
        notes[0] = MelodyStaccato.aaListArrayNotes.indexOf(noteNames[0]); // = position interline numbering system (not pixels).
        notes[1] = MelodyStaccato.aaListArrayNotes.indexOf(noteNames[1]); // "
        notes[2] = MelodyStaccato.aaListArrayNotes.indexOf(noteNames[2]); // "
        
        // Interline index grows downwards: the highest note has the smallest index.
        int ixLowestNote = 0;
        // The lowest note has the largest index. Ties keep the earlier token because the
        // comparison is strict.
        if (notes[1] > notes[0]) ixLowestNote = 1;
        if (notes[2] > notes[ixLowestNote]) ixLowestNote = 2;
        
        int ixHighestNote = 0;
        // The highest note has the smallest index, for example index 7 against 9 and 11.
        if (notes[1] < notes[0]) ixHighestNote = 1;
        if (notes[2] < notes[ixHighestNote]) ixHighestNote = 2;
        
        StaccatoToken topToken = tokens[ixHighestNote];
        
        // The stem direction of the highest note decides whether the arc goes above or below the
        // group.
        boolean stemDown = MelodyStaccato.isNoteWithStemDown(topToken); // The highest note gives the direction.
        
        float noteYpos;
        if (stemDown) {
            // With stems down the arc is measured from the highest note's interline, multiplied to
            // pixels without the 1.1-interline head offset used elsewhere.
            noteYpos = notes[ixHighestNote]  * aaInterlineHeight;
        }
        else {
            // With stems up the arc goes below, so it is measured from the lowest note.
            noteYpos = notes[ixLowestNote]  * aaInterlineHeight;
        }
            
        float xTripStart = xStart + aaColumnWidth*.45f;
        // The arc is 2.5 columns wide, starting 45% into the first column, so it spans all three
        // notes.
        float xTripEnd =  xTripStart + aaColumnWidth*2.5f;
        
        float yTripStart, yTripEnd;
        if (stemDown) { // Arc above the notes.
            // The box is 1.3 interlines tall and starts a quarter interline above the reference
            // note.
            yTripStart = noteYpos - aaInterlineHeight *0.25f;
            yTripEnd   = yTripStart + aaInterlineHeight *1.3f;
        } else {
            // Below the notes the box starts 1.2 interlines under the reference and is 1.1
            // interlines tall.
            yTripStart = noteYpos + aaInterlineHeight *1.2f;
            yTripEnd   = yTripStart + aaInterlineHeight *1.1f;            
        }

        RectF rectf = new RectF(xTripStart, yTripStart, xTripEnd, yTripEnd); // new RectF(float left, float top, float right, float bottom)
        
        float strkWidth = kk.paintStroke.getStrokeWidth();
        kk.paintStroke.setStrokeWidth(strkWidth * 1.5f);
        
        // The arc is blue. The colour is then set to BLACK, not to a saved value, so paintStroke
        // ends black.
        kk.paintStroke.setColor(Color.BLUE);
        // The sign of the sweep picks the upper half (-180) or the lower half (+180) of the oval.
        canvas.drawArc(rectf, 0f, stemDown ? -180f : 180f, false, kk.paintStroke);
        kk.paintStroke.setColor(Color.BLACK);
        
        kk.paintStroke.setStrokeWidth(strkWidth);

        //  "3"
        float prevTxtSz = kk.paintTextBlue.getTextSize();
        kk.paintTextBlue.setTextSize(aaInterlineHeight * 0.45f * 2);
        // The "3" is placed near the middle of the arc, 0.3 interlines above the box's bottom
        // edge.
        canvas.drawText("3", xTripStart+aaColumnWidth*1.05f, yTripEnd - aaInterlineHeight*0.3f, kk.paintTextBlue);
        kk.paintTextBlue.setTextSize(prevTxtSz);
    }

    //---------------------------------------------------------------------
    private void displayMeasureNumber(Canvas canvas, int ixDisplay, float xpos) {
    //---------------------------------------------------------------------
        float font_Size = kk.phone ? aaInterlineHeight * 0.40f : aaInterlineHeight * 0.35f;
        // The text size is set on the shared blue paint and stays set after this method returns.
        kk.paintTextBlue.setTextSize(font_Size * 2);
        
        // The count starts at 1, so a token that is not a bar, or a bar at index 0, shows "1".
        int aaBarNum = 1;
        // The empty check lets onDraw call this with index 0 when there is no melody.
        if (!MainActivity.aaScript.aaMelodyTokens.isEmpty() && MainActivity.aaScript.aaMelodyTokens.get(ixDisplay).isBar) {
            // Set barNumber:
            for (int ix = 0; ix < MainActivity.aaScript.aaMelodyTokens.size(); ix++) {
                StaccatoToken tok = MainActivity.aaScript.aaMelodyTokens.get(ix);
                // Bars after index 0 are counted up to and including the displayed one. For tokens
                // [bar, n, n, bar, n, bar], index 5 shows 3.
                if (ix > 0 && tok.isBar) {
                    aaBarNum++;
                }
                if (ix == ixDisplay) {
                    // The loop stops at the displayed bar, so later bars are not counted.
                    break; // Stop at the displayed bar.
                }
            }
        }
        
        // The number sits just above the top staff line, 10% into the column from xpos.
        canvas.drawText(aaBarNum + "", xpos + aaColumnWidth * 0.10f, aaFirstStaffLineY -(aaInterlineHeight * 0.20f), kk.paintTextBlue);
        
        // Draw line for beginning of melody:
        int prevColor = kk.paintStrokeBar.getColor();
        float strkWidth = kk.paintStrokeBar.getStrokeWidth();
        
        // The start-of-melody line is drawn blue and twice as thick, then the saved width and
        // colour are put back.
        kk.paintStrokeBar.setStrokeWidth(strkWidth * 2);
        kk.paintStrokeBar.setColor(Color.BLUE);
        
        if (ixDisplay == 0) {
            // The line is at x = 1 rather than 0, so half its stroke is not clipped by the left
            // edge.
            canvas.drawLine(1, aaFirstStaffLineY, 1, aaFirstStaffLineY + (aaInterlineHeight * 8f), kk.paintStrokeBar);
        }
        kk.paintStrokeBar.setStrokeWidth(strkWidth);
        kk.paintStrokeBar.setColor(prevColor);
    }
    
    //==================== NOTES, RESTS ===========================
    
    //--------------------------------------------------------------------------------------------
    public void drawNoteWhole  (Canvas canvas, int ixColumn, int posInStaffLine, char accidental) {
    //--------------------------------------------------------------------------------------------
        
        Bitmap bmpWhole = Bitmap.createScaledBitmap(kk.bitmapNoteWhole, (int) (aaColumnWidth*.80f), (int) (aaInterlineHeight*1.8f), false);
        // The whole-note bitmap is 80% of a column wide and 1.8 interlines tall. Its top is at
        // (pos − 1) × h + 1.1h, so for position 9 and h 30 that gives 273.
        canvas.drawBitmap(bmpWhole, ixColumn*aaColumnWidth + aaColumnWidth*.25f, ((posInStaffLine-1) * aaInterlineHeight) + aaInterlineHeight*.6f + aaInterlineHeight * 0.5f, kk.paintStroke);
                
        // Whole notes get the same ledger lines as other notes, placed by their interline
        // position.
        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine); // Help lines for Whole are at mid of note.
        
        // The accidental is drawn at the column's left, ahead of the head.
        drawAccidental(canvas, ixColumn, posInStaffLine, accidental);
    }

    //------------------------------------------------------------------------------------------
    public void drawNoteHalf(Canvas canvas, int ixColumn, int posInStaffLine, char accidental, boolean isDotted) {
    //------------------------------------------------------------------------------------------
        Bitmap bitmapNoteHalf = posInStaffLine < INTERLINE_MIDDLE_STAFF ? kk.bitmapNoteHalfStemDown : kk.bitmapNoteHalfStemUp;
        // The bitmap is chosen from the stem direction and scaled to 40% of a column and 3.7
        // interlines, which covers both head and stem.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmapNoteHalf, (int) (aaColumnWidth*.4f), (int) (aaInterlineHeight*3.7f), false);
        
        float xpos = ixColumn*aaColumnWidth + aaColumnWidth*.44f;
        // With the stem up the bitmap's top is 2.2 interlines above the note's position, so the
        // head sits at its bottom. Position 17 with h 30 gives 444.
        float ypos = (posInStaffLine -2)  * aaInterlineHeight - aaInterlineHeight*.20f; // nudge up
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { // Stem down.
            xpos += aaColumnWidth*.05f;
            // With the stem down the top moves to 0.3 interlines below the position and the head
            // is at the top of the bitmap. Position 9 with h 30 gives 279.
            ypos =  (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.30f;
        }
        
        canvas.drawBitmap(bmp, xpos,  ypos, kk.paintStroke);
        
        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);
        
        drawAccidental(canvas, ixColumn, posInStaffLine, accidental);
        
        if (isDotted) {
            float prevTxtSiz = 0f;
            prevTxtSiz  = kk.paintTextBlack.getTextSize();
            kk.paintTextBlack.setTextSize(aaInterlineHeight * 1.35f * 2);
            // The dot is drawn 35% of a column right of the bitmap's x, with its baseline 1.3
            // interlines below the note's position.
            canvas.drawText(".", xpos + aaColumnWidth * 0.35f, posInStaffLine * aaInterlineHeight + aaInterlineHeight*1.3f, kk.paintTextBlack);
            kk.paintTextBlack.setTextSize(prevTxtSiz);
        }
        
    }

    //-------------------------------------------------------------------------
    public void drawNoteQuarter(Canvas canvas, int ixColumn, int posInStaffLine, Boolean stemDown, char accidental, boolean isDotted) {
    //-------------------------------------------------------------------------
        boolean _stemDown = (posInStaffLine < INTERLINE_MIDDLE_STAFF) ? true : false;
        
        // By default the stem direction comes from the note's position, as for half notes.
        Bitmap bitmapNoteQuarter = _stemDown ? kk.bitmapNoteQuarterStemDown : kk.bitmapNoteQuarterStemUp;
        // A non-null stemDown overrides the position rule. drawBeamedNotes uses this to give both
        // beamed notes the first note's direction.
        if (stemDown != null) {
            // StemDown set to?:
            bitmapNoteQuarter = stemDown ? kk.bitmapNoteQuarterStemDown : kk.bitmapNoteQuarterStemUp;
            _stemDown = stemDown;
        }
        
        // Quarter notes use the same 40% by 3.7-interline scaling as half notes.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmapNoteQuarter, (int) (aaColumnWidth*.4f), (int) (aaInterlineHeight*3.7f), false);

        float xpos = ixColumn*aaColumnWidth + aaColumnWidth*.38f;
        // The offset is slightly less upward than for half notes (0.10 against 0.20 interlines),
        // matching this bitmap.
        float ypos = (posInStaffLine -2)  * aaInterlineHeight - aaInterlineHeight*.10f; // nudge up

        if (_stemDown) {
            xpos += aaColumnWidth*.05f;
            // Stem-down notes get the same 2.3-interline offset as half notes, measured from two
            // interlines above the position.
            ypos = (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.3f;
        }

        canvas.drawBitmap(bmp, xpos,  ypos, kk.paintStroke);

        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);

        drawAccidental(canvas, ixColumn, posInStaffLine, accidental);
        
        if (isDotted) {
            float prevTxtSiz = 0f;
            prevTxtSiz  = kk.paintTextBlack.getTextSize();
            kk.paintTextBlack.setTextSize(aaInterlineHeight * 1.35f * 2);
            // The dot uses the same size and place as on half notes.
            canvas.drawText(".", xpos + aaColumnWidth * 0.35f, posInStaffLine * aaInterlineHeight + aaInterlineHeight*1.3f, kk.paintTextBlack);
            kk.paintTextBlack.setTextSize(prevTxtSiz);
        }
    }
    
    //----------------------------------------------------------------------
    public void drawNote8th(Canvas canvas, int ixColumn, int posInStaffLine, int ixToken) {
    //----------------------------------------------------------------------
    // A note beamed with the next one is drawn together with that next note.
        Bitmap bitmapNote8th = kk.bitmapNote8thStemDown;
        // From the middle staff line downward the stem-up bitmap is used.
        if (posInStaffLine >= INTERLINE_MIDDLE_STAFF) bitmapNote8th = kk.bitmapNote8thStemUp;
        // The token is read here so that its beam, dot and accidental flags can be used.
        StaccatoToken token = MainActivity.aaScript.aaMelodyTokens.get(ixToken);
        
        // Check the token is beamed with next:
        if (ixToken+1 < MainActivity.aaScript.aaMelodyTokens.size()) {
            StaccatoToken nextToken = MainActivity.aaScript.aaMelodyTokens.get(ixToken+1);
            // If the next token is a note beamed to this one, this call draws nothing. The next
            // token's call draws both notes and the beam.
            if (nextToken.noteLetter  > 0 && nextToken.isBeamedWithPrevious) {
                return; // Drawn with the next note.
            }
        }
        
        float xPos = (ixColumn*aaColumnWidth) + aaColumnWidth*.41f;
        // The stem-up top is 2.15 interlines above the note's position.
        float yPos = ((posInStaffLine -2)  * aaInterlineHeight) - aaInterlineHeight*.15f ;
        
        Bitmap bmp;
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { 
            // Stem-down 8ths are scaled narrower (45% of a column) than stem-up ones (50%).
            bmp = Bitmap.createScaledBitmap(bitmapNote8th, (int) (aaColumnWidth*.45f), (int) (aaInterlineHeight*3.8f), false);
        }
        else {
            bmp = Bitmap.createScaledBitmap(bitmapNote8th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*3.8f), false);
        }
        
        if (token.isBeamedWithPrevious && ixToken > 0) {
            // For the second note of a beamed pair, drawBeamedNotes draws both notes as quarter
            // bitmaps plus the beam.
            drawBeamedNotes(canvas, ixToken, ixColumn);
            return; // Both beamed notes and the beam are drawn there.
        }
        else if (posInStaffLine < INTERLINE_MIDDLE_STAFF) {  // Stem down.
            // Unlike the other note painters, the stem-down 8th moves left by 5% of a column.
            xPos -= (aaColumnWidth*.05f);
            // The stem-down top is 0.2 interlines below the note's position.
            yPos =  (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.2f;
        }
        canvas.drawBitmap(bmp, xPos,  yPos, kk.paintStroke);
        
        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);

        // A lone 8th gets its accidental here. Beamed 8ths get theirs through drawNoteQuarter.
        drawAccidental(canvas, ixColumn, posInStaffLine, token.accidentalDisplay);
        
        if (token.isDotted) {
            float prevTxtSiz  = kk.paintTextBlack.getTextSize();
            kk.paintTextBlack.setTextSize(aaInterlineHeight * 1.35f * 2);
            // The dot is drawn 36% of a column right of the bitmap's x.
            canvas.drawText(".", xPos + aaColumnWidth * 0.36f, posInStaffLine * aaInterlineHeight + aaInterlineHeight*1.3f, kk.paintTextBlack);
            kk.paintTextBlack.setTextSize(prevTxtSiz);
        }
    }

    //-----------------------------------------------------------------------
    public void drawNote16th (Canvas canvas, int ixColumn, int posInStaffLine, int ixToken) {
    //-----------------------------------------------------------------------
        Bitmap bitmapNote16th = kk.bitmapNote16thStemDown;
        // The stem bitmap is chosen as for 8ths, by the same index-13 threshold.
        if (posInStaffLine >= INTERLINE_MIDDLE_STAFF) bitmapNote16th = kk.bitmapNote16thStemUp; // Stem up from interline 13 on.
        StaccatoToken token = MainActivity.aaScript.aaMelodyTokens.get(ixToken);
        
        // Check the token is beamed with next:
        if (ixToken+1 < MainActivity.aaScript.aaMelodyTokens.size()) {
            StaccatoToken nextToken = MainActivity.aaScript.aaMelodyTokens.get(ixToken+1);
            // As for 8ths, the first note of a beamed pair defers to the next token's call.
            if (nextToken.noteLetter > 0 && nextToken.isBeamedWithPrevious) {
                return; // Drawn with the next note.
            }
        }
        
        if (token.isBeamedWithPrevious) {
            drawBeamedNotes(canvas, ixToken, ixColumn);
            return;
        }
        
        Bitmap bmp;
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { 
            // The stem-down 16th is decoded from a drawable resource on each call, not taken from
            // kk, and scaled to 40% of a column by 3.6 interlines.
            Bitmap srcImage = BitmapFactory.decodeResource(aaActv.getResources(), R.drawable.note_16th_stem_down_tr);
            bmp = Bitmap.createScaledBitmap(srcImage, (int) (aaColumnWidth*.4f), (int) (aaInterlineHeight*3.6f), false);
        }
        else {
            // The stem-up 16th uses kk's bitmap at 50% by 3.8 interlines.
            bmp = Bitmap.createScaledBitmap(bitmapNote16th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*3.8f), false);
        }
        
        float xPos = ((ixColumn) *aaColumnWidth) + aaColumnWidth*.44f;
        float yPos =  ((posInStaffLine -2)  * aaInterlineHeight) - aaInterlineHeight*.1f;
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { // Stem down.
            xPos += (aaColumnWidth*.05f);
            // Stem-down placement moves right by 5% of a column and drops to 0.3 interlines below
            // the position.
            yPos =  (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.3f;
        }
        canvas.drawBitmap(bmp, xPos, yPos, kk.paintStroke);

        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);
        
        drawAccidental(canvas, ixColumn, posInStaffLine, token.accidentalDisplay);
    }

    //-----------------------------------------------------------------------
    public void drawNote32th (Canvas canvas, int ixColumn, int posInStaffLine, char accidental) {
    //-----------------------------------------------------------------------
        Bitmap bitmapNote32th = kk.bitmapNote32thStemDown;
        // The 32nd note gets no beam lookup; its token data arrives only as the accidental.
        if (posInStaffLine >= INTERLINE_MIDDLE_STAFF) bitmapNote32th = kk.bitmapNote32thStemUp;
        Bitmap bmp;

        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { 
            // Both branches scale to 50% of a column by 3.8 interlines; only the source bitmap
            // differs.
            bmp = Bitmap.createScaledBitmap(bitmapNote32th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*3.8f), false);
        }
        else {
            bmp = Bitmap.createScaledBitmap(bitmapNote32th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*3.8f), false);
        }
        
        float xPos = ((ixColumn) *aaColumnWidth) + aaColumnWidth*.44f;
        float yPos = ((posInStaffLine -2)  * aaInterlineHeight) - aaInterlineHeight*.1f;
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { // Stem down.
            xPos += (aaColumnWidth*.05f);
            // Stem-down 32nds drop 0.2 interlines below the position, a little less than 16ths.
            yPos = (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.20f;
        }
        canvas.drawBitmap(bmp, xPos, yPos, kk.paintStroke);

        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);

        drawAccidental(canvas, ixColumn, posInStaffLine, accidental);
    }

    //-----------------------------------------------------------------------
    public void drawNote64th (Canvas canvas, int ixColumn, int posInStaffLine, char accidental) {
    //-----------------------------------------------------------------------
        Bitmap bitmapNote64th = kk.bitmapNote64thStemDown;
        // The stem bitmap is chosen by the same index-13 threshold as the other notes.
        if (posInStaffLine >= INTERLINE_MIDDLE_STAFF) bitmapNote64th = kk.bitmapNote64thStemUp;
        Bitmap bmp;

        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { 
            // Like the 16th, the stem-down 64th is decoded from a drawable resource on each call.
            Bitmap srcImage = BitmapFactory.decodeResource(aaActv.getResources(), R.drawable.note_64th_stem_down_tr);
            bmp = Bitmap.createScaledBitmap(srcImage, (int) (aaColumnWidth*.4f), (int) (aaInterlineHeight*3.8f), false);
        }
        else {
            bmp = Bitmap.createScaledBitmap(bitmapNote64th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*3.8f), false);
        }
        
        float xPos = ((ixColumn) *aaColumnWidth) + aaColumnWidth*.44f;
        float yPos =  ((posInStaffLine -2)  * aaInterlineHeight) - aaInterlineHeight*.1f;
        if (posInStaffLine < INTERLINE_MIDDLE_STAFF) { // Stem down.
            // The stem-down 64th moves right by 8% of a column and drops 0.35 interlines below the
            // position.
            xPos += (aaColumnWidth*.08f);
            yPos = (posInStaffLine -2)  * aaInterlineHeight + aaInterlineHeight*2.35f;
        }
        canvas.drawBitmap(bmp, xPos, yPos, kk.paintStroke);
        
        drawLinesAboveOrBelow(canvas, ixColumn, posInStaffLine);
        
        drawAccidental(canvas, ixColumn, posInStaffLine, accidental);
    }

    //-----------------------------------------------
    public void drawRestWhole    (Canvas canvas, int ixColumn) {
    //-----------------------------------------------
        // A whole rest hangs below a staff line:
        float xPos = ixColumn*aaColumnWidth + aaColumnWidth*.35f;
        // Four interlines below the top line is the middle (third) staff line. The rectangle is
        // 40% of a column wide and half an interline tall, hanging under that line.
        float yPos = aaFirstStaffLineY + (aaInterlineHeight * 4);
        canvas.drawRect(xPos, yPos, xPos+aaColumnWidth*.4f, yPos + aaInterlineHeight *.5f, kk.paintFillBlack);
    }

    //-----------------------------------------------
    public void drawRestHalf     (Canvas canvas, int ixColumn) {
    //-----------------------------------------------
        // A half rest sits on a staff line with its bottom edge:
        float xPos = ixColumn*aaColumnWidth + aaColumnWidth*.35f;
        // The same middle line as the whole rest.
        float yPos = aaFirstStaffLineY + (aaInterlineHeight * 4);
        // The second y is half an interline above the middle line, so the block covers the space
        // just above it.
        canvas.drawRect(xPos, yPos, xPos+aaColumnWidth*.4f, yPos - aaInterlineHeight *.5f, kk.paintFillBlack);
    }

    //---------------------------------------------------
    public void drawRestQuarter(Canvas canvas, int ixColumn) {
    //---------------------------------------------------
        Bitmap bitmapRestQrt = Bitmap.createScaledBitmap(kk.bitmapRestQuarter, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*2.8f), false);
        // The rest's top is 1.25 × the top line's y. Because that line is at ten interlines, the
        // result is 12.5 interlines, 2.5 below the top line, at any view size.
        canvas.drawBitmap(bitmapRestQrt, ixColumn*aaColumnWidth + aaColumnWidth*.31f, (int) (aaFirstStaffLineY*1.25f), kk.paintStroke);
    }

    //---------------------------------------------------
    public void drawRest8th      (Canvas canvas, int ixColumn) {
    //---------------------------------------------------

        Bitmap bitmapRest8th = Bitmap.createScaledBitmap(kk.bitmapRest8th, (int) (aaColumnWidth*.38f), (int) (aaInterlineHeight*2.2f), false);
        // The 8th rest is 38% of a column by 2.2 interlines, with the same 12.5-interline top as
        // the quarter rest.
        canvas.drawBitmap(bitmapRest8th, ixColumn*aaColumnWidth + aaColumnWidth*.32f, (int) (aaFirstStaffLineY*1.25f), kk.paintStroke);
    }

    //---------------------------------------------------
    public void drawRest16th     (Canvas canvas, int ixColumn) {
    //---------------------------------------------------
        Bitmap bitmapRest16th = Bitmap.createScaledBitmap(kk.bitmapRest16th, (int) (aaColumnWidth*.46f), (int) (aaInterlineHeight*2.4f), false);
        // The 16th rest is 46% of a column by 2.4 interlines, also topped at 12.5 interlines.
        canvas.drawBitmap(bitmapRest16th, ixColumn*aaColumnWidth + aaColumnWidth*.32f, (int) (aaFirstStaffLineY*1.25f), kk.paintStroke);
    }

    //---------------------------------------------------
    public void drawRest32th     (Canvas canvas, int ixColumn) {
    //---------------------------------------------------
        Bitmap bitmapRest32th = Bitmap.createScaledBitmap(kk.bitmapRest32th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*2.8f), false);
        // A factor of 1.26 places the top at 12.6 interlines, a little lower than the shorter
        // rests.
        canvas.drawBitmap(bitmapRest32th, ixColumn*aaColumnWidth + aaColumnWidth*.32f, (int) (aaFirstStaffLineY*1.26f), kk.paintStroke);
    }

    //---------------------------------------------------
    public void drawRest64th     (Canvas canvas, int ixColumn) {
    //---------------------------------------------------
        Bitmap bitmapRest64th = Bitmap.createScaledBitmap(kk.bitmapRest64th, (int) (aaColumnWidth*.5f), (int) (aaInterlineHeight*2.8f), false);
        // A factor of 1.28 places the top at 12.8 interlines.
        canvas.drawBitmap(bitmapRest64th, ixColumn*aaColumnWidth + aaColumnWidth*.32f, (int) (aaFirstStaffLineY*1.28f), kk.paintStroke);
        }

    //--------------------------------------------------------------------
    private void drawBeamedNotes(Canvas canvas, int ixToken, int ixColumn) {
    // Draw the previous note and this note as quarters, joined by a beam.
    //--------------------------------------------------------------------
        MelodyTokens melody = MainActivity.aaScript.aaMelodyTokens;
        // The method is reached only for a token beamed with its previous token, so ixToken − 1 is
        // the first note of the pair.
        StaccatoToken tok1 = melody.get(ixToken);
        StaccatoToken tok0 = melody.get(ixToken-1);
        
        String noteName0 = "" + tok0.noteLetter + tok0.octave;
        String noteName1 = "" + tok1.noteLetter + tok1.octave;
        int posNote0 = getInterlineFromNoteName(noteName0); // Interline, not pixels.
        // Both positions are interline indices, and -1 means the name was not found.
        int posNote1 = getInterlineFromNoteName(noteName1);
    
        // The first note is drawn one column left of this token's column, with its stem chosen
        // from its own position.
        drawNoteQuarter(canvas, ixColumn-1, posNote0, null, tok0.accidentalDisplay, tok0.isDotted);
        Boolean stemDown = (posNote0 < INTERLINE_MIDDLE_STAFF) ? true : false;
        // The second note is forced to the first note's stem direction, so both stems point the
        // same way and the beam can join them.
        drawNoteQuarter(canvas, ixColumn,   posNote1, stemDown, tok1.accidentalDisplay, tok1.isDotted);
        
        // Draw a line from tok0 to tok1.
        float xpos0 = ((ixColumn-1)* aaColumnWidth) + aaColumnWidth *.66f;
        // The beam runs from 66% of the first column to 1.045 columns further, so its ends sit on
        // the two stems.
        float xpos1 = xpos0 + aaColumnWidth + aaColumnWidth * 0.045f; // drawn stem position.
        // With stems up the beam ends are two interlines above each note's position, which is the
        // stem tips.
        float ypos0 =  (posNote0 -2)  * aaInterlineHeight;
        float ypos1 =  (posNote1 -2)  * aaInterlineHeight;
            
        if  (stemDown) {
            xpos0 -= (aaColumnWidth * .15f);
            xpos1 -= (aaColumnWidth * .15f);
            // With stems down both ends move left 15% of a column and down to four interlines
            // below each position, the lower stem tips.
            ypos0 =  (posNote0 +4)  * aaInterlineHeight;
            ypos1 =  (posNote1 +4)  * aaInterlineHeight;
        }
        
        float strokeWidth = kk.paintStroke.getStrokeWidth();
        // The beam is drawn with three times the stroke on a phone and six times on a tablet.
        kk.paintStroke.setStrokeWidth((kk.phone ? 3f : 6f) * strokeWidth);
        
        if (posNote0 == posNote1 ||  (tok0.duration == 'i' && tok1.duration == 'i')) {
            // Equal pitches or a pair of 8ths get the thicker 4.5 or 8.5 stroke.
            kk.paintStroke.setStrokeWidth((kk.phone ? 4.5f : 8.5f) * strokeWidth);
        }
        
        // The line's slope follows the pitch difference between the two notes.
        canvas.drawLine(xpos0, ypos0, xpos1, ypos1, kk.paintStroke);
        
        // A dotted 8th followed by a shorter note gets a second, partial beam. Pairs of 16ths get
        // a second full beam instead.
        if      (tok0.duration == 'i' && tok0.isDotted) {
            // Short beam after a dotted 8th:
            float yTok0 = getNoteYposition(ixToken - 1);
            float yTok1 = getNoteYposition(ixToken);
            // A negative value means the second note is higher on screen.
            float yTokDelta = yTok1 - yTok0; // If negative, the second note is higher.
            float diffAbsolute = Math.abs(yTokDelta);
            float beamHeight = aaInterlineHeight + aaInterlineHeight * 1.8f;
            // The partial beam sits three-quarters of an interline off the main beam, because
            // beamHeight is 2.8 interlines and a quarter of that is 0.7.
            float deltaArrow = beamHeight * 0.25f;
            float deltaOffset;
            if (diffAbsolute > 0) { // Notes do not form a horizontal line: follow the slope.
                if (yTokDelta < 0) {
                    // The first end is tilted to follow the slope. With h = 30 and the second note
                    // 60 px higher, the offset is 21 − 39 = −18.
                    deltaOffset = deltaArrow - (diffAbsolute * 0.65f);
                }
                else {
                    deltaOffset = deltaArrow + (diffAbsolute * 0.65f);
                }
            }
            else {
                deltaOffset = deltaArrow;
            }
            
            if (stemDown) {
                // For stems down the short beam is measured from below the notes. It starts 70%
                // into the first column and ends at the second stem.
                canvas.drawLine(xpos0 + aaColumnWidth * 0.7f, yTok0 + beamHeight + deltaOffset - aaInterlineHeight * 1.4f,
                        xpos1, yTok1 + beamHeight * 1.25f - aaInterlineHeight * 1.4f, kk.paintStroke);
            }
            else {
                // For stems up the short beam hangs below the main beam by the offset at its first
                // end and by 0.7 interlines at its second end.
                canvas.drawLine(xpos0 + aaColumnWidth * 0.7f, yTok0 - beamHeight + deltaOffset,
                        xpos1, yTok1 - beamHeight + deltaArrow, kk.paintStroke);
            }
        }
        else if (tok0.duration == 's' && tok1.duration == 's') { // Draw second beam:
            // The second 16th beam is 0.9 interlines below the first for stems up, on the stem
            // side.
            float ypos0Temp = ypos0 + aaInterlineHeight * 0.9f;
            float ypos1Temp = ypos1 + aaInterlineHeight * 0.9f;
            if (stemDown) {
                // For stems down it is 0.9 interlines above the first beam, again toward the note
                // heads.
                ypos0Temp  = ypos0 - aaInterlineHeight * 0.9f;
                ypos1Temp  = ypos1 - aaInterlineHeight * 0.9f;    
            }

            canvas.drawLine(xpos0, ypos0Temp,              xpos1, ypos1Temp, kk.paintStroke); 
        }
        
        // The stroke width saved on entry is put back, and the other painters rely on this.
        kk.paintStroke.setStrokeWidth(strokeWidth );
    }
    
    //--------------------------------------------------------------------
    public void drawAccidental(Canvas canvas, int ixColumn, int posInStaffLine, char accidental) {
    //--------------------------------------------------------------------
        
        switch (accidental) {
            // The sharp, flat and natural bitmaps are each scaled to 40% of a column by 3.2
            // interlines and drawn at 5% into the note's column.
            case '#':
                    Bitmap bitmSharp = Bitmap.createScaledBitmap(kk.bitmapSharp, (int) (aaColumnWidth*.40f), (int) (aaInterlineHeight*3.2f), false);
                    // The sharp's top is half an interline above the note's position.
                    canvas.drawBitmap(bitmSharp, ixColumn*aaColumnWidth + aaColumnWidth*.05f, posInStaffLine*aaInterlineHeight - aaInterlineHeight*.5f, kk.paintStroke);
                break;
                
            case 'b':
                    Bitmap bitmFlat = Bitmap.createScaledBitmap(kk.bitmapFlat, (int) (aaColumnWidth*.40f), (int) (aaInterlineHeight*3.2f), false);
                    // The flat is raised to 1.2 interlines above the position, so its bowl lines
                    // up with the note.
                    canvas.drawBitmap(bitmFlat, ixColumn*aaColumnWidth + aaColumnWidth*.05f, posInStaffLine*aaInterlineHeight - aaInterlineHeight*1.2f, kk.paintStroke);
                break;
                
            case 'n':
                    Bitmap bitmNatural = Bitmap.createScaledBitmap(kk.bitmapNatural, (int) (aaColumnWidth*.40f), (int) (aaInterlineHeight*3.2f), false);
                    // The natural's top is 0.6 interlines above the position.
                    canvas.drawBitmap(bitmNatural, ixColumn*aaColumnWidth + aaColumnWidth*.05f, posInStaffLine*aaInterlineHeight - aaInterlineHeight*.6f, kk.paintStroke);
                break;
                
            // A space means no accidental, and any character other than these four also draws
            // nothing.
            case ' ':
                // No accidental set, draw nothing.
                break;
        }
    }

    //--------------------------------------------------------
    public void drawLinesAboveOrBelow(Canvas canvas, int ixColumn, int posInStaffLine) {
    //--------------------------------------------------------
    // Draw help lines every (aaInterlineHeight * 2f); posInStaffLine == Integer.MIN_VALUE draws
    // all of them.
    
       float xStart = ixColumn*aaColumnWidth;

       // Each help line runs from 25% to 90% of the column, shorter than the column so that
       // neighbouring columns' lines do not touch.
       float xPos =  xStart+aaColumnWidth*.15f;
       // The candidate lines are at every second interline from the top of the view: y = 0, 2h, 4h
       // and so on.
       float yPos =  0f;

        // If NUM_NOTES is 25, this gives 13 candidate lines at interline indices 0, 2, up to 24.
        for (int ix = 0; ix < (MelodyStaccato.NUM_NOTES+1)/2; ix = ix+1) { // (25+1/2) = 13 lines. 

            boolean drawCurrent = false;
            
            // Integer.MIN_VALUE draws every candidate line. The cursor column uses it to show
            // where notes can go.
            if (posInStaffLine == Integer.MIN_VALUE) {
                // Draw all:
                drawCurrent = true;
            }
            else {
                // Lines above the staff (indices 0 to 8) are drawn from just below the note down
                // to the staff. Position 3 gives lines at interlines 4, 6 and 8, and positions 8
                // or lower on screen give none.
                if (ix < 5 && ix > posInStaffLine/2) {
                    drawCurrent = true;
                }
                else if (ix > 8 && posInStaffLine > 17 && ix*2 < posInStaffLine+2) {
                    // Below the staff, only notes past position 17 get lines, from interline 18
                    // down to the note's level. Position 20 gives lines at 18 and 20.
                    drawCurrent = true;
                }
            }
            
            if (drawCurrent) {
                float xPos1 =  xPos + aaColumnWidth*.10f;
                float yPos1 =  yPos;
                float xPos2 =  xStart+aaColumnWidth*1f - aaColumnWidth*.10f;
                float yPos2 =  yPos;
                canvas.drawLine(xPos1, yPos1, xPos2, yPos2, kk.paintStroke);    
            }
            // yPos advances on every pass, whether or not that line was drawn.
            yPos += (aaInterlineHeight * 2f);
        }
    }

    //------------------------------------------------------------------
    public float getNoteYpositionFromNoteName(String noteName) {
    //------------------------------------------------------------------
        int interlineNote = MelodyStaccato.aaListArrayNotes.indexOf(noteName.toUpperCase());
        // Upper-cases the name, finds its interline index and adds 1.1 interlines to get the
        // head's pixel y. C5 at index 12 with h 30 gives 393. A missing name gives -1 and so 0.1
        // interlines.
        return (int) (interlineNote *aaInterlineHeight + aaInterlineHeight*1.1f);
    }

    //---------------------------------------------------
    private float getNoteYposition(int ixToken) {
    //---------------------------------------------------
        StaccatoToken token = MainActivity.aaScript.aaMelodyTokens.get(ixToken);

        // The note name is built as elsewhere. For a rest or bar the name may not be found, and
        // the y then falls near the top.
        String noteName = "" + token.noteLetter + token.octave;
        return getNoteYpositionFromNoteName(noteName);
    }
    
    //------------------------------------------------------------------
    private int getInterlineFromNoteName(String noteName) {
    //------------------------------------------------------------------
        for (int ixNote=0; ixNote<MelodyStaccato.aaListArrayNotes.size(); ixNote++) {
            // A case-insensitive linear scan over the note list. The first match wins and its
            // index is the interline position.
            if (MelodyStaccato.aaListArrayNotes.get(ixNote).equalsIgnoreCase(noteName)) {
                return ixNote;
                }
        }
        // Callers pass -1 straight to the painters, which places the note above the visible area.
        return -1; // Error, name not found.
    }

    //--------------------------------------------------------------
    public String getNoteNameFromMotionEvent(MotionEvent event) {
    //--------------------------------------------------------------
        int ixInterlineOnY = (int) (event.getY() / aaInterlineHeight); 
        // Integer division truncates y into an interline slot. A y of 275 with h 30 gives 9, and
        // anything past the last entry is clamped to index 24.
        if (ixInterlineOnY >= MelodyStaccato.aaListArrayNotes.size()) ixInterlineOnY = MelodyStaccato.aaListArrayNotes.size() - 1;

        // The returned name is the list entry exactly, for example "F5".
        String noteName = MelodyStaccato.aaListArrayNotes.get(ixInterlineOnY);
       
        return noteName;
    }

    //---------------------------------------------------------------
    private void testDrawing(Canvas canvas) {
    //---------------------------------------------------------------

        drawNoteWhole  (canvas, 0, 9, 'b');
        drawNoteWhole  (canvas, 0, 13, 'n');
        drawNoteWhole  (canvas, 0, 17, '#');
        drawNoteHalf   (canvas, 1, 17, ' ', false);
        drawNoteQuarter(canvas, 2, 17, null, '#', true);
        drawNote16th   (canvas, 4, 17, 110);
        drawNote32th   (canvas, 5, 17, ' ');
        drawNote64th   (canvas, 6, 17, ' ');
        drawNoteHalf   (canvas, 1, 9, ' ', true);
        drawNoteQuarter(canvas, 2, 9, null, '#', false);
        drawNote16th   (canvas, 4, 9, 110);
        drawNote32th   (canvas, 5, 9, ' ');
        drawRestWhole  (canvas, 5);
        drawNote64th   (canvas, 6, 9, ' ');
        drawRestHalf   (canvas, 6);
        drawRestQuarter(canvas, 7);
        drawRest8th    (canvas, 8);
        drawRest16th   (canvas, 9);
        drawRest32th   (canvas, 10);
        drawRest64th   (canvas, 11);
    }

    //---------------------------
    public void drawPianoClock(Canvas canvas) {
    //---------------------------
        // Draw at the bottom right:
        float bitmapWidth = aaColumnWidth * 1.5f;
        // The piano image is 1.5 columns wide and 2.5 interlines tall, scaled each time it is
        // drawn.
        float bitmapHeight = aaInterlineHeight * 2.5f;
        
        Bitmap bitmapPianoClock = Bitmap.createScaledBitmap(kk.bitmapPianoClock, (int) (bitmapWidth), (int) (bitmapHeight), false);
        
        // Subtracting the image size from the view size anchors it to the bottom-right corner.
        float pianoBarPosX = aaWidth - bitmapWidth;
        float pianoBarPosY = aaHeight - bitmapHeight;
        canvas.drawBitmap(bitmapPianoClock, pianoBarPosX, pianoBarPosY, kk.paintStroke);

    } // drawPianoClock.
}//====================================== NotepadView ====================================
