/*
 * Runs the game's single full-screen canvas, where a state number decides which of the intro,
 * option, menu, levels or game screens is updated, painted and sent key and pointer input. The
 * loop reschedules itself: run() queues itself with Display.callSerially, and on each pass at
 * least frameDelay ms after the last update it updates the current screen and requests a repaint.
 * Taps in the bottom corners are passed on as the key codes -6 and -7 in the states that accept
 * them, and the Back command does the same through keyReleased. showNotify and hideNotify set the
 * shared paused and shown flags that the loop reads.
 */
package mivevan;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Owner MIDlet, used for the Display that runs the loop and for stopping and starting sound.
     */
    public Zombie_Apocalypse midlet;
    /**
     * Set by the first showNotify only; later calls just wake the loop.
     */
    private Thread thread;
    private boolean shown = false;
    /**
     * True from hideNotify until the next showNotify; while set, run() keeps rescheduling itself
     * but skips updates.
     */
    boolean paused;
    /**
     * Clears the pause, starts the loop thread on the first showing, and notifies the canvas
     * monitor so a run() blocked in this.wait(0) wakes up.
     */
    public void showNotify() {
        if (paused) 
            paused = false;
        shown = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        synchronized (this) {
            notify();
        }
    }

    /**
     * Pauses the loop and stops sound whenever the canvas leaves the screen.
     */
    public void hideNotify() {
        paused = true;
        shown = false;
        midlet.sound_stop();
    }
    private long now;
    private long lastTick;
    /**
     * Minimum milliseconds between two updates; run() passes that come sooner only reschedule.
     */
    private long frameDelay;
    /**
     * Reset on every pointer press and package-visible; while it is true, pointerReleased ignores
     * the soft-key corners.
     */
    boolean pointerConsumed = false;
    /**
     * True only when the device reports both pointer and pointer-motion events; every pointer
     * handler returns at once otherwise.
     */
    boolean pointerEvents = false;
    private Command backCommand;
    private Image selectNormalImage;
    private Image selectPressedImage;
    private Image backNormalImage;
    private Image backPressedImage;
    Image background;
    private Image backgroundAlt;
    Image buttonSelected;
    Image buttonUnselected;
    Image titleImage;
    private int titleX;
    private int titleY;
    /**
     * Horizontal inset of the soft-key icons and half the width of each soft-key touch zone; three
     * times it gives the zone height.
     */
    int softKeyMargin;
    private int softKeyBottom;
    private boolean selectHeld = false;
    private boolean backHeld = false;
    /**
     * Selects the active screen, as read from the dispatch switches: 0 and 2 intro, 1 and 4
     * options with Select/Close, 3 menu, 5 and 6 options with Back, 7 game, 8 levels.
     */
    int state;
    /**
     * Canvas size clamped to at most 240 by 400; layout uses these values, while drawClipped
     * resets the clip to the unclamped size.
     */
    int width;
    int height;
    /**
     * Height beyond 320; it is negative on shorter screens, which then keep the default title
     * position.
     */
    int heightOffset;
    Assets assets;
    private IntroScreen introScreen;
    MenuScreen menuScreen;
    DataForm optionScreen;
    LevelsScreen levelsScreen;
    LevelScreen gameScreen;
    Settings settings;
    private Image resetNormalImage;
    private Image resetPressedImage;
    private Image crossImage;
    private Image crossPressedImage;
    private AngleTable angleTable;
    /**
     * Where the last press landed; pointerReleased compares the release against it so that a
     * game-state drag ending in a corner does not count as a soft-key tap.
     */
    private int pointerX;
    private int pointerY;

    

    /**
     * Fixes the screen size and layout first, then builds the assets, settings and screens, each
     * handed this canvas. The canvas images load last because titleX needs both the clamped width
     * and the title image.
     */
    public GameCanvas(Zombie_Apocalypse midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.width = getWidth();
        this.height = getHeight();
        // Layout is computed for at most 240 by 400 pixels, whatever the real screen size.
        if (width > 240) {
            width = 240;
        }
        if (height > 400) {
            height = 400;
        }
        // Extra height beyond 320 moves the title down a quarter of that amount. For a height of
        // 400 the offset is 80, so titleY is 70. Screens 320 or shorter keep the title at 50.
        heightOffset = height - 320;
        if (heightOffset > 0) {
            titleY = 50 + heightOffset / 4;
        } else {
            titleY = 50;
        }
        softKeyMargin = 20;
        softKeyBottom = 20;
        TextRenderer.unit = 12;
        frameDelay = 10;
        // Starting lastTick at the current time makes the first update wait one frameDelay.
        lastTick = System.currentTimeMillis();
        now = lastTick;
        pointerEvents = hasPointerEvents() && hasPointerMotionEvents();
        state = 0;
        // Only touch devices get the Back command, which commandAction turns into a back-key
        // release.
        if (pointerEvents) {
            backCommand = new Command("Back", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        assets = new Assets(this);
        TextRenderer.init();
        settings = new Settings();
        introScreen = new IntroScreen(this);
        introScreen.loadImages();
        menuScreen = new MenuScreen(this);
        optionScreen = new DataForm(this);
        levelsScreen = new LevelsScreen(this);
        gameScreen = new LevelScreen(this);
        angleTable = new AngleTable();
        loadImages();
    }

    /**
     * Sends the Back command through keyReleased(-7), so it behaves like releasing the back key,
     * including the key mapping step.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            keyReleased(-7);
        }
    }

    /**
     * Each image loads in its own try block, so one missing resource only prints a stack trace and
     * leaves the others loaded; the null checks make a repeated call load only what is still
     * missing. titleX centres the title: a 240-wide canvas and a 200-wide title give 20.
     */
    public void loadImages() {
        try {
            if (crossImage == null) {
                crossImage = Image.createImage("/cross.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (crossPressedImage == null) {
                crossPressedImage = Image.createImage("/cross_click.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (resetNormalImage == null) {
                resetNormalImage = Image.createImage("/btn_reset_nor.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (resetPressedImage == null) {
                resetPressedImage = Image.createImage("/btn_reset_click.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (selectNormalImage == null) {
                selectNormalImage = Image.createImage("/btn_selction_nor.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (selectPressedImage == null) {
                selectPressedImage = Image.createImage("/btn_selction_click.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (backNormalImage == null) {
                backNormalImage = Image.createImage("/btn_back_nor.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (backPressedImage == null) {
                backPressedImage = Image.createImage("/btn_back_click.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (buttonSelected == null) {
                buttonSelected = Image.createImage("/button1_sel.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (buttonUnselected == null) {
                buttonUnselected = Image.createImage("/button_unselect.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (background == null) {
                background = Image.createImage("/bg.jpg");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (backgroundAlt == null) {
                backgroundAlt = Image.createImage("/bg.jpg");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/name.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        titleX = (width - titleImage.getWidth()) / 2;
    }

    /**
     * Centres the background on the clamped canvas, so a larger background is cropped evenly on
     * each side; the title is drawn only in state 3, and every other state falls into an empty
     * case.
     */
    private void drawBackground(Graphics g) {
        if (background != null) {
            g.drawImage(background, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Draw title on the main menu
            if (titleImage != null) {
                switch (state) {
                    case 3:
                        g.drawImage(titleImage, titleX, titleY, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 5:
                    case 8:
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Draws up to two soft-key icons: s1 picks the left one (Select or Reset) and s2 the right one
     * (Back or Close), while null draws nothing on that side. Icons show their pressed look from
     * the shared held flags and sit 20 pixels in from the side and bottom with the default
     * margins. Each icon has its own try block, so a failing draw skips only that icon.
     */
    private void drawSoftKeys(Graphics g, String s1, String s2) {
        // Draw the select button
        try {
            if ("Select".equals(s1)) {
                if (selectHeld) {
                    g.drawImage(selectPressedImage, softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(selectNormalImage, softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception ex) {
        }

        // Draw the back button
        try {
            // s2 is compared with ==, which matches the literals passed from paint because equal
            // string literals are the same object in Java.
            if (s2 == "Back") {
                if (backHeld) {
                    g.drawImage(backPressedImage, width - softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(backNormalImage, width - softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception ex) {
        }

        // Draw the reset button
        try {
            if ("Reset".equals(s1)) {
                if (selectHeld) {
                    g.drawImage(resetPressedImage, softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(resetNormalImage, softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                }
            }


        } catch (Exception ex) {
        }

        // Draw the close (x) button
        try {
            if (s2 == "Close") {
                // The test is inverted compared with the other icons: the plain cross shows while
                // back is not held.
                if (!backHeld) {
                    g.drawImage(crossImage, width - softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(crossPressedImage, width - softKeyMargin, height - softKeyBottom, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the clamped area in the current colour, then draws the active screen over the
     * background with its soft keys. The game state paints its own background and shows Reset and
     * Back only while the game screen's own state is 7.
     */
    public void paint(Graphics g) {
        g.fillRect(0, 0, width, height);
        switch (state) {
            case 0:
            case 2:
                drawBackground(g);
                introScreen.paint(g);
                break;
            case 1:
            case 4:
                drawBackground(g);
                drawSoftKeys(g, "Select", "Close");
                optionScreen.paint(g);
                break;
            case 3:
                drawBackground(g);
                // Without touch the menu shows Select; with touch it shows only Back, and
                // selection goes through the menu's pointer handlers.
                if (!pointerEvents) {
                    drawSoftKeys(g, "Select", "Back");
                } else {
                    drawSoftKeys(g, null, "Back");
                }
                menuScreen.paint(g);
                break;
            case 5:
            case 6:
                drawBackground(g);
                drawSoftKeys(g, null, "Back");
                optionScreen.paint(g);
                break;
            case 7:
                gameScreen.paintGame(g);
                if (gameScreen.state == 7) {
                    drawSoftKeys(g, "Reset", "Back");
                }
                break;
            case 8:
                drawBackground(g);
                if (!pointerEvents) {
                    drawSoftKeys(g, "Select", "Back");
                } else {
                    drawSoftKeys(g, null, "Back");
                }
                levelsScreen.paint(g);
            default:
                break;
        }
    }

    /**
     * Key codes first pass through the KeyMapper when one exists for this canvas. A press only
     * sets the held flags that drive the pressed icons; apart from the game, screens act on
     * release instead.
     */
    public void keyPressed(int keyCode) {
        KeyMapper mapper;
        if ((mapper = KeyMapper.forCanvas(this)) != null) {
            keyCode = mapper.map(keyCode);
        }
        switch (keyCode) {
            case -5:
                selectHeld = true;
                break;
            case -6:
                selectHeld = true;
                break;
            case -7:
                backHeld = true;
                break;
            default:
                break;
        }
        switch (state) {
            case 7:
                // In the game, -5 is passed on but does not show as a held Select icon.
                if (keyCode == -5) {
                    selectHeld = false;
                }
                gameScreen.handleKeyPressed(keyCode);
            default:
                break;
        }
    }

    /**
     * Both held flags are cleared before dispatch, so the icons return to normal even when the
     * current screen ignores the key.
     */
    public void keyReleased(int keyCode) {
        KeyMapper mapper;
        if ((mapper = KeyMapper.forCanvas(this)) != null) {
            keyCode = mapper.map(keyCode);
        }
        selectHeld = false;
        backHeld = false;
        switch (state) {
            case 1:
            case 4:
            case 5:
            case 6:
                optionScreen.keyPressed(keyCode);
                break;
            case 3:
                menuScreen.handleKey(keyCode);
                break;
            case 7:
                gameScreen.handleKeyReleased(keyCode);
                break;
            case 8:
                levelsScreen.handleKey(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Drags go to the active screen; the intro states ignore them.
     */
    public void pointerDragged(int x, int y) {
        if (!pointerEvents) {
            return;
        }
        switch (state) {
            case 0:
            case 2:
                break;
            case 1:
            case 4:
            case 5:

            case 6:
                optionScreen.pointerDragged(x, y);
                break;
            case 3:
                menuScreen.pointerDragged(x, y);
                break;
            case 7:
                gameScreen.pointerDragged(x, y);
                break;
            case 8:
                levelsScreen.pointerDragged(x, y);
            default:
                break;
        }
    }

    /**
     * Taps inside the bottom corner zones become soft-key presses before the screen sees the raw
     * point. Each zone is 2*softKeyMargin wide and 3*softKeyMargin tall. With a margin of 20 and a
     * height of 320, the left zone spans x 0..40 and y 260..320, and the right zone is the same
     * size against the right edge.
     */
    public void pointerPressed(int x, int y) {
        if (!pointerEvents) {
            return;
        }
        pointerConsumed = false;
        pointerX = x;
        pointerY = y;
        if (!pointerConsumed && x >= 0 && x <= (softKeyMargin << 1) && y >= height - softKeyMargin * 3 && y <= height) {
            // The left zone presses select only in states 1, 4 and 7; the right zone presses back
            // in any state.
            if (state == 4 || state == 1 || state == 7) {
                keyPressed(-6);
            }
        } else if (!pointerConsumed && x >= width - (softKeyMargin << 1) && x <= width && y >= height - softKeyMargin * 3 && y <= height) {
            keyPressed(-7);
        }
        switch (state) {
            case 0:
            case 2:
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                optionScreen.pointerPressed(x, y);
                break;
            case 3:
                menuScreen.pointerPressed(x, y);
                break;
            case 7:
                gameScreen.pointerPressed(x, y);
                break;
            case 8:
                levelsScreen.pointerPressed(x, y);
            default:
                break;
        }
    }

    /**
     * Mirrors pointerPressed: a release inside a corner zone becomes a soft-key release in the
     * states listed. softKeyHit stops the menu and levels screens from also treating that release
     * as a tap on their own items.
     */
    public void pointerReleased(int x, int y) {
        if (!pointerEvents) {
            return;
        }
        boolean softKeyHit = false;
        if ((!pointerConsumed) && (x >= 0) && (x <= (softKeyMargin << 1)) && (y >= height - softKeyMargin * 3) && (y <= height)) {
            // In the game the release point must equal the press point exactly, so a drag that
            // ends in a corner neither resets nor leaves the level.
            if ((state == 7 && pointerX == x && pointerY == y) || state == 4 || state == 1) {
                keyReleased(-6);
            }
            softKeyHit = true;
        } else if ((!pointerConsumed) && (x >= width - (softKeyMargin << 1)) && (x <= width) && (y >= height - softKeyMargin * 3) && (y <= height)) {
            if ((state == 7 && pointerX == x && pointerY == y) || state == 4 || state == 1 || state == 3 || state == 8 || state == 5 || state == 6) {
                keyReleased(-7);
            }
            softKeyHit = true;
        }
        // Cleared here as well, because the zone checks do not always call keyReleased.
        selectHeld = false;
        backHeld = false;
        // The option states get no release forwarding; they act only through the keyReleased calls
        // made above.
        switch (state) {
            case 0:
            case 2:
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                break;
            case 3:
                if (!softKeyHit) {
                    menuScreen.pointerReleased(x, y);
                }
                break;
            case 7:
                gameScreen.pointerReleased(x, y);
                break;
            case 8:
                if (!softKeyHit) {
                    levelsScreen.handleRelease(x, y);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues itself on the display's serial queue at the start of every pass, so the loop keeps
     * going even when a pass updates nothing. An update happens only when the canvas is unpaused
     * and shown and at least frameDelay ms have passed since the last one; each update is followed
     * by a repaint request.
     */
    public void run() {
        midlet.getDisplay().callSerially(this);
        if (!paused) {
            now = System.currentTimeMillis();

            if (now - lastTick >= frameDelay) {
                lastTick = now;
                if (shown) {
                    switch (state) {
                        case 0:
                        case 2:
                            introScreen.update();
                            break;
                        // State 1 has no case here, so the options screen is not updated in that
                        // state.
                        case 4:
                        case 5:
                        case 6:
                            optionScreen.update();
                            break;
                        case 3:
                            menuScreen.update();
                            break;
                        case 7:
                            gameScreen.updateGame();
                            break;
                        case 8:
                            // State 8 slides the level list and calls sound_play(2) on every
                            // update, then falls through to the empty default.
                            levelsScreen.updateSlide();
                            midlet.sound_play(2);
                        default:
                            break;
                    }

                    repaint();
                } else {
                    // Shown is false but the canvas is not paused: the loop blocks on the canvas
                    // monitor until showNotify calls notify.
                    try {
                        synchronized (this) {
                            this.wait(0);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Draws a clipWidth by clipHeight region of image, starting at image point (imgX, imgY), onto
     * the canvas at (clipX, clipY) by shifting the whole image and clipping it. For a 16 by 16
     * frame at image x 32 drawn at (100, 50), the image is placed at (68, 50) and only image
     * columns 32 to 47 show. The clip is then reset to the full canvas, so callers need not
     * restore it.
     */
    public final void drawClipped(Graphics g, Image image, int clipWidth, int clipHeight, int clipX, int clipY, int imgX, int imgY) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(image, clipX - imgX, clipY - imgY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Returns the direction from (x1, y1) to (x2, y2) in whole degrees, counter-clockwise from the
     * positive x axis, with screen-up as 90 because screen y grows downwards. Axis-aligned cases
     * get fixed values, and identical points give 270. Otherwise angleTable gives an angle for the
     * absolute slope, which Math.toDegrees converts, and the quadrant folds it into 0..360.
     */
    public final int calcAngleDegrees(int x1, int y1, int x2, int y2) {
        double angleDegrees;
        int angleOffset = 0;
        if (x2 - x1 == 0) {
            angleDegrees = y2 < y1 ? 90D : 270D;
        } else if (y2 - y1 == 0) {
            angleDegrees = x2 < x1 ? 180D : 0D;
        } else {
            double slope = (double) (y2 - y1) / (x2 - x1);
            if (slope > 0) {
                angleDegrees = Math.toDegrees(Math.abs(angleTable.lookupAngle(slope)));
            } else {
                angleDegrees = Math.toDegrees(Math.abs(angleTable.lookupAngle(-slope)));
            }
        }
        // Target up-right keeps the angle, up-left gives 180 minus it, down-left gives 180 plus
        // it, and down-right gives 360 minus it. If the table gives 45 for slope 1, (0,0) to
        // (-10,-10) is up-left and returns 135, while (0,0) to (10,10) is down-right and returns
        // 315.
        if (x1 < x2 && y1 > y2) {
            angleOffset = 1;
        } else if (x1 > x2 && y1 > y2) {
            angleOffset = 2;
        } else if (x1 > x2 && y1 < y2) {
            angleOffset = 3;
        } else if (x1 < x2 && y1 < y2) {
            angleOffset = 4;
        }
        switch (angleOffset) {
            case 2:
                angleDegrees = 180D - angleDegrees;
                break;
            case 3:
                angleDegrees += 180D;
                break;
            case 4:
                angleDegrees = 360D - angleDegrees;
                break;
        }
        return (int) angleDegrees;
    }

    /**
     * Rounds half up from the truncated value: 2.5 gives 3 and 2.4 gives 2. For negative values
     * the fraction is zero or negative, so the result is the value truncated towards zero, and
     * -2.7 gives -2. NaN fails both comparisons and takes the last branch, returning 0 because
     * (int) of NaN is 0.
     */
    public static int roundToInt(float value) {
        int intVal = (int) value;
        float temp = value - intVal;
        float offset;
        if (temp < 0.5f) {
            offset = 0.0f;
        } else if (temp >= 0.5f) {
            offset = 1.0f;
        }
        else
        {
            offset = 0.0f;
        }
        return intVal + (int) offset;
    }
}
