import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.swing.JFrame;
import org.junit.After;
import org.junit.Before;
import processing.core.PApplet;

/**
 * Harness: each test starts the sketch through its own main() under the display, then stops its
 * animation loop, so that the test drives handlers and frames one at a time without racing it.
 * No test may reach exit() (ESC), which ends the JVM.
 */
public abstract class SketchTest {
  /**
   * Shared by all tests in the JVM; printedFrom marks where the current test's output begins.
   */
  static final ByteArrayOutputStream console = new ByteArrayOutputStream();
  static {
    PrintStream real = System.out;
    System.setOut(new PrintStream(new OutputStream() {
      // Synchronized because the sketch thread and the test thread may print at once; each byte
      // also goes to the real console.
      public synchronized void write(int b) { console.write(b); real.write(b); }
    }, true));
  }

  imap_interface_v3 app;
  int printedFrom;

  @Before
  public void start() throws Exception {
    printedFrom = console.size();
    imap_interface_v3.main(new String[0]);
    long end = System.currentTimeMillis() + 60000;
    // frameCount reaching 2 shows that setup() has run and a frame is drawn.
    while (app == null || app.frameCount < 2) {  // setup() has run and a frame is drawn
      if (System.currentTimeMillis() > end) throw new AssertionError("sketch did not start");
      Thread.sleep(20);
      // Only displayable frames are searched, so windows that earlier tests disposed are skipped.
      for (Frame f : Frame.getFrames())
        for (Component c : f.isDisplayable() ? ((JFrame) f).getContentPane().getComponents() : new Component[0])
          if (c instanceof imap_interface_v3) app = (imap_interface_v3) c;
    }
    // With the loop stopped, 200 ms lets a frame already in flight finish.
    app.noLoop();
    Thread.sleep(200);
  }

  @After
  public void stop() {
    // Disposing both the sketch and its window keeps the next test's search from finding this
    // sketch.
    app.dispose();
    app.frame.dispose();
  }

  /** Lets the sketch draw one frame and waits for it. */
  void frame() throws InterruptedException {
    int f = app.frameCount;
    // redraw() asks for one frame; the wait ends once frameCount moves, then a short margin
    // follows before state or pixels are read.
    app.redraw();
    while (app.frameCount == f) Thread.sleep(5);
    Thread.sleep(20);
  }

  void key(char k) {
    // The handler is called directly, bypassing AWT events; keyCode is left as it was.
    app.key = k;
    app.keyPressed();
  }

  /** Moves the mouse to (x, y), lets a frame see it there, and presses the left button. */
  void click(int x, int y) throws InterruptedException {
    app.mouseX = x;
    app.mouseY = y;
    frame();
    app.mouseButton = PApplet.LEFT;
    app.mousePressed();
  }

  /** Drags with the left button from where the mouse is to (x, y). */
  void drag(int x, int y) {
    app.mouseButton = PApplet.LEFT;
    // pmouse keeps the old position, so the handler sees the drag's delta.
    app.pmouseX = app.mouseX;
    app.pmouseY = app.mouseY;
    app.mouseX = x;
    app.mouseY = y;
    app.mouseDragged();
  }

  /** Puts the mouse at (x, y) and gives the map position under it. */
  float[] at(int x, int y) {
    app.mouseX = x;
    app.mouseY = y;
    return new float[] {app.viewer.getX(), app.viewer.getY()};
  }

  imap_interface_v3.Point point(int id) throws Exception {
    // Points are listed so that index equals id.
    return (imap_interface_v3.Point) ((List<?>) field(app.viewer, "points")).get(id);
  }

  imap_interface_v3.Poll poll(int id) throws Exception {
    for (Object o : (List<?>) field(app.viewer, "polls"))
      if (((imap_interface_v3.Poll) o).id == id) return (imap_interface_v3.Poll) o;
    throw new AssertionError("no poll " + id);
  }

  /** Counts the pixels of the last frame in [x0, x1) x [y0, y1) whose red, green and blue reach min. */
  int light(int x0, int y0, int x1, int y1, int min) {
    app.loadPixels();
    int n = 0;
    for (int y = y0; y < y1; y++)
      for (int x = x0; x < x1; x++) {
        int c = app.pixels[y * app.width + x];
        // The weakest of the three channels must reach min; min 255 counts pure white only.
        if (Math.min(Math.min(c >> 16 & 255, c >> 8 & 255), c & 255) >= min) n++;
      }
    return n;
  }

  String printed() {
    byte[] all = console.toByteArray();
    // Only the output printed since this test started.
    return new String(all, printedFrom, all.length - printedFrom, StandardCharsets.UTF_8);
  }

  /** Reads a private field, for results that nothing else shows. */
  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) throws Exception {
    // getDeclaredField looks only at the object's own class, not its superclasses.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (T) f.get(o);
  }
}
