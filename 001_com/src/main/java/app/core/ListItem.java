/*
 * Plain row state for lists: selection, an enabled flag and a title.
 */
package app.core;

public class ListItem extends TransferSessionItem {
	public boolean selected;
	public boolean enabled;
	public String title;
}
