/*
 * Orders Indexed items ascending by getIndex, using plain comparisons rather than subtraction, and
 * returns 0 for equal indexes.
 */
package app.core;

import com.fenlerex.screen.recorder.picture.picker.entity.Indexed;

import java.util.Comparator;

public class PickerItemComparator implements Comparator<Indexed> {
    @Override
    public int compare(Indexed o1, Indexed o2) {
        if (o1.getIndex() > o2.getIndex()) {
            return 1;
        } else if (o1.getIndex() == o2.getIndex()) {
            return 0;
        }
        return -1;
    }
}
