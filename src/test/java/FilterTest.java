/*
 * Checks how the sketch filters polls, through the SketchTest harness. Clicking a box button or
 * pressing keys '1' to '5' sets which polls move, that is have speed above 0, and which visits a
 * place still counts. moving() counts the moving polls among ids 1 to 15. assertChecked() checks
 * that exactly one button of a box is on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Filtering by buttons and keys, and the rules of filter() and readPolls() on the shipped polls. */
public class FilterTest extends SketchTest {
  /**
   * Names the index of the first button whose checked flag differs from i == on, so any second
   * checked button fails too.
   */
  static void assertChecked(imap_interface_v3.Button[] box, int on) {
    for (int i = 0; i < box.length; i++) assertEquals("button " + i, i == on, box[i].checked);
  }

  int moving() throws Exception {
    int n = 0;
    for (int id = 1; id <= 15; id++) if (poll(id).speed > 0) n++;
    return n;
  }

  @Test
  public void aClickedButtonFiltersThePolls() throws Exception {
    assertEquals(12, point(0).count);
    click(330, 680);  // Frauen
    assertChecked(app.Geschlecht, 1);
    assertTrue(poll(1).speed > 0);  // a woman
    assertEquals(0, poll(2).speed, 0);  // a man
    assertEquals(8, moving());
    // The filter also cuts point 0's count from 12 to 6, so place counts follow the filter and not
    // only the markers.
    assertEquals(6, point(0).count);
    click(330, 660);  // Alle
    assertChecked(app.Geschlecht, 0);
    assertEquals(15, moving());
  }

  @Test
  public void keysOneToFiveStepTheirBoxesAndWrapAround() throws Exception {
    // Each '1' steps the Geschlecht box from button 0 to 1, 2 and back to 0, while app.geschlecht
    // reads 2, 1, 0. The third press wraps round and lets all 15 polls move again.
    int[] gender = {2, 1, 0}, button = {1, 2, 0}, passing = {8, 7, 15};
    for (int i = 0; i < 3; i++) {
      key('1');
      assertEquals(gender[i], app.geschlecht);
      assertChecked(app.Geschlecht, button[i]);
      assertEquals(passing[i], moving());
    }
    imap_interface_v3.Button[][] boxes = {app.Alter, app.Migration, app.Bildung, app.Einkommen};
    int[] first = {3, 5, 5, 3};  // polls in 10-19, Österreich, Hoch (5..7), Hoch (income 4)
    for (int b = 0; b < 4; b++)
      for (int i = 1; i <= boxes[b].length; i++) {
        key((char) ('2' + b));
        // After length presses, i % length is back at 0, so each box ends on its first button;
        // that is why all 15 polls move at the end.
        assertChecked(boxes[b], i % boxes[b].length);
        if (i == 1) assertEquals(first[b], moving());
      }
    assertEquals(15, moving());
  }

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

  @Test
  public void countryColumnsGiveTheHighestMigrationCode() throws Exception {
    // Each pair is a poll id and the migration value expected for it.
    int[][] expected = {{1, 0}, {2, 0}, {5, 1}, {6, 1}, {9, 2}, {10, 2}, {11, 2}};  // codes 0; 100; 40; 100,40; 90; 40,90; 90,100
    for (int[] e : expected) assertEquals("poll " + e[0], e[1], poll(e[0]).migration);
  }
}
