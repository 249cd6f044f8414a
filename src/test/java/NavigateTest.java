/*
 * Checks panning and zooming through at(), which reads viewer.getX()/getY() with the mouse at a
 * screen point. Keys a, b, d and e pan, 'c' zooms, the wheel listener zooms about the pointer, and
 * a left drag pans.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import org.junit.Test;

/** Panning and zooming; getX()/getY() at the pointer give its map position. */
public class NavigateTest extends SketchTest {
  @Test
  public void abdePanAndSelectTheNamedPlaceNearestTheCentre() throws Exception {
    String keys = "abde";
    // Expected change of the map position under screen (0, 0) for keys a, b, d and e in turn.
    float[][] step = {{-10, 0}, {10, 0}, {0, -10}, {0, 10}};
    for (int i = 0; i < 4; i++) {
      float[] before = at(0, 0);
      key(keys.charAt(i));
      assertEquals(before[0] + step[i][0], at(0, 0)[0], 0.01f);
      assertEquals(before[1] + step[i][1], at(0, 0)[1], 0.01f);
      // Small pans keep point 0 selected as the nearest named place.
      assertSame(point(0), field(app.viewer, "selected"));
    }
    for (int i = 0; i < 20; i++) key('a');  // 200 px off: no named place near the centre
    assertNull(field(app.viewer, "selected"));
  }

  @Test
  public void cZoomsInByStepsThenBackOut() throws Exception {
    float z = 1;
    for (int i = 0; i < 4; i++) {
      key('c');
      // Each press divides z by 1.5, so after four presses z is 1/1.5^4, about 0.1975.
      assertEquals(z /= 1.5f, app.viewer.z, 1e-4f);
    }
    key('c');
    // 7.59375 is 1.5^5, so the fifth press takes z out to 1.5.
    assertEquals(z * 7.59375f, app.viewer.z, 1e-3f);  // five steps out
  }

  @Test
  public void theWheelZoomsAtThePointer() throws Exception {
    MouseWheelListener wheel = null;
    for (MouseWheelListener l : app.getMouseWheelListeners())
      if (l instanceof imap_interface_v3.MouseWheelInput) wheel = l;
    assertNotNull("the sketch hears the wheel", wheel);
    float[] under = at(300, 200);
    for (int rotation : new int[] {-1, 1}) {
      // Rotation -1 zooms in to 1/1.1, then +1 returns to 1. The map point under (300, 200) stays
      // the same both times.
      wheel.mouseWheelMoved(new MouseWheelEvent(app, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 300, 200, 0, false,
          MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
      assertEquals(rotation < 0 ? 1 / 1.1f : 1, app.viewer.z, 1e-4f);
      assertArrayEquals(under, at(300, 200), 0.01f);
    }
  }

  @Test
  public void aLeftDragPansTheView() throws Exception {
    float[] before = at(0, 0);
    // Only sets where the drag starts.
    at(500, 300);
    drag(520, 290);
    // The pointer moved by (+20, -10) at z = 1, so the map origin moves the opposite way.
    assertArrayEquals(new float[] {before[0] - 20, before[1] + 10}, at(0, 0), 0.01f);
  }
}
