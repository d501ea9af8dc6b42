/*
 * Ends three games with totals 50, 120 and 80, leaving each one through menu item 1 of the
 * game-over screen. It then checks that the five kept totals are sorted best first, with zeros in
 * empty places, both in memory and in the record store. Finally it checks that the Top Score page
 * draws larger scores wider.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class TopScoreTest {

    @Test
    public void totalsTakeTheirPlaceAmongTheFiveBestAreKeptAndShown() {
        Gmidlet midlet = Host.startToMenu();
        for (int total : new int[]{50, 120, 80}) {
            Host.startLevel(midlet);
            Host.gameOver(midlet, total);
            Host.select(midlet.gameCanvas, "menuIndex", 1);
            Host.press(Host.FIRE);
            Host.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 6);
        }
        int[] best = {120, 80, 50, 0, 0};
        assertArrayEquals(best, midlet.scoreForm.topScores);
        assertArrayEquals("read back from the record store", best, new ScoreForm(midlet).topScores);

        Host.select(midlet.menuCanvas, "menuIndex", 3);
        Host.press(Host.FIRE);
        Host.waitFor("Top Score", () -> midlet.menuCanvas.state == 63);
        Image screen = Image.createImage(360, 640);
        midlet.menuCanvas.paint(screen.getGraphics());
        int[] span = new int[5];
        for (int row = 0; row < 5; row++) {
            // Score rows are 30 pixels tall and start 150 pixels down.
            span[row] = lightSpan(screen, 150 + row * 30);
        }
        assertTrue("120 drawn wider than 50", span[0] > span[2]);
        // A positive width for row 3 shows that even an empty place's 0 is drawn.
        assertTrue("50 drawn wider than 0", span[2] > span[3] && span[3] > 0);
    }

    /** Width of the light glyph pixels in the 30-pixel score row starting at top. */
    private static int lightSpan(Image screen, int top) {
        int[] pixels = new int[288 * 30];
        screen.getRGB(pixels, 0, 288, 36, top, 288, 30);
        int left = 288, right = -1;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] >> 16 & 0xFF) > 0xC0 && (pixels[i] >> 8 & 0xFF) > 0xC0 && (pixels[i] & 0xFF) > 0xC0) {
                left = Math.min(left, i % 288);
                right = Math.max(right, i % 288);
            }
        }
        // With no light pixel, left stays 288 and right stays -1, giving -289; a single light
        // column gives 0.
        return right - left;
    }
}
