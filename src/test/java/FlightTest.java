/*
 * Flies a level with held arrow keys, reading speeds, fuel and health by reflection. It checks
 * that fuel burns only while a key is held and that gravity pulls down. It also checks that a hard
 * landing costs health and that a screen capture's panel bars match the values. Last, it places
 * the player on the first platform while paused and checks that no sideways push follows.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FlightTest {

    private static int speed(LevelCanvas level, String axis) {
        return (Integer) Host.get(level, axis + "Speed");
    }

    private static int fuel(LevelCanvas level) {
        return (Integer) Host.get(level, "fuel");
    }

    @Test
    public void thrustBurnsFuelWhileHeldGravityPullsDownHardHitsCostHealthAndThePanelShowsIt() throws Exception {
        Gmidlet midlet = Host.play();
        LevelCanvas level = midlet.gameCanvas;
        int full = fuel(level);
        Host.hold(Host.UP);
        // A negative vertical speed means upward, and fuel must fall more than 5 below its start.
        Host.waitFor("thrust up", () -> speed(level, "vertical") < 0 && fuel(level) < full - 5);
        Host.release(Host.UP);
        Host.waitFor("gravity", () -> speed(level, "vertical") > 0);
        int afterUp = fuel(level);
        // With no key held for 300 ms, fuel must not change.
        Thread.sleep(300);
        assertEquals("no burn with no key held", afterUp, fuel(level));

        Host.hold(Host.LEFT);
        Host.waitFor("thrust left", () -> speed(level, "horizontal") < 0 && fuel(level) < afterUp);
        Host.release(Host.LEFT);
        Host.hold(Host.RIGHT);
        Host.waitFor("thrust right", () -> speed(level, "horizontal") > 0);
        Host.release(Host.RIGHT);

        // Waits for health below 100 and both speeds at 0, that is a damaging landing followed by
        // rest.
        Host.waitFor("a hard landing, then rest", () -> (Integer) Host.get(level, "health") < 100
                && speed(level, "vertical") == 0 && speed(level, "horizontal") == 0);
        Thread.sleep(300);
        int fuel = fuel(level);
        int health = (Integer) Host.get(level, "health");
        int[] screen = Host.screen();
        // The fuel bar is fuel * 100 / 300 orange pixels on row 18. Fuel 150, for example, gives
        // 50.
        assertEquals("fuel bar", fuel * 100 / 300, count(screen, 18, 0, 360, 0xFF9800));
        // The health bar is one green pixel on row 36 for each point of health.
        assertEquals("health bar", health, count(screen, 36, 0, 360, 0x4CAF50));
        // Three lives give 60 red pixels in x 290 to 359 on row 15.
        assertEquals("three lives", 60, count(screen, 15, 290, 360, 0xF44336));
        assertTrue("the clock runs", level.seconds + level.minutes * 60 > 0);

        int[] platformX = (int[]) Host.get(level, "platformX");
        int[] platformY = (int[]) Host.get(level, "platformY");
        // The player is placed 24 pixels into the first platform and 33 pixels above its top.
        int x = platformX[0] + 24;
        Host.whilePaused(midlet, () -> {
            Host.set(level, "girlX", x);
            Host.set(level, "girlY", platformY[0] - 33);
        });
        int frame = midlet.repaintTask.frame;
        // At least four frames must pass before her x is compared.
        Host.waitFor("frames", () -> midlet.repaintTask.frame > frame + 3);
        assertEquals("in the middle of the first row nothing pushes her sideways", x, Host.get(level, "girlX"));
    }

    /**
     * Counts pixels on row y of the 360-wide screen, from fromX up to but not including toX, whose
     * RGB matches exactly with alpha ignored.
     */
    private static int count(int[] screen, int y, int fromX, int toX, int rgb) {
        int n = 0;
        for (int x = fromX; x < toX; x++) {
            if ((screen[y * 360 + x] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }
}
