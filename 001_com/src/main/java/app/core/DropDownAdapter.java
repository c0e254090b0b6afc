/*
 * Declares what a drop-down list needs from its data source: observer registration, an item count,
 * a view for each position, and one drop-down view.
 */
package app.core;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface DropDownAdapter {

    void registerDataSetObserver(DataSetObserver observer);


    void unregisterDataSetObserver(DataSetObserver observer);


    View getView(int position, View convertView, ViewGroup parent);


    int getCount();


    View getDropDownView(View view, ViewGroup parent);
}
