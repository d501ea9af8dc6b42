import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every level, physics and screen value lives in instance fields shared by paint, moveGirl,
 * resetLevel and the input callbacks, so the callbacks steer the game only by setting fields that
 * the next paint acts on.
 */
public final class LevelCanvas extends Canvas
{
    /**
     * Supplies the screen size, fonts, frame counter (repaintTask.frame), display, menu canvas and
     * score form; that frame counter paces every animation, the clock and the table-served banner.
     */
    private Gmidlet midlet;

    /**
     * Top-left anchor, used for sprites, HUD parts and the left-aligned labels on the score
     * breakdown.
     */
    private int imageAnchor = (Graphics.TOP | Graphics.LEFT);
    /**
     * Centre anchor, used for text and also for the splash images and buttons placed at a
     * screen-centre point.
     */
    private int textAnchor = (Graphics.VCENTER | Graphics.HCENTER);

    /**
     * World start positions, indexed together with initialY: entries 0 to 11 seed objectX for the
     * twelve scenery images, and 12 to 18 are girl, cow, cow2, windmill, main, hit and shot in
     * that order. They are unshifted world coordinates; resetLevel subtracts the sky-to-screen
     * height difference from every Y.
     */
    private int[] initialX = {
        0,
        -80,
        -87,
        189,
        193,
        378,
        368,
        328,
        125,
        38,
        -28,
        -117,
        155,
        386,
        253,
        35,
        253,
        279,
        307
    };
    /**
     * Same indexing as initialX; entry 0 places the sky at the world origin, which is why
     * objectX[0] and objectY[0] alone are checked against the scroll limits.
     */
    private int[] initialY = {
        0,
        -50,
        326,
        380,
        447,
        444,
        458,
        367,
        454,
        429,
        455,
        453,
        542,
        500,
        492,
        221,
        453,
        457,
        453
    };

    /**
     * Current screen positions of the scenery images, one per backgroundSprites entry; scrollWorld
     * shifts them and paint culls against them. Entry 0 is the sky, and its position against
     * screenWidth minus sky width and screenHeight minus sky height bounds every scroll.
     */
    private int[] objectX = new int[12];
    private int[] objectY = new int[12];

    /**
     * Screen position of the player sprite; scrollWorld never moves it, so any caller that scrolls
     * while keeping her fixed in the world adds the same offset to girlX or girlY itself.
     */
    private int girlX = initialX[12];
    private int girlY = initialY[12];

    private int cowX = initialX[13];
    private int cowY = initialY[13];

    private int cow2X = initialX[14];
    private int cow2Y = initialY[14];

    private int windmillX = initialX[15];
    private int windmillY = initialY[15];

    // Set by resetLevel()
    private int mainX;
    private int mainY;

    private int hitX;
    private int hitY;

    private int shotX;
    private int shotY;

    /**
     * Per level (outer index 0 to 19), the x of the first tile of each platform row. Zero marks a
     * row anchored at the left edge, whose last tile gets a right-face collision through
     * floorIndex; any other value marks a row whose first tile gets a left-face collision through
     * sideWallIndex. resetLevel loops over rowCount's row length and reads this table and
     * rowStartY with the same indexes, so their rows must be at least that long.
     */
    private int[][] rowStartX = {
        {
        // 0.
            0, 243},
        {
        // 1.
            376, 1, 331},
        {
        // 2.
            371, 0, 198, 0},
        {
        // 3.
            375, 0, 240, 0, 0},
        {
        // 4.
            420, 0, 295},
        {
        // 5.
            289, 0, 240, 0},
        {
        // 6.
            289, 0, 0, 422, 375},
        {
        // 7.
            0, 327, 375, 0, 335, 0},
        {
        // 8.
            327, 0, 0, 419},
        {
        // 9.
            0, 327, 0, 0, 374},
        {
        // 10.
            327, 0, 0, 466, 0, 420},
        {
        // 11.
            419, 0, 329, 0, 0, 0, 375},
        {
        // 12.
            374, 0, 0, 342, 0},
        {
        // 13.
            0, 378, 0, 342, 0, 336},
        {
        // 14.
            0, 378, 0, 0, 342, 0, 336},
        {
        // 15.
            0, 0, 0, 336, 342, 468, 377},
        {
        // 16.
            0, 0, 0, 336, 287, 332},
        {
        // 17.
            0, 0, 0, 332, 377, 336},
        {
        // 18.
            375, 0, 332, 0, 377, 0, 336},
        {
        // 19.
            374, 0, 332, 0, 377, 0, 336, 0}};

    /**
     * World y of each platform row, indexed [level][row] like rowStartX; every tile in a row
     * shares this y.
     */
    private int[][] rowStartY = {
        // 0.
        {373, 183},
        // 1.
        {378, 326, 178},
        // 2.
        {378, 326, 177, 66},
        // 3.
        {378, 326, 177, 80, 457},
        // 4.
        {381, 326, 178},
        // 5.
        {379, 326, 177, 80},
        // 6.
        {379, 326, 180, 80, 269},
        // 7.
        {447, 380, 269, 216, 120, 80},
        // 8.
        {379, 326, 180, 112},
        // 9.
        {452, 379, 326, 180, 484},
        // 10.
        {379, 326, 180, 44, 433, 483},
        // 11.
        {484, 433, 379, 326, 180, 58, 44},
        // 12.
        {484, 452, 326, 236, 180},
        // 13.
        {470, 364, 342, 236, 180, 104},
        // 14.
        {470, 364, 342, 246, 236, 180, 104},
        // 15.
        {57, 180, 342, 104, 236, 364, 472},
        // 16.
        {410, 283, 133, 104, 236, 341},
        // 17.
        {133, 283, 410, 341, 236, 104},
        // 18.
        {467, 430, 341, 283, 236, 133, 104},
        // 19.
        {480, 438, 341, 303, 236, 187, 104, 73}
    };

    /**
     * Tile count per row. Tiles are numbered in row order across the whole level: in level 0, row
     * 0 gives tiles 0 to 4 at x 0, w, 2w, 3w and 4w (w being the platform image width) and row 1
     * gives tiles 5 to 10 starting at x 243.
     */
    private int[][] rowCount = {
        // 0.
        {5, 6},
        // 1.
        {3, 4, 4},
        // 2.
        {3, 5, 7, 3},
        // 3.
        {3, 4, 6, 3, 2},
        // 4.
        {2, 6, 5},
        // 5.
        {5, 3, 6, 3},
        // 6.
        {5, 3, 6, 2, 3},
        // 7.
        {4, 4, 3, 6, 4, 3},
        // 8.
        {4, 5, 6, 2},
        // 9.
        {1, 4, 4, 8, 3},
        // 10.
        {4, 2, 10, 1, 3, 2},
        // 11.
        {2, 3, 4, 4, 8, 3, 3},
        // 12.
        {3, 4, 5, 4, 5},
        // 13.
        {5, 3, 3, 4, 5, 4},
        // 14.
        {3, 3, 3, 2, 4, 5, 4},
        // 15.
        {2, 5, 6, 4, 4, 1, 3},
        // 16.
        {4, 3, 5, 4, 5, 4},
        // 17.
        {5, 3, 4, 4, 3, 4},
        // 18.
        {3, 5, 4, 3, 3, 5, 4},
        // 19.
        {3, 3, 4, 5, 3, 3, 4, 5}
    };

    /**
     * Per-level barrel x positions; the barrel count comes from this row's length and barrelStartY
     * is read with the same indexes, so the two rows must be equally long. Barrels block from
     * above and from both sides.
     */
    private int[][] barrelStartX = {
        // 0.
        {77, 127, 102},
        // 1.
        {36, 84, 432},
        // 2.
        {323, 371, 403, 453, 18},
        // 3.
        {422, 76, 126, 96, 36},
        // 4.
        {455},
        // 5.
        {0, 50, 59},
        // 6.
        {3, 400, 445},
        // 7.
        {0, 50, 440, 392, 445, 451},
        // 8.
        {439},
        // 9.
        {440, 420, 460},
        // 10.
        {327, 376, 420, 461},
        // 11.
        {327, 376, 420, 461},
        // 12.
        {428, 403, 454},
        // 13.
        {407, 458, 20, 0, 46},
        // 14.
        {0, 46, 32, 3, 55},
        // 15.
        {16, 18, 169, 140, 192},
        // 16.
        {53, 26, 73},
        // 17.
        {25, 40, 97},
        // 18.
        {25, 406, 448, 399, 453},
        // 19.
        {25, 426, 406, 448, 51, 27, 81, 437}
    };

    /**
     * Barrel y positions in unshifted world coordinates, matching barrelStartX entry for entry.
     */
    private int[][] barrelStartY = {
        // 0.
        {333, 333, 293},
        // 1.
        {288, 288, 341},
        // 2.
        {140, 140, 346, 346, 33},
        // 3.
        {341, 288, 288, 253, 42},
        // 4.
        {343},
        // 5.
        {44, 44, 289},
        // 6.
        {286, 232, 232},
        // 7.
        {44, 44, 83, 231, 231, 341},
        // 8.
        {75},
        // 9.
        {305, 341, 341},
        // 10.
        {343, 343, 343, 343},
        // 11.
        {343, 343, 343, 343},
        // 12.
        {410, 444, 444},
        // 13.
        {324, 324, 269, 303, 303},
        // 14.
        {303, 303, 395, 434, 434},
        // 15.
        {18, 304, 266, 305, 307},
        // 16.
        {55, 93, 93},
        // 17.
        {95, 374, 374},
        // 18.
        {95, 198, 198, 430, 430},
        // 19.
        {35, 157, 198, 198, 359, 401, 399, 441}
    };

    /**
     * Sheep positions; sheep are only drawn and animated, and paint runs no collision test against
     * them.
     */
    private int[][] sheepStartX = {
        // 0.
        {459},
        // 1.
        {400},
        // 2.
        {284},
        // 3.
        {459, 379, 32},
        // 4.
        {428},
        // 5.
        {16, 459},
        // 6.
        {220, 451},
        // 7.
        {226, 400, 51, 89, 126},
        // 8.
        {220, 471},
        // 9.
        {9, 373, 409, 441, 472},
        // 10.
        {27, 54, 471, 19, 50, 71, 104, 436, 468},
        // 11.
        {30, 58, 87, 426, 12, 436, 468, 19, 50, 71, 104},
        // 12.
        {156, 189, 173, 374},
        // 13.
        {156, 189, 107, 177, 354},
        // 14.
        {26, 354},
        // 15.
        {84, 474, 478, 189, 156, 354},
        // 16.
        {354, 189, 156, 478, 5},
        // 17.
        {5, 478, 354},
        // 18.
        {354, 478, 13},
        // 19.
        {354, 12, 478, 396}
    };

    private int[][] sheepStartY = {
        // 0.
        {162},
        // 1.
        {359},
        // 2.
        {156},
        // 3.
        {162, 360, 441},
        // 4.
        {357},
        // 5.
        {306, 159},
        // 6.
        {161, 59},
        // 7.
        {199, 100, 432, 432, 432},
        // 8.
        {162, 358},
        // 9.
        {432, 363, 465, 465, 465},
        // 10.
        {306, 306, 26, 416, 416, 416, 416, 465, 465},
        // 11.
        {39, 39, 39, 26, 307, 465, 465, 416, 416, 416, 416},
        // 12.
        {160, 162, 308, 464},
        // 13.
        {160, 160, 323, 452, 84},
        // 14.
        {226, 84},
        // 15.
        {324, 347, 215, 162, 160, 84},
        // 16.
        {84, 115, 115, 321, 391},
        // 17.
        {391, 321, 84},
        // 18.
        {84, 321, 412},
        // 19.
        {84, 285, 321, 460}
    };

