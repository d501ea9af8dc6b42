/*
 * Covers both pause keys during play. '#' toggles a pause that draws a black band. '*' opens the
 * pause menu (state 601) with Continue, New Game, Main Menu and Exit at indexes 0 to 3. Each item
 * is tried in turn, and New Game must reset the level, lives and total.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseTest {

    /** '*' in play opens the pause menu; the item is selected, ready for fire. */
    private static void pauseMenu(Gmidlet midlet, int item) {
        // The character '*' is passed as the key code.
        Host.press('*');
        Host.waitFor("the pause menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 601 && midlet.state == 0);
        Host.select(midlet.menuCanvas, "menuIndex", item);
    }

    @Test
    public void poundPausesAndStarOpensThePauseMenuWithContinueNewGameMainMenuAndExit() throws Exception {
        Gmidlet midlet = Host.play();
        LevelCanvas level = midlet.gameCanvas;
        MainMenuCanvas menu = midlet.menuCanvas;

        Host.press('#');
        Host.waitFor("PAUSE", () -> level.paused);
        int frame = midlet.repaintTask.frame;
        // More than two frames are painted while paused, so the capture shows a paused frame.
        Host.waitFor("a paused frame", () -> midlet.repaintTask.frame > frame + 2);
        int[] screen = Host.screen();
        // The pixel at 5,172 must be black.
        assertEquals("the PAUSE band", 0, screen[172 * 360 + 5] & 0xFFFFFF);
        Host.press('#');
        Host.waitFor("play", () -> !level.paused);

        pauseMenu(midlet, 0);
        Host.press(Host.FIRE);
        Host.waitFor("play again", () -> midlet.display.getCurrent() == level && midlet.state == 1 && !level.paused);

        pauseMenu(midlet, 2);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> menu.state == 6);
        // After Main menu, the first item reads Continue and the selection is back at 0.
        assertEquals("Continue", menu.menuItems[0]);
        assertEquals(0, Host.get(menu, "menuIndex"));
        Host.press(Host.FIRE);
        Host.waitFor("the game resumed", () -> midlet.display.getCurrent() == level && midlet.state == 1 && !level.paused);
        assertEquals(1, level.gameState);

        // Level index 2 and a total of 99 are set so that New Game's reset can be seen.
        level.levelIndex = 2;
        level.totalScore = 99;
        pauseMenu(midlet, 1);
        Host.press(Host.FIRE);
        Host.waitFor("the story", () -> menu.state == 60);
        Host.press(Host.FIRE);
        Host.waitFor("the level text", () -> menu.state == 660);
        Host.press(Host.FIRE);
        Host.waitFor("level 1", () -> midlet.state == 1 && midlet.display.getCurrent() == level);
        assertEquals(0, level.levelIndex);
        assertEquals(3, level.lives);
        assertEquals("a new game's total", 0, level.totalScore);

        pauseMenu(midlet, 3);
        Host.press(Host.FIRE);
        Host.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
