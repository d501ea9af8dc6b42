import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BitmapFontTest {

    @Test
    public void menuTextsAreDrawnCentredOnTheirButtons() {
        Gmidlet midlet = Host.startToMenu();
        Image screen = Image.createImage(360, 640);
        Graphics g = screen.getGraphics();
        midlet.menuCanvas.paint(g);
        int[] pixels = new int[360 * 360];
        screen.getRGB(pixels, 0, 360, 0, 0, 360, 360);

        int gap = midlet.menuCanvas.button.getHeight() - 2;
        for (int item = 0; item < 7; item++) {
            int centreY = 125 + item * gap;
            int left = 360, right = -1, top = 360, bottom = -1;
            for (int y = centreY - gap / 2; y < centreY + gap / 2; y++) {
                for (int x = 0; x < 360; x++) {
                    int rgb = pixels[y * 360 + x];
                    if ((rgb >> 16 & 0xFF) < 0x60 && (rgb >> 8 & 0xFF) < 0x60 && (rgb & 0xFF) < 0x60) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            String text = midlet.menuCanvas.menuItems[item];
            assertTrue(text + " has glyphs on screen", right > left + 3 * text.length());
            assertEquals(text + " centred across", 180, (left + right) / 2, 4);
            assertEquals(text + " centred down", centreY, (top + bottom) / 2, 4);
        }
    }
}
