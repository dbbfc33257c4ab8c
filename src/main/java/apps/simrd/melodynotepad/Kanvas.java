/*
 * Holds the app's shared drawing resources: Paint objects for fills, strokes and text, RGB color
 * triples, and icon Bitmaps decoded from the app's drawables. Callers assign density and phone
 * first, then call setup with the activity. On its first call, setup builds every Paint and Bitmap
 * under the object's lock and then marks the instance initialized. Stroke widths and text sizes
 * are multiplied by density at that moment, so changing density or phone afterwards does not
 * resize anything already built.
 */
package apps.simrd.melodynotepad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

// The Canvas on which Paint Objects are drawn

public class Kanvas
{
   private MainActivity aaActv;
   /**
    * Scale factor that setup multiplies into stroke widths and text sizes. It must be assigned
    * before setup runs, because setup reads it only once.
    */
   public float density;
   public double diagonalInches;
   /**
    * Read by setup to pick the white text size: 17 times density when true, 30 times density when
    * false.
    */
   public boolean phone;

   /**
    * Fill paints use Paint.Style.FILL with a single solid color each; the stroke and text paints
    * further down add anti-aliasing.
    */
   public Paint paintFillLightGray;
   public Paint paintFillCyan;
   public Paint paintFillBlack;
   public Paint paintFillWhite;
   public Paint paintFillGray;
   public Paint paintFillYellow;
   public Paint paintFillDarkBlue;
   public Paint paintFillLightYellow;
   public Paint paintStroke;
   public Paint paintStrokeWhite;
   public Paint paintStrokeBar;
   public Paint paintTextBlack;
   public Paint paintTextWhite;
   public Paint paintTextBlue;

   /**
    * Each array holds red, green and blue in that order, ready for Color.rgb, the way setup builds
    * its gray and light-yellow fills.
    */
   public static final int COLOR_WHITE[] = { 0xff,   0xff,  0xff };
   public static final int COLOR_BLUE[] = { 0x00,   0x00,  0x80 };
   public static final int COLOR_LIGHTER_BLUE[] = { 0xc3,   0x128,  0xeb };
   public static final int COLOR_LIGHT_BLUE[] = { 0x87,   0xce,  0xeb };
   public static final int COLOR_MEDIUM_BLUE[] = { 0x00,   0xbf,  0xff };
   public static final int COLOR_DARK_BLUE[] = { 0x64,   0x95,  0xed };
   public static final int COLOR_YELLOW[] = { 0xff,   0xff,  0x00 };
   public static final int COLOR_YELLOW_2[] = { 0xff,   0xff,  0xc0 };
   public static final int COLOR_YELLOW_3[] = { 0xff,   0xff,  0xac };
   public static final int COLOR_YELLOW_4[] = { 0xff,   0xff,  0x84 };
   public static final int COLOR_ORANGE[] = { 0xff,   0xa5,  0x00 };
   public static final int COLOR_GREEN[] = { 0x00,   0xff,  0x00 };
   public static final int COLOR_LIGHT_GREEN[] = { 0xd4,   0xff,  0xbe };
   public static final int COLOR_RED[] = { 0xff,   0x00,  0x00 };
   public static final int COLOR_MEDIUM_RED[] = { 0xff,   0x80,  0x80 };
   public static final int COLOR_LIGHT_GRAY[] = { 0xdf,   0xdf,  0xdf };
   public static final int COLOR_CYAN[] = { 0x00,   0xff,  0xff };
   public static final int COLOR_LIGHT_CYAN[] = { 0xe0,   0xff,  0xff };
   public static final int COLOR_CORN_SILK[] = { 0xff,   0xf8,  0xdc };
   public static final int COLOR_MEDIUM_LIGHT_GRAY[] = { 0xe8,   0xe8,  0xe8 };
   public static final int COLOR_MEDIUM_GRAY[] = { 0xca,   0xca,  0xca };
   public static final int COLOR_DARK_GRAY[] = { 0xa0,   0xa0,  0xa0 };
   public static final int COLOR_DARKER_GRAY[] = { 0x76,   0x76,  0x76 };
   /**
    * Toolbar text size in dp; setup multiplies it by density to get pixels, so 18 at density 2.0
    * gives 36 px for paintTextBlack.
    */
   public static final float TOOLBAR_TEXT_SIZE_IN_DP = 18.0f;

   /**
    * Packed ARGB color read from the purple_700 color resource during setup and reused for
    * paintFillDarkBlue; it stays 0 until setup runs.
    */
   public int darkBlue;