    /**
     * Positions of the clap sprites, which like the sheep are drawn but never collide; clapStartY
     * must match these rows in length.
     */
    private int[][] clapStartX = {
        // 0.
        {346},
        // 1.
        {354},
        // 2.
        {101},
        // 3.
        {363},
        // 4.
        {128, 317},
        // 5.
        {363, 381},
        // 6.
        {117, 381},
        // 7.
        {130, 381},
        // 8.
        {395, 22, 117},
        // 9.
        {22, 64, 163},
        // 10.
        {64, 163, 307},
        // 11.
        {91, 64, 163},
        // 12.
        {64, 22, 40, 409},
        // 13.
        {26, 409, 64, 390},
        // 14.
        {431, 409, 64, 390},
        // 15.
        {64, 390, 409, 430},
        // 16.
        {84, 399, 6, 399, 390},
        // 17.
        {399, 6, 425, 87, 390},
        // 18.
        {44, 6, 399, 390, 87},
        // 19.
        {87, 9, 43, 390, 399}
    };

    private int[][] clapStartY = {
        // 0.
        {138},
        // 1.
        {136},
        // 2.
        {279},
        // 3.
        {136},
        // 4.
        {278, 132},
        // 5.
        {136, 334},
        // 6.
        {138, 334},
        // 7.
        {175, 334},
        // 8.
        {331, 282, 138},
        // 9.
        {287, 137, 137},
        // 10.
        {137, 137, 137},
        // 11.
        {283, 137, 137},
        // 12.
        {137, 285, 410, 191},
        // 13.
        {429, 191, 137, 63},
        // 14.
        {320, 191, 137, 63},
        // 15.
        {137, 63, 191, 428},
        // 16.
        {371, 296, 239, 191, 63},
        // 17.
        {296, 239, 191, 87, 63},
        // 18.
        {386, 239, 296, 63, 87},
        // 19.
        {27, 143, 259, 63, 296}
    };

    /**
     * Table positions per level. A row's length is the number of tables that must be served to
     * finish that level, and resetLevel places a pair of markers above each table from these
     * positions.
     */
    private int[][] tableStartX = {
        // 0.
        {289},
        // 1.
        {461},
        // 2.
        {43},
        // 3.
        {305},
        // 4.
        {69, 425},
        // 5.
        {305, 321},
        // 6.
        {66, 321},
        // 7.
        {72, 338},
        // 8.
        {349, 121, 66},
        // 9.
        {121, 264, 17},
        // 10.
        {17, 259, 413},
        // 11.
        {47, 17, 259},
        // 12.
        {17, 121, 136, 362},
        // 13.
        {125, 362, 17, 472},
        // 14.
        {388, 362, 17, 472},
        // 15.
        {17, 472, 362, 396},
        // 16.
        {471, 352, 352, 89, 43},
        // 17.
        {352, 89, 384, 178, 472},
        // 18.
        {472, 178, 89, 352, 119},
        // 19.
        {178, 472, 87, 153, 352}
    };

    private int[][] tableStartY = {
        // 0.
        {178},
        // 1.
        {174},
        // 2.
        {324},
        // 3.
        {171},
        // 4.
        {321, 175},
        // 5.
        {171, 375},
        // 6.
        {174, 374},
        // 7.
        {210, 378},
        // 8.
        {374, 319, 174},
        // 9.
        {321, 176, 176},
        // 10.
        {176, 176, 176},
        // 11.
        {322, 176, 176},
        // 12.
        {173, 321, 449, 230},
        // 13.
        {465, 230, 176, 101},
        // 14.
        {363, 230, 176, 101},
        // 15.
        {176, 101, 230, 469},
        // 16.
        {101, 230, 335, 280, 406},
        // 17.
        {335, 280, 232, 130, 101},
        // 18.
        {101, 130, 280, 335, 426},
        // 19.
        {70, 101, 183, 301, 335}
    };

    /**
     * Per level, up to eight tile indexes, each the first tile of a row with a non-zero start x,
     * whose left face blocks the girl; unused slots hold -1, which matches no tile. Eight slots
     * are enough because no level has more than eight rows.
     */
    private int[][] sideWallIndex = new int[20][8];

    /**
     * Per level, the last tile index of each row starting at x 0; that tile's right face blocks
     * the girl. resetLevel fills it alongside sideWallIndex, with -1 in unused slots.
     */
    private int[][] floorIndex = new int[20][8];
    /**
     * Index of the keypad button held by the current touch; paint draws that button's lit image
     * while pointerDown is true.
     */
    private int pressedIndex;
    /**
     * Key code the held keypad button stands for; pointerPressed sends it to keyPressed and
     * pointerReleased sends it to keyReleased, so a touch behaves like a held key.
     */
    private int pressedKey;
    /**
     * Seventeen keypad buttons in four rows: three at y 360 (widths 90, 180 and 90), four of width
     * 90 at y 430, and two rows of five 72-wide buttons at y 500 and 570. Each row spans x 0 to
     * 360; buttonY and buttonWidth share these indexes and pointerPressed uses a fixed height of
     * 70.
     */
    private int[] buttonX = {0, 90, 270, 0, 90, 180, 270, 0, 72, 144, 216, 288, 0, 72, 144, 216, 288};
    private int[] buttonY = {360, 360, 360, 430, 430, 430, 430, 500, 500, 500, 500, 500, 570, 570, 570, 570, 570};
    private int[] buttonWidth = {90, 180, 90, 90, 90, 90, 90, 72, 72, 72, 72, 72, 72, 72, 72, 72, 72};
    /**
     * True from a press that landed on a keypad button until the touch ends or the canvas is
     * hidden; while it is true, further presses are ignored.
     */
    private boolean pointerDown;
    /**
     * Lit and unlit image per keypad button, loaded in the constructor from files numbered 1 to
     * 17.
     */
    private Image[] keypadOnImages = new Image[buttonWidth.length];
    private Image[] keypadOffImages = new Image[buttonWidth.length];

    /**
     * Per-tile screen positions, rebuilt by resetLevel for the current level and shifted by
     * scrollWorld; collision tests and drawing read them directly.
     */
    private int[] platformX;
    private int[] platformY;
    private int[] barrelX;
    private int[] barrelY;
    private int[] sheepX;
    private int[] sheepY;
    private int[] clapX;
    private int[] clapY;
    private int[] tableX;
    private int[] tableY;
    /**
     * Positions of the two markers drawn above each table during the intro pan, arrowImage at the
     * right pair and landHereImage at the left pair.
     */
    private int[] arrowLeftX;
    private int[] arrowLeftY;
    private int[] arrowRightX;
    private int[] arrowRightY;
    /**
     * Per table, 0 while waiting and 1 once served; the serving check skips entries that are 1.
     */
    private int[] tableDone;
    /**
     * Sum of the level's row counts, used to size platformX and platformY.
     */
    private int platformCount;
    /**
     * Per table, whether the girl overlapped it at the start of this frame's table pass; set back
     * to false when the landing was hard enough to cost health.
     */
    private boolean[] tableHit;

    /**
     * Animation frame sets whose lengths, fixed in loadImages, are the wrap limits used by the
     * frame counters: 11 for the windmill, 5 sheep, 4 per cow, 2 each for main, hit, shot and
     * clap, and 9 per girl direction.
     */
    private Image[] windmillFrames;
    private Image[] cowFrames;
    private Image[] cow2Frames;
    private Image[] mainFrames;
    private Image[] hitFrames;
    private Image[] shotFrames;
    private Image[] sheepFrames;
    /**
     * Twelve scenery images drawn at objectX and objectY; entry 0 is the sky, whose width and
     * height define the scrollable world.
     */
    private Image[] backgroundSprites;
    private Image[] girlFrontFrames;
    private Image[] girlLeftFrames;
    private Image[] girlRightFrames;
    private Image[] clapFrames;

    /**
     * Clock digit images, indexed directly by digit value 0 to 9.
     */
    private Image[] digitFrames;

    private Image platformImage;
    private Image barrelImage;

    /**
     * HUD panel and bars; drawHud clips each bar to a width proportional to fuel out of 300 and
     * health out of 100.
     */
    private Image panelBackground;
    private Image fuelBar;
    private Image healthBar;

    private Image lifeFullImage;
    private Image lifeEmptyImage;

    private Image timerDot;

    private Image tableImage;
    private Image arrowImage;
    private Image landHereImage;

    private Image winImage;
    private Image loseImage;

    private Image promptImage;

    /**
     * Game area size from the midlet; pointerPressed treats the band from y = screenHeight
     * downward as the keypad.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Pixels moved per paint during the intro pan; resetLevel sets it to 14.
     */
    private int stepSize;
    /**
     * Intro pan phase: 0 pans up to the world top, 1 right to the world's right edge, 2 back down,
     * 3 back left, after which play begins.
     */
    private int scrollState = 0;
    /**
     * Player animation frame: 0 to 5 are used only for the front-facing thrust-up pose and 6 to 8
     * for every other pose; moveGirl forces it into the matching range each frame.
     */
    private int girlFrame;
    private int windmillFrame;
    private int sheepFrame;
    private int clapFrame;
    private int cowFrame;

    /**
     * Screen mode: 0 intro pan, 1 play, 2 life-lost screen, 3 lose image and then final score
     * menu, 4 level-won image, 5 level score breakdown. It is not private, so other classes in the
     * package can read or set it.
     */
    int gameState = 0;
    /**
     * Level clock, advanced by drawClock once every ten frame-counter values outside the intro;
     * elapsed seconds are subtracted in the level score.
     */
    int seconds;
    int minutes;
    /**
     * Counts paint calls in states 3 and 4 so their images are held for 30 paints.
     */
    private int stateFrames;

    /**
     * Per-frame speed change while a direction key is held: accelLeft -2, accelRight +2, jumpAccel
     * -2 (negative y is up); each returns to zero on release.
     */
    private int accelLeft;
    private int accelRight;
    private int jumpAccel;

    /**
     * Size of every thrust; keyPressed negates it for the rightward thrust.
     */
    private int accelStep = -2;

    /**
     * Added to verticalSpeed each frame only while airborne, so holding up in flight gives a net
     * change of -1 per frame.
     */
    private int gravity = 1;
    private int verticalSpeed;
    private int horizontalSpeed;
    /**
     * The cap is checked before thrust or gravity is added, so a speed can pass it by one step:
     * -12 plus a -2 thrust reaches -14, after which no more thrust is added.
     */
    private int maxSpeed = 12;

    /**
     * Raised by a hit against a tile's underside; moveGirl reverses verticalSpeed once and clears
     * it.
     */
    private int bounceFlag;
    /**
     * Remembers that hideNotify paused a game that was running, so showNotify resumes only in that
     * case and a pause the player chose survives hiding.
     */
    private int resumeFlag = 0;

