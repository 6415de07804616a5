/*
 * Shows a small set of OpenGL buttons beside one group and routes their presses. set_group must
 * run before display, which places the buttons at the corner of the group's world bounds.
 * process_button starts a rigid transform or begins recording that group, depending on the label.
 */
package board;

import java.io.Serializable;

import javax.media.opengl.GL;

// Control a group of objects (strokes, areas)
public class GroupControl implements GLButtonsListener, Serializable {
  static GLButtons buttons; // group buttons
  Group group; // current group
  
  /**
   * The buttons are static, so every instance shares one set and the newest instance becomes its
   * target.
   */
  GroupControl() {
    if (buttons == null) {
      String[] names = {"R", "rec"};

      buttons = new GLButtons(names);
    } 
    buttons.set_target(this);
  }

  public void process_button(String name) {
    if (name.equals("T")) {
    }
    else if (name.equals("R")) {
      Rigid.start_rigid_transform();
    }
    else if (name.equals("A")) {
    }
    else if (name.equals("E")) {
      Main.drawPanel.selection.release();
      Main.drawPanel.clear_lasso_and_selection();
      Main.drawPanel.record.set_current_group(group);
      Main.drawPanel.canvas.repaint();
    }
    else if (name.equals("rec")) {
      GlobalAnimation.start_recording_group(group);
    }    
    else if (name.equals("play")) {
      GlobalAnimation.start_playing_global_animation();
    }    
  }  

  void set_group(Group group) {
    this.group = group;
  }

  void display(GL gl) {
    Rectangle2D b = group.get_bbox();
    Vertex2D p = new Vertex2D(b.x, b.y + b.height);
    Vertex2D m_pos = Main.view.world_coords_to_mouse_coords(p);
    buttons.set_position(m_pos);
    buttons.display_buttons(gl);
  }
 }
