/*
 * Implements an interactive drawing and editing surface on an OpenGL canvas, where mouse and key
 * input drive strokes, selections, zoom, scroll, fills, erasing and pulls over the shared Record.
 * The inner EventHandler chooses an operation_status on mouse press; drag and release events then
 * dispatch on that status to the matching start/extend/finish methods, which share state through
 * fields such as stroke, selection, prev_p, pull and timer. display repaints every visual only
 * when the repaint_all flag is set and captures that frame, while other frames restore the capture
 * and draw the live stroke, selection, brush circle and buttons on top. Each edit calls push_undo
 * before changing the record so pop_undo can restore the snapshot. open must run before any
 * events, because it copies record, canvas and view from Main.
 */
package board;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.glu.GLU;

/**
 * Registered by open as the canvas's GL event listener, so the canvas calls init, reshape and
 * display on it; as a DropFileListener it receives dropped files through dropFile.
 */
class DrawPanel extends Plugin implements DropFileListener {

/**
 * The in-progress stroke and the just-finished preview get this depth, while committed strokes get
 * DEPTH_OF_STROKE, so the depth test keeps the two kinds apart.
 */
final double DEPTH_OF_CURRENT_STROKE	= 0.9;
final double DEPTH_OF_STROKE	= 0.0;
final int BRUSH_SIZE = 4;
GLCanvas		canvas;
Record record;

/**
 * The order of these labels is the order of the GL buttons, and mouseReleased dispatches on these
 * exact strings.
 */
String[] labels = {"pin", "rec", "play"};
GLButtons buttons = new GLButtons(labels);
/**
 * Static, so it is shared by every DrawPanel. set_color and pick_color write it, and start_stroke
 * reads it for each new stroke.
 */
public static Color currentColor = Color.black;
/**
 * Second layer. toggle_layer swaps it with the active record, and display paints it under the
 * active one.
 */
public Record sub_record	= new Record();
int			glList			= -1;
GL			gl;
static GLU 		glu 				= new GLU();
/**
 * Shares its name with the repaint_all() method. While true, the next display clears and repaints
 * every visual, then clears the flag; otherwise the captured background is reused.
 */
public boolean repaint_all;
View view;
/**
 * Holds full record snapshots made by push_undo; pop_undo takes them back.
 */
UndoStack undoStack	= new UndoStack(100);	//保持する undoスタックの長さ


/**
 * Scale-independent size. start_stroke and the brush circle multiply it by view.scale to get
 * screen pixels, so at scale 2 a size of 4 draws an 8-pixel radius.
 */
double 		brush_size			= BRUSH_SIZE;	// マウスのブラシサイズ
Color		brush_color 		= Color.black;
Stroke		stroke 				= null;			// ユーザが描いた生のストローク
int 		previously_painted_index		= 0;			// 既に点が描画されている stroke の点のインデックス
/**
 * Last vertex seen. On a tablet, extend_stroke draws the segment from here to the new point;
 * smoothing uses it to add up the distance travelled.
 */
Vertex2D prev_v		= null;
/**
 * Set by finish_stroke and drawn once by display over the stale background; display then requests
 * a full repaint and clears it.
 */
Stroke newly_completed_stroke;


/**
 * Resampling length passed to StrokeAnalyzer by stroke_filter.
 */
public static int	UNIT_LENGTH				= 10;
/**
 * Becomes true on the first drag after a pull's hold timer expires. It limits push_undo to once
 * per pull and gates pull.display.
 */
boolean 	pull_started = false;
Selection				selection;
Point					prev_p 		= new Point();		// マウスの直前座標
Point					start_p;						// ズーム開始時のマウス座標
double					travel_length; 			// カーソルの移動距離

Smoother smoother;
Pull pull;
MyTimer timer;
/**
 * Pixels dragged since start_dragging. Below 10, a drag counts as a click (see finish_dragging and
 * dragging).
 */
double drag_length = 0;
/**
 * Group pressed on through start_dragging_on_group. Once a drag passes 10 pixels, the selection is
 * replaced by this group alone.
 */
Group	started_dragging_on_group;
ColorPalette colorPalette = null;

// Tools
public int current_tool;
/**
 * Tool ids 0 to 11 are also the indexes into cursors.
 */
static final int DRAW_TOOL 		= 0;
static final int FILL_TOOL 		= 1;
static final int SMOOTH_TOOL		= 2;
static final int SPOIT_TOOL			= 3;
static final int ERASE_TOOL		= 4;
static final int SELECT_TOOL		= 5;
static final int DEFORM_TOOL		= 6;
static final int REDRAW_TOOL		= 7;
static final int ZOOM_TOOL			= 8;
static final int SCROLL_TOOL			= 9;
static final int PAINT_TOOL	= 10;
static final int PULL_TOOL	= 11;

/**
 * One slot per tool id, filled by init_cursors once GL init runs.
 */
static final Cursor[] cursors = new Cursor[12];
int	prev_tool;

Vertex2D	cursor_position			= new Vertex2D();


// Operation Status
int operation_status;
static final int NONE			= 0;
static final int DRAWING			= 1;
static final int SCROLLING			= 2;
static final int CONTROL			= 3;
static final int DRAGGING			= 4;
static final int SMOOTHING			= 5;
static final int DEFORMING			= 6;
static final int ZOOMING			= 7;
static final int RESIZING			= 8;
static final int REDRAWING			= 9;
static final int ERASING		= 10;
static final int PAINTING		= 11;
static final int BUTTON		= 12;
static final int DRAGGING_FRAME		= 13;
static final int	PULLING		= 14;

// Mouse Button State
boolean right_button;
/**
 * Static modifier flags, updated on every mouse press.
 */
public static boolean alt;
public static boolean shift;

public EventHandler eventHandler = new EventHandler();


/**
 * Last position from mouseMoved; show_cursor_coords reads it.
 */
Point		cursor_point;

public static Cursor crossCursor;
public static Cursor brushCursor;
public static Cursor handCursor;
public static Cursor zoomCursor;
public static Cursor defaultCursor;



/**
 * Takes record, canvas and view from Main and makes this the current plugin. It attaches the
 * single EventHandler as mouse, motion and key listener, then enables the tool panel and requests
 * a full repaint.
 */
public void open () {
  record		= Main.record;
  canvas		= Main.canvas;
  view			= Main.view;
  Main.current_plugin		= this;  
  canvas.addGLEventListener(this);
  canvas.addMouseListener(eventHandler);
  canvas.addMouseMotionListener(eventHandler);
  canvas.addKeyListener(eventHandler); 
  canvas.setCursor(cursors[current_tool]);
  canvas.setDropTarget(new DropGroup());  
  
  Main.toolPanel.activate();
  
  repaint_all();
}  

public void set_color(Color color) {
	currentColor = color;
	Main.toolPanel.repaint();
}

public Color get_color() {
	return currentColor;
}


/**
 * Prints every chain of the record to standard output.
 */
public void debug() {
  ArrayList strokes = record.getChains();
  for(int i=0;i<strokes.size();i++) {
    Chain stroke = (Chain)strokes.get(i);
    System.out.println("" + stroke.toString());
  }
}

/**
 * Called from init, so the cursors exist only after the GL canvas first initializes. Some images
 * are loaded more than once, giving separate cursor objects for the same picture.
 */
public void init_cursors() {
	defaultCursor = Cursor.getDefaultCursor();
	
	arrowCursor = init_cursor("images/c_arrow.gif", new Point(0,0));
	crossCursor = init_cursor("images/c_cross.gif", new Point(11,11));
	// A tablet gets the brush image. Elsewhere a ghost image is used, and display draws the
	// brush-size circle itself.
	if (Main.IS_TABLETPC)
		brushCursor = init_cursor("images/c_brush.gif", new Point(3,4));
	else
		brushCursor = init_cursor("images/c_ghost.gif", new Point(3,4));
	bucketCursor = init_cursor("images/c_bucket.gif", new Point(4,22));
	fingerCursor = init_cursor("images/c_finger.gif", new Point(0,0));
	handCursor = init_cursor("images/c_hand.gif", new Point(11,14));
	zoomCursor = init_cursor("images/c_zoom.gif", new Point(10,10));
	pullCursor = init_cursor("images/c_pull.gif", new Point(5,3));  
	pinCursor = init_cursor("images/c_pin.gif", new Point(0,0));  
  
	// Maps tool ids to cursors. PAINT_TOOL reuses the fill cursor object, and ZOOM/SCROLL reuse
	// the static zoom and hand cursors.
	cursors[DRAW_TOOL] = brushCursor;
	cursors[FILL_TOOL] = init_cursor("images/c_bucket.gif", new Point(4,22));
	cursors[SMOOTH_TOOL] = init_cursor("images/c_finger.gif", new Point(0,0));
	cursors[SPOIT_TOOL] = init_cursor("images/c_spoit.gif", new Point(0,0));
	cursors[ERASE_TOOL] = init_cursor("images/c_eraser.gif", new Point(3,3));
	cursors[SELECT_TOOL] = init_cursor("images/c_arrow.gif", new Point(0,0));  
	cursors[DEFORM_TOOL] = init_cursor("images/c_hand.gif", new Point(11,14));
	cursors[ZOOM_TOOL] = zoomCursor;
	cursors[SCROLL_TOOL] = handCursor;
	cursors[PAINT_TOOL] = cursors[FILL_TOOL];
	cursors[PULL_TOOL] = pullCursor;	
}

/**
 * Static cursors set by init_cursors. pullCursor is shown when a hold turns into a pull, and
 * arrowCursor while a control stroke is drawn.
 */
public static Cursor bucketCursor, pullCursor, fingerCursor, pinCursor, arrowCursor;

/**
 * Fills the region around the world point under the mouse from the record's chains. Undo is pushed
 * only when an area is found, so a click that hits nothing adds no undo step.
 */
public void floodfill(Vertex2D v) {
  Area area = FloodFill.fill(view.mouse_coords_to_world_coords(v), record.getChains());
  if (area != null) {
	push_undo();
    Painter.update_areas(area);
    repaint_all();
  }
}

/**
 * Steps by 0.5 with a floor of 0.5: from 0.5 it goes to 0, which is reset to 0.5.
 */
public void decrease_brush_size() {
  brush_size -= 0.5;
  if (brush_size < 0.5)
    brush_size = 0.5;
  update_brush_cursor();
}

/**
 * Ungroups every grabbed group into the record and gathers the returned visuals. It then empties
 * grabbed_groups so those visuals are selected one by one, and finally calls selection.split.
 */
public void ungroup() {
  if (selection == null) return;
  ArrayList new_visuals = new ArrayList();
  for(int i=0;i<selection.grabbed_groups.size();i++) {
    Group group = (Group)selection.grabbed_groups.get(i);
    Util.appendVector(new_visuals, group.ungroup(record));
  }
  selection.grabbed_groups = new ArrayList();
  for(int i=0;i<new_visuals.size();i++) {
    Visual visual = (Visual)new_visuals.get(i);
    selection.select_visual(visual);
  }
  selection.split();
}

public void start_scrolling(Point p) {
  prev_p = p;
}

/**
 * The zoom was already applied step by step in zooming; this only records the final point and
 * redraws.
 */
public void finish_zooming(Point p) {
  prev_p = p;
  repaint_all();
}

/**
 * Pushes undo once before smoothing starts, so the whole smoothing drag is undone as one step.
 */
public void start_smoothing(Vertex2D v) {
  push_undo();
  travel_length = 0;
  prev_v = v;
  smoother = new Smoother(v, this);
  repaint_all();
}

/**
 * Off a tablet the brush circle is drawn by display, so a repaint shows the new size.
 */
public void update_brush_cursor() {
	if (!Main.IS_TABLETPC) repaint();
}

/**
 * Pull.start_pulling may return null; pulling checks for that.
 */
void start_pulling(Vertex2D v) {
	pull = Pull.start_pulling(v);
}

/**
 * Clears started_dragging_on_group, so start_dragging_on_group has to set it after calling this.
 */
public void start_dragging(Point p) {
  push_undo();
  prev_p = p;
  drag_length = 0;
  started_dragging_on_group = null;
}

/**
 * Casts to Lasso; mousePressed calls it only when the selection is a Lasso and the press is within
 * 10 pixels of its outline.
 */
public void start_resizing(Point p) {
  push_undo();
  ((Lasso)selection).start_resizing(new Vertex2D(p));
}

/**
 * Sets an orthographic projection from 0 to canvas width and 0 to canvas height, so one GL unit is
 * one pixel, and marks the next frame for a full redraw.
 */
public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
  
