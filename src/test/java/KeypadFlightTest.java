/*
 * Repeats the flight checks through on-screen keypad touches instead of key codes. Fire taps lead
 * through the story and level text into play. Holding keypad up, left and right must set their
 * acceleration field and burn fuel. Star opens a pause menu that stays open, and fire resumes
 * play. After a forced game-over, Menu leads to a main menu that stays.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KeypadFlightTest {

    /**
     * Reads an int field of the level by reflection.
     */
    private static int get(LevelCanvas level, String name) {
        return (Integer) Host.get(level, name);
    }

    /** Holding the key thrusts and burns fuel; letting go stops both. */
    private static void thrust(LevelCanvas level, int key, String accel) throws InterruptedException {
        int fuel = get(level, "fuel");
        Host.touch(key);
        // While the key is touched, the acceleration field must be nonzero and fuel must drop by
        // more than 2.
        Host.waitFor(accel + " while held", () -> get(level, accel) != 0 && get(level, "fuel") < fuel - 2);
        Host.untouch(key);
        Host.waitFor(accel + " released", () -> get(level, accel) == 0);
        int after = get(level, "fuel");
        // After release, fuel must stay the same for 300 ms.
        Thread.sleep(300);
        assertEquals("no burn once released", after, get(level, "fuel"));
    }

    @Test
    public void holdingTheKeypadsUpLeftAndRightThrustsAndBurnsFuelStarPausesAndMenuAfterAGameOverStaysInTheMenu() throws Exception {
        Gmidlet midlet = Host.startToMenu();
        LevelCanvas level = midlet.gameCanvas;
        MainMenuCanvas menu = midlet.menuCanvas;
        // The main menu's selection starts at index 0, Start Game, so fire starts a game.
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("the story", () -> menu.state == 60);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("the level text", () -> menu.state == 660);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("play to begin", () -> midlet.display.getCurrent() == level && level.gameState == 1);
        thrust(level, Host.KEY_UP, "jumpAccel");
        thrust(level, Host.KEY_LEFT, "accelLeft");
        thrust(level, Host.KEY_RIGHT, "accelRight");

        Host.tap(Host.KEY_STAR);
        Host.waitFor("the pause menu", () -> midlet.display.getCurrent() == menu && menu.state == 601 && midlet.state == 0);
        // Checking again after 300 ms shows that the pause menu is still shown and was not just
        // passed through.
        Thread.sleep(300);
        assertTrue("the pause menu stays", midlet.display.getCurrent() == menu && menu.state == 601 && midlet.state == 0);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("play again", () -> midlet.display.getCurrent() == level && midlet.state == 1);
        thrust(level, Host.KEY_UP, "jumpAccel");

        // Forces the game-over screen with a total of 0.
        Host.gameOver(midlet, 0);
        // DOWN moves the game-over selection from 0 to 1, Menu.
        Host.tap(Host.KEY_DOWN);
        Host.waitFor("Menu selected", () -> get(level, "menuIndex") == 1);
        Host.tap(Host.KEY_FIRE);
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == menu && menu.state == 6);
        Thread.sleep(300);
        assertEquals("the main menu stays", 6, menu.state);
    }
}
