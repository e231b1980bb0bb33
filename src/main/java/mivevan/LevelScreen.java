/*
 * Runs one level of a shooting game on a MIDP canvas. loadBoard scans a 12 by 12 byte board from
 * LevelLoader once, turns codes 12 to 20 into Sprite objects in activeBalls and zeroes their
 * cells, so the nonzero cells left are tiles that block the ball, except codes 22 to 25. The
 * player turns angleIndex in 4° steps by key or pointer and fires balls into launchedBalls. Each
 * updateGame tick bounces the ball's last-step segment off sprites, tiles and the screen border,
 * pops balloons 12 to 15, then calls checkLaunchedBalls to move the ball and retire it. Popping
 * every balloon turns state 7 into 10 after a 50-tick delay, and running out of shots with
 * balloons left turns it into 9; paintGame and the key and pointer handlers then serve those end
 * screens.
 */
package mivevan;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen {
    /**
     * Heading in degrees of the last shot fired, angleIndex times 4; an angleIndex of 10 gives 40.
     */
    private double angle;
    int lowerY;
    /**
     * Border edge that the ball's last step crossed in the border pass, or -1 for none. As in the
     * sprite and tile passes, 1 is the top edge, 2 the left, 3 the bottom and 4 the right.
     */
    private int hitSide = -1;
    Image arrowImage;
    Image paddleImage;
    Image cursorImage;
    Image gridImage;
    /**
     * Counts the code 19 cells loadBoard has met so far. Its value picks the last argument given
     * to initialize, and a fourth or later 19 is not added. startLevel zeroes it before each load
     * because loadBoard only counts up.
     */
    private int swayingPaddleCount;
    /**
     * Left edge, in board pixels, of the column before the launcher's. A launcher in column 3
     * gives 40, and the shot pivot originX + cellWidth + cellHeight/2 = 70 is the centre of the
     * launcher's cell.
     */
    int originX;
    /**
     * Top of the launcher's cell in board pixels. Shots start from a pivot cellHeight + 2 below
     * it, and drag aiming measures from a point cellHeight below it.
     */
    int originY;
    /**
     * Counts the code 17 cells met so far in loadBoard's column-first scan. Values 1, 2 and 3 pick
     * the argument for initialize, and any further 17 is not added.
     */
    private int bobbingTileCount;
    Image backdropImage;
    Image shadowImage;
    Image overlayImage;
    Image hudImage;
    Image tileImage;
    /**
     * Set while the 50-tick win delay runs. Both key handlers return at once while it is true, so
     * keys pressed between the last pop and the win screen are dropped. The win and fail setups
     * clear it.
     */
    private boolean paused;
    int tileSize;
    /**
     * Start point of the last shot: 39 px (launchRadius) from the pivot along the aim, truncated
     * to whole pixels by the int casts.
     */
    private int launchX;
    private int launchY;
    private int launchRadius;
    Image tileImageB;
    /**
     * Scratch rectangle shared by the sprite, tile and border passes of updateGame. Each pass
     * overwrites it before its edge tests, and segmentsIntersect reads its four edges.
     */
    private int rectX;
    private int rectY;
    private int rectW;
    private int rectH;
    /**
     * False while a ball is in flight. It becomes true again when the ball leaves the screen or
     * when its end effect is done, and the fire key launches only while it is true.
     */
    boolean canLaunch;
    /**
     * Ticks counted after pendingLevelBalls reaches 0. The win screen is set up once it reaches
     * 50, so the screen changes 50 ticks after the last pop.
     */
    private int winDelayTicks;
    /**
     * Ticks since startLevel. A held aim key acts on the ticks where this is a multiple of 3.
     */
    private int frameCount;
    /**
     * Aim command repeated while a key is held: 1 turns the aim up, 2 turns it down and 0 does
     * nothing.
     */
    private int pendingAction;
    int launchSpeed;
    /**
     * Probe rectangle of a type 20 piece. updateGame builds from it the line tested under the
     * piece against tile edges.
     */
    private int tempX;
    private int tempY;
    private int tempH;
    private int tempW;
    GameCanvas game;
    /**
     * Aim in 4° steps, from 0 to 89; the heading in degrees is angleIndex × 4. handleDrag clamps
     * 16 to 79 to 15, and both handleDrag and rotateAimDown replace 81 with 82.
     */
    int angleIndex;
    private int aimUpAction;
    private int aimDownAction;
    int bounceCount;
    Image pauseImage;
    Image ballImage;
    Image titleImage;
    Image boardImage;
    private Image bgImage;
    private Image boardBackground;
    private Image levelCompleteImage;
    Image buttonBackImage;
    private Image menuPressedImage;
    private Image menuImage;
    private Image nextPressedImage;
    private Image nextImage;
    private Image resetPressedImage;
    private Image resetImage;
    private Image selectionImage;
    private Image pixelImage;
    /**
     * Board cell size in pixels, 20 by 20. The 12 by 12 board therefore spans 240 px each way, and
     * tile rectangles, the launcher position and the border rectangle all scale from these two
     * values.
     */
    int cellWidth;
    int cellHeight;
    int hitColumn;
    int scrollOffset;
    /**
     * Screen y of board row 0. paintGame adds it when drawing tiles and handleDrag subtracts it
     * from a touch y. The collision passes use row × cellHeight without it, so ball coordinates
     * are board coordinates.
     */
    int boardTop;
    int rows;
    int cols;
    int comboCount;
    int levelNumber;
    private int initialX;
    private int levelCompleteY;
    /**
     * Set to the menu button image's width, or to 40 if that image fails to load. The button
     * centres and the pointer hit zones are spaced by it.
     */
    int buttonHalfWidth;
    private int hintX;
    private int scoreTextY;
    int buttonY;
    /**
     * Screen state of this level: 11 while startLevel runs, 7 in play, 9 on the failed screen and
     * 10 on the won screen. It is separate from game.state, which this class sets to 8 when it
     * leaves for the level list.
     */
    int state;
    /**
     * Highlighted end-screen button: 0 is menu, 1 reset and 2 next. maxOption is the highest value
     * the left and right keys cycle through, and the paint methods set it to match the buttons
     * they draw.
     */
    int selectedOption;
    private int maxOption;
    /**
     * Ten points for each balloon removed, plus 100 for each shot left at the win. The screens
     * show it times 10, and the high-score table stores it unscaled.
     */
    int levelScore;
    /**
     * A rating from 3 down to 0, set by updateStars. The failed screen draws its buttons only when
     * it is below 2.
     */
    private int starRating;
    /**
     * Pressed looks of the end-screen buttons. A fire press sets the flag of the highlighted
     * button, and any key release clears all three.
     */
    boolean menuPressed;
    boolean nextPressed;
    boolean resetPressed;
    /**
     * Whether the highlight frame is drawn on the end screens. startLevel sets it only when the
     * canvas reports no pointer events.
     */
    boolean selectionShown;
    /**
     * Level codes indexed [row][col]. After loadBoard the sprite codes 12 to 20 are zeroed, so
     * every nonzero cell left is a tile that is drawn and tested for collisions; codes 22 to 25
     * are drawn as outlines and let the ball through.
     */
    public byte[][] board = null;
    /**
     * True while an aim key is held; updateGame repeats pendingAction only then.
     */
    private boolean actionActive;
    /**
     * Balloons not yet popped. loadBoard adds one for each balloon code, each pop takes one away,
     * and 0 starts the win delay.
     */
    private int pendingLevelBalls;
    /**
     * Outgoing heading in degrees at a bounce, worked out from ballHeading, the heading of the
     * ball's last step. Every bounce overwrites both.
     */
    private double reflectAngle;
    /**
     * Created on the first load. The board itself comes from the static LevelLoader.load.
     */
    LevelLoader levelData;
    private double ballHeading;
    /**
     * Shots left, shown as SHOTS. startLevel sets it per level, and each shot lowers it by one but
     * not below 0. It also feeds updateStars and the win bonus, and 0 with balloons left fails the
     * level.
     */
    int starStep;
    /**
     * Shots fired since startLevel; updateStars compares it with starStep.
     */
    private int shotsUsed;
    int phase;
    /**
     * Every sprite built by loadBoard: balloons, the launcher and the obstacles. updateGame walks
     * it from the end and removes popped balloons once their effect ends.
     */
    Vector activeBalls;
    /**
     * Balls that have been fired. The sprite pass of updateGame tests only element 0, and
     * checkLaunchedBalls moves the balls and removes them.
     */
    Vector launchedBalls;
    /**
     * Balloons built by loadBoard. It is counted like pendingLevelBalls, but pops never lower it.
     */
    private int loadedBalls;

    /**
     * Keeps the canvas, through which screen size, settings, sound and the other screens are
     * reached. No board or sprites exist until startLevel runs.
     */
    public LevelScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * Resets every per-level counter, flag and layout value, rebuilds the sprites from the board
     * and sets state to 7. It serves a first start, a restart and a move to the next level in the
     * same way, so any field read during play has to be reset here. activeBalls and launchedBalls
     * must be non-null, because clearVectors calls size() on both.
     */
    public final void startLevel(int level) {
        // bounceCount and the two piece counters have to start at 0. loadBoard only counts up, and
        // its numbering of the 17 and 19 pieces depends on these counters.
        bounceCount = 0;
        swayingPaddleCount = 0;

        System.out.println("diffy y init" + game.heightOffset);
        if (game.heightOffset == 0) {
            tileSize = 32;
        } else {
            tileSize = 0;
        }

        bobbingTileCount = 0;
        paused = false;
        angleIndex = 0;
        winDelayTicks = 0;
        frameCount = 0;
        canLaunch = true;
        shotsUsed = 0;
        starRating = 0;
        pendingAction = 0;
        // state reads 11 during setup. The pointer handlers and most key branches test for 7, 9 or
        // 10, so they ignore input until state becomes 7 at the end of this method.
        state = 11;

        levelScore = 0;
        starRating = 0;

        this.levelNumber = level;

        hitColumn = 0;
        comboCount = 0;

        // Next (2) is highlighted by default out of three options; the paint methods narrow
        // maxOption when they draw fewer buttons.
        selectedOption = 2;
        maxOption = 2;
        cellWidth = 20;
        cellHeight = 20;
        // speed of a fired ball: 0.2 of it, 4 px, per tick
        launchSpeed = 20;
        scrollOffset = 0;
        // Worked: a heightOffset of 40 puts board row 0 at screen y 64 + 5 + 20 = 89, below the
        // LEVEL and SHOTS text drawn at y 5.
        boardTop = 64 + 5 + (game.heightOffset / 2);
        phase = 0;
        menuPressed = false;
        nextPressed = false;
        resetPressed = false;
        selectionShown = !game.pointerEvents;

        // Releasing the end-screen images matters here. The win and fail setups load them only
        // when they are null and put different pictures, lvl_comp.png and gameover.png, into
        // levelCompleteImage, so a kept image would show the wrong heading after a restart.
        releaseImages();
        pendingLevelBalls = 0;
        loadedBalls = 0;
        // Empties both sprite lists before loadBoard appends to them. pendingLevelBalls and
        // loadedBalls are zeroed just before, since loadBoard only increments them.
        clearVectors();
        loadBoard(levelNumber);
        // number of shots that still earns the full star rating
        switch (levelNumber) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                starStep = 3;
                break;
            case 7:
            case 8:
                starStep = 8;
                break;
            case 9:
                starStep = 10;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                starStep = 5;
                break;
            case 14:
            case 15:
            case 16:
                starStep = 3;
                break;
            case 17:
                starStep = 6;
                break;
            case 18:
                starStep = 10;
                break;
            case 19:
            case 20:
            case 21:
                starStep = 5;
                break;
            case 22:
                starStep = 8;
                break;
            case 23:
                starStep = 5;
                break;
            case 24:
                starStep = 8;
                break;
            case 25:
            case 26:
            case 27:
            case 28:
                starStep = 6;
                break;
            case 29:
                starStep = 7;
                break;
            case 30:
                starStep = 5;
                break;
        }
        // With shotsUsed at 0 this gives 3 stars for any starStep of 0 or more.
        updateStars();
        try {
            // boardImage is loaded on every start, since releaseImages has just cleared it.
            // paintGame draws it centred and falls back to bgImage only when this load fails.
            boardImage = Image.createImage("/bg.jpg");
        } catch (Exception e) {
        }
        try {
            if (bgImage == null) {
                if (levelNumber % 2 == 1) {
                    bgImage = Image.createImage("/bg.jpg");
                } else {
                    bgImage = Image.createImage("/bg.jpg");
                }
            }
        } catch (Exception e) {
        }

        initialX = cols * cellWidth - (cellWidth * 2) / 3;
        // End-screen layout below the centre: the heading image's bottom edge, then the score
        // lines, then the buttons 50 px lower. Worked: a heightOffset of 40 gives levelCompleteY
        // 155, scoreTextY 155 + fontHeight - 2 and buttonY 205.
        levelCompleteY = 135 + (game.heightOffset / 2);
        scoreTextY = 135 + (game.heightOffset / 2) + TextRenderer.fontHeight - 2;
        buttonY = levelCompleteY + 50;
        lowerY = 150 + (game.heightOffset / 2) + 40;
        hintX = 50;

        // Play starts here: the state 7 branches of updateGame and of the key and pointer handlers
        // now act.
        state = 7;
        System.out.println("init End");
        new Sprite(game);
    }

    /**
     * Loads the images the sprites draw. Called before startLevel, which needs overlayImage for
     * Sprite.initialize. Each image has its own try and a null check, as in
     * GameCanvas.loadImages, so a level restarted or followed by the next keeps them; unloadLevel
     * frees titleImage and buttonBackImage.
     */
    public final void loadImages() {
        try {
            if (arrowImage == null) {
                arrowImage = Image.createImage("/arrow.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (paddleImage == null) {
                paddleImage = Image.createImage("/paddle.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (cursorImage == null) {
                cursorImage = Image.createImage("/cursor.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (gridImage == null) {
                gridImage = Image.createImage("/grid.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (backdropImage == null) {
                backdropImage = Image.createImage("/backdrop.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (shadowImage == null) {
                shadowImage = Image.createImage("/shadow.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (overlayImage == null) {
                overlayImage = Image.createImage("/overlay.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (hudImage == null) {
                hudImage = Image.createImage("/hud.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (tileImage == null) {
                tileImage = Image.createImage("/tile.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (tileImageB == null) {
                tileImageB = Image.createImage("/tile_b.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (pauseImage == null) {
                pauseImage = Image.createImage("/pause.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (ballImage == null) {
                ballImage = Image.createImage("/ball.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/title.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (buttonBackImage == null) {
                buttonBackImage = Image.createImage("/button_back.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops the backgrounds and the end-screen images, which the win and fail paths reload when
     * null. The images from loadImages stay. System.gc is only a request to the VM.
     */
    private void releaseImages() {
        boardImage = null;
        bgImage = null;
        boardBackground = null;
        levelCompleteImage = null;
        menuPressedImage = null;
        menuImage = null;
        resetPressedImage = null;
        resetImage = null;
        selectionImage = null;
        pixelImage = null;
        nextPressedImage = null;
        nextImage = null;
        System.gc();
    }

    /**
     * Leaves the level for the level list. It empties and then drops both sprite lists, the board
     * and levelData, and also clears titleImage and buttonBackImage. clearVectors has to run
     * before the lists are set to null, since it calls size() on them, and startLevel cannot run
     * again until both lists are set.
     */
    private void unloadLevel() {
        System.out.println(" unload ho gya h ");
        clearVectors();

        titleImage = null;
        boardImage = null;
        bgImage = null;
        buttonBackImage = null;

        releaseImages();
        levelData = null;
        activeBalls = null;
        launchedBalls = null;

        System.gc();
    }

    /**
     * Sets board to null and empties both sprite lists. Each loop removes an element until size()
     * is 0, so the lists end empty whatever they held.
     */
    private void clearVectors() {
        // board
        System.out.println(" unload vector ho gya h ");
        board = null;

        // balloons
        while (activeBalls.size() > 0) {
            Sprite balloon = (Sprite) activeBalls.lastElement();
            activeBalls.removeElement(balloon);
        }
        // launched balls
        while (launchedBalls.size() > 0) {
            Sprite ball = (Sprite) launchedBalls.lastElement();
            launchedBalls.removeElement(ball);
        }
        System.gc();
    }

    /**
     * Fills activeBalls from the level's board and zeroes each sprite's cell, so only tiles remain
     * in board. If LevelLoader.load returns null, both lists stay empty and board stays null; rows
     * and cols are 12 in either case. The caller must zero the ball counters and the two piece
     * counters first.
     */
    private void loadBoard(int levelNum) {
        rows = 12;
        cols = 12;

        if (levelData == null) {
            levelData = new LevelLoader();
        }
        board = LevelLoader.load(levelNum);
        int row = 0;
        int col = 0;
        Sprite balloon;
        if (board != null) {
            // The scan runs column by column, top to bottom inside each column. This order numbers
            // the 17 and 19 pieces (bobbingTileCount, swayingPaddleCount) from the left column
            // down. It also means the cell below a balloon still holds its original code when the
            // balloon is read, because that cell is cleared only when it is visited later.
            for (col = 0; col < cols; col++) {
                for (row = 0; row < rows; row++) {
                    switch (board[row][col]) {

                        // Balloon codes 12 to 15 follow one pattern. The code directly below picks
                        // the last argument to initialize: 17 or 18 give -1 or -2, 19 gives -3 or
                        // -4, 20 gives -7 and anything else gives -10. The cell below is read as
                        // board[row + 1], so the level data must not put a balloon in row 11.
                        case 12:
                            System.out.println(" load level 1 " + board[row][col]);

                            balloon = new Sprite(game);
                            // the mode depends on the tile below the balloon
                            switch (board[row + 1][col]) {
                                case 17:
                                    // mode is read from the sprite just constructed, before
                                    // initialize. A value of -1 there passes -1, and any other
                                    // value passes -2.
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                        activeBalls.addElement(balloon);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                        activeBalls.addElement(balloon);
                                    }
                                    break;
                                case 18:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                        activeBalls.addElement(balloon);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                        activeBalls.addElement(balloon);
                                    }
                                    break;
                                case 19:
                                    // Over a 19, code 12 passes -3 in level 16 and -4 in every
                                    // other level.
                                    switch (levelNum) {
                                        case 16:
                                            balloon.initialize(board[row][col], col, row, -3);
                                            break;
                                        default:
                                            balloon.initialize(board[row][col], col, row, -4);
                                            break;
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 20:
                                    balloon.initialize(board[row][col], col, row, -7);
                                    activeBalls.addElement(balloon);
                                    break;
                                default:
                                    balloon.initialize(board[row][col], col, row, -10);
                                    activeBalls.addElement(balloon);
                                    break;
                            }
                            // pendingLevelBalls is the count that a pop lowers and that the win
                            // check waits on; loadedBalls is kept alongside it.
                            loadedBalls++;
                            pendingLevelBalls++;
                            // Zeroing the cell keeps paintGame and the tile collision pass from
                            // treating the balloon's cell as a tile.
                            board[row][col] = 0;
                            break;
                        case 13:
                            System.out.println(" load level 1 " + board[row][col]);

                            balloon = new Sprite(game);
                            switch (board[row + 1][col]) {
                                case 17:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 18:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 19:
                                    // Over a 19, code 13 passes -3 in level 30 and -4 in every
                                    // other level.
                                    if (levelNum == 30) {
                                        balloon.initialize(board[row][col], col, row, -3);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -4);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 20:
                                    balloon.initialize(board[row][col], col, row, -7);
                                    activeBalls.addElement(balloon);
                                    break;
                                default:
                                    balloon.initialize(board[row][col], col, row, -10);
                                    activeBalls.addElement(balloon);
                                    break;
                            }
                            pendingLevelBalls++;
                            loadedBalls++;
                            board[row][col] = 0;
                            break;
                        case 14:
                            System.out.println(" load level 1 " + board[row][col]);

                            balloon = new Sprite(game);
                            switch (board[row + 1][col]) {
                                case 17:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 18:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 19:
                                    // Over a 19, code 14 passes -3 in level 30 and -4 otherwise,
                                    // level 16 included.
                                    switch (levelNum) {
                                        case 16:
                                            balloon.initialize(board[row][col], col, row, -4);
                                            break;
                                        case 30:
                                            balloon.initialize(board[row][col], col, row, -3);
                                            break;
                                        default:
                                            balloon.initialize(board[row][col], col, row, -4);
                                            break;
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 20:
                                    balloon.initialize(board[row][col], col, row, -7);
                                    activeBalls.addElement(balloon);
                                    break;
                                default:
                                    balloon.initialize(board[row][col], col, row, -10);
                                    activeBalls.addElement(balloon);
                                    break;
                            }
                            pendingLevelBalls++;
                            loadedBalls++;
                            board[row][col] = 0;
                            break;
                        case 15:
                            System.out.println(" load level 1 " + board[row][col]);
                            balloon = new Sprite(game);
                            switch (board[row + 1][col]) {
                                case 17:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 18:
                                    if (balloon.mode == -1) {
                                        balloon.initialize(board[row][col], col, row, -1);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -2);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 19:
                                    // Over a 19, code 15 follows the fresh sprite's mode: -3 there
                                    // passes -3, and anything else passes -4.
                                    if (balloon.mode == -3) {
                                        balloon.initialize(board[row][col], col, row, -3);
                                    } else {
                                        balloon.initialize(board[row][col], col, row, -4);
                                    }
                                    activeBalls.addElement(balloon);
                                    break;
                                case 20:
                                    balloon.initialize(board[row][col], col, row, -7);
                                    activeBalls.addElement(balloon);
                                    break;
                                default:
                                    balloon.initialize(board[row][col], col, row, -10);
                                    activeBalls.addElement(balloon);
                                    break;
                            }
                            pendingLevelBalls++;
                            loadedBalls++;
                            board[row][col] = 0;
                            break;

                        case 16:
                            // launcher position
                            Sprite launcher = new Sprite(game);
                            // Worked: a launcher in column 1, row 10 gives originX 0 and originY
                            // 200. A shot then starts from a pivot at (30, 222), the centre of the
                            // launcher's cell horizontally and 2 px below its bottom edge.
                            originX = col * cellWidth - cellWidth;
                            originY = row * cellHeight;
                            launcher.initialize(board[row][col], col, row, -1);
                            // The aim keys work only after a launcher has been loaded:
                            // aimUpAction (1) turns up and aimDownAction (2) turns down. The
                            // launcher sprite goes into activeBalls, not launchedBalls.
                            aimUpAction = 1;
                            aimDownAction = 2;
                            // The aim returns to index 0, which is 0°, whenever a launcher loads.
                            angleIndex = 0;
                            activeBalls.addElement(launcher);

                            board[row][col] = 0;
                            break;

                        case 17:
                            Sprite bobbingTile = new Sprite(game);
                            bobbingTileCount++;
                            // The first 17 passes -2 in level 20 and -1 otherwise, level 18
                            // included; the second passes -2 and the third -1. A fourth or later
                            // 17 matches no case, so it is neither initialized nor added, though
                            // its cell is still zeroed.
                            switch (bobbingTileCount) {
                                case 1:
                                    if (levelNum != 18) {
                                        switch (levelNum) {
                                            case 20:
                                                bobbingTile.initialize(
                                                    board[row][col], col, row, -2);
                                                break;
                                            default:
                                                bobbingTile.initialize(
                                                    board[row][col], col, row, -1);
                                                break;
                                        }
                                    } else {
                                        bobbingTile.initialize(
                                            board[row][col], col, row, -1);
                                    }
                                    activeBalls.addElement(bobbingTile);
                                    break;
                                case 2:
                                    bobbingTile.initialize(
                                        board[row][col], col, row, -2);
                                    activeBalls.addElement(bobbingTile);
                                    break;
                                case 3:
                                    bobbingTile.initialize(
                                        board[row][col], col, row, -1);
                                    activeBalls.addElement(bobbingTile);
                                    break;
                            }
                            board[row][col] = 0;
                            break;
                        case 18:
                            // Code 18 passes -1 and is added without being counted.
                            Sprite bobbingArrow = new Sprite(game);
                            bobbingArrow.initialize(
                                board[row][col], col, row, -1);
                            activeBalls.addElement(bobbingArrow);
                            board[row][col] = 0;
                            break;
                        case 19:

                            Sprite swayingPaddle = new Sprite(game);

                            swayingPaddleCount++;
                            // The first 19 passes -3 in levels 9, 10, 11 and 28 and -4 elsewhere,
                            // the second passes -3 in every level, and the third -4. A fourth or
                            // later 19 is dropped, but its cell is still zeroed.
                            switch (swayingPaddleCount) {
                                case 1:
                                    switch (levelNum) {
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 28:
                                            swayingPaddle.initialize(
                                                board[row][col], col, row, -3);
                                            activeBalls.addElement(swayingPaddle);
                                            break;
                                        default:
                                            swayingPaddle.initialize(
                                                board[row][col], col, row, -4);
                                            activeBalls.addElement(swayingPaddle);
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (levelNum) {
                                        case 10:
                                            swayingPaddle.initialize(
                                                board[row][col], col, row, -3);
                                            activeBalls.addElement(swayingPaddle);
                                            break;
                                        default:
                                            swayingPaddle.initialize(
                                                board[row][col], col, row, -3);
                                            activeBalls.addElement(swayingPaddle);
                                            break;
                                    }
                                    break;
                                case 3:
                                    swayingPaddle.initialize(
                                        board[row][col], col, row, -4);
                                    activeBalls.addElement(swayingPaddle);
                                    break;
                                default:
                                    break;
                            }
                            board[row][col] = 0;
                            break;
                        case 20:
                            // Code 20 pieces are the ones updateGame sets dropping when a ball
                            // hits them, and whose shown flag it clears when the line under them
                            // meets a tile edge.
                            Sprite droppingGrid = new Sprite(game);
                            droppingGrid.initialize(
                                board[row][col], col, row, -1);
                            activeBalls.addElement(droppingGrid);
                            board[row][col] = 0;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Canvas state 7: the background, the static tiles, every sprite, the level number and the
     * shots left, and in state 9 or 10 the end screen over them. Sprite.draw also runs the pop
     * and end effects that updateGame and checkLaunchedBalls wait for.
     */
    public final void paintGame(Graphics g) {
        // The picture is drawn centred on the canvas. bgImage is used only when boardImage failed
        // to load, and when both are null no background is drawn.
        if (boardImage != null) {
            g.drawImage(boardImage, game.width / 2, game.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else if (bgImage != null) {
            g.drawImage(bgImage, game.width / 2, game.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (board != null) {
            // One colour serves every tile. Tile rows are drawn boardTop lower than the row ×
            // cellHeight used by the collision passes, which is the same shift that handleDrag
            // removes from a touch y.
            g.setColor(0x8D6E63);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Codes 22 to 25 let the ball through and are drawn as outlines.
                    if (board[row][col] >= 22 && board[row][col] <= 25) {
                        // drawRect covers width + 1 pixels, so cellWidth - 1 keeps the outline
                        // inside the 20 px cell that fillRect fills for solid tiles.
                        g.drawRect(col * cellWidth, row * cellHeight + boardTop, cellWidth - 1, cellHeight - 1);
                    } else if (board[row][col] != 0) {
                        g.fillRect(col * cellWidth, row * cellHeight + boardTop, cellWidth, cellHeight);
                    }
                }
            }
        }
        // Sprites are drawn over the tiles and launched balls over the other sprites. drawSprites
        // skips a null list, such as after unloadLevel.
        drawSprites(g, activeBalls);
        drawSprites(g, launchedBalls);
        TextRenderer.drawText(g, "LEVEL " + levelNumber, 5, 5, Graphics.LEFT | Graphics.TOP, TextRenderer.fontHeight, 3);
        // SHOTS shows starStep, the shots left, and not shotsUsed.
        TextRenderer.drawText(g, "SHOTS " + starStep, game.width - 5, 5, Graphics.RIGHT | Graphics.TOP, TextRenderer.fontHeight, 3);
        // The end screens are painted last, so they cover the board, the sprites and the text.
        if (state == 9) {
            paintFailScreen(g);
        } else if (state == 10) {
            paintWinScreen(g);
        }
    }

    /**
     * Draws each sprite in list order; a null list draws nothing.
     */
    private static void drawSprites(Graphics g, Vector sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                ((Sprite) sprites.elementAt(i)).draw(g);
            }
        }
    }

    /**
     * Shown in state 9, after the last shot ends with balloons left. Each part sits in its own try
     * because drawImage throws on a null image, so an image that failed to load leaves a gap while
     * the text and the other buttons still draw.
     */
    public final void paintFailScreen(Graphics g) {
        try {
            // Tiles pixelImage every 10 px. width / 10 + 1 columns also cover a last partial
            // strip; a 240-wide canvas gives 25 columns at x 0 to 240.
            for (int col = 0; col < game.width / 10 + 1; col++) {
                for (int row = 0; row < game.height / 10 + 1; row++) {
                    g.drawImage(pixelImage, col * 10, row * 10, Graphics.LEFT | Graphics.TOP);
                }
            }
        } catch (Exception e) {
        }
        try {
            // The panel is centred half a cell above the canvas centre.
            g.drawImage(boardBackground, game.width / 2, (game.height / 2) - (cellHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
        try {
            g.drawImage(levelCompleteImage, game.width / 2, levelCompleteY, Graphics.HCENTER | Graphics.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both scores are shown times 10, so a stored 350 appears as 3500. The table is indexed
        // from 0, so level 1 uses entry 0.
        TextRenderer.drawText(g, "HIGH SCORE: " + game.settings.highScores[levelNumber - 1] * 10, game.width / 2, scoreTextY, Graphics.TOP | Graphics.HCENTER, TextRenderer.fontHeight, 3);
        TextRenderer.drawText(g, "LEVEL SCORE: " + levelScore * 10, game.width / 2, (scoreTextY + TextRenderer.fontHeight + 6), Graphics.TOP | Graphics.HCENTER, TextRenderer.fontHeight, 3);

        // Buttons are drawn only with fewer than 2 stars. maxOption 1, set here, keeps the key
        // cycle to menu (0) and reset (1).
        if (starRating < 2) {
            maxOption = 1;
            try {
                if (menuPressed) {
                    g.drawImage(menuPressedImage, (game.width / 2) - buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(menuImage, (game.width / 2) - buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (resetPressed) {
                    g.drawImage(resetPressedImage, (game.width / 2) + buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resetImage, (game.width / 2) + buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (selectionShown) {

                    // The frame is centred vertically on the button using the menu image's height.
                    // Worked: a 40 px button and a 30 px frame place the frame at buttonY + 5.
                    if (selectedOption == 0) {
                        g.drawImage(selectionImage, (game.width / 2) - buttonHalfWidth, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    } else if (selectedOption == 1) {
                        g.drawImage(selectionImage, (game.width / 2) + buttonHalfWidth, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns a touch point into angleIndex. The angle runs from the launcher pivot to the point,
     * with y moved into board coordinates by subtracting boardTop, and is divided by 4 in integer
     * arithmetic, so 47° gives index 11, which fires at 44°. Indices 16 to 79 (64° to 319°) are
     * clamped to 15, and 81 becomes 82. Nothing changes while angleIndex is outside 0 to 89.
     */
    final void handleDrag(int x, int y) {
        if (inAimArea(x, y)) {
            if (angleIndex >= 0 && angleIndex <= 89) {
                angleIndex = (game.calcAngleDegrees(originX + cellWidth + (cellHeight / 2),
                    originY + cellHeight, x, y - boardTop)) / 4;

                if (angleIndex > 15 && angleIndex < 80) {
                    angleIndex = 15;
                }
                if (angleIndex == 81) {
                    angleIndex = 82;

                    return;
                }
            }
        } // below shoot button
        else if (y > 265) {
            // Outside the aim area, a touch lower than y 265 sets index 82, which is 328°.
            angleIndex = 82;
        }

    }

    // The area handleDrag aims from, in screen coordinates.
    private boolean inAimArea(int x, int y) {
        // With 20 px cells the area is x above 0 and y strictly between 30 and 265, which matches
        // the 265 that handleDrag tests.
        return x > 0 && y < cellHeight * 13 + cellHeight / 4 && y > cellHeight + cellHeight / 2;
    }

    /**
     * In play a press aims. On the end screens a press on a button highlights it and shows it
     * pressed, as the fire key does.
     */
    public final void pointerPressed(int x, int y) {
        switch (state) {
            case 7:
                handleDrag(x, y);
                break;
            case 9:
            case 10:
                if (pickButton(x, y)) {
                    // The press only marks the highlighted button pressed; pointerReleased makes
                    // the choice.
                    handleKeyPressed(-5);
                }
                break;
        }
    }

    public final void pointerDragged(int x, int y) {
        if (state == 7) {
            handleDrag(x, y);
        }
    }

    /**
     * A release in the aim area fires as the fire key does; one in a soft-key corner of the
     * canvas is left to the canvas. On the end screens a release on a button chooses it as Select
     * does.
     */
    public final void pointerReleased(int x, int y) {
        switch (state) {
            case 7:
                // Worked: a softKeyMargin of 20 on a 240 × 320 canvas reserves y 260 and below,
                // with x up to 40 or from 200 on; a release there does not fire.
                if (inAimArea(x, y) && !(y >= game.height - game.softKeyMargin * 3
                    && (x <= game.softKeyMargin << 1 || x >= game.width - (game.softKeyMargin << 1)))) {
                    handleKeyPressed(-5);
                }
                break;
            case 9:
            case 10:
                if (pickButton(x, y)) {
                    handleKeyReleased(-5);
                } else {
                    // A release that lands on no button cancels the pressed look without choosing
                    // anything.
                    menuPressed = resetPressed = nextPressed = false;
                }
                break;
        }
    }

    /**
     * Highlights the end-screen button at (x, y); false when there is none.
     */
    private boolean pickButton(int x, int y) {
        int option = buttonAt(x, y);
        if (option < 0) {
            return false;
        }
        selectedOption = option;
        return true;
    }

    /**
     * The end-screen option whose button holds (x, y), or -1, in the layout the paint methods
     * draw: menu, reset and next on the win screen below level 30, menu and reset otherwise.
     */
    private int buttonAt(int x, int y) {
        // Falls back to a height of 40 px when the menu image is missing.
        int buttonHeight = menuImage != null ? menuImage.getHeight() : 40;
        if (y < buttonY || y > buttonY + buttonHeight) {
            return -1;
        }
        int[] centres;
        if (state == 10 && levelNumber < 30) {
            centres = new int[] { (game.width / 2) - (buttonHalfWidth * 3) / 2, game.width / 2, (game.width / 2) + (buttonHalfWidth * 3) / 2 };
        } else {
            centres = new int[] { (game.width / 2) - buttonHalfWidth, (game.width / 2) + buttonHalfWidth };
        }
        for (int i = 0; i < centres.length; i++) {
            // A button's zone runs buttonHalfWidth / 2 to either side of its centre, so the zone
            // is buttonHalfWidth wide, the menu image's width. Worked: buttonHalfWidth 60 on a
            // 240-wide screen gives centres 30, 120 and 210, and x 100 lies 20 from 120, within
            // 30, so it picks option 1.
            if (Math.abs(x - centres[i]) <= buttonHalfWidth / 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Paints the same layout as paintFailScreen, but below level 30 it shows three buttons. Menu
     * sits at the centre − 1.5·buttonHalfWidth, reset at the centre and next at the centre +
     * 1.5·buttonHalfWidth. Worked: buttonHalfWidth 60 on a 240-wide screen puts them at 30, 120
     * and 210.
     */
    public final void paintWinScreen(Graphics g) {
        try {
            for (int col = 0; col < game.width / 10 + 1; col++) {
                for (int row = 0; row < game.height / 10 + 1; row++) {
                    g.drawImage(pixelImage, col * 10, row * 10, Graphics.LEFT | Graphics.TOP);
                }
            }
        } catch (Exception e) {
        }
        try {
            g.drawImage(boardBackground, game.width / 2, (game.height / 2) - (cellHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }
        try {
            g.drawImage(levelCompleteImage, game.width / 2, levelCompleteY, Graphics.HCENTER | Graphics.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextRenderer.drawText(g, "HIGH SCORE: " + game.settings.highScores[levelNumber - 1] * 10, game.width / 2, scoreTextY, Graphics.TOP | Graphics.HCENTER, TextRenderer.fontHeight, 3);
        TextRenderer.drawText(g, "LEVEL SCORE: " + levelScore * 10, game.width / 2, (scoreTextY + TextRenderer.fontHeight + 6), Graphics.TOP | Graphics.HCENTER, TextRenderer.fontHeight, 3);

        // Below level 30 three buttons are drawn and maxOption is 2. At level 30 there is no next
        // button, so the two-button layout of the failed screen is used with maxOption 1.
        if (levelNumber < 30) {
            maxOption = 2;
            try {
                // the pressed image is drawn while the button is held
                if (menuPressed) {
                    g.drawImage(menuPressedImage, (game.width / 2) - (buttonHalfWidth * 3) / 2, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(menuImage, (game.width / 2) - (buttonHalfWidth * 3) / 2, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (resetPressed) {
                    g.drawImage(resetPressedImage, (game.width / 2), buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resetImage, (game.width / 2), buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }

            try {
                if (nextPressed) {
                    g.drawImage(nextPressedImage, (game.width / 2) + (buttonHalfWidth * 3) / 2, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(nextImage, (game.width / 2) + (buttonHalfWidth * 3) / 2, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (selectionShown) {
                    if (selectedOption == 0) {
                        g.drawImage(selectionImage, (game.width / 2) - (buttonHalfWidth * 3) / 2, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    } else if (selectedOption == 1) {
                        g.drawImage(selectionImage, (game.width / 2), buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    } else if (selectedOption == 2) {
                        g.drawImage(selectionImage, (game.width / 2) + (buttonHalfWidth * 3) / 2, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } catch (Exception e) {
            }

        } else {
            maxOption = 1;
            try {
                if (menuPressed) {
                    g.drawImage(menuPressedImage, (game.width / 2) - buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(menuImage, (game.width / 2) - buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (resetPressed) {
                    g.drawImage(resetPressedImage, (game.width / 2) + buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(resetImage, (game.width / 2) + buttonHalfWidth, buttonY, Graphics.TOP | Graphics.HCENTER);
                }
            } catch (Exception e) {
            }
            try {
                if (selectionShown) {
                    if (selectedOption == 0) {
                        g.drawImage(selectionImage, (game.width / 2) - buttonHalfWidth, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    } else if (selectedOption == 1) {
                        g.drawImage(selectionImage, (game.width / 2) + buttonHalfWidth, buttonY + (menuPressedImage.getHeight() - selectionImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rates shotsUsed against the current starStep as 3, 2, 1 or 0, and each shot both raises
     * shotsUsed and lowers starStep. Worked for level 1, starStep 3: after one shot 1 ≤ 2 gives 3;
     * after two, shotsUsed 2 exceeds 1 and 1 + 0 but not 2 × 1, giving 1; after three, starStep 0
     * gives 0.
     */
    private void updateStars() {
        if (shotsUsed <= starStep) {
            starRating = 3;
        } else if (shotsUsed <= starStep + (starStep / 2)) {
            starRating = 2;
        } else if (shotsUsed <= starStep * 2) {
            starRating = 1;
        } else {
            starRating = 0;
        }
    }

    /**
     * One game tick, in this order: pop balloons and bounce the ball off obstacles, then off board
     * tiles, then off the screen border; check for a win; repeat held aim keys; request the
     * state's sound; and finally move the balls. Collision tests use the segment from the ball's
     * previous point (previousX, previousY) to its current point (currentX, currentY), so a ball cannot
     * step over a thin edge between two ticks.
     */
    public final void updateGame() {
        // frameCount paces the held-key aim repeat near the end of the tick.
        frameCount++;
        int balloonIndex = 0;
        int ballIndex = 0;
        // Both sizes are taken once. The sprite loop counts down from the end, so removeElementAt
        // on a finished balloon does not shift the sprites still to be visited.
        if (activeBalls != null) {
            balloonIndex = activeBalls.size();
        }
        if (launchedBalls != null) {
            ballIndex = launchedBalls.size();
        }
        while (balloonIndex > 0) {
            balloonIndex--;
            Sprite balloon = (Sprite) activeBalls.elementAt(balloonIndex);
            balloon.update();
            Sprite ball = null;
            // With no ball in flight, ball stays null and the sprite is only updated. Popped
            // balloons are therefore removed only on ticks when a launched ball exists.
            if (launchedBalls.size() != 0) {
                // runs down to the first launched ball
                while (ballIndex > 0) {
                    ballIndex--;
                }
                // Element 0 is the oldest ball in the list, and it is the one tested against every
                // sprite.
                ball = (Sprite) launchedBalls.elementAt(ballIndex);
            }
            if (balloon != null && ball != null) {
                int side = -1;
                if (balloon.active) {
                    // Hit rectangles for balloons: 12 to 14 are shifted up by half a cell, and 15
                    // starts half a cell down and is one cell shorter. Worked with positionY 100
                    // and frameHeight 40: type 12 covers y 90 to 130 and type 15 covers y 110 to
                    // 130. Balloons get a rectangle only while active.
                    switch (balloon.type) {
                        case 12:
                            rectX = balloon.positionX;
                            rectY = balloon.positionY - cellHeight / 2;
                            rectH = balloon.frameHeight;
                            rectW = balloon.frameWidth;
                            break;
                        case 13:
                            rectX = balloon.positionX;
                            rectY = balloon.positionY - cellHeight / 2;
                            rectH = balloon.frameHeight;
                            rectW = balloon.frameWidth;
                            break;
                        case 14:
                            rectX = balloon.positionX;
                            rectY = balloon.positionY - cellHeight / 2;
                            rectH = balloon.frameHeight;
                            rectW = balloon.frameWidth;
                            break;
                        case 15:
                            rectX = balloon.positionX;
                            rectY = balloon.positionY + cellHeight / 2;
                            rectH = (balloon.frameHeight) - cellHeight;
                            rectW = balloon.frameWidth;
                            break;

                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            // Obstacle types 17 to 20 are marked active on every tick and use
                            // their whole frame as the rectangle.
                            balloon.active = true;
                            rectX = balloon.positionX;
                            rectY = balloon.positionY;
                            rectH = balloon.frameHeight;
                            rectW = balloon.frameWidth;

                            // An edge counts only when the ball's previous point lies outside it,
                            // so a step that leaves the rectangle through an edge is not taken as
                            // a hit. Edges are tried top, bottom, left and right, and the first
                            // one crossed wins.
                            if ((int) ball.previousY < rectY
                                && segmentsIntersect(
                                (int) ball.previousX, (int) ball.previousY,
                                (int) ball.currentX, (int) ball.currentY,
                                rectX, rectY, rectX + rectW, rectY)) {
                                side = 1;
                            } else if ((int) ball.previousY > rectY + rectH
                                && segmentsIntersect((int) ball.previousX,
                                (int) ball.previousY,
                                (int) ball.currentX, (int) ball.currentY,
                                rectX, rectY + rectH, rectX + rectW,
                                rectY + rectH)) {
                                side = 3;
                            } else if ((int) ball.previousX < rectX
                                && segmentsIntersect((int) ball.previousX,
                                (int) ball.previousY,
                                (int) ball.currentX, (int) ball.currentY,
                                rectX, rectY,
                                rectX, rectY + rectH)) {
                                side = 2;
                            } else if ((int) ball.previousX > rectX + rectW
                                && segmentsIntersect((int) ball.previousX,
                                (int) ball.previousY,
                                (int) ball.currentX, (int) ball.currentY,
                                rectX + rectW, rectY,
                                rectX + rectW, rectY + rectH)) {
                                side = 4;
                            }

                            switch (side) {
                                case 1:
                                    // Top edge: a heading of 30° reflects to 330°. launch restarts
                                    // the trajectory at the previous point, which is outside the
                                    // edge, with the same speed and the new angle.
                                    bounceCount++;
                                    ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                        GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                    reflectAngle = 360 - (ballHeading);
                                    ball.launch(30,
                                        (int) ball.previousX, (int) ball.previousY,
                                        ball.speed, reflectAngle);
                                    // A shown type 20 obstacle starts dropping on its first hit.
                                    // The piece one row above it in the same column drops with
                                    // it. Pieces one or three rows below, in this or the next
                                    // column, have dropping cleared, and the obstacle's shown
                                    // flag is cleared, so later hits skip this block.
                                    if (balloon.type == 20
                                        && balloon.shown) {
                                        balloon.dropping = true;
                                        int x = balloon.baseX;
                                        int y = balloon.baseY;
                                        balloon.offset = 0;

                                        for (int i = 0; i < activeBalls.size(); i++) {
                                            Sprite moving = (Sprite) activeBalls.elementAt(i);
                                            if (x == moving.baseX && y - 1 == moving.baseY) {
                                                moving.dropping = true;
                                                moving.offset = 0;

                                            } else if ((x == moving.baseX && y + 1 == moving.baseY) || (x + 1 == moving.baseX && y + 1 == moving.baseY)) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            } else if ((x == moving.baseX && y + 3 == moving.baseY) || (x + 1 == moving.baseX && y + 3 == moving.baseY)) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            }
                                        }
                                    }
                                    break;

                                case 2:
                                    bounceCount++;
                                    ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                        GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                    // Left edge: both branches mirror the heading about the
                                    // vertical, so 30° becomes 150° and 300° becomes 360 - 120 =
                                    // 240°.
                                    if (ballHeading <= 180) {
                                        reflectAngle = 180 - (ballHeading);
                                    } else {
                                        reflectAngle = 360 - (ballHeading - 180);
                                    }
                                    ball.launch(30,
                                        (int) ball.previousX, (int) ball.previousY,
                                        ball.speed, reflectAngle);
                                    // Same drop handling as for the top edge, except that three
                                    // rows below only the same column is cleared.
                                    if (balloon.type == 20
                                        && balloon.shown) {
                                        balloon.dropping = true;
                                        balloon.offset = 0;
                                        int x = balloon.baseX;
                                        int y = balloon.baseY;
                                        balloon.offset = 0;

                                        for (int i = 0; i < activeBalls.size(); i++) {
                                            Sprite moving = (Sprite) activeBalls.elementAt(i);
                                            if (x == moving.baseX && y - 1 == moving.baseY) {
                                                moving.dropping = true;
                                                moving.offset = 0;

                                            } else if ((x == moving.baseX && y + 1 == moving.baseY) || (x + 1 == moving.baseX && y + 1 == moving.baseY)) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            } else if (x == moving.baseX && y + 3 == moving.baseY) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            }
                                        }
                                    }
                                    break;

                                case 3:
                                    bounceCount++;
                                    ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                        GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                    // The bottom edge mirrors vertically as the top does: 200°
                                    // becomes 160°.
                                    reflectAngle = 360 - (ballHeading);
                                    ball.launch(30,
                                        (int) ball.previousX, (int) ball.previousY,
                                        ball.speed, reflectAngle);
                                    // As for the left edge, three rows below only the same column
                                    // is cleared.
                                    if (balloon.type == 20
                                        && balloon.shown) {
                                        balloon.dropping = true;
                                        balloon.offset = 0;
                                        int x = balloon.baseX;
                                        int y = balloon.baseY;

                                        for (int i = 0; i < activeBalls.size(); i++) {
                                            Sprite moving = (Sprite) activeBalls.elementAt(i);
                                            if (x == moving.baseX && y - 1 == moving.baseY) {
                                                moving.dropping = true;
                                                moving.offset = 0;

                                            } else if ((x == moving.baseX && y + 1 == moving.baseY) || (x + 1 == moving.baseX && y + 1 == moving.baseY)) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            } else if (x == moving.baseX && y + 3 == moving.baseY) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            }
                                        }
                                    }
                                    break;

                                case 4:
                                    bounceCount++;
                                    ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                        GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                    // Right edge: both branches mirror about the vertical, so 60°
                                    // becomes 120°, and 150° becomes 390°, the same direction as
                                    // 30°.
                                    if (ballHeading < 90) {
                                        reflectAngle = 180 - (ballHeading);
                                    } else {
                                        reflectAngle = 180 + (360 - ballHeading);
                                    }

                                    ball.launch(30,
                                        (int) ball.previousX, (int) ball.previousY,
                                        ball.speed, reflectAngle);
                                    // Same drop handling as for the left edge.
                                    if (balloon.type == 20
                                        && balloon.shown) {
                                        balloon.dropping = true;
                                        balloon.offset = 0;
                                        int x = balloon.baseX;
                                        int y = balloon.baseY;
                                        balloon.offset = 0;

                                        for (int i = 0; i < activeBalls.size(); i++) {
                                            Sprite moving = (Sprite) activeBalls.elementAt(i);
                                            if (x == moving.baseX && y - 1 == moving.baseY) {
                                                moving.dropping = true;
                                                moving.offset = 0;

                                            } else if ((x == moving.baseX && y + 1 == moving.baseY) || (x + 1 == moving.baseX && y + 1 == moving.baseY)) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            } else if (x == moving.baseX && y + 3 == moving.baseY) {
                                                moving.dropping = false;
                                                moving.offset = 0;
                                                balloon.shown = false;
                                            }
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }

                            break;

                        default:
                            break;
                    }
                }

                // The rectangle is tested again for every sprite type, with edges tried top,
                // right, bottom and left, and side is replaced. For types 17 to 20 the new side is
                // not used further; balloons 12 to 15 act on it below.
                if ((int) ball.previousY < rectY && segmentsIntersect((int) ball.previousX, (int) ball.previousY, (int) ball.currentX, (int) ball.currentY, rectX, rectY, rectX + rectW, rectY)) {
                    side = 1;

                } else if ((int) ball.previousX > rectX + rectW && segmentsIntersect((int) ball.previousX, (int) ball.previousY, (int) ball.currentX, (int) ball.currentY, rectX + rectW, rectY, rectX + rectW, rectY + rectH)) {
                    side = 4;

                } else if ((int) ball.previousY > rectY + rectH && segmentsIntersect((int) ball.previousX, (int) ball.previousY, (int) ball.currentX, (int) ball.currentY, rectX, rectY + rectH, rectX + rectW, rectY + rectH)) {
                    side = 3;

                } else if ((int) ball.previousX < rectX && segmentsIntersect((int) ball.previousX, (int) ball.previousY, (int) ball.currentX, (int) ball.currentY, rectX, rectY, rectX, rectY + rectH)) {
                    side = 2;
                }

                switch (balloon.type) {
                    case 12:
                    case 13:
                    case 14:
                    case 15:

                        // Balloons 12 to 15 pop only during play (state 7) and only while
                        // active: a popped balloon waiting for removal has no rectangle of its
                        // own this tick. A pop marks the balloon exploding and inactive and
                        // reflects the ball like an obstacle hit. It also takes one off
                        // pendingLevelBalls, never going below 0; the win check at the end of the
                        // tick waits for 0.
                        if (state == 7 && balloon.active) {
                            // Every side and balloon type pops in the same way, and the reflection
                            // matches the obstacle case for that side.
                            switch (side) {
                                case 1:
                                    switch (balloon.type) {
                                        case 12:
                                            // exploding and started begin the pop effect. Clearing
                                            // active stops this balloon from being popped again
                                            // and from getting a hit rectangle.
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            reflectAngle = 360 - (ballHeading);
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 13:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            reflectAngle = 360 - (ballHeading);
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 14:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            reflectAngle = 360 - (ballHeading);
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 15:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            reflectAngle = 360 - (ballHeading);
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (balloon.type) {

                                        case 12:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            bounceCount++;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            if (ballHeading <= 180) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 360 - (ballHeading - 180);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 13:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            bounceCount++;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            if (ballHeading <= 180) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 360 - (ballHeading - 180);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 14:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            bounceCount++;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            if (ballHeading <= 180) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 360 - (ballHeading - 180);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 15:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            bounceCount++;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                                            if (ballHeading <= 180) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 360 - (ballHeading - 180);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (balloon.type) {

                                        case 12:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            reflectAngle = 360 - (ballHeading);

                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 13:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            reflectAngle = 360 - (ballHeading);

                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 14:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            reflectAngle = 360 - (ballHeading);

                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 15:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            reflectAngle = 360 - (ballHeading);

                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (balloon.type) {

                                        case 12:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            if (ballHeading < 90) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 180 + (360 - ballHeading);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 13:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            if (ballHeading < 90) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 180 + (360 - ballHeading);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 14:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            if (ballHeading < 90) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 180 + (360 - ballHeading);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                        case 15:
                                            balloon.exploding = true;
                                            balloon.started = true;
                                            balloon.active = false;
                                            ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                                                GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));

                                            if (ballHeading < 90) {
                                                reflectAngle = 180 - (ballHeading);
                                            } else {
                                                reflectAngle = 180 + (360 - ballHeading);
                                            }
                                            ball.launch(
                                                30,
                                                (int) ball.previousX, (int) ball.previousY,
                                                ball.speed, reflectAngle);
                                            if (pendingLevelBalls != 0) {
                                                pendingLevelBalls--;
                                            }
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (balloon != null) {
                    // started is set at the pop, and finished comes from the pop effect that
                    // Sprite.draw runs. Once both hold, the balloon scores 10 and leaves the list;
                    // removing at balloonIndex is correct because the loop counts down.
                    if (balloon.started && balloon.finished) {
                        levelScore += 10;
                        activeBalls.removeElementAt(balloonIndex);
                        System.out.println(" delete--------- ");
                    }
                }
            }
        }
        // Every active sprite has its first-hit memory (firstHitColumn, firstHitRow) cleared for
        // this tick. For a type 20 piece, a line 3 px under the piece, running from 5 px in to its
        // right end, is tested against the right edge of every non-empty board cell. Touching one
        // hides the piece.
        if (activeBalls != null && activeBalls.size() != 0) {
            for (int i = 0; i < activeBalls.size(); i++) {
                Sprite balloon = (Sprite) activeBalls.elementAt(i);
                balloon.firstHitColumn = -1;
                balloon.firstHitRow = -1;
                // Tile rectangles here use row × cellHeight with no boardTop, the same board
                // coordinates as the ball passes. The whole board is scanned for each sprite,
                // though only type 20 pieces act on it.
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        if (row >= 0 && col >= 0 && row < rows && col < cols) {
                            rectX = col * cellWidth;
                            rectY = row * cellHeight;
                            rectH = cellHeight;
                            rectW = cellWidth;
                            switch (board[row][col]) {
                                case 0:
                                    break;
                                default:
                                    if (balloon.type == 20) {
                                        tempX = balloon.positionX + 5;
                                        tempY = balloon.positionY;
                                        tempW = balloon.frameWidth - 5;
                                        tempH = balloon.frameHeight;
                                        // Worked: a 20 × 20 piece at positionX 40, positionY 100
                                        // gives the line y 123 from x 45 to 60. It meets the right
                                        // edge of the tile in column 2, row 6, at x 60 between y
                                        // 120 and 140, so shown is cleared.
                                        if (segmentsIntersect(tempX, tempY + tempH + 3,
                                            tempX + tempW, tempY + tempH + 3,
                                            rectX + rectW, rectY, rectX + rectW, rectY + rectH)) {
                                            balloon.shown = false;
                                        }

                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // launched balls against the board tiles
        int side = -1;
        if (launchedBalls != null && launchedBalls.size() != 0) {
            for (int i = 0; i < launchedBalls.size(); i++) {
                Sprite ball = (Sprite) launchedBalls.elementAt(i);
                // Cleared each tick so that the first tile hit this tick gets recorded below: its
                // column in firstHitColumn, its row in firstHitRow and its side in firstHitSide.
                ball.firstHitColumn = -1;
                ball.firstHitRow = -1;

                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        if (row >= 0 && col >= 0 && row < rows && col < cols) {
                            // Empty cells and the pass-through codes 22 to 25 are skipped; every
                            // other code is a 20 × 20 solid at (col × cellWidth, row ×
                            // cellHeight).
                            switch (board[row][col]) {
                                case 0:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                    break;
                                default:
                                    rectX = col * cellWidth;
                                    rectY = row * cellHeight;
                                    rectH = cellHeight;
                                    rectW = cellWidth;
                                    // Uses the same outside-the-edge guard as the obstacles. Edges
                                    // are tried top, bottom, left and right for each tile, and
                                    // side ends as the edge of the last tile crossed in the
                                    // row-major scan.
                                    if ((int) ball.previousY < rectY
                                        && segmentsIntersect(
                                        (int) ball.previousX, (int) ball.previousY,
                                        (int) ball.currentX, (int) ball.currentY,
                                        rectX, rectY, rectX + rectW, rectY)) {
                                        side = 1;
                                        // When a later tile is crossed in the same tick and the
                                        // ball's current cell is that tile, the side recorded at
                                        // the first hit is used instead. Worked: with 20 px cells,
                                        // currentX 47 and currentY 65 fall in column 2, row 3.
                                        if (ball.firstHitColumn != -1 || ball.firstHitRow != -1) {
                                            int c = (int) ball.currentX / cellWidth;
                                            int r = (int) ball.currentY / cellWidth;
                                            if ((c == col) && (r == row)) {
                                                side = ball.firstHitSide;
                                            }
                                        } else {
                                            ball.firstHitSide = 1;
                                            ball.firstHitColumn = col;
                                            ball.firstHitRow = row;
                                        }
                                    } else if ((int) ball.previousY > rectY + rectH
                                        && segmentsIntersect((int) ball.previousX,
                                        (int) ball.previousY,
                                        (int) ball.currentX, (int) ball.currentY,
                                        rectX, rectY + rectH, rectX + rectW,
                                        rectY + rectH)) {
                                        side = 3;
                                        if (ball.firstHitColumn != -1 || ball.firstHitRow != -1) {
                                            int c = (int) ball.currentX / cellWidth;
                                            int r = (int) ball.currentY / cellWidth;
                                            if ((c == col) && (r == row)) {
                                                side = ball.firstHitSide;
                                            }
                                        } else {
                                            ball.firstHitSide = 3;
                                            ball.firstHitColumn = col;
                                            ball.firstHitRow = row;
                                        }
                                    } else if ((int) ball.previousX < rectX
                                        && segmentsIntersect((int) ball.previousX,
                                        (int) ball.previousY,
                                        (int) ball.currentX, (int) ball.currentY,
                                        rectX, rectY,
                                        rectX, rectY + rectH)) {
                                        side = 2;
                                        if (ball.firstHitColumn != -1 || ball.firstHitRow != -1) {
                                            int c = (int) ball.currentX / cellWidth;
                                            int r = (int) ball.currentY / cellWidth;
                                            if ((c == col) && (r == row)) {
                                                side = ball.firstHitSide;
                                            }
                                        } else {
                                            ball.firstHitSide = 2;
                                            ball.firstHitColumn = col;
                                            ball.firstHitRow = row;
                                        }
                                    } else if ((int) ball.previousX > rectX + rectW
                                        && segmentsIntersect((int) ball.previousX,
                                        (int) ball.previousY,
                                        (int) ball.currentX, (int) ball.currentY,
                                        rectX + rectW, rectY,
                                        rectX + rectW, rectY + rectH)) {
                                        side = 4;
                                        if (ball.firstHitColumn != -1 || ball.firstHitRow != -1) {
                                            int c = (int) ball.currentX / cellWidth;
                                            int r = (int) ball.currentY / cellWidth;
                                            if ((c == col) && (r == row)) {
                                                side = ball.firstHitSide;
                                            }
                                        } else {
                                            ball.firstHitSide = 4;
                                            ball.firstHitColumn = col;
                                            ball.firstHitRow = row;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }

                // At most one relaunch per ball per tick, whichever tile set side. Left-edge hits
                // launch inside their case and continue; the top, bottom and right cases break to
                // the shared launch below; any other side value skips the launch.
                switch (side) {
                    case 1:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        // Top and bottom hits use 360 - heading, as for the obstacles.
                        reflectAngle = 360 - ballHeading;
                        break;

                    case 2:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        if (ballHeading <= 180) {
                            reflectAngle = 180 - (ballHeading);
                        } else {
                            reflectAngle = 360 - (ballHeading - 180);
                        }
                        ball.launch(30,
                            (int) ball.previousX, (int) ball.previousY,
                            ball.speed, reflectAngle);
                        continue;

                    case 3:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        reflectAngle = 360 - (ballHeading);
                        break;

                    case 4:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        if (ballHeading < 90) {
                            reflectAngle = 180 - (ballHeading);
                        } else {
                            reflectAngle = 180 + (360 - ballHeading);
                        }
                        break;
                    default:
                        continue;
                }
                ball.launch(
                    30,
                    (int) ball.previousX, (int) ball.previousY,
                    ball.speed, reflectAngle);
            }
        }

        // launched balls against the screen borders
        int borderBalloonIndex = 0;
        int borderBallIndex = 0;
        if (activeBalls != null) {
            borderBalloonIndex = activeBalls.size();
        }
        if (launchedBalls != null) {
            borderBallIndex = launchedBalls.size();
        }
        // The border pass is nested in a loop over activeBalls, so it runs only while that list
        // holds a sprite, the launcher included.
        while (borderBalloonIndex > 0) {
            borderBalloonIndex--;
            Sprite balloon = (Sprite) activeBalls.elementAt(borderBalloonIndex);
            balloon.update();
            Sprite ball = null;
            if (launchedBalls.size() != 0) {
                while (borderBallIndex > 0) {
                    borderBallIndex--;
                }
                ball = (Sprite) launchedBalls.elementAt(borderBallIndex);
            }
            if (balloon != null && ball != null) {
                hitSide = -1;
                // Border rectangle in board coordinates. Worked on a 240 × 320 canvas with 20 px
                // cells: the top edge is y -16 from x -4 to 232, the bottom edge y 264, the left
                // wall x 1 and the right wall x 227, each wall 5 px inside the rectangle.
                rectX = 0 - cellHeight / 5;
                rectY = boardTop - boardTop - cellHeight + cellHeight / 5;
                rectW = game.getWidth() - cellHeight / 5;
                rectH = game.getHeight() - 2 * cellHeight;
                // There is no outside-the-edge guard here: any step crossing an edge counts, with
                // edges tried top, bottom, left and right.
                if (segmentsIntersect((int) ball.previousX, (int) ball.previousY,
                    (int) ball.currentX, (int) ball.currentY,
                    rectX, rectY, rectX + rectW, rectY)) {
                    hitSide = 1;
                } else if (segmentsIntersect((int) ball.previousX, (int) ball.previousY,
                    (int) ball.currentX, (int) ball.currentY,
                    rectX, rectY + rectH, rectX + rectW,
                    rectY + rectH)) {
                    hitSide = 3;
                } else if (segmentsIntersect((int) ball.previousX, (int) ball.previousY,
                    (int) ball.currentX, (int) ball.currentY,
                    rectX + 5, rectY,
                    rectX + 5, rectY + rectH)) {
                    hitSide = 2;
                } else if (segmentsIntersect((int) ball.previousX, (int) ball.previousY,
                    (int) ball.currentX, (int) ball.currentY,
                    rectX + rectW - 5, rectY,
                    rectX + rectW - 5, rectY + rectH)) {
                    hitSide = 4;
                }
                // Same reflections as in the tile pass. Left launches inside its case; top, bottom
                // and right share the launch after the switch; -1 skips it.
                switch (hitSide) {
                    case 1:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        reflectAngle = 360 - (ballHeading);
                        break;

                    case 2:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        if (ballHeading <= 180) {
                            reflectAngle = 180 - (ballHeading);
                        } else {
                            reflectAngle = 360 - (ballHeading - 180);
                        }

                        ball.launch(30,
                            (int) ball.previousX, (int) ball.previousY,
                            ball.speed, reflectAngle);
                        continue;
                    case 3:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        reflectAngle = 360 - (ballHeading);
                        break;

                    case 4:
                        bounceCount++;
                        ballHeading = game.calcAngleDegrees(GameCanvas.roundToInt(ball.previousX), GameCanvas.roundToInt(ball.previousY),
                            GameCanvas.roundToInt(ball.currentX), GameCanvas.roundToInt(ball.currentY));
                        if (ballHeading < 90) {
                            reflectAngle = 180 - (ballHeading);
                        } else {
                            reflectAngle = 180 + (360 - ballHeading);
                        }
                        break;
                    default:
                        continue;

                }
                ball.launch(
                    30,
                    (int) ball.previousX, (int) ball.previousY,
                    ball.speed, reflectAngle);
            }
        }
        try {
            // Win path. The tick on which pendingLevelBalls reaches 0 starts a 50-tick count with
            // paused set. On the 51st such tick in state 7 the win screen is prepared, and state
            // becomes 10.
            if (pendingLevelBalls == 0) {
                if (winDelayTicks < 50) {
                    winDelayTicks++;
                    paused = true;
                } else {
                    if (state == 7) {
                        paused = false;
                        try {
                            if (boardBackground == null) {
                                // End-screen images load here only when null. releaseImages clears
                                // them at each start, so a win loads lvl_comp.png into
                                // levelCompleteImage even after an earlier fail.
                                boardBackground = Image.createImage("/board.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (menuPressedImage == null) {
                                menuPressedImage = Image.createImage("/btn_menu_click.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (menuImage == null) {
                                menuImage = Image.createImage("/btn_menu_nor.png");
                                // buttonHalfWidth takes the menu image's width, or 40 when the
                                // load throws, and it spaces both the buttons and their hit zones.
                                buttonHalfWidth = menuImage.getWidth();
                            }
                        } catch (Exception e) {
                            buttonHalfWidth = 40;
                        }
                        try {
                            if (resetPressedImage == null) {
                                resetPressedImage = Image.createImage("/btn_reset_click.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (resetImage == null) {
                                resetImage = Image.createImage("/btn_reset_nor.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (selectionImage == null) {
                                selectionImage = Image.createImage("/selction.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (pixelImage == null) {
                                pixelImage = Image.createImage("/pixel.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (levelCompleteImage == null) {
                                levelCompleteImage = Image.createImage("/lvl_comp.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (nextPressedImage == null) {
                                nextPressedImage = Image.createImage("/btn_next_click.png");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (nextImage == null) {
                                nextImage = Image.createImage("/btn_next_nor.png");
                            }
                        } catch (Exception e) {
                        }

                        // Next is highlighted below level 30; at level 30, where there is no next
                        // button, reset is highlighted.
                        if (levelNumber < 30) {
                            selectedOption = 2;
                        } else {
                            selectedOption = 1;
                        }
                        // Each shot left earns 100. Worked: 2 shots left and 5 balloons removed at
                        // 10 each make levelScore 250, shown as 2500.
                        if (starStep != 0) {
                            levelScore += starStep * 100;
                        }
                        // A better score replaces the stored one, and settings.save(true) is
                        // called.
                        if (game.settings.highScores[levelNumber - 1] < levelScore) {
                            game.settings.highScores[levelNumber - 1] = levelScore;
                            game.settings.save(true);
                        }
                    }
                    // Setting 10 here makes the state 7 block above run only on the one tick where
                    // state leaves 7, so the images load and the score is added once.
                    state = 10;
                }
            }

            // While an aim key is held, the aim turns one 4° step every third tick. pendingAction
            // is aimUpAction to turn up or aimDownAction to turn down; both stay 0 until a
            // launcher has been loaded.
            if (state == 7 && actionActive && frameCount % 3 == 0) {
                switch (pendingAction) {
                    case 1:
                        rotateAimUp();
                        break;
                    case 2:
                        rotateAimDown();
                        break;
                    default:
                        break;
                }
            }

            // Each tick asks the MIDlet for the sound of the current state; states 7, 9 and 10
            // pass their own number.
            switch (state) {
                case 7:
                    game.midlet.sound_play(state);
                    break;
                case 9:
                case 10:
                    game.midlet.sound_play(state);
                    break;
                default:
                    break;
            }

            // Moving the balls comes last, so the next tick's collision tests see the segment this
            // call produces. Any exception in this part is printed, and the tick ends.
            checkLaunchedBalls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One 4° step down. Index 0 wraps to 89 (356°), and a step that lands on 81 is replaced by 82.
     */
    private void rotateAimDown() {
        if (angleIndex > 0) {
            angleIndex--;
            if (angleIndex == 81) {
                angleIndex = 82;
            }
        } else {
            angleIndex = 89;
        }

    }

    /**
     * One 4° step up. Indices below 16 rise to at most 15 (60°), 17 to 88 rise by one, and 89
     * wraps to 0; 16 is left as it is. Worked: from 87, three steps give 88, 89 and then 0.
     */
    private void rotateAimUp() {
        if (angleIndex < 16) {
            angleIndex++;
            if (angleIndex > 15) {
                angleIndex = 15;
            }

        } else if (angleIndex > 16 && angleIndex < 89) {
            angleIndex++;
        } else if (angleIndex == 89) {
            angleIndex = 0;
        }
    }

    /**
     * Key presses. Fire (-5, or 53, the 5 key) launches in play or marks the highlighted
     * end-screen button pressed, and the direction keys start the aim repeat. -7 and -6 do nothing
     * on press and act on release. Every press is dropped while paused.
     */
    public final void handleKeyPressed(int keyCode) {
        if (paused) {
            return;
        }
        switch (keyCode) {

            case -7:
                return;

            case -6:
                return;

            case -5:
            case 53:
                switch (state) {
                    case 7:
                        if (canLaunch) {
                            // fire a new ball from the launcher
                            shotsUsed++;
                            // The shot is counted before the ball flies: starStep drops but not
                            // below 0, and the rating is recomputed at once.
                            if (starStep != 0) {
                                starStep--;
                            }
                            updateStars();
                            bounceCount = 0;
                            // Worked: angleIndex 10 (40°) with the pivot at (30, 222) puts the
                            // ball at x 30 + 39 cos 40° = 59.9, cast to 59, and y 222 - 39 sin 40°
                            // = 196.9, cast to 196. The minus on the angle makes larger angles
                            // point up the screen.
                            launchRadius = 39;
                            Sprite ball = new Sprite(game);
                            launchX = (int) (originX + cellWidth + cellHeight / 2 + launchRadius * Math.cos(-Math.toRadians(angleIndex << 2)));
                            launchY = (int) (originY + cellHeight + 2 + launchRadius * Math.sin(-Math.toRadians(angleIndex << 2)));
                            angle = angleIndex << 2;
                            // The new ball takes launchSpeed and the aim in degrees;
                            // checkLaunchedBalls moves it from the next tick.
                            ball.launch(30, launchX, launchY, launchSpeed, angle);
                            launchedBalls.addElement(ball);
                        }
                        break;
                    case 9:
                    case 10:
                        // On an end screen the press only sets the pressed look; handleKeyReleased
                        // carries out the choice.
                        switch (selectedOption) {
                            case 0:
                                menuPressed = true;
                                break;

                            case 1:
                                resetPressed = true;
                                break;

                            case 2:
                                nextPressed = true;
                                break;
                        }
                        break;
                }
                return;

            // -4 and 54 (the 6 key), like -2 and 56 (the 8 key), select aimDownAction; -3 and 52
            // (the 4 key), like -1 and 50 (the 2 key), select aimUpAction.
            case -4:
            case 54:
                switch (state) {
                    case 7:
                        pendingAction = aimDownAction;
                        actionActive = true;
                        break;
                }
                return;

            case 52:
            case -3:
                switch (state) {
                    case 7:
                        actionActive = true;
                        pendingAction = aimUpAction;
                        break;
                }
                return;

            case 56:
            case -2:
                switch (state) {
                    case 7:
                        pendingAction = aimDownAction;
                        actionActive = true;
                        break;
                }
                return;

            // Unlike the other direction keys, this pair sets the aim action in every state;
            // updateGame only acts on it in state 7.
            case 50:
            case -1:
                pendingAction = aimUpAction;
                actionActive = true;
                return;
        }
    }

    /**
     * Key releases clear the pressed looks, stop the aim repeat, move the end-screen highlight and
     * carry out the highlighted choice. While paused a release is dropped before the pressed flags
     * are cleared.
     */
    public final void handleKeyReleased(int keyCode) {
        if (paused) {
            return;
        }
        menuPressed = resetPressed = nextPressed = false;
        switch (keyCode) {
            case -7:
                // -7 in play leaves for the level list, game.state 8, with the current level
                // selected by its zero-based index.
                if (state == 7) {
                    unloadLevel();
                    game.loadImages();
                    game.levelsScreen.refresh();
                    game.levelsScreen.selectedLevel = levelNumber - 1;
                    game.state = 8;
                }
                return;

            case -6:
                // -6 in play restarts the current level.
                if (state == 7) {
                    startLevel(levelNumber);
                }
                return;

            case -5:
            case 53:
                switch (state) {
                    case 9:
                    case 10:
                        switch (selectedOption) {
                            case 0:
                                unloadLevel();
                                game.loadImages();
                                game.levelsScreen.refresh();
                                // After a win the list selects the next level, and after a fail
                                // the same one. Worked: leaving a won level 5 selects index 5,
                                // which is level 6.
                                if (state == 10) {
                                    game.levelsScreen.selectedLevel = levelNumber;
                                } else {
                                    game.levelsScreen.selectedLevel = levelNumber - 1;
                                }
                                game.state = 8;
                                break;

                            case 1:
                                startLevel(levelNumber);
                                break;
                            case 2:
                                // Starts levelNumber + 1; the next button is drawn only below
                                // level 30.
                                startLevel(levelNumber + 1);
                                break;
                        }
                        break;
                }
                return;

            case -4:
            case 54:
                switch (state) {
                    case 7:
                        actionActive = false;
                        pendingAction = 0;
                        break;
                    case 9:
                    case 10:
                        // The highlight moves right and wraps: with maxOption 2, option 2 goes to
                        // 0.
                        selectedOption++;
                        if (selectedOption > maxOption) {
                            selectedOption = 0;
                        }
                        break;
                }
                return;

            case 52:
            case -3:
                switch (state) {
                    case 7:
                        actionActive = false;
                        pendingAction = 0;
                        break;
                    case 9:
                    case 10:
                        // The highlight moves left and wraps: option 0 goes to maxOption.
                        selectedOption--;
                        if (selectedOption < 0) {
                            selectedOption = maxOption;
                        }
                        break;
                }
                return;

            case -2:
            case 56:
                switch (state) {
                    case 7:
                        actionActive = false;
                        pendingAction = 0;
                        break;
                }
                return;

            case -1:
            case 50:
                actionActive = false;
                pendingAction = 0;
                return;
        }
    }

    /**
     * Walks launchedBalls from the end. A ready ball moves one step and leaves flight when it goes
     * off screen. The first ball met that is not ready ends the walk for this tick; it is removed
     * first if its end effect is done, which frees the launcher and may fail the level.
     */
    private void checkLaunchedBalls() {
        if (launchedBalls != null) {
            int launchedCount = launchedBalls.size();
            while (launchedCount > 0) {
                launchedCount--;
                Sprite ball = (Sprite) launchedBalls.elementAt(launchedCount);
                if (ball.ready) {
                    // advance the ball along its trajectory
                    ball.previousX = ball.currentX;
                    ball.previousY = ball.currentY;
                    // The old position was copied into previousX/previousY just before this, so
                    // the segment from previous to current is exactly the path covered this tick,
                    // and every collision test in updateGame checks that segment. flightTime grows
                    // by 0.2 per tick. The position is recomputed from launchX/launchY rather than
                    // added to the last one. Worked: after 5 ticks flightTime is 1.0 and the ball
                    // is velocityX·step away from launchX.
                    ball.flightTime += 0.2F;
                    // The sixth bounce of a shot stops the ball: bounceCount is reset to 0 on each
                    // shot and raised by one on every bounce.
                    if (ball.gameScreen.bounceCount != 6) {
                        // The last term is multiplied by 0, so nothing bends the path. y falls as
                        // velocityY × flightTime × step grows, which moves the ball up the screen
                        // for a positive velocityY.
                        ball.currentY = (ball.launchY - ball.velocityY * ball.flightTime * ball.step + 0.0F * ball.flightTime * ball.step * ball.flightTime * ball.step);
                        ball.currentX = (ball.launchX + ball.velocityX * ball.flightTime * ball.step);
                        ball.gameScreen.canLaunch = false;
                    } else {
                        ball.ready = false;
                    }
                    // The ball leaves flight when it goes above -boardTop, which is screen y 0 in
                    // board coordinates, when it passes the view's right edge, or when it goes
                    // more than 10 px left of x 0. There is no such test at the bottom.
                    if (!(ball.currentY < -ball.gameScreen.boardTop)
                        && !(ball.currentX > ball.view.getWidth())
                        && !(ball.currentX < -10.0F)) {
                        continue;
                    }
                    ball.ready = false;
                    ball.gameScreen.canLaunch = true;
                    continue;
                }
                // Removal waits for effectDone, and firing reopens at the same time.
                if (ball.effectDone) {
                    launchedBalls.removeElementAt(launchedCount);
                    canLaunch = true;
                    // out of shots while balloons remain: level failed
                    if (starStep == 0 && pendingLevelBalls != 0) {
                        if (state == 7) {
                            paused = false;
                            try {
                                if (boardBackground == null) {
                                    boardBackground = Image.createImage("/board.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (menuPressedImage == null) {
                                    menuPressedImage = Image.createImage("/btn_menu_click.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (menuImage == null) {
                                    menuImage = Image.createImage("/btn_menu_nor.png");
                                    buttonHalfWidth = menuImage.getWidth();
                                }
                            } catch (Exception e) {
                                buttonHalfWidth = 40;
                            }
                            try {
                                if (resetPressedImage == null) {
                                    resetPressedImage = Image.createImage("/btn_reset_click.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (resetImage == null) {
                                    resetImage = Image.createImage("/btn_reset_nor.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (selectionImage == null) {
                                    selectionImage = Image.createImage("/selction.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (pixelImage == null) {
                                    pixelImage = Image.createImage("/pixel.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (levelCompleteImage == null) {
                                    // Loads the same set as the win path, except that gameover.png
                                    // goes into levelCompleteImage.
                                    levelCompleteImage = Image.createImage("/gameover.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (nextPressedImage == null) {
                                    nextPressedImage = Image.createImage("/btn_next_click.png");
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (nextImage == null) {
                                    nextImage = Image.createImage("/btn_next_nor.png");
                                }
                            } catch (Exception e) {
                            }

                            if (levelNumber < 30) {
                                selectedOption = 2;
                            } else {
                                selectedOption = 1;
                            }
                            // The reset button starts highlighted on the failed screen at every
                            // level.
                            selectedOption = 1;
                        }
                        // state becomes 9 whenever shots are out with balloons left, and return
                        // ends the walk.
                        state = 9;
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Tests whether segment (i,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4). It solves the two
     * infinite lines for their crossing point (s, t) in integer arithmetic. It then requires that
     * point to lie inside the range of both segments, ends included. Callers pass the ball's last
     * step as the first segment and one edge of a rectangle as the second.
     */
    private static boolean segmentsIntersect(int x1, int y1, int x2, int y2,
        int x3, int y3, int x4, int y4) {
        // With coordinates in the hundreds, the largest products, each of three coordinates, stay
        // in the tens of millions, well inside int range.
        int s, t;
        try {
            // Worked: the step (10, 0) to (10, 20) against the edge (0, 10) to (20, 10) has
            // divisor 0·0 - (-20)(-20) = -400, s = -4000 / -400 = 10 and t = -4000 / -400 = 10, so
            // the crossing is (10, 10).
            s = (((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4))
                / ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4))); //find x intersection line ab,cd
            t = (((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4))
                / ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4))); //find y intersection line ab,cd
            // A crossing point with x or y exactly 0 is reported as none. Parallel segments make
            // the divisor 0, and the ArithmeticException is caught as false. Integer division
            // truncates the point toward 0.
            if (s == 0 || t == 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        // Each of the four checks keeps the point within one coordinate range of one segment, ends
        // included, so a point on a boundary, such as s equal to x2, still counts.
        if (x1 < x2) {
            if (x1 > s || s > x2) {
                return false;
            }
        } else if (x2 > s || s > x1) {
            return false;
        }
        if (y1 < y2) {
            if (y1 > t || t > y2) {
                return false;
            }
        } else if (y2 > t || t > y1) {
            return false;
        }
        if (x3 < x4) {
            if (x3 > s || s > x4) {
                return false;
            }
        } else if (x4 > s || s > x3) {
            return false;
        }
        if (y3 < y4) {
            if (y3 > t || t > y4) {
                return false;
            }
        } else if (y4 > t || t > y3) {
            return false;
        }

        return true;
    }
}
