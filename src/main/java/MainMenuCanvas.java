/*
 * Runs a MIDP game's front end on one Canvas: a loading bar, a sound prompt, an intro picture, the
 * main menu, text pages, a top-score table and a pause menu. The integer `state` selects what
 * `paint` draws and how `keyPressed` reacts. States 1, 4, 661 and 662 also advance themselves
 * during `paint`, and 662 hands the display to the midlet's game canvas. Touches on a drawn
 * 17-button keypad are stored on press and replayed through `keyPressed` on release. A looping
 * MIDI player is shared by the sound prompt, the sound menu item and `showNotify`/`hideNotify`,
 * with the label in `menuItems[2]` acting as the on/off flag.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainMenuCanvas extends Canvas {
    private Gmidlet midlet;
    private Image loadingImage;
    private Image soundImage;
    private Image introImage;
    /**
     * Menu artwork loaded when the intro is dismissed and again by loadImages; package-visible,
     * and drawn by every state from 6 on.
     */
    Image menuBackground;
    Image button;
    Image buttonSelected;
    /**
     * Created and prefetched once in the constructor; stays null if creation throws, in which case
     * every later start/stop call fails inside its own catch.
     */
    private Player player;
    private InputStream midiStream;
    /**
     * Starts at 1, the loading bar. paint and keyPressed move it through 3, 4, 5, 6 and the
     * 6x/60x/66x screens.
     */
    int state = 1;
    private int width;
    private int height;
    /**
     * 0 selects the upper "Continue" button and 1 the lower "Menu" button on the global scorecard
     * screen (state 64).
     */
    private int scoreSelection = 0;
    private int loadProgress = 0;
    private int menuIndex = 0;
    /**
     * Page shown by drawWrappedText. It is shared by every text screen and reset to 0 whenever one
     * of them is left by FIRE.
     */
    private int pageIndex = 0;
    /**
     * Written only by drawWrappedText during paint, so the paging limit in keyPressed reflects the
     * text of the most recent paint.
     */
    private int pageCount;
    /**
     * Toggled between 0 and 1 by up/down on the story screen (state 60) and reset to 0 when that
     * screen is confirmed.
     */
    private int optionIndex;
    private int anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
    private int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    private int anchorTopRight = Graphics.TOP | Graphics.RIGHT;
    private int anchorLeft = Graphics.LEFT | Graphics.VCENTER;
    /**
     * Index 2 doubles as the sound flag: "Sound On" means music is wanted, and showNotify and the
     * menu toggle read it. Index 0 changes to "Continue" when the pause menu returns to the main
     * menu.
     */
    String[] menuItems = new String[]{"Start Game", "Instructions", "Sound Off", "Top Score", "Global Scorecard", "About Blowfish Studio", "Exit"};
    /**
     * The leading spaces are part of the labels, which are drawn left-anchored at a third of the
     * screen width.
     */
    private String[] pauseMenuItems = new String[]{" Continue", "New Game", " Main Menu", " Exit"};
    private String objectiveText = "The objective of the game is to ensure Bertha delivers beer to her thirsty clients on time and without incident.";
    private String controlsText = "Use the joystick or keypad to maneuver Bertha Jetpack while avoiding all obstacles.";
    private String storyText = "Bertha, our Bavarian waitress is kept extremely busy during the Oktoberfest, serving beer and pretzels to revelers in their lederhosen. Luckily technology has come to the rescue and Bertha is now armed with a Jet Pac that allows her to zip from table to table, not an easy task to do while holding on to the steins of beer.";
    private String aboutText = "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.blowfishstudio.example.What are you waiting for? Get Hooked!";
    private String scorecardText = "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility";
    private String levelText = "Serve beer to the table/bables without bumping into the obstacles and preserving your jetpac fuel to complete the level.";
    /**
     * Keypad slot (0–16) whose pressed image is drawn while pointerHeld is true.
     */
    private int pressedIndex;
    /**
     * Key code that pointerReleased feeds to keyPressed for the slot touched last.
     */
    private int pressedKeyCode;
    /**
     * buttonX, buttonY and buttonSize are parallel arrays over the 17 keypad slots. Rows sit at y
     * 360 and 430 with 90 px slots (slot 1 is 180 px), and at y 500 and 570 with five 72 px slots
     * each.
     */
    private int[] buttonX;
    private int[] buttonY;
    /**
     * Slot widths; pointerPressed pairs each one with a fixed hit height of 70.
     */
    private int[] buttonSize = new int[]{90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72};
    /**
     * Set on a keypad touch and cleared on release. While it is set, further touches are ignored
     * and paint shows the pressed image.
     */
    private boolean pointerHeld;
    /**
     * Indexed like buttonX; slot i uses files numbered i + 1, with suffix _1 for pressed and _0
     * for released.
     */
    private Image[] keypadPressed;
    private Image[] keypadReleased;

    /**
     * Caches the midlet's screen size, loads all keypad images, prepares the intro music and loads
     * the loading-screen picture. Each resource failure is printed and leaves that field null
     * instead of aborting construction.
     */
    MainMenuCanvas(Gmidlet midlet) {
        this.buttonX = new int[]{0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288};
        this.buttonY = new int[]{360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570};
        this.keypadPressed = new Image[17];
        this.keypadReleased = new Image[17];
        int i = 0;
        this.midlet = midlet;
        this.width = midlet.screenWidth;
        this.height = midlet.screenHeight;
        // Each pair is loaded in its own try, so one missing file leaves only that slot's entries
        // null and the loop goes on.
        while (i < this.keypadPressed.length) {
            try {
                this.keypadPressed[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_1.png");
                this.keypadReleased[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_0.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            i++;
        }
        this.midiStream = getClass().getResourceAsStream("/intros.mid");
        try {
            // The player is built from the stream and prefetched, but not started. Music begins
            // only when the user answers "Yes" in state 3 or switches sound on from the menu.
            this.player = Manager.createPlayer(this.midiStream, "audio/midi");
            this.player.prefetch();
            // A loop count of -1 makes the MIDI repeat indefinitely once started.
            this.player.setLoopCount(-1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        try {
            this.loadingImage = Image.createImage("/loading.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the keypad first, then clips to the screen area and draws the current state. States 1,
     * 4, 661 and 662 also change `state` here, so each repaint can advance the sequence without a
     * key press.
     */
    protected final void paint(Graphics g) {
        // Every slot shows its released image unless a touch is held on that slot, which then
        // shows its pressed image.
        for (int i = 0; i < this.keypadPressed.length; i++) {
            if (!this.pointerHeld) {
                g.drawImage(this.keypadReleased[i], this.buttonX[i], this.buttonY[i], this.anchorTopLeft);
            } else if (this.pressedIndex == i) {
                g.drawImage(this.keypadPressed[i], this.buttonX[i], this.buttonY[i], this.anchorTopLeft);
            } else {
                g.drawImage(this.keypadReleased[i], this.buttonX[i], this.buttonY[i], this.anchorTopLeft);
            }
        }
        // Later drawing is limited to the width × height rectangle taken from the midlet.
        g.setClip(0, 0, this.width, this.height);
        switch (this.state) {
            case 1:
                // loadProgress grows by 8 per paint (0, 8, …, 128), so on the 17th paint it is 128
                // and exceeds 120. The sound prompt image is then loaded and the state switches to
                // 3. There is no return here, so that same paint still draws the loading screen
                // once more with an empty bar.
                if (this.loadProgress > 120) {
                    try {
                        this.soundImage = Image.createImage("/sound.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.loadProgress = 0;
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, this.width, this.height);
                    g.setColor(0);
                    this.state = 3;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.width, this.height);
                g.drawImage(this.loadingImage, this.width / 2, this.height / 2, this.anchorCenter);
                g.setColor(0);
                // The outline is 121 px wide and centred horizontally, 20 px above the bottom
                // edge; the red fill inside it is loadProgress pixels wide.
                g.drawRect((this.width - 120) / 2, this.height - 20, 121, 8);
                g.setColor(0xFF0000);
                g.fillRect(((this.width - 120) / 2) + 1, this.height - 19, this.loadProgress, 7);
                this.loadProgress += 8;
                return;
            // Sound prompt: the left label "Yes" and right label "No" match the two key groups
            // handled in the default branch of keyPressed.
            case 3:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, this.width, this.height);
                g.drawImage(this.soundImage, this.width / 2, this.height / 2, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Yes", 10, this.height - 20, this.anchorTopLeft);
                this.midlet.font14Alt.draw(g, "No", this.width - 10, this.height - 20, this.anchorTopRight);
                return;
            // Frees the loading and sound images and requests a collection before loading the
            // full-screen intro picture. Nothing is drawn on this pass, and the next paint shows
            // state 5.
            case 4:
                this.soundImage = null;
                this.loadingImage = null;
                System.gc();
                try {
                    this.introImage = Image.createImage("/intro.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.state = 5;
                return;
            // The intro stays on screen until FIRE loads the menu images and moves to state 6.
            case 5:
                g.drawImage(this.introImage, 0, 0, this.anchorTopLeft);
                return;
            case 6:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                // Buttons overlap by 2 px: with a 30 px button the gap is 28, so the seven items
                // are centred at y 125, 153, …, 293.
                int imageGapY = this.button.getHeight() - 2;
                for (int i = 0; i < 7; i++) {
                    if (i == this.menuIndex) {
                        g.drawImage(this.buttonSelected, this.width / 2, (i * imageGapY) + 125, this.anchorCenter);
                    } else {
                        g.drawImage(this.button, this.width / 2, (i * imageGapY) + 125, this.anchorCenter);
                    }
                    this.midlet.font14Alt.draw(g, this.menuItems[i], this.width / 2, (i * imageGapY) + 125, this.anchorCenter);
                }
                return;
            // Story page shown after "Start Game": 18 lines per page at 15 px spacing, wrapped to
            // 70% of the width. FIRE moves on to the level text in state 660.
            case 60:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                drawWrappedText(g, this.storyText, 150, 15, 18, (this.width * 7) / 10, this.midlet.font14Alt);
                g.drawImage(this.buttonSelected, this.width / 2, this.height - 20, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Continue", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            case 61:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                this.midlet.font14Alt.draw(g, "Instructions", (this.width / 2) - 30, 120, this.anchorTopLeft);
                // Both blocks use 8 lines per page and share pageIndex and pageCount, so pageCount
                // ends up set from the controls text drawn second.
                drawWrappedText(g, this.objectiveText, 160, 15, 8, this.width / 2, this.midlet.font14Alt);
                drawWrappedText(g, this.controlsText, 250, 15, 8, this.width / 2, this.midlet.font14Alt);
                g.drawImage(this.buttonSelected, this.width / 2, this.height - 20, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Back", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            // Five bars, each 30 px tall, start at y = (row - 1) * 30 + 180, i.e. 150, 180, …,
            // 270. They span from 10% to 90% of the width in alternating colours, and each row's
            // score is centred 11 px below the bar top.
            case 63:
                int row = 0;
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                this.midlet.font14Alt.draw(g, "Top Score", this.width / 2, 120, this.anchorCenter);
                g.setColor(0);
                while (row < 5) {
                    if (row % 2 == 0) {
                        g.setColor(0x5F5F5F);
                    } else {
                        g.setColor(0x93161A);
                    }
                    g.fillRect(this.width / 10, ((row - 1) * 30) + 60 + 120, (this.width << 3) / 10, 30);
                    // Reads the five-element topScores array of the midlet's score form; fewer
                    // entries there would throw here.
                    this.midlet.font14.draw(g, String.valueOf(this.midlet.scoreForm.topScores[row]), this.width / 2, ((((row - 1) * 30) + 60) + 11) + 120, this.anchorCenter);
                    row++;
                }
                g.drawImage(this.buttonSelected, this.width / 2, this.height - 20, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Back", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            case 64:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                this.midlet.font14Alt.draw(g, "Global Scorecard", this.width / 2, 120, this.anchorCenter);
                drawWrappedText(g, this.scorecardText, 190, 15, 8, (this.width * 3) / 5, this.midlet.font14Alt);
                // Button i = 0 sits one button height above the bottom button (i = 1), and
                // scoreSelection decides which one is drawn highlighted.
                for (int i = 0; i < 2; i++) {
                    if (this.scoreSelection == i) {
                        g.drawImage(this.buttonSelected, this.width / 2, (this.height - 20) - (this.buttonSelected.getHeight() * (1 - i)), this.anchorCenter);
                    } else {
                        g.drawImage(this.button, this.width / 2, (this.height - 20) - (this.buttonSelected.getHeight() * (1 - i)), this.anchorCenter);
                    }
                }
                // "Continue" labels the upper button and "Menu" the lower one, matching
                // scoreSelection 0 and 1.
                this.midlet.font14Alt.draw(g, "Continue", this.width / 2, ((this.height - 20) - 2) - this.buttonSelected.getHeight(), this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Menu", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            case 65:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                this.midlet.font14Alt.draw(g, "About", this.width / 2, 120, this.anchorCenter);
                drawWrappedText(g, this.aboutText, 160, 15, 8, (this.width * 3) / 5, this.midlet.font14Alt);
                g.drawImage(this.buttonSelected, this.width / 2, this.height - 20, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Back", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            // Pause menu with four items spaced one button height plus 5 px apart from y 150. Its
            // labels are left-aligned at a third of the width, while the buttons are centred.
            case 601:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                int imageGapY2 = this.button.getHeight() + 5;
                for (int i = 0; i < 4; i++) {
                    if (i == this.menuIndex) {
                        g.drawImage(this.buttonSelected, this.width / 2, (i * imageGapY2) + 150, this.anchorCenter);
                    } else {
                        g.drawImage(this.button, this.width / 2, (i * imageGapY2) + 150, this.anchorCenter);
                    }
                    this.midlet.font14Alt.draw(g, this.pauseMenuItems[i], this.width / 3, (i * imageGapY2) + 150, this.anchorLeft);
                }
                return;
            // Level briefing between the story and the game, wrapped to 80% of the width; FIRE
            // moves it to state 661.
            case 660:
                g.drawImage(this.menuBackground, 0, 0, this.anchorTopLeft);
                drawWrappedText(g, this.levelText, 190, 15, 8, (this.width << 2) / 5, this.midlet.font14Alt);
                g.drawImage(this.buttonSelected, this.width / 2, this.height - 20, this.anchorCenter);
                this.midlet.font14Alt.draw(g, "Continue", this.width / 2, (this.height - 20) - 2, this.anchorCenter);
                return;
            // Paints the "Loading..." message and switches to 662, so the message is on screen
            // before the next paint does the slow game setup.
            case 661:
                g.setColor(0);
                g.fillRect(0, 0, this.width, this.height);
                this.midlet.font14.draw(g, "Loading...", this.width / 2, this.height / 2, this.anchorCenter);
                this.state = 662;
                return;
            // Draws nothing; it prepares the game canvas, resets its timer, lives and score, and
            // makes it the current display. Resetting `state` to 6 means this canvas reopens on
            // the main menu.
            case 662:
                this.midlet.gameCanvas.loadImages();
                this.midlet.gameCanvas.resetLevel();
                this.midlet.gameCanvas.seconds = 0;
                this.midlet.gameCanvas.minutes = 0;
                this.midlet.gameCanvas.lives = 3;
                this.midlet.gameCanvas.totalScore = 0;
                this.midlet.display.setCurrent(this.midlet.gameCanvas);
                this.midlet.state = 1;
                this.state = 6;
                return;
            default:
                return;
        }
    }

    /**
     * Handles both hardware keys and keypad touches replayed by pointerReleased. Up/down move the
     * selection of the current screen, FIRE confirms, and a few raw key codes answer the sound
     * prompt or go back.
     */
    public final void keyPressed(int keyCode) {
        // Uses the game action when the device maps one, otherwise the raw key code. UP, DOWN and
        // FIRE are small action values, while KEY_NUM2/5/8 are character codes, so both kinds can
        // share this switch.
        switch (getGameAction(keyCode) == 0 ? keyCode : getGameAction(keyCode)) {
            case UP:
            case KEY_NUM2:
                // In the main menu the selection wraps, e.g. up from item 0 goes to item 6. On the
                // global scorecard it wraps between 0 and 1, and in the pause menu between 0 and
                // 3.
                if (this.state == 6) {
                    this.menuIndex--;
                    if (this.menuIndex == -1) {
                        this.menuIndex = 6;
                        break;
                    }
                } else if (this.state == 64) {
                    this.scoreSelection--;
                    if (this.scoreSelection < 0) {
                        this.scoreSelection = 1;
                        break;
                    }
                } else if (this.state == 60) {
                    if (this.optionIndex == 1) {
                        this.optionIndex = 0;
                        break;
                    }
                } else if (this.state == 601) {
                    this.menuIndex--;
                    if (this.menuIndex == -1) {
                        this.menuIndex = 3;
                        break;
                    }
                } else if (this.state == 660 && this.pageIndex > 0) {
                    this.pageIndex--;
                    break;
                }
                break;
            case DOWN:
            case KEY_NUM8:
                if (this.state == 6) {
                    this.menuIndex++;
                    if (this.menuIndex == 7) {
                        this.menuIndex = 0;
                        break;
                    }
                } else if (this.state == 60) {
                    if (this.optionIndex == 0) {
                        this.optionIndex = 1;
                        break;
                    }
                } else if (this.state == 64) {
                    this.scoreSelection++;
                    if (this.scoreSelection > 1) {
                        this.scoreSelection = 0;
                        break;
                    }
                } else if (this.state == 601) {
                    this.menuIndex++;
                    if (this.menuIndex == 4) {
                        this.menuIndex = 0;
                        break;
                    }
                } else if (this.state == 660 && this.pageIndex < this.pageCount - 1) {
                    this.pageIndex++;
                    break;
                }
                break;
            case FIRE:
            case KEY_NUM5:
                // Dismissing the intro loads the three menu images; if a load throws, the state
                // still moves to 6.
                if (this.state == 5) {
                    try {
                        this.menuBackground = Image.createImage("/menu.png");
                        this.button = Image.createImage("/btn1.png");
                        this.buttonSelected = Image.createImage("/btn2.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.state = 6;
                    break;
                } else if (this.state == 6) {
                    switch (this.menuIndex) {
                        case 0:
                            // menuItems[0] reads "Start Game" until the pause menu's "Main Menu"
                            // option relabels it "Continue", which resumes the existing game
                            // instead of starting a new one.
                            if (this.menuItems[0] == "Start Game") {
                                this.state = 60;
                                loadImages();
                                break;
                            } else if (this.menuItems[0] == "Continue") {
                                this.midlet.state = 1;
                                this.midlet.display.setCurrent(this.midlet.gameCanvas);
                                break;
                            }
                            break;
                        case 1:
                            this.state = 61;
                            break;
                        case 2:
                            // The label shows the current setting, so selecting the item flips it:
                            // "Sound On" is written and music starts, or "Sound Off" is written
                            // and music stops. Player errors, including a null player, are printed
                            // and ignored.
                            if (!this.menuItems[2].equals("Sound On")) {
                                this.menuItems[2] = "Sound On";
                                try {
                                    this.player.start();
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            this.menuItems[2] = "Sound Off";
                            try {
                                this.player.stop();
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 3:
                            this.state = 63;
                            break;
                        case 4:
                            this.state = 64;
                            break;
                        case 5:
                            this.state = 65;
                            break;
                        // Releases the game canvas images before asking the platform to end the
                        // midlet.
                        case 6:
                            this.midlet.gameCanvas.unloadImages();
                            this.midlet.notifyDestroyed();
                            break;
                    }
                } else if (this.state == 60) {
                    this.optionIndex = 0;
                    this.state = 660;
                    break;
                } else if (this.state == 64) {
                    if (this.scoreSelection == 0) {
                        this.midlet.resultCanvas = new GlobalScoreCanvas(this.midlet);
                        this.midlet.state = 2;
                        this.midlet.display.setCurrent(this.midlet.resultCanvas);
                        break;
                    } else if (this.scoreSelection == 1) {
                        this.state = 6;
                        break;
                    }
                } else if (this.state == 660) {
                    this.pageIndex = 0;
                    this.state = 661;
                    break;
                } else if (this.state == 61 || this.state == 63 || this.state == 64 || this.state == 65) {
                    this.pageIndex = 0;
                    this.state = 6;
                    break;
                } else if (this.state == 600) {
                    this.midlet.scoreForm.saveScores();
                    this.state = 6;
                    this.menuIndex = 0;
                    break;
                } else if (this.state == 601) {
                    switch (this.menuIndex) {
                        case 0:
                            this.midlet.gameCanvas.paused = false;
                            this.midlet.state = 1;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 1:
                            loadImages();
                            this.state = 60;
                            this.midlet.gameCanvas.levelIndex = 0;
                            break;
                        case 2:
                            this.menuItems[0] = "Continue";
                            this.menuIndex = 0;
                            this.state = 6;
                            break;
                        case 3:
                            this.midlet.gameCanvas.unloadImages();
                            this.midlet.notifyDestroyed();
                            break;
                    }
                }
                break;
            default:
                // Key codes 21, -21, -6 and the star key act as the left "Yes" choice. At the
                // sound prompt they start the music and mark sound on; on the instructions, top
                // score and about screens they go back to the menu.
                if (keyCode == 21 || keyCode == -21 || keyCode == KEY_STAR || keyCode == -6) {
                    if (this.state == 3) {
                        try {
                            this.player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.menuItems[2] = "Sound On";
                        this.state = 4;
                        break;
                    } else if (this.state == 61 || this.state == 63 || this.state == 65) {
                        this.state = 6;
                        break;
                    }
                } else if (keyCode == 22 || keyCode == -22 || keyCode == KEY_POUND || keyCode == -7) {
                    if (this.state == 3) {
                        this.menuItems[2] = "Sound Off";
                        this.state = 4;
                        break;
                    }
                }
                break;
        }
    }

    // Breaks the text into lines no wider than the given width and draws the current page of numLines lines
    final void drawWrappedText(Graphics g, String src, int y, int lineHeight, int numLines, int width, BitmapFont font) {
        // Wraps by summing font.charWidth per character. Only this.width and this.height position
        // the result, so every line is centred on the canvas, whatever width the wrap uses.
        // Pagination and arrow drawing follow the wrap, and pageCount is stored for keyPressed.
        int srcLength = src.length();
        int lineWidth = 0;
        int index = -1;
        int lastWhitespace = -1;
        int end = -1;
        int lineStart = 0;
        Vector lines = new Vector();
        // `end` stays -1 until a line break is decided. It then holds the exclusive end index in
        // src of the line being closed, and lineStart is where the next line begins.
        while (++index < srcLength) {
            char c;
            // A newline closes the line right after itself; its width is not counted.
            if ((c = src.charAt(index)) == '\n') {
                end = index + 1;
            } else {
                lineWidth += font.charWidth(c);
                if (c == ' ') {
                    lastWhitespace = index;
                }
            }
            // Once the running width reaches the limit mid-word and a space was seen, the break
            // moves back to just after that space, and index is rewound so the next word is
            // scanned again. Example at 10 px per char, limit 30, "aa bb": the space at index 2
            // brings the width to 30, 'b' follows, so the line is "aa " and scanning resumes at
            // "bb".
            if (end == -1 && lineWidth >= width) {
                if (index < srcLength - 1 && src.charAt(index + 1) != ' ' && src.charAt(index + 1) != '\n' && lastWhitespace > -1) {
                    end = lastWhitespace + 1;
                    index = end - 1;
                } else {
                    // Otherwise the break falls right after the current character: at the end of
                    // the text, before a space or newline, or inside a word with no earlier space
                    // on the line.
                    end = index + 1;
                }
            }
            if (end > 0) {
                int subEnd = end;
                // The newline itself is left out of the stored line.
                if (c == '\n') {
                    subEnd--;
                }
                if (lineStart < subEnd) {
                    // Only one leading space is skipped, which removes the space left after a
                    // break that fell before it.
                    if (src.charAt(lineStart) == ' ') {
                        lines.addElement(src.substring(lineStart + 1, subEnd));
                    } else {
                        lines.addElement(src.substring(lineStart, subEnd));
                    }
                }
                lineStart = end;
                end = -1;
                lastWhitespace = -1;
                lineWidth = 0;
            }
        }
        // Text left after the last break becomes the final line.
        if (lineStart < srcLength) {
            if (src.charAt(lineStart) == ' ') {
                lines.addElement(src.substring(lineStart + 1, srcLength));
            } else {
                lines.addElement(src.substring(lineStart, srcLength));
            }
        }
        String[] tmp = new String[lines.size()];
        lines.copyInto(tmp);
        // Integer division gives, e.g., 19 lines at 8 per page → (18 / 8) + 1 = 3 pages. With no
        // lines, -1 / 8 truncates to 0, so pageCount is still 1.
        this.pageCount = ((tmp.length - 1) / numLines) + 1;
        // Shows lines pageIndex * numLines up to the next numLines, stacked lineHeight apart from
        // y. Positions past the end are left blank, e.g. the third page of 19 lines draws three.
        for (int j = 0; j < numLines; j++) {
            if (j + (this.pageIndex * numLines) < tmp.length) {
                String str = tmp[j + (this.pageIndex * numLines)];
                font.draw(g, str, this.width / 2, (lineHeight * j) + y, this.anchorCenter);
            }
        }
        // A down arrow marks further pages and an up arrow earlier ones; they sit 7 px apart near
        // the bottom so both can show at once.
        if (this.pageIndex < this.pageCount - 1) {
            drawArrow(g, 0, this.width / 2, this.height - 43);
        }
        if (this.pageIndex > 0) {
            drawArrow(g, 1, this.width / 2, this.height - 50);
        }
    }

    /**
     * Draws a white triangle 9 px wide and 5 px tall from nine horizontal lines. Type 0 starts at
     * half-width 4 and narrows to 0 going down (points down); type 1 does the reverse (points up).
     * Other types draw nothing.
     */
    private static void drawArrow(Graphics g, int type, int x, int y) {
        g.setColor(0xFFFFFF);
        int weight;
        int i;
        switch (type) {
            case 0:
                weight = 0;
                // Half-widths i / 2 run 4,3,3,2,2,1,1,0,0 while weight / 2 gives rows
                // 0,0,1,1,2,2,3,3,4, so most rows are drawn twice.
                for (i = 8; i >= 0; i--) {
                    g.drawLine(x - (i / 2), (weight / 2) + y, (i / 2) + x, (weight / 2) + y);
                    weight++;
                }
                return;
            case 1:
                weight = 0;
                for (i = 0; i < 9; i++) {
                    g.drawLine(x - (i / 2), (weight / 2) + y, (i / 2) + x, (weight / 2) + y);
                    weight++;
                }
                return;
            default:
                return;
        }
    }

    // Maps touches on the on-screen keypad below the display to key codes
    public final void pointerPressed(int x, int y) {
        // Touches outside the rectangle from (0, height) with size width × height are ignored, as
        // is any touch while one is already held, so only one slot is active at a time.
        if (!RectUtil.contains(x, y, 0, this.height, this.width, this.height) || this.pointerHeld) {
            return;
        }
        // The two lower rows come first: slots 7–11 map to keys 0–4 and slots 12–16 to keys 5–9.
        if (RectUtil.contains(x, y, this.buttonX[7], this.buttonY[7], this.buttonSize[7], 70)) {
            this.pressedKeyCode = KEY_NUM0;
            this.pointerHeld = true;
            this.pressedIndex = 7;
        } else if (RectUtil.contains(x, y, this.buttonX[8], this.buttonY[8], this.buttonSize[8], 70)) {
            this.pressedKeyCode = KEY_NUM1;
            this.pointerHeld = true;
            this.pressedIndex = 8;
        } else if (RectUtil.contains(x, y, this.buttonX[9], this.buttonY[9], this.buttonSize[9], 70)) {
            this.pressedKeyCode = KEY_NUM2;
            this.pointerHeld = true;
            this.pressedIndex = 9;
        } else if (RectUtil.contains(x, y, this.buttonX[10], this.buttonY[10], this.buttonSize[10], 70)) {
            this.pressedKeyCode = KEY_NUM3;
            this.pointerHeld = true;
            this.pressedIndex = 10;
        } else if (RectUtil.contains(x, y, this.buttonX[11], this.buttonY[11], this.buttonSize[11], 70)) {
            this.pressedKeyCode = KEY_NUM4;
            this.pointerHeld = true;
            this.pressedIndex = 11;
        } else if (RectUtil.contains(x, y, this.buttonX[12], this.buttonY[12], this.buttonSize[12], 70)) {
            this.pressedKeyCode = KEY_NUM5;
            this.pointerHeld = true;
            this.pressedIndex = 12;
        } else if (RectUtil.contains(x, y, this.buttonX[13], this.buttonY[13], this.buttonSize[13], 70)) {
            this.pressedKeyCode = KEY_NUM6;
            this.pointerHeld = true;
            this.pressedIndex = 13;
        } else if (RectUtil.contains(x, y, this.buttonX[14], this.buttonY[14], this.buttonSize[14], 70)) {
            this.pressedKeyCode = KEY_NUM7;
            this.pointerHeld = true;
            this.pressedIndex = 14;
        } else if (RectUtil.contains(x, y, this.buttonX[15], this.buttonY[15], this.buttonSize[15], 70)) {
            this.pressedKeyCode = KEY_NUM8;
            this.pointerHeld = true;
            this.pressedIndex = 15;
        } else if (RectUtil.contains(x, y, this.buttonX[16], this.buttonY[16], this.buttonSize[16], 70)) {
            this.pressedKeyCode = KEY_NUM9;
            this.pointerHeld = true;
            this.pressedIndex = 16;
        } else if (RectUtil.contains(x, y, this.buttonX[0], this.buttonY[0], this.buttonSize[0], 70)) {
            this.pressedKeyCode = KEY_STAR;
            this.pointerHeld = true;
            this.pressedIndex = 0;
        } else if (RectUtil.contains(x, y, this.buttonX[2], this.buttonY[2], this.buttonSize[2], 70)) {
            this.pressedKeyCode = KEY_POUND;
            this.pointerHeld = true;
            this.pressedIndex = 2;
        } else if (RectUtil.contains(x, y, this.buttonX[3], this.buttonY[3], this.buttonSize[3], 70)) {
            this.pressedKeyCode = KEY_NUM4;
            this.pointerHeld = true;
            this.pressedIndex = 3;
        } else if (RectUtil.contains(x, y, this.buttonX[4], this.buttonY[4], this.buttonSize[4], 70)) {
            this.pressedKeyCode = KEY_NUM2;
            this.pointerHeld = true;
            this.pressedIndex = 4;
        } else if (RectUtil.contains(x, y, this.buttonX[5], this.buttonY[5], this.buttonSize[5], 70)) {
            this.pressedKeyCode = KEY_NUM8;
            this.pointerHeld = true;
            this.pressedIndex = 5;
        } else if (RectUtil.contains(x, y, this.buttonX[6], this.buttonY[6], this.buttonSize[6], 70)) {
            this.pressedKeyCode = KEY_NUM6;
            this.pointerHeld = true;
            this.pressedIndex = 6;
        } else if (RectUtil.contains(x, y, this.buttonX[1], this.buttonY[1], this.buttonSize[1], 70)) {
            this.pressedKeyCode = KEY_NUM5;
            this.pointerHeld = true;
            this.pressedIndex = 1;
        }
    }

    /**
     * Only a release after an accepted touch does anything. The stored code is replayed through
     * keyPressed and keyReleased, so touch input follows the same path as hardware keys.
     */
    public final void pointerReleased(int x, int y) {
        if (!this.pointerHeld) {
            return;
        }
        this.pointerHeld = false;
        keyPressed(this.pressedKeyCode);
        keyReleased(this.pressedKeyCode);
    }

    /**
     * Reloads the menu background and both button images before the story screen. If one load
     * throws, the later fields keep their previous images.
     */
    final void loadImages() {
        try {
            Image.createImage("/p.png");
            this.menuBackground = Image.createImage("/menu.png");
            this.button = Image.createImage("/btn1.png");
            this.buttonSelected = Image.createImage("/btn2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the music when the canvas is shown again, but only if the sound label says it is
     * on.
     */
    public final void showNotify() {
        if (this.menuItems[2].equals("Sound On")) {
            try {
                this.player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the music whenever the canvas is hidden, so it does not keep playing under the game
     * canvas or other screens; failures are printed and ignored.
     */
    public final void hideNotify() {
        try {
            this.player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
