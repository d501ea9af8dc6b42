import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the real Gmidlet in MicroEmulator, headless, and drives it as a user would. One MIDlet a JVM. */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static DisplayAccess display;

    private Host() {
    }

    static Gmidlet start() {
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "360", "640", "Gmidlet"});
        Gmidlet midlet = (Gmidlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return midlet;
    }

    /** Starts the MIDlet and answers the sound prompt with No, then opens the main menu from the intro. */
    static Gmidlet startToMenu() {
        Gmidlet midlet = start();
        waitFor("sound prompt", () -> midlet.menuCanvas.state == 3);
        press('#');
        waitFor("intro", () -> midlet.menuCanvas.state == 5);
        press(FIRE);
        waitFor("main menu", () -> midlet.menuCanvas.state == 6);
        return midlet;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases a key on the phone: the host hands both to the current screen. */
    static void press(int keyCode) {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static void hold(int keyCode) {
        display.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        display.keyReleased(keyCode);
    }

    /** Touches the on-screen keypad key at index (the canvases' button tables) at its centre. */
    static void touch(int key) {
        display.pointerPressed(KEY_X[key] + KEY_W[key] / 2, KEY_Y[key] + 35);
    }

    static void untouch(int key) {
        display.pointerReleased(KEY_X[key] + KEY_W[key] / 2, KEY_Y[key] + 35);
    }

    static void tap(int key) {
        touch(key);
        untouch(key);
    }

    static final int KEY_STAR = 0, KEY_FIRE = 1, KEY_POUND = 2, KEY_LEFT = 3, KEY_UP = 4, KEY_DOWN = 5, KEY_RIGHT = 6;
    private static final int[] KEY_X = {0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288};
    private static final int[] KEY_Y = {360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570};
    private static final int[] KEY_W = {90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72};

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