  System.out.println("reshape()");
  GL gl = drawable.getGL();
	    gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL.GL_PROJECTION);  // choose projection matrix
		gl.glLoadIdentity();                // reset projection matrix
		GLCanvas canvas = (GLCanvas) drawable;
		glu.gluOrtho2D(0.0, canvas.getWidth(), 0.0, canvas.getHeight());
		repaint_all = true;
}

/**
 * loadImage blocks until the image is loaded, so the cursor is built from a complete image unless
 * the wait is interrupted.
 */
public Cursor	init_cursor(String filename, Point hotSpot) {
	return Toolkit.getDefaultToolkit().createCustomCursor(loadImage(filename), hotSpot, "");
}

/**
 * Resamples the screen-space stroke, converts it to world coordinates at depth 0 and adds it to
 * the record after an undo push. The screen-space version is kept in newly_completed_stroke;
 * because only canvas.repaint is called, the next display overlays it on the old background and
 * then asks for a full redraw.
 */
public void finish_stroke(Point p) {
	push_undo();
	Stroke adjusted_stroke = stroke_filter(stroke);
	
	if (adjusted_stroke.getPoint(adjusted_stroke.number_of_points()-2)
		== adjusted_stroke.getPoint(adjusted_stroke.number_of_points()-1))
		System.out.println("ouch");
		
    Stroke world_stroke = view.mouse_coords_to_world_coords(adjusted_stroke);
    world_stroke.set_depth(DEPTH_OF_STROKE);
    record.addVisual(world_stroke);
    newly_completed_stroke = adjusted_stroke;
    
    stroke = null;
    canvas.repaint();    
}

