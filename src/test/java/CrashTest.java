import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashTest {

    @Test
    public void fuelOrHealthGoneCostsALifeAndRestartsTheLevelUntilNoLivesAreLeft() {
        Gmidlet midlet = Host.play();
        LevelCanvas level = midlet.gameCanvas;

        Host.whilePaused(midlet, () -> Host.set(level, "fuel", 0));
        Host.waitFor("out of fuel", () -> level.gameState == 2);
        assertEquals(2, level.lives);
        assertEquals("Bertha crashes to the  ground!", Host.get(level, "currentMessage"));
        Host.press(Host.FIRE);
        Host.waitFor("the level again", () -> level.gameState == 1 && (Integer) Host.get(level, "fuel") == 300);

        Host.whilePaused(midlet, () -> Host.set(level, "health", 0));
        Host.waitFor("try again", () -> level.gameState == 2);
        assertEquals(1, level.lives);
        assertEquals("Fly again!", Host.get(level, "currentMessage"));
        Host.press(Host.FIRE);
        Host.waitFor("the level again", () -> level.gameState == 1 && (Integer) Host.get(level, "health") == 100);

        level.totalScore = 42;
        Host.whilePaused(midlet, () -> Host.set(level, "fuel", 0));
        Host.waitFor("the game-over screen", () -> level.gameState == 3 && (Integer) Host.get(level, "stateFrames") >= 30);
        assertEquals(0, level.lives);
        Host.select(level, "menuIndex", 1);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 6);
        assertEquals(0, level.gameState);
        assertEquals(42, midlet.scoreForm.topScores[0]);
        assertTrue(midlet.state == 0);
    }
}
