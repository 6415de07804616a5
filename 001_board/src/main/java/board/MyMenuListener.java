/*
 * Callback for items of a menu added through MyMenuBar.addMenu, given the item label.
 */
package board;

public interface MyMenuListener
{
	void menuSelected(String menu_item_id);
}