/**
 * On a press that starts a control stroke, tries to start a pull at v. If one starts, MyTimer
 * waits 200 ms. Any drag before then cancels the pull (extend_control_stroke); otherwise the timer
 * switches to pulling. The red control stroke uses the fixed BRUSH_SIZE, not the scaled brush.
 */
public void start_control_stroke(Vertex2D v) {
  pull = Pull.start_pulling(v);
  pull_started = false;
  if (pull != null) {
	timer = new MyTimer();
	timer.start();
  }
  stroke = new Stroke();
  stroke.radius = BRUSH_SIZE;
  stroke.color = Color.red;
  prev_v = v;
  extend_stroke(v);
}

/**
 * Reads a .clip file: the first line is skipped, then Group.load reads the rest. The group is
 * added to the record. I/O errors are only printed.
 */
public void load_group() {
	String filename = Main.file_dialog("Load", FileDialog.LOAD, ".\\", "*.clip"); 
	if (filename == null) return;
	try {
		BufferedReader in = new BufferedReader(new FileReader(filename));
		in.readLine();
		Group group = new Group();
		group.load(in);
		in.close();
		record.addVisual(group);
		repaint_all();
	}
	catch(IOException e) {
		System.out.print("IO Error " + e);
    }	
	
}

/**
 * With no selection, selects everything first and returns if the record is empty. If the selection
 * already holds a group, it plays an error sound, prints a message, keeps only the first selected
 * group selected and makes nothing.
 */
public void group() {
	if (selection == null) {
		if (record.getVisuals().size() == 0) return;
		select_all();
	}
    if (selection.get_selected_groups().size() > 0) {
    	Sound.play("../sounds/error.wav");
    	System.out.println("グループのグループは作れません");
    	Group group = (Group)selection.get_selected_groups().get(0);
    	selection.release();
    	selection.select_group(group);    	
    	return;    	
    }
    
    // Builds the group from the selection, adds it to the record and replaces the selection with
    // one holding just the new group.
    Group group = Group.create_group(selection);
    record.addVisual(group);
    selection.release();
    selection = new Selection(this);
    selection.select_group(group);    

    repaint_all();
}

/**
 * Selects the group at p, starts an ordinary drag, then remembers the group so dragging can narrow
 * the selection to it after 10 pixels.
 */
public void start_dragging_on_group(Group group, Point p) {
	if (selection == null)
		selection = new Selection(this);
	selection.select_visual(group, new Vertex2D(p));
	start_dragging(p);
	started_dragging_on_group = group;	
}

/**
 * Scale changes by 1.01 per pixel of horizontal movement since the last event: 70 pixels right
 * gives about 2.0 times, and moving left shrinks it. The position shift keeps the point under
 * start_p fixed. With c = start_p.x minus half the width = 100 and scale going from 1 to 2,
 * position.x gains 100/1 - 100/2 = 50.
 */
public void zooming(Point p) {		
	double prev_scale = view.scale;
	view.scale *= Math.pow(1.01, -prev_p.x + p.x);
	view.position.x += -(start_p.x - Main.canvas.getWidth() / 2) / view.scale + (start_p.x - Main.canvas.getWidth() / 2) / prev_scale;
	view.position.y += -(start_p.y - Main.canvas.getHeight() / 2) / view.scale + (start_p.y - Main.canvas.getHeight() / 2) / prev_scale;

  prev_p = p;
  repaint_all();
}

public void show_palette() {
	colorPalette.show();
}


/**
 * Used for the live preview, for committing a stroke and for painting, so the preview is resampled
 * the same way as the result.
 */
Stroke stroke_filter(Stroke stroke) {
	return StrokeAnalyzer.resample_by_checking_deviation(stroke, 0.5, UNIT_LENGTH);
}

/*
	画像をファイルからロード
*/
protected Image loadImage(String pathname)
{
	// Loaded through the parent frame's toolkit. An interruption during the wait is ignored, and
	// the image is returned as it is.
	Image img = Main.parentFrame.getToolkit().getImage(pathname);	

	//画像はすぐにロードされ始めるが，
	//それが終わるまで待たなければならない
	if (img != null) {
			MediaTracker mt = new MediaTracker(canvas);
			try {
				mt.addImage(img, 0);
				//ここでの待機は，ロードが終わるまで続く
				mt.waitForAll();
			}
			catch(InterruptedException ie) {
			}
	}

	return img;
}


/**
 * Only logs the callback.
 */
public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
	System.out.println("displayChanged()");
}


/**
 * Draws a red cross with 10-pixel arms at the point where the zoom started; float color components
 * above 1 are clamped, so 255 gives full red.
 */
public void draw_zoom_center(GL gl) {
	gl.glColor3f(255,0,0);
	gl.glBegin(GL.GL_LINES );
	Vertex2D v = view.mouse_coords_to_screen_coords(new Vertex2D(start_p));
	int d = 10;
	gl.glVertex2d(v.x - d, v.y);
	gl.glVertex2d(v.x + d, v.y);
	gl.glVertex2d(v.x, v.y - d);
	gl.glVertex2d(v.x, v.y + d);
	gl.glEnd();
}

/**
 * Replaces any selection with a fresh one holding every stroke, area and group.
 * getStrokesAreasGroups returns them at indexes 0, 1 and 2.
 */
