/*
 * Drives one showme window, built once before all tests, through the same action strings, clicks,
 * buttons and file dialogs its users reach, then checks the static point, edge, element and load
 * arrays and the text the window shows. Every test shares that window and its static state.
 * Actions and clicks run on the event thread through edt, so they never race a repaint. A file
 * pick is set up by answer or cancel before the call that opens a FileDialog, because that call
 * can block until the dialog closes; their background threads wait for it to show.
 */
package garrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the main window the way its menu and buttons do; needs a display (xvfb-run -a).
 */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ShowmeTest {
  /**
   * The single window every test works on; open builds it once.
   */
  static showme sm;
  /**
   * JUnit makes one folder for the whole class, so each test that writes a file gives it its own
   * name there.
   */
  @TempDir
  static File dir;

  /**
   * Runs once before any test; the tests then share the window's static state instead of building
   * it anew.
   */
  @BeforeAll
  static void open() {
    sm = new showme();
    sm.setup();
  }

  /** Runs r on the event thread, as the window's own events run, so it never races a paint. */
  static void edt(Runnable r) {
    try {
      EventQueue.invokeAndWait(r);
    } catch (InvocationTargetException e) {
      // Unwraps invokeAndWait's wrapper, so a runtime exception thrown inside r reaches the test
      // as itself.
      throw (RuntimeException) e.getCause();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void act(String s) {
    edt(() -> sm.action(null, s));
  }

  /** A click at world (x, y); with the default setup screen and world units are the same. */
  static void click(double x, double y) {
    // World y is flipped into screen y as 320 - y, so world (40,40) becomes screen (40,280).
    edt(() -> showme.dps.mouseDown(null, (int) x, (int) (320 - y)));
    // A closed loop hands the next click a new first point when the canvas paints.
    while (DrawPS.changefirst) ToolBox.pause(0.05);
  }

  /** The square (40,40)-(280,280), drawn counterclockwise in STEP 1. */
  static void shell() {
    // Five clicks, the last on the first point, close the loop; drawShell checks that the fourth
    // edge runs from point 3 back to point 0.
    act("STEP 1");
    click(40, 40);
    click(280, 40);
    click(280, 280);
    click(40, 280);
    click(40, 40);
  }

  /**
   * Searches direct children only; a non-null label is read through a Button cast, so a label only
   * works when k is Button, and a null label returns the first child of type k.
   */
  static <T> T find(Container c, Class<T> k, String label) {
    for (Component x : c.getComponents()) {
      if (k.isInstance(x) && (label == null || label.equals(((Button) x).getLabel()))) return k.cast(x);
    }
    return null;
  }

  static <T extends Window> T window(Class<T> k) {
    T found = null;
    // Keeps the last showing match in getWindows order, or null when none shows.
    for (Window w : Window.getWindows()) if (k.isInstance(w) && w.isShowing()) found = k.cast(w);
    return found;
  }

  static void press(Container w, String label) {
    Button b = find(w, Button.class, label);
    // Calls the window's action(Event, Object) directly with an ACTION_EVENT aimed at the button,
    // as the button's own press would deliver it; b is null if no button carries that label.
    edt(() -> w.action(new Event(b, Event.ACTION_EVENT, label), label));
  }

  /** Picks f in the next file dialog, as a user would. */
  static void answer(File f) {
    // Polls every 0.05 s until a file dialog shows, then sets its folder, with a trailing
    // separator, and the file name.
    new Thread(() -> {
      FileDialog d;
      while ((d = window(FileDialog.class)) == null) ToolBox.pause(0.05);
      d.setDirectory(f.getParent() + File.separator);
      d.setFile(f.getName());
      ToolBox.pause(0.2);
      TextField t = field(d, f.getName());
      // A native dialog returns what was set; the AWT-drawn one takes its selection field.
      if (t == null) {
        d.setVisible(false);
      } else {
        t.setText(f.getPath());
        // Enter in the selection field, sent as an ActionEvent carrying the full path, confirms
        // the pick.
        t.dispatchEvent(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, ""));
      }
    }).start();
  }

  /** Closes the next file dialog without a pick. */
  static void cancel() {
    new Thread(() -> {
      FileDialog d;
      while ((d = window(FileDialog.class)) == null) ToolBox.pause(0.05);
      ToolBox.pause(0.2);
      // Hiding the dialog closes it with no file chosen.
      d.setVisible(false);
    }).start();
  }

  static TextField field(Container c, String text) {
    for (Component x : c.getComponents()) {
      // Descends into nested containers; a field found deeper comes back only if its text already
      // matched.
      TextField t = x instanceof TextField ? (TextField) x : x instanceof Container ? field((Container) x, text) : null;
      if (t != null && text.equals(t.getText())) return t;
    }
    return null;
  }

  /**
   * Concatenates every writeUTF record with no separator; EOFException is the normal end of the
   * file, while other IOExceptions reach the caller.
   */
  static String records(File f) throws IOException {
    StringBuilder s = new StringBuilder();
    try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
      while (true) s.append(in.readUTF());
    } catch (EOFException end) {
      return s.toString();
    }
  }

  /** The drawn square, exported as PSLG data to f. */
  static void exportSquare(File f) {
    shell();
    act("EXPORT");
    // The pslg checkbox selects PSLG data; answer is started before IO because IO opens the
    // dialog.
    FILEexport.pslg.setState(true);
    answer(f);
    window(FILEexport.class).IO();
  }

  @Test
  void drawShell() {
    shell();
    assertEquals(4, DrawPS.pointquantity);
    assertEquals(4, DrawPS.edgequantity);
    assertEquals(3, DrawPS.e[3].point(0));
    assertEquals(0, DrawPS.e[3].point(1));
    assertTrue(DrawPS.e[3].Shell());
  }

  @Test
  void holeIsLeftEmptyByStep2() {
    shell();
    act("ADD HOLES");
    click(120, 120);
    click(120, 200);
    click(200, 200);
    click(200, 120);
    click(120, 120);
    act("STEP 2");
    double area = 0;
    for (int i = 0; i < DataBox.elequantity; i++) {
      Element t = DataBox.ele[i];
      // The cross product halved is each triangle's signed area; counterclockwise triangles add
      // positive area, so holes and overlaps would change the sum.
      area += ToolBox.CrossProduct(DataBox.p[t.point(0)], DataBox.p[t.point(1)], DataBox.p[t.point(2)]) / 2;
    }
    // 240x240 square without the 80x80 hole: 57600 - 6400.
    assertEquals(51200, area, 1e-6);
  }

  @Test
  void addInnerEdge() {
    shell();
    act("ADD EDGES");
    click(40, 40);
    click(280, 280);
    assertEquals(5, DrawPS.edgequantity);
    assertEquals(0, DrawPS.e[4].point(0));
    assertEquals(2, DrawPS.e[4].point(1));
    assertTrue(DrawPS.e[4].Boundary() && !DrawPS.e[4].Shell());
  }

  @Test
  void addPoint() {
    shell();
    act("ADD POINT");
    click(160, 100);
    assertEquals(5, DrawPS.pointquantity);
    assertEquals(160, DrawPS.p[4].xy(0));
    assertEquals(100, DrawPS.p[4].xy(1));
  }

  @Test
  void mouseCoordinates() {
    act("STEP 1");
    showme.dps.mouseMove(null, 100, 100);
    // Screen (100,100) maps to world (100, 320 - 100 = 220).
    assertEquals("100.0,220.0", showme.xyc.getText());
  }

  @Test
  void pointNumbersFollowTheCheckbox() {
    BufferedImage off = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
    BufferedImage on = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
    // The same point is drawn with the showp checkbox off and then on; only the drawing made with
    // it on may hold pure red pixels.
    ToolBox.DrawPoint(off.getGraphics(), 7, new Mypoint(160, 160), Color.yellow, 1, 0, 0);
    showme.showp.setState(true);
    ToolBox.DrawPoint(on.getGraphics(), 7, new Mypoint(160, 160), Color.yellow, 1, 0, 0);
    showme.showp.setState(false);
    int red = Color.red.getRGB(), offRed = 0, onRed = 0;
    for (int x = 0; x < 320; x++) {
      for (int y = 0; y < 320; y++) {
        if (off.getRGB(x, y) == red) offRed++;
        if (on.getRGB(x, y) == red) onRed++;
      }
    }
    assertEquals(0, offRed);
    assertTrue(onRed > 0);
  }

  @Test
  void typeInPslg() {
    act("INPUT PSLG DATA");
    PSLGinput in = window(PSLGinput.class);
    // The first call gives only the count 3; each later call gives an edge index, its two end
    // points and a last field of 1, after which the point window takes the three coordinates.
    in.SendData("3", "", "", "", "");
    in.SendData("3", "0", "0", "1", "1");
    in.SendData("3", "1", "1", "2", "1");
    in.SendData("3", "2", "2", "0", "1");
    POINTinput pts = window(POINTinput.class);
    pts.SendData("3", "0", "100", "100");
    pts.SendData("3", "1", "120", "100");
    pts.SendData("3", "2", "100", "120");
    assertEquals(3, DrawPS.pointquantity);
    assertEquals(3, DrawPS.edgequantity);
    assertEquals(120, DrawPS.p[1].xy(0));
    assertEquals(2, DrawPS.e[2].point(0));
    assertEquals(0, DrawPS.e[2].point(1));
    assertEquals("You may begin STEP. 2 now.", showme.info.getText());
  }

  @Test
  void builtInDemo() {
    act("BUILT-IN DEMO");
    assertEquals(4, DrawPS.pointquantity);
    assertEquals(4, DrawPS.edgequantity);
    assertEquals(300, DrawPS.p[2].xy(0));
    assertEquals(300, DrawPS.p[2].xy(1));
    assertEquals(3, DrawPS.e[3].point(0));
    assertEquals(0, DrawPS.e[3].point(1));
  }

  @Test
  void exportWritesOneBasedCornersToTheChosenFolder() throws IOException {
    // A right triangle with legs 20: no angle under 25 degrees and area 200, so STEP 2 keeps it
    // whole.
    act("STEP 1");
    // Legs of 20 give angles of 90, 45 and 45 degrees and area 200.
    click(100, 100);
    click(120, 100);
    click(100, 120);
    click(100, 100);
    act("STEP 2");
    act("EXPORT");
    FILEexport.meshele.setState(true);
    File f = new File(dir, "mesh.jm");
    answer(f);
    window(FILEexport.class).IO();
    String s = records(f);
    // Cuts to the element table; the pattern wants exactly one element numbered 1 whose corners
    // are 1, 2 and 3 in any order, so numbering is one-based.
    s = s.substring(s.indexOf("Ele\tP1\tP2\tP3\n"));
    assertTrue(s.matches("Ele\tP1\tP2\tP3\n1\t[123]\t[123]\t[123]\n\n"), s);
  }

  @Test
  void openReadsAnExportedDrawing() {
    File f = new File(dir, "square.jm");
    exportSquare(f);
    act("STEP 1");
    answer(f);
    // OPEN reads the file that answer picks, rebuilding the square exported just before.
    act("OPEN");
    assertEquals(4, DrawPS.pointquantity);
    assertEquals(4, DrawPS.edgequantity);
    assertEquals(280, DrawPS.p[2].xy(0));
    assertEquals(3, DrawPS.e[3].point(0));
    assertTrue(DrawPS.e[3].Shell());
  }

  @Test
  void fileViewerShowsTheRecords() {
    File f = new File(dir, "view.jm");
    exportSquare(f);
    act("FILE VIEWER");
    answer(f);
    FileViewer v = window(FileViewer.class);
    v.read();
    // Points in the viewer are numbered from 0, unlike the element corners of the export.
    assertTrue(v.ta.getText().startsWith("PSLG point quantity:\n4\nPoint\tX\tY\n0\t40.0\t40.0\n1\t280.0\t40.0"));
  }

  @Test
  void forcesAndSupports() {
    shell();
    act("FORCES AND SUPPORTS");
    AdvanceW w = window(AdvanceW.class);
    press(w, "FX");
    AdvanceW.vtf.setText("5");
    // Screen (280,280) is world (280,40), point 1.
    find(w, Advance.class, null).mouseDown(null, 280, 280);
    assertEquals(1, DrawPS.AQ);
    assertEquals(1, DrawPS.Apoint[0]);
    assertEquals(0, DrawPS.Astatus[0]);
    assertEquals(5, DrawPS.Avalue[0]);
  }

  @Test
  void drawingStopsAtFullArrays() {
    try {
      // With pointdraw 3, clicks in every later mode leave 3 points and the 2 edges between them;
      // then edgedraw 3 holds edges at 3 while points stop at 4.
      JMsetup.pointdraw = 3;
      act("STEP 1");
      click(40, 40);
      click(280, 40);
      click(280, 280);
      click(40, 280);
      act("ADD POINT");
      click(160, 100);
      showme.dps.paint(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB).getGraphics());
      act("ADD HOLES");
      click(200, 200);
      act("ADD EDGES");
      click(40, 40);
      click(160, 160);
      act("FORCES AND SUPPORTS");
      AdvanceW w = window(AdvanceW.class);
      press(w, "Add Point");
      find(w, Advance.class, null).mouseDown(null, 160, 160);
      assertEquals(3, DrawPS.pointquantity);
      assertEquals(2, DrawPS.edgequantity);
      JMsetup.pointdraw = 500;
      JMsetup.edgedraw = 3;
      shell();
      click(160, 200);
      act("ADD EDGES");
      click(40, 40);
      click(280, 280);
      assertEquals(4, DrawPS.pointquantity);
      assertEquals(3, DrawPS.edgequantity);
    } finally {
      // Restores the limits even when an assertion fails, since later tests share these statics.
      JMsetup.pointdraw = 500;
      JMsetup.edgedraw = 500;
    }
  }

  @Test
  void loadButtonAfterAddPointTagsThePoint() {
    shell();
    act("FORCES AND SUPPORTS");
    AdvanceW w = window(AdvanceW.class);
    press(w, "Add Point");
    // FY after Add Point tags the point with status 1, where FX gave 0 in forcesAndSupports.
    press(w, "FY");
    find(w, Advance.class, null).mouseDown(null, 280, 280);
    assertEquals(1, DrawPS.AQ);
    assertEquals(1, DrawPS.Astatus[0]);
  }

  @Test
  void cancelledOrMissingFileIsLeftAlone() {
    act("EXPORT");
    // Export, viewer and viewer again meet a cancelled dialog, a cancelled dialog and a missing
    // file; the viewer's text has to stay empty.
    cancel();
    window(FILEexport.class).IO();
    act("FILE VIEWER");
    FileViewer v = window(FileViewer.class);
    cancel();
    v.read();
    answer(new File(dir, "missing.jm"));
    v.read();
    assertEquals("", v.ta.getText());
  }

  @Test
  void integrityTestReachesSlotsPastTheLiveCount() {
    act("BUILT-IN DEMO");
    act("STEP 2");
    // Slots 0 and 1 free, and the live triangles 2 and 3 on the same three vertices.
    DataBox.ele[3] = DataBox.ele[2];
    DataBox.FreeEle[0] = 0;
    DataBox.FreeEle[1] = 1;
    DataBox.FreeEleQuantity = 2;
    DataBox.elequantity = 2;
    act("INTEGRITY TEST");
    TextArea report = find(window(ShowTestW.class), TextArea.class, null);
    assertEquals("Waring! Triangle 2 and Triangle 3 occupied the same three vertices", report.getText());
  }

  @Test
  void integrityTest() {
    act("BUILT-IN DEMO");
    act("STEP 2");
    act("INTEGRITY TEST");
    TextArea report = find(window(ShowTestW.class), TextArea.class, null);
    assertEquals("JAVAMESH didn't find any three vertices occupied by more than one triangles.", report.getText());
  }

  @Test
  void programSetupAppliesOnOk() {
    act("PROGRAM SETUP");
    JMsetup.tf[7].setText("640");
    press(window(JMsetup.class), "OK");
    double xh = JMsetup.xh;
    // xEnd and xh go back to 320 before the assertion, so a failure cannot leave the wider view to
    // later tests.
    JMsetup.xEnd = 320;
    JMsetup.xh = 320;
    assertEquals(640, xh);
  }

  @Test
  void titleScreen() {
    showme.info.setText("");
    // TITLE fills the info text later; the loop waits for HELP, and the 30 s class timeout fails
    // the test if it never appears.
    act("TITLE");
    while (!showme.info.getText().equals("HELP")) ToolBox.pause(0.05);
  }
}
