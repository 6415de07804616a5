/*
 * Builds the application's menu bar with fixed File, Tools, Group and Options menus, and routes
 * every item's action through one actionPerformed on the bar itself. Menus added later by addMenu
 * record each item label against its listener, so those labels reach the listener first. A Plugin
 * menu from setPluginMenu is instead recognised by its parent label. All other labels are matched
 * one by one and mostly call into Main.drawPanel or static helpers. Item labels double as command
 * identifiers, so renaming an item changes which branch it reaches.
 */
package board;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

public class MyMenuBar extends MenuBar implements ActionListener
{
	/**
	 * Self reference that MyMenuItem reads to register the bar as each item's action listener.
	 */
	MyMenuBar myMenuBar;

	/**
	 * Labels share one map, so a label added twice goes to the last listener, and a label equal to
	 * a built-in item overrides that item's action.
	 */
	public void addMenu(MyMenuListener listener, String menu_name, String[] menu_items)
	{
		Menu menu = new Menu();
		menu.setLabel(menu_name);

		for(int i=0;i<menu_items.length;i++)
		{
			String menu_item_id = menu_items[i];
			MenuItem menuItem = new MyMenuItem(this, menu_item_id);
			menu.add(menuItem);
			label_to_listener.put(menu_item_id, listener);
		}	
		
		this.add(menu);
		listener_to_menu.put(listener, menu);
	}

	/**
	 * Maps an item label to its MyMenuListener; addMenu fills it and actionPerformed checks it
	 * first.
	 */
	HashMap label_to_listener = new HashMap();
	/**
	 * Maps a listener to the Menu created for it, which removeMenu uses to find what to take off
	 * the bar.
	 */
	HashMap listener_to_menu = new HashMap();
	

	/**
	 * The four fixed menus are added in this order, and their labels are the strings that
	 * actionPerformed compares against.
	 */
	MyMenuBar()
	{
		myMenuBar = this;
		Menu menu = new Menu();
		menu.setLabel("File");
			menu.add(new MyMenuItem(this, "clear"));
			menu.add(new MyMenuItem(this, "load"));
			menu.add(new MyMenuItem(this, "save"));
			menu.add(new MyMenuItem(this, "swf snapshot"));
			menu.add(new MyMenuItem(this, "swf animation"));
			menu.add(new MyMenuItem(this, "exit"));
                add(menu);

                menu = new Menu();
		menu.setLabel("Tools");
			menu.add(new MyMenuItem(this, "draw"));
			menu.add(new MyMenuItem(this, "paint"));
			menu.add(new MyMenuItem(this, "erase"));
			menu.add(new MyMenuItem(this, "select"));
			menu.add(new MyMenuItem(this, "smooth"));
			menu.add(new MyMenuItem(this, "redraw"));
			menu.add(new MyMenuItem(this, "fill"));
			menu.add(new MyMenuItem(this, "spoit"));
			menu.add(new MyMenuItem(this, "color"));
			menu.add(new MyMenuItem(this, "zoom"));
			menu.add(new MyMenuItem(this, "scroll"));
			menu.add(new MyMenuItem(this, "duplicate"));
                add(menu);

               menu = new Menu();
		menu.setLabel("Group");
			menu.add(new MyMenuItem(this, "group"));
			menu.add(new MyMenuItem(this, "ungroup"));
			menu.add(new MyMenuItem(this, "save group"));
			menu.add(new MyMenuItem(this, "save compiled group"));
			menu.add(new MyMenuItem(this, "load group"));
			menu.add(new MyMenuItem(this, "rigid"));
			menu.addSeparator();
			menu.add(new MyMenuItem(this, "load image"));
			menu.add(new MyMenuItem(this, "add frame"));
                add(menu);

               menu = new Menu();
		menu.setLabel("Options");
			menu.add(new MyMenuItem(this, "set background"));
			menu.add(new MyMenuItem(this, "clear background"));
			menu.add(new MyMenuItem(this, "set BGM"));
			menu.add(new MyMenuItem(this, "clear BGM"));
			menu.addSeparator();
			menu.add(new MyMenuItem(this, "frame size"));
			menu.add(new MyMenuItem(this, "tablet mode"));
			menu.add(new MyMenuItem(this, "enable undo"));
                add(menu);

	}

	/**
	 * Menu item whose constructor hooks it to the bar's actionPerformed. The menuBar argument must
	 * already have myMenuBar set, which the bar's constructor does before creating any item.
	 */
	static class MyMenuItem extends MenuItem
	{
		final MyMenuBar menuBar;
		MyMenuItem(MyMenuBar _menuBar, String menu_item_label)
		{
			menuBar = _menuBar;
			setLabel(menu_item_label);
			addActionListener(menuBar.myMenuBar);
		}
	}