public void select_all() {
  if (selection != null)
    selection.release();
  selection = new Selection(this);
  ArrayList[] strokesareasgroups = record.getStrokesAreasGroups();
  ArrayList strokes = strokesareasgroups[0];
  ArrayList areas = strokesareasgroups[1];
  ArrayList groups = strokesareasgroups[2];
  int i;
  for(i=0;i<strokes.size();i++)
    selection.select_stroke((Stroke)strokes.get(i));
  for(i=0;i<areas.size();i++)
    selection.select_entire_area((Area)areas.get(i));
  for(i=0;i<groups.size();i++)
    selection.select_group((Group)groups.get(i));
  repaint_all();
}

/**
 * Prints the world position of the last mouseMoved point.
 */
void show_cursor_coords() {
	Vertex2D v = new Vertex2D(cursor_point);
	v = view.mouse_coords_to_world_coords(v);
	System.out.println("cursor " + v);
}

/**
 * GL init callback. It creates cursors and the palette, sets a white clear color and enables depth
 * testing with LEQUAL, so a later drawing at equal depth replaces an earlier one.
 */
public void init(GLAutoDrawable drawable) {
	
	System.out.println("init()");
	init_cursors();
	init_colorPalette();
    GL gl = drawable.getGL();
    // 背景色
    gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

    // 描画色
    gl.glColor3f(0f, 0f, 0f);

    // 点のサイズ
    gl.glPointSize(4.0f);
    
    gl.glEnable( GL.GL_DEPTH_TEST);
    gl.glDepthFunc (GL.GL_LEQUAL);
    
    canvas.setCursor(brushCursor);

	view.reset_camera();
	    
  repaint_all();
}

/**
 * On a tablet the new segment is drawn straight onto the canvas through AWT Graphics, without GL,
 * and prev_v advances. Otherwise a repaint lets display draw the filtered stroke.
 */
public void extend_stroke(Vertex2D v) {
	stroke.addPoint(v);
	// タブレットPCでは直接描画する.
	if (Main.IS_TABLETPC) {
		Graphics g = canvas.getGraphics();
		g.setColor(stroke.color);
		Graphics2.drawWideLine(g, prev_v, v, stroke.radius);
		g.dispose();
		prev_v = v;
	}
	else {
		canvas.repaint();
    }
}

/**
 * Screen movement divided by scale gives world movement: dragging 40 pixels right at scale 2
 * lowers position.x by 20, so the content follows the mouse.
 */
public void finish_scrolling(Point p) {
  view.position.x += (prev_p.x - p.x) / view.scale;
  view.position.y += (prev_p.y - p.y) / view.scale;
  prev_p = p;
  repaint_all();
}


public void loadSVG() {
	String filename = Main.file_dialog("LoadSVG", FileDialog.LOAD, ".\\", "*.svg");
	if (filename == null) return;
	loadSVG(filename);
}

/**
 * The camera is reset and the view repainted even when loading throws, after the error is printed.
 */
public void loadSVG(String filename) {
	try {
	  record.loadSVG(filename, new Dimension());
	  } catch(IOException e) {
	  System.out.println("" + e);
	}
	view.reset_camera();
	repaint_all();
}

/**
 * start_p stays fixed for the whole zoom as its center, while prev_p advances with each event.
 */
public void start_zooming(Point p) {
  start_p = p;
  prev_p = p;
}

public void finish_smoothing() {}

/**
 * A drag shorter than 10 pixels counts as a click: the grabbed partial stroke nearest p has its
 * selection expanded.
 */
public void finish_dragging(Point p) {
  if(drag_length < 10 && selection != null) {
  	PartialStroke nearest_grabbed_stroke = selection.pick_grabbed_stroke(new Vertex2D(p));
    if(nearest_grabbed_stroke != null)
      selection.expand_selection(nearest_grabbed_stroke);
  }
  repaint_all();

}


/**
 * Saves only the first selected group. Returns quietly with no selection, no group or a cancelled
 * dialog, and reports I/O errors in a dialog.
 */
public void save_group() {
	if (selection == null) return;
	ArrayList groups = selection.get_selected_groups();
	if (groups.size() == 0) return;
	Group group = (Group)groups.get(0);
	String filename = Main.file_dialog("Save", FileDialog.SAVE, ".\\", "*.clip");
	if (filename == null) return;  
	try {
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		group.save(out);
		out.flush();
		out.close();
    }
    catch(IOException e) {
		System.out.print("IO Error " + e);
		new MessageDialog(Main.parentFrame, "IO Error " + e);
    }   
}

/**
 * Radius is brush_size times view.scale, so the stroke keeps its world width at any zoom.
 */
public void start_stroke(Vertex2D v) {
	previously_painted_index = 0;
	prev_v = v;
	stroke = new Stroke(currentColor);
	stroke.radius = brush_size * view.scale;
	extend_stroke(v);

	canvas.repaint();
}

/**
 * Decides what a finished control stroke means. A pull finishes it; with a lasso or other
 * selection it deletes, releases or adds a stroke; with nothing selected it picks, leaves the
 * current group, makes a lasso or erases.
 */
public void finish_control_stroke(Vertex2D v) {

	// timer is null once the 200 ms hold has passed, so this press was a pull, which ends here.
	if (pull != null && timer == null) {
		pull.finish_pulling();
		canvas.setCursor(cursors[current_tool]);
		pull = null;
		repaint_all();
		return;
	}
	
  // Scribbling across the lasso outline deletes what it holds; any other stroke just releases it.
  if (selection != null && selection instanceof Lasso){
    Lasso lasso = (Lasso) selection;
    if (Chain.intersects(lasso.lasso_stroke, stroke)) {
		push_undo();
		lasso.delete_all();
		clear_lasso_and_selection();
	}
    else {
      lasso.release();
      clear_lasso_and_selection();
    }
  } else if (selection != null) {
	  if (stroke.length() > 10) {
	    if (selection.intersects(stroke)) {
			push_undo();
			selection.delete_all();
			clear_lasso_and_selection();
		}
	    else {
			selection.release();
			clear_lasso_and_selection();
		}
	   } else {
		    Stroke picked_stroke = view.pick_stroke(stroke.firstPoint());
			if (picked_stroke == null) {
				selection.release();
				clear_lasso_and_selection();
			} else {
				selection.select_stroke(picked_stroke, stroke.firstPoint());
			}
	   	}
  } else if (stroke.length() < 10) {
  
  	Object picked_object = view.pick(view.mouse_coords_to_world_coords(stroke.firstPoint()));

  	if (picked_object != null) {
		push_undo();  	
	  	selection = new Selection(this);
	  	selection.select_visual((Visual)picked_object, stroke.firstPoint());
  	} else if (record.current_group_is_not_root_group()) {
  		if (selection != null) {
  			selection.release();
  			clear_lasso_and_selection();
  		}
	  	selection = new Selection(this);
  		if (record.current_group.rigid != null)
  			record.current_group.rigid.compute_associations();
  		Group group = record.get_first_generation_group_contains_current();
  		record.set_root_group();
  		selection.select_visual(group);
	    canvas.repaint();
  	}
  } else if (stroke.length() / stroke.direct_length() > 10) {
    // 長さが直線距離に比べて十分長ければラッソとみなす
    push_undo();	
    selection = new Lasso(this, stroke);	
  } else {
    erase_stroke();
    canvas.setCursor(cursors[current_tool]);
  }
  
  // The control stroke is consumed in every branch that reaches here.
  stroke = null;
    
  repaint_all();
	
}