   // Icon Bitmaps
   public Bitmap bitmapBeamWithPrevious;
   public Bitmap bitmapTieWithPrevious;
   public Bitmap bitmapTripletWithPrevious;
   public Bitmap bitmapVoltaBracket1;
   public Bitmap bitmapVoltaBracket2;
   public Bitmap bitmapPianoClock;
   public Bitmap bitmapNoteWhole;
   public Bitmap bitmapNoteHalfStemUp;
   public Bitmap bitmapNoteHalfStemDown;
   public Bitmap bitmapNoteQuarterStemUp;
   public Bitmap bitmapNoteQuarterStemDown;
   public Bitmap bitmapNote8thStemUp;
   public Bitmap bitmapNote8thStemDown;
   public Bitmap bitmapNote16thStemUp;
   public Bitmap bitmapNote16thStemDown;
   public Bitmap bitmapNote32thStemUp;
   public Bitmap bitmapNote32thStemDown;
   public Bitmap bitmapNote64thStemUp;
   public Bitmap bitmapNote64thStemDown;
   public Bitmap bitmapRestQuarter;
   public Bitmap bitmapRest8th;
   public Bitmap bitmapRest16th;
   public Bitmap bitmapRest32th;
   public Bitmap bitmapRest64th;
   public Bitmap bitmapNote8th16thBeamed;
   public Bitmap bitmapNote8thBeamedLeft;
   public Bitmap bitmapNote16th2BeamsLeft;
   public Bitmap bitmapSharp;
   public Bitmap bitmapFlat;
   public Bitmap bitmapNatural;
   public Bitmap bitmapSharpWhite;
   public Bitmap bitmapFlatWhite;
   public Bitmap bitmapNaturalWhite;

   /**
    * Becomes true only at the end of the first setup call; after that, setup skips all work, so
    * paints and bitmaps are built once per Kanvas instance.
    */
   private boolean initialized;
   public static final double DIAGONAL_INCHES_MAX_PHONE = 6.7;

