import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Selecting, renaming and moving a place, and the rules of the place statistics. Place 0 is
 * "Hauptplatz", drawn at (512, 334) at start and visited once by each of polls 1 to 12, a group
 * balanced on all five axes; place 9 is visited by poll 13 alone, place 10 only without a label,
 * place 12 at (362, 384) never.
 */
public class PlaceTest extends SketchTest {
  boolean panel() {
    // The panel is open when the pixel at (245, 5) is no longer near white.
    return app.red(app.get(245, 5)) < 230;
  }

  @Test
  public void aClickSelectsTheNearNamedPlaceAndANamelessSpotClears() throws Exception {
    click(518, 340);
    assertTrue(printed().contains("Found Point 0 (12x)\n   - (0x)\n   Hauptplatz (12x)\n   gender:    0 , 6 , 6"));
    // Selecting a place gives speed 5 to exactly the polls that visit it.
    for (int id = 1; id <= 15; id++) assertEquals("poll " + id, id <= 12, poll(id).speed == 5);
    frame();
    assertTrue(panel());
    int found = printed().split("Found Point").length;
    // The nameless spot clears the selection and prints no further "Found Point".
    click(362, 384);
    frame();
    assertFalse(panel());
    assertEquals(found, printed().split("Found Point").length);
  }

  @Test
  public void findPointPicksTheNearestNamedPlaceInTheRadius() throws Exception {
    // findPoint takes map coordinates and a radius and returns the nearest named place within it.
    assertSame(point(0), app.viewer.findPoint(1750, 2230, 300));  // Hauptplatz nearer than Markt
    assertSame(point(4), app.viewer.findPoint(1700, 2300, 300));
    // An unnamed place never matches, even right under the search point.
    assertNull(app.viewer.findPoint(1650, 2200, 10));  // on unnamed place 12
    assertNull(app.viewer.findPoint(1800, 2170, 19));
  }

  @Test
  public void onlyLabelledVisitsCountIntoBucketsSplitAtTheirEdges() throws Exception {
    imap_interface_v3.Point p = point(0);  // ages 15 18 19 | 20 27 39 | 40 45 59 | 60 68 75
    // Age buckets split at 20, 40 and 60, so 19 lands in the first and 20 in the second.
    assertArrayEquals(new short[] {3, 3, 3, 3}, p.age);
    // Bucket 0 stays empty; code 1 fills bucket 1, codes 2 to 4 bucket 2, codes 5 to 7 bucket 3.
    assertArrayEquals(new short[] {0, 4, 4, 4}, p.education);  // codes 1 | 2 3 4 | 5 6 7
    assertArrayEquals(new short[] {0, 6, 6}, p.gender);
    imap_interface_v3.Point unnamed = point(10);
    // Place 10 is visited only without a label, so it counts nothing.
    assertEquals(0, unnamed.count);
    assertArrayEquals(new short[] {0, 0, 0}, unnamed.gender);
  }

  @Test
  public void heterogeneityRunsFromTenForOneGroupToAHundredForBalance() throws Exception {
    // A visitor group balanced on all axes gives 100; a single poll gives 10.
    assertEquals(100, point(0).heter, 0.01f);
    assertEquals(10, point(9).heter, 0);
  }

  @Test
  public void enterTypedNameEnterRenamesTheSelectedPlace() throws Exception {
    click(512, 334);
    // The second rename to the place's current name must leave the 12 visits on the label at index
    // 1.
    for (int i = 0; i < 2; i++) {  // the second time with the name that the place has by then
      key('\n');
      for (char c : "Neu".toCharArray()) key(c);
      key('\n');
    }
    imap_interface_v3.Label label = (imap_interface_v3.Label) point(0).labels.get(1);
    assertEquals("Neu", label.text);
    assertEquals(12, point(0).lcount.get(1));
    assertTrue(printed().contains("Poll 1 : replacing Label 1 with " + label.id));
  }

  @Test
  public void mAndADragMoveTheSelectedPlaceThenADragPans() throws Exception {
    key('c');  // zoom in a step, so that the drag is scaled by z
    float z = app.viewer.z;
    imap_interface_v3.Point p = point(0);
    float x = p.x, y = p.y;
    float[] origin = at(0, 0);
    // Screen position of the place: (map - origin) / z.
    int sx = Math.round((x - origin[0]) / z), sy = Math.round((y - origin[1]) / z);
    click(sx, sy);
    // m arms moving, so the next click grabs the selected place instead of selecting.
    key('m');
    click(sx, sy);
    drag(sx + 30, sy - 12);
    // The place moves by the screen delta scaled by z.
    assertEquals(x + 30 * z, p.x, 0.01f);
    assertEquals(y - 12 * z, p.y, 0.01f);
    // After release the move ends; the next drag pans and leaves the place where it is.
    app.mouseReleased();
    float viewX = app.viewer.getX();
    drag(app.mouseX + 30, app.mouseY);
    assertEquals(x + 30 * z, p.x, 0.01f);
    assertEquals(viewX, app.viewer.getX(), 0.01f);  // the map moved with the pointer
  }
}