/*
	Fileダイアログを用いて、ファイルを読み込む
*/
public void load() {
	// The dialog filters *.txt, but a chosen name ending in .svg goes to the SVG loader; a
	// cancelled dialog gives null, which load(String) ignores.
	String filename = Main.file_dialog("Load", FileDialog.LOAD, ".\\", "*.txt");
	if (filename != null && filename.endsWith(".svg")) {
		loadSVG(filename);
	}
	else 
		load(filename);
}

/**
 * 指定されたファイルからデータの組を読み込む．
 * @param filename ファイルの名前
 */
void load(String filename) {
    // Replaces the record's contents from the file, then resets the camera to fit.
    if (filename == null) return;
    record.load(filename);
	view.reset_camera();
	repaint_all();
}

/**
 * Removes every stroke that view reports as crossing the current control stroke; undo is pushed
 * even when none cross.
 */
public void erase_stroke() {
  push_undo();
  ArrayList strokes = view.find_crossing_strokes(stroke);
  for(int i=0;i<strokes.size();i++)
    record.removeVisual((Stroke)strokes.get(i));
}

public void duplicate() {
  if(selection != null) {
    push_undo();
	
    // 50 screen pixels converted to world units: at scale 2 the copy is offset by 25 world units.
    double dx = 50 / view.scale;
    double dy = 50 / view.scale;
    selection.duplicate(dx, dy);
    
    if (selection instanceof Lasso) {
      ((Lasso)(selection)).lasso_stroke.move_relative(50, 50);
    }
  }
  repaint_all();
}

void init_colorPalette() {
	colorPalette = new ColorPalette(Main.parentFrame);
}

public void hide_palette() {
	colorPalette.hide();
}


/**
 * Loads the dropped file as a record file and brings the main frame to the front.
 */
public void dropFile(File file) {
	if (file != null) {
		String filename = file.getPath();
		load(filename);
		Main.f.toFront();
	}
}

/**
 * A name ending in .svg is written as SVG; anything else goes through record.save.
 */
public void save() {
	String filename = Main.file_dialog("Save", FileDialog.SAVE, ".\\", "*.txt");
    if (filename != null && filename.endsWith(".svg"))	saveSVG(filename);
    else if (filename != null)	record.save(filename);
}

public String getName() {
	return "DrawPanel";
}


protected void drawSomeLines(GL gl)
{
	gl.glBegin(GL.GL_LINES);
	gl.glVertex2i(50, 200);
	gl.glVertex2i(75, 250);
	gl.glVertex2i(60, 200);
	gl.glVertex2i(85, 250);
	gl.glEnd();
}

/**
 * Swaps the active record with sub_record and updates Main.record with it. Active strokes are
 * recolored black and the other layer's strokes gray, which overwrites their stored colors.
 */
public void toggle_layer() {
	Record new_record = sub_record;
	sub_record = Main.record;
	Main.record = new_record;
	record = new_record;
	
	ArrayList strokes = record.getStrokes();
	for(int i=0;i<strokes.size();i++)
		((Stroke)strokes.get(i)).color = Color.black;
	strokes = sub_record.getStrokes();
	for(int i=0;i<strokes.size();i++)
		((Stroke)strokes.get(i)).color = Color.gray;
	repaint_all();
}

/**
 * Sets the flag so the next display redraws every visual, then schedules that display.
 */
public void repaint_all() {
	repaint_all = true;
	canvas.repaint();
}

// クローズ時に，イベントリスナを解除・削除して後始末を行う
public void close() {	
	// Removes the GL, mouse, motion and key listeners added by open.
	canvas.removeGLEventListener(this);
	canvas.removeMouseListener(eventHandler);
	canvas.removeMouseMotionListener(eventHandler);
	canvas.removeKeyListener(eventHandler);
	
	Main.toolPanel.disactivate();
}

/**
 * Only drops the reference and restores the tool cursor; callers release or delete the selection
 * first.
 */
public void clear_lasso_and_selection() {
	selection = null;
	canvas.setCursor(cursors[current_tool]);
}

public void store_swf() {
  Swf.store(record);
}

/**
 * Each push stores a full duplicate of the record. When Main.UNDO_ENABLED is false, nothing is
 * stored.
 */
public void push_undo() {
	if (Main.UNDO_ENABLED)
		undoStack.push(record.get_duplicated());
}

public void repaint() {
  canvas.repaint();
}

/**
 * The current selection is deleted before the restore; with an empty stack it is only released.
 */
public void pop_undo() {
	Object object = undoStack.pop();
	if(selection != null) {
		if (object == null) selection.release();
		else selection.delete_all();
	  	clear_lasso_and_selection();
	}	
	if (object == null)
		return;	  
	// Restores through record.set instead of reassigning the field, so the Record object held by
	// this panel and Main stays the same.
	record.set((Record)object);		
	repaint_all();
}

/**
 * The first area enclosing the world point gives its color and returns to the previous tool; on a
 * miss the tool stays as it is.
 */
public void pick_color(Vertex2D v) {
	v = view.mouse_coords_to_world_coords(v);
	ArrayList areas = record.getAreas();
	for(int i=0;i<areas.size();i++) {
		Area area = (Area)areas.get(i);
		if(area.enclose(v)) {
    		currentColor = area.color;
    		switch_tool(prev_tool);    		
			return; 
  		}
  	}
}

public void scrolling(Point p) {
	view.position.x += (prev_p.x - p.x) / view.scale;
	view.position.y += (prev_p.y - p.y) / view.scale;
	prev_p = p;
	repaint_all();
}

/**
 * Distance is counted even when the smoother has no stroke, but smoothing and repainting happen
 * only when it does.
 */
