/*
 * Shows a modal AWT dialog for editing the frame width, height, frame rate and show-frame flag.
 * The constructor fills each field from View, GlobalAnimation and Main.view and shows the dialog
 * at once, so construction blocks until it is hidden. Each MyButton forwards its label to
 * buttonPressed on a mouse press. On OK, buttonPressed applies the values and repaints; on Cancel,
 * it only hides the dialog.
 */
package board;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FrameSizeDialog
    extends Dialog {
    TextField widthField;
    TextField heightField;
    TextField fpsField;
    Checkbox checkbox;

    FrameSizeDialog(Frame f) {
        super(Main.parentFrame, "FrameSize", true);
        setLayout(new GridLayout(5, 1));
        add(new Label("Width"));
        add(widthField = new TextField("" + View.frame_width));
        add(new Label("Height"));
        add(heightField = new TextField("" + View.frame_height));
        add(new Label("Fps"));
        add(fpsField = new TextField("" + GlobalAnimation.fps));
        add(new Label("show"));
        add(checkbox = new Checkbox("", Main.view.show_frame));
        add(new MyButton(this, "OK"));
        add(new MyButton(this, "Cancel"));
        setSize(80, 120);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                hide();
            }
        });
        setResizable(false);
        show();
    }

    public void buttonPressed(String label) {
        if (label.equals("Cancel")) {
            hide();
            return;
        }
        // Width and height are assigned before fps is parsed. A bad fps value therefore leaves the
        // new size applied but skips fps, show_frame and the repaint, while a bad width or height
        // changes nothing. Either way the dialog closes.
        try {
            int w = new Integer(widthField.getText()).intValue();
            int h = new Integer(heightField.getText()).intValue();
            View.frame_width = w;
            View.frame_height = h;
            int f = new Integer(fpsField.getText()).intValue();
            GlobalAnimation.fps = f;
            Main.view.show_frame = checkbox.getState();
            hide();
            Main.drawPanel.repaint_all();
        } catch (NumberFormatException e) {
            hide();
        }
    }

    static class MyButton
        extends Button {
        String label;
        final FrameSizeDialog dialog;

        MyButton(FrameSizeDialog _dialog, String _label) {
            super(_label);
            dialog = _dialog;
            label = _label;
            // Only mouse presses trigger the button, because activating it from the keyboard
            // produces no mouse event.
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    dialog.buttonPressed(label);
                }
            });
        }
    }
}
