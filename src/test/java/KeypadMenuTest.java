/*
 * Goes through the opening screens with keypad taps only. Pound answers No to the sound prompt,
 * fire opens the menu from the intro, and up and down move the selection, wrapping at both ends.
 * Fire then opens Instructions.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KeypadMenuTest {

    @Test
    public void fireOnTheIntroOpensTheMenuUpAndDownMoveTheSelectionFireSelects() {
        Gmidlet midlet = Host.start();
        MainMenuCanvas menu = midlet.menuCanvas;
        Host.waitFor("sound prompt", () -> menu.state == 3);
        Host.tap(Host.KEY_POUND);
        Host.waitFor("intro", () -> menu.state == 5);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("main menu", () -> menu.state == 6);

        Host.tap(Host.KEY_DOWN);
        Host.waitFor("Instructions selected", () -> (Integer) Host.get(menu, "menuIndex") == 1);
        Host.tap(Host.KEY_UP);
        // Two UPs from index 1 reach 0 and then wrap to 6, Exit.
        Host.tap(Host.KEY_UP);
        Host.waitFor("Exit selected", () -> (Integer) Host.get(menu, "menuIndex") == 6);
        Host.tap(Host.KEY_DOWN);
        // Two DOWNs from 6 wrap to 0 and then reach 1.
        Host.tap(Host.KEY_DOWN);
        Host.waitFor("Instructions selected", () -> (Integer) Host.get(menu, "menuIndex") == 1);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("Instructions", () -> menu.state == 61);
        // Answering No leaves the sound item at Sound Off.
        assertEquals("Sound Off", menu.menuItems[2]);
    }
}
