/*
 * Checks the overlays by colour and light-pixel counts. Hovering the Migration, Bildung or
 * Einkommen box darkens the band that band() measures and shows text that differs by language. 'i'
 * and 'h' show info or help, and 'l' switches language.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The box explanations, info, help and language. */
public class OverlayTest extends SketchTest {
  /** Light pixels in the band where the explanation overlay draws its white text. */
  int band() throws InterruptedException {
    frame();
    return light(0, 205, 1024, 445, 200);
  }

  @Test
  public void theMigrationBildungAndEinkommenBoxesExplainThemselvesInTheLanguage() throws Exception {
    for (int x : new int[] {650, 800, 930}) {
      app.mouseX = x;
      app.mouseY = 700;
      int german = band();
      assertTrue("overlay over " + x, german < 20000);
      key('l');
      int english = band();
      assertTrue(english < 20000);
      assertNotEquals(german, english);
      // The second 'l' restores German, so each box starts from the same language.
      key('l');
    }
    for (int x : new int[] {380, 512}) {  // the Alter box, the map
      app.mouseX = x;
      app.mouseY = x == 380 ? 700 : 100;
      // Over 150000 light pixels means the band is undimmed.
      assertTrue("no overlay at " + x, band() > 150000);
    }
  }

  @Test
  public void iAndHOpenAndCloseAndReplaceEachOther() throws Exception {
    app.mouseX = 512;
    app.mouseY = 100;
    String[] keys = {"i", "h", "h", "i", "i"};
    int[] shown = {1, 2, 0, 1, 0};
    for (int i = 0; i < keys.length; i++) {
      key(keys[i].charAt(0));
      frame();
      int c = app.get(1000, 600);
      int r = (int) app.red(c), b = (int) app.blue(c);
      // The pixel at (1000, 600) counts as 0 (nothing) when red is over 240, as 1 (info) when blue
      // beats red by more than 60, and as 2 (help) otherwise.
      assertEquals(keys[i] + " " + i, shown[i], r > 240 ? 0 : b > r + 60 ? 1 : 2);
    }
  }

  @Test
  public void lSwitchesTheTextsBetweenGermanAndEnglish() throws Exception {
    frame();
    int german = light(310, 622, 1015, 760, 255);  // box headings and button names
    key('l');
    frame();
    assertNotEquals(german, light(310, 622, 1015, 760, 255));
    key('l');
    frame();
    // Two presses restore the exact German count.
    assertEquals(german, light(310, 622, 1015, 760, 255));
  }
}