    boolean paused;
    /**
     * 1 in flight and 0 when resting with zero vertical speed on the ground line, a tile, a barrel
     * or a table; paint recomputes it every play frame before moveGirl, which applies gravity only
     * when it is 1 and ground friction only when it is 0.
     */
    private int airborne = 0;

    /**
     * Restored to 100 for each level and reduced by damage (3) per collision, so the 34th hit
     * takes it from 1 to -2 and costs a life.
     */
    private int health = 100;
    /**
     * Restored to 300 for each level and reduced by fuelUse per frame while any thrust key is
     * held, so 300 thrusting frames empty it.
     */
    private int fuel = 300;
    int lives = 3;

    private int damage = 3;
    private int fuelUse = 1;

    /**
     * Current level, 0 to 19, indexing every per-level table; finishing level 19 ends the game.
     */
    int levelIndex = 0;
    /**
     * Score of the last finished level, shown on the breakdown screen and added to totalScore.
     */
    private int levelScore;
    int totalScore;

    /**
     * 1 while the table-served banner may show; cleared once the frame counter passes 30.
     */
    private int messageFlag = 0;
    /**
     * Tables served on this level; the level is won when it equals the number of tables.
     */
    private int tablesServed = 0;

    /**
     * Shown on the life-lost screen when fuel, not health, ran out.
     */
    private String crashText = "Bertha crashes to the  ground!";
    /**
     * Shown on the life-lost screen when health ran out with fuel left.
     */
    private String retryText = "Fly again!";
    private String hurryText = "Hurry, zip to the next table where thirsty customers await.";

    private String currentMessage;

    /**
     * MIDI player, prefetched in the constructor and started when a table is served with sound on.
     */
    private Player player;
    private InputStream midiStream;
    /**
     * Selected button on the final score screen: 0 for Submit Score, 1 for Menu; UP and DOWN wrap
     * between the two.
     */
    private int menuIndex;

