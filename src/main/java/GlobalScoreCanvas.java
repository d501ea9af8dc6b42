/*
 * Shows a two-page global high-score table fetched over HTTP, with an on-screen keypad for touch
 * input. The constructor prepares a worker thread that the first showNotify starts; run downloads
 * the whole response into responseText, and parseEntries splits it into entries, which paint reads
 * five at a time using page. Key presses either move page or return to the menu, closing the
 * shared connection. pointerPressed only latches a virtual key and its image index, and
 * pointerReleased replays that key through keyPressed. If the download fails, run itself switches
 * the display back to the menu.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that the canvas object is also the body of the download thread.
 */
public final class GlobalScoreCanvas extends Canvas implements Runnable {

    /** Global highscore HTTP connection. */
    private HttpConnection connection;

    /** Thread that downloads the scorecard. */
    private Thread thread;

    /** Response text from HTTP connection. */
    private String responseText;
    /** Number of entries in the Global Scorecard. */
    private int entryCount;

    /** Entries in Global High Scorecard. */
    private String[] entries;

    /** Application's MIDlet. */
    private Gmidlet midlet;

    // Screen size.
    private int screenWidth;
    /**
     * Copied from the MIDlet in the constructor; paint lays out the rows, arrows and back button
     * against these sizes.
     */
    private int screenHeight;

    /** Page of entries currently shown. */
    private int page;

    // Text position.
    private int textAnchor = Graphics.HCENTER | Graphics.VCENTER;
    /**
     * Top-left anchoring places the keypad images and the background; textAnchor centres text and
     * the back button on the given point.
     */
    private int imageAnchor = Graphics.TOP | Graphics.LEFT;

    // virtual key
    private int selectedKey;
    /**
     * key holds the code that pointerPressed latches and pointerReleased replays; selectedKey is
     * the same key's index into the layout arrays, drawn with its pressed image while isPressed is
     * true.
     */
    private int key;

    /**
     * Parallel layout arrays with one slot per keypad image. Row 360 holds star (x 0-90), fire
     * (90-270, double width) and hash (270-360). Row 430 holds four 90-wide arrows: left, up,
     * down, right. Rows 500 and 570 hold five 72-wide digits each, 0 to 4 and 5 to 9, so digit d
     * sits at index d + 7.
     */
    private int[] keyX = new int[] { 0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288 };

    /**
     * Each row lies 70 pixels below the one before it, which is the height pointerPressed uses for
     * every hit box.
     */
    private int[] keyY = new int[] { 360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570,
            570 };

    /**
     * The widths in every row add up to 360, so each row spans x 0 to 360.
     */
    private int[] keyWidth = new int[] { 90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72 };

    /**
     * Set when a pointer press lands on a key and cleared on release; while it is true, further
     * presses are ignored.
     */
    private boolean isPressed;

    /**
     * Index i holds keypad_(i+1)_1.png, and the released images use the _0 suffix; a slot stays
     * null if its image fails to load.
     */
    private Image[] keypadPressed = new Image[17];

    private Image[] keypadReleased = new Image[17];

