/*
 * Starts the drawing program and keeps its shared objects in static fields. main creates the
 * frame, an OpenGL canvas, a Record with a View over it, and a PluginManager. It then takes the
 * "DrawPanel" plugin as both the current plugin and drawPanel. Only the windowed frame gets a menu
 * bar listing the plugin names. The canvas fills the center and a ToolPanel sits at the bottom,
 * and the DrawPanel plugin is opened last. set_plugin later switches plugins by closing the
 * current one before opening the new one.
 */
package board;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;

import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;

/** Main program */
public class Main {
	/**
	 * Read once in main to choose MainFrameFullScreen over MainFrame.
	 */
	static boolean FULL_SCREEN = false;
	public static boolean IS_TABLETPC=false;
	public static boolean UNDO_ENABLED = true;
	public static Window f;
	public static Frame parentFrame;
	public static MyMenuBar menuBar;
	public static DrawPanel drawPanel;
	public static ToolPanel toolPanel;
	public static GLCanvas canvas;
	public static Record record;
	public static View view;
	static Plugin current_plugin;
	static PluginManager pluginManager;

	/**
	 * Needs parentFrame and canvas to be set. It blocks while the dialog is open, then returns
	 * focus to the canvas and returns the directory joined with the file name, or null if the user
	 * cancels.
	 */
	public static String file_dialog(String title, int type, String directory, String file) {
		FileDialog fileDialog = new FileDialog(parentFrame, title, type);
		fileDialog.setDirectory(directory);
		fileDialog.setFile(file);
		fileDialog.setVisible(true);
		canvas.requestFocus();
		String filename = null;
		if (fileDialog.getFile() != null)
			filename = fileDialog.getDirectory() + fileDialog.getFile();
		fileDialog.dispose();
		return filename;
	}

	/**
	 * Same as above, but with a parent given by the caller and without moving focus to the canvas,
	 * so it does not depend on the canvas.
	 */
	public static String file_dialog(String title, Frame parentFrame, int type, String directory, String file) {
		FileDialog fileDialog = new FileDialog(parentFrame, title, type);
		fileDialog.setDirectory(directory);
		fileDialog.setFile(file);
		fileDialog.setVisible(true);
		String filename = null;
		if (fileDialog.getFile() != null)
			filename = fileDialog.getDirectory() + fileDialog.getFile();
		fileDialog.dispose();
		return filename;
	}

	public static void exit() {
		System.exit(0);
	}

	public static void main(String s[]) {
		if ( FULL_SCREEN)
			f = new MainFrameFullScreen();
		else
			f = new MainFrame();
		canvas = new MyGLCanvas(new GLCapabilities());
		record = new Record();
		view = new View(record);

		pluginManager = new PluginManager();

		current_plugin = PluginManager.find_plugin("DrawPanel");
		// The cast assumes the plugin found as "DrawPanel" is a DrawPanel; the ToolPanel below is
		// built on it.
		drawPanel = (DrawPanel) current_plugin;
		// menu bar only in the windowed frame
		if (f instanceof MainFrame) {
			menuBar = new MyMenuBar();
			menuBar.setPluginMenu(pluginManager.getNames());
			((Frame) f).setMenuBar(menuBar);
		}
		f.setLayout(new BorderLayout());
		f.add(canvas, BorderLayout.CENTER);
		toolPanel = new ToolPanel(drawPanel);
		f.add(toolPanel, BorderLayout.SOUTH);
		f.pack();
		f.show();
		f.toFront();
		// Opened only after the frame is packed and shown.
		current_plugin.open();
	}

	/**
	 * Unknown names are ignored, and choosing the current plugin does nothing, so it is never
	 * closed and reopened.
	 */
	public static void set_plugin(String string) {
		Plugin new_plugin = PluginManager.find_plugin(string);
		if (new_plugin != null) {
			if (new_plugin != current_plugin) {
				current_plugin.close();
				current_plugin = new_plugin;
				current_plugin.open();
			}
		}
	}
}