	/**
	 * Dispatch order: a listener registered for the label wins, then the File labels, then any
	 * item inside a menu labelled Plugin, then the remaining built-in labels.
	 */
	public void actionPerformed(ActionEvent event)
	{
		System.out.println(""+((Menu)((MyMenuItem)event.getSource()).getParent()).getLabel());
		
		if(event.getSource() instanceof MyMenuItem)
		{
			String label = ((MyMenuItem)event.getSource()).getLabel();
			MyMenuListener listener = (MyMenuListener)label_to_listener.get(label);
			if(listener != null)
			{
				listener.menuSelected(label);
				return;
			}

			// Because the Plugin parent check comes after the File labels, a plugin named exit,
			// clear, load or save runs that File action instead of Main.set_plugin. A plugin named
			// like a later item, such as zoom, goes to Main.set_plugin.
			if(label.equals("exit"))
			{
				System.exit(0);
			}

			else if(label.equals("clear"))
			{
				Main.drawPanel.clear();
			}
			else if(label.equals("load"))
			{	Main.drawPanel.load();		}
			else if(label.equals("save"))
			{	Main.drawPanel.save();		}
			else if(label.equals("swf snapshot"))
			{	Main.drawPanel.store_swf();		}
			else if(label.equals("swf animation"))
			{	GlobalAnimation.store_swf_movie();	}


			else if(((Menu)((MyMenuItem)event.getSource()).getParent()).getLabel().equals("Plugin"))
			{	Main.set_plugin(label);		}
			
			else if(label.equals("frame size"))
			{
				new FrameSizeDialog(Main.parentFrame);
			}

			else if(label.equals("tablet mode"))
			{	
				// Toggles tablet mode, then rebuilds the cursors and switches to the current tool
				// again so that it picks up the rebuilt cursors.
				Main.IS_TABLETPC = !Main.IS_TABLETPC;
				Main.drawPanel.init_cursors();
				Main.drawPanel.switch_tool(Main.drawPanel.current_tool);
			}

			else if(label.equals("enable undo"))
			{	Main.UNDO_ENABLED = !Main.UNDO_ENABLED; 	}

			else if(label.equals("zoom"))
			{	Main.drawPanel.switch_tool(DrawPanel.ZOOM_TOOL);		}
			else if(label.equals("scroll"))
			{	Main.drawPanel.switch_tool(DrawPanel.SCROLL_TOOL);		}

			else if(label.equals("fill"))
			{	Main.drawPanel.switch_tool(DrawPanel.FILL_TOOL);		}
			else if(label.equals("spoit"))
			{	Main.drawPanel.switch_tool(DrawPanel.SPOIT_TOOL);		}
			else if(label.equals("smooth"))		
			{	Main.drawPanel.switch_tool(DrawPanel.SMOOTH_TOOL);		}
			else if(label.equals("redraw"))
			{	Main.drawPanel.switch_tool(DrawPanel.REDRAW_TOOL);		}
			else if(label.equals("select"))
			{	Main.drawPanel.switch_tool(DrawPanel.SELECT_TOOL);		}
			else if(label.equals("draw"))		
			{	Main.drawPanel.switch_tool(DrawPanel.DRAW_TOOL);		}
			else if(label.equals("paint"))
			{	Main.drawPanel.switch_tool(DrawPanel.PAINT_TOOL);	}
			else if(label.equals("redraw"))
			{	Main.drawPanel.switch_tool(DrawPanel.REDRAW_TOOL);	}
			else if(label.equals("erase"))
			{	Main.drawPanel.switch_tool(DrawPanel.ERASE_TOOL);		}

			else if(label.equals("triangulation"))
			{	Area.type++;	}

			else if(label.equals("duplicate"))
			{	Main.drawPanel.duplicate();		}

			else if(label.equals("group"))
			{	Main.drawPanel.group();		}
			else if(label.equals("ungroup"))
			{	Main.drawPanel.ungroup();		}
			else if(label.equals("save group"))
			{	Main.drawPanel.save_group();		}
			else if(label.equals("save compiled group"))
			{	Group.SAVE_COMPILED_CLIP = true; Main.drawPanel.save_group(); Group.SAVE_COMPILED_CLIP = false;		}
			else if(label.equals("load group"))
			{	Main.drawPanel.load_group();		}

			else if(label.equals("rigid"))
			{	Rigid.start_rigid_transform();		}
			
			else if(label.equals("color"))
			{	
				// The color item toggles the palette, hiding it when it is visible and showing it
				// otherwise.
				if(Main.drawPanel.colorPalette.isVisible())
					Main.drawPanel.hide_palette();
				else
					Main.drawPanel.show_palette();
			}

			else if(label.equals("set background"))
			{	BackgroundImage.open_dialog();		}
			else if(label.equals("clear background"))
			{	BackgroundImage.clear();		}
			else if(label.equals("set BGM"))
			{	BGM.open_dialog();		}
			else if(label.equals("clear BGM"))
			{	BGM.clear();		}
			else if(label.equals("load image"))
			{	ImageGroup.open_dialog();		}
			else if(label.equals("add frame"))
			{	ViewFrame.add_frame();		}
		}
	}

	/**
	 * Plugin items are not put into label_to_listener, so actionPerformed reaches them only
	 * through their parent menu's Plugin label.
	 */
	public void setPluginMenu(ArrayList names)
	{
		Menu menu = new Menu();
		menu.setLabel("Plugin");

		for(int i=0;i<names.size();i++)
		{
			String name = (String)names.get(i);
			menu.add(new MyMenuItem(this, name));
		}
		
		add(menu);
	}

	/**
	 * Looks up the menu that addMenu created for this listener and takes it off the bar.
	 */
	public void removeMenu(MyMenuListener listener)
	{
		Menu menu = (Menu)listener_to_menu.get(listener);
		remove(menu);
	}
}