    /**
     * Constructor.
     * 
     * @param midlet Application's MIDlet
     */
    public GlobalScoreCanvas(final Gmidlet midlet) {

        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenHeight = midlet.screenHeight;
        this.screenWidth = midlet.screenWidth;

        // Create new thread for global highscore connection; the first showNotify starts it.
        this.thread = new Thread(this);

        // Each pair loads in its own try, so a failed image leaves only its own slot null while
        // the other images still load. If the pressed image fails, its released partner is skipped
        // too.
        for (int i = 0; i < keypadPressed.length; i++) {
            try {
                keypadPressed[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_1.png");
                keypadReleased[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_0.png");

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Parse entries from response text.
     */
    private void parseEntries() {
        // The count is read from everything after the first '{' to the end of the text, so the
        // response must end with it. For "A~~B~~{2" the count is 2, the loop stores "A" and then
        // "B", and "{2" is left behind. With no '{', indexOf gives -1, so the whole text is
        // parsed. If parsing throws, the exception is caught and entries keeps whatever it held.
        try {

            // Parse entry count.
            entryCount = Integer.parseInt(responseText.substring(responseText.indexOf('{') + 1, responseText.length()));

            // Create entries array.
            entries = new String[entryCount];

            // Parse entries from response text.
            int index = 0;

            // Each pass stores the text before the next "~~" in the current slot, then drops it
            // together with its two-character separator. Once index reaches entryCount - 1 it
            // stops advancing, so surplus pieces overwrite the last slot. With a count of 0 the
            // array is empty and the first store throws, which ends the parse.
            while (responseText.indexOf("~~") != -1) {
                System.out.println(555);
                entries[index] = responseText.substring(0, responseText.indexOf("~~"));
                responseText = responseText.substring(responseText.indexOf("~~") + 2);
                if (index < (entryCount - 1)) {
                    index++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the global scorecard and parses its entries.
     */
    public void run() {
        try {
            // Starts from empty text so the bytes read below are the only content.
            responseText = "";
            connection = (HttpConnection) Connector.open("http://www.gamescores.example/backend/globalhighscore1.asp?game="
                    + midlet.gameName + "&series=N240_320");
            InputStream inputStream = connection.openInputStream();

            int c;
            // Bytes are read one at a time and each is cast straight to a char, so only
            // single-byte text comes through unchanged.
            while ((c = inputStream.read()) != -1) {
                responseText += String.valueOf((char) c);
            }
            inputStream.close();
            System.out.println(1111);
            // Parsing runs on this worker thread; paint starts showing entry text once entries is
            // set.
            parseEntries();
            System.out.println(222);

        } catch (Exception e) {
            // Any failure, such as an open or read error, sends the user back to the menu from
            // this thread. The display call has its own catch, so a failure there does not stop
            // the stack trace below from printing.
            midlet.state = 0;
            midlet.menuCanvas.setFullScreenMode(true);
            try {
                midlet.display.setCurrent(midlet.menuCanvas);
            } catch (Exception e2) {
                // Do nothing.
            }

            e.printStackTrace();

        } finally {
            // The connection is closed and cleared whether or not the download succeeded.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    // Do nothing.
                }

                connection = null;
            }
        }
    }

    protected void showNotify() {
        // A Thread may be started only once, so the field is cleared right after the start; later
        // calls to showNotify do nothing.
        if (this.thread != null) {
            this.thread.start();
            this.thread = null;
        }
    }

    protected void hideNotify() {

    }

    public void paint(Graphics graphics) {

        // The keys are drawn first, using the pressed image only for the latched key while
        // isPressed is true.
        for (int i = 0; i < keypadPressed.length; i++) {
            if (isPressed && (selectedKey == i)) {
                graphics.drawImage(keypadPressed[i], keyX[i], keyY[i], imageAnchor);
            } else {
                graphics.drawImage(keypadReleased[i], keyX[i], keyY[i], imageAnchor);
            }
        }
        // Reset clip bounds.
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Draw Background.
        graphics.drawImage(midlet.menuCanvas.menuBackground, 0, 0, imageAnchor);

        // Draw title.
        midlet.font14Alt.draw(graphics, "Global Scorecard", screenWidth / 2, 100 + 40, textAnchor);

        // Draw text entries.
        for (int i = 0; i < 5; i++) {
            if ((i % 2) == 0) {
                graphics.setColor(0x5F5F5F);
            } else {
                graphics.setColor(0x93161A);
            }
            // Row i has its top at 170 + (i - 1) * 20 + 35, which is 185 + 20i, so the rows run
            // from 185 down to 265. Each row is 20 high and spans the middle 80% of the width;
            // even rows are grey and odd rows red.
            graphics.fillRect(screenWidth / 10, 170 + ((i - 1) * 20) + 35, screenWidth * 8 / 10, 20);

            // The row colour is drawn even when there is no entry for it. Page 0 shows entries 0
            // to 4 and page 1 shows entries 5 to 9, so at most ten entries ever appear. The text
            // is centred 8 pixels below the row top.
            if (entries != null && i + page * 5 < entries.length) {
                midlet.font14.draw(graphics, "" + entries[i + page * 5], screenWidth / 2, 170 + ((i - 1) * 20) + 35 + 10 - 2,
                        textAnchor);
            }
        }

        // Draw directional arrows.
        drawArrow(graphics, 0, screenWidth / 2, screenHeight - 46);
        // The up arrow covers screenHeight - 52 to - 48, just above the down arrow at - 46 to -
        // 42, and both sit above the back button.
        drawArrow(graphics, 1, screenWidth / 2, screenHeight - 52);

        // Draw back button.
        graphics.drawImage(midlet.menuCanvas.buttonSelected, screenWidth / 2, screenHeight - 20, textAnchor);
        midlet.font14Alt.draw(graphics, "Back", screenWidth / 2, screenHeight - 22, textAnchor);
    }

    /**
     * Handles keys to scroll the leaderboard or return to the menu.
     * 
     * @param keyCode Key's character code
     */
    public void keyPressed(final int keyCode) {
        // The game action is used when the key has one, otherwise the raw code. Either way, the
        // navigation keys and the digits 2, 8 and 5 land in the same three cases.
        switch (this.getGameAction(keyCode) == 0 ? keyCode : this.getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // With only two pages, up and down both just toggle between 0 and 1: up from 0
                // wraps to 1, and down from 1 wraps to 0.
                page--;
                if (page < 0) {
                    page = 1;
                }
                break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                page++;
                if (page > 1) {
                    page = 0;
                }
                break;

            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                try {
                    // The menu is shown before the connection is closed, so the switch happens
                    // even if close throws and the catch skips the remaining steps.
                    midlet.menuCanvas.state = 6;
                    midlet.state = 0;

                    midlet.menuCanvas.setFullScreenMode(true);
                    midlet.display.setCurrent(midlet.menuCanvas);

                    // Close connection.
                    connection.close();

                    if (thread != null) {
                        thread = null;
                    }

                    System.gc();
                } catch (Exception e) {
                    // no - op
                }

                break;
        }
    }

    /**
     * Only one key is latched per press-and-release pair, and nothing is dispatched until
     * pointerReleased. Each hit test passes the key's x, y and width from the layout arrays with a
     * fixed height of 70.
     */
    public void pointerPressed(int x1, int y1) {
        // key
        if (RectUtil.contains(x1, y1, 0, screenHeight, screenWidth, screenHeight)) {
            // A second press before release is ignored, so key and selectedKey stay on the first
            // key.
            if (isPressed) {
                return;
            }
            // 0
            if (RectUtil.contains(x1, y1, keyX[7], keyY[7], keyWidth[7], 70)) {
                // Digits are tested first, and digit d uses layout index d + 7; for example, 0
                // uses index 7 at x 0, y 500.
                key = Canvas.KEY_NUM0;
                selectedKey = 7;
                isPressed = true;
                return;
            }
                // 1
                if (RectUtil.contains(x1, y1, keyX[8], keyY[8], keyWidth[8], 70)) {
                    key = Canvas.KEY_NUM1;
                    selectedKey = 8;
                    isPressed = true;
                    return;
                }
                    // 2
                    if (RectUtil.contains(x1, y1, keyX[9], keyY[9], keyWidth[9], 70)) {
                        key = Canvas.KEY_NUM2;
                        selectedKey = 9;
                        isPressed = true;
                        return;
                    }
                        // 3
                        if (RectUtil.contains(x1, y1, keyX[10], keyY[10], keyWidth[10], 70)) {
                            key = Canvas.KEY_NUM3;
                            selectedKey = 10;
                            isPressed = true;
                            return;
                        }
                            // 4
                            if (RectUtil.contains(x1, y1, keyX[11], keyY[11], keyWidth[11], 70)) {
                                key = Canvas.KEY_NUM4;
                                selectedKey = 11;
                                isPressed = true;
                                return;
                            }
                                // 5
                                if (RectUtil.contains(x1, y1, keyX[12], keyY[12], keyWidth[12], 70)) {
                                    key = Canvas.KEY_NUM5;
                                    selectedKey = 12;
                                    isPressed = true;
                                    return;
                                }
                                    // 6
                                    if (RectUtil.contains(x1, y1, keyX[13], keyY[13], keyWidth[13], 70)) {
                                        key = Canvas.KEY_NUM6;
                                        selectedKey = 13;
                                        isPressed = true;
                                        return;
                                    }
                                        // 7
                                        if (RectUtil.contains(x1, y1, keyX[14], keyY[14], keyWidth[14], 70)) {
                                            key = Canvas.KEY_NUM7;
                                            selectedKey = 14;
                                            isPressed = true;
                                            return;
                                        }
                                            // 8
                                            if (RectUtil.contains(x1, y1, keyX[15], keyY[15], keyWidth[15], 70)) {
                                                key = Canvas.KEY_NUM8;
                                                selectedKey = 15;
                                                isPressed = true;
                                                return;
                                            }
                                                // 9
                                                if (RectUtil.contains(x1, y1, keyX[16], keyY[16], keyWidth[16], 70)) {
                                                    key = Canvas.KEY_NUM9;
                                                    selectedKey = 16;
                                                    isPressed = true;
                                                    return;
                                                }
                                                    // *
                                                    if (RectUtil.contains(x1, y1, keyX[0], keyY[0], keyWidth[0], 70)) {
                                                        // Star and hash send their characters, which match
                                                        // no case in keyPressed.
                                                        key = '*';
                                                        selectedKey = 0;
                                                        isPressed = true;
                                                        return;
                                                    }
                                                        // #
                                                        if (RectUtil.contains(x1, y1, keyX[2], keyY[2], keyWidth[2], 70)) {
                                                            key = '#';
                                                            selectedKey = 2;
                                                            isPressed = true;
                                                            return;
                                                        }
                                                            // left
                                                            if (RectUtil.contains(x1, y1, keyX[3], keyY[3], keyWidth[3], 70)) {
                                                                // The arrow keys send the codes of the matching
                                                                // keypad digits: left 4, up 2, down 8, right 6. Only
                                                                // up and down change anything in keyPressed.
                                                                key = Canvas.KEY_NUM4;
                                                                selectedKey = 3;
                                                                isPressed = true;
                                                                return;
                                                            }
                                                                // up
                                                                if (RectUtil.contains(x1, y1, keyX[4], keyY[4], keyWidth[4], 70)) {
                                                                    key = Canvas.KEY_NUM2;
                                                                    selectedKey = 4;
                                                                    isPressed = true;
                                                                    return;
                                                                }
                                                                    // down
                                                                    if (RectUtil.contains(x1, y1, keyX[5], keyY[5], keyWidth[5], 70)) {
                                                                        key = Canvas.KEY_NUM8;
                                                                        selectedKey = 5;
                                                                        isPressed = true;
                                                                        return;
                                                                    }
                                                                        // right
                                                                        if (RectUtil.contains(x1, y1, keyX[6], keyY[6], keyWidth[6], 70)) {
                                                                            key = Canvas.KEY_NUM6;
                                                                            selectedKey = 6;
                                                                            isPressed = true;
                                                                            return;
                                                                        }
                                                                            // fire
                                                                            if (RectUtil.contains(x1, y1, keyX[1], keyY[1], keyWidth[1], 70)) {
                                                                                // The wide centre key sends 5, which keyPressed
                                                                                // handles like FIRE and returns to the menu.
                                                                                key = Canvas.KEY_NUM5;
                                                                                selectedKey = 1;
                                                                                isPressed = true;
                                                                                return;
                                                                            }
        }

    }

    /**
     * @param g graphics to draw with
     * @param arrowDirection 0 = down; 1 = up.
     * @param x horizontal centre of the arrow
     * @param y top of the arrow
     */
    private static void drawArrow(final Graphics g, final int arrowDirection, final int x, final int y) {
        // Both cases draw nine horizontal lines of half-width i / 2, two to each pixel row (weight
        // / 2), which gives an arrow 9 pixels wide and 5 rows tall starting at y. For the down
        // arrow, i runs from 8 to 0, so the top row spans x - 4 to x + 4 and the row at y + 4 is a
        // single point. The up arrow is the same shape flipped; any other direction draws nothing.
        switch (arrowDirection) {
            case 0:
                for (int i = 8, weight = 0; i >= 0; i--, weight++) {
                    g.drawLine(x - (i / 2), y + (weight / 2), x + (i / 2), y + (weight / 2));
                }

                break;

            case 1:
                for (int i = 0, weight = 0; i < 9; i++, weight++) {
                    g.drawLine(x - (i / 2), y + (weight / 2), x + (i / 2), y + (weight / 2));
                }

                break;
        }
    }
    /**
     * isPressed is cleared before dispatch, so the next press can latch a new key and paint shows
     * the released image.
     */
    public void pointerReleased(int x1, int y1) {
        if (!isPressed) {
            return;
        }
        isPressed = false;
        this.keyPressed(key);
        // keyReleased is the inherited Canvas handler, since this class does not override it.
        keyReleased(key);
    }
}
