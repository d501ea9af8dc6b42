/*
 * Covers the Submit Score form reached from a game-over screen. Empty fields raise an alert, OK
 * sends the total to the score server and saves it, and Cancel saves without sending. An
 * unreachable or slow server must still let the game return to the main menu at once. The game's
 * HTTP goes through http.proxyPort, which some tests point at a dead port or at a socket that
 * stays silent. One MIDlet serves every test, so saved scores and form entries carry over between
 * tests, and each test uses its own total.
 */
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SubmitScoreTest {
    private static final String HIGH_SCORES = "http://www.gamescores.example/backend/globalhighscore1.asp?game=BuxomBertha&series=N240_320";
    private static Gmidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Host.startScoreServer();
        midlet = Host.startToMenu();
    }

    /** From a new game's game-over screen with the total, Submit Score opens the form. */
    private static ScoreForm openForm(int total) {
        Host.startLevel(midlet);
        Host.gameOver(midlet, total);
        Host.select(midlet.gameCanvas, "menuIndex", 0);
        Host.press(Host.FIRE);
        Host.waitFor("the score form", () -> midlet.display.getCurrent() == midlet.scoreForm);
        return midlet.scoreForm;
    }

    private static void fill(ScoreForm form, String name, String email) {
        ((TextField) Host.get(form, "nameField")).setString(name);
        ((TextField) Host.get(form, "emailField")).setString(email);
    }

    /**
     * Fires the form's named Command the way the phone's display would when the user picks it.
     */
    private static void command(ScoreForm form, String name) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) Host.get(form, name), form);
    }

    private static void waitForMenu() {
        // All three must hold: the menu canvas is shown, it is in main-menu state 6, and the
        // MIDlet is back in state 0.
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 6 && midlet.state == 0);
    }

    @Test
    public void okWithEmptyFieldsAlertsThenOkSubmitsTheTotalSavesAndReturns() throws Exception {
        ScoreForm form = openForm(345);
        fill(form, "", "");
        command(form, "okCommand");
        Host.waitFor("the alert", () -> midlet.display.getCurrent() instanceof Alert);
        assertEquals("Please fill the fields marked with '*'", ((Alert) midlet.display.getCurrent()).getString());

        // The alert replaced the form on screen, so the form is put back before the second try.
        midlet.display.setCurrent(form);
        fill(form, "Ann Lee", "ann@example.com");
        command(form, "okCommand");
        waitForMenu();
        assertEquals("the next Start Game begins a level", 0, midlet.gameCanvas.gameState);
        waitForSubmission(form);
        // Matches one entry of the high-score page's "rank. name score~~" format.
        assertTrue(Host.fetch(HIGH_SCORES).contains(". Ann Lee 345~~"));
        // Finding 345 exactly once shows that OK did not store the total twice.
        assertEquals("kept once", 1, count(midlet.scoreForm.topScores, 345));

        // A new form rereads the record store, so these checks prove the name, email and total
        // were saved.
        ScoreForm next = new ScoreForm(midlet);
        assertEquals("Ann Lee", ((TextField) Host.get(next, "nameField")).getString());
        assertEquals("ann@example.com", ((TextField) Host.get(next, "emailField")).getString());
        assertTrue(contains(next.topScores, 345));
    }

    @Test
    public void cancelSavesWithoutSubmittingAndReturns() throws Exception {
        ScoreForm form = openForm(512);
        command(form, "cancelCommand");
        waitForMenu();
        assertTrue(contains(new ScoreForm(midlet).topScores, 512));
        assertFalse(Host.fetch(HIGH_SCORES).contains(" 512~~"));
    }

    @Test
    public void okWithTheServerUnreachableStillReturns() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on a free port, so the submission's connection fails.
        System.setProperty("http.proxyPort", String.valueOf(Host.freePort()));
        try {
            ScoreForm form = openForm(77);
            fill(form, "Bo", "bo@example.com");
            command(form, "okCommand");
            waitForMenu();
            waitForSubmission(form);
            assertTrue(contains(midlet.scoreForm.topScores, 77));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertFalse(Host.fetch(HIGH_SCORES).contains(" 77~~"));
    }

    @Test
    public void okReturnsWhileTheServerIsSlowAndANameWithTheRecordsMarksIsReadBackWhole() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // This socket accepts the request but answers only after the menu is back, so the menu
        // cannot be waiting on the reply.
        try (ServerSocket slow = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            ScoreForm form = openForm(66);
            fill(form, "Jo (*Jojo*)", "jo@example.com");
            // OK runs on its own thread so this thread can serve the request; if the command
            // waited for the reply, the test would otherwise hang here.
            new Thread(() -> command(form, "okCommand")).start();
            waitForMenu();
            try (Socket request = slow.accept()) {
                request.getInputStream().read(new byte[4096]);
                // Sends a bare status line with an empty body; closing the socket ends the
                // response.
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
            }
            waitForSubmission(form);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        ScoreForm next = new ScoreForm(midlet);
        assertEquals("Jo (*Jojo*)", ((TextField) Host.get(next, "nameField")).getString());
        assertEquals("jo@example.com", ((TextField) Host.get(next, "emailField")).getString());
    }

    private static void waitForSubmission(ScoreForm form) {
        // A null submitThread is taken as the end of sending, after success and failure alike.
        Host.waitFor("the submission to end", () -> Host.get(form, "submitThread") == null);
    }

    private static boolean contains(int[] scores, int score) {
        return count(scores, score) > 0;
    }

    /**
     * Counts exact matches in the scores array, giving 0 for an empty array.
     */
    private static int count(int[] scores, int score) {
        int n = 0;
        for (int s : scores) {
            if (s == score) {
                n++;
            }
        }
        return n;
    }
}
