/*
 * Starting a level from the menu must set three lives, a zeroed clock, fuel 300 and health 100,
 * and must clear a total left over from a previous game, here preset to 250.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartGameTest {

    @Test
    public void startGameOpensTheLevelWithThreeLivesClockAtZeroFullFuelAndHealth() {
        Gmidlet midlet = Host.startToMenu();
        midlet.gameCanvas.totalScore = 250;
        Host.startLevel(midlet);
        LevelCanvas level = midlet.gameCanvas;
        assertEquals(1, midlet.state);
        assertEquals(3, level.lives);
        assertEquals(0, level.minutes);
        assertEquals(0, level.seconds);
        assertEquals(300, Host.get(level, "fuel"));
        assertEquals(100, Host.get(level, "health"));
        assertEquals("the last game's total is gone", 0, level.totalScore);
    }
}
