import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3 and 4 and the filter's bands; polls 2, 3 and 4 are aged 20, 40 and 60. */
public class FilterTest extends SketchTest {
  @Test
  public void everyAgeBandHoldsTheAgesItNames() throws Exception {
    click(470, 700);  // 20-39
    assertTrue(poll(2).speed > 0);
    click(470, 680);  // 10-19
    assertEquals(0, poll(2).speed, 0);
    click(470, 720);  // 40-59
    assertTrue(poll(3).speed > 0);
    click(470, 740);  // > 60
    assertTrue(poll(4).speed > 0);
  }
}
