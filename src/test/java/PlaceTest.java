import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 9 and 10 on the shipped data; place 0 is "Hauptplatz", drawn at (512, 334) at start. */
public class PlaceTest extends SketchTest {
  @Test
  public void enterTypedNameEnterRenamesTheSelectedPlace() throws Exception {
    click(512, 334);
    key('\n');
    for (char c : "Neu".toCharArray()) key(c);
    key('\n');
    imap_interface_v3.Label label = (imap_interface_v3.Label) point(0).labels.get(1);
    assertEquals("Neu", label.text);
    assertTrue(printed().contains("Poll 1 : replacing Label 1 with " + label.id));
  }

  @Test
  public void mAndADragMoveTheSelectedPlaceThenADragPans() throws Exception {
    key('c');  // zoom in a step, so that the drag is scaled by z
    float z = app.viewer.z;
    imap_interface_v3.Point p = point(0);
    float x = p.x, y = p.y;
    app.mouseX = 0;
    app.mouseY = 0;
    int sx = Math.round((x - app.viewer.getX()) / z), sy = Math.round((y - app.viewer.getY()) / z);
    click(sx, sy);
    key('m');
    click(sx, sy);
    app.pmouseX = sx;
    app.pmouseY = sy;
    app.mouseX = sx + 30;
    app.mouseY = sy - 12;
    app.mouseDragged();
    assertEquals(x + 30 * z, p.x, 0.01f);
    assertEquals(y - 12 * z, p.y, 0.01f);
    app.mouseReleased();
    float viewX = app.viewer.getX();
    app.pmouseX = app.mouseX;
    app.mouseX += 30;
    app.mouseDragged();
    assertEquals(x + 30 * z, p.x, 0.01f);
    assertEquals(viewX, app.viewer.getX(), 0.01f);  // the map moved with the pointer
  }
}
