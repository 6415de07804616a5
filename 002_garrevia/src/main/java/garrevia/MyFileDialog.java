package garrevia;

import java.awt.FileDialog;
import java.awt.Frame;

class MyFileDialog extends FileDialog{
  /**
   * Static: the last dialog's result, one for all callers.
   */
  static String name;
  /**
   * show() blocks until the dialog closes, so the chosen folder and file are read then; name is
   * null if cancelled.
   */
  public  MyFileDialog(Frame parent, int mode) {
    // Titled "OpenDialog" or "SaveDialog"; any mode but LOAD is titled as a save.
    super(parent, ((mode == LOAD) ? "Open" : "Save")+"Dialog", mode);
    resize(400,250);
    show();
    name = (getFile() == null) ? null : getDirectory() + getFile();
  }
}
