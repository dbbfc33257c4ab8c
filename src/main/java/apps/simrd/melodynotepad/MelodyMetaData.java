/*
 * Holds one melody's descriptive fields plus a selection flag; deselectAll clears selected on
 * every entry of the activity's aaListTitleInfo list.
 */
package apps.simrd.melodynotepad;

public class MelodyMetaData implements Cloneable {
   public String title = "";
   public String filename; // Associated filename
   public String author = "";
   public int genre = 1; // default
   public String keySignature = "";
   public int tempoBPM = 100;
   public boolean selected;

   public static void deselectAll( MainActivity mainActivity ) {
      for ( MelodyMetaData mtd : mainActivity.aaListTitleInfo ) {
         mtd.selected = false;
      }
   }
}
