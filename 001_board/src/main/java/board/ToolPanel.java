package board;

import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The bar under the canvas: one choice per DrawPanel tool, indexed by the tool constants, and a
 * swatch of the current brush colour. The tools are enabled only while DrawPanel is open.
 */
public class ToolPanel extends Panel implements ItemListener {
	// labels in the order of DrawPanel.DRAW_TOOL .. PULL_TOOL
	static final String[] tool_names = {"draw", "fill", "smooth", "spoit", "erase", "select",
		"deform", "redraw", "zoom", "scroll", "paint", "pull"};

	DrawPanel drawPanel;
	CheckboxGroup group = new CheckboxGroup();
	Checkbox[] tools = new Checkbox[tool_names.length];
	Canvas swatch;

	ToolPanel(DrawPanel drawPanel) {
		this.drawPanel = drawPanel;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		swatch = new Canvas() {
			public void paint(Graphics g) {
				g.setColor(DrawPanel.currentColor);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		swatch.setPreferredSize(new Dimension(24, 24));
		add(swatch);
		for (int i = 0; i < tools.length; i++) {
			// The index of each box is the tool constant, so the order of tool_names must follow
			// DrawPanel's tool numbers.
			tools[i] = new Checkbox(tool_names[i], group, i == drawPanel.current_tool);
			tools[i].addItemListener(this);
			add(tools[i]);
		}
		disactivate();
	}

	public void itemStateChanged(ItemEvent e) {
		for (int i = 0; i < tools.length; i++) {
			// Only the box that becomes selected switches the tool.
			if (e.getSource() == tools[i] && e.getStateChange() == ItemEvent.SELECTED) {
				drawPanel.switch_tool(i);
			}
		}
		// the keys that DrawPanel reads go to the canvas
		Main.canvas.requestFocus();
	}

	// DrawPanel.set_color and switch_tool call this to show the current colour and tool.
	public void repaint() {
		super.repaint();
		// repaint can run before the constructor has made swatch and the boxes; until then only
		// the panel itself is repainted.
		if (swatch == null) return;
		swatch.repaint();
		// setSelectedCheckbox sends no ItemEvent, so this does not call switch_tool again.
		group.setSelectedCheckbox(tools[drawPanel.current_tool]);
	}

	void activate() {
		set_enabled(true);
	}

	void disactivate() {
		set_enabled(false);
	}

	// DrawPanel opens on the main thread while the canvas may be painting on the event thread;
	// enabling a shown component from another thread can deadlock with it, so it is done there.
	void set_enabled(final boolean enabled) {
		// invokeLater runs tasks in the order they were queued, so the last activate or
		// disactivate call wins.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < tools.length; i++)
					tools[i].setEnabled(enabled);
				// This repaint brings the swatch and the selected tool up to date once the boxes
				// are enabled.
				repaint();
			}
		});
	}
}
