/*
 * Runs one long game through every way of losing a life. It first resumes through the pause menu
 * and the main menu's Continue, then empties fuel, health, both at once, and finally the last
 * life. Lives, crash messages, the refilled fuel and health, the saved top score and the main
 * menu's items are checked after each step. Each change is made through Host.whilePaused so no
 * frame sees only part of it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashTest {

    @Test
    public void fuelOrHealthOrBothGoneCostsALifeAndRestartsTheLevelUntilNoLivesAreLeftThenTheMenuStartsANewGame() {
        Gmidlet midlet = Host.play();
        LevelCanvas level = midlet.gameCanvas;
        MainMenuCanvas menu = midlet.menuCanvas;

        // Before any crash the game goes pause menu, Main menu (item 2), Continue, so the crashes
        // are checked on a resumed game.
        Host.press('*');
        Host.waitFor("the pause menu", () -> menu.state == 601);
        Host.select(menu, "menuIndex", 2);
        Host.press(Host.FIRE);
        Host.waitFor("Continue on the main menu", () -> menu.state == 6 && "Continue".equals(menu.menuItems[0]));
        Host.press(Host.FIRE);
        Host.waitFor("the game resumed", () -> midlet.display.getCurrent() == level && midlet.state == 1);

        Host.whilePaused(midlet, () -> Host.set(level, "fuel", 0));
        Host.waitFor("out of fuel", () -> level.gameState == 2);
        // A game starts with three lives (PauseTest asserts 3), so the first crash leaves 2.
        assertEquals(2, level.lives);
        assertEquals("Bertha crashes to the  ground!", Host.get(level, "currentMessage"));
        Host.press(Host.FIRE);
        // Restarting the level refills fuel to 300.
        Host.waitFor("the level again", () -> level.gameState == 1 && (Integer) Host.get(level, "fuel") == 300);

        Host.whilePaused(midlet, () -> Host.set(level, "health", 0));
        Host.waitFor("try again", () -> level.gameState == 2);
        assertEquals(1, level.lives);
        assertEquals("Fly again!", Host.get(level, "currentMessage"));
        Host.press(Host.FIRE);
        Host.waitFor("the level again", () -> level.gameState == 1 && (Integer) Host.get(level, "health") == 100);

        // Lives are set back to 2 so that losing fuel and health together can be seen to cost only
        // one.
        level.lives = 2;
        Host.whilePaused(midlet, () -> {
            Host.set(level, "fuel", 0);
            Host.set(level, "health", 0);
        });
        Host.waitFor("both gone at once", () -> level.gameState == 2);
        assertEquals("one life for both", 1, level.lives);
        Host.press(Host.FIRE);
        Host.waitFor("the level again", () -> level.gameState == 1 && (Integer) Host.get(level, "fuel") == 300);

        // A total of 42 is set before the last life goes, so that it can be found among the top
        // scores afterwards.
        level.totalScore = 42;
        Host.whilePaused(midlet, () -> Host.set(level, "fuel", 0));
        // Waits until the game-over screen has run 30 frames, the same wait Host.gameOver uses.
        Host.waitFor("the game-over screen", () -> level.gameState == 3 && (Integer) Host.get(level, "stateFrames") >= 30);
        assertEquals(0, level.lives);
        // On the game-over screen, item 1 is Menu.
        Host.select(level, "menuIndex", 1);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == menu && menu.state == 6);
        assertEquals(0, level.gameState);
        assertEquals(42, midlet.scoreForm.topScores[0]);
        assertTrue(midlet.state == 0);
        // Once the game is over, the first item reads Start Game again, not Continue.
        assertEquals("Start Game", menu.menuItems[0]);
        Host.select(menu, "menuIndex", 0);
        Host.press(Host.FIRE);
        Host.waitFor("the story of a new game", () -> menu.state == 60);
    }
}
