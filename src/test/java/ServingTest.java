/*
 * Serves tables by setting LevelCanvas fields through Host and then waiting on the game's own
 * flags. At level index 4, the first served table starts the music and the Hurry banner. The
 * second served table ends the level with the win picture and then the score page. At index 19 all
 * five tables must be served before the game ends and goes back to index 0.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServingTest {
    private Gmidlet midlet;
    private LevelCanvas level;

    /** Puts Bertha still on table i, as a landing there leaves her, and waits for the game to serve it. */
    private void landOn(int table) {
        Host.whilePaused(midlet, () -> {
            Host.set(level, "girlX", ((int[]) Host.get(level, "tableX"))[table]);
            Host.set(level, "girlY", ((int[]) Host.get(level, "tableY"))[table] - 48);
            Host.set(level, "verticalSpeed", 0);
            Host.set(level, "horizontalSpeed", 0);
        });
        Host.waitFor("table " + table + " served", () -> ((int[]) Host.get(level, "tableDone"))[table] == 1);
    }

    /**
     * Expected level score: a third of the fuel, rounded down, plus health plus 100, less the
     * seconds played. With fuel 300, health 100 and 1:05 on the clock, that is 100 + 100 + 100 -
     * 65 = 235.
     */
    private int levelScoreRule() {
        return (Integer) Host.get(level, "fuel") / 3 + (Integer) Host.get(level, "health") + 100 - (level.minutes * 60 + level.seconds);
    }

    @Test
    public void servingEveryTableScoresTheLevelThenTheNextLevelAndAfterTheTwentiethTheGameEnds() {
        midlet = Host.startToMenu('*');
        level = midlet.gameCanvas;
        level.levelIndex = 4;
        Host.startLevel(midlet);
        Host.waitFor("play to begin", () -> level.gameState == 1);

        landOn(0);
        Player poop = (Player) Host.get(level, "player");
        Host.waitFor("poop.mid", () -> poop.getState() == Player.STARTED);
        // Row 20 of the 360-pixel-wide frame must have more than 200 pure white pixels for the
        // banner to count as drawn.
        int[] screen = Host.screen();
        int white = 0;
        for (int x = 0; x < 360; x++) {
            white += (screen[20 * 360 + x] & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
        }
        assertTrue("the Hurry banner", white > 200);
        assertEquals(1, Host.get(level, "messageFlag"));

        landOn(1);
        Host.waitFor("the win picture", () -> level.gameState == 4 && (Host.screen()[180 * 360 + 180] & 0xFFFFFF) == 0x40A040);
        assertEquals(levelScoreRule(), Host.get(level, "levelScore"));
        // startLevel clears the total, so after the first level the total equals that level's
        // score.
        int total = level.totalScore;
        assertEquals(levelScoreRule(), total);
        Host.waitFor("the score page", () -> level.gameState == 5);

        level.levelIndex = 18;
        Host.press(Host.FIRE);
        // Also waiting for seconds to read 0 makes sure the new level's clock has been reset
        // before play is checked.
        Host.waitFor("the twentieth level", () -> level.levelIndex == 19 && level.gameState == 0 && level.seconds == 0);
        Host.waitFor("play to begin", () -> level.gameState == 1);
        for (int table = 0; table < 5; table++) {
            landOn(table);
        }
        Host.waitFor("the end of the game", () -> level.gameState == 3);
        assertEquals(total + (Integer) Host.get(level, "levelScore"), level.totalScore);
        assertEquals(0, level.levelIndex);
        assertEquals("Start Game", midlet.menuCanvas.menuItems[0]);
    }
}
