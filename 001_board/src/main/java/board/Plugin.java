package board;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

/**
 * Base of the plugins that take turns on the shared GL canvas. PluginManager accepts only direct
 * subclasses and makes them with the public no-arg constructor. The GL callbacks other than
 * display do nothing unless a plugin overrides them.
 */
public abstract class Plugin implements GLEventListener {

	/**
	 * PluginManager makes plugins through this constructor, so a subclass must keep a public
	 * no-arg one.
	 */
	public Plugin() {
	}

	// called when the plugin takes over the canvas
	public void open() {
	}

	// called when the plugin gives the canvas up
	public void close() {
	}

	// the name shown in the Plugin menu and looked up by PluginManager.find_plugin
	public String getName() {
		// Two plugin classes with the same simple name in different packages get the same name.
		return getClass().getSimpleName();
	}

	public void init(GLAutoDrawable drawable) {
	}

	/**
	 * This is the only callback a subclass must supply.
	 */
	public abstract void display(GLAutoDrawable drawable);

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
	}
}