public void smoothing(Vertex2D v) {
  travel_length += Vertex2D.distance(prev_v, v);
  prev_v = v;
  if(smoother.stroke == null) return;
  smoother.smooth(v);
  repaint_all();
}

void pulling(Vertex2D v) {
	if (pull != null) {
		pull.pulling(v);
	}
	repaint_all();
}

/**
 * Until 10 pixels accumulate, events return early without moving prev_p, so the first applied move
 * includes the whole offset from the press point.
 */
public void dragging(Point p) {
  drag_length += Vector2D.distance(p, prev_p);
  if(drag_length < 10) return;
  if(started_dragging_on_group != null) {
    selection.release();
    selection = new Selection(this);
    selection.select_group(started_dragging_on_group);
    started_dragging_on_group = null;
  }
  // Screen-pixel deltas are passed on; the selection does any conversion to world units.
  int dx = p.x - prev_p.x;
  int dy = p.y - prev_p.y;
  if (selection != null)
  	selection.drag(dx, dy);
  prev_p = p;
  repaint_all();
}

public void resizing(Point p) {
  ((Lasso)selection).resizing(new Vertex2D(p));
  repaint_all();
}

public void saveSVG() {
	String filename = Main.file_dialog("SaveSVG", FileDialog.SAVE, ".\\", "*.svg");
	if (filename == null) return;
	saveSVG(filename);
}

/**
 * Writes the record as SVG using the View frame size; errors are printed and shown in a dialog.
 */
public void saveSVG(String filename) {
	try {
	  record.saveSVG(filename, 
	  		new Dimension(View.frame_width, View.frame_height));
	  } catch(IOException e) {
	  System.out.println("" + e);
	  new MessageDialog(Main.parentFrame, "" + e);
	}
	
}

/**
 * Remembers the old tool so pick_color can switch back to it after sampling.
 */
public void switch_tool(int new_tool) {
	prev_tool = current_tool;
	current_tool = new_tool;
	canvas.setCursor(cursors[current_tool]);
	repaint();
	Main.toolPanel.repaint();
}

/**
 * Grows in 0.5 steps with no upper bound.
 */
public void increase_brush_size() {
  brush_size += 0.5;
  update_brush_cursor();
}

/**
 * Before the 200 ms timer fires, the first drag cancels the pending pull and continues as a
 * control stroke. After it fires, drags pull instead, pushing undo only on the first one.
 */
public void extend_control_stroke(Vertex2D v) {

  if (pull != null) {
  	if (timer == null) {

  		if (!pull_started) { 
  			push_undo(); 
  			pull_started = true;
  		}	
  		stroke = null;
		pull.pulling(v);
 		repaint_all();
    	return;
  	}
  	else {
  		pull = null;
  		timer = null;
  	}
  }
  extend_stroke(v);
}

/**
 * Releases any selection and empties the record.
 */
public void clear() {
  if(selection != null)
    selection.release();
  record.init();
  repaint_all();
}

/**
 * GL display callback. It restores or rebuilds the scene, then overlays transient items;
 * Background.capture must come after the full paint so later partial frames reuse it.
 */
public void display(GLAutoDrawable drawable) {

    gl = drawable.getGL();	
    if (repaint_all) {
  		repaint_all = false;

	    // Depth is cleared together with color, so the layers and overlays are depth-tested only
	    // against this frame.
	    gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		gl.glEnable( GL.GL_DEPTH_TEST);
		// the other layer first, so the active one is drawn over it and stays in the view; the
		// background picture is drawn once, under both
		view.record = sub_record;
	    view.paint(gl);
	    int[] background = BackgroundImage.textureID;
	    BackgroundImage.textureID = null;
		view.record = record;
	    view.paint(gl);
	    BackgroundImage.textureID = background;
	    gl.glDisable(GL.GL_DEPTH_TEST);
	    // Saves the fully painted scene so frames without repaint_all draw it through
	    // Background.paint instead of repainting every visual.
	    Background.capture(gl);
    }
    else {
		Background.paint(gl);    
    } 
	      
    // The live stroke is resampled on every frame so the preview matches what finish_stroke will
    // store.
    if (stroke != null)	{	
		Stroke filtered_stroke = stroke_filter(stroke);
  		filtered_stroke.set_depth(DEPTH_OF_CURRENT_STROKE);
  		view.draw_mouse_stroke(filtered_stroke, gl);      
    }
    if (newly_completed_stroke != null) { 
    	newly_completed_stroke.set_depth(DEPTH_OF_CURRENT_STROKE);
		view.draw_mouse_stroke(newly_completed_stroke, gl); 
	}
	

    
    if(selection != null) {
		if (selection instanceof Lasso) ((Lasso)selection).draw_lasso(gl);
		else selection.draw_selection(gl);
    }
    if (operation_status == ZOOMING) {
		draw_zoom_center(gl);
    }
    
    if (current_tool == SMOOTH_TOOL) {
    	Pull.display_locked_vertices(gl, view);
    }
    
    if (pull != null && pull_started) {
	    pull.display(gl);
    }	
	// The brush-size circle shows off a tablet for the idle draw tool and for the erase and paint
	// tools. Its radius is brush_size times scale in screen pixels.
	if (!Main.IS_TABLETPC && ((current_tool == DRAW_TOOL && operation_status == NONE)
                    	|| current_tool == ERASE_TOOL
                    	|| current_tool == PAINT_TOOL)) {
      	gl.glColor3d(brush_color.getRed() / 255.0,
                 brush_color.getGreen() / 255.0,
                 brush_color.getBlue() / 255.0);

      	Circle2D c = new Circle2D(view.mouse_coords_to_screen_coords(cursor_position), brush_size * view.scale);
      	c.display(gl, 1.0);
	}

    // Reset after drawing; the full-repaint request for newly_completed_stroke below comes after
    // this, so it is kept for the next frame.
    repaint_all = false;
    
	if (newly_completed_stroke != null) {
   		repaint_all();
   		newly_completed_stroke = null;		// 1回だけ描画すればよい
   	}
   
    
    // Placed from the current canvas size each frame, so the buttons follow window resizes.
    buttons.set_position(new Vertex2D(Main.canvas.getWidth() - 120, Main.canvas.getHeight() - 40));
    buttons.display_buttons(gl);
    
    Debug.display(gl, this);
}

/**
 * Deletes the selection's contents after an undo push; with no selection it only repaints.
 */
public void delete() {
	if(selection != null) { 
		push_undo();
		selection.delete_all();
		clear_lasso_and_selection();
	}
	repaint_all();
}

/**
 * A single instance is registered as mouse, motion and key listener, so key state such as key_code
 * can affect how mouse presses are read.
 */
