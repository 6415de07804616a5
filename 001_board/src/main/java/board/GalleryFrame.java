/*
 * Shows five clip-art groups, read from data/1.clip to data/5.clip, side by side in 150-pixel
 * columns and plays each group's pin animation in a loop. Every display call paints the groups,
 * advances their clocks through tick, sleeps 10 ms and asks for another repaint, so frames keep
 * coming. Pressing the mouse over a column hands that group's string form to DragAndDrop and
 * starts a copy drag from the shared panel. Groups whose files could not be read stay null and are
 * skipped in picking, painting and ticking.
 */
package board;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class GalleryFrame extends Frame
	implements GLEventListener, MouseListener, CoordMap {
	GLCanvas canvas;
	DragAndDrop draganddrop;
	static GalleryFrame galleryFrame;
	static JPanel panel = new JPanel();

	Group[] groups = new Group[5];
	/**
	 * Milliseconds into each group's looping timeline, indexed like groups.
	 */
	int group_time[] = new int[5]; // current time of each group
	long prev_time = System.currentTimeMillis();

	// load a single group from a file
	Group load_group(String fname) {
		// Null is returned when opening the file or reading its header fails, but a failure inside
		// group.load still returns the Group created before it.
		Group group = null;
		System.out.println(fname);
		try (BufferedReader in = new BufferedReader(new FileReader(fname))) {
			in.readLine(); // skip the header line
			group = new Group();
			group.load(in);
		} catch (IOException e) {
			System.out.print("IO Error " + e);
		}

		return group;
	}

	Group pick_group(Point p) {
		// Column index from x, clamped to 0..4: x=320 gives 2, and x=780 gives 5, which is clamped
		// to 4, so anything right of x=750 picks the last group.
		int i = p.x / 150;
		if (i < 0) {
			i = 0;
		}
		if (i >= 5) {
			i = 4;
		}
		System.out.println("pick " + i);

		return groups[i];
	}


	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		Group g = pick_group(e.getPoint());
		if (g == null) return; // its file could not be read
		draganddrop.string = g.convert_to_string();
		draganddrop.exportAsDrag(panel, e, TransferHandler.COPY);
	}


	GalleryFrame() {
		super("Live ClipArt Gallery");

		for (int i=0; i < 5; ++i) {
			groups[i] = load_group("data/" + (1+i) + ".clip");
		}

		canvas = new GLCanvas(new GLCapabilities());
		add(canvas, "Center");
		add(panel, "South"); // a drag source needs a top-level window on X11
		pack();
		show();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.exit();
			}
		});
		canvas.addGLEventListener(this);

		canvas.addMouseListener(this);

		draganddrop = new DragAndDrop();
		galleryFrame = this;

		panel.setTransferHandler(draganddrop);
	}

	public void mouseReleased(MouseEvent e) {}
	public void tick() {
		long tick_current_time = System.currentTimeMillis();
		// Elapsed time comes from real frame spacing rather than a fixed step, so animation speed
		// follows the clock.
		int elapsed = (int)(tick_current_time - prev_time);
		prev_time = tick_current_time;
		for (int i=0; i < groups.length; ++i) {
			Group group = groups[i];
			if (group == null) continue; // its file could not be read
			int t = GlobalAnimation.get_longest_end_time_sub(0, group);
			group_time[i] += elapsed;
			// With a loop length t=2000, a clock at 1990 plus 15 ms reaches 2005 and resets to 0,
			// so the overshoot is dropped.
			if (group_time[i] >= t) {
				group_time[i] = 0; // time wraps
			}
			// animate pins that have key points
			for (int k=0; k < group.rigid.pins.size(); ++k) {
				Pin pin = (Pin)group.rigid.pins.get(k);
				if (pin.keyPoints != null) {
					pin.vertex.warp(
						GlobalAnimation.get_position(pin.keyPoints, group_time[i]));
				}
			}
			group.rigid.update_pose(); // apply the modified pins
		}
	}

	public static void main(String[] argv) {
		new GalleryFrame();
	}

	public void displayChanged(GLAutoDrawable drawable,
		boolean modeChanged,
		boolean deviceChanged) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	public Dimension getPreferredSize() {
		return new Dimension(800, 300);
	}

	int get_end_time(Group group) {
		// Takes the time of the last key point, so keyPoints must be non-empty.
		return ((KeyPoint)group.keyPoints.get(group.keyPoints.size() - 1)).time;
	}

	public Vertex2D world_coords_to_screen_coords(Vertex2D p) {
		// Mirrors y across the canvas height: on a 300-pixel canvas, y=50 maps to 250.
		return new Vertex2D(p.x, canvas.getHeight() - p.y);
	}
	
	public void init(GLAutoDrawable drawable) {

		GL gl = drawable.getGL();
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glColor3f(0.0f, 0.0f, 0.0f);
		gl.glPointSize(4);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);

	}

	public void display(GLAutoDrawable drawable) {
		GL gl = drawable.getGL();

		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		for (int i=0; i < 5; ++i) {
			if (groups[i] == null) continue; // its file could not be read
			Rectangle2D bbox = new Rectangle2D(150 * i, 0, 150, 200);
			GroupCoordMap coordMap = new GroupCoordMap(groups[i], bbox);
			groups[i].paint(gl, coordMap, false);
		}
	
		// Ticking after painting means the next frame shows the advanced poses.
		tick(); // update key poses
		
		// sleep 10 ms between frames
		try { Thread.sleep(10); } catch(Exception e) { 
			System.out.println("" + e);
		}
		canvas.repaint(); // trigger display()

	}

	public double world_coords_to_screen_coords(double s) {
		return s;
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		GL gl = drawable.getGL();
		GLU glu = new GLU();
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection spans the canvas in pixels with the origin at the bottom left, so one
		// unit equals one pixel.
		glu.gluOrtho2D(0.0, ((GLCanvas)drawable).getWidth(), 0.0, ((GLCanvas)drawable).getHeight());
	}

	/**
	 * Places a group's points in its column by shifting them with a Vector2D built from the two
	 * box centers, with no scaling, then flips y like the frame's own map.
	 */
	class GroupCoordMap implements CoordMap {
		Rectangle2D source_bbox;
		Rectangle2D target_bbox;

		GroupCoordMap(Group g, Rectangle2D r) {
			// display builds a fresh map every frame, so the source box is re-read from the group
			// each time.
			source_bbox = g.get_bbox();
			target_bbox = r;
		}

		public Vertex2D world_coords_to_screen_coords(Vertex2D p) {
			Vector2D v =
				new Vector2D(source_bbox.center(), target_bbox.center()); 
			return new Vertex2D(p.x + v.x, canvas.getHeight() - (p.y + v.y));
		}
		public double world_coords_to_screen_coords(double s) {
			return s;
		}
	}
}
