/*
 * Records and replays keyframed motion for groups, rigid pins and puppet cursors, and exports the
 * result as an SWF movie. A shared singleton takes over the canvas listeners from the active
 * plugin when recording or playback starts, and gives them back when it ends. A mouse press picks
 * what to drag and starts the clock. Each display call then runs tick, which reads the time from
 * BGM, appends a KeyPoint for the dragged item while recording, and poses every group by
 * interpolating its key points. Export samples the same posing routine at a fixed frame rate.
 */
package board;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;

public class GlobalAnimation extends Plugin implements
    MouseListener,
    MouseMotionListener,    
    KeyListener,
    Serializable {
    /**
     * Shared instance used by every static start_* entry point; SWF export builds its own instance
     * instead.
     */
    static GlobalAnimation globalAnimation = new GlobalAnimation();

    public Record       record;
    /**
     * Picks the branch taken in mousePressed, mouseDragged, tick_recording and display; playback
     * sets it to 0, which matches none of the cases.
     */
    int                 record_target; // GROUP_POSITION, RIGID or PUPPET

    final int GROUP_POSITION = 1;
    final int RIGID          = 2;
    final int PUPPET         = 3;

    Group target_group;
    Rigid target_rigid;
    RigidAnimation target_puppet;

    /**
     * Plugin whose listeners were displaced; restore_event_handlers reopens it, so
     * override_event_handlers must have run first.
     */
    Plugin original_plugin;
    
    int    operation_status;
    final int NONE     = 0;
    final int DRAGGING = 1;

    // this is used both as operation target and its status
    Group   dragged_group  = null;
    Pin     dragged_pin    = null;
    Vertex2D dragged_cursor = null;

    /**
     * Last pointer position; group dragging moves by the delta from it.
     */
    Vertex2D prev_v;
  
    /**
     * Timeline position, read from BGM.getFramePosition() in tick; export steps it as milliseconds
     * (i * 1000 / fps).
     */
    public int      time                   =  0;
    public int      end_time               =  10000;

    /**
     * PLAYING doubles as the idle state: stop_playing and stop_recording both fall back to it.
     */
    public int     status                  =  0;
    public static final int PLAYING        =  0;
    public static final int RECORDING      =  1;
    public static final int RECORD_WAITING =  2;
    /**
     * While false, display stops scheduling the next repaint, so the frame loop winds down.
     */
    boolean run_animation = false;

    boolean loop = true;

    long prev_time = System.currentTimeMillis();

    public static void start_recording_puppet(RigidAnimation puppet) {
	globalAnimation.init();
	globalAnimation._start_recording_puppet(puppet);
    }

    void _start_recording_puppet(RigidAnimation puppet) {
	override_event_handlers();
	record_target = PUPPET;
	target_puppet = puppet;

	status = RECORD_WAITING;

	// we will create new key points
	for (int i = 0; i < puppet.rigid.pins.size(); i++) {
	    Pin pin = (Pin)puppet.rigid.pins.get(i);
	    // Pin key points take priority over puppet-driven locations in tick_playing, so stale ones
	    // would hide the new puppet recording.
	    pin.keyPoints = null;
	}
    }

    /**
     * Closes the active plugin and registers this object for GL, mouse and key events; the repaint
     * triggers display, which drives tick.
     */
    void override_event_handlers(){
	original_plugin = Main.current_plugin;
	original_plugin.close();

	Main.canvas.addGLEventListener(this);
	Main.canvas.addMouseListener(this);
	Main.canvas.addMouseMotionListener(this);
	Main.canvas.addKeyListener(this);
	Main.canvas.setCursor(Cursor.getDefaultCursor());
	Main.canvas.repaint();
    }

    public void mouseReleased(MouseEvent e) {
	// A release during playback is how the user halts it: rewind, then hand control back.
	if(status == PLAYING) { // push the effect button to halt
	    stop_playing();
	    back_to_initial_state();
	    restore_event_handlers();
	    return;
	} else {
	    Main.view.mouse_coords_to_world_coords(e.getPoint());
	}
	
	// A release while still waiting, with nothing dragged, keeps the wait going.
	if(operation_status == NONE) return;
	stop_recording();
	restore_event_handlers();
    }

    public static void start_recording_rigid(Rigid rigid) {
	// A rigid without pins has nothing to drag, so it beeps and never takes over the handlers.
	if (rigid.pins.size() == 0) {
	    Sound.play("../sounds/error.wav");
	    return;
	}

	globalAnimation.init();
	globalAnimation._start_recording_rigid (rigid);
    }

    void _start_recording_rigid(Rigid rigid) {
	override_event_handlers();
	record_target = RIGID;
	target_rigid = rigid;

	status = RECORD_WAITING;
    }

    /**
     * Snapshots each top-level group's current translation; tick_playing replays recorded motion
     * relative to this base rather than to the recorded absolute spot.
     */
    public void reset_initial_translations() {
	ArrayList groups = Main.record.getGroups();
	for(int i = 0 ; i < groups.size(); i++){
	    Group group = (Group) groups.get(i);
	    group.initial_translation = new Vertex2D(group.translation); 
	}
    }


    public static void start_recording_group(Group group) {
	globalAnimation.init();
	globalAnimation._start_recording_group(group);
    }

    /**
     * With no fixed target, any group the user presses on is recorded.
     */
    public static void start_recording_group() {
	globalAnimation.init();
	globalAnimation._start_recording_group();
    }

    void _start_recording_group(Group group) {
	override_event_handlers();
	record_target = GROUP_POSITION;
	target_group = group;
	
	status = RECORD_WAITING;
    }

    void _start_recording_group() {
	override_event_handlers();
	record_target = GROUP_POSITION;
	target_group = null;
	
	status = RECORD_WAITING;
    }

    public void mouseEntered(java.awt.event.MouseEvent e){}
    public void mouseExited (java.awt.event.MouseEvent e){}

    public static void store_swf_movie(){
	new SwfAnimationDialog(Main.parentFrame);
    }

    public static void store_swf_movie(String filename, Rectangle bbox) {
	new GlobalAnimation()._store_swf_movie(filename,bbox);
    }

    static int fps = 10;

    /**
     * Example: end_time 2500 and fps 10 give 25 frames, sampled at times 0, 100, ... 2400; each
     * frame list holds one duplicated snapshot of record.
     */
    public void _store_swf_movie(String filename, Rectangle bbox){
	reset_initial_translations();
	end_time = get_longest_end_time();
	int total_frame_count = fps * end_time / 1000;

	ArrayList[] records = new ArrayList[total_frame_count];
	for (int i = 0; i < total_frame_count; i++) {
	    time = i * 1000 / fps;
	    tick_playing (time);
	    ArrayList frame = new ArrayList();

	    frame.add(record.get_duplicated_snapshot());
	    records[i] = frame;
	}
	// Reposing at time 0 from the base translations and then resetting them leaves the scene as it
	// was before export.
	back_to_initial_state();
	reset_initial_translations();

	try {
	    SWFUtil.store(records,filename,bbox,fps,true);
	} catch (IOException e) {
	    System.out.println("" + e);
	    new MessageDialog(Main.parentFrame, "" + e);
	}
    }

    /**
     * Takes the maximum last key-point time over all groups, their pins and their puppet
     * animations; returns 0 when nothing has key points.
     */
    int get_longest_end_time () {
	int end_time = 0;
	ArrayList groups = Main.record.getAllGroups();
	for(int i = 0 ; i < groups.size(); i++){
	    Group group = (Group)groups.get(i);
	    end_time = get_longest_end_time_sub (end_time, group);
	}
	return end_time;
    }
    
    void restore_event_handlers(){
	Main.canvas.removeGLEventListener(this);
	Main.canvas.removeMouseListener(this);
	Main.canvas.removeMouseMotionListener(this);
	Main.canvas.removeKeyListener(this);
	original_plugin.open();
	Main.canvas.repaint();
    }

    /**
     * Clears the drag targets so tick_playing poses every object, and recomputes end_time so tick
     * knows when to loop.
     */
    private void start_playing(){
	status              = PLAYING;
	dragged_group  	    = null;
	dragged_pin    	    = null;
	dragged_cursor      = null;
	reset_initial_translations();
	end_time            = get_longest_end_time();
	time                = 0;
	prev_time           = System.currentTimeMillis();
	start_animator();
	BGM    .start();
    }

    void stop_playing() {
	time   = 0;
	status = PLAYING;
	stop_animator();
	BGM    .stop();
    }

    /**
     * Poses the whole scene for one time value. A group's translation comes from
     * initial_translation and the vector from its first key position to the interpolated one. The
     * dragged group, pin or cursor is skipped so the user's hand drives it.
     */
    public void tick_playing(int time){
	ArrayList groups = Main.record.getAllGroups();
	for (int i = 0; i < groups.size(); i++) {
	    Group group = (Group)groups.get(i);
	    if (group.keyPoints != null && group.keyPoints.size() > 0) {
		if (group == dragged_group) {
		} else {
		    group.translation = 
			Vertex2D.translate
			(group.initial_translation,
			 new Vector2D(((KeyPoint)group.keyPoints.get(0)).position,
				      get_position(group.keyPoints,time)));
		}
	    }

	    if (group.rigid != null) {
		Vertex2D[] pin_locations_by_puppet = null;
		if (group.rigid.animation  != null &&
		    group.rigid.animation.keyPoints != null && group.rigid.animation.keyPoints.size() > 0) {
		    // While the puppet cursor is being dragged, pin_locations_by_puppet stays null, so
		    // pins follow only their own key points.
		    if (group.rigid.animation.cursor == dragged_cursor) {
		    } else {
			group.rigid.animation.
			    cursor.
			    warp(get_position((group.rigid.animation.keyPoints),time));
			pin_locations_by_puppet = group.rigid.animation.get_pin_locations();
		    }
		}

		// Key points of the particular pins take priority
		// over the pin locations given by the puppet.
		for (int j = 0; j < group.rigid.pins.size(); j++) {
		    Pin pin = (Pin)(group.rigid.pins.get(j));
		    if (pin == dragged_pin) {
		    } else {
			if (pin.keyPoints != null && pin.keyPoints.size() > 0) {
			    pin.vertex.warp(get_position(pin.keyPoints,time));
			} else if (pin_locations_by_puppet != null) {
			    // Puppet locations are matched to pins by index j.
			    pin.vertex.warp(pin_locations_by_puppet[j]);
			}
		    }			
		}
		group.rigid.update_pose();
	    }
	}
    }

    public static void start_playing_global_animation() {
	globalAnimation.init();
	globalAnimation._start_playing_global_animation();
    }

    void _start_playing_global_animation() {
	override_event_handlers();
	record_target = 0;
	start_playing();
    }

    /**
     * Needs a non-empty list ordered by time. It clamps to the end positions outside the range.
     * Otherwise it finds the first key at or after time and interpolates from the one before it.
     * Example: keys at 0, 100 and 300 with time 200 give p0 = 100, p1 = 300 and fraction 0.5.
     */
    public static Vertex2D get_position(ArrayList keyPoints,
					int time) {
	KeyPoint p0 = (KeyPoint)keyPoints.get(0);
	KeyPoint p1 = (KeyPoint)keyPoints.get(keyPoints.size()-1);
	if(time <= p0.time){
	    return p0.position;
	}else if(p1.time <= time){
	    return p1.position;
	}else{
	    for(int i = 1; i < keyPoints.size(); i++){
		p1 = (KeyPoint)keyPoints.get(i);
		if(p1.time >= time){
		    break;
		}
		p0 = p1;
	    }
	}
	if (p1.time - p0.time == 0)
	    return p0.position;
	else
	    return Vertex2D.interpolate(p0.position,
					p1.position,
					(double)(time - p0.time) / (double)(p1.time - p0.time));
    }

    public void mouseClicked (java.awt.event.MouseEvent e){}
    

    public void mousePressed(java.awt.event.MouseEvent e){
	Vertex2D v = Main.view.mouse_coords_to_world_coords(e.getPoint());
	prev_v = v;

	// Drag targets are reset on every press, so a miss leaves nothing being recorded.
	dragged_group  = null;
	dragged_pin    = null;
	dragged_cursor = null;

	operation_status = NONE;

	switch (record_target) {
	case GROUP_POSITION:
	    Object picked_object = Main.view.pick(v);
	    if(picked_object instanceof Group){
		dragged_group = (Group)picked_object; {
		    dragged_group.keyPoints = new ArrayList();
		    start_recording();
		    operation_status = DRAGGING;
		}
	    }else{
		restore_event_handlers();
		status = PLAYING;
		if(target_group != null) {
		    target_group.keyPoints = null;
		}
	    }
	    break;
	case RIGID:
	    // pick_pin works in the rigid's model coordinates, so the world point is converted first.
	    v = (target_rigid.group).external_coords_to_internal_coords(v);
	    dragged_pin = target_rigid.pick_pin(v);

	    if (dragged_pin != null) {
		dragged_pin.keyPoints = new ArrayList();
		start_recording();
		operation_status = DRAGGING;
	    } else {
		restore_event_handlers();
		status = PLAYING;
	    }
	    break;
	// Missing the puppet cursor leaves the standby in place and keeps the handlers.
	case PUPPET:
	    dragged_cursor = target_puppet.pick_cursor(v);
	    if (dragged_cursor != null){
		target_puppet.keyPoints = new ArrayList();
		start_recording();
		operation_status = DRAGGING;
	    }
	    break;
	}

	Main.canvas.repaint();
    }

    public void mouseDragged (java.awt.event.MouseEvent e) {
	Vertex2D v = Main.view.mouse_coords_to_world_coords(e.getPoint());
	
	if(operation_status == NONE) return;
	switch (record_target) {
	case GROUP_POSITION:
	    // Groups move by the world-space delta since the last event.
	    Vector2D vec = new Vector2D(prev_v,v);
	    dragged_group.move_relative(vec.x, vec.y);
	    break;
	case RIGID:

	    // world to model coord
	    v = (target_rigid.group).external_coords_to_internal_coords(v);
	    dragged_pin.vertex.warp(v);
	    target_rigid.update_pose();
	    break;

	case PUPPET:
	    dragged_cursor.warp(v);
	    target_puppet.update_pose();
	    break;
	}
	prev_v = v;
	Main.canvas.repaint();
    }

    public void mouseMoved   (java.awt.event.MouseEvent e){}
    public void keyReleased(java.awt.event.KeyEvent e){}
    public void keyPressed (java.awt.event.KeyEvent e){}
    public void keyTyped   (java.awt.event.KeyEvent e){}
    
    /**
     * Rewinds time and restarts BGM so recorded key times follow the audio frame position from
     * zero.
     */
    public void start_recording(){
	status  = RECORDING;
	reset_initial_translations();
	time                = 0;
	prev_time           = System.currentTimeMillis();
	start_animator();
	BGM    .start();
    }
    
    GlobalAnimation(){
	init();
    }

    
    /**
     * Rewinds the scene to its time-0 pose once the drag ends.
     */
    private void stop_recording() {
	status  = PLAYING;
	stop_animator();
	back_to_initial_state();
	BGM    .stop();
    }

    void start_animator() {
	run_animation = true;
    }

    void stop_animator() {
	run_animation = false;
    }

    /**
     * Appends a copy of the dragged item's current position before posing; tick_playing skips that
     * item but replays everything else alongside it.
     */
    public void tick_recording (int time){
	switch (record_target) {
	case GROUP_POSITION:
	    dragged_group.keyPoints.add(new KeyPoint(time,new Vertex2D
						     (dragged_group.translation)));
	    break;
	case RIGID:
	    dragged_pin.keyPoints.add(new KeyPoint
				      (time,
				       new Vertex2D(dragged_pin.vertex)));
	    break;

	case PUPPET:
	    target_puppet.keyPoints.add(new KeyPoint
					(time,
					 new Vertex2D(dragged_cursor)));

	    break;
	}
	tick_playing (time);
    }

    public void tick () {
	time       = BGM.getFramePosition();
	if(status == PLAYING){
	    // Past end_time, looping rewinds to 0 and restarts BGM; without looping, playback ends and
	    // control returns.
	    if(time >= end_time) {
		if (!loop) {
		    stop_playing();
		    back_to_initial_state();
		    restore_event_handlers();
		    return;
		}
		time = 0;
		System.gc();
		BGM.start();
	    }
	    tick_playing(time);
	}else if(status == RECORDING){
	    tick_recording (time);
	}
    }
    
    /**
     * Rebinds record to Main.record; the static entry points call it again before each run.
     */
    void init(){
	record = Main.record;
    }
    
    /**
     * In playback the whole view is painted. While recording or waiting, only the relevant target
     * is drawn: group bounding boxes, or just the dragged rigid. After painting it advances time,
     * sleeps 10 ms and chains the next repaint only while run_animation is set.
     */
    public void display(GLAutoDrawable drawable) {
	if (status == PLAYING) {
	    final GL gl = drawable.getGL();
	    gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
	    Main.view.paint(gl);
	} else {
	    switch (record_target) {
	    case GROUP_POSITION:
		final GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		Main.view.paint(gl);
		ArrayList groups = Main.record.getGroups();
		for(int i=0; i<groups.size(); i++) {
		    Group group = (Group)groups.get(i);
		    group.paint_bbox(gl,Main.view);
		}		
		break;
	    case RIGID:
		target_rigid.display(drawable);
		break;
	    case PUPPET:
		target_puppet.rigid.display(drawable);
		break;
	    }
	}
	tick();

	if (status == RECORDING) {
	    MyGLCanvas.message = Def.recording;
	} else if (status == RECORD_WAITING) {
	    MyGLCanvas.message = Def.standby;
	}
	
	try {
	    Thread.sleep(10);
	} catch (Exception e) {
	    System.out.println("" + e);
	}

	if (run_animation)
	    Main.canvas.repaint();
    }
    
    /**
     * Drag targets are cleared first so tick_playing(0) also re-poses the item just dragged.
     */
    public void back_to_initial_state() {
	dragged_group  = null;
	dragged_pin    = null;
	dragged_cursor = null;
	tick_playing(0); 
    }

    /**
     * Uses the last element as the latest time; tick_recording appends key points in order.
     */
    static int get_longest_end_time_sub (int end_time, 
					 ArrayList keyPoints) {
	return Math.max (end_time, 
			 ((KeyPoint)keyPoints.get(keyPoints.size()-1)).time );
    }

    /**
     * Folds in the group's own keys, each pin's keys and the puppet animation's keys.
     */
    static int get_longest_end_time_sub (int end_time, Group group) {
	if (group.keyPoints != null && group.keyPoints.size() > 0) 
	    end_time = get_longest_end_time_sub(end_time, group.keyPoints);
	
	if (group.rigid != null && group.rigid.pins != null) {
	    for (int j = 0; j < group.rigid.pins.size(); j++) {
		Pin pin = (Pin)(group.rigid.pins.get(j));
		if (pin.keyPoints != null && pin.keyPoints.size() > 0) {
		    end_time = get_longest_end_time_sub (end_time, pin.keyPoints);
		}
	    }
	}
	if (group.rigid != null &&
	    group.rigid.animation != null &&
	    group.rigid.animation.keyPoints != null && group.rigid.animation.keyPoints.size() > 0) {
	    end_time = get_longest_end_time_sub (end_time, group.rigid.animation.keyPoints);
	} 
	return end_time;	
    }
}
