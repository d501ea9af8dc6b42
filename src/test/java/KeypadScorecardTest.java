/*
 * Starts its own score server and MIDlet and loads the global list from the note. It then pages
 * the list with keypad DOWN and UP and returns to the main menu with keypad fire.
 */
import org.junit.Test;

public class KeypadScorecardTest {

    @Test
    public void theKeypadPagesTheLoadedListAndFireGoesBackToTheMenu() throws Exception {
        Host.startScoreServer();
        Gmidlet midlet = Host.startToMenu();
        Host.select(midlet.menuCanvas, "menuIndex", 4);
        Host.press(Host.FIRE);
        Host.waitFor("the note", () -> midlet.menuCanvas.state == 64);
        // FIRE is pressed with the note's selection as it starts, which must be Continue for the
        // list to load.
        Host.press(Host.FIRE);
        Host.waitFor("the loaded list", () -> midlet.display.getCurrent() == midlet.resultCanvas
                && Host.get(midlet.resultCanvas, "entries") != null);

        Host.tap(Host.KEY_DOWN);
        Host.waitFor("ranks 6-10", () -> (Integer) Host.get(midlet.resultCanvas, "page") == 1);
        Host.tap(Host.KEY_UP);
        Host.waitFor("ranks 1-5", () -> (Integer) Host.get(midlet.resultCanvas, "page") == 0);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 6 && midlet.state == 0);
    }
}
