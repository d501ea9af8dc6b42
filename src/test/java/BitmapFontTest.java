/*
 * Checks the bitmap font's drawing through one MIDlet that the class setup starts on the main
 * menu. The first test paints the menu canvas into an off-screen image and finds the box of dark
 * pixels around each item's expected centre. The second renders strings in red through drawn() and
 * compares their pixel arrays.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BitmapFontTest {
    private static Gmidlet midlet;

    @BeforeClass
    public static void start() {
        midlet = Host.startToMenu();
    }

    @Test
    public void menuTextsAreDrawnCentredOnTheirButtons() {
        Image screen = Image.createImage(360, 640);
        Graphics g = screen.getGraphics();
        midlet.menuCanvas.paint(g);
        // Only the top 360 rows are read, so the search bands of all seven items must lie within
        // them.
        int[] pixels = new int[360 * 360];
        screen.getRGB(pixels, 0, 360, 0, 0, 360, 360);

        // Item centres are spaced one button height less 2 apart. If gap were 40, item 2 would
        // centre at 205 and be searched over rows 185 to 224.
        int gap = midlet.menuCanvas.button.getHeight() - 2;
        for (int item = 0; item < 7; item++) {
            int centreY = 125 + item * gap;
            int left = 360, right = -1, top = 360, bottom = -1;
            for (int y = centreY - gap / 2; y < centreY + gap / 2; y++) {
                for (int x = 0; x < 360; x++) {
                    int rgb = pixels[y * 360 + x];
                    // A pixel counts as ink only when all three channels are below 0x60. The box
                    // grows to take in every such pixel.
                    if ((rgb >> 16 & 0xFF) < 0x60 && (rgb >> 8 & 0xFF) < 0x60 && (rgb & 0xFF) < 0x60) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            String text = midlet.menuCanvas.menuItems[item];
            // The ink must span more than 3 pixels per character, so "Exit" needs more than 12. If
            // no ink is found, right stays -1 and the check fails.
            assertTrue(text + " has glyphs on screen", right > left + 3 * text.length());
            // The box's midpoint must lie within 4 pixels of x 180, half the 360-pixel width.
            assertEquals(text + " centred across", 180, (left + right) / 2, 4);
            assertEquals(text + " centred down", centreY, (top + bottom) / 2, 4);
        }
    }

    @Test
    public void aTypographicQuoteIsDrawnAndCentredAsItsAsciiQuoteAndNoOtherTextIsDrawn() {
        // U+2019 must produce exactly the same pixels as the ASCII apostrophe when both are
        // centred.
        assertArrayEquals(drawn("Bertha's beer", Graphics.HCENTER), drawn("Bertha\u2019s beer", Graphics.HCENTER));
        int[] pixels = drawn("Bertha", Graphics.LEFT);
        for (int i = 0; i < pixels.length; i++) {
            // The Graphics colour is red, so any red pixel would be text drawn in the current
            // colour rather than font glyphs. The index is reported as x,y in the 120-wide image.
            assertTrue("only glyphs at " + i % 120 + "," + i / 120, (pixels[i] & 0xFFFFFF) != 0xFF0000);
        }
    }

    /** The text in font14Alt on white, at the top of a 120x20 image, anchored at x 60 or 0, with the colour set to red. */
    private static int[] drawn(String text, int anchor) {
        Image image = Image.createImage(120, 20);
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        // The x is 60 for HCENTER and 0 otherwise, and TOP is always added to the anchor.
        midlet.font14Alt.draw(g, text, anchor == Graphics.HCENTER ? 60 : 0, 0, anchor | Graphics.TOP);
        int[] pixels = new int[120 * 20];
        image.getRGB(pixels, 0, 120, 0, 0, 120, 20);
        return pixels;
    }
}