public class EventHandler extends MouseAdapter implements MouseMotionListener, KeyListener {

	Point prev_p = new Point();
	/**
	 * Last pressed key, kept until release, when it becomes -1. While X or Z is held, mousePressed
	 * scrolls or zooms.
	 */
	int key_code;
	ReleaseThread releaseThread;
	
	/**
	 * Marks a 200 ms window after a key release. A second release inside that window finds
	 * releaseThread still set.
	 */
	class ReleaseThread extends Thread {

		public void run() {
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {
				System.out.println("" + e);
			}
			releaseThread = null;
		}

	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Updates cursor_position so the brush circle follows, then continues the operation chosen at
	 * press time.
	 */
	public void mouseDragged(MouseEvent e) {
	        
	  Point p = e.getPoint();
	  cursor_position.x = e.getX();
	  cursor_position.y = e.getY();
	  Vertex2D v = new Vertex2D(p);

	  switch (operation_status) {
	    case DRAWING:		extend_stroke(v);	break;
	    case SCROLLING:		scrolling(p);			break;
	    case CONTROL:		extend_control_stroke(v);		break;
	    case DRAGGING: 		dragging(p);			break;
	    case SMOOTHING: 	smoothing(v);		break;
	    case ZOOMING:		zooming(p);			break;
		case RESIZING:		resizing(p);			break;
	    case PAINTING:		extend_stroke(v);		break;
		// Eraser.erasing tells whether something was erased: if so, a full repaint; if not, a
		// light repaint that only moves the brush circle.
		case ERASING:		if(Eraser.erasing(v)) repaint_all(); else repaint();
			break;
	    case DRAGGING_FRAME:	ViewFrame.picked_frame.dragging(v); repaint_all(); break;
	    case PULLING:		pulling(v); break;
	  };
	  
	}
	
	public EventHandler() {
	}

	/**
	 * click_button is used as a hover test here: over a GL button the default cursor is shown
	 * instead of the tool's.
	 */
	public void mouseMoved(MouseEvent e) {	  	  
	  Point p = e.getPoint(); 
	  cursor_point = p;
	  if (!Main.IS_TABLETPC) {
	  	  cursor_position.x = e.getX();
		  cursor_position.y = e.getY();
		  
		  if (current_tool == DRAW_TOOL
		   || current_tool == ERASE_TOOL
		   || current_tool == PAINT_TOOL)
			repaint();
	  }
	  
	  if (buttons.click_button(new Vertex2D(p))) {
	  	Main.canvas.setCursor(Cursor.getDefaultCursor());
	  }
	  else {
	  	canvas.setCursor(cursors[current_tool]);
	  }
	
	  
	}

	/**
	 * Branches are tried in priority order: GL buttons, scroll/zoom by tool or held key, lasso
	 * resize, lasso drag, dragging the selection, tool actions, then picking or a control stroke.
	 */
	public void mousePressed(MouseEvent e) {

	  right_button = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0
		         || (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
	  shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
	  alt = (e.getModifiers() & InputEvent.ALT_MASK) != 0;
	  boolean ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0; 
	  	
	  Point p = e.getPoint(); 
	  Vertex2D v = new Vertex2D(p);
	  
	  // Reset first, so a press on a GL button leaves no operation for drag or release to
	  // continue.
	  operation_status = NONE;
	  
	  if (buttons.click_button(v)) {
	  	return;
	  }

	  if (current_tool == SCROLL_TOOL || key_code == KeyEvent.VK_X) {
		operation_status = SCROLLING;
		start_scrolling(p);
	  } else if (current_tool == ZOOM_TOOL || key_code == KeyEvent.VK_Z) {
		operation_status = ZOOMING;
		start_zooming(p);
	  }  
	  else if(selection != null && selection instanceof Lasso
		  && ((Lasso)selection).lasso_stroke.distance(v)<10) {
		operation_status = RESIZING;
		start_resizing(p);
	  } else if(selection != null && selection instanceof Lasso
		  && ((Lasso)selection).lasso_stroke.enclose(v)) {
		operation_status = DRAGGING;
		start_dragging(p);	
	  } else if(selection != null && selection.pick(v)) {
		operation_status = DRAGGING;
		start_dragging(p);	
	  } else if (current_tool != SELECT_TOOL && !right_button && selection == null) {
		if (current_tool == FILL_TOOL) {
			floodfill(v);
		}
		else if (current_tool == SPOIT_TOOL) {
			pick_color(v);
		}
		else if (current_tool == SMOOTH_TOOL) {
		  operation_status = SMOOTHING;
		  start_smoothing(v);
		}
		else if (current_tool == ERASE_TOOL) {
			operation_status = ERASING;
		  	// Undo is pushed before erasing starts, so the whole erase drag is undone as one step.
		  	push_undo();
			  if (Eraser.start_erasing(v, brush_size)) {
			  	repaint_all();
			  }
		}
		else if (current_tool == PAINT_TOOL) {
			operation_status = PAINTING;
		    start_stroke(v);
		    stroke.color = currentColor;
		}  else if (current_tool == PULL_TOOL) {
			operation_status = PULLING;
		    start_pulling(v);    
		}
		else {
		  operation_status = DRAWING;
		  start_stroke(v);
		}
	  } else {
	   	// Right/Shift presses, the select tool, or presses with a selection that missed it: groups
	   	// start a drag, view frames start a frame drag, anything else starts a control stroke.
	   	Object picked_object = view.pick(view.mouse_coords_to_world_coords(v));
	   	
	   	if (picked_object != null && picked_object instanceof Group) {
		  	operation_status = DRAGGING; 	
		  	start_dragging_on_group((Group)picked_object, p);
  		}  
  		else if (picked_object != null && picked_object instanceof ViewFrame) {
		  	operation_status = DRAGGING_FRAME;     
  			ViewFrame.picked_frame = (ViewFrame) picked_object;
  			ViewFrame.picked_frame.start_dragging(v);
  		}
	  	else {	  	
		 	operation_status = CONTROL;
		  	start_control_stroke(v);
		 	canvas.setCursor(arrowCursor);	    
	 	}
	  }
	}

	/**
	 * Ctrl combinations are checked before plain letters, so Ctrl+Z undoes while a plain Z
	 * switches to the zoom tool.
	 */
	public void keyPressed(KeyEvent e) {
	  int keyCode = key_code = e.getKeyCode();
	  if(keyCode == KeyEvent.VK_ESCAPE) {
	  	Main.exit();
	  } 
	  else if (keyCode == KeyEvent.VK_Z && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
	    pop_undo();
	  } else if(keyCode == KeyEvent.VK_D && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		  duplicate();
	  } else if (keyCode == KeyEvent.VK_S && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		save();
	  } else if (keyCode == KeyEvent.VK_O && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		load();
	  } else if(keyCode == KeyEvent.VK_Z) {
	    switch_tool(ZOOM_TOOL);
	  } else if(keyCode == KeyEvent.VK_X) {
	    switch_tool(SCROLL_TOOL);
	  } else if(keyCode == KeyEvent.VK_F) {
	    switch_tool(FILL_TOOL);
	  } else if(keyCode == KeyEvent.VK_Q) {
	  	// Q clears the pull's locked vertices before switching to smoothing.
	  	Pull.locked_vertices = new ArrayList();
	    switch_tool(SMOOTH_TOOL);
	  } else if(keyCode == KeyEvent.VK_S) {
	    switch_tool(SELECT_TOOL);
	  } else if(keyCode == KeyEvent.VK_D) {
	    switch_tool(DRAW_TOOL);
	  } else if(keyCode == KeyEvent.VK_E) {
	  	switch_tool(ERASE_TOOL);
	  } else if(keyCode == KeyEvent.VK_P) {
	  	switch_tool(PAINT_TOOL);
	  } else if(keyCode == KeyEvent.VK_T) {
	  	switch_tool(SPOIT_TOOL);
	  } else if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE) {
		delete();
	  } else if (keyCode == KeyEvent.VK_A && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		select_all();
	  } else if (keyCode == KeyEvent.VK_G && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		group();
		repaint_all();
	  } else if (keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_C) {
	  	show_palette();
		show_cursor_coords();
	  }  
	  else if (keyCode == KeyEvent.VK_O) {
	  	// The skeleton is shown only while O is held; keyReleased hides it again.
	  	View.SHOW_SKELETON = true;
	  	System.gc();
	  	repaint_all();
	  } else if (keyCode == KeyEvent.VK_SEMICOLON || keyCode == KeyEvent.VK_PLUS || keyCode == KeyEvent.VK_EQUALS) {
		increase_brush_size();
	  }else if (keyCode == KeyEvent.VK_MINUS) {
		decrease_brush_size();
	  } else if (keyCode == KeyEvent.VK_D && (KeyEvent.CTRL_MASK & e.getModifiers()) != 0) {
		duplicate();
	  } else if (keyCode == KeyEvent.VK_L) {
		toggle_layer();
	  }
	}

