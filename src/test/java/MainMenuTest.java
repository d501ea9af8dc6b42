/*
 * Walks the main menu in one run. It checks wrapping, opening Instructions and going back with
 * SOFT_LEFT, and the sound toggle with the player's state. It then opens Top Score and About and
 * finishes with Exit ending the MIDlet.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class MainMenuTest {

    @Test
    public void selectionWrapsScreensOpenAndReturnSoundTogglesExitEnds() {
        Gmidlet midlet = Host.startToMenu();
        MainMenuCanvas menu = midlet.menuCanvas;
        assertEquals("Sound Off", menu.menuItems[2]);

        // UP from index 0 wraps to 6, and DOWN from 6 wraps back to 0.
        Host.press(Host.UP);
        Host.waitFor("selection to wrap to Exit", () -> (Integer) Host.get(menu, "menuIndex") == 6);
        Host.press(Host.DOWN);
        Host.waitFor("selection to wrap to Start Game", () -> (Integer) Host.get(menu, "menuIndex") == 0);

        // Index 1 is Instructions (state 61).
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("Instructions", () -> menu.state == 61);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor("back to the menu", () -> menu.state == 6);

        // Index 2 is the sound item. The player reads STARTED while the sound is on and PREFETCHED
        // once it is off.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Player player = (Player) Host.get(menu, "player");
        Host.waitFor("sound on, music playing", () -> "Sound On".equals(menu.menuItems[2]) && player.getState() == Player.STARTED);
        Host.press(Host.FIRE);
        Host.waitFor("sound off, music stopped", () -> "Sound Off".equals(menu.menuItems[2]) && player.getState() == Player.PREFETCHED);

        // Index 3 opens Top Score (state 63).
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("Top Score", () -> menu.state == 63);
        Host.press(Host.FIRE);
        Host.waitFor("back to the menu", () -> menu.state == 6);

        // Two DOWNs pass index 4 and reach 5, About (state 65).
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("About", () -> menu.state == 65);
        Host.press(Host.FIRE);
        Host.waitFor("back to the menu", () -> menu.state == 6);

        // Index 6 is Exit, and the MIDlet has ended once MIDletBridge's current MIDlet is no
        // longer this one.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
