/*
 * Records each distinct scrollState seen while gameState is 0 during the level intro. It expects
 * the four pans in order, 0 to 3, then checks that the view ends at the bottom left.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelIntroTest {

    @Test
    public void theViewPansUpRightDownAndLeftThenPlayBegins() {
        Gmidlet midlet = Host.startToMenu();
        Host.startLevel(midlet);
        LevelCanvas level = midlet.gameCanvas;
        List<Integer> pans = new ArrayList<>();
        Host.waitFor("play to begin", () -> {
            int pan = (Integer) Host.get(level, "scrollState");
            // A value is added only when it differs from the last one, so each pan phase is
            // recorded once however many polls see it.
            if (level.gameState == 0 && (pans.isEmpty() || pans.get(pans.size() - 1) != pan)) {
                pans.add(pan);
            }
            return level.gameState == 1;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3), pans);
        int[] objectX = (int[]) Host.get(level, "objectX");
        int[] objectY = (int[]) Host.get(level, "objectY");
        assertEquals("the view is back at the bottom left of the sky", 0, objectX[0]);
        // The first object's y must be -240, written as 360 - 600.
        assertEquals(360 - 600, objectY[0]);
    }
}