	/**
	 * Releasing Z or X (without Ctrl) again within 200 ms of an earlier release resets the camera;
	 * a release outside the window starts a new one.
	 */
	public void keyReleased(KeyEvent e) {
	  if (releaseThread != null) {
	    if (key_code == KeyEvent.VK_Z || key_code == KeyEvent.VK_X) {
	   	  if ((KeyEvent.CTRL_MASK & e.getModifiers()) == 0) {
			view.reset_camera();
			repaint_all();
		  }
	    }
	  } else {
	    releaseThread = new ReleaseThread();
	    releaseThread.start();
	  }
	  // Palette and skeleton are shown only while their keys are held, so release hides them and
	  // restores the tool cursor.
	  if (key_code == KeyEvent.VK_SPACE || key_code == KeyEvent.VK_C) {
	  	hide_palette();
	  	
	  } else if(key_code == KeyEvent.VK_O) {
	  	View.SHOW_SKELETON = false;
	  	repaint_all();
		canvas.setCursor(cursors[current_tool]);
	  } else if(key_code == KeyEvent.VK_Z) {
		canvas.setCursor(cursors[current_tool]);
	  } else if(key_code == KeyEvent.VK_X) {
		canvas.setCursor(cursors[current_tool]);
	  }
	  key_code = -1; 
	}

	/**
	 * GL buttons take priority. A release over one starts recording, playback or a rigid transform
	 * by its label and skips the finish step.
	 */
	public void mouseReleased(MouseEvent e) {
		Point p = e.getPoint();
		
		Vertex2D v = new Vertex2D(p);
		if (buttons.click_button(v)) {
			if (buttons.clicked_button.label.equals("rec")) {
				GlobalAnimation.start_recording_group();
			}
			else if (buttons.clicked_button.label.equals("play")) {
				GlobalAnimation.start_playing_global_animation();
			}
			else if (buttons.clicked_button.label.equals("pin")) {
				Rigid.start_rigid_transform();
			}
			return;
		}
	
	  switch (operation_status) {
	    case DRAWING:		finish_stroke(e.getPoint());	break;
	    case SCROLLING:		finish_scrolling(p);	break;
	    case CONTROL:		finish_control_stroke(v); break;
	    case DRAGGING: 		finish_dragging(p);		break;
	    case SMOOTHING: 	finish_smoothing();		break;
	    case ZOOMING:	finish_zooming(p);		break;
		// Painting pushes undo only at release, then passes the resampled stroke and brush size to
		// Painter.
		case PAINTING:
			push_undo();
			  Painter.paint(stroke_filter(stroke), brush_size);
			stroke = null;
			repaint_all();
			break;
		case BUTTON:		GroupControl.buttons.execute_button();
	  };
	  operation_status = NONE;
	}
	

	public void mouseEntered(MouseEvent e) {
	  if (!Main.IS_TABLETPC) {
		// Moves the brush circle far off the canvas until the next motion event, so it is not
		// drawn at a stale position.
		cursor_position.x = 100000;
		cursor_position.y = 100000;
		if (current_tool == DRAW_TOOL
		 || current_tool == ERASE_TOOL
		 || current_tool == PAINT_TOOL)
			repaint();
	  }
	}

	public void mouseExited(MouseEvent e) {
	  if (!Main.IS_TABLETPC) {
		// Same off-canvas placement as mouseEntered, hiding the brush circle once the mouse
		// leaves.
		cursor_position.x = 100000;
		cursor_position.y = 100000;
		if (current_tool == DRAW_TOOL
		 || current_tool == ERASE_TOOL
		 || current_tool == PAINT_TOOL)
			repaint();
	  }
	}
	
} // end EventHandler


/**
 * Hold timer for pulls. After 200 ms, if extend_control_stroke has not cleared timer, it drops the
 * control stroke, shows the pull cursor and lets later drags pull.
 */
class MyTimer extends Thread {
  public void run() {
	try {
	  Thread.sleep(200);
	} catch(InterruptedException e) {
	  System.out.println("" + e);	  
	}
	if(timer != null) {
	  timer = null;
	  stroke = null;
      canvas.setCursor(pullCursor);
      repaint_all();
      
	}
  }
}

}
