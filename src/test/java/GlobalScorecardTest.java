/*
 * Starts the stub score server and submits seven scores, Player1 to Player7 at 100 to 700, before
 * starting one MIDlet shared by all tests. Global Scorecard is main-menu item 4; it first shows a
 * note (state 64) whose selection is Continue (0) or Menu (1). The tests cover downloading and
 * paging, drawing the Back button before the list arrives and on a short second page, Menu
 * skipping the download, and an unreachable server bringing the note back. Each test that leaves
 * the main menu returns there for the next one.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GlobalScorecardTest {
    private static Gmidlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        Host.startScoreServer();
        for (int i = 1; i <= 7; i++) {
            // Player i submits i * 100, so Player7 has the highest score at 700.
            Host.fetch("http://www.scores.example/backend/scoresubmission.asp?game=BuxomBertha&name=Player" + i + "&score=" + i * 100 + "&series=N240_320");
        }
        midlet = Host.startToMenu();
    }

    /** Main menu -> Global Scorecard: the note on carrier networks, with Continue (0) or Menu (1) chosen. */
    private static void openNote(int choice) {
        Host.select(midlet.menuCanvas, "menuIndex", 4);
        Host.press(Host.FIRE);
        Host.waitFor("the note", () -> midlet.menuCanvas.state == 64);
        // The choice is made through the note's scoreSelection field, not menuIndex.
        Host.select(midlet.menuCanvas, "scoreSelection", choice);
        Host.press(Host.FIRE);
    }

    @Test
    public void continueDownloadsTheListAndPagesThroughItThenFireReturns() {
        GlobalScoreCanvas before = midlet.resultCanvas;
        openNote(0);
        // A download builds a new resultCanvas, so the test waits until the field differs from
        // before and its entries are set.
        Host.waitFor("the downloaded list", () -> midlet.resultCanvas != before && midlet.state == 2
                && midlet.display.getCurrent() == midlet.resultCanvas && Host.get(midlet.resultCanvas, "entries") != null);
        String[] entries = (String[]) Host.get(midlet.resultCanvas, "entries");
        // Entries read "rank. name score", highest first. With seven scores, rank 10 shows "-".
        assertEquals("1. Player7 700", entries[0]);
        assertEquals("5. Player3 300", entries[4]);
        assertEquals("7. Player1 100", entries[6]);
        assertEquals("10. -", entries[9]);
        // A Form made current stands in for an interruption such as a call; making the list
        // current again must show it.
        midlet.display.setCurrent(new Form("A call"));
        Host.waitFor("the call", () -> midlet.display.getCurrent() instanceof Form);
        midlet.display.setCurrent(midlet.resultCanvas);
        Host.waitFor("the list again after the call", () -> midlet.display.getCurrent() == midlet.resultCanvas);

        Host.press(Host.DOWN);
        // DOWN moves to page 1 (ranks 6-10), and UP goes back to page 0.
        Host.waitFor("ranks 6-10", () -> (Integer) Host.get(midlet.resultCanvas, "page") == 1);
        Host.press(Host.UP);
        Host.waitFor("ranks 1-5", () -> (Integer) Host.get(midlet.resultCanvas, "page") == 0);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuCanvas && midlet.menuCanvas.state == 6 && midlet.state == 0);
    }

    @Test
    public void theListIsDrawnWithItsBackButtonBeforeItArrivesAndOnTheSecondPageOfAShortList() {
        // A new canvas has no entries yet, which is the state before the list arrives.
        GlobalScoreCanvas card = new GlobalScoreCanvas(midlet);
        Image screen = Image.createImage(360, 640);
        card.paint(screen.getGraphics());
        // The pixel at 100,345 must equal pixel 10,5 of the menu's selected-button image, meaning
        // the Back button is drawn there.
        assertEquals("Back", rgb(midlet.menuCanvas.buttonSelected, 10, 5), rgb(screen, 100, 345));
        // Seven entries leave only ranks 6 and 7 for page 1.
        Host.set(card, "entries", new String[]{"1. Ann 70", "2. Bo 60", "3. Cy 50", "4. Di 40", "5. Ed 30", "6. Flo 20", "7. Gus 10"});
        Host.set(card, "page", 1);
        screen = Image.createImage(360, 640);
        card.paint(screen.getGraphics());
        assertEquals("Back", rgb(midlet.menuCanvas.buttonSelected, 10, 5), rgb(screen, 100, 345));
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        // Reads a single pixel: a 1x1 region with a scan length of 1.
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0];
    }

    @Test
    public void menuOnTheNoteReturnsWithoutDownloading() {
        GlobalScoreCanvas before = midlet.resultCanvas;
        openNote(1);
        Host.waitFor("the main menu", () -> midlet.menuCanvas.state == 6);
        // The same canvas object shows that no download replaced it.
        assertSame(before, midlet.resultCanvas);
    }

    @Test
    public void noServerReachableBringsTheNoteBackAndRepaintsIt() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // The proxy is pointed at a free port where nothing listens, so the download fails.
        System.setProperty("http.proxyPort", String.valueOf(Host.freePort()));
        try {
            GlobalScoreCanvas before = midlet.resultCanvas;
            openNote(0);
            Host.waitFor("the note to come back, repainted", () -> midlet.resultCanvas != before
                    && midlet.display.getCurrent() == midlet.menuCanvas && midlet.state == 0);
            // Back on the note, state 64.
            assertEquals(64, midlet.menuCanvas.state);
        } finally {
            // The proxy port is restored in finally so later requests reach the stub server again.
            System.setProperty("http.proxyPort", port);
        }
        // DOWN moves the note's selection to Menu, and FIRE returns to the main menu.
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        Host.waitFor("the main menu", () -> midlet.menuCanvas.state == 6);
    }
}