   /**
    * synchronized so that two threads entering at once cannot both see initialized as false and
    * build the resources twice.
    */
   public synchronized void setup( MainActivity mainActivity )  {
      if ( ! initialized ) {
         paintFillLightGray = new Paint();
         paintFillLightGray.setStyle(Paint.Style.FILL);
         paintFillLightGray.setColor(Color.LTGRAY);

         paintFillCyan = new Paint();
         paintFillCyan.setStyle(Paint.Style.FILL);
         paintFillCyan.setColor(Color.CYAN);

         paintFillBlack = new Paint();
         paintFillBlack.setStyle(Paint.Style.FILL);
         paintFillBlack.setColor(Color.BLACK);

         paintFillWhite = new Paint();
         paintFillWhite.setStyle(Paint.Style.FILL);
         paintFillWhite.setColor(Color.WHITE);

         paintFillGray = new Paint();
         paintFillGray.setStyle(Paint.Style.FILL);
         // Color.rgb packs the three components with a fully opaque alpha, so the 0xdf triple
         // becomes 0xffdfdfdf.
         int[] rgbGray = Kanvas.COLOR_LIGHT_GRAY;
         int colorGray = Color.rgb( rgbGray[0], rgbGray[1], rgbGray[2] );
         paintFillGray.setColor(colorGray);

         paintFillYellow = new Paint();
         paintFillYellow.setStyle(Paint.Style.FILL);
         paintFillYellow.setColor(Color.YELLOW);

         paintFillLightYellow = new Paint();
         paintFillLightYellow.setStyle(Paint.Style.FILL);
         int[] rgbLightYellow = Kanvas.COLOR_YELLOW_3;
         int colorLightYellow = Color.rgb( rgbLightYellow[0], rgbLightYellow[1], rgbLightYellow[2] );
         paintFillLightYellow.setColor(colorLightYellow);

         // A null theme makes ResourcesCompat resolve the color without theme attributes; the
         // activity supplies the Resources, which is why setup needs the activity.
         darkBlue = ResourcesCompat.getColor( mainActivity.getResources(), R.color.purple_700, null );
         paintFillDarkBlue = new Paint();
         paintFillDarkBlue.setStyle(Paint.Style.FILL);
         paintFillDarkBlue.setColor( darkBlue );

         // ANTI_ALIAS_FLAG smooths the edges of lines drawn with this stroke.
         paintStroke = new Paint( Paint.ANTI_ALIAS_FLAG );
         paintStroke.setStyle( Paint.Style.STROKE );
         // One dp wide, so at density 3.0 the width is 3 px. If density is still 0 here, the width
         // is 0, which Android draws as a one-pixel hairline.
         paintStroke.setStrokeWidth( 1 * density );
         paintStroke.setColor(Color.BLACK );

         paintStrokeWhite = new Paint( Paint.ANTI_ALIAS_FLAG );
         paintStrokeWhite.setStyle( Paint.Style.STROKE );
         paintStrokeWhite.setStrokeWidth( 1 * density );
         paintStrokeWhite.setColor(Color.WHITE );

         // Thicker version to draw bars: '|' and '||'
         paintStrokeBar = new Paint( Paint.ANTI_ALIAS_FLAG );
         paintStrokeBar.setStyle( Paint.Style.STROKE );
         // Twice the normal stroke width, so at density 2.0 bar lines come out 4 px wide.
         paintStrokeBar.setStrokeWidth( 2 * density );
         paintStrokeBar.setColor(Color.BLACK );

         paintTextBlack = new Paint();
         paintTextBlack.setColor(Color.BLACK);
         // Fake bold thickens the glyphs synthetically rather than loading a bold typeface.
         paintTextBlack.setFakeBoldText(true);
         paintTextBlack.setAntiAlias(true);
         // Every size set here is fixed in pixels at setup time, based on density as it stands
         // then.
         paintTextBlack.setTextSize( TOOLBAR_TEXT_SIZE_IN_DP * density );

         paintTextWhite = new Paint();
         paintTextWhite.setColor(Color.WHITE);
         paintTextWhite.setAntiAlias(true);
         // For example, at density 2.0 a phone gets 34 px and any other device gets 60 px.
         paintTextWhite.setTextSize( phone ? 17 * density : 30 * density );

         // No text size is set for this paint here, so it keeps Paint's default size until a
         // caller sets one.
         paintTextBlue = new Paint();
         paintTextBlue.setColor(Color.BLUE);
         paintTextBlue.setFakeBoldText(true);
         paintTextBlue.setAntiAlias(true);

         // decodeResource loads each drawable scaled to the screen's density and returns null if
         // the resource cannot be decoded, so any of these fields may be null.
         bitmapBeamWithPrevious = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.notes_8th_beamed_white_tr);
         bitmapTieWithPrevious = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.note_tie_stem_up_white_tr);
         bitmapTripletWithPrevious = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.triplet_8th_white_tr);
         bitmapVoltaBracket1 = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.volta_bracket_1_white_tr);
         bitmapVoltaBracket2 = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.volta_bracket_2_white_tr);
         bitmapPianoClock = BitmapFactory.decodeResource(mainActivity.getResources(),
               R.drawable.piano_clock);
         // Stem-up and stem-down variants of each note length are decoded as separate bitmaps
         // rather than by flipping one image.
         bitmapNoteWhole = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_whole_tr);
         bitmapNoteHalfStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_half_stem_up_tr);
         bitmapNoteHalfStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_half_stem_down_tr);
         bitmapNoteQuarterStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_quarter_stem_up_tr);
         bitmapNoteQuarterStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_quarter_stem_down_tr);
         bitmapNote8thStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_8th_stem_up_tr);
         bitmapNote8thStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_8th_stem_down_tr);
         bitmapNote16thStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_16th_stem_up_tr);
         bitmapNote16thStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_16th_stem_down_tr);
         bitmapNote32thStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_32th_stem_up_tr);
         bitmapNote32thStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_32th_stem_down_tr);
         bitmapNote64thStemUp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_64th_stem_up_tr);
         bitmapNote64thStemDown = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_64th_stem_down_tr);
         bitmapRestQuarter = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.rest_quarter_tr);
         bitmapRest8th = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.rest_8th_tr);
         bitmapRest16th = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.rest_16th_tr);
         bitmapRest32th = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.rest_32th_tr);
         bitmapRest64th = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.rest_64th_tr);
         bitmapNote8th16thBeamed = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.notes_8th16th_beamed_tr);
         bitmapNote8thBeamedLeft = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_8th_beam_left_tr);
         bitmapNote16th2BeamsLeft = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.note_16th_2beams_left_tr);
         bitmapSharp = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_sharp_tr);
         bitmapFlat = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_flat_tr);
         bitmapNatural = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_natural_tr);
         bitmapSharpWhite = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_sharp_white_tr);
         bitmapFlatWhite = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_flat_white_tr);
         bitmapNaturalWhite = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.acc_natural_white_tr);

         // Set only after every Paint and Bitmap is built. If an exception interrupts setup
         // partway, the flag stays false and the next call rebuilds everything.
         initialized = true;
      }
   }
}