    /**
     * Takes the screen size from the midlet, loads the keypad images and prepares the MIDI player;
     * level images are not loaded here, so loadImages and then resetLevel must run before the
     * canvas is painted.
     */
    public LevelCanvas(Gmidlet gmidlet)
    {
        midlet = gmidlet;
        screenHeight = gmidlet.screenHeight;
        screenWidth = gmidlet.screenWidth;
        // A keypad image that fails to load is only printed, leaving that button's entry null.
        for (int i = 0; i < keypadOnImages.length; i++)
        {
            try
            {
                keypadOnImages[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_1.png");
                keypadOffImages[i] = Image.createImage("/keypad/keypad_" + (i + 1) + "_0.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        midiStream = getClass().getResourceAsStream("/poop.mid");
        try
        {
            // prefetch acquires the player's resources up front so a later start has less to do;
            // if createPlayer throws, player stays null, and any failure is only printed.
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.prefetch();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (MediaException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the current level from the per-level tables and restores health, fuel, speeds,
     * level score, served tables and the pan phase. It reads platformImage and backgroundSprites,
     * so loadImages must have run first; the clock, lives, totalScore and any held-key thrust are
     * left as they are.
     */
    final void resetLevel()
    {
        // All eight slots of this level are set to -1 first so indexes from an earlier build
        // cannot match a tile.
        for (int i = 0; i < sideWallIndex[levelIndex].length; i++)
        {
            sideWallIndex[levelIndex][i] = -1;
            floorIndex[levelIndex][i] = -1;
        }
        // Tiles are numbered in row order. For level 0: row 0 starts at x 0, so once its five
        // tiles take the count to 4, floorIndex gets 4; row 1 starts at 243, so sideWallIndex gets
        // 5 before its six tiles take the count to 10.
        int tileIndex = -1;
        int wallCount = 0;
        int floorCount = 0;
        for (int row = 0; row < rowCount[levelIndex].length; row++)
        {
            if (rowStartX[levelIndex][row] != 0)
            {
                // tileIndex + 1 is the number the row's first tile is about to receive.
                sideWallIndex[levelIndex][wallCount] = tileIndex + 1;
                wallCount++;
            }
            for (int k = 0; k < rowCount[levelIndex][row]; k++)
            {
                tileIndex++;
            }
            if (rowStartX[levelIndex][row] == 0)
            {
                floorIndex[levelIndex][floorCount] = tileIndex;
                floorCount++;
            }
        }
        tablesServed = 0;
        paused = false;
        platformCount = 0;
        levelScore = 0;
        scrollState = 0;
        health = 100;
        fuel = 300;
        horizontalSpeed = 0;
        verticalSpeed = 0;
        airborne = 0;
        for (int i = 0; i < rowCount[levelIndex].length; i++)
        {
            this.platformCount += rowCount[levelIndex][i];
        }
        this.platformX = new int[this.platformCount];
        this.platformY = new int[this.platformCount];
        int j = 0;
        for (int i = 0; i < rowCount[levelIndex].length; i++)
        {
            for (int k = 0; k < rowCount[levelIndex][i]; k++)
            {
                // Tiles in a row sit edge to edge: the k-th tile is k platform widths right of the
                // row start.
                this.platformX[j] = (rowStartX[levelIndex][i] + (k * platformImage.getWidth()));
                this.platformY[j] = rowStartY[levelIndex][i];
                j++;
            }
        }
        // Marker offsets shrink as the screen grows: on a 360 by 360 screen the right marker sits
        // 10 right of and 16 above the table (3600/360 and 6080/360 truncated), and the left
        // marker a further 5 left and 13 up.
        j = tableStartX[levelIndex].length;
        arrowRightX = new int[j];
        arrowRightY = new int[j];
        arrowLeftX = new int[j];
        arrowLeftY = new int[j];
        tableX = new int[j];
        tableY = new int[j];
        tableHit = new boolean[j];
        tableDone = new int[j];
        for (int i = 0; i < j; i++)
        {
            tableX[i] = tableStartX[levelIndex][i];
            tableY[i] = tableStartY[levelIndex][i];
            arrowRightX[i] = (tableX[i] + (3600 / screenWidth));
            arrowRightY[i] = (tableY[i] - (6080 / screenHeight));
            arrowLeftX[i] = (arrowRightX[i] - (1920 / screenWidth));
            arrowLeftY[i] = (arrowRightY[i] - (4800 / screenHeight));
        }
        j = barrelStartX[levelIndex].length;
        barrelX = new int[j];
        barrelY = new int[j];
        for (int i = 0; i < j; i++)
        {
            barrelX[i] = barrelStartX[levelIndex][i];
            barrelY[i] = barrelStartY[levelIndex][i];
        }
        j = clapStartX[levelIndex].length;
        clapX = new int[j];
        clapY = new int[j];
        for (int i = 0; i < j; i++)
        {
            clapX[i] = clapStartX[levelIndex][i];
            clapY[i] = clapStartY[levelIndex][i];
        }
        j = sheepStartX[levelIndex].length;
        sheepX = new int[j];
        sheepY = new int[j];
        for (int i = 0; i < j; i++)
        {
            sheepX[i] = sheepStartX[levelIndex][i];
            sheepY[i] = sheepStartY[levelIndex][i];
        }
        // Scenery and the named sprites go back to their initialX and initialY places before the
        // height shift below.
        for (int i = 0; i < objectX.length; i++)
        {
            objectX[i] = initialX[i];
            objectY[i] = initialY[i];
        }
        girlX = initialX[12];
        girlY = initialY[12];
        cowX = initialX[13];
        cowY = initialY[13];
        cow2X = initialX[14];
        cow2Y = initialY[14];
        windmillX = initialX[15];
        windmillY = initialY[15];
        mainX = initialX[16];
        mainY = initialY[16];
        hitX = initialX[17];
        hitY = initialY[17];
        shotX = initialX[18];
        shotY = initialY[18];
        stepSize = 14;
        // Every Y is shifted by the sky height minus the screen height, which makes objectY[0]
        // equal screenHeight minus the sky height, so the level opens with the bottom of the world
        // on the bottom of the screen.
        for (int i = 0; i < objectY.length; i++)
        {
            objectY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        for (int i = 0; i < platformY.length; i++)
        {
            platformY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        for (int i = 0; i < barrelY.length; i++)
        {
            barrelY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        for (int i = 0; i < sheepY.length; i++)
        {
            sheepY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        for (int i = 0; i < clapY.length; i++)
        {
            clapY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        for (int i = 0; i < tableX.length; i++)
        {
            tableY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
            arrowRightY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
            arrowLeftY[i] -= (backgroundSprites[0].getHeight() - screenHeight);
        }
        girlY -= (backgroundSprites[0].getHeight() - screenHeight);
        cowY -= (backgroundSprites[0].getHeight() - screenHeight);
        cow2Y -= (backgroundSprites[0].getHeight() - screenHeight);
        mainY -= (backgroundSprites[0].getHeight() - screenHeight);
        windmillY -= (backgroundSprites[0].getHeight() - screenHeight);
        hitY -= (backgroundSprites[0].getHeight() - screenHeight);
        shotY -= (backgroundSprites[0].getHeight() - screenHeight);
        for (int i = 0; i < tableDone.length; i++)
        {
            tableDone[i] = 0;
        }
    }

    /**
     * Both draws the frame and advances the game. In play, each call resolves collisions, updates
     * airborne, moves the girl through moveGirl, drains fuel, checks served tables and decides
     * whether the level is won or a life lost; the other states draw their screens and count their
     * hold time.
     */
    protected final void paint(Graphics graphics)
    {
        // The keypad is drawn before the clip is set to the game area, with only the button held
        // by the current touch shown lit.
        for (int i = 0; i < keypadOnImages.length; i++)
        {
            if ((pointerDown) && (pressedIndex == i))
            {
                graphics.drawImage(keypadOnImages[i], buttonX[i], buttonY[i], imageAnchor);
            }
            else
            {
                graphics.drawImage(keypadOffImages[i], buttonX[i], buttonY[i], imageAnchor);
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch (gameState)
        {
            case 0:
                if (!paused)
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    drawHud(graphics);
                    // Each scenery image is drawn only when some part of it lies on screen.
                    for (int i = 0; i < backgroundSprites.length; i++)
                    {
                        if ((objectX[i] + backgroundSprites[i].getWidth() > 0) && (objectX[i] < screenWidth) && (objectY[i] < screenHeight) && (objectY[i] + backgroundSprites[i].getHeight() > 0))
                        {
                            graphics.drawImage(backgroundSprites[i], objectX[i], objectY[i], imageAnchor);
                        }
                    }
                    drawWindmill(graphics);
                    drawObstacles(graphics);
                    drawCows(graphics);
                    moveGirl(graphics);
                    drawClock(graphics);
                    // Intro pan, one step per paint: the view moves up, right, down and left in
                    // turn, then play starts. The girl is shifted with every step so she keeps her
                    // place in the world.
                    switch (scrollState)
                    {
                        case 0:
                            // Steps of stepSize continue until objectY[0] is no longer negative,
                            // which brings the top of the world into view.
                            if (objectY[0] < 0)
                            {
                                scrollWorld(0, -stepSize);
                                girlY += stepSize;
                            }
                            else
                            {
                                scrollState = 1;
                            }
                            break;

                        case 1:
                            // Pans right while a full step keeps the sky's right edge at or beyond
                            // the screen's. Otherwise the next branch takes only the remainder:
                            // with a 480-wide sky on a 360-wide screen the limit is -120, and from
                            // -112 the delta is 480 - 360 - 112 = 8, landing exactly on -120.
                            if ((objectX[0] > screenWidth - backgroundSprites[0].getWidth()) && (objectX[0] - stepSize > screenWidth - backgroundSprites[0].getWidth()))
                            {
                                scrollWorld(stepSize, 0);
                                girlX -= stepSize;
                            }
                            else if (objectX[0] > screenWidth - backgroundSprites[0].getWidth())
                            {
                                int delta = backgroundSprites[0].getWidth() - screenWidth + objectX[0];
                                scrollWorld(delta, 0);
                                girlX -= delta;
                            }
                            else
                            {
                                scrollState = 2;
                            }
                            break;

                        case 2:
                            // Pans back down in full steps until the sky's bottom is at or above
                            // the screen bottom.
                            if (objectY[0] > screenHeight - backgroundSprites[0].getHeight())
                            {
                                scrollWorld(0, stepSize);
                                girlY -= stepSize;
                            }
                            else
                            {
                                scrollState = 3;
                            }
                            break;

                        case 3:
                            // Pans back left, ending with a partial step of -objectX[0] so the
                            // sky's left edge stops at x 0; from -9 it scrolls by 9 instead of 14.
                            if ((objectX[0] < 0) && (objectX[0] + stepSize < 0))
                            {
                                scrollWorld(-stepSize, 0);
                                girlX += stepSize;
                            }
                            else if (objectX[0] < 0)
                            {
                                int delta = -objectX[0];
                                scrollWorld(-delta, 0);
                                girlX += delta;
                            }
                            else
                            {
                                // The pan is over and the next paint runs play, with the view back
                                // at the world's lower left.
                                gameState = 1;
                            }
                            break;
                    }
                    // Drawn again last so the HUD sits above the scene.
                    drawHud(graphics);
                }
                else
                {
                    // While paused, the frame draws only a black band with PAUSE and no game state
                    // changes.
                    graphics.setColor(0x00000000);
                    graphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                    midlet.font14.draw(graphics, "PAUSE", screenWidth / 2, screenHeight / 2, textAnchor);
                }
                break;

            // Play. The life continues while health and fuel are both positive; otherwise the else
            // branch charges a life.
            case 1:
                if ((health > 0) && (fuel > 0))
                {
                    if (!paused)
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Tile pass: for each tile, the vertical responses (underside hit or
                        // landing) come first and end the whole pass on a hit; then the side
                        // responses run for tiles listed in floorIndex or sideWallIndex.
                        for (int i = 0; i < platformX.length; i++)
                        {
                            boolean hitNow = overlaps(girlX, girlY, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());

                            boolean hitNext = overlaps(girlX, girlY + verticalSpeed, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());
                            // Equivalent to hitNow || hitNext: she touches the tile now or will
                            // after this frame's vertical step.
                            if ((!hitNow && hitNext) || hitNow)
                            {
                                // Underside hit: her top is at or below the tile's top and the
                                // step keeps it at or above the tile's bottom, so she is placed
                                // just below the tile and bounceFlag has moveGirl reverse her
                                // speed. The break ends the whole pass, so later tiles, including
                                // their side checks, are not tested this frame.
                                if ((girlY + verticalSpeed <= platformY[i] + platformImage.getHeight()) && (girlY >= platformY[i]))
                                {
                                    girlY = (platformY[i] + platformImage.getHeight());
                                    bounceFlag = 1;
                                    health -= damage;
                                    break;
                                }
                                // Landing: her bottom is at or above the tile top now and at or
                                // below it after the step. Because overlaps counts touching edges,
                                // a girl resting on a tile with speed 0 passes this test on every
                                // frame and is placed back on it.
                                if ((girlY + girlFrontFrames[0].getHeight() <= platformY[i]) && (girlY + girlFrontFrames[0].getHeight() + verticalSpeed >= platformY[i]))
                                {
                                    girlY = (platformY[i] - girlFrontFrames[0].getHeight());
                                    // Faster than 3 she rebounds at full speed and takes damage,
                                    // so 5 becomes -5; at 3 or less she stops.
                                    if (Math.abs(verticalSpeed) > 3)
                                    {
                                        verticalSpeed = -verticalSpeed;
                                        health -= damage;
                                        break;
                                    }
                                    verticalSpeed = 0;
                                    break;
                                }
                            }
                            // Right-face check, only for the tile listed in floorIndex; the -1
                            // slots never equal i.
                            for (int j = 0; j < floorIndex[levelIndex].length; j++)
                            {
                                if (i != floorIndex[levelIndex][j])
                                {
                                    continue;
                                }
                                hitNow = overlaps(girlX, girlY, girlFrontFrames[0].getWidth(), girlRightFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());

                                hitNext = overlaps(girlX + horizontalSpeed, girlY, girlFrontFrames[0].getWidth(), girlRightFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());
                                // Skips unless she overlaps the tile now or after the horizontal
                                // step, is not wholly right of it both now and after, is
                                // vertically level with it, and has her right edge beyond the
                                // tile's right edge, meaning she is approaching from the right.
                                if ((!hitNow && !hitNext) || ((girlX > platformX[i] + platformImage.getWidth()) && (girlX + horizontalSpeed > platformX[i] + platformImage.getWidth())) || (girlY >= platformY[i] + platformImage.getHeight()) || (girlY <= platformY[i] - girlFrontFrames[0].getHeight()) || (girlX + girlFrontFrames[0].getWidth() <= platformX[i] + platformImage.getWidth()))
                                {
                                    continue;
                                }
                                // She is placed against the tile's right face and sent back with
                                // reversed horizontal speed, at the cost of damage.
                                girlX = (platformX[i] + platformImage.getWidth());
                                horizontalSpeed = -horizontalSpeed;
                                health -= damage;
                                break;
                            }
                            // Left-face check, only for the tile listed in sideWallIndex.
                            for (int j = 0; j < sideWallIndex[levelIndex].length; j++)
                            {
                                if (i != sideWallIndex[levelIndex][j])
                                {
                                    continue;
                                }
                                hitNow = overlaps(girlX, girlY, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());

                                hitNext = overlaps(girlX + horizontalSpeed, girlY, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), platformX[i], platformY[i], platformImage.getWidth(), platformImage.getHeight());
                                // Mirror of the right-face test: skips unless she overlaps now or
                                // after the step, is not wholly left of the tile both now and
                                // after, is level with it and starts left of the tile's x.
                                if ((!hitNow && !hitNext) || ((girlX + girlRightFrames[0].getWidth() < platformX[i]) && (girlX + girlRightFrames[0].getWidth() + horizontalSpeed < platformX[i])) || (girlY >= platformY[i] + platformImage.getHeight()) || (girlY <= platformY[i] - girlFrontFrames[0].getHeight()) || (girlX >= platformX[i]))
                                {
                                    continue;
                                }
                                girlX = (platformX[i] - girlFrontFrames[0].getWidth());
                                horizontalSpeed = -horizontalSpeed;
                                health -= damage;
                                break;
                            }
                        }
                        // Barrel pass. The first condition reduces to: no overlap now or after the
                        // vertical step, or her bottom already below the barrel top. Then only
                        // side contact is possible and the nested test handles it; otherwise she
                        // is coming down onto the top.
                        for (int i = 0; i < barrelX.length; i++)
                        {
                            boolean hitNow = overlaps(girlX, girlY, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), barrelX[i], barrelY[i], barrelImage.getWidth(), barrelImage.getHeight());
                            boolean hitNext = overlaps(girlX, girlY + verticalSpeed, girlFrontFrames[0].getWidth(), girlFrontFrames[0].getHeight(), barrelX[i], barrelY[i], barrelImage.getWidth(), barrelImage.getHeight());
                            if (((hitNow) || (!hitNext)) && (!hitNow) || (girlY + girlFrontFrames[0].getHeight() > barrelY[i]))
                            {
                                hitNow = overlaps(girlX, girlY, girlRightFrames[0].getWidth(), girlRightFrames[0].getHeight(), barrelX[i], barrelY[i], barrelImage.getWidth(), barrelImage.getHeight());

                                hitNext = overlaps(girlX + horizontalSpeed, girlY, girlRightFrames[0].getWidth(), girlRightFrames[0].getHeight(), barrelX[i], barrelY[i], barrelImage.getWidth(), barrelImage.getHeight());
                                // Skips when there is no overlap now or after the horizontal step,
                                // or when she is wholly above or wholly below the barrel.
                                if (((hitNow) || (!hitNext)) && (!hitNow) || (girlY <= barrelY[i] - girlFrontFrames[0].getHeight()) || (girlY >= barrelY[i] + barrelImage.getHeight()))
                                {
                                    continue;
                                }
                                // Starting right of the barrel's right edge means she is moving
                                // into its right face, so she is placed against it and bounced
                                // back with damage.
                                if (girlX > barrelX[i] + barrelImage.getWidth())
                                {
                                    girlX = (barrelX[i] + barrelImage.getWidth());
                                    horizontalSpeed = -horizontalSpeed;
                                    health -= damage;
                                    break;
                                }
                                // Straddling the barrel's left edge: she is placed against its
                                // left face and bounced back with damage.
                                if ((girlX + girlFrontFrames[0].getWidth() > barrelX[i]) && (girlX < barrelX[i]))
                                {
                                    girlX = (barrelX[i] - girlFrontFrames[0].getWidth());
                                    horizontalSpeed = -horizontalSpeed;
                                    health -= damage;
                                    break;
                                }
                                continue;
                            }
                            // Landing on top: she is placed on the barrel; a speed of 2 or more
                            // rebounds at full speed with damage and 1 stops her, where tiles
                            // rebound only above 3.
                            girlY = (barrelY[i] - girlFrontFrames[0].getHeight());
                            if (Math.abs(verticalSpeed) >= 2)
                            {
                                verticalSpeed = -verticalSpeed;
                                health -= damage;
                                break;
                            }
                            verticalSpeed = 0;
                            break;
                        }
                        // Table pass. Her box is cut to the left three fifths of her width, and
                        // any overlap now or after the vertical step places her on the table top,
                        // whichever side she came from.
                        for (int i = 0; i < tableX.length; i++)
                        {
                            boolean hitNext = overlaps(girlX, girlY + verticalSpeed, girlFrontFrames[0].getWidth() * 3 / 5, girlFrontFrames[0].getHeight(), tableX[i], tableY[i], tableImage.getWidth(), tableImage.getHeight());

                            tableHit[i] = overlaps(girlX, girlY, girlFrontFrames[0].getWidth() * 3 / 5, girlFrontFrames[0].getHeight(), tableX[i], tableY[i], tableImage.getWidth(), tableImage.getHeight());
                            if ((hitNext) && (!tableHit[i]) || (tableHit[i]))
                            {
                                girlY = (tableY[i] - girlFrontFrames[0].getHeight());
                                // Rebound at two thirds, truncated toward zero: falling at 6 gives
                                // -4, whose size is above 2 and costs damage; falling at 4 or 3
                                // gives -2, which stops her.
                                verticalSpeed = (-verticalSpeed << 1) / 3;
                                if (Math.abs(verticalSpeed) > 2)
                                {
                                    health -= damage;
                                    tableHit[i] = false;
                                }
                                else
                                {
                                    verticalSpeed = 0;
                                }
                            }
                        }
                        // Flight is assumed, then cleared if she rests with zero vertical speed on
                        // the ground line (10 px above the screen bottom), with her centre over a
                        // tile or barrel whose top she sits on, or horizontally over a table she
                        // sits on.
                        airborne = 1;
                        if ((girlY == screenHeight - girlFrontFrames[0].getHeight() - 10) && (verticalSpeed == 0))
                        {
                            airborne = 0;
                        }
                        if (airborne != 0)
                        {
                            for (int i = 0; i < platformY.length; i++)
                            {
                                if ((girlY == platformY[i] - girlFrontFrames[0].getHeight()) && (girlX + girlFrontFrames[0].getWidth() / 2 >= platformX[i]) && (girlX + girlFrontFrames[0].getWidth() / 2 <= platformX[i] + platformImage.getWidth()) && (verticalSpeed == 0))
                                {
                                    airborne = 0;
                                    break;
                                }
                            }
                        }
                        if (airborne != 0)
                        {
                            for (int i = 0; i < barrelX.length; i++)
                            {
                                if ((girlY == barrelY[i] - girlFrontFrames[0].getHeight()) && (girlX + girlFrontFrames[0].getWidth() / 2 >= barrelX[i]) && (girlX + girlFrontFrames[0].getWidth() / 2 <= barrelX[i] + barrelImage.getWidth()) && (verticalSpeed == 0))
                                {
                                    airborne = 0;
                                    break;
                                }
                            }
                        }
                        if (airborne != 0)
                        {
                            for (int i = 0; i < tableY.length; i++)
                            {
                                if ((girlY == tableY[i] - girlFrontFrames[0].getHeight()) && (verticalSpeed == 0) && (girlX + girlFrontFrames[i].getWidth() >= tableX[i]) && (girlX <= tableX[i] + tableImage.getWidth()))
                                {
                                    airborne = 0;
                                    break;
                                }
                            }
                        }
                        // Layering in play differs from the intro: cows are drawn before the
                        // obstacles here, so tiles and barrels cover them.
                        for (int i = 0; i < backgroundSprites.length; i++)
                        {
                            if ((objectX[i] + backgroundSprites[i].getWidth() > 0) && (objectX[i] < screenWidth) && (objectY[i] < screenHeight) && (objectY[i] + backgroundSprites[i].getHeight() > 0))
                            {
                                graphics.drawImage(backgroundSprites[i], objectX[i], objectY[i], imageAnchor);
                            }
                        }
                        drawWindmill(graphics);
                        drawCows(graphics);
                        drawObstacles(graphics);
                        moveGirl(graphics);
                        drawHud(graphics);
                        // Fuel drains by fuelUse each frame any thrust key is held, even when the
                        // speed cap kept the thrust from being added.
                        if ((accelLeft != 0) || (accelRight != 0) || (jumpAccel != 0))
                        {
                            fuel -= fuelUse;
                        }
                        drawClock(graphics);
                        // Serving check: a waiting table counts as served when the middle third of
                        // her width overlaps the middle third of the table's width and both her
                        // speeds are zero.
                        for (int i = 0; i < tableDone.length; i++)
                        {
                            if (tableDone[i] == 1)
                            {
                                continue;
                            }
                            if (overlaps(girlX + girlFrontFrames[0].getWidth() / 3, girlY, girlFrontFrames[0].getWidth() / 3, girlFrontFrames[0].getHeight(), tableX[i] + tableImage.getWidth() / 3, tableY[i], tableImage.getWidth() / 3, tableImage.getHeight()))
                            {
                                if ((verticalSpeed != 0) || (horizontalSpeed != 0))
                                {
                                    continue;
                                }
                                if (tableDone[i] == 0)
                                {
                                    // Sound plays only when the menu's third item currently reads
                                    // Sound On; a failed start is printed and ignored.
                                    if (midlet.menuCanvas.menuItems[2].equals("Sound On"))
                                    {
                                        try
                                        {
                                            player.start();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    tableDone[i] = 1;
                                    tablesServed++;
                                    // For every table but the last, the shared frame counter is
                                    // set back to 0 and the banner raised; this also restarts the
                                    // phase of every animation and of the clock that read the
                                    // counter.
                                    if (tablesServed < tableDone.length)
                                    {
                                        midlet.repaintTask.frame = 0;
                                        messageFlag = 1;
                                    }
                                    continue;
                                }
                                try
                                {
                                    player.stop();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Stops at the first table not yet served
                        int firstPending;
                        // Ends equal to tableDone.length only when every table is served, which
                        // keeps the banner from showing after the last one.
                        for (firstPending = 0; firstPending < tableDone.length && tableDone[firstPending] == 1; firstPending++)
                        {
                        }
                        // The banner shows for frame-counter values 0 to 30 after a serve; after
                        // that the flag is cleared.
                        if ((messageFlag == 1) && (midlet.repaintTask.frame <= 30) && (firstPending != tableDone.length))
                        {
                            graphics.setColor(0x00FFFFFF);
                            graphics.fillRect(0, 0, screenWidth, 39);
                            graphics.setColor(0);
                            graphics.drawRect(0, 0, screenWidth - 1, 39);
                            midlet.menuCanvas.drawWrappedText(graphics, hurryText, 13, 13, 8, (screenWidth << 2) / 5, midlet.font14Alt);
                        }
                        else if ((messageFlag == 1) && (midlet.repaintTask.frame > 30))
                        {
                            messageFlag = 0;
                        }
                        if (tablesServed == tableDone.length)
                        {
                            // Level score is a third of the fuel left, plus health, plus 100,
                            // minus elapsed seconds: fuel 150, health 82 and a time of 1:05 give
                            // 50 + 82 + 100 - 65 = 167.
                            levelScore = fuel / 3 + health + 100 - (minutes * 60 + seconds);
                            totalScore += levelScore;
                            // After the last level the game ends on the score screen, with level,
                            // lives and clock set back for a new game; otherwise the win image
                            // shows before the breakdown.
                            if (levelIndex >= 19)
                            {
                                gameState = 3;
                                midlet.menuCanvas.menuItems[0] = "Start Game";
                                levelIndex = 0;
                                lives = 3;
                                seconds = 0;
                                minutes = 0;
                            }
                            else
                            {
                                gameState = 4;
                                stateFrames = 0;
                            }
                            break;
                        }
                        break;
                    }
                    else
                    {
                        graphics.setColor(0x00000000);
                        graphics.fillRect(0, screenHeight / 2 - 10, screenWidth, 20);
                        midlet.font14.draw(graphics, "PAUSE", screenWidth / 2, screenHeight / 2, textAnchor);
                        break;
                    }
                }
                else
                {
                    // Health or fuel is gone, so a life is charged. At zero lives the game-over
                    // screen follows; otherwise state 2 shows retryText when only health ran out,
                    // or crashText when fuel did.
                    lives--;
                    if (lives <= 0)
                    {
                        gameState = 3;
                        midlet.menuCanvas.menuItems[0] = "Start Game";
                        break;
                    }
                    if ((fuel > 0) && (health <= 0))
                    {
                        currentMessage = retryText;
                        gameState = 2;
                        break;
                    }
                    if ((health <= 0) && (fuel > 0))
                    {
                        break;
                    }
                    currentMessage = crashText;
                    gameState = 2;
                    break;
                }

            // Life-lost screen: the menu canvas's background is loaded on first need, then the
            // reason, the stored message and a Continue button are drawn.
            case 2:
                if (midlet.menuCanvas.menuBackground == null)
                {
                    try
                    {
                        midlet.menuCanvas.menuBackground = Image.createImage("/menu.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                graphics.drawImage(midlet.menuCanvas.menuBackground, 0, 0, imageAnchor);
                if (fuel <= 0)
                {
                    midlet.font16.draw(graphics, "Out of Fuel!", screenWidth / 2, screenHeight / 2 - 40, textAnchor);
                }
                if (health <= 0)
                {
                    midlet.font16.draw(graphics, "Try Again!", screenWidth / 2, screenHeight / 2 - 40, textAnchor);
                }
                midlet.menuCanvas.drawWrappedText(graphics, currentMessage, screenHeight / 2, 15, 8, (screenWidth << 2) / 5, midlet.font14Alt);

                graphics.drawImage(midlet.menuCanvas.buttonSelected, screenWidth / 2, screenHeight - 30, textAnchor);
                midlet.font14Alt.draw(graphics, "Continue", screenWidth / 2, screenHeight - 32, textAnchor);
                break;

            // Game over: the lose image alone until stateFrames reaches 30, then on every later
            // paint the final score with Submit Score and Menu buttons, the one at menuIndex drawn
            // as selected.
            case 3:
                graphics.drawImage(loseImage, screenWidth / 2, screenHeight / 2, textAnchor);
                stateFrames++;
                if (stateFrames >= 30)
                {
                    if (midlet.menuCanvas.menuBackground == null)
                    {
                        try
                        {
                            midlet.menuCanvas.menuBackground = Image.createImage("/menu.png");
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    graphics.drawImage(midlet.menuCanvas.menuBackground, 0, 0, imageAnchor);
                    midlet.font16.draw(graphics, "Your Score:", screenWidth / 2, screenHeight / 2 - 50, textAnchor);
                    midlet.scoreFont.draw(graphics, String.valueOf(totalScore), screenWidth / 2, screenHeight / 2, textAnchor);
                    for (int i = 0; i < 2; i++)
                    {
                        if (menuIndex == i)
                        {
                            graphics.drawImage(midlet.menuCanvas.buttonSelected, screenWidth / 2, screenHeight - 50 + midlet.menuCanvas.buttonSelected.getHeight() * i - 10, textAnchor);
                        }
                        else
                        {
                            graphics.drawImage(midlet.menuCanvas.button, screenWidth / 2, screenHeight - 50 + midlet.menuCanvas.buttonSelected.getHeight() * i - 10, textAnchor);
                        }
                    }
                    midlet.font14Alt.draw(graphics, "Submit Score", screenWidth / 2, screenHeight - 52 - 10, textAnchor);
                    midlet.font14Alt.draw(graphics, "Menu", screenWidth / 2, screenHeight - 52 + midlet.menuCanvas.buttonSelected.getHeight() - 10, textAnchor);
                }
                break;

            // Level won: the win image is held for 30 paints before the breakdown.
            case 4:
                graphics.drawImage(winImage, screenWidth / 2, screenHeight / 2, textAnchor);
                stateFrames++;
                if (stateFrames == 30)
                {
                    gameState = 5;
                }
                break;

            // Score breakdown. Rows sit at fractions of a 320-pixel reference height, so on a
            // 360-high screen the HEALTH row is at 140 * 360 / 320 = 157; FIRE or 5 starts the
            // next level.
            case 5:
                if (midlet.menuCanvas.menuBackground == null)
                {
                    try
                    {
                        midlet.menuCanvas.menuBackground = Image.createImage("/menu.png");
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                graphics.drawImage(midlet.menuCanvas.menuBackground, 0, 0, imageAnchor);
                midlet.font14Alt.draw(graphics, "YOUR SCORE", screenWidth / 2, 100 * screenHeight / 320, textAnchor);

                midlet.font14Alt.draw(graphics, "HEALTH SCORE:", screenWidth / 5 + 15, 140 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, "FUEL SCORE:", screenWidth / 5 + 15, 170 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, "TIME BONUS:", screenWidth / 5 + 15, 200 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, "LEVEL SCORE:", screenWidth / 5 + 15, 230 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, "TOTAL SCORE:", screenWidth / 5 + 15, 260 * screenHeight / 320, imageAnchor);

                // The first three values are the terms of levelScore, so health, fuel score and
                // time bonus add up to the level score shown below them.
                midlet.font14Alt.draw(graphics, String.valueOf(health), screenWidth / 5 * 3 + 10, 140 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, String.valueOf(fuel / 3), screenWidth / 5 * 3 + 10, 170 * screenHeight / 320, imageAnchor);
                // The time bonus drops by one per elapsed second and turns negative after 100
                // seconds.
                midlet.font14Alt.draw(graphics, String.valueOf(100 - minutes * 60 - seconds), screenWidth / 5 * 3 + 10, 200 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, String.valueOf(levelScore), screenWidth / 5 * 3 + 10, 230 * screenHeight / 320, imageAnchor);
                midlet.font14Alt.draw(graphics, String.valueOf(totalScore), screenWidth / 5 * 3 + 10, 260 * screenHeight / 320, imageAnchor);
                graphics.drawImage(promptImage, screenWidth / 2, screenHeight - 20, textAnchor);
        }
    }

    /**
     * Advances the windmill one frame on each frame-counter multiple of 3, wraps after the
     * eleventh frame, and draws it at its scrolled position with no off-screen test.
     */
    private void drawWindmill(Graphics gr)
    {
        if (midlet.repaintTask.frame % 3 == 0)
        {
            windmillFrame++;
        }
        if (windmillFrame >= 11)
        {
            windmillFrame = 0;
        }
        gr.drawImage(windmillFrames[windmillFrame], windmillX, windmillY, imageAnchor);
    }

    /**
     * Draws tiles, barrels, clap sprites and sheep only where they reach the screen, then every
     * table, then advances the clap and sheep animations on frame-counter multiples of 3.
     * clapFrame, kept at 0 or 1 here, also picks the frame for main, hit and shot in drawCows.
     */
    private void drawObstacles(Graphics graphics)
    {
        for (int j = 0; j < platformX.length; j++)
        {
            if ((platformX[j] + platformImage.getWidth() > 0) && (platformX[j] < screenWidth) && (platformY[j] < screenHeight) && (platformY[j] + platformImage.getHeight() > 0))
            {
                graphics.drawImage(platformImage, platformX[j], platformY[j], imageAnchor);
            }
        }
        for (int i = 0; i < barrelX.length; i++)
        {
            if ((barrelX[i] + barrelImage.getWidth() > 0) && (barrelX[i] < screenWidth) && (barrelY[i] < screenHeight) && (barrelY[i] + barrelImage.getHeight() > 0))
            {
                graphics.drawImage(barrelImage, barrelX[i], barrelY[i], imageAnchor);
            }
        }
        for (int i = 0; i < clapY.length; i++)
        {
            if ((clapX[i] + clapFrames[0].getWidth() > 0) && (clapX[i] < screenWidth) && (clapY[i] < screenHeight) && (clapY[i] + clapFrames[0].getHeight() > 0))
            {
                graphics.drawImage(clapFrames[clapFrame], clapX[i], clapY[i], imageAnchor);
            }
        }
        for (int i = 0; i < sheepY.length; i++)
        {
            if ((sheepX[i] + sheepFrames[0].getWidth() > 0) && (sheepX[i] < screenWidth) && (sheepY[i] < screenHeight) && (sheepY[i] + sheepFrames[0].getHeight() > 0))
            {
                graphics.drawImage(sheepFrames[sheepFrame], sheepX[i], sheepY[i], imageAnchor);
            }
        }
        for (int i = 0; i < tableX.length; i++)
        {
            graphics.drawImage(tableImage, tableX[i], tableY[i], imageAnchor);
            // The markers above each table appear only during the intro pan, drawn 9 px lower on
            // frame-counter multiples of 3 so they bob.
            if (gameState == 0)
            {
                if (midlet.repaintTask.frame % 3 == 0)
                {
                    graphics.drawImage(landHereImage, arrowLeftX[i], arrowLeftY[i] + 9, imageAnchor);
                    graphics.drawImage(arrowImage, arrowRightX[i], arrowRightY[i] + 9, imageAnchor);
                }
                else
                {
                    graphics.drawImage(landHereImage, arrowLeftX[i], arrowLeftY[i], imageAnchor);
                    graphics.drawImage(arrowImage, arrowRightX[i], arrowRightY[i], imageAnchor);
                }
            }
        }
        if (midlet.repaintTask.frame % 3 == 0)
        {
            clapFrame++;
        }
        if (clapFrame == 2)
        {
            clapFrame = 0;
        }
        if (midlet.repaintTask.frame % 3 == 0)
        {
            sheepFrame++;
        }
        if (sheepFrame == 5)
        {
            sheepFrame = 0;
        }
    }

    /**
     * Both cows share cowFrame and cycle through four frames. main, hit and shot are drawn only
     * when wholly inside the screen vertically and at least touching it horizontally, each using
     * clapFrame as its two-frame index.
     */
    private void drawCows(Graphics gc)
    {
        if (midlet.repaintTask.frame % 3 == 0)
        {
            cowFrame++;
        }
        if (cowFrame == 4)
        {
            cowFrame = 0;
        }
        gc.drawImage(cowFrames[cowFrame], cowX, cowY, imageAnchor);
        gc.drawImage(cow2Frames[cowFrame], cow2X, cow2Y, imageAnchor);
        if ((mainX <= screenWidth) && (mainX + mainFrames[0].getWidth() >= 0) && ((mainY >= 0) && (mainY + mainFrames[0].getHeight() <= screenHeight)))
        {
            gc.drawImage(mainFrames[clapFrame], mainX, mainY, imageAnchor);
        }
        if ((hitX <= screenWidth) && (hitX + hitFrames[0].getWidth() >= 0) && ((hitY >= 0) && (hitY + hitFrames[0].getHeight() <= screenHeight)))
        {
            gc.drawImage(hitFrames[clapFrame], hitX, hitY, imageAnchor);
        }
        if ((shotX <= screenWidth) && (shotX + shotFrames[0].getWidth() >= 0) && ((shotY >= 0) && (shotY + shotFrames[0].getHeight() <= screenHeight)))
        {
            gc.drawImage(shotFrames[clapFrame], shotX, shotY, imageAnchor);
        }
    }

    /**
     * Applies one frame of motion to the girl and draws her. Collision responses in paint have
     * already adjusted her for this frame, so here only the screen edges and the world's scroll
     * limits stop her; each axis either moves her or scrolls the world, keeping her near the
     * screen centre while the world can still scroll.
     */
    private void moveGirl(Graphics graphics)
    {
        // Animation advances on every second frame-counter value and wraps after 9.
        if (midlet.repaintTask.frame % 2 == 0)
        {
            girlFrame++;
        }
        if (girlFrame >= 9)
        {
            girlFrame = 0;
        }
        // Holding both side keys adds -2 and +2, leaving the speed unchanged while both are within
        // the cap.
        if (horizontalSpeed >= -maxSpeed)
        {
            horizontalSpeed += accelLeft;
        }
        if (horizontalSpeed <= maxSpeed)
        {
            horizontalSpeed += accelRight;
        }
        // Ground friction with no side key held: a speed below 2 in size is zeroed, otherwise cut
        // to two thirds, so 9 falls to 6, 4, 2, 1 and then 0.
        if ((airborne == 0) && (accelLeft == 0) && (accelRight == 0))
        {
            if (Math.abs(horizontalSpeed) < 2)
            {
                horizontalSpeed = 0;
            }
            horizontalSpeed = (horizontalSpeed << 1) / 3;
        }
        // Gravity applies only in flight, then the upward thrust; a grounded girl pressing up gets
        // the full -2.
        if ((verticalSpeed <= maxSpeed) && (airborne != 0))
        {
            verticalSpeed += gravity;
        }
        if (verticalSpeed >= -maxSpeed)
        {
            verticalSpeed += jumpAccel;
        }
        // Reversal comes after gravity and thrust, so rising at -6 with no key held becomes -5 and
        // then 5.
        if (bounceFlag == 1)
        {
            verticalSpeed = -verticalSpeed;
            bounceFlag = 0;
        }
        // Moving right: she moves while her left edge stays at or left of the centre line; past it
        // the world scrolls instead while the sky still covers the screen; once the sky edge is
        // reached she moves again, up to the right screen edge.
        if (horizontalSpeed > 0)
        {
            if (girlX + horizontalSpeed <= screenWidth / 2)
            {
                girlX += horizontalSpeed;
            }
            else if ((objectX[0] - horizontalSpeed <= 0) && (objectX[0] - horizontalSpeed >= screenWidth - backgroundSprites[0].getWidth()))
            {
                scrollWorld(horizontalSpeed, 0);
            }
            else if (girlX + girlRightFrames[0].getWidth() + horizontalSpeed <= screenWidth)
            {
                girlX += horizontalSpeed;
            }
            else
            {
                // At the right screen edge she is pinned there and sent back at half speed with
                // damage, so 7 becomes -3.
                girlX = screenWidth - girlRightFrames[0].getWidth();
                horizontalSpeed = -horizontalSpeed / 2;
                health -= damage;
            }
        }
        else if (horizontalSpeed < 0)
        {
            // Moving left mirrors this, testing her left edge against the centre line and using
            // the left screen edge as the wall.
            if (girlX + horizontalSpeed >= screenWidth / 2)
            {
                girlX += horizontalSpeed;
            }
            else if ((objectX[0] - horizontalSpeed <= 0) && (objectX[0] - horizontalSpeed >= screenWidth - backgroundSprites[0].getWidth()))
            {
                scrollWorld(horizontalSpeed, 0);
            }
            else if (girlX + horizontalSpeed >= 0)
            {
                girlX += horizontalSpeed;
            }
            else
            {
                girlX = 0;
                horizontalSpeed = -horizontalSpeed / 2;
                health -= damage;
            }
        }
        // Falling: the same move-or-scroll order, with an extra branch that scrolls only the
        // distance left to the world's bottom when a full step would pass it; in that frame she
        // does not move.
        if (verticalSpeed > 0)
        {
            if (girlY + verticalSpeed <= screenHeight / 2)
            {
                girlY += verticalSpeed;
            }
            else if ((objectY[0] - verticalSpeed <= 0) && (objectY[0] - verticalSpeed >= screenHeight - backgroundSprites[0].getHeight()))
            {
                scrollWorld(0, verticalSpeed);
            }
            else if ((objectY[0] > screenHeight - backgroundSprites[0].getHeight()) && (objectY[0] - verticalSpeed < screenHeight - backgroundSprites[0].getHeight()))
            {
                // objectY[0] minus the limit is exactly the remaining gap, so the sky's bottom
                // lands on the screen bottom.
                scrollWorld(0, objectY[0] - (screenHeight - backgroundSprites[0].getHeight()));
            }
            else if (girlY + verticalSpeed <= screenHeight - girlFrontFrames[0].getHeight() - 10)
            {
                girlY += verticalSpeed;
            }
            else
            {
                // Past the ground line, 10 px above the screen bottom, she is placed on it and
                // always takes damage; faster than 4 she rebounds at two thirds, so 9 becomes -6,
                // otherwise she stops.
                girlY = (screenHeight - girlFrontFrames[0].getHeight() - 10);
                if (Math.abs(verticalSpeed) > 4)
                {
                    verticalSpeed = (-verticalSpeed << 1) / 3;
                }
                else
                {
                    verticalSpeed = 0;
                }
                health -= damage;
            }
        }
        else if (verticalSpeed < 0)
        {
            // Rising: the same order, with a partial scroll of objectY[0] at the world top that
            // brings the sky's top to y 0.
            if (girlY + verticalSpeed >= screenHeight / 2)
            {
                girlY += verticalSpeed;
            }
            else if ((objectY[0] - verticalSpeed <= 0) && (objectY[0] - verticalSpeed >= screenHeight - backgroundSprites[0].getHeight()))
            {
                scrollWorld(0, verticalSpeed);
            }
            else if ((objectY[0] < 0) && (objectY[0] - verticalSpeed > 0))
            {
                scrollWorld(0, objectY[0]);
            }
            else if (girlY + verticalSpeed >= 0)
            {
                girlY += verticalSpeed;
            }
            else
            {
                // At the screen top she is pinned at 0 and sent down at half speed with damage: -7
                // gives 3, while -3 gives 1, which is below 2 and becomes 0.
                girlY = 0;
                verticalSpeed = -verticalSpeed / 2;
                if (verticalSpeed < 2)
                {
                    verticalSpeed = 0;
                }
                health -= damage;
            }
        }
        // Sprite choice: left thrust wins over right, then right, each using frames 6 to 8. With
        // no side thrust, up thrust uses front frames 0 to 5 and anything else front frames 6 to
        // 8, drawn 9 px lower.
        if (accelLeft != 0)
        {
            if (girlFrame < 6)
            {
                girlFrame = 6;
            }
            graphics.drawImage(girlLeftFrames[girlFrame], girlX, girlY, imageAnchor);
            return;
        }
        if (accelRight != 0)
        {
            if (girlFrame < 6)
            {
                girlFrame = 6;
            }
            graphics.drawImage(girlRightFrames[girlFrame], girlX, girlY, imageAnchor);
            return;
        }
        if (jumpAccel < 0)
        {
            if (girlFrame >= 6)
            {
                girlFrame = 0;
            }
        }
        else if (girlFrame < 6)
        {
            girlFrame = 6;
        }
        graphics.drawImage(girlFrontFrames[girlFrame], girlX, girlY + 9, imageAnchor);
    }

    /**
     * Draws the panel, clips each bar to its share, then restores the game-area clip before the
     * life icons so later drawing is not confined to a bar.
     */
    private void drawHud(Graphics g)
    {
        g.drawImage(panelBackground, -1, 7, imageAnchor);
        // Fuel 150 of 300 shows half the fuel bar, and health 50 of 100 half the health bar.
        g.setClip(32, 16, fuel * fuelBar.getWidth() / 300, healthBar.getHeight());
        g.drawImage(fuelBar, 32, 16, imageAnchor);
        g.setClip(52, 34, health * healthBar.getWidth() / 100, fuelBar.getHeight());
        g.drawImage(healthBar, 52, 34, imageAnchor);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Lives use three slots counted from the right edge, each as wide as the empty icon; 1 or
        // 2 lives fill that many slots from the right, and a count outside 1 to 3 draws no icons.
        switch (lives)
        {
            case 1:
                g.drawImage(lifeFullImage, (screenWidth - 1) - lifeEmptyImage.getWidth(), 9, imageAnchor);
                g.drawImage(lifeEmptyImage, (screenWidth - 1) - (lifeEmptyImage.getWidth() << 1), 9, imageAnchor);
                g.drawImage(lifeEmptyImage, (screenWidth - 1) - lifeEmptyImage.getWidth() * 3, 9, imageAnchor);
                break;

            case 2:
                g.drawImage(lifeFullImage, (screenWidth - 1) - lifeEmptyImage.getWidth(), 9, imageAnchor);
                g.drawImage(lifeFullImage, (screenWidth - 1) - (lifeEmptyImage.getWidth() << 1), 9, imageAnchor);
                g.drawImage(lifeEmptyImage, (screenWidth - 1) - lifeEmptyImage.getWidth() * 3, 9, imageAnchor);
                break;

            case 3:
                g.drawImage(lifeFullImage, (screenWidth - 1) - lifeEmptyImage.getWidth(), 9, imageAnchor);
                g.drawImage(lifeFullImage, (screenWidth - 1) - (lifeEmptyImage.getWidth() << 1), 9, imageAnchor);
                g.drawImage(lifeFullImage, (screenWidth - 1) - lifeEmptyImage.getWidth() * 3, 9, imageAnchor);
        }
    }

    /**
     * Counts one second per ten frame-counter values, not during the intro pan, and draws mm:ss
     * from right to left in the bottom-right corner.
     */
    private void drawClock(Graphics graphics)
    {
        if ((midlet.repaintTask.frame % 10 == 0) && (gameState != 0))
        {
            seconds += 1;
            if (seconds >= 60)
            {
                minutes += 1;
                seconds = 0;
            }
        }
        // After 75 seconds (1:15) the images from right to left are 5, 1, the dot, 1 and 0; ten
        // digit images cover minutes below 100.
        graphics.drawImage(digitFrames[seconds % 10], screenWidth - 5 - digitFrames[0].getWidth(), screenHeight - digitFrames[0].getHeight() - 5, imageAnchor);
        graphics.drawImage(digitFrames[(seconds / 10)], screenWidth - 5 - (digitFrames[0].getWidth() << 1), screenHeight - digitFrames[0].getHeight() - 5, imageAnchor);
        graphics.drawImage(timerDot, screenWidth - 5 - digitFrames[0].getWidth() * 3, screenHeight - digitFrames[0].getHeight() - 5, imageAnchor);
        graphics.drawImage(digitFrames[(minutes % 10)], screenWidth - 5 - (digitFrames[0].getWidth() << 2), screenHeight - digitFrames[0].getHeight() - 5, imageAnchor);
        graphics.drawImage(digitFrames[(minutes / 10)], screenWidth - 5 - digitFrames[0].getWidth() * 5, screenHeight - digitFrames[0].getHeight() - 5, imageAnchor);
    }

    /**
     * Ends the held touch and releases the key it stood for, which zeroes the matching thrust.
     */
    public final void pointerReleased(int x, int y)
    {
        pointerDown = false;
        keyReleased(pressedKey);
    }

    /**
     * Maps a touch in the keypad band below the game area to a key code and passes it to
     * keyPressed, lighting that button until release. Buttons 7 to 16 give 0 to 9, buttons 0 and 2
     * give star and pound, and buttons 3, 4, 5, 6 and 1 repeat 4, 2, 8, 6 and 5 as a direction pad
     * with fire.
     */
    public final void pointerPressed(int x, int y)
    {
        // A touch is handled only when RectUtil.contains accepts it for the band starting at y =
        // screenHeight, and only when no other touch is held.
        if (RectUtil.contains(x, y, 0, screenHeight, screenWidth, screenHeight) && !pointerDown)
        {
            if (RectUtil.contains(x, y, buttonX[7], buttonY[7], buttonWidth[7], 70))
            {
                pressedKey = KEY_NUM0;
                pointerDown = true;
                pressedIndex = 7;
            }
            else if (RectUtil.contains(x, y, buttonX[8], buttonY[8], buttonWidth[8], 70))
            {
                pressedKey = KEY_NUM1;
                pointerDown = true;
                pressedIndex = 8;
            }
            else if (RectUtil.contains(x, y, buttonX[9], buttonY[9], buttonWidth[9], 70))
            {
                pressedKey = KEY_NUM2;
                pointerDown = true;
                pressedIndex = 9;
            }
            else if (RectUtil.contains(x, y, buttonX[10], buttonY[10], buttonWidth[10], 70))
            {
                pressedKey = KEY_NUM3;
                pointerDown = true;
                pressedIndex = 10;
            }
            else if (RectUtil.contains(x, y, buttonX[11], buttonY[11], buttonWidth[11], 70))
            {
                pressedKey = KEY_NUM4;
                pointerDown = true;
                pressedIndex = 11;
            }
            else if (RectUtil.contains(x, y, buttonX[12], buttonY[12], buttonWidth[12], 70))
            {
                pressedKey = KEY_NUM5;
                pointerDown = true;
                pressedIndex = 12;
            }
            else if (RectUtil.contains(x, y, buttonX[13], buttonY[13], buttonWidth[13], 70))
            {
                pressedKey = KEY_NUM6;
                pointerDown = true;
                pressedIndex = 13;
            }
            else if (RectUtil.contains(x, y, buttonX[14], buttonY[14], buttonWidth[14], 70))
            {
                pressedKey = KEY_NUM7;
                pointerDown = true;
                pressedIndex = 14;
            }
            else if (RectUtil.contains(x, y, buttonX[15], buttonY[15], buttonWidth[15], 70))
            {
                pressedKey = KEY_NUM8;
                pointerDown = true;
                pressedIndex = 15;
            }
            else if (RectUtil.contains(x, y, buttonX[16], buttonY[16], buttonWidth[16], 70))
            {
                pressedKey = KEY_NUM9;
                pointerDown = true;
                pressedIndex = 16;
            }
            else if (RectUtil.contains(x, y, buttonX[0], buttonY[0], buttonWidth[0], 70))
            {
                pressedKey = KEY_STAR;
                pointerDown = true;
                pressedIndex = 0;
            }
            else if (RectUtil.contains(x, y, buttonX[2], buttonY[2], buttonWidth[2], 70))
            {
                pressedKey = KEY_POUND;
                pointerDown = true;
                pressedIndex = 2;
            }
            else if (RectUtil.contains(x, y, buttonX[3], buttonY[3], buttonWidth[3], 70))
            {
                pressedKey = KEY_NUM4;
                pointerDown = true;
                pressedIndex = 3;
            }
            else if (RectUtil.contains(x, y, buttonX[4], buttonY[4], buttonWidth[4], 70))
            {
                pressedKey = KEY_NUM2;
                pointerDown = true;
                pressedIndex = 4;
            }
            else if (RectUtil.contains(x, y, buttonX[5], buttonY[5], buttonWidth[5], 70))
            {
                pressedKey = KEY_NUM8;
                pointerDown = true;
                pressedIndex = 5;
            }
            else if (RectUtil.contains(x, y, buttonX[6], buttonY[6], buttonWidth[6], 70))
            {
                pressedKey = KEY_NUM6;
                pointerDown = true;
                pressedIndex = 6;
            }
            else if (RectUtil.contains(x, y, buttonX[1], buttonY[1], buttonWidth[1], 70))
            {
                pressedKey = KEY_NUM5;
                pointerDown = true;
                pressedIndex = 1;
            }
            // If the touch missed every button, pointerDown stays false and pressedKey still holds
            // the previous code, which is sent again.
            keyPressed(pressedKey);
        }
    }

    /**
     * Acts on a key by gameState: in play, direction keys set thrust; on the game-over screen up
     * and down move the selection; FIRE or 5 continues, advances or picks a menu item; star and
     * the listed raw codes open the menu canvas; pound and its raw codes toggle pause.
     */
    public final void keyPressed(int keyCode)
    {
        // The platform's game action is preferred and the raw key code used when there is none, so
        // arrow keys and number keys reach the same cases.
        switch (getGameAction(keyCode) == 0 ? keyCode : getGameAction(keyCode))
        {
            case UP:
            case KEY_NUM2:
                if (gameState == 1)
                {
                    jumpAccel = accelStep;
                    break;
                }
                if ((gameState == 3))
                {
                    menuIndex -= 1;
                    if (menuIndex < 0)
                    {
                        menuIndex = 1;
                    }
                }
                break;

            case LEFT:
            case KEY_NUM4:
                if (gameState == 1)
                {
                    accelLeft = accelStep;
                }
                break;

            case RIGHT:
            case KEY_NUM6:
                if (gameState == 1)
                {
                    accelRight = -accelStep;
                }
                break;

            case DOWN:
            case KEY_NUM8:
                if (gameState == 3)
                {
                    menuIndex += 1;
                    if (menuIndex > 1)
                    {
                        menuIndex = 0;
                    }
                }
                break;

            case FIRE:
            case KEY_NUM5:
                // On the life-lost screen play restarts at once: gameState becomes 1 with no intro
                // pan, and the clock keeps its current value.
                if (gameState == 2)
                {
                    gameState = 1;
                    resetLevel();
                }
                else if (gameState == 5)
                {
                    // After the breakdown the clock is zeroed, the next level built and the intro
                    // pan started.
                    seconds = 0;
                    minutes = 0;
                    levelIndex += 1;
                    resetLevel();
                    gameState = 0;
                }
                else if (gameState == 3)
                {
                    if (menuIndex == 0)
                    {
                        // Submit Score shows the midlet's score form.
                        midlet.display.setCurrent(midlet.scoreForm);
                        midlet.state = 0;
                    }
                    else if (menuIndex == 1)
                    {
                        // Menu saves the scores, reloads the menu canvas's images and shows it
                        // full screen; gameState 0 means the next game starts with the intro pan.
                        midlet.menuCanvas.state = 6;
                        midlet.scoreForm.saveScores();
                        midlet.menuCanvas.loadImages();
                        midlet.menuCanvas.setFullScreenMode(true);
                        midlet.display.setCurrent(midlet.menuCanvas);
                        midlet.state = 0;
                        gameState = 0;
                    }
                }
                break;

            default:
                // Star and these raw codes open the menu canvas in its state 601, but only during
                // the intro or play.
                if ((keyCode == 21) || (keyCode == -21) || (keyCode == KEY_STAR) || (keyCode == -6))
                {
                    if ((gameState == 1) || (gameState == 0))
                    {
                        midlet.state = 0;
                        midlet.menuCanvas.state = 601;
                        midlet.display.setCurrent(midlet.menuCanvas);
                    }
                }
                else if (((keyCode == 22) || (keyCode == -22) || (keyCode == KEY_POUND) || (keyCode == -7)) && ((gameState == 0) || (gameState == 1)))
                {
                    // Pause toggles only during the intro or play.
                    if (paused)
                    {
                        paused = false;
                    }
                    else
                    {
                        paused = true;
                    }
                }
                break;
        }
    }

    /**
     * Zeroes the thrust matching a released direction key; ignored during the intro pan, when
     * keyPressed sets no thrust.
     */
    public final void keyReleased(int keyCode)
    {
        if (gameState != 0)
        {
            switch (getGameAction(keyCode) == 0 ? keyCode : getGameAction(keyCode))
            {
                case UP:
                case KEY_NUM2:
                    jumpAccel = 0;
                    break;

                case LEFT:
                case KEY_NUM4:
                    accelLeft = 0;
                    break;

                case RIGHT:
                case KEY_NUM6:
                    accelRight = 0;
                    break;
            }
        }
    }

    /**
     * Box test with inclusive edges, so boxes that only touch count as overlapping: a 10-wide box
     * at x 0 overlaps one at x 10. The landing and resting tests in paint depend on this.
     */
    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        return (x1 <= x2 + w2) && (x2 <= x1 + w1) && (y1 + h1 >= y2) && (y2 + h2 >= y1);
    }

    /**
     * Moves the view by subtracting dx and dy from every world position, so a positive dx shifts
     * the world left; the girl and the HUD are left in place.
     */
    private void scrollWorld(int dx, int dy)
    {
        for (int i = 0; i < backgroundSprites.length; i++)
        {
            objectX[i] -= dx;
            objectY[i] -= dy;
        }
        windmillX -= dx;
        windmillY -= dy;
        cowX -= dx;
        cowY -= dy;
        cow2X -= dx;
        cow2Y -= dy;
        mainX -= dx;
        mainY -= dy;
        hitX -= dx;
        hitY -= dy;
        shotX -= dx;
        shotY -= dy;
        for (int i = 0; i < platformX.length; i++)
        {
            platformX[i] -= dx;
            platformY[i] -= dy;
        }
        for (int i = 0; i < barrelX.length; i++)
        {
            barrelX[i] -= dx;
            barrelY[i] -= dy;
        }
        for (int i = 0; i < sheepX.length; i++)
        {
            sheepX[i] -= dx;
            sheepY[i] -= dy;
        }
        for (int i = 0; i < clapX.length; i++)
        {
            clapX[i] -= dx;
            clapY[i] -= dy;
        }
        for (int i = 0; i < tableX.length; i++)
        {
            tableX[i] -= dx;
            tableY[i] -= dy;
            // Markers are drawn only during the intro pan, so only then are they moved; resetLevel
            // places them afresh for each level.
            if (gameState == 0)
            {
                arrowRightX[i] -= dx;
                arrowRightY[i] -= dy;
                arrowLeftX[i] -= dx;
                arrowLeftY[i] -= dy;
            }
        }
    }

    /**
     * Loads all level images once, guarded by the windmillFrames null check, so after unloadImages
     * clears that set everything is loaded again. An IOException stops loading at that file and is
     * only printed, leaving the remaining images as they were.
     */
    final void loadImages()
    {
        if (this.windmillFrames == null)
        {
            this.windmillFrames = new Image[11];
            this.sheepFrames = new Image[5];
            this.cowFrames = new Image[4];
            this.cow2Frames = new Image[4];
            this.mainFrames = new Image[2];
            this.hitFrames = new Image[2];
            this.shotFrames = new Image[2];
            this.girlFrontFrames = new Image[9];
            this.girlLeftFrames = new Image[9];
            this.girlRightFrames = new Image[9];
            this.backgroundSprites = new Image[12];
            this.digitFrames = new Image[10];
            this.clapFrames = new Image[2];
            try
            {
                for (int i = 0; i < 2; i++)
                {
                    this.mainFrames[i] = Image.createImage("/m" + (i + 1) + ".png");
                    this.hitFrames[i] = Image.createImage("/mh" + (i + 1) + ".png");
                    this.shotFrames[i] = Image.createImage("/ms" + (i + 1) + ".png");
                }
                for (int i = 0; i < 5; i++)
                {
                    this.sheepFrames[i] = Image.createImage("/sheep" + (i + 1) + ".png");
                }
                for (int i = 0; i < 4; i++)
                {
                    this.cowFrames[i] = Image.createImage("/cow" + (i + 1) + ".png");
                    this.cow2Frames[i] = Image.createImage("/cow2" + (i + 1) + ".png");
                }
                for (int i = 0; i < 11; i++)
                {
                    this.windmillFrames[i] = Image.createImage("/wm" + (i + 1) + ".png");
                }
                for (int i = 0; i < 9; i++)
                {
                    this.girlFrontFrames[i] = Image.createImage("/girl/front" + (i + 1) + ".png");
                    this.girlRightFrames[i] = Image.createImage("/girl/right" + (i + 1) + ".png");
                    this.girlLeftFrames[i] = Image.createImage("/girl/left" + (i + 1) + ".png");
                }
                for (int i = 0; i < 2; i++)
                {
                    this.clapFrames[i] = Image.createImage("/clap" + (i + 1) + ".png");
                }
                for (int i = 0; i < this.digitFrames.length; i++)
                {
                    this.digitFrames[i] = Image.createImage("/panel/t" + i + ".png");
                }
                // Entry 0 must be the sky, since its size sets every scroll limit and the height
                // shift in resetLevel.
                this.backgroundSprites[0] = Image.createImage("/sky.png");
                this.backgroundSprites[1] = Image.createImage("/cloud.png");
                this.backgroundSprites[2] = Image.createImage("/land.png");
                this.backgroundSprites[3] = Image.createImage("/house1.png");
                this.backgroundSprites[4] = Image.createImage("/beer2.png");
                this.backgroundSprites[5] = Image.createImage("/house2.png");
                this.backgroundSprites[6] = Image.createImage("/beer1.png");
                this.backgroundSprites[7] = Image.createImage("/tree3.png");
                this.backgroundSprites[8] = Image.createImage("/tree4.png");
                this.backgroundSprites[9] = Image.createImage("/house3.png");
                this.backgroundSprites[10] = Image.createImage("/tree1.png");
                this.backgroundSprites[11] = Image.createImage("/tree2.png");
                this.platformImage = Image.createImage("/platform.png");
                this.barrelImage = Image.createImage("/barrel.png");
                this.panelBackground = Image.createImage("/panel/bg.png");
                this.healthBar = Image.createImage("/panel/health.png");
                this.fuelBar = Image.createImage("/panel/fuel.png");
                this.lifeFullImage = Image.createImage("/panel/life0.png");
                this.lifeEmptyImage = Image.createImage("/panel/life1.png");
                this.timerDot = Image.createImage("/panel/tdot.png");
                this.landHereImage = Image.createImage("/landhere.png");
                this.arrowImage = Image.createImage("/arro.png");
                this.tableImage = Image.createImage("/table.png");
                this.winImage = Image.createImage("/go_win.png");
                this.loseImage = Image.createImage("/go_lose.png");
                this.promptImage = Image.createImage("/p.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the frame sets, scenery and prompt image and asks for garbage collection; single
     * images such as platformImage stay referenced, and the null windmillFrames makes the next
     * loadImages reload.
     */
    final void unloadImages()
    {
        this.backgroundSprites = null;
        this.digitFrames = null;
        this.clapFrames = null;
        this.girlRightFrames = null;
        this.girlLeftFrames = null;
        this.girlFrontFrames = null;
        this.shotFrames = null;
        this.hitFrames = null;
        this.mainFrames = null;
        this.cow2Frames = null;
        this.cowFrames = null;
        this.sheepFrames = null;
        this.windmillFrames = null;
        this.promptImage = null;
        System.gc();
    }

    /**
     * Resumes only a game that hideNotify paused; a pause set by the player stays in place.
     */
    public final void showNotify()
    {
        if (resumeFlag == 1)
        {
            paused = false;
            resumeFlag = 0;
        }
    }

    /**
     * Pauses the game whenever the canvas is hidden, first noting in resumeFlag whether it was
     * running.
     */
    public final void hideNotify()
    {
        // Clearing pointerDown lets the first touch after the canvas returns register.
        pointerDown = false;
        if (!paused)
        {
            resumeFlag = 1;
        }
        paused = true;
    }
}
