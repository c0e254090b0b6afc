/*
 * Declares three accessors through which subclasses of TableBase hand out their short-valued data,
 * once as a flat array and twice as two-dimensional arrays.
 */
package app.core;

public abstract class LookupTableBase extends TableBase {
	
	public abstract short[][] getTableSet();
	public abstract short[] getTable();
	public abstract short[][] getTableRows();

}
