import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;

/** Job 2: the animated map. */
public class MapTest extends SketchTest {
  @Test
  public void routeWidthsCountEveryTraversalBeforeAnyFilter() throws Exception {
    imap_interface_v3.Viewer fresh = app.new Viewer(0, 0, 1024, 768);
    int sum = 0;
    for (Object pair : (List<?>) field(fresh, "pairs"))
      sum += ((imap_interface_v3.Pair) pair).count;
    assertEquals(90 - 30, sum);  // path.txt: 90 steps in 30 paths
  }
}
