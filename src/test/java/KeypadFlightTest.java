import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class KeypadFlightTest {

    private static int get(LevelCanvas level, String name) {
        return (Integer) Host.get(level, name);
    }

    /** Holding the key thrusts and burns fuel; letting go stops both. */
    private static void thrust(LevelCanvas level, int key, String accel) throws InterruptedException {
        int fuel = get(level, "fuel");
        Host.touch(key);
        Host.waitFor(accel + " while held", () -> get(level, accel) != 0 && get(level, "fuel") < fuel - 2);
        Host.untouch(key);
        Host.waitFor(accel + " released", () -> get(level, accel) == 0);
        int after = get(level, "fuel");
        Thread.sleep(300);
        assertEquals("no burn once released", after, get(level, "fuel"));
    }

    @Test
    public void holdingTheKeypadsUpLeftAndRightThrustsAndBurnsFuel() throws Exception {
        Gmidlet midlet = Host.play();
        LevelCanvas level = midlet.gameCanvas;
        thrust(level, Host.KEY_UP, "jumpAccel");
        thrust(level, Host.KEY_LEFT, "accelLeft");
        thrust(level, Host.KEY_RIGHT, "accelRight");
    }
}
