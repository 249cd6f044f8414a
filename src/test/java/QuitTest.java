import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** ESC ends the program; it runs in a JVM of its own, since exit() ends the JVM. */
public class QuitTest {
  @Test
  public void escEndsTheProgram() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The child JVM runs main below on the same class path; its output is discarded and its errors
    // shown here.
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "QuitTest")
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    assertTrue("ended", p.waitFor(60, TimeUnit.SECONDS));
    // Exit value 3 would mean the sketch outlived ESC by 10 seconds.
    assertEquals(0, p.exitValue());
  }

  /** Starts the sketch as the harness does and presses ESC; exits 3 if the program goes on. */
  public static void main(String[] args) throws Exception {
    SketchTest run = new SketchTest() {};
    run.start();
    // Sent through AWT dispatch, not keyPressed(), so that the sketch's own event handling sees
    // ESC.
    run.app.dispatchEvent(new KeyEvent(run.app, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
    run.frame();
    Thread.sleep(10000);
    System.exit(3);
  }
}
