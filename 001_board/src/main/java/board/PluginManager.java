/*
 * Fills the static plugins list with a default DrawPanel, then with each class in ./plugin/ whose
 * file name passes PluginFileFilter and whose direct superclass is board.Plugin. getNames and
 * find_plugin read that static list, so a PluginManager must be constructed before either is
 * called.
 */
package board;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PluginManager
{
	public static ArrayList plugins;

	boolean is_plugin(Class c)
	{
		try
		{
			Class base_plugin=Class.forName("board.Plugin");
			// Only direct subclasses of Plugin pass this check.
			if(c.getSuperclass().equals(base_plugin)) return true;
		}
		catch(ClassNotFoundException e)
		{
			System.out.println(""+e);
		}
		
		return false;
	}
	
	PluginManager()
	{
		// list all files under ./plugin/ and load class that is extend to Plugin
		File path=new File("./plugin/");
		String[] files=path.list(new PluginFileFilter());
		
		plugins=new ArrayList();
		
		// add default plugins
		plugins.add(new DrawPanel());
		
		// list returns null when ./plugin/ cannot be read, which leaves only the default plugin.
		if(files==null) return;
		
		// A failing class is skipped, so files after it are still loaded.
		for(int i=0;i<files.length;++i)
		{
			try
			{
				System.out.println("plugin."+files[i].substring(0,files[i].length()-6));
				// Removes the 6-character ".class" suffix: "FooPlugin.class" loads
				// plugin.FooPlugin.
				Class c=Class.forName("plugin."+files[i].substring(0,files[i].length()-6));
				if(is_plugin(c))
				{
					// newInstance needs a no-argument constructor it can access.
					Plugin plugin=(Plugin)c.newInstance();
					plugins.add(plugin);
					System.out.println("loading "+c);
				}
			}
			catch(ClassNotFoundException e)
			{
				System.out.println(""+e);
			}
			catch(InstantiationException e)
			{
				System.out.println(""+e);
			}
			catch(IllegalAccessException e)
			{
				System.out.println(""+e);
			}
		}
	}
	
	public ArrayList getNames()
	{
		ArrayList names=new ArrayList();
		
		for(int i=0;i<plugins.size();++i)
		{
			Plugin plugin=(Plugin)plugins.get(i);
			names.add(plugin.getName());
		}
		
		return names;
	}
	
	public static Plugin find_plugin(String name)
	{
		for(int i=0;i<plugins.size();++i)
		{
			Plugin plugin=(Plugin)plugins.get(i);
			// The first plugin with an equal name wins; null means there is no match.
			if(plugin.getName().equals(name)) return plugin;
		}
		
		return null;
	}
	
	class PluginFileFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			if(!name.endsWith(".class")) return false;
			// Skips the first character and drops ".class": "XPlugin.class" passes, but
			// "Plugin.class" becomes "lugin" and is rejected.
			if(!name.substring(1,name.length()-6).endsWith("Plugin")) return false;
			return true;
		}
	}
}
