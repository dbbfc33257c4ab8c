package apps.simrd.melodynotepad;

import java.util.Comparator;


////////////////////////////////////////////////////////////////////////////
//  MelodyNotepad uses a comparator to sort using compareToIgnoreCase  //
///////////////////////////////////////////////////////////////////////////
public class TitleComparator implements Comparator {

    @Override
    // compare() method must be overridden here
    public int compare(Object o1, Object o2) {

        // Raw Comparator: both arguments must be MelodyMetaData with non-null titles, or this
        // throws.
        MelodyMetaData melody1 = (MelodyMetaData) o1;
        MelodyMetaData melody2 = (MelodyMetaData) o2;

        return melody1.title.compareToIgnoreCase(melody2.title);
    }

    public boolean equals(Object obj) {
        // Every TitleComparator sorts the same way.
        return obj instanceof TitleComparator;
    }
}
