/*
 * Checks that the sketch starts at 1024x768 filling its screen, prints the load counts for the
 * shipped data, and computes heterogeneity.
 */
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** The sketch starts full-screen and loads the shipped data. */
public class StartTest extends SketchTest {
  @Test
  public void startsAndLoadsTheShippedData() throws Exception {
    assertEquals(1024, app.width);
    assertEquals(768, app.height);
    // The frame matches its screen's bounds, so the sketch is full-screen.
    assertEquals(app.frame.getGraphicsConfiguration().getBounds().getSize(), app.frame.getSize());
    String out = printed();
    for (String line : new String[] {"* 11 labels read ...", "* 20 points read ...", "* 15 polls read ...",
        "* 90 pairs read ...", "* 49 unique pairs found ..."})
      assertTrue(line, out.contains(line));
    // Takes the largest heter over all points; above 50 shows the values were computed.
    float most = 0;
    for (Object p : (List<?>) field(app.viewer, "points"))
      most = Math.max(most, ((imap_interface_v3.Point) p).heter);
    assertTrue("heterogeneity computed", most > 50);
  }
}
