import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the real Gmidlet in MicroEmulator, headless, and drives it as a user would. One MIDlet a JVM. */
final class Host {
    /**
     * The negative codes are the game keys as the host sends them. '*' and '#' are passed as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    private static DisplayAccess display;

    private Host() {
    }

    static Gmidlet start() {
        // The system class loader makes the cast below and the tests' field access use the same
        // Gmidlet class. The 360x640 device matches the sizes the tests read.
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "360", "640", "Gmidlet"});
        Gmidlet midlet = (Gmidlet) MIDletBridge.getCurrentMIDlet();
        // This is held in a static, so only one MIDlet a JVM can be driven.
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return midlet;
    }

    /** Starts the MIDlet and answers the sound prompt with No, then opens the main menu from the intro. */
    static Gmidlet startToMenu() {
        return startToMenu('#');
    }

    /** The same, answering the sound prompt with the given key: '*' is Yes, '#' is No. */
    static Gmidlet startToMenu(int soundKey) {
        Gmidlet midlet = start();
        waitFor("sound prompt", () -> midlet.menuCanvas.state == 3);
        press(soundKey);
        waitFor("intro", () -> midlet.menuCanvas.state == 5);
        press(FIRE);
        waitFor("main menu", () -> midlet.menuCanvas.state == 6);
        return midlet;
    }

    /** Presses down until the screen's selection field reads index. */
    static void select(Object screen, String field, int index) {
        // Only down is pressed, so reaching any index relies on the selection wrapping. Each press
        // waits for the field to change before the next one.
        while ((Integer) get(screen, field) != index) {
            int before = (Integer) get(screen, field);
            press(DOWN);
            waitFor(field + " to move", () -> (Integer) get(screen, field) != before);
        }
    }

    /** From the main menu: Start Game, through the story and level text, to the level canvas. */
    static void startLevel(Gmidlet midlet) {
        select(midlet.menuCanvas, "menuIndex", 0);
        press(FIRE);
        waitFor("the story", () -> midlet.menuCanvas.state == 60);
        press(FIRE);
        waitFor("the level text", () -> midlet.menuCanvas.state == 660);
        press(FIRE);
        waitFor("the level", () -> midlet.state == 1 && midlet.display.getCurrent() == midlet.gameCanvas);
    }

    /** From the start of the MIDlet to a level in play, after its intro. */
    static Gmidlet play() {
        Gmidlet midlet = startToMenu();
        startLevel(midlet);
        waitFor("play to begin", () -> midlet.gameCanvas.gameState == 1);
        return midlet;
    }

    /** Changes the level while it is paused by the '#' key, so that no frame sees half of the change. */
    static void whilePaused(Gmidlet midlet, Runnable change) {
        // '#' toggles pause. The change runs only once paused is seen, and play has resumed before
        // this returns.
        press('#');
        waitFor("pause", () -> midlet.gameCanvas.paused);
        change.run();
        press('#');
        waitFor("play", () -> !midlet.gameCanvas.paused);
    }

    /** The 360x640 screen as the host last drew it, one RGB value a pixel, read between two frames. */
    static int[] screen() {
        // The display image is reached through Common's private emulatorContext field.
        EmulatorContext context = (EmulatorContext) get(MIDletBridge.getMicroEmulator(), Common.class, "emulatorContext");
        int[] pixels = new int[360 * 640];
        CountDownLatch read = new CountDownLatch(1);
        // The read runs through callSerially, so it falls between paints rather than in the middle
        // of one.
        display.getDisplay().callSerially(() -> {
            context.getDisplayComponent().getDisplayImage().getRGB(pixels, 0, 360, 0, 0, 360, 640);
            read.countDown();
        });
        waitFor("the screen", () -> read.getCount() == 0);
        return pixels;
    }

    /** Ends the running game with the given total: the game-over screen with its two buttons. */
    static void gameOver(Gmidlet midlet, int total) {
        // Setting state 3 directly ends the game without a crash. The wait lets 30 frames of the
        // screen pass before any key is pressed.
        midlet.gameCanvas.totalScore = total;
        midlet.gameCanvas.gameState = 3;
        waitFor("the game-over screen", () -> (Integer) get(midlet.gameCanvas, "stateFrames") >= 30);
    }

    /** Starts stubs/ScoreServer.java on a free port, as the README does, and points the HTTP proxy at it. */
    static void startScoreServer() throws IOException {
        int port = freePort();
        // The stub is a single source file run by the same JDK's java launcher. Its output goes to
        // target/score-server.log.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", String.valueOf(port))
                .redirectOutput(new File("target/score-server.log")).redirectErrorStream(true).start();
        // The server process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // The server counts as up once it accepts a connection.
        waitFor("the score server", () -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // The MIDlet's HTTP requests go through this proxy, so requests to the score host reach
        // the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static int freePort() throws IOException {
        // The port is free when the socket closes, but another process may take it before it is
        // used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, "UTF-8")) {
            return text.useDelimiter("\\A").next();
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds. On a timeout the test fails, naming what it
        // waited for.
        long end = System.currentTimeMillis() + 20000;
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
        // Release follows at once, so a screen that acts only while a key is held may never see
        // it. Use hold and release for those keys.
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
        // Keypad rows are 70 apart (360, 430, 500, 570), so adding 35 gives a key's middle row.
        display.pointerPressed(KEY_X[key] + KEY_W[key] / 2, KEY_Y[key] + 35);
    }

    static void untouch(int key) {
        display.pointerReleased(KEY_X[key] + KEY_W[key] / 2, KEY_Y[key] + 35);
    }

    /** A finger's tap: touch, a short hold, release. */
    static void tap(int key) {
        touch(key);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        untouch(key);
    }

    /**
     * These indices name the first seven of the 17 keys in the tables below.
     */
    static final int KEY_STAR = 0, KEY_FIRE = 1, KEY_POUND = 2, KEY_LEFT = 3, KEY_UP = 4, KEY_DOWN = 5, KEY_RIGHT = 6;
    /**
     * There are three keys at y 360, four at 430, then two rows of five keys 72 wide.
     */
    private static final int[] KEY_X = {0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288};
    private static final int[] KEY_Y = {360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570};
    private static final int[] KEY_W = {90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72};

    static Object get(Object target, String name) {
        return get(target, target.getClass(), name);
    }

    static Object get(Object target, Class<?> declaring, String name) {
        try {
            // Only fields declared on the given class are found, not inherited ones. A superclass
            // field needs that class passed here.
            return field(declaring, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            // A primitive field takes the boxed value, which is unboxed on set.
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> declaring, String name) {
        try {
            Field f = declaring.getDeclaredField(name);
            // Opening private fields lets tests read and write the game's state.
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
