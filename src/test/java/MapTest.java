/*
 * Drives the animated map one frame at a time. It checks that markers advance and change path at
 * the end of one, that 'p' swaps the routes for the map bitmap (seen in light-pixel counts), and
 * that route widths sum over all traversals.
 */
import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** The animated map. */
public class MapTest extends SketchTest {
  @Test
  public void markersMoveAndGoOnAlongTheOtherPathAtTheEnd() throws Exception {
    imap_interface_v3.Poll poll = poll(1);
    float at = poll.currentPosition;
    frame();
    assertTrue(poll.currentPosition > at);
    // Setting the last point and a huge position forces the end-of-path case in one frame.
    poll.currentPoint = poll.path[0].pairs.size() - 1;
    poll.currentPosition = 1e6f;
    frame();
    assertEquals(1, poll.currentPath);
    assertEquals(0, poll.currentPoint);
  }

  @Test
  public void pSwapsTheRoutesForTheMapBitmap() throws Exception {
    frame();
    int routes = light(0, 0, 1024, 600, 255);
    key('p');
    frame();
    assertTrue(light(0, 0, 1024, 600, 255) > routes + 5000);  // the placeholder map is blank
    key('p');
    frame();
    assertEquals(routes, light(0, 0, 1024, 600, 255), 500);
  }

  @Test
  public void routeWidthsCountEveryTraversalBeforeAnyFilter() throws Exception {
    // A fresh Viewer shows the counts before any filter. A path of k steps gives k - 1 pairs, so
    // 30 paths with 90 steps sum to 60.
    imap_interface_v3.Viewer fresh = app.new Viewer(0, 0, 1024, 768);
    int sum = 0;
    for (Object pair : (List<?>) field(fresh, "pairs"))
      sum += ((imap_interface_v3.Pair) pair).count;
    assertEquals(90 - 30, sum);  // path.txt: 90 steps in 30 paths
  }
}
