/*
 * Follows startup through the menu's states: loading (1), the sound prompt (3), the intro (5) and
 * the main menu (6). Midway through loading it pauses and resumes the MIDlet through
 * MicroEmulator, to check that loading still completes.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void loadingBarGoesOnAfterAPauseThenSoundYesThenIntroThenMenu() throws Exception {
        Gmidlet midlet = Host.start();
        MainMenuCanvas menu = midlet.menuCanvas;
        // Waiting for some progress puts the pause in the middle of loading rather than before it
        // starts.
        Host.waitFor("the loading bar to grow", () -> menu.state == 1 && (Integer) Host.get(menu, "loadProgress") > 0);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        phone.pauseApp();
        phone.startApp();
        Host.waitFor("sound prompt", () -> menu.state == 3);

        Host.press(Host.SOFT_LEFT);
        Host.waitFor("intro", () -> menu.state == 5);
        assertEquals("Sound On", menu.menuItems[2]);
        Player player = (Player) Host.get(menu, "player");
        Host.waitFor("the intro music", () -> player.getState() == Player.STARTED);
        Host.press(Host.FIRE);
        Host.waitFor("main menu", () -> menu.state == 6);
        assertTrue(midlet.display.getCurrent() == menu);
    }
}
